/*
 * Shows a ranking hall with three ranked boards (anchors, wealth, home) over four periods (day,
 * week, month, total), plus a gift board keyed by a horizontal list of week-star entries. Taps on
 * the tabs and star items change rankId, rankType and tabIndex, slide the indicator lines with 400
 * ms animators, and call loadRankList with a paged or per-star URL. loadRankList splits each
 * refreshed response into the top three, shown in a header view, and the rest, shown in the
 * pull-to-refresh list. Every load path, whether it succeeds, finds nothing or fails, ends the
 * pull indicator through refreshHandler; the no-data view replaces the list when nothing usable
 * comes back.
 */
package happy.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zalveren.live.R;

import happy.entity.HallRankInfo;
import happy.entity.WeekStarInfo;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import happy.ui.OtherPersonInfoActivity;
import happy.ui.base.BaseFragment;
import happy.util.ToastUtil;
import happy.util.HttpHelper;
import happy.view.LevelView;
import happy.view.RankTopThree;
import happy.view.CommonAdapter;
import happy.view.CommonViewHolder;
import happy.view.GiftTabAdapter;
import happy.util.ApiUrls;
import happy.util.DeviceInfo;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own tab clicks through onClick; the shared animating flag makes taps during any
 * running slide animation be ignored, so positions computed from getX() never start mid-flight.
 */
public class RankHallFragment extends BaseFragment implements View.OnClickListener {

    /* ==========view的声明,排行界面，顶部的按钮，对应的listview,无数据界面  */
    private View rootView;
    private TextView dayRankTab;
    private TextView weekRankTab;
    private TextView monthRankTab;
    private TextView totalRankTab;
    private TextView anchorTab;
    private TextView wealthTab;
    private TextView homeTab;
    private TextView giftTab;
    private TextView rankLine;
    /**
     * Pull-down reloads page 1 and pull-up asks for the next page, both only when loading is
     * false; gift mode turns the pull modes off.
     */
    private PullToRefreshListView rankListView;
    private View tabLine;
    private View noDataView;
    public TextView weekStarLine;
    private RelativeLayout giftRankLayout;
    private RelativeLayout rankTabLayout;
    private RecyclerView tabRecyclerView;

    /**
     * Horizontal step of tabLine between main tabs, set in setupRankList as a quarter of the
     * screen width minus 100dp.
     */
    public int tabWidth;
    /**
     * Horizontal step of rankLine between the four period tabs: a quarter of the screen width, the
     * same width rankLine is given in initViews.
     */
    public int tabStep;
    private Context context;
    /**
     * Reset to 1 on each refresh or tab switch and raised by one before each pull-up request.
     */
    private int pageIndex = 1; // 请求数据的页面索引
    /**
     * Entries ranked below third, bound by rankAdapter; a refresh replaces them and a pull-up
     * appends to them.
     */
    private List<HallRankInfo> rankList = new ArrayList<HallRankInfo>();
    private CommonAdapter<HallRankInfo> rankAdapter;
    /**
     * Server board id used in the paged URL; switchTab and getRankIdForView keep it in step with
     * rankType and tabIndex.
     */
    public int rankId;
    public int rankType = 0; // 排行榜类型魅力，土豪，家族值等
    public int tabIndex = 0; // Tab的选中项，日，周，月，总
    /**
     * Filled by loadWeekStars; selectedStarIndex indexes into it, and it is also the data list
     * handed to starAdapter.
     */
    private List<WeekStarInfo> weekStarList = new ArrayList<WeekStarInfo>();
    private GiftTabAdapter starAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * When true, both pull handlers skip their request; switchTab sets it for the gift board and
     * clears it for the others.
     */
    private boolean loading = false;
    private int selectedStarIndex = 0; // 被选中的主播位置

    /**
     * 第一个条目超出屏幕的距离
     */
    float scrollOffset = 0f;
    /**
     * 周星条目的宽度
     */
    private int starItemWidth;

    /**
     * Header view of the list that draws topThreeList; created in initViews and redrawn by
     * update(rankType) after a refresh.
     */
    private RankTopThree topThreeView = null;

    /**
     * Entries with rank 1 to 3 from the latest refresh; kept apart from rankList so the header
     * shows them and the list does not.
     */
    private List<HallRankInfo> topThreeList = new ArrayList<HallRankInfo>();

    /**
     * Message 1 ends the pull-to-refresh indicator; sending it through the handler runs
     * onRefreshComplete on the looper the handler was created on instead of inside the caller's
     * stack.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 刷新完成
                rankListView.onRefreshComplete();
            }

        }
    };

    /**
     * Set by playAnimators' listener at start and cleared at end; onClick and the star click
     * listener return early while it is true.
     */
    private boolean animating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the lists, indexes and rankId across activity recreation,
        // while onActivityCreated still looks up the new views.
        this.setRetainInstance(true);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rank_hall, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout inflated in onCreateView; initViews looks every view up from it.
        rootView = getView();
        context = getActivity();
        // The order matters. initViews creates starAdapter, which bindListeners registers a click
        // listener on. setupRankList then reads starAdapter.with and attaches the adapters.
        initViews();
        bindListeners();
        setupRankList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 设置监听器方法
     **/
    private void bindListeners() {
        dayRankTab.setOnClickListener(this);
        weekRankTab.setOnClickListener(this);
        monthRankTab.setOnClickListener(this);
        totalRankTab.setOnClickListener(this);
        anchorTab.setOnClickListener(this);
        wealthTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        giftTab.setOnClickListener(this);
        rankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A networkType of 0 means no connection here: the user gets a toast, and the
                // indicator is stopped at once since no request will end it.
                if (Utility.networkType == 0) {
                    if (getActivity() != null) {
                        ToastUtil.showResource(R.string.no_net);
                    }
                    // Without this message the pull indicator would keep spinning, because no load
                    // callback will send it.
                    refreshHandler.sendMessage(refreshHandler.obtainMessage(1));

                } else {
                    if (!loading) {
                        // A pull-down always starts again from the first page and replaces the
                        // list (isRefresh true).
                        pageIndex = 1;
                        loadRankList(ApiUrls.getTopListPagedUrl(rankId, pageIndex), true);

                    }
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (Utility.networkType == 0) {
                    if (getActivity() != null) {
                        ToastUtil.showResource(R.string.no_net);
                    }
                    refreshHandler.sendMessage(refreshHandler.obtainMessage(1));

                } else {
                    if (!loading) {
                        // The page number is raised before the request and the result is appended
                        // (isRefresh false).
                        ++pageIndex;
                        loadRankList(ApiUrls.getTopListPagedUrl(rankId, pageIndex), false);

                    }
                }

            }
        });

        starAdapter.setOnItemClickListener(new GiftTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, WeekStarInfo weekStar, int position) {
                if (animating) {
                    // 动画未结束时忽略点击
                    return;
                }
                // Unselects the previously clicked holder and its data item, so only one star
                // shows as selected; selectedStarIndex still holds the old position at this point.
                if (starAdapter.mlastViewHodler != null) {
                    ((GiftTabAdapter.WeekStarViewHolder) starAdapter.mlastViewHodler).weekStarText
                            .setSelected(false);// 处理选中状态
                    weekStarList.get(selectedStarIndex).setSelect(false);
                }
                ((GiftTabAdapter.WeekStarViewHolder) holder).weekStarText.setSelected(true);
                weekStar.setSelect(true);

                // When the old item has scrolled out of view the line's current x is meaningless,
                // so the slide starts from a screen edge instead: from screenWidth if the new item
                // lies left of the old one, otherwise from scrollOffset. The target is the clicked
                // child's x, found by child index = position minus first visible position; for
                // example first visible 3 and position 5 give child 2.
                if (layoutManager.findViewByPosition(selectedStarIndex) == null) {
                    // 原选中条目不在屏幕内
                    int index = position - layoutManager.findFirstVisibleItemPosition();
                    if (position < selectedStarIndex) {
                        // 左滑
                        playAnimators(createTranslationAnimator(weekStarLine,
                                MainActivity.screenWidth, layoutManager.getChildAt(index).getX()));
                    } else {
                        // 右滑
                        playAnimators(createTranslationAnimator(weekStarLine,
                                scrollOffset, layoutManager.getChildAt(index).getX()));
                    }
                } else {
                    // Both items are on screen, so the line moves by the item count between them
                    // times starItemWidth; moving from item 1 to item 4 with 200 px items shifts
                    // it by 600 px.
                    float curLength = weekStarLine.getX();// 得到线的当前位置
                    playAnimators(createTranslationAnimator(weekStarLine, curLength,
                            curLength + (position - selectedStarIndex) * starItemWidth));
                }

                // Remembered so the next click can unselect this holder and this data item.
                starAdapter.mlastViewHodler = holder;
                selectedStarIndex = position;
                // Each star has its own board; isRefresh true replaces both the list and the top
                // three.
                loadRankList(ApiUrls.getTopListUrl(weekStar.getId()), true);
            }
        });

        tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on each scroll step so the line follows the selected star item; when that
                // item is not laid out, the line is parked at minus twice the item width, off the
                // left edge.
                View firstVisibleChild = layoutManager.getChildAt(0);
                if (firstVisibleChild != null) {
                    // scrollOffset below ends up as the smallest x the first visible child has
                    // reached, which starts at 0 and only falls; the star click listener uses it
                    // as the start of a rightward slide.
                    if (layoutManager.findViewByPosition(selectedStarIndex) != null) {
                        // 找到
                        ViewHelper.setTranslationX(weekStarLine,
                                layoutManager.findViewByPosition(selectedStarIndex).getX());
                    } else {
                        // 没找到，移到屏幕外
                        ViewHelper.setTranslationX(weekStarLine, starAdapter.with * -2);
                    }
                    // 获取第一个条目的偏移距离
                    scrollOffset = Math.min(scrollOffset, firstVisibleChild.getX());
                }
            }
        });
    }

    /**
     * Looks up every view and creates starAdapter and topThreeView; it must run before
     * bindListeners and setupRankList, which use these objects.
     */
    public void initViews() {
        dayRankTab = (TextView) rootView.findViewById(R.id.tv_day_rank);
        weekRankTab = (TextView) rootView.findViewById(R.id.tv_week_rank);
        monthRankTab = (TextView) rootView.findViewById(R.id.tv_month_rank);
        totalRankTab = (TextView) rootView.findViewById(R.id.tv_total_rank);
        anchorTab = (TextView) rootView.findViewById(R.id.tv_anchor);
        wealthTab = (TextView) rootView.findViewById(R.id.tv_wealth);
        homeTab = (TextView) rootView.findViewById(R.id.tv_home);
        giftTab = (TextView) rootView.findViewById(R.id.tv_gift);
        rankLine = (TextView) rootView.findViewById(R.id.tv_rank_line);
        tabLine = rootView.findViewById(R.id.tv_tab_line);
        rankListView = (PullToRefreshListView) rootView.findViewById(R.id.rlv_ranking_list);

        rankTabLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tab_rank);
        giftRankLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tab_gift_rank);
        tabRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_rank_tab);

        weekStarLine = (TextView) rootView.findViewById(R.id.tv_week_star_line);

        noDataView = rootView.findViewById(R.id.rl_nodata);
        // The adapter holds weekStarList, so loadWeekStars only has to fill that list and call
        // notifyDataSetChanged.
        starAdapter = new GiftTabAdapter(context, weekStarList);
        RelativeLayout.LayoutParams starLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The week-star line is exactly one star item wide, which the click animation's item-count
        // arithmetic depends on.
        starLineParams.width = (int) starAdapter.with;
        starLineParams.height = DeviceInfo.dpToPx(1.5f);
        starLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        weekStarLine.setLayoutParams(starLineParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One quarter of the screen, matching tabStep, so one step of rankLine moves it exactly
        // one period tab.
        params.width = MainActivity.screenWidth / 4;
        params.height = DeviceInfo.dpToPx(1.5f);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rankLine.setLayoutParams(params);

        // 初始化前三排跳视图
        topThreeView = new RankTopThree(getActivity());
        // 设置数据
        topThreeView.setData(topThreeList, R.layout.rank_top_three);

    }

    /**
     * 设置排行榜
     **/
    private void setupRankList() {
        // 设置底部导航栏滑动块的宽度
        tabWidth = (MainActivity.screenWidth - DeviceInfo.dpToPx(100)) / 4;
        // Centres the tab indicator under the first main tab: half of the space left after 30dp.
        // For example, if tabWidth is 195 px and 30dp is 90 px, the line starts at (195 - 90) / 2
        // = 52 px.
        int curLineWidth = (tabWidth - DeviceInfo.dpToPx(30)) / 2;
        tabLine.setTranslationX(curLineWidth);
        tabStep = (MainActivity.screenWidth / 4);
        // Cached here because the star click listener uses it for its distance arithmetic.
        starItemWidth = (int) starAdapter.with;
        setupWeekStarList();
        // 设置排行榜适配器
        rankAdapter = new CommonAdapter<HallRankInfo>(context, rankList,
                R.layout.hall_rank_list_item) {
            @Override
            public void convert(CommonViewHolder listItem, HallRankInfo item) {// 列表项
                // Each row is made visible and given a fixed 70dp height in case a recycled view
                // carries other settings.
                RelativeLayout rl_ranklist_item = listItem.findView(R.id.rl_rank);
                rl_ranklist_item.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = rl_ranklist_item.getLayoutParams();
                params.height = DeviceInfo.dpToPx(70);
                rl_ranklist_item.setLayoutParams(params);
                // 排名
                listItem.setText2(R.id.tv_rank, String.valueOf(item.getRank()));
                // 昵称
                listItem.setText2(R.id.tv_nick_name, item.getNickname());
                // id
                if (item.getCutelevel() > 0) {
                    // 美化
                    listItem.setText2(R.id.tv_id,
                            getString(R.string.person_beautiful_id) + item.getUseridx());
                    // A colour of 0 gets the default rank colour.
                    if (item.getCutecolor() != 0) {
                        listItem.setTextColor2(R.id.tv_id, item.getCutecolor());
                    } else {
                        listItem.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                    }
                } else {
                    // 非美化
                    listItem.setText2(R.id.tv_id, "ID:" + item.getUseridx());
                    listItem.setTextColorRes(R.id.tv_id, R.color.rank_id_color);
                }
                // 魅力值
                if (rankType == 3) {
                    listItem.setText2(R.id.tv_loveness, getString(R.string.rank_amount)
                            + Utility.formatNumberFixed(context, item.getLoveliness()));
                } else if (rankType == 1) {
                    listItem.setText2(R.id.tv_loveness, getString(R.string.rank_consumption)
                            + Utility.formatNumberFixed(context, item.getLoveliness()));
                } else {
                    listItem.setText2(R.id.tv_loveness, getString(R.string.rank_charm_value)
                            + Utility.formatNumberFixed(context, item.getLoveliness()));
                }
                // 性别设置图片
                if ("1".equals(item.getSex())) {
                    listItem.setImageResource2(R.id.img_sex, R.drawable.profile_male);
                } else {
                    listItem.setImageResource2(R.id.img_sex, R.drawable.profile_female);
                }

                // 设置等级
                LevelView rank_rb = listItem.findView(R.id.levelview);
                rank_rb.setLevelInfo(item.getLevel(), item.getConsumptionLevel());
                // 设置头像
                if (!item.getHeadimg().startsWith("http:")
                        && !item.getHeadimg().startsWith("https:")) {
                    // Relative head image paths get the upload root prepended; the item itself is
                    // changed, so a later bind sees a full URL and skips this step.
                    item.setHeadimg(ApiUrls.getUploadRoot() + item.getHeadimg());
                }
                listItem.setImageUrl(R.id.image_head, item.getHeadimg(),
                        DeviceInfo.dpToPx(49), DeviceInfo.dpToPx(49));
                // 设置tag为唯一标识
                rl_ranklist_item.setTag(item.getUseridx());
                // The click handler reads the user index back from the tag and unboxes it as an
                // Integer, so the tag must stay a boxed integer.
                rl_ranklist_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳到他人信息界面
                        Intent person = new Intent(context, OtherPersonInfoActivity.class);
                        // The clicked row's user index goes to the profile screen under the "uid"
                        // extra.
                        person.putExtra("uid", (Integer) v.getTag());
                        startActivity(person);
                    }
                });
            }
        };
        // The top three go into a list header, so the list's first rows are the header and then
        // rankList.
        rankListView.setAdapter(rankAdapter);
        rankListView.getRefreshableView().addHeaderView(topThreeView);
        // Opening state matches the anchor tab and day tab, which are marked selected below; the
        // first load uses pageIndex 1.
        rankId = 61;// 日魅力
        rankType = 0;
        tabIndex = 0;
        anchorTab.setSelected(true);
        dayRankTab.setSelected(true);
        loadRankList(ApiUrls.getTopListPagedUrl(rankId, pageIndex), true);
    }

    // 设置周榜主播名单
    private void setupWeekStarList() {
        // A horizontal manager; both the star click listener and the scroll listener read item
        // positions from it.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecyclerView.setLayoutManager(layoutManager);
        tabRecyclerView.setAdapter(starAdapter);
    }

    @Override
    public void onClick(View view) {
        // Logs tabLine's current x on each click.
        LogUtil.debug("=====left=" + tabLine.getX());
        // Any tab tap during a slide is dropped, so the next delta starts from a settled position.
        if (animating) {
            return;
        }
        // The four period tabs share one branch: they show the period row, pick the board id, and
        // reload from page 1.
        switch (view.getId()) {
            case R.id.tv_day_rank:
                // 日榜
            case R.id.tv_week_rank:
                // 周榜
            case R.id.tv_month_rank:
                // 月榜
            case R.id.tv_total_rank:
                // 总榜
                giftRankLayout.setVisibility(View.GONE);
                rankTabLayout.setVisibility(View.VISIBLE);
                // getRankIdForView also moves rankLine and updates tabIndex, so it must run before
                // tabIndex is read again.
                rankId = getRankIdForView(view.getId());
                pageIndex = 1;
                loadRankList(ApiUrls.getTopListPagedUrl(rankId, pageIndex), true);
                break;
            case R.id.tv_anchor:
                // 主播转移动画
                switchTab(0, false, anchorTab, 61);
                // Each main tab passes its tab index, whether it is the gift board, the view to
                // select, and its day board id (61, 65, 69, or 0 for gifts).
                break;
            case R.id.tv_wealth:
                // 土豪转移动画
                switchTab(1, false, wealthTab, 65);
                break;
            case R.id.tv_home:
                // 叫我回家
                switchTab(2, false, homeTab, 69);
                break;
            case R.id.tv_gift:
                // 礼物榜
                switchTab(3, true, giftTab, 0);
                break;
        }
    }

    /**
     * 动画显示
     *
     * @param index 按钮id
     * @return 排行榜id
     */
    public int getRankIdForView(int index) {
        // Selects only the tapped period tab. The rankLine delta uses the old tabIndex before it
        // is replaced: from day (0) to month (2) the line moves 2 × tabStep, 540 px on a 1080 px
        // screen.
        clearRankTabSelection();
        // Fallback when the id matches none of the four period tabs.
        int rankId = 61;
        switch (index) {
            case R.id.tv_day_rank:
                dayRankTab.setSelected(true);
                playAnimators(createTranslationAnimator(rankLine, rankLine.getX(), rankLine.getX()
                        + (0 - tabIndex) * tabStep));
                tabIndex = 0;
                // rankType 1 maps to 65–68 for day to total, rankType 2 to 69–72, and any other
                // value, the gift value 3 included, to 61–64.
                switch (rankType) {
                    case 1:
                        rankId = 65;
                        break;
                    case 2:
                        rankId = 69;
                        break;
                    default:
                        rankId = 61; // 默认主播的日榜的ID
                        break;
                }
                break;
            case R.id.tv_week_rank:
                weekRankTab.setSelected(true);
                playAnimators(createTranslationAnimator(rankLine, rankLine.getX(), rankLine.getX()
                        + (1 - tabIndex) * tabStep));
                tabIndex = 1;
                switch (rankType) {
                    case 1:
                        rankId = 66;
                        break;
                    case 2:
                        rankId = 70;
                        break;
                    default:
                        rankId = 62;
                        break;
                }
                break;
            case R.id.tv_month_rank:
                playAnimators(createTranslationAnimator(rankLine, rankLine.getX(), rankLine.getX()
                        + (2 - tabIndex) * tabStep));
                tabIndex = 2;
                monthRankTab.setSelected(true);
                switch (rankType) {
                    case 1:
                        rankId = 67;
                        break;
                    case 2:
                        rankId = 71;
                        break;
                    default:
                        rankId = 63;
                        break;
                }
                break;
            case R.id.tv_total_rank:
                playAnimators(createTranslationAnimator(rankLine, rankLine.getX(), rankLine.getX()
                        + (3 - tabIndex) * tabStep));
                tabIndex = 3;
                totalRankTab.setSelected(true);
                switch (rankType) {
                    case 1:
                        rankId = 68;
                        break;
                    case 2:
                        rankId = 72;
                        break;
                    default:
                        rankId = 64;
                        break;
                }
                break;
        }
        return rankId;
    }

    /**
     * 动画显示
     **/
    public void switchTab(int type, boolean isGift, TextView tv, int rankId2) {
        // Each main tab switch starts at page 1 on the day board, so the day tab is reselected
        // after both selection sets are cleared.
        pageIndex = 1;
        clearMainTabSelection();
        clearRankTabSelection();
        tv.setSelected(true);
        dayRankTab.setSelected(true);
        rankId = rankId2;
        // Both deltas use the old rankType and tabIndex, which is why they are assigned only
        // afterwards; moving from anchors (0) to home (2) shifts tabLine by 2 × tabWidth, while
        // rankLine goes back to the day tab.
        playAnimators(
                createTranslationAnimator(tabLine, tabLine.getX(), tabLine.getX() + (type - rankType)
                        * tabWidth),
                createTranslationAnimator(rankLine, rankLine.getX(), rankLine.getX() + (0 - tabIndex)
                        * tabStep));
        rankType = type;
        tabIndex = 0;

        if (isGift) {
            // The gift board has no paging, so pulling is turned off and loading is set to block
            // the pull handlers.
            rankListView.setMode(PullToRefreshBase.Mode.DISABLED);
            loading = true;
            // 礼物榜
            rankTabLayout.setVisibility(View.GONE);
            giftRankLayout.setVisibility(View.VISIBLE);
            // Star entries are fetched only once; after that the board of the remembered selected
            // star is reloaded.
            if (weekStarList.isEmpty() || weekStarList.size() <= 0) {
                // 请求主播关系
                loadWeekStars();
            } else {

                // 利用当前选中主播信息变更排行
                WeekStarInfo info = weekStarList.get(selectedStarIndex);
                loadRankList(ApiUrls.getTopListUrl(info.getId()), true);
            }
        } else {
            // Ranked boards allow pulling again in both directions, and loading no longer blocks
            // the handlers.
            loading = false;
            // 主播和土豪榜
            rankTabLayout.setVisibility(View.VISIBLE);
            giftRankLayout.setVisibility(View.GONE);

            loadRankList(ApiUrls.getTopListPagedUrl(rankId, pageIndex), true);
            rankListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 清除导航选中状态
     **/
    public void clearMainTabSelection() {
        anchorTab.setSelected(false);
        giftTab.setSelected(false);
        homeTab.setSelected(false);
        wealthTab.setSelected(false);
    }

    /**
     * 清除排行榜tab按钮选中状态
     **/
    public void clearRankTabSelection() {
        dayRankTab.setSelected(false);
        weekRankTab.setSelected(false);
        monthRankTab.setSelected(false);
        totalRankTab.setSelected(false);
    }

    /**
     * 播放动画
     *
     * @param objAnimator 刷新动画
     */
    public void playAnimators(ObjectAnimator... objAnimator) {
        // Each call makes a fresh set, so several calls can run at the same time; animating tracks
        // whichever listener fired last.
        AnimatorSet animatorSet = new AnimatorSet();
        if (animatorSet.isRunning()) {
            return;
        }
        // Each animator is added with no ordering between them, so they all start together.
        for (int i = 0; i < objAnimator.length; i++) {
            animatorSet.play(objAnimator[i]);
        }

        // The 400 ms duration is the window in which taps are ignored.
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * 返回一个设置滑块的动画设置类
     *
     * @param view 滑块
     * @param from 移动的起始位置
     * @param to   移动的结束位置
     */
    public ObjectAnimator createTranslationAnimator(View view, float from, float to) {
        // 设置移动的属性
        return ObjectAnimator.ofFloat(view, "translationX", from, to);
    }

    /**
     * 获取周榜主播关系
     **/
    public void loadWeekStars() {
        // The live key goes with the request as its device code, the same as in loadRankList.
        String deviceCode = LiveSettings.getLiveKey();
        RequestParams params = new RequestParams();
        // Asks for the star list through the board URL with id 0; a star's own board is later
        // requested with its id.
        HttpHelper.httpGetWithParams(ApiUrls.getTopListUrl(0), deviceCode, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The code is compared as a string here, while loadRankList reads it with
                    // getInt.
                    if ("1".equals(response.getString("code"))) {
                        // 获取成功
                        JSONArray jsonArray = response.getJSONObject("data")
                                .getJSONArray("DataList");

                        // An empty list, an error code, a JSON error and a failed request all end
                        // the same way: the gift layout and list are hidden and the no-data view
                        // is shown.
                        if (jsonArray.length() > 0) {
                            giftRankLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            rankListView.setVisibility(View.VISIBLE);
                            // The list is cleared before it is refilled, so a repeated fetch does
                            // not duplicate entries in the adapter.
                            weekStarList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectData = jsonArray.getJSONObject(i);
                                WeekStarInfo weekStar = new WeekStarInfo(objectData);
                                weekStarList.add(weekStar);
                            }
                            starAdapter.notifyDataSetChanged();

                            // Loads the board of the star at selectedStarIndex, which is 0 on
                            // first use.
                            WeekStarInfo info = weekStarList.get(selectedStarIndex);
                            loadRankList(ApiUrls.getTopListUrl(info.getId()), true);
                        } else {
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
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                giftRankLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                rankListView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 加载排行榜
     **/
    public void loadRankList(String url, final boolean isRefresh) {
        // isRefresh true replaces the list and top three from the first page; false appends a
        // further page.
        RequestParams params = new RequestParams();

        HttpHelper.httpGetWithParams(url, LiveSettings.getLiveKey(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only code 1 is handled as data; any other code only stops the pull indicator
                    // and leaves the current list as it is.
                    int resCode = response.getInt("code");
                    if (resCode == 1) {
                        JSONArray jsonObject = response.getJSONObject("data")
                                .getJSONArray("DataList");
                        if (jsonObject.length() > 0) {
                            noDataView.setVisibility(View.GONE);
                            rankListView.setVisibility(View.VISIBLE);
                            if (isRefresh) {// 刷新数据
                                // Both lists are cleared before parsing, so a refresh never mixes
                                // old and new entries.
                                rankList.clear();
                                topThreeList.clear();
                                // With fewer than three entries the header cannot be filled, so
                                // the no-data view is shown and the method returns before the
                                // adapter and header update.
                                if (jsonObject.length() < 3) {// 排行榜的数据少于三个
                                    refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
                                    noDataView.setVisibility(View.VISIBLE);
                                    rankListView.setVisibility(View.GONE);
                                    return;
                                }
                                for (int i = 0; i < jsonObject.length(); i++) {
                                    JSONObject infoObject = jsonObject.getJSONObject(i);
                                    HallRankInfo info = new HallRankInfo(infoObject);
                                    // Ranks 1 to 3 go to the header and the rest to the list; 20
                                    // entries ranked 1 to 20 put 3 in topThreeList and 17 in
                                    // rankList.
                                    if (info.getRank() > 0 && info.getRank() <= 3) {
                                        topThreeList.add(info);
                                    } else {
                                        rankList.add(info);
                                    }
                                }
                            } else {// 加载更多数据
                                // Further pages are all appended to rankList, whatever their rank
                                // value.
                                for (int i = 0; i < jsonObject.length(); i++) {
                                    JSONObject infoObject = jsonObject.getJSONObject(i);
                                    HallRankInfo info = new HallRankInfo(infoObject);
                                    rankList.add(info);
                                }
                            }
                            // A refresh scrolls back to the top, so the new top three in the
                            // header can be seen.
                            if (rankAdapter != null && isRefresh) {
                                rankListView.getRefreshableView()
                                        .smoothScrollToPosition(0);
                                topThreeView.update(rankType);
                            }
                        } else {
                            // An empty further page only shows a toast and keeps the loaded rows;
                            // an empty refresh shows the no-data view instead.
                            if (!isRefresh) {
                                ToastUtil.showResource(R.string.no_rank_tip);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                rankListView.setVisibility(View.GONE);
                            }
                        }
                        if (isRefresh) {
                            topThreeView.update(rankType);
                        }
                        // The list is redrawn after each successful load, and the pull indicator
                        // is stopped right after.
                        rankAdapter.notifyDataSetChanged();
                        refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
                    } else {
                        refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is treated like no data, and the indicator is still
                    // stopped.
                    noDataView.setVisibility(View.VISIBLE);
                    rankListView.setVisibility(View.GONE);
                    refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request hides the list whether it was a refresh or a further page, and
                // stops the indicator.
                noDataView.setVisibility(View.VISIBLE);
                rankListView.setVisibility(View.GONE);
                refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
            }
        });
    }
}
