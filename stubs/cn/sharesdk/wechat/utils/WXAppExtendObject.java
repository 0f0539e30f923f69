/*
 * Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject of the MobTech ShareSDK (com.mob.sdk),
 * which no registry serves: app-defined media in a WeChat message, with its extra info text.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
