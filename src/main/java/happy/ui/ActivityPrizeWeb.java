/*
 * Shows a lottery draw page in a WebView. Its URL is built from the user ID, the current room and
 * peer IDs, a fixed 2, the live key and the device MAC. The title-bar back button and the hardware
 * back key share one rule: step back through the page history if possible, otherwise close the
 * screen. PrizeWebViewClient keeps links inside this WebView and shows LoadingDialog while each
 * page loads. For that reason, loading is created before the first load starts.
 */
package happy.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.LiveSettings;
import happy.view.TitleBar;

public class ActivityPrizeWeb extends BaseActivity {

    private WebView webView;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prizewarded);
        loading = new LoadingDialog();

        new TitleBar((RelativeLayout) findViewById(R.id.title_layout),
                getString(R.string.lottery_draw), true).getBackLayout()
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });

        webView = (WebView) findViewById(R.id.wv_prize);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // No cache is used, so every page load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new PrizeWebViewClient());
        webView.setWebChromeClient(new PrizeChromeClient());

        String liveKey = LiveSettings.getLiveKey();
        webView.loadUrl(ApiUrls.getEventDrawUrl(AppStatus.MYID, AVConfig.m_nRoomID, AVConfig.peerid, 2,
                liveKey, AppStatus.MAC));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches, so the default back handling never runs for
        // it.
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
    protected void onResume() {
        // Keeps the soft keyboard hidden whenever the screen returns to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    public class PrizeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps navigation here instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown at each page start and cancelled in onPageFinished.
            loading.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading.dismiss();
            super.onPageFinished(view, url);
        }
    }

    public class PrizeChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class LoadingDialog {
        ProgressDialog dialog;

        public LoadingDialog() {
            dialog = new ProgressDialog(ActivityPrizeWeb.this);
        }

        public void show() {
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.loading));
            // The back key cancels the dialog, but touches outside it do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        public void dismiss() {
            // cancel also dismisses the dialog from the screen.
            dialog.cancel();
        }

    }

}
