/*
 * Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek MSC speech SDK (com.iflytek:msc), which no registry serves:
 * one piece of recognised text, as the JSON string the recogniser produces. The stand-in
 * recogniser never produces one.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
