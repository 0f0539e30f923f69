/*
 * Lets the user pull a scrolling view past its top or bottom edge to ask for a refresh. init
 * stacks a header, a frame holding T and a footer. onInterceptTouchEvent decides whether a move
 * belongs to this layout, and if so onTouchEvent passes each later move to pullEvent, which
 * scrolls this layout and moves the state between reset, pull and release. On release, setState
 * either starts a refresh, keeping the loading layout in view and calling whichever listener is
 * set, or scrolls back. While refreshing, touches are swallowed until onRefreshComplete is called.
 */
package happy.freshView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.PixValue;

/**
 * 下拉刷新 / 上拉加载的基类。
 * The refreshable view T sits in a frame between a header and a footer loading layout; negative
 * top and bottom padding keep both hidden until the user pulls past the edge of T, which scrolls
 * this layout to reveal one of them. Releasing past the loading layout's height starts a refresh
 * and calls the listener; onRefreshComplete scrolls back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * canPullFromStart allows every mode except DISABLED, while canPullFromEnd allows only BOTH.
     */
    public enum Mode {
        /**
         * 不能拉动
         */
        DISABLED,
        /**
         * 只能下拉刷新
         */
        PULL_FROM_START,
        /**
         * 下拉刷新和上拉加载
         */
        BOTH
    }

    /**
     * One callback for a refresh from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Separate callbacks for a pull from the top and a pull from the bottom.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The pulled distance is divided by this, so a 240 px finger move scrolls the layout 120 px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of each smoothScrollTo animation.
     */
    private static final int SCROLL_DURATION = 200;

    /**
     * state holds one of these values. Only setState changes it, and setState also updates the
     * loading layouts to match.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * The layouts set no mode, so both ends can be pulled until setMode says otherwise.
     */
    private Mode mode = Mode.BOTH;
    private int state = STATE_RESET;

    /**
     * Package-private so that subclasses in this package can reach it directly.
     */
    T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height of the header and footer, and also the scroll distance, after friction, past which a
     * release starts a refresh.
     */
    private int loadingSize;

    private int touchSlop;
    private float lastMotionX, lastMotionY;
    private float initialMotionY;
    private boolean isBeingDragged;
    /**
     * Records which end the current or last pull came from; setState and callRefreshListener use
     * it to pick the header or footer and the callback.
     */
    private boolean pullingFromStart = true;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * Kept so that a new scroll cancels the running one instead of both setting scrollY at once.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Moves shorter than this never start a pull, so taps and small jitters reach T.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = PixValue.dip.valueOf(60);

        // This call runs inside the superclass constructor, before a subclass's own field
        // initializers have run, so createRefreshableView must not rely on those fields.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The header shows the pull-down label and the footer shows the pull-up label while in the
        // pull state.
        headerLayout = new LoadingLayout(context, R.string.ptr_pull_down_label);
        footerLayout = new LoadingLayout(context, R.string.ptr_pull_up_label);
        // addViewInternal goes around the overridden addView, which would otherwise put these
        // layouts inside T.
        addViewInternal(headerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        addViewInternal(refreshableViewWrapper, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        addViewInternal(footerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        // Negative padding equal to the loading size pushes the header above and the footer below
        // the visible area; scrolling by loadingSize brings one of them fully into view.
        setPadding(0, -loadingSize, 0, -loadingSize);
    }

    /**
     * Builds the view that is pulled; attrs are those of this layout.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when T shows its first content, so a downward pull belongs to this layout.
     */
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false once T cannot scroll any further up, that is, when its
        // top is reached.
        return !refreshableView.canScrollVertically(-1);
    }

    /**
     * True when T shows its last content, so an upward pull belongs to this layout.
     */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * The frame that holds T; subclasses add overlays such as the empty view here.
     */
    FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        // Changes nothing already on screen; a running refresh still ends only through
        // onRefreshComplete.
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of listener clears the other, so at most one of them is ever called.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Ends a running refresh and hides the loading layout. Does nothing when no refresh is running.
     */
    public void onRefreshComplete() {
        // Going back to reset clears both loading layouts and animates the scroll back to 0.
        if (state == STATE_REFRESHING) {
            setState(STATE_RESET);
        }
    }

    /**
     * Views declared inside this layout in XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    private void addViewInternal(View child, ViewGroup.LayoutParams params) {
        // Index -1 appends at the end, which keeps the children in the order header, frame,
        // footer.
        super.addView(child, -1, params);
    }

    private boolean canPullFromStart() {
        return mode != Mode.DISABLED && isReadyForPullStart();
    }

    private boolean canPullFromEnd() {
        return mode == Mode.BOTH && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, nothing is ever intercepted, so every touch goes to T.
        if (mode == Mode.DISABLED) {
            return false;
        }
        int action = event.getActionMasked();
        // Up or cancel ends any drag. Returning false leaves the event to T or to onTouchEvent.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later move is kept here, so T stops scrolling.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remembers where the finger went down; pullEvent measures the pull from
                // initialMotionY.
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing the list keeps still, so the loading layout stays in place.
                if (state == STATE_REFRESHING) {
                    return true;
                }
                float y = event.getY();
                float diff = y - lastMotionY;
                float absDiff = Math.abs(diff);
                // A pull starts only for a mostly vertical move beyond the touch slop, measured
                // across from the down point. With slop 8, a move of 12 down and 3 across starts a
                // pull from the top if T is already at its top.
                if (absDiff > touchSlop && absDiff > Math.abs(event.getX() - lastMotionX)) {
                    if (diff >= 1f && canPullFromStart()) {
                        lastMotionY = y;
                        isBeingDragged = true;
                        pullingFromStart = true;
                    } else if (diff <= -1f && canPullFromEnd()) {
                        lastMotionY = y;
                        isBeingDragged = true;
                        pullingFromStart = false;
                    }
                }
                break;
        }
        // Returning true hands this move and the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        // While refreshing, touches are consumed but nothing moves.
        if (state == STATE_REFRESHING) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // At the down event, records the start point and claims the gesture only if one
                // end can be pulled.
                if (canPullFromStart() || canPullFromEnd()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A refresh starts only if the pull passed the loading size and a listener
                    // exists; otherwise the layout scrolls back without refreshing.
                    if (state == STATE_RELEASE_TO_REFRESH
                            && (onRefreshListener != null || onRefreshListener2 != null)) {
                        setState(STATE_REFRESHING);
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Moves the layout by the pulled distance (halved by the friction) and switches between
     * "pull" and "release" once the loading layout is fully shown.
     */
    private void pullEvent() {
        int newScroll;
        if (pullingFromStart) {
            // From the top, only upward scroll counts, and min(..., 0) ignores moving back past
            // the start. Example: down at 100 and finger at 340 gives (100 - 340) / 2 = -120.
            newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            // From the bottom, only downward scroll counts. Example: down at 300 and finger at 100
            // gives 200 / 2 = 100.
            newScroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        scrollTo(0, newScroll);
        // With loadingSize 180, a scroll of -120 keeps the pull state, going past 180 switches to
        // release, and moving back under 180 returns to pull. A scroll of exactly 0 leaves the
        // state as it was.
        if (newScroll != 0) {
            if (state != STATE_PULL_TO_REFRESH && loadingSize >= Math.abs(newScroll)) {
                setState(STATE_PULL_TO_REFRESH);
            } else if (state == STATE_PULL_TO_REFRESH && loadingSize < Math.abs(newScroll)) {
                setState(STATE_RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * Sets the state first, then updates the header or footer for the current direction and
     * scrolls as the new state needs.
     */
    private void setState(int newState) {
        state = newState;
        LoadingLayout loadingLayout = pullingFromStart ? headerLayout : footerLayout;
        switch (newState) {
            case STATE_RESET:
                // Both layouts are reset because the pull that just ended may have come from
                // either end.
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
            case STATE_PULL_TO_REFRESH:
                loadingLayout.reset();
                break;
            case STATE_RELEASE_TO_REFRESH:
                loadingLayout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                loadingLayout.refreshing();
                // Scrolls to exactly the loading size, so the whole header or footer stays in view
                // during the refresh.
                smoothScrollTo(pullingFromStart ? -loadingSize : loadingSize);
                // The listener is called after the state is set, so a listener that calls
                // onRefreshComplete straight away finds the state refreshing and scrolls back.
                callRefreshListener();
                break;
        }
    }

    private void callRefreshListener() {
        // onRefresh is used for both ends, while OnRefreshListener2 is told which end through
        // pullingFromStart.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            // Stops the previous animation so it cannot overwrite the new target.
            scrollAnimator.cancel();
        }
        // Animates from the current scroll, wherever the finger left it, to y.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        // Each frame sets scrollY directly; scrolling this layout moves the header, T and footer
        // together.
        scrollAnimator.addUpdateListener(animation -> scrollTo(0, (Integer) animation.getAnimatedValue()));
        scrollAnimator.start();
    }

    /**
     * 头部/底部提示：进度圈加文字。
     */
    private static class LoadingLayout extends LinearLayout {

        private final ProgressBar progressBar;
        private final TextView label;
        private final int pullLabel;

        LoadingLayout(Context context, int pullLabel) {
            super(context);
            this.pullLabel = pullLabel;
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            // The progress circle is a square sized from PixValue, with a right margin before the
            // label.
            int size = PixValue.dip.valueOf(20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = PixValue.dip.valueOf(8);
            addView(progressBar, params);
            label = new TextView(context);
            addView(label);
            // Starts in the pull state, with the circle hidden and the pull label shown.
            reset();
        }

        /**
         * Also used for the pull state, so going back from release restores the pull label.
         */
        void reset() {
            progressBar.setVisibility(View.GONE);
            label.setText(pullLabel);
        }

        void releaseToRefresh() {
            label.setText(R.string.ptr_release_label);
        }

        /**
         * Shows the circle only while refreshing; reset hides it again.
         */
        void refreshing() {
            progressBar.setVisibility(View.VISIBLE);
            label.setText(R.string.ptr_refreshing_label);
        }
    }
}
