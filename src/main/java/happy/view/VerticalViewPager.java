/*
 * A vertical pager that stacks its children top to bottom and lets the user drag through them,
 * snapping to page edges with a Scroller animation. dispatchTouchEvent lets the parent intercept
 * only when movement is mostly horizontal. onInterceptTouchEvent claims the gesture once vertical
 * travel passes the touch slop. onTouchEvent then scrolls the content within the stacked bounds
 * and tracks velocity. On release or cancel it starts an animated scroll that computeScroll
 * advances frame by frame. The one-based currentPage ties these together: page n rests at scrollY
 * = pageHeight * (n - 1). onLayout must run before any drag, because it sets the bounds and
 * pageHeight.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.core.view.ViewConfigurationCompat;

public class VerticalViewPager extends ViewGroup {

    /**
     * Top of the first child and bottom of the last child, set in onLayout; onTouchEvent clamps
     * scrolling so the viewport never leaves this range.
     */
    private int topBound;
    private int bottomBound;
    /**
     * Screen Y of the down event; the slop test and the drag direction measure from it.
     */
    private float downRawY;
    /**
     * Screen Y of the last applied move; each drag step is measured against it.
     */
    private float lastRawY;
    private float moveRawY;//新移动坐标

    /**
     * Taken from the first child; every snap target assumes all pages share this height.
     */
    private int pageHeight;//页面高度
    private int pageCount;//总页数

    // 用于区分手指滑动的方向
    private int touchDownX;
    /**
     * Local coordinates from dispatchTouchEvent, used only to compare horizontal and vertical
     * travel.
     */
    private int touchDownY;

    //滑动方向，是由上到下滑，还是由下到上滑
    private boolean scrollDown;

    //当前从页
    int currentPage = 1;
    //颠婆速度的最小和最大值
    private final int maxFlingVelocity;
    /**
     * Pixels per second, matching computeCurrentVelocity(1000, ...); a release faster than this
     * turns a page whatever the distance.
     */
    private int flingVelocityThreshold = 2500;

    /**
     * Obtained lazily and recycled on up or cancel, so each gesture starts with an empty tracker.
     */
    private VelocityTracker velocityTracker;
    //在手指滚动下移动过程中的Y轴速率
    private float velocityY;

    /**
     * Id of the first pointer at down; velocity is read for this pointer only.
     */
    private int activePointerId;
    private Scroller scroller;

    private int touchSlop;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        //配置距离最小值。若滚动位置大于此值时，才会被认为可能是拖动
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        ViewConfiguration vc = ViewConfiguration.get(context);
        //配置颠婆速度的最小和最大值
        maxFlingVelocity = vc.getMaximumFlingVelocity();
    }

    /**
     * Creates the tracker on first use, so onTouchEvent can rely on it being non-null before
     * reading velocity.
     */
    private void addVelocityTrackerEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Called while drawing; each call moves to the scroller's current position and invalidates
     * again until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Blocks parent interception from the start, so this view receives the move
                // events.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int disX = Math.abs(moveX - touchDownX);
                int disY = Math.abs(moveY - touchDownY);
                // Gives the parent the gesture when horizontal travel dominates. For example, 30
                // px right and 10 px down hands it over; equal travel keeps it here.
                if (disY < disX)
                    getParent().requestDisallowInterceptTouchEvent(false);
                else
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                downRawY = ev.getRawY();
                lastRawY = downRawY;
            }
            break;
            case MotionEvent.ACTION_MOVE:
                moveRawY = ev.getRawY();
                // Measured from the down point rather than the last event, so a slow drag still
                // adds up. Returning true routes later moves to onTouchEvent.
                float deltaY = Math.abs(moveRawY - downRawY);
                lastRawY = moveRawY;
                if (deltaY > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        {
            // Children are placed at x = 0 at running offsets; three 800 px pages sit at 0, 800
            // and 1600.
            int childTop = 0;
            for (int i = 0; i < pageCount; i++) {
                View childView = getChildAt(i);
                if (i == 0) {
                    childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
                } else {
                    childView.layout(0, childTop, childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
                }
                childTop += childView.getMeasuredHeight();
            }
            // Needs at least one child, since getChildAt(0) is dereferenced.
            topBound = getChildAt(0).getTop();
            bottomBound = getChildAt(getChildCount() - 1).getBottom();
            pageHeight = getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed on every measure, so the layout loop and the page limits follow the current
        // child count.
        pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including down, is fed in so the velocity covers the whole drag.
        addVelocityTrackerEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                velocityY = velocityTracker.getYVelocity(activePointerId);
                moveRawY = event.getRawY();
                // Positive when the finger moves up, which raises scrollY. For example, lastRawY
                // 500 and moveRawY 480 give deltaY 20.
                int deltaY = (int) (lastRawY - moveRawY);

                // When a step would pass a bound, the content is pinned there and the method
                // returns early. lastRawY and the direction stay unchanged for that event.
                if (getScrollY() + deltaY < topBound) {
                    scrollTo(0, topBound);
                    return true;
                } else if (getScrollY() + getHeight() + deltaY > bottomBound) {
                    scrollTo(0, bottomBound - getHeight());
                    return true;
                }
                scrollBy(0, deltaY);
                // Direction comes from the whole drag against the down point: a finger at or below
                // its start means scrolling back toward earlier pages.
                if (downRawY <= moveRawY) {
                    scrollDown = true;
                } else {
                    scrollDown = false;
                }
                lastRawY = moveRawY;
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                // A cancelled gesture animates back to the current page's rest offset.
                scroller.startScroll(0, getScrollY(), 0,
                        pageHeight * (currentPage - 1) - getScrollY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // velocityY still holds the value from the last move, so releasing the tracker
                // first does not affect the check below.
                releaseVelocityTracker();
                // A fast release moves one page in the drag direction, kept within 1..pageCount.
                // For example, on page 2 with pageHeight 1000 and scrollY 1300, an upward fling
                // scrolls by 700 and sets page 3.
                if (Math.abs(velocityY) > flingVelocityThreshold) {
                    if (scrollDown) {
                        if (currentPage > 1) {
                            scroller.startScroll(0, getScrollY(), 0,
                                    pageHeight * (currentPage - 2) - getScrollY());
                            currentPage--;
                        }
                    } else {
                        if (currentPage < pageCount) {
                            scroller.startScroll(0, getScrollY(), 0,
                                    pageHeight * currentPage - getScrollY());
                            currentPage++;
                        }
                    }

                    Log.e("eee", currentPage + "");

                } else {

                    // A slow release compares scrollY with the halfway point. On page 1 with
                    // pageHeight 1000 and an upward drag, scrollY 600 (≥ 500) moves to page 2,
                    // while 400 returns to 0.
                    if ((getScrollY() >= (currentPage - 1) * pageHeight + pageHeight / 2)
                            && !scrollDown) {
                        scroller.startScroll(0, getScrollY(), 0,
                                pageHeight * currentPage - getScrollY());
                        currentPage++;
                        // 从page1滑倒1.5的位置，手指往上滑
                    } else if ((getScrollY() < (currentPage - 1) * pageHeight + pageHeight / 2)
                            && !scrollDown) {
                        // 滑回到page1
                        scroller.startScroll(0, getScrollY(), 0,
                                pageHeight * (currentPage - 1) - getScrollY());
                    } else if ((getScrollY() <= (currentPage - 2) * pageHeight + pageHeight / 2)
                            && scrollDown) {
                        // 从page2滑倒1.5的位置，手指往下滑
                        // 滑回到page1
                        scroller.startScroll(0, getScrollY(), 0,
                                pageHeight * (currentPage - 2) - getScrollY());
                        currentPage--;
                    } else if ((getScrollY() > (currentPage - 2) * pageHeight + pageHeight / 2)
                            && scrollDown) {
                        // 从page1滑到1.2的位置，手指往下滑
                        // 滑回到page2
                        scroller.startScroll(0, getScrollY(), 0,
                                pageHeight * (currentPage - 1) - getScrollY());
                    }
                }
                // Starts the redraw cycle that drives computeScroll through the animation.
                invalidate();
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Clears and recycles the tracker, then nulls it so addVelocityTrackerEvent obtains a fresh
     * one.
     */
    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

}
