/*
 * Shows the followed-live list in a two-column grid. When the first page comes back empty, it
 * swaps the same RecyclerView to a three-column list of suggested anchors, topped by an inflated
 * empty-state header. noData decides when to switch, and loadAnchorList fetches and installs the
 * anchor adapter. startShowFirstData switches back to the followed list and its spacing decoration
 * once data arrives. Both lists share the itemDecoration field from LiveListFragment, so each
 * switch removes the previous decoration before adding or dropping one.
 */
package happy.ui.main.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zalveren.live.R;

import happy.entity.LiveInfoBean;
import happy.https.LoginFailureHandler;
import happy.ui.main.adapter.AnchorAdapter;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.PixValue;
import happy.view.ItemSpacingDecoration;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FollowListFragment extends LiveListFragment {
    private ViewGroup emptyView;
    private AnchorAdapter anchorAdapter;

    /**
     * Inflated once and reused as the anchor adapter's header. Its button reloads the anchor list
     * with type 1, while the automatic fallback in noData uses type 0.
     */
    private void initEmptyView() {
        if (emptyView == null) {
            emptyView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_empty_tv, recyclerView, false);
            emptyView.findViewById(R.id.empty_like_change).setOnClickListener(v -> loadAnchorList(1));
        }
    }

    /**
     * Calls the base noData rather than this class's override. On page 1 the override would start
     * another anchor request, so a failing request could repeat without end.
     */
    private void onLoadFailed() {
        refreshComplete();
        super.noData(false);
    }

    @Override
    protected void startShowFirstData() {
        super.startShowFirstData();
        // Only rebuilds when the anchor list is currently shown, so repeated first-page loads keep
        // the existing grid and decoration.
        if (recyclerView.getAdapter() != mAdapter) {
            if (!EmptyUtils.isEmpty(itemDecoration))
                recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = new ItemSpacingDecoration(PixValue.dip.valueOf(5), 2);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            recyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public String getListUrl() {
        return ApiUrls.getLiveListUrl("ListpageFollow", page);
    }

    @Override
    public void noData(boolean addPage) {
        // Falls back to suggestions only for an empty first page; an empty later page does nothing
        // here. If the suggestions are already shown, no second request is made.
        if (page == 1 && recyclerView.getAdapter() != anchorAdapter)
            loadAnchorList(0);
    }

    @Override
    public int getCustomView() {
        return R.layout.fragmen_follow_new;
    }

    public void loadAnchorList(int type) {
        // The header view must exist before onSuccess hands it to the adapter.
        initEmptyView();
        HttpHelper.httpGet(ApiUrls.getRandomAnchorUrl(type), new LoginFailureHandler() {
            @Override
            public void onFailure(int httpCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(httpCode, headers, responseString, throwable);
                onLoadFailed();
            }

            @Override
            public void onSuccess(int httpCode, Header[] headers, JSONObject response) {
                super.onSuccess(httpCode, headers, response);
                // The anchor grid uses no spacing decoration; nulling the field leaves
                // startShowFirstData nothing stale to remove.
                if (!EmptyUtils.isEmpty(itemDecoration)) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = null;
                }
                if (anchorAdapter == null) {
                    anchorAdapter = new AnchorAdapter(-1);
                    anchorAdapter.setHeaderView(emptyView);
                    anchorAdapter.setOnItemClickListener(FollowListFragment.this);
                    anchorAdapter.setOnItemChildClickListener(FollowListFragment.this);
                }
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                recyclerView.setAdapter(anchorAdapter);

                // The layout and adapter switch happens even when code is not 1 or the list is
                // empty. In that case the header still appears, above whatever data the adapter
                // already held.
                if (!EmptyUtils.isEmpty(response) && response.optInt("code") == 1) {
                    String data = response.optString("data");
                    List<LiveInfoBean> list = pareData(data);
                    if (!EmptyUtils.isEmpty(list)) {
                        anchorAdapter.setNewData(list);
                    }
                }
            }
        });

    }
}
