/*
 * Profile tab. After its activity is created, the fragment binds its views; on each onStart it
 * requests the current user's profile with the cached token and fills nickname, ID, signature,
 * counts, sex icon, level background and badge from the reply. A successful reply also refreshes
 * the UserInformation singleton and saves it through UserInfoStore. The head image is loaded by
 * URL, and the loaded bitmap or a default head is stored as bytes in HeadPictureBitmap.headByte
 * and blurred into the background layout. Rows on the page open related screens, most of them
 * behind a throttle check.
 */
package com.zalveren.live.surface;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RenteTix.JniImage;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalveren.freshView.PullScrollView;
import com.zalveren.live.R;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.common.BadgeImageCache;
import com.zalveren.live.surface.common.CrystalFormat;
import com.zalveren.live.surface.common.ImageUrlBuilder;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.surface.dao.HeadPictureBitmap;
import com.zalveren.live.surface.dao.UserInformation;
import happy.view.CircularImage;
import happy.ui.EditHeadImageActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import happy.util.Throttle;

public class PersonInfoFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Root view taken from getView in onActivityCreated; init reads it, so init must run after
	 * that assignment.
	 */
	private View view;

	TextView txtNick = null;// 昵称
	TextView txtId = null;// id
	TextView txtSign = null;// 签名
	TextView txtSend = null;// 送出水晶
	TextView txtAttNum = null;// 关注数
	TextView txtFanNum = null;// 粉丝数
	ImageView txtSex = null;// 性别
	View txtLevel;// 等级
	private ImageLoader imageLoader = ImageLoader.getInstance();
	CircularImage imgHead = null;

	private PullScrollView scrollView = null;
	private View lyAtten = null;// 关注
	private View lyFan = null;// 粉丝
	private View lySend = null;// 送出水晶
	private View lyCrystal = null;// 兑换crystal
	private View lyIncome = null;// 收入
	private View lySetting = null;// 设置
	private View lyLevel = null;// 等级
	private View lyAbout = null;// 关于
	private View lyEdit = null;// 编辑资料
	ImageView imageVip = null;// vip标示

	/**
	 * Background layout that receives the blurred head image and is also handed to the pull scroll
	 * view.
	 */
	RelativeLayout bgrl;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		init();
	}

	@Override
	public void onClick(View v) {

		if (v == lyEdit) {// 编辑资料
			// Each entry starts its screen only when Throttle.isThrottled(1000) returns false; the
			// level entry is the one that starts without this check.
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(), EditDataActivity.class));
			}
		} else if (v == lyAtten) {// 关注
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(), AttentionActivity.class));
			}
		} else if (v == lyFan) {// 粉丝
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(), FanActivity.class));
			}
		} else if (v == lyLevel) {// 等级
			startActivity(new Intent(getActivity(), PersonLevelActivity.class));
		} else if (v == lyCrystal) {// 兑换crystal
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(),
						CrystalDrawActivity.class));
			}
		} else if (v == lyIncome) {// 收入
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(),
						UserIncomeActivity.class));
			}
		} else if (v == lySetting) {// 设置
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(),
						PersonSetttingActivity.class));
			}
		} else if (v == lyAbout) {// 关于
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(),
						PersonAboutActivity.class));
			}
		} else if (v == imgHead) {
			if (!Throttle.isThrottled(1000)) {
				startActivity(new Intent(getActivity(),
						EditHeadImageActivity.class));
			}
		} else if (v == lySend) {
			// no action for the sent-crystal entry
			if (!Throttle.isThrottled(1000)) {
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes such as rotation; the views
		// are still rebuilt, and onActivityCreated binds them again through init.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person_center, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this tab fetches the profile again; the user id
		// comes from the singleton and the token from CachePref.
		getData(UserInformation.getInstance().getUserId());

	}

	private void getData(int nUserId) {
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();
		HttpHelper.requestWithToken(
				ApiUrls.getUserInfoUrl(nUserId),
				token, params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// The reply can arrive after the fragment is detached, and getString and
						// getActivity need it attached, so the callback stops early.
						if (!isAdded()) return;
						txtNick.setText(getString(R.string.person_fail));
					}

					@Override
					public void onFinish() {
						Log.i("hck", "onFinish");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (!isAdded()) return;
						try {
							// Any code other than 1 leaves the views unchanged and shows no
							// message.
							if (response.getInt("Code") == 1) {
								JSONObject result = response.getJSONObject("Result");
								UserInformation.getInstance()
										.analysisJsonObject(result);
								UserInfoStore
										.saveObject(getActivity(), UserInformation
												.getInstance(),
												"LiveingShowUserInfo151");
								setImageViewPic(imgHead,
										ImageUrlBuilder.getImageUrl(result.getString("Headimg")));
								// The ID line is first set from Userid and is replaced further
								// down by Usernumber when that value is positive.
								txtId.setText("ID:" + result.getInt("Userid")
										+ "");
				

								String Nickname = result.getString("Nickname");
								// Names longer than 14 characters are cut to 13 plus "...": a
								// 20-character name shows its first 13 characters and the dots,
								// while a 14-character name is shown whole.
								if (Nickname.length() > 14) {
									Nickname = Nickname.substring(0, 13) + "...";
								}
								txtNick.setText(Nickname);
								// An empty Usertruename shows the no-signature string; otherwise
								// that field fills the signature line.
								if (result.getString("Usertruename").isEmpty()) {
									txtSign.setText(getString(R.string.person_sign_no));
								} else {
									txtSign.setText(result
											.getString("Usertruename"));
								}

								txtSend.setText(CrystalFormat.format(result
										.getLong("GiveCrystal")));
								txtAttNum.setText(result
										.getString("Follow"));
								txtFanNum.setText(result
										.getString("Fans"));
								// A value of 2 selects the female icon and 1 the male icon; any
								// other value leaves the icon as it was.
								if (result.getInt("Usersex") == 2) {
									txtSex.setBackgroundResource(R.drawable.profile_female);
								} else if (result.getInt("Usersex") == 1) {
									txtSex.setBackgroundResource(R.drawable.profile_male);
								}

								setBackgroundLevel(txtLevel,
										result.getInt("Baselevel"));
								 if(result.getInt("Usernumber")>0)
								 {
								 txtId.setText("ID:"+result.getInt("Usernumber")+"");
								 }
								 
								 // optInt gives 0 when the key is absent. A positive Userhat shows
								 // the hat badge, a zero hat with a positive Userrole shows the
								 // role badge, and anything else clears the image, so hat 0 with
								 // role 0 shows no badge.
								 if(result.optInt("Userhat")>0){
								 	imageVip.setImageBitmap(BadgeImageCache.getInstance().getHatBitmap(result.getInt("Userhat")+""));
								 }else if(result.optInt("Userhat")==0 && result.optInt("Userrole")>0){
									 imageVip.setImageBitmap(BadgeImageCache.getInstance().getRoleBitmap(result.optInt("Userrole") + ""));
								 }else{
								 	imageVip.setImageBitmap(null);
								 }

							}
						} catch (JSONException e) {
							// A missing key stops the filling partway: views already set keep
							// their new values, and only the stack trace is printed.
							e.printStackTrace();
						}

					}
				});

	}

	public void init() {
		lyAtten = view.findViewById(R.id.ly_attention);
		lyFan = view.findViewById(R.id.ly_fan);
		lyCrystal = view.findViewById(R.id.ly_crystal);
		lyIncome = view.findViewById(R.id.ly_income);
		lySetting = view.findViewById(R.id.ly_setting);
		lyAbout = view.findViewById(R.id.ly_about);
		lySend = view.findViewById(R.id.ly_send);
		lyLevel = view.findViewById(R.id.ly_level);
		bgrl = (RelativeLayout) view.findViewById(R.id.ly_background);
		lyEdit = view.findViewById(R.id.ly_edit);
		txtNick = (TextView) view.findViewById(R.id.txt_nick);
		txtId = (TextView) view.findViewById(R.id.txt_id);
		txtSign = (TextView) view.findViewById(R.id.txt_sign);
		txtSend = (TextView) view.findViewById(R.id.txt_send);
		txtAttNum = (TextView) view.findViewById(R.id.txt_attention);
		txtFanNum = (TextView) view.findViewById(R.id.txt_fan);
		txtSex = (ImageView) view.findViewById(R.id.txt_sex);
		txtLevel = view.findViewById(R.id.txt_level);
		scrollView = (PullScrollView) view.findViewById(R.id.pull_scrollview);
		imgHead = (CircularImage) view.findViewById(R.id.image_head);
		imageVip = (ImageView) view.findViewById(R.id.image_vip_rank);
		lyLevel.setOnClickListener(this);
		lyEdit.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		lyFan.setOnClickListener(this);
		lyAtten.setOnClickListener(this);
		lyCrystal.setOnClickListener(this);
		lyIncome.setOnClickListener(this);
		lySetting.setOnClickListener(this);
		lyAbout.setOnClickListener(this);
		lySend.setOnClickListener(this);
		// Hands the background layout to the pull scroll view.
		scrollView.setView(bgrl);
	}

	final void setBackgroundLevel(View view, int level) {
		// Levels outside 1 to 200 are treated as 1, so level 5 uses the base resource plus 4, and
		// level 0 or 250 uses the base resource itself.
		if (level <= 0 || level > 200) {
			level = 1;
		}
		// level drawables are consecutive resources starting at the level-1 image
		view.setBackgroundResource(2130837704 + (level - 1));
	}

	final void setImageViewPic(final ImageView view, String path) {
		// loadImage only fetches the bitmap; the listener places it on imgHead itself.
		imageLoader.loadImage(path,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String path, View view,
							Bitmap bitmap) {
						// Same detach guard as in the profile request, since getActivity is used
						// below.
						if (!isAdded()) return;
						// imgHead gets the loaded bitmap before the null check, so the default
						// head below only feeds the stored bytes and the blur.
						imgHead.setImageBitmap(bitmap);

						if (bitmap == null) {
							bitmap = ((BitmapDrawable) getActivity()
									.getResources().getDrawable(
											R.drawable.defaulthead)).getBitmap();
						}
						// headByte is reached through the class, so each load overwrites whatever
						// value an earlier load stored.
						HeadPictureBitmap.headByte = HeadPictureBitmap
								.getBitmapByte(bitmap);

						 // Blurs the chosen bitmap into the background layout.
						 JniImage.blurBitmapToView(bitmap, bgrl, getActivity());
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (!isAdded()) return;
						// On failure, the default head becomes the background of imgHead, and the
						// same default drawable feeds the stored bytes and the blurred background.
						imgHead.setBackgroundResource(R.drawable.defaulthead);
						Bitmap bitmap = ((BitmapDrawable) getActivity()
								.getResources().getDrawable(
										R.drawable.defaulthead)).getBitmap();
						HeadPictureBitmap.headByte = HeadPictureBitmap
								.getBitmapByte(bitmap);
						// 加载图片失败设置bitmap
					 JniImage.blurBitmapToView(bitmap, bgrl, getActivity());
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

				});
	}
}
