/*
 * Lets the user drag the room content vertically to switch to the previous or next anchor in a
 * wrapping list. onInterceptTouchEvent and onTouchEvent start a drag once the finger passes the
 * paging slop and no inner child under it can scroll that way. Each move shifts mainView through
 * applyDragOffset, while nextAnchorImage grows from the top or bottom edge with the neighbour's
 * head image. On release, flingOrSettle picks 0 or a full view height, and settleAnimator eases
 * there by feeding per-frame deltas back into applyDragOffset. A return to STATE_IDLE at
 * full-height offset advances anchorIndex, reports the new userID to the listener and resets the
 * translations 500 ms later.
 */
package happy.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.LiveInfoBean;
import happy.util.EmptyUtils;
import happy.util.DeviceInfo;

import java.util.List;

public class RoomSlideVerticalView extends FrameLayout {
    /**
     * 空闲
     */
    public static final int STATE_IDLE = 0;
    /**
     * 手指拖动状态
     */
    public static final int STATE_DRAGGING = 1;
    /**
     * 平滑滚动状态
     */
    public static final int STATE_SETTLING = 2;

    /**
     * f(t) = (t-1)^5 + 1, so f(0)=0, f(1)=1 and f(0.5)=0.96875: about 97% of the distance is
     * covered in the first half of the duration.
     */
    private static final Interpolator OUT_QUINT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };


    private int activePointerId;
    private int minFlingVelocity;
    private float lastTouchY;
    private float initialTouchY;
    private int dragState;
    private int touchSlop;
    private float lastAnimatedValue;

    private int maxFlingVelocity;
    private int minFlingDistance;

    /**
     * 是否复位中：即非触摸状态也不是手指滚动动画状态
     */
    private boolean restoring;

    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private List<LiveInfoBean> anchors;
    private ImageView nextAnchorImage;
    private int anchorIndex;
    private int viewHeight;
    private RoomEventListener slideListener;
    private View mainView;
    private View widgetsView;
    private boolean loginRoomSuccess;

    public RoomSlideVerticalView(Context context) {
        this(context, null);
    }

    public RoomSlideVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomSlideVerticalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = context.getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        velocityTracker = VelocityTracker.obtain();
        // A release counts as a fling only if both values are exceeded. minFlingVelocity is four
        // times the scaled minimum, multiplied again by density. minFlingDistance is 25 dp, for
        // example 75 px at density 3.
        minFlingVelocity = (int) (configuration.getScaledMinimumFlingVelocity() * 4 * density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingDistance = (int) (25 * density);

        // The child views are looked up once, on the first global layout, and the listener then
        // removes itself. Until then these fields are null, so the drag code that uses them
        // depends on a layout having happened.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nextAnchorImage = findViewById(R.id.next_anchor_image);
                widgetsView = findViewById(R.id.view_widgets);
                mainView = findViewById(R.id.liveshow_main);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.settleAnimator = new ValueAnimator();
        this.settleAnimator.setInterpolator(OUT_QUINT_INTERPOLATOR);
        // The animated value is an absolute translation. Only the change since the previous frame
        // goes to applyDragOffset, which adds it to mainView's current translation, so
        // lastAnimatedValue must start at the animation's start value.
        this.settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float dy = progress - lastAnimatedValue;
                lastAnimatedValue = progress;
                applyDragOffset(dy);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setDragState(STATE_SETTLING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dragState == STATE_SETTLING) {
                    setDragState(STATE_IDLE);
                }
            }
        });
        // The view starts on the shared show list, at the position of the current peer in it.
        this.anchors = AVConfig.showList;
        this.anchorIndex = getIndexFromAnchorList();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int actionIndex = ev.getActionIndex();
        // When the active pointer lifts, tracking moves to the other of the first two pointers.
        // Both touch anchors are reset to its position, so the jump between fingers is not applied
        // as drag distance.
        if (ev.getPointerId(actionIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newIndex);
            lastTouchY = ev.getY(newIndex);
            initialTouchY = lastTouchY;
        }
    }

    private void onPointerDown(MotionEvent ev) {
        final int index = ev.getActionIndex();
        activePointerId = ev.getPointerId(index);
        lastTouchY = ev.getY(index);
        initialTouchY = lastTouchY;
    }

    /**
     * 手指拖动行为重置：
     * <p>当前如果是在滑动，直接平滑恢复到原始位置<br>
     * 如果是安静状态则不处理
     */
    public void restore() {
        if (restoring) {
            return;
        }
        if (dragState == STATE_IDLE) {
            return;
        }
        cancelSettle();
        // restoring stays true until the next ACTION_DOWN reaches onInterceptTouchEvent. While it
        // is set, onTouchEvent ignores every event, including those during this 200 ms return.
        restoring = true;
        animateTranslation(mainView.getTranslationY(), 0, 200);
    }

    private void cancelSettle() {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
    }

    /**
     * Returns the position of the anchor whose userID equals AVConfig.peerid. It returns 0 when
     * the list is null, empty or has no match.
     */
    private int getIndexFromAnchorList() {
        if (EmptyUtils.isEmpty(anchors)) {
            return 0;
        }
        int length = anchors.size();
        for (int i = 0; i < length; i++) {
            if (AVConfig.peerid == anchors.get(i).userID) {
                return i;
            }
        }
        return 0;
    }

    /**
     * anchorIndex is not recomputed here. It has to remain a valid position in the new list,
     * because applyDragOffset and setDragState index into it; setAnchorIndex updates it.
     */
    public void setAnchors(List<LiveInfoBean> anchors) {
        this.anchors = anchors;
    }

    public boolean canTouch() {
        // Swiping needs a joined room, at least two anchors and no active broadcast. The last
        // check blocks touches while a finished page swipe sits at full height waiting for
        // trans0Runnable, for example a translation of 1920 in a 1920 px view while idle.
        if (!loginRoomSuccess) {
            return false;
        }
        if (anchors == null || anchors.size() <= 1 || AVConfig.isLive) {
            return false;
        }
        if (Math.abs(mainView.getTranslationY()) >= viewHeight && dragState == STATE_IDLE) {
            return false;
        }
        return true;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Stops a running settle and a pending translation reset, so neither one fires on a
        // detached view.
        cancelSettle();
        removeCallbacks(trans0Runnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!canTouch()) {
            return false;
        }

        trackVelocity(e);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = e.getPointerId(e.getActionIndex());
                lastTouchY = e.getY();
                initialTouchY = lastTouchY;

                // A new touch during settling takes over the animation as a drag.
                if (dragState == STATE_SETTLING) {
                    setDragState(STATE_DRAGGING);
                }
                restoring = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                onPointerDown(e);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                final float x = e.getX(index);
                final float y = e.getY(index);
                final float dy = y - lastTouchY;
                final float dySign = Math.abs(dy);
                // If a child under the finger can scroll in the drag direction, the gesture is
                // left to that child. lastTouchY follows the finger, so the slop is measured only
                // from where inner scrolling stopped.
                if (canScrollInner(RoomSlideVerticalView.this, false, (int) dy, (int) x, (int) y)) {
                    lastTouchY = y;
                    return false;
                }

                // Once the step from lastTouchY reaches the slop, the parent is told not to
                // intercept. The drag starts from this point, so the distance covered before the
                // slop is never applied as offset.
                if (dySign >= touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setDragState(STATE_DRAGGING);
                    lastTouchY = y;
                    initialTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only the tracker is released here; trackVelocity obtains a fresh one on the next
                // event.
                recycleVelocityTracker();
            }
        }

        // Returning true takes the rest of the gesture away from the children and routes it to
        // onTouchEvent.
        return (dragState == STATE_DRAGGING);
    }

    Runnable trans0Runnable = new Runnable() {
        @Override
        public void run() {
            // Puts the content back at rest after a finished page swipe, by which time the
            // listener has already received the new anchor.
            if (mainView != null && widgetsView != null) {
                mainView.setTranslationY(0);
                widgetsView.setTranslationY(0);
            }
        }
    };

    void setDragState(int newState) {
        if (dragState == newState) {
            return;
        }
        dragState = newState;
        if (newState == STATE_IDLE) {
            final float currentTranY = mainView.getTranslationY();
            // 滑动满屏
            if (Math.abs(currentTranY) == viewHeight) {
                // This equality holds only once applyDragOffset has clamped the offset to
                // ±viewHeight. Example with 5 anchors at index 0: a +viewHeight offset (content
                // pulled down) wraps to 4, and -viewHeight moves to 1.
                anchorIndex += (currentTranY > 0f ? -1 : 1);
                if (anchorIndex < 0) {
                    anchorIndex = anchors.size() - 1;
                } else if (anchorIndex >= anchors.size()) {
                    anchorIndex = 0;
                }
                if (slideListener != null) {
                    slideListener.onProgress(anchors.get(anchorIndex).userID);
                }
                postDelayed(trans0Runnable, 500);
            }
        } else if (newState == STATE_DRAGGING) {
            // Showing the preview image and stopping any settle lets a new drag continue from the
            // current offset.
            nextAnchorImage.setVisibility(View.VISIBLE);
            cancelSettle();
        }

    }

    public void setLoginRoomSuccess(boolean loginRoomSuccess) {
        this.loginRoomSuccess = loginRoomSuccess;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewHeight is the page distance used for clamping, snapping and duration, and it is 0
        // until the first size change.
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (restoring) {
            return false;
        }
        if (!canTouch()) {
            return false;
        }
        boolean veTracked = false;
        trackVelocity(e);
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = e.getPointerId(e.getActionIndex());
                lastTouchY = e.getY();
                initialTouchY = lastTouchY;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                onPointerDown(e);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }

                final float y = e.getY(index);
                // dy is measured from the drag start. While dragging, only the step since
                // lastTouchY moves the content; before dragging, the slop is measured from the
                // down point.
                final float dy = y - initialTouchY;
                if (dragState == STATE_DRAGGING) {
                    applyDragOffset(y - lastTouchY);
                } else {
                    final float yDiff = Math.abs(dy);

                    if (yDiff > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        setDragState(STATE_DRAGGING);
                        lastTouchY = y;
                        initialTouchY = y;
                    }
                }
                // This update runs for both branches, so the next step is relative to this event.
                lastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Velocity is in px/s, capped at maxFlingVelocity and read for the active pointer.
                // veTracked marks that this UP event was fed here, so the final addMovement skips
                // it.
                velocityTracker.addMovement(e);
                veTracked = true;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float veI = velocityTracker.getYVelocity(activePointerId);
                velocityTracker.clear();
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                final float y = e.getY(index);
                // dy is the total finger travel since the drag started. It is used with the
                // velocity to tell a fling from a slow release.
                final float dy = y - initialTouchY;
                flingOrSettle(dy, veI);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled drag eases back to 0.
                if (dragState == STATE_DRAGGING) {
                    restore();
                }
                break;
            }
        }
        if (!veTracked) {
            velocityTracker.addMovement(e);
        }
        return true;
    }


    private void flingOrSettle(float dy, float velocityI) {
        final float startTransY = mainView.getTranslationY();
        float endTransY = 0;
        int time;

        // A fling goes to the full page only when it points the same way as the current offset;
        // otherwise it goes back to 0. The duration 600 − |v|/max·300 stays between 300 and 600
        // ms; for example, 4000 of 8000 px/s gives 450 ms.
        if (Math.abs(velocityI) > minFlingVelocity && Math.abs(dy) > minFlingDistance) {
            if (velocityI > 0) {
                if (startTransY > 0) {
                    endTransY = viewHeight;
                }
            } else {
                if (startTransY < 0) {
                    endTransY = -viewHeight;
                }
            }
            time = 600 - (int) (Math.abs(velocityI) / maxFlingVelocity * 300);
        } else {
            // Slow-release thresholds depend on finger direction. With dy ≥ 0, the page snaps to
            // +viewHeight from 3/5 of the height and to −viewHeight below −2/5; with dy < 0 the
            // fractions swap. Example: viewHeight 2000, dy > 0, offset −900 is below −800, so it
            // goes to −2000 in 300 + 1100/2000·200 = 410 ms.
            if (dy < 0) {
                if (startTransY >= viewHeight / 5f * 2) {
                    endTransY = viewHeight;
                } else if (startTransY < -viewHeight / 5f * 3) {
                    endTransY = -viewHeight;
                }
            } else {
                if (startTransY >= viewHeight / 5f * 3) {
                    endTransY = viewHeight;
                } else if (startTransY < -viewHeight / 5f * 2) {
                    endTransY = -viewHeight;
                }
            }
            time = 300 + (int) (Math.abs(endTransY - startTransY) / viewHeight * 200);
        }
        animateTranslation(startTransY, endTransY, time);
    }

    /**
     * 根据偏移量 滑动布局
     *
     * @param dy 偏移量
     */
    private void applyDragOffset(float dy) {
        // The new offset is clamped to ±viewHeight. The preview image is as tall as the gap plus 1
        // dp. A positive offset pins it to the top with the previous anchor, and a negative one
        // pins it to the bottom with the next anchor, both wrapping around the list. At 0 it shows
        // the current anchor.
        ImageView imageView = nextAnchorImage;
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        float translationY = mainView.getTranslationY();
        translationY += dy;
        if (translationY > viewHeight) {
            translationY = viewHeight;
        } else if (translationY < -viewHeight) {
            translationY = -viewHeight;
        }
        layoutParams.height = (int) Math.abs(translationY)
                + DeviceInfo.dpToPx(1f);
        int showIndex = anchorIndex;
        if (translationY > 0f) {
            layoutParams.gravity = Gravity.TOP;
            showIndex--;
            if (showIndex < 0) {
                showIndex = anchors.size() - 1;
            }
        } else if (translationY < 0f) {
            layoutParams.gravity = Gravity.BOTTOM;
            showIndex++;
            if (showIndex >= anchors.size()) {
                showIndex = 0;
            }
        }
        imageView.setLayoutParams(layoutParams);

        final String url = anchors.get(showIndex).getImgHeadUrl();

        // contentDescription holds the last requested URL, so the image loads only when the shown
        // anchor changes, not on every move.
        if (!TextUtils.equals(url, imageView.getContentDescription())) {
            imageView.setContentDescription(url);
            ImageLoader.getInstance().displayImage(url, imageView, AppStatus.options);
        }

        // Once mainView sits at exactly ±viewHeight, it is not moved again until trans0Runnable
        // resets it.
        if (Math.abs(mainView.getTranslationY()) != viewHeight) {
            mainView.setTranslationY(translationY);
        }
    }

    public void setOnSlideListener(RoomEventListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setAnchorIndex(int index) {
        this.anchorIndex = index;
    }

    /**
     * 判断手指拖动开始滚动布局和里层的列表动画的行为冲突
     *
     * @param v       需要判断的v
     * @param checkV  是否需要检验 View v
     * @param dy      滑动值
     * @param touchMX X
     * @param touchMY Y
     * @return -
     */
    private boolean canScrollInner(View v, boolean checkV, int dy, int touchMX, int touchMY) {
        // Walks the children under the touch point from topmost down. It converts the point into
        // each child's coordinates by adding the parent's scroll and subtracting the child's
        // position, and hit bounds include translation. checkV is false for the root, so only
        // descendants are asked canScrollVertically(-dy); a finger moving down (dy > 0) asks
        // whether a child can scroll toward its top.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                float cx = touchMX + scrollX;
                if (cx >= child.getX() && cx < child.getRight() + child.getTranslationX()) {
                    float cy = touchMY + scrollY;
                    if (cy >= child.getY() && cy < child.getBottom() + child.getTranslationY()) {
                        if (canScrollInner(child, true, dy, (int) cx - (int) child.getX(), (int) cy - (int) child.getY())) {
                            return true;
                        }
                    }
                }
            }
        }

        return checkV && v.canScrollVertically(-dy);
    }


    private void animateTranslation(float startTransY, float endTransY, int time) {
        // Equal ends go straight to idle, so the page-change check in setDragState still runs.
        // Otherwise lastAnimatedValue starts at the start value, so the first frame's delta is
        // relative to it.
        if (startTransY == endTransY) {
            setDragState(STATE_IDLE);
            return;
        }
        lastAnimatedValue = startTransY;
        settleAnimator.setFloatValues(startTransY, endTransY);
        settleAnimator.setDuration(time);
        settleAnimator.start();
    }
}
