/*
 * Loads the home page tab list and passes it to NewHomeFragment.setupTabs, using a JSON array
 * stored under the "tabData" preference key and refreshed from the tabs endpoint. getTabData shows
 * stored tabs at once when any exist, then always requests fresh ones. A response with code 1
 * overwrites the stored copy. The network result is drawn only when nothing was stored at the
 * start, so a refreshed list reaches the screen on a later call. setTabData parses the chosen
 * string with Gson into TabTitleInfo objects.
 */
package happy.ui.main.fragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import happy.entity.TabTitleInfo
import happy.https.LoginFailureHandler
import happy.ui.base.BaseViewModel
import happy.util.ApiUrls
import happy.util.EmptyUtils
import happy.util.HttpHelper
import happy.util.SpHelper
import org.apache.http.Header
import org.json.JSONObject

class NewHomeViewModel(view: NewHomeFragment) : BaseViewModel<NewHomeFragment>(view) {

    /**
     * Built-in JSON with three tabs, used as the default whenever the stored value is read.
     */
    var defaultTabData = "[{\"tabId\":1,\"tabTitle\":\"热门\",\"tabCount\":2,\n" +
            "\"tabAction\":\"ListpageHotNew\"},\n" +
            "            {\"tabId\":2,\"tabTitle\":\"最新\",\"tabCount\":3,\n" +
            "\"tabAction\":\"ListpageNew_V2\"},\n" +
            "            {\"tabId\":3,\"tabTitle\":\"客服\",\"tabCount\":2,\n" +
            "\"tabAction\":\"ListpageOfficial\"}]"

    /**
     * A null or empty argument is replaced by the stored tabData value, read with defaultTabData
     * as its default.
     */
    private fun setTabData(tabData: String?) {
        val data = if (EmptyUtils.isEmpty(tabData)) {
            SpHelper.getString3("tabData", defaultTabData)
        } else {
            tabData
        }
        val list: List<TabTitleInfo> = Gson().fromJson(data, object: TypeToken<List<TabTitleInfo>>(){}.type)
        view.setupTabs(list)
    }
    fun getTabData() {
        // Taken once, before the request. Both callbacks test this snapshot, not the value the
        // success path has just written.
        var tabDataEmpty = SpHelper.getString3("tabData", "").isNullOrEmpty()
        if (!tabDataEmpty) {
            setTabData(SpHelper.getString3("tabData", defaultTabData))
        }
        HttpHelper.httpGet(ApiUrls.getTabsUrl(), object : LoginFailureHandler() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                super.onFailure(statusCode, headers, responseString, throwable)
                // When nothing was stored, a failed request still shows tabs, from storage or from
                // the built-in default.
                if (tabDataEmpty) {
                    setTabData(SpHelper.getString3("tabData", defaultTabData))
                }
            }
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, json: JSONObject?) {
                super.onSuccess(statusCode, headers, json)
                var data: String? = null
                if (!EmptyUtils.isEmpty(json) && json?.optInt("code") == 1) {
                    data = json.optJSONArray("data").toString()
                    SpHelper.putString("tabData", data)
                }
                // A response without code 1 leaves data null, and setTabData turns that into the
                // stored or default tabs.
                if (tabDataEmpty) {
                    setTabData(data)
                }
            }
        })
    }
}
