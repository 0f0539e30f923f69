/*
 * Serves as the shared base for the crystal recharge screens. On the Google Pay channel, onCreate
 * hands any other subclass over to GoogleReChargeDetailActivity and returns. Otherwise it inflates
 * the subclass layout, binds the shared header views and starts three loads. The header first
 * shows cached UserInformation values, and an AsyncTask then refetches cash and level over HTTP
 * and rewrites the balance. An async request fills the link that the borrowing-channel view opens
 * in a web view. Subclasses supply generateLayout and getPayInfos, and the static
 * AppStatus.m_IconsMap is filled from a raw XML resource whenever that map is empty.
 */
package happy.ui.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.UserIcon;
import happy.entity.UserInformation;
import happy.ui.VipPrivilegeActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.ConfigReader;
import happy.util.HttpHelper;
import happy.util.HttpTextLoader;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.Utility;
import happy.view.LevelView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRechargeDetailActivity extends BaseActivity {

    protected TextView mAccount, mBalance, mLevel, mTip, typeTip;
    /**
     * masterid, roomid and anchorid hold int intent extras turned into strings, so a missing extra
     * becomes "0".
     */
    protected String masterid = "";
    protected String roomid = "";
    protected String anchorid = "";
    protected ProgressBar mProgressBar;
    protected LevelView mLevelIconImageview;
    protected View viewBorrowingChannel;
    protected ImageView mVipprivilegeImageview;
    protected LinearLayout mPaytypeRelativeLayout;
    /**
     * Filled by getBorrowingChannelInfo only when the server returns a non-empty Url.
     */
    protected String BorrowingChannelTittle = "";
    protected String BorrowingChannelUrl = "";

    /**
     * Returns 1 when the response has an Idx field, -1 for an empty response or no Idx, and 0 on
     * any exception. Cash and level are copied into AppStatus.m_UserInfo and UserInformation only
     * when Idx equals the current user id, but the result is 1 whether or not it matches.
     */
    private class getUserPayTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;

            String username = AppStatus.m_UserInfo.GetUserName();
            String userID = AppStatus.m_UserInfo.GetID();
            String password = AppStatus.m_UserInfo.GetPassword();
            // Username and password are URI-encoded before going into the query string, while the
            // id is appended as is.
            String url = ApiUrls.getPayBackUrl() + "?useridx=" + userID
                    + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            // The logged URL stops after username, so the password is not written to the log.
            LogUtil.debug("<<UserCash_______url:" + ApiUrls.getPayBackUrl() + "?useridx=" + userID
                    + "&username=" + username);

            try {
                String jsonString = HttpTextLoader.fetchUrl(url);
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject Jobj = new JSONObject(jsonString);
                    if (!Jobj.isNull("Idx")) {
                        if (Jobj.getString("Idx").equals(
                                AppStatus.m_UserInfo.GetID())) {

                            // Level is read with getInt, so a missing or non-numeric Level throws
                            // and the task returns 0; Cash is read with optLong and becomes 0 when
                            // missing.
                            AppStatus.m_UserInfo.SetLevel(Jobj.getInt("Level"));
                            AppStatus.m_UserInfo.SetUserCash(Jobj.optLong("Cash"));
                            UserInformation.getInstance().setCrystal(Jobj.optLong("Cash"));
                            UserInformation.getInstance().setBaseLevel(Jobj.getInt("Level"));
                        }

                        result = 1;
                    } else {
                        result = -1;
                    }

                } else {
                    result = -1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread. On 1 the balance is read back from
            // AppStatus.m_UserInfo.m_nUserCash; on -1 or 0 the cached balance written in
            // initBaseView is replaced by the failure string.
            mProgressBar.setVisibility(View.GONE);
            if (result == 1) {
                mBalance.setVisibility(View.VISIBLE);
                mBalance.setText(AppStatus.m_UserInfo.m_nUserCash + "");
            } else {
                mBalance.setText(R.string.loading_data_fail);
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Sends the platform flag, channel code and app version to the switch endpoint. The link
     * fields change only when code is 1 and data.Url is non-empty; failures are only passed to the
     * superclass, so the link keeps its previous value.
     */
    private void getBorrowingChannelInfo() {
        RequestParams params = new RequestParams();
        String sign = LiveSettings.getLiveKey();
        params.put("isandroid", "1");
        params.put("channel", AppStatus.ChannelCode);
        params.put("version", AppStatus.versionName);
        HttpHelper.httpGetWithParams(ApiUrls.getSwitchWqdUrl(), sign, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        int code = response.getInt("code");
                        if (code == 1) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            if (!TextUtils.isEmpty(jsonObject.optString("Url"))) {
                                BorrowingChannelUrl = jsonObject.getString("Url");
                                // Title is read with getString, so a missing Title throws after
                                // Url has already been stored.
                                BorrowingChannelTittle = jsonObject.getString("Title");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The layout resource given to setContentView; it must contain the ids that initBaseView
     * dereferences, such as borrowing_channel and vipprivilege_imageview.
     */
    protected abstract int generateLayout();

    /**
     * Called last in onCreate, after the header views are bound and the balance task has started.
     */
    protected abstract void getPayInfos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the Google Pay channel every recharge screen hands over to the Google one
        if (Utility.isGooglePayChannel(this) && !(this instanceof GoogleReChargeDetailActivity)) {
            startActivity(new Intent(this, GoogleReChargeDetailActivity.class));
            finish();
            // Returning here skips setContentView and every load, so the redirected-from instance
            // makes no requests.
            return;
        }
        setContentView(generateLayout());
        masterid = getIntent().getIntExtra("masterid", 0) + "";
        roomid = getIntent().getIntExtra("roomid", 0) + "";
        anchorid = getIntent().getIntExtra("anchorid", 0) + "";

        initBaseView();
        // loadIconsXml repeats this emptiness check and returns early on a non-empty map.
        if (AppStatus.m_IconsMap.isEmpty()) {
            loadIconsXml();
        }
        getBorrowingChannelInfo();

        // The balance task and the borrowing-channel request run concurrently, and neither waits
        // for the other.
        getUserPayTask getUserPayTask = new getUserPayTask();
        getUserPayTask.execute();
        getPayInfos();
    }

    // Fills AppStatus.m_IconsMap from the chat icon list in res/raw
    private void loadIconsXml() {
        LogUtil.info(TAG, "loadIconsXml::" + AppStatus.m_IconsMap.size());

        if (!(AppStatus.m_IconsMap.isEmpty())) {
            return;
        }

        ConfigReader config = new ConfigReader();
        try {
            // The raw resource is decoded as GB2312. If load throws, the stack trace is printed
            // and parsing still goes on with the same reader.
            config.load(getResources().openRawResource(R.raw.chatgif), "GB2312");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }

        try {
            config.selectNodes("item");
            // Each item node becomes a UserIcon keyed by idx, so a later item with the same idx
            // replaces the earlier one.
            while (config.nextNode(false) != null) {
                UserIcon uIcon = new UserIcon();

                try {
                    uIcon.idx = config.getValue("idx");
                    uIcon.image = config.getValue("gif");
                    // The drawable name is the gif file name minus its last four characters, e.g.
                    // "smile.gif" gives "smile". A name shorter than four characters throws, and
                    // then that item alone is logged and not put into the map; getIdentifier gives
                    // 0 when no drawable matches.
                    uIcon.imageId = getResources().getIdentifier(
                            uIcon.image.substring(0, uIcon.image.length() - 4),
                            "drawable", getPackageName());
                    uIcon.name = config.getValue("name");
                    uIcon.type = config.getValue("type");
                    AppStatus.m_IconsMap.put(uIcon.idx, uIcon);
                } catch (Exception ex) {
                    LogUtil.debug(TAG, "icon =" + uIcon.toString());
                    LogUtil.debug(TAG,
                            "loadIconsXml()::Exception=" + ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the header views from the subclass layout and fills them from the cached
     * UserInformation before the server values arrive.
     */
    protected void initBaseView() {
        mAccount = (TextView) findViewById(R.id.account_textview);
        mBalance = (TextView) findViewById(R.id.balance_textview);
        mLevel = (TextView) findViewById(R.id.level_textview);
        mTip = (TextView) findViewById(R.id.tip_textview);
        typeTip = (TextView) findViewById(R.id.type_textview);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_cash);
        mLevelIconImageview = (LevelView) findViewById(R.id.levelview);
        viewBorrowingChannel =  findViewById(R.id.borrowing_channel);
        mVipprivilegeImageview = (ImageView) findViewById(R.id.vipprivilege_imageview);
        mPaytypeRelativeLayout = (LinearLayout) findViewById(R.id.pay_type_rlayout);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_cash);

        viewBorrowingChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseRechargeDetailActivity.this, WebViewBannerActivity.class);
                // URL and title are read at click time, so a click before the borrowing request
                // succeeds passes empty strings to WebViewBannerActivity.
                intent.putExtra("weburl", BorrowingChannelUrl);
                intent.putExtra("webtitle", BorrowingChannelTittle);
                startActivity(intent);
            }

        });

        setTitle(getString(R.string.recharge_my_crystal));
        mAccount.setText("" + UserInformation.getInstance().getNickName());
        mBalance.setText("" + UserInformation.getInstance().getCrystal());
        if (!Utility.isLevelTextShown()) {
            mLevel.setVisibility(View.GONE);
        } else {
            mLevel.setText(Utility.getLevelText(this, UserInformation.getInstance().getBaseLevel(),
                    0));
        }

        // GoogleReChargeDetailActivity repeats this call after a purchase changes the base level.
        mLevelIconImageview.setLevelInfo(UserInformation.getInstance()
                .getBaseLevel(), UserInformation.getInstance()
                .getConsumptionLevel());

        Utility.setVipImage(mVipprivilegeImageview, AppStatus.getUserInfo().GetIsVip());
        mVipprivilegeImageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseRechargeDetailActivity.this, VipPrivilegeActivity.class);
                startActivity(intent);
            }
        });
    }

}
