/*
 * Shows the signed-in user's fans in a pull-to-refresh list, or a no-data view when the list is
 * empty or netState is 0. onCreate must call init before isNet, because isNet and every response
 * handler use the views and the list that init sets up. All loads go through getData, which reads
 * the shared page and temp fields. Type 1 rebuilds the list from page 1, and type 2 appends the
 * next page. Tapping a fan opens that user's page for a result, and a "fresh" flag coming back
 * triggers a reload.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import happy.freshView.PullToRefreshBase.OnRefreshListener2;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.surface.adapter.AttentionAndFansAdapter;
import com.zalveren.live.surface.dao.AttentionAndFansInfo;
import com.zalveren.live.surface.dao.UserInformation;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 1 loads come from pull-down, startup and returning from a profile; type 2 loads come only
 * from pull-up.
 */
public class FanActivity extends BaseActivity {

	// 定义刷新的类
	PullToRefreshListView mPullRefreshListView = null;
	private ListView mListView;
	AttentionAndFansAdapter freshListViewAdapter;
	// 存储数据的集合
	ArrayList<AttentionAndFansInfo> mListItems;

	/**
	 * 上一次加载到的结果
	 */
	JSONObject temp = null;
	/**
	 * Page number passed to getFansUrl. Pull-down resets it to 1, pull-up raises it before the
	 * request, and a failed pull-up lowers it again.
	 */
	int page = 1;

	/**
	 * No-data view; whenever it is shown, the refresh list is hidden.
	 */
	View lyPic = null;

	private void init() {

		// 添加标题
		setTitle(R.string.fans, 0);

		// 初始化控件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.fan_pull_refresh_List);
		mListView = mPullRefreshListView.getRefreshableView();
		lyPic = findViewById(R.id.no_data);

		// 初始化数据
		mListItems = new ArrayList<AttentionAndFansInfo>();
		// Blank empty view for the refresh list; the no-data view covers the visible empty state.
		TextView emptyTv = new TextView(this);
		emptyTv.setGravity(Gravity.CENTER);
		emptyTv.setText("");
		mPullRefreshListView.setEmptyView(emptyTv);
		mListView.setSelector(new ColorDrawable(0));
		// 放入数据、定义适配器
		freshListViewAdapter = new AttentionAndFansAdapter(FanActivity.this,
				mListItems);
		// The adapter wraps mListItems itself, so getData changes the list in place and only
		// notifies.
		mListView.setAdapter(freshListViewAdapter);


	}

	/**
	 * 无网络的时候
	 */
	private void isNet() {
		// netState 0 shows the no-data view and sends no request; any other value loads page 1 as
		// a reload.
		if (HttpHelper.netState == 0) {
			mPullRefreshListView.setVisibility(View.GONE);
			lyPic.setVisibility(View.VISIBLE);
		} else {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			lyPic.setVisibility(View.GONE);

			page = 1;
			// 给数据加载
			getData(UserInformation.getInstance().getUserId(), 1);
		}
	}

	public void getData(int userid, final int refreshType) {
		RequestParams params = new RequestParams();
		String sdkno = CachePref.getKey();
		HttpHelper.request(ApiUrls.getFansUrl(userid, page),
				sdkno, params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Undoes the page++ from onPullUpToRefresh, so the next pull-up asks for
						// the same page again.
						if (refreshType == 2) {
							page--;
						}
						mPullRefreshListView.onRefreshComplete();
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
							JSONObject jsonobject) {
						super.onSuccess(statusCode, headers, jsonobject);
						try {
							// A Code other than 1, or a JSONException, skips the list update but
							// still reaches the notify and onRefreshComplete at the end.
							if (jsonobject.getInt("Code") == 1) {
								JSONObject result = jsonobject
										.getJSONObject("Result");
								// 判断 是否有数据，如果有就更新数据
								if (result.getJSONArray("List").length() == 0
										&& temp == null) {
									mPullRefreshListView
											.setVisibility(View.GONE);
									lyPic.setVisibility(View.VISIBLE);
									// Returns before onRefreshComplete, so only the visibility
									// changes here.
									return;
								} else if (result.getJSONArray("List").length() == 0
										&& temp != null) {
									mPullRefreshListView.onRefreshComplete();
									ToastUtil.showResource(R.string.refresh_nomoredata);
									return;
								} else if (result.getJSONArray("List").length() != 0
										&& temp == null) {
									// 第一个加载到的数据
									temp = result;
								} else if (result.getJSONArray("List").length() != 0
										&& temp != null) {
									String currentString = result.toString();
									String tempString = temp.toString();
									// The same result twice on a reload clears the list, so the loop
									// below re-adds these users instead of skipping them all as
									// duplicates; on pull-up the loaded items are kept.
									if (currentString.equals(tempString)) {// 两个结果相等,清空当前的数据
										// The clear at the next step also covers this case; a
										// pull-up with an unchanged result keeps the list and
										// re-adds nothing.
										if (refreshType == 1) {
											mListItems.clear();
										}
									} else {// 两回不等 ，第二个数据加载到
										temp = result;
									}
								}
								JSONArray data = result.getJSONArray("List");
								if (refreshType == 1) {
									mListItems.clear();

								}
								for (int i = 0; i < data.length(); i++) {
									JSONObject object = data.getJSONObject(i);
									Boolean CurrentUser = false;
									AttentionAndFansInfo newsbean = new AttentionAndFansInfo(
											object);
									// A linear scan by user id drops anyone already listed. For
									// example, with users 5 and 7 shown, a page holding 7 and 9
									// adds only 9.
									for (AttentionAndFansInfo alreadyExistBean : mListItems) {
										if (alreadyExistBean.getUserId() == newsbean
												.getUserId()) {
											CurrentUser = true;
											break;
										}
									}
									if (!CurrentUser) {
										mListItems.add(newsbean);
									}
								}

								// A reload whose page holds only already-seen users, or none at
								// all, ends here with the no-data view.
								if (mListItems.size() == 0) {
									mPullRefreshListView
											.setVisibility(View.GONE);
									lyPic.setVisibility(View.VISIBLE);
									mPullRefreshListView.onRefreshComplete();
									return;
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 初始化数据
						if (freshListViewAdapter == null) {
							freshListViewAdapter = new AttentionAndFansAdapter(
									FanActivity.this, mListItems);
						} else {
							freshListViewAdapter.notifyDataSetChanged();
						}
						// 释放刷新的动作
						mPullRefreshListView.onRefreshComplete();
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			if (data != null) {
				Bundle bun = data.getBundleExtra("bundle");
				// Reads the "bundle" extra with a "fresh" flag, the same key shape the item click
				// uses to send "userid".
				if (bun.getBoolean("fresh")) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					lyPic.setVisibility(View.GONE);
					page = 1;
					// 给数据加载
					getData(UserInformation.getInstance().getUserId(), 1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fan_contribution);

		// 初始化控件
		init();
		// 给刷新列表加载数据
		isNet();
		// 下拉刷新、上拉加载 的
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting temp makes the next non-empty result the new baseline for the
						// duplicate-result check in getData.
						page = 1;
						if (freshListViewAdapter == null) {
							// 初始化数据
							freshListViewAdapter = new AttentionAndFansAdapter(
									FanActivity.this, mListItems);
						}
						temp = null;
						// 给数据加载
						getData(UserInformation.getInstance().getUserId(), 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						page++;
						// 给数据加载
						getData(UserInformation.getInstance().getUserId(), 2);
					}
				});
		/**
		 * 其他人的详情页面
		 * */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mListItems.isEmpty()) {
					Intent intent = new Intent(FanActivity.this, OtherPersonActivity.class);
					Bundle data = new Bundle();
					// The position is shifted by one before indexing, so row position 1 maps to
					// mListItems index 0.
					data.putInt("userid", mListItems.get(position - 1).getUserId());
					intent.putExtra("bundle", data);
					startActivityForResult(intent, 1);
				}

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
