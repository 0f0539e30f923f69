/*
 * Stand-in for com.alibaba.baichuan.android.trade.AlibcTrade of the Alibaba Baichuan trade SDK
 * (com.alibaba.alibc:alibc_trade_sdk), which no registry serves. There is no Taobao client bridge,
 * so openByUrl shows the page the H5 way: in the WebView given (with the given clients), or, with
 * no WebView, through an ACTION_VIEW intent, when the show params ask for the H5 fallback. Without
 * that fallback, or when nothing can show the page, the callback gets onFailure(-1, reason). No
 * trade ever completes here, so onTradeSuccess is never called.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    public static void openByUrl(Activity activity, String identity, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (showParams == null || showParams.getNativeOpenFailedMode() != AlibcFailModeType.AlibcNativeFailModeJumpH5) {
            callback.onFailure(-1, "Taobao client not available");
            return;
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | NullPointerException e) {
            callback.onFailure(-1, "no app can open " + url);
        }
    }
}
