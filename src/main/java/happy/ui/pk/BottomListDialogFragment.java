/*
 * Provides the shared bottom-sheet list for the PK screens, with pull-to-refresh and paged
 * load-more. doLogicFunc finds the views, builds the empty view, creates the adapter through
 * initAdapter, fires the first request and then wires the listeners, so subclasses must call super
 * before they touch mCommonAdapter. Each request goes through startHttpRequest to the subclass's
 * reqHttpData, whose callback reports back through setRightData or setErrorData. mPageIndex is the
 * shared page cursor: a refresh resets it to PAGE_START and a load-more increments it.
 */
package happy.ui.pk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshRecyclerView;
import happy.ui.main.MainActivity;
import happy.util.NetworkUtils;
import happy.util.ToastUtil;

import java.util.List;

public abstract class BottomListDialogFragment<T, Adapter extends BaseQuickAdapter<T, BaseViewHolder>> extends BaseBottomSheetDialog {
    /**
     * Created by initAdapter inside initData, and null until the base doLogicFunc has run.
     */
    protected Adapter mCommonAdapter;
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;

    protected View mDataEmptyView;//列表为空时,显示的view
    private ImageView mIvBack;
    private TextView mTvTitle;

    public static final int PAGE_START = 1;

    /**
     * 1-based page cursor that setRightData and setErrorData read to tell a first page from a
     * later one.
     */
    protected int mPageIndex = PAGE_START;

    /**
     * In setRightData, a page with fewer items than this ends load-more.
     */
    protected int mPageSize = 20;

    @Override
    protected boolean getCanSlideDismiss() {
        return false;
    }

    @Override
    protected void doLogicFunc() {
        refreshLayout = (PullToRefreshRecyclerView) mRootView.findViewById(R.id.refresh_view);
        recyclerView = refreshLayout.getRefreshableView();
        mIvBack = (ImageView) mRootView.findViewById(R.id.iv_back);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);

        // The empty view is inflated before initData, because its first request can fail at once
        // and call setErrorData.
        setDataEmptyView();
        initData();
        initListener();

    }


    @Override
    protected int getContentView() {
        // The sheet height is set here as a side effect, so overrides that return another layout
        // still call super. With a screen height of 1920 the height is (int) 1066.67 = 1066.
        setDefaultHeight((int) (MainActivity.screenHeight / 1.8f));
        return R.layout.view_base_list;
    }


    /**
     * 初始化填充数据
     */
    protected void initData() {
        mCommonAdapter = initAdapter();
        setAdapterLoadMore();

        recyclerView.setLayoutManager(setLinearLayoutManager());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mCommonAdapter);
        startHttpRequest();
    }

    protected abstract void reqHttpData();

    protected abstract Adapter initAdapter();


    /**
     * 下拉刷新及返回按钮监听
     */
    protected void initListener() {

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // The spinner closes on a fixed 400 ms timer, whether or not a response has
                    // arrived by then.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.onRefreshComplete();
                        }
                    }, 400);
                    // Going back to the first page makes setRightData replace the list instead of
                    // appending to it.
                    mPageIndex = PAGE_START;
                    startHttpRequest();
                }
            });
        }

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomListDialogFragment.this.dismiss();
            }
        });


    }

    /**
     * The page advances before the request is sent, and setErrorData steps it back if the load
     * fails.
     */
    BaseQuickAdapter.RequestLoadMoreListener listener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            mPageIndex++;
            startHttpRequest();
        }
    };

    /**
     * 设置adapter更多数据
     *
     */
    protected void setAdapterLoadMore() {
        if (mCommonAdapter != null && listener != null && recyclerView != null) {
            mCommonAdapter.setOnLoadMoreListener(listener, recyclerView);
        }
    }

    /**
     * 获取RecyclerView布局
     */
    protected RecyclerView.LayoutManager setLinearLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    protected void setEmptyView(View emptyView) {
        if (mCommonAdapter != null && emptyView != null) {
            mCommonAdapter.setEmptyView(emptyView);
        }
    }

    protected void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Merges one page into the adapter and sets the load-more state; it does nothing until the
     * views and adapter exist. With mPageSize 20: page 1 with 20 items replaces the data and calls
     * loadMoreComplete, and page 2 with 5 items appends them and calls loadMoreEnd. An empty page
     * 1 clears the list and shows mDataEmptyView, while an empty later page keeps the data and
     * ends load-more.
     */
    protected void setRightData(List<T> resultDataList) {
        if (refreshLayout != null && mCommonAdapter != null) {
            if (resultDataList != null && resultDataList.size() > 0) {
                if (mPageIndex <= PAGE_START) {
                    mCommonAdapter.setNewData(resultDataList);
                } else {
                    mCommonAdapter.addData(resultDataList);
                }
            } else {
                if (mPageIndex == PAGE_START) {
                    mCommonAdapter.setNewData(null);
                }
            }

            if (resultDataList == null || resultDataList.size() == 0) {
                if (mPageIndex <= PAGE_START) {
                    setEmptyView(mDataEmptyView);
                } else {
                    mCommonAdapter.loadMoreEnd();
                }
            } else {
                if (resultDataList.size() < mPageSize) {
                    mCommonAdapter.loadMoreEnd();
                } else {
                    mCommonAdapter.loadMoreComplete();
                }
            }

        }
    }


    /**
     * On page 1 only the empty view is shown. On a later page the index rolls back: a failed page
     * 3 leaves mPageIndex at 2, so the retry asks for page 3 again.
     */
    protected void setErrorData() {
        if (mPageIndex == PAGE_START) {
            setEmptyView(mDataEmptyView);
        } else {
            mPageIndex--;
            mCommonAdapter.loadMoreFail();
        }
    }

    protected void setDataEmptyView() {
        mDataEmptyView = LayoutInflater.from(mContext).inflate(R.layout.include_empty_view, null);
    }

    public View getEmptyView() {
        return mDataEmptyView;
    }

    /**
     * Without a network the request is skipped and handled like a failed load, so the spinner
     * closes and the page cursor resets the same way.
     */
    protected void startHttpRequest() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            reqHttpData();
        } else {
            ToastUtil.showToast(getString(R.string.notNetworking));
            refreshLayout.onRefreshComplete();
            setErrorData();
        }
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
