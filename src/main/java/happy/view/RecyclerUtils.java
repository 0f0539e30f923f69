/*
 * Helpers for laying out RecyclerView items across grid spans. bindSpanSizeLookup lets a provider
 * decide span sizes on a GridLayoutManager while still being able to delegate to the lookup it
 * replaces. setFullSpan makes an item stretch across every column in a staggered grid.
 */
package happy.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerUtils {
    public static void bindSpanSizeLookup(final RecyclerView.Adapter wrapAdapter, RecyclerView mRecyclerView, final SpanSizeProvider provider) {
        // Notifies the adapter of attachment before the lookup is swapped; with any layout manager
        // other than a grid, this call is the only effect.
        wrapAdapter.onAttachedToRecyclerView(mRecyclerView);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Captured before the replacement is installed, so the provider gets the earlier
            // lookup as a fallback instead of its own wrapper.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.getSpanSize2(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Holders outside a staggered grid, or not yet given layout params, are left unchanged.
        if (lp == null || !(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
        p.setFullSpan(true);
    }

    public static interface SpanSizeProvider {
        public int getSpanSize2(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup previousLookup, int position);
    }
}
