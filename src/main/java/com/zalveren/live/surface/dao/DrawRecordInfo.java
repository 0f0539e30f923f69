/*
 * Holds one withdrawal record, parsed from a JSON object in its constructor, with a getter and
 * setter per field. Parsing uses the throwing get methods inside a single try block, so a bad key
 * affects every field read after it.
 */
package com.zalveren.live.surface.dao;

import org.json.JSONException;
import org.json.JSONObject;

// 提现记录
public class DrawRecordInfo {
	private int ecWafer = 0;
	private int userId = 0;
	private String ecTrueName = null;
	private int ecManagerid = 0;
	private String nickName = null;
	private String ecAccount = null;//账号
	private String ecTelphone = null;//手机号
	private int ecAccountType = 0;
	private int ecState = 0;
	/**
	 * This default of 30 remains whenever "Eccount" is not reached or not parsed.
	 */
	private int ecCount = 30;//提现玩偶数
	private int ecid = 0;//id
	private long ecLastTime = 0L;
	private long ecTime = 0L;//时间
	
	public String getEcAccount() {
		return ecAccount;
	}

	public int getEcAccountType() {
		return ecAccountType;
	}

	public int getEcCount() {
		return ecCount;
	}

	public long getEcLastTime() {
		return ecLastTime;
	}

	public int getEcManagerid() {
		return ecManagerid;
	}

	public int getEcState() {
		return ecState;
	}

	public String getEcTelphone() {
		return ecTelphone;
	}

	public long getEcTime() {
		return ecTime;
	}

	public String getEcTrueName() {
		return ecTrueName;
	}

	public int getEcWafer() {
		return ecWafer;
	}

	public int getEcid() {
		return ecid;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUserId() {
		return userId;
	}

	public void setEcAccount(String ecAccount) {
		this.ecAccount = ecAccount;
	}

	public void setEcAccountType(int ecAccountType) {
		this.ecAccountType = ecAccountType;
	}

	public void setEcCount(int ecCount) {
		this.ecCount = ecCount;
	}

	public void setEcLastTime(int ecLastTime) {
		this.ecLastTime = ecLastTime;
	}

	public void setEcManagerid(int ecManagerid) {
		this.ecManagerid = ecManagerid;
	}

	public void setEcState(int ecState) {
		this.ecState = ecState;
	}

	public void setEcTelphone(String ecTelphone) {
		this.ecTelphone = ecTelphone;
	}

	public void setEcTime(int ecTime) {
		this.ecTime = ecTime;
	}

	public void setEcTrueName(String ecTrueName) {
		this.ecTrueName = ecTrueName;
	}

	public void setEcWafer(int ecWafer) {
		this.ecWafer = ecWafer;
	}

	public void setEcid(int ecid) {
		this.ecid = ecid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public DrawRecordInfo(JSONObject jo) {
		// A null object leaves every field at its default. Keys are read in order, and the first
		// missing or mistyped one ends parsing. Fields read before it keep their parsed values and
		// the rest keep their defaults. For example, a record lacking "Ecstate" keeps ecCount at
		// 30 and ecid at 0. The exception is only printed, so callers cannot tell a partial record
		// from a full one.
		if(jo!=null){
			try {
				ecWafer = jo.getInt("Ecwafer");
				userId = jo.getInt("Userid");//UserID
				ecTrueName = jo.getString("Ectruename");//姓名
				ecManagerid = jo.getInt("Userid");
				nickName = jo.getString("Nickname");
				ecAccount = jo.getString("Ecaccount");//账号
				ecTelphone = jo.getString("Ectelphone");//手机号
				ecAccountType = jo.getInt("Ecaccounttype");
				ecState = jo.getInt("Ecstate");//状态
				ecCount = jo.getInt("Eccount");//提现玩偶数
				ecid = jo.getInt("Ecid");//提现ID
				ecLastTime = jo.getLong("Eclasttime");
				ecTime = jo.getLong("Ectime");//申请时间
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
