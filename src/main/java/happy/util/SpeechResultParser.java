/*
 * Joins the top candidate word of each slot in a speech-recognition JSON result into one string.
 */
package happy.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞语音听写结果解析
 */
public class SpeechResultParser {

    /**
     * 把听写结果 json 中的词拼成一句话：依次取 ws[i].cw[0].w（每个词位取第一个候选词）。
     * 解析失败时返回已拼好的部分
     */
    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // For {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} the result is ab.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
