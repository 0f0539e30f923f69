/*
 * Callback contract: implementers receive an android.os.Message to handle.
 */
package com.zalveren.live.base;

import android.os.Message;

/**
 * Handler代理接口
 */
public interface DoHandler
{
    void doHandler(Message message);
}
