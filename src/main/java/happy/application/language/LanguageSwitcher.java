/*
 * Switches the app's display language and reports the change. applyLanguage resolves the tag to a
 * Locale, writes it into the resources configuration, saves the tag under
 * "setting_language"/"language" and posts SimpleEvent(1) on the default EventBus. wrapContext
 * picks the mechanism by platform level: from Android N it returns a new configuration context,
 * and below N it applies the language in place, which also saves the tag and posts the event.
 * initLanguage reads the saved tag back at startup into Utility.languageCode and sets the matching
 * Utility.languageType.
 */
package happy.application.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import happy.event.SimpleEvent;
import happy.util.LogUtil;
import happy.util.Utility;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageSwitcher {

    public static void applyLanguage(Context context, String tag) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // A tag that is not in the supported map falls back to the system locale instead of
        // failing.
        Locale locale = SupportLanguageUtil.getLocaleOrDefault(tag);
        // Before Android N the resources are updated in place. From N, wrapContext's context
        // carries the locale instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // Saving the tag here is what lets initLanguage restore the same language on the next
        // launch.
        context.getSharedPreferences("setting_language", Context.MODE_PRIVATE).edit().putString("language", tag).apply();

        EventBus.getDefault().post(new SimpleEvent(1));


    }

    /**
     * 获取包装了新环境的Context
     */
    public static Context wrapContext(Context context, String tag){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createContextWithLocale(context, tag);
        } else {
            applyLanguage(context, tag);
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createContextWithLocale(Context context, String tag) {
        Configuration configuration = context.getResources().getConfiguration();
        // A null or empty tag uses the system locale directly, and a non-empty unsupported tag
        // reaches the same result through getLocaleOrDefault.
        configuration.setLocale(TextUtils.isEmpty(tag) ? SupportLanguageUtil.getSystemLocale() : SupportLanguageUtil.getLocaleOrDefault(tag));
        return context.createConfigurationContext(configuration);
    }

    public static void initLanguage(Context context) {
        /******启动获取首选语言*****/
        String lang = context.getSharedPreferences("setting_language", Context.MODE_PRIVATE).getString("language", Utility.getLanguageCode());
        Utility.languageCode = lang;
        // The three Chinese tags all map to type 2. A tag not listed here leaves
        // Utility.languageType at whatever value it already had.
        switch (Utility.languageCode) {
            case "zh-cn":
                Utility.languageType = 2;
                break;
            case "zh-hk":
                Utility.languageType = 2;
                break;
            case "zh-tw":
                Utility.languageType = 2;
                break;
            case "en-us":
                Utility.languageType = 3;
                break;
            case "th-th":
                Utility.languageType = 1;
                break;
            case "ar-ae":
                Utility.languageType = 4;
                break;
            case "en-ph":
                Utility.languageType = 5;
                break;
            case "in-id":
                Utility.languageType = 6;
                break;
        }
        LogUtil.debug("Utility.LANGUAGE==>" + Utility.languageType);
    }
}
