package pay.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zalveren.live.R;

import happy.util.LogUtil;
import happy.util.ToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * Google Play billing for the coin packs, one client per process. The recharge screen sets itself
 * as the activity that hosts the purchase flow and as the listener that reports a bought pack to
 * the server. A pack is consumed (finishPurchase) only after the server has credited it, so an
 * uncredited purchase stays owned and is not lost. Without the Play Store the connection fails and
 * the purchase is reported as failed; nothing is bought.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    private static final String TAG = "BillingHelper";

    private static BillingHelper instance;

    private final BillingClient billingClient;
    private Activity activity;
    private PurchaseListener purchaseListener;

    public interface PurchaseListener {
        void onPurchasesUpdated(Purchase purchase);
    }

    private BillingHelper(Context context) {
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public static synchronized BillingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BillingHelper(context);
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Connects first when the client is not connected yet (or lost the connection).
     */
    public void launchPurchase(final String productId) {
        if (billingClient.isReady()) {
            queryAndLaunch(productId);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAndLaunch(productId);
                } else {
                    purchaseFailed("setup", billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next launchPurchase connects again.
                LogUtil.info(TAG, "billing service disconnected");
            }
        });
    }

    private void queryAndLaunch(String productId) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || productDetailsList.isEmpty()) {
                purchaseFailed("query " + productId, billingResult);
                return;
            }
            ProductDetails productDetails = productDetailsList.get(0);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()))
                    .build();
            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseFailed("launch " + productId, launchResult);
            }
        });
    }

    /**
     * Only completed purchases reach the listener. Pending ones (paid later, outside the app) come
     * back here once they complete; a cancel by the user is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchaseListener != null) {
                    purchaseListener.onPurchasesUpdated(purchase);
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.info(TAG, "purchase canceled");
        } else {
            purchaseFailed("purchase", billingResult);
        }
    }

    /**
     * Consumes the credited pack so the same product can be bought again.
     */
    public void finishPurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) ->
                LogUtil.info(TAG, "consume " + billingResult.getResponseCode() + " " + purchaseToken));
    }

    private void purchaseFailed(String step, BillingResult billingResult) {
        LogUtil.error(TAG, step + " failed: " + billingResult.getResponseCode() + " "
                + billingResult.getDebugMessage());
        ToastUtil.showResource(R.string.recharge_fail_google);
    }
}
