/*
 * Holds one user's profile as a mutable bean: identity, display name, levels, location, account
 * balances, chat flags and a list of UserEffect entries. Instances come from the no-argument
 * constructor plus setters, from two compact constructors taking an int id, or from a JSON object
 * whose city and name arrive Base64-encoded. The id is kept twice, as text in m_sID and as a
 * cached int in nID. SetID and the four-argument constructor fill both; the five-argument
 * constructor sets only nID, and getIntID parses the text when the cache is not positive.
 * updateInfo refreshes a subset of fields from another instance, and clone gives a shallow copy
 * that shares userEffectList.
 */
package happy.entity;

import android.text.TextUtils;
import android.util.Base64;

import happy.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfo implements Cloneable,Serializable {
	private int hostidx;
	/**
	 * 自定义头像
	 */
	private String m_sCustomerImageName;
	/**
	 * Holds "0", "1" or "未知" when set through SetSex(int), or any text at all when set through
	 * SetSex(String).
	 */
	public String m_sSex;
	private String m_sID;
	/**
	 * Cached numeric form of m_sID, 0 until SetID, an int-taking constructor or getIntID fills it;
	 * setM_sID changes only the text, so the two can disagree until getIntID reparses a
	 * non-positive cache.
	 */
	private int nID;
	private String m_sUserName;// 登录名称
	private String m_sPassword = "";// 密码
	public String m_sName = "";// 户名(真实姓名或者昵称)
	private String m_sRealName;// 真实姓名
	private String m_sBirthday; // 生日
	private String m_sUserPhoto; // 个人形象照片
	private String m_sAera; // 所在地区
	private String m_sInterest; // 兴趣
	private String m_sWork; // 工作单位
	private String m_sEMail; // 邮箱
	private String m_sIntroduce; // 简介
	private String m_sAttribute; // 个人属性
	private String m_sAge;
	private String m_sCurrentChat;
	private int m_nHeadBmpIdx; // 形象索引
	private int m_nLeader;
	private int m_nCamera; // 是否自带摄像头
	public int m_nLevel; // 个人级别
	private int m_nOutputPos; // 输出点
	private boolean m_bAdmin; // 是否管理员
	private boolean m_bShowWebExplorer;
	public long m_nUserCash;
	public long m_nUserScore;
	public long m_nUserTreasureBox;
	public int m_nRankType;
	public int m_nRankLv;
	/**
	 * City and Province start as empty strings rather than null; the JSON constructor replaces
	 * City with the decoded nCityutf8 text, and updateInfo copies City but not Province.
	 */
	public String City = "";// 所在城市
	public String Province = "";// 所在省份
	private int m_isRO;
	private int m_shareNum;// 分享次数
	private int roomid;

	public long getM_nUserScore() {
		return m_nUserScore;
	}

	public void setM_nUserScore(long m_nUserScore) {
		this.m_nUserScore = m_nUserScore;
	}

	/**
	 * Public and mutable; clear() empties it in place, and a copy made by clone() refers to this
	 * same list object, so changes made through either instance show in both.
	 */
	public List<UserEffect> userEffectList = new ArrayList<UserEffect>();

	private boolean m_bStopTextTalk;
	private int m_nIsVip;
	private boolean m_bGuest;

	private String m_SealIndex;
	private String m_SealTime;
	private String m_specialType;
	private String m_isOnline; // 是否在线
	private int userSpecial;// 是否是特殊用户
	private int m_sependLevel;
	private int voice;// 录音

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	public int getSependLevel() {
		return m_sependLevel;
	}

	public void setSependLevel(int sependLevel) {
		m_sependLevel = sependLevel;
	}

	public UserInfo() {
	}

	public int getHostidx() {
		return hostidx;
	}

	public void setHostidx(int hostidx) {
		this.hostidx = hostidx;
	}

	public String GetSex() {
		return m_sSex;
	}

	public void SetSex(String pszData) {
		m_sSex = pszData;
	}

	/**
	 * Only 0 and 1 map to digit strings; any other value, for example 2 or -1, stores the label
	 * "未知", so code that parses m_sSex as a number must allow for it.
	 */
	public void SetSex(int sex) {
		switch (sex) {
		case 0:
			m_sSex = "0";
			break;
		case 1:
			m_sSex = "1";
			break;
		default:
			m_sSex = "未知";
			break;
		}
	}

	public String GetBirthday() {
		return m_sBirthday;
	}

	public void SetBirthday(String pszData) {
		m_sBirthday = pszData;
	}

	public String GetAera() {
		return m_sAera;
	}

	public void SetAera(String pszData) {
		m_sAera = pszData;
	}

	public String GetInterest() {
		return m_sInterest;
	}

	public void SetInterest(String pszData) {
		m_sInterest = pszData;
	}

	public String GetWork() {
		return m_sWork;
	}

	public void SetWork(String pszData) {
		m_sWork = pszData;
	}

	public String GetEMail() {
		return m_sEMail;
	}

	public void SetEMail(String pszData) {
		m_sEMail = pszData;
	}

	public String GetIntroduce() {
		return m_sIntroduce;
	}

	public void SetIntroduce(String pszData) {
		m_sIntroduce = pszData;
	}

	public String GetAttribute() {
		return m_sAttribute;
	}

	public void SetAttribute(String pszData) {
		m_sAttribute = pszData;
	}

	public String GetAge() {
		return m_sAge;
	}

	public void SetAge(String pszData) {
		m_sAge = pszData;
	}

	public String GetCurrentChat() {
		return m_sCurrentChat;
	}

	public void SetCurrentChat(String pszData) {
		m_sCurrentChat = pszData;
	}

	public String GetCustomerImageName() {
		return m_sCustomerImageName;
	}

	public void SetCustomerImageName(String pszData) {
		m_sCustomerImageName = pszData;
	}

	public int GetHeadBmpIdx() {
		return m_nHeadBmpIdx;
	}

	public void SetHeadBmpIndex(int pszData) {
		m_nHeadBmpIdx = pszData;
	}

	public boolean GetAdmin() {
		return m_bAdmin;
	}

	public void SetAdmin(boolean pszData) {
		m_bAdmin = pszData;
	}

	public boolean GetShowWebExplorer() {
		return m_bShowWebExplorer;
	}

	public void SetShowWebExplorer(boolean pszData) {
		m_bShowWebExplorer = pszData;
	}

	public long GetUserCash() {
		return m_nUserCash;
	}

	public void SetUserCash(long pszData) {
		m_nUserCash = pszData;
	}

	public int GetLeader() {
		return m_nLeader;
	}

	public void SetLeader(int pszData) {
		m_nLeader = pszData;
	}

	public int GetHaveCamera() {
		return m_nCamera;
	}

	public void SetHaveCamera(int pszData) {
		m_nCamera = pszData;
	}

	public int GetLevel() {
		return m_nLevel;
	}

	public String GetName() {
		return m_sName;
	}

	public void SetLevel(int pszData) {
		m_nLevel = pszData;
	}

	public int GetOutputPos() {
		return m_nOutputPos;
	}

	public void SetOutputPos(int pszData) {
		m_nOutputPos = pszData;
	}

	public void SetRealName(String pszData) {
		m_sRealName = pszData;
	}

	public String GetRealName() {
		return m_sRealName;
	}

	public void SetUserGuest(boolean bVal) {
		m_bGuest = bVal;
	}

	public boolean GetUserGuest() {
		return m_bGuest;
	}

	// 空ID时返回"0"
	public String GetID() {
		return StringUtils2.emptyToDefault(m_sID, "0");
	}

	public void SetID(String pszID) {
		m_sID = pszID;
		// Integer.valueOf throws NumberFormatException when pszID is null, empty or not a decimal
		// int, and because m_sID is assigned first, SetID("abc") leaves the new text in m_sID
		// while nID keeps its old value.
		nID = Integer.valueOf(this.m_sID);
	}

	/**
	 * Returns the cached nID when m_sID is null or empty (the state after the five-argument
	 * constructor) or when the cache is already positive; otherwise it parses m_sID and stores the
	 * result. Example: after setM_sID("42") on a fresh object nID is 0, so the call parses and
	 * returns 42; if nID was already 7, 7 is returned unchanged.
	 */
	public int getIntID(){
		if(TextUtils.isEmpty(m_sID)){
			return nID;
		}
		if(nID > 0){
			return nID;
		}
		nID = Integer.valueOf(m_sID).intValue();
		return nID;
	}
	
	public String GetSealIndex() {
		return m_SealIndex;
	}

	public void SetSealIndex(String pszData) {
		m_SealIndex = pszData;
	}

	// 在线
	public void setIsOnline(String isOnline) {
		m_isOnline = isOnline;
	}

	public String getIsOnline() {
		return m_isOnline;
	}

	public void SetPassword(String pszData) {
		m_sPassword = pszData;
	}

	public void SetName(String pszData) {
		m_sName = pszData;
	}

	public void SetUserName(String pszData) {
		m_sUserName = pszData;
	}

	public String GetPassword() {
		return m_sPassword;
	}

	public String GetUserName() {
		return m_sUserName;
	}

	/**
	 * Empties only userEffectList; every other field keeps its value.
	 */
	public void clear() {
		userEffectList.clear();
	}

	public List<UserEffect> getUserEffectList() {
		return userEffectList;
	}

	public void SetStopTextTalk(boolean bData) {
		m_bStopTextTalk = bData;
	}

	public boolean GetStopTextTalk() {
		return m_bStopTextTalk;
	}

	public void SetIsVip(int nIsVip) {
		m_nIsVip = nIsVip;
	}

	public int GetIsVip() {
		return m_nIsVip;
	}

	public int getIsRO() {
		return m_isRO;
	}

	public void setIsRO(int isRO) {
		m_isRO = isRO;
	}

	public void setSealTime(String m_SealTime) {
		this.m_SealTime = m_SealTime;
	}

	public String getSealTime() {
		return m_SealTime;
	}

	public String getSpecialType() {
		return m_specialType;
	}

	public void setSpecialType(String specialType) {
		m_specialType = specialType;
	}

	public String getM_sCustomerImageName() {
		return m_sCustomerImageName;
	}

	public void setM_sCustomerImageName(String customerImageName) {
		m_sCustomerImageName = customerImageName;
	}

	public String getM_sID() {
		return m_sID;
	}

	public void setM_sID(String m_sID) {
		this.m_sID = m_sID;
	}

	public String getM_sUserPhoto() {
		// Null and empty both come back as "", so callers never see null here; the setter stores
		// its argument unchanged.
		if (TextUtils.isEmpty(m_sUserPhoto)) {
			return "";
		}
		return m_sUserPhoto;
	}

	public void setM_sUserPhoto(String userPhoto) {
		m_sUserPhoto = userPhoto;
	}

	public int GetUserSpecial() {
		return userSpecial;
	}

	public void SetUserSpecial(int userSpecial) {
		this.userSpecial = userSpecial;
	}

	public int getM_shareNum() {
		return m_shareNum;
	}

	public void setM_shareNum(int m_shareNum) {
		this.m_shareNum = m_shareNum;
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	private int hide;// 是否隐身

	@Override
	public String toString() {
		// Covers most fields, but City, Province, voice, hide and roomid are not part of the text.
		return "UserInfo [hostidx=" + hostidx + ", m_sCustomerImageName="
				+ m_sCustomerImageName + ", m_sID=" + m_sID + ", nID=" + nID
				+ ", m_sUserName=" + m_sUserName + ", m_sPassword="
				+ m_sPassword + ", m_sName=" + m_sName + ", m_sRealName="
				+ m_sRealName + ", m_sSex=" + m_sSex + ", m_sBirthday="
				+ m_sBirthday + ", m_sUserPhoto=" + m_sUserPhoto + ", m_sAera="
				+ m_sAera + ", m_sInterest=" + m_sInterest + ", m_sWork="
				+ m_sWork + ", m_sEMail=" + m_sEMail + ", m_sIntroduce="
				+ m_sIntroduce + ", m_sAttribute=" + m_sAttribute + ", m_sAge="
				+ m_sAge + ", m_sCurrentChat=" + m_sCurrentChat
				+ ", m_nHeadBmpIdx=" + m_nHeadBmpIdx + ", m_nLeader="
				+ m_nLeader + ", m_nCamera=" + m_nCamera + ", m_nLevel="
				+ m_nLevel + ", m_nOutputPos=" + m_nOutputPos + ", m_bAdmin="
				+ m_bAdmin + ", m_bShowWebExplorer=" + m_bShowWebExplorer
				+ ", m_nUserCash=" + m_nUserCash + ", m_nUserScore="
				+ m_nUserScore + ", m_nUserTreasureBox=" + m_nUserTreasureBox
				+ ", m_nRankType=" + m_nRankType + ", m_nRankLv=" + m_nRankLv
				+ ", userEffectList=" + userEffectList + ", m_bStopTextTalk="
				+ m_bStopTextTalk + ", m_nIsVip=" + m_nIsVip + ", m_bGuest="
				+ m_bGuest + ", m_SealIndex=" + m_SealIndex + ", m_SealTime="
				+ m_SealTime + ", m_specialType=" + m_specialType
				+ ", m_isOnline=" + m_isOnline + ", userSpecial=" + userSpecial
				+ ", m_sependLevel=" + m_sependLevel + ", m_isRO=" + m_isRO
				+ ", m_shareNum=" + m_shareNum + "]";
	}

	/**
	 * A null entity is ignored. Only these eight fields are copied. nID is copied along with
	 * m_sID, so getIntID and GetID follow the entity's id.
	 */
	public void updateInfo(UserInfo entity) {
		if(entity == null){
			return;
		}
		 m_sID= entity.m_sID;
		 nID= entity.nID;
		 m_sUserPhoto= entity.m_sUserPhoto;
		 m_sependLevel= entity.m_sependLevel;
		 m_nLevel= entity.m_nLevel;
		 m_sName= entity.m_sName;
		 City= entity.City;
		 hostidx= entity.hostidx;
		
		
	}

	/**
	 * Sets nID but leaves m_sID null, so getIntID still returns id through its empty-text branch;
	 * fields not passed keep their declared defaults.
	 */
	public UserInfo(int id, String name, int level, int sependLevel,
			String city) {
		nID = id;
		m_sName = name;
		m_nLevel = level;
		City = city;
		m_sependLevel = sependLevel;
	}
	
	/**
	 * Unlike the five-argument form, fills both id forms, for example id 42 gives nID 42 and m_sID
	 * "42", and it leaves City at "".
	 */
	public UserInfo(int id, String name, int level, int sependLevel) {
		nID = id;
		m_sID = String.valueOf(id);
		m_sName = name;
		m_nLevel = level;
		m_sependLevel = sependLevel;
	}


	/*decode*/
	public UserInfo(JSONObject jsonObj){
		SetID(jsonObj.optString("idx"));
		setCity(new String(Base64.decode(jsonObj.optString("nCityutf8"),Base64.NO_WRAP)));
		SetName(new String(Base64.decode(jsonObj.optString("nNameut8"),Base64.NO_WRAP)));
		SetLevel(jsonObj.optInt("nLevel"));
		setSependLevel(jsonObj.optInt("nMobLevel"));
		setM_sUserPhoto(jsonObj.optString("szHead"));
		setVoice(jsonObj.optInt("voice"));
		SetLeader(jsonObj.optInt("nLeader"));
		SetStopTextTalk(jsonObj.optBoolean("nTalk"));
		setHide(jsonObj.optInt("hide"));
	}
	public void setCity(String city) {
		this.City = city;
	}
	public void setProvince(String province) {
		this.Province = province;
	}
	@Override
	public UserInfo clone(){
    	try {
			// Object.clone copies every field value directly, so the copy shares the same String
			// objects and the same userEffectList as this instance.
			return (UserInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			UserInfo u=new UserInfo();
			u.SetID(this.GetID());
			u.SetName(this.GetName());
			u.SetLevel(this.GetLevel());
			u.setSependLevel(this.getSependLevel());
			u.setM_sUserPhoto(this.getM_sUserPhoto());
			return u;
		}
    }

}
