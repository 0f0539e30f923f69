/*
 * Maps a null or empty string, as TextUtils.isEmpty judges it, to a default value, or to "" in
 * emptyToBlank; any other string is passed through unchanged.
 */
package happy.util;

import android.text.TextUtils;

public class StringUtils2 {

    public static String emptyToBlank(String param) {
        return emptyToDefault(param, "");
    }

    public static String emptyToDefault(String param, String defaultString) {
        if (TextUtils.isEmpty(param)) {
            return defaultString;
        }
        return param;
    }
}
