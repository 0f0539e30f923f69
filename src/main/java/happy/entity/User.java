/*
 * Serializable account profile, built directly from login values or parsed from a JSON object.
 */
package happy.entity;

import happy.application.AppStatus;
import happy.exception.NetAPIException;
import happy.util.Utility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 2360181110666884284L;
	public long id;
	public String login_name;
	public String screen_name;
	public String password;

	public Date birthday;

	public int gender;

	public String province;

	public String city;

	public String status;


	public Date vip_expirationDate;

	public int level;

	public long point;

	public long scores;

	public long atCount;

	public long atState;

	public long fansCount;

	public String photo = null;

	public int isguest = 0;

	public User() {

	}

	public User(String loginname, String password, long userIdx, int isguest) {
		this.login_name = loginname;
		this.password = password;
		this.id = userIdx;
		this.isguest = isguest;
	}

	public User(String loginname, String password, long userIdx) {
		this.login_name = loginname;
		this.password = password;
		this.id = userIdx;
	}

	/**
	 * id, login_name, birthday, gender, province, city, status, expiration_date, level and photo
	 * are required. A missing one raises NetAPIException, whose message includes the whole JSON
	 * text. The counters fall back to 0, and screen_name stays null when absent. Dates are parsed
	 * by Utility.parseDate with the two patterns shown.
	 */
	public User(JSONObject jsonObject) throws NetAPIException {
		try {
			id = jsonObject.getLong("id");
			login_name = jsonObject.getString("login_name");
			if (!jsonObject.isNull(
			        "screen_name"))
				screen_name = jsonObject.getString("screen_name");

			birthday = Utility.parseDate(jsonObject.getString("birthday"), "yyyyMMdd");
			gender = jsonObject.getInt("gender");
			// Side effect: the parsed gender is also written to the shared AppStatus.m_UserInfo,
			// so parsing any account's JSON changes that global object.
			AppStatus.m_UserInfo.SetSex(gender);
			province = jsonObject.getString("province");
			city = jsonObject.getString("city");
			status = jsonObject.getString("status");
			vip_expirationDate = Utility.parseDate(jsonObject.getString("expiration_date"), "yyyy-MM-dd HH:mm:ss");
			level = jsonObject.getInt("level");
			point = jsonObject.optLong("point", 0L);
			scores = jsonObject.optLong("ownscore", 0L);
			atCount = jsonObject.optLong("atCount", 0L);
			atState = jsonObject.optLong("atState", 0L);
			fansCount = jsonObject.optLong("fansCount", 0L);
			photo = jsonObject.getString("photo");
		} catch (JSONException e) {
			throw new NetAPIException(e.getMessage() + ":" + jsonObject.toString(), e);
		}
	}

	@Override
	public String toString() {
		// The password is printed only as "***" when set, or as null when not.
		return "User [id=" + id + ", login_name=" + login_name + ", screen_name" + "=" + screen_name + ", birthday=" + birthday + ", gender=" + gender + ", province=" +
				province + ", city=" + city + ", status=" + status +
				", vip_expirationDate=" + vip_expirationDate + ", level=" + level + ", point=" + point
				+ ", scores=" + scores + ", atCount=" + atCount + ", atState=" + atState
				+ ", fansCount=" + fansCount + ", photo=" + photo + ", isguest=" + isguest +
				", password=" + (password == null ? null : "***") +"]";
	}

}
