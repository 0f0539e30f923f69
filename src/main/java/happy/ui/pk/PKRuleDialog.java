/*
 * Loads the PK rules page from ApiUrls into a JavaScript-enabled WebView inside a bottom sheet
 * that cannot be slid away. The back icon closes it.
 */
package happy.ui.pk;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalveren.live.R;

import happy.util.ApiUrls;

public class PKRuleDialog extends BaseBottomSheetDialog {
    public WebView webView;

    @Override
    protected void doLogicFunc() {
        webView = (WebView) mRootView.findViewById(R.id.wv_rule);
        // setCacheMode is called again below with LOAD_NO_CACHE, and that later value is the one
        // in effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = ApiUrls.getPkRuleUrl();
        webView.loadUrl(url);
        mRootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in the page history when possible, then dismisses the dialog in every
                // case.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                dismiss();
            }
        });

    }

    @Override
    protected boolean getCanSlideDismiss() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_pk_rule;
    }
}
