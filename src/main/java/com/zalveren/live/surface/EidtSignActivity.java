/*
 * Edits the signature, prefilled from UserInformation's true name, with a counter of remaining
 * characters out of 16. The text watcher that updates the counter is attached on the first tap of
 * the field. Saving returns the text under extra "sign" with result code 2; EditDataActivity reads
 * it under its request code 2.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.surface.dao.UserInformation;

public class EidtSignActivity extends BaseActivity implements View.OnClickListener {
	TextView txtNotice = null;
	EditText edtSign = null;
	final int MAX_LENGTH = 16;
	/**
	 * Remaining-character count shown in txtNotice, clamped at 0.
	 */
	int Rest_Length = 0;
	boolean signWatcherAdded = false;

	@Override
	public void clickRight() {
		String sign = edtSign.getText().toString();
		// Only space characters are removed for the check, so "  " counts as empty: the field is
		// cleared and a toast shown.
		if (sign.replace(" ", "").equals("")) {
			edtSign.setText("");
			Toast.makeText(EidtSignActivity.this, R.string.update_sign_limit,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("sign", edtSign.getText().toString());
			setResult(2, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.edt_sign:
			// The flag keeps repeated taps from stacking extra watchers.
			if (signWatcherAdded)
				break;
			signWatcherAdded = true;
			edtSign.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Computed from the length before the edit, e.g. 16 characters gives 0.
					Rest_Length = MAX_LENGTH - edtSign.getText().length();
					if (Rest_Length < 0) {
						Rest_Length = 0;
					}
					txtNotice.setText(getString(R.string.input_text,
							Rest_Length));
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// When the count was already 0 it stays 0 for this edit and is recomputed by
					// beforeTextChanged on the next edit.
					if (Rest_Length > 0) {
						Rest_Length = MAX_LENGTH - edtSign.getText().length();
						if (Rest_Length < 0) {
							Rest_Length = 0;
						}
					}
					txtNotice.setText(getString(R.string.input_text,
							Rest_Length));
					// A count equal to MAX_LENGTH means the field is empty, so the hint is reset.
					if (Rest_Length == MAX_LENGTH)
						edtSign.setHint(R.string.input_sign);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sign);
		setTitle(R.string.sign, R.string.save);
		txtNotice = (TextView) findViewById(R.id.txt_notice);
		edtSign = (EditText) findViewById(R.id.edt_sign);
		edtSign.setText(UserInformation.getInstance().getUserTrueName());
		// Places the cursor at the end of the text, capped at position 16 when the stored text is
		// longer.
		if (UserInformation.getInstance().getUserTrueName().length() > MAX_LENGTH)
			edtSign.setSelection(MAX_LENGTH);
		else
			edtSign.setSelection(UserInformation.getInstance().getUserTrueName()
					.length());
		Rest_Length = MAX_LENGTH - edtSign.getText().length();
		if (Rest_Length < 0) {
			Rest_Length = 0;
		}
		txtNotice.setText(getString(R.string.input_text, Rest_Length));
		edtSign.setOnClickListener(this);
	}

}
