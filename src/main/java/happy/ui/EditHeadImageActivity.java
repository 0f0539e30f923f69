/*
 * Lets the user replace their avatar by taking or choosing a photo, uploading it, and saving the
 * resulting address in the profile. onCreate wires the three buttons, shows the stored head image
 * or a default, and creates an ImagePicker. The picker's callback shows the picked bitmap and
 * starts uploadHeadImage. A successful upload returns a file name, which becomes a full address
 * for updateHeadImage; that method stores the address in UserInformation and reloads the preview.
 * Activity results and permission results are forwarded to the picker, so it can finish the camera
 * and gallery flows started from onClick.
 */
package happy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rxjava.rxlife.RxLife;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.dialog.MessageDialog;
import happy.entity.UserInformation;
import happy.https.HttpManager;
import happy.ui.base.BaseActivity;
import happy.util.HttpHelper;
import happy.util.ImagePicker;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.view.CircularImage;
import happy.util.ApiUrls;
import happy.util.LiveSettings;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditHeadImageActivity extends BaseActivity implements View.OnClickListener {

	private CircularImage headImage = null;
	private ImagePicker imagePicker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_head_image);
		headImage = (CircularImage) findViewById(R.id.head_image);
		findViewById(R.id.txt_take_photo).setOnClickListener(this);
		findViewById(R.id.txt_choice_photo).setOnClickListener(this);
		findViewById(R.id.img_cancel).setOnClickListener(this);
		// The remote image is loaded only when there is a usable network and a non-empty stored
		// address. Otherwise the default drawable is set as the background.
		if (isNetworkConnected(getBaseContext()) && !TextUtils.isEmpty(UserInformation.getInstance().getHeadImage())) {
			loadHeadImage(headImage, UserInformation.getInstance().getHeadImage());
		} else {
			headImage.setBackgroundResource(R.drawable.defaulthead);
		}
		imagePicker = new ImagePicker(this, new ImagePicker.OnImagePickedListener() {
			@Override
			public void onImagePicked(Bitmap bitmap, File imageFile) {
				headImage.setImageBitmap(bitmap);
				uploadHeadImage(imageFile);
			}
		});
	}

	private void loadHeadImage(ImageView headImageView, String headImageUrl) {
		if (!headImageUrl.startsWith("http")) headImageUrl = "http://" + headImageUrl;
		ImageLoader.getInstance().displayImage(headImageUrl, headImageView, AppStatus.options);
	}

	/**
	 * Only the head image changes through this path, because uploadHeadImage passes empty strings
	 * and -1 for the other profile fields.
	 */
	private void updateHeadImage(String headimg, String NickName, String desc, int sex, String strBirth) {
		HttpManager.getJSONObject(ApiUrls.getPutUserInfoUrl(headimg, NickName, desc, sex, strBirth)).to(RxLife.to(this)).subscribe(jsonObject -> {
			int code = jsonObject.getInt("code");
			String msg = jsonObject.optString("msg");
			// A code other than 1 skips the profile update but still shows the server's msg in the
			// dialog below.
			if (code == 1) {
				JSONObject object = jsonObject.getJSONObject("data");
				String headImg = object.optString("headImg");
				UserInformation.getInstance().setHeadImage(headImg);
				// The network is checked again, and the stored address is reloaded only when it
				// can be fetched.
				if (!isNetworkConnected(EditHeadImageActivity.this)) {
					headImage.setBackgroundResource(R.drawable.defaulthead);
				} else {
					loadHeadImage(headImage, UserInformation.getInstance().getHeadImage());
				}
			}
			MessageDialog messageDialog = new MessageDialog(EditHeadImageActivity.this, msg, R.style.ShareDialog);
			messageDialog.setOnConfirmListener(view -> messageDialog.dismiss());
			messageDialog.setConfirmText(getString(R.string.ok));
			messageDialog.show();
		}, throwable -> ToastUtil.showResource(R.string.load_fail));
	}

	/**
	 * Sends the picked file together with the user's id. A FileNotFoundException is only printed,
	 * and the request is still sent.
	 */
	private void uploadHeadImage(File file) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", AppStatus.getUserInfo().GetID());
			params.put("", file, "application/octet-stream");
			LogUtil.debug(TAG, "uid : " + AppStatus.getUserInfo().GetID());
			LogUtil.debug(TAG, "file path : " + file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String key = LiveSettings.getLiveKey();
		String uploadUrl = ApiUrls.getUploadFileUrl();
		LogUtil.debug(TAG, "uploadUrl : " + uploadUrl);
		HttpHelper.httpPost(uploadUrl, key, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String strMessage = new String(responseBody, "utf-8");
					JSONObject obj = new JSONObject(strMessage);
					LogUtil.debug(TAG, "上传头像返回 =》" + obj);
					// The upload reply uses the key "Code", unlike "code" in the profile update
					// reply.
					int code = obj.optInt("Code");
					if (code == 1) {
						JSONObject resultObj = obj.getJSONObject("Result");
						String fileName = resultObj.getString("FileName");
						String headImg;
						// A file name beginning with "http:" or "https:" is used as it is; any other
						// name is appended to ApiUrls.getUploadRoot().
						if (fileName.startsWith("http:") || fileName.startsWith("https:")) {
							headImg = fileName;
						} else {
							headImg = ApiUrls.getUploadRoot() + fileName;
						}
						updateHeadImage(headImg, "", "", -1, "");
					} else if (!TextUtils.isEmpty(obj.getString("msg"))) {
						ToastUtil.showToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.debug(TAG, "======Throwable======" + error);
				if (headers != null) {
					for (Header header : headers) {
						LogUtil.debug(TAG, header.getName() + " / " + header.getValue());
					}
				}
				LogUtil.debug(TAG, "upload err : " + error.toString() + " arg0 : " + statusCode);
				ToastUtil.showResource(R.string.register_upload_fail);
			}
		});
	}

	/**
	 * Returns false for a null context, when there is no active network, or when the active
	 * network is not available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (imagePicker != null) imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_take_photo:
				if (imagePicker != null) imagePicker.takePhoto();
				break;
			case R.id.txt_choice_photo:
				if (imagePicker != null) imagePicker.choosePhoto();
				break;
			case R.id.img_cancel:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event finishes the activity; repeated key events fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (imagePicker != null)
			imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
