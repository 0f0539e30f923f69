/*
 * A doubly linked list node with a boolean mark that callers set and clear; hasNext reports
 * whether a next node is linked.
 */
package happy.util;

public class ListNode {
    ListNode prev;
    public ListNode next;
    boolean flag = false;

    public boolean hasNext() {
        if (next == null) {
            return false;
        }
        return true;
    }

    public void clearFlag() {
        flag = false;
    }

    public void setFlag() {
        flag = true;
    }

}
