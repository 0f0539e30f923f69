/*
 * Holds the few user fields shown in a room. They are copied from a MsgUserinfo or a RewardMessage
 * protocol message, or set directly on the public fields after the empty constructor.
 */
package com.zalveren.live.surface.dao;

import com.zalveren.net.google.protoc.RoomInfoReqProto$MsgUserinfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RewardMessage;

import java.io.Serializable;

/**
 * 用户信息的封装类
 *
 *
 */
public class RoomUserSimpleInfo implements Serializable {

	public int uid;
	public String nickname;
	public String headurl;
	public int hat;
	public int identification;
	/**
	 * 构造方法
	 */
	public RoomUserSimpleInfo() {
		
	}

	/**
	 * 构造方法 --- MsgUserinfo 通用信息
	 */
	public RoomUserSimpleInfo(RoomInfoReqProto$MsgUserinfo msgUserinfo) {
		// A null message leaves every field at its default: uid, hat and identification 0, strings
		// null.
		if (msgUserinfo != null) {
			this.uid = msgUserinfo.getUid();
			this.nickname = msgUserinfo.getUsername();
			this.headurl = msgUserinfo.getAvatar();
			this.hat = msgUserinfo.getHat();
			this.identification = msgUserinfo.getIdentification();
		}
	}

	/**
	 * 构造方法 --- Reward 特殊用户信息
	 */
	public RoomUserSimpleInfo(RoomInfoReqProto$RewardMessage rewardMessage) {
		// RewardMessage supplies only uid, username and avatar, so hat and identification stay 0.
		if (rewardMessage != null) {
			this.uid = rewardMessage.getUid();
			this.nickname = rewardMessage.getUsername();
			this.headurl = rewardMessage.getAvatar();
		}
	}

	@Override
	public String toString() {
		return "RoomUserSimpleInfo [uid=" + uid + ", nickname=" + nickname
				+ ", headurl=" + headurl + ", hat=" + hat + ", identification="
				+ identification + "]";
	}
}
