/*
 * Shows the PK ranking in the shared bottom-sheet list. One GET returns both the full ranking,
 * which is bound through PkRankListAdapter, and the current user's own rank, which is written into
 * fixed views of fm_pk_rank_list. getContentView calls super only for the sheet height and swaps
 * in its own layout. doLogicFunc runs the base setup, which already starts the first request, and
 * then sets the title.
 */
package happy.ui.pk;

import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.PKRankList;
import happy.entity.UserInformation;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.view.CircularImage;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class PKRankListDialogFragment extends BottomListDialogFragment<PKRankList.DataBean.AllrankBean, PkRankListAdapter> {

    private void setHeaderView() {
    }

    /**
     * Fills the current user's row: name, ID and avatar come from the UserInformation singleton,
     * and the win count and rank come from myrankBean.
     */
    private void setUserSelfInfo(PKRankList.DataBean.MyrankBean myrankBean) {
        CircularImage rankHead = (CircularImage) mRootView.findViewById(R.id.pk_friend_head);
        TextView rankNo = (TextView) mRootView.findViewById(R.id.tv_rank_number);
        TextView rankWinNum = (TextView) mRootView.findViewById(R.id.pk_win_num);
        mRootView.findViewById(R.id.item_parent);
        TextView rankName = (TextView) mRootView.findViewById(R.id.pk_friend_name);
        TextView rankId = (TextView) mRootView.findViewById(R.id.pk_friend_id);

        UserInformation userInfo = UserInformation.getInstance();

        rankName.setText(userInfo.getNickName());
        rankId.setText(userInfo.getUserId() + "");
        rankWinNum.setText(myrankBean.getWnum() + "连胜  ");
        rankWinNum.setTextColor(Color.parseColor("#a011ff"));
        // A rank string of "0" is shown as a fixed label; any other value is shown as it is.
        if (!myrankBean.getRankNum().equals("0")) {
            rankNo.setText(myrankBean.getRankNum());
        } else {
            rankNo.setText("未上榜");
        }

        ImageLoader.getInstance().displayImage(userInfo.getHeadImage(), rankHead, AppStatus.options);

    }

    @Override
    protected void doLogicFunc() {
        super.doLogicFunc();
        setTitle(getString(R.string.string_title_rank));
    }

    @Override
    protected int getContentView() {
        // The result of super is discarded; the call is kept for its sheet-height side effect.
        super.getContentView();
        return R.layout.fm_pk_rank_list;
    }

    @Override
    protected void reqHttpData() {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();

        // The URL carries a fixed page of 1 and mPageIndex is not sent, so every call, refresh or
        // load-more, makes the same request.
        HttpHelper.httpGetWithParams(ApiUrls.getParticipantsUrl("rank", 1), liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.debug("请求PK排行榜===>", response.toString());
                try {
                    Gson gson = new Gson();
                    PKRankList list = gson.fromJson(response.toString(), PKRankList.class);
                    // Code "1" counts as success. The rows go through setRightData, the user's row
                    // is filled, and then loadMoreEnd closes load-more because no further page is
                    // fetched.
                    if (list.getCode().equals("1")) {
                        setRightData(list.getData().getAllrank());
                        setUserSelfInfo(list.getData().getMyrank());
                        mCommonAdapter.loadMoreEnd();
                    } else {
                        setDataEmptyView();
                    }
                } catch (Exception e) {
                    setDataEmptyView();
                }
            }

            // A failed request is only logged; the list keeps its contents and the spinner closes
            // on the base class's timer.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.debug("失败结果", responseString + statusCode);
            }
        });

    }

    @Override

    protected void setDataEmptyView() {
        setHeaderView();
    }

    @Override
    protected PkRankListAdapter initAdapter() {
        return new PkRankListAdapter();
    }

}
