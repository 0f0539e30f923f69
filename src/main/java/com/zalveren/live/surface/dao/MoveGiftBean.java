/*
 * Carries one gift event as public fields (sender, receiver, room, gift id and name, content) that
 * callers fill directly; toString prints every field and nests RoomUserSimpleInfo's own toString
 * for both users.
 */
package com.zalveren.live.surface.dao;

/**
 * 移动按钮礼物封装
 *
 */
public class MoveGiftBean {
    public    RoomUserSimpleInfo senduser;//谁送的
    public    RoomUserSimpleInfo touser;//赠送谁
    public int roomid;//房间id
    public int giftId;// 礼物ID
    public String giftName;// 礼物名字
    public String content;


    @Override
    public String toString() {
        return "MoveGiftBean [senduser=" + senduser + ", touser=" + touser
                + ", roomid=" + roomid + ", giftId=" + giftId + ", giftName="
                + giftName + ", content=" + content + "]";
    }
}
