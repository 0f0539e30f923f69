/*
 * Shares a fixed-title web page with a bitmap through a ShareSDK Platform set by setPlatform(),
 * showing a progress dialog until the platform reports back. Every listener callback, whether
 * success, error or cancel, sends the same empty message. The handler then closes the dialog and
 * calls WechatShareCallback.onShareDone(), so the callback does not tell the outcomes apart. The
 * platform getters also set shareType, which share() reads to choose the text.
 */
package happy.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 通过 ShareSDK 分享到微信或QQ，分享平台通过setPlatform方法设置. <br />
 */
public class WechatShareHelper {
    private Context context;
    public WechatLoadingDialog loadingDialog;
    public int shareType;//微信分享:1; Qq分享:2
    Platform platform;


    /**
     * Created with new Handler() in the constructor, so it is bound to the constructing thread's
     * Looper.
     */
    Handler handler;
    private WechatShareCallback callback;
    public void setCallback(WechatShareCallback callback) {
        this.callback = callback;
    }
    public interface WechatShareCallback {
        void onShareDone();
    }
    public WechatShareHelper(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialog.dismiss();
                // callback is called without a null check, so setCallback must run before any
                // share reports back.
                callback.onShareDone();
            }
        };
        this.context = context;
        // WechatLoadingDialog builds its ProgressDialog from the context field, so it has to
        // follow the assignment above.
        loadingDialog = new WechatLoadingDialog();

    }

    public Platform getWechatPlatform() {
        // shareType is set as a side effect of fetching the platform; the moments getter sets the
        // same value 1.
        shareType = 1;
        return ShareSDK.getPlatform(Wechat.NAME);
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public Platform getQqPlatform() {
        shareType = 2;
        return ShareSDK.getPlatform(QQ.NAME);
    }

    /**
     * @param bitmap 分享的图片数据
     * @param webUrl 分享链接
     * @param channelId 分享用的网络图片地址
     */
    public void share(Bitmap bitmap, String webUrl,String channelId) {

        // With no platform set, nothing sends a message, so the handler neither closes this dialog
        // nor calls onShareDone; only the back key then closes it.
        loadingDialog.show();
        LogUtil.warn("ShareUtil", "mplatform = " + platform);
        if (platform != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitleUrl(webUrl); // 标题的超链接
            sp.setTitle("水晶直播");
            // shareType is public; the link is added to the text only when it equals 3, a value
            // none of the getters here set.
            if (shareType == 3) {
                // 类型3时文本中附带链接
                sp.setText("大王叫我来巡山，水晶直播转一转" + webUrl);
            } else {
                sp.setText("大王叫我来巡山，水晶直播转一转");
            }
            sp.setImageData(bitmap);
            sp.setImageUrl(channelId);//网络图片
            sp.setImagePath("");
            sp.setUrl(webUrl); //微信、QQ的url
            platform.setPlatformActionListener(new WechatActionListener());
            platform.share(sp);
        } else {
            try {
                throw new Exception("请先设置分享平台");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Platform getWechatMomentsPlatform() {
        shareType = 1;
        return ShareSDK.getPlatform(WechatMoments.NAME);
    }

    public class WechatLoadingDialog {
        ProgressDialog dialog = new ProgressDialog(context);

        public void dismiss() {
            dialog.cancel();
        }

        public void show() {
            dialog.setTitle("");
            dialog.setMessage("正在分享...");
            dialog.setCancelable(true);
            // The back key cancels the dialog, but touches outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    class WechatActionListener implements PlatformActionListener {

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Every outcome sends the same what value, and the handler ignores it.
            handler.sendEmptyMessage(1);
        }

        public void onError(Platform platform, int action, Throwable t) {
            handler.sendEmptyMessage(1);
        }

        public void onCancel(Platform platform, int action) {
            handler.sendEmptyMessage(1);
        }
    }
}
