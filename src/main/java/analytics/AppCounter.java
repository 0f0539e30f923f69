/*
 * Sends usage statistics to a server as HTTP GET requests on a dedicated background thread.
 * Callers use record or recordWithExtra, which start the thread on first use and post a Message
 * whose what field is the report type. The handler passes each message to sendReport, which builds
 * a URL from device and app state in AppStatus, adds parameters that depend on the type, and sends
 * it while ignoring the response. Nothing is sent when no MAC is known, and exceptions raised
 * while sending are logged rather than thrown.
 */
package analytics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import happy.application.AppStatus;
import happy.https.HttpManager;
import happy.util.ApiUrls;
import happy.util.DeviceInfo;
import happy.util.LogUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AppCounter {

	private static HandlerThread handlerThread;
	private static Handler handler;

	private static int pendingInt;
	private static String pendingString;

	/**
	 * Creates the thread and a handler bound to its looper, so building and sending each report
	 * runs off the caller's thread; calling it again replaces both static fields.
	 */
	public static void initHandler() {
		handlerThread = new HandlerThread("appcounter");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					sendReport(msg);
				} catch (Exception e) {
					LogUtil.error("AppCounter", e.toString());
				}

			}
		};
	}

	/**
	 * Returns without sending when MAC is null or empty, so reports queued before it is known are
	 * dropped.
	 */
	static void sendReport(Message msg) {
		String mac = AppStatus.MAC;
		if (mac == null || "".equals(mac)) {
			return;
		}
		String phone = "android";
		String canal = AppStatus.ChannelCode;
		String series = DeviceInfo.getDeviceModel();
		// The model name goes through a bytes and String round trip in the platform default
		// charset before URL encoding.
		series = URLEncoder.encode(new String(series.getBytes()));
		String version = URLEncoder.encode(AppStatus.versionName);
		String systype = URLEncoder.encode(Build.VERSION.RELEASE);
		String phonebrand = URLEncoder.encode(Build.BRAND);
		String gpsinfo = URLEncoder.encode(AppStatus.city + AppStatus.province);
		String network = URLEncoder.encode(String.valueOf(AppStatus.netType));
		String networkserver = "";
		if (AppStatus.yyShop != null) {
			networkserver = URLEncoder.encode(AppStatus.yyShop);
		}
		String imei = AppStatus.IMEI;

		// The base URL carries every device field; the switch then adds to it by type, for example
		// type 6 with logintime 90,500 ms in the past appends time=90.
		int type = msg.what;
		String url = ApiUrls.getStatisticUrl() + "?type=" + type + "&mac=" + mac
				+ "&phone=" + phone + "&canal=" + canal + "&series="
				+ series + "&version=" + version+ "&systype=" + systype
				+ "&phonebrand=" + phonebrand + "&gpsinfo=" + gpsinfo
				+ "&network=" + network + "&networkserver=" + networkserver
				+ "&imei=" + imei;
		switch (type) {
		case 1:
			break;
		case 3:
		case 4:
		case 5:
			url = url + "&idx=" + AppStatus.MYID;
			break;
		case 6:
			Long now = System.currentTimeMillis();
			url = url + "&idx=" + AppStatus.MYID + "&time="
					+ (now - AppStatus.logintime) / 1000;
			// Clears the stored start time once its elapsed seconds have been added to the URL.
			AppStatus.logintime =  0;
			break;
		case 9:
			// 此类型的地址完全由消息携带的参数和内容生成
			String[] parts = (String[]) msg.obj;
			// The URL is built only from the message: obj is the {extraString, exception} array
			// and arg1 is the extraInt set in recordWithExtra.
			url = ApiUrls.buildExceptionUrl(parts[0], msg.arg1, parts[1]);
			break;
		default:
			break;
		}
		// Both callbacks are empty, so success or failure of the request has no effect.
		HttpManager.getOther(url, new HttpManager.JsonCallback() {
			@Override
			public void onSuccess(JSONObject object) {
			}

			@Override
			public void onFailure() {
			}
		});
	}

	public static void record(int type) {
		recordWithExtra(type, null, 0, null);
	}

	/**
	 * Starts the handler lazily. Extras are sent only when exception is non-null; otherwise the
	 * message carries only the type.
	 */
	public static void recordWithExtra(int type, String extraString,
			int extraInt, String exception) {
		if (handler == null) {
			initHandler();
		}
		if (exception != null) {
			pendingString = extraString;
			pendingInt = extraInt;
			handler.obtainMessage(type, extraInt, 0,
					new String[] { extraString, exception }).sendToTarget();
		} else {
			handler.obtainMessage(type).sendToTarget();
		}
	}
}
