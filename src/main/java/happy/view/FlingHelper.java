/*
 * Turns vertical touch drags, flings and programmatic scrolls into integer offset callbacks on a
 * ScrollListener. Drags are reported straight from onTouchEvent. Flings and startScroll drive a
 * Scroller, which scrollHandler polls by re-posting its message until the animation finishes. The
 * message code decides what happens when the Scroller stops: SCROLL_END reports onFlingEnd and
 * starts a SCROLL_FLINGED pass, whose end reports onFlingStop. The flinging flag makes
 * onFlingStart and onFlingStop fire at most once per scroll.
 */
package happy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FlingHelper {
    /**
     * 滚动结束
     */
    public static final int SCROLL_END = 0;
    /**
     * 结束touch时flinging
     */
    public static final int SCROLL_FLINGED = 1;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller Y at the last handler step; each step reports the difference from it, then stores
     * the new Y.
     */
    private int currentOffset;
    /**
     * Only updated when the truncated distance is nonzero, so sub-pixel moves add up instead of
     * being lost.
     */
    private float lastTouchY;
    private ScrollListener listener;
    private Context context;
    /**
     * Set by onScrollStart and cleared by endFling, pairing onFlingStart with a single
     * onFlingStop.
     */
    private boolean flinging;

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    currentOffset = 0;
                    // The velocity is negated so that delta (currentOffset - currY) keeps the
                    // drag's sign: a downward fling with velocityY 1000 drives currY negative and
                    // yields positive deltas, the same sign as a downward ACTION_MOVE.
                    scroller.fling(0, currentOffset, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE,
                            Integer.MAX_VALUE);
                    scheduleUpdate(SCROLL_END);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    return true;
                }
            };
    /**
     * Each message is one animation step; msg.what carries SCROLL_END or SCROLL_FLINGED through
     * the loop so the finishing branch knows which pass it ends.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currentOffset - currY;
            currentOffset = currY;

            if (delta != 0) {
                listener.onScrolled(delta);
            }

            // Both values are ints, so this holds only when currY has reached the final Y; forcing
            // finish makes isFinished true in the same step.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == SCROLL_END) {
                onScrollEnd();
            } else {
                endFling();
            }
        }
    };

    public FlingHelper(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    private void cancelMessages() {
        scrollHandler.removeMessages(SCROLL_END);
        scrollHandler.removeMessages(SCROLL_FLINGED);
    }

    /**
     * Reports onFlingEnd, then queues a SCROLL_FLINGED pass. A scroll the listener starts inside
     * onFlingEnd has its SCROLL_END message cancelled here, so it runs under SCROLL_FLINGED and
     * its end calls endFling. If nothing was started, the Scroller is already finished and that
     * pass calls endFling at once.
     */
    private void onScrollEnd() {
        listener.onFlingEnd();
        scheduleUpdate(SCROLL_FLINGED);
    }

    /**
     * 开始滚动时只通知一次
     */
    private void onScrollStart() {
        if (!flinging) {
            flinging = true;
            listener.onFlingStart();
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        // The old Scroller is stopped before it is replaced; the polling loop always reads the
        // field, so it moves on to the new one.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Animates Y from 0 to offset, so the listener gets deltas that sum to -offset; for example,
     * offset 100 delivers -100 in total. A duration of 0 falls back to 400 ms.
     */
    public void startScroll(int offset, int duration) {
        scroller.forceFinished(true);
        currentOffset = 0;
        scroller.startScroll(0, 0, 0, offset, duration != 0 ? duration : 400);
        scheduleUpdate(SCROLL_END);
        onScrollStart();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Touching down halts any running animation and drops queued steps, so no end
                // callback fires for the interrupted scroll.
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is truncated to int: moves of 0.6 px then 0.6 px report nothing
                // first, then 1 once 1.2 px has built up.
                int distanceY = (int) (event.getY() - lastTouchY);
                if (distanceY != 0) {
                    onScrollStart();
                    listener.onScrolled(distanceY);
                    lastTouchY = event.getY();
                }
                break;
        }
        // On release without a fling the scroll ends here; a fling is instead handed to onFling,
        // which runs the Scroller first.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() ==
                MotionEvent.ACTION_UP) {
            onScrollEnd();
        }
        return true;
    }

    /**
     * The argument is a message code; both codes are cancelled first so only one polling loop is
     * ever queued.
     */
    private void scheduleUpdate(int offset) {
        cancelMessages();
        scrollHandler.sendEmptyMessage(offset);
    }

    void endFling() {
        if (flinging) {
            listener.onFlingStop();
            flinging = false;
        }
    }

    public interface ScrollListener {

        /**
         * 滚动事件
         *
         * @param offset
         */
        void onScrolled(int offset);

        /**
         * 滚动开始
         */
        void onFlingStart();

        /**
         * 滚动结束（松手或惯性滚动停止）
         */
        void onFlingEnd();

        /**
         * 结束后的校正滚动完成
         */
        void onFlingStop();
    }
}
