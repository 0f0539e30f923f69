/*
 * Chrome client that drives the wrapper's progress bar from load progress and logs page console
 * messages.
 */
package happy.view.webView;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import happy.util.LogUtil;
import happy.util.ViewUtil;

public class CrystalWebChromeClient extends WebChromeClient {
    private CrystalWebView webView;

    public CrystalWebChromeClient(CrystalWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        //若webView为空或者webView不显示进度条，则不处理
        if (webView == null || !webView.isShowProgress()) {
            return;
        }
        webView.getLoading().setProgress(newProgress);
        // Progress above 95 counts as loaded: 96 hides the bar and the error view, while 95 only
        // moves the bar. Nothing here runs when progress display is off.
        if (newProgress > 95) {
            ViewUtil.setViewVisible(webView.getLoading(), false);
            ViewUtil.setViewVisible(webView.getErrorView(), false);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs the message and its source line, then returns the default handling.
        LogUtil.debug("onConsoleMessage", consoleMessage.message() + " line " + consoleMessage.lineNumber());
        return super.onConsoleMessage(consoleMessage);
    }
}
