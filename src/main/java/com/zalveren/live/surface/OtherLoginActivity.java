/*
 * Phone-and-password sign-in screen. A tap on the login button checks the two fields, then posts
 * the phone number and the Md5Util.md5 result of the password to the login URL through HttpHelper.
 * On a success code, the JSON result fills the UserInformation singleton, the user id and key are
 * stored, the profile is saved by UserInfoStore, and HomeTab is started. Other server codes and
 * network failures only show toasts, and the login button stays disabled while a request is in
 * flight. The title bar's right action opens registration, and the forgot-password text opens the
 * reset screen.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import happy.util.Md5Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.surface.dao.UserInformation;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Bound in initview, so these stay null until onCreate has run.
	 */
	EditText PhoneNum;
	EditText PassWrod;
	Button LoginBtn;
	TextView ForgetBtn;

	/**
	 * OtherLogin copies these from the input fields and Login reads them when building the
	 * request, so Login must run after OtherLogin fills them.
	 */
	String phonenumber;
	String password;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.otherLoginBtn:
			OtherLogin();
			break;
		case R.id.forgetpw:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherlogin);
		LiveApplication.addActivity(this);

		initview();
	}

	@Override
	public void clickRight() {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	private void initview() {
		setTitle(R.string.otherlogin_login, R.string.otherlogin_register);
		PhoneNum = (EditText) findViewById(R.id.phoneNum);
		PassWrod = (EditText) findViewById(R.id.passwordTxt);
		LoginBtn = (Button) findViewById(R.id.otherLoginBtn);
		ForgetBtn = (TextView) findViewById(R.id.forgetpw);
		ForgetBtn.setOnClickListener(this);
		// A long press on forgot-password shows a toast with the channel name and code; returning
		// false leaves the long click unconsumed.
		ForgetBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ToastUtil.showToast("渠道："+LiveApplication.channelName+LiveApplication.channelCode);
				return false;
			}
		});
		LoginBtn.setOnClickListener(this);
	}

	private void OtherLogin() {
		
			phonenumber= PhoneNum.getText().toString();
			password = PassWrod.getText().toString();
			// Only the length is checked: any text of exactly 11 characters passes, such as
			// "12345678901", while 10 or 12 characters show the wrong-number toast and send no
			// request.
			if(phonenumber.length()!=11)
			{
				ToastUtil.showToast(getString(R.string.otherlogin_phonenumber_wrong));
			}
			else if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(getString(R.string.otherlogin_passward));
			} else {
				Login();
			}

	}

	private void Login() {
		// Disabled to block a second submit while this request runs.
		LoginBtn.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("tel", phonenumber);
		params.put("pwd",
				Md5Util.md5(password));
		HttpHelper.request(ApiUrls.getLoginUrl(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtil.showToast(getString(R.string.otherlogin_net_unusual));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtil.showToast(getString(R.string.otherlogin_net_unusual));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ToastUtil.showToast(getString(R.string.otherlogin_net_unusual));

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The library calls onFinish after any success or failure callback, so
						// this is the one place the button is enabled again.
						LoginBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {

							// Code 1 is success; 1022 and 1021 map to the phone-format and
							// name/password toasts, and any other code shows the generic failure
							// toast.
							if (response.getInt("Code") == 1) {
								JSONObject result = response.getJSONObject("Result");

								// The singleton must be filled before saveKey, which reads the
								// user id from it.
								UserInformation.getInstance()
										.analysisJsonObject(result);
								saveKey();
								UserInfoStore.saveObject(
										OtherLoginActivity.this,
										UserInformation.getInstance(),
										"LiveingShowUserInfo151");

								Intent intent = new Intent(
										OtherLoginActivity.this, HomeTab.class);

								ToastUtil.showToast(getString(R.string.login_success));
								// HomeTab is started before exitApp is handed this activity.
								startActivity(intent);
								LiveApplication.exitApp(OtherLoginActivity.this);

							}

							else if (response.getInt("Code") == 1022) {
								ToastUtil.showToast(getString(R.string.otherlogin_phonenumber_format_wrong));

							}else if (response.getInt("Code") == 1021) {
								ToastUtil.showToast(getString(R.string.otherlogin_namepassword_wrong));

							}

							else {
								ToastUtil.showToast(getString(R.string.login_fail));
							}
						} catch (JSONException e) {
							// A missing "Code" or "Result" key lands here: only the stack trace is
							// printed, no toast is shown, and onFinish still enables the button
							// again.
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that no child view consumed hides the soft keyboard of the focused view; the
		// event still goes on to the base handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	protected void saveKey() {
		// Copies the user id into AVConfig before CachePref.saveKey is called.
		AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
		CachePref.saveKey();
	}

}
