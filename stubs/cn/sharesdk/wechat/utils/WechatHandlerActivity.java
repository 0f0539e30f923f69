/*
 * Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity of the MobTech ShareSDK
 * (com.mob.sdk), which no registry serves: the base of the app's WeChat callback activity
 * (wxapi.WXEntryActivity). The two hooks receive a message that WeChat hands to the app; the
 * stand-in base does nothing in them, subclasses override them.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
