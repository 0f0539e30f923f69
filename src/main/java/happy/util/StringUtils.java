/*
 * Text helpers for HTML-like strings and input checks: tag stripping, numeric entity decoding,
 * masking part of a string, and case-insensitive regex search.
 */
package happy.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static String stripTags(String strChs) {
        // Removes every tag whose name does not start with br or img, then trims: "<b>Hi</b><br/>"
        // becomes "Hi<br/>", while a closing </br> starts with '/' and is removed.
        return strChs.replaceAll("<(?!br|img)[^>]+>", "").trim();
    }

    // 解析HTML转义符 ,
    public static String decodeHtmlEntities(String str) {
        String s = str.replace("&nbsp;", " ");
        // Limit -1 keeps empty pieces; the ';' is restored after every piece but the last unless
        // it ended an entity, so "a&#65;b" splits to "a&#65" and "b" and yields "aAb". Only the
        // first "&#" in a piece is decoded, and an x or X prefix means hex.
        String[] arr = s.split(";", -1);
        String res = "";
        for (int i = 0; i < arr.length; i++) {
            int ix = arr[i].indexOf("&#");
            String substr = arr[i];
            if (ix > -1) {
                if (ix > 0) {
                    String cs = arr[i].substring(0, ix);
                    res = res + cs;
                    substr = arr[i].substring(ix);
                }
                String c = substr.replace("&#", "");
                try {
                    res = res + (char) (c.startsWith("x") || c.startsWith("X") ? Integer.parseInt(c.substring(1), 16) : Integer.parseInt(c));
                } catch (NumberFormatException e) {
                    // A non-numeric entity is kept as written, with its ';' restored.
                    res = res + substr + (i < arr.length - 1 ? ";" : "");
                }
            } else {
                res = res + arr[i] + (i < arr.length - 1 ? ";" : "");
            }
        }
        return res;
    }

    /***
     * 遮蔽字符
     *
     * @param rawValue 原字符
     * @param preCount 遮蔽开始位置
     * @param maskCount 遮字符长度
     * @param starChar 替換字符符
     * @return String
     */
    public static String maskString(String rawValue, int preCount, int maskCount, char starChar) {
        // Unchanged when empty or shorter than preCount + maskCount; ("abcdefgh", 2, 3, '*') gives
        // "ab***fgh".
        if (!TextUtils.isEmpty(rawValue) && rawValue.length() >= preCount + maskCount) {
            StringBuilder builder = new StringBuilder();
            builder.append(rawValue.substring(0, preCount));
            for (int i = 0; i < maskCount; i++)
                builder.append(starChar);
            builder.append(rawValue.substring(preCount + maskCount));
            rawValue = builder.toString();
        }
        return rawValue;
    }

    /**
     * 正则表达式 判断
     *
     * @param str 需要操作的字符串
     * @param reg 正则表达式
     */
    public static boolean matchesRegex(String str, String reg) {
        // An empty pattern accepts anything, and an empty string fails any non-empty pattern; find
        // matches anywhere, so "abc" with "B" is true.
        if(reg==null || reg.equals(""))return true;
        if (null==str || str.equals(""))return  false;
        Pattern VALID_REGEX = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher matcher = VALID_REGEX.matcher(str);
        return matcher.find();
    }
}
