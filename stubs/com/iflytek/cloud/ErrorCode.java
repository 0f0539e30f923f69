/*
 * Stand-in for com.iflytek.cloud.ErrorCode of the iFlytek MSC speech SDK (com.iflytek:msc), which no registry serves:
 * result codes (only SUCCESS is used).
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
