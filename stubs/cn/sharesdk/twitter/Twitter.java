/*
 * Stand-in for cn.sharesdk.twitter.Twitter of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the Twitter platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter() {
        super(NAME);
    }
}
