/*
 * Runs real-name identity verification followed by an optional anchor contract. The next button
 * validates the typed name and ID, then verifyIdentity posts them with the LinkFace id and secret
 * read from manifest metadata. A result of 1 leads to submitBindInfo, which registers the data
 * with the app server. showResult then swaps the form for a success or failure panel. From the
 * success panel, toLiveButton either asks certain user levels to sign a contract (signContract) or
 * opens StartingShowActivity directly. The fields verifySuccess, resultMessage, realName and
 * idCode carry state between these asynchronous callbacks.
 */
package happy.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.WebViewDialog;
import happy.entity.UserInformation;
import happy.ui.base.BaseActivity;
import happy.ui.live.StartingShowActivity;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.ConfirmListener;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class VerifiedNameActivity extends BaseActivity {
    private View verifiedLayout = null;                  //认证区域
    private EditText nameEdit = null;
    private EditText idCodeEdit = null;
    private Button nextButton = null;

    private View feedbackLayout = null;                  //反馈区域
    private ImageView iconView = null;
    private View okLayout = null;
    private View failLayout = null;                      //认证失败区域
    private TextView failTipsView = null;
    private Button toLiveButton = null;

    private String appId;
    private String appSecret;
    /**
     * Set true only by a passing check in verifyIdentity or by test mode; submitBindInfo can turn
     * it back to false, and showResult reads it to choose the panel.
     */
    private boolean verifySuccess = false;
    /**
     * Text shown in the failure panel, taken from a string resource or from the server's "msg".
     */
    private String resultMessage = "";
    /**
     * Captured when next is pressed, so submitBindInfo sends exactly the values that were
     * verified, even if the fields are edited later.
     */
    private String realName = "";
    private String idCode = "";

    private InputMethodManager inputMethodManager;

    private UserInformation userInfo = UserInformation.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified_name);
        setTitle(R.string.tittle_verified_name, 0);
        loadMetaData();
        bindViews();
        setListeners();
    }

    /**
     * The back area hides the keyboard before leaving; every click is still passed on to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            hideKeyboard();
            back();
        }
        super.onClick(v);
    }

    private void bindViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        verifiedLayout = findViewById(R.id.ll_verified);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        idCodeEdit = (EditText) findViewById(R.id.edt_ID_code);
        nextButton = (Button) findViewById(R.id.bt_next_step);

        feedbackLayout = findViewById(R.id.rl_verified_feedback);
        iconView = (ImageView) findViewById(R.id.iv_verified_icon);

        okLayout = findViewById(R.id.rl_verified_ok);
        toLiveButton = (Button) findViewById(R.id.bt_to_live);

        failTipsView = (TextView) findViewById(R.id.tv_failTips);
        failLayout = findViewById(R.id.rl_verified_fail);
    }

    /**
     * getCurrentFocus() may return null when no view has focus; the resulting exception is caught
     * and only logged, so hiding the keyboard never interrupts the caller.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *  加载LinkFace的ID和SECRET
     */
    private void loadMetaData() {
        ApplicationInfo appInfo = null;
        PackageManager pm = getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Both values stay null if the package lookup throws, and verifyIdentity then sends
            // nulls.
            appId = appInfo.metaData.getString("LinkFaceID");
            appSecret = appInfo.metaData.getString("LinkFaceSECRET");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     *  签署合约
     */
    private void signContract() {
        // The body is empty: the user id and real name are carried in the URL built by ApiUrls.
        RequestParams params = new RequestParams();
        HttpHelper.httpPost(ApiUrls.getUserSignUrl(userInfo.getUserId(), userInfo
                .getRealName()), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Any code other than 1 counts as a failed signing; showResult redraws the
                    // panel with whatever verifySuccess currently holds.
                    if (response.getInt("code") != 1) {
                        ToastUtil.showResource(R.string.verify_fail3);
                        userInfo.setContractState(false);
                        showResult();
                        return;
                    }
                    // On success the flag is stored before the live screen opens, and finish keeps
                    // back navigation from returning to this form.
                    userInfo.setContractState(true);
                    Intent intent = new Intent(VerifiedNameActivity.this, StartingShowActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showResource(R.string.verify_fail3);
                    userInfo.setContractState(false);
                    showResult();
                }
            }
        });
    }

    /*
     *  提交绑定信息
     */
    private void submitBindInfo() {
        // Posts the verified name, ID, bound phone and a fixed country, signed with the live key;
        // no failure handler is attached here.
        RequestParams params = new RequestParams();
        params.put("name", realName);
        params.put("creditID", idCode);
        params.put("phone", UserInformation.getInstance().getBindPhone());
        params.put("country", "china");
        String sign = LiveSettings.getLiveKey();
        HttpHelper.httpPost(ApiUrls.getRealNameUrl(), sign, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A server rejection turns the earlier verification success into a failure and
                    // shows the server's own message.
                    if (code != 1) {
                        verifySuccess = false;
                        resultMessage = response.getString("msg");
                    } else {
                        // Only an accepted bind stores the ID code on the shared user object;
                        // verifySuccess stays true from verifyIdentity.
                        userInfo.setBindIDCode(idCode);
                    }
                    showResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    verifySuccess = false;
                    resultMessage = getString(R.string.verify_fail3);
                    showResult();
                    ToastUtil.showResource(R.string.verify_fail3);
                }
            }
        });
    }

    private void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                realName = nameEdit.getText().toString();
                idCode = idCodeEdit.getText().toString();

                // Name is checked before ID, so one click shows at most one toast. Example: both
                // empty gives only verify_fail4.
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.showResource(R.string.verify_fail4);
                    return;
                }

                if (TextUtils.isEmpty(idCode)) {
                    ToastUtil.showResource(R.string.verify_fail5);
                    return;
                }

                hideKeyboard();
                verifyIdentity();
            }
        });

        toLiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parsed as ((21 <= level <= 26) or level == 36) and no contract. Example: level
                // 23 without a contract opens the dialog; level 27, or level 36 with a contract,
                // goes straight to StartingShowActivity.
                if ((21 <= userInfo.getBaseLevel() && userInfo.getBaseLevel() <= 26 || userInfo.getBaseLevel() == 36) && !userInfo.getContractState()) {
                    final WebViewDialog dialog = new WebViewDialog(VerifiedNameActivity.this, ApiUrls.getXieyiUrl(userInfo.getUserId(), userInfo.getRealName()), getString(R.string.anchor_contract));
                    dialog.setListener(new ConfirmListener() {
                        @Override
                        public void AgreeClick() {
                            dialog.dismiss();
                            signContract();
                        }

                        @Override
                        public void CancelClick() {
                            // Cancel just closes the dialog and leaves the user on the success
                            // panel.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(VerifiedNameActivity.this, StartingShowActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Hides the form and reveals the feedback area, then shows either the ok panel or the fail
     * panel with resultMessage, never both in one call.
     */
    private void showResult() {
        verifiedLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);

        if (verifySuccess) {
            iconView.setImageBitmap(CommonUtil.decodeRawBitmap(this, R.drawable.verified_ok_icon));
            okLayout.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageBitmap(CommonUtil.decodeRawBitmap(this, R.drawable.verified_fail_icon));
            failLayout.setVisibility(View.VISIBLE);
            failTipsView.setText(resultMessage);
        }
    }

    /*
     *  身份认证
     */
    private void verifyIdentity() {
        // Test builds skip the remote check and go straight to binding as if it had passed.
        if (AppStatus.isTEST) {
            verifySuccess = true;
            resultMessage = getString(R.string.verify_success);
            submitBindInfo();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("api_id", appId);
        params.put("api_secret", appSecret);
        params.put("name", realName);
        params.put("id_number", idCode);

        HttpHelper.httpPost(ApiUrls.getVerifyIdNameUrl(), params, new JsonHttpResponseHandler() {

            // Every failure handler shows the generic verify_fail message and leaves verifySuccess
            // as it is.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                resultMessage = getString(R.string.verify_fail);
                showResult();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Reset first so that a success from an earlier attempt cannot carry over into
                    // this result.
                    verifySuccess = false;
                    int result = response.getInt("result");
                    // Result 1 defers showResult until submitBindInfo answers. Results 2 and 3 get
                    // specific messages, and any other value gets the generic one.
                    if (result == 1) {
                        verifySuccess = true;
                        resultMessage = getString(R.string.verify_success);
                        submitBindInfo();
                        return;
                    } else if (result == 2) {
                        resultMessage = getString(R.string.verify_fail1);
                    } else if (result == 3) {
                        resultMessage = getString(R.string.verify_fail2);
                    } else {
                        resultMessage = getString(R.string.verify_fail);
                    }
                    showResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultMessage = getString(R.string.verify_fail);
                    showResult();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultMessage = getString(R.string.verify_fail);
                showResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultMessage = getString(R.string.verify_fail);
                showResult();
            }
        });
    }
}
