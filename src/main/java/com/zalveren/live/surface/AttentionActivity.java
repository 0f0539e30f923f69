/*
 * Shows the users the signed-in user follows, loaded page by page from the attention-list API into
 * a pull-to-refresh list. onCreate reads the user id, builds the views, then loads page 1.
 * Pull-down reloads page 1 and pull-up asks for the next page. Every response merges into the
 * shared mListItems, which the adapter renders. Tapping a row opens OtherPersonActivity for that
 * user, and a result that asks for a refresh reloads from page 1.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import happy.util.LogUtil;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AttentionActivity extends BaseActivity{
	private ListView mListView;
	private View lyPic;
	/**
	 * Id of the signed-in user, read once in onCreate; a value of zero or below blocks loading.
	 */
	private int uid;
	PullToRefreshListView mPullRefreshListView = null;
	AttentionAndFansAdapter freshListViewAdapter;
	ArrayList<AttentionAndFansInfo> mListItems;
	/**
	 * Last page requested; it is raised before a pull-up request and lowered again when that
	 * request brings nothing.
	 */
	int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_attention);
		uid = UserInformation.getInstance().getUserId();
		initView();
		// initView must come first, because initData calls showEmptyText, which uses
		// mPullRefreshListView and lyPic set there.
		initData();
	}
	private void initData(){
		// Loading needs a positive user id and a nonzero session id; otherwise only the no-data
		// view is shown and no request is sent.
		if (uid > 0 && HttpHelper.sessionId != 0) {
			showEmptyText(false);
			this.page = 1;
			getData();
		} else {
			showEmptyText(true);
		}
	}
	private void initView(){
		this.setTitle(R.string.person_attention, 0);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.attention_pull_refresh_List);
		mListView = mPullRefreshListView.getRefreshableView();
		// The adapter keeps this same list object, so edits to mListItems followed by
		// notifyDataSetChanged show without a new adapter.
		mListItems = new ArrayList<AttentionAndFansInfo>();
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
	    textView.setText("");
		mPullRefreshListView.setEmptyView(textView);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		freshListViewAdapter = new AttentionAndFansAdapter(AttentionActivity.this, mListItems);
		mListView.setAdapter(freshListViewAdapter);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getData();

			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!mListItems.isEmpty()){
					Intent intent = new Intent(AttentionActivity.this, OtherPersonActivity.class);
					Bundle bundle = new Bundle();
					// The click position is reduced by one before indexing mListItems, so position
					// 1 maps to the first followed user.
					bundle.putInt("userid", mListItems.get(position-1).getUserId());
					intent.putExtra("bundle", bundle);
					// Request code 1; onActivityResult reloads when result code 1 comes back with
					// a bundle whose fresh flag is true.
					startActivityForResult(intent, 1);
				}
			}
		});
		lyPic = (View)findViewById(R.id.no_data);
	}
	
	final void showEmptyText(boolean is) {
		if (is) {
			mPullRefreshListView.setVisibility(View.GONE);
			lyPic.setVisibility(View.VISIBLE);
		} else {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			lyPic.setVisibility(View.GONE);
		}
	}
	@Override
	public void finish(){
		Intent intent = new Intent();
		intent.putExtra("fargment", "person");
		// Every call to finish returns result code 3 with the fargment extra set to person.
		setResult(3, intent);
		super.finish();
	}
	
	public void getData(){
		RequestParams param = new RequestParams();
		String url = CachePref.getKey();
		HttpHelper.requestWithParams(ApiUrls.getAttentionListUrl(uid,page), url, param, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.optInt("Code") == 1) {
						JSONArray resultArray = response.optJSONArray("Result");
						if (resultArray != null && resultArray.length() > 0){
							// A non-empty page 1 replaces the list; later pages append to it.
							if (page == 1) {
								mListItems.clear();
							}
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObject = resultArray.optJSONObject(i);
								Boolean findflag= false; 
								AttentionAndFansInfo bean =  new AttentionAndFansInfo(resultObject);
								for (AttentionAndFansInfo info:mListItems) {
									if(info.getUserId() == bean.getUserId()){
										findflag = true;
										break;
									}
								}
								// An entry is skipped when its object is null, its Userid is not
								// positive, or its user id is already listed. For example, if page
								// 2 repeats user 42 from page 1, that entry is dropped.
								if(resultObject != null && resultObject.optInt("Userid") > 0 && !findflag) {
									mListItems.add(new AttentionAndFansInfo(resultObject));
								}
							}
							if (mListItems.isEmpty()) {
								showEmptyText(true);
							} else {
								if (freshListViewAdapter == null) {
									freshListViewAdapter = new AttentionAndFansAdapter(AttentionActivity.this, mListItems);
								} else {
									freshListViewAdapter.notifyDataSetChanged();
								}
								mPullRefreshListView.onRefreshComplete();
							}

						}else{
							// An empty or missing Result array on page 1 clears any earlier rows.
							if(page == 1 && !mListItems.isEmpty()){
								mListItems.clear();
								freshListViewAdapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}
							if(mListItems.isEmpty()){
								showEmptyText(true);
							}
							// An empty later page means there is no more data. page drops back,
							// for example from 3 to 2, so the next pull-up asks for page 3 again,
							// and a toast reports it.
							if(page>1){
								page--;
								mPullRefreshListView.onRefreshComplete();
								ToastUtil.showResource(R.string.refresh_nomoredata);
							}
		    			}
				  } else {
					// A Code other than 1 also rolls back a pull-up page and leaves the listed
					// items as they are.
					if (page > 1) {
						page--;
					}
					mPullRefreshListView.onRefreshComplete();
				  }
				} catch (Exception e) {
					LogUtil.logException(e); 
				} 
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A network failure rolls the page back the same way; with nothing listed the
				// no-data view replaces the list.
				if (page > 1) {
					page--;
				}
				if (mListItems.isEmpty()) {
					showEmptyText(true);
				}else {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && data!=null) {
			Bundle bundle = data.getBundleExtra("bundle");
			if(bundle!=null){
				// Only a fresh flag set to true reloads, starting again from page 1 through
				// initData.
				if (bundle.containsKey("fresh")) {
					boolean getdata = bundle.getBoolean("fresh");
					if (getdata) {
						//刷新获取数据
						initData();
					}
				}
			}
		}
	}
}
