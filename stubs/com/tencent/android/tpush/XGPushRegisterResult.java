/*
 * Stand-in for com.tencent.android.tpush.XGPushRegisterResult of Tencent XG push (TPNS), which no
 * registry serves: the outcome of a registration, with the device token.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[token=" + token + "]";
    }
}
