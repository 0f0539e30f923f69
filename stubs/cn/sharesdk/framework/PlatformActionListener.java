/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener of the MobTech ShareSDK (com.mob.sdk),
 * which no registry serves: the three results of a platform action (authorise/user info, share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
