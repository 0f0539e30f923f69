/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the WeChat friends platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
