/*
 * Starts an identity verification through the verify SDK's ServiceFactory and reports the outcome
 * through a one-method callback. The certify URL and id go to the SDK in a JSON object. A result
 * status of "9000" passes the verify info to the callback, serialized as JSON; any other status
 * passes null.
 */
package happy.util;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;

import happy.entity.AliyunVeirfyInfo;

public class AliyunVerifyUtils {
    public interface VerifyCallback {
        void onResult(String info);
    }

    public static void startVerify(Activity activity, AliyunVeirfyInfo veirfyInfo, VerifyCallback callback) {
        JSONObject info = new JSONObject();
        info.put("url", veirfyInfo.certifyUrl);
        info.put("certifyId", veirfyInfo.certifyId);
        ServiceFactory.build().startService(activity, info, map -> {
            // When the result map counts as empty, no branch runs and the callback is never
            // invoked.
            if (!EmptyUtils.isEmpty(map)) {
                String ret = map.get("resultStatus");
                Log.i("AliyunVeirfyUtils", "onResponse: " + map);
                if ("9000".equals(ret)) {
                    // This clears the URL on the caller's own object before serializing, so the
                    // JSON sent on leaves it out and the caller's instance loses it too.
                    veirfyInfo.certifyUrl = null;
                    Log.i("AliyunVeirfyUtils", "alipayVeirfySDK: " + JSON.toJSONString(veirfyInfo));
                    callback.onResult(JSON.toJSONString(veirfyInfo));
                } else {
                    callback.onResult(null);
                }
            }
        });
    }
}
