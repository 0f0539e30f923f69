/*
 * Holds one gift message: sender, receiver, room, content, the gift item and playback state used
 * while animating it. getTime picks the animation length, preferring a value set with setTime and
 * otherwise deriving it from the span endnum minus startnum. The public fields showTimes, giftTime
 * and isOver are read and written directly rather than through accessors.
 */
package com.zalveren.live.surface.dao;

import com.zalveren.live.room.module.RoomGifts$GiftTime;

import java.io.Serializable;

/**
 * 消息类型为礼物时 封装
 *
 *
 */
public class SendGiftBean implements Serializable {
    private static final long serialVersionUID = 1L;
    RoomUserSimpleInfo fromUser;
    RoomUserSimpleInfo toUser;
    int roomid;// 房间ID
    String content;
    /**
     * Public counters and flags start at 0 and false; nothing in this class changes them after
     * construction.
     */
    public int showTimes = 0;
    public int startnum;//动画播的第几个
    public int endnum;//下标结束点
    public RoomGifts$GiftTime giftTime;
    public boolean isOver = false;
    boolean isReward = false;//此礼物 是否为打赏信息 默认为false

    GiftItemBean item;// list 内的数据

	long delaytime;

    public String getContent() {
        return content;
    }

    public long getDelaytime() {
        return delaytime;
    }

    public int getEndnum() {
        return endnum;
    }

    public RoomUserSimpleInfo getFromUser() {
        return fromUser;
    }

    public GiftItemBean getItem() {
        return item;
    }

    public int getLoction() {
        return loction;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getStartnum() {
        return startnum;
    }

    /**
     * 获取动画时长
     */
    public long getTime() {
        // 800 is both the default and the result when the span is 1 or less, including negative
        // spans. Thresholds are checked in rising order, so the first match wins: span 10 gives
        // 1800, span 100 gives 7800, span 1314 gives 13800, and any span above 1314 gives 23800,
        // the same in both of the last two branches.
        long time = 800;
        if (this.time != 0) {// 自定义的动画时长
            time = this.time;
        } else { //规则的数据
            if(endnum-startnum <= 1) return time;


            if (endnum - startnum < 18) {
                time = 1800;
            } else if (endnum - startnum <= 66) {
                time = 3800;
            } else if (endnum - startnum <= 168) {
                time = 7800;
            } else if (endnum - startnum <= 520) {
                time = 9800;
            } else if (endnum - startnum <= 666) {
                time = 10800;
            } else if (endnum - startnum <= 1314) {
                time = 13800;
            } else if (endnum - startnum <= 9999) {
                time = 23800;
            } else {
                time = 23800;
            }

        }
        return time;
    }

    /**
     * 被赠送者
     */
    public RoomUserSimpleInfo getTouser() {
        return toUser;
    }

    public boolean isReward() {
        return isReward;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setDelaytime(long delaytime) {
        this.delaytime = delaytime;
    }

    public void setEndnum(int endnum) {
        this.endnum = endnum;
    }

    public void setFromUser(RoomUserSimpleInfo fromUser) {
        this.fromUser = fromUser;
    }

    public void setItem(GiftItemBean item) {
        this.item = item;
    }

    public void setLoction(int loction) {
        this.loction = loction;
    }

    public void setReward(boolean isReward) {
        this.isReward = isReward;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setStartnum(int startnum) {
        this.startnum = startnum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 0 means no custom length was set; any other value, even a negative one, replaces the
     * span-based length in getTime.
     */
    long time = 0;// 记录播放动画总时长

    int loction;

    /**
     * 被赠送者
     */
    public void setToUser(RoomUserSimpleInfo toUser) {
        this.toUser = toUser;
    }


}
