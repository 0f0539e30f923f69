/*
 * Static helpers that cut strings and byte buffers at the first NUL, remove duplicates from lists
 * in place, decode raw-resource bitmaps, toggle full-screen mode, darken colors and build a
 * UserInfo from keyed fields of a ConfigReader. The helpers do not call one another. parseUserInfo
 * is the only one that touches shared state: it updates the level in AppStatus.m_UserInfo when the
 * parsed user is the current one.
 */
package happy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import happy.application.AppStatus;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.entity.UserInformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonUtil {
	public static String cutAtNull(String content) {
		if (content == null)
			return null;

		char[] temp = content.toCharArray();
		StringBuffer sb = new StringBuffer();
		char t;
		for (int i = 0; i < temp.length; i++) {
			t = temp[i];
			// Character.hashCode is the char value itself, so this test holds only for the NUL
			// character.
			if (Character.valueOf(t).hashCode() == 0) {
				break;
			}
			sb.append(t);
		}
		String result = sb.toString();
		result = result.trim();
		return result;
	}

	public static String bytesToString(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return "";

		int len = bytes.length;
		// real keeps the full length, so the slots after a zero byte stay zero and decode to NUL
		// characters. trim strips those, because it removes every character up to the space
		// character from both ends.
		byte[] real = new byte[len];
		for (int i = 0; i < len; i++) {
			if (bytes[i] == 0) {
				break;
			}
			real[i] = bytes[i];
		}
		String result = "";
		try {
			result = new String(real, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			result = "";
		}

		return result;
	}

	/**
	 * Keeps the first occurrence of each element in its original order, judged by equals and
	 * hashCode, and writes the result back into the same list object. A null list throws.
	 */
	public static <E> void removeDuplicates(List<E> aLsE) {

		/** 利用 HashSet 元素不允许重复的特点来去重复 */
		Set<E> hs = new HashSet<E>();
		/** 最终数据 */
		List<E> lsEResult = new ArrayList<E>();

		for (E e : aLsE) {
			// add returns false for an element already seen, so only first occurrences reach the
			// result: [a, b, a, c] becomes [a, b, c].
			if (hs.add(e)) {
				lsEResult.add(e);
			}
		}
		/** 清空原先list */
		aLsE.clear();
		aLsE.addAll(lsEResult);
		/** 清空辅助类 */
		hs.clear();
		lsEResult.clear();
	}

	/**
	 * RGB_565 stores two bytes per pixel and drops alpha. The stream is closed after decoding, and
	 * the result is null when the data cannot be decoded.
	 */
	public static Bitmap decodeRawBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream inputStream = context.getResources()
				.openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void setFullScreen(Activity fragmentActivity, boolean fullScreen) {
		Window window = fragmentActivity.getWindow();
		WindowManager.LayoutParams layoutParams;
		if (fullScreen) {
			layoutParams = window.getAttributes();
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(layoutParams);
		} else {
			layoutParams = window.getAttributes();
			layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(layoutParams);
		}

	}

	/**
	 * Any exception in the outer try is logged, and the partly filled object is still returned.
	 * Fields after the failing step keep their defaults, and the method never returns null.
	 */
	public static UserInfo parseUserInfo(ConfigReader reader) {
		UserInfo user = new UserInfo();
		try {
			user.SetID(reader.getValue("ID"));
			user.setM_sUserPhoto(reader.getValue("PW"));
			String username = reader.getValue("UN");
			if (!TextUtils.isEmpty(username)) {
				byte[] decoded = Base642.decode(username);
				username = new String(decoded,
							StandardCharsets.UTF_8);
				user.SetUserName(username);
			}
			String nicename = reader.getValue("UNUTF8");
			if (!TextUtils.isEmpty(nicename)) {
				byte[] decoded = Base642.decode(nicename);
				nicename = new String(decoded,
							StandardCharsets.UTF_8);
				user.SetName(nicename);
			}
			String realname = reader.getValue("RN");
			if (!TextUtils.isEmpty(realname)) {
				byte[] decoded = Base642.decode(realname);
				realname = new String(decoded,
							StandardCharsets.UTF_8);
				user.SetRealName(realname);
			}
			String province = reader.getValue("PRO");
			String city = null;
			user.setProvince(province);
			// For these six listed province names the province also serves as the city, so CITY is
			// not read. A null PRO makes contains throw, which ends parsing.
			if (province.contains("北京") || province.contains("上海")
					|| province.contains("天津") || province.contains("重庆")
					|| province.contains("香港") || province.contains("澳门")) {
				city = province;
			} else {
				city = reader.getValue("CITY");
			}
			user.setCity(city);

			String s = reader.getValue("ML");
			if (TextUtils.isEmpty(s))
				user.setSependLevel(0);
			else
				user.setSependLevel(Integer.parseInt(s));

			s = reader.getValue("RO");
			// Any non-empty RO value sets 1, whatever its content.
			if (TextUtils.isEmpty(s))
				user.setIsRO(0);
			else
				user.setIsRO(1);

			user.SetSex(reader.getValue("SX"));
			try {
				String rankLvs = reader.getValue("LVS");
				if (!TextUtils.isEmpty(rankLvs)) {
					// Only a LVS list containing 9999 between semicolons, such as "3;9999;12",
					// sets rank type 5 and rank level 9999. The inner try keeps a failure here
					// from stopping the INFO and LVSM parsing.
					if (rankLvs.indexOf(";9999;") != -1) {
						user.m_nRankType = 5;
						user.m_nRankLv = 9999;
					}
				}
			}catch (Exception e){
				LogUtil.error("SDK_Sample.Util","构造用户信息 称谓获取失败");
			}


			String info = reader.getValue("INFO");
			// INFO is a '#'-separated record read by position. Indices up to 14 must exist, so a
			// record with fewer than 15 fields throws and stops parsing. Index 22 is read only
			// when present.
			String[] a = info.split("#");
			user.SetLeader(Integer.valueOf(a[0]));
			user.SetLevel(Integer.valueOf(a[1]));
			UserInfo myUserInfo = AppStatus.m_UserInfo;
			// When the parsed user is the logged-in user, its level is copied into the shared
			// AppStatus.m_UserInfo.
			if (user.GetID().equals(myUserInfo.GetID())) {
				myUserInfo.SetLevel(user.GetLevel());
			}
			user.SetIsVip(Integer.valueOf(a[2]));
			user.SetStopTextTalk(a[4].equals("1"));
			user.setSpecialType(a[5]);
			user.SetSealIndex(a[6]);
			user.setSealTime(a[7]);
			user.setIsOnline(a[9]);
			user.SetUserSpecial(Integer.valueOf(a[10]));
			if (a[14].equals("1")) {
				user.SetUserGuest(true);
			} else {
				user.SetUserGuest(false);
			}

			// 主播身份
			if (a.length > 22) {
				
				user.setHostidx(Integer.valueOf(a[22]));
			}

			s = reader.getValue("LVSM");
			if (user.getIntID() == UserInformation.getInstance().getUserId())
				LogUtil.error("SDK_Sample.Util","myuserEffect: "+ s);
			Log.i("SDK_Sample.Util", "structureUserInfo: " + s);
			if (!TextUtils.isEmpty(s)) {

				// A trailing ';' is removed before splitting, so "glow;halo;" gives glow and halo.
				// Each name is looked up through BaseConfigNew, and names with no matching effect
				// are skipped.
				if (s.endsWith(";"))
					s = s.substring(0, s.length() - 1);
				String[] names = s.split(";");
				for (String effectName : names) {
					LogUtil.debug("SDK_Sample.Util","effect -- " + effectName);
					UserEffect effect = BaseConfigNew
							.getUserEffect(AppStatus.mContext, effectName);
					LogUtil.debug("SDK_Sample.Util","实体 user effect=>" + (effect == null ? "null" : effect.toString()));
					if (effect != null) {
						user.userEffectList.add(effect);
					}

				}
			}

			if (user.getIntID() == UserInformation.getInstance().getUserId())
				LogUtil.error("SDK_Sample.Util","myuserEffect: "+ user.userEffectList);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("SDK_Sample.Util","解析用户属性出异常");
		}

		return user;

	}

	/**
	 * HSVToColor(float[]) returns a fully opaque color, so the alpha of the input is not kept.
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] += 0.1f; // More saturation.
		hsv[2] -= 0.1f; // Darker.
		return Color.HSVToColor(hsv);
	}
}
