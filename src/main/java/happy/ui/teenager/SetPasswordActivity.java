/*
 * Runs the four-digit password screen for teen mode, with its behaviour picked by the integer
 * "type" extra (default 1). Typed digits arrive through the PayPwdEditText finish listener, which
 * either walks a set-then-confirm sequence or checks the password against the server. Setting,
 * removing and unlocking all end in switchTeenMode, which updates AppStatus.isTeenagerMode and
 * restarts the app on a fresh task at the matching home screen. The usage-limit and night checks
 * instead finish the screen after verification, and a back press there cannot simply close it.
 */
package happy.ui.teenager;

import analytics.AppCounter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.https.LoginFailureHandler;
import happy.ui.base.BaseActivity;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.Md5Util;
import happy.util.Throttle;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.util.prefs.UserSession;
import happy.view.PayPwdEditText;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *密码设置 验证界面
 */
public class SetPasswordActivity extends BaseActivity {

    PayPwdEditText inputNum;
    TextView textId, textTip;
    SharedPreferences sharedPreferences;
    public static final int RESULT_SET_SUCCESS = 90;
    public static final int RESULT_REMOVE_SUCCESS = 90;

    /**
     * type == 1 设置密码
     */
    public static final int SET_PASSWORD = 1;
    /**
     * type = 2 确认密码
     */
    String setPassword;
    String conferPassword;
    /**
     * Current step, taken first from the intent extra and then changed by the listener: it moves
     * from 1 to 2 after the first entry and back to 1 on a mismatch.
     */
    int type;
    /**
     * type = 3 用时叠加，验证密码
     */
    public static final int ADD_TIME = 3;
    /**
     * type = 4 去除青少年模式
     */
    public static final int REMOVE_TEEN_MODE = 4;
    /**
     * type = 5 午夜验证
     */
    public static final int AT_NIGHT = 5;
    /**
     * type = 6 输密码 解锁 进入青少年模式
     */
    public static final int INPUT_PASSWORD = 6;
    /**
     * 密码验证通过
     */
    private boolean verified;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        sharedPreferences = getSharedPreferences("TEEN_MODE", MODE_PRIVATE);

        textTip = findViewById(R.id.teen_tips);
        textId = findViewById(R.id.teen_userId);

        // A missing extra falls back to 1 (SET_PASSWORD); a value outside the listed cases leaves
        // the layout's own title and tip.
        type = getIntent().getIntExtra("type", 1);
        textId.setText("ID: " + UserInformation.getInstance().getUserId());
        switch (type) {
            // 4 is REMOVE_TEEN_MODE, written here as a literal.
            case 4:
                setTitle(getString(R.string.login_tips7));
                textTip.setText(R.string.remove_teen_mode);
                textTip.setTextSize(16);
                break;
            case AT_NIGHT:
                setTitle(getString(R.string.login_tips7));
                textTip.setText(R.string.teen_night);
                textTip.setTextSize(16);
                break;
            case INPUT_PASSWORD:
                setTitle(getString(R.string.login_tips7));
                textTip.setText("请输入您的密码");
                textTip.setTextSize(20);
                break;
            case ADD_TIME:
                setTitle(getString(R.string.login_tips7));
                textTip.setText(R.string.teen_timeout);
                textTip.setTextSize(16);
                break;
            case SET_PASSWORD:
                setTitle(getString(R.string.setting_password));
                textTip.setText("请输入四位密码");
                textTip.setTextSize(20);
                break;
        }
        inputNum = findViewById(R.id.set_pet);
        inputNum.initStyle(R.drawable.edit_num_bg, 4, 0.33f, R.color.gray_text, R.color.black, 20);
        inputNum.setShowPwd(true);
        inputNum.setOnTextFinishListener(new PayPwdEditText.TextFinishListener() {
            @Override
            public void onTextFinish(String str) {
                String pwd = inputNum.getPwdText().toString();
                switch (type) {
                    // First entry: remember it, clear the cells and switch to the confirm step, so
                    // the next completed entry lands in case 2.
                    case SET_PASSWORD:
                        setPassword = pwd;
                        inputNum.clearText();
                        textTip.setText(R.string.confer_password);
                        type = 2;
                        break;
                    // The confirm step has no named constant. A match submits the password, while
                    // a mismatch discards both entries and restarts at step 1 with the original
                    // prompt.
                    case 2:
                        conferPassword = pwd;
                        if (conferPassword.equals(setPassword)) {
                            submitSetPassword(pwd);
                        } else {
                            ToastUtil.showToast("两次密码不一致");
                            type = SET_PASSWORD;
                            textTip.setText("请输入四位密码");
                            inputNum.clearText();
                        }
                        break;
                    // Usage limit reached. After the server accepts the password, the stored use
                    // time is zeroed and resetPending tells the running TeenagerTimerTask to
                    // reload it; otherwise the task would keep its in-memory total above the limit
                    // and prompt again on its next run.
                    case ADD_TIME:
                        verifyPassword(pwd, new VerifyCallback() {
                            @Override
                            public void onVerified() {
                                verified = true; // mark as verified to allow exit without closing app
                                ToastUtil.showToast("验证成功，继续使用");
                                UserSession.setUseTime(0L);
                                TeenagerTimerTask.resetPending = true;
                                finish();
                            }
                        });
                        break;
                    // Removal passes 0, so switchTeenMode turns teen mode off and opens
                    // MainActivity.
                    case REMOVE_TEEN_MODE:
                        verifyAndSwitchMode(pwd,0);
                        break;
                    // The night check only needs the password to pass; the stored use time is left
                    // untouched.
                    case AT_NIGHT:
                        verifyPassword(pwd, new VerifyCallback() {
                            @Override
                            public void onVerified() {
                                verified = true; // mark as verified to allow exit without closing app
                                ToastUtil.showToast("验证成功，继续使用");
                                finish();
                            }
                        });
                        break;
                    // Unlocking passes 1, which turns teen mode on and opens TeenagerMainActivity.
                    case INPUT_PASSWORD:
                        verifyAndSwitchMode(pwd,1);
                        break;
                }
            }
        });


    }
    /**
     * Called only when the server answers with code 1; failures are handled inside verifyPassword
     * and never reach the callback.
     */
    public interface VerifyCallback {
        void onVerified();
    }
    /**
     * Sends the MD5 hash of the typed password inside the check URL, together with the live key,
     * and treats a JSON code of 1 as success. On a network failure or any other code it shows the
     * verify-failure message and clears the cells so the user can retype.
     */
    private void verifyPassword(String pwd, final VerifyCallback callback) {
        RequestParams params = new RequestParams();
        params.put("key", LiveSettings.getLiveKey());
        HttpHelper.httpGetWithParams(ApiUrls.getCheckPwdUrl(Md5Util.md5(pwd)), params, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.verify_f);
                inputNum.clearText();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                if (jsonObject.optInt("code") == 1) {
                    callback.onVerified();
                } else {
                    ToastUtil.showResource(R.string.verify_f);
                    inputNum.clearText();
                }
            }
        });
    }
    /**
     * 验证密码后开通或关闭 青少年模式
     */
    private void verifyAndSwitchMode(String pwd, final int type) {
        // The type parameter shadows the field, so the caller's value (0 or 1) reaches
        // switchTeenMode rather than the screen's step.
        verifyPassword(pwd, new VerifyCallback() {
            @Override
            public void onVerified() {
                switchTeenMode(type);
            }
        });
    }
    /**
     * 提交密码
     */
    private void submitSetPassword(String pwd) {
        RequestParams params = new RequestParams();
        params.put("key", LiveSettings.getLiveKey());
        // The new password is sent as its MD5 hash. Code 1 records that a teen password now exists
        // and goes straight on to enabling teen mode; any other code marks the password as unset
        // and shows the teenager failure message. A network failure only shows a toast and leaves
        // the cells filled.
        HttpHelper.httpGetWithParams(ApiUrls.getSetPwdUrl(Md5Util.md5(pwd)), params, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.verify_f);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                if (jsonObject.optInt("code") == 1) {
                    AppStatus.isTeenSetPws = true;
                    switchTeenMode(1);// 直接去开通青少年模式
                } else {
                    AppStatus.isTeenSetPws = false;
                    ToastUtil.showResource(R.string.teenager_fail);
                }
            }
        });
    }
    /**
     * 开通或关闭 青少年模式
     */
    private void switchTeenMode(int type) { // 青少年模式状态：0：关闭，1：开启
        // Logs only whether a live key exists, not the key itself.
        Log.i(TAG, "key set: " + !TextUtils.isEmpty(LiveSettings.getLiveKey()));
        RequestParams params = new RequestParams();
        params.put("key", LiveSettings.getLiveKey());
        HttpHelper.httpGetWithParams(ApiUrls.getAdolescentVerifyUrl(type), params, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.teenager_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                if (jsonObject.optInt("code") == 1) {
                    if (type == 0) {
                        AppStatus.isTeenagerMode = false;
                        ToastUtil.showToast(getString(R.string.close_teen_mode));
                    } else {
                        AppStatus.isTeenagerMode = true;
                        // Turning the mode on starts the usage counter from zero.
                        UserSession.setUseTime(0L);
                        ToastUtil.showToast(getString(R.string.open_teen_mode));
                    }
                    openHomeActivity(type);
                } else {
                    ToastUtil.showResource(R.string.teenager_fail);
                }
            }
        });
    }
    /**
     * 跳转到首页
     */
    private void openHomeActivity(int type) {
        ViewUtil.hideKeyboard(SetPasswordActivity.this);
        Intent newAct;
        // Only 1 leads to the teen home; 0 returns to the regular MainActivity.
        if (type == 1){
            newAct = new Intent(SetPasswordActivity.this, TeenagerMainActivity.class);
        } else {
            newAct = new Intent(SetPasswordActivity.this,  MainActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK discards every activity of the current task, this
        // screen included, so back from the new home cannot return to the old mode.
        newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newAct);

    }

    @Override
    public void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Types 3 and 5 (ADD_TIME and AT_NIGHT) are raised by TeenagerTimerTask, and until the
        // password passes, back does not reveal the blocked content. When
        // Throttle.isThrottled(2000) returns true, the press is recorded and the whole app exits;
        // otherwise only the exit hint is shown.
        if ((type == 3 || type == 5) && !verified) {
            if (Throttle.isThrottled(2000)) {
                AppCounter.record(6);
                AppStatus.exit();
            } else {
                ToastUtil.showResource(R.string.exit_tips);
            }
        } else {
            super.onBackPressed();
        }
    }
}
