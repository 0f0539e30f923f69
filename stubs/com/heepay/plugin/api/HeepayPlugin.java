/*
 * Stand-in for com.heepay.plugin.api.HeepayPlugin of the Heepay (汇付宝) payment plugin, which no
 * registry serves. There is no Heepay payment service behind it: pay() takes no money and starts
 * no payment screen; it only writes the refusal to logcat, so the order stays unpaid.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HeepayPlugin {

    public static void pay(Activity activity, String transData) {
        Log.w("HeepayPlugin", "payment not made (no Heepay service in this build): " + transData);
    }
}
