/*
 * Lists the users the signed-in user follows, one page at a time, and lets the user follow or
 * unfollow from the list. A pull-down resets to page 1 and replaces the list on success. A pull-up
 * requests the next page and appends it, stepping the page index back when the request fails or
 * the server code is not 1. The list adapter reports button taps through mHandler, which stores
 * the target user and row and then either confirms and unfollows or follows right away. Follow and
 * unfollow responses with code 1 adjust the follow count in UserInformation and flip the row's
 * attention flag.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.entity.AttentionAndFansInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshBase.OnRefreshListener2;
import happy.freshView.PullToRefreshListView;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.view.AttentionFansAdapter;
import happy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AttentionActivity extends BaseActivity implements OnClickListener {

    private ListView myattention_listview = null;
    private RelativeLayout nodata_relative = null;
    private PullToRefreshListView attentionRefreshView = null;
    private AttentionFansAdapter myAttentionAdapter = null;

    /**
     * Row data passed to the adapter at construction; list requests add to it and
     * notifyDataSetChanged redraws the rows.
     */
    private List<AttentionAndFansInfo> myattentionlist = new ArrayList<AttentionAndFansInfo>();

    /**
     * 1-based page number sent with each list request. It is advanced before a pull-up request and
     * stepped back when that request fails.
     */
    private int attentionPageIndex = 1;
    /**
     * User ID and row index from the last handler message. The follow and unfollow callbacks read
     * them when the response arrives, so at that point they refer to the latest tap.
     */
    private int targetId = 0;
    private int position = 0;

    /**
     * Sends a follow request for targetId. On code 1 it raises the follow count by one and marks
     * row position as followed. A failure only shows a toast, and any other code changes nothing.
     */
    private void addAttention() {

        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(
                ApiUrls.getFollowOneUrl(targetId),
                key, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable e) {
                        super.onFailure(statusCode, headers, res, e);
                        ToastUtil.showResource(R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            int code = json.getInt("code");
                            if (code == 1) {
                                UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);
                                myAttentionAdapter.getList().get(position).setAttention(true);
                                myAttentionAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 初始化关注列表
     */
    private void initAttentionInfo(final boolean refresh) {
        // With refresh, a successful response replaces the list; without it, the page is appended.
        // The request uses the stored user ID, or 0 when no user is loaded or its ID is empty.
        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        UserInfo userInfo = AppStatus.m_UserInfo;
        int userid = 0;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.GetID())) {
            userid = Integer.valueOf(AppStatus.m_UserInfo.GetID());
        }
        HttpHelper.httpGetWithParams(
                ApiUrls.getFollowListUrl(userid, attentionPageIndex),
                key, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable e) {
                        super.onFailure(statusCode, headers, res, e);
                        ToastUtil.showResource(R.string.load_fail);
                        // A failed pull-up rolls the page index back so the next pull-up asks for
                        // the same page again. For example, from page 2 a pull-up makes it 3, and
                        // a failure returns it to 2.
                        if (!refresh) {
                            attentionPageIndex--;
                        }
                        attentionRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            int code = json.getInt("code");
                            if (code == 1) {
                                // The list is cleared only after a successful response, so a
                                // failed pull-down keeps the old rows on screen.
                                if (refresh) {
                                    myattentionlist.clear();
                                }
                                JSONArray array = json.getJSONArray("data");
                                JSONObject singleObject = null;
                                AttentionAndFansInfo singleAttention = null;
                                // Each element of "data" becomes one AttentionAndFansInfo row. The
                                // list is made visible again in case an earlier empty result hid
                                // it.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        singleObject = array
                                                .getJSONObject(i);
                                        singleAttention = new AttentionAndFansInfo(
                                                singleObject);
                                        myattentionlist.add(singleAttention);
                                    }
                                    LogUtil.debug("关注列表",
                                            "拿到数据--开始初始化关注列表：");
                                    attentionRefreshView
                                            .setVisibility(View.VISIBLE);
                                    nodata_relative.setVisibility(View.GONE);
                                } else {
                                    // An empty page with no rows at all switches to the no-data
                                    // layout and returns before the adapter is notified. An empty
                                    // page after existing rows only shows a toast saying there is
                                    // no more data.
                                    if (myattentionlist == null
                                            || myattentionlist.size() == 0) {
                                        getString(R.string.no_attentions);

                                        attentionRefreshView
                                                .setVisibility(View.GONE);
                                        nodata_relative
                                                .setVisibility(View.VISIBLE);
                                        attentionRefreshView.onRefreshComplete();
                                        return;
                                    } else {
                                        ToastUtil
                                                .showToast(getString(
                                                        R.string.refresh_nomoredata));
                                    }
                                }
                            } else if (!refresh) {
                                attentionPageIndex--;
                            }
                            myAttentionAdapter.notifyDataSetChanged();
                            attentionRefreshView.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        attentionRefreshView = (PullToRefreshListView) findViewById(R.id.attention_pull_refresh_List);
        myattention_listview = attentionRefreshView.getRefreshableView();
        nodata_relative = (RelativeLayout) findViewById(R.id.nodata_relative);

        attentionRefreshView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Without a network, neither pull direction sends a request or changes the
                        // page index.
                        if (!NetworkUtils.isNetworkAvailable(AttentionActivity.this)) {
                            ToastUtil.showResource(R.string.no_net);
                        } else {
                            attentionPageIndex = 1;
                            initAttentionInfo(true);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!NetworkUtils.isNetworkAvailable(AttentionActivity.this)) {
                            ToastUtil.showResource(R.string.no_net);
                        } else {
                            attentionPageIndex++;
                            initAttentionInfo(false);
                        }
                    }

                });

        myattention_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(AttentionActivity.this,
                        OtherPersonInfoActivity.class);
                // The clicked position is shifted down by one before indexing, so row 1 opens the
                // first followed user. That user's ID goes to OtherPersonInfoActivity as "uid".
                intent.putExtra("uid", myattentionlist.get(position - 1)
                        .getUserId());
                startActivity(intent);
            }
        });

        // The adapter gets mHandler so its rows can post follow and unfollow messages back to this
        // screen.
        myAttentionAdapter = new AttentionFansAdapter(this, mHandler,
                myattentionlist, 1);
        myattention_listview.setAdapter(myAttentionAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myattention);
        setTitle(getString(R.string.my_attention));
        initView();
        initAttentionInfo(true);
    }

    /**
     * Created with the activity on the main thread, so adapter messages are handled on the UI
     * thread. A message with what 0 carries the target user ID in obj and the row index in arg1.
     * An arg2 of 1 asks for an unfollow after confirmation; any other arg2 follows at once.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                targetId = (Integer) msg.obj;
                position = msg.arg1;
                if (msg.arg2 == 1) {
                    showAlertDialog();
                } else {
                    addAttention();
                }
            }
        }
    };

    private void showAlertDialog() {
        BaseDialog dialog = new BaseDialog(this, false) {
            @Override
            public DialogInfo intiDialogInfo() {
                DialogInfo info = new DialogInfo();
                info.contentText = getString(R.string.unfollow_friend_ensure);
                info.cancelText = getString(R.string.cancel);
                info.okText = getString(R.string.ok);
                return info;
            }

            @Override
            public void leftButtonClick(BaseDialog dialog) {
                // The left button confirms and sends the unfollow; the right button only closes
                // the dialog.
                dialog.dismiss();
                takeOffAttention();
            }

            @Override
            public void rightButtonClick(BaseDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Mirror of addAttention: on code 1 it lowers the follow count by one and clears the row's
     * attention flag.
     */
    private void takeOffAttention() {
        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(
                ApiUrls.getDeleteFollowUrl(targetId),
                key, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable e) {
                        super.onFailure(statusCode, headers, res, e);
                        ToastUtil.showResource(R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            int code = json.getInt("code");
                            if (code == 1) {
                                UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() - 1);
                                myAttentionAdapter.getList().get(position).setAttention(false);
                                myAttentionAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
