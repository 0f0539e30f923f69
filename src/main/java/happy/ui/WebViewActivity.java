/*
 * Hosts a web page described by intent extras (URL, title, close action, share flag and target
 * class). It exposes JavaScript bridges that open URLs, user profiles and an external app, or
 * exit. MyWebViewClient routes navigations: marker substrings start native screens, same-host
 * links stay in the view, and others go to external apps. The back key walks WebView history
 * first, then leaves according to closeAction.
 */
package happy.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

import web.bridge.JsBridge;

import happy.application.AppStatus;
import happy.ui.base.BaseActivity;
import happy.ui.main.MainActivity;
import happy.ui.teenager.SetPasswordActivity;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;

/*
    WebView页面提示类   
 * 
 * 
 */
public class WebViewActivity extends BaseActivity{

	private WebView webView;
	/**
	 * 0 just finishes, 1 returns to MainActivity, 2 opens action_class; any other value just
	 * finishes.
	 */
	private int closeAction=0;
	private Boolean isShare =false;
	Class<?> action_class;
	String url,title;
	RelativeLayout errRl;

	private boolean isSameHost(String target) {
		String baseHost = url == null ? null : Uri.parse(url).getHost();
		String targetHost = target == null ? null : Uri.parse(target).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}

	/**
	 * Opens the login screen without finishing this activity.
	 */
	private void showCancelSuccessAndLogin(){
		ToastUtil.showToast(getString(R.string.cancelation_success));
		startActivity(new Intent(this, NewLogin.class));
	}
	
	
	@Override
	public void back() {
		finishByCloseAction();
	}
	
	private void finishByCloseAction(){
		Intent intent=new Intent();
		switch (closeAction) {
		case 0:
			finish();
			break;
		case 1:
			intent.setClass(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case 2:
			intent.setClass(this,action_class);
			startActivity(intent);
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// History is consumed first; only when none is left does finishByCloseAction run, and
		// false is then returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}
			else
			{
				finishByCloseAction();
			}		
		}
		return false;
	}
	
	/**
	 * A failure on any extra, such as a "class" value that is not a Class, is caught: fields read
	 * before it keep their values and later ones keep their defaults.
	 */
	private void gataData(){
		Intent intent =getIntent();		
		try{
			url = intent.getStringExtra("weburl");
			title=intent.getStringExtra("webtitle");
			closeAction = intent.getIntExtra("close_action", 0);
			isShare = intent.getBooleanExtra("share", false);
			action_class =(Class<?>)intent.getSerializableExtra("class");
		}catch(Exception e){			
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		gataData();
		init();
	}
	
	private void init(){
		webView=(WebView)findViewById(R.id.webview_content);
		errRl=(RelativeLayout)findViewById(R.id.err_rl);
		Button share=(Button)findViewById(R.id.title_right_btn);
		// The share icon is shown only when the "share" extra is true; otherwise -1 is passed.
		setTitle(title,isShare?R.drawable.share_web:-1);
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result){
				// Alerts are confirmed immediately without showing a dialog; returning true marks
				// them as handled.
				result.confirm();
				return true;
			};

		});
		WebSettings webSettings = webView.getSettings();//获得webview的设置
		webSettings.setJavaScriptEnabled(true);
		// Mixed-content mode exists only from Lollipop on, so older versions keep the WebView
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		//Js交互接口
		webView.addJavascriptInterface(new Js_interface(), "Js_interface");
		//与接口建立联系，跳转用户主页
		webView.addJavascriptInterface(new JsPerson(), "Js_to_person");
		webView.addJavascriptInterface(new JsopenUrl(), "Js_url");
		// exit runs the bridge's own exit first, then closes this activity.
		webView.addJavascriptInterface(new JsBridge(this, webView) {
			@Override
			@JavascriptInterface
			public void exit() {
				super.exit();
				WebViewActivity.this.finish();
			}
		}, "jsAndroid");
		LogUtil.debug(TAG, "url = "+url);
		webView.loadUrl(Utility.appendLanguageParam(url));// 载入网址
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * JavaScript bridge methods run on a WebView background thread, so each bridge posts its work
	 * to the UI thread with runOnUiThread.
	 */
	public class JsopenUrl {
		@JavascriptInterface
		public void openUrl(String url) {
			final String URL = url;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
					startActivity(intent);
				}
			});
		}
	}

	public class JsPerson{
		@JavascriptInterface
		public void GoPerson(int uid){
			final int id = uid;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		        	Intent intent = new Intent(WebViewActivity.this,OtherPersonInfoActivity.class);
		        	intent.putExtra("uid", id);
		        	WebViewActivity.this.startActivity(intent);
				}
			});
		}
	}
	public class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};
		/**
		 * Resends form data on reload without asking the user.
		 */
		public void onFormResubmission(WebView view, android.os.Message dontResend, android.os.Message resend) {
			resend.sendToTarget();
		};
		
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with the error layout for the rest of this
			// activity's life.
			webView.setVisibility(View.GONE);
			errRl.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.debug("拦截地址====>"+url);
			if (url.contains("closeAccount")) {
				showCancelSuccessAndLogin();
			}
			if(url.contains("open_teen_mode")){
				Intent intent1 = new Intent(WebViewActivity.this, SetPasswordActivity.class);
				if (AppStatus.isTeenSetPws) {
					intent1.putExtra("type", 6);
				} else {
					intent1.putExtra("type", 1);
				}
				startActivity(intent1);
				finish();
				return true;
			}
			if(url.contains("weixin") || url.contains("closeApp")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}else if(isSameHost(url)){
				view.loadUrl(url);
			}else{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
	 /**
	  * Shows the cancellation toast and opens the login screen on the UI thread.
	  */
	 public class JsExit {
		 
		  @JavascriptInterface
		  public void exitApp() {
			  LogUtil.debug("WEB","exitApp");
			  runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  ToastUtil.showToast(getString(R.string.cancelation_success));
					  Intent intent = new Intent(WebViewActivity.this, NewLogin.class);
					  startActivity(intent);				  }
			  });		  
		  }
	 }

	 /**
	  * Launches the named external package's launcher activity in a new task; if starting it
	  * throws, the not-installed toast is shown instead.
	  */
	 public class Js_interface {
		 	@JavascriptInterface
	        public void jump_weixin() {
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        Intent intent = new Intent();
	                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
	                        intent.setAction(Intent.ACTION_MAIN);
	                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        intent.setComponent(cmp);
	                        startActivityForResult(intent, 0);
	                    } catch (Exception e) {
	                        ToastUtil.showResource(R.string.login_wx_uninstalled);
	                    }
	                }
	            });
	        }
	  }
}
