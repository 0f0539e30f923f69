/*
 * Leaves data order unchanged for a single-row layout, returning each data index exactly as given.
 */
package happy.view.giftview.transform;

public class OneRowDataTransform<T> extends AbsRowDataTransform<T> {

    private static final int ROW = 1;

    public OneRowDataTransform(int column) {
        super(ROW, column);
    }


    @Override
    protected int transformIndex(int dataIndex, int column, int row) {
        return dataIndex;
    }


}
