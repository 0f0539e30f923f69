/*
 * Stand-in for com.iflytek.cloud.SpeechError of the iFlytek MSC speech SDK (com.iflytek:msc), which no registry serves:
 * why recognition failed (code and text).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
