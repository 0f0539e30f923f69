/*
 * Persists single objects with Java serialization, one object per file, and fills the shared
 * AppStatus.cocosIDSp table that maps effect IDs to cocos IDs. readObject and writeObject log and
 * swallow every error; the blacklist helpers apply them to the file named blacklist in the app's
 * files directory.
 */
package happy.util;

import android.content.Context;

import happy.application.AppStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectStore {
	// 反序列化对象
	public static Object readObject(Context context, String FILE_NAME, File FILE_DIR) {
		FileInputStream in = null;
		ObjectInputStream objIn = null;
		Object temp = null;
		try {
			File file = new File(FILE_DIR, FILE_NAME);
			// A missing file yields null, the same result as a read failure, so callers cannot
			// tell the two apart.
			if (!file.exists()) {
				return null;
			}
			in = new FileInputStream(file);
			objIn = new ObjectInputStream(in);
			temp = objIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(in!=null)in.close();
				if(objIn!=null)objIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	public static void writeObject(Context context, Object object, String FILE_NAME, File FILE_DIR) {
		FileOutputStream out = null ;
		ObjectOutputStream objOut = null;
		try {
			File file = new File(FILE_DIR, FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so each write replaces the whole previous
			// object.
			out = new FileOutputStream(file);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(object);
			objOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(objOut!=null)objOut.close();
				if(out!=null)out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static void loadCocosIds(JSONObject modelJSon){
		// Clears first so IDs absent from the new list no longer resolve; optInt yields 0 for a
		// missing field.
		AppStatus.cocosIDSp.clear();
		JSONArray array = modelJSon.optJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject cocosJson = array.optJSONObject(i);
			LogUtil.debug("",cocosJson.optInt("effectID")+ " == "+ cocosJson.optInt("cocosID"));
			AppStatus.cocosIDSp.put(cocosJson.optInt("effectID"), cocosJson.optInt("cocosID"));
		}
	}
	public static int getCocosId(int effectId){
		// Returns 0 both when no table is loaded and when effectId has no entry.
		if (AppStatus.cocosIDSp.size() == 0)return  0;
		return AppStatus.cocosIDSp.get(effectId,0);
	}
	// 黑名单列表：保存在应用私有目录，未保存过时读出 null
	public static Object readBlackList(Context context) {
		return readObject(context, "blacklist", context.getFilesDir());
	}
	public static void saveBlackList(Context context, Object blackList) {
		writeObject(context, blackList, "blacklist", context.getFilesDir());
	}
}
