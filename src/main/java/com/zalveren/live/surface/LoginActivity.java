/*
 * Runs a QQ or WeChat sign-in screen, and skips it when a user was saved earlier. onCreate loads a
 * stored UserInformation under a fixed key; if one exists it sets AVConfig's user id and opens
 * HomeTab. For QQ, a tap creates a Tencent instance and logs in through loginListener. Its
 * onComplete sets the openid and token, shows the wait dialog and asks for the profile through
 * userInfoListener. On success that listener copies the profile into UserThirdInfo via setPerRes
 * and posts it to the login endpoint in getData. The server's Code decides whether the user is
 * stored and which screen opens next.
 */
package com.zalveren.live.surface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import happy.util.ToastUtil;
import happy.entity.AVConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.UIListenerManager;
import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.social.wechat.WxLogin;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.dao.UserThirdInfo;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	WxLogin wxLogin = null;
	private final String APP_ID = "YOUR_QQ_APP_ID";
	Tencent mTencent = null;
	IUiListener loginListener;
	IUiListener userInfoListener;
	View lyQQLogin = null, lyWXLogin = null;
	private TextView otherLogin = null;
	private final String SCOPE = "get_user_info, get_simple_userinfo, add_share";
	UserInfo userInfo;
	/**
	 * Holds 1 or 2 once a profile is read at the gender check; before that it keeps the int
	 * default 0.
	 */
	int sex;
	String accessToken = null;
	/**
	 * These three are static, so they outlive this activity instance and keep the last QQ profile;
	 * setPerRes and getData read them directly.
	 */
	static String openId = null;
	static String headImage;
	static String nickName;
	/**
	 * Created on the first login callback and reused after that; the back key, failures and the
	 * server reply dismiss it.
	 */
	public ProgressDialog loginWaitDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		com.umeng.analytics.a_2.a("YOUR_UMENG_APPKEY");
		com.umeng.analytics.a_2.b(LiveApplication.channelName);

		otherLogin = (TextView) findViewById(R.id.otherLogin);

		lyQQLogin = findViewById(R.id.ly_qqlog);

		lyWXLogin = findViewById(R.id.ly_weixinlog);

		LiveApplication.addActivity(this);

		// Yields null when nothing has been saved under this key; getData saves under the same
		// key.
		UserInformation obj = (UserInformation) UserInfoStore.load(this, "LiveingShowUserInfo151");

		// Runs before the null check, so the singleton takes whatever was loaded, including null.
		UserInformation.getInstance().setUserInformation(obj);

		otherLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, OtherLoginActivity.class);
				startActivity(intent);
			}
		});

		// A saved user skips login. finish() does not return, so the rest of onCreate still runs
		// and sets the listeners.
		if (obj != null) {
			AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
			System.out.println(AVConfig.m_nUserID);
			startActivity(new Intent(LoginActivity.this, HomeTab.class));
			finish();
		}

		lyWXLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block a second tap while the login flow is open; onStart enables it
				// again.
				lyWXLogin.setEnabled(false);
				wxLogin = new WxLogin(LoginActivity.this);
				wxLogin.login();

			}
		});

		lyQQLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lyQQLogin.setEnabled(false);
				mTencent = Tencent.createInstance(APP_ID,getApplicationContext());
				// loginListener is assigned later in onCreate, but a click can only arrive after
				// onCreate returns, so it is set by then.
				mTencent.login(LoginActivity.this, SCOPE, loginListener);
			}
		});

		loginListener = new IUiListener() {

			@Override
			public void onError(UiError e) {

			}

			@Override
			public void onComplete(Object response) {
				if (null == response) {
					return;
				}
				JSONObject jsonResponse = (JSONObject) response;

				try {
					// Only ret 0 sets openId and token. Otherwise the earlier values stay, and the
					// dialog and profile request below still run.
					if (jsonResponse.getInt("ret") == 0) {
						openId = jsonResponse.getString("openid");
						accessToken = jsonResponse.getString("access_token");
						String expires = jsonResponse.getString("expires_in");
						// Makes sure an instance exists before setOpenId and setAccessToken.
						if (mTencent == null) {
							mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
						}
						mTencent.setOpenId(openId);
						mTencent.setAccessToken(accessToken, expires);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (loginWaitDialog == null) {
					loginWaitDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.login_tips),
							getString(R.string.login_wait), false);
					loginWaitDialog.setCancelable(true);

				} else {
					loginWaitDialog.show();
				}
				// getQQToken carries the openid and token set just above.
				userInfo = new UserInfo(mTencent.getQQToken());
				userInfo.getUserInfo(userInfoListener);

			}

			@Override
			public void onCancel() {
			}
		};
		userInfoListener = new IUiListener() {

			@Override
			public void onError(UiError e) {
				ToastUtil.showToast(getString(R.string.login_net_unusual));
				if (loginWaitDialog != null) {
					loginWaitDialog.dismiss();
				}
			}

			@Override
			public void onComplete(Object rp) {
				if (rp == null) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
					if (loginWaitDialog != null) {
						loginWaitDialog.dismiss();
					}
					return;
				} else {
					try {
						JSONObject jo = (JSONObject) rp;
						int ret = jo.getInt("ret");
						// For ret 100030 a re-authorization runs on the UI thread and this login
						// attempt stops. Its listener methods are empty, so a successful reAuth
						// does not restart the login.
						if (ret == 100030) {
							Runnable r = new Runnable() {
								public void run() {
									mTencent.reAuth(LoginActivity.this, SCOPE, new IUiListener() {

										@Override
										public void onCancel() {
										}

										@Override
										public void onComplete(Object response) {
										}

										@Override
										public void onError(UiError e) {
										}

									});
								}
							};
							runOnUiThread(r);
							if (loginWaitDialog != null) {
								loginWaitDialog.dismiss();
							}
							return;

						} else {
							// getString throws JSONException when a key is missing. The catch
							// below then shows the failure toast and dismisses the dialog.
							headImage = jo.getString("figureurl_qq_1");
							nickName = jo.getString("nickname");
							String sexuser = jo.getString("gender");
							// An exact string match gives 1; any other gender text, including an
							// empty one, gives 2.
							sex = sexuser.equals("男") ? 1 : 2;
						}
					} catch (Exception e) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
						if (loginWaitDialog != null) {
							loginWaitDialog.dismiss();
						}
						return;
					}
					// Runs only after the profile fields were read above. It
					// sends whatever the static profile fields currently hold.
					setPerRes();
					getData();
				}
			}

			@Override
			public void onCancel() {
			}

		};
	}

	void getData() {

		RequestParams param = new RequestParams();
		param.put("openid", openId);
		param.put("token", accessToken);
		param.put("nickname", nickName);
		param.put("headimg", headImage);
		param.put("sex", sex);
		param.put("location", "");
		// type 1 is the same value setPerRes stores with setType.
		param.put("type", 1);
		param.put("channeid", "");
		param.put("buserid", "");
		param.put("channel", LiveApplication.channelCode);
		param.put("devicetype", 4);
		HttpHelper.request(ApiUrls.loginUrl(), param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Starts at 0 so that a missing Code lands in the failure branch below.
				int code = 0;
				try {
					code = response.getInt("Code");
					// Only Code 1 or 2 stores the user. Any other code skips parsing and
					// persisting, and the activity stays open below.
					if (code == 1 || code == 2) {
						JSONObject result = response.getJSONObject("Result");
						UserInformation.getInstance().analysisJsonObject(result);
						// Runs after analysisJsonObject, so the user id it copies into AVConfig
						// comes from this reply.
						saveKey();
						UserInfoStore.save(LoginActivity.this, UserInformation.getInstance(),
								"LiveingShowUserInfo151");
					}
					if (loginWaitDialog != null) {
						loginWaitDialog.dismiss();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Resets code after a parse error. Example: Code 1 with no Result object makes
					// getJSONObject throw, code becomes 0, and the failure toast shows with
					// nothing saved.
					code = 0;
					if (loginWaitDialog != null) {
						loginWaitDialog.dismiss();
					}
				}
				if (code != 1 && code != 2) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
				// Code 1 opens RecommandFriendActivity and code 2 opens HomeTab. finish() runs for
				// both codes.
				if (code == 1) {
					Intent mIntent = new Intent(LoginActivity.this, RecommandFriendActivity.class);
					startActivity(mIntent);
				} else if (code == 2) {
					Intent mIntent = new Intent(LoginActivity.this, HomeTab.class);
					startActivity(mIntent);
				}
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				super.onFailure(statusCode, headers, string, throwable);
				Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
				if (loginWaitDialog != null) {
					loginWaitDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Only logs; the dialog is dismissed in onSuccess and onFailure.
				Log.i("hck", "onFinish");
			}

		});
	}

	void saveKey() {
		// Must follow analysisJsonObject, since it reads the id from the freshly filled singleton.
		AVConfig.m_nUserID = UserInformation.getInstance().getUserId();

		com.zalveren.live.cache.CachePref.saveKey();
	}

	void setPerRes() {
		UserThirdInfo.Instance.clearInfo();// 清除之前的userthirdinfo数据
		UserThirdInfo.Instance.setAccessToken(accessToken);
		UserThirdInfo.Instance.setOpenId(openId);
		UserThirdInfo.Instance.setNickName(nickName);
		UserThirdInfo.Instance.setHeadImage(headImage);
		UserThirdInfo.Instance.setSex(sex);
		// Every field is taken from the static profile fields and accessToken, so this must run
		// after the profile callback has filled them.
		UserThirdInfo.Instance.setType(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes of the QQ SDK's login screens
		if (requestCode == 11101 || requestCode == 10102) {
			SLog.i("openSDK_LOG.Tencent", "onActivityResultData() reqcode = " + requestCode + ", resultcode = "
					+ resultCode + ", data = null ? " + (data == null) + ", listener = null ? "
					+ (loginListener == null));
			// Passing loginListener here delivers the QQ login result to its onComplete; super
			// still runs for every request code.
			UIListenerManager.getInstance().onActivityResult(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Undoes the disabling done in the click handlers, for example when the QQ or WeChat
		// screen returns and this activity is visible again.
		lyQQLogin.setEnabled(true);
		lyWXLogin.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first press (repeat count 0) dismisses the dialog; the default back
			// handling still runs afterwards.
			if (loginWaitDialog != null) {
				loginWaitDialog.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {

		super.onResume();
		// Paired with the onPause call below for session analytics.
		MobclickAgent.onResume(this);
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

}
