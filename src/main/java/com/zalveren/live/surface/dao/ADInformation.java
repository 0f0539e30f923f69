/*
 * Holds one advertisement record parsed from a JSON object, with a getter and setter per field.
 * The constructor reads eight keys in a fixed order, then turns a relative image path into a full
 * address by prefixing ShareTask.imageBaseUrl.
 */
package com.zalveren.live.surface.dao;

import com.zalveren.live.common.ShareTask;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Info:广告实体类
 * 
 */
public class ADInformation implements Serializable
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3104927673186732316L;

	private String TAG = "devuser ADInformation";
	/** 广告ID */
	private String ad_id;
	/** 广告图片路径 */
	private String ad_img_path;
	/** 广告类型 */
	private int ad_type;
	/** 广告房间id */
	private long ad_room_id;
	/** 主播ID */
	private long ad_anchorid;
	/** 图片展示时间 */
	private int ad_show_time;
	/** 广告链接参数 */
	private String ad_splink;
	/** 广告状态 */
	private int ad_spstate;

	/**
	 * Uses the strict get methods, which throw on a missing key. The catch prints the trace, and
	 * fields not yet read keep null or 0. For example, if Sptype is absent, ad_id and ad_img_path
	 * are set but every later field stays 0 or null.
	 */
	public ADInformation(JSONObject info)
	{
		try
		{
			String message = "get_ad_msg " + info;
			// Spid is read as an int and stored as text, so 42 becomes "42".
			ad_id = String.valueOf(info.getInt("Spid"));
			ad_img_path = info.getString("Spimg");
			ad_type = info.getInt("Sptype");
			ad_room_id = info.getLong("Roomid");
			ad_anchorid = info.getLong("Anchorid");
			ad_show_time = info.getInt("Sptimes");
			ad_splink = info.getString("Splink");
			ad_spstate = info.getInt("Spstate");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 相对路径补全为完整地址
		if (ad_img_path != null && !ad_img_path.startsWith("http"))
		{
			ad_img_path = ShareTask.imageBaseUrl + ad_img_path;
		}
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	public long getAd_anchorid()
	{
		return ad_anchorid;
	}

	public String getAd_id()
	{
		return ad_id;
	}

	public String getAd_img_path()
	{
		return ad_img_path;
	}

	public long getAd_room_id()
	{
		return ad_room_id;
	}

	public int getAd_show_time()
	{
		return ad_show_time;
	}

	public String getAd_splink()
	{
		return ad_splink;
	}

	public int getAd_spstate()
	{
		return ad_spstate;
	}

	public int getAd_type()
	{
		return ad_type;
	}

	public void setAd_anchorid(long ad_anchorid)
	{
		this.ad_anchorid = ad_anchorid;
	}

	public void setAd_id(String ad_id)
	{
		this.ad_id = ad_id;
	}

	/**
	 * The base URL prefix is applied only in the constructor, not here.
	 */
	public void setAd_img_path(String ad_img_path)
	{
		this.ad_img_path = ad_img_path;
	}

	public void setAd_room_id(long ad_room_id)
	{
		this.ad_room_id = ad_room_id;
	}

	public void setAd_show_time(int ad_show_time)
	{
		this.ad_show_time = ad_show_time;
	}

	public void setAd_splink(String ad_splink)
	{
		this.ad_splink = ad_splink;
	}

	public void setAd_spstate(int ad_spstate)
	{
		this.ad_spstate = ad_spstate;
	}

	public void setAd_type(int ad_type)
	{
		this.ad_type = ad_type;
	}

}
