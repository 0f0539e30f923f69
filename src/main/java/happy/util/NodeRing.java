package happy.util;

/**
 * 环形列表、往环中加点，同时取点
 */
public class NodeRing {
	public ListNode head;
	ListNode tail;
	
	int size;

	public void add(ListNode n) {
		synchronized (this) {
			// A null node is ignored and size stays the same.
			if (n == null)
				return;
			if (isEmpty()) {
				tail = head = n;
				size++;
				return;
			}
			tail.next = n;
			n.prev = tail;
			tail = n;
			size++;
		}
	}

	public boolean isEmpty() {
		synchronized (this) {
			return size == 0;
		}
	}

	public ListNode peekNext() {
		synchronized (this) {
			if (isEmpty())
				return null;
			LogUtil.debug("BaseRing", "nodeNum = " + size);
			// Returns the first node, starting at head, whose flag is false, or null if every node
			// is flagged.
			if (!head.flag) {
				return head;
			}
			// A single flagged head means there is nothing else to return.
			if (size == 1)
				return null;

			ListNode n = head;
			while (n.hasNext()) {
				n = n.next;
				if (!n.flag)
					return n;
			}
			return null;
		}
	}
}
