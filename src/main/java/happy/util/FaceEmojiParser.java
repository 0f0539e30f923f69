/*
 * Replaces each key of the shared faceMap found in a string with that face's sName in square
 * brackets, but only when the string holds an uppercase A-Z letter; an exception returns the text
 * as replaced so far.
 */
package happy.util;

import happy.entity.Face;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FaceEmojiParser {

    public static Map<String, Face> faceMap = new HashMap<String, Face>();

    public static String replaceFaceTags(final String str) {

        String contentStr = str;

        try {
            Pattern p = Pattern.compile(".*[A-Z]+.*");
            if (p.matcher(contentStr).find()) {
                for (String engName : faceMap.keySet()) {
                    if (contentStr.contains(engName)) {
                        // Keys are visited in HashMap order, so when one key contains another,
                        // which replacement wins depends on that order.
                        contentStr = contentStr.replace(engName, "["
                                + faceMap.get(engName).sName + "]");
                    }
                }
            }
        } catch (Exception e) {
        }

        return contentStr;
    }


}
