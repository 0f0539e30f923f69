/*
 * Tracks teen-mode usage time for TeenagerMainActivity's timer, persisting the total through
 * UserSession. It opens SetPasswordActivity when night hours or the usage limit apply. After a
 * successful time check, SetPasswordActivity sets the static resetPending, so the next run reloads
 * the zeroed total.
 */
package happy.ui.teenager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.util.LogUtil;
import happy.util.prefs.UserSession;
import happy.util.DateUtil2;

import java.util.TimerTask;

public class TeenagerTimerTask extends TimerTask {
    /**
     * 验证通过后重新读取已用时长
     */
    public static boolean resetPending;
    /**
     * Set once the night page has been requested, so the night check fires at most once per task.
     */
    private boolean nightPrompted;
    private boolean prompted;
    // 使用时长上限：40分钟
    private long limitTime = 2400000L;
    private boolean firstRun = true;
    private Activity mActivity;
    private long useTime;

    public TeenagerTimerTask(Activity activity) {
        mActivity = activity;
        useTime = UserSession.getUseTime();
        Log.i("TeenagerTimerTask", "TeenagerTimerTask: " + useTime);
    }

    /**
     * 打开密码验证界面
     */
    private void openPasswordPage(int type) {
        if (!AppStatus.isTeenagerMode) {
            return;
        }
        // prompted is cleared at the start of every run, so at most one page opens per run. When
        // night and the limit both apply, only the night page opens.
        if (prompted) {
            return;
        }
        prompted = true;
        if (ActivityStack.findActivity(SetPasswordActivity.class.getName()) == null) {
            Intent intent = new Intent(mActivity, SetPasswordActivity.class);
            intent.putExtra("type", type);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void run() {
        LogUtil.debug("TeenagerTimerTask", "运行之前" + useTime);
        prompted = false;
        // cancel stops later runs, but this run continues; openPasswordPage then does nothing
        // because teen mode is off.
        if (!AppStatus.isTeenagerMode) {
            cancel();
        }
        if (TeenagerTimerTask.resetPending) {
            useTime = UserSession.getUseTime();
            TeenagerTimerTask.resetPending = false;
            Log.i("TeenagerTimerTask", "run: " + useTime);
        }
        if (DateUtil2.getInstance().isWithinRange("22:00", "06:00", "HH:mm") && !nightPrompted) {
            nightPrompted = true;
            Log.i("TeenagerTimerTask", "run: 在限制的时间内");
            openPasswordPage(SetPasswordActivity.AT_NIGHT);
        }
        // The check runs before this run's increment. Starting from 0 with runs every 5 minutes,
        // the stored total reaches 2400000 ms (40 minutes) on the run at 40 minutes, so the page
        // opens on the next run, about 45 minutes after the task started.
        if (useTime >= limitTime) {
            Log.i("TeenagerTimerTask", "run: 超过40分钟");
            openPasswordPage(SetPasswordActivity.ADD_TIME);
        }
        // 首次运行不累加时长，之后每次累加5分钟
        if (!firstRun) {
            useTime += 300000L;
            UserSession.setUseTime(useTime);
            Log.i("TeenagerTimerTask", "运行之后" + useTime);
        }
        firstRun = false;
    }
}
