/*
 * Base fragment for paged live-room lists. It fetches pages from the address a subclass returns in
 * getListUrl, parses the JSON array into unique LiveInfoBean items, shows them through an
 * AnchorAdapter in a grid, and opens a room when an item is tapped. initView sets up, in order,
 * the grid, the spacing decoration, the room-opening helper, the scroll listener that requests the
 * next page, and the footer, and only then creates the adapter. loadData reports failure through
 * noData(false) and hands success to parseJSONObject. The footer text switches between a next-page
 * prompt and a no-more-data message.
 */
package happy.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import happy.entity.LiveInfoBean;
import happy.freshView.PullToRefreshBase;
import happy.https.LoginFailureHandler;
import happy.ui.base.BaseListFragment;
import happy.ui.live.RoomEnterHelper;
import happy.ui.main.adapter.AnchorAdapter;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListFragment extends BaseListFragment implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener {

    protected RoomEnterHelper liveClickHandler;
    protected RecyclerView.ItemDecoration itemDecoration;
    /**
     * Adapter type read from the arguments; 0 if absent.
     */
    private int anchorType = 0;
    private View footerView;
    private TextView noMoreText;
    /**
     * Grid column count read from the arguments, 2 if absent; the scroll listener's local
     * itemCount is a different value.
     */
    private int itemCount = 2;

    @Override
    protected void getExtraData(Bundle bundle) {
        anchorType = bundle.getInt("anchorType", 0);
        itemCount = bundle.getInt("itemCount", 2);
    }

    @Override
    protected void initAdapter() {
        // Created only once, so later calls keep the existing adapter, its data and its listeners.
        if (mAdapter == null) {
            mAdapter = new AnchorAdapter(anchorType);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setFooterView(footerView);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void initView(View view) {
        //设置可以从至上而下的拉伸
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // itemCount here is the column count read in getExtraData.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, itemCount));
        // Kept in the shared field so subclasses can remove exactly this decoration when they
        // change layouts.
        itemDecoration = new ItemSpacingDecoration(PixValue.dip.valueOf(5), 2);
        recyclerView.addItemDecoration(itemDecoration);

        liveClickHandler = new RoomEnterHelper(getActivity()) {
            @Override
            protected void startRoomActivity(Intent intent) {
                LiveListFragment.this.getActivity().startActivity(intent);
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mAdapter == null) {
                    return;
                }
                // Idle events are ignored while the list size is unchanged since the last request,
                // so reaching the bottom triggers at most one load per new batch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastDataSize != mAdapter.getData().size()) {
                    int itemCount = mAdapter.getItemCount();
                    LogUtil.debug("addOnScrollListener" + lastDataSize);
                    LogUtil.debug("addOnScrollListener" + mAdapter.getData().size());
                    // GridLayoutManager extends LinearLayoutManager, so the grid set in initView
                    // passes this check.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        LogUtil.debug(TAG, "onScrollStateChanged: " + layoutManager.findLastVisibleItemPosition());
                        LogUtil.debug(TAG, "onScrollStateChanged: " + itemCount);
                        // The adapter's item count includes the footer. With 20 rooms plus the
                        // footer the count is 21, so the load fires when position 20, the footer,
                        // becomes visible.
                        if (layoutManager.findLastVisibleItemPosition() + 1 == itemCount) {
                            // With Utility.networkType at 0, no request is made and noData(true)
                            // is called instead. Otherwise the current size is saved first, so the
                            // next idle event does not repeat this load.
                            if (Utility.networkType == 0) {
                                noData(true);
                            } else {
                                lastDataSize = mAdapter.getData().size();
                                loadData();
                            }
                        }
                    }

                }
            }
        });

        // The footer must be inflated before initAdapter attaches it. noMoreData and
        // startShowFirstData later rewrite its text.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.home_endline, null);
        noMoreText = footerView.findViewById(R.id.no_more_data_tips);
        initAdapter();
    }

    @Override
    protected void loadData() {
        // getListUrl is called on each load, so a subclass can build the address from the current
        // page.
        HttpHelper.httpGet(getListUrl(), new LoginFailureHandler() {

            @Override
            public void onFailure(int httpCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(httpCode, headers, responseString, throwable);
                noData(false);
            }

            @Override
            public void onSuccess(int httpCode, Header[] headers, JSONObject response) {
                super.onSuccess(httpCode, headers, response);
                parseJSONObject(response);
            }
        });
    }

    @Override
    protected void noMoreData() {
        // 没有更多
        noMoreText.setText(R.string.refresh_no_more_data);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openLive(adapter, position, false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    protected List<LiveInfoBean> pareData(String response) {
        List<LiveInfoBean> liveInfoList = new ArrayList<>();
        try {
            // Duplicates, judged by LiveInfoBean.equals, are dropped by a linear scan that keeps
            // the first occurrence; for [a, b, a] the result is [a, b].
            JSONArray jsonArrayAnchor = new JSONArray(response);
            for (int i = 0; i < jsonArrayAnchor.length(); i++) {
                LiveInfoBean tmpInfo = new LiveInfoBean(jsonArrayAnchor.optJSONObject(i));

                boolean canAdd = true;
                if (liveInfoList.size() > 0) {
                    for (int j = 0; j < liveInfoList.size(); j++) {
                        if (tmpInfo.equals(liveInfoList.get(j))) {
                            canAdd = false;
                            break;
                        }
                    }

                }

                if (canAdd)
                    liveInfoList.add(tmpInfo);


            }

        } catch (JSONException e) {
            // On malformed JSON, the items parsed before the error are still returned; a string
            // that is not an array at all gives an empty list.
            e.printStackTrace();
        }
        return liveInfoList;
    }

    public String getListUrl() {
        // Subclasses must override this. The base version throws, so loadData on a plain
        // LiveListFragment fails.
        throw new NullPointerException();
    }

    @Override
    protected void startShowFirstData() {
        super.startShowFirstData();
        // Resets the footer after noMoreData, so a refreshed list prompts for the next page again.
        noMoreText.setText(R.string.refresh_next_page);
    }

    /**
     * 处理条目点击
     */
    private void openLive(BaseQuickAdapter adapter, int position, boolean withChat) {
        // The list handed to the room opener holds only rooms that have not ended and have type 0.
        if (adapter instanceof AnchorAdapter) {
            ArrayList<LiveInfoBean> rooms = (ArrayList<LiveInfoBean>) adapter.getData();
            LiveInfoBean anchor = rooms.get(position);
            ArrayList<LiveInfoBean> list = new ArrayList<>();
            for (int i = 0; i < rooms.size(); i++) {
                LiveInfoBean bean = rooms.get(i);
                if (!bean.isEndliving && bean.type == 0) {
                    list.add(bean);
                }
            }
            // If the tapped room has ended and withChat is true, only a toast is shown. Otherwise
            // the code searches forward from the tapped position for the first room still live,
            // shows a toast and opens that room with the full unfiltered list. If no live room
            // follows, nothing happens.
            if (!anchor.isEndliving) {
                liveClickHandler.openRoom(anchor, withChat, list);
            } else {
                if (withChat) {
                    ToastUtil.showResource(R.string.live_already_finished);
                } else {
                    for (int i = position; i < adapter.getData().size(); i++) {
                        LiveInfoBean bean = (LiveInfoBean) adapter.getData().get(i);
                        if (!bean.isEndliving) {
                            ToastUtil.showResource(R.string.live_next);
                            liveClickHandler.openRoom(bean, false, rooms);
                            return;
                        }

                    }
                }
            }

        }
    }

}
