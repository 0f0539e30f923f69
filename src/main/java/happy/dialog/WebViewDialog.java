/*
 * Shows a web page with an optional title and agree/cancel buttons. The constructor adds a
 * language parameter to the URL. onCreate inflates the layout, binds the buttons, configures the
 * WebView and loads the URL after adding common parameters with the context. Button taps only
 * reach the ConfirmListener; the dialog never dismisses itself, so the listener or the caller has
 * to close it.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.ConfirmListener;
import happy.util.UrlBuilder;
import happy.util.Utility;

public class WebViewDialog extends Dialog implements View.OnClickListener {
    private View rootView;

    private String title;
    private TextView titleView;
    private Button cancelBtn;
    private Button agreeBtn;
    private ConfirmListener listener = null;
    private WebView webView;
    private String url;
    private Context context;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public WebViewDialog(Context context, String url, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.url = Utility.appendLanguageParam(url);
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        // Buttons are matched by reference to the bound views rather than by id.
        if (v == agreeBtn) {
            listener.AgreeClick();
        } else if (v == cancelBtn) {
            listener.CancelClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.webview_dialog, null);
        this.setContentView(rootView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        webView = rootView.findViewById(R.id.wv_content);
        titleView = rootView.findViewById(R.id.tv_tittle);
        agreeBtn = rootView.findViewById(R.id.bt_agree);
        cancelBtn = rootView.findViewById(R.id.bt_cancle);
        agreeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // A null or empty title hides the title view entirely.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // JavaScript and multiple windows are enabled, zoom is supported without the built-in
        // controls, and LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        // Common parameters are added after the constructor's language parameter, and the result
        // overwrites url, so the field holds the fully built address from here on.
        url = UrlBuilder.appendCommonParams(context, url);
        webView.loadUrl(url);
    }
}
