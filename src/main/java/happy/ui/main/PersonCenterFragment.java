/*
 * Shows the signed-in user's profile screen, with a head image blurred into the header background,
 * ID, nickname, signature, follow and fan counts, sex and level, plus a list of server-configured
 * activity links and rows that open other screens. Views are looked up once in initView and then
 * filled by updateUserViews from the UserInformation singleton. loadUserDetail refreshes that
 * singleton over HTTP, then calls updateUserViews again. Reloads happen on resume, when the
 * fragment is shown again, and on an EventBus NotifyEvent2 with code 784; a successful reload
 * posts code 785.
 */
package happy.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RenteTix.JniImage;
import com.karics.library.zxing.android.CaptureActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import happy.application.AppStatus;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.NotifyEvent2;
import happy.ui.AboutActivity;
import happy.ui.AttentionActivity;
import happy.ui.DaiLiRechargeActivity;
import happy.ui.EditDataActivity;
import happy.ui.EditHeadImageActivity;
import happy.ui.ExchangeDollsActivity;
import happy.ui.FanActivity;
import happy.ui.NewReChargeDetailActivity;
import happy.ui.OldWebViewActivity;
import happy.ui.PersonSetttingActivity;
import happy.ui.WebViewActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.WebViewRankListActivity;
import happy.ui.base.BaseFragment;
import happy.util.ApiUrls;
import happy.util.FileCache;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.LevelView;
import com.zalveren.freshView.PullScrollView;
import happy.view.SelectableRoundedImageView;
import happy.util.DeviceInfo;
import happy.util.NetworkUtils;
import happy.util.Throttle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set from getView() in onActivityCreated, so every findViewById in initView depends on that
	 * call happening first.
	 */
	private View rootView = null;
	private View editLayout = null;
	private TextView nickText = null;
	private TextView idText = null;
	private TextView signText = null;
	private TextView attentionText = null;
	private TextView fanText = null;
	private ImageView sexImage = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SelectableRoundedImageView headImage = null;
	private PullScrollView scrollView = null;
	private View rankLayout = null;
	private View attentionLayout = null;
	private View fanLayout = null;
	private View wealthLayout = null;
	private View incomeLayout = null;
	private View settingLayout = null;
	private View contactUsLayout = null;
	private View aboutLayout = null;
	/**
	 * Same layout id as backgroundLayout: this reference is handed to the pull scroll view, and
	 * the RelativeLayout one receives the blurred head image.
	 */
	private View backgroundView = null;
	private LinearLayout activeListLayout = null;
	private LevelView levelView = null;
	private View anchorRootLayout = null;
	private View rechargeCenterLayout = null;
	private View spaceAnchorRoot;
	private View spaceRechargeCenter;
	private View scanLoginLayout;
	private View levelLayout;
	/**
	 * Process-wide user data shared with other screens; loadUserDetail writes into it and
	 * updateUserViews only reads it.
	 */
	private UserInformation userInfo = UserInformation.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_person_center, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: initView must run before updateUserViews, or the view fields are
		// still null. The two loaders are asynchronous, so their results arrive after the cached
		// data has been drawn.
		super.onActivityCreated(savedInstanceState);
		rootView = getView();
		initView();
		loadActivities();
		updateUserViews();
		loadUserDetail();
		// Without a network the image load is not relied on, and the placeholder head is set
		// directly.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			headImage.setImageResource(R.drawable.defaulthead);
		}
	}

	public void initView() {
		rankLayout = rootView.findViewById(R.id.ly_rank);
		activeListLayout = (LinearLayout) rootView
				.findViewById(R.id.list_active);

		attentionLayout = rootView.findViewById(R.id.ly_attention);
		fanLayout = rootView.findViewById(R.id.ly_fan);
		wealthLayout = rootView.findViewById(R.id.ly_wealth);
		incomeLayout = rootView.findViewById(R.id.ly_income);
		settingLayout = rootView.findViewById(R.id.ly_setting);
		contactUsLayout = rootView.findViewById(R.id.ly_contact_us);
		aboutLayout = rootView.findViewById(R.id.ly_about);
		rechargeCenterLayout = rootView.findViewById(R.id.ly_recharge_center);
		scanLoginLayout = rootView.findViewById(R.id.ly_scan_login);
		levelLayout = rootView.findViewById(R.id.ly_level);
		backgroundView = rootView.findViewById(R.id.ly_background);
		backgroundLayout = (RelativeLayout) rootView
				.findViewById(R.id.ly_background);

		editLayout = rootView.findViewById(R.id.ly_edit);
		nickText = (TextView) rootView.findViewById(R.id.txt_nick);
		idText = (TextView) rootView.findViewById(R.id.txt_id);
		signText = (TextView) rootView.findViewById(R.id.txt_sign);
		attentionText = (TextView) rootView.findViewById(R.id.txt_attention);
		fanText = (TextView) rootView.findViewById(R.id.txt_fan);
		sexImage = (ImageView) rootView.findViewById(R.id.txt_sex);
		levelView = (LevelView) rootView.findViewById(R.id.levelview);
		anchorRootLayout = rootView.findViewById(R.id.ly_anchor_root);

		scrollView = (PullScrollView) rootView
				.findViewById(R.id.pull_scrollview);

		headImage = (SelectableRoundedImageView) rootView
				.findViewById(R.id.image_head);

		spaceAnchorRoot = rootView.findViewById(R.id.space_anchor_root);
		spaceRechargeCenter = rootView.findViewById(R.id.space_recharge_center);

		editLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		fanLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		wealthLayout.setOnClickListener(this);
		incomeLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		rechargeCenterLayout.setOnClickListener(this);
		scrollView.setView(backgroundView);
		scanLoginLayout.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		anchorRootLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The first four branches open screens that are allowed offline. Any other view hits the
		// networkType check, which shows a toast and returns when it is 0. The second chain below
		// matches none of the offline views, so each click starts at most one screen.
		if (v == settingLayout) {
			Intent intent = new Intent(getActivity(),
					PersonSetttingActivity.class);
			startActivity(intent);
		} else if (v == scanLoginLayout) {
			// 扫描登录
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
		}else if (v == contactUsLayout) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("type", "contact_us");
			intent.putExtra(
					"weburl",
					ApiUrls.getClientPhoneUrl(AppStatus.m_UserInfo.GetUserName(), userInfo.getNickName(), userInfo.getUserSex()));
			intent.putExtra("webtitle", getString(R.string.person_contact_us));

			startActivity(intent);
		} else if (v == aboutLayout) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		} else if (Utility.networkType == 0) {
			if (getActivity() != null)
				ToastUtil.showResource(R.string.no_net);
			return;
		}
		if (v == editLayout) {
			Intent intent = new Intent(getActivity(), EditDataActivity.class);
			startActivity(intent);
		} else if (v == headImage) {
			Intent intent = new Intent(getActivity(),
					EditHeadImageActivity.class);
			startActivity(intent);
		} else if (v == rankLayout) {
			Intent intent = new Intent(getActivity(),
					WebViewRankListActivity.class);
			intent.putExtra("webtitle", getString(R.string.rank_list));
			intent.putExtra("weburl", ApiUrls.getRankingUrl());
			startActivity(intent);
		} else if (v == levelLayout) {
			RequestParams p = new RequestParams();
			// The parameters are serialised by RequestParams.toString() into a query string and
			// passed into the level page URL rather than sent as a request body.
			p.add("myidx", "" + userInfo.getUserId());
			p.add("key", LiveSettings.getLiveKey());
			p.add("Content", "");
			p.add("mac", AppStatus.MAC);
			Intent intent = new Intent(getActivity(), OldWebViewActivity.class);
			intent.putExtra("weburl", ApiUrls.getMyLevelUrl(p.toString()));
			intent.putExtra("type", "11");
			intent.putExtra("webtitle", getString(R.string.person_level));
			startActivity(intent);
		} else if (v == attentionLayout) {
			Intent intent = new Intent(getActivity(), AttentionActivity.class);
			startActivity(intent);
		} else if (v == fanLayout) {
			Intent intent = new Intent(getActivity(), FanActivity.class);
			startActivity(intent);
		} else if (v == incomeLayout) {
			// Levels 21 through 26, or 36, without a contract go to the web verification page, and
			// all others go to the income page. Example: level 23 with getContractState() false
			// verifies, and level 23 with it true, or level 10, opens income.
			if (( 21 <= userInfo.getBaseLevel() && userInfo.getBaseLevel() <= 26 || userInfo.getBaseLevel() == 36)
					&& !userInfo.getContractState()) {
				WebViewBannerActivity.goWebVerify(getActivity(), true);
			} else {
				Intent intent = new Intent(getActivity(),
						OldWebViewActivity.class);
				intent.putExtra("type", "income");
				intent.putExtra("weburl", ApiUrls.getProfitIndexUrl());
				intent.putExtra("webtitle",  getResources().getString(
						R.string.person_mywealth));
				startActivity(intent);
			}
		} else if (v == wealthLayout) {
			Intent intent = new Intent(getActivity(),
					NewReChargeDetailActivity.class);
			startActivity(intent);
		} else if (v == rechargeCenterLayout) {
			Intent intent = new Intent(getActivity(),
					DaiLiRechargeActivity.class);
			startActivity(intent);
		} else if (v == anchorRootLayout) {
			Intent intent = new Intent(getActivity(),
					ExchangeDollsActivity.class);
			startActivity(intent);
		}
	}

	private void loadUserDetail() {
		RequestParams param = new RequestParams();
		String key = LiveSettings.getLiveKey();
		// Falls back to 0 when there is no user object or its ID is empty; a non-numeric ID makes
		// Integer.valueOf throw NumberFormatException here.
		int userId = 0;
		if (AppStatus.m_UserInfo != null) {
			if (!TextUtils.isEmpty(AppStatus.m_UserInfo.GetID())) {
				userId = Integer.valueOf(AppStatus.m_UserInfo.GetID());
			}
		}
		HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(userId),
				key, param, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						LogUtil.debug("PersonInfoFrament", "个人信息 onFailure =>"
								+ responseString);
					}

					@Override
					public void onFinish() {
						LogUtil.info("PersonInfoFrament", "UserDetail onFinish");
					}

					@Override
					public void onStart() {
						super.onStart();
						LogUtil.info("PersonInfoFrament", "UserDetail onStart");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtil.debug("PersonInfoFrament", "个人信息 response =>"
								+ response.toString());
						try {
							// Only code 1 updates anything. A missing key throws JSONException
							// partway through, which leaves earlier setters applied but skips
							// saving, the view refresh and the event.
							if (response.getInt("code") == 1) {
								JSONObject data = response.getJSONObject("data");
								// Fills the shared singleton first, then mirrors name, photo,
								// share count and ID into AppStatus.m_UserInfo, and only then
								// persists it with FileCache.
								userInfo.analysisJsonObject(data);
								AppStatus.m_UserInfo.SetName(data
										.getString("nickName"));
								AppStatus.m_UserInfo.setM_sUserPhoto(data
										.getString("headImg"));
								AppStatus.m_UserInfo.setM_shareNum(data
										.getInt("sharedNum"));
								AppStatus.m_UserInfo.SetID(""
										+ data.getInt("userid"));
								FileCache.saveUserInfo(AppStatus.mContext);
								updateUserViews();
								// Posts code 785, not 784, so this fragment's own subscriber does
								// not trigger another reload.
								EventBus.getDefault().post(
										new NotifyEvent2(785));
								LogUtil.info("===share====" + data.getInt("sharedNum"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});

	}

	private void updateUserViews() {
		// Also reached from network callbacks that can finish after the fragment is detached, when
		// getString and the views are no longer usable.
		if (!isAdded()) {
			return;
		}


		// The head image is fetched asynchronously, so the text below is set before the picture
		// appears.
		loadHeadImage(headImage, userInfo.getHeadImage());

		// A positive cutelevel swaps the plain "ID:" prefix for the person_beautiful_id string and
		// uses cutecolor, defaulting to opaque white when that color is 0.
		if (userInfo.getCutelevel() > 0) {
			idText.setText(getString(R.string.person_beautiful_id)
					+ userInfo.getUserId());
			if (userInfo.getCutecolor() != 0) {
				idText.setTextColor(userInfo.getCutecolor());
			} else {
				idText.setTextColor(0xffffffff);
			}
		} else {
			idText.setText("ID:" + userInfo.getUserId());
			idText.setTextColor(0xffffffff);
		}

		nickText.setText(userInfo.getNickName());
		String trueName = userInfo.getUserTrueName();
		if (trueName == null || trueName.length() == 0) {
			trueName = getString(R.string.default_sign);
		}
		signText.setText(trueName);

		attentionText.setText(userInfo.getFollow() + "");
		fanText.setText(userInfo.getFans() + "");

		// Only sex value 1 gets the male icon; any other value, including 0, gets the female one.
		if (userInfo.getUserSex() == 1) {
			sexImage.setImageResource(R.drawable.profile_male);
		} else {
			sexImage.setImageResource(R.drawable.profile_female);
		}

		levelView.setLevelInfo(userInfo.getBaseLevel(),
				userInfo.getConsumptionLevel());

		// The recharge center row and its spacer show only for base level 36. The anchor row below
		// shows for 21 through 26 and 36, the same set that gates the income branch in onClick.
		if (userInfo.getBaseLevel() == 36) {
			rechargeCenterLayout.setVisibility(View.VISIBLE);
			spaceRechargeCenter.setVisibility(View.VISIBLE);
		} else {
			rechargeCenterLayout.setVisibility(View.GONE);
			spaceRechargeCenter.setVisibility(View.GONE);
		}
		switch (userInfo.getBaseLevel()) {
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 36:
			LogUtil.debug("sang", "level =>" + userInfo.getBaseLevel());
			anchorRootLayout.setVisibility(View.VISIBLE);
			spaceAnchorRoot.setVisibility(View.VISIBLE);
			break;
		default:
			anchorRootLayout.setVisibility(View.GONE);
			spaceAnchorRoot.setVisibility(View.GONE);
			break;
		}
	}

	private void loadHeadImage(ImageView imageView, String uri) {
		if (!uri.startsWith("http")) {
			uri = "http://" + uri;
		}
		// loadImage does not bind to a view, so the listener itself sets the bitmap on the
		// headImage field; the imageView parameter is not used in the callbacks.
		imageLoader.loadImage(uri, AppStatus.options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure the default head drawable is both shown and blurred into the header,
				// keeping the background consistent with the avatar.
				headImage.setImageResource(R.drawable.defaulthead);
				// Callbacks can arrive after detach; getActivity() is null then and the blur,
				// which needs a context, is skipped.
				if (getActivity() != null) {
					Bitmap bitmap = ((BitmapDrawable) getActivity()
							.getResources().getDrawable(R.drawable.defaulthead))
							.getBitmap();
					JniImage.blurBitmapToView(bitmap, backgroundLayout,
							getActivity());
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				headImage.setImageBitmap(bitmap);
				if (getActivity() != null) {
					JniImage.blurBitmapToView(bitmap, backgroundLayout,
							getActivity());
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Returns null when the string is not valid Base64, which Base64.decode reports by throwing,
	 * or when the bytes are not a decodable image. setImageBitmap(null) then simply leaves the
	 * icon empty.
	 */
	private Bitmap decodeBase64Bitmap(String strbase64) {
		Bitmap bitmap = null;
		try {
			byte[] decoded = Base64.decode(strbase64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Holds one item's view references only while it is built; it is not kept as a view tag or
	 * reused.
	 */
	private class ActiveItemHolder {
		ImageView icon;
		TextView title;
	}

	/**
	 * The three lists are parallel: entry i of each describes one item. titles drives the loop, so
	 * urls and icons need at least as many entries.
	 */
	private void addActiveItems(final List<String> titles,
			final List<String> urls, final List<String> icons) {
		for (int i = 0; i < titles.size(); i++) {
			// A final copy of i is captured so each click listener reads its own item's title and
			// URL.
			final int index = i;
			ActiveItemHolder holder = new ActiveItemHolder();
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.list_active_item, null);
			// The looked-up view is not stored or used.
			itemView.findViewById(R.id.item_ly_active);
			holder.icon = (ImageView) itemView.findViewById(R.id.item_iv_active);
			holder.title = (TextView) itemView.findViewById(R.id.item_tv_active);
			holder.icon.setImageBitmap(decodeBase64Bitmap(icons.get(i)));
			holder.title.setText(titles.get(i));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps within 1000 ms of an earlier throttled tap are ignored, so a quick
					// double tap opens one page.
					if (Throttle.isThrottled(1000)) {
						return;
					}
					Intent intent = new Intent(getActivity(),
							WebViewBannerActivity.class);
					intent.putExtra("webtitle", titles.get(index));
					intent.putExtra("weburl", urls.get(index));
					startActivity(intent);
				}
			});
			// Each row fills the parent's width at a fixed height of 45dp, converted to pixels for
			// the device.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(45f)));
			activeListLayout.addView(itemView);
		}
	}

	private void loadActivities() {
		RequestParams p = new RequestParams();
		// The channel code is sent so the server can return a list specific to it.
		p.put("Channel", AppStatus.ChannelCode);
		String key = LiveSettings.getLiveKey();
		String url = ApiUrls.getItemConfigUrl();

		HttpHelper.httpGetWithParams(url, key, p, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response arriving after detach is dropped, since inflating the items needs the
				// activity.
				if (getActivity() == null)
					return;
				try {
					int code = response.getInt("code");

					if (1 == code) {
						// Clearing first keeps a repeated successful load from appending a second
						// copy of the list.
						activeListLayout.removeAllViews();
						List<String> titles = new ArrayList<String>();
						List<String> icons = new ArrayList<String>();
						List<String> urls = new ArrayList<String>();
						JSONArray datas = response.getJSONArray("data");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject data = datas.getJSONObject(i);
							// optString yields an empty string for a missing key, so a partial
							// entry still produces a row instead of aborting the whole list.
							titles.add(data.optString("Text"));
							icons.add(data.optString("Icon2X"));
							urls.add(data.optString("ClickUrl"));
						}
						LogUtil.debug("zkzszd", "zkzszd" + urls);
						addActiveItems(titles, urls, icons);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws from the cached singleton on every start, before the resume-time network refresh
		// completes.
		updateUserViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps this fragment across configuration changes, so onCreate and
		// onDestroy run once for its lifetime and the EventBus registration below stays balanced
		// with the unregister in onDestroy.
		setRetainInstance(true);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMessae(NotifyEvent2 msgCMD) {
		Log.i("PersonInfoFrament", "onEventMessae: ");
		if (msgCMD.code == 784) {
			loadUserDetail();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// With show and hide switching instead of recreating, this is the point where the fragment
		// becomes visible again, so the profile is reloaded then.
		if (!hidden) {
			loadUserDetail();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Together with the call in onActivityCreated, the first display issues two user-detail
		// requests.
		loadUserDetail();
	}

	RelativeLayout backgroundLayout;
}
