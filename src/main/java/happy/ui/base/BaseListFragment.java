/*
 * Paged list screen built on a pull-to-refresh recycler plus a separate pull-to-refresh
 * empty-state view. onViewCreated finds the views, wires the refresh listeners, calls initView and
 * then loadData. The subclass fetches a page and passes the response to parseJSONObject, which
 * stops the refresh spinners, creates the adapter on first use, parses the "data" field through
 * pareData and adds the items. page starts at 1 and advances after each non-empty result. An empty
 * or failed first page shows the empty view, while an empty later page ends load-more.
 */
package happy.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshRecyclerView;
import happy.freshView.PullToRefreshScrollView;
import happy.util.EmptyUtils;
import happy.util.ToastUtil;
import happy.util.Utility;

import java.util.List;

import org.json.JSONObject;

/**
 * 列表
 */
public abstract class BaseListFragment<T, Adapter extends BaseQuickAdapter> extends BaseFragment {

    private View rootView;
    protected Adapter mAdapter;
    /**
     * The page to request next. At 1, the next result replaces the list instead of appending to
     * it.
     */
    protected int page = 1;
    protected PullToRefreshRecyclerView scrollView;//刷新控制器
    protected PullToRefreshScrollView nodataView;
    protected RecyclerView recyclerView;
    protected TextView nodataTipsView;
    /**
     * Stays 0 until noData sets it to STATE_NET_DISCONNECT or STATE_NO_DATA.
     */
    int dataState = 0;//1无网，2没数据
    //网络状态
    static final int STATE_NET_DISCONNECT = 1, STATE_NO_DATA = 2;
    protected int lastDataSize;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once per fragment instance and reused when the view is recreated,
        // but onViewCreated still reruns setup and loadData each time.
        if (rootView == null) {
            // A value of -1 selects home_simple_layout. A custom layout must still contain
            // home_pager_recyclerview, ly_no_data and nodata_tips, because initBaseView looks them
            // up.
            rootView = inflater.inflate(getCustomView() == -1 ? R.layout.home_simple_layout : getCustomView(), null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseView(view);
        initView(view);
        loadData();
    }

    protected void initBaseView(View view) {
        scrollView = view.findViewById(R.id.home_pager_recyclerview);
        // BOTH enables pull-down refresh and pull-up load-more on the list; the empty view allows
        // only pull-down.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = scrollView.getRefreshableView();

        nodataView = view.findViewById(R.id.ly_no_data);
        nodataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        nodataTipsView = view.findViewById(R.id.nodata_tips);

        // One listener serves both views. A networkType of 0 is handled as offline and routed to
        // noData(true).
        PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2<PullToRefreshRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PullToRefreshRecyclerView> refreshView) {
                lastDataSize = 0;
                if (Utility.networkType == 0) {
                    noData(true);
                } else {
                    // Resetting page to 1 before loadData makes the result replace the current
                    // list.
                    page = 1;
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PullToRefreshRecyclerView> refreshView) {
                if (Utility.networkType == 0) {
                    noData(true);
                } else {
                    // Pull-up leaves page alone because doAddData already advanced it after the
                    // previous page.
                    loadData();
                }
            }
        };

        scrollView.setOnRefreshListener(onRefreshListener);
        nodataView.setOnRefreshListener(onRefreshListener);
        nodataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view reloads, except while it shows the offline state and the
                // network is still 0, in which case only a toast appears.
                if ((dataState == STATE_NET_DISCONNECT) && Utility.networkType == 0) {
                    ToastUtil.showResource(R.string.none_data_again);
                    return;
                }
                loadData();
            }
        });
    }

    /**
     * 初始化view
     */
    protected abstract void initView(View view);

    /**
     * 获取自定义布局，子类使用
     */
    public int getCustomView() {
        return -1;
    }

    /**
     * 获取数据
     */
    protected abstract void loadData();

    protected void startShowFirstData() {
    }

    protected abstract void initAdapter();

    private void doAddData(List<T> result) {
        if (!EmptyUtils.isEmpty(result)) {
            // The first page replaces the adapter data and calls startShowFirstData first; later
            // pages append.
            if (page == 1) {
                startShowFirstData();
                mAdapter.setNewData(result);
            } else {
                mAdapter.addData(result);
            }
            // Fewer than 10 items is treated as the last page. For example, 7 items on page 2 call
            // loadMoreEnd, and page still becomes 3.
            if (result.size() < 10) {
                noMoreData();
            }
            page++;
        } else {
            // A null or empty list goes to justStartError: on page 1 it shows the empty view,
            // otherwise it ends load-more.
            justStartError();
        }
    }

    protected void parseJSONObject(JSONObject jsonDate) {
        // The spinners stop first, so they stop on both success and failure.
        refreshComplete();
        // Success requires "code" to equal 1; a missing "code" reads as 0 and fails.
        if (EmptyUtils.isEmpty(jsonDate) || jsonDate.optInt("code") != 1) {
            justStartError();
        } else {
            // initAdapter must assign mAdapter, because doAddData uses it right after this.
            if (mAdapter == null) {
                initAdapter();
            }
            clearNoDataUI();
            // If "data" is missing, optString returns an empty string and pareData receives that.
            doAddData(pareData(jsonDate.optString("data")));
        }
    }

    /**
     * json解析
     */
    protected abstract List<T> pareData(String data);

    /**
     * 刷新完成
     */
    protected void refreshComplete() {
        scrollView.onRefreshComplete();
        nodataView.onRefreshComplete();
    }

    protected void clearNoDataUI() {
        if (nodataView.getVisibility() == View.VISIBLE) {
            nodataView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }


    protected void justStartError() {
        if (page == 1) {   //第一次加载提示语
            noData(false);
        } else {
            noMoreData();
        }
    }

    protected void noMoreData() {
        // loadMoreEnd is called only when the adapter exists and has load-more enabled.
        if (mAdapter != null && mAdapter.isLoadMoreEnable()) {
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * 无数据或无网提示
     */
    public void noData(boolean intentNetPage) {
        refreshComplete();
        // After the first page nothing is shown, so the list already on screen stays.
        if (page != 1) {
            return;
        }
        if (!intentNetPage) {// 没有数据
            dataState = STATE_NO_DATA;
            nodataTipsView.setText(R.string.string_data_empty);
        } else {// 无网
            dataState = STATE_NET_DISCONNECT;
            nodataTipsView.setText(R.string.refresh_nonet);
        }
        nodataView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

}
