/*
 * Reports whether the mobile or Wi-Fi network is in any state other than disconnected, using
 * ConnectivityManager's per-type NetworkInfo.
 */
package happy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/** 检查网络是否存在
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo internetInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 3g或2g
		NetworkInfo wifiInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi

		// When there is no mobile network info, Wi-Fi alone decides. Otherwise the result is false
		// only when both networks are disconnected, so a state such as CONNECTING counts as
		// available.
		if (internetInfo == null) {

			if (wifiInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				return false;
			}

		} else {
			if (internetInfo.getState().equals(NetworkInfo.State.DISCONNECTED)
					&& wifiInfo.getState().equals(
							NetworkInfo.State.DISCONNECTED)) {
				return false;
			}

		}
		return true;
	}
}
