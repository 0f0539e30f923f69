/*
 * Shows a gift ranking screen: a horizontal strip of week-star tabs with an underline indicator,
 * above a list whose header shows the top three entries. onCreate reads the starting tab index,
 * builds the views, installs listeners and then requests the tab list. When the tab list arrives,
 * the starting tab is selected and its ranking is requested, and every later tab click requests
 * that tab's ranking again. selectedWeekIndex, WeekLastOffset and isAnimating are shared by the
 * click handler, the scroll listener and the animation code, so the underline's position stays
 * consistent between them. Both requests switch between the list and the no-data view depending on
 * the result.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalveren.live.R;

import com.nineoldandroids.view.ViewHelper;
import happy.entity.HallRankInfo;
import happy.entity.WeekStarInfo;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.ViewUtil;
import happy.view.CommonAdapter;
import happy.view.CommonViewHolder;
import happy.view.GiftTabAdapter;
import happy.view.LevelView;
import happy.view.RankTopThree;
import happy.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifRankActivity extends BaseActivity {

    private RecyclerView rankTabView;
    private View weekStarLine;
    private PullToRefreshListView rankListView;
    private View noDataView;
    private RelativeLayout giftRankLayout;
    /**
     * Tab position to select once the tab list loads, taken from the "gif_id" intent extra (0 if
     * absent); it is used as an index into weekStarList, so it must be smaller than that list's
     * size.
     */
    private int gifId = 0;
    private GiftTabAdapter giftTabAdapter;
    private LinearLayoutManager tabLayoutManager;
    /**
     * Shared with giftTabAdapter; refilled in place by requestWeekStart, followed by
     * notifyDataSetChanged.
     */
    private List<WeekStarInfo> weekStarList = new ArrayList<>();
    private RankTopThree topThreeView;
    /**
     * Shared with topThreeView through setData; on a refresh it receives the entries ranked 1 to
     * 3.
     */
    private List<HallRankInfo> topThreeList = new ArrayList<>();
    /**
     * Backs rankAdapter: entries outside ranks 1 to 3 on a refresh, and every entry on an appended
     * page.
     */
    private List<HallRankInfo> rankList = new ArrayList<>();
    private CommonAdapter<HallRankInfo> rankAdapter;
    /**
     * Per-tab step in pixels for the underline, copied from the adapter's with value in
     * setupRankList.
     */
    private int itemWidth;
    /**
     * Only ever lowered with Math.min in the scroll listener, so starting from 0 it keeps the
     * smallest x seen for the first visible tab, never above 0.
     */
    float itemMax = 0;
    private int selectedWeekIndex = 0;
    /**
     * Current translationX of the underline; written by both the scroll listener and
     * createWeekAnimator so each starts from where the other left it.
     */
    float WeekLastOffset = 0;
    boolean WeekFirst = true;
    /**
     * The selected tab's x on the first scroll event where it was laid out (WeekFirst then becomes
     * false); later offsets are measured from this baseline.
     */
    float WeekLastViewOffset = 0;
    //记录是否正在执行动画
    private boolean isAnimating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_rank);
        // initView must run first, because it creates giftTabAdapter, which setupListeners and
        // setupRankList both use.
        gifId = getIntent().getIntExtra("gif_id", 0);
        initView();
        setupListeners();
        setupRankList();
    }

    private void initView() {
        super.setTitle(R.string.rank_list, 0);
        rankTabView = (RecyclerView) findViewById(R.id.rv_rank_tab);
        weekStarLine = findViewById(R.id.tv_week_star_line);
        rankListView = (PullToRefreshListView) findViewById(R.id.rlv_ranking_list);
        noDataView = findViewById(R.id.rl_nodata);
        giftRankLayout = (RelativeLayout) findViewById(R.id.rl_tab_gift_rank);
        giftTabAdapter = new GiftTabAdapter(this, weekStarList);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                .WRAP_CONTENT);
        // The underline is as wide as one tab (the adapter's with value), 1.5dp tall, and pinned
        // to the bottom of its parent.
        lp.width = (int) giftTabAdapter.with;
        lp.height = DeviceInfo.dpToPx(1.5f);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        weekStarLine.setLayoutParams(lp);
        topThreeView = new RankTopThree(this);
        // The view is not on screen yet; setupRankList adds it as the list header.
        topThreeView.setData(topThreeList, R.layout.rank_top_three);
        // Pulling is disabled, but the request code still calls onRefreshComplete after each
        // result.
        rankListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void setupRankList() {
        setupLayoutManager();
        // Read here because giftTabAdapter exists only after initView.
        itemWidth = (int) giftTabAdapter.with;
        rankAdapter = new CommonAdapter<HallRankInfo>(this, rankList, R.layout.hall_rank_list_item) {

            @Override
            public void convert(CommonViewHolder holder, final HallRankInfo info) {
                RelativeLayout rl = (RelativeLayout) holder.findView(R.id.rl_rank);
                rl.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = rl.getLayoutParams();
                // Each bind forces the row to 70dp.
                params.height = DeviceInfo.dpToPx(70);
                rl.setLayoutParams(params);
                holder.setText2(R.id.tv_rank, String.valueOf(info.getRank()));
                holder.setText2(R.id.tv_nick_name, info.getNickname());
                // A positive cutelevel adds the string-resource prefix to the id and uses the
                // entry's own colour when non-zero; otherwise the id is shown as "ID:" plus the
                // number in the default colour.
                if (info.getCutelevel() > 0) {
                    holder.setText2(R.id.tv_id, getString(R.string.person_beautiful_id) + info.getUseridx());
                    if (info.getCutecolor() != 0) {
                        holder.setTextColor2(R.id.tv_id, info.getCutecolor());
                    } else {
                        holder.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                    }
                } else {
                    holder.setText2(R.id.tv_id, "ID:" + info.getUseridx());
                    holder.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                }
                holder.setText2(R.id.tv_loveness, getString(R.string.rank_amount) + Utility.formatNumberFixed(GifRankActivity.this, info.getLoveliness()));
                // Only the exact string "1" selects the male icon; any other value, null included,
                // shows the female icon.
                if ("1".equals(info.getSex())) {
                    holder.setImageResource2(R.id.img_sex, R.drawable.profile_male);
                } else {
                    holder.setImageResource2(R.id.img_sex, R.drawable.profile_female);
                }
                LevelView levelView = (LevelView) holder.findView(R.id.levelview);
                levelView.setLevelInfo(info.getLevel(), info.getConsumptionLevel());
                // A relative path gets the upload root prepended and is written back into the
                // entry, so the next bind sees an http(s) URL and does not prefix it again.
                if (!info.getHeadimg().startsWith("http:") && !info.getHeadimg().startsWith("https:")) {
                    info.setHeadimg(ApiUrls.getUploadRoot() + info.getHeadimg());
                }
                holder.setImageUrl(R.id.image_head, info.getHeadimg(), DeviceInfo.dpToPx(49), DeviceInfo.dpToPx(49));
                // The user index stored as the tag is read back in onClick and passed as the "uid"
                // extra.
                rl.setTag(info.getUseridx());
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GifRankActivity.this, OtherPersonInfoActivity.class);
                        intent.putExtra("uid", (Integer) v.getTag());
                        startActivity(intent);
                    }
                });
            }
        };
        rankListView.setAdapter(rankAdapter);
        // The top-three view becomes the first list row, so list position 0 is that header.
        rankListView.getRefreshableView().addHeaderView(topThreeView);
        // Starts the load chain: tab list first, then the selected tab's ranking.
        requestWeekStart();
    }

    private void setupLayoutManager() {
        tabLayoutManager = new LinearLayoutManager(this);
        tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rankTabView.setLayoutManager(tabLayoutManager);
        rankTabView.setAdapter(giftTabAdapter);
    }

    private void setupListeners() {
        giftTabAdapter.setOnItemClickListener(new GiftTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder mlastViewHodler, WeekStarInfo info, int position) {
                // Clicks are dropped while the underline animates, so WeekLastOffset is not moved
                // twice from the same starting point.
                if (isAnimating) {
                    return;
                }
                // Clears the selection on both the previous holder and the previous entry at
                // selectedWeekIndex before marking the new one.
                if (giftTabAdapter.mlastViewHodler != null) {
                    ((GiftTabAdapter.WeekStarViewHolder) giftTabAdapter.mlastViewHodler).weekStarText.setSelected(false);
                    weekStarList.get(selectedWeekIndex).setSelect(false);
                }
                ((GiftTabAdapter.WeekStarViewHolder) mlastViewHodler).weekStarText.setSelected(true);
                info.setSelect(true);
                // The underline animates only if the previously selected tab is still laid out;
                // otherwise it keeps the offset set by the scroll listener.
                Object obj = tabLayoutManager.findViewByPosition(selectedWeekIndex);
                //只有上一个选中的条目仍在布局中时才移动指示线
                if (obj != null) {
                    ObjectAnimator[] ofAnimators = new ObjectAnimator[1];
                    ofAnimators[0] = createWeekAnimator(position);
                    animatorSet(ofAnimators);
                }
                // Updated only after createWeekAnimator, which needs the old selectedWeekIndex to
                // work out the distance.
                giftTabAdapter.mlastViewHodler = mlastViewHodler;
                selectedWeekIndex = position;
                requestRank(ApiUrls.getTopListUrl(info.getId()), true);
            }
        });
        rankTabView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View view = tabLayoutManager.getChildAt(0);
                if (view != null) {
                    // While the selected tab is visible, the underline follows it: with a baseline
                    // x of 100 and a current x of 40, the translation becomes -60.
                    if (tabLayoutManager.findViewByPosition(selectedWeekIndex) != null) {
                        if (WeekFirst) {
                            WeekLastViewOffset = tabLayoutManager.findViewByPosition(selectedWeekIndex).getX();
                            WeekFirst = false;
                        }
                        WeekLastOffset = tabLayoutManager.findViewByPosition(selectedWeekIndex).getX() -
                                WeekLastViewOffset;
                        ViewHelper.setTranslationX(weekStarLine, WeekLastOffset);
                    } else {
                        // When the selected tab is scrolled out of view, the underline is parked
                        // at -2 times the adapter's with value, negated under right-to-left
                        // layout.
                        WeekLastOffset = ViewUtil.negateIfRtl(-2 * giftTabAdapter.with);
                        ViewHelper.setTranslationX(weekStarLine, WeekLastOffset);
                    }
                    itemMax = Math.min(itemMax, view.getX());
                }
            }
        });
    }

    /**
     * Plays all given animators together over 400 ms; isAnimating changes only in onAnimationStart
     * and onAnimationEnd.
     */
    public void animatorSet(ObjectAnimator... ofAnimators) {
        AnimatorSet set = new AnimatorSet();
        if (!set.isRunning()) {
            for (int i = 0; i < ofAnimators.length; i++) {
                set.play(ofAnimators[i]);
            }
            set.setDuration(400L);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            set.start();
        }
    }

    /**
     * Animates the view's translationX property from oldX to newX.
     */
    public ObjectAnimator getTransltionAnimator(View view, float oldX, float newX) {
        return ObjectAnimator.ofFloat(view, "translationX", oldX, newX);
    }

    /**
     * grand is the full request URL; isRefresh true replaces both lists and the header, false
     * appends every entry to rankList.
     */
    public void requestRank(String grand, final boolean isRefresh) {
        String key = LiveSettings.getLiveKey();
        RequestParams params = new RequestParams();
        HttpHelper.httpGetWithParams(grand, key, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    // Any other code leaves the screen as it is and does not call
                    // onRefreshComplete.
                    if (code == 1 ) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("DataList");
                        if (jsonArray.length() > 0) {
                            noDataView.setVisibility(View.GONE);
                            rankListView.setVisibility(View.VISIBLE);
                            if (isRefresh) {
                                rankList.clear();
                                topThreeList.clear();
                                // A refresh with only one or two entries shows the no-data view
                                // and returns before notifyDataSetChanged, even though both lists
                                // were just cleared.
                                if (jsonArray.length() < 3) {
                                    rankListView.onRefreshComplete();
                                    noDataView.setVisibility(View.VISIBLE);
                                    rankListView.setVisibility(View.GONE);
                                    return;
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HallRankInfo info = new HallRankInfo(jsonArray.getJSONObject(i));
                                        // Ranks 1 to 3 go to the header and everything else to the
                                        // list: ranks 1 to 5 give three header entries and two
                                        // list rows.
                                        if (info.getRank() > 0 && info.getRank() <= 3) {
                                            topThreeList.add(info);
                                        } else {
                                            rankList.add(info);
                                        }
                                    }
                                }
                            } else {
                                // Appended pages go entirely to rankList, whatever their rank.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HallRankInfo info = new HallRankInfo(jsonArray.getJSONObject(i));
                                    rankList.add(info);
                                }
                            }

                            // Scrolls back to the header and redraws the top three after a
                            // refresh.
                            if (rankAdapter != null && isRefresh) {
                                rankListView.getRefreshableView().smoothScrollToPosition(0);
                                topThreeView.update(3);
                            }
                        } else {
                            if (isRefresh) {
                                noDataView.setVisibility(View.VISIBLE);
                                rankListView.setVisibility(View.GONE);
                            } else {
                                ToastUtil.showResource(R.string.no_more_rank_tip);
                            }
                        }
                        // Also runs after an empty refresh, so the header redraws from the cleared
                        // list.
                        if (isRefresh) {
                            topThreeView.update(3);
                        }
                        rankAdapter.notifyDataSetChanged();
                        rankListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noDataView.setVisibility(View.VISIBLE);
                    rankListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A network failure also falls back to the no-data view.
                noDataView.setVisibility(View.VISIBLE);
                rankListView.setVisibility(View.GONE);
            }
        });
    }

    public void requestWeekStart() {
        String key = LiveSettings.getLiveKey();
        RequestParams params = new RequestParams();
        // Tab id 0 requests the list of week-star tabs rather than a ranking.
        HttpHelper.httpGetWithParams(ApiUrls.getTopListUrl(0), key, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    if ("1".equals(jsonObject.getString("code"))) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("DataList");
                        if (jsonArray.length() > 0) {
                            giftRankLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            rankListView.setVisibility(View.VISIBLE);
                            weekStarList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                WeekStarInfo info = new WeekStarInfo(obj);
                                weekStarList.add(info);
                            }
                            // Jumps straight to the starting tab, then smooth-scrolls, so it is in
                            // view before the underline is placed.
                            tabLayoutManager.scrollToPositionWithOffset(gifId, 0);
                            rankTabView.smoothScrollToPosition(gifId);
                            selectedWeekIndex = gifId;
                            LogUtil.writeLogFile("rankdev",  weekStarList.size() + "");
                            // Counts the tabs after the selected one; fewer than 3 shifts the
                            // underline. With 10 tabs, gifId 9 gives 0 (2.5 × with), 8 gives 1.5 ×
                            // with and 7 gives 0.5 × with.
                            int lastPositionNum = weekStarList.size() - 1 - gifId;
                            if (lastPositionNum <  3) {
                                float lastOffset = 0;
                                switch (lastPositionNum) {
                                    case 0:
                                        lastOffset = 2.5f;
                                        break;
                                    case 1:
                                        lastOffset = 1.5f;
                                        break;
                                    case 2:
                                        lastOffset = 0.5f;
                                        break;
                                    default:
                                        break;
                                }
                                ObjectAnimator[] ofAnimators = new ObjectAnimator[1];
                                ofAnimators[0] = getTransltionAnimator(weekStarLine, 0, lastOffset * giftTabAdapter.with);
                                animatorSet(ofAnimators);
                            }
                            // The adapter is notified only after weekStarList is fully refilled.
                            giftTabAdapter.notifyDataSetChanged();
                            // Loads the ranking for the starting tab using that tab's id; this
                            // throws if gifId is not a valid index.
                            requestRank(ApiUrls.getTopListUrl(weekStarList.get(gifId).getId()), true);
                        } else {
                            // With no tabs, or with a non-"1" code, the tab strip is hidden and
                            // the no-data view is shown.
                            giftRankLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            rankListView.setVisibility(View.GONE);
                        }
                    } else {
                        giftRankLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        rankListView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    giftRankLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    rankListView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                giftRankLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                rankListView.setVisibility(View.GONE);
            }
        });
    }

    //创建动画 动画移动时需要当前位置减去上一个位置再加上上一个滑动的距离
    private ObjectAnimator createWeekAnimator(int position) {
        // With itemWidth 120 and an offset of 0, moving from tab 1 to tab 3 gives a target of 240
        // (or -240 under right-to-left layout).
        float weekStartX = WeekLastOffset + ViewUtil.negateIfRtl((position - selectedWeekIndex) *
                itemWidth);
        ObjectAnimator ofFloat = getTransltionAnimator(weekStarLine, WeekLastOffset, weekStartX);
        // Stored straight away so the next click and the scroll listener start from the target,
        // not from the mid-animation position.
        WeekLastOffset = weekStartX;
        return ofFloat;
    }
}
