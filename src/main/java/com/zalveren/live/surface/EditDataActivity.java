/*
 * Profile editing screen for nickname, sex, signature and head image, prefilled from the
 * UserInformation singleton. Tapping a row starts a sub-screen with request code 1 (nickname), 2
 * (signature) or 3 (head image), or opens a sex dialog; onActivityResult copies the returned
 * values into the text views. The save button (clickRight) reads the views, maps sex to 1 or 2 and
 * posts them. A Code 1 reply reparses Result into the singleton and persists it through
 * UserInfoStore. If netState is 0 at creation, the text views are never bound and no rows respond.
 */
package com.zalveren.live.surface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import happy.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.dialog.SexSelectDialog;
import com.zalveren.live.dialog.SexSelectListener;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.surface.dao.HeadPictureBitmap;
import com.zalveren.live.surface.dao.UserInformation;
import happy.ui.EditHeadImageActivity;
import happy.ui.EditNickActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * txtSign holds the value sent and read as the user's true name.
	 */
	private TextView txtNick, txtSign;
	TextView txtSex;
	private ImageView imageHead;
	/**
	 * Created in onStart and dismissed and nulled in onFinish, so at most one progress dialog
	 * exists per request.
	 */
	public ProgressDialog loginWaitDialog;
	private RelativeLayout ly_image;
	private RelativeLayout text_sex_update;
	private RelativeLayout txt_nick_update;
	private RelativeLayout txt_sign_update;
	// 更新用户信息
	private void saveData(String nickName, String turename, int sex) {
		RequestParams para = new RequestParams();
		String sign = CachePref.getKey();
		para.put("Nickname", nickName);
		para.put("Usertruename", turename);
		para.put("Usersex", sex);

		HttpHelper.post(ApiUrls.getUpdateUserUrl(), sign, para,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ToastUtil.showResource( R.string.update_fail);
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog closes
						// either way.
						loginWaitDialog.dismiss();
						loginWaitDialog = null;
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is only created while the field is null. onFinish dismisses
						// it and clears the reference.
						if (loginWaitDialog == null) {
							loginWaitDialog = ProgressDialog.show(
									EditDataActivity.this,
									getString(R.string.save_dialog_title),
									getString(R.string.save_dialog_msg), false);
							loginWaitDialog.setCancelable(true);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Any other code produces no message; a missing Result makes
							// getJSONObject throw, which is logged and skips the success toast.
							if (response.optInt("Code") == 1) {
								JSONObject jsonObject = response
										.getJSONObject("Result");
								UserInformation.getInstance()
										.analysisJsonObject(jsonObject);
								// The refreshed singleton is written under the fixed key
								// "LiveingShowUserInfo151".
								UserInfoStore.save(EditDataActivity.this,
										UserInformation.getInstance(),
										"LiveingShowUserInfo151");
								ToastUtil.showResource(
										 R.string.update_success);

							}
						} catch (JSONException e) {
							LogUtil.logException(e);
						}

					}

				});
	}

	@Override
	public void clickRight() {
		// txtNick is null only when onCreate took the no-network branch.
		if (txtNick == null) {
			ToastUtil.showResource(R.string.no_net);
			return;
		}
		if (txtNick.getText().equals("")) {
			ToastUtil.showResource(R.string.nickname_cannt_null);

		} else {
			// Sex is 1 unless the label equals the female string, then 2, matching onCreate where
			// code 2 displays as female.
			int sex = 1;
			if (txtSex.getText().toString()
					.equals(EditDataActivity.this.getString(R.string.female))) {
				sex = 2;
			}
			saveData(txtNick.getText().toString(),
					txtSign.getText().toString(), sex);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nickname and signature are applied only when data is present; the result code is not
		// checked.
		if (data != null) {
			if (requestCode == 1) {
				// 从修改昵称接收到的数据
				String value = data.getStringExtra("nick");
				txtNick.setText(value);

			} else if (requestCode == 2) {
				// 从修改签名接收到的数据
				String value = data.getStringExtra("sign");
				txtSign.setText(value);

			}
		}

		// Code 3 reloads the image from the shared headByte even without data, so any head change
		// made by the sub-screen shows here.
		if (requestCode == 3) {
			imageHead.setImageBitmap(HeadPictureBitmap
					.getBitmapFromByte(HeadPictureBitmap.headByte));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		// Request codes here must match the branches in onActivityResult.
		switch (v.getId()) {
		case R.id.ly_image:
			intent = new Intent(this, EditHeadImageActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.txt_nick_update:
			intent = new Intent(this, EditNickActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.text_sex_update:

			final SexSelectDialog dia = new SexSelectDialog(this);
			dia.show();
			dia.setOnSexSelectListener(new SexSelectListener() {

				@Override
				public void onClick(String sex) {

					// Only the label changes; the new sex is sent when the user saves.
					txtSex.setText(sex);

					
				}
			});
			break;
		case R.id.txt_sign_update:
			intent = new Intent(this, EidtSignActivity.class);
			startActivityForResult(intent, 2);
			break;

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_data);
		setTitle(R.string.update_data, R.string.save);
		imageHead = (ImageView) findViewById(R.id.image_head);
		// Offline, the listeners below are never set, so the rows stay inert and the text fields
		// unbound.
		if (HttpHelper.netState == 0) {
			
			imageHead.setBackgroundResource(R.drawable.defaulthead);
			ToastUtil.showResource(
					 R.string.no_net);
		} else {

			txtNick = (TextView) findViewById(R.id.txt_nick);
			txtSex = (TextView) findViewById(R.id.txt_sex);	
			txtSign = (TextView) findViewById(R.id.txt_sign);
			UserInformation userInfo = UserInformation.getInstance();
			txtNick.setText(userInfo.getNickName());
			txtSex.setText(userInfo.getUserSex() == 2 ? R.string.female	: R.string.male);
			// The signature row shows the stored true name.
			txtSign.setText(userInfo.getUserTrueName());
			imageHead.setImageBitmap(HeadPictureBitmap
					.getBitmapFromByte(HeadPictureBitmap.headByte));
			ly_image = (RelativeLayout) findViewById(R.id.ly_image);
			txt_nick_update= (RelativeLayout) findViewById(R.id.txt_nick_update);
			text_sex_update= (RelativeLayout) findViewById(R.id.text_sex_update);
			txt_sign_update= (RelativeLayout) findViewById(R.id.txt_sign_update);
			ly_image.setOnClickListener(this);
			txt_nick_update.setOnClickListener(this);
			text_sex_update.setOnClickListener(this);
			txt_sign_update.setOnClickListener(this);

		}
	}

}
