/*
 * Registers a phone number given earlier through show(number). Go requires the code and the
 * password, disables itself, then sends tel, pwd, code and the channel code. On reply code 1 the
 * returned userid and pwd go to listener.onLogin with type 0; any other code shows the server's
 * msg. Each response path re-enables the button. goBack clears the code and password fields.
 */
package happy.ui.login;

import android.content.Context;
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

import happy.application.AppStatus;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterView extends BaseLoginView implements View.OnClickListener {

	private EditText codeEdit;
	private EditText passwordEdit;
	private ImageButton goButton;

	private TextView signText;

	/**
	 * Null until show() is called; it is sent as tel in register().
	 */
	private String phone;

	public LoginRegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginRegisterView(Context context) {
		super(context);
	}

	@Override
	protected void goBack() {
		codeEdit.setText("");
		passwordEdit.setText("");

		super.goBack();
	}

	@Override
	protected void initView() {
		type = 0;
		LayoutInflater.from(context).inflate(R.layout.stub_login_register, this, true);

		codeEdit = (EditText) findViewById(R.id.register_CodeExt);
		signText = (TextView) findViewById(R.id.login_register_sign_t);
		passwordEdit = (EditText) findViewById(R.id.register_PWExt);
		goButton = (ImageButton) findViewById(R.id.register_goBtn);
		goButton.setOnClickListener(this);
		findViewById(R.id.register_back_Btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.register_goBtn:
			if (TextUtils.isEmpty(codeEdit.getText().toString())) {
				ToastUtil.showResource(R.string.register_code_not_empty);
				return;
			}
			if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
				ToastUtil.showResource(R.string.otherlogin_passward);
				return;
			}

			goButton.setEnabled(false);

			register();
			break;

		default:
			break;
		}
	}

	public void show(String number) {
		phone = number;
		signText.setText(getString(R.string.register_phone_text_sign, number));
	}

	/**
	 * 发送注册信息
	 */
	private void register() {
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("pwd", passwordEdit.getText().toString());
		params.put("code", codeEdit.getText().toString());
		// The channel code comes from process-wide AppStatus.
		params.put("channel", AppStatus.ChannelCode);

		HttpHelper.httpGetWithParams(ApiUrls.getRegisterUrl(), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				goButton.setEnabled(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				goButton.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					LogUtil.debug("LoginForgetView", "Register response code = " + response.optInt("code"));

					// optInt yields 0 when "code" is missing, so such a reply shows msg, which
					// optString turns into "" when it is absent.
					int code = response.optInt("code");
					if (code == 1) {
						// getJSONObject throws if "data" is missing; the catch only logs it.
						JSONObject data = response.getJSONObject("data");
						String nId = data.optString("userid");
						String nMD5 = data.optString("pwd");

						if (listener != null) {
							listener.onLogin(type, nId, nMD5);
						}
					} else {
						ToastUtil.showToast(response.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Placed outside the try so the button is re-enabled even after a parse error.
				goButton.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				LogUtil.debug("LoginForgetView", "Register faiture response = " + responseString);

				goButton.setEnabled(true);
			}
		});
	}

}
