/*
 * Shows another user's profile. On create, it reads a user id from the launching intent's "bundle"
 * extra, requests that user's profile and the first page of the people they follow, and fills the
 * header views and a two-page pager with a followed list and a fans list. Tapping a row in either
 * list reloads the same screen for that row's user and pushes the current id onto listUserId.
 * Back, from the key or the back view, pops that stack and reloads, and finishes with a "fresh"
 * result flag only once the stack is empty. Paging state lives in shared fields: attentionPage and
 * array for the followed list, fanPage and temp for fans. Follow changes go to the server, while
 * blocking is kept only in a locally stored list.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import com.RenteTix.JniImage;
import com.zalveren.live.cache.CachePref;
import happy.util.ObjectStore;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import happy.freshView.PullToRefreshBase.OnRefreshListener2;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.dialog.CustomDialog;
import com.zalveren.live.dialog.DialogInfo;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.adapter.AttentionAndFansAdapter;
import com.zalveren.live.surface.common.BadgeImageCache;
import com.zalveren.live.surface.common.CrystalFormat;
import com.zalveren.live.surface.common.ImageUrlBuilder;
import com.zalveren.live.surface.dao.AttentionAndFansInfo;
import com.zalveren.live.surface.dao.BlackListInfo;
import com.zalveren.live.surface.dao.UserInformation;
import happy.view.CircularImage;
import happy.ui.EditHeadImageActivity;
import com.zalveren.live.surface.view.IndexViewPager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看他人基本信息
 */
public class OtherPersonActivity extends BaseActivity {

	/**
	 * Pager adapter over a fixed list of views that are already inflated. The object returned for
	 * a page is the page's own view, which is why isViewFromObject compares by identity. The
	 * container is cast to IndexViewPager, so this adapter only works when attached to that pager
	 * type.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		ArrayList<View> viewLists;

		/**
		 * Keeps a reference to the given list rather than copying it, so its size and order define
		 * the pages; init passes the followed page first and the fans page second.
		 */
		public ViewPagerAdapter(ArrayList viewLists) {
			super();
			this.viewLists = viewLists;
		}

		@Override
		public void destroyItem(View container, int position, Object obj) {
			((IndexViewPager) container).removeView(viewLists.get(position));

		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		/**
		 * Inserts the page at child index 0 and returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((IndexViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	ImageView headImg = null;
	private View backImg = null;

	TextView txtNick = null, txtId = null, txtSign = null, txtSend = null, txtAttNum = null, txtFanNum = null;
	private TextView txtAttNumber = null, txtFanNumber = null;
	TextView txtSex = null, isLiveing = null;

	private View lyAtten = null;
	private View lyFan = null;
	View Level, lyBackground, lyAttentionNoData, lyFanNoFollow;
	LinearLayout lyBottomButton = null;
	private RelativeLayout lyAttentionButton = null, lyForbidButton = null;
	IndexViewPager indexVP = null;
	PullToRefreshListView attentionListView = null, fanListView = null;

	private ArrayList<View> viewPageListView = null;

	private ViewPagerAdapter pageAdapter = null;

	private View viewAttention = null, viewFan = null;
	TextView tvLyAttention = null, tvLyBlack = null;
	ImageView imageVip = null;

	/**
	 * Last non-empty fans "Result" object, compared as text against each new fans response to spot
	 * a repeated page; null means no non-empty page has been seen since the last reset.
	 */
	JSONObject temp = null;
	/**
	 * Last non-empty followed-list "Result" array, used the same way as temp; it is set to null
	 * whenever the followed list should treat the next response as its first page.
	 */
	JSONArray array = null;

	private View lyAttentionView = null, lyFanView = null;
	/**
	 * One-based page numbers sent in the list URLs; pull-up adds one and the resets set them back
	 * to 1.
	 */
	int fanPage = 1, attentionPage = 1;
	private ListView attentionView, fanView;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Sent back as the "fresh" result when the screen finishes; it is set by the follow button and
	 * when either adapter reports dataChanged.
	 */
	boolean needFresh = false;
	/**
	 * Id of the profile currently shown; getData sets it from the intent, and getPersonData
	 * overwrites it with the "Userid" from each successful response.
	 */
	int userCurrentId = 0;
	/**
	 * isMyfriend picks follow or unfollow on the follow button; isEnter becomes true only after
	 * the head image has loaded and gates the head-image click.
	 */
	Boolean isMyfriend = false, isEnter = false;
	ArrayList<AttentionAndFansInfo> attentionListItems, fanListItems;
	AttentionAndFansAdapter attentionListViewAdapter, fanListViewAdapter;
	String headAddress = null, userName = null, personalSignature = "", livingHead = null;
	/**
	 * Stack of previously shown user ids, created lazily on the first row tap; the last element is
	 * the profile that back returns to.
	 */
	ArrayList<Integer> listUserId;
	/**
	 * "Lrid" from the profile response; a value above 0 shows the live tag and is passed on as the
	 * room id when entering the room.
	 */
	int livingId = 0;
	ArrayList<BlackListInfo> blackList = null;

	/**
	 * Asks the server to follow userId, sending the cached token and "followwho". Only a response
	 * whose "Code" is 1 flips isMyfriend to true and changes the button label. Any other code, or
	 * an HTTP failure, just shows the failure toast, so state stays as it was and the next tap
	 * tries to follow again.
	 */
	final void addedFollow(int userId) {
		RequestParams params = new RequestParams();
		params.put("followwho", userId);
		String token = CachePref.getKey();

		HttpHelper.request(ApiUrls.addFollowUrl(), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				localToast(R.string.other_person_attention_fail);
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing "Code" throws JSONException, which is only printed, so no toast
					// appears in that case.
					if (response.getInt("Code") == 1) {
						isMyfriend = true;
						tvLyAttention.setText(R.string.other_person_attention);
						localToast(R.string.other_person_attention_success);
					} else {
						localToast(R.string.other_person_attention_fail);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Mirror of addedFollow that sends "fuserid" to the delete URL; on "Code" 1 it clears
	 * isMyfriend and restores the not-following label, otherwise it shows the release-failure
	 * toast.
	 */
	final void deleteFollow(int userId) {
		RequestParams params = new RequestParams();
		params.put("fuserid", userId);
		String token = CachePref.getKey();

		HttpHelper.request(ApiUrls.deleteFollowUrl(), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				localToast(R.string.other_person_release_attention_fail);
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("Code") == 1) {
						isMyfriend = false;
						tvLyAttention.setText(R.string.other_person_no_attention);
						localToast(R.string.other_person_release_attention_success);
					} else {
						localToast(R.string.other_person_release_attention_fail);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Loads page attentionPage of the users that userId follows and merges the "Result" array into
	 * attentionListItems, which the adapter shares. The response is compared with the last stored
	 * array to choose between first page, appended page, repeated page and end of data. After the
	 * merge, either the list or its empty view is shown. On HTTP failure only the refresh
	 * indicator is stopped, and the current items stay.
	 */
	final void getAttentionData(int userId) {
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();

		HttpHelper.request(ApiUrls.attentionListUrl(userId, attentionPage), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				attentionListView.onRefreshComplete();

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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				try {
					if (response.getInt("Code") == 1) {
						JSONArray array = response.getJSONArray("Result");
						// Four cases. If the page is empty and nothing is stored, nothing changes.
						// If the page is empty and an array is stored, it toasts "no more data"
						// and returns before the visibility update. If the page is non-empty and
						// nothing is stored, it clears the list and stores the page. If the page
						// is non-empty and an array is stored, a repeat clears the list, and a
						// different page is stored and appended.
						if (array.length() == 0 && OtherPersonActivity.this.array == null) {
						} else if (array.length() == 0 && OtherPersonActivity.this.array != null) {
							attentionListView.onRefreshComplete();
							ToastUtil.showResource(R.string.refresh_nomoredata);
							return;
						} else if (array.length() != 0 && OtherPersonActivity.this.array == null) {
							attentionListItems.clear();
							OtherPersonActivity.this.array = array;
						} else if (array.length() != 0 && OtherPersonActivity.this.array != null) {
							// Equality is by serialized JSON text. For example, after page 1 gives
							// [A,B], a pull-down that returns [A,B] again clears the list and
							// refills it with A,B. Page 2 returning [C,D] is different, so it is
							// stored and the list becomes A,B,C,D.
							if (array.toString().equals(OtherPersonActivity.this.array.toString())) {
								attentionListItems.clear();
							} else {
								OtherPersonActivity.this.array = array;
							}
						}
						// Skips any entry whose userId is already listed, so overlapping pages
						// never add the same user twice.
						for (int i = 0; i < array.length(); i++) {
							Boolean isExisting = false;
							AttentionAndFansInfo item = new AttentionAndFansInfo(array.getJSONObject(i));
							for (AttentionAndFansInfo each : attentionListItems) {
								if (each.getUserId() == item.getUserId()) {
									isExisting = true;
									break;
								}
							}
							if (!isExisting) {
								attentionListItems.add(item);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a swallowed JSONException or a non-1 code; with zero items the
				// pull list is hidden in favour of the no-data layout.
				if (attentionListItems.size() == 0) {
					attentionListView.setVisibility(View.GONE);
					lyAttentionNoData.setVisibility(View.VISIBLE);
				} else {
					lyAttentionNoData.setVisibility(View.GONE);
					attentionListView.setVisibility(View.VISIBLE);
					attentionListViewAdapter.notifyDataSetChanged();
					attentionListView.onRefreshComplete();
				}

			}
		});

	}

	/**
	 * Runs once from onCreate after init. When HttpHelper.status is 0, it only shows the empty
	 * followed list and the default head, and sends no request. Otherwise the intent must carry a
	 * "bundle" extra, or the activity finishes. A missing "userid" key gives 0 through
	 * Bundle.getInt, and the requests still go out with that id.
	 */
	private void getData() {
		if (HttpHelper.status == 0) {
			attentionListView.setVisibility(View.GONE);
			lyAttentionNoData.setVisibility(View.VISIBLE);
			headImg.setBackgroundResource(R.drawable.defaulthead);
		} else {
			Intent i = getIntent();
			if (i != null) {
				Bundle b = i.getBundleExtra("bundle");
				if (b != null) {
					setBtnColor(0);
					indexVP.setCurrentItem(0);
					userCurrentId = b.getInt("userid");
					getPersonData(userCurrentId);
					getAttentionData(userCurrentId);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Fans counterpart of getAttentionData with the same four-way check, but here "Result" is an
	 * object holding a "List" array, and the whole object is stored in temp and compared. A first
	 * non-empty page does not clear fanListItems; the tab click and pull-down clear it themselves
	 * before requesting page 1.
	 */
	final void getFanData(int userId) {
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();

		HttpHelper.request(ApiUrls.fanListUrl(userId, fanPage), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				fanListView.onRefreshComplete();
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("Code") == 1) {
						JSONObject temp_json = response.getJSONObject("Result");
						if (temp_json.getJSONArray("List").length() == 0 && temp == null) {
						} else if (temp_json.getJSONArray("List").length() == 0 && temp != null) {
							fanListView.onRefreshComplete();
							ToastUtil.showResource(R.string.refresh_nomoredata);
							return;
						} else if (temp_json.getJSONArray("List").length() != 0 && temp == null) {
							temp = temp_json;
						} else if (temp_json.getJSONArray("List").length() != 0 && temp != null) {
							// When the same Result object arrives again, the list is emptied and
							// then refilled from it by the loop below.
							if (temp_json.toString().equals(temp.toString())) {
								fanListItems.clear();
							} else {
								temp = temp_json;
							}
						}
						JSONArray arrayItem = temp_json.getJSONArray("List");
						for (int i = 0; i < arrayItem.length(); i++) {
							Boolean isExisting = false;
							AttentionAndFansInfo item = new AttentionAndFansInfo(arrayItem.getJSONObject(i));
							for (AttentionAndFansInfo each : fanListItems) {
								if (each.getUserId() == item.getUserId()) {
									isExisting = true;
									break;
								}
							}
							if (!isExisting) {
								fanListItems.add(item);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (fanListItems.size() == 0) {
					fanListView.setVisibility(View.GONE);
					lyFanNoFollow.setVisibility(View.VISIBLE);
				} else {
					lyFanNoFollow.setVisibility(View.GONE);
					fanListView.setVisibility(View.VISIBLE);
					fanListViewAdapter.notifyDataSetChanged();
					fanListView.onRefreshComplete();
				}

			}
		});
	}

	/**
	 * Fetches userId's profile and fills the header. The first missing key read with getInt or
	 * getString throws, and the catch skips every later field, so those views keep their previous
	 * contents. optInt reads give 0 instead. The blacklist label is chosen against the id that was
	 * just received, not the argument.
	 */
	final void getPersonData(int userId) {
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();

		HttpHelper.request(ApiUrls.personInfoUrl(userId), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				try {
					if (response.getInt("Code") == 1) {
						JSONObject json = response.getJSONObject("Result");
						// An empty "Headimg" shows the default head. Otherwise the address is kept
						// for the image viewer, the blacklist entry and the live room, and is then
						// loaded asynchronously.
						if (json.getString("Headimg").isEmpty()) {
							headImg.setImageResource(R.drawable.defaulthead);
						} else {
							String address = json.getString("Headimg");
							headAddress = address;
							livingHead = headAddress;
							setImageViewPic(headImg, address);
						}
						int myId = json.optInt("Userid");
						userCurrentId = myId;
						txtId.setText("ID:" + String.valueOf(myId));

						userName = json.getString("Nickname");
						String name = userName;
						// Names longer than 14 characters are cut to their first 13. A
						// 20-character name shows 13 characters, and a name of exactly 14 is shown
						// whole.
						if (userName.length() > 14) {
							name = userName.substring(0, 13);
						}
						txtNick.setText(name);
						// "Usertruename" is shown as the signature line and kept for the blacklist
						// entry; an empty value falls back to the otherperson_no_sign string.
						if (json.getString("Usertruename").isEmpty()) {
							String string = getString(R.string.otherperson_no_sign);
							personalSignature = string;
							txtSign.setText(string);
						} else {
							String usertruename = json.getString("Usertruename");
							personalSignature = usertruename;
							txtSign.setText(usertruename);
						}
						txtSend.setText(CrystalFormat.format(json.getLong("GiveCrystal")));
						txtAttNum.setText(json.getString("Follow"));
						txtFanNum.setText(json.getString("Fans"));
						setBackgroundLevel(Level, json.optInt("Baselevel"));
						// Values other than 1 and 2 leave whatever sex background was set before.
						if (json.getInt("Usersex") == 2) {
							txtSex.setBackgroundResource(R.drawable.profile_female);
						} else if (json.getInt("Usersex") == 1) {
							txtSex.setBackgroundResource(R.drawable.profile_male);
						}

						if (json.getInt("IsMyFriend") > 0) {
							isMyfriend = true;
							tvLyAttention.setText(R.string.other_person_attention);
						} else if (json.getInt("IsMyFriend") <= 0) {
							isMyfriend = false;
							tvLyAttention.setText(R.string.other_person_no_attention);
						}
						// A positive "Usernumber" replaces the "ID:" text that was first built
						// from "Userid".
						if (json.getInt("Usernumber") > 0) {
							txtId.setText("ID:" + String.valueOf(json.getInt("Usernumber")));
						}
						// The hat badge takes priority. The role badge is used only when the hat
						// is 0 and the role is positive, and otherwise the badge image is cleared.
						// Each value is turned into a decimal string key for BadgeImageCache.
						if (json.getInt("Userhat") > 0) {
							imageVip.setImageBitmap(BadgeImageCache.getInstance().getHatBitmap(new StringBuilder(String.valueOf(json.getInt("Userhat"))).toString()));
						} else if (json.optInt("Userhat") == 0 && json.optInt("Userrole") > 0) {
							imageVip.setImageBitmap(BadgeImageCache.getInstance().getRoleBitmap(new StringBuilder(String.valueOf(json.optInt("Userrole"))).toString()));
						} else {
							imageVip.setImageBitmap(null);
						}

						// Checks the locally stored blacklist so that the block button label
						// matches whether this user is already listed.
						Boolean isBlack = false;
						for (BlackListInfo item : blackList) {
							if (item.getUserId() == userCurrentId) {
								tvLyBlack.setText(R.string.black_list_release_success);
								isBlack = true;
								break;
							}
						}
						if (!isBlack) {
							tvLyBlack.setText(R.string.other_person_forbid);
						}
						livingId = json.getInt("Lrid");
						if (livingId > 0) {
							isLiveing.setVisibility(View.VISIBLE);
						} else {
							isLiveing.setVisibility(View.INVISIBLE);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Finishes the first running activity whose name contains "LiveShow", if there is one, then
	 * starts a fresh LiveShow as a viewer (isAnchor false). The room id, peer id, nickname and
	 * head address are handed over through static AVConfig fields rather than intent extras.
	 */
	final void goToLivingRoom() {
		if (LiveApplication.findActivityByNameContaining("LiveShow") != null) {
			LiveApplication.findActivityByNameContaining("LiveShow").finish();
		}
		AVConfig.lrid = livingId;
		AVConfig.peerid = userCurrentId;
		AVConfig.NikeName = userName;
		AVConfig.peerHeadImg = livingHead;
		Intent i = new Intent(OtherPersonActivity.this, LiveShow.class);
		i.putExtra("isAnchor", false);
		startActivity(i);
	}

	/**
	 * Binds every view and must run before getData and the listener setup, which all use these
	 * fields. The two list pages are inflated on their own and handed to the pager. Each adapter
	 * wraps the same ArrayList that the request callbacks fill, so clearing a list and then
	 * calling notifyDataSetChanged empties that view.
	 */
	private void init() {

		lyAtten = findViewById(R.id.ly_attention);
		lyFan = findViewById(R.id.ly_fan);
		viewAttention = findViewById(R.id.view_attention);
		viewFan = findViewById(R.id.view_fan);

		txtNick = (TextView) findViewById(R.id.txt_nick);
		txtId = (TextView) findViewById(R.id.txt_id);
		txtSign = (TextView) findViewById(R.id.txt_sign);
		txtSend = (TextView) findViewById(R.id.txt_send);
		txtAttNum = (TextView) findViewById(R.id.txt_attention);
		txtFanNum = (TextView) findViewById(R.id.txt_fan);

		Level = findViewById(R.id.txt_level);
		txtAttNumber = (TextView) findViewById(R.id.txt_attention_num);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		headImg = (CircularImage) findViewById(R.id.image_head);
		backImg = findViewById(R.id.ly_back);

		lyBackground = findViewById(R.id.ly_background);

		isLiveing = (TextView) findViewById(R.id.txt_live);
		txtFanNumber = (TextView) findViewById(R.id.txt_fan_num);
		lyAttentionButton = (RelativeLayout) findViewById(R.id.ly_attenention_button);
		lyForbidButton = (RelativeLayout) findViewById(R.id.ly_forbid_button);
		indexVP = (IndexViewPager) findViewById(R.id.vp_listview);

		tvLyAttention = (TextView) findViewById(R.id.tv_ly_attention);
		tvLyBlack = (TextView) findViewById(R.id.tv_ly_black);
		lyBottomButton = (LinearLayout) findViewById(R.id.ly_bottom_button);
		imageVip = (ImageView) findViewById(R.id.image_vip_rank);

		lyAttentionView = LayoutInflater.from(this).inflate(R.layout.view_attention_person, null);
		lyFanView = LayoutInflater.from(this).inflate(R.layout.view_fan_person, null);

		attentionListView = (PullToRefreshListView) lyAttentionView.findViewById(R.id.attention_pull_refresh_List);
		lyAttentionNoData = lyAttentionView.findViewById(R.id.ly_no_attention_data);
		attentionView = attentionListView.getRefreshableView();
		attentionView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		attentionListItems = new ArrayList<AttentionAndFansInfo>();
		attentionListViewAdapter = new AttentionAndFansAdapter(OtherPersonActivity.this, attentionListItems);
		attentionListView.setAdapter(attentionListViewAdapter);

		fanListView = (PullToRefreshListView) lyFanView.findViewById(R.id.fan_pull_refresh_List);
		lyFanNoFollow = lyFanView.findViewById(R.id.ly_no_fan_data);
		fanView = fanListView.getRefreshableView();
		fanView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		fanListItems = new ArrayList<AttentionAndFansInfo>();
		fanListViewAdapter = new AttentionAndFansAdapter(OtherPersonActivity.this, fanListItems);
		fanListView.setAdapter(fanListViewAdapter);
		viewPageListView = new ArrayList<View>();

		viewPageListView.add(lyAttentionView);
		viewPageListView.add(lyFanView);

		pageAdapter = new ViewPagerAdapter(viewPageListView);

		indexVP.setAdapter(pageAdapter);

		// Falls back to an empty list so that getPersonData and the block button can loop over
		// blackList without null checks.
		blackList = (ArrayList<BlackListInfo>) ObjectStore.readBlackList(this);
		if (blackList == null) {
			blackList = new ArrayList<BlackListInfo>();
		}

	}

	/**
	 * Shows messageId in the custom show_toast_layout at the top of the screen, stretched across
	 * its width, for the short duration.
	 */
	final void localToast(int messageId) {
		Toast toast = new Toast(OtherPersonActivity.this);
		View view = LayoutInflater.from(this).inflate(R.layout.show_toast_layout, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		toast.setGravity(Gravity.TOP | Gravity.START | Gravity.END, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		tvContent.setText(messageId);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Picks a background by offsetting the id of R.drawable.round200 by count - 1. Ranks 1 to 200
	 * are used as they are, and anything else falls back to 1. For example, rank 5 gives round200
	 * + 4, while rank 0 and rank 250 both give round200 itself.
	 */
	final void setBackgroundLevel(View levelView, int rank) {
		int count = 1;
		if (rank <= 0 || rank > 200) {
		} else {
			count = rank;
		}
		levelView.setBackgroundResource(R.drawable.round200 + count - 1);
	}

	/**
	 * Index 0 underlines and colours the followed tab blue and dims the fans tab, and index 1 does
	 * the reverse. Any other value changes nothing.
	 */
	final void setBtnColor(int index) {
		if (index == 0) {
			viewAttention.setVisibility(View.VISIBLE);
			viewFan.setVisibility(View.INVISIBLE);
			txtAttNum.setTextColor(getResources().getColor(R.color.btn_blue));
			txtAttNumber.setTextColor(getResources().getColor(R.color.btn_blue));
			txtFanNum.setTextColor(getResources().getColor(R.color.black));
			txtFanNumber.setTextColor(getResources().getColor(R.color.btn_block));
		} else if (index == 1) {
			viewAttention.setVisibility(View.INVISIBLE);
			viewFan.setVisibility(View.VISIBLE);
			txtAttNum.setTextColor(getResources().getColor(R.color.black));
			txtAttNumber.setTextColor(getResources().getColor(R.color.btn_block));
			txtFanNum.setTextColor(getResources().getColor(R.color.btn_blue));
			txtFanNumber.setTextColor(getResources().getColor(R.color.btn_blue));
		}

	}

	/**
	 * Resolves imageAddress through ImageUrlBuilder and loads it asynchronously, drawing the
	 * result into the headImg field. Success sets isEnter, which enables the full-size viewer, and
	 * blurs the bitmap into lyBackground. Failure clears isEnter and shows the default head.
	 */
	final void setImageViewPic(ImageView headImg2, String imageAddress) {
		String url = ImageUrlBuilder.build(imageAddress);
		imageLoader.loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				isEnter = true;
				headImg.setImageBitmap(loadedImage);
				JniImage.blurBitmapToView(loadedImage, lyBackground, OtherPersonActivity.this);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				isEnter = false;
				headImg.setBackground(getResources().getDrawable(R.drawable.defaulthead));
				headImg.setImageResource(R.drawable.defaulthead);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}
		});
	}

	/**
	 * Confirmation dialog shown before entering a live room. It has no custom content view. Cancel
	 * only dismisses, and confirm dismisses and then calls goToLivingRoom.
	 */
	final void showLivingTipDialog() {
		new CustomDialog(this) {

			@Override
			public View initDialogContent() {
				return null;
			}

			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo info = new DialogInfo(this);
				info.content = getString(R.string.hometab_check_wifi);
				info.leftButtonText = getString(R.string.cancel);
				info.rightButtonText = getString(R.string.sure);
				return info;
			}

			@Override
			public void leftButtonClick(CustomDialog customDialog) {
				this.dismiss();

			}

			@Override
			public void rightButtonClick(CustomDialog customDialog) {
				this.dismiss();
				goToLivingRoom();
			}

		}.show();
	}

	/**
	 * Order matters. The layout must be set before init looks up views, and getData already sends
	 * requests before the listeners below are attached; their callbacks arrive later and rely on
	 * the fields that init filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		init();
		getData();
		// The viewer opens only once the head bitmap has loaded, which is tracked by isEnter.
		// Otherwise a long toast explains that the image is unavailable.
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEnter) {
					Intent intent = new Intent(OtherPersonActivity.this, EditHeadImageActivity.class);
					intent.putExtra("otherPerson", true);
					intent.putExtra("headAddress", headAddress);
					intent.putExtra("userName", userName);
					startActivity(intent);
				} else {
					Toast.makeText(OtherPersonActivity.this, getString(R.string.otherperson_image_problem), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Pull-down resets to page 1 and clears array, so the reply is treated as a first page and
		// replaces the list. Pull-up asks for the next page; an empty reply while array is set
		// produces the no-more-data toast.
		attentionListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				attentionPage = 1;
				array = null;
				attentionListViewAdapter.notifyDataSetChanged();
				getAttentionData(userCurrentId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				attentionPage += 1;
				getAttentionData(userCurrentId);
			}
		});

		// Opens the tapped row's user in place. Position is reduced by one, so the first row is
		// taken to arrive as position 1. The current id is pushed for back navigation, both paging
		// markers are reset, and the list is emptied before the new user's data arrives.
		attentionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!attentionListItems.isEmpty()) {
					if (listUserId == null) {
						listUserId = new ArrayList<Integer>();
					}
					setBtnColor(0);
					attentionPage = 1;
					temp = null;
					array = null;
					indexVP.setCurrentItem(0);
					listUserId.add(userCurrentId);
					getPersonData(attentionListItems.get(position - 1).getUserId());
					getAttentionData(attentionListItems.get(position - 1).getUserId());
					attentionListItems.clear();
					attentionListViewAdapter.notifyDataSetChanged();
				}

			}
		});
		// Re-selects the followed tab and reloads page 1 into an emptied list. array is kept, so a
		// reply equal to it clears the list and refills it, and a different one is appended.
		lyAtten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnColor(0);
				indexVP.setCurrentItem(0);
				attentionPage = 1;
				attentionListItems.clear();
				attentionListViewAdapter.notifyDataSetChanged();
				getAttentionData(userCurrentId);
			}
		});
		// Pull-down empties the fans list and resets to page 1 while keeping temp, so a repeated
		// first page is cleared and refilled, and a new one is appended. Pull-up requests fanPage
		// + 1.
		fanListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				fanPage = 1;
				fanListItems.clear();
				fanListViewAdapter.notifyDataSetChanged();
				getFanData(userCurrentId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				fanPage += 1;
				getFanData(userCurrentId);
			}
		});
		isLiveing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CachePref.getSettingNet() being true, or no network, skips the confirmation dialog.
				if (CachePref.getSettingNet() || !HttpHelper.isNetworkAvailable()) {
					goToLivingRoom();
				} else {
					showLivingTipDialog();
				}
			}
		});
		// Same navigation as a followed-row tap, pushing the current id and loading the tapped
		// fan's profile and followed list. Only array is reset here, and temp keeps the previous
		// fans page.
		fanView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!fanListItems.isEmpty()) {
					if (listUserId == null) {
						listUserId = new ArrayList<Integer>();
					}
					attentionPage = 1;
					array = null;
					setBtnColor(0);
					indexVP.setCurrentItem(0);
					listUserId.add(userCurrentId);
					getPersonData(fanListItems.get(position - 1).getUserId());
					getAttentionData(fanListItems.get(position - 1).getUserId());
					attentionListItems.clear();
					attentionListViewAdapter.notifyDataSetChanged();
				}

			}
		});
		// Switches to the fans page and always reloads it from page 1 into an emptied list.
		lyFan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexVP.setCurrentItem(1);
				setBtnColor(1);
				fanPage = 1;
				fanListItems.clear();
				fanListViewAdapter.notifyDataSetChanged();
				getFanData(userCurrentId);
			}
		});
		// With ids on the stack, it reloads the last pushed profile and then removes that id, so A
		// to B to C goes back to B and then to A. With an empty stack, it finishes with result
		// code 1, setting "fresh" to true if needFresh was set or either adapter reported
		// dataChanged.
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listUserId != null && !listUserId.isEmpty()) {
					setBtnColor(0);
					indexVP.setCurrentItem(0);
					array = null;
					getPersonData(listUserId.get(listUserId.size() - 1));
					getAttentionData(listUserId.get(listUserId.size() - 1));
					listUserId.remove(listUserId.size() - 1);
					attentionListItems.clear();
					attentionListViewAdapter.notifyDataSetChanged();
				} else {
					Intent i = new Intent();
					Bundle b = new Bundle();
					if (attentionListViewAdapter.dataChanged || fanListViewAdapter.dataChanged) {
						needFresh = true;
					}
					b.putBoolean("fresh", needFresh);
					i.putExtra("bundle", b);
					setResult(1, i);
					finish();
				}
			}
		});
		// Marks the result as needing a refresh as soon as the button is tapped, before the server
		// answers. The request sent depends on isMyfriend as last set by a profile or follow
		// response.
		lyAttentionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				needFresh = true;
				if (isMyfriend) {
					deleteFollow(userCurrentId);
				} else {
					addedFollow(userCurrentId);
				}
			}
		});
		// Toggles the shown user in the local blacklist and refuses the signed-in user's own id.
		// An existing entry with the same id is removed; otherwise an entry built from the cached
		// head, nickname and signature is added. The whole list is saved after every toggle.
		lyForbidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userCurrentId != UserInformation.getInstance().getUserId()) {
					BlackListInfo info = new BlackListInfo();
					info.setHeadImage(headAddress);
					info.setNickName(userName);
					info.setPersonalSignature(personalSignature);
					info.setUserId(userCurrentId);
					Boolean isBlack = false;
					for (int i = 0; i < blackList.size(); i++) {
						if (blackList.get(i).getUserId() == userCurrentId) {
							blackList.remove(i);
							tvLyBlack.setText(R.string.other_person_forbid);
							isBlack = true;
							break;
						}
					}
					if (!isBlack) {
						blackList.add(info);
						tvLyBlack.setText(R.string.black_list_release_success);
					}
					ObjectStore.saveBlackList(OtherPersonActivity.this, blackList);
					if (!isBlack) {
						localToast(R.string.black_list_success);
					} else {
						localToast(R.string.black_list_release_success);
					}
				} else {
					ToastUtil.showResource(R.string.otherperson_cannot_myself);
				}
			}
		});

		// Hide the bottom buttons while a list is scrolling
		attentionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle shows the bottom buttons, and touch scrolling or a fling hides them; the
				// fans list below uses the same rule.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					lyBottomButton.setVisibility(View.VISIBLE);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					lyBottomButton.setVisibility(View.INVISIBLE);
					break;
				case SCROLL_STATE_FLING:
					lyBottomButton.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		});

		fanListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					lyBottomButton.setVisibility(View.VISIBLE);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					lyBottomButton.setVisibility(View.INVISIBLE);
					break;
				case SCROLL_STATE_FLING:
					lyBottomButton.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Handles only the first back key-down (repeat count 0), so holding the key does not pop
	 * several profiles. It follows the same stack-or-finish rule as the back view and consumes the
	 * event. Other keys and repeats go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (listUserId != null && !listUserId.isEmpty()) {
				setBtnColor(0);
				indexVP.setCurrentItem(0);
				array = null;
				getPersonData(listUserId.get(listUserId.size() - 1));
				getAttentionData(listUserId.get(listUserId.size() - 1));
				listUserId.remove(listUserId.size() - 1);
				attentionListItems.clear();
				attentionListViewAdapter.notifyDataSetChanged();
			} else {
				Intent i = new Intent();
				Bundle b = new Bundle();
				if (attentionListViewAdapter.dataChanged || fanListViewAdapter.dataChanged) {
					needFresh = true;
				}
				b.putBoolean("fresh", needFresh);
				i.putExtra("bundle", b);
				setResult(1, i);
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
