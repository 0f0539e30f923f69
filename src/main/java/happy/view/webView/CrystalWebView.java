/*
 * FrameLayout that holds a WebView with a progress bar and an error label laid over it.
 * Construction creates the WebView, inflates the overlay and applies the settings. It adds a
 * JsBridge only when the context is an Activity, and installs CrystalWebViewClient and
 * CrystalWebChromeClient. Those clients switch the overlay views through getLoading, getErrorView
 * and isShowProgress. destroyWebView ends the wrapped WebView's use.
 */
package happy.view.webView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveren.live.R;

import web.bridge.JsBridge;

import happy.application.AppStatus;
import happy.util.ViewUtil;

public class CrystalWebView extends FrameLayout {
    private WebView webView;
    private TextView errorView;
    private ProgressBar progressBar;
    private boolean showProgress = true;
    private Context context;

    public CrystalWebView(Context context) {
        this(context, null);
    }

    public CrystalWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initWebSettings();
    }

    private void initViews() {
        // The WebView is added before inflating, so the inflated views come later in this
        // FrameLayout and are drawn on top of it.
        ensureWebView();
        LayoutInflater.from(context).inflate(R.layout.custom_webview, this, true);
        progressBar = (ProgressBar) findViewById(R.id.web_loding);
        errorView = (TextView) findViewById(R.id.web_error);
        // Tapping the error label reloads the current URL.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(webView.getUrl());
            }
        });
    }

    /**
     * Creates and adds the WebView only once. Later calls, such as the one from getmWebView, reuse
     * it.
     */
    private  void ensureWebView(){
        if (webView == null) {
            webView = new WebView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(webView, layoutParams);
        }
    }

    private void initWebSettings() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used whenever present, even if expired, and the network is used
        // only otherwise.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setSaveFormData(true);// 保存表单数据
        webSetting.setSavePassword(true);// 保存密码
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes for the application cache.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);

        // Without an application context no cache path is set.
        if (AppStatus.mContext != null)
            webSetting.setAppCachePath(AppStatus.mContext.getCacheDir().getAbsolutePath());
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        // On API 19 and up this layout renders in a hardware layer, and on older versions in a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置硬件加速policy的接口
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0+
            // On API 21 and up, compatibility mode lets secure pages load some insecure content.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Log.e("mWebView", "iniWebViewConfig: " + this.context);
        // Only an Activity context gets the bridge, since JsBridge takes an Activity.
        if (this.context instanceof Activity) {
            addJavascript(new JsBridge((Activity) context, webView));
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Both clients receive this wrapper, not the raw WebView, so they can reach the overlay
        // views.
        webView.setWebViewClient(new CrystalWebViewClient(this));
        webView.setWebChromeClient(new CrystalWebChromeClient(this));
    }

    /**
     * Adds a JavaScript interface to the WebView
     *
     * @param jsBridge The JavaScript interface to add to the web view
     */
    public void addJavascript(JsBridge jsBridge) {
        // Page scripts reach the bridge under the global name jsAndroid.
        webView.addJavascriptInterface(jsBridge, "jsAndroid");
    }


    /**
     * 停止加载并销毁webView，释放资源。
     *
     * @param clearCache 是否清除Cache
     */
    public void destroyWebView(boolean clearCache) {
        // Stops loading and swaps in empty content before disabling JavaScript and clearing
        // history. The WebView is removed from this layout before destroy, and the cache is
        // cleared only on request.
        webView.stopLoading();
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        if (clearCache) {
            webView.clearCache(clearCache);
        }
        removeAllViews();
        removeAllViews();
        webView.destroy();
    }

    public TextView getErrorView() {
        return errorView;
    }

    public ProgressBar getLoading() {
        return progressBar;
    }

    public WebView getmWebView() {
        ensureWebView();
        return webView;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Applies visibility at once. The clients read the flag on later loads.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        ViewUtil.setViewVisible(progressBar, this.showProgress);
    }

    /**
     * Returns true when a history entry was available and consumed, and false when the caller
     * should handle the back action.
     */
    public boolean webViewBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
