/*
 * Edits the nickname, prefilled from happy.entity.UserInformation, with a counter of remaining
 * characters out of 10. The counter's text watcher is attached the first time the field is tapped.
 * Saving returns the text under extra "nick" with result code 1; EditDataActivity handles it under
 * request code 1.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.live.R;
import happy.entity.UserInformation;
import happy.ui.base.BaseActivity;

public class EditNickActivity extends BaseActivity implements View.OnClickListener {

	TextView txtNotice = null;
	EditText edtNick = null;
	final int MAX_LENGTH = 10;
	/**
	 * Remaining-character count, clamped at 0 so an over-long nickname shows 0 rather than a
	 * negative number.
	 */
	int Rest_Length = 0;
	boolean nickWatcherAdded = false;

	@Override
	public void clickRight() {
		String nick = edtNick.getText().toString();
		Intent intent = new Intent();
		// Only spaces are removed before the empty check, e.g. "   " clears the field and shows
		// the input_username toast.
		if (nick.replace(" ", "").equals("")) {
			edtNick.setText("");
			Toast.makeText(EditNickActivity.this, R.string.input_username,
					Toast.LENGTH_LONG).show();
		} else {

			intent.putExtra("nick", edtNick.getText().toString());
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.edt_nick:
			// Prevents a second watcher from being added on later taps.
			if (nickWatcherAdded)
				break;
			nickWatcherAdded = true;
			edtNick.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Uses the length before the edit; an 11-character nickname gives -1, clamped
					// to 0.
					Rest_Length = MAX_LENGTH - edtNick.getText().length();
					if (Rest_Length < 0) {
						Rest_Length = 0;
					}
					txtNotice.setText(getString(R.string.input_text,
							Rest_Length));
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// A count of 0 is left unchanged here until beforeTextChanged recomputes it on
					// the next edit.
					if (Rest_Length > 0) {
						Rest_Length = MAX_LENGTH - edtNick.getText().length();
						if (Rest_Length < 0) {
							Rest_Length = 0;
						}
					}
					txtNotice.setText(getString(R.string.input_text,
							Rest_Length));
					// A full count means an empty field, so the nickname hint is restored.
					if (Rest_Length == MAX_LENGTH)
						edtNick.setHint(R.string.input_nickname);
				}
			});
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nick);
		setTitle(R.string.nickname, R.string.complete);
		txtNotice = (TextView) findViewById(R.id.txt_notice);
		edtNick = (EditText) findViewById(R.id.edt_nick);
		edtNick.setText(UserInformation.getInstance().getNickName());
		// The cursor goes to the end of the nickname, capped at position 10.
		if (UserInformation.getInstance().getNickName().length() > MAX_LENGTH)
			edtNick.setSelection(MAX_LENGTH);
		else
			edtNick.setSelection(UserInformation.getInstance().getNickName()
					.length());
		Rest_Length = MAX_LENGTH - edtNick.getText().length();
		if (Rest_Length < 0) {
			Rest_Length = 0;
		}
		txtNotice.setText(getString(R.string.input_text, Rest_Length));
		edtNick.setOnClickListener(this);

	}
}
