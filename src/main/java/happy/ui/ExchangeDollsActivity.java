/*
 * Shows the administrator or anchor management web page in a WebView that exposes a JsBridge to
 * the page as "jsAndroid". UrlOverrideClient takes over every navigation. It drops tel: links,
 * runs the phone/ID and face verification flow for "golinkface" links, and opens dedicated
 * verification or bind-phone screens. It loads same-host links in place and hands other hosts to
 * an external viewer. Back steps through the WebView history before closing the screen.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import web.bridge.JsBridge;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.https.LoginFailureHandler;
import happy.ui.base.BaseActivity;
import happy.util.Utility;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.StringUtils;
import happy.util.ToastUtil;
import happy.util.ApiUrls;
import happy.util.UrlBuilder;
import happy.util.PermissionHelper;
import happy.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ExchangeDollsActivity extends BaseActivity {

    /**
     * Only consulted when permission results arrive; when it is null, results go to the default
     * handling.
     */
    private PermissionHelper permissionHelper;

    private WebView webView;
    private Activity activity;
    /** The back-office page first loaded; links to other hosts open outside this bridged view. */
    private String pageUrl;

    /**
     * Opens the phone/ID verification page; the false argument is passed through to
     * WebViewBannerActivity unchanged.
     */
    private void openVerifyPage() {
        WebViewBannerActivity.goWebVerify(this, false);
    }

    /**
     * Asks the server to compare the user's face with their registered identity, sending the user
     * id, a semblance of 0.8 and an empty request_id.
     */
    private void requestFaceVerify() {
        RequestParams params = new RequestParams();
        params.put("idx", String.valueOf(AppStatus.MYID));
        params.put("semblance", "0.8");
        params.put("request_id", "");

        String livkey = LiveSettings.getLiveKey();
        String url = ApiUrls.getRealNameSemblanceUrl();

        HttpHelper.httpGetWithParams(url, livkey, params, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.load_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                super.onSuccess(statusCode, headers, obj);
                LogUtil.debug(TAG, "人证合一对比结果  =>" + obj.toString());
                try {
                    int errcode = obj.getInt("code");
                    String msg = obj.getString("msg");

                    // Code 1 marks the user as authenticated, so a later "golinkface" link only
                    // shows the success toast. Any other code shows the server's msg text, and a
                    // reply missing code or msg is only logged.
                    if (errcode == 1) {
                        ToastUtil.showResource(R.string.verify_success_tip4);
                        UserInformation.getInstance().setAuthenticationState(true);
                    } else {
                        ToastUtil.showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_dolls);

        activity = this;
        webView = (WebView) findViewById(R.id.exchange_dollys_view);
        TextView titleTv = findViewById(R.id.title_text);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);

        //注册Java类
        webView.addJavascriptInterface(new JsBridge(this, webView), "jsAndroid");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets a secure page load some insecure resources
            // instead of blocking them all.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //开启多窗口支持
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebViewClient(new UrlOverrideClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        String url;
        // AppStatus.ROOMMANAGE chooses both the page and the title: the admin login page or the
        // anchor entry page.
        if (AppStatus.ROOMMANAGE) {
            url = ApiUrls.getManageLoginUrl();
            setTitle(getString(R.string.administrators_root));
        } else {
            url = ApiUrls.getManageEntryUrl();
            setTitle(getString(R.string.anchor_root));
        }
        // Common parameters and then the language parameter are appended; the final URL is kept in
        // pageUrl for the host comparison in UrlOverrideClient.
        url = UrlBuilder.appendCommonParams(this, url);
        LogUtil.debug(TAG, "管理后台 url : " + url);
        url = Utility.appendLanguageParam(url);
        pageUrl = url;
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. It goes one page back while the WebView has history, and
        // closes the screen only from the first page.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Decides every navigation in the WebView. It always returns true, so the WebView never
     * follows a link itself; same-host pages are loaded explicitly with loadUrl.
     */
    public class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL containing "tel:" is swallowed without dialing or loading.
            if (url.indexOf("tel:") >= 0) {
                return true;
            }

            LogUtil.debug("sang", "url =>" + url);
            Uri.parse(url);

            if (StringUtils.matchesRegex(url, "golinkface")) {
                // Phone/ID verification must come first; only after it is done does a face
                // comparison get requested, and once that succeeds the link just shows the success
                // toast.
                if(!UserInformation.getInstance().isVerifyPhoneAndID()) {
                    openVerifyPage();
                    return true;
                }

                if(!UserInformation.getInstance().getAuthenticationState()) {
                    requestFaceVerify();
                    return true;
                }

                ToastUtil.showResource(R.string.verify_success_tip4);
                return true;
            }

            // These keyword checks come before the host comparison, so such links open native
            // screens even when they are on the page's own host.
            if (url.contains("oauthphone")) {
                openVerifyPage();
            }else if (url.contains("bindphone")){
                WebViewBannerActivity.goWebBindPhoneVerify(activity);
            } else if (Uri.parse(pageUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                // Other hosts go to whatever app handles ACTION_VIEW. If none can, the exception
                // is only logged and nothing opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }
}
