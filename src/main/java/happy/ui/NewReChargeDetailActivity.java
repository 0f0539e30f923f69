/*
 * Shows coin and VIP recharge options in two tabs and starts a payment through one of several
 * gateways. An AsyncPayTypeTask loads the options, parseOptJson turns them into two adapters and
 * the payData lookup, and the row the user picks is held in payInfo. Pressing pay fetches the
 * enabled gateways into paytype. showpayType then checks the selection and the user's level, and
 * setPaytype swaps the tabs for a gateway list whose click runs doPayClick. Each gateway asks the
 * server for an order and hands it to the WeChat SDK, Alipay, the Heepay plugin or a browser.
 */
package happy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.heepay.plugin.api.HeepayPlugin;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.live.R;

import payment.common.AppConfig;
import payment.common.PayResult;

import happy.application.AppStatus;
import happy.entity.PayItemEntity;
import happy.entity.PayTypeEntity;
import happy.entity.UserInformation;
import happy.entity.UserPayInfor;
import happy.task.AsyncPayTypeTask;
import happy.ui.base.BaseActivity;
import happy.ui.base.MessageHandler;
import happy.ui.recharge.BaseRechargeDetailActivity;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.ui.live.LoadingDialog;
import happy.view.RechargeOptionAdapter;
import happy.view.adapter.PayItemAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//手机充值界面
public class NewReChargeDetailActivity extends BaseRechargeDetailActivity implements MessageHandler {

    private final String TAG = "ReChargeDetailActivity";

    private TabHost mTabhost;
    private ListView mRechargeCoinListView;
    private TextView mRechargeCoinTextView;
    private ListView mRechargeVipListView;
    private TextView mRechargeVipTextView;
    private TextView mPayNowImageView;
    private RechargeOptionAdapter mRechargeCoinOptsAdapter;
    private RechargeOptionAdapter mRechargeVipOptsAdapter;
    /**
     * Gateway code copied into each parsed option's paytype field. onCreate reads it from the
     * Intent extra "paytype" and uses 4 when the extra is absent.
     */
    private int mPayType = 4;
    private AsyncPayTypeTask mAsyncPayTypeTask;
    /**
     * The option the payment charges for. parseOptJson gives it a default, row clicks and
     * showpayType replace it, and doPayClick reads its piid.
     */
    private UserPayInfor payInfo;
    private RecyclerView payTypeRecycler;
    private PayItemAdapter typeAdapter;
    LayoutInflater inflater;

    /**
     * Created on the first onPrepare and reused for later loads.
     */
    private LoadingDialog mProgressDialog;

    /**
     * WeChat API handle made when the activity is constructed, with no app id. onCreate registers
     * it with AppConfig.appId as that value stands at that moment.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(NewReChargeDetailActivity.this, null);

    /**
     * Resolved once per instance and passed to AsyncPayTypeTask in loadAsynData.
     */
    private final String PAY_OPT_URL = ApiUrls.getPayConfigUrl();


    //// 微信支付

    private void CreateBillHeLiBao(int piid) {
        // Order request for the Heli wallet WeChat route. Unlike the other bill calls, it sends
        // ismv 7 and adds twotype, type and the channel code.
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("userid", UserInformation.getInstance().getUserId());
        params.put("ismv", 7);
        params.put("paytype", 8);
        params.put("roomid", roomid);
        params.put("masterid", masterid);
        params.put("twotype", 1);
        params.put("type", 0);
        params.put("channel", AppStatus.ChannelCode);

        String url = ApiUrls.getHeliWxPayUrl();
        String liveKey = LiveSettings.getLiveKey();
        // On success the whole response is the signed order. genPayReq throws JSONException when
        // any field is missing; the catch below takes that case and shows the failure toast.
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response == null) {
                        ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
                        return;
                    }
                    genPayReq(response);


                } catch (JSONException e) {
                    ToastUtil.showResource(R.string.payeco_plugin_pay_fail);

                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Asks the Lejia endpoint for an order and opens a WeChat mini program to pay it. The response
     * supplies appid, the mini program's original_id and a package_json string.
     */
    private void CreateBillMinProgramLejia(int piid) {
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("userid", UserInformation.getInstance().getUserId());
        params.put("ismv", 6);
        params.put("paytype", 8);
        params.put("roomid", roomid);
        params.put("masterid", masterid);
        String url = ApiUrls.getLejiaPayUrl();
        String liveKey = LiveSettings.getLiveKey();
        // The parameters match getBillMinProgram but go to the Lejia URL.
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // Overwrites the shared AppConfig.appId, so the API handle below is built for
                    // the app id the server returned.
                    AppConfig.appId = response.optString("appid");
                    com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(NewReChargeDetailActivity.this, AppConfig.appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    String path = response.optString("package_json");
                    // package_json is Base64-encoded with NO_WRAP, so it has no line breaks. It is
                    // then URL-encoded, because Base64 output can hold '+', '/' and '=', which
                    // would change meaning inside a query value.
                    path = com.loopj.android.http.Base64.encodeToString(path.getBytes(), com.loopj.android.http.Base64.NO_WRAP);
                    // If URL encoding throws, the raw Base64 text is used as the query value.
                    String path2 = path;
                    try {
                        path2 = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The mini program gets the encoded package through the data parameter of this
                    // fixed page.
                    path = "page/component/confirm/index?data=" + path2;
                    req.userName = response.optString("original_id");
                    req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                } else {
                    ToastUtil.showResource(R.string.payeco_plugin_pay_fail);

                }
            }

        });
    }

    /**
     * Aggregated gateway: the endpoint URL comes from the gateway entry's PayUrl rather than
     * ApiUrls, and the parameters come from getBillMinProgram.
     */
    private void CreateJuhe(int piid, String url) {
        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(url, liveKey, getBillMinProgram(piid), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "onSuccess: " + response.toString());
                // Proceeds only when both the response and its biz_content object are non-empty;
                // any other shape falls through to the failure toast. Example: path "P" and
                // pay_token "T" open the mini program at "P?token=T".
                if (!EmptyUtils.isEmpty(response)) {
                    JSONObject jsonObject = response.optJSONObject("biz_content");
                    if (!EmptyUtils.isEmpty(jsonObject)) {
                        String payToken = jsonObject.optString("pay_token");
                        String orinalId = response.optString("original_id");
                        String appId = response.optString("appid");
                        String path = response.optString("path");
                        minProgramPay(orinalId, appId, path + "?token=" + payToken);
                        return;
                    }
                }
                ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
            }
        });
    }

    /**
     * Receives the Alipay result that CreateBillAlipay's thread posts with what 1; other message
     * codes are ignored. Status 9000 shows the success toast and 8000 the recharge_sure toast.
     * Every other status, including null, shows the failure toast.
     */
    @Override
    public void doHandler(Message msg) {
        // 1: 支付宝支付结果
        if (msg.what == 1) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.parseResult();
            String mResultStatus = payResult.getResultStatus();
            if (TextUtils.equals(mResultStatus, "9000")) {
                ToastUtil.showResource(R.string.recharge_success);
            } else if (TextUtils.equals(mResultStatus, "8000")) {
                ToastUtil.showResource(R.string.recharge_sure);
            } else {
                ToastUtil.showResource(R.string.recharge_fail);
            }
        }

    }

    /**
     * Loading of the recharge options is handed to loadAsynData.
     */
    @Override
    protected void getPayInfos() {
        loadAsynData();
    }

    @Override
    protected int generateLayout() {
        return R.layout.pay_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        msgApi.registerApp(AppConfig.appId); //微信 支付
        // Read before super.onCreate, so the value is in place for any option parsing that
        // follows.
        mPayType = getIntent().getIntExtra("paytype", 4);
        super.onCreate(savedInstanceState);
        // On the Google Pay channel the base has handed over to the Google screen and set no layout.
        if (isFinishing()) return;
        setView(getString(R.string.recharge_my_crystal));
        setListener();
        inflater = getLayoutInflater();
    }

    /**
     * Looks up the views and builds the two tab indicators by hand. The coin tab starts in the
     * selected style (left_select background, white text) and the VIP tab in the unselected one,
     * the same styles onTabChanged applies.
     */
    private void setView(String title) {
        setTitle(title);
        mTabhost = (TabHost) findViewById(R.id.pay_detail_tabhost);
        mRechargeCoinListView = (ListView) findViewById(R.id.recharge_coin_listview);
        mRechargeVipListView = (ListView) findViewById(R.id.recharge_vip_listview);
        mPayNowImageView = (TextView) findViewById(R.id.pay_now_imageview);

        // TabHost.setup must run before addTab when the host is found with findViewById.
        mTabhost.setup();


        mRechargeCoinTextView = new TextView(this);
        mRechargeCoinTextView.setText(R.string.recharge_name8);
        mRechargeCoinTextView.setTextColor(Color.WHITE);
        mRechargeCoinTextView.setBackgroundResource(R.drawable.pay_left_select);
        mRechargeCoinTextView.setGravity(Gravity.CENTER);


        mRechargeVipTextView = new TextView(this);
        mRechargeVipTextView.setBackgroundResource(R.drawable.pay_right_n_select);
        mRechargeVipTextView.setText("VIP");
        mRechargeVipTextView.setTextColor(0xff1cabf1);
        mRechargeVipTextView.setGravity(Gravity.CENTER);

        // The tags recharge_coin and recharge_vip are compared in onTabChanged, showpayType and
        // doPayClick, so renaming one means changing every one of those places.
        TabSpec cointabspec = mTabhost.newTabSpec("recharge_coin").setIndicator(mRechargeCoinTextView).setContent(R.id.recharge_coin_linearlayout);
        TabSpec viptabspec = mTabhost.newTabSpec("recharge_vip").setIndicator(mRechargeVipTextView).setContent(R.id.recharge_vip_linearlayout);
        mTabhost.addTab(cointabspec);
        mTabhost.addTab(viptabspec);

        // mTip later receives the tip text chosen in loadAsynData.
        mTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTip.getPaint().setAntiAlias(true);//抗锯齿


        mRechargeCoinListView.setHeaderDividersEnabled(true);
        mRechargeCoinListView.setFooterDividersEnabled(true);
        mRechargeVipListView.setHeaderDividersEnabled(true);
        mRechargeVipListView.setFooterDividersEnabled(true);
        // Holds the gateway list. It has no adapter until setPaytype first runs.
        payTypeRecycler = findViewById(R.id.pay_type_ry);
        payTypeRecycler.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Must run after setView, because each listener here is attached to a view that setView looked
     * up.
     */
    private void setListener() {
        mTabhost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Swaps both indicators so that exactly one tab has the selected background and
                // white text.
                if ("recharge_coin".equals(tabId)) {
                    mRechargeCoinTextView.setBackgroundResource(R.drawable.pay_left_select);
                    mRechargeVipTextView.setBackgroundResource(R.drawable.pay_right_n_select);

                    // Color.WHITE is also used for the selected tab when the view is first built.
                    mRechargeCoinTextView.setTextColor(Color.WHITE);
                    mRechargeVipTextView.setTextColor(0xff1cabf1);
                } else if ("recharge_vip".equals(tabId)) {
                    mRechargeCoinTextView.setBackgroundResource(R.drawable.pay_left_n_select);
                    mRechargeVipTextView.setBackgroundResource(R.drawable.pay_right_select);

                    mRechargeCoinTextView.setTextColor(0xff1cabf1);
                    mRechargeVipTextView.setTextColor(Color.WHITE);

                }
            }
        });

        mRechargeCoinListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The click only marks the row and records it in payInfo; payment starts from the
                // pay button.
                mRechargeCoinOptsAdapter.setSelectedPosition(index);
                payInfo = (UserPayInfor) mRechargeCoinOptsAdapter.getItem(index);


            }
        });

        mRechargeVipListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                mRechargeVipOptsAdapter.setSelectedPosition(index);
                payInfo = (UserPayInfor) mRechargeVipOptsAdapter.getItem(index);
            }
        });

        // The pay button does not charge directly. It first fetches the enabled gateways, and
        // showpayType runs when they arrive.
        mPayNowImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPayType();
            }
        });
    }

    /**
     * Rereads the selection from the current tab's adapter, replacing whatever payInfo held, and
     * stops with a toast when nothing is selected. The VIP tab also rejects users whose level is
     * 14 or higher, or exactly -1, each with its own toast. The coin tab has no level check.
     */
    protected void showpayType() {

        String tabTag = mTabhost.getCurrentTabTag();
        typeTip.setText(R.string.recharge_name9);
        if (tabTag.equals("recharge_coin")) {
            payInfo = mRechargeCoinOptsAdapter.getSelectedInfo();
            if (payInfo == null) {
                ToastUtil.showResource(R.string.recharge_error_tip1);
                return;
            }
            setPaytype();
        } else {
            payInfo = mRechargeVipOptsAdapter.getSelectedInfo();
            if (payInfo == null) {
                ToastUtil.showResource(R.string.recharge_error_tip1);
                return;
            }
            if (AppStatus.m_UserInfo.GetLevel() >= 14) {
                ToastUtil.showResource(R.string.recharge_error_tip2);
                return;
            }
            if (AppStatus.m_UserInfo.GetLevel() == -1) {
                ToastUtil.showResource(R.string.recharge_error_tip3);
                return;
            }
            setPaytype();
        }
    }


    /**
     * Each input string has the form "payType|jsonArray", as built in loadAsynData. Each array
     * element becomes a UserPayInfor, which goes into the coin list when mode is "0" and into the
     * VIP list otherwise. It also goes into a map keyed by name, stored in payData under the
     * integer pay type. A JSONException from a bad array or missing key ends the parse before the
     * adapters are replaced.
     */
    private void parseOptJson(String[] optStrs) throws JSONException {

        List<UserPayInfor> mCoinOpts = new ArrayList<UserPayInfor>();
        List<UserPayInfor> mVipOpts = new ArrayList<UserPayInfor>();

        for (int i = 0; i < optStrs.length; i++) {
            // Example: "4|[{...}]" splits into pay type "4" and the JSON array text.
            String[] opts = optStrs[i].split("\\|");
            String payTypeStr = opts[0];
            String payOptStr = opts[1];
            JSONArray arr = new JSONArray(payOptStr);
            HashMap<String, UserPayInfor> amountPiids = new HashMap<String, UserPayInfor>();
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);
                UserPayInfor mInfor = new UserPayInfor();
                // If type is not numeric it becomes -1 and mode is never parsed. If only mode
                // fails, type is still reset to -1.
                String type = obj.getString("type");
                String mode = obj.getString("mode");
                try {
                    mInfor.type = Integer.parseInt(type);
                    mInfor.mode = Integer.parseInt(mode);
                } catch (NumberFormatException e) {
                    mInfor.type = -1;
                }
                String urlparam = obj.getString("urlparam");
                String desc = obj.getString("amount");
                mInfor.subject = obj.getString("name");
                mInfor.urlparam = obj.getString("urlparam");
                // optInt gives 0 when id is missing or not numeric, while the getString calls
                // above throw in that case.
                mInfor.piid = obj.optInt("id");
                mInfor.desc = desc;
                mInfor.paytype = mPayType;
                // Keyed by name, so a later element with the same name replaces an earlier one in
                // this map.
                amountPiids.put(mInfor.subject, mInfor);

                try {
                    // The amount comes from the urlparam query, not from the amount field, which
                    // goes into desc. Example: "buy?amount=30&n=1" gives 30. A missing query or
                    // key gives null, parseInt throws, and amount becomes 0.
                    mInfor.amount = Integer.parseInt(getURLParam(urlparam, "amount"));
                } catch (NumberFormatException e) {
                    mInfor.amount = 0;
                }

                if ("0".equals(mode)) {
                    mCoinOpts.add(mInfor);
                } else {
                    mVipOpts.add(mInfor);
                }
            }
            // A non-numeric pay type makes parseInt throw NumberFormatException, which propagates
            // out of this method.
            payData.put(Integer.parseInt(payTypeStr), amountPiids);

        }
        //去重
        removeDuplicate(mCoinOpts);
        removeDuplicate(mVipOpts);


        // Default selection: the first coin option, replaced by the first VIP option when one
        // exists.
        if (mCoinOpts.size() > 0) {
            payInfo = mCoinOpts.get(0);
        }
        if (mVipOpts.size() > 0)
            payInfo = mVipOpts.get(0);
        //VIP充值选项

        mRechargeVipOptsAdapter = new RechargeOptionAdapter(this, mVipOpts);
        //金币充值选项
        mRechargeCoinOptsAdapter = new RechargeOptionAdapter(NewReChargeDetailActivity.this, mCoinOpts);
    }

    /**
     * Returns the value of the first query pair in urlparam whose text contains p, or null. The
     * greedy group captures everything after the first '?', so find succeeds at most once on a
     * single line. Example: "x?a=1&amount=30" with p "amount" splits into "a=1" and "amount=30"
     * and returns "30". Matching is by substring, so a pair such as "maxamount=5" placed earlier
     * would match first.
     */
    private String getURLParam(String urlparam, String p) {
        String ans = null;
        Pattern p1 = Pattern.compile("\\?(.*)");
        Matcher m1 = p1.matcher(urlparam);
        String asftNum = null;
        while (m1.find()) {
            asftNum = m1.group(1);

        }

        if (asftNum != null) {
            String[] params = asftNum.split("&");
            for (int i = 0; i < params.length; i++) {

                if (params[i].contains(p)) {
                    ans = params[i].split("=")[1];
                    break;
                }
            }
        }
        return ans;
    }



    /**
     * Keeps the first option for each subject and removes later ones in place. The inner loop
     * walks from the end, so removing index j never shifts an index still to be checked. Example:
     * names A,B,A,C,B become A,B,C,B after i=0 and A,B,C after i=1.
     */
    private void removeDuplicate(List<UserPayInfor> mOpts) {
        for (int i = 0; i < mOpts.size() - 1; i++) {
            for (int j = mOpts.size() - 1; j > i; j--) {
                if (mOpts.get(j).getSubject().equals(mOpts.get(i).getSubject())) {
                    mOpts.remove(j);
                }
            }
        }

    }


    /**
     * Gates the WeChat-based routes in doPayClick. It returns false with a toast when WeChat is
     * not installed, and with a different toast when WeChat's supported API level is below the
     * SDK's pay threshold. The handle it makes is local and separate from msgApi.
     */
    public boolean WXAppInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.showResource(R.string.recharge_error_tip4);

            return false;
        }
        if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtil.showResource(R.string.recharge_error_tip5);
            return false;
        }

        return true;
    }


    /**
     * Holds the first non-empty tip found across the loaded pay types.
     */
    private String tip = "";
    /**
     * Maps each pay type code to its options keyed by name; parseOptJson fills it. The map is
     * final, so loading again adds entries or replaces those for the same pay type instead of
     * starting empty.
     */
    private final Map<Integer, HashMap<String, UserPayInfor>> payData = new HashMap<>();
    /**
     * Carries the Alipay result from the payment thread back to this activity, which receives it
     * in doHandler.
     */
    private BaseActivity.ActivityHandler handler = new BaseActivity.ActivityHandler(this, this);

    /**
     * Runs AsyncPayTypeTask on PAY_OPT_URL. The loading dialog is shown in onPrepare and hidden in
     * onLoaded. Each loaded entry is flattened to "payType|opts" for parseOptJson. The adapters
     * are bound to the list views only when parsing succeeds. A null or empty list binds nothing
     * but still hides the dialog.
     */
    private void loadAsynData() {
        mAsyncPayTypeTask = new AsyncPayTypeTask(new AsyncPayTypeTask.PayTypeCallback() {

            @Override
            public void onPrepare() {
                if (mProgressDialog == null) {
                    mProgressDialog = new LoadingDialog(NewReChargeDetailActivity.this, getString(R.string.loading));
                }
                mProgressDialog.show();
            }

            @Override
            public void onParsed() {
            }

            @Override
            public void onLoaded(List<PayTypeEntity> mList) {
                if (mList != null && mList.size() > 0) {
                    String[] optStrs = new String[mList.size()];
                    for (int i = 0; i < mList.size(); i++) {
                        optStrs[i] = mList.get(i).getmPayType() + "|" + mList.get(i).getmOpts();
                        // Once tip holds text, later tips are skipped.
                        if (!"".equals(mList.get(i).getmTip()) && "".equals(tip)) {
                            tip = mList.get(i).getmTip();
                        }
                    }
                    try {
                        mTip.setText(tip);
                        parseOptJson(optStrs);
                        // Binding happens after parseOptJson has replaced both adapters.
                        mRechargeCoinListView.setAdapter(mRechargeCoinOptsAdapter);
                        mRechargeVipListView.setAdapter(mRechargeVipOptsAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mProgressDialog.hide();
            }
        });
        mAsyncPayTypeTask.execute(PAY_OPT_URL);
    }


    /**
     * Requests a signed Alipay order, sent with paytype 3. On code 1 the SignContent string goes
     * to PayTask.payV2 on a new thread, because payV2 blocks until the Alipay flow ends; any other
     * code shows the failure toast.
     */
    protected void CreateBillAlipay(int piid, int ismv) {
        String liveKey = LiveSettings.getLiveKey();
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("roomid", roomid);
        params.put("paytype", 3);
        params.put("masterid", masterid);


        String url = ApiUrls.getAliPayUrl();
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONObject data = response.getJSONObject("data");
                        String SignContent = data.optString("SignContent");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(NewReChargeDetailActivity.this);
                                // true lets the SDK show its loading indicator during payment.
                                Map<String, String> result = alipay.payV2(SignContent, true);

                                // The result map is posted with what 1, the only code doHandler
                                // acts on.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.showResource(R.string.recharge_fail);

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Direct WeChat app payment. On code 1 the data object is the signed order passed to
     * genPayReq; any other code shows the failure toast.
     */
    protected void CreateBillWechat(int piid) {
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("roomid", roomid);
        String liveKey = LiveSettings.getLiveKey();
        params.put("masterid", masterid);
        String url = ApiUrls.getWxCreatePayUrl();
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // optInt gives 0 when code is missing, which takes the failure branch.
                    int code = response.optInt("code");
                    if (code == 1) {
                        JSONObject data = response.getJSONObject("data");
                        genPayReq(data);
                    } else {
                        ToastUtil.showResource(R.string.recharge_fail);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shared parameter set for mini program routes, used by CreateJuhe. It matches the sets
     * CreateBillMinProgram and CreateBillWx build inline: ismv 6 and paytype 8.
     */
    private RequestParams getBillMinProgram(int piid) {
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("userid", UserInformation.getInstance().getUserId());
        params.put("ismv", 6);
        params.put("paytype", 8);
        params.put("roomid", roomid);
        params.put("masterid", masterid);
        return params;
    }

    /**
     * Yunzhi route. It stores the returned appid in AppConfig.appId, then opens a mini program
     * from the first package_json entry through genPayReq1. An absent or empty package_json array
     * leads to no action and no toast.
     */
    protected void CreateBillMinProgram(int piid) {
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("userid", UserInformation.getInstance().getUserId());
        params.put("ismv", 6);
        params.put("paytype", 8);
        params.put("roomid", roomid);
        params.put("masterid", masterid);
        String url = ApiUrls.getYunZhiPayUrl();
        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.payeco_plugin_pay_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    AppConfig.appId = response.optString("appid");
                    JSONArray jsonArray = response.optJSONArray("package_json");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            genPayReq1(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.showResource(R.string.payeco_plugin_pay_fail);

                }
            }

        });
    }

    /**
     * Builds the mini program path from the entry's app_id and prepay_id and opens the entry's
     * original_id. Example: app_id "A" and prepay_id "P" give
     * "pages/index/index?appId=A&prepayId=P". Missing keys become empty strings. The handle uses
     * AppConfig.appId, so the caller must set it first.
     */
    private void genPayReq1(JSONObject jsonObject) {
        String appId = jsonObject.optString("app_id", "");
        String prepayId = jsonObject.optString("prepay_id", "");
        String orinalId = jsonObject.optString("original_id", "");
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, AppConfig.appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        String path = "pages/index/index?appId=" + appId + "&prepayId=" + prepayId;
        req.userName = orinalId;
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Sets AppConfig.appId to the given id before building the handle, so later WeChat calls in
     * the process see this value too.
     */
    private void minProgramPay(String orinalId, String appId, String path) {
        AppConfig.appId = appId;
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, AppConfig.appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = orinalId;
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Heepay route. On code 1 the data object's agent_bill_id, token_id and agent_id start the
     * Heepay plugin; otherwise the server's msg text is toasted. Each failure callback shows
     * recharge_error_tip6.
     */
    protected void CreateBillWx(int piid) {
        RequestParams params = new RequestParams();
        params.put("piid", piid);
        params.put("isandroid", 1);
        params.put("anchorid", anchorid);
        params.put("userid", UserInformation.getInstance().getUserId());
        params.put("ismv", 6);
        params.put("paytype", 8);
        params.put("roomid", roomid);
        params.put("masterid", masterid);
        String url = ApiUrls.getHeePayUrl();
        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.recharge_error_tip6);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.debug(TAG, "response： " + response);
                // optInt gives 0 when code is missing, so that case also toasts the server's msg.
                int code = response.optInt("code");
                if (code == 1) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    String billId = jsonObject.optString("agent_bill_id");
                    String tokenId = jsonObject.optString("token_id");
                    String agentId = jsonObject.optString("agent_id");
                    startHeepayServiceJar(tokenId, agentId, billId);
                } else {
                    ToastUtil.showToast(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showResource(R.string.recharge_error_tip6);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showResource(R.string.recharge_error_tip6);
            }
        });
    }

    private void startHeepayServiceJar(String tokenId, String agentId, String billId) {
        LogUtil.debug(TAG, "start heepay");
        // 如要显示金额和其他参数等，按照下面的格式拼接成字符串
        String transData = tokenId + "," + agentId + "," + billId + "," + 30;
        HeepayPlugin.pay(NewReChargeDetailActivity.this, transData);
    }

    /**
     * Runs when a gateway row is clicked. It repeats the VIP level checks from showpayType, then
     * maps the gateway's Type string to a code and the code to an action. Types not listed leave
     * the code at -1. hwpay maps to 3, which has no action case, so both reach default and nothing
     * happens.
     */
    private void doPayClick(PayItemEntity entity) {
        if (payInfo == null) {
            ToastUtil.showResource(R.string.recharge_error_tip1);
            return;
        }
        if (mTabhost.getCurrentTabTag().equals("recharge_vip")) {
            if (AppStatus.m_UserInfo.GetLevel() >= 14) {
                ToastUtil.showResource(R.string.recharge_error_tip2);
                return;
            }
            if (AppStatus.m_UserInfo.GetLevel() == -1) {
                ToastUtil.showResource(R.string.recharge_error_tip3);
                return;
            }
        }
        String payType = entity.getPayType();
        int pt = -1;
        switch (payType) {
            case "alipay"://阿里支付宝
                pt = 1;
                break;
            case "helibao"://和力包
                pt = 8;
                break;
            case "wxpay"://微信支付
                pt = 0;
                break;
            case "hwpay"://华为充值
                pt = 3;
                break;
            case "bankpay"://外部充值
                pt = 4;
                break;
            case "heepay"://移动支付
                pt = 2;
                break;
            case "zxpay":
                pt = 5;
                break;
            case "yunzhi":
                pt = 7;
                break;
            case "yhpay"://银河支付
                pt = 6;
                break;
            case "lejia":
                pt = 9;
                break;
            case "juhe"://聚合
                pt = 10;
                break;

        }

        // The routes that use WeChat (wxpay, heepay, yunzhi, helibao, lejia, juhe) go ahead only
        // when WXAppInstalled returns true. alipay, bankpay, zxpay and yhpay skip that check.
        switch (pt) {
            case 1://"alipay"
                CreateBillAlipay(payInfo.piid, 3);
                break;
            case 0://wxpay
                if (WXAppInstalled())
                    CreateBillWechat(payInfo.piid);
                break;
            case 2://heepay
                if (WXAppInstalled())
                    CreateBillWx(payInfo.piid); // 汇付宝支付
                break;
            case 4://bankpay外部充值
                // Example: PayUrl "P", piid 12 and user 34 give "P?piid=12&userid=34", which opens
                // in WebViewBannerActivity.
                String weburl = entity.getPayUrl() + "?piid=" + payInfo.piid + "&userid=" + UserInformation.getInstance().getUserId();
                Intent intent = new Intent(this, WebViewBannerActivity.class);
                intent.putExtra("webtitle", getString(R.string.recharge_name11));
                intent.putExtra("weburl", weburl);
                startActivity(intent);
                break;
            case 5://zxpay
                // Unlike bankpay, this URL also carries the live key and room data, and it opens
                // in an outside app through ACTION_VIEW instead of the in-app web view.
                weburl = entity.getPayUrl() + "?piid=" + payInfo.piid + "&userid=" + UserInformation.getInstance().getUserId() + "&paytype=8" + "&roomid=" + roomid + "&masterid="
                        + masterid + "&key=" + LiveSettings.getLiveKey() + "&ismv=5";
                LogUtil.debug(TAG, "pay url = " + entity.getPayUrl());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                break;
            case 6://yhpay
                // yhpay only shows a toast; no order is created.
                ToastUtil.showResource(R.string.recharge_name10);
                break;
            case 7://yunzhi
                if (WXAppInstalled())
                    CreateBillMinProgram(payInfo.piid); //  云知支付
                break;
            case 8://和力包微信充值
                if (WXAppInstalled())
                    CreateBillHeLiBao(payInfo.piid);
                break;
            case 9://lejia
                if (WXAppInstalled())
                    CreateBillMinProgramLejia(payInfo.piid);
                break;
            case 10://juhe
                if (WXAppInstalled())
                    CreateJuhe(payInfo.piid, entity.getPayUrl()); //    聚合支付
                break;
            default:
                break;
        }
    }


    /**
     * Builds a WeChat PayReq from a signed order whose keys are appid, partnerid, prepayid,
     * noncestr, timestamp, package and sign. getString throws JSONException on any missing key
     * before sendReq, so no partial request is sent. The appid also overwrites AppConfig.appId and
     * is registered on a new handle.
     */
    protected void genPayReq(JSONObject orderJson) throws JSONException {
        AppConfig.appId = orderJson.getString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.appId);
        api.registerApp(AppConfig.appId);

        PayReq req = new PayReq();
        req.appId = AppConfig.appId;
        req.partnerId = orderJson.getString("partnerid");
        req.prepayId = orderJson.getString("prepayid");
        req.nonceStr = orderJson.getString("noncestr");
        req.timeStamp = orderJson.getString("timestamp");
        req.packageValue = orderJson.getString("package");
        req.sign = orderJson.getString("sign");

        api.sendReq(req);
    }

    /**
     * Gateways from the last getPayType response. typeAdapter, which setPaytype creates once,
     * shares this same list.
     */
    List<PayItemEntity> paytype = new ArrayList<>();

    /**
     * Fetches the gateways enabled for this channel, package and version. The list is refilled
     * only when code is 1 and data is non-empty, and only then does showpayType continue the flow.
     */
    protected void getPayType() {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();
        params.put("Channel", AppStatus.ChannelCode);
        params.put("isandroid", 1);
        params.put("packageName", AppStatus.packageName);
        params.put("Version", AppStatus.versionCode);
        params.put("ShowHWPAY", true);

        String url = ApiUrls.getPaySwitchUrl();
        HttpHelper.httpGetWithParams(url, liveKey, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cleared before the code check, so a successful response with any other code
                // leaves the list empty.
                if(paytype!=null&&paytype.size()>0)
                    paytype.clear();

                try {

                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONArray data = response.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                PayItemEntity item = new PayItemEntity();
                                JSONObject js = new JSONObject();
                                js = data.optJSONObject(i);
                                item.setPayName(js.optString("Name"));
                                item.setPayUrl(js.optString("PayUrl"));
                                item.setPayType(js.optString("Type"));

                                LogUtil.debug(TAG, "PayItemEntity json: " + js.toString());

                                paytype.add(item);
                            }
                            showpayType();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Replaces the option tabs with the gateway list. The adapter is built only once, over the
     * paytype list that later getPayType calls clear and refill.
     */
    private void setPaytype() {
        mTabhost.setVisibility(View.GONE);
        mPaytypeRelativeLayout.setVisibility(View.VISIBLE);
        payTypeRecycler.setVisibility(View.VISIBLE);
        if (typeAdapter == null) {
            typeAdapter = new PayItemAdapter(paytype);
            typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes the shared paytype list directly.
                    doPayClick(paytype.get(position));
                }
            });
            payTypeRecycler.setAdapter(typeAdapter);
        }
    }


}
