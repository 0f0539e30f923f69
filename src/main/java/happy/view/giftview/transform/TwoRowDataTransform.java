/*
 * Reorders data indexes inside pages of column × 2 items. Positions whose remainder modulo column
 * is 0 map to the first group, and all other positions are offset by row.
 */
package happy.view.giftview.transform;

public class TwoRowDataTransform<T> extends AbsRowDataTransform<T> {

    private static final int ROW = 2;

    public TwoRowDataTransform(int column) {
        super(ROW, column);
    }

    @Override
    protected int transformIndex(int dataIndex, int column, int row) {
        int pageSize = column * row;
        int pageIndex = dataIndex / pageSize;//页码
        int index = dataIndex % pageSize;//每页索引
        int result;
        // With column 4, dataIndex 5 gives index 5 with remainder 1, so the result is 2 + 1 = 3.
        // dataIndex 12 gives page 1 and index 4 with remainder 0, so the result is 1 + 8 = 9.
        if (index % column == 0) {
            result = index / column;
        } else {
            result = row + index / column;
        }
        result += pageSize * pageIndex;
        return result;
    }
}
