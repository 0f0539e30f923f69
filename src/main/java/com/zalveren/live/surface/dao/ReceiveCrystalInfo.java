/*
 * Holds one user's received-crystal tally from a JSON object. Missing keys give 0 or "" through
 * the opt methods.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Info:收到水晶信息
 * 
 */
public class ReceiveCrystalInfo implements Serializable {

	private static final long serialVersionUID = 976919804830555607L;

	public int Userid;
	public long Crystal;// 送出水晶
	public int ReceiveCoun;// 赠送礼物数
	public int NumberLevel;
	public String NumberColor;

	public ReceiveCrystalInfo(JSONObject info) {
		Userid = info.optInt("Userid");
		Crystal = info.optLong("Crystal");
		// Keys are matched exactly as written, including ReceiveCoun and the capital L and C in
		// NumberLevel and NumberColor.
		ReceiveCoun = info.optInt("ReceiveCoun");
		NumberLevel = info.optInt("NumberLevel");
		NumberColor = info.optString("NumberColor");
	}

	@Override
	public String toString() {
		return "ReceiveCrystalInfo[ Userid = " + Userid + "; Crystal = "
				+ Crystal + ";ReceiveCoun = " + ReceiveCoun + "; NumberLevel = "
				+ NumberLevel + "; NumberColor = " + NumberColor + "]";
	}
}
