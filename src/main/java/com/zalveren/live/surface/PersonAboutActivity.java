/*
 * About screen. Three rows open WebViewActivity with an agreement URL from ApiUrls and a title,
 * and a fourth row opens the feedback screen. The version label is built from a fixed number, and
 * a back press without key repeat finishes the screen.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;

public class PersonAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private View lyConvention = null;
	private View lyPrivacy = null;
	private View lyService = null;
	private View lyContact = null;
	private TextView txtVersion = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		String actionUrl;
		String title;
		// The three agreement rows differ only in the number given to getAgreementUrl (1, 2 or 3)
		// and the title string; the address and title travel as the "weburl" and "webtitle"
		// extras.
		switch (v.getId()) {
		case R.id.ly_convention:
			actionUrl = ApiUrls.getAgreementUrl(1);
			title = this.getString(R.string.about_convention);
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", actionUrl);
			intent.putExtra("webtitle", title);
			this.startActivity(intent);
			break;
		case R.id.ly_privacy:
			actionUrl = ApiUrls.getAgreementUrl(2);
			title = this.getString(R.string.about_privacy_clause);
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", actionUrl);
			intent.putExtra("webtitle", title);
			this.startActivity(intent);
			break;
		case R.id.ly_service:
			actionUrl = ApiUrls.getAgreementUrl(3);
			title = this.getString(R.string.about_serve_clause);
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", actionUrl);
			intent.putExtra("webtitle", title);
			this.startActivity(intent);
			break;
		case R.id.ly_contact:
			intent = new Intent(this, FeedBackActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_about);
		setTitle(R.string.about_us, 0);
		lyConvention = this.findViewById(R.id.ly_convention);
		lyPrivacy = this.findViewById(R.id.ly_privacy);
		lyService = this.findViewById(R.id.ly_service);
		lyContact = this.findViewById(R.id.ly_contact);
		txtVersion = (TextView) this.findViewById(R.id.txt_version);
		// getVersion(151) gives "1.5.1", so the label reads "v1.5.1".
		txtVersion.setText("v" + getVersion(151));
		lyConvention.setOnClickListener(this);
		lyPrivacy.setOnClickListener(this);
		lyService.setOnClickListener(this);
		lyContact.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event is consumed here; repeats from a held key fall through to
			// the base handler.
			if (event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Spells out the decimal digits of version joined by dots. Trace for 151: the string becomes
	 * ".1", then ".5.1", then ".1.5.1", and the loop stops when nTemp reaches 0.
	 */
	private String getVersion(int version) {
		String strVersion = "";
		int nTemp = version;
		while (nTemp != 0) {
			strVersion = "." + String.valueOf(nTemp % 10) + strVersion;
			nTemp = nTemp / 10;
		}
		// replaceFirst takes a regular expression, so "." matches the first character, which here
		// is the leading dot; for version 0 the loop never runs and the result is "".
		return strVersion.replaceFirst(".", "");
	}

}
