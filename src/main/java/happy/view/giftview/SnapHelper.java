/*
 * Snaps a RecyclerView to positions chosen by a subclass. Attaching installs this object as the
 * view's fling listener and adds a scroll listener. A fling above the minimum velocity starts a
 * smooth scroll from createScroller toward findTargetSnapPosition. When scrolling comes to rest
 * after movement, snapToTargetExistingView scrolls the view from findSnapView by
 * calculateDistanceToFinalSnap. The recyclerView field is shared with subclasses, which read it to
 * measure and create scrollers.
 */
package happy.view.giftview;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SnapHelper extends RecyclerView.OnFlingListener {

    /**
     * Null until attachToRecyclerView receives a view.
     */
    protected RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set only by real movement, so an idle state after a touch without scrolling does not
        // snap. The snap's own smoothScrollBy sets it again, and the next idle then finds a
        // distance of 0 and stops.
        boolean isScrolled = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolled) {
                isScrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                isScrolled = true;
            }
        }
    };

    private void detachListeners() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }

    private void attachListeners() throws IllegalStateException{
        // Only one fling listener can be set per RecyclerView, so attaching while another helper
        // is attached throws.
        if (recyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(this);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        if (recyclerView.getAdapter() == null) {
            return false;
        }
        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        // The scroll starts only when at least one axis exceeds the minimum fling velocity;
        // otherwise, the fling passes through.
        return (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity)
                && startSmoothScroll(layoutManager, velocityX, velocityY);
    }

    private boolean startSmoothScroll(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }

        RecyclerView.SmoothScroller smoothScroller = createScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }
        // A NO_POSITION target returns false before any scroll starts, so the normal fling runs
        // instead.
        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }


    @Nullable
    public abstract int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView);

    @Nullable
    protected abstract LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager);
    public abstract int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY);

    @Nullable
    public abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Re-attaching the same view is a no-op, and passing null only detaches from the old view.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            // The old view's listeners are removed before the field is switched, since
            // detachListeners reads the field.
            detachListeners();
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            attachListeners();
            new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
            // Aligns the current layout right away instead of waiting for the first scroll.
            snapToTargetExistingView();
        }
    }

    void snapToTargetExistingView() {
        // Returns without scrolling when nothing is attached, there is no layout manager, or no
        // child to snap to. It scrolls only when either distance is non-zero.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
    }
}
