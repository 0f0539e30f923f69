/*
 * Loads the home page's paged list of recent broadcasts into a pull-to-refresh list with a
 * slide-show header. Pull-down reloads page 1 and pull-up fetches the next page. Each response
 * fills two lists. mBeanList, deduplicated by user id, backs the adapter. livingList takes every
 * entry not marked as ended. The fragment is retained across configuration changes.
 * onActivityCreated builds everything from the inflated view, and onResume then reloads page 1.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import happy.freshView.PullToRefreshBase.OnRefreshListener2;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshBase.Mode;
import happy.freshView.PullToRefreshListView;
import com.zalveren.live.R;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.surface.adapter.LivingListAdapter;
import happy.util.PixValue;
import com.zalveren.live.surface.dao.Page;
import com.zalveren.live.surface.dao.RecentLivingInfo;
import happy.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {

	/**
	 * Backs LivingListAdapter directly, so it is only changed in place.
	 */
	public List<RecentLivingInfo> mBeanList;
	LivingListAdapter mAdapter;
	Page mPage;
	PullToRefreshListView plrf_lv;

	/**
	 * Collects entries still live, without checking for duplicates. A mode 1 load clears it
	 * together with mBeanList.
	 */
	public List<RecentLivingInfo> livingList;
	int scrolledX;
	int scrolledY;
	ListView lv;

	private View view;

	private void init() {
		mPage = new Page();
		mBeanList = new ArrayList<RecentLivingInfo>();
		livingList = new ArrayList<RecentLivingInfo>();
		// view comes from getView in onActivityCreated, so init must not run before onCreateView
		// has inflated the layout.
		plrf_lv = (PullToRefreshListView) view.findViewById(R.id.lv);
		plrf_lv.setMode(Mode.BOTH);
		// This first request is asynchronous, so the listener and header below are in place before
		// any response arrives.
		initData(mPage.getCurrentPage(), 1);
		plrf_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage.setPage(1);
				initData(mPage.getCurrentPage(), 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage.addPage();
				System.out.println("page" + mPage.getCurrentPage());
				initData(mPage.getCurrentPage(), 2);
			}
		});

		lv = plrf_lv.getRefreshableView();

		SlideShowView ssv = new SlideShowView(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PixValue.dip.valueOf(100.0F));
		ssv.setLayoutParams(lp);
		// The header is added before the first successful response sets the adapter; older
		// ListView versions accept headers only before setAdapter.
		lv.addHeaderView(ssv);
	}

	/**
	 * order_page is the string from Page.getCurrentPage. Mode 1 replaces both lists and mode 2
	 * appends to them.
	 */
	public void initData(String order_page, final int mode) {
		RequestParams params = new RequestParams();
		String sdkno = CachePref.getKey();
		HttpHelper.request(ApiUrls.getHomePageUrl(order_page), sdkno, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				plrf_lv.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
				// onFinish also completes the refresh, so the spinner stops even when onSuccess
				// returns early or hits a JSON error.
				plrf_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				if (response != null) {
					try {
						if (response.getInt("Code") == 1) {
							JSONArray resultArray = response.getJSONArray("Result");

							if (mode == 1) {
								mBeanList.clear();
								livingList.clear();

							}

							if (resultArray.length() == 0) {
								// An empty result steps the page back unless it is "page1" or
								// "page2". For example, a pull-up to "page3" that returns nothing
								// goes back to "page2", while an empty "page2" stays on "page2".
								if (!mPage.getCurrentPage().equals("page2") && !mPage.getCurrentPage().equals("page1")) {
									mPage.reducePage();
								}
								System.out.println("page" + mPage.getCurrentPage());
							}
							Boolean isshowed = false;
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject item = resultArray.getJSONObject(i);
								RecentLivingInfo newsbean = new RecentLivingInfo(item);
								// 正在直播的加入直播列表
								if (!newsbean.getIsEndLiveing()) {
									livingList.add(newsbean);
								}
								for (RecentLivingInfo alreadyExistBean : mBeanList) {
									if (alreadyExistBean.getUserId() == newsbean.getUserId()) {
										isshowed = true;
									}
								}
								if (!isshowed) {
									mBeanList.add(newsbean);
								} else {
									// The flag is reset after each duplicate, so it marks only the
									// item just checked.
									isshowed = false;
								}
							}
							// The first load creates the adapter over mBeanList; later loads only
							// notify it.
							if (mAdapter == null) {
								mAdapter = new LivingListAdapter(getActivity(), mBeanList);
								lv.setAdapter(mAdapter);
								return;
							}
							// An empty mBeanList is not notified, so the adapter keeps its last
							// drawn state until new rows arrive.
							if (!mBeanList.isEmpty()) {
								mAdapter.notifyDataSetChanged();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		init();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, but onActivityCreated still runs init
		// again on the new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_homepage, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs on the first display right after onActivityCreated, so two page-1 requests are
		// sent, and each one clears and refills the lists.
		mPage.setPage(1);
		initData(mPage.getCurrentPage(), 1);
	}

}
