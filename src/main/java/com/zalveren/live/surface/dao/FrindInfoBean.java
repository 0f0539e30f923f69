/*
 * Holds a friend entry for display: head image URL, a tip text, the user id and name as strings,
 * and a boolean flag. It is a Serializable bean with getters and setters and no other logic.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any change to the
 * fields alters it.
 */
public class FrindInfoBean implements Serializable {

	private String headImgUrl;
	private String tip;
	private String userId;
	private String userName;
	/**
	 * Read through isbLoadUserImg and written through setbLoadUserImg. It defaults to false until
	 * set.
	 */
	private boolean bLoadUserImg;

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getTip() {
		return tip;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isbLoadUserImg() {
		return bLoadUserImg;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setbLoadUserImg(boolean bLoadUserImg) {
		this.bLoadUserImg = bLoadUserImg;
	}
}
