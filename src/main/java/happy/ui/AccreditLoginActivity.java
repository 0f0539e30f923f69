package happy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.ui.base.BaseActivity;
import happy.util.DesCrypto;
import happy.util.HttpHelper;
import happy.util.Utility;
import happy.view.CircularImage;
import happy.util.NetworkUtils;

import org.apache.http.Header;

public class AccreditLoginActivity extends BaseActivity implements
        OnClickListener {
    private CircularImage headView;
    private TextView nickView;
    private ImageView sexView;
    private ImageView levelView;
    private TextView idView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Host and query taken from the launching intent; when it is null or empty, both buttons do
     * nothing.
     */
    private String baseUrl;

    private View allButton;
    private View oneButton;

    private void refreshUserInfo() {
        loadHeadImage(headView, UserInformation.getInstance().getHeadImage());
        idView.setText("ID:" + UserInformation.getInstance().getUserId());
        nickView.setText(UserInformation.getInstance().getNickName());
        // Sex value 1 shows the male icon; any other value shows the female one.
        if (UserInformation.getInstance().getUserSex() == 1) {
            sexView.setImageResource(R.drawable.profile_male);
        } else {
            sexView.setImageResource(R.drawable.profile_female);
        }
        levelView.setImageBitmap(Utility.getLevelBitmap(this, UserInformation
                .getInstance().getBaseLevel()));
    }

    private void initView() {
        findViewById(R.id.accredit_title);
        headView = (CircularImage) findViewById(R.id.image_head);
        nickView = (TextView) findViewById(R.id.txt_nick);
        sexView = (ImageView) findViewById(R.id.txt_sex);
        levelView = (ImageView) findViewById(R.id.txt_level);
        idView = (TextView) findViewById(R.id.txt_id);
        allButton = findViewById(R.id.accredit_btn_all);
        oneButton = findViewById(R.id.accredit_btn_one);
        setTitle(R.string.accredit_login);
        allButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
    }

    /**
     * The all-button sends rec=0 and the one-button sends rec=1; any other click is passed to
     * BaseActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accredit_btn_all:
                submitAccredit(0);
                break;
            case R.id.accredit_btn_one:
                submitAccredit(1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accredit_login);
        Intent intent = getIntent();
        if (intent != null) {
            baseUrl = intent.getStringExtra("text");
        }
        initView();
        refreshUserInfo();
        // refreshUserInfo has already started an asynchronous avatar load; without a network the
        // default avatar is shown right away instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            headView.setImageResource(R.drawable.defaulthead);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            headView.setImageResource(R.drawable.defaulthead);
        } else {
            loadHeadImage(headView, UserInformation.getInstance().getHeadImage());
            nickView.setText(UserInformation.getInstance().getNickName());
            if (UserInformation.getInstance().getUserSex() == 1) {
                sexView.setImageResource(R.drawable.profile_male);
            } else {
                sexView.setImageResource(R.drawable.profile_female);
            }
        }
    }

    private void loadHeadImage(final ImageView userImageIv, String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        imageLoader.loadImage(url, AppStatus.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // A failed download falls back to the bundled default avatar.
                headView.setImageResource(R.drawable.defaulthead);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                headView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void submitAccredit(int isAll) {
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("http://").append(baseUrl + "&key=");
        // Random six-digit number: Math.random() lies in [0,1), so the product lies in
        // [100000,1000000) and truncates to 100000–999999. For example, 0.5 gives (4.5+1)*100000 =
        // 550000.
        int randomInt = (int) ((Math.random() * 9 + 1) * 100000);
        String userName = AppStatus.m_UserInfo.GetUserName();
        String psw = AppStatus.m_UserInfo.GetPassword();
        try {
            // The key is built in two rounds. First the string "random_userName_password", e.g.
            // "550000_name_pass", is encrypted and passed through decodeBytes. That result is then
            // encrypted and passed through decodeBytes again before being appended after "key=".
            String key = DesCrypto.decodeBytes(DesCrypto.desEncrypt(randomInt + "_" + userName
                    + "_" + psw));
            String encrypKey = DesCrypto.decodeBytes(DesCrypto.desEncrypt(key));
            sb.append(encrypKey + "&rec=" + isAll);
            // Success and failure both finish the activity; an exception thrown while building the
            // key is only printed, and the screen stays open.
            HttpHelper.httpGet(sb.toString(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
