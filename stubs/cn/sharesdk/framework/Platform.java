/*
 * Stand-in for cn.sharesdk.framework.Platform of the MobTech ShareSDK (com.mob.sdk), which no
 * registry serves. There is no platform client or server behind it:
 * - showUser (sign-in) completes the authorisation for an identity this stand-in makes for the
 *   platform: a stable user id and nick name derived from the platform name, a fresh token each
 *   time, no icon and no location, gender 1. It fills getDb() and reports onComplete with the
 *   user-info action (8) and the user fields ("id", "name", "location", "gender"), so the app's own
 *   third-party login path runs on;
 * - share reports onCancel with the share action (9): nothing is sent anywhere; the params of the
 *   last share stay readable (getLastShare), the one place a caller can see what would have gone out.
 * Results are delivered on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;

    /** Action codes as the app's listeners read them (see happy.util.ShareHelper.getActionName). */
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private ShareParams lastShare;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What the last share on this platform was given; null before one. */
    public ShareParams getLastShare() {
        return lastShare;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Kept only: the stand-in has no client app to hand the sign-in to either way. */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        String userId = UUID.nameUUIDFromBytes(("sharesdk:" + name).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String nick = name + " user";
        db.put("userID", userId);
        db.put("nickname", nick);
        db.put("token", UUID.randomUUID().toString().replace("-", ""));
        db.put("secret", "");
        db.put("icon", "");
        db.put("gender", "1");
        db.put("unionid", userId);
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", userId);
        res.put("name", nick);
        res.put("location", "");
        res.put("gender", "1");
        deliver(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    public void share(ShareParams params) {
        lastShare = params;
        final PlatformActionListener l = listener;
        deliver(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onCancel(Platform.this, ACTION_SHARE);
            }
        });
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** What to share; the stand-in keeps the values but sends them nowhere. */
    public static class ShareParams {
        private final Map<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public String getText() {
            return (String) values.get("text");
        }

        public String getImageUrl() {
            return (String) values.get("imageUrl");
        }
    }
}
