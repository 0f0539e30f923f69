/*
 * Common base for the app's activities. attachBaseContext wraps the context in the saved language
 * before anything is inflated. onCreate registers the activity in ActivityStack, sets TAG to the
 * concrete class name and tints the status bar; onDestroy removes the activity again and swaps in
 * the ac_null layout. setContentView picks the Arabic or default back image, and the setTitle
 * overloads route the title bar's back view and right button or picture to onClick, which calls
 * back or clickRight. Other helpers cover click throttling, full-screen and translucent bars,
 * navigation to other screens, a weak-reference message handler and error reporting to a server
 * endpoint.
 */
package happy.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.lib.util.SystemBarTintManager;
import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.application.language.LanguageSwitcher;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.Utility;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds a fixed default until onCreate replaces it with the subclass's simple name.
	 */
	public String TAG = "CrystalLive";
	/**
	 * Time of the last accepted click, read and updated only by canClicked.
	 */
	protected long clickTime;

	/**
	 * Transparent status bar
	 */
	public static void translucentStatusBar(Window window) {
		if (window == null) {
			return;
		}
		// On Lollipop and newer the content is laid out under a transparent status bar, while on
		// KitKat only the translucent-status flag is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = window.getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * attachBaseContext中读取保存的语言配置，然后更新语言
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences sp = newBase.getSharedPreferences("setting_language",
				Context.MODE_PRIVATE);
		// Falls back to Utility's default language when nothing has been saved under the
		// "language" key.
		String newLanguage = sp.getString("language", Utility.getDefaultLanguage());
		LogUtil.info("new language===>" + newLanguage);
		LanguageSwitcher.initLanguage(newBase);
		// The wrapped context supplies the activity's resources, so the chosen language already
		// applies when onCreate inflates layouts.
		super.attachBaseContext(LanguageSwitcher.wrapContext(newBase, newLanguage));
	}

	public void back() {
		finish();
	}

	protected boolean canClicked() {
		// A click is accepted only when more than 500 ms have passed since the last accepted one.
		// Example: after a click accepted at 1000 ms, a click at 1300 ms is rejected (300 is not
		// above 500) and a click at 1600 ms is accepted. Rejected clicks leave clickTime
		// unchanged.
		if (System.currentTimeMillis() - clickTime > 500L) {
			clickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	// 全屏：隐藏状态栏和导航栏
	@SuppressWarnings("deprecation")
	protected void fullScreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			// Sticky immersive mode hides both the status bar and the navigation bar; a swipe
			// shows them briefly, and then they hide again.
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(option);
		} else {
			// Older versions can only hide the status bar.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * next replaces the current screen by finishing it, whereas nextWithoutFinish keeps it on the
	 * back stack.
	 */
	protected void next(Class<?> cls) {
		startActivity(new Intent(this, cls));
		finish();
	}

	protected void nextWithoutFinish(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	public void onClick(View v) {
		// Only the back view and the right title button are handled here; a subclass that
		// overrides onClick must call super to keep them working.
		switch (v.getId()) {
			case R.id.rl_back:
				back();
				break;
			case R.id.title_right_btn:
				clickRight();
				break;
			default:
				break;
		}
	}

	/**
	 * Empty hook that runs when the right title button is clicked; subclasses override it.
	 */
	public void clickRight() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with ActivityStack.finishActivity in onDestroy.
		ActivityStack.push(this);
		TAG = getClass().getSimpleName();
		LogUtil.verbose(TAG, "onCreate time " + this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.transparent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.finishActivity(this);
		LogUtil.verbose(TAG, "onDestroy " + this);
		// Replaces the content with the ac_null layout after destruction, which detaches the old
		// view tree from the window.
		setContentView(R.layout.ac_null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking runs only when AppStatus.isMACPermission is set; onResume
		// checks the same flag, so the pause and resume calls stay paired.
		if (AppStatus.isMACPermission) {
			MobclickAgent.onPause(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppStatus.isMACPermission) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Runs for every layout set on any subclass. A layout without this view returns early;
		// otherwise the view gets the Arabic or the default back drawable.
		ImageView imageView = (ImageView) findViewById(2131297995);
		if (imageView == null) return;
		int backResId = Utility.isArabicLanguage() ? R.drawable.ar_back : R.drawable.back;
		imageView.setImageResource(backResId);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.tv_titleName)).setText(title);
		findViewById(R.id.rl_back).setOnClickListener(this);
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		// On Marshmallow and newer this also requests dark status bar icons, and it replaces the
		// decor view's existing system UI flags instead of adding to them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * Forwards each message to a MessageHandler while holding both the activity and the handler
	 * through weak references, so queued messages do not keep either of them alive.
	 */
	public static class ActivityHandler extends Handler {
		WeakReference<Activity> activityRef;

		WeakReference<MessageHandler> dialogRef;

		public ActivityHandler(Activity activity, MessageHandler mMessageHandler) {
			activityRef = new WeakReference<>(activity);
			dialogRef = new WeakReference<>(mMessageHandler);
		}

		@Override
		public void handleMessage(Message msg) {

			Activity activity = activityRef.get();
			MessageHandler mMessageHandler = dialogRef.get();
			// Messages that arrive after either referent has been collected are dropped.
			if (activity == null || mMessageHandler == null || msg == null) return;

			try {
				LogUtil.verbose("handler nCommand: " + msg.what);
				mMessageHandler.doHandler(msg);
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	/**
	 * Builds a JSON error report, Base64-encodes its UTF-8 bytes as info, and sends it with type
	 * and id as GET parameters to the add-exception URL. The response handler is empty, so the
	 * reply is ignored.
	 */
	public void upErrorInfo(String url, int nErrCode, String sFailDes, int liveId,
							String roomId) {

		String info = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", url);
			obj.put("port", nErrCode);
			obj.put("error", sFailDes);
			obj.put("ptype", "android");
			obj.put("appName", "水晶直播");
			obj.put("appVersion", AppStatus.versionCode);
			obj.put("pver", Build.VERSION.SDK_INT);
			info = Base64.encodeToString(obj.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("type", liveId);
		params.put("id", roomId);
		params.put("info", info);
		HttpHelper.httpGetWithParams(ApiUrls.getAddExceptionUrl(), params,
				new JsonHttpResponseHandler() {
				});
	}

	public void setTitle(int titleId, int rightBtnId) {
		// Does nothing when the layout has no title bar.
		if (findViewById(R.id.tv_titleName) != null) {
			// A titleId of 0 or less leaves the title text unchanged, and a rightBtnId of 0 or
			// less leaves the right button untouched.
			if (titleId > 0) {
				((TextView) findViewById(R.id.tv_titleName)).setText(titleId);
			}
			findViewById(R.id.rl_back).setOnClickListener(this);
			if (rightBtnId > 0) {
				Button right = (Button) findViewById(R.id.title_right_btn);
				right.setText(rightBtnId);
				right.setVisibility(View.VISIBLE);
				right.setOnClickListener(this);
			}

		}

	}

	public void setTitle(String titleName, int rightPicId) {
		if (findViewById(R.id.tv_titleName) != null) {
			((TextView) findViewById(R.id.tv_titleName)).setText(titleName);
			findViewById(R.id.rl_back).setOnClickListener(this);
			// A rightPicId above zero shows title_right_pic with that image. The base onClick only
			// handles rl_back and title_right_btn, so a subclass override has to handle clicks on
			// this view.
			if (rightPicId > 0) {
				ImageView picView = (ImageView) findViewById(R.id.title_right_pic);
				picView.setVisibility(View.VISIBLE);
				picView.setImageResource(rightPicId);
				picView.setOnClickListener(this);
			}
		}
	}
}
