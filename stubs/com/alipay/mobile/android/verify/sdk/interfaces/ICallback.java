/*
 * Stand-in for com.alipay.mobile.android.verify.sdk.interfaces.ICallback of Alipay's real-person
 * verification SDK, which no registry serves: receives the verification result map
 * ("resultStatus" and so on).
 */
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    void onResponse(Map<String, String> result);
}
