/*
 * Passes each data index through unchanged, and lets the caller choose both the row and the column
 * count.
 */
package happy.view.giftview.transform;

public class VerticalDataTransform<T> extends AbsRowDataTransform<T> {

    public VerticalDataTransform(int row, int column) {
        super(row, column);
    }

    @Override
    protected int transformIndex(int dataIndex, int column, int row) {
        return dataIndex;
    }
}
