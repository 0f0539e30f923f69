/*
 * Shows the charm-contribution ranking for one host, whose id arrives in the "hostidx" intent
 * extra. Two tabs set rangeType to 0 or 1 and reload. loadRankList puts the first three users into
 * topThreeItems, which is drawn as a RankTopThree header, and the rest into rankItems behind the
 * RecyclerView adapter. The same response sets the own-rank line and the visibility toggle.
 * toggleHidden asks the server to flip that visibility and reloads on success. onCreate runs
 * initView, initData and bindListeners in that order, because the adapters and first load need the
 * views and the listeners need the adapter.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.HallRankInfo;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.CommonAdapter;
import happy.view.CommonAdapterNew;
import happy.view.CommonViewHolder;
import happy.view.LevelView;
import happy.view.RankTopThree;
import happy.util.DeviceInfo;
import happy.util.LogUtil;
import happy.util.Throttle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魅力贡献榜
 */
public class RoomRankingListActivity extends BaseActivity implements
        View.OnClickListener {
    private RecyclerView rankView;
    private CommonAdapterNew adapter;
    private CommonAdapter<HallRankInfo> listAdapter;
    /**
     * loadRankList clears and refills this list in place, then calls notifyDataSetChanged.
     */
    private final List<HallRankInfo> rankItems = new ArrayList();
    private TextView footerView;
    private boolean footerAdded = false;
    /**
     * Holds the tab position, 0 or 1. Both requests send it inverted: 0 is sent as 1, and any
     * other value as 0.
     */
    private int rangeType = 0;
    private RankTopThree topThreeView = null;
    private final List<HallRankInfo> topThreeItems = new ArrayList();
    private TextView ownRankView;
    private String hostIdx;
    private View emptyView;
    /**
     * Parsed from the string "myrank" on each successful load and reset to 0 on a tab change. Zero
     * is treated as having no rank.
     */
    private int myRank;
    private ImageView toggleView;
    private boolean hidden;

    private TabLayout rangeTabs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rank_list);
        initView();
        initData();
        bindListeners();
    }

    /**
     * Clears the old range's rank and restores the hint text before the request, so the previous
     * tab's rank is not shown while the new load is pending.
     */
    private void selectRange(int type) {
        rangeType = type;
        myRank = 0;
        ownRankView.setText(R.string.rank_send_gift_up);
        loadRankList();
    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onResume();
    }

    private void addfooter() {
        footerView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = DeviceInfo.dpToPx(55);
        footerView.setLayoutParams(params);
        footerAdded = true;
    }


    private void bindListeners() {
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Throttle.isThrottled(1000) rejects show a toast and send no request.
                if (Throttle.isThrottled(1000)) {
                    ToastUtil.showResource(R.string.frequent_operation);
                    return;
                }

                toggleHidden();
            }
        });

        //item点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the profile of the tapped entry, using the user idx taken from the
                // adapter's data at that position.
                Intent myIntent = new Intent(RoomRankingListActivity.this, OtherPersonInfoActivity.class);
                myIntent.putExtra("uid", ((HallRankInfo) adapter.getData().get(position)).getUseridx());
                startActivity(myIntent);
            }
        });

        rangeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 are ignored. Reselecting the current tab does
                // nothing, so it does not reload.
                switch (tab.getPosition()) {
                    case 0:
                        LogUtil.debug(TAG, "选中日榜");
                        selectRange(0);
                        break;
                    case 1:
                        LogUtil.debug(TAG, "选中总榜");
                        selectRange(1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void toggleHidden() {
        RequestParams params = new RequestParams();
        // Sends the current user id, hostIdx and the inverted range flag along with the live key.
        String httpUrl = ApiUrls.getToggleLovelinessUrl(AppStatus.m_UserInfo.GetID(), hostIdx, rangeType == 0 ? 1 : 0);
        String Livekey = LiveSettings.getLiveKey();
        LogUtil.info("===" + AppStatus.m_UserInfo.GetID() + "=====" + hostIdx);
        HttpHelper.httpGetWithParams(httpUrl, Livekey, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject r) {
                super.onSuccess(statusCode, headers, r);
                LogUtil.info("=====r====" + r);
                try {
                    // Only a "1" code triggers a reload, which redraws the own-rank text and
                    // toggle icon from fresh server state. Other codes and failures leave the
                    // screen as it was.
                    if ("1".equals(r.getString("code"))) {
                        loadRankList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    private void initData() {
        // If the extra is absent this is null, and that value goes into both URLs.
        hostIdx = getIntent().getStringExtra("hostidx");
        adapter = new CommonAdapterNew(this);
        adapter.setNewData(rankItems);

        // Binds room_rank_list_item rows for the older list adapter. Each row's tag carries the
        // user idx so its click handler can open that profile.
        listAdapter = new CommonAdapter<HallRankInfo>(this, rankItems, R.layout.room_rank_list_item) {
            @Override
            public void convert(CommonViewHolder holder, HallRankInfo item) {

                RelativeLayout mRlRank = holder.findView(R.id.rl_rank);
                LinearLayout mLlRank = holder.findView(R.id.ll_rank);
                mRlRank.setVisibility(View.VISIBLE);
                mLlRank.setVisibility(View.GONE);
                ViewGroup.LayoutParams setLayoutParams = mRlRank.getLayoutParams();
                // Fixes the row height at 70dp, because the same layout hides ll_rank and shows
                // only rl_rank.
                setLayoutParams.height = DeviceInfo.dpToPx(70);
                mRlRank.setLayoutParams(setLayoutParams);

                holder.setText2(R.id.tv_rank, String.valueOf(item.getRank()));
                holder.setText2(R.id.tv_nick_name, item.getNickname());
                // A positive cutelevel gets the special-id label and its own colour, falling back
                // to rank_id_color when that colour is 0. Any other level gets the plain "ID:"
                // prefix in the default colour.
                if (item.getCutelevel() > 0) {
                    holder.setText2(R.id.tv_id, getString(R.string.person_beautiful_id) + item.getUseridx());
                    if (item.getCutecolor() != 0)
                        holder.setTextColor2(R.id.tv_id, item.getCutecolor());
                    else
                        holder.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                } else {
                    holder.setText2(R.id.tv_id, "ID:" + item.getUseridx());
                    holder.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                }

                holder.setText2(R.id.tv_loveness,
                        getString(R.string.rank_charm_value) + Utility.formatNumberFixed(RoomRankingListActivity.this, item.getLoveliness()));
                // Only the string "1" shows the male icon; every other value, null included, shows
                // the female one.
                if ("1".equals(item.getSex())) {
                    holder.setImageResource2(R.id.img_sex, R.drawable.profile_male);
                } else {
                    holder.setImageResource2(R.id.img_sex, R.drawable.profile_female);
                }
                LevelView levelView = holder.findView(R.id.levelview);
                levelView.setLevelInfo(item.getLevel(), item.getConsumptionLevel());
                holder.setImageUrl(R.id.image_head, item.getHeadimg(),
                        DeviceInfo.dpToPx(49), DeviceInfo.dpToPx(49));

                mRlRank.setTag(item.getUseridx());
                mRlRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RoomRankingListActivity.this, OtherPersonInfoActivity.class);
                        intent.putExtra("uid", (Integer) v.getTag());
                        startActivity(intent);
                    }
                });
            }
        };
        // The RecyclerView is bound to adapter, not listAdapter, and the header is drawn before
        // any data has arrived.
        rankView.setAdapter(adapter);
        topThreeView.update(0);
        loadRankList();
    }

    private void initView() {
        rankView = (RecyclerView) findViewById(R.id.rcy_rank);
        rankView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rangeTabs = (TabLayout) findViewById(R.id.tl_room_range);

        toggleView = (ImageView) findViewById(R.id.img_toggle);
        ownRankView = (TextView) findViewById(R.id.tv_own_rank);
        emptyView = findViewById(R.id.rl_nodata);
        RelativeLayout mRlBlow = (RelativeLayout) findViewById(R.id.rl_buttom_bar);

        setTitle(getString(R.string.charm_contribution));
        topThreeView = new RankTopThree(this);
        // The view is given topThreeItems, the same list object that loadRankList clears and
        // refills before each topThreeView.update call.
        topThreeView.setData(topThreeItems, R.layout.rank_top_three);
    }

    /**
     * Removes the entry whose rank equals myRank and moves every later rank up by one. With myRank
     * 5 and ranks 4,5,6,7, the 5 is removed and the next item, now at the same index, is lowered
     * to 5 at once, because the loop has moved past that index. The 7 then becomes 6, giving
     * 4,5,6.
     */
    public void hiddenOwnRank() {
        for (int i = 0; i < rankItems.size(); i++) {
            HallRankInfo item = rankItems.get(i);
            if (item.getRank() == myRank || item.getRank() > myRank) {
                if (myRank == item.getRank()) {
                    rankItems.remove(i);
                    if (i < rankItems.size()) {
                        HallRankInfo nextItem = rankItems.get(i);
                        nextItem.setRank(nextItem.getRank() - 1);
                    }
                } else {
                    item.setRank(item.getRank() - 1);
                }
            }
            // The list adapter's contents are rebuilt on every pass, keeping at most the number of
            // rows it held before.
            int size = listAdapter.getList().size();
            listAdapter.getList().clear();
            if (size > rankItems.size()) {
                listAdapter.getList().addAll(rankItems);
            } else {
                listAdapter.getList().addAll(rankItems.subList(0, size));
            }
        }
    }

    private void loadRankList() {
        String Livekey = LiveSettings.getLiveKey();
        RequestParams params = new RequestParams();
        LogUtil.info("==i=" + AppStatus.m_UserInfo.GetID());
        String httpUrl = ApiUrls.getLovelinessRanksUrl(AppStatus.m_UserInfo.GetID(), rangeType == 0 ? 1 : 0, hostIdx);
        HttpHelper.httpGetWithParams(httpUrl, Livekey, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject r) {

                        super.onSuccess(statusCode, headers, r);
                        LogUtil.info("================" + r);
                        try {
                            JSONObject data = r.getJSONObject("data");
                            // "data" is read before the code is checked. If it is missing, the
                            // JSONException handler shows the empty view instead.
                            int code = r.getInt("code");
                            // Any other code leaves the lists, the own-rank text and the toggle
                            // exactly as they were.
                            if (code == 1) {
                                if (footerAdded) {
                                    footerAdded = false;
                                }
                                hidden = data.getBoolean("ishidden");
                                myRank = Integer.parseInt(data.getString("myrank"));
                                // A hidden rank takes priority. A visible rank is shown only for
                                // 1..100. Any other value shows the send-gift hint and hides the
                                // toggle; the other branches show it.
                                toggleView.setVisibility(View.VISIBLE);
                                if (hidden) {
                                    ownRankView.setText(R.string.hide_your_rank);
                                    toggleView.setImageResource(R.drawable.btn_ranking_off);
                                } else if (myRank <= 100 && myRank != 0) {
                                    ownRankView.setText(getString(R.string.my_ranking,
                                            myRank));
                                    toggleView.setImageResource(R.drawable.btn_ranking_on);
                                } else {
                                    ownRankView.setText(R.string.rank_send_gift_up);
                                    toggleView.setVisibility(View.GONE);
                                }
                                JSONArray arrays = data.getJSONArray("users");
                                // With fewer than three users the method returns before clearing,
                                // so the previous rows stay in both lists behind the empty view.
                                if (arrays.length() < 3) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    rankView.setVisibility(View.GONE);
                                    return;
                                }
                                topThreeItems.clear();
                                rankItems.clear();
                                emptyView.setVisibility(View.GONE);
                                rankView.setVisibility(View.VISIBLE);
                                // The first three entries feed the header and the rest go to the
                                // list. Ten users, for example, give three header entries and
                                // seven rows.
                                for (int i = 0; i < 3; i++) {
                                    HallRankInfo item = new HallRankInfo(arrays.getJSONObject(i));
                                    topThreeItems.add(item);
                                }
                                for (int i = 3; i < arrays.length(); i++) {
                                    HallRankInfo item = new HallRankInfo(arrays.getJSONObject(i));
                                    rankItems.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                topThreeView.update(0);

                                // Removes the header added by an earlier load so repeated loads do
                                // not stack a second top-three header.
                                if (adapter.getHeaderLayoutCount() > 0) {
                                    adapter.removeAllHeaderView();
                                }
                                adapter.addHeaderView(topThreeView);
                                addfooter();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing or mistyped field shows the empty view but does not clear
                            // the lists.
                            emptyView.setVisibility(View.VISIBLE);
                            rankView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        LogUtil.info("a", "=======" + responseString);
                        // Network or parse failures only swap in the empty view; the lists keep
                        // their last data.
                        emptyView.setVisibility(View.VISIBLE);
                        rankView.setVisibility(View.GONE);
                    }

                    public void onStart() {
                        super.onStart();
                    }

                });
    }

}
