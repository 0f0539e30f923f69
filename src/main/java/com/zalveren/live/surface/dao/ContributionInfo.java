/*
 * Holds one user's entry in a contribution listing, filled from a JSON object and exposed through
 * getters and setters. The constructor uses the lenient opt methods, so missing keys give 0 or an
 * empty string rather than an exception. The field initialisers matter only until the constructor
 * overwrites every one of them.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Info:贡献信息
 * 
 */
public class ContributionInfo implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 2604950340646234325L;

	/** 用户id */
	private int userId = 0;
	/** 用户number */
	private int userNumber = 0;
	/** numberlevel */
	private int numberLevel = 0;
	/** numbercolor */
	private String numberColor = "";
	/** userhat */
	private int userHat = 0;
	/** userrole */
	private int userRole = 0;
	/** 昵称 */
	private String nickName = "";
	/** 性别 */
	private int userSex = 0;
	/** 头像url */
	private String headImage = "";
	/** baselevel */
	private int baseLevel = 0;
	/** usertruename */
	private String userTrueName = "";

	/**
	 * Every field is overwritten here. A key absent from info gives 0 for numbers and "" for
	 * strings. info itself must not be null, since the first optInt call would then throw
	 * NullPointerException. Key names are matched exactly and differ in case from the fields, e.g.
	 * Userid, and Headimg for headImage.
	 */
	public ContributionInfo(JSONObject info) {
		userId = info.optInt("Userid");
		userNumber = info.optInt("Usernumber");
		numberLevel = info.optInt("Numberlevel");
		// The colour is kept as raw text, with no parsing or checking here.
		numberColor = info.optString("Numbercolor");
		userHat = info.optInt("Userhat");
		userRole = info.optInt("Userrole");
		nickName = info.optString("Nickname");
		userSex = info.optInt("Usersex");
		headImage = info.optString("Headimg");
		baseLevel = info.optInt("Baselevel");
		userTrueName = info.optString("Usertruename");
	}

	public int getBaseLevel() {
		return baseLevel;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNumberColor() {
		return numberColor;
	}

	public int getNumberLevel() {
		return numberLevel;
	}

	public int getUserHat() {
		return userHat;
	}

	public int getUserId() {
		return userId;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public int getUserRole() {
		return userRole;
	}

	public int getUserSex() {
		return userSex;
	}

	public String getUserTrueName() {
		return userTrueName;
	}

	/**
	 * The setters store values as given, without the defaulting that the constructor's opt calls
	 * provide.
	 */
	public void setBaseLevel(int baseLevel) {
		this.baseLevel = baseLevel;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNumberColor(String numberColor) {
		this.numberColor = numberColor;
	}

	public void setNumberLevel(int numberLevel) {
		this.numberLevel = numberLevel;
	}

	public void setUserHat(int userHat) {
		this.userHat = userHat;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public void setUserTrueName(String userTrueName) {
		this.userTrueName = userTrueName;
	}

	/**
	 * Lists all eleven fields in declaration order, e.g. "ContributionInfo [userId=0,
	 * userNumber=0, ..." for an empty object.
	 */
	@Override
	public String toString() {
		return "ContributionInfo [userId=" + userId + ", userNumber="
				+ userNumber + ", numberLevel=" + numberLevel
				+ ", numberColor=" + numberColor + ", userHat=" + userHat
				+ ", userRole=" + userRole + ", nickName=" + nickName
				+ ", userSex=" + userSex + ", headImage=" + headImage
				+ ", baseLevel=" + baseLevel + ", userTrueName=" + userTrueName
				+ "]";
	}

}
