/*
 * Starts an in-app recharge for one selected pay item by routing its payType to a channel: most
 * channels post params to a server and turn the JSON reply into an Alipay PayTask call, a WeChat
 * PayReq, a WeChat mini-program launch or a HeepayPlugin call, while the bank card and zxpay
 * channels only open a page. The shared params map starts with the anchor, room, master, user and
 * channel values, and each channel writes its own keys into it before its request. The
 * isRequesting flag lets one payment run at a time and is cleared in each request chain's
 * doFinally, or at once when nothing is sent. Requests are kept in mDisposable and disposed in
 * onDestroy, which only runs after addLifeCyclerObserver has registered this instance.
 */
package happy.ui.recharge

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.alipay.sdk.app.PayTask
import com.heepay.plugin.api.HeepayPlugin
import com.loopj.android.http.Base64
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalveren.live.R
import payment.common.AppConfig
import payment.common.PayResult
import happy.application.AppStatus
import happy.entity.PayItemEntity
import happy.entity.UserInformation
import happy.event.NotifyEvent
import happy.https.HttpManager
import happy.ui.WebViewBannerActivity
import happy.util.ApiUrls
import happy.util.EmptyUtils
import happy.util.LiveSettings
import happy.util.ToastUtil
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * 充值支付方式工具类
 */
class PayMethodUtils(val context: FragmentActivity, val anchorid: Int, val roomid: Int = 0, val masterid: Int = 0) :
    DefaultLifecycleObserver {
    /**
     * Every request subscription started by a channel is added here so onDestroy can dispose it;
     * entries stay in the list after their request ends.
     */
    val mDisposable: MutableList<Disposable> = ArrayList()
    /**
     * True from a click until the request finishes; while it is true, further clicks only show a
     * toast.
     */
    var isRequesting = false

    /**
     * Shared by all channel methods and changed in place: keys such as piid, ismv, paytype,
     * twotype and type written by one call stay in the map for every later call on this instance.
     * For example, after a helibao click the map still holds twotype=1 when alipay is chosen next.
     */
    var params = mutableMapOf<String, Any?>(
        "anchorid" to anchorid,
        "roomid" to roomid,
        "masterid" to masterid,
        "userid" to UserInformation.getInstance().userId,
        "channel" to AppStatus.ChannelCode
    )

    /**
     * Must be called with the host's lifecycle, or onDestroy never runs and pending requests are
     * not disposed.
     */
    fun addLifeCyclerObserver(lifecycle: Lifecycle) {
        lifecycle.run { addObserver(this@PayMethodUtils) }
    }

    /**
     * 点击了某一个充值渠道
     */
    fun doClickPayType(piid: Int, payItemEntity: PayItemEntity) {
        // Only one payment may be in flight. The flag is reset to false in the doFinally of
        // each request chain, or at once when no request starts.
        if (isRequesting) {
            ToastUtil.showToast("正在请求支付中,请稍后")
            return
        }

        // Set before dispatch so a second tap during the request is rejected; the WeChat-gated
        // channels clear it again through WXAppInstalled when that check fails.
        isRequesting = true
        val payType = payItemEntity.payType

        // Any payType not listed here starts no request, so the flag is reset here for it.
        when (payType) {
            "juhe" -> payByJuheMini(piid, payItemEntity)
            "yunzhi" -> payByYunzhi(piid)
            "lejia" -> payByLejiaMini(piid)
            "bankpay" -> { payByBankCard(payItemEntity, piid); isRequesting = false }
            "yhpay" -> { ToastUtil.showResource(R.string.recharge_name10); isRequesting = false }
            "zxpay" -> { payByzxpay(payItemEntity, piid); isRequesting = false }
            "heepay" -> payByheepay(piid)
            "wxpay" -> payByWechat(piid)
            "helibao" -> payByHelibao(piid)
            "alipay" -> payByAlipay(piid)
            else -> isRequesting = false
        }
    }


    /**
     * Posts paytype 3 with the item id, then in the subscriber hands the SignContent string to
     * PayTask.payV2, which returns only when the Alipay flow ends. Its raw result is parsed, and
     * the toasts are posted to the UI thread through doOnMain.
     */
    fun payByAlipay(piid: Int) {
        params["piid"] = piid
        params["paytype"] = 3

        mDisposable.add(
            HttpManager.getJSONObjectOnIO(ApiUrls.getAliPayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        // Only code 1 leads to the Alipay sheet; any other code shows the failure
                        // toast without opening Alipay.
                        if (it.getInt("code") == 1) {
                            val orderInfo = it.getJSONObject("data").optString("SignContent")
                            val payPromise = PayTask(context)
                            val result = payPromise.payV2(orderInfo, true)

                            doOnMain {
                                // PayResult reads resultStatus from the payV2 result; any status
                                // other than 9000 or 8000 falls to the failure toast.
                                val payResult = PayResult(result)
                                val resultStatus = payResult.resultStatus
                                /**
                                 * 9000代表支付成功
                                 * 8000代表处理中
                                 */
                                when {
                                    TextUtils.equals(resultStatus, "9000") -> {
                                        // 支付成功
                                        EventBus.getDefault().post(NotifyEvent(16384))
                                        ToastUtil.showResource(R.string.recharge_success)
                                    }
                                    TextUtils.equals(resultStatus, "8000") -> {
                                        //处理中
                                        ToastUtil.showResource(R.string.recharge_sure)
                                    }
                                    else -> {
                                        //失败
                                        ToastUtil.showResource(R.string.recharge_fail)
                                    }
                                }
                            }
                        } else {
                            doOnMain { ToastUtil.showResource(R.string.recharge_fail) }
                        }
                    },
                    Consumer { doOnMain { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) } })
        )
    }

    /**
     * 微信直接支付
     */
    fun payByWechat(piid: Int) {
        // Returns without sending a request when WeChat is missing or too old; WXAppInstalled has
        // already shown the reason and cleared isRequesting.
        if (!WXAppInstalled()) return
        params["piid"] = piid

        mDisposable.add(
            HttpManager.getJSONObject(ApiUrls.getWxCreatePayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        // optInt yields 0 when code is missing, so a reply without it counts as a
                        // failure.
                        val statusCode = it.optInt("code")
                        if (statusCode == 1) {
                            val package_json = it.getJSONObject("data")
                            // Only the nested data object is passed, unlike helibao, which passes
                            // the whole reply.
                            genPayReq(package_json)
                        } else {
                            ToastUtil.showResource(R.string.recharge_fail)
                        }
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * zxpay渠道，通过浏览器打开支付链接
     */
    fun payByzxpay(payItemEntity: PayItemEntity, piid: Int) {
        // Builds the browser URL by plain concatenation, without encoding and without the params
        // map. For example, payUrl P with piid 5, userid 9, roomid 0 and masterid 0 gives
        // P?piid=5&userid=9&paytype=8&roomid=0&masterid=0&key=<live key>&ismv=5. No request is
        // made, so doClickPayType clears isRequesting itself.
        val baseUrl = payItemEntity.payUrl
        val url = baseUrl + "?piid=" + piid + "&userid=" + UserInformation.getInstance().userId +
                "&paytype=8" + "&roomid=" + roomid + "&masterid=" + masterid +
                "&key=" + LiveSettings.getLiveKey() + "&ismv=5"
        val urlIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
        context.startActivity(urlIntent)
    }

    /**
     * yunzhi渠道，通过minProgramPay进行小程序支付
     */
    fun payByYunzhi(piid: Int) {
        if (!WXAppInstalled()) return
        params["piid"] = piid
        // ismv 6 and paytype 8 are written into the shared map and stay there for later calls.
        params["ismv"] = 6
        params["paytype"] = 8

        mDisposable.add(
            HttpManager.getJSONObject(ApiUrls.getYunZhiPayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        if (it != null) {
                            // AppConfig.appId is first set from appid, then overwritten by
                            // minProgramPay with the app_id value when the mini program starts.
                            AppConfig.appId = it.optString("appid")
                            val package_json = it.optJSONArray("package_json")

                            // The package_json array only gates the launch; its contents are not
                            // read, and the launch values come from top-level keys. For example,
                            // app_id a1 and prepay_id p2 give the path
                            // pages/index/index?appId=a1&prepayId=p2.
                            if (EmptyUtils.isNotEmpty(package_json)) {
                                try {

                                    val appid = it.optString("app_id", "")
                                    val prepayId = it.optString("prepay_id", "")
                                    val original_id = it.optString("original_id", "")
                                    val goPath = "pages/index/index?appId=$appid&prepayId=$prepayId"
                                    minProgramPay(original_id, appid, goPath)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            ToastUtil.showResource(R.string.payeco_plugin_pay_fail)
                        }
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * 银行卡
     */
    fun payByBankCard(payItemEntity: PayItemEntity, piid: Int) {
        // Opens the in-app web page with the item's payUrl plus piid and userid; for example, piid
        // 5 and userid 9 append ?piid=5&userid=9. No request is made, so the caller clears
        // isRequesting.
        val baseUrl = payItemEntity.payUrl
        val url = baseUrl + "?piid=" + piid + "&userid=" + UserInformation.getInstance().userId
        val intent = Intent(context, WebViewBannerActivity::class.java)
        intent.putExtra("webtitle", context.getString(R.string.recharge_name11))
        intent.putExtra("weburl", url)
        context.startActivity(intent)
    }

    /**
     * juhe渠道，通过minProgramPay进行小程序支付
     */
    fun payByJuheMini(piid: Int, payItemEntity: PayItemEntity) {
        if (!WXAppInstalled()) return
        params["piid"] = piid
        params["ismv"] = 6
        params["paytype"] = 8

        // Unlike the other request channels, this posts to the item's own payUrl rather than to an
        // ApiUrls address.
        mDisposable.add(
            HttpManager.getJSONObject(payItemEntity.payUrl, params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        if (!EmptyUtils.isEmpty(it)) {
                            val biz_content = it.optJSONObject("biz_content")
                            // The launch happens only when both the reply and biz_content are
                            // non-empty; otherwise control falls through to the failure toast
                            // below.
                            if (!EmptyUtils.isEmpty(biz_content)) {
                                val pay_token = biz_content.optString("pay_token")
                                val original_id = it.optString("original_id")
                                val appId = it.optString("appid")
                                val path = it.optString("path")
                                // For example, path pages/pay and pay_token t1 give
                                // pages/pay?token=t1.
                                val goPath = path + "?token=" + pay_token
                                minProgramPay(original_id, appId, goPath)
                                // Returning from the lambda skips the failure toast below.
                                return@Consumer
                            }
                        }

                        ToastUtil.showResource(R.string.payeco_plugin_pay_fail)
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * lejia渠道，通过minProgramPay进行小程序支付
     */
    fun payByLejiaMini(piid: Int) {
        if (!WXAppInstalled()) return

        params["piid"] = piid
        params["ismv"] = 6
        params["paytype"] = 8

        mDisposable.add(
            HttpManager.getJSONObject(ApiUrls.getLejiaPayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        if (it != null) {
                            var data = it.optString("package_json")
                            // The JSON text is Base64-encoded without line breaks and then
                            // URL-encoded, because Base64 output may hold +, / and =, which become
                            // %2B, %2F and %3D in the query.
                            data = Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)
                            try {
                                data = URLEncoder.encode(data, "UTF-8")
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            val goPath = "page/component/confirm/index?data=$data"
                            val original_id = it.optString("original_id")
                            val appId = it.optString("appid")

                            minProgramPay(original_id, appId, goPath)
                        } else {
                            ToastUtil.showResource(R.string.payeco_plugin_pay_fail)
                        }
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * helibao渠道，通过微信SDK支付
     */
    fun payByHelibao(piid: Int) {
        // helibao sends ismv 7 plus twotype 1 and type 0, and passes the whole reply to genPayReq,
        // so the PayReq keys must sit at the reply's top level.
        if (!WXAppInstalled()) return
        params["piid"] = piid
        params["ismv"] = 7
        params["paytype"] = 8
        params["twotype"] = 1
        params["type"] = 0

        mDisposable.add(
            HttpManager.getJSONObject(ApiUrls.getHeliWxPayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        if (it == null) {
                            ToastUtil.showResource(R.string.payeco_plugin_pay_fail)
                        } else {
                            genPayReq(it)
                        }
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * heepay渠道，通过HeepayPlugin支付
     */
    fun payByheepay(piid: Int) {
        // This is gated on WeChat like the mini-program channels, even though the payment itself
        // goes through HeepayPlugin.
        if (!WXAppInstalled()) return
        params["piid"] = piid
        params["ismv"] = 6
        params["paytype"] = 8

        mDisposable.add(
            HttpManager.getJSONObject(ApiUrls.getHeePayUrl(), params)
                .doFinally { isRequesting = false }
                .subscribe(
                    Consumer {
                        val statusCode = it.optInt("code")
                        if (statusCode == 1) {
                            val progress_json = it.optJSONObject("data")
                            val agent_bill_id = progress_json.optString("agent_bill_id")
                            val token_id = progress_json.optString("token_id")
                            val agent_id = progress_json.optString("agent_id")

                            // Passes one comma-joined string; for example, token_id t1, agent_id
                            // a2 and agent_bill_id b3 give t1,a2,b3,30.
                            HeepayPlugin.pay(context, "$token_id,$agent_id,$agent_bill_id,30")
                        } else {
                            // Codes other than 1 show the server's msg text instead of a fixed
                            // string.
                            ToastUtil.showToast(it.optString("msg"))
                        }
                    },
                    Consumer { ToastUtil.showResource(R.string.payeco_plugin_pay_fail) })
        )
    }

    /**
     * 微信小程序支付的具体内容
     */
    private fun minProgramPay(progromId: String, appId: String, path: String) {
        // Stores appId in AppConfig before launching, so each launch overwrites the value left by
        // earlier channels.
        AppConfig.appId = appId
        // A new IWXAPI is made for each launch with the reply's appId and, unlike genPayReq, it is
        // not registered before sendReq.
        val api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId)
        val miniProgramReq = WXLaunchMiniProgram.Req()
        // 填小程序原始id
        miniProgramReq.userName = progromId
        //拉起小程序页面的可带参路径
        miniProgramReq.path = path
        //拉起小程序的类型
        miniProgramReq.miniprogramType = 0
        // 启动微信小程序
        api.sendReq(miniProgramReq)
    }

    /**
     * Shows the matching toast and clears isRequesting when WeChat is missing or its supported API
     * level is below PAY_SUPPORTED_SDK_INT, so a caller that returns early leaves no flag stuck.
     */
    private fun WXAppInstalled(): Boolean {
        var installed = false

        //通过WXAPIFactory工厂获取IWXAPI的实例
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        //将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtil.showResource(R.string.recharge_error_tip4)
        } else if (api.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            //判断当前版本是否支持支付功能
            ToastUtil.showResource(R.string.recharge_error_tip5)
        } else {
            installed = true
        }
        if (!installed) isRequesting = false
        return installed
    }

    // 使用IWXAPI调起微信支付
    private fun genPayReq(response: JSONObject) {
        // getString throws JSONException when any of these keys is absent, so a partial reply
        // stops before sendReq; the appid is also stored in AppConfig for later use.
        AppConfig.appId = response.getString("appid")
        val wxApi = WXAPIFactory.createWXAPI(context, AppConfig.appId)
        wxApi.registerApp(AppConfig.appId)
        val payReq = PayReq()
        payReq.appId = AppConfig.appId //appid
        payReq.partnerId = response.getString("partnerid") //商户号
        payReq.prepayId = response.getString("prepayid")
        payReq.nonceStr = response.getString("noncestr")
        payReq.timeStamp = response.getString("timestamp")
        payReq.packageValue = response.getString("package")
        payReq.sign = response.getString("sign")
        //调用微信支付
        wxApi.sendReq(payReq)
    }

    /**
     * Posts the runnable to the activity's UI thread; only payByAlipay uses it, while the other
     * channels show toasts directly from their subscribers.
     */
    private fun doOnMain(runnable: Runnable) {
        context.runOnUiThread(runnable)
    }

    /**
     * Disposing each request also runs its doFinally, so isRequesting returns to false.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // 销毁时取消所有未完成的请求
        for (disposable in mDisposable) {
            disposable.dispose()
        }
    }
}
