/*
 * Stand-in for com.sina.weibo.sdk.utils.Utility of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * only generateGUID, a new random identifier for a media object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
