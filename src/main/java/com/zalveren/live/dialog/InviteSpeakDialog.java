/*
 * Prompts the viewer with an invitation from the user uid, showing that user's name and head
 * picture as looked up in UserList. The views are built in onCreate, so the name and image are
 * resolved when the dialog is first shown, not when it is constructed. Pressing agree or disagree
 * passes the clicked view to the IDialogInterface set through addListener and then dismisses the
 * dialog.
 */
package com.zalveren.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.common.UserList;
import happy.view.CircularImage;

/**
 * 主播邀请连线提示对话框
 */

public class InviteSpeakDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Stored by setHostName and returned by getHostName; the shown name comes from UserList
	 * instead.
	 */
	private String hostName;
	private int uid;

	private CircularImage iv_head_pic;
	private TextView tv_host_name;
	private TextView tv_agree;
	private TextView tv_unagree;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by addListener. onClick calls it for both buttons, so it has to be set before either
	 * button is pressed.
	 */
	private IDialogInterface dlgListener;

	public InviteSpeakDialog(Context context, int uid) {
		super(context, R.style.Dialog_Tip);
		this.context = context;
		this.uid = uid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void addListener(IDialogInterface listener) {
		this.dlgListener = listener;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dlg_invite_speak, null);
		setContentView(layout);
		getWindow().setGravity(Gravity.CENTER);

		iv_head_pic = (CircularImage) findViewById(R.id.iv_head_pic);
		tv_host_name = (TextView) findViewById(R.id.tv_host_name);

		String name = UserList.SearchUserName(uid);

		// The looked-up name is passed as the format argument of the invitespeak string resource.
		tv_host_name.setText(context.getString(R.string.invitespeak, name));

		String url = UserList.SearchUserImage(uid);

		// Relative image paths get DataLoader.BASEURL in front; for example "a/b.png" becomes
		// BASEURL + "a/b.png", while any value starting with "http" is used as it is.
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL + url;
		}
		imageLoader.displayImage(url, iv_head_pic);

		// onClick matches on this same tv_ungree id, so the layout id and the switch case must
		// stay in step.
		tv_unagree = (TextView) findViewById(R.id.tv_ungree);
		tv_unagree.setOnClickListener(this);

		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
	}

	public interface IDialogInterface {
		public void agreeRequest(View view);

		public void unagreeRequest(View view);
	}

	@Override
	public void onClick(View v) {
		// In both cases the callback runs before dismiss, so the listener is called while the
		// dialog is still showing.
		switch (v.getId()) {
		case R.id.tv_agree:
			dlgListener.agreeRequest(v);
			dismiss();
			break;
		case R.id.tv_ungree:
			dlgListener.unagreeRequest(v);
			dismiss();
			break;
		}

	}
}
