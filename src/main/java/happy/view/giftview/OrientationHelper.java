/*
 * Measures children and the container along one axis of a LayoutManager. The two factory methods
 * return anonymous subclasses for the horizontal and vertical axes. Child measurements include
 * decorations and margins. GridSnapHelper keeps one instance per axis and compares layoutManager
 * to decide when to rebuild it.
 */
package happy.view.giftview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {

    /**
     * GridSnapHelper checks this reference to detect a changed layout manager.
     */
    protected final RecyclerView.LayoutManager layoutManager;

    /**
     * Both implementations return the full width or height, with no padding subtracted.
     */
    public abstract int getEndAfterPadding();
    public abstract int getDecoratedMeasurement(View view);
    public abstract int getStartAfterPadding();
    public abstract int getDecoratedStart(View child);
    public abstract int getTotalSpace();

    /**
     * Private, so instances come only from the two factory methods.
     */
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        new Rect();
        this.layoutManager = layoutManager;
    }

    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEndAfterPadding() {
                return  layoutManager.getWidth();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // For example, a decorated width of 100 with margins of 8 and 8 gives 116.
                return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The start is the outer edge of the left margin. For example, a decorated left of
                // 50 with margin 8 gives 42.
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int getTotalSpace() {
                // For example, width 400 with padding of 10 on each side gives 380.
                return layoutManager.getWidth()
                        - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEndAfterPadding() {
                return  layoutManager.getHeight();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The vertical counterpart of the width measurement: decorated height plus top and
                // bottom margins.
                return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Start is the decorated top minus the top margin, so it includes the margin.
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int getTotalSpace() {
                // Height minus top and bottom padding.
                return layoutManager.getHeight()
                        - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }
        };
    }
}
