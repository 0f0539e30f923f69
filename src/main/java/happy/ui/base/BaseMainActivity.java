/*
 * Home activity base that handles double-press back to exit, analytics pause and resume, and
 * restoring user info on resume. The first back press shows a tip. A second press within 2000 ms
 * marks a manual exit, records an event, cancels all notifications and calls AppStatus.exit.
 * onDestroy tears down the main socket only when logged in and not exiting manually.
 */
package happy.ui.base;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import analytics.AppCounter;
import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.socket.MainSocketCenter;
import happy.util.FileCache;
import happy.util.ToastUtil;
import happy.util.prefs.UserSession;

/**
 * home activity 基类
 */
public abstract class BaseMainActivity extends BaseActivity {

    public boolean isExitAppManual = false;
    private long lastBackTime = 0L;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isExitAppManual && AppStatus.isLogined) {
            MainSocketCenter.getInstance().onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events produced by holding the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A subclass returning true consumes the press, and no exit tip or timer update
            // happens.
            if (doKeyDownFirst(keyCode)) return true;
            // Example: a press at 0 ms shows the tip, a press at 1500 ms exits, and a press at
            // 2500 ms after the first would only show the tip again.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtil.showResource(R.string.exit_tips);
                lastBackTime = System.currentTimeMillis();
            } else {
                isExitAppManual = true;
                AppCounter.record(6);
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancelAll();
                AppStatus.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract boolean doKeyDownFirst(int keyCode);

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // An empty nickname means the UserInformation singleton is not filled. It is reloaded from
        // the file cache, and AVConfig gets the user id. Otherwise only the user id is refreshed
        // from UserSession.
        if (TextUtils.isEmpty(UserInformation.getInstance().getNickName())) {
            UserInformation userInformation = FileCache.readUserInfo(this);
            UserInformation.getInstance().setUserInformation(userInformation);
            AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
        } else {
            UserInformation.getInstance().setUserId(UserSession.getUserIdxInt());
        }
    }
}
