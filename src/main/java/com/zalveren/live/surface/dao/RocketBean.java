/*
 * Carries one rocket event as public fields (sender, receiver, room id and a content string);
 * toString labels it RocketInfo.
 */
package com.zalveren.live.surface.dao;

/**
 * 火箭消息信息封装
 *
 *
 */
public class RocketBean {
    public RoomUserSimpleInfo senduser;//谁送的
    public  RoomUserSimpleInfo touser;//赠送谁
    public int roomid;//房间id
    public String content;//透传字段

    @Override
    public String toString() {
        return "RocketInfo [senduser=" + senduser + ", touser=" + touser
                + ", roomid=" + roomid + ", content=" + content + "]";
    }
}
