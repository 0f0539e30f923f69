/*
 * Shows update text in a centered dialog with an update button. The constructor stores a flag, the
 * text and an address, and onCreate inflates dlg_update and puts the text in place.
 */
package com.zalveren.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	Context context;
	String updateinfo;
	TextView updateinfoTxt;
	TextView updateBtn;
	boolean isCommon;
	String updateurl;

	public UpdateDialog(Context context, boolean iscommon, String updateinfo, String updateurl) {
		super(context);
		this.isCommon = iscommon;
		this.context = context;
		this.updateinfo = updateinfo;
		this.updateurl = updateurl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dlg_update, null);
		setContentView(layout);
		getWindow().setGravity(Gravity.CENTER);
		// Views are found on the inflated layout itself, which is the same view tree the dialog
		// shows after setContentView.
		updateinfoTxt = (TextView) layout.findViewById(R.id.updateinfo);
		updateinfoTxt.setText(updateinfo);
		updateBtn = (TextView) layout.findViewById(R.id.updateBtn);
		// The dialog itself is the button's click handler, through its own onClick.
		updateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

}
