/*
 * For a logged-in user, asks the server whether today's sign-in is done and, if it is not, shows a
 * centered web dialog with the sign-in page on the given fragment manager. All the work starts in
 * the constructor, and the reply is handled later in the subscribe callback.
 */
package happy.ui.voice.df;

import android.view.Gravity;

import happy.https.HttpManager;
import happy.util.PixValue;
import happy.util.ApiUrls;
import happy.util.prefs.UserSession;

import org.json.JSONObject;

/**
 * 签到提醒
 */
public class SignCheckHelper {
    androidx.fragment.app.FragmentManager host;

    WebViewDF signDialog;

    public SignCheckHelper(androidx.fragment.app.FragmentManager host) {
        // 登录才检查
        if (UserSession.getUserIdxInt() <=0)  {
            // A user index of zero or less counts as not logged in, so host stays null and no
            // request is made.
            return;
        }
        this.host = host;
        HttpManager.getJSONObject(ApiUrls.getSignTodayUrl(UserSession.getUserIdxInt()))
                        .subscribe(o -> {
                            // The reply must carry a positive code, and isSign defaults to 1, so a
                            // missing field counts as already signed and shows nothing.
                            if (o != null && o.optInt("code", 0) > 0) {
                                JSONObject data = o.optJSONObject("data");
                                if (data != null) {
                                    if (data.optInt("isSign", 1) == 0) {
                                        // Type 2 makes WebViewDF use a transparent background, and
                                        // the height is fixed at 500dp converted to pixels.
                                        signDialog = WebViewDF.create(ApiUrls.getSignInUrl(),
                                                2, Gravity.CENTER, -2, PixValue.dip.valueOf(500.0F));
                                        signDialog.isBackTrans = false;
                                        // 显示签到
                                        signDialog.showDialog(host);
                                    }
                                }


                            }
                        });
    }

}
