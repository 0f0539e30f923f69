/*
 * Holds one user entry, parsed from a JSON object in its only constructor, with a getter and
 * setter for each field. Parsing uses org.json opt methods, so a missing key never throws: numbers
 * become 0 and strings become empty.
 */
package com.zalveren.live.surface.dao;

import org.json.JSONObject;

public class AttentionAndFansInfo {

	private int getWafer = 0;
	private long crystal = 0l;// 水晶
	private String userTrueName = null;
	private String nickName = null;
	private String headImg = null;
	/**
	 * This default of 2 never survives construction, because the constructor always overwrites it
	 * from "Usersex".
	 */
	private int userSex = 2;
	private long baseLevel = 0L;//等级
	private int fid = 0;
	private int userId = 0;
	private int fUserId = 0;
	private String faddTime = null;
	/**
	 * Each field is read from one capitalised key such as "Nickname" or "Fuserid", and crystal and
	 * baseLevel are read as longs. When "Usersex" is absent, optInt yields 0, so userSex ends as 0
	 * rather than 2.
	 */
	public AttentionAndFansInfo(JSONObject jo) {
		
		getWafer = jo.optInt("GetWafer");
		crystal = jo.optLong("Crystal");//水晶
		userTrueName = jo.optString("Usertruename");
		nickName = jo.optString("Nickname");//昵称
		headImg = jo.optString("Headimg");//头像
		userSex = jo.optInt("Usersex");//性别
		baseLevel = jo.optLong("Baselevel");//等级
		fid = jo.optInt("Fid");
		userId = jo.optInt("Userid");
		fUserId = jo.optInt("Fuserid");
		faddTime = jo.optString("Faddtime");
		
	}
	public long getBaseLevel() {
		return baseLevel;
	}
	public long getCrystal() {
		return crystal;
	}
	public String getFaddTime() {
		return faddTime;
	}
	public int getFid() {
		return fid;
	}
	public int getGetWafer() {
		return getWafer;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public int getUserId() {
		return userId;
	}
	public int getUserSex() {
		return userSex;
	}
	public String getUserTrueName() {
		return userTrueName;
	}
	public int getfUserId() {
		return fUserId;
	}
	public void setBaseLevel(long baseLevel) {
		this.baseLevel = baseLevel;
	}
	public void setCrystal(long crystal) {
		this.crystal = crystal;
	}
	public void setFaddTime(String faddTime) {
		this.faddTime = faddTime;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public void setGetWafer(int getWafer) {
		this.getWafer = getWafer;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	public void setUserTrueName(String userTrueName) {
		this.userTrueName = userTrueName;
	}
	public void setfUserId(int fUserId) {
		this.fUserId = fUserId;
	}
}
