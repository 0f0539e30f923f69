/*
 * A fragment showing three swipeable tabs of live streams: follow, hot and recent. Each tab is a
 * pull-to-refresh list or grid filled from paged JSON requests. onActivityCreated first places the
 * tab cursor, then builds the three page views in that order into viewList, which the inline
 * PagerAdapter serves by index. Every tab selection (a title tap, a swipe settling, or the initial
 * page) goes through setIndexView, which resizes the titles and reloads that tab from its first
 * page. The request handlers turn each Result entry into a RecentLivingInfo, skip user ids already
 * listed and notify the adapter; tapping an entry calls toLive.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshBase.OnRefreshListener2;
import happy.freshView.PullToRefreshGridView;
import happy.freshView.PullToRefreshListView;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.surface.adapter.LivingGridAdapter;
import com.zalveren.live.surface.adapter.OnToLiveListener;
import com.zalveren.live.surface.adapter.LivingListAdapter;
import happy.util.PixValue;
import com.zalveren.live.surface.dao.Page;
import com.zalveren.live.surface.dao.RecentLivingInfo;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.view.BannerListener;
import happy.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomepageFragment extends BaseFragment implements
		OnPageChangeListener, OnClickListener, OnToLiveListener {
	String TAG = "NewHomepageFragment";
	private View view;
	private ImageView cursor;
	/**
	 * Pixel width of the selected drawable, measured once in initCursorPos to center the cursor
	 * within a tab slot.
	 */
	private int bmpw = 0;
	private int offset = 0;
	private int currIndex = 0;
	int one, two;
	LayoutInflater inflater;
	private int curPosition;
	private int lastPosition;
	List<View> viewList;
	RelativeLayout mLayout;
	ViewPager pager;
	PagerAdapter pagerAdapter;
	TextView hotTxt, followTxt, recentTxt;
	List<TextView> titleviewList;
	SlideShowView slideShow;
	PullToRefreshListView hotListView;
	PullToRefreshListView followListView;
	PullToRefreshGridView recentGridView;
	/**
	 * Paging state for the hot tab, replaced by a new Page each time setIndexView selects the hot
	 * tab. The initial num of 1 does that during init, before either hot refresh handler can use
	 * it.
	 */
	Page mPage;
	/**
	 * Tab index the cursor currently sits at, used as the start of the next cursor animation.
	 */
	private int curIndex = 0;
	/**
	 * Becomes true once the banner has been added as a list header, so it is never added twice.
	 */
	Boolean needBanner = false;
	/**
	 * Page numbers for the follow and recent requests. They are reset to 1 on pull-down or tab
	 * selection and incremented on pull-up.
	 */
	int followPage = 1, recentPage = 1;
	ListView hotView;
	private ListView followView;
	private GridView recentView;
	List<RecentLivingInfo> hotList;
	List<RecentLivingInfo> followList;
	List<RecentLivingInfo> recentList;
	/**
	 * Hot entries whose stream has not ended. Cleared together with hotList when a first page
	 * loads.
	 */
	public List<RecentLivingInfo> livingHotList;
	LivingListAdapter hotAdapter;
	LivingListAdapter followAdapter;
	LivingGridAdapter recentAdapter;
	/**
	 * Last non-empty Result array for each tab. Null marks a fresh load, and its string form is
	 * compared with the next response to detect a repeated page.
	 */
	JSONArray recentArray = null;
	JSONArray followArray = null;

	View lyNoData;
	ImageView imageData;
	/**
	 * Width of one tab slot in pixels; the cursor moves by this amount per tab.
	 */
	private int tabWidth;
	private ImageView txtToLiving;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the addXView methods, which inflate the page views later from
		// onActivityCreated.
		this.inflater = inflater;
		View viewfm = inflater.inflate(R.layout.new_fm_homepage, container,
				false);
		return viewfm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		// initCursorPos must run before init, because init ends by selecting a page, and page
		// selection animates the cursor by tabWidth.
		initCursorPos();
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The follow tab is reloaded from page 1 every time the fragment resumes, but only when
		// isNetConnecting reports a connection.
		followPage = 1;
		followArray = null;
		if (isNetConnecting()) {
			getFollowLiving(followPage);
		}
	}

	private void init() {
		mLayout = (RelativeLayout) view.findViewById(R.id.mLayout);
		pager = (ViewPager) view.findViewById(R.id.id_viewpager);
		hotTxt = (TextView) view.findViewById(R.id.tv_live_hot);
		followTxt = (TextView) view.findViewById(R.id.tv_live_follow);
		recentTxt = (TextView) view.findViewById(R.id.tv_live_recent);
		searchBtn = (ImageView) view.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		viewList = new ArrayList<View>();

		// Same order as viewList (follow, hot, recent), so index i in setIndexView enlarges the
		// title of page i.
		titleviewList = new ArrayList<TextView>();
		titleviewList.add(followTxt);
		titleviewList.add(hotTxt);
		titleviewList.add(recentTxt);
		followTxt.setOnClickListener(this);
		hotTxt.setOnClickListener(this);
		recentTxt.setOnClickListener(this);

		// The call order fixes the pager positions: 0 follow, 1 hot, 2 recent. num, onClick and
		// setIndexView all rely on these indexes.
		addFollowView();
		addHotView();
		addRecentView();
		initPagerAdapter();
	}

	private void addFollowView() {
		// Inflated without a parent; the PagerAdapter attaches it to the pager in instantiateItem.
		View view = inflater.inflate(R.layout.view_follow, null);
		followListView = (PullToRefreshListView) view
				.findViewById(R.id.list_follow);
		lyNoData = view.findViewById(R.id.ly_no_attention_data);
		imageData = (ImageView) view.findViewById(R.id.image);
		txtToLiving = (ImageView) view.findViewById(R.id.txt_to_living);
		viewList.add(view);
		followView = followListView.getRefreshableView();
		followList = new ArrayList<RecentLivingInfo>();
		followAdapter = new LivingListAdapter(getActivity(), followList);
		followAdapter.setOnToLiveListener(this);
		followView.setAdapter(followAdapter);
		followListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing followArray makes the response handler treat the reply as a
						// fresh load.
						followPage = 1;
						followArray = null;
						getFollowLiving(followPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page is merged into followList by the response handler rather
						// than replacing it.
						followPage++;
						getFollowLiving(followPage);
					}
				});

		// switch to the "recent" tab
		txtToLiving.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 2 is the recent tab.
				num = 2;
				pager.setCurrentItem(num);
				setIndexView();
			}
		});
	}

	private void addHotView() {
		View view = inflater.inflate(R.layout.view_hot, null);
		hotListView = (PullToRefreshListView) view.findViewById(R.id.list_hot);
		hotView = hotListView.getRefreshableView();
		needBanner = false;
		slideShow = new SlideShowView(getActivity());
		slideShow.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, PixValue.dip.valueOf(105)));
		// add the banner as list header once, when it reports content
		slideShow.setBannerListener(new BannerListener() {
			@Override
			public void onListener(Boolean b) {
				// The banner listener may report several times; only the first true report adds
				// the header.
				if (b && !needBanner) {
					needBanner = true;
					hotView.addHeaderView(slideShow);
				}
			}
		});
		viewList.add(view);
		hotList = new ArrayList<RecentLivingInfo>();
		livingHotList = new ArrayList<RecentLivingInfo>();
		hotAdapter = new LivingListAdapter(getActivity(), hotList);
		hotAdapter.setOnToLiveListener(this);
		hotView.setAdapter(hotAdapter);
		hotListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (slideShow != null) {
					slideShow.reset();
				}
				// addPage 1 makes initData clear both hot lists before refilling them.
				mPage.setPage(1);
				initData(mPage.getCurrentPage(), 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// addPage 2 makes initData append this page to the existing hot list.
				mPage.addPage();
				System.out.println("page" + mPage.getCurrentPage());
				initData(mPage.getCurrentPage(), 2);
			}
		});
	}

	private void addRecentView() {
		View view = inflater.inflate(R.layout.view_recent, null);
		recentGridView = (PullToRefreshGridView) view
				.findViewById(R.id.gridview_live_recent);
		viewList.add(view);
		recentView = recentGridView.getRefreshableView();
		recentList = new ArrayList<RecentLivingInfo>();
		recentAdapter = new LivingGridAdapter(getActivity(), recentList);
		recentAdapter.setOnToLiveListener(this);
		recentView.setAdapter(recentAdapter);
		// Each grid item fades and slides in from the top-left when the grid lays out, as built by
		// getListAnim.
		recentView.setLayoutAnimation(getListAnim());
		recentGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				recentPage = 1;
				recentArray = null;
				getNewLiving(recentPage);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				recentPage++;
				getNewLiving(recentPage);
			}
		});
	}

	/**
	 * Fetches one page of the follow tab with the cached session key and merges it into
	 * followList. It shows the empty view when a fresh load or a reloaded first page has no
	 * entries.
	 */
	final void getFollowLiving(int page) {

		RequestParams param = new RequestParams();
		String session_id = CachePref.getKey();
		HttpHelper.get(ApiUrls.getFollowUrl(page), session_id, param,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onFinish() {
						// Runs after success or failure alike, so the refresh indicator always
						// stops.
						followListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only Code 1 replies are processed; any other code leaves the list
							// unchanged.
							if (response.getInt("Code") == 1) {
								lyNoData.setVisibility(View.GONE);
								followListView.setVisibility(View.VISIBLE);
								JSONArray array = response.optJSONArray("Result");

								// no result on a fresh load: show the empty view
								if (followArray == null
										&& (array == null || array.length() == 0)) {
									lyNoData.setVisibility(View.VISIBLE);
									followListView.setVisibility(View.GONE);
									// A follow count of 0 selects the cat_nopeople image; any
									// other count selects the cat image.
									if (UserInformation.getInstance()
											.getFollow() == 0) {
										imageData
												.setBackgroundResource(R.drawable.cat_nopeople);
									} else {
										imageData
												.setBackgroundResource(R.drawable.cat);
									}
								} else if (followArray != null
										&& (array == null || array.length() == 0)) {
									// An empty page beyond the first means there is no more data,
									// so the list is kept as it is.
									if (followPage == 1) {
										followList.clear();
										lyNoData.setVisibility(View.VISIBLE);
										followListView.setVisibility(View.GONE);
										if (UserInformation.getInstance()
												.getFollow() == 0) {
											imageData
													.setBackgroundResource(R.drawable.cat_nopeople);
										} else {
											imageData
													.setBackgroundResource(R.drawable.cat);
										}
									}
									followListView.onRefreshComplete();
									return;
								} else if (followArray == null
										&& array.length() != 0) {
									followList.clear();
									followAdapter.notifyDataSetChanged();
									followArray = array;
								} else if (followArray.toString().equals(
										array.toString())) {
									followList.clear();
								} else {
									if (followArray != null
											&& array.length() != 0) {
										followArray = array;
									}
								}
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										Boolean isExit = false;
										RecentLivingInfo curInfo = new RecentLivingInfo(
												array.getJSONObject(i));
										for (RecentLivingInfo info : followList) {
											if (info.getUserId() == curInfo
													.getUserId()) {
												isExit = true;
											}
										}
										// Entries are skipped when their user id is already listed
										// or their stream has ended.
										if (!isExit
												&& !curInfo.getIsEndLiveing()) {
											followList.add(curInfo);
										}
									}
								}

								// The adapter is notified only when entries exist; an empty result
								// is shown by the empty view instead.
								if (followList.size() != 0) {
									followAdapter.notifyDataSetChanged();
									followListView.onRefreshComplete();
								}


							}

						} catch (JSONException e) {
							followListView.onRefreshComplete();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						followListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						followListView.onRefreshComplete();
					}

				});

	}

	/**
	 * Builds the grid's item animation: a 300 ms fade-in combined with a 500 ms slide from one
	 * item-size up and left into place. Each item starts half the animation's duration after the
	 * previous one.
	 */
	private LayoutAnimationController getListAnim() {
		AnimationSet set = new AnimationSet(true);
		Animation bottom2local = new AlphaAnimation(0.0f, 1.0f);
		bottom2local.setDuration(300);
		set.addAnimation(bottom2local);

		bottom2local = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		bottom2local.setDuration(500);
		set.addAnimation(bottom2local);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}

	/**
	 * Fetches one page of the recent tab and merges it into recentList. It uses the same repeat
	 * detection as getFollowLiving, but keeps ended streams.
	 */
	final void getNewLiving(int page) {

		RequestParams param = new RequestParams();
		String session_id = CachePref.getKey();
		HttpHelper.get(ApiUrls.getNewUrl(page), session_id, param, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
				recentGridView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("Code") == 1) {
						JSONArray array = response.optJSONArray("Result");
						// A missing Result is treated as an empty array, so the branches below
						// never see null.
						if (array == null) {
							array = new JSONArray();
						}
						// On a fresh empty reply the grid is cleared and redrawn at once, because
						// the notify further down runs only for a non-empty list.
						if (recentArray == null
								&& (array == null || array.length() == 0)) {

							recentList.clear();
							recentAdapter.notifyDataSetChanged();
							recentGridView.onRefreshComplete();

						} else if (recentArray == null && array.length() != 0) {
							recentList.clear();
							recentArray = array;

						} else if (recentArray.toString().equals(
								array.toString())) {
							recentList.clear();

						} else if (recentArray != null && array.length() != 0) {
							recentArray = array;

						} else if (recentArray != null && array.length() == 0) {
							recentGridView.onRefreshComplete();

							ToastUtil.showResource(R.string.refresh_nomoredata);
							return;
						}
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Boolean isExit = false;
								RecentLivingInfo curInfo = new RecentLivingInfo(
										array.getJSONObject(i));
								for (RecentLivingInfo info : recentList) {
									if (info.getUserId() == curInfo.getUserId()) {
										isExit = true;
										// Stops at the first matching user id; that entry is not
										// added.
										break;
									}
								}
								if (!isExit) {
									recentList.add(curInfo);

								}

							}
						}

						if (recentList.size() != 0) {
							recentAdapter.notifyDataSetChanged();
							recentGridView.onRefreshComplete();
							
						}

					}

				} catch (JSONException e) {
					recentGridView.onRefreshComplete();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				recentGridView.onRefreshComplete();

			}

		});
	}

	int num = 1;
	private ImageView searchBtn = null;

	/**
	 * Example: if the screen is 1080 px wide and PixValue.dip.valueOf(70) gives 210, each slot is
	 * (1080-210)/3 = 290 px. With a 60 px bitmap, offset is (290-60)/2 = 115 and tabWidth is
	 * 2*115+60 = 290.
	 */
	private void initCursorPos() {
		cursor = (ImageView) view.findViewById(R.id.cursor);
		bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.selected)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// center the cursor bitmap within one of the three tabs
		int offset = ((screenW - PixValue.dip.valueOf(70)) / 3 - bmpw) / 2;
		this.offset = offset;
		// Shifting left by one doubles offset, adding the margin on both sides of the bitmap.
		tabWidth = (offset << 1) + bmpw;

		Matrix matrix = new Matrix();
		// The image matrix places the bitmap inside the first slot; onPageSelected's translation
		// is added on top of this.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	private void initPagerAdapter() {
		// The page views are created once and only added to or removed from the container, so each
		// tab keeps its list and scroll state while off screen.
		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList == null ? 0 : viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (viewList != null) {
					container.removeView(viewList.get(position));
				}
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (viewList == null) {
					return null;
				}
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

		};

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// num only holds 0 to 2 from the assignments shown; the modulo would wrap any larger
		// value.
		if (num > viewList.size()) {
			num = num % 3;
		}
		// Selects the starting tab (hot, since num starts at 1) and loads it directly through
		// setIndexView.
		pager.setCurrentItem(num);
		setIndexView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When a swipe or scroll starts settling, the target tab is already the current item, so
		// it is reloaded and remembered in num.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			setIndexView();
			num = pager.getCurrentItem();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Example: with tabWidth 290, moving from tab 1 to tab 2 slides the cursor from 290 to 580 px.
	 * fillAfter keeps it there until the next move.
	 */
	@Override
	public void onPageSelected(int pos) {
		lastPosition = curPosition;
		curPosition = pos;
		Animation animation = new TranslateAnimation(tabWidth * curIndex,
				pos * tabWidth, 0, 0);
		curIndex = pos;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}

	/**
	 * The current page's title gets text size 17 and the other titles 15. That page then reloads
	 * from its first page: follow and recent reset their page number and saved array, and hot gets
	 * a fresh Page whose addPage 1 clears the hot lists.
	 */
	public void setIndexView() {
		int currIndex = pager.getCurrentItem();
		for (int i = 0; i < titleviewList.size(); i++) {
			if (currIndex == i) {
				titleviewList.get(i).setTextSize(17);
			} else {
				titleviewList.get(i).setTextSize(15);
			}
		}
		if (currIndex == 0) {
			followPage = 1;
			followArray = null;
			getFollowLiving(followPage);
		} else if (currIndex == 1) {
			mPage = new Page();
			initData(mPage.getCurrentPage(), 1);
		} else if (currIndex == 2) {
			recentPage = 1;
			recentArray = null;
			getNewLiving(recentPage);
		}

	}

	@Override
	public void onClick(View v) {
		// Maps each title to its pager index: follow 0, hot 1, recent 2.
		if (v == hotTxt) {
			num = 1;
		} else if (v == followTxt) {
			num = 0;
		} else if (v == recentTxt) {
			num = 2;
		}
		pager.setCurrentItem(num);
		setIndexView();
	}

	/**
	 * Loads one page of the hot tab. page is the Page label, and addPage 1 replaces the lists
	 * while 2 appends to them.
	 */
	public void initData(String page, final int addPage) {

		RequestParams param = new RequestParams();
		String session_id = CachePref.getKey();
		HttpHelper.get(ApiUrls.getHotUrl(page), session_id, param,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onFinish() {
						Log.i("hck", "onFinish");
						hotListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response);
						if (response != null) {
							try {
								if (response.getInt("Code") == 1) {
									JSONArray jsonArray = response
											.getJSONArray("Result");
									if (addPage == 1) {
										hotList.clear();
										livingHotList.clear();
									}

									// no more data: step back to the previous page
									if (jsonArray.length() == 0) {
										if (!mPage.getCurrentPage().equals(
												"page2")
												&& !mPage.getCurrentPage()
														.equals("page1"))
											mPage.reducePage();
										System.out.println("page"
												+ mPage.getCurrentPage());
									}
									Boolean isExit = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject o = jsonArray
												.getJSONObject(i);
										RecentLivingInfo curInfo = new RecentLivingInfo(
												o);
										// livingHotList takes every live entry in the reply,
										// including ones hotList skips as duplicates.
										if (!curInfo.getIsEndLiveing()) {
											livingHotList.add(curInfo);
										}
										for (RecentLivingInfo info : hotList) {
											if (info.getUserId() == curInfo
													.getUserId()) {
												isExit = true;
											}
										}
										if (!isExit) {
											hotList.add(curInfo);

										} else {
											// Reset so the next entry's duplicate check starts
											// clear.
											isExit = false;
										}
									}

									if (hotAdapter == null) {
										hotAdapter = new LivingListAdapter(
												getActivity(),
												hotList);
										hotAdapter.setOnToLiveListener(NewHomepageFragment.this);
										hotView.setAdapter(hotAdapter);
										return;
									}
									if (!hotList.isEmpty()) {
										hotAdapter.notifyDataSetChanged();
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						hotListView.onRefreshComplete();
					}

				});
	}



	@Override
	public void toLive(RecentLivingInfo livingInfo) {
		// Any running activity whose name contains LiveShow is finished first, then a new one is
		// opened for the chosen stream.
		if (LiveApplication.findActivityByNameContaining("LiveShow") != null) {
			LiveApplication.findActivityByNameContaining("LiveShow").finish();
		}
		// The chosen stream's user id, nickname and head image go into static AVConfig fields
		// before LiveShow starts with isAnchor set to false.
		AVConfig.peerid = livingInfo.getUserId();
		AVConfig.NikeName = livingInfo.getNickName();
		AVConfig.peerHeadImg = livingInfo.getHeadImg();
		Intent intent = new Intent(getActivity(), LiveShow.class);
		intent.putExtra("isAnchor", false);
		startActivity(intent);
	}
}
