/*
 * Lets the current user set a nickname, gender and avatar, then saves them to the server. Tapping
 * the photo button fades in a layout with "choose" and "take" buttons. Either button hides that
 * layout and opens the image grid picker with request code 2. onActivityResult uploads the first
 * returned image; a successful upload stores the returned URL in photoUrl and shows it on the
 * photo button. The go button sends photoUrl, the trimmed nickname and sex to the user-info
 * endpoint. On success it refreshes the shared UserInformation and shows a dialog whose OK button
 * calls goBack.
 */
package happy.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.dialog.HalfDialog;
import happy.entity.UserInformation;
import happy.util.ApiUrls;
import happy.util.Callback;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.ImagePickerLoader;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginEditView extends BaseLoginView implements View.OnClickListener {

	private EditText nickNameEdit;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout phoneCheckLayout;
	private ImageButton photoButton;
	private ImageButton goButton;
	private ImageButton sexButton;

	/**
	 * Starts at 0 and is sent as 0 unless the gender button was tapped. The first tap takes the
	 * else branch and sets 1 (man); the next tap sets 2 (female), and the value alternates from
	 * then on.
	 */
	private int sex;
	private String nickName;
	/**
	 * Stays null until an upload succeeds, and is passed to updateUserInfo as it is.
	 */
	private String photoUrl;

	private ImagePicker imagePicker;

	public LoginEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginEditView(Context context) {
		super(context);
	}

	/**
	 * 根据返回的文件上传路径来更新化头像
	 *
	 * @param file
	 */
	private void uploadAvatar(String file) {

		// No existence check is made here; a missing file shows up only as the
		// FileNotFoundException below.
		File file2 = new File(file);

		RequestParams params = new RequestParams();

		// uid is put before image, so if the file cannot be opened the request is still posted
		// with only uid in it.
		try {
			params.put("uid", AppStatus.getUserInfo().GetID());
			params.put("image", file2, "application/octet-stream");

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		String liveKey = LiveSettings.getLiveKey();

		HttpHelper.httpPost(ApiUrls.getUploadFileUrl(), liveKey, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					// The raw bytes are decoded as UTF-8 before JSON parsing because this handler
					// is not a JSON handler.
					String response = new String(binaryData, "utf-8");

					JSONObject jsonObject = new JSONObject(response);

					LogUtil.debug("LoginEditView", "上传头像返回 =》" + jsonObject);

					// Keys here are case-sensitive ("Code", "Result", "FileName"). optInt yields 0
					// when "Code" is absent, so such a reply goes down the failure branch.
					int code = jsonObject.optInt("Code");

					if (code == 1) {
						// 上传头像成功，刷新头像 .
						JSONObject resultObj = jsonObject.getJSONObject("Result");
						String filePath = resultObj.getString("FileName");
						// A relative name is prefixed with the upload root: a FileName of
						// "avatar/1.jpg" becomes getUploadRoot() + "avatar/1.jpg". Absolute http
						// or https URLs are kept unchanged.
						if (!filePath.startsWith("http:") && !filePath.startsWith("https:")) {
							filePath = ApiUrls.getUploadRoot() + filePath;
						}

						photoUrl = filePath;

						displayPhoto(photoButton,filePath);
					} else {
						// getString throws when "msg" is missing; the outer catch then swallows
						// it, so no toast appears.
						String msg = jsonObject.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToast(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				LogUtil.debug("======throw======" + error);

				ToastUtil.showResource(R.string.register_upload_fail);
			}
		});

	}


	/**
	 * Kept in a field so a repeated tap on the photo button can cancel the fade that is still
	 * running before starting a new one.
	 */
	AlphaAnimation mShowAnimation;

	private void setShowAnimation(View v) {
		if (null == v) {
			return;
		}

		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}

		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(500L);
		// Holds the view at full opacity after the fade ends. This kept state is why the click
		// handlers call clearAnimation before hiding the layout.
		mShowAnimation.setFillAfter(true);
		v.startAnimation(mShowAnimation);
	}

	@Override
	protected void initView() {
		// Tags this view for listener callbacks. The sibling views use 0 (register), 1 (phone), 2
		// (forget) and 3 (account).
		type = 4;
		LayoutInflater.from(context).inflate(R.layout.stub_login_edit, this, true);

		findViewById(R.id.edit_take_photoBtn).setOnClickListener(this);
		findViewById(R.id.edit_back_Btn).setOnClickListener(this);

		phoneCheckLayout = (LinearLayout) findViewById(R.id.edit_phone_checkLl);

		findViewById(R.id.edit_choice_photoBtn).setOnClickListener(this);

		findViewById(R.id.edit_take_photoBtn).setOnClickListener(this);

		sexButton = (ImageButton) findViewById(R.id.edit_checkSex_Btn);
		sexButton.setOnClickListener(this);

		nickNameEdit = (EditText) findViewById(R.id.edit_NickNameExt);

		photoButton = (ImageButton) findViewById(R.id.edit_photo_Btn);
		photoButton.setOnClickListener(this);
		goButton = (ImageButton) findViewById(R.id.edit_goBtn);
		goButton.setOnClickListener(this);


		// ImagePicker is a process-wide singleton, so this single-select, cropping setup also
		// governs the ImageGridActivity launched from onClick.
		imagePicker =  ImagePicker.getInstance();
		imagePicker.setImageLoader(new ImagePickerLoader());
		imagePicker.setMultiMode(false);
		imagePicker.setCrop(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 图片选择器返回的结果码
        if (resultCode == 1004) {
			// requestCode 2 matches the startActivityForResult calls in onClick. A null intent or
			// any other request code only produces a "no data" toast.
			if (data == null || requestCode != 2) {
				ToastUtil.showToast(getString(R.string.no_data));
				return;
			}
        	// Only the first item is used; the picker was set to single-select in initView.
        	ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        	if (EmptyUtils.isNotEmpty(images)) {
				uploadAvatar(images.get(0).path);
			}
		 }
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.edit_checkSex_Btn:
			if (sex == 1) {
				sexButton.setBackgroundResource(R.drawable.edit_female);
				sex = 2;
			} else {
				sexButton.setBackgroundResource(R.drawable.edit_man);
				sex = 1;
			}
			break;
		case R.id.edit_choice_photoBtn:
			// Removes the fill-after fade from setShowAnimation so that setting GONE really hides
			// the layout.
			phoneCheckLayout.clearAnimation();
			phoneCheckLayout.invalidate();
			phoneCheckLayout.setVisibility(View.GONE);

			Intent intent = new Intent(context, ImageGridActivity.class);
			context.startActivityForResult(intent, 2);
			break;
		case R.id.edit_take_photoBtn:

			phoneCheckLayout.clearAnimation();
			phoneCheckLayout.invalidate();
			phoneCheckLayout.setVisibility(View.GONE);

			intent = new Intent(context, ImageGridActivity.class);
			// The TAKE extra is the only difference from the choose-photo branch; both use request
			// code 2 and arrive at the same onActivityResult.
			intent.putExtra("TAKE", true);
			context.startActivityForResult(intent, 2);
			break;
		case R.id.edit_goBtn:
			// Trimmed, so a nickname of only spaces counts as empty and is rejected.
			nickName = nickNameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				ToastUtil.showResource(R.string.login_fail_nickname);
				return;
			}
			// The real name and personal signature are always sent empty from this screen.
			updateUserInfo(photoUrl, nickName, "", sex, "");
			break;
		case R.id.edit_photo_Btn:
			setShowAnimation(phoneCheckLayout);
			phoneCheckLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新修改后的信息
	 * 
	 * @param photoUrl
	 * @param nick
	 * @param realname
	 * @param sex
	 * @param personalsign
	 */
	private void updateUserInfo(String photoUrl, String nick, String realname, int sex, String personalsign) {

		// Left empty; every value travels in the URL built by getPutUserInfoUrl.
		RequestParams params = new RequestParams();

		String liveKey = LiveSettings.getLiveKey();

		HttpHelper.httpPost(ApiUrls.getPutUserInfoUrl(photoUrl, nick, realname, sex, personalsign), liveKey,
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The reply's code is not checked: the singleton is refreshed and the
						// dialog is shown for any successful HTTP response.
						super.onSuccess(statusCode, headers, response);

						LogUtil.debug("nolan", "修改后的信息 response =>" + response.toString());

						// 更新用户单例
						UserInformation.getInstance().analysisJsonObject(response);

						// optString yields "" when "msg" is absent, so the dialog may show no
						// text.
						String msg = response.optString("msg");

						final HalfDialog dialog = new HalfDialog(context, msg, R.style.ShareDialog);
						dialog.setOnOkListener(new Callback() {

							@Override
							public void invoke() {
								// The dialog is dismissed before goBack so it does not outlive
								// this view's exit.
								dialog.dismiss();
								goBack();
							}
						});

						dialog.setButtonText(getString(R.string.ok));
						dialog.show();

					}
				});

	}

	/**
	 * 修改头像
	 * 
	 * @param imageView
	 * @param photoUrl
	 */
	private void displayPhoto(ImageView imageView, String photoUrl) {
		String url = null;
		if (!photoUrl.startsWith("http")) {
			url = "http://" + photoUrl;
		} else {
			url = photoUrl;
		}

		imageLoader.displayImage(url, imageView, AppStatus.options);
	}

}
