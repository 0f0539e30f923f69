package happy.view.giftview.transform;

import java.util.ArrayList;
import java.util.List;

/**
 * Reorders a list for a paged horizontal grid. A horizontal GridLayoutManager fills each page
 * column by column, so to read row by row on screen, adapter position i must hold the data item
 * transformIndex(i, row, column). The result is padded with null to whole pages.
 */
public abstract class AbsRowDataTransform<T> {

    private final int row;
    private final int column;

    public AbsRowDataTransform(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * The data index shown at adapter position index.
     */
    protected abstract int transformIndex(int index, int row, int column);

    public List<T> apply(List<T> data) {
        int pageSize = row * column;
        int size = data.size();
        int pages = (size + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<T>(pages * pageSize);
        for (int i = 0; i < pages * pageSize; i++) {
            int dataIndex = transformIndex(i, row, column);
            result.add(dataIndex < size ? data.get(dataIndex) : null);
        }
        return result;
    }
}
