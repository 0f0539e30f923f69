/*
 * Builds one recent live-stream entry from a JSON object by reading nine keys in a fixed order in
 * the constructor; afterwards the values are reached through plain getters and setters.
 */
package com.zalveren.live.surface.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近直播内容封装
 */
public class RecentLivingInfo {

	/**
	 * These defaults remain for any value the constructor could not read: empty strings, false and
	 * zero.
	 */
	private String headImg = "";
	private String nickName = "";
	/**
	 * 是否结束直播
	 */
	private Boolean isEndLiveing = false;
	/**
	 * 直播ID
	 */
	private int lrId = 0;
	/**
	 * 直播Userid
	 */
	private int userId = 0;
	/**
	 * 直播主题
	 */
	private String lrTitle = "";
	/**
	 * 直播位置
	 */
	private String lrLocation = "";
	/**
	 * 当前热度
	 */
	private int lrCurrent = 0;
	/**
	 * 总人数
	 */
	private int lrTotal = 0;

	/**
	 * getString, getBoolean and getInt throw JSONException when a key is missing or cannot be
	 * converted, and the catch stops reading at that key. Example: if 'Lrid' is missing, headImg,
	 * nickName and isEndLiveing keep parsed values and the rest keep defaults. A null jsonobject
	 * throws NullPointerException, which is not caught.
	 */
	public RecentLivingInfo(JSONObject jsonobject) {
		try {
			headImg = jsonobject.getString("Headimg");
			nickName = jsonobject.getString("Nickname");
			isEndLiveing = jsonobject.getBoolean("IsEndLiveing");
			lrId = jsonobject.getInt("Lrid");
			userId = jsonobject.getInt("Userid");
			lrTitle = jsonobject.getString("Lrtitle");
			lrLocation = jsonobject.getString("Lrlocation");
			lrCurrent = jsonobject.getInt("Lrcurrent");
			lrTotal = jsonobject.getInt("Lrtotal");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getHeadImg() {
		return headImg;
	}

	public Boolean getIsEndLiveing() {
		return isEndLiveing;
	}

	public int getLrCurrent() {
		return lrCurrent;
	}

	public int getLrId() {
		return lrId;
	}

	public String getLrLocation() {
		return lrLocation;
	}

	public String getLrTitle() {
		return lrTitle;
	}

	public int getLrTotal() {
		return lrTotal;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUserId() {
		return userId;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setIsEndLiveing(Boolean isEndLiveing) {
		this.isEndLiveing = isEndLiveing;
	}

	public void setLrCurrent(int lrCurrent) {
		this.lrCurrent = lrCurrent;
	}


	public void setLrId(int lrId) {
		this.lrId = lrId;
	}

	public void setLrLocation(String lrLocation) {
		this.lrLocation = lrLocation;
	}

	public void setLrTitle(String lrTitle) {
		this.lrTitle = lrTitle;
	}

	public void setLrTotal(int lrTotal) {
		this.lrTotal = lrTotal;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
