/*
 * Runs a background loop that paces animations on an Activity. Each pass blocks on lock while
 * shouldPause() holds, then polls until animCount is zero or about 5 seconds pass, then posts
 * checkRunnable to the UI thread. checkRunnable calls playNextAnim() only while no animation is
 * counted. This class only reads animCount and resets it to zero, and it never notifies lock
 * itself. The constructor starts the thread, and stopThread() ends it.
 */
package happy.util;

import android.app.Activity;

/**
 * 动画间隔的线程 <br />
 * shouldPause() 返回 true 时线程在 lock 上等待；
 * 动画超时未结束时执行 onAnimTimeout()；
 * 无动画进行时每隔 delayMs 在主线程执行 playNextAnim()。
 */
abstract public class AnimatorThread {
    String tag = "BaseAnimatorThread";
    /**
     * Default gap between passes is 8000 ms; a constructor argument of zero or less keeps it.
     */
    protected int delayMs = 1000 * 8;
    Activity activity;
    boolean running = true;
    Thread animThread;
    public Object lock = new Object();
    int animCount = 0;
    /**
     * Counts 100 ms polls while animCount stays above zero; the wait is abandoned on the 51st
     * poll, about 5.1 seconds in.
     */
    int waitTicks;

    public AnimatorThread(Activity activity) {
        this(activity, 0);
    }

    public AnimatorThread(Activity activity, int delayMs) {
        if (delayMs > 0)
            this.delayMs = delayMs;

        this.activity = activity;
        // The tag becomes the runtime subclass name, so log lines name the concrete subclass
        // rather than this base class.
        this.tag = this.getClass().getSimpleName();
        startThread();
    }

    protected abstract boolean shouldPause();

    protected abstract void onAnimTimeout();

    protected abstract void playNextAnim();

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // running and animCount are checked again on the UI thread because either may change
            // between posting and running this.
            if (running && animCount == 0) {
                playNextAnim();
            }
        }
    };

    /**
     * 启动线程：每隔指定时间显示一个动画
     */
    protected void startThread() {
        animThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // startThread() runs inside this class's constructor; the short sleep gives a
                    // subclass constructor time to finish before the first shouldPause() call.
                    Thread.sleep(20);
                    while (running && !animThread.isInterrupted() && activity != null) {
                        if (shouldPause()) {
                            synchronized (lock) {
                                lock.wait();
                                LogUtil.info(tag, "Thread lock.wait() : "
                                        + System.currentTimeMillis());
                            }
                            // The pause condition is tested again after waking; if it still holds,
                            // the loop returns to waiting instead of playing.
                            if (shouldPause()) {
                                LogUtil.warn(tag, "你在开玩笑么，继续等着吧");
                                continue;
                            }
                        }
                        if (!running || activity == null)
                            break;

                        // 等待当前动画结束，超过 50 次检查则强制结束
                        waitTicks = 0;
                        while (running && animCount > 0) {
                            LogUtil.warn(tag, "动画居然还没有结束，等着吧");
                            Thread.sleep(100);
                            waitTicks++;
                            if (waitTicks > 50) {
                                // Resetting the count lets checkRunnable call playNextAnim() even
                                // though the previous animation never reported its end.
                                animCount = 0;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onAnimTimeout();
                                    }
                                });
                                break;
                            }
                        }
                        activity.runOnUiThread(checkRunnable);
                        // The delay is counted from posting checkRunnable, not from the end of
                        // playNextAnim().
                        Thread.sleep(delayMs);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        });
        animThread.start();
    }

    /**
     * 停止线程：结束循环并中断等待或休眠
     */
    public void stopThread() {
        running = false;
        // Clearing running alone would leave a thread blocked in lock.wait() asleep; the interrupt
        // raises InterruptedException there or in sleep, which ends the loop.
        if (animThread != null)
            animThread.interrupt();
    }

}
