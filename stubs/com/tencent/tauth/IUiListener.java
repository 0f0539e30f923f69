/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ Open SDK (com.tencent.tauth:qqopensdk),
 * which no registry serves: the result of a QQ call (login, user info, share).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
