/*
 * Describes one room visitor by avatar string, room id, uid and username. It is a Serializable
 * bean with plain getters and setters.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

public class VisitorItem implements Serializable {

	private static final long serialVersionUID = 1062123342321346263L;
	String avatar;
	int roomid;
	int  uid;
	String username;
	
	public String getAvatar() {
		return avatar;
	}

	public int getRoomid() {
		return roomid;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
