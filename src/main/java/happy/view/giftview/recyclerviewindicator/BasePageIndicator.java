/*
 * Tracks the pages of a horizontally paged RecyclerView for a subclass to draw. setRecyclerView
 * adds a scroll listener, which forwards each scroll state and, once scrolling stops, derives the
 * page from the scroll offset. It also adds an adapter observer that recomputes pageCount from the
 * item count, span count and pageColumn. pageCount and currentPage are the state subclasses read
 * when drawing.
 */
package happy.view.giftview.recyclerviewindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page indicator for a RecyclerView that pages horizontally (a horizontal grid with a snap
 * helper): a page is pageColumn grid columns wide. The page count follows the adapter's data; the
 * current page is taken when a scroll comes to rest and passed to onPageSelected and to the
 * listener. Subclasses draw the pages.
 */
public abstract class BasePageIndicator extends View {

    private RecyclerView recyclerView;
    private int pageColumn = 1;
    private OnPageChangeListener listener;
    protected int pageCount;
    protected int currentPage;

    public BasePageIndicator(Context context) {
        super(context);
    }

    public BasePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getWidth() > 0) {
                    // The page is the scroll offset in list widths, rounded: an offset of 1500 on
                    // a 720-wide list is 2.08, so page 2. A zero width is excluded above, which
                    // avoids dividing by it.
                    int page = Math.round((float) rv.computeHorizontalScrollOffset() / rv.getWidth());
                    // Only a change of page is reported, so settling back on the same page stays
                    // silent.
                    if (page != currentPage) {
                        onPageSelected(page);
                        if (listener != null) {
                            listener.onPageSelected(page);
                        }
                    }
                }
            }
        });
        // The observer is registered on the adapter present now, so the adapter must be set before
        // this call for the count to follow later data changes.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updatePageCount();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updatePageCount();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updatePageCount();
                }
            });
        }
        // Counts once right away, so the indicator is correct before any data change.
        updatePageCount();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = pageColumn;
        updatePageCount();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks page position as the current one.
     */
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    private void updatePageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int rows = 1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            rows = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // The span count is the row count of a horizontal grid. For example, 10 items in 2 rows
        // take 5 columns, and with pageColumn 4 that is 2 pages. A current page past the end is
        // pulled back to the last page, or to 0 when there are no items.
        int columns = (itemCount + rows - 1) / rows;
        pageCount = (columns + pageColumn - 1) / pageColumn;
        if (currentPage >= pageCount) {
            currentPage = Math.max(0, pageCount - 1);
        }
        requestLayout();
        invalidate();
    }
}
