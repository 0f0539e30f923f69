/*
 * Stores settings and objects. The typed put and get methods go through the app's default
 * SharedPreferences, fetched lazily from AppStatus.mContext, and each put commits synchronously.
 * readSerializable and writeSerializable keep one object per private file using Java
 * serialization.
 */
package happy.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import happy.application.AppStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SpHelper {
	private static SharedPreferences prefs;

	/**
	 * AppStatus.mContext must be set before the first call, because the preferences are resolved
	 * once and cached in prefs.
	 */
	public static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(AppStatus.mContext);
		}
		return prefs;
	}

	public static String getString3(String Key, String defaultLable) {
		return getPrefs().getString(Key, defaultLable);
	}

	@SuppressWarnings("resource")
	public static Serializable readSerializable(String FILE_NAME) {
		Serializable s = null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(AppStatus.mContext.openFileInput(FILE_NAME));
			// Any failure, such as a missing file or a class mismatch, is swallowed and yields
			// null. The close in finally also runs when the stream was never opened, and its
			// exception is swallowed too.
			s = (Serializable) in.readObject();
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return s;
	}

	public static void putBoolean(String Key, Boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(Key, value);
		editor.commit();
		editor.clear();
	}

	public static void putString(String Key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(Key, value);
		editor.commit();
		editor.clear();
	}

	public static void putInt(String Key, Integer value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(Key, value);
		editor.commit();
		editor.clear();
	}

	public static int getInt3(String Key, int defaultLable) {
		return getPrefs().getInt(Key, defaultLable);
	}

	public static boolean getBoolean3(String Key, boolean defaultLable) {
		return getPrefs().getBoolean(Key, defaultLable);
	}

	public static void deleteFile(String FILE_NAME) {
		AppStatus.mContext.deleteFile(FILE_NAME);
	}

	public static void writeSerializable(Serializable objectValue, String FILE_NAME) {
		ObjectOutputStream out = null;
		try {
			// The old file is deleted first, and then openFileOutput with mode 0, which is private
			// mode, writes a fresh one.
			AppStatus.mContext.deleteFile(FILE_NAME);
			out = new ObjectOutputStream(AppStatus.mContext.openFileOutput(FILE_NAME, 0));

			out.writeObject(objectValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
