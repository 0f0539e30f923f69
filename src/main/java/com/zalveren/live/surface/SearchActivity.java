/*
 * Searches users by name and shows results page by page. Pressing enter starts a new search at
 * page 1. Scrolling flush to the bottom requests the next page, and any edit to the text clears
 * the list. SearchUser merges each page into dataList, skipping user ids already present. It keeps
 * the last non-empty page in searchArray to tell a fresh search from a repeated page or a new one.
 * loadingMore stops a second page load from starting while one is in flight. Tapping a row opens
 * OtherPersonActivity for that user.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.adapter.AttentionAndFansAdapter;
import com.zalveren.live.surface.dao.AttentionAndFansInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索用户
public class SearchActivity extends BaseActivity {
	EditText edtSearch = null;
	private TextView txtCancle=null;
	ListView listSearch = null;
	/**
	 * Shown in place of the list when a search yields nothing.
	 */
	View lyNoData=null;
	AttentionAndFansAdapter searchAdapter = null;
	/**
	 * 1-based page number put into the search URL; enter resets it to 1 and reaching the bottom
	 * advances it.
	 */
	int page = 1;
	ArrayList<AttentionAndFansInfo> dataList;
	/**
	 * Last non-empty page received for the current search; null means the next response is treated
	 * as a first page.
	 */
	JSONArray searchArray = null; 
	/**
	 * Set before a bottom-scroll request and cleared in onFinish, so only one page load runs at a
	 * time.
	 */
	private boolean loadingMore = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		init();
		
		//设置搜索事件
		edtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of enter is handled, so each press searches once; returning
				// false lets the event continue.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String name = edtSearch.getText().toString();
					// Input made only of spaces counts as empty: "  " becomes "", so the list is
					// cleared and no request is made.
					String nameTemp = name.replace(" ", "");
					if (name.isEmpty() || nameTemp.isEmpty()) {
						listSearch.setVisibility(View.VISIBLE);
						lyNoData.setVisibility(View.GONE);
						dataList.clear();
						searchAdapter.notifyDataSetChanged();
					} else {
						// Both are reset so the coming response is handled as the first page of a
						// new search.
						page = 1;
						searchArray = null;
						// The name is sent with its spaces kept; the space-stripped copy is used
						// only for the emptiness test.
						SearchUser(name);
					}
					
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}

		});
		
		//设置输入框事件，当输入删除完成就清空列表
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Every edit, including adding characters, clears the shown results; they reappear
				// only after the next enter.
				listSearch.setVisibility(View.VISIBLE);
				lyNoData.setVisibility(View.GONE);
				dataList.clear();
				searchAdapter.notifyDataSetChanged();				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
		
		txtCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();				
			}
		});
		
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into dataList, which backs the adapter.
				if (!dataList.isEmpty()) {
					Intent intent = new Intent(SearchActivity.this, OtherPersonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userid", dataList.get(position).getUserId());
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		listSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loading more needs the last item to be both the last visible row and flush with
				// the list's bottom edge. Each time this holds and no page is loading, page advances by one.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
		            // The last child is the bottom-most visible row; it is null when the list
		            // currently has no rows.
		            View lastItemView = (View) listSearch.getChildAt(listSearch.getChildCount() - 1);
		            if (lastItemView != null) {
			            int lastItemBottom = lastItemView.getBottom();
			            int listBottom = listSearch.getHeight();
			            if (lastItemBottom == listBottom) {
			                Log.d("ListView", "#####\u6eda\u52a8\u5230\u5e95\u90e8######");
			                
			                //滚动到底部 加载更多
			                String name = edtSearch.getText().toString();
							String nameTemp = name.replace(" ", "");
							if (name.isEmpty() || nameTemp.isEmpty()) {}
							else if (!loadingMore) {
			                    loadingMore = true;
			                    // page is advanced before the request, and SearchUser reads the
			                    // new value when it builds the URL.
			                    ++page;
			                    SearchUser(name);
							}
			            }
		            }	            
		        }
			}			
		});	
		
	}
	
	final void SearchUser(final String name) {
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();
		// The current page field and the cached token go into the request, so page must be set
		// before this call.
		HttpHelper.request(ApiUrls.searchUser(page,name), token, params, new JsonHttpResponseHandler() {

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
				// Cleared after success or failure alike, which lets the next scroll to the bottom
				// load again.
				loadingMore = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Responses with any other Code leave the list and views as they are.
					if (1 == response.getInt("Code")) {
						JSONArray keyWord = response.getJSONArray("Result");
	                    
						listSearch.setVisibility(View.VISIBLE);
						lyNoData.setVisibility(View.GONE);
						// An empty first page shows the no-data view instead of the list.
						if (searchArray == null && keyWord.length() == 0) {
							dataList.clear();
							listSearch.setVisibility(View.GONE);
							lyNoData.setVisibility(View.VISIBLE);
						}else{
							// A non-empty first page starts a fresh list and is remembered as the
							// last page.
							if (searchArray == null && keyWord.length() != 0) {
								dataList.clear();
								searchArray = keyWord;
							}else if(searchArray.toString().equals(keyWord.toString())){
								dataList.clear();
							}else if(searchArray != null && keyWord.length() != 0){
								searchArray = keyWord;
							}
							// Each incoming user is added only if its id is not already listed.
							// For example, with ids 5 and 8 shown and a page of 8 and 9, only 9 is
							// appended.
							for (int i = 0; i < keyWord.length(); ++i) {
								AttentionAndFansInfo data = new AttentionAndFansInfo(keyWord.getJSONObject(i));
								Boolean boo = false;
								for (AttentionAndFansInfo dataTemp : dataList) {
									if (dataTemp.getUserId() == data.getUserId()) {
										boo = true;
										break;
									}
								}
								if (!boo) {
									dataList.add(data);
								}
	
							}
							if (dataList.size() == 0) {
								dataList.clear();
								listSearch.setVisibility(View.GONE);
								lyNoData.setVisibility(View.VISIBLE);
							}
	
							// If the text was emptied while the request was in flight, the results
							// are dropped.
							if (edtSearch.getText().toString().isEmpty()) {
								dataList.clear();
							}
	
							searchAdapter.notifyDataSetChanged();	
						}
                        
		            }
				} catch (JSONException e) {
					// A parse error shows the no-data view with an empty list.
					dataList.clear();
					listSearch.setVisibility(View.GONE);
					lyNoData.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
		});
	}
	
	private void init() {
		edtSearch = (EditText) findViewById(R.id.edt_search);
		txtCancle=(TextView) findViewById(R.id.txt_cancle);
		listSearch = (ListView) findViewById(R.id.list_search);
		lyNoData=findViewById(R.id.ly_no_data);
		
		dataList = new ArrayList<AttentionAndFansInfo>();
		// After this point dataList is only cleared or appended to, never reassigned, and
		// notifyDataSetChanged is called after changes.
		searchAdapter = new AttentionAndFansAdapter(this, dataList);
		listSearch.setAdapter(searchAdapter);
	}
}
