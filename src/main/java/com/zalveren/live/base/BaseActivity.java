/*
 * A base screen that joins LiveApplication's activity list on create and leaves it on destroy,
 * listens to NetReceiver only while resumed, reports resume and pause to MobclickAgent, and on
 * KitKat and later makes the status bar translucent with a transparent tint except for the
 * excluded screens. Its title bar sends back and right taps to the overridable back() and
 * clickRight().
 */
package com.zalveren.live.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.receiver.NetReceiver;
import com.zalveren.live.receiver.NetStateListener;
import com.zalveren.live.surface.LiveShow;
import com.zalveren.live.surface.SplashScreenActivity;
import com.zalveren.live.surface.dao.BaseInfoBean;
import com.zalveren.live.util.StatusBarTinter;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener, NetStateListener{
	/**
	 * Replaced in onCreate by the concrete subclass's simple name.
	 */
	public String TAG = "BaseActivity";
	/**
	 * Time of the last accepted click in ms; starts at 0, so the first click passes.
	 */
	protected long clickTime;
	/**
	 * 返回
	 */
	public void back() {
		finish();
	}

	/**
	 * 点击 右边的文字
	 */
	public void clickRight() {
	};

	public void setTitle(int titleId, int rightTextId) {
		// Nothing happens unless the layout has this bar; an id of 0 or less leaves that text
		// untouched and the right button as the layout defines it.
		View title = findViewById(R.id.ly_title333);
		if (title != null) {
			if (titleId > 0) {
				TextView tv_title = (TextView) findViewById(R.id.tv_title);
				tv_title.setText(titleId);
			}
			findViewById(R.id.ly_back).setOnClickListener(this);

			if (rightTextId > 0) {
				TextView txt = (TextView) findViewById(R.id.tv_right);
				txt.setText(rightTextId);
				View ly = findViewById(R.id.ly_right);
				ly.setVisibility(View.VISIBLE);
				ly.setOnClickListener(this);
			}
		}
	}

	/**
	 * 
	 * @Title: next
	 * @Description: 下一界面
	 * @param cls
	 *            界面
	 * @return void
	 */
	protected void next(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// Finishing after the start removes this screen, which onDestroy then drops from
		// LiveApplication's list.
		finish();
	}

	protected void nextWithoutFinish(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	protected void AndroidBuried(BaseInfoBean infoBean) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("key", infoBean.cipher);
		HttpHelper.request(ApiUrls.getBuriedUrl(), requestParams,
				new BuriedResponseHandler(this));
	}



	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared; other window flags keep their
			// values.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_back:
			back();
			break;
		case R.id.ly_right:
			clickRight();
			break;
		}
	}

	protected boolean canClicked() {
		// Accepts at most one click per 500 ms: a click 300 ms after an accepted one returns false
		// and does not move the window.
		if (System.currentTimeMillis() - clickTime > 500) {
			clickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveApplication.addActivity(BaseActivity.this);
		TAG = this.getClass().getSimpleName();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status is skipped for SplashScreenActivity, and for LiveShow when
            // CachePref.getIsFirstInit() returns true.
            if(!(this instanceof SplashScreenActivity)
                    && !(this instanceof LiveShow && com.zalveren.live.cache.CachePref.getIsFirstInit())) {
				setTranslucentStatus(true);
				StatusBarTinter tintManager = new StatusBarTinter(this);
				tintManager.setTintEnabled(true);
				tintManager.setTintResource(R.color.transparent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// By now the activity is normally finishing or changing configuration, so removeActivity
		// does not finish it again.
		LiveApplication.removeActivity(BaseActivity.this);
		setContentView(R.layout.ac_null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		LiveApplication.syncActivity(this);
		// Added here and removed in onPause, so only resumed activities receive netState calls.
		NetReceiver.listeners.add(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		NetReceiver.listeners.remove(this);
	}

	@Override
	public void netState(NetReceiver.NetState netState) {
	}
}
