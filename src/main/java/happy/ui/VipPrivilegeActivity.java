/*
 * Shows a web page in a full-screen WebView. The URL comes from the "tipurl" extra, or else from a
 * fixed path appended to the server address returned by ServerAddress.get. JavaScript, file access
 * and zoom are enabled without built-in zoom controls, and the default font size is 20. The
 * progress bar appears when a page starts, tracks load progress, and hides when the page finishes.
 * Every link is loaded inside the same view.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalveren.live.R;

import happy.env.ServerAddress;

public class VipPrivilegeActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * An empty string means no extra was supplied and the default page will be used.
	 */
	private String tip_map = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		

		if (getIntent().getStringExtra("tipurl")!=null) {
			tip_map=getIntent().getStringExtra("tipurl");
		}
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
        WebSettings webSettings = webView.getSettings();  

	                // 设置WebView属性，能够执行Javascript脚本  
	         webSettings.setJavaScriptEnabled(true);  
	                 // 设置可以访问文件  
	        webSettings.setAllowFileAccess(true);             
	       //设置支持缩放  
	        webSettings.setSupportZoom(true);
	        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
	        webSettings.setBuiltInZoomControls(false); 
	        webSettings.setDefaultFontSize(20);
		
		// Example: with no "tipurl" extra, tip_map is still "", so it becomes the server address
		// plus /live/panels/vip/index.html.
		if ("".equals(tip_map)) {
			tip_map = ServerAddress.get("http://live.example") + "/live/panels/vip/index.html";
		}
		webView.loadUrl(tip_map);
		webView.setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				progressBar.setVisibility(View.VISIBLE);				
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			// Every navigation, to any host, is loaded in this view; returning true tells WebView
			// the app handled it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Only onProgressChanged adds behaviour; the other overrides defer to the default chrome
		// client.
		webView.setWebChromeClient(new WebChromeClient() {

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and is passed straight to the bar.
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				
				super.onReceivedTitle(view, title);
			}

		});

	}

}
