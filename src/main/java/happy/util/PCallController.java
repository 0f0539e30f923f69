/*
 * Turns telephony call-state callbacks into two handler messages, one when a call begins and one
 * when it ends. start and stop register and remove the listener. The inCall flag is shared by the
 * callback and stop, and it limits each call to at most one start message and one end message.
 */
package happy.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 直播间电话状态监听：来电或去电时给 handler 发 MSG_CALL_START（暂停视频），
 * 通话结束回到空闲时发 MSG_CALL_END（恢复视频）
 */
public class PCallController {
    public static final int MSG_CALL_START = 1204;
    public static final int MSG_CALL_END = 1205;

    private final TelephonyManager telephonyManager;
    private final Handler handler;
    private boolean inCall = false;

    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 响铃后接听只通知一次
                    if (!inCall) {
                        inCall = true;
                        handler.sendEmptyMessage(MSG_CALL_START);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE with no recorded call, such as the callback that follows registration,
                    // sends nothing.
                    if (inCall) {
                        inCall = false;
                        handler.sendEmptyMessage(MSG_CALL_END);
                    }
                    break;
            }
        }
    };

    public PCallController(Context context, Handler handler) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.handler = handler;
    }

    /**
     * 开始监听；没有读取电话状态的权限时不监听
     */
    public void start() {
        try {
            // When listen throws SecurityException, the controller stays silent and no messages
            // are sent.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            Log.w("PCallController", "no permission to listen to call state");
        }
    }

    public void stop() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        // Clearing inCall lets a later start begin fresh, but no end message is sent for a call
        // still in progress.
        inCall = false;
    }
}
