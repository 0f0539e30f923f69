/*
 * Shows the signed-in user's fans in a pull-to-refresh list, fetched page by page from the server.
 * Pulling down reloads page 1 and replaces the list; pulling up requests the next page and appends
 * it. The adapter sends follow actions back through mHandler, which records the target user and
 * row. Following happens at once, while unfollowing asks for confirmation first. Both update the
 * row's follow flag and the shared follow count on success. Tapping a row opens that fan's
 * profile.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.ConfirmDialog;
import happy.entity.AttentionAndFansInfo;
import happy.entity.UserInformation;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshListView;
import happy.ui.base.BaseActivity;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.ToastUtil;
import happy.util.ApiUrls;
import happy.view.AttentionFansAdapter;
import happy.util.LogUtil;
import happy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FanActivity extends BaseActivity implements View.OnClickListener
{
    private String                    TAG                   = "FanActivity";
    private RelativeLayout            nodata_relative       = null;
    private ListView                  fans_listview         = null;
    private PullToRefreshListView     fansRefreshView       = null;
    private AttentionFansAdapter      myFansAdapter         = null;
    private List<AttentionAndFansInfo> myFanslist                      = new ArrayList<AttentionAndFansInfo>();
    private int                       fansPageIndex         = 1;
    private int                       tidx                  = 0;
    private int                       position              = 0;

    /**
     * Receives follow requests from AttentionFansAdapter. A message with what 0 carries the target
     * user id in obj and the row position in arg1. arg2 == 1 asks to unfollow through a
     * confirmation dialog, and any other arg2 value follows at once. Both tidx and position are
     * stored in fields because the request callbacks read them later.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tidx = (Integer) msg.obj;
                position = msg.arg1;
                if (msg.arg2 == 1) {
                    showAlertDialog();

                } else {
                    addAttention();
                }
            }

        };
    };

    /**
     * Follows user tidx. Only on code 1 does it raise the shared follow count by one and set the
     * row's follow flag to 1 so the adapter redraws it.
     */
    private void addAttention() {

        RequestParams params = new RequestParams();
        String livkey = LiveSettings.getLiveKey();
        String url = ApiUrls.getFollowOneUrl(tidx);

        HttpHelper.httpGetWithParams(url, livkey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.load_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                super.onSuccess(statusCode, headers, obj);

                try {
                    int errcode = obj.getInt("code");
                    if (errcode == 1) {
                        UserInformation.getInstance().setFollow(
                                UserInformation.getInstance().getFollow() + 1);

                        // Uses position as captured when the message arrived; a later message
                        // before this reply arrives would change which row is updated.
                        myFansAdapter.getList().get(position).setFid(1);
                        myFansAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads page fansPageIndex of the user's fans. The user id is 0 when no user info or id is
     * set. isRefresh true clears the list before adding the page on a code-1 reply, and false
     * appends to it.
     */
    private void initFansInfo(final boolean isRefresh) {
        RequestParams params = new RequestParams();
        String livkey = LiveSettings.getLiveKey();
        int userId = 0;
        if (null != AppStatus.m_UserInfo && !TextUtils.isEmpty(AppStatus.m_UserInfo.GetID())) {
            userId = Integer.valueOf(AppStatus.m_UserInfo.GetID());
        }
        String url = ApiUrls.getFansListUrl(userId, fansPageIndex);

        HttpHelper.httpGetWithParams(url, livkey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.load_fail);
                // A failed load-more gives the page back; e.g. pulling up from page 3 requests 4,
                // and a failure returns the index to 3 so the next pull asks for 4 again. A failed
                // refresh leaves the index at 1.
                if (!isRefresh && fansPageIndex > 1) {
                    fansPageIndex--;
                }
                fansRefreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                super.onSuccess(statusCode, headers, obj);

                try {
                    int errcode = obj.getInt("code");
                    if (errcode == 1) {
                        // The list is cleared only once a successful reply arrives, so a failed
                        // refresh keeps the old rows visible.
                        if (isRefresh) {
                            myFanslist.clear();
                        }

                        JSONArray Jarray = obj.getJSONArray("data");
                        if (Jarray.length() > 0) {
                            for (int i = 0; i < Jarray.length(); i++) {
                                JSONObject Jo = Jarray.getJSONObject(i);
                                AttentionAndFansInfo ainfo = new AttentionAndFansInfo(Jo);
                                myFanslist.add(ainfo);
                            }
                            LogUtil.info("粉丝列表", "拿到数据--开始初始化粉丝列表：");
                            fansRefreshView.setVisibility(View.VISIBLE);
                            nodata_relative.setVisibility(View.GONE);
                            // The shared fan count is only ever raised to the number of loaded
                            // rows, never lowered. For example, a count of 10 with 12 loaded rows
                            // becomes 12.
                            if (UserInformation.getInstance().getFans() < myFanslist.size()) {
                                UserInformation.getInstance().setFans(myFanslist.size());
                            }
                        } else {
                            // An empty page with nothing loaded shows the no-data view. This
                            // includes a refresh that just cleared the list. An empty page with
                            // rows already present only reports that there is no more data.
                            if (myFanslist == null || myFanslist.size() <= 0) {
                                fansRefreshView.setVisibility(View.GONE);
                                nodata_relative.setVisibility(View.VISIBLE);
                                myFansAdapter.notifyDataSetChanged();
                                fansRefreshView.onRefreshComplete();
                                return;
                            } else {
                                ToastUtil.showToast(getString(R.string.refresh_nomoredata));
                            }

                        }
                    }

                    // Reached for every reply that parsed, including codes other than 1, so the
                    // refresh indicator always stops.
                    myFansAdapter.notifyDataSetChanged();
                    fansRefreshView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fansRefreshView.onRefreshComplete();
                }

            }
        });

    }

    private void initView() {

        fansRefreshView = (PullToRefreshListView) findViewById(R.id.fans_pull_refresh_List);
        fans_listview = fansRefreshView.getRefreshableView();
        nodata_relative = (RelativeLayout) findViewById(R.id.nodata_relative);
        // The adapter shares myFanslist by reference and gets mHandler to post follow actions
        // back.
        myFansAdapter = new AttentionFansAdapter(this, mHandler, myFanslist, 0);
        fans_listview.setAdapter(myFansAdapter);

        fansRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(FanActivity.this)) {
                    ToastUtil.showResource(R.string.no_net);
                } else {
                    // Pulling down always restarts at page 1. With no network, neither pull
                    // changes the page index.
                    fansPageIndex = 1;
                    initFansInfo(true);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(FanActivity.this)) {
                    ToastUtil.showResource(R.string.no_net);
                } else {
                    fansPageIndex++;
                    initFansInfo(false);
                }

            }
        });

        fans_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(FanActivity.this, OtherPersonInfoActivity.class);
                // The clicked position is reduced by one before indexing myFanslist, so position 1
                // opens the first fan's profile.
                intent.putExtra("uid", myFanslist.get(position - 1).getUserId());
                startActivity(intent);

            }
        });
    }

    /**
     * Confirms before unfollowing; only the submit button calls takeOffAttention, and cancel just
     * closes the dialog.
     */
    private void showAlertDialog() {
        new ConfirmDialog(this) {
            @Override
            public View getContentView() {
                return null;
            }

            @Override
            public ConfirmInfo getDialogInfo() {
                ConfirmInfo info = new ConfirmInfo();;
                info.message = getString(R.string.delete_friend_ensure);
                info.cancelText = getString(R.string.cancel);
                info.submitText = getString(R.string.ok);
                return info;
            }

            @Override
            public void onSubmit(ConfirmDialog dialog) {
                dialog.dismiss();
                takeOffAttention();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }.show();
    }

    /**
     * Unfollows user tidx, mirroring addAttention. On code 1 it lowers the shared follow count by
     * one and sets the row's follow flag back to 0.
     */
    private void takeOffAttention() {

        RequestParams params = new RequestParams();
        String livkey = LiveSettings.getLiveKey();
        String url = ApiUrls.getDeleteFollowUrl(tidx);
        HttpHelper.httpGetWithParams(url, livkey, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.load_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                super.onSuccess(statusCode, headers, obj);

                try {
                    int errcode = obj.getInt("code");
                    if (errcode == 1) {
                        UserInformation.getInstance().setFollow(
                                UserInformation.getInstance().getFollow() - 1);
                        myFansAdapter.getList().get(position).setFid(0);
                        myFansAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fan);
        setTitle(getString(R.string.title_fans));
        initView();
        // The first load runs as a refresh of page 1, so the list starts empty and is filled from
        // the reply.
        initFansInfo(true);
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
