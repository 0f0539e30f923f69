/*
 * Signs in with an account and password without any network call in this view. Go trims the
 * account, keeps the password as typed and requires both. It then sets AppStatus.m_nLoginType to 4
 * and passes the raw credentials to listener.onLogin with type 3. goBack clears both fields.
 */
package happy.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.util.Utility;

public class LoginShuijingView extends BaseLoginView implements
		View.OnClickListener {

	private EditText accountEdit;
	private EditText passwordEdit;
	private ImageButton backButton;// 后退按钮

	private String account;// 账号
	private String password;// 密码

	public LoginShuijingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginShuijingView(Context context) {
		super(context);
	}

	@Override
	protected void goBack() {
		accountEdit.setText("");
		passwordEdit.setText("");

		super.goBack();
	}

	@Override
	protected void initView() {
		type = 3;
		LayoutInflater.from(context).inflate(R.layout.stub_login_shuijing, this,
				true);

		accountEdit = (EditText) findViewById(R.id.shuijing_NBExt);
		passwordEdit = (EditText) findViewById(R.id.shuijing_PWExt);
		backButton = (ImageButton) findViewById(R.id.shuijing_back_Btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.shuijing_goBtn).setOnClickListener(this);
		// Arabic locales get the ar_back_new drawable and all others get back_new.
		backButton.setBackgroundResource(Utility.isArabicLanguage()? R.drawable.ar_back_new:R.drawable.back_new);

	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.shuijing_goBtn:
			account = accountEdit.getText().toString().trim();
			// Unlike the account, the password is not trimmed, so leading and trailing spaces are
			// kept.
			password = passwordEdit.getText().toString();

			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.login_input_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Set before the listener call so whatever onLogin does already sees this login type.
			AppStatus.m_nLoginType = 4;

			if (listener != null) {
				listener.onLogin(type, account, password);
			}

			break;

		default:
			break;
		}

	}

}
