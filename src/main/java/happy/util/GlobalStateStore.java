/*
 * Saves a chosen set of AppStatus fields and restores them. saveGlobalState uses buildGlobalJson
 * to write them as JSON wrapped under "global", and stores that string under the Properties key
 * "global" in the private file global.txt. restoreGlobalState reads the string back through
 * loadGlobalValue and copies each value onto AppStatus. The context is static and set by the
 * constructor, so an instance must be built before either call, and the application context must
 * be an AppStatus.
 */
package happy.util;

import android.content.Context;
import android.text.TextUtils;

import happy.application.AppStatus;
import happy.entity.Attribute;
import happy.entity.Room;
import happy.entity.UserInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 应用全局变量持久化工具
 * 
 */
public class GlobalStateStore {

	/**
	 * Static, so each new instance replaces the context for every existing instance too.
	 */
	private static Context appContext;

	public GlobalStateStore(Context context) {
		appContext = context;
	}

	// 备份所有全局变量
	private String buildGlobalJson(Context context) {
		// 没有用户信息或设置属性时不备份
		if ((((AppStatus) (context.getApplicationContext())).m_UserInfo == null)
				|| (((AppStatus) (context.getApplicationContext())).setAttribute == null))
			return null;

		// Declared outside the try so the log below can report its key count even if building
		// fails part-way.
		JSONObject json = new JSONObject();
        // Stays null if any exception is thrown, and the caller then writes nothing.
        String backupjson = null;
        try {
            // 当前用户信息
            json.put("m_Logined",((AppStatus) (context.getApplicationContext())).isLogined);
            JSONObject UserInfo = new JSONObject();
            UserInfo.put("m_sID",((AppStatus)context.getApplicationContext()).m_UserInfo.GetID());
            UserInfo.put("m_sUserName",((AppStatus)context.getApplicationContext()).m_UserInfo.GetUserName());
            UserInfo.put("m_sPassword",((AppStatus)context.getApplicationContext()).m_UserInfo.GetPassword());
            UserInfo.put("m_sName", ((AppStatus)context.getApplicationContext()).m_UserInfo.m_sName);
            json.put("m_UserInfo",UserInfo);

            json.put("MYID",((AppStatus)context.getApplicationContext()).MYID);


            // 房间信息
            JSONObject room = null;
            // When there is no room, null is put below; org.json's put with a null value removes
            // the key, so restore finds no INTENT_ROOM and keeps the current room.
            if (AppStatus.INTENT_ROOM != null) {
                room = new JSONObject();
                room.put("rid", AppStatus.INTENT_ROOM.rid);
                room.put("title", AppStatus.INTENT_ROOM.title);
                room.put("ip", AppStatus.INTENT_ROOM.ip);
                room.put("port", AppStatus.INTENT_ROOM.port);
            }

            json.put("INTENT_ROOM", room);

            // 设置属性
            JSONObject curSetAttribute = new JSONObject();
            curSetAttribute.put("roomVideo",((AppStatus)context.getApplicationContext()).setAttribute.roomVideo);
            curSetAttribute.put("roomVoice",((AppStatus)context.getApplicationContext()).setAttribute.roomVoice);
            curSetAttribute.put("receiveMsg",((AppStatus)context.getApplicationContext()).setAttribute.receiveMsg);
            curSetAttribute.put("msgSound",((AppStatus)context.getApplicationContext()).setAttribute.msgSound);
            curSetAttribute.put("msgShake",((AppStatus)context.getApplicationContext()).setAttribute.msgShake);
            json.put("setAttribute",curSetAttribute);

            // 游客Guest
            // Guest 的意思是没有登录的用户
            json.put("isGuest", !((AppStatus)context.getApplicationContext()).isLogined);
            json.put("isFirst", ((AppStatus)context.getApplicationContext()).isFirst);
            json.put("isEveryDayOpenFirst",((AppStatus)context.getApplicationContext()).isEveryDayOpenFirst);
            json.put("appRunningEnvironment",((AppStatus)context.getApplicationContext()).appRunningEnvironment);
            json.put("room_anchor", ((AppStatus)context.getApplicationContext()).room_anchor);
            // Written under "recommendID" from ChannelCode, but restoreGlobalState never reads
            // this key back.
            json.put("recommendID",((AppStatus) (context.getApplicationContext())).ChannelCode);
            json.put("myLoginNumber",((AppStatus) (context.getApplicationContext())).myLoginNumber);
            json.put("IMEI",((AppStatus) (context.getApplicationContext())).IMEI);

            // 把全局变量的值放到新的json对象里
            backupjson = new JSONStringer().object().key("global").value(json)
                    .endObject().toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // 不记录内容，其中含有密码
        LogUtil.debug("ApplicationUtil", "root keys:" + json.length());
        LogUtil.debug("ApplicationUtil", "result built:" + (backupjson != null));
        return backupjson;
	}

	// 备份全局变量
	public void saveGlobalState() {
		//拼接JSON字符串
		 String json = buildGlobalJson(appContext);
		 // Null means no user info or settings, or a build error; the existing file is then left
		 // as it was.
		 if (json != null) {
				FileOutputStream stream = null;
				try {
					// MODE_PRIVATE replaces the file, so each save overwrites the previous one in
					// full.
					stream = appContext.openFileOutput("global.txt", Context.MODE_PRIVATE);
					Properties prop = new Properties();
					prop.put("global", json);
					// store escapes the JSON text and adds a timestamp comment line, both undone
					// or skipped by load.
					prop.store(stream, "");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
                finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
	}

	// 还原备份的全局变量
	public boolean restoreGlobalState() {
		// loadGlobalValue returns "" when the file or key is missing, which becomes a false result
		// here.
		String json = loadGlobalValue("global");
		if (TextUtils.isEmpty(json))
			return false;
		// 不记录内容，其中含有密码
		LogUtil.debug("ApplicationUtil", "读全局变量 result length:" + json.length());
		try {
			// Only this constructor can throw JSONException in the try, since every later read
			// uses an opt getter; a false return therefore means no field was changed.
			JSONObject o = new JSONObject(json);
            JSONObject jsonObj = o.optJSONObject("global");
            ((AppStatus)(appContext.getApplicationContext())).isLogined=jsonObj.optBoolean("m_Logined");

            JSONObject jsonMyself = jsonObj.optJSONObject("m_UserInfo");
            // A missing user object leaves the current m_UserInfo in place rather than clearing
            // it.
            if (jsonMyself!=null)
            {
                ((AppStatus)(appContext.getApplicationContext())).m_UserInfo=new UserInfo();

                ((AppStatus)(appContext.getApplicationContext())).m_UserInfo.SetID(jsonMyself.optString("m_sID"));

                ((AppStatus)(appContext.getApplicationContext())).m_UserInfo.SetUserName(jsonMyself.optString("m_sUserName"));
                ((AppStatus)(appContext.getApplicationContext())).m_UserInfo.SetPassword(jsonMyself.optString("m_sPassword"));

                ((AppStatus)(appContext.getApplicationContext())).m_UserInfo.m_sName = jsonMyself.optString("m_sName");

            }

            ((AppStatus)(appContext.getApplicationContext())).MYID= jsonObj.optLong("MYID");

            //房间信息
            JSONObject jsonRoom = jsonObj.optJSONObject("INTENT_ROOM");
            // Absent when no room was saved (see the save side), so the current INTENT_ROOM is
            // kept.
            if (jsonRoom!=null)
            {
                ((AppStatus)(appContext.getApplicationContext())).INTENT_ROOM=new Room();
                ((AppStatus)(appContext.getApplicationContext())).INTENT_ROOM.rid=jsonRoom.optInt("rid");
                ((AppStatus)(appContext.getApplicationContext())).INTENT_ROOM.title = jsonRoom.optString("title");
                ((AppStatus)(appContext.getApplicationContext())).INTENT_ROOM.ip = jsonRoom.optString("ip");
                ((AppStatus)(appContext.getApplicationContext())).INTENT_ROOM.port = jsonRoom.optString("port");
            }

            //消息配置
            JSONObject jsonSetAttribute = jsonObj.optJSONObject("setAttribute");
            // A missing settings object keeps the current setAttribute.
            if (jsonSetAttribute!=null)
            {
               ((AppStatus)(appContext.getApplicationContext())).setAttribute=new Attribute();
                //用来依次给单独的对象赋值
                ((AppStatus)(appContext.getApplicationContext())).setAttribute.roomVideo = jsonSetAttribute.optBoolean("roomVideo");
                ((AppStatus)(appContext.getApplicationContext())).setAttribute.roomVoice = jsonSetAttribute.optBoolean("roomVoice");
                ((AppStatus)(appContext.getApplicationContext())).setAttribute.receiveMsg = jsonSetAttribute.optBoolean("receiveMsg");
                ((AppStatus)(appContext.getApplicationContext())).setAttribute.msgSound = jsonSetAttribute.optBoolean("msgSound");
                ((AppStatus)(appContext.getApplicationContext())).setAttribute.msgShake = jsonSetAttribute.optBoolean("msgShake");
            }

            // 是否 登陆的用户
            ((AppStatus)(appContext.getApplicationContext())).isLogined=!jsonObj.optBoolean("isGuest");

            ((AppStatus)(appContext.getApplicationContext())).isFirst= jsonObj.optBoolean("isFirst");
            ((AppStatus)(appContext.getApplicationContext())).isEveryDayOpenFirst=(jsonObj.optBoolean("isEveryDayOpenFirst"));
            ((AppStatus)(appContext.getApplicationContext())).appRunningEnvironment=((jsonObj.optBoolean("appRunningEnvironment")));
            ((AppStatus)(appContext.getApplicationContext())).room_anchor=jsonObj.optString("room_anchor");
            ((AppStatus)(appContext.getApplicationContext())).myLoginNumber = jsonObj.optInt("myLoginNumber");
            ((AppStatus)(appContext.getApplicationContext())).IMEI = jsonObj.optString("IMEI");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// True means a non-empty value was parsed, even if some keys were missing and took opt
		// defaults.
		return true;
	
	}
	
	/**
	 * 读属性配置
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	private String loadGlobalValue(String key) {
		FileInputStream stream = null;
		try {
			Properties prop = new Properties();
			stream = appContext.openFileInput("global.txt");
			prop.load(stream);
			// If "global" is missing, get returns null and toString throws; the generic catch
			// turns that into the "" below.
			String value = prop.get(key).toString();
			return value;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached after any failure; "" is treated by the caller as nothing saved.
		return "";
	}

}
