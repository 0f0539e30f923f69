/*
 * Describes one sent gift by its int id, its name and the sender's int uid, as a Serializable bean
 * with plain accessors.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

public class GiftSendBean implements Serializable{
	 
	private static final long serialVersionUID = -6876533342122533636L;
	int giftid;
	String  giftname;
	int uid;
	
	public int getGiftid() {
		return giftid;
	}
	public String getGiftname() {
		return giftname;
	}
	public int getUid() {
		return uid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
}
