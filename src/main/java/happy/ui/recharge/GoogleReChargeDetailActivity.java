/*
 * Runs the Google Play recharge screen on top of BaseRechargeDetailActivity. getPayInfos loads the
 * product list into a RecyclerView and preselects the first item. The pay button asks the server
 * for a bill number and then launches the billing flow for the selected product. The purchase
 * returns through onPurchasesUpdated, which posts its JSON, signature, the stored billNo and a
 * hash to the server. Only when the server answers with code 1 is the purchase finished with
 * BillingHelper and the balance and level refreshed. billNo and selectedPayBean are shared state
 * that carry the order from the button tap to the purchase callback.
 */
package happy.ui.recharge;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.R;

import pay.billing.BillingHelper;
import happy.application.AppStatus;
import happy.entity.GooglePayBean;
import happy.entity.UserInformation;
import happy.https.LoginFailureHandler;
import happy.util.ApiUrls;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.Md5Util;
import happy.util.Throttle;
import happy.util.ToastUtil;
import happy.view.adapter.GooglePayInfoAdapter;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleReChargeDetailActivity extends BaseRechargeDetailActivity implements BillingHelper.PurchaseListener {

    private TextView payNowView;

    private RecyclerView payListView;
    private GooglePayInfoAdapter payInfoAdapter;

    /**
     * Both stay null until the config request succeeds, and requestOrder checks selectedPayBean
     * for null again.
     */
    private List<GooglePayBean> payBeans;
    private GooglePayBean selectedPayBean;
    private String billNo;
    /**
     * Reassigned on each purchase callback; requestOrder builds its own local params instead.
     */
    RequestParams params = null;
    private BillingHelper billingHelper;

    @Override
    protected int generateLayout() {
        return R.layout.activity_google_re_charge_detail;
    }

    @Override
    protected void getPayInfos() {
        // Called from the base onCreate before this class assigns payListView; the adapter is set
        // in the response callback, which runs after onCreate has bound the list.
        HttpHelper.httpGet(ApiUrls.getGooglePayConfigUrl(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only code 1 builds the list; any other response leaves the RecyclerView without
                // an adapter and nothing selected.
                if (response.optInt("code") == 1) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    payBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GooglePayBean>>() {
                    }.getType());
                    if (!EmptyUtils.isEmpty(payBeans)) {
                        selectedPayBean = payBeans.get(0);
                    }
                    payInfoAdapter = new GooglePayInfoAdapter(payBeans);
                    payInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // A tap updates both the highlighted row and the bean that
                            // requestOrder will buy.
                            payInfoAdapter.setSelect(position);
                            selectedPayBean = payBeans.get(position);
                        }
                    });
                    payListView.setAdapter(payInfoAdapter);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payNowView = findViewById(R.id.pay_now_imageview);
        payListView = findViewById(R.id.pay_list);
        payListView.setLayoutManager(new LinearLayoutManager(this));
        payNowView.setOnClickListener(v-> {
            if (EmptyUtils.isEmpty(selectedPayBean)) {
                ToastUtil.showToast(getString(R.string.no_pay_item));
                return;
            }
            // requestOrder runs only when Throttle.isThrottled(1000) returns false, which limits
            // repeated taps.
            if (!Throttle.isThrottled(1000))
                requestOrder();
        });
        // Registering this activity as the purchase listener is how onPurchasesUpdated gets
        // called.
        billingHelper = BillingHelper.getInstance(this);
        billingHelper.setActivity(this);
        billingHelper.setPurchaseListener(this);
    }

    // Asks the server for a bill number, then starts the Google purchase flow
    private void requestOrder() {
        if (selectedPayBean == null) {
            ToastUtil.showToast("请选择要支付的选项");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("userId", UserInformation.getInstance().getUserId() + "");
        params.add("amount", selectedPayBean.amount + "");
        // The user id and amount go both into the check URL and into the POST body.
        HttpHelper.httpPost(ApiUrls.getGooglePayCheckUrl(UserInformation.getInstance().getUserId(),selectedPayBean.amount), params, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showToast(throwable.getMessage());

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The billing flow starts only with a bill number; a missing data object or an
                // empty billno shows the payment-failure toast and stops.
                if (response.optInt("code") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    if (EmptyUtils.isEmpty(data)) {
                        ToastUtil.showToast(getString(R.string.payeco_plugin_pay_fail));
                        return;
                    }
                    billNo = data.optString("billno");
                    if (EmptyUtils.isEmpty(billNo)) {
                        ToastUtil.showToast(getString(R.string.payeco_plugin_pay_fail));
                        return;
                    }
                    // The Google flow is keyed by the product's boundid, while the server's bill
                    // number waits in billNo for the purchase callback.
                    billingHelper.launchPurchase(selectedPayBean.boundid);

                } else {
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });

    }

    public void onPlaySuccess() {

    }

    @Override
    public void onPurchasesUpdated(Purchase purchase) {
        // Builds the verification request. productId is the first product of the purchase, and
        // mykey is the MD5 of user id, product id, "&" and package name, e.g. user 42 buying "p1"
        // in package "a.b" hashes "42p1&a.b".
        params = new RequestParams();
        String userId = UserInformation.getInstance().getUserId() + "";
        String productId = purchase.getProducts().get(0);
        params.add("acc_code", userId);
        params.add("gg_data", purchase.getOriginalJson());
        // billNo holds whatever the most recent order response stored.
        params.add("orderid", billNo);
        params.add("gg_sign", purchase.getSignature());
        params.add("tid", productId);
        params.add("mykey", Md5Util.md5(userId + productId + "&" + AppStatus.packageName));
        params.add("curVersion", AppStatus.versionName);
        params.add("deviceId", DeviceInfo.getUniqueId(this));
        params.add("deviceType", "android");
        Log.i(TAG, "onPurchasesUpdated: " + params.toString());
        HttpHelper.httpPost(ApiUrls.getGooglePayUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // A failure without a message shows the recharge-failed toast, and a failure with
                // a message is only logged.
                if (throwable.getMessage() == null)
                    ToastUtil.showResource(R.string.recharge_fail_google);
                else
                    LogUtil.info(throwable.getMessage());

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "onSuccess: " + response);
                if (response.optInt("code") == 1) {
                    // finishPurchase is called only after the server accepts the purchase; on
                    // another code or on failure it is not called.
                    billingHelper.finishPurchase(purchase);
                    JSONObject data = response.optJSONObject("data");
                    if (!EmptyUtils.isEmpty(data)) {
                        // Cash and level are taken from the server response, and a missing field
                        // becomes 0 through optLong and optInt.
                        long cash = data.optLong("cash");
                        mBalance.setText(cash + "");
                        UserInformation.getInstance().setCrystal(cash);
                        int level = data.optInt("level");
                        UserInformation.getInstance().setBaseLevel(level);
                        mLevelIconImageview.setLevelInfo(UserInformation.getInstance()
                                .getBaseLevel(), UserInformation.getInstance()
                                .getConsumptionLevel());

                    }
                } else {
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }
}
