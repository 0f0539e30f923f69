/*
 * Wraps a RecyclerView adapter with a swappable first header and tells a HotVideoController when a
 * header tagged "HOTVIDEO" enters or leaves the window. These calls happen only after
 * setHotVideoView has stored a controller. The two header setters replace the header map with a
 * single view under key 100001 or 100000 and refresh position 0.
 */
package happy.view;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import happy.ui.main.HotVideoController;

public class HotVideoViewWrapper <T>extends HeaderAndFooterWrapper {
    private final static String TAG = "HotVideoViewWrapper";
    private HotVideoController hotVideoView;

    public HotVideoViewWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the view at layout position 0 carrying the HOTVIDEO tag triggers the visibility
        // callback.
        if (holder.getLayoutPosition() == 0) {
            if ("HOTVIDEO".equals(holder.itemView.getTag())) {
                if (hotVideoView != null) {
                    Log.i(TAG, "onViewAttachedToWindow: "+holder.itemView.getTag());
                    hotVideoView.onVisibilityChanged(true);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getLayoutPosition() == 0) {
            if ("HOTVIDEO".equals(holder.itemView.getTag())) {
                if (hotVideoView != null) {
                    Log.i(TAG, "onViewDetachedFromWindow: "+holder.itemView.getTag());
                    hotVideoView.onVisibilityChanged(false);
                }
            }
        }
    }

    public void setHotVideoHead(View view) {
        // Returns early when the view is already registered under either key, so an unchanged
        // header is not rebound.
        if (mHeaderViews.get(100000) == view || mHeaderViews.get(100001) == view) {
            return;
        }
        // Clearing first leaves exactly one header entry.
        mHeaderViews.clear();
        mHeaderViews.put(100001, view);
        notifyItemChanged(0);
    }

    public void setHotVideoView(HotVideoController hotVideoView) {
        this.hotVideoView = hotVideoView;
    }

    public void setNoHotVideoHead(View view) {
        if (mHeaderViews.get(100001) == view || mHeaderViews.get(100000) == view) {
            return;
        }
        mHeaderViews.clear();
        mHeaderViews.put(100000, view);
        notifyItemChanged(0);
    }
}
