/*
 * Receives callbacks from the push SDK for tag changes, registration, unregistration, shown
 * notifications and clicks, and mostly just logs the outcome. The one callback with real work is
 * onNotifactionShowedResult. It takes the pushed title and content, passes them through
 * NotificationConfig.getDefault, and posts the app's own notification with NotificationHelper. If
 * a MainActivity instance is on ActivityStack, that notification gets a PendingIntent that reopens
 * the Start screen. Every callback that reads the Context returns early when it is null.
 */
package happy.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import happy.application.ActivityStack;
import happy.entity.NotificationConfig;
import happy.ui.Start;
import happy.ui.main.MainActivity;
import happy.util.NotificationHelper;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Only the tag callbacks log under this tag; the other callbacks use the literal
     * "MessageReceiver".
     */
    public static final String LogTag = "TPushReceiver";

    public MessageReceiver() {
        new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // An errorCode of 0 means the tag was removed; any other value is added to the failure
        // text that gets logged.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // Both values are required, because the result's title and content are used to rebuild the
        // notification.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Log.i("MessageReceiver", "onNotifactionShowedResult: " + notifiShowedRlt.getTitle());
        Log.i("MessageReceiver", "onNotifactionShowedResult: " + notifiShowedRlt.getContent());
        Log.i("MessageReceiver", "onNotifactionShowedResult: " + notifiShowedRlt.getNotificationActionType());
        PendingIntent pendingIntent = null;
        // The PendingIntent is created only when MainActivity is on the stack; otherwise it stays
        // null and getDefault receives null.
        Activity activity = ActivityStack.findActivity(MainActivity.class.getName());
        if (activity != null) {
            //跳转到启动页
            Intent message = new Intent(Intent.ACTION_MAIN);
            // ACTION_MAIN with CATEGORY_LAUNCHER mirrors a launcher start, so together with
            // RESET_TASK_IF_NEEDED an existing task is brought forward. NEW_TASK is needed because
            // a receiver Context is not an Activity.
            message.addCategory(Intent.CATEGORY_LAUNCHER);
            message.setClass(context, Start.class);
            message.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); //关键的一步，设置启动模式
            pendingIntent = PendingIntent.getActivity(context, 0, message, 0);
        }
        NotificationConfig notificationConfig = NotificationConfig.getDefault(context, pendingIntent,
                notifiShowedRlt.getTitle(), notifiShowedRlt.getContent());
        // The fixed "Crystal" string is passed through unchanged as the helper's third argument.
        Notification notification = NotificationHelper
                .buildNotification(context, notificationConfig, "Crystal");
        NotificationHelper.showNotification(notification);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        if (errorCode != 0) {
            String text = "反注册失败" + errorCode;
        }

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // On success the result object carries the device token, read on the next line.
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.i("MessageReceiver", "onRegisterResult: " + text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        // A click is only logged; no screen is opened from here.
        Log.i("MessageReceiver", "onNotifactionClickedResult: ");
    }

}
