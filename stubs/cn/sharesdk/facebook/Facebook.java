/*
 * Stand-in for cn.sharesdk.facebook.Facebook of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the Facebook platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
