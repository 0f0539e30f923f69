/*
 * Stand-in for com.tencent.android.tpush.XGIOperateCallback of Tencent XG push (TPNS), which no
 * registry serves: the result of a push operation such as registration (data is the token).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
