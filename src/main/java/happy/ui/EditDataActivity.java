/*
 * Shows the signed-in user's profile from the UserInformation singleton: avatar, nickname,
 * signature, sex, bound phone and ID code. The user can edit and save it. Nickname and signature
 * are edited in child screens started for result, and their returned text is written into the
 * TextViews in onActivityResult. Sex is chosen in a dialog. The title-bar right button
 * (clickRight) sends the current TextView contents through submitProfile, and only a server code
 * of 1 copies them into UserInformation and closes the screen. Bind info is re-read on create, on
 * restart and on a NotifyEvent2 with code 785, so the activity registers with EventBus in onCreate
 * and unregisters in onDestroy.
 */
package happy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.event.NotifyEvent2;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.StringUtils;
import happy.util.ToastUtil;
import happy.util.LogUtil;
import happy.view.SexPickerDialog;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity implements View.OnClickListener {

    private TextView nickView = null;// 昵称
    private TextView signView = null;// 签名
    private View nickUpdateView = null;
    private View signUpdateView = null;
    private TextView sexView = null;
    private View sexUpdateView = null;
    private View imageLayout = null;
    private ImageView headImageView = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private View idVerifyView = null;
    private View phoneBindView = null;
    private TextView idCodeView = null;
    private TextView phoneView = null;
    /**
     * Masked copies of the bound phone and ID code, set by refreshBindInfo. An empty maskedPhone
     * means no phone is bound, and the ID-verify click handler uses that to block verification.
     */
    private String maskedPhone;
    private String maskedIdCode;
    /**
     * These are static, so the localized labels are shared by all instances. They are set in
     * onCreate before any click handler or clickRight compares sex text against them.
     */
    private static String maleLabel, femaleLabel;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_data);
        super.setTitle(R.string.update_data, R.string.update_save);
        // Registered here and unregistered in onDestroy, so onEventMessae receives NotifyEvent2
        // only while this activity exists.
        EventBus.getDefault().register(this);

        nickView = (TextView) findViewById(R.id.txt_nick);// 昵称
        signView = (TextView) findViewById(R.id.txt_sign);// 签名
        sexView = (TextView) findViewById(R.id.txt_sex);

        nickUpdateView = findViewById(R.id.txt_nick_update);
        signUpdateView = findViewById(R.id.txt_sign_update);
        sexUpdateView = findViewById(R.id.text_sex_update);
        headImageView = (ImageView) findViewById(R.id.image_head);
        imageLayout = findViewById(R.id.ly_image);
        idVerifyView = findViewById(R.id.verify_id);
        phoneBindView = findViewById(R.id.bind_phone);
        idCodeView = (TextView) findViewById(R.id.idcode);
        phoneView = (TextView) findViewById(R.id.phone);

        maleLabel = getString(R.string.male);
        femaleLabel = getString(R.string.female);

        phoneBindView.setOnClickListener(view ->
                WebViewBannerActivity.goWebBindPhoneVerify(this));

        // ID verification needs a bound phone first. The check reads maskedPhone, which
        // refreshBindInfo fills at the end of onCreate.
        idVerifyView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(maskedPhone)) {
                ToastUtil.showResource(R.string.authentication_bind_phone);
                return;
            }
            WebViewBannerActivity.goWebVerify(this, false);
        });

        // 加载头像
        if (!isNetworkConnected(getBaseContext())) {// 判断是否有网络
            headImageView.setBackgroundResource(R.drawable.noweb);
        } else {
            // The avatar is loaded here only when a network is available; otherwise a placeholder
            // background is set. onResume reloads it without this check.
            loadHeadImage(headImageView, UserInformation.getInstance()
                    .getHeadImage());
        }
        nickView.setText(UserInformation.getInstance().getNickName());
        // Sex code 1 shows the male label; any other value, including 0, shows the female label.
        if (UserInformation.getInstance().getUserSex() == 1) {
            sexView.setText(maleLabel);
        } else {
            sexView.setText(femaleLabel);
        }
        signView.setText(UserInformation.getInstance().getUserTrueName());

        nickUpdateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditDataActivity.this, EditNickActivity.class);
                intent.putExtra("name", nickView.getText());
                // Request code 1 pairs with result code 1 in onActivityResult, which reads the
                // edited name from the "nick" extra.
                startActivityForResult(intent, 1);
            }
        });

        sexUpdateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SexPickerDialog sexDialog = new SexPickerDialog(EditDataActivity.this);
                sexDialog.setSelected(maleLabel);
                sexDialog.show();
                sexDialog.setListener(new SexPickerDialog.OnSexSelectedListener() {
                    @Override
                    public void onSexSelected(String sex) {
                        // The dialog only changes the displayed text; the value reaches the server
                        // when the user saves with the right button.
                        sexView.setText(sex);
                    }
                });
            }
        });

        signUpdateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditDataActivity.this, EidtSignActivity.class);
                intent.putExtra("sign", signView.getText());
                // Request code 2 pairs with result code 2 and the "sign" extra in
                // onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
        // 点击修改头像
        imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditDataActivity.this, EditHeadImageActivity.class);
                // A new avatar is shown through onResume, which reloads the head image from
                // UserInformation when this activity returns to the foreground.
                startActivityForResult(intent, 3);
            }
        });
        // Runs last so all bind views exist; it also sets maskedPhone, which the ID-verify handler
        // depends on.
        refreshBindInfo();
    }

    /**
     * Reads the bound phone and ID code and masks them with StringUtils.maskString, using
     * arguments 3, 4 and 6, 8 with '*'. A non-empty value is shown, and its row is made
     * unclickable with a fixed grey background. Nothing here makes a row clickable again, so a
     * bound row stays locked.
     */
    private void refreshBindInfo() {
        maskedPhone = UserInformation.getInstance().getBindPhone();
        maskedPhone = StringUtils.maskString(maskedPhone, 3, 4, '*');
        maskedIdCode = UserInformation.getInstance().getBindIDCode();
        maskedIdCode = StringUtils.maskString(maskedIdCode, 6, 8, '*');
        LogUtil.info(TAG, "updateInfo: " + maskedPhone + " " + maskedIdCode);
        // An empty result means nothing is bound, so the row stays clickable and its text is left
        // as it is.
        if (!TextUtils.isEmpty(maskedPhone)) {
            phoneBindView.setClickable(false);
            phoneBindView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            phoneView.setText(maskedPhone);
        }

        if (!TextUtils.isEmpty(maskedIdCode)) {
            idVerifyView.setClickable(false);
            idVerifyView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            idCodeView.setText(maskedIdCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void clickRight() {
        // An empty nickname is rejected before any request is made.
        if (nickView.getText().equals("")) {
            ToastUtil.showResource(R.string.nickname_cannt_null);
            return;
        }
        // If the sex text equals the male label, sex is 1; any other text, the female label
        // included, gives 2.
        int sex = sexView.getText().toString().equals(maleLabel) ? 1 : 2;
        // Head URL and rank are sent as empty strings; only nickname, signature and sex come from
        // the screen. The request is asynchronous, so the avatar reload below runs before the
        // reply arrives.
        submitProfile("", nickView.getText().toString(), signView.getText().toString(), sex, "");

        if (!isNetworkConnected(getBaseContext())) {// 判断是否有网络
            headImageView.setBackgroundResource(R.drawable.noweb);
        } else {
            loadHeadImage(headImageView, UserInformation.getInstance().getHeadImage());
        }
    }

    /**
     * 判断网络是否连接
     *
     * @param context 上下文
     * @return TRUE有网络，FALSE没有网络
     */
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as disconnected; otherwise the result is
        // NetworkInfo.isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that returns no Intent is ignored, and the method returns before calling super.
        if (data == null) {
            return;
        }
        // Both request and result codes must match, so a child finishing with any other result
        // code leaves the field unchanged.
        if (requestCode == 1 && resultCode == 1) {
            String nickName = data.getStringExtra("nick");
            nickView.setText(nickName);
        } else if (requestCode == 2 && resultCode == 2) {
            String sign = data.getStringExtra("sign");
            signView.setText(sign);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Subscribe
    public void onEventMessae(NotifyEvent2 event2) {
        Log.i(TAG, "onEventMessae: ");
        // Only code 785 is acted on; any other code passes through the switch with no effect.
        switch (event2.code) {
            case 785:
                refreshBindInfo();
                break;
        }
    }

    /**
     * 更新用户资料
     */
    private void submitProfile(String headUrl, String nickName, String trueName, int sex,
                               String nuserRank) {

        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();

        // All profile values travel in the URL built by ApiUrls. The params object is sent empty,
        // and key is the live key from LiveSettings.
        String url = ApiUrls.getPutUserInfoUrl(headUrl, nickName, trueName, sex, nuserRank);

        LogUtil.debug("main", "EditDataActivity url : " + url);

        HttpHelper.httpGetWithParams(url, key, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // getInt throws JSONException if "code" is missing or not numeric, and
                            // the catch below turns that into the generic failure toast.
                            int result = response.getInt("code");
                            if (result == 1) {// 更新资料成功
                                ToastUtil.showResource(R.string.update_success);
                                // The cache is updated from the TextViews as they are when the
                                // reply arrives, not from the values that were sent, and only
                                // after code 1.
                                UserInformation.getInstance().setNickName(nickView.getText().toString());
                                UserInformation.getInstance().setUserTrueName(signView.getText().toString());
                                UserInformation.getInstance().setUserSex(sexView.getText().toString().equals(maleLabel)? 1:2);
                                LogUtil.debug("robin", "修改后sex :" + UserInformation.getInstance().getUserSex());
                                finish();
                            } else {
                                // A non-empty server msg is shown instead of the generic failure
                                // text; in both cases the screen stays open for another try.
                                String msg = response.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(msg);
                                    return;
                                }
                                ToastUtil.showResource(R.string.userInfoUpdate_update_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showResource(R.string.userInfoUpdate_update_fail);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // This overload handles a JSON error body and the next one a plain string
                        // body. Both show the same failure toast and leave the screen open.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LogUtil.debug(TAG, "修改资料失败  statusCode =" + statusCode);
                        LogUtil.debug(TAG, "修改资料失败  errorResponse =" + errorResponse);
                        ToastUtil.showResource(R.string.userInfoUpdate_update_fail);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LogUtil.debug("robin", "修改资料失败  statusCode =" + statusCode);
                        LogUtil.debug("robin", "修改资料失败  responseString =" + responseString);
                        ToastUtil.showResource(R.string.userInfoUpdate_update_fail);
                    }
                });
    }

    /**
     * 加载头像
     *
     * @param headImageView ImageView
     * @param url           String
     */
    private void loadHeadImage(ImageView headImageView, String url) {

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        // Display options come from the shared AppStatus.options.
        imageLoader.displayImage(url, headImageView, AppStatus.options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the foreground, so an avatar saved by the avatar
        // editor appears on return.
        loadHeadImage(headImageView, UserInformation.getInstance().getHeadImage());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads bind info after the user comes back from the bind or verify web pages, so a
        // newly bound phone or ID code is shown and its row locked.
        refreshBindInfo();
    }
}
