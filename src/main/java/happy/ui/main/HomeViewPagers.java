/*
 * Builds the home screen's anchor list pages and the RecyclerView adapter and holders they share.
 * HotPage shows a slide show or hot-video head above a linear or grid list; NearbyPage adds a city
 * picker header to AnchorListPage; AnchorListPage serves the follow, family, receive and official
 * tabs. Every page resets to page 1 in refreshData, and each JSON "data" array reaching
 * onDataLoaded is merged into the inherited liveInfos list, de-duplicated, and shown through
 * notifyDataChanged; stopping an idle scroll at the last row calls loadMore for the next page.
 * AnchorAdapter chooses a holder per item, and holders open rooms through the one RoomEnterHelper.
 * refreshVersion, bumped when the hot list layout is rebuilt, stops the cover-rotation timers of
 * group cards.
 */
package happy.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import happy.application.AppStatus;
import happy.entity.LiveInfoBean;
import happy.https.HttpManager;
import happy.ui.OtherAnchorListActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.ui.live.RoomEnterHelper;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.LogUtil;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.CircularImage;
import happy.view.HeaderAndFooterWrapper;
import happy.view.HotVideoViewWrapper;
import happy.view.ItemSpacingDecoration;
import happy.view.LevelView;
import happy.view.SelectableRoundedImageSwitcher;
import happy.view.SelectableRoundedImageView;
import happy.view.SlideShowView;
import happy.view.WrapContentGridLayoutManager;
import happy.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewPagers {
    /**
     * Indexed by tagId - 1, so tagId 1 maps to tag_1 and tagId 4 to tag_4; AnchorHolder only
     * indexes it for tagId 1 to 4.
     */
    static int[] TAG_DRAWABLES = {R.drawable.tag_1, R.drawable.tag_2, R.drawable.tag_3, R.drawable.tag_4};
    LayoutInflater inflater;
    Activity activity;
    /**
     * One options object shared by every image load in the holders, so placeholder, failure image
     * and caching behave the same for covers, heads and PK avatars.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Created once in the constructor; every holder's click and HotPage's hot-video click open
     * rooms through this same helper.
     */
    private RoomEnterHelper liveNavigator = null;
    private int columnWidth;
    /**
     * Incremented by HotPage.setRecyclerView; each OtherAnchorHolder timer copies it when it
     * starts and shuts itself down on the first tick after the value has changed.
     */
    public int refreshVersion;

    {
        // An instance initializer runs before the constructor body, so displayOptions is ready
        // before any page or holder exists. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
        // 4, at the cost of transparency; defaulthead covers the loading, empty-URI and failed
        // cases.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnLoading(R.drawable.defaulthead);
        builder.showImageForEmptyUri(R.drawable.defaulthead);
        builder.showImageOnFail(R.drawable.defaulthead);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        displayOptions = builder.build();
        columnWidth = 0;
        refreshVersion = 0;
    }

    public HomeViewPagers(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        // Must run in the constructor because pages and holders call liveNavigator.openRoom and
        // never check it for null.
        initNavigator();
    }

    private void initNavigator() {
        // The anonymous subclass sends the room Intent through the host activity given to
        // HomeViewPagers, not through any page's own activity.
        liveNavigator = new RoomEnterHelper(activity) {

            @Override
            protected void startRoomActivity(Intent intent) {
                HomeViewPagers.this.activity.startActivity(intent);
            }
        };
    }

    /**
     * A grouped card of other anchors inside the hot list, built from one JSON item that has an
     * "OtherAnchor" array. The inherited type marks it for AnchorAdapter's group layouts, and
     * OtherAnchorHolder shows up to three of its images as heads and rotates all of them as the
     * cover.
     */
    public static class OtherAnchorBean extends LiveInfoBean {
        private static final long serialVersionUID = 1L;
        public int anchorCount;
        public String[] images;
        public int dataType;
        public String typeName;

        public OtherAnchorBean(JSONObject jsonObj) {
            // Type 3 selects the small group layout; AnchorAdapter.getItemViewType rewrites it to
            // 4 in a linear hot list and back to 3 in a grid.
            type = 3;
            typeName = jsonObj.optString("TypeName");
            dataType = jsonObj.optInt("DataType");
            anchorCount = jsonObj.optInt("AnchorCount");
            JSONArray imageArray = jsonObj.optJSONArray("OtherAnchor");

            // The array has one slot per JSON entry; HotPage afterwards decides from its length
            // whether the card is kept at all.
            images = new String[imageArray.length()];

            for (int j = 0; j < imageArray.length(); j++) {
                images[j] = imageArray.optString(j);
            }
        }
    }

    /**
     * Implemented by the page's owner; HotPage calls onScrollDown during a fling that moves back
     * toward the top, then onScrollUp once the list comes to rest.
     */
    public interface ScrollListener {
        void onScrollUp();

        void onScrollDown();
    }

    /**
     * Hot tab page: a single-column or grid list whose head is either the hot-video view or the
     * slide show, depending on which HotVideoController callback arrives. Group cards from the
     * server are mixed into the same liveInfos list as plain anchors.
     */
    public class HotPage extends HomeSimplePage {
        String logTag = "HotVideoViewWrapper";
        AnchorAdapter hotAdapter;
        HotVideoViewWrapper wrapper;
        SlideShowView slideShow;
        View footerView;
        TextView noMoreText;
        /**
         * Size of liveInfos when loadMore was last fired from scrolling; while the size has not
         * changed, further idle events at the bottom do not request another page.
         */
        int loadedCount = 0;
        ScrollListener scrollListener;
        HotVideoController hotVideoManager;
        ItemSpacingDecoration spacing;

        /**
         * Chosen once in the constructor from columnCount; setRecyclerView reads it to pick
         * manager, adapter list type and decoration.
         */
        boolean isLinear = false;
        /**
         * Only recorded in loadMore and refreshData and written to the log in notifyDataChanged.
         */
        int lastListSize = 0;
        WrapContentGridLayoutManager gridManager;
        WrapContentLinearLayoutManager linearManager;

        /**
         * A columnCount below 2 gives the linear layout, so 1 is linear and 2 or 3 is a grid.
         * initViews2 must run before refreshData, which writes noMoreText and calls
         * hotVideoManager, both created there.
         */
        public HotPage(BaseActivity activity, LayoutInflater inflater, String url, int columnCount) {
            super(activity, inflater, url, columnCount);
            if (columnCount < 2) {
                this.isLinear = true;
            } else {
                this.isLinear = false;
            }
            initViews2();
            refreshData();
        }

        @Override
        public void loadMore() {
            // forceRefresh false tells onDataLoaded to append rather than clear; pageIndex goes
            // for example from 1 to 2 before loadData builds the URL.
            forceRefresh = false;
            pageIndex++;
            LogUtil.debug("HotPage", "PullUpToRefresh page " + pageIndex);
            lastListSize = liveInfos.size();
            loadData();
        }

        @Override
        String buildUrl(int type) {
            // The type argument is ignored; only the inherited tag and the current pageIndex shape
            // the hot list URL.
            return ApiUrls.getLiveListUrl(tag, pageIndex);
        }

        void initViews2() {

            // Inflated without a parent because the wrapper attaches it as its footer; noMoreText
            // inside it switches between the next-page and no-more-data texts.
            footerView = inflater.inflate(R.layout.home_endline, null);
            noMoreText = footerView.findViewById(R.id.no_more_data_tips);

            slideShow = new SlideShowView(activity);
            // 105 dp converted to pixels, full width; the slide show is the header until the
            // hot-video view replaces it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PixValue.dip.valueOf(105));
            slideShow.setLayoutParams(layoutParams);

            // Square corners for the full-width linear list, 3 rounded in the grid.
            if (isLinear) {
                slideShow.setRadius(0);
            } else {
                slideShow.setRadius(3);
            }

            refreshableRecyclerView.setHasFixedSize(true);

            // Kept as a field so setRecyclerView can add and remove this exact instance when
            // switching between grid and linear.
            spacing = new ItemSpacingDecoration(PixValue.dip.valueOf(5), 1);
            // Needs slideShow and footerView from the lines above, because the first call builds
            // the wrapper with them as header and footer.
            setRecyclerView();

            // The controller's callbacks decide the list head: onLoaded installs the hot-video
            // view and its head view, onLoadFailed clears it and puts the slide show back.
            hotVideoManager = new HotVideoController(activity, inflater, new HotVideoController.HotVideoCallback() {
                @Override
                public void onLoaded() {
                    // The wrapper exists once setRecyclerView has run, but the check keeps a
                    // callback arriving earlier from failing.
                    if (wrapper != null) {
                        wrapper.setHotVideoView(hotVideoManager);
                        wrapper.setHotVideoHead(hotVideoManager.getView());
                    }
                }

                @Override
                public void onLoadFailed() {
                    LogUtil.debug(logTag, "endVideo");
                    if (wrapper != null) {
                        wrapper.setHotVideoView(null);
                        wrapper.setNoHotVideoHead(slideShow);
                    }
                }

                @Override
                public void onItemClicked(LiveInfoBean bean, ArrayList<LiveInfoBean> hotVideos) {
                    // The room list handed on starts with the hot videos and continues with the
                    // page's anchors, so the room can step from one group into the other in that
                    // order.
                    ArrayList<LiveInfoBean> temp = new ArrayList<>();
                    temp.addAll(hotVideos);
                    temp.addAll(liveInfos);
                    liveNavigator.openRoom(bean, false, temp);
                }
            });

            refreshableRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // dragging is set when the list starts settling after a fling and cleared when
                // onScrollDown is reported; scrolledUp remembers that report until the next idle
                // state.
                boolean dragging;
                boolean scrolledUp;

                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LogUtil.debug(logTag, "loadMoreSize: " + loadedCount + ", list.size() : " + liveInfos.size());
                        // Nothing is checked while the list still has the size it had at the last
                        // load-more, which also covers an empty page that added nothing.
                        if (loadedCount != liveInfos.size()) {
                            // endCount is the wrapper's last position; for example, with 22
                            // wrapper items endCount is 21, and loadMore fires only when
                            // findLastVisibleItemPosition also returns 21.
                            int endCount = wrapper.getItemCount() - 1;
                            int endPosition;
                            if (isLinear) {
                                endPosition = linearManager.findLastVisibleItemPosition();
                            } else {
                                endPosition = gridManager.findLastVisibleItemPosition();
                            }
                            LogUtil.debug(logTag, "endCount : " + endCount);
                            LogUtil.debug(logTag, "endPosition : " + endPosition);
                            // loadedCount is updated before loadMore, so another idle event before
                            // the new page arrives sees an equal size and does not request the
                            // same page twice.
                            if (loadedCount != liveInfos.size() && endCount == endPosition) {
                                loadedCount = liveInfos.size();
                                LogUtil.info(logTag, "滑到底部了 loadMoreSize " + loadedCount);
                                loadMore();
                            }
                        }

                        // Reported once per rest, and only when a listener is set; without a
                        // listener the flag stays set until one is.
                        if (scrolledUp) {
                            if (scrollListener != null) {
                                scrollListener.onScrollUp();
                                scrolledUp = false;
                            }
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // Only a fling reaches SETTLING, so a slow finger drag never arms the
                        // direction check below.
                        dragging = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy below -50 means the content moved more than 50 px toward the top in one
                    // callback; clearing dragging limits the report to one per fling.
                    if (dragging && dy < -50) {
                        if (scrollListener != null) {
                            scrollListener.onScrollDown();
                            dragging = false;
                            scrolledUp = true;
                        }
                    }
                }
            });
        }

        @Override
        void showNoMoreData() {
            noMoreText.setText(R.string.refresh_no_more_data);
        }

        @Override
        void notifyDataChanged() {
            LogUtil.debug(logTag, "notifyAdapter isRefresh: " + forceRefresh);
            LogUtil.debug(logTag, "notifyAdapter list.size(): " + liveInfos.size());
            // Called before setRecyclerView has built the wrapper, there is nothing to notify.
            if (wrapper == null) {
                return;
            }

            LogUtil.debug(logTag, "notifyAdapter lastListSize: " + lastListSize);
            wrapper.notifyDataSetChanged();
            if (forceRefresh) {
                refreshableRecyclerView.smoothScrollToPosition(0);
            }
        }

        //设置刷新列表
        void setRecyclerView() {
            // Switches the list between linear and grid without losing data: managers and the
            // wrapper are made on first use and kept, later calls only swap the manager, change
            // the adapter's list type and notify. Bumping refreshVersion makes running group-card
            // timers stop on their next tick.
            LogUtil.debug(logTag, "setRecyclerView");
            refreshVersion++;

            if (isLinear) {

                if (linearManager == null) {
                    linearManager = new WrapContentLinearLayoutManager(activity);
                }

                refreshableRecyclerView.setLayoutManager(linearManager);

                // tabType 1 lets group and ad items keep their own view types; listType 1 makes
                // plain anchors use the large row layout.
                if (wrapper == null) {
                    hotAdapter = new AnchorAdapter(1, 1, liveInfos);
                    wrapper = new HotVideoViewWrapper(hotAdapter);
                    wrapper.addHeaderView(slideShow);
                    wrapper.addFootView(footerView);
                    refreshableRecyclerView.setAdapter(wrapper);
                } else {
                    // setListType does not notify by itself; the notify that follows makes
                    // getItemViewType run again and turn group cards into the large layout.
                    hotAdapter.setListType(1);
                    wrapper.notifyDataSetChanged();
                }
                // The linear list shows no item spacing; removing a decoration that was never
                // added is allowed by RecyclerView.
                refreshableRecyclerView.removeItemDecoration(spacing);
                int width = columnWidth;
            } else {
                if (gridManager == null) {
                    // The grid's span count is taken from the inherited pageSize.
                    gridManager = new WrapContentGridLayoutManager(activity, pageSize, RecyclerView.VERTICAL, false);
                }

                refreshableRecyclerView.setLayoutManager(gridManager);

                if (wrapper == null) {
                    // listType 2 gives plain anchors the small item layout in the grid.
                    hotAdapter = new AnchorAdapter(1, 2, liveInfos);
                    wrapper = new HotVideoViewWrapper(hotAdapter);
                    wrapper.addHeaderView(slideShow);
                    wrapper.addFootView(footerView);
                    refreshableRecyclerView.setAdapter(wrapper);
                } else {
                    hotAdapter.setListType(2);
                    wrapper.notifyDataSetChanged();
                }
                refreshableRecyclerView.addItemDecoration(spacing);

                int width = columnWidth;
            }
            LogUtil.debug(logTag, "setRecyclerView " + refreshableRecyclerView.getLayoutManager());
        }

        @Override
        public void refreshData() {
            forceRefresh = true;
            pageIndex = 1;
            lastListSize = 0;
            loadedCount = 0;
            // The footer text returns to the next-page hint, undoing a no-more-data text from an
            // earlier last page.
            noMoreText.setText(R.string.refresh_next_page);
            loadData();
            hotVideoManager.loadHotVideos();
        }

        @Override
        public void onDataLoaded(JSONObject result, int next) {
            LogUtil.debug(logTag, "onLoadedData");
            try {
                JSONArray jsonArray = result.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    if (forceRefresh) {
                        liveInfos.clear();
                        // showList runs only on the change of netState to 3, so later refreshes
                        // that already show the list do not call it again.
                        if (netState != 3) {
                            netState = 3;
                            showList();
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        // Group cards are kept with at least one image when dataType is 4 and with
                        // at least three images otherwise; for example, two images with dataType 1
                        // drop the card.
                        if (item.has("OtherAnchor")) {
                            OtherAnchorBean bean = new OtherAnchorBean(item);
                            if (bean.images != null) {
                                if (bean.dataType == 4 && bean.images.length > 0) {
                                    liveInfos.add(bean);
                                } else if (bean.images.length > 2) {
                                    liveInfos.add(bean);
                                }
                            }
                        } else {
                            // Plain anchors are compared with every entry already in the list
                            // through LiveInfoBean.equals, so an anchor that shifted onto the next
                            // page is not shown twice; the scan is linear per item.
                            LiveInfoBean liveInfo = new LiveInfoBean(item);
                            boolean toAdd = true;
                            if (liveInfos.size() > 0) {
                                for (int j = 0; j < liveInfos.size(); j++) {
                                    if (liveInfo.equals(liveInfos.get(j))) {
                                        toAdd = false;
                                        break;
                                    }
                                }
                            }
                            if (toAdd) {
                                liveInfos.add(liveInfo);
                            }
                        }

                    }

                } else {
                    // An empty page on refresh shows the empty state; on paging, pageIndex goes
                    // back, so after an empty page 3 it is 2 again and the next loadMore asks for
                    // page 3 once more.
                    if (forceRefresh) {
                        showEmptyState(false);
                    } else {
                        pageIndex--;
                        showNoMoreData();
                    }
                }

                // Runs for both branches, so the footer text and an empty state are followed by
                // one adapter refresh.
                notifyDataChanged();

            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Nearby tab: an AnchorListPage whose URL carries a city. The user's city and the selectable
     * areas are fetched in parallel at construction; a city from the server, or one picked in the
     * popup, goes through setCity, which adds the header once and refreshes.
     */
    public class NearbyPage extends AnchorListPage {
        TextView cityText;
        ImageView arrowIcon;
        PopupWindow areaWindow;
        int cityItemWidth;
        View headerView;
        ArrayList<Area> areas = new ArrayList<>();
        /**
         * Default city until loadLocation or the popup sets another.
         */
        String currentCity = "北京";
        boolean isWindowShowing = false;
        /**
         * 28 dp of padding on the popup's left, right and top edges of each area block, also
         * subtracted twice when sizing city cells.
         */
        int windowPadding = PixValue.dip.valueOf(28);

        /**
         * The superclass constructor already calls refreshData for this page type, before this
         * class's field initializers run; while it runs, currentCity is still null, which is why
         * buildUrl falls back to the same default city.
         */
        public NearbyPage(BaseActivity activity, LayoutInflater inflater, int pageType, String url, int columnCount) {
            super(activity, inflater, pageType, url, columnCount);
            loadLocation();
            loadAreas();
        }

        /**
         * The flag and the arrow are reset here and again by the dismiss listener; doing both is
         * harmless because both set the same values.
         */
        private void hideAreaWindow() {
            isWindowShowing = false;
            arrowIcon.setImageResource(R.drawable.icon_down);
            if (areaWindow != null) {
                areaWindow.dismiss();
            }
        }

        /**
         * Appends each area in the server's order with its cities; entries that are not JSON
         * objects are skipped, and a response whose code is not "1" or whose data is empty leaves
         * areas empty, which keeps the popup from opening.
         */
        private void loadAreas() {
            HttpManager.get(ApiUrls.getNearbyAreaUrl(), new HttpManager.JsonCallback() {
                @Override
                public void onSuccess(@NotNull JSONObject result) {
                    if (result.optString("code").equals("1")) {
                        JSONArray areaArray = result.optJSONArray("data");
                        if (areaArray != null && areaArray.length() > 0) {
                            for (int i = 0; i < areaArray.length(); i++) {
                                JSONObject areaObj = areaArray.optJSONObject(i);
                                if (areaObj != null) {
                                    Area area = new Area();
                                    area.tab = areaObj.optString("name");
                                    JSONArray cityArray = areaObj.optJSONArray("items");
                                    if (cityArray != null && cityArray.length() > 0) {
                                        for (int j = 0; j < cityArray.length(); j++) {
                                            JSONObject cityObj = cityArray.optJSONObject(j);
                                            // The city id defaults to 1 when the server omits it;
                                            // only the name is used for the list URL.
                                            City city = new City(cityObj.optInt("id", 1), cityObj.optString("name"));
                                            area.cities.add(city);
                                        }
                                    }
                                    LogUtil.info(NearbyPage.this.logTag, "area : " + area);
                                    NearbyPage.this.areas.add(area);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }

        /**
         * On success with a "city" value the page switches to that city and reloads; a failed
         * request reloads with the current city instead, and a success without code "1" or without
         * a city leaves the first load as it is.
         */
        private void loadLocation() {
            HttpManager.get(ApiUrls.getNearbyMyUrl(), new HttpManager.JsonCallback() {
                @Override
                public void onSuccess(@NotNull JSONObject result) {
                    if (result.optString("code").equals("1")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null && data.has("city")) {
                            // The location response carries only a name, so the id is fixed at 1.
                            City city = new City(1, data.optString("city"));
                            NearbyPage.this.setCity(city);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    NearbyPage.this.loadData();
                }
            });
        }

        /**
         * The popup is built once, on the first open after areas have loaded, and reused
         * afterwards; each opening flips the arrow up and records the shown state.
         */
        private void showAreaWindow() {
            LogUtil.debug(logTag, "showAreaWindows");
            if (areas.isEmpty()) {
                return;
            }
            if (areaWindow == null) {
                LinearLayout contentLayout = new LinearLayout(activity);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.setBackgroundColor(Color.WHITE);
                // Four cells per row across the width left after both paddings; for example, 1080
                // px wide with 28 dp as 84 px gives (1080 - 168) / 4 = 228 px per cell.
                cityItemWidth = (activity.getResources().getDisplayMetrics().widthPixels - windowPadding * 2) / 4;
                // One listener for every city cell; the City rides in the view's tag, so choosing
                // it sets the city, reloads and closes the popup.
                View.OnClickListener cityClickListener = v -> {
                    setCity((City) v.getTag());
                    hideAreaWindow();
                };
                // Height grows with the number of areas, 100 dp each, so three areas give a 300 dp
                // popup.
                areaWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, areas.size() * PixValue.dip.valueOf(100));
                for (int i = 0; i < areas.size(); i++) {
                    Area area = areas.get(i);
                    LinearLayout areaLayout = new LinearLayout(activity);
                    areaLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    areaLayout.setOrientation(LinearLayout.VERTICAL);
                    areaLayout.setPadding(windowPadding, windowPadding, windowPadding, 0);
                    TextView tabText = new TextView(activity);
                    tabText.setText(area.tab);
                    tabText.setTextColor(0xFF1B1B1B);
                    tabText.setTextSize(14);
                    tabText.setPadding(0, 0, 0, PixValue.dip.valueOf(10));
                    areaLayout.addView(tabText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout cityLayout = new LinearLayout(activity);
                    // cityLayout keeps LinearLayout's default horizontal orientation, so each
                    // area's cities sit in one row of cityItemWidth-wide cells.
                    for (int j = 0; j < area.cities.size(); j++) {
                        City city = area.cities.get(j);
                        TextView cityView = new TextView(activity);
                        cityView.setLayoutParams(new LinearLayout.LayoutParams(cityItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        cityView.setText(city.name);
                        cityView.setTextSize(16);
                        cityView.setTextColor(0xFF3B3B3B);
                        cityView.setTag(city);
                        cityView.setOnClickListener(cityClickListener);
                        cityLayout.addView(cityView);
                    }
                    areaLayout.addView(cityLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Added at index i so the area blocks keep the server's order.
                    contentLayout.addView(areaLayout, i);
                }
                // Focusable plus a background drawable lets a touch outside or the Back key
                // dismiss the popup.
                areaWindow.setFocusable(true);
                ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
                areaWindow.setBackgroundDrawable(background);
                // Runs however the popup closes, so an outside touch also puts the arrow and the
                // flag back.
                areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isWindowShowing = false;
                        arrowIcon.setImageResource(R.drawable.icon_down);
                    }
                });
            }
            isWindowShowing = true;
            arrowIcon.setImageResource(R.drawable.up);
            // showAsDropDown is positioned differently on Android 7.0
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // The header's position in window coordinates gives the y just below it, which the
                // explicit showAtLocation uses instead of showAsDropDown.
                int[] location = new int[2];
                headerView.getLocationInWindow(location);
                areaWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, location[1] + headerView.getHeight());
            } else {
                areaWindow.showAsDropDown(headerView);
            }
        }

        /**
         * The header is inflated and added to the wrapper only on the first call; every call then
         * updates the label, stores the city for buildUrl and reloads page 1.
         */
        private void setCity(City city) {
            if (headerView == null) {
                headerView = inflater.inflate(R.layout.home_nearby, null);
                cityText = headerView.findViewById(R.id.nearby_text);
                arrowIcon = headerView.findViewById(R.id.nearby_arrow);
                // The click toggles on isWindowShowing, which both showAreaWindow and every
                // dismiss path keep in step with the popup.
                headerView.setOnClickListener(v -> {
                    if (isWindowShowing) {
                        hideAreaWindow();
                    } else {
                        showAreaWindow();
                    }
                });
                wrapper.addHeaderView(headerView);
            }
            cityText.setText(city.name);
            currentCity = city.name;
            refreshData();
        }

        @Override
        String buildUrl(int type) {
            // Falls back to the default city while currentCity is still null, as it is during the
            // superclass constructor.
            return ApiUrls.getNearbyListUrl(currentCity != null ? currentCity : "北京", pageIndex);
        }

        /**
         * One tab of the city picker with its cities, rendered as a title over a row of city
         * cells.
         */
        class Area {
            public String tab;
            public ArrayList<City> cities = new ArrayList<>();

            @Override
            public String toString() {
                return "MyArea{tab='" + tab + "', citys=" + cities + "}";
            }
        }

        /**
         * A selectable city; the popup cells carry it in their tag and setCity reads its name.
         */
        class City {
            public int id;
            public String name;

            public City(int id, String name) {
                this.id = id;
                this.name = name;
            }

            @Override
            public String toString() {
                return "MyCity{id=" + id + ", city='" + name + "'}";
            }
        }
    }

    /**
     * Grid page for the follow, family, receive, official and nearby tabs: pageType decides the
     * URL, the adapter's view type and the spacing columns, while loading, paging and merging
     * follow the same pattern as HotPage.
     */
    public class AnchorListPage extends HomeSimplePage {
        String logTag = "OtherPage";
        AnchorAdapter adapter;
        HeaderAndFooterWrapper wrapper;
        View footerView;
        TextView noMoreText;
        /**
         * Same role as in HotPage: the list size at the last scroll-triggered load-more, also set
         * by notifyDataChanged to stop paging on short lists.
         */
        int loadedCount = 0;
        WrapContentGridLayoutManager layoutManager;
        int spanCount;

        int pageType;
        /**
         * Shown branches use 2 for the follow layout and spacing, 3 for family layout and empty
         * text, 4 and 5 for their own URLs; any other value gets the live list URL and the small
         * anchor layout.
         */
        static final int TYPE_FOLLOW = 2;
        static final int TYPE_FAMILY = 3;
        static final int TYPE_RECEIVE = 4;
        static final int TYPE_OFFICIAL = 5;

        @Override
        String buildUrl(int type) {
            // The type passed in is compared with the constants; receive and official lists also
            // carry AppStatus.roomSoftVersion, everything else uses the tag like the hot list.
            if (type == TYPE_RECEIVE) {
                return ApiUrls.getReceiveListUrl(pageIndex, AppStatus.roomSoftVersion);
            }
            if (type == TYPE_OFFICIAL) {
                return ApiUrls.getOfficialListUrl(pageIndex, AppStatus.roomSoftVersion);
            }
            return ApiUrls.getLiveListUrl(tag, pageIndex);
        }

        /**
         * This constructor loads data right away for every page type.
         */
        public AnchorListPage(BaseActivity activity, LayoutInflater inflater, int pageType) {
            super(activity, inflater);
            this.pageType = pageType;
            initViews3();
            refreshData();

        }

        public AnchorListPage(BaseActivity activity, LayoutInflater inflater, int pageType, String url, int columnCount) {
            super(activity, inflater, url, columnCount);
            this.pageType = pageType;
            initViews3();
            // The receive list is not loaded here; it stays empty until refreshData is called on
            // it.
            if (pageType != TYPE_RECEIVE)
                refreshData();
        }

        @Override
        public void loadMore() {
            // Same paging step as HotPage.loadMore: append mode and the next page number before
            // loadData.
            forceRefresh = false;
            pageIndex++;
            LogUtil.debug(logTag, "PullUpToRefresh page " + pageIndex);
            int lastListSize = liveInfos.size();
            loadData();

        }

        void initViews3() {
            footerView = inflater.inflate(R.layout.home_endline, null);
            noMoreText = footerView.findViewById(R.id.no_more_data_tips);

            // Stores pageType in the inherited requestType field, then picks the spacing column
            // count: 3 for follow and 2 otherwise.
            if ((requestType = pageType) == TYPE_FOLLOW) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
            refreshableRecyclerView.setHasFixedSize(true);

            layoutManager = new WrapContentGridLayoutManager(activity, pageSize, RecyclerView.VERTICAL, false);
            refreshableRecyclerView.setLayoutManager(layoutManager);

            // tabType 2 or 3 makes getItemViewType return listType for every item: 8 builds
            // RecentHolder, 9 builds OfficialHolder and 10 the small AnchorHolder.
            if (pageType == TYPE_FOLLOW) {
                adapter = new AnchorAdapter(2, 8, liveInfos);
            } else if (pageType == TYPE_FAMILY) {
                adapter = new AnchorAdapter(3, 9, liveInfos);
            } else {
                adapter = new AnchorAdapter(3, 10, liveInfos);
            }
            // Only a footer is added here; NearbyPage adds its city header later through setCity.
            wrapper = new HeaderAndFooterWrapper(adapter);
            wrapper.addFootView(footerView);
            refreshableRecyclerView.setAdapter(wrapper);

            refreshableRecyclerView.addItemDecoration(new ItemSpacingDecoration(PixValue.dip.valueOf(5), spanCount));
            int width = columnWidth * 2 / spanCount;

            // Same bottom-of-list rule as HotPage, without the scroll direction reports.
            refreshableRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LogUtil.debug(logTag, "loadMoreSize: " + loadedCount + ", list.size() : " + liveInfos.size());
                        if (loadedCount != liveInfos.size()) {
                            // Last wrapper position; loadMore fires only when it is also the last
                            // visible position and the list has grown since the previous
                            // load-more.
                            int endCount = wrapper.getItemCount() - 1;
                            int endPosition = layoutManager.findLastVisibleItemPosition();
                            LogUtil.debug(logTag, "endCount : " + endCount);
                            LogUtil.debug(logTag, "endPosition : " + endPosition);
                            if (loadedCount != liveInfos.size() && endCount == endPosition) {
                                loadedCount = liveInfos.size();
                                LogUtil.info(logTag, "滑到底部了 loadMoreSize " + loadedCount);
                                loadMore();
                            }
                        }
                    }
                }
            });
        }

        @Override
        void showNoMoreData() {
            noMoreText.setText(R.string.refresh_no_more_data);
        }

        @Override
        void notifyDataChanged() {
            LogUtil.debug(logTag, "notifyAdapter isRefresh: " + forceRefresh);
            LogUtil.debug(logTag, "notifyAdapter list.size(): " + liveInfos.size());
            if (wrapper == null)
                return;
            wrapper.notifyDataSetChanged();
            int width = columnWidth * 2 / spanCount;
            if (liveInfos.size() < 8) {
                loadedCount = liveInfos.size();
                showNoMoreData();
            }
            // After a forced refresh the list scrolls back to its first item.
            if (forceRefresh) {
                refreshableRecyclerView.smoothScrollToPosition(0);
            }
        }


        @Override
        public void refreshData() {
            forceRefresh = true;
            pageIndex = 1;
            loadedCount = 0;
            noMoreText.setText(R.string.refresh_next_page);
            loadData();
        }

        @Override
        public void onDataLoaded(JSONObject result, int next) {

            try {
                JSONArray jsonArray = result.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    if (forceRefresh) {
                        liveInfos.clear();
                        if (netState != 3) {
                            netState = 3;
                            showList();
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        LiveInfoBean liveInfo = new LiveInfoBean(item);
                        boolean toAdd = true;
                        if (liveInfos.size() > 0) {
                            for (int j = 0; j < liveInfos.size(); j++) {
                                if (liveInfo.equals(liveInfos.get(j))) {
                                    toAdd = false;
                                    break;
                                }
                            }
                        }
                        if (toAdd) {
                            liveInfos.add(liveInfo);
                        }
                    }

                } else {
                    if (forceRefresh) {
                        showEmptyState(false);
                    } else {
                        // Stepping back keeps the next loadMore on the page that came back empty,
                        // e.g. empty page 4 leaves pageIndex 3 and the next request is 4 again.
                        pageIndex--;
                        showNoMoreData();
                    }
                }

                notifyDataChanged();

            } catch (JSONException e) {
                LogUtil.logException(e);
            }

        }

        @Override
        public void showEmptyState(boolean loading) {
            super.showEmptyState(loading);
            if (pageType == TYPE_FAMILY) {
                nodataTips.setText(R.string.refresh_noofficial);
            }
        }
    }

    /**
     * Every holder gets the bean, its adapter position and the adapter's full list, so a click can
     * build the room list to page through.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(LiveInfoBean liveInfoBean, int position, ArrayList<LiveInfoBean> dataList);

    }

    /**
     * Anchor card for view types 1 (large row) and 2, 7 and 10 (small cell); viewType decides
     * which optional views exist and how counts and location are shown.
     */
    class AnchorHolder extends BaseHolder {
        ImageView coverImage;
        ImageView firstIcon;
        TextView familyText;
        TextView locationText;
        TextView viewerCount;
        TextView nameText;
        TextView tagText;
        int viewType;

        //large_item
        View locationLayout;
        LevelView levelView;
        TextView topicalText;

        //pk
        CircularImage pkHead;
        Group pkInfo;

        public AnchorHolder(View itemView, int type) {
            super(itemView);
            // Stored so bind can branch between the large row and the small cells.
            viewType = type;
            coverImage = itemView.findViewById(R.id.cover);
            firstIcon = itemView.findViewById(R.id.first);
            familyText = itemView.findViewById(R.id.family);
            locationText = itemView.findViewById(R.id.location);
            viewerCount = itemView.findViewById(R.id.viewer_number);

            nameText = itemView.findViewById(R.id.anchor_name);
            tagText = itemView.findViewById(R.id.anchor_tag);

            // Level, title and location layout are looked up only for the large row and stay null
            // otherwise, which is why bind touches them only when viewType is 1.
            if (type == 1) {
                levelView = itemView.findViewById(R.id.levelview);
                topicalText = itemView.findViewById(R.id.topical);
                locationLayout = itemView.findViewById(R.id.location_layout);
            }

            // Looked up for every type because bind sets PK visibility on each bind.
            pkHead = itemView.findViewById(R.id.pk_user_head);
            pkInfo = itemView.findViewById(R.id.pk_info);
        }

        @Override
        public void bind(final LiveInfoBean bean, int position, final ArrayList<LiveInfoBean> dataList) {
            if (bean == null) {
                return;
            }
            // When the cover tag already matches this bean's cover URL, the cover is kept as it
            // is. The click listener, texts and PK info below are still set from this bean.
            if (coverImage.getTag() != null
                    && !TextUtils.isEmpty(bean.imgCoverUrl)
                    && coverImage.getTag().equals(bean.imgCoverUrl)) {
                // The cover already shows this URL.
            } else if (TextUtils.isEmpty(bean.imgCoverUrl)
                    && TextUtils.isEmpty(bean.imgHeadUrl)) {
                // With neither a cover nor a head URL, the default bitmap is decoded once per
                // view; the "DefaultTag" tag stops later binds from decoding it again.
                if (!"DefaultTag".equals(coverImage.getTag())) {
                    // 已经在main线程了
                    coverImage.setImageBitmap(CommonUtil.decodeRawBitmap(activity, R.drawable.defaulthead));
                    coverImage.setTag("DefaultTag");
                }
            } else if (!bean.imgCoverUrl.equals(coverImage.getTag())) {
                // The tag is set right after the request, so a rebind with the same URL during
                // loading does not start a second load.
                ImageLoader.getInstance().displayImage(bean.imgCoverUrl, coverImage,
                        displayOptions);
                coverImage.setTag(bean.imgCoverUrl);
            }
            // The room list is the live plain anchors only: items that have ended or have type
            // above 0, such as group cards and ads, are left out. A live bean opens directly; an
            // ended one opens the next live anchor after it.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<LiveInfoBean> liveList = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        LiveInfoBean liveInfoBean = dataList.get(i);
                        if (!liveInfoBean.isEndliving && liveInfoBean.type == 0)
                            liveList.add(liveInfoBean);
                    }
                    if (!bean.isEndliving) {
                        liveNavigator.openRoom(bean, false, liveList);
                    } else {
                        if (liveList.isEmpty()) {
                            return;
                        }
                        // indexOf uses LiveInfoBean.equals; a match at the last index, or no match
                        // at all (-1), becomes 0 after the increment, so with 3 live anchors a
                        // match at 2 opens the first one.
                        int i = liveList.indexOf(bean);
                        i++;
                        if (i == liveList.size())
                            i = 0;
                        ToastUtil.showResource(R.string.live_next);
                        liveNavigator.openRoom(liveList.get(i), false, liveList);
                    }
                }
            });

            if (viewType <= 2) {
                // Only the large and small hot cells mark the item at adapter position 0; types 7
                // and 10 always hide the mark.
                firstIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            } else {
                firstIcon.setVisibility(View.GONE);
            }

            // roomName fills the family label and hides it when empty, so a recycled view never
            // keeps another anchor's family.
            if (TextUtils.isEmpty(bean.roomName)) {
                familyText.setVisibility(View.GONE);
            } else {
                familyText.setVisibility(View.VISIBLE);
                familyText.setText(bean.roomName);
            }

            // The tag badge needs both a positive id and a name; its background changes only for
            // ids 1 to 4, and a higher id keeps the background the view already had.
            if (bean.tagId > 0 && !TextUtils.isEmpty(bean.tagName)) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(bean.tagName);
                if (bean.tagId > 0 && bean.tagId <= TAG_DRAWABLES.length) {
                    tagText.setBackgroundResource(TAG_DRAWABLES[bean.tagId - 1]);
                }
            } else {
                tagText.setVisibility(View.GONE);
            }

            // The large row hides the whole location layout, the small cells only the text; the
            // text is set in both cases when a location exists.
            if (TextUtils.isEmpty(bean.location)) {
                if (viewType == 1) {
                    locationLayout.setVisibility(View.GONE);
                } else {
                    locationText.setVisibility(View.GONE);
                }
            } else {
                if (viewType == 1) {
                    locationLayout.setVisibility(View.VISIBLE);
                } else {
                    locationText.setVisibility(View.VISIBLE);
                }
                locationText.setText(bean.location);
            }
            // The large row prints the raw count, for example 12345 as "12345"; small cells go
            // through Utility.formatNumberFixed.
            if (viewType == 1) {
                viewerCount.setText(bean.onlineUserNumber + "");
            } else {
                viewerCount.setText(Utility.formatNumberFixed(activity, bean.onlineUserNumber));
            }

            nameText.setText(bean.nick);

            // Level and live title exist only in the large row layout.
            if (viewType == 1) {
                levelView.setLevelInfo(bean.baseLevel, bean.consumptionLevel);
                if (TextUtils.isEmpty(bean.liveTitle)) {
                    topicalText.setVisibility(View.GONE);
                } else {
                    topicalText.setVisibility(View.VISIBLE);
                    topicalText.setText(bean.liveTitle);
                }
            }

            //pk
            if (bean.PkId == 0 && bean.PkUserId == 0 && bean.PkType == 0) {
                pkInfo.setVisibility(View.GONE);
            } else {
                pkInfo.setVisibility(View.VISIBLE);
                pkHead.setImageResource(R.drawable.defaulthead);
                if (!TextUtils.isEmpty(bean.PkUserHeadimg)) {
                    ImageLoader.getInstance().displayImage(bean.PkUserHeadimg, pkHead, displayOptions);
                    pkHead.setTag(bean.PkUserHeadimg);
                }
            }
        }
    }

    /**
     * Avatar card with a living animation for view type 6; a tap opens the anchor, or the next
     * live anchor further down the list when this one has ended.
     */
    class FollowHolder extends BaseHolder {
        CircularImage avatar;
        TextView nameText;
        ImageView livingIcon;
        ImageView liveIcon;

        public FollowHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.cover);
            nameText = itemView.findViewById(R.id.nickname);
            liveIcon = itemView.findViewById(R.id.iv_live);
            livingIcon = itemView.findViewById(R.id.iv_living);
        }

        @Override
        public void bind(final LiveInfoBean bean, final int position, final ArrayList<LiveInfoBean> dataList) {
            if (bean == null) {
                return;
            }
            // The avatar tag stores the last URL requested, or "DefaultTag"; loads below use the
            // head URL, not the cover.
            if (avatar.getTag() != null
                    && !TextUtils.isEmpty(bean.imgCoverUrl)
                    && avatar.getTag().equals(bean.imgCoverUrl)) {
                // The image already shows this URL.
            } else if (TextUtils.isEmpty(bean.imgCoverUrl)
                    && TextUtils.isEmpty(bean.imgHeadUrl)) {
                if (!"DefaultTag".equals(avatar.getTag())) {
                    // 已经在main线程了
                    avatar.setImageBitmap(CommonUtil.decodeRawBitmap(activity, R.drawable.defaulthead));
                    avatar.setTag("DefaultTag");
                }
            } else if (!bean.imgHeadUrl.equals(avatar.getTag())) {
                ImageLoader.getInstance().displayImage(bean.imgHeadUrl, avatar,
                        displayOptions);
                avatar.setTag(bean.imgHeadUrl);
            }
            ((AnimationDrawable) livingIcon.getDrawable()).stop();
            // The previous animation was stopped just above and the icon is hidden here, so a
            // recycled view from a live anchor stops animating; the casts require iv_living's
            // drawable to be an AnimationDrawable.
            livingIcon.setVisibility(View.GONE);
            if (!bean.isEndliving) {
                ((AnimationDrawable) livingIcon.getDrawable()).start();
                livingIcon.setVisibility(View.VISIBLE);
            }
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For an ended anchor the scan starts at its own position and goes down only:
                    // with positions 3 and 4 ended and 5 live, tapping 3 opens 5 with a toast; if
                    // nothing after is live, nothing opens.
                    if (bean.isEndliving) {
                        for (int i = position; i < dataList.size(); i++) {
                            if (!dataList.get(i).isEndliving) {
                                ToastUtil.showResource(R.string.live_next);
                                liveNavigator.openRoom(dataList.get(i), false, dataList);
                                return;
                            }
                        }
                    } else {
                        // Reads the anchor from dataList by position, so the full list including
                        // ended anchors is passed as the room list.
                        liveNavigator.openRoom(dataList.get(position), false, dataList);
                    }
                }
            });
            nameText.setText(bean.nick);
            // The live badge mirrors isEndliving on every bind, like the animation above.
            liveIcon.setVisibility(bean.isEndliving ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Banner card for view type 5: shows only the cover and opens WebViewBannerActivity without
     * extras on tap.
     */
    class AdHolder extends BaseHolder {
        ImageView coverImage;

        public AdHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover);
        }

        @Override
        public void bind(final LiveInfoBean bean, final int position, final ArrayList<LiveInfoBean> dataList) {
            if (bean == null) {
                return;
            }
            // Ads need no head fallback: an empty cover URL shows the default image, decoded once
            // per view thanks to the tag.
            if (TextUtils.isEmpty(bean.imgCoverUrl)) {
                if (!"DefaultTag".equals(coverImage.getTag())) {
                    // 已经在main线程了
                    coverImage.setImageBitmap(CommonUtil.decodeRawBitmap(activity, R.drawable.defaulthead));
                    coverImage.setTag("DefaultTag");
                }
            } else if (!bean.imgCoverUrl.equals(coverImage.getTag())) {
                ImageLoader.getInstance().displayImage(bean.imgCoverUrl, coverImage,
                        displayOptions);
                coverImage.setTag(bean.imgCoverUrl);
            }
            coverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewBannerActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Official-list card for view type 9 with cover, level and nickname; the tap rule matches
     * FollowHolder, except a live anchor opens the bound bean itself.
     */
    class OfficialHolder extends BaseHolder {
        ImageView coverImage;
        LevelView levelView;
        TextView nameText;

        public OfficialHolder(final View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover);
            levelView = itemView.findViewById(R.id.levelview);
            nameText = itemView.findViewById(R.id.anchor_name);
        }

        @Override
        public void bind(final LiveInfoBean bean, final int position, final ArrayList<LiveInfoBean> dataList) {
            if (bean == null) {
                return;
            }
            // Same cover caching as AnchorHolder: a matching tag skips the load, both URLs empty
            // shows the default once, otherwise the cover URL is loaded and tagged.
            if (coverImage.getTag() != null
                    && !TextUtils.isEmpty(bean.imgCoverUrl)
                    && coverImage.getTag().equals(bean.imgCoverUrl)) {
                // The cover already shows this URL.
            } else if (TextUtils.isEmpty(bean.imgCoverUrl)
                    && TextUtils.isEmpty(bean.imgHeadUrl)) {
                if (!"DefaultTag".equals(coverImage.getTag())) {
                    // 已经在main线程了
                    coverImage.setImageBitmap(CommonUtil.decodeRawBitmap(activity, R.drawable.defaulthead));
                    coverImage.setTag("DefaultTag");
                }
            } else if (!bean.imgCoverUrl.equals(coverImage.getTag())) {
                ImageLoader.getInstance().displayImage(bean.imgCoverUrl, coverImage, displayOptions);
                coverImage.setTag(bean.imgCoverUrl);
            }
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ended anchors forward to the first live anchor at or after this position,
                    // with a toast; without one, nothing happens.
                    if (bean.isEndliving) {
                        for (int i = position; i < dataList.size(); i++) {
                            if (!dataList.get(i).isEndliving) {
                                ToastUtil.showResource(R.string.live_next);
                                liveNavigator.openRoom(dataList.get(i), false, dataList);
                                return;
                            }
                        }
                    } else {
                        liveNavigator.openRoom(bean, false, dataList);
                    }
                }
            });

            nameText.setText(bean.nick);
            levelView.setLevelInfo(bean.baseLevel, bean.consumptionLevel);


        }


    }

    /**
     * Card for view type 8 with cover, level and location; the tap rule matches OfficialHolder.
     */
    class RecentHolder extends BaseHolder {
        SelectableRoundedImageView coverImage;
        LevelView levelView;
        TextView locationText;
        ImageView newTag;

        public RecentHolder(final View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover);
            newTag = itemView.findViewById(R.id.new_tag);
            levelView = itemView.findViewById(R.id.levelview);
            locationText = itemView.findViewById(R.id.location);

        }

        @Override
        public void bind(final LiveInfoBean bean, final int position, final ArrayList<LiveInfoBean> dataList) {
            if (bean == null) {
                return;
            }
            // Cover handling matches OfficialHolder, using the rounded image view's tag as the
            // last requested URL.
            if (coverImage.getTag() != null
                    && !TextUtils.isEmpty(bean.imgCoverUrl)
                    && coverImage.getTag().equals(bean.imgCoverUrl)) {
                // The cover already shows this URL.
            } else if (TextUtils.isEmpty(bean.imgCoverUrl)
                    && TextUtils.isEmpty(bean.imgHeadUrl)) {
                if (!"DefaultTag".equals(coverImage.getTag())) {
                    // 已经在main线程了
                    coverImage.setImageBitmap(CommonUtil.decodeRawBitmap(activity, R.drawable.defaulthead));
                    coverImage.setTag("DefaultTag");
                }
            } else if (!bean.imgCoverUrl.equals(coverImage.getTag())) {
                ImageLoader.getInstance().displayImage(bean.imgCoverUrl, coverImage, displayOptions);
                coverImage.setTag(bean.imgCoverUrl);
            }
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same forward scan as OfficialHolder for ended anchors.
                    if (bean.isEndliving) {
                        for (int i = position; i < dataList.size(); i++) {
                            if (!dataList.get(i).isEndliving) {
                                ToastUtil.showResource(R.string.live_next);
                                liveNavigator.openRoom(dataList.get(i), false, dataList);
                                return;
                            }
                        }
                    } else {
                        liveNavigator.openRoom(bean, false, dataList);
                    }
                }
            });

            // Location is hidden when empty so a recycled view never shows another anchor's place.
            if (TextUtils.isEmpty(bean.location)) {
                locationText.setVisibility(View.GONE);
            } else {
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(bean.location);
            }
            levelView.setLevelInfo(bean.baseLevel, bean.consumptionLevel);
            // The new badge is hidden on every bind; nothing in this holder shows it.
            newTag.setVisibility(View.GONE);

        }


    }

    /**
     * Adapter over the page's own liveInfos, stored by reference, so the page only mutates that
     * list and then notifies. tabType 1 is the hot tab, where items may override the view type;
     * listType is the view type for plain items.
     */
    class AnchorAdapter extends RecyclerView.Adapter<BaseHolder> {
        ArrayList<LiveInfoBean> list;
        int listType = 1;
        int tabType;

        public AnchorAdapter(int tabType, int listType, ArrayList<LiveInfoBean> list) {
            this.tabType = tabType;
            this.listType = listType;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty rather than failing.
            return list == null ? 0 : list.size();
        }

        /**
         * Only stores the type; the caller must notify so view types are computed again, as
         * HotPage.setRecyclerView does.
         */
        public void setListType(int type) {
            listType = type;
        }

        @Override
        public int getItemViewType(int position) {
            if (tabType == 1) {
                LiveInfoBean bean = list.get(position);
                if (bean.type > 0) {
                    //换成另一种布局
                    if (bean.type == 3 && listType == 1) {
                        bean.type = 4;
                    } else if (bean.type == 4 && listType == 2) {
                        bean.type = 3;
                    }
                    return bean.type;
                }
                return listType;
            } else {
                return listType;
            }
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            // The position check guards against the list shrinking between layout and bind.
            if (list != null && holder != null && position < list.size()) {
                holder.bind(list.get(position), position, this.list);
                LogUtil.debug("AnchorAdapter", "tabType = " + tabType + ", position " + position);
            }
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseHolder baseHolder = null;
            View itemView;
            switch (viewType) {
                case 1://large_item
                    itemView = inflater.inflate(R.layout.home_hot_large_item, parent, false);
                    baseHolder = new AnchorHolder(itemView, 1);
                    break;
                case 2://small_item
                case 7:
                case 10:
                    itemView = inflater.inflate(R.layout.home_hot_small_item, parent, false);
                    // The view type is passed on, so AnchorHolder hides the first mark for 7 and
                    // 10.
                    baseHolder = new AnchorHolder(itemView, viewType);
                    break;
                case 3://other_anchor_item
                    itemView = inflater.inflate(R.layout.home_hot_other_anchor_item, parent, false);
                    baseHolder = new OtherAnchorHolder(itemView, false);
                    break;
                case 4://other_anchor_large_item
                    itemView = inflater.inflate(R.layout.home_hot_other_anchor_large_item, parent, false);
                    baseHolder = new OtherAnchorHolder(itemView, true);
                    break;
                case 5://ad_item
                    itemView = inflater.inflate(R.layout.home_hot_ad_item, parent, false);
                    baseHolder = new AdHolder(itemView);
                    break;
                case 6://关注
                    itemView = inflater.inflate(R.layout.home_follow_item, parent, false);
                    baseHolder = new FollowHolder(itemView);
                    break;
                case 8://近期
                    itemView = inflater.inflate(R.layout.home_recent_item, parent, false);
                    baseHolder = new RecentHolder(itemView);
                    break;
                case 9://官方
                    itemView = inflater.inflate(R.layout.home_official_item, parent, false);
                    baseHolder = new OfficialHolder(itemView);
                    break;
                default:
                    break;

            }
            return baseHolder;
        }
    }

    /**
     * Group card whose cover cycles through the card's images every three seconds, with up to
     * three of the images as round heads. bind sets the bean and starts the timer; attaching to
     * the window restarts it, detaching stops it, and a changed refreshVersion ends it on its next
     * tick.
     */
    class OtherAnchorHolder extends BaseHolder {
        /**
         * Large cards set the bitmap as a BitmapDrawable; small ones call setImageBitmap on a
         * SelectableRoundedImageSwitcher, so the small layout's cover must be that class.
         */
        boolean isLarge;
        ImageSwitcher coverSwitcher;
        TextView titleText;
        TextView numberText;
        /**
         * Fixed at three; bind hides the slots beyond the bean's image count.
         */
        CircularImage[] headViews = new CircularImage[3];

        public OtherAnchorHolder(View itemView, boolean isLarge) {
            super(itemView);
            LogUtil.info("OtherAnchorHolder", "onCreate holder large:" + isLarge);
            this.isLarge = isLarge;
            coverSwitcher = itemView.findViewById(R.id.cover);
            titleText = itemView.findViewById(R.id.title);
            numberText = itemView.findViewById(R.id.anchor_number);
            headViews[0] = itemView.findViewById(R.id.anchor_head1);
            headViews[1] = itemView.findViewById(R.id.anchor_head2);
            headViews[2] = itemView.findViewById(R.id.anchor_head3);
            // Each new cover slides in from the right while the old one leaves to the left.
            Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.enter_right_to_left);
            Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.exit_right_to_left);
            coverSwitcher.setInAnimation(animIn);
            coverSwitcher.setOutAnimation(animOut);
            // ImageSwitcher builds its child views through this factory; each one fills the
            // switcher.
            coverSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(activity);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return imageView;
                }
            });
            // A holder that has not been bound yet has no bean, so attaching only starts rotation
            // after bind.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (bean != null)
                        startRotation();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopRotation();
                }
            });

        }

        /**
         * Lets the timer task read the outer instance's current refreshVersion rather than the
         * copy in lastVersion.
         */
        final HomeViewPagers getOuter() {
            return HomeViewPagers.this;
        }

        /**
         * Replaced on each bind; the timer and the handler always read the current field, so a
         * rebind while the timer runs rotates the new bean's images.
         */
        OtherAnchorBean bean;
        boolean running;
        int lastVersion;
        private ScheduledExecutorService scheduler;

        /**
         * Called from the scheduler's own task when the version check fails, and when the card
         * leaves the window. Clearing scheduler lets a later startRotation create a fresh one.
         */
        synchronized void stopRotation() {
            // Clearing running also stops a tick already in progress from posting again, and the
            // null lets startRotation create a new executor later.
            LogUtil.info("OtherAnchorHolder", "stopRun: " + scheduler);
            running = false;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        }

        @Override
        public void bind(LiveInfoBean liveInfoBean, int position, final ArrayList<LiveInfoBean> dataList) {
            LogUtil.info("OtherAnchorHolder", "setData position: " + position);
            bean = (OtherAnchorBean) liveInfoBean;
            ImageLoader.getInstance().loadImage(
                    bean.images[0], displayOptions,
                    imageListener);
            titleText.setText(bean.typeName);
            numberText.setText(bean.anchorCount + "");
            // The first three images become the heads; with two images the third head is hidden.
            for (int i = 0; i < 3; i++) {
                if (i < bean.images.length) {
                    headViews[i].setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(bean.images[i], headViews[i], displayOptions);
                } else {
                    headViews[i].setVisibility(View.GONE);
                }
            }
            // Returns at once if a timer is already running, so a rebind keeps that timer and its
            // image index.
            startRotation();
            // The group's name and dataType go to OtherAnchorListActivity as the "title" and
            // "type" extras.
            coverSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OtherAnchorListActivity.class);
                    intent.putExtra("title", bean.typeName);
                    intent.putExtra("type", bean.dataType);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Synchronized with stopRotation because stopRotation also runs on the timer thread; only
         * one executor exists per holder. The first tick comes after 3 seconds and then every 3
         * seconds.
         */
        synchronized void startRotation() {
            LogUtil.debug("OtherAnchorHolder", "startRun: " + scheduler);
            if (scheduler != null)
                return;
            // The snapshot ties this timer to the current list layout; after
            // HotPage.setRecyclerView bumps refreshVersion, the next tick stops it.
            lastVersion = refreshVersion;
            running = true;

            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (running && lastVersion == getOuter().refreshVersion) {
                        // The index wraps on the timer thread, e.g. with 3 images it goes 0, 1, 2,
                        // 0; the image itself is loaded on the handler's thread.
                        imageIndex = (imageIndex + 1) % bean.images.length;
                        handler.obtainMessage().sendToTarget();
                    } else {
                        stopRotation();
                    }
                }
            }, 3, 3, TimeUnit.SECONDS);
        }

        private int imageIndex = 0;
        /**
         * Handler() binds to the looper of the thread that creates the holder, so loads started
         * from the timer are handed back to that thread. The modulo repeats the wrap so an index
         * from a bean with more images still fits the current one.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ImageLoader.getInstance().loadImage(bean.images[imageIndex % bean.images.length], displayOptions,
                        imageListener);
            }
        };

        /**
         * Receives every cover load, the first from bind and then one per tick; setting the image
         * on the switcher plays its slide animation.
         */
        ImageLoadingListener imageListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // A failed load shows the default head as the cover instead of keeping the
                // previous image.
                synchronized (coverSwitcher) {
                    coverSwitcher.setImageResource(R.drawable.defaulthead);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          final Bitmap loadedImage) {
                // Large cards wrap the bitmap in a drawable with the activity's resources; small
                // cards hand the bitmap to the rounded switcher.
                synchronized (coverSwitcher) {
                    if (isLarge) {
                        Drawable drawable = new BitmapDrawable(activity.getResources(),
                                loadedImage);
                        coverSwitcher.setImageDrawable(drawable);
                    } else {
                        ((SelectableRoundedImageSwitcher) coverSwitcher)
                                .setImageBitmap(loadedImage);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

    }
}
