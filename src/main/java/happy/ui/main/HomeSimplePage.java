/*
 * Base for a home-screen page that shows a pull-to-refresh list and, when there is nothing to
 * list, a pull-to-refresh empty-state view. initViews inflates both views and wires one shared
 * refresh listener and a tap handler to the abstract refreshData and loadMore. loadData sends a
 * GET with the channel code for the current requestType, stops both refresh spinners on the reply,
 * and passes successful JSON to the subclass through onDataLoaded. Failures, bad codes and JSON
 * errors switch to the empty state, and netState records whether that state means no network or no
 * data.
 */
package happy.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.LiveInfoBean;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshRecyclerView;
import happy.freshView.PullToRefreshScrollView;
import happy.ui.base.BaseActivity;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeSimplePage {

    /**
     * Page size defaults to 2 unless the four-argument constructor sets it.
     */
    protected int pageSize = 2;
    // 0,ready 1 nonet 2 nodata
    int netState = 0;
    ArrayList<LiveInfoBean> liveInfos = new ArrayList<>();
    LinearLayout layout;

    PullToRefreshRecyclerView recyclerView;
    RecyclerView refreshableRecyclerView;

    PullToRefreshScrollView noDataScrollView;
    TextView nodataTips;
    protected String tag;
    /**
     * Set to true before a refresh that the user starts by pulling down or tapping the empty view.
     */
    boolean forceRefresh;
    /**
     * Selects the request kind passed to buildUrl; loadData reads it once when the request is
     * sent.
     */
    int requestType = 0;
    int pageIndex;
    LayoutInflater inflater;
    BaseActivity activity;

    public HomeSimplePage(BaseActivity activity, LayoutInflater inflater, String itemTag, int pageSize) {
        // The two-argument constructor runs initViews, so views exist before tag and pageSize are
        // assigned and initViews cannot rely on either value.
        this(activity, inflater);
        this.tag = itemTag;
        this.pageSize = pageSize;
    }

    public HomeSimplePage(BaseActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        initViews();
    }

    public void showEmptyState(boolean isNoNet) {
        if (!isNoNet) {
            netState = 2;
            nodataTips.setText(R.string.refresh_nodata);
        } else {
            netState = 1;
            nodataTips.setText(R.string.refresh_nonet);
        }
        noDataScrollView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void clearData() {
        liveInfos.clear();
    }

    public View getRootView() {
        return layout;
    }

    void showList() {
        noDataScrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    void initViews() {
        layout = (LinearLayout) inflater.inflate(R.layout.home_simple_layout, null);
        recyclerView = (PullToRefreshRecyclerView) layout.findViewById(R.id.home_pager_recyclerview);

        refreshableRecyclerView = recyclerView.getRefreshableView();

        noDataScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.ly_no_data);
        nodataTips = (TextView) layout.findViewById(R.id.nodata_tips);

        // One listener instance serves both the list and the empty view; generic types are erased
        // at runtime, so the casts below accept it for both widgets.
        PullToRefreshBase.OnRefreshListener2<?> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<PullToRefreshRecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PullToRefreshRecyclerView> refreshView) {
                // A networkType of 0 is treated as offline: spinners stop and the no-network
                // message is shown without sending a request.
                if (Utility.networkType == 0) {
                    recyclerView.onRefreshComplete();
                    noDataScrollView.onRefreshComplete();
                    showEmptyState(true);
                } else {
                    forceRefresh = true;
                    refreshData();

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PullToRefreshRecyclerView> refreshView) {
                // Pulling up while offline shows the no-network state instead of loading another
                // page.
                if (Utility.networkType == 0) {
                    showEmptyState(true);
                } else {
                    loadMore();
                }
            }

        };

        recyclerView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<RecyclerView>) onRefreshListener2);
        noDataScrollView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ScrollView>) onRefreshListener2);

        noDataScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only shows a toast when the last state was no network and the device is
                // still offline; any other tap forces a refresh.
                if (1 == netState && Utility.networkType == 0) {
                    ToastUtil.showResource(R.string.none_data_again);
                } else {
                    forceRefresh = true;
                    refreshData();
                }
            }
        });

    }

    public void loadData() {
        RequestParams requestParams = new RequestParams();
        String autoLiveKey = LiveSettings.getLiveKey();
        requestParams.put("ChannelCode", AppStatus.ChannelCode);
        // The type is copied into a final local, so the response is handled with the type in force
        // when the request was sent, even if requestType changes meanwhile.
        final int type = requestType;
        HttpHelper.httpGetWithParams(buildUrl(type), autoLiveKey, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Both spinners are stopped whichever view started the pull.
                recyclerView.onRefreshComplete();
                noDataScrollView.onRefreshComplete();
                // A null body only stops the spinners; neither the list nor the empty state
                // changes.
                if (response != null) {

                    LogUtil.info("HomeSimplePage", "onSuccess type =>" + type);
                    LogUtil.info("HomeSimplePage", "onSuccess response =>" + response);
                    try {
                        int code = response.getInt("code");
                        // Only a code of 1 counts as success; for example, code 0 or a missing
                        // code key leads to the no-data state.
                        if (code == 1) {// 请求成功
                            onDataLoaded(response, type);
                        } else {
                            showEmptyState(false);
                        }
                    } catch (JSONException e) {
                        LogUtil.logException(e);
                        showEmptyState(false);
                    }
                }
            }

			@Override
			public void onFinish() {
				LogUtil.info("hck","onFinish");
			}

			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                recyclerView.onRefreshComplete();
                noDataScrollView.onRefreshComplete();
                // netState is only set to 0, 1 or 2 in this class, so here the check passes and a
                // failure shows the no-data message.
                if (netState < 3) {
                    showEmptyState(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                recyclerView.onRefreshComplete();
                noDataScrollView.onRefreshComplete();
                if (netState < 3) {
                    showEmptyState(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                recyclerView.onRefreshComplete();
                noDataScrollView.onRefreshComplete();
                if (netState < 3) {
                    showEmptyState(false);
                }
            }

        });
    }

    /**
     * Called only for a reply whose code is 1, with the type captured when the request was sent.
     */
    abstract void onDataLoaded(JSONObject response, int type);

    abstract void showNoMoreData();

    abstract void notifyDataChanged();

    /**
     * Maps the request type to the address requested by loadData.
     */
    abstract String buildUrl(int type);

    abstract void refreshData();

    abstract void loadMore();
}
