/*
 * Shows a web ranking page in a WebView under the activity's title bar. onCreate builds the
 * loading dialog first, then loadRankPage reads the URL and title from the launching intent,
 * appends the user id and the shared query parameters, configures the WebView and loads the page.
 * RankPageClient shows the loading dialog when a page starts and hides it when the page finishes.
 * It turns any link with a '#' fragment after the first character into a launch of GifRankActivity
 * with the parsed id, and loads every other link in the same WebView. The back key walks the
 * WebView history before it closes the activity.
 */
package happy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.ui.base.BaseActivity;
import happy.util.LogUtil;
import happy.util.UrlBuilder;
import happy.util.Utility;
import happy.ui.live.LoadingDialog;

public class WebViewRankListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in createDialog before loadRankPage runs, so it already exists when onPageStarted
     * calls show without a null check.
     */
    private LoadingDialog loadingDialog;

    class RankPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingDialog != null){
                loadingDialog.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: for "page#42" the index is above zero, so "42" is parsed and
            // GifRankActivity starts with gif_id 42 while the WebView stays where it is. A
            // non-numeric fragment leaves gifId at 0, and the activity still starts.
            int gifWordIndex = url.lastIndexOf('#');
            if (gifWordIndex > 0){
                String gifIdStr = url.substring(gifWordIndex + 1 ,url.length());
                int gifId = 0;
                try {
                    gifId = Integer.parseInt(gifIdStr);
                }catch (NumberFormatException nException){
                    nException.printStackTrace();
                }

                Intent intent = new Intent(WebViewRankListActivity.this , GifRankActivity.class);
                intent.putExtra("gif_id" , gifId);
                startActivity(intent);
            }
            else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that this client handled every URL, either by
            // starting the activity or by loading the URL itself.
            return true;

        }
    }

    class WebViewChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }

    }

    WebView webView;
    private void loadRankPage(){
        webView = (WebView) findViewById(R.id.wv_content);
        String weburl = getIntent().getStringExtra("weburl");
        String title = getIntent().getStringExtra("webtitle");
        setTitle(title);
        // Picks the separator, so myidx joins an existing query string with '&' or starts one with
        // '?'. The weburl extra must be present, because contains is called on it directly.
        if (weburl.contains("?")) {
            weburl = weburl + "&myidx=" + AppStatus.MYID;
        } else {
            weburl = weburl + "?myidx=" + AppStatus.MYID;
        }
        String url = Utility.appendLanguageParam(UrlBuilder.appendCommonParams(this, weburl));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setSupportZoom(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Both clients are attached before loadUrl, so the first page's start and finish events
        // already reach the loading dialog.
        webView.setWebViewClient(new RankPageClient());
        webView.setWebChromeClient(new WebViewChromeClient());

        LogUtil.info(TAG,"周月星榜 url : "+url);

        webView.loadUrl(url);
    }


    public void createDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, getString(R.string.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_rank_list);
        createDialog();
        loadRankPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the key either way: it steps back when the page history allows it and
        // otherwise closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()) {
                webView.goBack();
            }else{
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Keeps the soft keyboard hidden when the window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onStart();
    }
}
