/*
 * Static cache over Android SharedPreferences. Each named file's SharedPreferences and Editor are
 * created on first use and kept in maps keyed by file name; the typed get helpers read through the
 * cached instance and the put helpers write through the cached editor. init must run before any
 * other call, because it sets the context and creates both maps.
 */
package happy.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefsHelper {
	private static HashMap<String, SharedPreferences> sharedPrefsMap;
	private static HashMap<String, SharedPreferences.Editor> editorMap;

	private static Context appContext;

	public static void init(Context context) {
		appContext = context;
		sharedPrefsMap = new HashMap<String, SharedPreferences>();
		editorMap = new HashMap<String, SharedPreferences.Editor>();
	}

	protected static SharedPreferences.Editor getEditor(String prefsName) {
		SharedPreferences.Editor editor;
		editor = editorMap.get(prefsName);
		if (editor == null) {
			// Created from the cached SharedPreferences on the first write to this file name, then
			// reused by every later write to the same file.
			editor = getPrefs(prefsName).edit();
			editorMap.put(prefsName, editor);
		}
		return editor;
	}

	private static SharedPreferences getPrefs(String prefsName) {
		SharedPreferences sp = sharedPrefsMap.get(prefsName);
		if (sp == null) {
            sp = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			sharedPrefsMap.put(prefsName, appContext.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE));
		}
		return sp;
	}

	public static String getString2(String prefsName, String name, String def) {
		return getPrefs(prefsName).getString(name, def);
	}

	public static void putString2(String prefsName, String name, String value) {
		// apply changes the in-memory values at once and writes to disk in the background, so a
		// following get sees the new value without waiting for the disk.
		getEditor(prefsName).putString(name, value).apply();
	}

	public static boolean getBoolean2(String prefsName, String name, boolean def) {
		return getPrefs(prefsName).getBoolean(name, def);
	}

	public static void putBoolean2(String prefsName, String name, boolean value) {
		getEditor(prefsName).putBoolean(name, value).apply();
	}

	public static long getLong2(String prefsName, String name, long def) {
		return getPrefs(prefsName).getLong(name, def);
	}

	public static void putLong2(String prefsName, String name, long value) {
		getEditor(prefsName).putLong(name, value).apply();

	}

	public static int getInt2(String prefsName, String name, int def) {
		return getPrefs(prefsName).getInt(name, def);
	}

	public static void putInt2(String prefsName, String name, int value) {
		getEditor(prefsName).putInt(name, value).apply();
	}

	public static void clearPrefs(String prefsName) {
		// Unlike the put helpers, clear uses commit, which blocks until the emptied file is
		// written to disk.
		getEditor(prefsName).clear().commit();
	}
}
