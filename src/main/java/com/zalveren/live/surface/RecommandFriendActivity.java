/*
 * Lists recommended users and lets the user follow them in one request. onCreate sets up the
 * global image loader, binds the views and calls initData, which fetches the list with the cached
 * key. On Code 1 each entry becomes a FrindInfoBean in mInfoList and its id goes into the static
 * mUserIdSet, so every user starts selected. The select-all label toggles between clearing that
 * set and refilling it from mInfoList. The next button sends the set through concernMultiplePeople
 * and moves on to HomeTab.
 */
package com.zalveren.live.surface;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.adapter.FriendListAdapter;
import com.zalveren.live.surface.dao.FrindInfoBean;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecommandFriendActivity extends BaseActivity implements View.OnClickListener {
	public static int userID = 0;
	List<FrindInfoBean> mInfoList;
	ListView mRecommandFrdLv;
	LinearLayout mNoDataLL;
	TextView mConcernAllTv;
	private Button mNextBtn;
	/**
	 * True while every listed user is in mUserIdSet; it starts true because initData adds every
	 * id.
	 */
	private Boolean mbAllConcern = true;
	private FriendListAdapter mAdapter;
	/**
	 * Static, so the set is shared by every instance and is not emptied when this activity is
	 * created.
	 */
	public static Set<String> mUserIdSet = new HashSet<String>();
	
	/*
	 * 图片异步加载 配置
	 */
	public static void initImageLoader(Context context) {
		// Sets up the ImageLoader singleton: thread priority 3, one cached size per image in
		// memory, MD5-based disk cache file names, newest tasks first (LIFO) and debug logging.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
	}

	private void initView() {
		mInfoList = new ArrayList<FrindInfoBean>();
		mRecommandFrdLv = (ListView) findViewById(R.id.id_recommand_fried_lv);
		// A ColorDrawable of 0 is fully transparent, so pressed rows show no highlight.
		mRecommandFrdLv.setSelector(new ColorDrawable(0));
		mRecommandFrdLv.setDivider(getResources().getDrawable(R.drawable.listview_line));
		mNoDataLL = (LinearLayout) findViewById(R.id.id_nodata_ll);
		mConcernAllTv = (TextView) findViewById(R.id.id_concern_all_tv);
		mConcernAllTv.setOnClickListener(this);
		mNextBtn = (Button) findViewById(R.id.id_next_bt);
		mNextBtn.setOnClickListener(this);
	}

	/*
	 * 批量关注用户
	 */
	public void concernMultiplePeople(Set<String> userIdSet) {
		RequestParams params = new RequestParams();
		String url = "";

		// The followwho parameter and the follow URL are set only when the set holds ids.
		if (userIdSet != null && !userIdSet.isEmpty()) {
			String ids = "";
			for (String string : userIdSet) {
				ids += string;
				ids += ",";
			}
			// Drops the trailing comma: ids 12 and 34 build "12,34," which becomes "12,34". The
			// order follows the HashSet's iteration order, which is unspecified.
			String strId = ids.substring(0, ids.length() - 1);
			params.put("followwho", strId);
			url = ApiUrls.getFollowMultipleUrl();
		}
		HttpHelper.request(url, com.zalveren.live.cache.CachePref.getKey(), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("Code");

					// Only Code 1002 is treated as success here; other codes give no feedback.
					if (code == 1002) {
						Toast.makeText(
								RecommandFriendActivity.this,
								getString(R.string.recommand_attention_user_success),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// HomeTab starts as soon as the request is issued, not when it answers, so the toast may
		// appear after this screen has finished.
		Intent intent = new Intent(RecommandFriendActivity.this, HomeTab.class);
		startActivity(intent);
		finish();
	}

	public void initData() {
		RequestParams params = new RequestParams();
		String token = com.zalveren.live.cache.CachePref.getKey();
		HttpHelper.request(ApiUrls.getRecommendFriendsUrl(), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				if (response != null) {
					try {
						int code = response.getInt("Code");

						// Code 1 carries the list; any other code hides the list and shows the
						// no-data layout.
						if (code == 1) {
							JSONArray resultArr = response
									.getJSONArray("Result");
							for (int i = 0; i < resultArr.length(); i++) {
								JSONObject item = resultArr.getJSONObject(i);
								FrindInfoBean bean = new FrindInfoBean();
								// getString throws JSONException when a key is missing, which ends
								// the loop before setAdapterData runs; beans already added stay in
								// mInfoList and mUserIdSet.
								bean.setHeadImgUrl(item.getString("Headimg"));
								bean.setTip(item.getString("Usertruename"));
								bean.setUserName(item.getString("Nickname"));
								bean.setUserId(item.getString("Userid"));
								bean.setbLoadUserImg(true);
								mInfoList.add(bean);
								mUserIdSet.add(item.getString("Userid"));
							}
							// The label offers to cancel because every id was just added to the
							// set, matching mbAllConcern being true.
							mConcernAllTv
									.setText(R.string.otherperson_attention_cancel);
							setAdapterData();
						} else {
							mRecommandFrdLv.setVisibility(View.GONE);
							mNoDataLL.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_concern_all_tv:
			// Deselect all clears the set; select all adds back the id of every bean in mInfoList.
			// Either way the adapter is refreshed afterwards.
			if (mbAllConcern) {
				mbAllConcern = false;
				mConcernAllTv
						.setText(R.string.recommand_attention_user_all);
				mUserIdSet.clear();
			} else {
				mbAllConcern = true;
				mConcernAllTv
						.setText(R.string.otherperson_attention_cancel);
				for (FrindInfoBean infoBean : mInfoList) {
					if (!mUserIdSet.contains(infoBean.getUserId())) {
						mUserIdSet.add(infoBean.getUserId());
					}
				}
			}
			setAdapterData();
			break;
		case R.id.id_next_bt:
			// Sends whatever ids remain in the set after any select-all toggling.
			concernMultiplePeople(mUserIdSet);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommand_friend);
		// initImageLoader runs before initView and initData, so the loader is configured before
		// any list rows are built.
		initImageLoader(RecommandFriendActivity.this);
		initView();
		initData();
	}

	public void setAdapterData() {
		// The first call creates the adapter on mInfoList and attaches it; later calls only notify
		// the existing adapter instead of rebuilding it.
		if (mAdapter == null) {
			mAdapter = new FriendListAdapter(this, mInfoList);
			mRecommandFrdLv.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
}
