/*
 * Lists friends who can be invited to a PK, using the shared bottom-sheet list. Tapping a row's
 * invite button hands the friend's IDX, room ID, name and avatar to valueCallBack. When the list
 * is empty, the empty view offers a share button that sends the user's share link through
 * WechatShareHelper. The whole friend list is fetched in one request.
 */
package happy.ui.pk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.PKList;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.WechatShareHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectPKFriendFragment extends BottomListDialogFragment<PKList.DataBean, PKFriendAdapter> {
    /**
     * Created afresh each time setEmptyView builds the empty view; the click handler uses the
     * latest one.
     */
    private WechatShareHelper msShareUtil;


    @Override
    protected void doLogicFunc() {
        super.doLogicFunc();
        setTitle(getString(R.string.pk_with_friend));
        // Registered after super.doLogicFunc, because that is where the adapter is created. It
        // fires for the tv_invite child that PKFriendAdapter marks as clickable.
        mCommonAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // No header is added, so the position indexes getData directly.
                PKList.DataBean dataBean = mCommonAdapter.getData().get(position);
                String fuidx = dataBean.getFuidx();
                String roomId = dataBean.getRoomid();
                String nickname = dataBean.getName();
                String headimg = dataBean.getHeadimg();
                LogUtil.debug(TAG, fuidx + " 11 " + roomId + " " + nickname);
                // With no callback set, the click is only logged and no toast appears.
                if (valueCallBack != null) {
                    LogUtil.debug(TAG, fuidx + " 22 " + roomId + " " + nickname);
                    valueCallBack.onResult(fuidx, roomId, nickname, headimg);
                    ToastUtil.showToast(getString(R.string.invitation_send));
                }
            }
        });
    }



    @Override
    protected PKFriendAdapter initAdapter() {
        return new PKFriendAdapter(R.layout.item_friend_pk);
    }

    /**
     * Replaces the plain empty view with the invite layout. The base class calls this before the
     * adapter exists, and onFailure calls it again, each time building a new view and a new share
     * helper.
     */
    @Override
    protected void setDataEmptyView() {
        setEmptyView();
    }


    private void setEmptyView() {
        mDataEmptyView = LayoutInflater.from(mContext).inflate(R.layout.include_empty_friend, null);
        TextView tvInvite = (TextView) mDataEmptyView.findViewById(R.id.tv_empty);
        tvInvite.setText(R.string.string_invite);

        ImageView ivInvite = (ImageView) mDataEmptyView.findViewById(R.id.iv_invite);
        msShareUtil = new WechatShareHelper(mContext);
        msShareUtil.setCallback(new WechatShareHelper.WechatShareCallback() {
            @Override
            public void onShareDone() {
                ToastUtil.showResource(R.string.share_completed);
            }
        });
        ivInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msShareUtil.setPlatform(msShareUtil.getWechatPlatform());
                // The share link is built from the user's own ID cast to int, and the user's photo
                // is used as the image.
                msShareUtil.share(null, ApiUrls.getShareUrl((int) AppStatus.MYID), AppStatus.m_UserInfo.getM_sUserPhoto());
            }
        });

    }


    @Override
    protected void reqHttpData() {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();

        HttpHelper.httpGetWithParams(ApiUrls.getParticipantsUrl("getPKList", 1), liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.debug("请求好友PK===>", response.toString());

                Gson gson = new Gson();
                PKList list = gson.fromJson(response.toString(), PKList.class);
                // A code other than "1" leaves the list and the load-more state as they were.
                if (list.getCode().equals("1")) {
                    setRightData(list.getData());
                    // The whole list comes back in one page, so there is nothing more to load.
                    mCommonAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.debug("失败结果", responseString + statusCode);
                // Rebuilds mDataEmptyView on failure. The view is shown only when setRightData or
                // setErrorData later passes it to the adapter.
                setDataEmptyView();
            }
        });
    }
}
