/*
 * Holds the push address in one static field shared app-wide.
 */
package com.zalveren.deliver;

/**
 * 当前推流地址，推流前写入，推流器按它推流。
 */
public class RTMPDeliver {

    public static String pushUrl;
}
