/*
 * One callback method that receives message content as a String.
 */
package com.zalveren.live.xg.push;

public interface IMessageListener {
    void getMessageContent(String content);
}
