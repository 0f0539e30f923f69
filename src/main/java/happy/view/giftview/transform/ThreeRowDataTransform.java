/*
 * Reorders data indexes inside pages of column × 3 items. Each page position falls into a group by
 * its remainder modulo column: remainder 0, remainder 1, or anything larger. The group's start
 * plus the position's column-row then gives the target, and the page offset is added back.
 */
package happy.view.giftview.transform;

public class ThreeRowDataTransform<T> extends AbsRowDataTransform<T> {

    private static final int ROW = 3;

    public ThreeRowDataTransform(int column) {
        super(ROW, column);
    }

    @Override
    protected int transformIndex(int dataIndex, int column, int row) {
        int pageSize = column * row;
        int pageIndex = dataIndex / pageSize;//页码
        int index = dataIndex % pageSize;//每页索引
        int i = index % column;
        int result;
        // With column 3, dataIndex 5 gives page 0, index 5 and i 2, so the result is 6 + 1 = 7.
        // dataIndex 10 gives page 1, index 1 and i 1, so the result is 3 + 0 + 9 = 12.
        if (i == 0) {
            result = index / column;// 第一组
        } else if (i == 1) {
            result = row + index / column;// 中间组
        } else {
            result = row * 2 + index / column;//最后组
        }
        result += pageSize * pageIndex;
        return result;
    }
}
