package payment.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an Alipay payment. PayTask.payV2 returns it as a map; the older PayTask.pay returns
 * one string of the form {@code resultStatus={9000};memo={...};result={...}}. resultStatus
 * "9000" means paid and "8000" means still being processed.
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parseResult();
    }

    public PayResult(String rawResult) {
        this(splitResult(rawResult));
    }

    /**
     * Reads resultStatus and result from the raw result; the constructors already do this.
     */
    public void parseResult() {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /**
     * Splits "key={value};key={value}" into a map. A value ends at the "}" that is followed by
     * ";" or by the end of the text, so braces inside a value (the JSON of result) are kept.
     */
    private static Map<String, String> splitResult(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        int start = 0;
        while (start < raw.length()) {
            int open = raw.indexOf("={", start);
            if (open < 0) {
                break;
            }
            int close = raw.indexOf("};", open);
            if (close < 0) {
                close = raw.lastIndexOf('}');
            }
            if (close < open) {
                break;
            }
            map.put(raw.substring(start, open), raw.substring(open + 2, close));
            start = close + 2;
        }
        return map;
    }
}
