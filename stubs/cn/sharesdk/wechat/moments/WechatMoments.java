/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the WeChat Moments platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
