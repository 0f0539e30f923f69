/*
 * Stand-in for com.tencent.tauth.UiError of the QQ Open SDK (com.tencent.tauth:qqopensdk), which
 * no registry serves: why a QQ call failed.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
