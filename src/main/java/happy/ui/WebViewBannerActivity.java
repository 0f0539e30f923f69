/*
 * Shows a web page in a WebView set up from the launch intent's extras, and turns certain URLs
 * into native screens or actions. onCreate runs gataData, which reads the extras and may redirect
 * and finish for room, recharge or profile links, then init configures the WebView, registers
 * three JavaScript bridges and loads the URL with common parameters appended. BannerWebViewClient
 * intercepts each navigation and routes payment schemes, external-browser links, APKs, game
 * launches and keyword links for rooms, profiles, recharge, real-name binding and the live
 * agreement. For image upload, the page calls localOpenFileUpload, which stores the upload target
 * in fields and opens the camera or gallery; onActivityResult decodes the image and uploadImage
 * posts it, then hands the returned URL back to the page through JavaScript. File-chooser
 * callbacks from the page wait in uriCallback or uriArrayCallback until onActivityResult answers
 * them under request codes 1 and 2.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.ConfirmDialog;
import happy.entity.UserInformation;
import happy.event.NotifyEvent2;
import happy.ui.base.BaseActivity;
import happy.ui.live.RoomEnterHelper;
import happy.ui.live.StartingShowActivity;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.ImageUtil;
import happy.util.KeyboardResizer;
import happy.util.LogUtil;
import happy.util.StringUtils;
import happy.util.ToastUtil;
import happy.util.UrlBuilder;
import happy.util.Utility;
import happy.util.Base642;
import happy.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;


import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebViewBannerActivity extends BaseActivity {
	private static final String logTag = WebViewBannerActivity.class
			.getSimpleName();
	private WebView webView;
	private TextView liveNameView;
	/**
	 * Pending callback from the openFileChooser overloads; it is set before the chooser starts
	 * with request code 1, then answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri> uriCallback = null;
	/**
	 * Pending callback from onShowFileChooser, answered under request code 2.
	 */
	private ValueCallback<Uri[]> uriArrayCallback = null;
	/**
	 * Built lazily by initBitmapOptions on the first camera or gallery result, then reused for
	 * every later decode.
	 */
	private BitmapFactory.Options bitmapOptions = null;
	private String cameraImagePath;

	/**
	 * uploadUrl, imageType and userId are filled by localOpenFileUpload before the picker opens,
	 * and uploadImage reads them later; if uploadUrl is still empty at that point, the upload
	 * stops with a toast.
	 */
	private String uploadUrl;
	private String imageType;
	private String userId;
	/**
	 * From the "isBindPhone" extra; when true, an IdCardBind link closes this screen instead of
	 * loading.
	 */
	private boolean bindPhoneMode;
	/**
	 * From the "isXieyi" extra; when false, a BindSuccess link closes the screen, and when true,
	 * the page keeps navigating.
	 */
	private boolean showAgreement;
	private View titleBar;
	RelativeLayout errRl;

	/**
	 * Created once by showPhotoDialog and reused afterwards.
	 */
	private ConfirmDialog photoDialog = null;
	private boolean fullScreen = false;
	private boolean showTitleBar;

	private Context context = this;
	String title, url;
    /**
     * From the "lrUserIdx" extra; only a positive value is added to the URL in init.
     */
    int lrUserIdx = 0;

	/**
	 * Room-entry helper whose launch goes through this activity's context; enterRoom links in
	 * gataData and shouldOverrideUrlLoading use it.
	 */
	private RoomEnterHelper roomEnterHelper = new RoomEnterHelper(context) {
		@Override
		protected void startRoomActivity(Intent intent) {
			context.startActivity(intent);
		}
	};

	/**
	 * Dispatches on the request code: 1 and 2 answer the page's file-chooser callbacks, 4 is a
	 * gallery pick for upload, and 3 is a camera capture for upload. A cancelled result or missing
	 * data gives the chooser callbacks null, so the pending request is still answered.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (null == uriCallback) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			uriCallback.onReceiveValue(result);
			// Clearing the field makes a second result for code 1 return early at the null check.
			uriCallback = null;
		} else if (requestCode == 2) {
			if (null == uriArrayCallback) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			// A picked file is wrapped in a one-element array, and no pick answers null.
			if(result != null)
			{
				uriArrayCallback.onReceiveValue(new Uri[]{result});
			}else
			{
				uriArrayCallback.onReceiveValue(null);
			}
			uriArrayCallback = null;
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK && data != null) {
				// 获取选择相片的文件路径
				Uri filePathUri = data.getData();
				if (filePathUri == null) {
					LogUtil.debug(logTag, "相册选择回调错误 data.getData() == null");
					return;
				}
				// 文件路径转成bitmap
				if (bitmapOptions == null) {
					initBitmapOptions();
				}

				// Content URIs are resolved through the media store to a file path; when that
				// fails the path is null, no bitmap results, and nothing is uploaded.
				String filePath = getRealFilePath(this, filePathUri);
				Bitmap bitmap = BitmapFactory.decodeFile(filePath,
						bitmapOptions);
				if (bitmap != null) {
					uploadImage(bitmap);
				}
			} else {
				LogUtil.debug(logTag, "相册选择回调错误 data == null");
			}
		} else if (requestCode == 3) {

			if (resultCode == RESULT_OK) {
				if (bitmapOptions == null) {
					initBitmapOptions();
				}
				Bitmap cameraBitmap = null;

				// openCamera points the camera output at live_image.jpg in the external storage
				// root, so both the EXIF read and the decode use that path; for example, an EXIF
				// orientation of ROTATE_90 yields 90, and the decoded bitmap is turned 90 degrees
				// before upload.
				int degree = readExifRotation(Environment
						.getExternalStorageDirectory()
						+ "/live_image.jpg");

				cameraBitmap = BitmapFactory.decodeFile(
						Environment.getExternalStorageDirectory()
								+ "/live_image.jpg", bitmapOptions);
				if (cameraBitmap != null) cameraBitmap = rotateBitmapByDegree(cameraBitmap, degree);
				if (cameraBitmap != null) {
					uploadImage(cameraBitmap);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_bannerview);

		KeyboardResizer.attach(this).installLayoutListener();

		// gataData must run before init, because init reads url, title, fullScreen and
		// showTitleBar; finish() in gataData only schedules closing, so init still runs
		// afterwards.
		gataData();

		init();
	}

	private void gataData() {

		Intent intent = getIntent();

		url = intent.getStringExtra("weburl");
		url = Utility.appendLanguageParam(url);
		title = intent.getStringExtra("webtitle");
		showTitleBar = intent.getBooleanExtra("isShowTitle", true);
        lrUserIdx = intent.getIntExtra("lrUserIdx",0);
		showAgreement = intent.getBooleanExtra("isXieyi", false);
		bindPhoneMode = intent.getBooleanExtra("isBindPhone", false);

		// A missing or empty "weburl" extra shows a toast and closes the screen.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showResource(R.string.error_tip_url_null);
			finish();
			return;
		}
		// Both flags are plain substring checks, so they match anywhere in the URL, including
		// query values.
		if (url.contains("fullscreen")) {
			fullScreen = true;
		}
		if (url.contains("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The anchor id is the text after the last colon, minus one trailing slash; for
		// "…enterRoom:12345/", length drops by one and the substring is "12345", which becomes
		// 12345. A non-numeric tail throws NumberFormatException.
		if (StringUtils.matchesRegex(url, "enterRoom")) {
			int length = url.endsWith("/") ? (url.length() - 1) : url.length();
			String anchorId = url.substring(
					url.lastIndexOf(":") + 1, length);
			roomEnterHelper.loadRoomInfo(Integer.valueOf(anchorId));
			finish();
		}
		if (StringUtils.matchesRegex(url, "gopay")) {

			Intent pay = new Intent(this, NewReChargeDetailActivity.class);
			startActivity(pay);
			finish();
		}
		// The profile uid is parsed the same way as the enterRoom anchor id.
		if (StringUtils.matchesRegex(url, "goPerson")) {
			int length = url.endsWith("/") ? (url.length() - 1) : url.length();
			String anchorId = url.substring(
					url.lastIndexOf(":") + 1, length);
			Intent perIntent = new Intent(context, OtherPersonInfoActivity.class);
			perIntent.putExtra("uid", Integer.valueOf(anchorId));
			startActivity(perIntent);
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView = (WebView) findViewById(R.id.webview_content);
		liveNameView = (TextView) findViewById(R.id.tv_live_name);
		errRl = (RelativeLayout) findViewById(R.id.err_rl);
		titleBar = findViewById(R.id.title_rl);
		// Full-screen mode hides the title bar whatever "isShowTitle" says.
		if (fullScreen) {
			fullScreen();
			titleBar.setVisibility(View.GONE);
		} else {
			if (!showTitleBar)
				titleBar.setVisibility(View.GONE);
		}

		// The on-screen back button behaves like the hardware back key.
		findViewById(R.id.ly_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goBackOrFinish();
					}
				});
		liveNameView.setText(title);

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Mixed-content mode exists only from API 21, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setBlockNetworkImage(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示

		// The same JsBridge class is exposed under two names, so pages that use either name reach
		// closeGame and localOpenFileUpload; the third bridge, "jsAndroid", also closes this
		// activity when the page calls exit.
		webView.addJavascriptInterface(new JsBridge(), "JsInterface");
		webView.addJavascriptInterface(new JsBridge(), "android");
		webView.addJavascriptInterface(new web.bridge.JsBridge(this, webView) {

			@Override
			@JavascriptInterface
			public void exit() {
				super.exit();
				WebViewBannerActivity.this.finish();
			}

		}, "jsAndroid");

		// With caching off, every load fetches from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// lrUserIdx is joined with "&", which relies on the URL already having a query string
		// after the common parameters are added.
		url = UrlBuilder.appendCommonParams(this, url);
        if(lrUserIdx > 0)
            url = url+"&lrUserIdx="+lrUserIdx;
		LogUtil.verbose(logTag, "url = " + url);
		// The clients are set before loadUrl so the first load is intercepted as well.
		webView.setWebChromeClient(new BannerChromeClient());
		webView.setWebViewClient(new BannerWebViewClient());
		webView.setDownloadListener(new BannerDownloadListener());
		webView.loadUrl(url);
	}

	public class BannerWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Returning true consumes the navigation, while false or the super call lets the WebView
		 * load it. The checks run in order: app payment schemes, tel links, fullscreen and
		 * landscape side effects, browser=system, and then the first match among .apk, game and
		 * the keyword routes.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i(logTag, "shouldOverrideUrlLoading: " + url);
			// These schemes go to an external app; if none is installed, a toast is shown and
			// finish is called, and control then falls through to the later checks.
			if (url.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:")) {
				try {
					LogUtil.info(logTag , "汇付宝支付启动微信客户端");
					Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (android.content.ActivityNotFoundException e) {
					ToastUtil.showResource(R.string.app_unstalled_tip2);
					finish();
				}
			}

			// tel links are consumed without starting anything.
			if(url.indexOf("tel:")>=0){
				return true;
			}

			// These only change the window; the navigation still goes on through the checks below.
			if (url.contains("fullscreen")) {
				fullScreen();
				titleBar.setVisibility(View.GONE);
			}
			if (url.contains("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			LogUtil.debug("webtrace", "url =>" + url);
			Uri data = Uri.parse(url);
			// A query such as "?browser=system" opens the URL in an external app instead of the
			// WebView.
			String isSystemBrowser = data.getQueryParameter("browser");
			if ("system".equals(isSystemBrowser)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, data);
				startActivity(intent);
				return true;
			}
			// This branch does not return, so it ends at the final return false and the WebView
			// continues with the URL as well.
			if (url.contains(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, data);
				startActivity(intent);
			} else if (url.contains("game")) {
				String type = data.getQueryParameter("type");

				LogUtil.debug("webtrace", "000000000000---url =>" + url);

				if (type != null && type.equals("game")) {

					String packName = data.getQueryParameter("gameID");
					ApplicationInfo applicationInfo = null;
					try {
						// getApplicationInfo throws NameNotFoundException for an unknown package,
						// which leaves applicationInfo null. GET_UNINSTALLED_PACKAGES also matches
						// packages removed with their data kept.
						applicationInfo = getPackageManager()
								.getApplicationInfo(packName,
										PackageManager.GET_UNINSTALLED_PACKAGES);

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (null == applicationInfo) {

						view.loadUrl(url);// app未安装

					} else {

						Intent intent = new Intent(Intent.ACTION_VIEW, data);
						startActivity(intent);
					}

				} else if (type != null && type.equals("2dxgame")) {
					LogUtil.debug("webtrace", "1111111");
					launchGameApp(data.getQueryParameter("packName"),
							data.getQueryParameter("sActivity"));

				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}

			} else if (StringUtils.matchesRegex(url, "enterRoom")) {
				int length = url.endsWith("/") ? (url.length() - 1) : url
						.length();
				String anchorId = url.substring(
						url.lastIndexOf(":") + 1, length);
				roomEnterHelper.loadRoomInfo(Integer.valueOf(anchorId));
				return true;
			} else if (StringUtils.matchesRegex(url, "goPerson")) {
				int length = url.endsWith("/") ? (url.length() - 1) : url.length();
				String anchorId = url.substring(
						url.lastIndexOf(":") + 1, length);

				Intent intent = new Intent(context, OtherPersonInfoActivity.class);
				intent.putExtra("uid",  Integer.valueOf(anchorId));
				startActivity(intent);

				return true;
			} else if (StringUtils.matchesRegex(url, "goPay")) {

				Intent intent = new Intent(WebViewBannerActivity.this,
						NewReChargeDetailActivity.class);
				startActivity(intent);
				return true;

			} else if (StringUtils.matchesRegex(url, "IdCardBind")) {
				//实名认证 绑定手机
				if (bindPhoneMode) {
					NotifyEvent2.postRefresh();
					finish();
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (StringUtils.matchesRegex(url, "BindSuccess")) {
				// The user is marked authenticated and listeners are refreshed before the
				// close-or-continue decision.
				UserInformation.getInstance().setAuthenticationState(true);
				NotifyEvent2.postRefresh();
				if (!showAgreement) {
					finish();
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (StringUtils.matchesRegex(url, "oauthPhone")) {
				// Opens a further instance of this activity on the real-name page without the
				// agreement, while this one stays open.
				goWebVerify(WebViewBannerActivity.this, false);
				return true;
			} else if (StringUtils.matchesRegex(url, "Disagree")) {
				UserInformation.getInstance().setContractState(false);
				finish();
				return true;
			} else if (StringUtils.matchesRegex(url, "startlive")) {
				// The contract state is set to true only when the link carries "isAgree="; either
				// way, the start-live screen opens and this one closes.
				if (StringUtils.matchesRegex(url, "isAgree=")) {
					UserInformation.getInstance().setContractState(true);
				}
				startActivity(new Intent(WebViewBannerActivity.this,
						StartingShowActivity.class));
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
			return false;
		}

		/**
		 * Shows a toast if the package is not installed. Otherwise it ends that package's
		 * background processes, then starts the named activity as a new task, passing appid "2"
		 * and the current user's name and password as extras.
		 */
		private void launchGameApp(String pckName, String activityName) {
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = getPackageManager()
						.getApplicationInfo(pckName,
								PackageManager.GET_UNINSTALLED_PACKAGES);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (null == applicationInfo) {
				ToastUtil.showResource(R.string.app_unstalled_tip);
				return;
			}

			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(pckName);
			Intent intent = new Intent();
			ComponentName cn = new ComponentName(pckName, activityName);
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Bundle bundle = new Bundle();
			bundle.putString("appid", "2");
			bundle.putString("uid", AppStatus.m_UserInfo.GetUserName());
			bundle.putString("upwd", AppStatus.m_UserInfo.GetPassword());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * On a load error, the WebView is hidden and the error layout shown; nothing in this class
		 * switches them back.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.setVisibility(View.GONE);
			errRl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads are not handled in the app; each download URL goes to an external app through
	 * ACTION_VIEW.
	 */
	private class BannerDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri data = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			startActivity(intent);
		}
	}

	private class BannerChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			Log.i(logTag, "onReceivedTitle: " + title);
			// The page title is shown only when no "webtitle" extra was given.
			if (EmptyUtils.isEmpty(WebViewBannerActivity.this.title)) {
				liveNameView.setText(title);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * Stores the callback and opens an image picker under code 2; returning true tells the
		 * WebView the app will answer the callback.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			uriArrayCallback = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType, String capture) {
			uriCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback valueCallback,
				String acceptType) {
			uriCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			uriCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * The back key goes through goBackOrFinish, and other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	public static void goWebVerify(final Context context, boolean showAgreement) {
		String url = ApiUrls.getRealNameIndexUrl();
		url = UrlBuilder.appendCommonParams(context, url);
		Intent intent = new Intent(context, WebViewBannerActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("isXieyi", showAgreement);
		intent.putExtra("isBindPhone", false);
		context.startActivity(intent);
	}

	/**
	 * "isXieyi" is left unset here, so gataData reads false and a BindSuccess link closes the
	 * screen.
	 */
	public static void goWebBindPhoneVerify(final Context context) {
		String url = ApiUrls.getPhoneBindUrl();
		url = UrlBuilder.appendCommonParams(context, url);
		Intent intent = new Intent(context, WebViewBannerActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("isBindPhone", true);
		context.startActivity(intent);
	}

	/**
	 * When there is history, the title bar, portrait orientation and normal window are restored
	 * before going back, so a full-screen or landscape page reached by a link is undone on leaving
	 * it; with no history the screen closes.
	 */
	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			titleBar.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			CommonUtil.setFullScreen(this, false);
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * A null or file scheme yields the URI path. A content scheme reads the DATA column of the
	 * first row, and any other scheme, an empty cursor or a missing column yields null. A cursor
	 * is closed once obtained.
	 */
	private String getRealFilePath(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 初始化bitmap选项
	 */
	private void initBitmapOptions() {
		// inSampleSize 4 decodes at a quarter of the width and height; for example, 4000x3000
		// becomes 1000x750, and at 2 bytes per pixel under RGB_565 that is about 1.5 MB.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 4;
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
	}

	/**
	 * Returns a rotated copy, or the original if createBitmap runs out of memory. The source is
	 * recycled only when a new bitmap was made, so callers must switch to the returned one; with
	 * degree 0, createBitmap may return the same object, and the identity check keeps that from
	 * being recycled.
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 打开照相机
	 */
	private void openCamera(int code) {
		// The capture is written to live_image.jpg in the external storage root, where the code-3
		// result reads it; the timestamped path only sets cameraImagePath. Any exception is
		// printed, and then no result arrives.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		String photoName = "live_image.jpg";
		String tempPath = null;
		try {
			String savePath = ImageUtil.getImageDir("/happy88/icon/", WebViewBannerActivity.this
					.getFilesDir().getAbsolutePath() + "/icon/");

			tempPath = savePath + System.currentTimeMillis() + "_temp.jpg";
			cameraImagePath = tempPath;

			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.ImageColumns.DATA, tempPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), photoName)));
			startActivityForResult(intent, code);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void uploadImage(Bitmap bit) {
		if (TextUtils.isEmpty(uploadUrl)) {
			ToastUtil.showResource(R.string.upload_fail_tip);
			return;
		}

		// The token is the MD5 of a fixed prefix joined to userId, and it is sent alongside the
		// base64 image, user id and image type.
		String code = "YOUR_UPLOAD_TOKEN_SALT-" + userId;
		String token = Md5Util.md5(code);

		String base64Code = encodeBase64(bit);

		RequestParams params = new RequestParams();
		params.put("base64", base64Code);
		params.put("userid", userId);
		params.put("imagetype", imageType);
		params.put("token", token);

		HttpHelper.httpPost(uploadUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				String jsonStr;
				try {
					jsonStr = new String(binaryData, "utf-8");
					JSONObject jsonObject = new JSONObject(jsonStr);
					LogUtil.debug(logTag, "上传头像返回 =》" + jsonObject);
					int code = jsonObject.optInt("code");
					// On code 100, data.showimageurl and the image type are passed to the page's
					// ComparisonSizeImage function, each quoted as a JavaScript string literal.
					// Other codes show "msg" if it is non-empty, and a missing field throws into
					// the catch below.
					if (code == 100) {
						JSONObject infoJson = jsonObject.getJSONObject("data");
						String imgUrl = infoJson.getString("showimageurl");
						// 参数按字符串转义，防止脚本注入
						String js = "javascript:ComparisonSizeImage(" + JSONObject.quote(imgUrl) + ","
								+ JSONObject.quote(imageType) + ")";
						webView.loadUrl(js );

					} else {
						if (!TextUtils.isEmpty(jsonObject.getString("msg"))) {
							ToastUtil.showToast(jsonObject.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				LogUtil.debug("======throw======" + error);
				// A transport or HTTP failure only logs and shows a toast; the page is not told.
				ToastUtil.showResource(R.string.register_upload_fail);
			}
		});
	}

	/**
	 * 将bitmap编码成base64
	 */
	private String encodeBase64(Bitmap bitmap) {
		// The bitmap is compressed to JPEG at quality 100 and then base64-encoded by Base642.
		byte[] bit = compressToJpeg(bitmap);

		return new String(Base642.encode(bit));
	}

	/**
	 * 将bitmap压缩成jpeg格式的字节数组
	 */
	private byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 打开相册
	 */
	private void openGallery(int code) {
		// Picks from external image media; the result comes back under the given code, which is 4
		// from both callers.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, code);
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Flip, transpose and missing tags leave 0,
	 * and an IOException also returns 0.
	 */
	private int readExifRotation(String imageUrl) {
		ExifInterface exifInterface;
		int rotation = 0;
		try {
			exifInterface = new ExifInterface(imageUrl);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotation;
	}

	private void showPhotoDialog() {
		// Only one dialog is built; the caller shows it after this returns, so later calls reuse
		// it.
		if (photoDialog != null) {
			return;
		}
		photoDialog = new ConfirmDialog(WebViewBannerActivity.this,
				false) {
			@Override
			public ConfirmInfo getDialogInfo() {
				ConfirmInfo confirmInfo = new ConfirmInfo();
				confirmInfo.message = getString(R.string.upload_photo_title);
				confirmInfo.cancelText = getString(R.string.upload_photo_type1);
				confirmInfo.submitText = getString(R.string.upload_photo_type2);
				return confirmInfo;
			}

			@Override
			public View getContentView() {
				return null;
			}

			@Override
			public void onCancel(ConfirmDialog dialog) {
				// The cancel button opens the camera (code 3) and the submit button opens the
				// gallery (code 4).
				openCamera(3);
				dismiss();
			}

			@Override
			public void onSubmit(ConfirmDialog dialog) {
				openGallery(4);
				dismiss();
			}
		};
	}

	/**
	 * Bridge methods run on a WebView thread rather than the UI thread, so closeGame posts finish
	 * to the UI thread.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void closeGame() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		/**
		 * Stores the upload target first, so it is ready when the image result arrives. Then, on
		 * the UI thread, a fixed list of device models goes straight to the gallery, skipping the
		 * camera choice, while other devices get the camera-or-gallery dialog.
		 */
		@JavascriptInterface
		public void localOpenFileUpload(String key, String upload,
				String imagetype, String useridx) {
			LogUtil.debug(logTag, "devuser at localOpenFileUpload" + upload);
			uploadUrl = upload;
			imageType = imagetype;
			userId = useridx;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (Build.MODEL.equalsIgnoreCase("SM-N9008S") || Build.MODEL.equalsIgnoreCase("SM-N9002") ||
							Build.MODEL.equalsIgnoreCase("SM-N9006") || Build.MODEL.equalsIgnoreCase("SM-N9008") ||
							Build.MODEL.equalsIgnoreCase("SM-N9009") || Build.MODEL.equalsIgnoreCase("SM-N9008V")) {
						openGallery(4);
					} else {
						showPhotoDialog();
						photoDialog.show();
					}

				}
			});
		}
	}
}
