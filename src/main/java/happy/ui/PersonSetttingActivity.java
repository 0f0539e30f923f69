/*
 * Runs the personal settings screen, where each control acts on its own store. The notify and
 * live-alert toggles flip booleans in the "Setting" SharedPreferences file. The teen-mode toggle
 * hands its change to SetPasswordActivity and repaints when a result comes back. The other rows
 * open other screens or call MainSocketCenter.logout. The image-loader cache size is measured once
 * when the views are built, and the clear-cache row empties it. onCreate must create the
 * LocalDatabase helper before loadUser runs, and it reads the preferences before initView so the
 * toggles draw their starting state.
 */
package happy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.database.LocalDatabase;

import happy.application.AppStatus;
import happy.entity.User;
import happy.entity.UserInformation;
import happy.socket.MainSocketCenter;
import happy.ui.base.BaseActivity;
import happy.ui.teenager.SetPasswordActivity;
import happy.util.ApiUrls;
import happy.util.FileSizeUtils;
import happy.util.HttpHelper;
import happy.util.Utility;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonSetttingActivity extends BaseActivity implements
		View.OnClickListener {


	private TextView logoutView,languageView;
	private TextView privateView;
	private TextView cacheSizeView;
	private ToggleButton notifyToggle;
	private ToggleButton liveMsgToggle;
	private View clearCacheView;
	private SharedPreferences prefs = null;
	private LocalDatabase userDbHelper = null;
	private User currentUser = null;
	private boolean notifyOn = true;
	private boolean liveAlertOn = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child activity that returns result 90 repaints
		// the teen toggle from AppStatus.isTeenagerMode.
		if(resultCode == 90)teenModeToggle.setBackgroundResource(AppStatus.isTeenagerMode ? R.drawable.butn_open : R.drawable.butn_close);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_setting);

		// The notify and liveAlert fields are cached here only to draw the
		// toggles' first state; the click handlers reread the stored values.
		prefs = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		notifyOn = prefs.getBoolean("notify", true);
		liveAlertOn = prefs.getBoolean("liveAlert", true);
		boolean netStatus = prefs.getBoolean("net", false);
		userDbHelper = new LocalDatabase(this);
		boolean isTeenMode = getSharedPreferences("TEEN_MODE", Context.MODE_PRIVATE).getBoolean("isTeenMode", false);
		loadUser();
		setTitle(getString(R.string.person_setting));
		initView();
	}
	private TextView modifyPassView;
	private ToggleButton modeToggle;
	private ToggleButton teenModeToggle;
	private void initView() {
		modifyPassView = (TextView) findViewById(R.id.txt_modify_pass);
		int login_type = UserInformation.getInstance().getLoginType();
		// The change-password row is shown only for login type 4; every other type hides it.
		if (login_type != 4) {
			modifyPassView.setVisibility(View.GONE);
		} else {
			modifyPassView.setVisibility(View.VISIBLE);
		}
		privateView = (TextView) findViewById(R.id.tv_private);
		languageView = (TextView) findViewById(R.id.tv_language);
		logoutView = (TextView) findViewById(R.id.txt_out);
		cacheSizeView = (TextView) findViewById(R.id.cache_size);
		notifyToggle = (ToggleButton) findViewById(R.id.noti_tglSound);
		teenModeToggle = (ToggleButton) findViewById(R.id.live_teen_mode);
	    // This runs before the teen toggle is painted, so forcing AppStatus.isTeenagerMode to
	    // false here also makes the toggle below draw closed.
	    if(!Utility.isChineseLocale() || Utility.isSelfPackage(this)){
			findViewById(R.id.rl_teen).setVisibility(View.GONE);
			AppStatus.isTeenagerMode = false;
		}

		if(AppStatus.isTeenagerMode){
			teenModeToggle.setBackgroundResource(R.drawable.butn_open);
		}else teenModeToggle.setBackgroundResource(R.drawable.butn_close);

		liveMsgToggle = (ToggleButton) findViewById(R.id.live_msg_tglSound);
		clearCacheView = findViewById(R.id.clear_cache);

		if (notifyOn) {

			notifyToggle.setBackgroundResource(R.drawable.butn_open);
		} else {

			notifyToggle.setBackgroundResource(R.drawable.butn_close);
		}

		if (liveAlertOn) {

			liveMsgToggle.setBackgroundResource(R.drawable.butn_open);
		} else {

			liveMsgToggle.setBackgroundResource(R.drawable.butn_close);
		}

		modifyPassView.setOnClickListener(v -> {
			Intent myIntent = new Intent(PersonSetttingActivity.this, OldWebViewActivity.class);
			myIntent.putExtra("type", "modifyPass");
			myIntent.putExtra("weburl", ApiUrls.getModifyUrl());
			myIntent.putExtra("webtitle",
					getString(R.string.change_password));
			startActivity(myIntent);
		});
		privateView.setOnClickListener(v -> startActivity(new Intent(PersonSetttingActivity.this,
				PrivateSettingActivity.class)));

		languageView.setOnClickListener(v -> startActivity(new Intent(PersonSetttingActivity.this,
				LanguageActivity.class)));

		logoutView.setOnClickListener(v -> {
			MainSocketCenter.getInstance().logout(PersonSetttingActivity.this);
		});
		// The stored value is flipped, not the view state. For example, a stored true (or a
		// missing key, which defaults to true) writes false and shows butn_close.
		notifyToggle.setOnClickListener(v -> {
			notifyOn = prefs.getBoolean("notify", true);

			SharedPreferences.Editor editor = prefs.edit();
			if (notifyOn) {
				editor.putBoolean("notify", false);
				notifyToggle.setBackgroundResource(R.drawable.butn_close);

			} else {
				editor.putBoolean("notify", true);
				notifyToggle.setBackgroundResource(R.drawable.butn_open);

			}

			// commit writes synchronously, so a reread on the next tap already sees the new value.
			editor.commit();

		});
		// This toggle does not flip anything itself. It opens SetPasswordActivity with type 4 when
		// teen mode is on, otherwise with 6 or 1 depending on AppStatus.isTeenSetPws, and the
		// repaint happens in onActivityResult.
		teenModeToggle.setOnClickListener(v -> {
			Intent myIntent = new Intent(
					PersonSetttingActivity.this,
					SetPasswordActivity.class);
			if(AppStatus.isTeenagerMode) myIntent.putExtra("type", 4);
			else myIntent.putExtra("type", AppStatus.isTeenSetPws ? 6 : 1);
			startActivityForResult(myIntent,91);

		});
		// The isClicked argument is ignored. Like the notify toggle, it inverts the stored
		// "liveAlert" value, which defaults to true.
		liveMsgToggle.setOnCheckedChangeListener((normalBtn, isClicked) -> {
			liveAlertOn = prefs.getBoolean("liveAlert", true);

			SharedPreferences.Editor editor = prefs.edit();
			if (liveAlertOn) {
				editor.putBoolean("liveAlert", false);
				liveMsgToggle.setBackgroundResource(R.drawable.butn_close);
			} else {
				editor.putBoolean("liveAlert", true);
				liveMsgToggle.setBackgroundResource(R.drawable.butn_open);

			}

			editor.commit();

		});
		// The label is set to "0B" directly rather than measured again after clearing.
		clearCacheView.setOnClickListener(v -> {
			ImageLoader.getInstance().clearDiskCache(); //清除SD卡缓存
			ImageLoader.getInstance().clearMemoryCache(); //清除内存缓存
			cacheSizeView.setText("0B");
		});

		// Measures the disk cache directory once to fill the label. A "0B" result still clears
		// both caches. Any exception also clears both caches but leaves the label unchanged.
		try {
			String fileSize = FileSizeUtils.getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory()
					.toString());
			if (TextUtils.equals("0B", fileSize)) {
				ImageLoader.getInstance().clearDiskCache(); //清除SD卡缓存
				ImageLoader.getInstance().clearMemoryCache(); //清除内存缓存
				cacheSizeView.setText("0B");
			} else {
				cacheSizeView.setText(fileSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ImageLoader.getInstance().clearDiskCache(); //清除SD卡缓存
			ImageLoader.getInstance().clearMemoryCache(); //清除内存缓存
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userDbHelper = null;
	}

	/**
	 * Reads the last-login user inside a transaction while holding AppStatus.SQL_LOCK. On any
	 * exception the trace is printed and currentUser stays null. The finally block releases the
	 * helper after the lock is already dropped.
	 */
	private void loadUser() {
		try {
			synchronized (AppStatus.SQL_LOCK) {
				userDbHelper.open();
				userDbHelper.beginTransaction();
				currentUser = userDbHelper.getLastLogin();
				userDbHelper.commitTransaction();

				if (currentUser != null) {
					String userName = currentUser.login_name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userDbHelper.release();
		}
	}

	protected void LoginOut() {
		// Sends a GET to the logout URL with version, channel, package, isAndroid=1 and
		// devicetype=4. Every callback only defers to the base handler.
		String httpUrl = ApiUrls.getLogoutUrl();

		RequestParams params = new RequestParams();

		params.put("Version", AppStatus.versionCode);
		params.put("Channel", AppStatus.ChannelCode);
		params.put("AppPackage", AppStatus.packageName);
		params.put("isAndroid", 1);
		params.put("devicetype", 4);

		HttpHelper.httpGetWithParams(httpUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}

}
