/*
 * Stand-in for cn.sharesdk.framework.PlatformDb of the MobTech ShareSDK (com.mob.sdk), which no
 * registry serves: the signed-in account of one platform (id, nick name, token, icon, gender and
 * any other value by key). "gender" holds 1 for male and 2 for female, the numbering the app uses;
 * getUserGender turns it into "m" / "f" (null when unknown).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getToken() {
        return values.get("token");
    }

    public String getTokenSecret() {
        return values.get("secret");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserGender() {
        String gender = values.get("gender");
        if ("1".equals(gender)) return "m";
        if ("2".equals(gender)) return "f";
        return null;
    }
}
