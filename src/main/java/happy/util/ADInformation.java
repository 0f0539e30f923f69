/*
 * Builds an advertisement record from a JSON object by mapping the keys Spid, SpImg, SpType,
 * Roomid, Anchorid, SpTimes and SpLink onto fields, and rewrites the link and image path into
 * absolute addresses as it goes. After construction, the getters and setters only read and write
 * these fields.
 */
package happy.util;

import java.io.Serializable;

import org.json.JSONObject;

public class ADInformation implements Serializable {
	private static final long serialVersionUID = 3104927673186732316L;

	private String TAG = "devuser ADInformation";
	/**
	 * 广告ID
	 */
	private String ad_id;

	/**
	 * 广告图链接地址
	 */
	private String ad_img_path;
	/**
	 * 广告类型
	 */
	private int ad_type;
	/**
	 * 房间号
	 */
	private long ad_room_id;
	/**
	 * 主播id
	 */
	private long ad_anchorid;
	/**
	 * 展示时间
	 */
	private int ad_show_time;
	/**
	 * 链接地址
	 */
	private String ad_splink;

	public ADInformation(JSONObject jsonObject) {

		// optInt gives 0 when Spid is missing or not numeric, so ad_id becomes "0" and is never
		// null.
		this.ad_id = String.valueOf(jsonObject.optInt("Spid"));
		this.ad_img_path = jsonObject.optString("SpImg");
		this.ad_type = jsonObject.optInt("SpType");
		this.ad_room_id = jsonObject.optLong("Roomid");
		this.ad_anchorid = jsonObject.optLong("Anchorid");
		this.ad_show_time = jsonObject.optInt("SpTimes");
		this.ad_splink = jsonObject.optString("SpLink");

		if (ad_splink != null && ad_splink.length() > 0) {
			if(!ad_splink.startsWith("http")){
				this.ad_splink = "http://" + ad_splink;
			}
		}
		
		// A relative image path is prefixed with the upload root. An empty path is also prefixed,
		// because "" does not start with "http".
		if(ad_img_path != null && !ad_img_path.startsWith("http")){
			this.ad_img_path = ApiUrls.getUploadRoot()  + ad_img_path; 
		}
	}

	public long getAd_anchorid() {
		return ad_anchorid;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getAd_img_path() {
		return ad_img_path;
	}

	public long getAd_room_id() {

		return ad_room_id;
	}

	public int getAd_show_time() {
		return ad_show_time;
	}

	public String getAd_splink() {
		return ad_splink;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_anchorid(long ad_anchorid) {
		this.ad_anchorid = ad_anchorid;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public void setAd_img_path(String ad_img_path) {
		this.ad_img_path = ad_img_path;
	}

	public void setAd_room_id(long ad_room_id) {
		this.ad_room_id = ad_room_id;
	}

	public void setAd_show_time(int ad_show_time) {
		this.ad_show_time = ad_show_time;
	}

	public void setAd_splink(String ad_splink) {
		this.ad_splink = ad_splink;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
