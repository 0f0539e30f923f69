/*
 * Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage of the MobTech ShareSDK (com.mob.sdk), which
 * no registry serves: a message from WeChat, carrying one media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    /** The kinds of media a message can carry. */
    public interface IMediaObject {
    }
}
