/*
 * Stand-in for com.alipay.mobile.android.verify.sdk.interfaces.IService of Alipay's real-person
 * verification SDK, which no registry serves. There is no verification service behind it:
 * startService always refuses, answering the callback at once with a result map whose
 * "resultStatus" is not the pass code "9000".
 */
package com.alipay.mobile.android.verify.sdk.interfaces;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public interface IService {

    void startService(Activity activity, JSONObject info, ICallback callback);
}
