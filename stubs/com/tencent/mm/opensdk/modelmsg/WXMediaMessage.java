/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.WXMediaMessage of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): the message shared with SendMessageToWX, wrapping
 * one media object (e.g. a web page) with a title, description and thumbnail.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    public String title;
    public String description;
    /** The thumbnail image, encoded. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message can carry. */
    public interface IMediaObject {
    }
}
