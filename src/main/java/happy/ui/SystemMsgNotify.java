/*
 * Shows a system notice. onCreate reads the "txt" extra, falls back to the notice_is_null string
 * when it is empty, sets the title, and initViews copies the text into the showtxt view.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.ui.base.BaseActivity;

/**
 * 系统通知
 * 
 * 
 */
public class SystemMsgNotify extends BaseActivity implements View.OnClickListener {

	private TextView contentText;
	private String text;

	/**
	 * Must run after text is assigned, because the view receives the text only once here.
	 */
	private void initViews() {
		contentText = (TextView) findViewById(R.id.showtxt);
		contentText.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemmsg_notify);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		text = bundle.getString("txt");
		if (text.equals("")) {
			text = getString(R.string.notice_is_null);
		}
		setTitle(getString(R.string.notice_system));
		initViews();
	}

}
