/*
 * Shows another user's profile, picked by the "uid" intent extra, with tabs for a ranking page, a
 * level page, the users they follow and their fans. onCreate binds views, wires listeners, then
 * initData fires the profile, web page and first list requests, whose callbacks fill views and
 * shared fields. Follow changes come from two paths: the header button acts on the profile owner,
 * while list rows post a message to the handler, which records targetUid and listPosition before
 * calling addAttention or takeOffAttention. currentTab, the page counters and the two row lists
 * are shared state read by those callbacks to decide which list to patch or show.
 */
package happy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RenteTix.JniImage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.entity.AttentionAndFansInfo;
import happy.entity.LiveInfoBean;
import happy.entity.UserInformation;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import happy.ui.base.BaseActivity;
import happy.ui.live.RoomEnterHelper;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.AttentionFansAdapter;
import happy.view.CircularImage;
import happy.view.LevelView;
import happy.util.NetworkUtils;
import happy.util.Throttle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonInfoActivity extends BaseActivity {
	
	private String logTag = "OtherPersonInfoActivity";
	private Context context = null;
	private RelativeLayout backgroundLayout = null;
	private CircularImage headImage = null;// 头像
	private ImageView followButton = null;// 关注、取关按钮
	private FrameLayout backLayout = null;// 返回按钮
	private ImageView livingStatus = null;// 直播状态
	private TextView nickText = null; // 昵称
	private TextView idText = null; // ID
	private TextView signText = null; // 签名
	private ImageView sexImage = null;// 性别图标
	private View rankLayout = null;// 排行
	private View levelLayout = null;// 等级
	private View attentionLayout = null;// 关注布局
	private View fanLayout = null;// 粉丝布局
	private View noDataView = null;// 没有数据布局
	/**
	 * Read from the "uid" extra in onCreate, 0 when absent, and used as the user id of every
	 * profile, list and page request.
	 */
	private int userId = 0;// 用户ID
	private WebView rankWebView = null;// 排行网页
	private WebView levelWebView = null;// 等级网页
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AttentionFansAdapter attentionAdapter = null;// 关注适配类
	private AttentionFansAdapter fanAdapter = null;// 粉丝适配类
	private List<AttentionAndFansInfo> attentionList = new ArrayList<AttentionAndFansInfo>();// 关注列表
	private List<AttentionAndFansInfo> fanList = new ArrayList<AttentionAndFansInfo>();// 粉丝列表
	private PullToRefreshListView attentionRefresh = null;
	private PullToRefreshListView fanRefresh = null;
	private ListView attentionListView = null;
	private ListView fanListView = null;
	/**
	 * Read by the network callbacks to choose between the attention and fan adapters and to decide
	 * whether the no-data view should appear.
	 */
	private int currentTab = 0;// 0=>排行榜 1=>等级 2=>关注 3=>粉丝
	/**
	 * One-based page of the attention list; a pull-up bumps it before the request and a failed or
	 * empty pull-up moves it back.
	 */
	private int attentionPage = 1;
	private int fanPage = 1;
	private int targetUid = 0; // 被关注或取关的用户ID
	private int listPosition = 0; // 对应关注或粉丝列表的位置
	private LiveInfoBean liveInfo = null; // 用户直播信息
	private RoomEnterHelper liveRoomHelper = null;

	private String rankUrl = null;

	private TextView rankTab = null;
	private TextView levelTab = null;
	private TextView attentionTab = null;
	private TextView fanTab = null;

	/**
	 * Mirrors the server's IsMyFriend flag and chooses whether the header button sends an unfollow
	 * or a follow request; changed only after a successful reply.
	 */
	private boolean isFollowed = false;

	/**
	 * Fan total from the profile reply, kept so a follow or unfollow by the header button can show
	 * the new count without reloading.
	 */
	private int fanCount = 0;// 粉丝数量
	
	private LevelView levelView = null;

	private ImageView backButton;

	/**
	 * Passed to both list adapters in initView; what 0 is handled, any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 关注或取消关注用户
				targetUid = (Integer) msg.obj;
				listPosition = msg.arg1;
				// arg2 equal to 1 asks for confirmation before unfollowing the user in obj; any
				// other arg2 follows at once with no dialog.
				if(msg.arg2 == 1)
					showAlertDialog();
				else
					addAttention();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 刷新tab字体颜色
	 * 
	 * @param pos
	 */
	private void updateTabColors(int pos) {
		// The selected tab takes the title colour resource and the rest a fixed grey; a position
		// outside 0 to 3 leaves every colour as it was.
		int tabGrayColor = Color.parseColor("#5e5e5e");
		int orangeColor = getResources().getColor(R.color.title_color);
		switch (pos) {
		case 0:// 排行榜
			rankTab.setTextColor(orangeColor);
			levelTab.setTextColor(tabGrayColor);
			attentionTab.setTextColor(tabGrayColor);
			fanTab.setTextColor(tabGrayColor);

			break;
		case 1:// 等级
			rankTab.setTextColor(tabGrayColor);
			levelTab.setTextColor(orangeColor);
			attentionTab.setTextColor(tabGrayColor);
			fanTab.setTextColor(tabGrayColor);

			break;
		case 2:// 关注
			rankTab.setTextColor(tabGrayColor);
			levelTab.setTextColor(tabGrayColor);
			attentionTab.setTextColor(orangeColor);
			fanTab.setTextColor(tabGrayColor);

			break;
		case 3:// 粉丝
			rankTab.setTextColor(tabGrayColor);
			levelTab.setTextColor(tabGrayColor);
			attentionTab.setTextColor(tabGrayColor);
			fanTab.setTextColor(orangeColor);

			break;
		default:
			break;
		}
	}

	private void addAttention() {
		// Follows targetUid and, when the reply code is 1, raises the shared follow total and
		// marks the row at listPosition as followed.
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getFollowOneUrl(targetUid), key,
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtil.showResource(R.string.load_fail);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 1) {
								UserInformation.getInstance().setFollow(
										UserInformation.getInstance()
												.getFollow() + 1);
								// Any tab other than 2 patches the fan list, so a row message is
								// applied to the fans adapter even from the rank or level tab.
								if (currentTab == 2) {
									// The bounds check matters because the list may have been
									// cleared by a refresh between the tap and the reply; an
									// out-of-range position changes no row.
									if(attentionAdapter != null
											&& attentionAdapter.getList().size() > 0
											&& listPosition < attentionAdapter.getList()
													.size()) {
										attentionAdapter.getList().get(listPosition)
												.setFid(1);
										attentionAdapter.notifyDataSetChanged();
								}
								}else {
									if(fanAdapter != null
											&& fanAdapter.getList().size() > 0
											&& listPosition < fanAdapter.getList()
													.size()) {
										fanAdapter.getList().get(listPosition).setFid(1);
										fanAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Room entry is delegated to RoomEnterHelper, whose launch step is overridden to start the
	 * room screen from this activity.
	 */
	private void initLiveHelper() {
		liveRoomHelper = new RoomEnterHelper(this) {

			@Override
			protected void startRoomActivity(Intent intent) {
				OtherPersonInfoActivity.this.startActivity(intent);
			}
		};
	}

	private void initView() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.ly_background);
		backButton = (ImageView) findViewById(R.id.txt_back);
		livingStatus = (ImageView) findViewById(R.id.living_status);
		nickText = (TextView) findViewById(R.id.txt_nick);
		idText = (TextView) findViewById(R.id.txt_id);
		signText = (TextView) findViewById(R.id.txt_sign);
		rankLayout = findViewById(R.id.ly_RankList);
		levelLayout = findViewById(R.id.ly_level);
		attentionLayout = findViewById(R.id.ly_attention);
		fanLayout = findViewById(R.id.ly_fan);
		attentionTab = (TextView) findViewById(R.id.txt_attention_num);
		fanTab = (TextView) findViewById(R.id.txt_fan_num);

		rankTab = (TextView) findViewById(R.id.tv_rank);
		levelTab = (TextView) findViewById(R.id.tv_ly_level);

		sexImage = (ImageView) findViewById(R.id.txt_sex);
		headImage = (CircularImage) findViewById(R.id.image_head);
		followButton = (ImageView) findViewById(R.id.img_follow);
		noDataView = findViewById(R.id.no_data);
		backLayout = (FrameLayout) findViewById(R.id.ly_back);
		
		levelView = (LevelView) findViewById(R.id.levelview);

		rankWebView = (WebView) findViewById(R.id.other_ranklist);
		levelWebView = (WebView) findViewById(R.id.other_level);

		attentionRefresh = (PullToRefreshListView) findViewById(R.id.attention_pull_refresh_List);
		// Rows are attached to the inner ListView, not to the pull-to-refresh wrapper, so item
		// clicks and adapters go through these views.
		attentionListView = attentionRefresh.getRefreshableView();
		fanRefresh = (PullToRefreshListView) findViewById(R.id.fans_pull_refresh_List);
		fanListView = fanRefresh.getRefreshableView();

		// Both adapters share the handler and hold the same list objects that the load methods
		// fill, so clearing or adding to attentionList or fanList is seen after
		// notifyDataSetChanged.
		attentionAdapter = new AttentionFansAdapter(
				context, handler, attentionList, 2);
		attentionListView.setAdapter(attentionAdapter);
		fanAdapter = new AttentionFansAdapter(context,
				handler, fanList, 2);
		fanListView.setAdapter(fanAdapter);
		backButton.setImageResource(Utility.isArabicLanguage() ? R.drawable.ar_back_new : R.drawable.back_new);
	}

	private void showAlertDialog() {
		// The left button dismisses the dialog and then unfollows targetUid; the right button only
		// dismisses.
		BaseDialog baseDialog = new BaseDialog(this, false) {
			
			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo dialogInfo = new DialogInfo();
				dialogInfo.contentText = OtherPersonInfoActivity.this.getString(R.string.unfollow_friend_ensure);
				dialogInfo.cancelText = OtherPersonInfoActivity.this.getString(R.string.cancel);
				dialogInfo.okText = OtherPersonInfoActivity.this.getString(R.string.ok);
				return dialogInfo;
			}
			
			@Override
			public void leftButtonClick(BaseDialog dialog) {
				dialog.dismiss();
				takeOffAttention();
			}
			
			@Override
			public void rightButtonClick(BaseDialog dialog) {
				dialog.dismiss();
			}
		};
		baseDialog.show();
	}
	/**
	 * 取消关注操作
	 */
	private void takeOffAttention() {
		// Mirror of addAttention: on code 1 it lowers the shared follow total and marks the row at
		// listPosition as not followed, on the attention list when tab 2 is current and on the fan
		// list otherwise.
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getDeleteFollowUrl(targetUid), key,
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtil.showResource(R.string.load_fail);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							if (response.getInt("code") == 1) {
								UserInformation.getInstance().setFollow(
										UserInformation.getInstance()
												.getFollow() - 1);
								if (currentTab == 2) {
									if (attentionAdapter != null
											&& attentionAdapter.getList().size() > 0
											&& listPosition < attentionAdapter.getList()
													.size()) {
										attentionAdapter.getList().get(listPosition)
												.setFid(0);
										attentionAdapter.notifyDataSetChanged();
									}
								} else {
									if (fanAdapter != null
											&& fanAdapter.getList().size() > 0
											&& listPosition < fanAdapter.getList()
													.size()) {
										fanAdapter.getList().get(listPosition).setFid(0);
										fanAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 请求设置数据
	 */
	@SuppressWarnings("deprecation")
	public void initData() {
		// Runs once from onCreate after initView, since every callback here writes into views
		// bound there; it also starts both web pages and the first page of each list.
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();

		HttpHelper.httpGetWithParams(
				ApiUrls.getUserDetailUrl((userId)), key, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtil.showResource(R.string.load_fail);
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
						LogUtil.debug(logTag, "他人个人信息 response =>"
								+ response.toString());

						try {
							
							if (response.getInt("code") == 1) {
								JSONObject obj = response.getJSONObject("data");
								// A JSON null read with getString comes back as the text "null",
								// so both that text and an empty string mean the user is not live
								// and the live badge is hidden.
								if (obj.getString("liveRoomInfo").equals(
										"null")
										|| TextUtils.isEmpty(obj
												.getString("liveRoomInfo"))) {
									livingStatus.setVisibility(View.GONE);
								} else {
									livingStatus.setVisibility(View.VISIBLE);
									JSONObject liveInfoObj = new JSONObject(
											obj.getString("liveRoomInfo"));
									// liveInfo is only set on this branch, and it is what the live
									// badge click passes to the room helper.
									liveInfo = new LiveInfoBean(liveInfoObj);
								}
								loadHeadImage(headImage,
										obj.getString("headImg"));

								// A positive NumberLevel shows the special ID label and its own
								// colour; otherwise a plain "ID:" prefix in white.
								if (obj.getInt("NumberLevel") > 0) {
									idText.setText(getString(R.string.person_beautiful_id)
											+ obj.getInt("userid"));
									String strColor = obj.optString("NumberColor");
									if (strColor != null
											&& strColor.length() > 0) {
										// The hex string is read without alpha; for a six-digit
										// value such as FF0000, 0xFF0000 minus 0x1000000 gives
										// 0xFFFF0000 in 32-bit form, the same colour fully opaque.
										idText.setTextColor(Integer.valueOf(
												strColor, 16) - 0x1000000);
									} else {
										idText.setTextColor(0xFFFFFFFF);
									}

								} else {
									idText.setText("ID:" + obj.getInt("userid"));
									idText.setTextColor(0xFFFFFFFF);
								}
								nickText.setText(obj.getString("nickName"));
								// An empty signature falls back to the default sign text.
								String trueString = obj
										.getString("userTrueName");// 签名
								if (trueString == null
										|| trueString.length() == 0) {
									trueString = getString(R.string.other_default_sign);
								}
								signText.setText(trueString);

								attentionTab.setText(getString(R.string.person_attention)
										+ " " + obj.getString("Follow"));
								fanCount = obj.getInt("Fans");
								fanTab.setText(getString(R.string.person_fan)
										+ " " + fanCount);

								if (obj.getInt("IsMyFriend") > 0) {
									isFollowed = true;
									followButton
											.setImageResource(R.drawable.add2);
								} else {
									isFollowed = false;
									followButton
											.setImageResource(R.drawable.noadd2);
								}

								// Sex codes other than 1 and 2 leave the sex icon as the layout
								// set it.
								if (obj.getInt("userSex") == 1) {
									sexImage.setImageResource(R.drawable.profile_male);
								} else if (obj.getInt("userSex") == 2) {
									sexImage.setImageResource(R.drawable.profile_female);
								}

								levelView.setLevelInfo(obj.getInt("BaseLevel"), obj.getInt("consumptionLevel"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

		// 排行网页请求
		RequestParams paramsrank = new RequestParams();
		// The ranking page takes its parameters appended as a query string to the ranking URL
		// rather than as a request body.
		paramsrank.add("key", LiveSettings.getLiveKey());
		paramsrank.add("Content", "");
		paramsrank.add("mac", AppStatus.MAC);
		// The joining "&" assumes the ranking URL already carries a query part.
		rankUrl = ApiUrls.getRankingByIdxUrl((userId)) + "&"
				+ paramsrank.toString();
		// 是否刷新列表
		Boolean isRefresh = true;

		// ---------------------设置属性Like一个浏览器-------------------------//
		// 设置缓存（有缓存则用缓存）
		rankWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The level page keeps this cache mode, while the rank page's mode is set again below
		// through the same settings object.
		levelWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings rankWebSettings = rankWebView.getSettings();
		rankWebSettings.setJavaScriptEnabled(true);
		rankWebSettings.setSupportZoom(true);
		rankWebSettings.setBuiltInZoomControls(false);
		// This later call wins for the rank page, so it is loaded without cache even though
		// cache-first was set above.
		rankWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		rankWebSettings.setPluginState(WebSettings.PluginState.ON);
		rankWebView.getSettings().setSupportMultipleWindows(true);
		levelWebView.getSettings().setSupportMultipleWindows(true);
		// Both pages share one client class, so link taps and load errors are handled the same way
		// on each.
		rankWebView.setWebViewClient(new ProfileWebViewClient());
		levelWebView.setWebViewClient(new ProfileWebViewClient());
		// -----------------------webview end-------------------------------//

		rankWebView.loadUrl(Utility.appendLanguageParam(rankUrl));
		// The level URL is built from the user id as text, with the language parameter appended as
		// for the rank page.
		levelWebView.loadUrl(Utility.appendLanguageParam(ApiUrls.getLevelUrl(userId+"")));
		// Both lists load their first page now, with isRefresh true and both page counters still
		// at 1, so switching tabs later needs no request.
		loadAttentionList(isRefresh);
		loadFanList(isRefresh);

		// The ranking tab is the starting tab, matching currentTab's initial 0.
		updateTabColors(0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_person_center);
		context = this;
		// A missing extra leaves userId at 0, and every request is still made with that value.
		Intent intent = getIntent();
		userId = intent.getIntExtra("uid", 0);

		// Order matters: views must be bound before listeners and data load touch them.
		initView();
		setupListeners();
		initData();
		initLiveHelper();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped and the field nulled so no queued row action runs against a
		// finished screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回按钮
		// Only the first back press finishes; repeated key events from holding the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadFanList(final Boolean isRefresh) {
		// Requests fanPage of the user's fans; isRefresh true replaces the held rows, false
		// appends the next page.
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getFansListUrl(
				userId, fanPage), key, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed request only stops the spinner; fanPage is not moved back here.
						ToastUtil.showResource(R.string.load_fail);
						fanRefresh.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							if (response.getInt("code") == 1) {
								// Rows are cleared only after a reply with code 1, so a failed
								// refresh keeps the old rows on screen.
								if (isRefresh) {
									fanList.clear();
								}
								JSONArray list = response.getJSONArray("data");
								if (list.length() > 0) {

									for (int i = 0; i < list.length(); i++) {

										JSONObject obj = list.getJSONObject(i);

										AttentionAndFansInfo info = new AttentionAndFansInfo(
												obj);
										fanList.add(info);
									}
									LogUtil.debug("粉丝列表", "拿到数据--开始初始化粉丝列表：");
								} else {
									// An empty page after earlier rows means the end was reached.
									// An empty page with no rows at all hides the list, shows the
									// no-data view on the fan tab and returns before the adapter
									// is notified.
									if (fanList != null && fanList.size() > 0) {
										ToastUtil
												.showResource(R.string.refresh_nomoredata);

									} else {
										fanRefresh.onRefreshComplete();
										fanRefresh.setVisibility(View.GONE);
										if (currentTab == 3) {
											noDataView.setVisibility(View.VISIBLE);
										}
										return;
									}

								}

							}
							// Also reached when the reply code is not 1, so the spinner stops
							// either way.
							fanAdapter.notifyDataSetChanged();
							fanRefresh.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void setupListeners() {
		// Pull-down resets to page 1 and replaces rows; pull-up asks for the next page and
		// appends, for example page 2 after the first load.
		attentionRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						// With no network the spinner is not stopped here, since no request is
						// made.
						if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
							ToastUtil.showResource(R.string.no_net);
						} else {
							attentionPage = 1;
							loadAttentionList(true);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
							ToastUtil.showResource(R.string.no_net);
						} else {
							attentionPage = attentionPage + 1;
							loadAttentionList(false);
						}
					}
				});

		fanRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
							ToastUtil.showResource(R.string.no_net);
						} else {
							fanPage = 1;

							loadFanList(true);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
							ToastUtil.showResource(R.string.no_net);
						} else {
							fanPage = fanPage + 1;
							loadFanList(false);
						}
					}
				});
		attentionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
							ToastUtil.showResource(R.string.no_net);
						} else {
							Intent intent = new Intent(
									OtherPersonInfoActivity.this,
									OtherPersonInfoActivity.class);
							// Row positions are offset by one, so a click at position 1 opens the
							// first element of the list.
							intent.putExtra("uid", attentionAdapter.getList()
									.get(position - 1).getUserId());
							startActivity(intent);

						}
					}

				});

		fanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
					ToastUtil.showResource(R.string.no_net);
				} else {
					
					Intent intent = new Intent(OtherPersonInfoActivity.this,
							OtherPersonInfoActivity.class);
					intent.putExtra("uid", fanAdapter.getList()
							.get(position - 1).getUserId());
					startActivity(intent);
				}
			}

		});

		rankLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab colour changes before the network check, so offline the rank tab is
				// coloured but currentTab and the visible view stay as they were.
				updateTabColors(0);
				if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
					ToastUtil.showResource(R.string.no_net);
				} else {
					currentTab = 0;
					noDataView.setVisibility(View.GONE);
					rankWebView.setVisibility(View.VISIBLE);
					levelWebView.setVisibility(View.GONE);
					attentionRefresh.setVisibility(View.GONE);
					fanRefresh.setVisibility(View.GONE);
				}
			}

		});

		levelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The level tab needs no network check and does not change currentTab, which keeps
				// the previous tab's value.
				updateTabColors(1);

				noDataView.setVisibility(View.GONE);
				rankWebView.setVisibility(View.GONE);
				levelWebView.setVisibility(View.VISIBLE);
				attentionRefresh.setVisibility(View.GONE);
				fanRefresh.setVisibility(View.GONE);
			}
		});

		// Follows or unfollows the profile owner, userId, not a list row. isFollowed changes only
		// when a reply arrives, so Throttle.isThrottled stops a second tap from sending a second request
		// with the old state.
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that is offline or within the throttle window sends nothing and leaves
				// isFollowed as it is.
				if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
					ToastUtil.showResource(R.string.no_net);
				} else if (Throttle.isThrottled(1000)) {
					ToastUtil.showResource(R.string.frequent_operation);
				} else {
					// 如果已关注则取关
					if (isFollowed) {
						RequestParams params = new RequestParams();
						String key = LiveSettings.getLiveKey();
						HttpHelper.httpGetWithParams(
								ApiUrls.getDeleteFollowUrl(userId), key,
								params, new JsonHttpResponseHandler() {

									@Override
									public void onFailure(
											int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										ToastUtil
												.showResource(R.string.other_person_release_attention_fail);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);

										try {
											if (response.getInt("code") == 1) {
												// On the fans tab the list is cleared and reloaded
												// from page 1, since this user's own row joins or
												// leaves the fan list.
												if (currentTab == 3) {
													fanPage = 1;
													if (fanAdapter != null
															&& fanAdapter.getList()
																	.size() > 0) {
														fanAdapter.getList().clear();
													}
													loadFanList(true);
												}
												followButton
														.setImageResource(R.drawable.add2);
												ToastUtil
														.showResource(R.string.other_person_release_attention_success);
												UserInformation
														.getInstance()
														.setFollow(
																UserInformation
																		.getInstance()
																		.getFollow() - 1);
												// The shown count is derived from fanCount locally,
												// for example 10 becomes 9, without reloading the
												// profile.
												fanTab.setText(getString(R.string.person_fan)
														+ " "
														+ (--fanCount));
												followButton.setImageResource(R.drawable.noadd2);
												isFollowed = false;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									};

								});
					}
					// 如果未关注则关注
					else {
						RequestParams params = new RequestParams();
						String key = LiveSettings.getLiveKey();
						HttpHelper.httpGetWithParams(ApiUrls.getFollowOneUrl(
								userId), key, params,
								new JsonHttpResponseHandler() {

									@Override
									public void onFailure(
											int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										ToastUtil
												.showResource(R.string.other_person_attention_fail);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);

										try {
											// Same steps as the unfollow branch, with the follow
											// total and fanCount raised by one and isFollowed set
											// to true.
											if (response.getInt("code") == 1) {
												if (currentTab == 3) {
													fanPage = 1;
													if (fanAdapter != null
															&& fanAdapter.getList()
																	.size() > 0) {
														fanAdapter.getList().clear();
													}
													loadFanList(true);
												}
												followButton
														.setImageResource(R.drawable.add2);
												ToastUtil
														.showResource(R.string.other_person_attention_success);
												UserInformation
														.getInstance()
														.setFollow(
																UserInformation
																		.getInstance()
																		.getFollow() + 1);
												fanTab.setText(getString(R.string.person_fan)
														+ " "
														+ (++fanCount));
												followButton
														.setImageResource(R.drawable.add2);
												isFollowed = true;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									};

								});
					}
				}
			}

		});

		attentionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
					ToastUtil.showResource(R.string.no_net);
				} else {
					currentTab = 2;
					updateTabColors(2);
					// The list or no-data view is chosen from the rows already held, with no new
					// request. attentionPage is kept, so the next pull-up asks for the page after
					// the last one loaded.
					rankWebView.setVisibility(View.GONE);
					levelWebView.setVisibility(View.GONE);

					if (attentionList.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
						attentionRefresh.setVisibility(View.GONE);
					} else {
						attentionRefresh.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}

					fanRefresh.setVisibility(View.GONE);
				}
			}
		});

		fanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(OtherPersonInfoActivity.this)) {
					ToastUtil.showResource(R.string.no_net);
				} else {
					currentTab = 3;
					updateTabColors(3);
					rankWebView.setVisibility(View.GONE);
					levelWebView.setVisibility(View.GONE);
					attentionRefresh.setVisibility(View.GONE);

					// As on the attention tab, the choice uses rows already held and sends no
					// request.
					if (fanList.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
						fanRefresh.setVisibility(View.GONE);
					} else {
						fanRefresh.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}
				}
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		livingStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering a room is refused while another room is still open, shown as a non-null
				// roomApplication.
				if (AppStatus.roomApplication != null) {
					ToastUtil.showResource(R.string.exit_room_first);
				} else {
					liveRoomHelper.openRoom(liveInfo, false, null);
				}
			}
		});
	}

	/**
	 * 加载网络头像
	 * 
	 * @param imageView
	 * @param headImagUrl
	 */
	private void loadHeadImage(ImageView imageView, String headImagUrl) {
		if (!headImagUrl.startsWith("http")) {
			headImagUrl = "http://" + headImagUrl;
		}

		// Loaded through the image loader's own listener rather than bound to a view, so the
		// result sets the head image directly and also feeds the blurred background.
		imageLoader.loadImage(headImagUrl,
				AppStatus.options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri,
							View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {

						// On failure the default head is shown and its bitmap is blurred into the
						// background, so the header never keeps an unset backdrop.
						headImage.setImageResource(R.drawable.defaulthead);
						Bitmap defaultHead = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.defaulthead)).getBitmap();
						JniImage.blurBitmapToView(defaultHead,backgroundLayout,context);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						headImage.setImageBitmap(loadedImage);
						JniImage.blurBitmapToView(loadedImage,backgroundLayout,context);
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});
	}

	/**
	 * Handles errors and link taps for both profile web pages.
	 */
	public class ProfileWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description,
					failingUrl);
			// A page that fails to load is hidden rather than left showing the error.
			view.setVisibility(View.GONE);
		}

		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Any URL containing "tel:" is swallowed with no action.
			if (url.indexOf("tel:") >= 0) {
				return true;
			} else {
				// Links containing "gopay" open the recharge screen instead of loading in the
				// page.
				if (url.contains("gopay")) {
					Intent intent = new Intent(OtherPersonInfoActivity.this,
							NewReChargeDetailActivity.class);
					startActivity(intent);
				} else {
					// '#' 后面的数字为礼物排行ID
					int lastLinkIndex = url.lastIndexOf(35);
					// Character code 35 is '#'; the text after the last '#' is read as a gift
					// ranking id, so a URL ending in "#12" opens the gift ranking with id 12, and
					// a '#' at index 0 counts as none.
					if (lastLinkIndex > 0) {
						String filtrateString = url.substring(
								lastLinkIndex + 1, url.length());
						int rankId = 0;
						// A non-numeric tail is logged and the screen still opens with id 0.
						try {
							rankId = Integer.parseInt(filtrateString);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(OtherPersonInfoActivity.this,
								GifRankActivity.class);
						intent.putExtra("gif_id", rankId);
						startActivity(intent);
					} else {
						// Other links reload in the same view with the language parameter
						// appended, so pages keep the app's language.
						webView.loadUrl(Utility.appendLanguageParam(url));
					}
				}
				// true is returned on every path, so the WebView never follows a link by itself;
				// the branches above do all loading.
				return true;
			}
		}
	}

	/**
	 * 加载关注列表数据
	 * 
	 * @param isRefresh
	 */
	private void loadAttentionList(final Boolean isRefresh) {
	
		// Same paging rules as loadFanList, except that on a data page the list is made visible
		// when the attention tab is current, and a failed or empty pull-up moves attentionPage
		// back one page.
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getFollowListUrl(
				userId, attentionPage), key, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtil.showResource(R.string.load_fail);
						// Only a pull-up moves the page back; for example a failed request for
						// page 3 returns attentionPage to 2 so the next pull-up asks for 3 again.
						if (!isRefresh) {
							attentionPage--;
						}
						attentionRefresh.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							if (response.getInt("code") == 1) {
								// Rows are cleared only after a reply with code 1, so a failed
								// refresh keeps the old rows.
								if (isRefresh) {
									attentionList.clear();
								}
								JSONArray list = response.getJSONArray("data");
								if (list.length() > 0) {

									for (int i = 0; i < list.length(); i++) {
										JSONObject obj = list.getJSONObject(i);
										AttentionAndFansInfo info = new AttentionAndFansInfo(
												obj);
										attentionList.add(info);
									}

									if (currentTab == 2) {
										attentionRefresh
												.setVisibility(View.VISIBLE);
									}
								} else {
									// An empty pull-up page undoes the earlier increment, so later
									// pull-ups keep asking for the same page rather than skipping
									// ahead.
									if (!isRefresh) {
										attentionPage--;
									}
									if (attentionList != null
											&& attentionList.size() > 0) {
										ToastUtil.showToast(getString(R.string.refresh_nomoredata));
									} else {
										attentionRefresh.onRefreshComplete();
										attentionRefresh.setVisibility(View.GONE);
										if (currentTab == 2) {
											noDataView.setVisibility(View.VISIBLE);
										}
										return;
									}
								}
							}
							// Also reached when the reply code is not 1, so the spinner stops
							// either way.
							attentionAdapter.notifyDataSetChanged();
							attentionRefresh.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}
	
}
