/*
 * Shows a web-based activity hall inside a WebView and routes the page's link clicks to native
 * actions. initView configures the WebView, exposes a JavaScript bridge and loads the hall
 * address, which is stored in url and reloaded each time the fragment is shown again.
 * HallWebViewClient intercepts every navigation: it shows a loading dialog while a page loads,
 * hides it when the page finishes, and toggles the title bar's back control from the WebView
 * history. It also sends package links, installed games and Cocos2d-x games to other apps or
 * activities.
 */
package happy.ui.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

import web.bridge.JsBridge;

import happy.application.AppStatus;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseFragment;
import happy.util.ApiUrls;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.UrlBuilder;
import happy.util.Utility;
import happy.ui.live.LoadingDialog;
import happy.view.TitleBar;

/**
 * 活动大厅界面
 * 
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ActivityHallFragment extends BaseFragment {

	// Root view from getView(); it is set in onActivityCreated, before initTitle and initView read
	// their widgets from it.
	private View view = null;

	public WebView webView = null; // 活动页面显示控件

	// Hall address with common parameters, built in initView; onHiddenChanged and isHallPage both
	// read it, so both see null until initView has run.
	private String url = null; // 活动页面地址

	private LoadingDialog m_progressDialog = null;

	private TitleBar titleView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_hall, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same fragment instance is kept across configuration changes, while its views are
		// still rebuilt through onCreateView and onActivityCreated.
		setRetainInstance(true);
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
			if (webView != null) {
				// The page is reloaded from the start, with the language parameter, each time the
				// fragment becomes visible again.
				webView.loadUrl(Utility.appendLanguageParam(url));
			}
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();

		initTitle();
		initView();
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Hiding and dropping the dialog lets the next initSendingDialog build a new one for the
		// current activity instead of reusing one tied to the destroyed view.
		if (m_progressDialog != null) {
			m_progressDialog.hide();
			m_progressDialog = null;
		}
		super.onDestroyView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		titleView = new TitleBar((RelativeLayout) view.findViewById(R.id.title_layout), getString(R.string.activity_title), true);
		titleView.getBackLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The back control starts hidden; onPageStarted shows it only once the WebView has history
		// to go back to.
		titleView.getBackLayout().setVisibility(View.GONE);
		titleView.getLeftButton().setText("");
	}
	
	private void goBack() {
		if(webView!=null && webView.canGoBack())
			webView.goBack();
	}

	/**
	 * 判断页面是否来自活动大厅的服务器
	 */
	private boolean isHallPage(String pageUrl) {
		// Without both addresses there is no host to compare, so the page is treated as foreign.
		if (pageUrl == null || url == null) {
			return false;
		}
		String hallHost = Uri.parse(url).getHost();
		return hallHost != null && hallHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}
	
	/**
	 * 跳转到cocos2Dx的游戏界面
	 * 
	 * @param packName
	 *            包名
	 * @param sActivity
	 *            activity
	 */
	private void playCocos2dxGame(String packName, String sActivity) {
		ApplicationInfo ai = null;
		try {
			// A package that is not installed throws NameNotFoundException, which leaves ai null
			// and leads to the toast below.
			ai = getActivity().getPackageManager().getApplicationInfo(packName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (ai == null) {
			// 如果没有安装,则提示
			ToastUtil.showResource(R.string.app_unstalled_tip);
		} else {
			ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			// Background processes of the game are killed first, so the launch below is not served
			// by a leftover background process.
			mActivityManager.killBackgroundProcesses(packName);

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packName, sActivity));
			// NEW_TASK starts the game in its own task; RESET_TASK_IF_NEEDED lets an existing task
			// of that app be reset when it is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Bundle bundle = new Bundle();
			bundle.putString("appid", "2");
			bundle.putString("uid", AppStatus.m_UserInfo.GetUserName());
			bundle.putString("upwd", AppStatus.m_UserInfo.GetPassword());
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * 显示加载对话框
	 * 
	 * @param message
	 */
	protected void initSendingDialog(String message) {
		// The dialog is created once and reused, so the message only takes effect on the first
		// call after the dialog has been dropped.
		if (m_progressDialog == null) {
			m_progressDialog = new LoadingDialog(getActivity(), message);
		}
		m_progressDialog.show();
	}

	/**
	 * 初始化
	 */
	@SuppressLint("InlinedApi") public void initView() {
		
		webView = (WebView) view.findViewById(R.id.activity_hall_webview);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);// 设置用户可以调整缩放比例
		// 设置是否支持DOM storage API。
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// This replaces the cache mode set at the top of the method, so the mode in effect is
		// LOAD_NO_CACHE.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
		// Mixed content settings exist only from Lollipop on; compatibility mode lets secure pages
		// load some plain HTTP content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Pages reach this bridge as jsAndroid; overriding exit turns a page's exit call into one
		// step back in the WebView history.
		JsBridge jsb = new JsBridge(getActivity(), webView) {
			@Override
			@JavascriptInterface
			public void exit(){
				// Bridge methods run off the UI thread, so the WebView is touched only through a
				// Runnable posted to it.
				ActivityHallFragment.this.webView.post(new Runnable() {
					@Override
					public void run() {
						ActivityHallFragment.this.goBack();
					}
				});
			}
		};

		webView.addJavascriptInterface(jsb, "jsAndroid");
		// The address is built before the WebView loads it, because isHallPage later compares
		// navigation hosts with this value.
		url = UrlBuilder.appendCommonParams(getActivity(), ApiUrls.getTalkEventsUrl()); // 获取活动url
		LogUtil.debug("main", "url : " + url);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
		// Navigation handling is installed before the first loadUrl, so the first page also gets
		// the dialog and back-control updates.
		webView.setWebViewClient(new HallWebViewClient());
		webView.loadUrl(Utility.appendLanguageParam(url));
	}

	public class HallWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog can be gone already if the view was destroyed, hence the null check.
			if (null != m_progressDialog) {
				m_progressDialog.hide();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A detached fragment has no context, so the dialog and its string are skipped then.
			if(getContext() != null){
				initSendingDialog(getString(R.string.activity_started_tip));
			}

			// The back control follows the history: hidden on the first page, shown after any page
			// has been pushed.
			if (webView.canGoBack()) {
				titleView.getBackLayout().setVisibility(View.VISIBLE);
			} else {
				titleView.getBackLayout().setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Phone links are swallowed: returning true with no action means nothing opens.
			if (url.indexOf("tel:") >= 0) {
				return true;
			}
			Uri uri = Uri.parse(url);
			// Package links go to whatever app handles a view intent for that URI, such as a
			// browser or installer.
			if (url.contains(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (url.contains("game")) {
				// 检查是否有对应的游戏,有则跳转
				String gameTypeStr = uri.getQueryParameter("type");
				// A game link without a type query is loaded as an ordinary page.
				if (gameTypeStr == null) {
					view.loadUrl(url);
				} else {
					// For type=game with a gameID, the gameID is looked up as an installed
					// package; if it is found the link is handed to the system, otherwise a toast
					// appears; without gameID the link opens in WebViewBannerActivity.
					if (gameTypeStr.equals("game")) {
						String gameId = uri.getQueryParameter("gameID");
						if (gameId != null) {
							ApplicationInfo ai = null;
							try {
								ai = getActivity().getPackageManager().getApplicationInfo(gameId, PackageManager.GET_UNINSTALLED_PACKAGES);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							if (ai == null) {
								// 如果没有安装,则提示
								ToastUtil.showResource(R.string.app_installed_tip);
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(getActivity(), WebViewBannerActivity.class);
							intent.putExtra("weburl", uri.toString());
							startActivity(intent);
						}
					} else if (gameTypeStr.equals("2dxgame")) {
						String packName = uri.getQueryParameter("packName");
						String sActivity = uri.getQueryParameter("sActivity");
						// A Cocos2d-x game starts only when the current page shares the hall's
						// host, so the same link on a page from another host does nothing.
						if (isHallPage(view.getUrl())) {
							playCocos2dxGame(packName, sActivity);
						}
					} else {
						view.loadUrl(url);
					}
				}
			} else {
				view.loadUrl(url);
			}

			// Returning true for every link keeps the WebView from loading anything by itself;
			// each page load above goes through view.loadUrl instead.
			return true;
		}

	}
	
}
