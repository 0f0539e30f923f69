/*
 * Hosts a web page in a WebView, taking the url, title and a type string from the extras weburl,
 * webtitle and type. The type chooses which JavaScript bridge is exposed and what is appended to
 * the url. income adds level, uid and key parameters plus the myincome bridge, ranklist and
 * intimacy add the ranklist bridge, and modifyPass adds LoginType plus the myincome bridge. The
 * WebViewClient records each page url as it starts loading, shows a loading dialog until the page
 * finishes, swaps in an error layout on failure and sends gopay links to a recharge screen. The
 * myincome bridge returns the stored key only while the current page's host matches the first
 * loaded page or the profit records url.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.LiveSettings;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.ui.live.LoadingDialog;
import happy.view.TitleBar;
import happy.util.LogUtil;
import happy.util.NetworkUtils;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class OldWebViewActivity extends BaseActivity {
    String url;
    String title;
    String type;
    private WebView webView;
    RelativeLayout errRl;
    private LoadingDialog m_progressDialog;

    // Read from LiveSettings in onCreate before init runs, and handed to page script by
    // clickMyIncome.
    private String key = null;

    // Host of the first loaded url after the type-specific parameters are added. It is one of the
    // two hosts isOwnPage accepts.
    private String pageHost;
    // Written by onPageStarted on the UI thread and read by bridge methods, which WebView calls on
    // a different thread, so it is volatile.
    private volatile String currentPageUrl;

    // Returns null for a null url or one without a host. For example,
    // Uri.parse("about:blank").getHost() is null.
    private static String hostOf(String pageUrl) {
        if (pageUrl == null) {
            return null;
        }
        return Uri.parse(pageUrl).getHost();
    }

    private boolean isOwnPage(String pageUrl) {
        String host = hostOf(pageUrl);
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(pageHost)
                || host.equalsIgnoreCase(hostOf(ApiUrls.getProfitRecordsUrl()));
    }

    // init and initTitle both call type.equals, so the type extra has to be present.
    private void gataData() {
        Intent mIntent = getIntent();
        type = mIntent.getStringExtra("type");
        url = mIntent.getStringExtra("weburl");
        title = mIntent.getStringExtra("webtitle");
    }

    // Does nothing when the token is null.
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webview_content);
        errRl=(RelativeLayout)findViewById(R.id.err_rl);

        // Replaced below by LOAD_NO_CACHE on the same settings object, so pages are not served
        // from cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setSupportZoom(true); // 支持缩放
        wSet.setBuiltInZoomControls(false);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setPluginState(WebSettings.PluginState.ON);

        // Together with automatic window opening above, this lets page script request new windows.
        webView.getSettings().setSupportMultipleWindows(true);

        if (type.equals("income")) {
            webView.addJavascriptInterface(new IncomeJsBridge(), "myincome");
            // Appends with "?", which assumes the base url has no query of its own. For example,
            // .../p becomes .../p?level=L&uid=U&key=K.
            url = url + "?level=" + UserInformation.getInstance().getBaseLevel() + "&uid=" + AppStatus.MYID + "&key=" + LiveSettings.getLiveKey();
        } else if (type.equals("ranklist") || type.equals("intimacy")) {
            webView.addJavascriptInterface(new RankListJsBridge(this), "ranklist");
        } else if (type.equals("modifyPass")) {
            url = url + "?LoginType=" + UserInformation.getInstance().getLoginType();
            webView.addJavascriptInterface(new IncomeJsBridge(), "myincome");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        webView.setWebViewClient(new PageLoadWebViewClient());

        // the key parameter is left out of the log
        String logUrl = url;
        if (logUrl != null && logUrl.contains("&key=")) {
            logUrl = logUrl.substring(0, logUrl.indexOf("&key="));
        }
        LogUtil.debug(TAG, "url：" + logUrl);

        // Taken after the type-specific parameters are added and before the language parameter;
        // only its host is used.
        pageHost = hostOf(url);
        webView.loadUrl(Utility.appendLanguageParam(url));
    }

    private void initTitle() {
        final TitleBar mTitleBar = new TitleBar(
                (RelativeLayout) findViewById(R.id.title_layout), title, true);
        mTitleBar.getBackLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v.getWindowToken());
                // Back in the title bar walks the WebView history first and closes the screen only
                // when no history is left, the same as the back key in onKeyDown.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        if (type.equals("income")) {
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) mTitleBar.getRightButton().getLayoutParams();
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Converts 68 dp to pixels, for example 136 px at density 2.0.
            rllp.width = (int) (68 * getResources().getDisplayMetrics().density);
            rllp.setMargins(0, 5, 10, 5);
            mTitleBar.getRightButton().setLayoutParams(rllp);

            mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the profit records page, whose host isOwnPage also accepts.
                    webView.loadUrl(ApiUrls.getProfitRecordsUrl());
                }
            });
        }
    }

    public class PageLoadWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (m_progressDialog != null) {
                m_progressDialog.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Stored at the start of each load so bridge calls from the new page are checked
            // against its url.
            currentPageUrl = url;
            // A single LoadingDialog is reused, and its message is set only when the dialog is
            // first created.
            initSendingDialog(getString(R.string.hard_loading));
        }


        @Override
        public void onReceivedError(WebView view, int errCod, String desc,
                                    String failUrl) {
            super.onReceivedError(view, errCod, desc, failUrl);

            // On any load error the page is hidden and the error layout is shown in its place.
            webView.setVisibility(View.GONE);

            errRl.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links are ignored, gopay links open the recharge screen, and every other url
            // loads in this same WebView. Returning true in each case keeps the system from
            // handling the url.
            if (url.indexOf("tel:") >= 0) {
                return true;
            } else if (url.contains("gopay")) {
                Intent intent = new Intent(OldWebViewActivity.this, NewReChargeDetailActivity.class);
                startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

    }

    protected void initSendingDialog(String str) {
        if (m_progressDialog == null) {
            m_progressDialog = new LoadingDialog(this, str);
        }
        m_progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.old_activity_webview);

        key = LiveSettings.getLiveKey();

        gataData();

        initTitle();

        init();
    }

    public class IncomeJsBridge {

        IncomeJsBridge() {
        }

        @JavascriptInterface
        public String clickMyIncome() {
            // Returns null instead of the key when the current page is on another host, for
            // example after following a link to a different site.
            if (!isOwnPage(currentPageUrl)) {
                return null;
            }
            return key;
        }

        @JavascriptInterface
        public void alertMsg(String str){
            Toast.makeText(OldWebViewActivity.this,str, Toast.LENGTH_SHORT).show();
        }
    }

    public class RankListJsBridge {

        Context context;

        RankListJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void clickHeadImage(int anchorId) {
            // Checks connectivity before opening the profile screen for the tapped anchor id.
            if (!NetworkUtils.isNetworkAvailable(OldWebViewActivity.this)) {
                ToastUtil.showResource(R.string.no_net);
                return;
            }
            Intent intent = new Intent(context, OtherPersonInfoActivity.class);
            intent.putExtra("uid", anchorId);
            startActivity(intent);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: the WebView history is walked before the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog and drops the reference before the base class destroys the activity.
        if (m_progressDialog != null) {
            m_progressDialog.hide();
            m_progressDialog = null;
        }
        super.onDestroy();
    }

}
