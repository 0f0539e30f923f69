/*
 * A focusable popup inflated from popup_share, with every button wired to the one click handler.
 * Each tap first dismisses the popup. It then maps the button id to a Platform from the single
 * ShareHelper created with the popup, sets that platform on the helper and calls shareApp with
 * all-null arguments. The cancel button, and any other id, only dismisses. Callers reach the same
 * helper through getShareHelper.
 */
package happy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalveren.live.R;

import cn.sharesdk.framework.Platform;
import happy.util.ShareHelper;

/**
 * 分享弹窗: one button per share platform. A tap shares the room with ShareHelper's defaults
 * (app name, share text, the anchor's link and head) to that platform and closes the popup; the
 * share result reaches the ShareHelper callback set by the caller.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    private final ShareHelper shareHelper;

    public SharePopup(Context context, int width, int height) {
        // The last argument, true, makes the popup focusable, so it takes key and touch focus
        // while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_share, null), width, height, true);
        shareHelper = new ShareHelper(context);
        // PopupWindow needs a background drawable for outside touches to dismiss it; colour 0
        // makes that background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View contentView = getContentView();
        int[] ids = {R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_weibo,
                R.id.share_facebook, R.id.share_twitter, R.id.share_cancel};
        // findViewById returning null would throw here, so popup_share must contain every id in
        // this list.
        for (int id : ids) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    public ShareHelper getShareHelper() {
        return shareHelper;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the id checks means the cancel button and every share button close the
        // popup alike.
        dismiss();
        Platform platform;
        int id = v.getId();
        if (id == R.id.share_wechat) {
            platform = shareHelper.getWechatPlatform();
        } else if (id == R.id.share_moments) {
            platform = shareHelper.getWechatMomentsPlatform();
        } else if (id == R.id.share_qq) {
            platform = shareHelper.getQqPlatform();
        } else if (id == R.id.share_weibo) {
            platform = shareHelper.getSinaWeiboPlatform();
        } else if (id == R.id.share_facebook) {
            platform = shareHelper.getFacebookPlatform();
        } else if (id == R.id.share_twitter) {
            platform = shareHelper.getTwitterPlatform();
        } else {
            return;
        }
        // The platform is set just before sharing, so each tap picks its own target even though
        // one helper serves every button.
        shareHelper.setPlatform(platform);
        shareHelper.shareApp(null, null, null, null);
    }
}
