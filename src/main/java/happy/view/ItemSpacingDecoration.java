/*
 * Gives RecyclerView items even spacing. A grid with more than one span gets half the spacing on
 * each side of an item, full spacing below, and top spacing on the first row only. Single-span
 * grids and linear lists get full side and bottom spacing, with top spacing on the first item
 * only. The parent's horizontal padding is set once to half the spacing.
 */
package happy.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import happy.util.LogUtil;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean paddingApplied;

    public ItemSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;

        if (this.spanCount < 1) this.spanCount = 1;
    }

    /**
     * Only position 0 gets top spacing, because each item's bottom spacing already separates it
     * from the next.
     */
    private void setOffsets(int position, Rect outRect) {

        outRect.left = spacing;
        outRect.right = spacing;

        outRect.bottom = spacing;

        if (position == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        // Runs once per instance. With spacing 20, the parent's 10 px padding plus an edge item's
        // 10 px inset makes 20 at the outer edges, and two 10 px insets make 20 between columns.
        if (!paddingApplied) {
            paddingApplied = true;
            parent.setPadding(spacing / 2, 0, spacing / 2, 0);
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // The span count used here comes from the layout manager, not from the constructor.
            int spanCount = gridLayoutManager.getSpanCount();

            int spanSize = spanSizeLookup.getSpanSize(position);
            int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
            int spanGroup = spanSizeLookup.getSpanGroupIndex(position, spanCount);

            LogUtil.verbose("SpacesItemDecoration", "position: " + position);
            LogUtil.verbose("SpacesItemDecoration", "spanCount: " + spanCount);
            LogUtil.verbose("SpacesItemDecoration", "spanSize: " + spanSize);
            LogUtil.verbose("SpacesItemDecoration", "spanIndex: " + spanIndex);
            LogUtil.verbose("SpacesItemDecoration", "spanGroupIndex: " + spanGroup);

            if (spanCount > 1) {
                if (spanGroup == 0) {
                    outRect.top = spacing;
                }

                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
                outRect.bottom = spacing;
            } else {
                setOffsets(position, outRect);
            }

        } else if (layoutManager instanceof LinearLayoutManager) {
            setOffsets(position, outRect);
        }
    }
}
