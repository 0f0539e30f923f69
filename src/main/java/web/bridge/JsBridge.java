package web.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The object that app web pages reach as "jsAndroid". The methods are called by the page on a
 * WebView background thread. Hosts subclass it to change what a call does: a host that is not a
 * whole activity (a dialog, a tab) overrides exit, and the hooks dismissDialog and intoApp do
 * nothing until a host gives them a meaning.
 */
public class JsBridge {
    protected final Activity context;
    private final WebView webView;

    public JsBridge(Activity context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * The page asks to be closed: the activity showing it is finished, on the UI thread.
     */
    @JavascriptInterface
    public void exit() {
        webView.post(context::finish);
    }

    /**
     * The page asks to close the dialog it is shown in.
     */
    @JavascriptInterface
    public void dismissDialog() {
    }

    /**
     * The page (the privacy notice shown at first start) asks to go on into the app.
     */
    @JavascriptInterface
    public void intoApp() {
    }
}
