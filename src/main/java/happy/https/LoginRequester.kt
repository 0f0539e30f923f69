package happy.https

import com.loopj.android.http.RequestParams
import com.zalveren.live.R
import happy.application.AppStatus
import happy.socket.MainSocketCenter
import happy.util.ApiUrls
import happy.util.HttpHelper
import happy.util.ToastUtil
import happy.util.prefs.UserSession
import org.apache.http.Header
import org.json.JSONObject

/**
 * 使用账号密码进行HTTP登录
 */
object LoginRequester {

    interface LoginCallback {
        /** Runs on the main thread after the session has been saved. */
        fun onLoginSuccess()
    }

    /**
     * loginClient is the login interface number: it picks the page as ApiUrls.getLoginPageUrl does
     * (1 is the login root) and is kept in AppStatus.myLoginNumber. A reply with code 1 saves the
     * session the way the socket login does: the account is the user's id, the token comes from
     * the reply's data. Any other reply, or a failed request, shows login_fail and leaves the
     * session as it was; the callback then never runs.
     */
    @JvmStatic
    fun login(loginClient: Int, loginType: Int, account: String, password: String, callback: LoginCallback) {
        val params = RequestParams()
        params.put("userid", account)
        params.put("pwd", password)
        params.put("type", loginType)
        HttpHelper.httpGetWithParams(ApiUrls.getLoginPageUrl(loginClient), params, object : LoginFailureHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                if (response == null || response.optInt("code") != 1) {
                    ToastUtil.showResource(R.string.login_fail)
                    return
                }
                UserSession.setUserIdx(account)
                UserSession.saveLogin(account, password, response.optJSONObject("data")?.optString("token"))
                AppStatus.myLoginNumber = loginClient
                MainSocketCenter.getInstance().saveLoginInfo()
                callback.onLoginSuccess()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                super.onFailure(statusCode, headers, responseString, throwable)
                ToastUtil.showResource(R.string.login_fail)
            }
        })
    }
}
