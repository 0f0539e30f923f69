/*
 * Collects device and app details at construction and packs them into a request payload. The
 * constructor fills the device fields first, then builds key as a JSON string of them. It then
 * derives sigh from key through MyToken, and builds cipher from key and sigh, so this order must
 * be kept. IMEI, MAC address, OS release and model each come from the SpHelper cache when present,
 * otherwise from the system. A non-empty system value is written back to the cache for later runs.
 */
package com.zalveren.live.surface.dao;

import Decoder.b;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import happy.util.SpHelper;
import com.livejni.MyToken;
import com.zalveren.live.LiveApplication;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoBean implements Serializable {
	private static final long serialVersionUID = -2604950340646820674L;

	public String Imei;
	public String mac;

	public String deviceModel;
	public String osVersion;
	public int softVersion;
	public String key;
	public String sigh;

	public int uid;
	public int type;
	public String code;

	public String cipher;

	public BaseInfoBean(int uid, int type) {
		this.uid = uid;
		this.type = type;
		mac = getMac();
		Imei = getImei();

		deviceModel = getModel();

		osVersion = getRelease();

		softVersion = getSoftVersion();

		code = getCode();

		key = getKey();

		sigh = getSigh();

		cipher = getCipher();
	}

	/**
	 * When both the cache and TelephonyManager give nothing, the second cache read returns
	 * whatever getString3 yields for a missing key with a null default.
	 */
	private String getImei() {
		String imei = SpHelper.getString3("imei", null);
		if (TextUtils.isEmpty(imei)) {
			TelephonyManager mTm = (TelephonyManager) LiveApplication.instance
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTm.getDeviceId();

			if (TextUtils.isEmpty(imei)) {
				imei = SpHelper.getString3("imei", null);

			} else {
				SpHelper.putString("imei", imei);
			}
		}

		return imei;
	}

	private String getMac() {
		String mac = SpHelper.getString3("mac", null);
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifiManager = (WifiManager) LiveApplication.instance
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			mac = wifiInfo.getMacAddress();
			if (TextUtils.isEmpty(mac)) {
				mac = SpHelper.getString3("mac", null);

			} else {
				SpHelper.putString("mac", mac);
			}

		}

		return mac;
	}

	private String getRelease() {
		String release = SpHelper.getString3("release", null);
		if (TextUtils.isEmpty(release)) {
			release = Build.VERSION.RELEASE;

			if (TextUtils.isEmpty(release)) {
				release = SpHelper.getString3("release", null);

			} else {
				SpHelper.putString("release", release);
			}
		}

		return release;
	}

	private String getModel() {
		// The model is cached under the key "mode"; renaming it would ignore values already
		// stored.
		String model = SpHelper.getString3("mode", null);
		if (TextUtils.isEmpty(model)) {
			model = Build.MODEL;

			if (TextUtils.isEmpty(model)) {
				model = SpHelper.getString3("mode", null);

			} else {
				SpHelper.putString("mode", model);
			}
		}

		return model;
	}

	private int getSoftVersion() {
		// Fixed at 151 regardless of the installed package.
		return 151;
	}

	private String getKey() {
		// A JSONException stops the puts and leaves a partial object. Any change to these names or
		// values also changes sigh and cipher, which are derived from this text.
		JSONObject key = new JSONObject();
		try {
			key.put("deviceModel", deviceModel);
			key.put("osVersion", osVersion);
			key.put("Imei", Imei);
			key.put("mac", mac);
			key.put("type", type);
			key.put("uid", uid);
			key.put("code", code);
			key.put("softVersion", softVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return key.toString();
	}

	private String getSigh() {
		String sigh = MyToken.instance().getMyToken(key);

		return sigh;
	}

	private String getCipher() {
		// Joins the values as key + "&sign=" + sigh and passes the result through b.a and then
		// b.b. It then strips newlines and URL-encodes as UTF-8. If a step throws, the value from
		// the last completed step is returned.
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("&sign=");
		sb.append(sigh);

		String cipher = sb.toString();

		try {

			cipher = b.b(b.a(cipher));
			cipher = cipher.replace("\n", "");
			cipher = URLEncoder.encode(cipher, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipher;
	}

	private String getCode() {
		return LiveApplication.channelCode;
	}
}
