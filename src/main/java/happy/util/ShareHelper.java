/*
 * Shares a web page through a ShareSDK Platform chosen with setPlatform(). A progress dialog is
 * shown while the share runs and a toast with the outcome afterwards. share() shows the dialog,
 * hands ShareParams to the platform and registers a ShareActionListener. The listener's callbacks,
 * and the case with no platform, post a Message whose arg1 holds the result (1 success, 2 failure,
 * 3 cancel) to handler. The handler closes the dialog, shows the toast and, on success, calls the
 * optional ShareCallback. shareApp() fills empty arguments with defaults before delegating to
 * share().
 */
package happy.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zalveren.live.R;

import happy.entity.AVConfig;

import java.util.HashMap;

/**
 * 通过 ShareSDK 官方分享，分享平台通过setPlatform方法设置. <br />
 */
public class ShareHelper {
    private Context context;
    public LoadingDialog loadingDialog;
    Platform platform;
    /**
     * Created with new Handler() in the constructor, so it is bound to the Looper of the thread
     * that builds this helper, and result messages are handled there.
     */
    Handler handler;
    /**
     * Optional; the handler checks for null and calls it only on a success result.
     */
    private ShareCallback callback;
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
    public interface ShareCallback{
        void onShareSuccess();
    }

    public ShareHelper(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        this.handler = new Handler() {
            @SuppressLint("WrongConstant")
            @Override
            public void handleMessage(Message msg) {
                int what = msg.arg2;
                String status = getActionName(what);
                // The dialog is closed for every message, including arg1 values outside 1 to 3,
                // which show no toast.
                loadingDialog.dismiss();
                switch (msg.arg1) {
                    case 1: // 成功
                        Toast.makeText(ShareHelper.this.context, R.string.share_success, Toast.LENGTH_LONG).show();
                        if (callback != null) callback.onShareSuccess();
                        break;
                    case 2: // 失败
                        Toast.makeText(ShareHelper.this.context, R.string.share_failed,Toast.LENGTH_LONG).show();
                        break;
                    case 3: // 取消
                        Toast.makeText(ShareHelper.this.context, R.string.share_canceled, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        this.context = context;
        // LoadingDialog builds its ProgressDialog from the context field at construction, so it
        // has to come after the assignment above.
        loadingDialog = new LoadingDialog();
    }

    public Platform getQqPlatform() {
        return ShareSDK.getPlatform(QQ.NAME);
    }

    public Platform getSinaWeiboPlatform() {
        return ShareSDK.getPlatform(SinaWeibo.NAME);
    }

    public Platform getTwitterPlatform() {
        return ShareSDK.getPlatform(Twitter.NAME);
    }

    public Platform getWechatPlatform() {
        return ShareSDK.getPlatform(Wechat.NAME);
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public Platform getWechatMomentsPlatform() {
        return ShareSDK.getPlatform(WechatMoments.NAME);
    }

    /**
     * Each empty argument gets a default: the app name, the share_content string, a share URL
     * built from AVConfig.peerid, and AVConfig.peerHeadImg. The bitmap passed on is null, so
     * setImageData receives null.
     */
    public void shareApp(String title,String text,String webUrl, String imgUrl){
        if (EmptyUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        if (EmptyUtils.isEmpty(text)) {
            text = context.getString(R.string.share_content);
        }
        if (EmptyUtils.isEmpty(webUrl)) {
            webUrl = ApiUrls.getShareUrl(AVConfig.peerid);
        }
        if (EmptyUtils.isEmpty(imgUrl)) {
            imgUrl = AVConfig.peerHeadImg;
        }
        share(null, title, text, webUrl, imgUrl);
    }

    public void share(Bitmap bitmap, String title, String text, String webUrl, String imgUrl) {
        // The dialog is shown before the platform check, so in the no-platform branch the failure
        // message posted below is what closes it.
        loadingDialog.show4();
        if (platform != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            // The web URL serves both as the title link and as the page URL.
            sp.setTitleUrl(webUrl);
            sp.setTitle(title);
            sp.setText(text);
            sp.setImageData(bitmap);
            sp.setImageUrl(imgUrl);
            sp.setImagePath("");
            sp.setUrl(webUrl);
            // A new listener is attached on every call; it only posts messages, so the dialog and
            // toast work runs on the handler's thread.
            platform.setPlatformActionListener(new ShareActionListener());
            platform.share(sp);
        } else {
            try {
                // Without a platform nothing is shared. The exception is printed and a failure
                // result message is posted.
                throw new Exception("请先设置分享平台");
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                // arg2 stays 0 here, which getActionName maps to UNKNOWN.
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }
        }
    }

    public Platform getFacebookPlatform() {
        return ShareSDK.getPlatform(Facebook.NAME);
    }

    public class LoadingDialog {
        ProgressDialog dialog = new ProgressDialog(context);

        public void dismiss() {
            dialog.cancel();
        }

        public void show4() {
            dialog.setTitle("");
            dialog.setMessage(context.getString(R.string.share_loading));
            // The user can close the dialog with back or an outside touch; nothing here stops the
            // share, which still posts its result.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Turns the action code a listener callback receives into a label; 3, 4 and any other unlisted
     * value give UNKNOWN.
     */
    public static String getActionName(int action) {
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 7:
                return "ACTION_TIMELINE";
            case 8:
                return "ACTION_USER_INFOR";
            case 9:
                return "ACTION_SHARE";
            default:
                return "UNKNOWN";
        }
    }

    class ShareActionListener implements PlatformActionListener {

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            // obj carries the platform on success and cancel; the handler reads only arg1 and
            // arg2.
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        public void onError(Platform platform, int action, Throwable t) {
            // The error is only printed; the handler learns just that the share failed.
            t.printStackTrace();
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            handler.sendMessage(msg);
        }

        public void onCancel(Platform platform, int action) {

            Message msg = new Message();
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    }
}
