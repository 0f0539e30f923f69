/*
 * Resets a password by phone. The code button checks that the phone field is not empty, disables
 * itself and asks the server to send a code. A reply with code 1 starts a 60-second countdown that
 * shows the seconds left on the button and re-enables it at the end. The go button needs both the
 * code and the password, disables itself and sends tel, pwd and code under a loading dialog. On
 * success the view resets the code button, hides itself and calls listener.onBack(type). goBack
 * relies on the fields and the timer created in initView.
 */
package happy.ui.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.dialog.LoadingDialog;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgetView extends BaseLoginView implements View.OnClickListener {


	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;

	private ImageButton goButton;
	private TextView codeButton;

	/**
	 * Created in initView. It is cancelled by goBack and by a successful reset, so it never keeps
	 * ticking after the view is left.
	 */
	private CountDownTimer countDownTimer;

	public LoginForgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginForgetView(Context context) {
		super(context);
	}

	@Override
	protected void goBack() {
		codeEdit.setText("");
		phoneEdit.setText("");
		passwordEdit.setText("");
		// Stops pending ticks so they cannot overwrite the restored button text after the view is
		// gone.
		countDownTimer.cancel();
		codeButton.setEnabled(true);
		codeButton.setText(R.string.register_code_get);

		super.goBack();
	}


	@Override
	protected void initView() {
		type = 2;
		LayoutInflater.from(context).inflate(R.layout.stub_login_forget, this, true);

		phoneEdit = (EditText) findViewById(R.id.forget_phoneExt);
		codeEdit = (EditText) findViewById(R.id.forget_codeExt);
		passwordEdit = (EditText) findViewById(R.id.forget_PWExt);

		findViewById(R.id.forget_back_Btn).setOnClickListener(this);
		goButton = (ImageButton) findViewById(R.id.forget_goBtn);
		goButton.setOnClickListener(this);

		codeButton = (TextView) findViewById(R.id.forget_CodeBtn);
		codeButton.setOnClickListener(this);

		// Runs for 60 000 ms with ticks every 1 000 ms. Integer division floors the remaining
		// time, so 45 800 ms shows as "45s".
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				codeButton.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				codeButton.setEnabled(true);
				codeButton.setText(R.string.register_code_get);
				countDownTimer.cancel();
			}
		};
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_CodeBtn:
			// Only emptiness is checked here; whether the number is valid is left to the server's
			// reply.
			if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
				ToastUtil.showResource(R.string.register_phone_number);
				return;
			}
			// Disabled at once so repeated taps cannot send several codes. It is re-enabled on
			// HTTP failure or when the reply code is not 1.
			codeButton.setEnabled(false);
			requestCode(phoneEdit.getText().toString());
			break;
		case R.id.forget_goBtn:
			if (TextUtils.isEmpty(codeEdit.getText().toString())) {
				ToastUtil.showResource(R.string.register_code_not_empty);
				return;
			}
			if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
				ToastUtil.showResource(R.string.otherlogin_passward);
				return;
			}
			// Re-enabled in onFinish, which runs after both success and failure.
			goButton.setEnabled(false);
			resetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param phoneNumber
	 */
	private void requestCode(String phoneNumber) {
		RequestParams params = new RequestParams();

		// The phone number travels in the URL, so the params are empty.
		HttpHelper.httpGetWithParams(ApiUrls.getSendPhoneCodeUrl(phoneNumber), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showToast(getString(R.string.send_fail));
				codeButton.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// getInt throws when "code" is missing; the catch below only logs it.
					int code = response.getInt("code");
					if (code == 1) {
						countDownTimer.start();
					} else {
						codeButton.setEnabled(true);
						ToastUtil.showToast(response.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		RequestParams params = new RequestParams();
		// The phone field is not checked on this path and is sent as typed.
		params.put("tel", phoneEdit.getText().toString());
		params.put("pwd", passwordEdit.getText().toString());
		params.put("code", codeEdit.getText().toString());

		HttpHelper.httpGetWithParams(ApiUrls.getCheckPhoneUrl(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				// Runs once the request ends either way. It undoes both the button disable from
				// onClick and the loading dialog from onStart.
				goButton.setEnabled(true);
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
					LogUtil.debug("LoginForgetView", "ResetPassword response = " + response);

					int code = response.getInt("code");
					if (code == 1) {
						ToastUtil.showResource(R.string.reset_pwd_success);
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						codeButton.setEnabled(true);
						codeButton.setText(R.string.register_code_get);
						// The view hides itself before notifying the listener. In LoginPhoneView
						// that listener brings the phone layout back and hides the stub.
						setVisibility(View.GONE);

						if (listener != null) {
							listener.onBack(type);
						}

					} else if(code == 1027) {
						ToastUtil.showResource(R.string.reset_pwd_phone_wrong);
					}else if(code == 1028){
						//没有找到相关用户信息
						ToastUtil.showResource(R.string.reset_pwd_not_find_userinfo);
					}else if(code == 1029){
						//验证码错误
						ToastUtil.showResource(R.string.reset_pwd_codes_wrong);
					}else {
						// For any other code the server's own message is shown; if "msg" is
						// missing, getString throws and only a stack trace is printed.
						ToastUtil.showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				LogUtil.debug("LoginForgetView", "ResetPassword onFailure response = " + responseString);
			}
		});
	}


}
