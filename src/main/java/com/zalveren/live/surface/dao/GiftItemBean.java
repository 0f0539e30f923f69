/*
 * Holds one gift's data; init fills most fields from a JSON object, and setters cover the rest.
 * ForUserid and Giftnumber are never read by init, so they stay at 0 unless a setter assigns them.
 * The class is Serializable, so it can be passed in Intents or Bundles.
 */
package com.zalveren.live.surface.dao;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftItemBean implements Serializable {
	private static final long serialVersionUID = 8082351478759072320L;
	int Giftid;
	String Giftname;
	String Gifticon;
	int Giftismove;
	int Giftmovetype;
	int Giftprice;
	int Giftgetprice;
	int Giftorder;
	int ForUserid;
	int Giftnumber;
	String Giftimg;
	
    public int getForUserid() {
        return ForUserid;
    }
    public int getGiftgetprice() {
        return Giftgetprice;
    }
    public String getGifticon() {
        return Gifticon;
    }
    public int getGiftid() {
        return Giftid;
    }
    public String getGiftimg() {
        return Giftimg;
    }
    public int getGiftismove() {
        return Giftismove;
    }
    public int getGiftmovetype() {
        return Giftmovetype;
    }
    public String getGiftname() {
        return Giftname;
    }
    public int getGiftnumber() {
        return Giftnumber;
    }
    public int getGiftorder() {
        return Giftorder;
    }
    public int getGiftprice() {
        return Giftprice;
    }
    /**
     * Uses optInt and optString, so a missing key gives 0 or an empty string instead of an
     * exception. Calling init again overwrites the nine parsed fields but leaves ForUserid and
     * Giftnumber as they were.
     */
    public void init(JSONObject obj) {
		setGiftid(obj.optInt("Giftid"));
		setGiftprice(obj.optInt("Giftprice"));
		setGiftgetprice(obj.optInt("Giftgetprice"));
		setGiftmovetype(obj.optInt("Giftmovetype"));
		setGiftorder(obj.optInt("Giftorder"));
		setGiftname(obj.optString("Giftname"));
		setGifticon(obj.optString("Gifticon"));
		setGiftimg(obj.optString("Giftimg"));
        setGiftismove(obj.optInt("Giftismove"));
	}
    public void setForUserid(int forUserid) {
        ForUserid = forUserid;
    }
    public void setGiftgetprice(int giftgetprice) {
        Giftgetprice = giftgetprice;
    }
    public void setGifticon(String gifticon) {
        Gifticon = gifticon;
    }
    public void setGiftid(int giftid) {
        Giftid = giftid;
    }
    public void setGiftimg(String giftimg) {
        Giftimg = giftimg;
    }
    public void setGiftismove(int giftismove) {
        Giftismove = giftismove;
    }
    public void setGiftmovetype(int giftmovetype) {
        Giftmovetype = giftmovetype;
    }
    public void setGiftname(String giftname) {
        Giftname = giftname;
    }
    public void setGiftnumber(int giftnumber) {
        Giftnumber = giftnumber;
    }
    public void setGiftorder(int giftorder) {
        Giftorder = giftorder;
    }
    public void setGiftprice(int giftprice) {
        Giftprice = giftprice;
    }
	@Override
	public String toString() {
		// Prints every field except the image path itself. For Giftimg it shows only whether the
		// path is empty, for example "Giftimg=true" when none is set.
		return "GiftItemBean [Giftid=" + Giftid + ", Giftname=" + Giftname
				+ ", Gifticon=" + Gifticon + ", Giftismove=" + Giftismove
				+ ", Giftmovetype=" + Giftmovetype + ", Giftprice="
				+ Giftprice + ", Giftgetprice=" + Giftgetprice + ", Giftorder="
				+ Giftorder + ", ForUserid=" + ForUserid + ", Giftnumber="
				+ Giftnumber + ", Giftimg=" + TextUtils.isEmpty(Giftimg) + "]";
	}
}
