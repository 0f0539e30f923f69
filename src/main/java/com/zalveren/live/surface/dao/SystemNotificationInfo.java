/*
 * Holds one system notification read from a JSON object, where absent keys give 0 or "". The
 * fields are public so callers read them directly, and only the id has a getter.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Info:系统通知信息
 * 
 */
public class SystemNotificationInfo implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4831200608271695980L;

	public int Snid;
	public int Sntype;
	public String Sntitle;
	public String Sncontent;
	public long Snsendtime;

	public SystemNotificationInfo(JSONObject info) {
		Snid = info.optInt("Snid");
		Sntype = info.optInt("Sntype");
		Sntitle = info.optString("Sntitle");
		Sncontent = info.optString("Sncontent");
		// The send time is stored as the raw long from the JSON, with no unit conversion.
		Snsendtime = info.optLong("Snsendtime");
	}

	public int getSnid() {
		return Snid;
	}

	@Override
	public String toString() {
		return "SystemNotificationInfo[ Snid = " + Snid + "; Sntype = "
				+ Sntype + ";Sntitle = " + Sntitle + "; Sncontent = "
				+ Sncontent + "; Snsendtime = " + Snsendtime + "]";
	}

}
