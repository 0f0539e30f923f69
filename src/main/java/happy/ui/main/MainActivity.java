/*
 * Runs the app's main screen: a bottom bar of four tabs that swap lazily created fragments in one
 * container, and a center button that runs a permission, network and verification chain before
 * opening the broadcast screen. onCreate registers for push, records the screen size, starts the
 * network receiver and event bus, restores tab fragments by tag after recreation, builds the tab
 * views, then runs the teen-mode check, protocol dialog, update check and log-list fetch. onStart
 * consumes a one-shot start action stored in preferences to jump to a room prompt, a profile or a
 * web page. Event-bus events go to the shared socket center, except code 205, which rechecks teen
 * mode.
 */
package happy.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.dialog.ConfirmDialog;
import happy.dialog.HalfDialog;
import happy.dialog.TipsDialog;
import happy.entity.AVConfig;
import happy.entity.LiveInfoBean;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.socket.MainSocketCenter;
import happy.socket.SocketCloseReason;
import happy.ui.NewLogin;
import happy.ui.OtherPersonInfoActivity;
import happy.ui.WebViewActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseMainActivity;
import happy.ui.live.RoomEnterHelper;
import happy.ui.live.StartingShowActivity;
import happy.ui.main.fragment.FollowListFragment;
import happy.ui.main.fragment.NewHomeFragment;
import happy.ui.teenager.TeenModeTipDialog;
import happy.ui.teenager.TeenagerMainActivity;
import happy.ui.voice.df.SignCheckHelper;
import happy.util.AppUpdateChecker;
import happy.util.ApiUrls;
import happy.util.BaseConfigNew;
import happy.util.Callback;
import happy.util.ConfirmListener;
import happy.util.DateUtil2;
import happy.util.GlideUtilsKt;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogCollector;
import happy.util.SpHelper;
import happy.util.TextSpanUtil;
import happy.util.ToastUtil;
import happy.util.UrlBuilder;
import happy.util.Utility;
import happy.util.LogUtil;
import happy.util.NetworkUtils;

import org.apache.http.Header;
import org.cocos2dx.utils.Cocos2dxUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面Activity
 * 
 */

public class MainActivity extends BaseMainActivity implements View.OnClickListener {

	/**
	 * Pixel size of the default display, written in onCreate; other classes can read these statics
	 * only after the first creation.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private String tag = "MainActivity";

	// 与我相关页面
	private PersonCenterFragment personFragment;
	/**
	 * Each tab fragment stays null until its tab is first shown; showFragment adds it once and
	 * afterwards only toggles its visibility. After recreation, onCreate refills these fields from
	 * the fragment manager using the class-name tags.
	 */
	private NewHomeFragment homeFragment = null;
	private FollowListFragment rankFragment = null;
	private ActivityHallFragment activityFragment = null;
	private FragmentManager fragmentManager;

	/**
	 * Read in onCreate from the intent extra "type", defaulting to 2, the value of
	 * START_TYPE_START.
	 */
	public int statType;
	public static int START_TYPE_LOGIN = 1;// 打开app方式(首次登录，重开APP)
	public static int START_TYPE_START = 2;

	private SocketCloseReason socket = null;

	/**
	 * Built in initLiveLauncher and used by the confirm button of the room-entry dialog.
	 */
	private RoomEnterHelper liveLauncher = null;

	/**
	 * Filled by the requestPersonInfo response and read later by showDialogInterRoom's confirm
	 * button, so that dialog opens whichever room was parsed last.
	 */
	private LiveInfoBean liveInfo = null;

	AppUpdateChecker mAutoUpdateUtil;
	LinearLayout homepageBtn;
	LinearLayout personinfoBtn;
	LinearLayout rankBtn;
	LinearLayout activitylistBtn;

	private ImageView toLiveImage;
	private ImageView homeImage, rankImage, activityImage, personImage;
	/**
	 * 0 selects the normal icon set and 1 the new-year set; it indexes tabIconSets,
	 * selectedTabIconSets and liveIcons, and is set in onCreate before initViews reads it.
	 */
	private int themeIndex = 0;

	/**
	 * Every tab icon array holds four entries in tab order (home, follow, activity, me), matching
	 * the indexes 0 to 3 used by showFragment and updateTabIcons.
	 */
	private int[] tabIconsNormal = {
			R.drawable.tabbar_home,
			R.drawable.tabbar_gz,
			R.drawable.tabbar_activity,
			R.drawable.tabbar_me
	};

	private int[] tabIconsSelected = {
			R.drawable.tabbar_home_c,
			R.drawable.tabbar_gz_on,
			R.drawable.tabbar_activity_c,
			R.drawable.tabbar_me_c
	};
	private int[] tabIconsYearOff = {
			R.drawable.year_home_off,
			R.drawable.year_gz_off,
			R.drawable.year_dy_off,
			R.drawable.year_me_off
	};
	private int[] tabIconsYear = {
			R.drawable.year_home,
			R.drawable.year_gz,
			R.drawable.year_dy,
			R.drawable.year_me
	};

	/**
	 * Rows are indexed by themeIndex, so both tables and liveIcons must list their themes in the
	 * same order.
	 */
	private final int[][] tabIconSets = {tabIconsNormal, tabIconsYearOff};
	private final int[][] selectedTabIconSets = {tabIconsSelected, tabIconsYear};

	private final int[] liveIcons = {R.drawable.broadcas, R.drawable.year_live};

	/**
	 * Resets all four tab images to the theme's unselected icons, then plays the selected animated
	 * WebP on the chosen tab. Example: themeIndex 1 and selectedIndex 2 give every tab its
	 * tabIconsYearOff icon, then activityImage gets year_dy.
	 */
	private void updateTabIcons(int selectedIndex) {
	    int[] currentSet = tabIconSets[themeIndex];
	    int[] selectedSet = selectedTabIconSets[themeIndex];

	    homeImage.setImageResource(currentSet[0]);
	    rankImage.setImageResource(currentSet[1]);
	    activityImage.setImageResource(currentSet[2]);
	    personImage.setImageResource(currentSet[3]);

	    // Any index other than 1, 2 or 3 leaves the home image as the selected one.
	    ImageView selectedView = homeImage;
	    if (selectedIndex == 1) {
	        selectedView = rankImage;
	    } else if (selectedIndex == 2) {
	        selectedView = activityImage;
	    } else if (selectedIndex == 3) {
	        selectedView = personImage;
	    }

	    GlideUtilsKt.startLocalWebp(selectedView, selectedSet[selectedIndex]);
	}

	/**
	 * One transaction hides every existing tab fragment, then adds the requested one on first use
	 * or shows it again. The class-name tag is what onCreate looks up after recreation. An index
	 * outside 0 to 3 commits a transaction that only hides.
	 */
	private void showFragment(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);
		switch (index) {
		case 0:
			updateTabIcons(0);

			if (homeFragment == null) {
				homeFragment = new NewHomeFragment();
				transaction.add(R.id.content, homeFragment, NewHomeFragment.class.getName());
			} else {
				transaction.show(homeFragment);
				homeFragment.isVisible();
			}
			break;
		case 1:
			updateTabIcons(1);

			if (rankFragment == null) {
				rankFragment = new FollowListFragment();
				transaction.add(R.id.content, rankFragment, FollowListFragment.class.getName());
			} else {
				transaction.show(rankFragment);
			}
			break;
		case 2:
			updateTabIcons(2);

			if (activityFragment == null) {
				activityFragment = new ActivityHallFragment();
				transaction.add(R.id.content, activityFragment, ActivityHallFragment.class.getName());
			} else {
				transaction.show(activityFragment);
			}
			break;
		case 3:
			updateTabIcons(3);

			if (personFragment == null) {
				personFragment = new PersonCenterFragment();
				transaction.add(R.id.content, personFragment, PersonCenterFragment.class.getName());
			} else {
				transaction.show(personFragment);
			}
			break;
		default:
			break;
		}
		// commit schedules the transaction; the fragments change on a later pass of the main
		// thread, not during this call.
		transaction.commit();
	}

	/**
	 * Only fragments already created are hidden; tabs never opened have no fragment yet.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (personFragment != null) {
			transaction.hide(personFragment);
		}

		if (rankFragment != null) {
			transaction.hide(rankFragment);
		}

		if (activityFragment != null) {
			transaction.hide(activityFragment);
		}

		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
	}

	/**
	 * When the global teen flag is set, opens the teenager home and finishes this activity,
	 * returning true so callers can skip the rest of the teen-mode UI. Called from onCreate and on
	 * event code 205.
	 */
	private boolean redirectIfTeenager() {
		if (AppStatus.isTeenagerMode) {
			startActivity(new Intent(this, TeenagerMainActivity.class));
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 加载cocos
	 */
	private void initCocos() {
		// initCocos runs on every window-focus change; this null check makes the view setup and
		// the frame insertion into the content layout happen only while no context has been set.
		if (Cocos2dxUtils.getContext() == null) {
			LogUtil.debug("cocos","\u521d\u59cb\u5316cocos");
			Cocos2dxUtils.getInstance().initCocos2dxView(this);
			FrameLayout decor = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
			FrameLayout frameLayout = Cocos2dxUtils.getInstance().getFrameOut();
			decor.addView(frameLayout);

		}
	}

	private void initLiveLauncher() {
		// The helper's room launch is routed through this activity's startActivity.
		liveLauncher = new RoomEnterHelper(this) {
			@Override
			protected void startRoomActivity(Intent intent) {
				MainActivity.this.startActivity(intent);
			}
		};
	}

	/**
	 * Needs themeIndex and fragmentManager set first, because it picks the center icon by theme
	 * and ends by showing tab 0. Every tab view sends its clicks to onClick in this class.
	 */
	private void initViews() {

		toLiveImage = (ImageView) findViewById(R.id.tab_toliveBtn);
		homepageBtn = (LinearLayout) findViewById(R.id.tab_homepageBtn);
		personinfoBtn = (LinearLayout) findViewById(R.id.tab_personinfoBtn);

		rankBtn = (LinearLayout) findViewById(R.id.tab_rankBtn);
		activitylistBtn = (LinearLayout) findViewById(R.id.tab_activitylistBtn);

		homeImage = findViewById(R.id.img_home);
		rankImage = findViewById(R.id.img_rank);
		activityImage = findViewById(R.id.img_activity);
		personImage = findViewById(R.id.img_person);

		toLiveImage.setOnClickListener(this);
		homepageBtn.setOnClickListener(this);
		rankBtn.setOnClickListener(this);
		activitylistBtn.setOnClickListener(this);
		personinfoBtn.setOnClickListener(this);

		GlideUtilsKt.startLocalWebp(toLiveImage,liveIcons[themeIndex]);

		showFragment(0);
	}
	/**
	 * Leads to one of three screens. A missing bound phone or ID code shows a dialog with the
	 * user's photo (or the default head) whose OK opens web verification. Otherwise levels 21 to
	 * 26, or 36, without a signed contract open the contract web page, and everyone else goes to
	 * StartingShowActivity. Example: level 25, fully bound, unsigned opens the contract page;
	 * level 27 goes straight to the broadcast screen.
	 */
	private void checkVerifyStatus() {
		if (TextUtils.isEmpty(UserInformation.getInstance().getBindPhone())
				|| TextUtils.isEmpty(UserInformation.getInstance().getBindIDCode())) {

			String msg = getString(R.string.verify_tips);
			HalfDialog dialog = new HalfDialog(this, msg);
			dialog.setOnOkListener(new Callback() {
				@Override
				public void invoke() {
					WebViewBannerActivity.goWebVerify(MainActivity.this, true);
				}
			});
			dialog.setButtonText(getString(R.string.ok));
			if(TextUtils.isEmpty(AppStatus.m_UserInfo.getM_sUserPhoto())){
				dialog.setImageResId(R.drawable.defaulthead);
			}else {
				dialog.setImageUrl(AppStatus.m_UserInfo.getM_sUserPhoto());
			}
			dialog.show();
		} else {
			// 等级21~26或36且未签约时先打开签约页面
			if ((21 <= UserInformation.getInstance().getBaseLevel() && UserInformation.getInstance().getBaseLevel() <= 26
			|| UserInformation.getInstance().getBaseLevel() == 36) && !UserInformation.getInstance().getContractState()){
				String url = UrlBuilder.appendCommonParams(this, ApiUrls.getRealNameXieyiUrl());
				Intent intentStockStar = new Intent(this, WebViewBannerActivity.class);
				intentStockStar.putExtra("weburl", url);
				startActivity(intentStockStar);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, StartingShowActivity.class);
				startActivity(intent);
			}


		}
	}

	/**
	 * With no network the chain stops at a toast and no verification check runs.
	 */
	private void checkNetworkAndVerify() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtil.showResource(R.string.no_net);
			return;
		}
		checkVerifyStatus();
	}


	/**
	 * 判断版本，如果是23及以上的版本将判断是否增加权限检查
	 */
	private void checkPermissions() {
		// Below API 23 permissions are granted at install time, so the chain continues directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			checkNetworkAndVerify();
			return;
		}

		// Stays 0 if the package lookup fails, which routes the check to the PermissionChecker
		// branch below.
		int targetSdkVersion = 0;
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		// Apps targeting API 23 or above ask at runtime with request code 0x5a, and the answer
		// arrives in onRequestPermissionsResult. Apps targeting older levels cannot request at
		// runtime; PermissionChecker also reflects app-op state, and a refusal there only shows a
		// toast.
		if (targetSdkVersion >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				checkNetworkAndVerify();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 0x5a);
			}
		} else if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED &&
				PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
			checkNetworkAndVerify();
		} else {
			ToastUtil.showToast("\u4eb2\uff0c\u5f00\u64ad\u524d\u8bf7\u5148\u68c0\u67e5\u5f55\u97f3\u548c\u76f8\u673a\u6743\u9650\u54e6");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 0x5a matches the request in checkPermissions. grantResults follows the requested array,
		// so index 0 is audio and index 1 is camera; both must be granted to continue the chain.
		if (requestCode == 0x5a) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				checkNetworkAndVerify();
			} else {
				ToastUtil.showToast("\u6388\u6743\u5931\u8d25");
			}
		}
	}

	/**
	 * 隐私政策与服务条款弹窗
	 */
	private void showProtocolDialog() {
		//非中文不展示协议
		if(!Utility.isChineseLocale()){
			return;
		}

		// The flag becomes true only once the user agrees; the default of false makes the dialog
		// appear on first launch and after any disagreement.
		final SharedPreferences preferences = getSharedPreferences("PROTOCOL", MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		boolean isFirst = preferences.getBoolean("PROTOCOL_DIALOG_KEY", false);
		LogUtil.debug("Leo","hasAgreedProtocolDialog"+isFirst);

		if (isFirst) {
			return;
		}
		final TipsDialog dialog = new TipsDialog(this, false);

		// The message is built in order: intro text, a clickable privacy-policy link, a joining
		// text, a clickable service-terms link and closing text. The two links request
		// about-center pages 2 and 3.
		TextSpanUtil.SpanBuilder builder = TextSpanUtil.newBuilder(getString(R.string.string_content_protocol));

		builder.append(getString(R.string.string_policy_protocol));
		builder.setForegroundColor(ContextCompat.getColor(this, R.color.click_color));
		builder.setUnderline();
		builder.setClickSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				dialog.disableHighlight();
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("weburl", ApiUrls.getAboutCenterUrl(2, UserInformation.getInstance().getUserId()));
				intent.putExtra("webtitle", getString(R.string.string_policy_protocol));
				startActivity(intent);
			}
		});

		builder.append(getString(R.string.string_and_protocol));

		builder.append(getString(R.string.string_service_term_protocol));
		builder.setForegroundColor(ContextCompat.getColor(this, R.color.click_color));
		builder.setUnderline();
		builder.setClickSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				dialog.disableHighlight();
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("weburl", ApiUrls.getAboutCenterUrl(3, UserInformation.getInstance().getUserId()));
				intent.putExtra("webtitle", getString(R.string.string_service_term_protocol));
				startActivity(intent);
			}
		});

		builder.append(getString(R.string.string_thanks_protocol));

		SpannableStringBuilder span = builder.build();

		String title = getString(R.string.string_title_protocol);
		dialog.setData(title, span, getString(R.string.string_app_disagrss), getString(R.string.string_app_agree));
		dialog.enableLeftAlign();
		// Agree stores the flag and closes the dialog. Disagree finishes every activity in the
		// stack, stores false so the dialog shows again, and sends the user to the login screen.
		dialog.setListener(new ConfirmListener() {
			@Override
			public void AgreeClick() {
				editor.putBoolean("PROTOCOL_DIALOG_KEY", true).apply();
				dialog.dismiss();
			}

			@Override
			public void CancelClick() {
				ActivityStack.finishAll();
				editor.putBoolean("PROTOCOL_DIALOG_KEY", false).apply();
				startActivity(new Intent(MainActivity.this, NewLogin.class));
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 青少年模式
	 */
	private void showTeenModeDialog() {
		// Shows the teen-mode tip at most once per calendar day: the first call on a new day
		// stores today's "yyyy-MM-dd" string. On restricted channels the date is still stored but
		// no dialog appears.
		String fistTime = SpHelper.getString3("OpenFistTime", "");
		String nowTime = DateUtil2.getInstance().formatNow("yyyy-MM-dd");
		Log.i(tag, "showTeenMode: " + fistTime + nowTime);

		if (!(fistTime.equals(nowTime))) {
			SpHelper.putString("OpenFistTime", nowTime);

			if (!Utility.isRestrictedChannel()) {
				TeenModeTipDialog dialog = new TeenModeTipDialog(this);
				dialog.show();
			}
		}
	}

	@Override
	public boolean doKeyDownFirst(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && activityFragment != null && activityFragment.isVisible() && activityFragment.webView != null) {

			if (activityFragment.webView.canGoBack()) {
				activityFragment.webView.goBack();
				return true;
			}

		}
		return false;
	}

	/**
	 * Only for a logged-in user (id above 0). Fetches the list of user ids that should write logs.
	 * AppStatus.writeLog becomes true only if the current id is in "ids" and is persisted under
	 * "Setting". Example: ids [5, 9] with user 9 gives true; with user 7 it gives false and old
	 * logs are cleaned. A null response or an empty list leaves the flag unchanged.
	 */
	public void getLogInfo() {


		LogUtil.info("getLogInfo myId = " + UserInformation.getInstance().getUserId());
		if (UserInformation.getInstance().getUserId() <= 0) {
			return;
		}


		String logUrl = ApiUrls.getUserLogUrl();
		LogUtil.info(tag, "getLogInfo url = " + logUrl);


		RequestParams param = new RequestParams();

		// 获取需要写日志的用户id列表
		HttpHelper.httpGetWithParams(logUrl, param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				LogUtil.info(tag, "getLogInfo onSuccess response = " + response);
				// The user id is checked again because the user may have logged out while the
				// request was running.
				if (response == null || UserInformation.getInstance().getUserId() <= 0) {
					return;
				}

				JSONArray arr = response.optJSONArray("ids");
				if (arr == null || arr.length() <= 0) {
					return;
				}

				boolean isHas = false;

				for (int i =0; i < arr.length(); i++) {
					int id = arr.optInt(i);
					LogUtil.info("getLog id = " + id);
					if (id == UserInformation.getInstance().getUserId()) {
						isHas = true;
						break;
					}
				}

				AppStatus.writeLog = isHas;
				SharedPreferences setPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
				SharedPreferences.Editor setEditor = setPreferences.edit();
				setEditor.putBoolean("writeLog", isHas);
				// commit writes synchronously, so the stored flag matches AppStatus.writeLog
				// before the cleanup starts.
				setEditor.commit();

				if (!AppStatus.writeLog) {
					// Log cleanup runs on the cache executor, off the main thread.
					AppStatus.mCacheExecutor.execute(() -> LogCollector.getInstance().cleanLogs(true));
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The center button does not open the broadcast screen directly; it starts the permission,
		// network and verification chain.
		case R.id.tab_toliveBtn:
			checkPermissions();
			break;
		case R.id.tab_homepageBtn:
			showFragment(0);
			break;
		case R.id.tab_rankBtn:
			showFragment(1);
			break;
		case R.id.tab_activitylistBtn:
			showFragment(2);
			break;

		case R.id.tab_personinfoBtn:
			showFragment(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainpage);
		// Must be set before initViews, which reads it for the center icon and the first tab's
		// icons.
		themeIndex = AppStatus.isNewYear ? 1 : 0;

		statType = getIntent().getIntExtra("type", 2);
		// 信鸽
		// 具体调试过程可以通过设置开启logcat日志
		XGPushConfig.enableDebug(this, true);

		// 注册接口
		XGPushManager.registerPush(this.getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						LogUtil.info("\u4fe1\u9e3d onSuccess " + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						LogUtil.info("\u4fe1\u9e3d onFail " + data + " " + errCode + "  "
								+ msg);
					}
				});


		// Stored in the static screen size fields for use by other classes.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		try {
			Utility.startNetWorkReceiver(this);
		} catch (Exception e1) {
			LogUtil.info(tag, "startNetWorkReceiver error.");
		}

		// Paired with the unregister in onDestroy; onEvent only receives events while registered.
		EventBus.getDefault().register(this);

		fragmentManager = getSupportFragmentManager();
		// After the system recreates the activity its fragments still exist in the manager;
		// reattaching them by tag keeps showFragment from adding a second copy.
		if (savedInstanceState != null) {
			// 被回收后恢复已添加的Fragment
			homeFragment = (NewHomeFragment) fragmentManager.findFragmentByTag(NewHomeFragment.class.getName());
			rankFragment = (FollowListFragment) fragmentManager.findFragmentByTag(FollowListFragment.class.getName());
			activityFragment = (ActivityHallFragment) fragmentManager.findFragmentByTag(ActivityHallFragment.class.getName());
			personFragment = (PersonCenterFragment) fragmentManager.findFragmentByTag(PersonCenterFragment.class.getName());
		}
		initViews();



		BaseConfigNew.loadLoginInfo(this);
		BaseConfigNew.loadItemInfo(this);
		Utility.fetchPublicIp();

		int lan = Utility.initLanguage();
		LogUtil.debug(tag,"lan = "+lan);

		//青少年模式悬浮框
		if(!redirectIfTeenager()) {
			// Runs only when no redirect happened; after a redirect onCreate still continues,
			// because finish() does not stop the rest of this method.
			showTeenModeDialog();
		}

		//直播间启动器
		initLiveLauncher();

		//用户协议
		showProtocolDialog();
		//检查更新
		checkAutoUpdate();
		getLogInfo();
		new SignCheckHelper(fragmentManager);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		try {
			Utility.stopNetWorkReceiver(this);
		} catch (Exception e1) {
			LogUtil.info(tag, "stopNetWorkReceiver error.");
		}


		EventBus.getDefault().unregister(this);
	}



	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExtendedEvent event) {
		if(event == null){return;}
		if(event.code==205){
			redirectIfTeenager();
			homeFragment.updateSecretState();
			return;
		}
		MainSocketCenter.getInstance().onEvent(this, event);

	}

	/**
	 * 推送请求个人信息
	 */
	public void requestPersonInfo(String u) {
		// u must be a decimal user id; null or empty returns early. On success, the peer's room,
		// id, avatar, level, name, count and room name are written into the AVConfig statics, then
		// the room info decides between the enter-room prompt and the ended-live notice. A missing
		// required key throws a JSONException that is logged, which can leave AVConfig partly
		// updated.
		LogUtil.info("===u====" + u);
		if (u == null || "".equals(u)) {
			return;
		}
		RequestParams params = new RequestParams();

		String key = LiveSettings.getLiveKey();
		int userId = Integer.parseInt(u);

		String url = ApiUrls.getUserDetailUrl(userId);

		HttpHelper.httpGetWithParams(url, key, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers,
								responseString, throwable);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {

							JSONObject obj = response.getJSONObject("data");
							AVConfig.isLive = false;
							AVConfig.m_nRoomID = obj.getInt("RoomId");
							AVConfig.peerid = obj.getInt("userid");
							AVConfig.peerHeadImg = (obj.getString("headImg"));
							AVConfig.peerLevel = (obj.optInt("Baselevel"));
							AVConfig.NikeName = (obj.getString("nickName"));
							AVConfig.onlineCount =  (obj.getLong("GetWafer"));
							AVConfig.baseLevel = obj.getInt("BaseLevel");
							AVConfig.livehome = obj.getString("RoomName");

							// A missing or null liveRoomInfo means there is no live room, so the
							// ended-live notice is shown and liveInfo keeps its previous value.
							if(!obj.isNull("liveRoomInfo")){
								JSONObject jsonObject = obj.getJSONObject("liveRoomInfo");
								liveInfo = new LiveInfoBean(jsonObject);
							}else {
								showEndLiveDialog(AVConfig.NikeName, AVConfig.peerid);
								return;
							}

							if (!liveInfo.isEndliving) {
								showDialogInterRoom(liveInfo.nick, liveInfo.location, liveInfo.userID);
							}else {
								showEndLiveDialog(AVConfig.NikeName, AVConfig.peerid);
							}

						} catch (JSONException e) {
							LogUtil.debug(tag, "zkzszd" + e.getStackTrace());
							e.printStackTrace();
						}
					}
				});

	}


	/**
	 * Confirming opens the room last parsed into liveInfo through the launcher; the message is
	 * formatted from nick, userid and location, in that order.
	 */
	public void showDialogInterRoom(String nick,String location,int userid) {

		new ConfirmDialog(this, false) {
			@Override
			public void onCancel(ConfirmDialog dialog) {
				dismiss();
			}

			@Override
			public void onSubmit(ConfirmDialog dialog) {
				liveLauncher.openRoom(liveInfo, false,null);
				dismiss();
			}

			@Override
			public ConfirmDialog.ConfirmInfo getDialogInfo() {
				ConfirmDialog.ConfirmInfo info = new ConfirmDialog.ConfirmInfo();
				info.message = MainActivity.this.getString(R.string.home_live_tips1,nick,userid,location);
				info.cancelText = MainActivity.this.getString(R.string.cancel);
				info.submitText = MainActivity.this.getString(R.string.ok);
				return info;
			}

			@Override
			public View getContentView() {
				return null;
			}
		}.show();
	}


	/**
	 * Shows an ended-live notice with a single dismiss button, labelled with the OK text; the
	 * submit action does nothing.
	 */
	public void showEndLiveDialog(String nick,int userid) {

		new ConfirmDialog(this, true) {
			@Override
			public void onCancel(ConfirmDialog dialog) {
				dismiss();
			}

			@Override
			public void onSubmit(ConfirmDialog dialog) {

			}

			@Override
			public ConfirmDialog.ConfirmInfo getDialogInfo() {
				ConfirmDialog.ConfirmInfo info = new ConfirmDialog.ConfirmInfo();
				info.message = MainActivity.this.getString(R.string.home_live_tips2,nick,userid);

				info.cancelText = MainActivity.this.getString(R.string.ok);
				return info;
			}

			@Override
			public View getContentView() {
				return null;
			}
		}.show();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume calls are made in pairs here and in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info(tag, "onResume");
		MobclickAgent.onResume(this);
		homeFragment.isVisible();
		// The crash reporter takes the user id as a string.
		CrashReport.setUserId(UserInformation.getInstance().getUserId()+"");
	}

	@Override
	protected void onStart() {
		super.onStart();

		int mStartAction;


		// Reads a one-shot action and resets it to 0 with a synchronous commit before acting, so
		// each stored action runs only once. Action 1 skips the id "0" while action 2 passes any
		// id to requestPersonInfo; 3 opens a profile (uid default 0) and 4 opens a stored web page
		// with its title.
		SharedPreferences preferences2 = getSharedPreferences(
				"happy88Properties", MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences2.edit();
		mStartAction = preferences2.getInt("StartAction", 0);
		Intent intent = new Intent();
		edit.putInt("StartAction", 0);
		edit.commit();

		switch (mStartAction) {
		case 0:

			break;
		case 1:
			String jumpRoomIdx = preferences2.getString("jumpRoomidx", "");
			if (jumpRoomIdx.equals("0")) {

			} else {
				requestPersonInfo(jumpRoomIdx);
			}

			break;
		case 2:
			requestPersonInfo(preferences2.getString("jumpRoomidx", ""));
			break;

		case 3:
			intent.setClass(this, OtherPersonInfoActivity.class);
			intent.putExtra("uid", preferences2.getInt("jumpUseridx", 0));
			startActivity(intent);
			break;
		case 4:
			intent.setClass(this, WebViewBannerActivity.class);
			intent.putExtra("weburl", preferences2.getString("webURL", ""));
			intent.putExtra("webtitle", preferences2.getString("webtitle", ""));
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change; the guard inside initCocos keeps setup to a single time.
		initCocos();
	}

	@Override
	public void recreate() {
		super.recreate();
	}

	/**
	 * The checker is created on first use and reused on later calls.
	 */
	private void checkAutoUpdate() {
		if (mAutoUpdateUtil == null) {
			mAutoUpdateUtil = new AppUpdateChecker(this, false);
		}
		mAutoUpdateUtil.checkForUpdate();
	}

}
