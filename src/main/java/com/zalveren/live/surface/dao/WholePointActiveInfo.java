/*
 * Holds one timed activity entry read from a JSON object, with missing keys giving 0 or "". gameid
 * is not read by the constructor, so it stays 0 until a caller sets it, and toString leaves it
 * out.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class WholePointActiveInfo implements Serializable
{

	private static final long serialVersionUID = 8963433993141758886L;
	public int gameid;
	public int Wpcid;
	public int Giftid;
	public String Wppoint;
	public String Wppointtime;
	public String Wpcontent;
	public String Wpgiftname;
	public String Wpbgimageurl;

	/**
	 * Static, so one list is shared by every instance and is not part of a serialized object. The
	 * constructor does not add to it.
	 */
	public static ArrayList<WholePointActiveInfo> list=new ArrayList<WholePointActiveInfo>();

	public WholePointActiveInfo(JSONObject info)
	{
		Wpcid = info.optInt("Wpcid");
		Giftid = info.optInt("Giftid");
		Wppoint = info.optString("Wppoint");
		Wppointtime = info.optString("Wppointtime");
		Wpcontent = info.optString("Wpcontent");
		Wpgiftname = info.optString("Wpgiftname");
		Wpbgimageurl = info.optString("Wpbgimageurl");

	}

	@Override
	public String toString()
	{
		return "WholePointActiveInfo[Wpcid=" + Wpcid + "; Giftid=" + Giftid + "; Wppoint="
				+ Wppoint + "; Wppointtime=" + Wppointtime + "; Wpconten=" + Wpcontent
				+ "; Wpgiftname=" + Wpgiftname + "; Wpbgimageurl=" + Wpbgimageurl + "]";
	}
}
