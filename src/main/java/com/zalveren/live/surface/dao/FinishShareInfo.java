/*
 * Holds the result of a finished share, read with the opt methods. A null object is accepted and
 * leaves Message null, with Crystal and Reward at 0. Absent keys give "" or 0.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Info:分享完成信息
 * 
 */
public class FinishShareInfo implements Serializable {

	private static final long serialVersionUID = -8504374888839149970L;

	public String Message;// 内容信息
	public long Crystal;// 送出水晶
	public int Reward;// 是否成功奖励

	public FinishShareInfo(JSONObject info) {
		if (info != null) {
			Message = info.optString("Text");
			Crystal = info.optLong("Crystal");
			Reward = info.optInt("Reward");
		}
	}

	@Override
	public String toString() {
		return "FinishShareInfo[ Message = " + Message + "; Crystal = "
				+ Crystal + ";Reward = " + Reward + "]";
	}
}
