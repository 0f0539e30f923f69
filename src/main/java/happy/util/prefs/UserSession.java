/*
 * Holds the current user's login state in static fields and mirrors it to the SharedPreferences
 * file shuijing_user through PrefsHelper. Setters update the field and the file together. Getters
 * return the field and fall back to the file when the field is empty, so values survive a restart.
 * The file also stores per-day flags, usage time and the secret-chat switch; clearUserSession
 * wipes both the file and the fields.
 */
package happy.util.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import happy.util.CryptoUtil;
import happy.util.DateUtil2;
import happy.util.LogUtil;

public class UserSession {
	private static String loginAccount;
	private static String loginToken;
	private static String loginPassword;
	/**
	 * Computed once when the class loads, so it keeps that day's date. hasShownToday and markToday
	 * format the date on every call instead.
	 */
	public static final String today = DateUtil2.getInstance().formatNow("yyyy-MM-dd");
	private static String userIdx;

	public static void saveLogin(String account, String password, String token) {
		setLoginAccount(account);
		setLoginPassword(password);
		setLoginToken(token);
	}


	public static String getLoginAccount() {
		// The stored value is returned but not cached, so until setLoginAccount runs the field
		// stays empty and every call reads the file again. The password and token getters behave
		// the same way.
		if (TextUtils.isEmpty(loginAccount))
			return PrefsHelper.getString2("shuijing_user", "login_account", "");
		return loginAccount;
	}

	public static void setLoginAccount(String loginAccount) {
		UserSession.loginAccount = loginAccount;
		PrefsHelper.putString2("shuijing_user", "login_account", loginAccount);
	}

	private static void setLoginToken(String loginToken) {
		UserSession.loginToken = loginToken;
		PrefsHelper.putString2("shuijing_user", "login_token", loginToken);
	}

	public static void setUserIdx(String idx) {
		UserSession.userIdx = idx;
		PrefsHelper.putString2("shuijing_user", "idx", idx);
	}

	public static void setLoginPassword(String loginPassword) {
		UserSession.loginPassword = loginPassword;
		PrefsHelper.putString2("shuijing_user", "login_password", loginPassword);
	}


	public static void setVideoPlayKey(String userName) {
		PrefsHelper.putString2("shuijing_user", "videoPlayKey", userName);
	}

	public static String getUserIdx() {
		if (TextUtils.isEmpty(userIdx))
			userIdx = PrefsHelper.getString2("shuijing_user", "idx", "0");
		return userIdx;
	}

	public static int getUserIdxInt() {
		if (TextUtils.isEmpty(userIdx))
			userIdx = getUserIdx();
		// Integer.valueOf throws NumberFormatException if the saved idx is not a decimal integer.
		return Integer.valueOf(userIdx);
	}

	public static String getLoginPassword() {
		if (TextUtils.isEmpty(loginPassword))
			return PrefsHelper.getString2("shuijing_user", "login_password", "");
		return loginPassword;
	}


	/**
	 * 是否能开启秘聊功能
	 */
	public static boolean isCanSecret() {
		return PrefsHelper.getBoolean2("shuijing_user", "isCanSecret", false);
	}




	public static boolean hasShownToday() {
		// The key is the current date formatted as yyyy-MM-dd, so each day gets its own flag, and
		// a new day reads false until markToday runs.
		return PrefsHelper.getBoolean2("shuijing_user", DateUtil2.getInstance().formatNow("yyyy-MM-dd"), false);
	}

	public static void markToday() {
		PrefsHelper.putBoolean2("shuijing_user", DateUtil2.getInstance().formatNow("yyyy-MM-dd"), true);
	}

	public static long getUseTime() {
		return PrefsHelper.getLong2("shuijing_user", "UseTime", 0);
	}

	/**
	 * 由时间戳、用户idx和登录token拼接后加密生成的凭证，失败时返回缓存的token
	 */
	public static String getEncryptedToken() {
		if (TextUtils.isEmpty(loginToken)) {
			loginToken = getLoginToken();
		}
		try {
			// For example, with idx 42 and token abc, the plain text is the current time in
			// milliseconds followed by _42_abc. It is triple-DES encrypted and Base64 encoded, and
			// the leading timestamp makes each call return a different string.
			String token = System.currentTimeMillis() + "_" + getUserIdx() + "_" + getLoginToken();
			byte[] des = CryptoUtil.tripleDesEncrypt(token);
			String key = new String(CryptoUtil.base64Encode(des));
			return key;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		// Reached only when encryption or encoding throws; the plain login token loaded above is
		// returned instead.
		return loginToken;
	}

	public static String getLoginJson() {
		return PrefsHelper.getString2("shuijing_user", "loginJson", "");
	}

	public static String getLoginToken() {
		if (TextUtils.isEmpty(loginToken)) {
			return PrefsHelper.getString2("shuijing_user", "login_token", "");
		}
		return loginToken;
	}


	public static void setUseTime(long useTime) {
		PrefsHelper.putLong2("shuijing_user", "UseTime", useTime);
	}

	/**
	 * 设置是否能开启秘聊
	 */
	public static void setCanSecret(boolean canSecret) {
		PrefsHelper.putBoolean2("shuijing_user", "isCanSecret", canSecret);
	}

	/**
	 *清除缓存

	 */
	public static void clearUserSession() {
		PrefsHelper.clearPrefs("shuijing_user");
		// With the fields nulled, the getters read the now empty file, so they return "" and
		// getUserIdx returns "0".
		loginAccount = loginToken = loginPassword = userIdx = null;
	}

	/**
	 * 保存isFamily标志
	 *
	 */
	public static void setFamily(boolean f) {
		PrefsHelper.putBoolean2("shuijing_user", "isFamily", f);
	}

	/**
	 *移除当前缓存的Key
	 *
	 * @param key key
	 */
	public static void removeUserKey(String key) {
		SharedPreferences.Editor editor = PrefsHelper.getEditor("shuijing_user");
		editor.remove(key).apply();
	}
}
