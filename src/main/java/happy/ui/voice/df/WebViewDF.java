/*
 * A dialog fragment that hosts a web page. The factory methods pack the URL, size, gravity and
 * display type into arguments, and initView reads them back and loads the URL with common
 * parameters added. The page calls back through JsBridge, registered as "android", to refresh
 * coins, close the dialog, mark sign-in, buy a guard, open shop links or send a gift. Pages of
 * type 1 also get headline info through evaluateJavascript once loading finishes. Between initView
 * and onDestroy the fragment is subscribed to EventBus for guard-success and recharge events, and
 * its two confirm dialogs are built on first use and then reused.
 */
package happy.ui.voice.df;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.google.gson.Gson;
import com.zalveren.live.R;

import happy.dialog.BaseDialog;
import happy.entity.AVConfig;
import happy.entity.GuardSuccessInfo;
import happy.entity.TopJsInfo;
import happy.entity.UserInformation;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.SimpleEvent2;
import happy.socket.RoomBufferWorker;
import happy.ui.NewReChargeDetailActivity;
import happy.ui.base.BaseDialogFragment;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.UrlBuilder;
import happy.util.EmptyUtils;
import happy.util.prefs.UserSession;
import happy.view.webView.CrystalWebView;
import happy.view.webView.CrystalWebViewClient;
import happy.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewDF extends BaseDialogFragment {
    protected CrystalWebView webView;
    /** 加载的URL */
    protected String url;
    /** 顶部信息 */
    private TopJsInfo topJsInfo;
    /** 显示类型 */
    private int webType;
    /**
     * 头条时间
     */
    private long touTiaoTime = -1;
    /**
     * 页面加载完成后才照顾js头条实现
     */
    private boolean pageLoaded;
    /**
     * 开通守护
     */
    private CommonTipDialog guardDialog;
    /**
     * 待开通的守护等级
     */
    private int guardLevel;
    /**
     * 弹窗充值
     */
    private CommonTipDialog rechargeDialog;

    /**
     * 创建WebViewDF
     *
     * @param url 加载的URL
     * @return 创建的信息
     */
    public static WebViewDF createWithUrl(String url) {
        // Defaults to a 340dp height, which createWithType places at the bottom.
        return createWithType(url, PixValue.dip.valueOf(340.0F));
    }

    /**
     * 创建WebViewDF
     *
     * @param url 加载的URL
     * @param webHeight 显示高度
     * @return 创建的信息
     */
    public static WebViewDF createWithType(String url, int webHeight) {
        // Uses type 0 with bottom gravity and a width of -1.
        return create(url, 0, Gravity.BOTTOM, -1, webHeight);
    }

    /**
     * 创建WebViewDF
     *
     * @param url 加载的URL
     * @param webType 显示类型  web顶部有一个条状的显示
     * @param gravity 显示位置
     * @param webWith 显示宽度
     * @param webHeight 显示高度
     * @return 创建的信息
     */
    public static WebViewDF create(String url, int webType, int gravity, int webWith, int webHeight) {
            // The values travel in the arguments bundle so they survive fragment recreation, and
            // initView reads the same keys back.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("webHeight", webHeight);
            bundle.putInt("webWith", webWith);
            bundle.putInt("gravity", gravity);
            bundle.putInt("webType", webType);
            WebViewDF webViewBottomDF = new WebViewDF();
            webViewBottomDF.setArguments(bundle);

        return webViewBottomDF;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.df_webview;
    }

    public void setTopJsInfo(TopJsInfo topJsInfo) {
        this.topJsInfo = topJsInfo;
        // Before the page has loaded the info is only stored, and onPageFinished sends it later.
        if (pageLoaded) {
            sendTouTiaoInfo();
        }
    }

    /**
     * 发送给js去设置
     */
    private void sendTouTiaoInfo() {
        // Only type 1 pages receive headline info; other types ignore the call.
        if (webType == 1) {
            if (topJsInfo == null) {
                // A null info is replaced with a default object, so the script always receives
                // JSON.
                topJsInfo = new TopJsInfo();
            }
            // A touTiaoTime of -1 means unset; otherwise it caps the sent time, so a time of 60
            // with touTiaoTime 30 is sent as 30, and with -1 the 60 is sent unchanged.
            if (topJsInfo.time > touTiaoTime && touTiaoTime != -1) {
                topJsInfo.time = touTiaoTime;
            }
            String topJsInfoStr = new Gson().toJson(topJsInfo);
            Log.e("WebViewBottomDF", "执行js javascript:getTouTiaoInfo(\'" + topJsInfoStr + "\')");
            // The script result is only logged.
            webView.getmWebView().evaluateJavascript("javascript:getTouTiaoInfo(\'" + topJsInfoStr + "\')",
                    value -> LogUtil.debug("WebViewBottomDF", "javascript:getTouTiaoInfo " + value));
        }
    }

    public void setTouTiaoTime(long touTiaoTime) {
        // Nothing is resent here; the value takes effect at the next sendTouTiaoInfo.
        this.touTiaoTime = touTiaoTime;
    }

    /**
     * 显示守护确认
     *
     * @param level 守护等级
     */
    private void showGuardDialog(int level) {
        // The level is stored in a field before the reused dialog is shown, so its click always
        // posts the latest level.
        guardLevel = level;
        if (guardDialog == null) {
            guardDialog = new CommonTipDialog(getContext(), true) {
                @Override
                public DialogInfo intiDialogInfo() {
                    DialogInfo dialogInfo = super.intiDialogInfo();
                    dialogInfo.okText = "开通";
                    dialogInfo.contentText = "确认开通守护";
                    return dialogInfo;
                }

                @Override
                public void leftButtonClick(BaseDialog dialog) {
                    super.leftButtonClick(dialog);
                    // The dialog is dismissed first, then the chosen guard level is posted as an
                    // ExtendedEvent.
                    EventBus.getDefault().post(new ExtendedEvent(100, 34669313, guardLevel));
                }
            };
        }
        guardDialog.show();
    }

    /**
     * 显示充值
     */
    private void showRechargeDialog() {
        // 显示充值
        if (rechargeDialog == null) {
            // Built once with the current context, like the guard dialog; confirming it opens the
            // recharge screen.
            rechargeDialog = new CommonTipDialog(getContext(), true) {
                @Override
                public DialogInfo intiDialogInfo() {
                    DialogInfo dialogInfo = super.intiDialogInfo();
                    dialogInfo.okText = "去充值";
                    dialogInfo.contentText = "余额不足，请先充值";
                    return dialogInfo;
                }

                @Override
                public void leftButtonClick(BaseDialog dialog) {
                    super.leftButtonClick(dialog);
                    Intent intent = new Intent(getContext(), NewReChargeDetailActivity.class);
                    // The outer fragment starts the activity, because this code runs inside the
                    // anonymous dialog.
                    WebViewDF.this.startActivity(intent);
                }
            };

        }
        rechargeDialog.show();

    }

    @Override
    @NonNull
    protected void initView(View view) {
        // 注册event消息
        EventBus.getDefault().register(this);
        // Without arguments the fields keep their defaults, so webType stays 0 and the URL is
        // null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            // DFHeight, DFWith and gravity belong to the base dialog fragment, which applies them
            // to the window.
            DFHeight = getArguments().getInt("webHeight");
            DFWith = getArguments().getInt("webWith");
            gravity = getArguments().getInt("gravity");
            webType = getArguments().getInt("webType");
        }
        webView = view.findViewById(R.id.web);
        // 头条添加js接口
        webView.getmWebView().addJavascriptInterface(new JsBridge(getActivity()), "android");
        webView.getmWebView().setWebViewClient(new CrystalWebViewClient(webView){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is set before sending, so any later setTopJsInfo call sends right away.
                pageLoaded = true;
                sendTouTiaoInfo();
            }
        });
        // 顶部背景
        if (webType == 1) {
            webView.setShowProgress(true);
            webView.setBackgroundResource(R.drawable.layer_top_web_bg);
        } else if (webType == 2) {
            // 对话框
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            webView.setBackgroundResource(R.drawable.cor_white_top_all_10);
        }

        // This overrides the earlier setShowProgress call, so the progress bar shows only for type
        // 1.
        webView.setShowProgress(webType == 1);
        // The URL with common parameters appended replaces the field, so url holds the loaded
        // address.
        url = UrlBuilder.appendCommonParams(getContext(), this.url);
        LogUtil.info("WebViewBottomDF", "url: " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销event消息
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView is null if the view was never created.
        if (webView != null) {
            webView.destroyWebView(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleEvent2 event) {
        switch (event.code) {
            case 8193:
                // A guard purchase result closes the dialog only when it belongs to the current
                // user; dismissAllowingStateLoss still works after state has been saved.
                GuardSuccessInfo info = (GuardSuccessInfo) event.objArgs[0];
                if (info.nFidx == UserInformation.getInstance().getUserId()) {
                    ToastUtil.showToast("购买成功");
                    this.dismissAllowingStateLoss();
                }

                break;
            case 8195:
                // 显示充值
                showRechargeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * As an inner class it can reach the fragment's webView and dialogs, so it must be built after
     * webView is assigned in initView.
     */
    public class JsBridge extends web.bridge.JsBridge {
        public JsBridge(Activity context) {
            super(context, webView.getmWebView());
        }

        @JavascriptInterface
        public void CoinRefresh(long i) {
            LogUtil.debug("WebViewBottomDF", "CoinRefresh " + i);
            RoomBufferWorker.getInstance().userInfo.SetUserCash(i);
            UserInformation.getInstance().setCrystal(i);
            EventBus.getDefault().post(new DataEvent(1233));
        }

        @Override
        @JavascriptInterface
        public void dismissDialog() {
            super.dismissDialog();
            // Dismissal is skipped when the activity is missing or finishing.
            runIfAlive(() -> {
                LogUtil.debug("WebViewBottomDF", "dismissDialog");
                WebViewDF.this.dismiss();
            });
        }

        @Override
        @JavascriptInterface
        public void exit() {
            LogUtil.debug("WebViewBottomDF", "exit ");
            WebViewDF.this.dismiss();
        }

        @JavascriptInterface
        public void signSuccess() {
            LogUtil.debug("WebViewBottomDF", "signSuccess ");
            // Records in the session that today's sign-in is done, which SignCheckHelper's server
            // check does not read.
            UserSession.markToday();
        }

        @JavascriptInterface
        public void buyGuard(String level, long crystal) {
            LogUtil.info("WebViewBottomDF", "buyGuard: " + level);
            LogUtil.info("WebViewBottomDF", "buyGuard: " + crystal);
            // JavascriptInterface calls arrive on a WebView background thread, so dialog work is
            // moved to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null context means the fragment is no longer attached, so nothing is
                    // shown.
                    if (WebViewDF.this.getContext() == null) {
                        return;
                    }
                    if (UserInformation.getInstance().getUserId() == AVConfig.peerid) {
                        ToastUtil.showToast("自己不能为自己开通守护");
                        return;
                    }
                    // The level arrives as a string, and non-numeric text throws
                    // NumberFormatException here.
                    int l = Integer.parseInt(level);
                    if (l > 0) {
                        // The price is checked against the balance: a price of 500 with a balance
                        // of 300 opens recharge, while an equal balance goes on to the guard
                        // confirmation.
                        if (crystal > UserInformation.getInstance().getCrystal()) {
                            showRechargeDialog();
                        } else {
                            showGuardDialog(l);
                        }
                    } else {
                        ToastUtil.showToast("该等级暂未开放");
                    }

                }
            });
        }

        @JavascriptInterface
        public void shopDetail(String url) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //显示方式参数
                    AlibcShowParams alibcShowParams = new AlibcShowParams();
                    alibcShowParams.setOpenType(OpenType.Auto);
                    //默认打开手淘
                    alibcShowParams.setClientType("taobao");
                    //回调地址
                    alibcShowParams.setBackUrl("crystal://808" + "/shop");
                    //唤起手淘失败则跳转H5
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                    //淘客参数
                    AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
                    //扩展参数
                    Map<String, String> exParams = new HashMap<>();
                    // Opens the link through the Alibaba trade SDK with automatic open type; only
                    // failure code -1 shows its message to the user.
                    AlibcTrade.openByUrl(WebViewDF.this.getActivity(), "", url, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, taokeParams, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            AlibcLogger.i("AlibcTrade", "request success");
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            AlibcLogger.e("AlibcTrade", "code=" + i + ", msg=" + s);
                            if (i == -1) {
                                Toast.makeText(WebViewDF.this.getContext(), s, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void sendGift() {
            LogUtil.debug("====", "sendGift ");
            // Posts DataEvent 11 with the peer's nickname and level, then closes the dialog.
            EventBus.getDefault().post(new DataEvent(11,AVConfig.NikeName,-1,AVConfig.peerLevel));
            WebViewDF.this.dismiss();
        }

        public void runIfAlive(Runnable action) {
            // Runs the action only while the bridge's activity exists and is not finishing.
            if (EmptyUtils.isNotEmpty(context) && !context.isFinishing()) {
                action.run();
            }
        }
    }
}
