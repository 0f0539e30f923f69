/*
 * Lays the children side by side: the content first at full width, then the menu children past its
 * right edge. The menu opens by scrolling the layout's own content horizontally between 0 and the
 * total menu width. Touch handling records the down point and starts a drag once horizontal travel
 * beyond touch slop beats vertical travel. The drag then follows the finger, clamped to the menu
 * width. On release, a Scroller animates to whichever end is nearer. The nested listener, added to
 * a RecyclerView, closes other open rows when a new touch begins.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 侧滑菜单条目: the first child is the row's content and fills the width; the other children are
 * menu buttons (e.g. delete) laid out to its right, as tall as the content. Swiping left slides
 * the menu in; on release the row settles open or closed, whichever is nearer. A tap on the
 * content of an open row closes it instead of clicking.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Milliseconds for the open or close animation.
     */
    private static final int SETTLE_DURATION = 250;

    private final int touchSlop;
    private final Scroller scroller;
    /**
     * Sum of the menu children's widths, recomputed in each onLayout. It is the largest scroll,
     * and half of it is the open/close threshold.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    /**
     * Scroll at the down event; a positive value means the row was already open when the touch
     * began.
     */
    private int downScrollX;
    private boolean dragging;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        // With an unspecified width the row takes the content's own width; otherwise it takes the
        // parent's size, even under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? main.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = main.getMeasuredHeight();
        // The content is measured again at exactly the row width; its height also becomes the row
        // height for every menu child.
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams lp = menu.getLayoutParams();
            // A menu child with a fixed width gets that width exactly; match_parent and
            // wrap_content (negative values) are measured unconstrained at their own width.
            int menuWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed left to right from 0. For example, 1080px of content and two
            // 200px buttons put the buttons at 1080–1280 and 1280–1480, giving menuWidth 400.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
            if (i > 0) {
                menuWidth += child.getMeasuredWidth();
            }
        }
        // If the menu has shrunk while open, the scroll is pulled back so no empty space shows
        // past the last button.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Stopping any running animation makes the new one start from the current scroll.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SETTLE_DURATION);
        // The invalidation leads draw to call computeScroll, which steps the Scroller frame by
        // frame.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the Scroller's current position and asks for another frame until
        // the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // When the row is open, x + downScrollX is the touch position in content
                // coordinates. With scroll 400 and content right edge 1080, a touch at x=500 maps
                // to 900 and is intercepted so the tap closes the row. A touch at x=800 maps to
                // 1200, which is on the menu, and passes to the buttons.
                if (downScrollX > 0 && ev.getX() + downScrollX < getChildAt(0).getRight()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                }
                break;
        }
        // Once a move starts a drag, returning true takes the rest of the gesture away from the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // super sees the down so View's own press and click handling works if no swipe
                // follows. Returning true keeps the rest of the gesture coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && checkDragStart(ev)) {
                    // The press turns into a swipe, so no click follows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy comes from obtain and must be recycled after use.
                    cancel.recycle();
                }
                if (dragging) {
                    // checkDragStart moved downX to the point where the drag began, so the row
                    // does not jump by the slop distance. Moving left increases the scroll from
                    // downScrollX.
                    int x = downScrollX + (int) (downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Halfway rule: with menuWidth 400, a release at scroll 250 opens fully and
                    // one at 200 closes.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                    return true;
                }
                if (downScrollX > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on the content of an open row only closes it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    close();
                    return true;
                }
                break;
        }
        // Everything else gets View's default handling, such as a click from a tap on a closed
        // row.
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        // A new touch stops an unfinished settle, so the finger takes over at the current scroll.
        scroller.forceFinished(true);
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        dragging = false;
    }

    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Rows without menu children never drag. Travel must exceed the slop and be more
        // horizontal than vertical, so vertical list scrolling stays with the parent.
        if (menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Once a horizontal drag begins, the parent may no longer take the gesture.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /**
     * Closes an open row of the RecyclerView when a touch starts on another row; that touch is
     * used up by the closing.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * True from a down that closed another row until that gesture's up or cancel. Meanwhile
         * every event of the gesture is intercepted, so neither the RecyclerView nor its rows see
         * it.
         */
        private boolean consuming;

        public OnSwipeItemTouchListener(Context context) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return consuming;
            }
            consuming = false;
            // The touched row is skipped, so an open row still handles touches on itself.
            View touched = rv.findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (child != touched && child instanceof SwipeItemLayout && ((SwipeItemLayout) child).isOpen()) {
                    ((SwipeItemLayout) child).close();
                    consuming = true;
                }
            }
            return consuming;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // onTouchEvent is only reached for an intercepted gesture, so clearing here ends
                // consumption when that gesture finishes.
                consuming = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
