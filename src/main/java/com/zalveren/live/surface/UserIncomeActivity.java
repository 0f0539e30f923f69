/*
 * Lets the user withdraw dolls for cash. The screen reads the held doll count from the
 * UserInformation singleton and shows a live preview of six times the amount typed. A tap on
 * withdraw runs the field checks, shows a DeclareDialog, and only its confirm listener calls
 * putData to post the request. onCreate must call init before attaching the text watcher, because
 * the watcher uses the views init binds. The babyNum field carries the confirmed amount to the
 * success callback, which lowers both the singleton count and the shown count by it.
 */
package com.zalveren.live.surface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.dialog.DeclareDialog;
import com.zalveren.live.dialog.OnConfirmListener;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.dao.UserInformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 用户提现
public class UserIncomeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Accepted first three digits of an 11-digit phone number; judgeAccount compares the typed
	 * prefix with each entry by exact string match.
	 */
	public static final String[] strPhoneFront = { "133", "153", "180", "181",
			"189", "177", "130", "131", "132", "155", "156", "185", "186",
			"145", "176", "134", "135", "136", "137", "138", "139", "150",
			"151", "152", "157", "158", "159", "182", "183", "184", "187",
			"188", "147", "178" }; // 手机前三位

	
	TextView txtBabyNum = null; // 玩偶数目
	private TextView txtWithDraw = null; // 我要提现
	private TextView txtDrawQuestions=null;//提现须知
	TextView txtFactBabyNum = null; // 实际玩偶数
	EditText edtBabyNum = null; // 玩偶数编辑
	EditText edtAccount = null; // 账号
	EditText edtName = null; // 姓名
	EditText edtPhone = null; // 手机号码

	private DeclareDialog declare = null;
	private DeclareDialog hintDeclare = null;

	/**
	 * Amount in the latest confirmed request; the confirm callback assigns it and the success
	 * callback subtracts it from the held count.
	 */
	int babyNum = 0;

	
	/**
	 * Binds the views and fills them from the singleton's doll count. The amount field is
	 * prefilled only when the count is above zero, with the cursor at its end. The converted total
	 * is the count times 6, so 25 dolls shows 150.
	 */
	private void init() {

		setTitle(R.string.user_income, R.string.user_income_record);
		
		txtBabyNum = (TextView) findViewById(R.id.txt_baby_num);
		txtWithDraw = (TextView) findViewById(R.id.txt_withdraw);
		txtDrawQuestions=(TextView) findViewById(R.id.txt_draw_questions);
		
		txtFactBabyNum = (TextView) findViewById(R.id.txt_fact_baby_num);

		edtBabyNum = (EditText) findViewById(R.id.edt_baby_num);
		edtAccount = (EditText) findViewById(R.id.edt_account_zfb);
		edtName = (EditText) findViewById(R.id.edt_account_name);
		edtPhone = (EditText) findViewById(R.id.edt_user_phone);

		txtBabyNum.setText(UserInformation.getInstance().getDoll()+"");
		if(UserInformation.getInstance().getDoll()>0){
			edtBabyNum.setText(UserInformation.getInstance().getDoll()+"");
			edtBabyNum.setSelection((UserInformation.getInstance().getDoll()+"").length());
		}
		txtFactBabyNum.setText(UserInformation.getInstance().getDoll() * 6 + "");

		txtWithDraw.setOnClickListener(this);
		txtDrawQuestions.setOnClickListener(this);
	}

	// 判断手机号码
	@SuppressWarnings("static-access")
	private boolean judgeAccount() {
		// Returns true only when the text is exactly 11 characters and its first three match an
		// entry in strPhoneFront. For example, "13912345678" passes; "12312345678" shows the
		// wrong-number toast, and a 10-character entry shows the length toast. Each failure
		// already shows its own toast, so the caller only returns.
		boolean accountRight = false;

		if (edtPhone.getText().toString().length() == 11) {
			String strPhone = edtPhone.getText().toString();
			strPhone = strPhone.substring(0, 3);

			for (int i = 0; i < strPhoneFront.length; i++) {
				if (strPhone.equals(strPhoneFront[i])) {
					accountRight = true;
					break;
				}

			}
			if (accountRight) {

			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(com.zalveren.live.R.string.user_income_phone_number_wrong),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(com.zalveren.live.R.string.user_income_phone_number),
					Toast.LENGTH_SHORT).show();
		}
		return accountRight;
	}

	// 提交提现
	final void putData(String account, int count, String tel, String address,
			String trueName) {
		// The address argument is posted under the "code" key, and the signing value comes from
		// CachePref.getKey(). Results arrive only through the handler callbacks below.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("count", count);
		params.put("tel", tel);
		params.put("code", address);
		params.put("truename", trueName);
		String sign = CachePref.getKey();
		HttpHelper.request(ApiUrls.getWithdrawUrl(), sign, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(UserIncomeActivity.this,
						getString(R.string.user_income_submit_fail_again), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A Code of 1 counts as success and any other value shows the failure toast. A
					// missing Code key falls into the catch and shows no toast.
					int code = response.getInt("Code");
					if (code == 1) {
						Toast.makeText(UserIncomeActivity.this,
								getString(R.string.user_income_submit_success),
								Toast.LENGTH_LONG).show();
						// Clears the input and lowers the shown and stored counts by babyNum, so
						// 40 held and 20 withdrawn leaves 20. The label is set first, so both
						// values are computed from the old singleton count.
						edtBabyNum.setText("");
						txtFactBabyNum.setText("0");
						txtBabyNum.setText((UserInformation.getInstance()
								.getDoll() - babyNum)
								+ "");
						UserInformation.getInstance().setDoll(
								UserInformation.getInstance().getDoll()
										- babyNum);
					} else {
						Toast.makeText(UserIncomeActivity.this,
								getString(R.string.user_income_submit_fail),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_income);

		init();

		// Recomputes the converted total on each edit. Empty text shows 0 and a positive number
		// shows it times 6 (18 shows 108); 0 leaves the label unchanged.
		edtBabyNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strBaby = edtBabyNum.getText().toString();

				if (strBaby.equals("")) {
					txtFactBabyNum.setText("0");
				} else {
					if (Integer.parseInt(strBaby) > 0) {
						txtFactBabyNum.setText(Integer.parseInt(strBaby) * 6
								+ "");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtBabyNum.getText().toString().equals("")) {
					UserInformation.getInstance().getDoll();
				}
			}
		});

	}

	@Override
	public void clickRight() {
        // Right-hand title action set in init: opens the withdrawal record screen.
        Intent i=new Intent(UserIncomeActivity.this,DrawCashRecordActivity.class);
        startActivity(i);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 触摸隐藏键盘
		// Hides the soft keyboard on a press that reaches the activity while a focused view holds
		// a window token; the event is still passed to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the ids below are then handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txt_withdraw: // 我要提现
			// Checks run in order and stop at the first failure, each with its own toast. The held
			// count must be at least 15, and the amount must be non-empty, at least 15 and no more
			// than the held count. Then the account, name and phone must be non-empty and the
			// phone format valid. For example, holding 30 and typing 12 fails the minimum check,
			// while typing 40 fails the upper bound.
			if (UserInformation.getInstance().getDoll() < 15) {
				Toast.makeText(
						this,
						getString(R.string.user_income_enought),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (edtBabyNum.getText().toString().isEmpty()) { // 判断提现玩偶数
				Toast.makeText(this,
						getString(R.string.user_income_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (Integer.parseInt(edtBabyNum.getText().toString()) < 15) {
				Toast.makeText(this,
						getString(R.string.user_income_submit_no_num),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Integer.parseInt(edtBabyNum.getText().toString()) > UserInformation
					.getInstance().getDoll()) {
				Toast.makeText(this,
						getString(R.string.user_income_enought),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (edtAccount.getText().toString().isEmpty()) { // 判断支付宝账号
				Toast.makeText(
						this,
						getString(R.string.user_income_empty_alipay),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (edtName.getText().toString().isEmpty()) { // 判断账号姓名
				Toast.makeText(
						this,
						getString(R.string.user_income_empty_account),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (edtPhone.getText().toString().isEmpty()) { // 判断手机号码
				Toast.makeText(this,
						getString(R.string.user_income_empty_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 手机号码格式
			if (judgeAccount() == false) {
				return;
			}
			// The dialog receives the amount, its times-6 value as text, and the account, name and
			// phone as entered; nothing is sent until its confirm listener runs.
			hintDeclare = new DeclareDialog(
					UserIncomeActivity.this, Integer.parseInt(edtBabyNum.getText()
							.toString()), Integer.parseInt(edtBabyNum.getText()
							.toString())
							* 6 + "", edtAccount.getText().toString(),
					edtName.getText().toString(), edtPhone.getText().toString());
			hintDeclare.show();
			hintDeclare.setOnConfirmListener(new OnConfirmListener() {
				
				@Override
				public void onClick() {
					// Reads the fields again at confirm time and assigns babyNum in the same
					// expression, so the success callback subtracts exactly what was sent. The
					// toast after this call appears as soon as the request is issued, before any
					// reply.
					putData(edtAccount.getText().toString(), babyNum=Integer.parseInt(edtBabyNum.getText().toString()),
							edtPhone.getText().toString(), null,
							edtName.getText().toString());
					Toast.makeText(UserIncomeActivity.this, getString(R.string.user_income_submit), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.txt_draw_questions:
			// The info dialog is built once with the one-argument constructor and reused on later
			// taps.
			if(declare==null){
				declare=new DeclareDialog(this);
			}
			declare.show();
			break;
		default:
			break;
		}
	}

	
}
