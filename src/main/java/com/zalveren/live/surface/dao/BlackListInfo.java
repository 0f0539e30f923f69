/*
 * Holds one blacklist entry: avatar, user id, nickname and personal signature, filled through
 * setters.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

public class BlackListInfo implements Serializable {

	/**
	 * 黑名单列表
	 */
	private static final long serialVersionUID = 7007104263104214667L;
	private String headImage;// 头像
	private int userId;// 用户id
	private String nickName;// 昵称
	private String personalSignature;// 私人签名

	/**
	 * Strings start empty, not null, so the getters can be used on a fresh instance; userId starts
	 * at 0.
	 */
	public BlackListInfo() {
		headImage = "";
		userId = 0;
		nickName = "";
		personalSignature = "";
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPersonalSignature() {
		return personalSignature;
	}

	public int getUserId() {
		return userId;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPersonalSignature(String personalSignature) {
		this.personalSignature = personalSignature;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
