/*
 * Handles the password step of phone login. show(number) stores the phone and puts it into the
 * sign text, so it must be called before the go button. Go requires a non-empty password and sends
 * tel, pwd and the same password as oldpwd under a loading dialog. On code 1 it stores the
 * showgetcoin flag in AppStatus and passes the returned userid and pwd to listener.onLogin. The
 * forget button inflates a LoginForgetView from a ViewStub once, then swaps visibility between the
 * phone layout and that view; the forget view's onBack swaps them back.
 */
package happy.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.LoadingDialog;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneView extends BaseLoginView implements View.OnClickListener {

	private View phoneLayout;
	private EditText passwordEdit;
	private TextView signText;

	/**
	 * Set only by show(); it is null if login() runs before show() was called.
	 */
	private String phone;
	private String password;

	private ViewStub forgetStub;
	private LoginForgetView forgetView;

	public LoginPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginPhoneView(Context context) {
		super(context);
	}

	@Override
	protected void goBack() {
		passwordEdit.setText("");

		super.goBack();
	}

	@Override
	protected void initView() {
		type = 1;
		LayoutInflater.from(context).inflate(R.layout.stub_login_phone1, this, true);

		phoneLayout = findViewById(R.id.phone_layout);

		passwordEdit = (EditText) findViewById(R.id.phone_PWExt);
		signText = (TextView) findViewById(R.id.login_phone_sign_t);

		forgetStub = (ViewStub) this.findViewById(R.id.login_forget);
		findViewById(R.id.phone_back_Btn).setOnClickListener(this);
		findViewById(R.id.phone_forgetPW_Btn).setOnClickListener(this);
		findViewById(R.id.phone_goBtn).setOnClickListener(this);

	}

	public void show(String number) {
		phone = number;
		signText.setText(getString(R.string.login_phone_text_sign, number));
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.phone_goBtn:
			password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showResource(R.string.login_fail_pw);
				return;
			}
			login();
			break;
		case R.id.phone_forgetPW_Btn:
			showForgetView();
			break;

		default:
			break;
		}

	}

	/**
	 * 手机登录
	 */
	private void login() {
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("pwd", password);
		// oldpwd carries the same typed password as pwd.
		params.put("oldpwd", password);
		HttpHelper.httpGetWithParams(ApiUrls.getLoginPhoneUrl(), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.showResource(R.string.http_fail);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(context);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					LogUtil.debug("LoginShuijingView", "phone login success response code = " + response.optInt("code"));

					int code = response.getInt("code");
					if (code == 1) {
						JSONObject data = response.getJSONObject("data");
						String nId = data.optString("userid");
						// The pwd value returned by the server, not the typed password, is what
						// onLogin receives.
						String nMD5 = data.optString("pwd");

						// optBoolean yields false when the flag is absent.
						AppStatus.showgetcoin = data.optBoolean("showgetcoin");

						if (listener != null) {
							listener.onLogin(type, nId, nMD5);
						}

					} else if (code == 1022) {
						ToastUtil.showToast(getString(R.string.otherlogin_phonenumber_format_wrong));
					} else if (code == 1021) {
						ToastUtil.showToast(response.getString("msg"));
					} else {
						ToastUtil.showToast(getString(R.string.login_fail));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Each onFailure overload covers a different error-body shape (JSON object, plain
			// string, JSON array), so every failure ends in a toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showToast(getString(R.string.login_fail));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.showToast(getString(R.string.login_fail));
			}
		});

	}

	/**
	 * 显示忘记密码页面
	 */
	private void showForgetView() {
		// A ViewStub can be inflated only once, so the inflated view is cached. Later
		// setVisibility calls on forgetStub are forwarded by ViewStub to that inflated view.
		if (forgetView == null) {
			forgetView = (LoginForgetView) forgetStub.inflate();
			forgetView.setListener(new LoginViewListener() {

				// Left empty because LoginForgetView only ever calls onBack.
				@Override
				public void onLogin(int type, String phone, String password) {

				}

				@Override
				public void onBack(int type) {
					phoneLayout.setVisibility(View.VISIBLE);
					forgetStub.setVisibility(View.GONE);
				}
			});
		}
		Log.e("LoginShuijingView", "showPhoneForget: " + phoneLayout);
		phoneLayout.setVisibility(View.GONE);
		forgetStub.setVisibility(View.VISIBLE);
	}

}
