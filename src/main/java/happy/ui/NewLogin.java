/*
 * Runs the app's sign-in screen, which offers phone-number login or SMS-code registration,
 * account/password login, third-party platform login through ShareSDK, and Google sign-in. The
 * phone, account and third-party routes post a StringEvent with code 66118 to MainSocketCenter and
 * then call waitForLoginCallback, whose background watcher switches server if no 66119 event
 * arrives in time. The EventBus subscriber onEvent takes that reply and opens either the profile
 * editor or MainActivity. Registration instead goes over HTTP and then logs in through
 * LoginRequester. Sub-screens are ViewStubs inflated on first use and swapped against mainView by
 * visibility, and the avatar flow chains gallery or camera, crop, save and upload through
 * onActivityResult request codes 2, 1 and 4.
 */
package happy.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import analytics.AppCounter;
import app.database.LocalDatabase;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.dialog.HalfDialog;
import happy.dialog.LoadingDialog;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.event.StringEvent;
import happy.exception.ImagePathException;
import happy.google.GoogleLoginIml;
import happy.https.LoginFailureHandler;
import happy.https.LoginRequester;
import happy.socket.MainSocketCenter;
import happy.ui.base.BaseActivity;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.Callback;
import happy.util.CryptoUtil;
import happy.util.FileUtils;
import happy.util.HttpHelper;
import happy.util.ImageUtil;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.PermissionHelper;
import happy.util.TextSpanUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.AreaCodePopupWindow;
import happy.event.NotifyEvent2;
import happy.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class NewLogin extends BaseActivity implements Handler.Callback, PlatformActionListener, View.OnClickListener {

    private static final String TAG = NewLogin.class.getSimpleName();

    // 相机权限
    private final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};

    //本人主视图相关区域
    View mainView;
    /**
     * Shows MainSocketCenter.getIpTail() and is refreshed after a server change, after a failed
     * socket login and when a code 201 event arrives.
     */
    private TextView serverStateTxt;
    /**
     * Main-screen phone field; its text is copied into phoneNum when the next button is pressed.
     */
    EditText phoneNum_Ext;
    //输入手机号相关区域
    View phoneView;
    TextView loginphoneTxt;
    EditText phonePW_Ext;
    View registerView;
    //注册相关区域
    TextView registerphoneTxt;
    EditText register_Code_Ext;
    EditText register_PW_Ext;
    //水晶号登陆
    EditText shuijingNum_Ext, shuijingPW_Ext;

    /**
     * Each stub is inflated at most once, and the matching View field (registerView, phoneView,
     * ShuijingView, editView, forgetView) stays null until its show method runs, so click handlers
     * for a sub-screen rely on that screen having been shown first.
     */
    private ViewStub registerStub, phoneStub, shuijingStub, editStub, forgetStub;
    // 编辑资料
    View editView;
    EditText edit_NickName_Ext;
    LinearLayout edit_check_Ll;
    TextView areaCodeTxt;
    ImageButton checkPhotoBtn, editGoBtn, registerGoBtn, sexCheckBtn, forgetGoBtn;
    private ImageButton shuijingBackBtn;
    TextView getCodeBtn;

    //忘记密码
    View forgetView, ShuijingView;
    EditText forget_phoneNum_Ext, forget_phonePW_Ext, forget_phoneCode_Ext;

    /**
     * Kept so fadeInView can cancel the previous fade before it starts a new one on the
     * photo-choice row.
     */
    AlphaAnimation mShowAnimation;
    /**
     * Filled by onComplete or the Google listener; sendThirdPartyLogin reads this field, not its
     * own arguments, for the first value of the login event.
     */
    String unionID;//第三方唯一标识

    ImageView bg_login;


    private View domesticLoginView, abroadLoginView;

    // 获取验证码相关
    Timer mTimer;
    /**
     * Main-looper handler that receives the countdown ticks posted from the Timer thread; it is
     * built in the constructor, and onDestroy clears its queue.
     */
    Handler mHandler;

    private CheckBox protocolCheck;

    //登陆方式 1qq 2sina 3wx 5Twitter 6facebook 7google
    int logintype;

    /**
     * Also toggled by the sex button on the profile editor and sent to updateUserProfile; for
     * third-party login it becomes the string "男" when 1 and "女" otherwise.
     */
    int sex = 1; //1男 2女


    private String tempText;
    /**
     * headImg is set only by a successful avatar upload and is sent with the profile update, so it
     * stays an empty string if the user uploads no picture.
     */
    String nickname = "", headImg = ""; // 头像链接
    /**
     * phoneNum is set when the next button is pressed, then used by registration, the sign-in
     * labels and the verification-code request; phonePW is read from the password field just
     * before loginByPhone.
     */
    String phonePW, phoneNum;
    /**
     * Come from the intent extras, from a registration response or from the account screen;
     * getHttpLogin sends them and saveAccount stores them after a successful HTTP login.
     */
    private String account = "", password = "";
    /**
     * Opened and released inside saveAccount while AppStatus.SQL_LOCK is held.
     */
    private LocalDatabase accountDb = null;

    /**
     * Set only after a successful registration and cleared by the first login success that reads
     * it, so the profile editor is shown once instead of MainActivity.
     */
    boolean isNewPhoneUser;// 是否是手机新用户

    /**
     * Used only to check that the WeChat client is installed before either WeChat login button
     * starts the platform login.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Read from the "com_from" extra; 1 makes getHttpLogin record the registration counter and
     * AppStatus.registID, and 4 makes goActivity start nothing.
     */
    private int fromFlag = 0;
    private GoogleLoginIml googleLogin;

    /**
     * Time of the last first back press; onKeyDown compares the next press against it.
     */
    private long lastBackTime = 0;

    /**
     * 登录请求是否已返回结果
     */
    volatile boolean isLoginCheckBack = true;

    /**
     * Used by cropImage as both output width and height, so a 1080 px wide screen asks the cropper
     * for a 1080x1080 avatar.
     */
    private int screenWidth;
    private GsonBuilder initHelper;

    /**
     * Avatar URL from the platform profile or Google account, sent as the last value of the
     * third-party login event.
     */
    private String thirdPartyIcon = null;

    /**
     * photoUri is the camera's output target and is handed to the cropper afterwards; cropUri is
     * where the cropper writes and where handleCropResult reads the result back.
     */
    private Uri photoUri, cropUri;
    /**
     * Timestamped jpg under external storage Android/data, created anew by openCamera and
     * pickImageFromGallery; on Android N and later it is also the crop output.
     */
    private File photoFile;
    /**
     * Fixed once in onCreate; the cropped bitmap is saved here and this file is what gets
     * uploaded.
     */
    private String headImgPath = null;  // 保存截图
    /**
     * Assigned only in openCamera; cropImage reads its EXIF orientation and rewrites it rotated,
     * and saveAvatar deletes the file after the crop is saved.
     */
    private String tempImagePath; // 照相拍照获取的原始截图
    /**
     * "+86" in the domestic layout, otherwise the picker's current text; updated by the area-code
     * popup and passed to checkPhoneRegistered.
     */
    private String areaCode = null;
    private String loginAccount = "";
    /**
     * Shared Universal Image Loader singleton used by loadHeadImage to show the uploaded avatar.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private PermissionHelper permissionHelper;

    /**
     * The countdown handler is built here, before onCreate, so it exists as soon as any Timer
     * posts to it.
     */
    public NewLogin() {
        new Handler();
        // Bound to the main looper so messages posted from the Timer thread run on the UI thread
        // and can touch getCodeBtn.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The TimerTask sends 60, 59, down to 1, then 0; at 0 the else branch restores the
                // button and cancels mTimer so no further ticks arrive. Only type 2 calls of
                // sendVerifyCode start the timer, and those come from the forget screen, where
                // getCodeBtn is inflated.
                if (msg.arg1 > 0) {
                    getCodeBtn.setText(msg.arg1 + "s");
                } else {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setText(R.string.register_code_get);
                    mTimer.cancel();
                }
            }
        };
    }

    //第三方登陆
    private void loginWithPlatform(String platformName) {
        // Stops before the loading dialog if the server list is empty or the agreement box is
        // unchecked.
        if (!checkLoginPrerequisites()) return;

        // Dismissed later by onComplete, onCancel or onError, whichever the platform calls back.
        LoadingDialog.show(this);
        Platform platform = ShareSDK.getPlatform(platformName);
        // Drops the platform's stored authorization, so each tap goes through authorization again.
        platform.removeAccount(true);

        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        // Requests the current user's profile; the result comes back through onComplete, or
        // through onCancel or onError.
        platform.showUser(null);
    }

    /**
     * Posts a multipart form with the logged-in user id and the image file, signed with the live
     * key, to the upload URL.
     */
    private void uploadHeadImg(String filePath) {
        File file = new File(filePath);
        RequestParams params = new RequestParams();
        try {
            params.put("uid", AppStatus.getUserInfo().GetID());
            params.put("image", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpPost(ApiUrls.getUploadFileUrl(), liveKey, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.debug("======throw======" + error);
                ToastUtil.showResource(R.string.register_upload_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "utf-8");
                    JSONObject jb = new JSONObject(responseString);
                    LogUtil.error(TAG, "上传头像返回 =》" + jb);
                    // Code 1 is success; a relative FileName such as "a/b.jpg" is prefixed with
                    // ApiUrls.getUploadRoot(), while names starting with "http:" or "https:" are
                    // kept as they are.
                    if (jb.optInt("Code") == 1) {

                        JSONObject resultJb = jb.getJSONObject("Result");
                        String fileName = resultJb.getString("FileName");
                        if (!fileName.startsWith("http:") && !fileName.startsWith("https:")) {
                            fileName = ApiUrls.getUploadRoot() + fileName;
                        }

                        //上传头像并修改成功 提取服务器返回的头像信息，显示出来
                        headImg = fileName;
                        // The preview uses the same resolved URL that is stored in headImg for the
                        // later profile update.
                        loadHeadImage(checkPhotoBtn, fileName);
                    } else {
                        // getString throws if "msg" is missing; the catch below only prints it, so
                        // no toast appears.
                        String message = jb.getString("msg");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showToast(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Arms the reply flag and starts one background watcher that polls every 200 ms. The loop runs
     * while the flag is false and ++checkCount is below 20, so at most 19 sleeps, about 3.8 s. If
     * onEvent sets the flag on a 66119 event in that time, the watcher ends quietly; otherwise it
     * sets the flag itself and calls changeServer.
     */
    private void waitForLoginCallback() {
        LogUtil.info("LoginMain", "checkLoginBack " + (isLoginCheckBack));

        // While a watcher is already waiting the flag is false, so a second login attempt does not
        // start another watcher.
        if (isLoginCheckBack) {
            isLoginCheckBack = false;
            AppStatus.mCacheExecutor.execute(() -> {
                int checkCount = 0;
                //最多检测20次，仍未返回就切换服务器
                while (!isLoginCheckBack && ++checkCount < 20) {
                    LogUtil.info("LoginMain", "count = " + checkCount);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.info("LoginMain", "isLoginCheckBack = " + isLoginCheckBack);
                if (!isLoginCheckBack) //检测是否已经返回消息
                {
                    isLoginCheckBack = true;
                    MainSocketCenter.getInstance().changeServer();
                }
            });
        }
    }

    /**
     * Starts an image picker with request code 2; onActivityResult turns the pick into a URI and
     * hands it to the cropper.
     */
    private void pickImageFromGallery() {
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + System.currentTimeMillis() + ".jpg");
        photoFile.getParentFile().mkdirs();
        Intent galleryIntent;
        // Android 4.4 to 6.x uses ACTION_PICK on the media store; 7.0 and later use GET_CONTENT
        // with a FileProvider URI for photoFile and read/write grants; older versions use an
        // openable GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 4.4 - 6.0
            galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws.
            galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.zalveren.live.fileProvider", photoFile));
            galleryIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {// 4.4以下
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");
        }
        startActivityForResult(galleryIntent, 2);
    }

    //手机号登陆
    private void loginByPhone() {
        if (!checkLoginPrerequisites()) {
            return;
        }
        //密码加密后发送
        StringEvent m_Event = new StringEvent(100, 66118, 100, phoneNum, CryptoUtil.digestHex(phonePW + "crystal"), CryptoUtil.digestHex(phonePW));
        // The event carries the phone number and two digests of the password, one taken after a
        // fixed suffix is appended and one over the bare password. Its third argument is 100 here,
        // 0 for account login and the platform login type for third-party login.
        MainSocketCenter.getInstance().onEvent(this, m_Event);
        // Starts the reply watcher; the answer arrives as a 66119 event in onEvent.
        waitForLoginCallback();
    }

    /**
     * Camera path for Android N and later: a FileProvider URI for photoFile becomes the capture
     * target, and the result returns with request code 1.
     */
    private void takePhoto() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = FileProvider.getUriForFile(this, "com.zalveren.live.fileProvider", photoFile);
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCaptureIntent, 1);
    }

    //========= Start 注册 ============

    //注册
    private void registerAccount() {
        // Registration is a GET carrying the phone number, the typed password, the SMS code and
        // the channel code; the register button was disabled in onClick before this call.
        RequestParams param = new RequestParams();
        param.put("tel", this.phoneNum);
        param.put("pwd", register_PW_Ext.getText().toString());
        param.put("code", register_Code_Ext.getText().toString());
        param.put("channel", AppStatus.ChannelCode);
        HttpHelper.httpGetWithParams(ApiUrls.getRegisterUrl(), param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    LogUtil.debug(TAG, "Register response = " + response);
                    int code = response.optInt("code");
                    // Code 1 is success; data.userid and data.pwd replace account and password,
                    // which getHttpLogin sends and saveAccount stores.
                    if (code == 1) {

                        // 注册成功  保存账号密码
                        JSONObject data = response.getJSONObject("data");
                        account = data.optString("userid");
                        password = data.optString("pwd");
                        // 后续跳转编辑资料
                        isNewPhoneUser = true;
                        // Logs in over HTTP with the new credentials; isNewPhoneUser, set just
                        // above, routes the success to the profile editor.
                        getHttpLogin(1);

                    } else {
                        String msg = response.optString("msg");
                        // Any other code shows the server's msg text as a toast.
                        ToastUtil.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-enabled here and again in onFinish and both failure callbacks, so the button
                // comes back whatever the outcome.
                registerGoBtn.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                registerGoBtn.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                registerGoBtn.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.error(TAG, "Register faiture response = " + responseString);
                registerGoBtn.setEnabled(true);
            }
        });
    }

    //========= End 注册 ============

    //重置密码
    private void resetPassword() {

        // Sends phone number, new password and SMS code from the forget screen;
        // LoginFailureHandler is the response handler and its own behaviour is not shown here.
        RequestParams requestParams = new RequestParams();
        requestParams.put("tel", forget_phoneNum_Ext.getText().toString());
        requestParams.put("pwd", forget_phonePW_Ext.getText().toString());
        requestParams.put("code", forget_phoneCode_Ext.getText().toString());

        HttpHelper.httpGetWithParams(ApiUrls.getChangePwdUrl(), requestParams, new LoginFailureHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is dismissed in onSuccess and onFailure below.
                LoadingDialog.show(NewLogin.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The button is re-enabled before the code is checked, so a wrong code can be
                    // resubmitted at once.
                    forgetGoBtn.setEnabled(true);
                    LoadingDialog.dismissLoading();

                    LogUtil.debug(TAG, "ResetPassword response = " + response);
                    int code = response.getInt("code");
                    // Code 1 cancels the countdown timer so no further ticks update getCodeBtn,
                    // then hides the forget screen and returns to the main screen.
                    if (code == 1) {

                        // 重置成功
                        ToastUtil.showResource(R.string.reset_pwd_success);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        forgetView.setVisibility(View.GONE);
                        mainView.setVisibility(View.VISIBLE);

                    } else if (code == 1027) {
                        //1027 手机号码格式不正确
                        ToastUtil.showResource(R.string.reset_pwd_phone_wrong);
                    } else if (code == 1028) {
                        //1028 找不到对应的用户
                        ToastUtil.showResource(R.string.reset_pwd_not_find_userinfo);
                    } else if (code == 1029) {
                        //1029 验证码错误
                        ToastUtil.showResource(R.string.reset_pwd_codes_wrong);
                    } else {
                        // Codes other than 1, 1027, 1028 and 1029 show the server's msg; getString
                        // throws if it is missing, and the catch below only prints it.
                        ToastUtil.showToast(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.error(TAG, "ResetPassword onFailure response = " + responseString);
                forgetGoBtn.setEnabled(true);
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Prepares the background image for the login_bg slide animation.
     */
    private void animateBackground() {
        // 背景图动画
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bg_login.getLayoutParams();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // A negative right margin equal to the screen width lets the image extend past the right
        // edge; a 1080 px wide screen gives -1080.
        layoutParams.rightMargin = -width; // 设置初始位置为最右边
        this.bg_login.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_bg));
    }

//=========Start init view===========

    //区域初始化
    private void initView() {
        //初始化窗口
        Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Stored for cropImage; Display.getWidth is the older API but still returns the width in
        // pixels.
        screenWidth = display.getWidth();

        domesticLoginView = findViewById(R.id.other_login_domestic);
        abroadLoginView = findViewById(R.id.other_login_abroad);

        View areaCodeLl = findViewById(R.id.ll_area_code);
        areaCodeTxt = (TextView) findViewById(R.id.tv_area_code);
        // A Chinese locale on a package that is not the self package shows the domestic buttons
        // and fixes the area code at +86; otherwise the abroad buttons and the area-code picker
        // are shown, and areaCode starts from the picker's current text.
        if (Utility.isChineseLocale() && !Utility.isSelfPackage(this)) {
            LogUtil.info(TAG, "国内登录方式");
            domesticLoginView.setVisibility(View.VISIBLE);
            abroadLoginView.setVisibility(View.GONE);
            areaCodeLl.setVisibility(View.GONE);
            areaCode = "+86";
        } else {
            LogUtil.info(TAG, "国外登录方式");
            domesticLoginView.setVisibility(View.GONE);
            abroadLoginView.setVisibility(View.VISIBLE);
            areaCodeLl.setVisibility(View.VISIBLE);
            areaCode = areaCodeTxt.getText().toString();
        }

        // 国外登录方式
        findViewById(R.id.abroad_weixin_login_linear).setOnClickListener(this);
        findViewById(R.id.abroad_twitter_login_linear).setOnClickListener(this);
        findViewById(R.id.abroad_facebook_login_linear).setOnClickListener(this);
        findViewById(R.id.abroad_google_login_linear).setOnClickListener(this);
        findViewById(R.id.abroad_account_login_linear).setOnClickListener(this);
        areaCodeLl.setOnClickListener(this);

        bg_login = (ImageView) this.findViewById(R.id.img_backgroud);
        animateBackground();

        mainView = findViewById(R.id.main_layout);
        // Stubs are only looked up here; each is inflated on demand by its show method.
        phoneStub = (ViewStub) findViewById(R.id.phone_layout);
        registerStub = (ViewStub) findViewById(R.id.registe_layout);
        shuijingStub = (ViewStub) findViewById(R.id.shuijing_layout);
        editStub = (ViewStub) findViewById(R.id.edit_layout);
        forgetStub = (ViewStub) findViewById(R.id.forget_layout);

        //手机登录初始化
        phoneNum_Ext = (EditText) mainView.findViewById(R.id.login_main_phoneExt);
        mainView.findViewById(R.id.login_main_nextBtn).setOnClickListener(this);
        //第三方登陆按钮
        mainView.findViewById(R.id.weixin_login_linear).setOnClickListener(this);
        mainView.findViewById(R.id.sina_login_linear).setOnClickListener(this);
        mainView.findViewById(R.id.qq_login_linear).setOnClickListener(this);
        mainView.findViewById(R.id.shuijing_login_linear).setOnClickListener(this);
        // checkLoginPrerequisites refuses phone, account, platform and Google login until this box
        // is checked.
        protocolCheck = (CheckBox) findViewById(R.id.tv_protocol);
        // 协议字样可点击效果
        TextSpanUtil.SpanBuilder builder = TextSpanUtil.newBuilder(getString(R.string.login_tv_login_agreement));
        // 协议名称
        builder.append(getString(R.string.login_tv_agreement));
        builder.setForegroundColor(ContextCompat.getColor(this, R.color.title_color));
        builder.setUnderline();
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Sets the highlight to transparent so the tapped agreement span shows no
                // highlight color.
                protocolCheck.setHighlightColor(ContextCompat.getColor(NewLogin.this, R.color.transparent));
                Intent intent = new Intent(NewLogin.this, WebViewActivity.class);
                // Opens the about-center page with index 4 and the current user id in
                // WebViewActivity.
                intent.putExtra("weburl", ApiUrls.getAboutCenterUrl(4, UserInformation.getInstance().getUserId()));
                intent.putExtra("webtitle", getString(R.string.login_tv_agreement));
                startActivity(intent);
            }
        });
        SpannableStringBuilder spannableStringBuilder = builder.build();
        protocolCheck.setText(spannableStringBuilder);
        // LinkMovementMethod is what lets the ClickableSpan inside the checkbox text receive taps.
        protocolCheck.setMovementMethod(LinkMovementMethod.getInstance());

        serverStateTxt = (TextView) findViewById(R.id.server_state);
        // Shows which server the socket center is using when the screen opens.
        serverStateTxt.setText(MainSocketCenter.getInstance().getIpTail());
    }

//============End init view==================

    private void showEditView() {
        // Inflates the profile editor once and keeps its widgets in fields for onClick.
        if (editView == null) {
            editView = editStub.inflate();
            editView.findViewById(R.id.edit_take_photoBtn).setOnClickListener(this);
            editView.findViewById(R.id.edit_back_Btn).setOnClickListener(this);
            edit_check_Ll = (LinearLayout) editView.findViewById(R.id.edit_phone_checkLl);
            editView.findViewById(R.id.edit_choice_photoBtn).setOnClickListener(this);
            editView.findViewById(R.id.edit_take_photoBtn).setOnClickListener(this);
            sexCheckBtn = (ImageButton) editView.findViewById(R.id.edit_checkSex_Btn);
            sexCheckBtn.setOnClickListener(this);
            edit_NickName_Ext = (EditText) editView.findViewById(R.id.edit_NickNameExt);
            checkPhotoBtn = (ImageButton) editView.findViewById(R.id.edit_photo_Btn);
            checkPhotoBtn.setOnClickListener(this);
            editGoBtn = (ImageButton) editView.findViewById(R.id.edit_goBtn);
            editGoBtn.setOnClickListener(this);
        }
        editStub.setVisibility(View.VISIBLE);
        //隐藏注册区
        registerView.setVisibility(View.GONE);
    }

    private void showForgetView() {
        // Inflates the reset-password screen once; getCodeBtn exists only after this, which the
        // countdown handler relies on.
        if (forgetView == null) {
            forgetView = forgetStub.inflate();
            forget_phoneNum_Ext = (EditText) forgetView.findViewById(R.id.forget_phoneExt);
            forget_phoneCode_Ext = (EditText) forgetView.findViewById(R.id.forget_codeExt);
            forget_phonePW_Ext = (EditText) forgetView.findViewById(R.id.forget_PWExt);
            forgetView.findViewById(R.id.forget_back_Btn).setOnClickListener(this);
            forgetGoBtn = (ImageButton) forgetView.findViewById(R.id.forget_goBtn);
            forgetGoBtn.setOnClickListener(this);
            getCodeBtn = (TextView) forgetView.findViewById(R.id.forget_CodeBtn);
            getCodeBtn.setOnClickListener(this);
        }
        forgetStub.setVisibility(View.VISIBLE);
        //隐藏手机登陆区
        phoneStub.setVisibility(View.GONE);
    }

    private void showPhoneLoginView() {
        if (phoneView == null) {
            // 输入手机号码验证
            phoneView = phoneStub.inflate();

            phonePW_Ext = (EditText) phoneView.findViewById(R.id.phone_PWExt);
            loginphoneTxt = (TextView) phoneView.findViewById(R.id.login_phone_sign_t);
            phoneView.findViewById(R.id.phone_back_Btn).setOnClickListener(this);
            phoneView.findViewById(R.id.phone_forgetPW_Btn).setOnClickListener(this);
            phoneView.findViewById(R.id.phone_goBtn).setOnClickListener(this);
        }

        // The label is rebuilt on every show because phoneNum can change between visits to this
        // screen.
        loginphoneTxt.setText(getString(R.string.login_phone_text_sign, phoneNum));
        phoneStub.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }

    private void showRegisterView() {
        if (registerView == null) {
            //注册区域
            registerView = registerStub.inflate();
            register_Code_Ext = (EditText) registerView.findViewById(R.id.register_CodeExt);
            registerphoneTxt = (TextView) registerView.findViewById(R.id.login_register_sign_t);
            register_PW_Ext = (EditText) registerView.findViewById(R.id.register_PWExt);
            registerGoBtn = (ImageButton) registerView.findViewById(R.id.register_goBtn);
            registerGoBtn.setOnClickListener(this);
            registerView.findViewById(R.id.register_back_Btn).setOnClickListener(this);
        }

        // Rebuilt on every show with the current phoneNum, as on the phone-login screen.
        registerphoneTxt.setText(getString(R.string.register_phone_text_sign, phoneNum));
        registerStub.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }

    private void showShuijingView() {
        if (ShuijingView == null) {
            //水晶号登陆
            ShuijingView = shuijingStub.inflate();
            shuijingNum_Ext = (EditText) ShuijingView.findViewById(R.id.shuijing_NBExt);
            shuijingPW_Ext = (EditText) ShuijingView.findViewById(R.id.shuijing_PWExt);

            shuijingBackBtn = (ImageButton) ShuijingView.findViewById(R.id.shuijing_back_Btn);
            shuijingBackBtn.setOnClickListener(this);
            ShuijingView.findViewById(R.id.shuijing_goBtn).setOnClickListener(this);
            // Arabic layouts get a mirrored back icon.
            shuijingBackBtn.setBackgroundResource(Utility.isArabicLanguage() ? R.drawable.ar_back_new : R.drawable.back_new);
        }
        shuijingStub.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }

    private void openCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fresh timestamped photoFile is created on every camera open, so an earlier capture is
        // never overwritten.
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + System.currentTimeMillis() + ".jpg");
        photoFile.getParentFile().mkdirs();
        try {
            // getImageDir can throw; the catch below then only prints, and no camera is launched.
            tempImagePath = ImageUtil.getImageDir("/happy88/icon/", getFilesDir().getAbsolutePath() + "/icon/") + System.currentTimeMillis() + "_temp.jpg";
            // Android N and later go through takePhoto with a FileProvider URI for photoFile;
            // older versions insert a media-store row whose DATA column is tempImagePath and pass
            // that row's URI as the capture target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePhoto();
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempImagePath);
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(imageCaptureIntent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the whole bitmap by angle degrees with filtering, so a 400x300 image turned by 90
     * comes back 300x400. On success the source bitmap is recycled and the rotated copy returned;
     * if no copy was made the source is returned unchanged.
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("内存溢出");
        } catch (Throwable throwable) {
        } finally {
            if (resizedBitmap == null) {
                return bitmap;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return resizedBitmap;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the gallery pick. On N and later the picked content is resolved to a
        // file path and rewrapped as a FileProvider URI; any failure there leaves uri null and
        // shows an error toast instead of cropping.
        if (requestCode == 2) {// 选择图片获取返回
            if (resultCode == RESULT_OK) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String realFilePath = FileUtils.getPath(this, data.getData());
                    File pickedFile = new File(realFilePath);
                    try {
                        uri = FileProvider.getUriForFile(this, "com.zalveren.live.fileProvider", pickedFile);
                    } catch (Exception ex) {
                        uri = null;
                    }
                } else {
                    uri = data.getData();
                }
                if (uri != null) {
                    startPhotoZoom(uri);//编辑图片
                } else {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == 1 && resultCode == RESULT_OK) {// 拍照获取返回
            // Request code 1 is the camera: a media-scanner broadcast registers photoFile, and
            // then the capture URI goes to the cropper.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(photoFile));
            sendBroadcast(scanIntent);
            startPhotoZoom(photoUri);//编辑图片
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    handleCropResult(data);
                } else {
                    LogUtil.error(TAG, "onActivityResult  裁剪返回出错");
                }
            } else {
                LogUtil.error(TAG, "onActivityResult  fail");
            }
        }

        // Once Google login has been set up, every result, including the gallery, camera and crop
        // results above, is also passed to the Google sign-in handler, and super.onActivityResult
        // runs only past this check.
        if (googleLogin == null) return; // 未初始化谷歌登录时直接返回
        com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        googleLogin.handleSignInResult2(result);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Every crop started here asks for EXIF rotation of tempImagePath first.
        cropImage(uri, true);
    }

    //使用账号密码进行HTTP登录
    public void getHttpLogin(int loginType) {

        // HTTP login with the current account and password fields; only the success callback is
        // handled here.
        LoginRequester.login(1, loginType, account, password, new LoginRequester.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // 登陆完成
                AppStatus.isLogined = true;
                AppCounter.record(4);
                //注册后登录
                if (fromFlag == 1) {
                    // Only for fromFlag 1, which marks the registration route: the new user's id
                    // is kept as AppStatus.registID and the registration counter is recorded.
                    AppStatus.registID = AppStatus.MYID + "";
                    AppCounter.record(6);
                    LogUtil.info(TAG, "注册成功登录返回");
                }
                // Credentials are stored before any navigation, so the next launch can read them
                // from the local database.
                saveAccount();
                checkFirstLogin(); // 第一次登录发送通知到友盟
                // Saves AppStatus.myLoginNumber in the same preferences file where checkFirstLogin
                // keeps its flag; commit writes synchronously.
                SharedPreferences preferences = getSharedPreferences("happy88Properties", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("login_number", AppStatus.myLoginNumber);
                editor.commit();
                // 更新用户信息
                NotifyEvent2.postRefresh();
                // A freshly registered user goes to the profile editor once; anyone else goes to
                // MainActivity.
                if (isNewPhoneUser) {
                    isNewPhoneUser = false;
                    showEditView();
                } else {
                    goActivity();
                    // goActivity already finishes when fromFlag is not 4; this call also closes
                    // the screen when fromFlag is 4, where goActivity starts nothing.
                    finish();
                }
            }
        });
    }

    /**
     * Always sets AppStatus.isLoginChange; with fromFlag 4 it starts nothing and leaves this
     * screen open, otherwise it opens MainActivity in login mode and finishes.
     */
    protected void goActivity() {
        Intent intent = new Intent();
        AppStatus.isLoginChange = true;
        if (fromFlag != 4) {

            intent.setClass(this, MainActivity.class);
            intent.putExtra("type", MainActivity.START_TYPE_LOGIN);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 1 shows a failure toast, what 2 shows a toast plus an OK-only alert; returning
        // false lets a handler's own handleMessage still run.
        switch (msg.what) {
            case 1:
                ToastUtil.showResource(R.string.login_fail_tips1);
                break;
            case 2:
                ToastUtil.showResource(R.string.login_fail_tips2);
                AlertDialog.Builder builderpw = new AlertDialog.Builder(this);
                builderpw.setTitle(R.string.login_fail_tips3);
                builderpw.setMessage(R.string.login_fail_tips4);
                builderpw.setPositiveButton(R.string.ok, null);
                AlertDialog dialogpw = builderpw.create();
                dialogpw.show();
                break;
        }
        return false;
    }

    //第三方登陆回调
    @Override
    public void onCancel(Platform plat, int action) {
        LogUtil.error(TAG, "授权取消 arg1：" + action);
        LogUtil.error(TAG, "授权取消 Platform：" + plat.getName());
        // Closes the dialog opened in loginWithPlatform.
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.edit_photo_Btn: // 编辑-添加头像
                // Fades in the album/camera choice row; the album and camera branches clear that
                // animation before hiding the row, otherwise fillAfter would keep it drawn.
                fadeInView(edit_check_Ll);
                edit_check_Ll.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_choice_photoBtn:// 相册
                edit_check_Ll.clearAnimation();
                edit_check_Ll.invalidate();
                edit_check_Ll.setVisibility(View.GONE);

                pickImageFromGallery();
                break;
            case R.id.edit_take_photoBtn:// 拍照
                edit_check_Ll.clearAnimation();
                edit_check_Ll.invalidate();
                edit_check_Ll.setVisibility(View.GONE);

                // Opens the camera right away if permission is held; otherwise asks with request
                // code 99, and onRequestPermissionsResult opens it once granted.
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(getApplication(), "android.permission.CAMERA");
                LogUtil.debug("点击拍照");
                if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    LogUtil.error(TAG, "无权限");
                    ActivityCompat.requestPermissions(this, cameraPermissions, 99);
                }
                break;
            case R.id.login_main_nextBtn://手机号码输入验证
                phoneNum = phoneNum_Ext.getText().toString();
                // With +86 the number must be exactly 11 characters; other area codes accept any
                // non-empty entry, so "1380013800" (10 characters) is rejected under +86 but
                // accepted under +1.
                if (!TextUtils.isEmpty(phoneNum) && (phoneNum.length() == 11 || !"+86".equals(areaCode))) {
                    checkPhoneRegistered(phoneNum, areaCode);
                } else {
                    ToastUtil.showResource(R.string.login_fail_phone);
                    return;
                }
                break;
            case R.id.weixin_login_linear: // 国内微信登录
                // WeChat login needs the WeChat client installed, so it stops with a toast before
                // ShareSDK is called.
                if (!msgApi.isWXAppInstalled()) {
                    ToastUtil.showResource(R.string.login_fail_wx);
                    return;
                }
                loginWithPlatform(Wechat.NAME);
                break;
            case R.id.sina_login_linear: // 新浪登录
                loginWithPlatform(SinaWeibo.NAME);
                break;
            case R.id.qq_login_linear: // qq登录
                loginWithPlatform(QQ.NAME);
                break;
            case R.id.shuijing_login_linear: // 水晶号登录
                showShuijingView();
                break;
            case R.id.ll_area_code:         // 区号
                // Opens the area-code list; the chosen code updates both areaCode and its label.
                final AreaCodePopupWindow popup = new AreaCodePopupWindow(this);
                popup.setOnAreaCodeSelectedListener(new AreaCodePopupWindow.OnAreaCodeSelectedListener() {
                    @Override
                    public void onAreaCodeSelected(String code) {
                        popup.dismissPopup();
                        areaCode = code;
                        areaCodeTxt.setText(code);
                    }
                });
                popup.showPopup(v);
                break;
            case R.id.abroad_weixin_login_linear: // 国外 微信登录
                if (!msgApi.isWXAppInstalled()) {
                    ToastUtil.showResource(R.string.login_fail_wx);
                    return;
                }
                loginWithPlatform(Wechat.NAME);
                break;
            case R.id.abroad_twitter_login_linear: // 推特登录
                loginWithPlatform(Twitter.NAME);
                break;
            case R.id.abroad_facebook_login_linear: // facebook登录
                loginWithPlatform(Facebook.NAME);
                break;
            case R.id.abroad_google_login_linear: // google登录
                // Google login checks the same prerequisites as the other routes and builds the
                // GoogleLoginIml helper on first use.
                if (!checkLoginPrerequisites()) {
                    return;
                }
                if (googleLogin == null) {
                    googleLogin = new GoogleLoginIml(this, new GoogleLoginIml.SignInListener() {
                        @Override
                        public void onSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) { // 登录成功
                            // Google results always use login type 7 and sex 1, and the account id
                            // is sent as both the user id and the token.
                            logintype = 7;
                            nickname = result.getSignInAccount().getDisplayName();
                            thirdPartyIcon = result.getSignInAccount().getPhotoUrl().toString();
                            unionID = result.getSignInAccount().getId();
                            sex = 1;
                            tempText = "";
                            sendThirdPartyLogin(logintype, unionID, unionID, nickname, sex == 1 ? "男" : "女");
                        }

                        @Override
                        public void onSignInError(String errorInfo) { // 登录失败
                            ToastUtil.showResource(R.string.authorize_fail);
                        }
                    });
                }
                // Any previous Google session is signed out before sign-in starts; the result
                // comes back through onActivityResult into handleSignInResult2.
                googleLogin.signOut();
                googleLogin.startSignIn();
                break;
            case R.id.abroad_account_login_linear: // 国外 水晶号登录
                showShuijingView();
                break;
            case R.id.edit_back_Btn://编辑资料
                // Leaving the editor goes on without saving the profile.
                goActivity();
                break;
            case R.id.edit_checkSex_Btn:
                if (sex == 1) {
                    sexCheckBtn.setBackgroundResource(R.drawable.edit_female);
                    sex = 2;
                } else {
                    sexCheckBtn.setBackgroundResource(R.drawable.edit_man);
                    sex = 1;
                }
                break;
            case R.id.edit_goBtn:
                // The trimmed nickname must be non-empty; the avatar URL may still be empty if
                // nothing was uploaded.
                nickname = edit_NickName_Ext.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showResource(R.string.login_fail_nickname);
                } else {
                    updateUserProfile(headImg, nickname, "", sex, "");
                }
                break;
            case R.id.register_back_Btn: // 注册返回主页
                mainView.setVisibility(View.VISIBLE);
                registerView.setVisibility(View.GONE);
                break;
            case R.id.phone_back_Btn:// 返回主页
                mainView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                break;
            case R.id.register_goBtn:// 注册按钮
                if (TextUtils.isEmpty(register_Code_Ext.getText().toString())) {
                    ToastUtil.showResource(R.string.register_code_not_empty);
                } else if (TextUtils.isEmpty(register_PW_Ext.getText().toString())) {
                    ToastUtil.showResource(R.string.otherlogin_passward);
                } else {
                    // Disabled until the registration request calls back, so repeated taps send no
                    // duplicate request.
                    registerGoBtn.setEnabled(false);
                    registerAccount();
                }
                break;
            case R.id.phone_forgetPW_Btn:// 忘记密码
                showForgetView();
                break;
            case R.id.phone_goBtn:// 登陆按钮
                // An empty password stops here; loginByPhone then checks the server list and the
                // agreement box.
                phonePW = phonePW_Ext.getText().toString();
                if (TextUtils.isEmpty(phonePW)) {
                    ToastUtil.showResource(R.string.login_fail_pw);
                    return;
                }
                loginByPhone();
                break;
            case R.id.shuijing_goBtn:// 水晶号登陆按钮
                // The account name is trimmed but the password is taken as typed.
                account = shuijingNum_Ext.getText().toString().trim();
                password = shuijingPW_Ext.getText().toString();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getString(R.string.login_input_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppStatus.m_nLoginType = 4;
                loginWithShuijing(account, password);
                break;
            case R.id.shuijing_back_Btn:// 水晶号返回主页
                mainView.setVisibility(View.VISIBLE);
                ShuijingView.setVisibility(View.GONE);
                break;
            case R.id.forget_back_Btn:// 忘记密码返回登陆页面
                // Backing out of the reset screen returns to the phone-login screen it came from.
                phoneView.setVisibility(View.VISIBLE);
                forgetView.setVisibility(View.GONE);
                break;
            case R.id.forget_goBtn:// 忘记密码下一步返回登陆页面
                if (TextUtils.isEmpty(forget_phoneCode_Ext.getText().toString())) {
                    ToastUtil.showResource(R.string.register_code_not_empty);
                } else if (TextUtils.isEmpty(forget_phonePW_Ext.getText().toString())) {
                    ToastUtil.showResource(R.string.otherlogin_passward);
                } else {
                    // Disabled until resetPassword's callback re-enables it.
                    forgetGoBtn.setEnabled(false);
                    resetPassword();
                }
                break;
            case R.id.forget_CodeBtn:
                // 获取验证码
                String mobile = forget_phoneNum_Ext.getText().toString();
                // The code goes to the number typed on the reset screen, which may differ from
                // phoneNum.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showResource(R.string.register_phone_number);
                } else {
                    // The button stays disabled until the countdown reaches 0; type 2 is what
                    // starts that countdown.
                    getCodeBtn.setEnabled(false);
                    sendVerifyCode(forget_phoneNum_Ext.getText().toString(), 2);
                }
                break;
        }
        // Runs for every click that gets through the switch; the early returns above skip it.
        super.onClick(v);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        LogUtil.error(TAG, "授权成功 Platform：" + (plat == null ? null : plat.getName()));
        LoadingDialog.dismissLoading();
        // A missing platform or platform database ends the login with an authorization-failure
        // toast.
        if (plat == null) {
            LogUtil.error(TAG, "授权成功 plat == null ");
            ToastUtil.showResource(R.string.authorize_fail);
            return;
        }
        if (plat.getDb() == null) {
            LogUtil.error(TAG, "授权成功 plat.getDb() == null ");
            ToastUtil.showResource(R.string.authorize_fail);
            return;
        }
        try {
            // Profile values are read from the platform database; the platform-specific branches
            // below may override them.
            nickname = plat.getDb().getUserName();
            String token = plat.getDb().getToken();
            plat.getDb().getTokenSecret();
            String userId = plat.getDb().getUserId();
            unionID = plat.getDb().get("unionid");
            thirdPartyIcon = plat.getDb().getUserIcon();
            String gender = plat.getDb().getUserGender();
            // Only "m" maps to 1; any other value, including null, maps to 2.
            if ("m".equals(gender)) {
                sex = 1;
            } else {
                sex = 2;
            }

            String name = plat.getName();
            if (name.equals(SinaWeibo.NAME)) { // 新浪
                logintype = 2;
                res.get("location").toString();
            } else if (name.equals(Wechat.NAME)) { // 微信
                logintype = 3;
            } else if (name.equals(Twitter.NAME)) { // Twitter
                // Twitter with action 8 and a result map takes its icon from profile_image_url,
                // its sex from the database "gender" value parsed as an integer, its nickname from
                // "name", and uses the user id as unionID.
                logintype = 5;
                if (action == 8 && res != null) {
                    if (res.get("profile_image_url") != null)
                        thirdPartyIcon = res.get("profile_image_url").toString();
                    sex = Integer.parseInt(plat.getDb().get("gender"));
                    if (res != null) {
                        nickname = (String) res.get("name");
                        unionID = userId;
                    }
                }
            } else if (name.equals(Facebook.NAME)) {
                logintype = 6;
                // Facebook uses the user id as unionID; WeChat and QQ keep the database "unionid"
                // value read above.
                unionID = userId;
            } else if (name.equals(QQ.NAME)) {
                logintype = 1;
            }
            LogUtil.error(TAG, "授权成功 10");
            // The platform user id and token go in as user id and token; sendThirdPartyLogin puts
            // unionID in front of them.
            sendThirdPartyLogin(logintype, String.valueOf(userId), token, nickname, sex == 1 ? "男" : "女");

        } catch (Exception e) {
            // Any exception above, such as a non-numeric Twitter gender, ends in a failure toast
            // and a line appended to the sina_weixin.txt log.
            e.printStackTrace();
            ToastUtil.showResource(R.string.authorize_fail);
            try {
                Utility.writeLogFile("sina_weixin.txt", e.toString());//写入出错日志
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "login onCreate before");
        setContentView(R.layout.loginpage_new);
        LogUtil.info(TAG, "login onCreate after");

        initHelper = new GsonBuilder();
        initHelper.create();
        // Local account store used by saveAccount.
        accountDb = new LocalDatabase(this);

        String filePath = null, dataPath = getFilesDir().getAbsolutePath();
        try {
            filePath = ImageUtil.getImageDir("/happy88/icon/", dataPath + "/icon/");
        } catch (ImagePathException e) {
            e.printStackTrace();
        }
        // The avatar path combines the icon directory, an MD5 over the current user id and the
        // current time in milliseconds, giving a new file name for each instance of this screen.
        headImgPath = filePath + Md5Util.md5("headurl_" + AppStatus.MYID + "_temp") + System.currentTimeMillis() + ".jpg";

        // Views are built before the extras are read; the extras below only fill fields.
        initView();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // com_from sets fromFlag, and account and password prefill the credentials used by
            // HTTP login and saveAccount.
            fromFlag = extras.getInt("com_from");
            LogUtil.info(TAG, "m_flag==" + fromFlag);
            account = extras.getString("account");
            password = extras.getString("password");
        }

        // The isRegistered check stops the same instance being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        super.onDestroy();
        // Dismisses any loading dialog still open from a login or request.
        LoadingDialog.dismissLoading();
        // Stops the countdown and clears queued ticks, so no message reaches getCodeBtn after the
        // screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);

        // Unregistering ends the onEvent subscription that onCreate started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        LogUtil.error(TAG, "授权失败 Platform = " + plat.getName());
        LogUtil.error(TAG, "授权失败 onError = " + t.getMessage());
        // Closes the dialog from loginWithPlatform on platform errors.
        LoadingDialog.dismissLoading();
    }

    /**
     * 登录消息接受
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExtendedEvent event) {
        // Null events are ignored.
        if (null == event) { //消息为空不作任何操作
            return;
        }
        int code = event.code;
        if (code == 66119) {
            // Any 66119 event ends the wait in waitForLoginCallback, so its watcher does not
            // switch server.
            isLoginCheckBack = true;
            if (event.subCode == 1) {
                // On subCode 1 the event is passed on to the socket center, first-login analytics
                // run, and then the editor or MainActivity opens.
                MainSocketCenter.getInstance().onEvent(this, event);

                checkFirstLogin(); // 第一次登录本机发送通知到友盟

                if (isNewPhoneUser) {
                    isNewPhoneUser = false;
                    showEditView();
                } else {
                    goActivity();
                }
            } else {
                // Other subCodes are read as a StringEvent: a non-zero number is shown as a string
                // resource, else any non-empty text is shown, and the server label is refreshed.
                StringEvent stringEvent = (StringEvent) event;
                int number = stringEvent.number;
                if (number != 0) {
                    ToastUtil.showResource(number);
                } else if (!TextUtils.isEmpty(stringEvent.text)) {
                    ToastUtil.showToast(stringEvent.text);
                }
                serverStateTxt.setText(MainSocketCenter.getInstance().getIpTail());
            }
        } else if (code == 201) {
            // Code 201 refreshes the server label before the socket center handles the event.
            serverStateTxt.setText(MainSocketCenter.getInstance().getIpTail()); // 设置服务器地址
            MainSocketCenter.getInstance().onEvent(this, event);
        } else if (code == 66117) {
            // Code 66117 is handed straight to the socket center.
            MainSocketCenter.getInstance().onEvent(this, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //两秒内连按两次返回键退出应用
            long time = System.currentTimeMillis() - lastBackTime;
            // Presses more than 2000 ms apart only show the tip and reset the timestamp; a press
            // within that window clears notifications and exits the app. For example, presses 1500
            // ms apart exit, and presses 2500 ms apart show the tip again.
            if (time > 2000) {
                ToastUtil.showResource(R.string.exit_tips);
                lastBackTime = System.currentTimeMillis();
            } else {
                AppCounter.record(6);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                AppStatus.exit();
            }

            // Back is consumed in both cases, so the default back handling never closes this
            // screen.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking; pairs with MobclickAgent.onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 99 is the camera permission asked from the take-photo button; a grant opens
        // the camera at once.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.showToast("请开启相机权限");
            }
        } else {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Maps the EXIF orientation of the file to 90, 180 or 270 degrees; normal, flipped or
     * transposed orientations and unreadable files give 0.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    protected void saveAccount() {

        // Holding AppStatus.SQL_LOCK keeps open, save and release together against other users of
        // the same lock.
        synchronized (AppStatus.SQL_LOCK) {
            try {
                accountDb.open();

                // Stores account, password, the logged-in id, 0 and the current time twice.
                long b = accountDb.saveLogin(account,    //用户名
                        password,   //密码
                        AppStatus.MYID, //登陆ID
                        0,
                        System.currentTimeMillis(),  //登陆时间
                        System.currentTimeMillis());

                LogUtil.info(TAG, "记录登陆成功的用户信息:" + b);

            } catch (Exception e) {

            }
            // release runs after the try whether the save succeeded or not.
            accountDb.release();
        }
    }

    private void checkPhoneRegistered(String phoneNum, String code) {
        // Asks the server whether this phone number and area code are registered.
        RequestParams params = new RequestParams();
        LogUtil.error("main", "num : " + phoneNum + " arcode : " + code);
        params.put("tel", phoneNum);
        params.put("arcode", code);
        String url = ApiUrls.getCheckPhoneUrl();
        LogUtil.info(TAG, "CheckPhone url = " + url);

        HttpHelper.httpGetWithParams(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog covers the request; onFinish dismisses it whatever the
                // outcome.
                LoadingDialog.show(NewLogin.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Shows the server's msg when the error body has one, else a generic HTTP failure
                // toast.
                if (null != errorResponse && errorResponse.has("msg")) {
                    ToastUtil.showToast(errorResponse.optString("msg"));
                } else {
                    ToastUtil.showResource(R.string.http_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showResource(R.string.http_fail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (!TextUtils.isEmpty(responseString)) {
                    ToastUtil.showToast(responseString);
                }
                LogUtil.error(TAG, "responseString : " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Code 0 means not registered: an SMS code is sent without starting a countdown
                // and the registration screen opens; any other code opens the password login
                // screen.
                int code = response.optInt("code");
                if (code == 0) { // 手机号未注册
                    sendVerifyCode(NewLogin.this.phoneNum, 1);
                    //注册界面
                    showRegisterView();
                } else {
                    //显示登陆界面.
                    showPhoneLoginView();
                }
            }

        });
    }

    /**
     * Fades a view from transparent to opaque over 500 ms; fillAfter keeps it opaque after the
     * animation ends, and a null view is ignored.
     */
    private void fadeInView(View v) {
        if (v == null) {
            return;
        }
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0, 1);
        mShowAnimation.setDuration(500);
        mShowAnimation.setFillAfter(true);
        v.startAnimation(mShowAnimation);
    }

    /**
     * 获取验证码，type 为 1 时不启动倒计时
     */
    private void sendVerifyCode(String phoneNum, int type) {
        RequestParams params = new RequestParams();
        // Params are empty; the phone number goes into the URL that ApiUrls builds.
        HttpHelper.httpGetWithParams(ApiUrls.getSendPhoneCodeUrl(phoneNum), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("code");
                    // Any code other than 1 shows the server's msg text.
                    if (code != 1) {
                        ToastUtil.showToast(response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Type 1, used on the registration route, sends the code and returns without a countdown.
        if (type == 1) return;
        // Each call makes a new Timer, so a type 2 request overwrites mTimer.
        mTimer = new Timer("obtain_code_timer"); // 获取验证码定时器
        mTimer.schedule(new TimerTask() {
            private int countdown = 60;

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Post-decrement sends 60 on the first tick at once, then one less each second, so
                // 0 arrives about 60 s later and restores the button.
                msg.arg1 = countdown--;
                mHandler.sendMessage(msg);
            }
        }, 0L, 1000L);
    }

    // 更新用户信息
    private void updateUserProfile(String avatarUrl, String nikeName, String signature, int sex, String location) {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();
        // Profile values travel in the URL built by ApiUrls, signed with the live key; only a
        // successful response is handled.
        HttpHelper.httpPost(ApiUrls.getPutUserInfoUrl(avatarUrl, nikeName, signature, sex, location), liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogUtil.error("mike", "修改后的信息 response =>" + response.toString());
                // UserInformation is refreshed from the response before the dialog shows.
                UserInformation.getInstance().analysisJsonObject(response);

                String message = response.optString("msg");
                // The dialog shows the server's msg, and its OK button moves on through
                // goActivity.
                final HalfDialog dialog = new HalfDialog(NewLogin.this, message, R.style.ShareDialog);
                dialog.setOnOkListener(new Callback() {
                    @Override
                    public void invoke() {
                        dialog.dismiss();
                        goActivity();
                    }
                });
                dialog.setButtonText(getString(R.string.ok));
                dialog.show();
            }
        });
    }

    private void loadHeadImage(ImageView imageView, String fileName) {

        if (!fileName.startsWith("http")) fileName = "http://" + fileName;

        imageLoader.displayImage(fileName, imageView, AppStatus.options);
    }

    private void handleCropResult(Intent data) {
        data.getExtras();
        Bitmap photo;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(cropUri);
            photo = BitmapFactory.decodeStream(in);
            saveAvatar(photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void saveAvatar(Bitmap bitmap) {
        try {
            // The bitmap is written to headImgPath before it is recycled in finally, and the
            // upload then reads that file.
            ImageUtil.saveBitmap(bitmap, headImgPath);
            // The camera original is deleted once the crop has been saved.
            if (tempImagePath != null && new File(tempImagePath).exists()) {
                new File(tempImagePath).delete();
            }
            uploadHeadImg(headImgPath); //上传图片
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void cropImage(Uri uri, boolean needRotate) {
        // Uses the system crop action with a 1:1 frame; the result comes back with request code 4.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.putExtra("crop", "true"); // crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);
        // Output size equals the screen width on both axes.
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenWidth);
        intent.putExtra("scale", true);//去黑边
        intent.putExtra("scaleUpIfNeeded", true);//去黑边
        intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
        // On Android N and later the crop output is photoFile; older versions write small.jpg at
        // the root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropUri = Uri.fromFile(photoFile);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.setDataAndType(uri, "image/*");
        }

        // 按照片的方向信息旋转原图
        if (!TextUtils.isEmpty(tempImagePath) && needRotate) {
            int degree = readPictureDegree(tempImagePath);
            // 90, 180 or 270 rotates the image and overwrites the same file; 0 leaves it
            // untouched.
            if (degree != 0 && degree != 360) {
                Bitmap fixedBitmap = rotaingImageView(degree, ImageUtil.loadBitmap(tempImagePath));
                ImageUtil.saveBitmap(fixedBitmap, tempImagePath);
            }
        }

        // EXTRA_OUTPUT sends the crop to cropUri as JPEG, which is where handleCropResult reads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 4);
    }

    //水晶号登陆
    private void loginWithShuijing(String name, String pwd) {
        // Checks the server list and the agreement box before anything is sent.
        if (!checkLoginPrerequisites()) return;
        // Name and digested password are kept in AppStatus.m_UserInfo, and the event reads the
        // password back from there.
        AppStatus.m_UserInfo.SetUserName(name);
        //保存加密后的密码
        AppStatus.m_UserInfo.SetPassword(CryptoUtil.digestHex(pwd));
        // Account login sends 0 as the third argument and carries the name and the digest.
        StringEvent m_Event = new StringEvent(100, 66118, 0, name, AppStatus.m_UserInfo.GetPassword());
        MainSocketCenter.getInstance().onEvent(this, m_Event);
        // Starts the reply watcher for this login.
        waitForLoginCallback();
    }

    //发送第三方登陆
    private void sendThirdPartyLogin(int loginType, String userId, String accountToken, String nickName, String sex) {
        // The first value is the unionID field and not the userId parameter; for Google the two
        // are equal, since both come from the account id.
        StringEvent m_Event = new StringEvent(100, 66118, loginType, unionID, accountToken, userId, nickName, sex, thirdPartyIcon);
        MainSocketCenter.getInstance().onEvent(this, m_Event);
        waitForLoginCallback();
    }

    private boolean checkLoginPrerequisites() {
        // An empty server list shows a toast, asks the socket center to change server, refreshes
        // the server label and refuses the login.
        if (MainSocketCenter.getInstance().isIpListEmpty()) {
            ToastUtil.showResource(R.string.server_fail1);
            MainSocketCenter.getInstance().changeServer();
            serverStateTxt.setText(MainSocketCenter.getInstance().getIpTail());
            return false;
        }
        // The agreement box must be checked before any login is sent.
        if (!protocolCheck.isChecked()) {
            ToastUtil.showResource(R.string.protocol_not_agree);
            return false;
        }
        return true;
    }

    protected void checkFirstLogin() {
        SharedPreferences preferences = getSharedPreferences("happy88Properties", MODE_PRIVATE);
        // The flag defaults to false, so the Umeng first_login event is sent once per install; the
        // write below turns it off afterwards.
        boolean isFirstLogin = preferences.getBoolean("firstlogin", false);
        if (!isFirstLogin) {
            try {
                MobclickAgent.onEvent(NewLogin.this, "first_login");
                LogUtil.info(TAG, "MobclickAgent.onEvent first_login.");
            } catch (Exception e) {
                LogUtil.info(TAG, "MobclickAgent.onEvent first_login error.");
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstlogin", true);
            // commit writes synchronously; this runs after both HTTP login success and socket
            // login success.
            editor.commit();
        }
    }
}
