/*
 * Shows one centered, long toast with a custom layout, and can be called from any thread. Each
 * show is posted to the main looper. There the previous toast, held in the shared static field, is
 * cancelled before the new one replaces it, so rapid calls leave only the latest message on
 * screen.
 */
package happy.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.live.R;

import happy.application.AppStatus;

/**
 * 描述：Toast工具，同一时间只显示一个Toast
 */
public class ToastUtil {

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    /*
    * 弹出明文字符串的toast
    * */
    public static void showToast(String msg){
        show(msg, Toast.LENGTH_LONG);
    }

    /*
    * 清除toast
    * */
    public static void cancelToast(){
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /*
    * 弹出toast，空文本不显示
    * */
    public static void show(String msg, int duration){
        // Null or empty text returns before anything is posted, so no earlier toast is cancelled.
        if (TextUtils.isEmpty(msg)) return;
        showNow(msg);
    }

    private static void showNow(final String text){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelToast();

                toast =new Toast(AppStatus.mContext);
                View	 view = LayoutInflater.from(AppStatus.mContext).inflate(R.layout.toast_xml, null, false);
                TextView txt = (TextView) view.findViewById(R.id.toast_txt);
                txt.setText(text);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
            }
        });
    }

    public static void showResource(int resid){
        // Goes through showToast, so an empty string resource shows nothing.
        showToast(AppStatus.mContext.getResources().getString(resid));
    }

}
