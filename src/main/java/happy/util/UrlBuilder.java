/*
 * Appends the shared query parameters for AV requests to a URL. It takes identity, device and
 * version values from AppStatus, plus the login token and live key, and adds a signature that
 * changes daily.
 */
package happy.util;

import android.content.Context;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.util.prefs.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class UrlBuilder {

	/**
	 * 拼接AV系列通用参数
	 */
	public static String appendCommonParams(Context context, String url) {
		if (url == null)
			return "";
		String append = "";

		String key = "SIGN_KEY_PLACEHOLDER";
		String mac = AppStatus.MAC;

		String time = Utility.formatDate(new Date(), "yyyyMMdd");
		// MD5 is applied twice, upper-cased each time, over MAC + key + today's yyyyMMdd date.
		String sign = Md5Util.md5(mac + key + time).toUpperCase();
		sign = Md5Util.md5(sign).toUpperCase();

		append += "isandroid=1";
		// Each parameter is added only when its name is not already a substring of the URL, so
		// pkey= also counts as key=. isandroid and isAli are always added.
		if (!url.contains("uid=")) {
			append += "&uid=" + AppStatus.MYID;
		}

		if (!url.contains("udid=")) {
			append += "&udid=" + AppStatus.MAC;
		}

		if (!url.contains("sign=")) {
			append += "&sign=" + sign;
		}

		if (!url.contains("key=")) {
			append += "&key=" + LiveSettings.getLiveKey();
		}

		if (!url.contains("uidnew=")) {
			append += "&uidnew=" + encode(AppStatus.m_UserInfo.GetUserName());
		}

		if (!url.contains("useridx")) {
			append += "&useridx=" + AppStatus.m_UserInfo.getIntID();
		}

		if (!url.contains("uidxnew")) {
			append += "&uidxnew=" + AppStatus.m_UserInfo.getIntID();
		}

		if (!url.contains("pwd=")) {
			append += "&pwd=" + AppStatus.getUserInfo().GetPassword().toLowerCase();
		}
		if (!url.contains("bundle=")) {
			append += "&bundle=" + AppStatus.packageName;
		}
		if (!url.contains("version=")) {
			append += "&version=" + AppStatus.versionName;
		}

		if (!url.contains("token=")) {
			append += "&token=" + encode(UserSession.getLoginToken());
		}

		if (!url.contains("anchorID=")) {
			append += "&anchorID=" + AVConfig.peerid;
		}
		append += "&isAli=1";
		if (url.contains("?")) {
			return url + "&" + append;
		} else {
			return url + "?" + append;
		}

	}

	/**
	 * Encodes as UTF-8. A null value becomes the text "null" through String.valueOf.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
