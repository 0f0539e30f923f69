/*
 * Stand-in for com.alipay.mobile.android.verify.sdk.ServiceFactory of Alipay's real-person
 * verification SDK (not part of the served alipaysdk-android). build() gives the verification
 * service; see IService for how it answers.
 */
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    /** resultStatus of a verification that did not pass ("9000" would be a pass). */
    private static final String NOT_VERIFIED = "4000";

    public static IService build() {
        return new IService() {
            @Override
            public void startService(Activity activity, JSONObject info, ICallback callback) {
                Map<String, String> result = new HashMap<>();
                result.put("resultStatus", NOT_VERIFIED);
                callback.onResponse(result);
            }
        };
    }
}
