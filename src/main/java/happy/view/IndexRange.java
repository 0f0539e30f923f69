/*
 * Holds a run of count indexes starting at first. last is first + count - 1, so a zero count, the
 * default, contains no index.
 */
package happy.view;

public class IndexRange {
    private int first;
    private int count;

    public IndexRange() {
        this(0, 0);
    }

    public int getCount() {
        return count;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return getFirst() + getCount() - 1;
    }

    public IndexRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
