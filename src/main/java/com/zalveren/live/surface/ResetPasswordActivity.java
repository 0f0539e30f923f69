/*
 * Resets a password through a phone verification code. The send control asks the server to text a
 * code to the typed number and starts a 60-second countdown. A Timer posts the remaining seconds
 * to a main-looper Handler that updates the button. The finish button checks the code and password
 * locally, then posts the phone number, an MD5 of the password and the code. mPhoneNum is set only
 * by GetCode, so a code has to be requested before a reset sends a phone number.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import happy.util.Md5Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.dao.UserInformation;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	EditText mPhoenNumEt, mCodeEt, mPasswordEt;
	TextView mSendTv;
	Button mFinishBtn;
	/**
	 * Captured when the code is requested, not re-read at reset time, so later edits to the phone
	 * field do not change the tel that is sent.
	 */
	String mPhoneNum;
	String mCode;

	/**
	 * mCodeNum and mPassword are copied from the inputs just before ResetPSW runs.
	 */
	String mCodeNum;
	String mPassword;

	/**
	 * A new Timer is created for each code request; it is cancelled by the Handler at zero or in
	 * onDestroy.
	 */
	Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resetpassword);
		initview();
	}

	private void initview() {
		setTitle(R.string.reset_pwd_forget, 0);

		mSendTv = (TextView) findViewById(R.id.id_send_tv);
		mPhoenNumEt = (EditText) findViewById(R.id.id_phoneNum_et);
		mCodeEt = (EditText) findViewById(R.id.id_code_et);
		mPasswordEt = (EditText) findViewById(R.id.id_password_et);
		mFinishBtn = (Button) findViewById(R.id.id_finish_Btn);

		mSendTv.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_send_tv:
			// Only emptiness is checked here; any non-empty text is sent as the phone number.
			String temp = mPhoenNumEt.getText().toString();
			if (TextUtils.isEmpty(temp)) {
				ToastUtil.showResource(R.string.register_phone_number);
			} else {
				GetCode();
			}
			break;
		case R.id.id_finish_Btn:
			// The checks run in order: empty code, code length not 6, empty password, then
			// password length outside 6 to 16. For example, code "12345" gets the code-format
			// toast before the password is ever checked.
			int lenght = mCodeEt.getText().toString().length();
			String pwd = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(mCodeEt.getText().toString())) {
				ToastUtil.showResource(R.string.register_code_not_empty);
			} else if (lenght != 6) {
				ToastUtil.showResource(R.string.reset_pwd_code_demand);
			} else if (pwd.isEmpty()) {
				ToastUtil.showResource(R.string.otherlogin_passward);
			} else if (pwd.length() < 6 || pwd.length() > 16) {
				ToastUtil.showResource(R.string.reset_pwd_format_wrong);
			} else {
				// The button is disabled to stop repeat submits and re-enabled in onFinish
				// whatever the outcome.
				mFinishBtn.setEnabled(false);
				mCodeNum = mCodeEt.getText().toString();
				mPassword = mPasswordEt.getText().toString();
				ResetPSW();
			}
			break;
		}
	}

	/**
	 * Sends the request without a token. The countdown below starts at once, without waiting for
	 * the server's answer.
	 */
	private void GetCode() {
		mPhoneNum = mPhoenNumEt.getText().toString();
		RequestParams params = new RequestParams();
		HttpHelper.request(ApiUrls.sendCode(mPhoneNum), params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {

					// Server code 1 shows nothing; 3 and every other code show different toasts.
					if (response.getInt("code") == 1) {

					} else if (response.getInt("code") == 3) {
						ToastUtil.showResource(R.string.reset_pwd_code);
					} else {
						ToastUtil.showResource(R.string.reset_pwd_code_wrong);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});

		// 提示UI
		mSendTv.setEnabled(false);
		mSendTv.setBackgroundResource(R.drawable.unable_button_shape);

		mTimer = new Timer("obtain_code_timer");
		mTimer.schedule(new TimerTask() {

			// run posts the current value and then decrements it, so the Handler sees 60, 59 and
			// so on down to 0. The value 0 arrives about 60 seconds after the first tick.
			private int time = 60;

			@Override
			public void run() {
				// The task runs on the Timer's thread, so it passes values through the main-looper
				// Handler instead of touching views itself.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = time--;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);

	}

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any positive value shows the seconds left; zero restores the button and cancels the
			// timer so no further ticks arrive.
			if (msg.arg1 > 0) {
				mSendTv.setText(getString(R.string.register_code_send_again, msg.arg1));
			} else {
				mSendTv.setBackgroundResource(R.drawable.loginbtn);
				mSendTv.setEnabled(true);
				mSendTv.setText(R.string.register_code_get);
				mTimer.cancel();
			}
		}
	};

	private void ResetPSW() {
		RequestParams params = new RequestParams();
		params.put("tel", mPhoneNum);
		// Only the MD5 of the password leaves the device.
		params.put("pwd", Md5Util.md5(mPassword));
		params.put("code", mCodeNum);

		HttpHelper.request(ApiUrls.resetPassword(), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The button comes back after success, failure or error, since onFinish runs in
				// every case.
				mFinishBtn.setEnabled(true);
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// Codes 1027, 1028 and 1029 each get their own toast; any other code, and
					// either failure callback, shows nothing.
					if (response.getInt("Code") == 1) {
						ToastUtil.showResource(R.string.reset_pwd_success);
						finish();
					} else if (response.getInt("Code") == 1027) {
						ToastUtil.showResource(R.string.reset_pwd_phone_wrong);
					} else if (response.getInt("Code") == 1028) {
						ToastUtil.showResource(R.string.reset_pwd_not_find_userinfo);
					} else if (response.getInt("Code") == 1029) {
						ToastUtil.showResource(R.string.reset_pwd_codes_wrong);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}

	@Override
	protected void onDestroy() {
		// The timer exists only after GetCode has run, hence the null check.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Drops any countdown ticks still queued so they do not update views after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void saveKey() {
		// The user id is copied into AVConfig before CachePref.saveKey is called.
		AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
		CachePref.saveKey();
	}

}
