/*
 * Maps the eight supported language tags to Locale objects and falls back to the device locale
 * when a tag is unknown. getLocaleOrDefault checks the tag with isSupported and uses
 * getSystemLocale for any miss. From Android N getSystemLocale takes the user's first preferred
 * locale, and on older versions it uses the JVM default.
 */
package happy.application.language;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import happy.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 根据传入的tag返回语言locale类型
 **/
public class SupportLanguageUtil {

    /**
     * Keys are lowercase and matched exactly, so "zh-CN" is not treated as supported.
     */
    private static Map<String, Locale> locales = new HashMap<String, Locale>(9) {{
        put("zh-cn", Locale.SIMPLIFIED_CHINESE);
        put("zh-hk", Locale.TRADITIONAL_CHINESE);
        put("zh-tw", Locale.TAIWAN);
        put("en-us", Locale.ENGLISH);
        put("ar-ae", new Locale("ar", "ae"));
        put("th-th", new Locale("th", "th"));
        put("en-ph", new Locale("en", "ph"));
        // "in" is Java's older ISO code for Indonesian.
        put("in-id", new Locale("in", "id"));

    }};

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleOrDefault(String tag) {
        Locale locale = isSupported(tag) ? locales.get(tag) : getSystemLocale();
        return locale;
    }

    public static boolean isSupported(String tag) {
        return locales.containsKey(tag);
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Index 0 of the default LocaleList is the user's top-ranked language.
            locale = LocaleList.getDefault().get(0);

            LogUtil.debug("系统首选语言为===>" + locale.getLanguage());

        } else {
            locale = Locale.getDefault();
        }

        return locale;
    }
}
