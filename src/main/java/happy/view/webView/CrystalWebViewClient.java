/*
 * Web view client that keeps the wrapper's overlay in step with page loads. loadFailed is reset
 * when a page starts and set on an error. When the page finishes, it decides whether the error
 * label stays shown. URL loading decisions are only logged and left to the default.
 */
package happy.view.webView;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import happy.util.LogUtil;
import happy.util.ViewUtil;

public class CrystalWebViewClient extends WebViewClient {
    private CrystalWebView webView;
    private boolean loadFailed;

    public CrystalWebViewClient(CrystalWebView webView) {
        this.webView = webView;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset before the progress check, so a new load never inherits an earlier failure.
        loadFailed = false;
        //若webView为空或者webView不显示进度条，则不处理
        if (webView == null || !webView.isShowProgress()) {
            return;
        }
        ViewUtil.setViewVisible(webView.getLoading(), true);
        ViewUtil.setViewVisible(webView.getErrorView(), false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView == null) {
            return;
        }
        // Runs whether or not progress display is on. The bar is hidden, and the error label shows
        // only if this load failed.
        ViewUtil.setViewVisible(webView.getLoading(), false);
        ViewUtil.setViewVisible(webView.getErrorView(), loadFailed);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = true;
        if (webView == null) {
            return;
        }
        ViewUtil.setViewVisible(webView.getErrorView(), true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        Log.i("deUrlLoading", "shouldOverrideUrlLoading: " + url);

        // Every URL, wvjbscheme ones included, gets the default decision.
        if (url.startsWith("wvjbscheme")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }


    }


    /**
     * Request-based overload, called on API 24 and up; it also only logs.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogUtil.info("deUrlLoading", "shouldOverrideUrlLoading request: " + request.getUrl());
        return super.shouldOverrideUrlLoading(view, request);
    }


}
