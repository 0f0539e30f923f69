/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the Sina Weibo platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
