package happy.https

import com.loopj.android.http.JsonHttpResponseHandler
import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject

/**
 * 请求失败统一回调
 *
 * Subclasses override only onFailure(int, Header[], String, Throwable). A failure that comes with
 * a JSON error body, or with no body at all (no connection), arrives in one of the JSON forms of
 * onFailure and is passed on to that one, with the body as text (null when there is none).
 */
open class LoginFailureHandler : JsonHttpResponseHandler() {

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        onFailure(statusCode, headers, errorResponse?.toString(), throwable)
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
        onFailure(statusCode, headers, errorResponse?.toString(), throwable)
    }
}
