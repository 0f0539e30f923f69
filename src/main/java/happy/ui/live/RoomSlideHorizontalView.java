/*
 * A ConstraintLayout that lets the user drag one child, R.id.view_widgets, sideways by changing
 * its translationX, then animates it to rest at 0 or at the view's width. onInterceptTouchEvent
 * takes the gesture once horizontal travel passes the paging touch slop and no visible descendant
 * under the finger can scroll that way. onTouchEvent then moves the content by pointer deltas and,
 * on release, picks a target from fling speed or position. A single ValueAnimator settles the
 * content by feeding deltas through the same clamped path as dragging, while dragState changes and
 * every applied move go to an optional OnSlideListener.
 */
package happy.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalveren.live.R;

public class RoomSlideHorizontalView extends ConstraintLayout {

    /**
     * Drag states are kept in dragState and reported through onPageScrollStateChanged only when
     * they actually change.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_DRAGGING = 1;

    public static final int STATE_SETTLING = 2;

    /**
     * When false, both touch handlers return false at once, so no gesture is claimed or dragged; a
     * settle already running goes on.
     */
    private boolean canScroll = true;

    private View contentView;

    private int touchSlop;

    /**
     * Obtains the tracker lazily; it is dropped on UP and CANCEL, and the next event obtains a
     * fresh one.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private OnSlideListener slideListener;

    /**
     * Pixels per second: the scaled minimum times density times 4, e.g. 150 at density 3 gives
     * 1800.
     */
    private int minFlingVelocity;

    private int maxFlingVelocity;
    /**
     * 25dp in pixels (75 at density 3); a release is a fling only if the finger also travelled
     * further than this since initialMotionX.
     */
    private int minFlingDistance;

    private boolean isCanScroll() {
        return canScroll;
    }

    private int dragState;

    /**
     * Previous x of the active pointer; per-move drag deltas are taken from it.
     */
    private float lastMotionX;

    /**
     * Where the current pointer went down or the drag began; total travel for the slop test and
     * fling distance is measured from it.
     */
    private float initialMotionX;

    /**
     * Last value the settle animator applied, so each frame's absolute value can be turned into a
     * delta.
     */
    private float animatedOffset;

    private int activePointerId;

    private VelocityTracker velocityTracker;

    /**
     * Equals the view width once onSizeChanged runs and stays 0 before that.
     */
    private int slideRange;

    /**
     * True once the content sits at slideRange; before the first size change slideRange is 0, so
     * untranslated content also counts.
     */
    public boolean getIsClearMode() {
        return contentView.getTranslationX() >= slideRange;
    }

    /**
     * One animator reused for every settle; animateOffsetTo sets new values and a new duration
     * before each start.
     */
    private ValueAnimator settleAnimator;

    public RoomSlideHorizontalView(Context context) {
        this(context, null);
    }

    public RoomSlideHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Quintic ease-out (t-1)^5+1: fast at first, slow at the end; t=0.5 gives 0.96875.
     */
    private static final Interpolator settleInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires onAnimationEnd, which returns a settling state to idle.
        cancelSettleAnimation();
    }

    public RoomSlideHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final float density = context.getResources().getDisplayMetrics().density;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = (int) (configuration.getScaledMinimumFlingVelocity() * density * 4);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingDistance = (int) (density * 25);

        settleAnimator = new ValueAnimator();
        settleAnimator.setInterpolator(settleInterpolator);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are turned into deltas and applied through dragContentBy, so they are
                // clamped and reported like finger moves; values 0, 120, 300 give deltas 120 and
                // 180.
                float value = (float) animation.getAnimatedValue();
                float diffX = value - animatedOffset;
                animatedOffset = value;
                dragContentBy(diffX);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setDragState(STATE_SETTLING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel; when a new drag cancels the settle,
                // dragState is already DRAGGING, so this check keeps it from being reset to idle.
                if (dragState == STATE_SETTLING) {
                    setDragState(STATE_IDLE);
                }
            }
        });

    }

    public void restore() {
        restore(false);
    }

    /**
     * Animates from slideRange to 0 rather than from the real offset; since frames are applied as
     * deltas clamped at 0, a total of -slideRange brings any offset from 0 to slideRange back to
     * 0.
     */
    public void restore(boolean withAnimation) {
        final float offset = contentView.getTranslationX();
        if (offset == 0) {
            return;
        }
        final int duration = withAnimation ? 600 : 0;
        animateOffsetTo(slideRange, 0, duration);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Repeated states are ignored. Entering DRAGGING stops the parent from intercepting the rest
     * of the gesture and cancels any settle, so the finger takes over from the animation.
     */
    void setDragState(int dragState) {
        if (this.dragState == dragState) {
            return;
        }
        this.dragState = dragState;
        if (this.dragState == STATE_DRAGGING) {
            getParent().requestDisallowInterceptTouchEvent(true);
            cancelSettleAnimation();
        }
        if (slideListener != null) {
            slideListener.onPageScrollStateChanged(dragState);
        }
    }

    private void dragContentBy(float dX) {
        if (dX == 0) {
            return;
        }
        scrollContentBy(dX);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The only view this layout moves; touches before inflation finishes would find it null.
        contentView = findViewById(R.id.view_widgets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isCanScroll()) {
            return false;
        }

        // Events are tracked here too, so the fling velocity includes moves seen before the
        // gesture was claimed.
        trackVelocity(ev);

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(ev.getActionIndex());
                lastMotionX = initialMotionX = ev.getX();
                // Touching during a settle turns it straight into a drag, and the true return
                // claims the gesture.
                if (dragState == STATE_SETTLING) {
                    setDragState(STATE_DRAGGING);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                onPointerDown(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activeIndex = ev.findPointerIndex(activePointerId);
                if (activeIndex < 0) {
                    return false;
                }
                final float x = ev.getX(activeIndex);
                final float y = ev.getY(activeIndex);
                final float diffX = x - lastMotionX;
                final float absDiffX = Math.abs(diffX);
                // If a visible descendant under the finger can scroll in this direction, the move
                // is left to it; lastMotionX moves along so later travel is counted from here.
                if (canChildScroll(this, false, (int) diffX, (int) x, (int) y)) {
                    lastMotionX = x;
                    return false;
                }
                // absDiffX is travel since DOWN or since the last move a child claimed, because
                // lastMotionX changes only then.
                if (absDiffX >= touchSlop) {
                    setDragState(STATE_DRAGGING);
                    // Both anchors are reset so the first drag delta starts at the point of
                    // capture and does not jump by the slop.
                    lastMotionX = initialMotionX = x;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                recycleVelocityTracker();
            }
        }
        // Returning true steals the gesture: children get CANCEL and later events go to
        // onTouchEvent.
        return dragState == STATE_DRAGGING;
    }

    /**
     * Walks children from last to first, keeps the visible ones whose bounds hold the point after
     * adding this group's scroll, and recurses with the point in child coordinates. Only
     * descendants are tested, since checkV is false for the root. canScrollHorizontally(-dX) for
     * dX=12 asks whether the child can scroll toward negative x.
     */
    private boolean canChildScroll(View child, boolean checkV, int dX, int x, int y) {
        if (child instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) child;
            final int scrollX = child.getScrollX();
            final int scrollY = child.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View grandChild = group.getChildAt(i);
                if (grandChild.getVisibility() != VISIBLE) {
                    continue;
                }
                final int childX = x + scrollX;
                if (childX >= grandChild.getLeft() && childX < grandChild.getRight()) {
                    final int childY = y + scrollY;
                    if (childY >= grandChild.getTop() && childY < grandChild.getBottom()) {
                        if (canChildScroll(grandChild, true, dX, childX - grandChild.getLeft(), childY - grandChild.getTop())) {
                            return true;
                        }
                    }
                }
            }
        }
        return checkV && child.canScrollHorizontally(-dX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanScroll()) {
            return false;
        }

        trackVelocity(event);

        final int action = event.getActionMasked();
        int pointerIndex;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(event.getActionIndex());
                lastMotionX = initialMotionX = event.getX();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                onPointerDown(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // tempX is total travel since the anchor and starts a drag once past the slop;
                // while dragging, diffX is the per-move delta instead.
                final float tempX = x - initialMotionX;
                final float diffX = dragState == STATE_DRAGGING ? x - lastMotionX : tempX;
                if (dragState == STATE_DRAGGING) {
                    dragContentBy(diffX);

                } else if (Math.abs(tempX) > touchSlop) {
                    setDragState(STATE_DRAGGING);
                    lastMotionX = initialMotionX = x;
                }
                lastMotionX = x;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                recycleVelocityTracker();
                if (dragState == STATE_DRAGGING) {
                    // A cancelled drag settles by position alone: zero velocity and distance never
                    // count as a fling.
                    settleAfterRelease(0, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity, and read before
                // the tracker is recycled.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float vX = velocityTracker.getXVelocity(activePointerId);
                recycleVelocityTracker();
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                // Measured from the anchor reset when the drag began, so the slop is not included.
                final float diffX = event.getX(pointerIndex) - initialMotionX;
                // Runs on every UP, even a tap; content at 0 resolves to target 0, and
                // animateOffsetTo just sets idle.
                settleAfterRelease(diffX, vX);
            }
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming
        // here.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // 移出到右侧
        slideRange = w;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * If the lifted pointer was tracked, the other of the first two indices takes over (index 0
     * lifting hands over to index 1), and both anchors move to it so the content does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
            lastMotionX = initialMotionX = event.getX(newPointerIndex);
        }
    }

    /**
     * The newest pointer takes over, and its position becomes both anchors.
     */
    private void onPointerDown(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        activePointerId = event.getPointerId(pointerIndex);
        lastMotionX = initialMotionX = event.getX(pointerIndex);
    }

    /**
     * Fling: the target follows the velocity sign, going out only if the offset is already on that
     * side; duration is 600 - 300*|v/max|, so half the maximum speed gives 450 ms.
     */
    private void settleAfterRelease(float diffX, float vX) {
        final float currentOffset = contentView.getTranslationX();
        float toOffset;
        int duration;
        float velocityProgress;
        float leftProgress;
        // check fling
        if (Math.abs(vX) > minFlingVelocity && Math.abs(diffX) > minFlingDistance) {
            // fling
            if (vX > 0) {
                toOffset = currentOffset > 0 ? slideRange : 0;
            } else {
                toOffset = currentOffset < 0 ? -slideRange : 0;
            }
            velocityProgress = vX / maxFlingVelocity;
            duration = 600 - (int) (300 * Math.abs(velocityProgress));
        } else {
            // Without a fling, leftward drags keep the content out from 2/5 of the range,
            // rightward drags from 3/5; with a range of 1000, offset 700 dragged right goes to
            // 1000 and 350 dragged left goes to 0.
            if (diffX < 0) {

                if (currentOffset >= slideRange / 5f * 2) {
                    toOffset = slideRange;
                } else {
                    toOffset = currentOffset < -slideRange / 5f * 3 ? -slideRange : 0;
                }
            } else {
                if (currentOffset >= slideRange / 5f * 3) {
                    toOffset = slideRange;
                } else {
                    toOffset = currentOffset < -slideRange / 5f * 2 ? -slideRange : 0;
                }
            }

            leftProgress = Math.abs(toOffset - currentOffset);
            velocityProgress = leftProgress / slideRange;
            // 300 ms plus up to 200 ms by the share of range left: 250 of 1000 gives 350 ms.
            duration = 300 + (int) (velocityProgress * 200);
        }
        animateOffsetTo(currentOffset, toOffset, duration);
    }

    private void animateOffsetTo(float currentOffset, float toX, int duration) {
        // No distance to cover sets idle at once without starting the animator, so no settling
        // state is reported.
        if (currentOffset == toX) {
            setDragState(STATE_IDLE);
            return;
        }
        // Seeding animatedOffset makes the first frame's delta count from the start value.
        animatedOffset = currentOffset;
        settleAnimator.setFloatValues(currentOffset, toX);
        settleAnimator.setDuration(duration);
        settleAnimator.start();
    }

    private void cancelSettleAnimation() {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Adds dX, clamps the result to [0, slideRange] and returns the part that could not be
     * applied. With a range of 1000, at 950 with dX 100 the content stops at 1000, returning 50
     * and reporting 50; at 30 with dX -50 it stops at 0, returning -20 and reporting -30.
     */
    private float scrollContentBy(float dX) {
        if (dX == 0) {
            return 0;
        }
        float currentOffset = contentView.getTranslationX();
        float toX = currentOffset + dX;
        final float leftX;
        if (toX < 0) {
            // to regular
            currentOffset = 0;
            leftX = toX;
            toX = 0;
        } else if (toX > slideRange) {
            // out of range
            currentOffset = slideRange;
            leftX = toX - currentOffset;
            toX = currentOffset;
        } else {
            currentOffset = toX;
            leftX = 0;
        }
        contentView.setTranslationX(currentOffset);
        dispatchContentScroll(contentView, dX - leftX);
        return leftX;
    }

    private void dispatchContentScroll(View view, float dx) {
        if (slideListener != null) {
            // x is left plus translation, truncated to int, as is dx; y and dy are always 0.
            slideListener.onContentScrolled(view, (int) view.getX(), 0, ((int) dx), 0);
        }
    }

    /**
     * Callbacks for each nonzero applied move, from finger or animation, and for each drag state
     * change.
     */
    public interface OnSlideListener {
        void onContentScrolled(@NonNull View view, int x, int y, int dx, int dy);

        /**
         * Callback method to be invoked when the scroll state changes.
         *
         * @param state The updated scroll state.
         */
        void onPageScrollStateChanged(int state);
    }


}
