/*
 * Sets up RxHttp with one shared OkHttpClient and common headers, then wraps GET requests. Two of
 * them deliver a parsed JSONObject to a JsonCallback, and two return an Observable. init must run
 * before any request.
 */
package happy.https

import happy.application.AppStatus
import happy.util.LiveSettings
import happy.util.LogUtil
import happy.util.Utility
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.wrapper.param.Param

object HttpManager {
    private var TAG = "HttpManager"
    /**
     * 设置默认的 OkHttpClient 超时等参数
     * RxHttp.init(OkHttpClient)，而Android 上默认推荐使用全局单例OKHttpClient,
     * 因为每一个 OkHttpClient 实例都拥有自己的连接池和线程池，复用连接池和线程池能减少延时，节省资源
     */

    private fun getDefaultOkHttpClient(): OkHttpClient {
        var okBuilder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
        return okBuilder.build()
    }
    /**
     * onFailure carries no error detail to the listener.
     */
    interface JsonCallback{
        fun onFailure()
        fun onSuccess(data: JSONObject)
    }
    @JvmStatic
    fun get(url: String,listener:JsonCallback){
        // Results are observed on the main thread. If JSONObject throws on a body that is not an
        // object inside the success lambda, RxJava routes the error to the error lambda, so
        // onFailure runs.
        RxHttp.get(url).asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s: String ->
                    val jo = JSONObject(s)
                    LogUtil.debug(TAG,url)
                    LogUtil.debug(TAG,s)
                    listener.onSuccess(jo)
                },{
                    listener.onFailure()
                })
    }

    @JvmStatic
    fun getOther(url: String,listener:JsonCallback){
        // Without observeOn, both callbacks run on whatever thread RxHttp delivers on, so
        // listeners must not touch views directly. Errors are logged before onFailure.
        RxHttp.get(url).asString()
                .subscribe({ s: String ->
                    val jo = JSONObject(s)
                    LogUtil.debug(TAG,url)
                    LogUtil.debug(TAG,s)
                    listener.onSuccess(jo)
                },{
                    LogUtil.debug(TAG, "错误信息 " + it.message)
                    listener.onFailure()
                })

    }

    @JvmStatic
    @JvmOverloads
    fun getJSONObject(url:String, map: Map<String, Any?> = LinkedHashMap()): Observable<JSONObject> {
        // Map entries are added as request parameters; the default empty map adds none.
        return RxHttp.get(url)
                .addAll(map)
                .asJSONObject()
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    @JvmOverloads
    fun getJSONObjectOnIO(url:String, map: MutableMap<String, Any?> = LinkedHashMap()): Observable<JSONObject> {
        // Same request without the main-thread hop, leaving the observation thread to the caller.
        return RxHttp.get(url)
                .addAll(map)
                .asJSONObject()
    }

    /**
     * The header lambda runs as each request is assembled, so the key, language and other values
     * are read per request rather than once.
     */
    @JvmStatic
    fun init(){
        //设置默认的 OkHttpClient，关闭调试模式
        RxHttp.init(getDefaultOkHttpClient(), false)
        //为所有请求添加公共请求头
        RxHttp.setOnParamAssembly { p: Param<*> ->
            p.addHeader("package", AppStatus.packageName)
                    .addHeader("key", LiveSettings.getLiveKey())
                    .addHeader("version", AppStatus.versionCode.toString())
                    .addHeader("language", Utility.getLanguageCode())
                    .addHeader("channel", AppStatus.ChannelCode)
                    .addHeader("phonetype", "android")
                    .addHeader("User-Agent", "android")
        }
    }

}
