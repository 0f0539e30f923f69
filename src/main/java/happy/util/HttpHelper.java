/*
 * Sends GET and POST requests with async-http response handlers through the shared
 * HttpReplaceUtils.INSTANCE, so callers never create a client of their own. The overloads differ
 * only in handler type and in whether RequestParams are sent.
 */
package happy.util;

import com.loopj.android.http.HttpReplaceUtils;
import com.loopj.android.http.RequestParams;

/**
 * 发起http请求的统一途径
 */
public class HttpHelper {


	/**
	 * The two httpGet overloads are chosen by the static type of the handler argument; a
	 * JsonHttpResponseHandler variable selects the second.
	 */
	public static void httpGet(String url, com.loopj.android.http.AsyncHttpResponseHandler asyncHandler) {
		HttpReplaceUtils.INSTANCE.get(url, asyncHandler);
	}
	public static void httpGet(String url, com.loopj.android.http.JsonHttpResponseHandler jsonHanndler) {
		HttpReplaceUtils.INSTANCE.get(url, jsonHanndler);
	}

	public static void httpGetWithParams(String url, RequestParams params,
										 com.loopj.android.http.JsonHttpResponseHandler jsonHandler) {
		HttpReplaceUtils.INSTANCE.get(url, params, jsonHandler);
	}

	public static void httpGetWithParams(String url, String urlForLog, RequestParams params,
										 com.loopj.android.http.JsonHttpResponseHandler jsonHandler) {
		HttpReplaceUtils.INSTANCE.get(url, params, jsonHandler);
	}

	/**
	 * Takes any ResponseHandlerInterface, so plain and JSON handlers both fit the POST helpers.
	 */
	public static void httpPost(String url, RequestParams params, com.loopj.android.http.ResponseHandlerInterface jsonHandler) {
		HttpReplaceUtils.INSTANCE.post(url, params, jsonHandler);
	}

	public static void httpPost(String url, String urlForLog, RequestParams params,
			com.loopj.android.http.ResponseHandlerInterface jsonHandler) {
		HttpReplaceUtils.INSTANCE.post(url, params, jsonHandler);
	}
}
