/*
 * Snaps a paged grid RecyclerView so each fling moves by whole pages of rows × columns items. On a
 * fling, findTargetSnapPosition picks an item position from the page containing the leftmost or
 * topmost attached child, the fling direction and reverse layout. The scroller from createScroller
 * scrolls toward that position, then corrects the final offset with calculateDistanceToFinalSnap.
 * When a drag ends without a fling, the base class snaps the child nearest the centre, found by
 * findSnapView, using the same distance calculation. Rows and columns are set through chained
 * setters and both default to 1.
 */
package happy.view.giftview;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class GridSnapHelper extends SnapHelper {

    /**
     * With both at 1, a page is one item.
     */
    private int rows = 1;
    private int columns = 1;

    /**
     * Cached per axis and rebuilt when a different layout manager is passed in.
     */
    @Nullable
    private OrientationHelper verticalHelper;

    @Nullable
    private OrientationHelper horizontalHelper;

    public GridSnapHelper() {
    }

    public GridSnapHelper setColumns(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("column must be greater than zero");
        }
        this.columns = columns;
        return this;
    }

    public GridSnapHelper setRows(int rows) {
        if (rows <= 0) {
            throw new IllegalArgumentException("row must be greater than zero");
        }
        this.rows = rows;
        return this;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Out holds {dx, dy}. An axis the layout manager cannot scroll gets 0.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }


    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical is checked first, so a manager that scrolls both ways snaps by its vertical
        // centre.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    private int getPageSize() {
        // For example, 2 rows × 4 columns gives 8 items per page.
        return rows * columns;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // Only attached children are scanned, and the one with the smallest decorated start wins.
        // Ties keep the earlier child because the comparison is strict.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int startest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            if (childStart < startest) {
                startest = childStart;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private int distanceToStart(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        final int childStart, containerStart;
        if (layoutManager.canScrollHorizontally()) {
            // Horizontal pages fill column by column, rows items per column. For example, with
            // rows 2, columns 4 and width 400, childWidth is 100. Position 13 is on page 1 at
            // pagePosition 5, so its column is 5/2 = 2 and childStart is 200. A decorated left of
            // 250 gives a distance of 50.
            int childWidth = recyclerView.getWidth() / columns;
            int position = layoutManager.getPosition(targetView);
            int pagePosition = position - (getPageIndex(position) * getPageSize());
            childStart = (pagePosition / rows ) * childWidth;
            containerStart = helper.getDecoratedStart(targetView);
        } else {
            // Vertical pages fill row by row, columns items per row, so the row is pagePosition /
            // columns and each row is the RecyclerView height divided by rows.
            int childHeight = recyclerView.getHeight() / rows;
            int position = layoutManager.getPosition(targetView);
            int pagePosition = position - (getPageIndex(position) * getPageSize());
            childStart = (pagePosition / columns) * childHeight;
            containerStart = helper.getDecoratedStart(targetView);
        }
        return containerStart - childStart;
    }


    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        final int center;
        // With clipToPadding the centre is the middle of the padded area. Otherwise, it is half of
        // the full size, because getEndAfterPadding returns the whole width or height.
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEndAfterPadding() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            // A child's centre is its decorated start plus half its decorated measurement, margins
            // included.
            final int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
            final int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }

        return closestChild;
    }

    private int getPageIndex(int position) {
        // Integer division, for example 13 / 8 = 1.
        return  position / getPageSize();
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int trueTarget;
        int startPosition;
        int endPosition;

        final int itemCount = layoutManager.getItemCount();
        // An empty adapter or no attached children yields NO_POSITION, which makes the base class
        // leave the fling to RecyclerView.
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View startView = null;

        if (layoutManager.canScrollVertically()) {
            startView = findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            startView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }

        if (startView == null) {
            return RecyclerView.NO_POSITION;
        }

        int startPos = layoutManager.getPosition(startView);
        final int currentPosition = startPos;
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forward;
        if (layoutManager.canScrollHorizontally()) {
            // Only the sign on the scrollable axis counts. A velocity of exactly 0 counts as
            // backward.
            forward = velocityX > 0;
        } else {
            forward = velocityY > 0;
        }

        boolean reverseLayout = false;
        // The layout is treated as reversed when the scroll vector toward the last item points to
        // negative x or y.
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
                    .computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd != null) {
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }

        // 以当前页的起始位置为基准，按滑动方向翻到相邻页
        startPosition = getPageIndex(startPos) * getPageSize();
        // For example, with page size 8 and startPos 13, startPosition is 8 and endPosition is 15.
        // A normal layout goes forward to 16 or back to 15, which brings page 8–15 back into
        // place. A reversed layout goes to 0 or 8.
        endPosition = startPosition + getPageSize() - 1;
        if (reverseLayout) {
            if (forward) {
                trueTarget = startPosition - getPageSize();
            } else {
                trueTarget = startPosition;
            }
        } else {
            if (forward) {
                trueTarget = startPosition + getPageSize();
            } else {
                trueTarget = endPosition;
            }
        }


        return trueTarget;
    }

    @Nullable
    @Override
    protected LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Without a scroll vector provider no scroller is made, and startSmoothScroll then reports
        // the fling as unhandled.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int[] snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. For example, densityDpi 400 gives 0.25 ms per pixel.
                return  100f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(final int dx) {
                // Capping at 100 ms also bounds the deceleration time that LinearSmoothScroller
                // derives from this value, keeping page snaps short.
                return Math.min(100, super.calculateTimeForScrolling(dx));
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the layout manager passed to createScroller.
                return ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
                        .computeScrollVectorForPosition(targetPosition);
            }
        };
    }
}
