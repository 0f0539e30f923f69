/*
 * Lets the user edit their WeChat ID. The field is prefilled from the UserInformation singleton
 * with the cursor at the end, and a notice shows how many of the 20 allowed characters remain. Key
 * and text-change listeners built with this activity handle typing. The title bar's right button
 * hands the text back to the caller.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.surface.dao.UserInformation;

/**
 * 设置微信号
 */
public class EditWeChatActivity extends BaseActivity {

	EditText wechatInput;
	TextView noticeText = null;
	int remainingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_wechat);
		setTitleBar(R.string.eidt_weixin_title, R.string.complete);
		wechatInput = (EditText) findViewById(R.id.edt_weixin);
		noticeText = (TextView) findViewById(R.id.txt_notice);
		wechatInput.setText(UserInformation.getInstance().getWeChat());
		wechatInput.setSelection(UserInformation.getInstance().getWeChat()
				.length());
		// 最多可输入20个字符
		remainingCount = 20 - wechatInput.getText().length();
		// Example: a 15-character ID leaves 5 and shows the notice. A 20-character ID gives 0, so
		// the notice keeps its layout text.
		if (remainingCount > 0) {
			noticeText.setText(getString(R.string.input_text, remainingCount));

		}
		wechatInput.setKeyListener(new WeChatKeyListener(this));
		wechatInput.addTextChangedListener(new WeChatTextWatcher(this));
	}

	@Override
	public final void onRightButtonClick() {
		String wechat = wechatInput.getText().toString();

		Intent intent = new Intent();
		intent.putExtra("wechat", wechat);
		// The caller receives result code 4 with the "wechat" extra. The text is passed exactly as
		// typed, even when empty.
		setResult(4, intent);
		finish();
	}
}
