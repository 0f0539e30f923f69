/*
 * Collects a feedback text and a contact value, checks them on the submit tap, and posts them
 * through HttpHelper.request. Each outcome is reported with a toast. The fields are cleared only
 * after a successful reply, so the user's input survives failures. A touch that reaches the
 * activity itself hides the soft keyboard.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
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
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	EditText edtQuestion = null;// 问题编辑框
	EditText edtPhone = null;// 电话
	private TextView txtRefer = null;// 提交

	private void init() {

		// 添加头
		setTitle(R.string.feedback, 0);
		edtQuestion = (EditText) findViewById(R.id.edt_question);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		txtRefer = (TextView) findViewById(R.id.txt_refer);

	}

	/**
	 * 设置问题
	 * 
	 * @param phone
	 *            联系方式
	 * @param question
	 *            问题
	 */
	final void putData(String phone, String question) {
		RequestParams params = new RequestParams();
		params.put("content", question);
		params.put("contact", phone);
		String sdkno = CachePref.getKey();
		HttpHelper.request(ApiUrls.getFeedbackUrl(),
				sdkno, params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Toast.makeText(FeedBackActivity.this, R.string.feedback_submit_fail,
								Toast.LENGTH_LONG).show();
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
							// Fields are cleared only on Code 1; other codes show a failure message.
							if (response.getInt("Code") == 1) {
								Toast.makeText(FeedBackActivity.this,
										R.string.feedback_submit_success, Toast.LENGTH_LONG).show();
								edtQuestion.setText("");
								edtPhone.setText("");
							} else {
								Toast.makeText(FeedBackActivity.this, R.string.feedback_submit_fail,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							// A reply without an integer Code is treated as a failed submit, just
							// like a network failure.
							e1.printStackTrace();
							Toast.makeText(FeedBackActivity.this, R.string.feedback_submit_fail,
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// ///////////////////////////// 初始化 ////////////////////////////////////
		init();

		// 提交意见反馈按钮器
		txtRefer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only space characters are removed. For example, "   " becomes empty and shows
				// the prompt, while tabs or line breaks count as content. The untrimmed text is
				// what gets sent.
				String question = edtQuestion.getText().toString()
						.replace(" ", "");
				if (edtQuestion.getText().toString().isEmpty()
						|| question.isEmpty()) {
					Toast.makeText(FeedBackActivity.this, R.string.feedback_text, Toast.LENGTH_LONG)
							.show();
				} else if (edtPhone.getText().toString().isEmpty()) {
					Toast.makeText(FeedBackActivity.this, R.string.feedback_relation_way, Toast.LENGTH_LONG)
							.show();
				} else {
					putData(edtPhone.getText().toString(), edtQuestion.getText()
							.toString());
				}

			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for ACTION_DOWN events that no child view consumed. The window token check
		// avoids calling the input method with no focused window. HIDE_NOT_ALWAYS leaves a
		// keyboard alone if the user explicitly opened it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FeedBackActivity.this.getCurrentFocus() != null) {
				if (FeedBackActivity.this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) FeedBackActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(FeedBackActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
