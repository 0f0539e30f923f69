/*
 * Lazily created singleton around a native signing routine; the livejni library is loaded when the
 * class is initialized.
 */
package com.livejni;

/**
 * 请求参数的令牌签名，由本地库 liblivejni.so 计算。
 */
public class MyToken {

    static {
        System.loadLibrary("livejni");
    }

    private static MyToken instance;

    /**
     * Synchronized so concurrent first callers still share one instance.
     */
    public static synchronized MyToken instance() {
        if (instance == null) {
            instance = new MyToken();
        }
        return instance;
    }

    /**
     * @param key 要签名的参数，如房间号或用户号的十进制字符串
     */
    public native String getMyToken(String key);
}
