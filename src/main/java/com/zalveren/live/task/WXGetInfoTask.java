/*
 * Fetches a third-party user profile with an access token and open id, then logs in or registers
 * with the app server using that profile. doInBackground performs the GET and yields the body only
 * on HTTP 200; onPostExecute parses it, shows the activity's wait dialog, sends the login request
 * and copies the profile into UserThirdInfo. The token, id and profile fields are static, so every
 * instance shares them and the latest constructor call or parse overwrites them for all.
 */
package com.zalveren.live.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import happy.entity.AVConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.net.DataLoader;
import happy.util.HttpHelper;
import com.zalveren.live.surface.HomeTab;
import com.zalveren.live.surface.LoginActivity;
import com.zalveren.live.surface.RecommandFriendActivity;
import com.zalveren.live.surface.common.LocalCache;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.dao.UserThirdInfo;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXGetInfoTask extends AsyncTask<String, Void, String> {

	private static String token;
	private static String open;
	private static String nickName;
	private static String headImage;
	private static int sex;
	public static final String WX_GET_INFO = "https://api.weixin.qq.com/sns/userinfo";
	private static String city;
	private static String province;

	private LoginActivity activity = null;
	private String result;

	/**
	 * Writes the static token and id, so constructing a second task before the first runs changes
	 * the URL the first will use.
	 */
	public WXGetInfoTask(String token, String open, LoginActivity activity) {
		WXGetInfoTask.token = token;
		WXGetInfoTask.open = open;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		String body = null;
		String getInfoUrl = WX_GET_INFO + "?access_token=" + token + "&openid="
				+ open;
		HttpGet get = new HttpGet(getInfoUrl);
		HttpClient client = new DefaultHttpClient();
		// Connect and read timeouts are 5000 ms each; body stays null on a non-200 status or an
		// IOException, and the connection manager is shut down in finally on both paths.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    5000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    5000);
		try {
			HttpResponse res = client.execute(get);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				body = EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return body;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result, from a failed request or a non-200 reply, ends here with no dialog and no
		// message.
		if (result!= null) {			
			try {
				// getString throws JSONException for a missing key, which stops parsing at that
				// field; the catch only logs, so the login below still runs.
				JSONObject jo = new JSONObject(result);
				nickName = jo.getString("nickname");
				headImage = jo.getString("headimgurl");
				sex = Integer.parseInt(jo.getString("sex"));
				city = jo.getString("city");
				province = jo.getString("province");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The dialog is created once, made cancelable and stored on the activity; later logins
			// show the same instance again.
			if (activity.loginWaitDialog == null) {				
				activity.loginWaitDialog = ProgressDialog.show(activity, "登录提示", "正在登录，请稍等...", false);
				activity.loginWaitDialog.setCancelable(true);
			} else {
				activity.loginWaitDialog.show();
			}
			// getData only queues an asynchronous request, so setPerRes runs before its response
			// arrives.
			getData();	
			setPerRes();
		}
	}
	
	

	private void getData() {
		
		RequestParams params = new RequestParams();
		params.put("openid", open);
		params.put("token", token);
		params.put("nickname", nickName);
		params.put("headimg", headImage);
		params.put("sex", sex);
		params.put("type", 2);
		// Province and city are joined without a separator, so "P" and "C" give "PC".
		params.put("location", province+city);
		params.put("channeid", "");
		params.put("buserid", "");
		params.put("devicetype", 4);
		params.put("channel",LiveApplication.ChannelCode);
		
		HttpHelper.httpGetWithParams(DataLoader.LoginOrRegister(), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("Code");
					JSONObject object;

					// For codes 1 and 2 the Result object is parsed into UserInformation, the user
					// ID saved and the user cached; any other code only dismisses the dialog and
					// leaves the login screen open.
					if (code == 1 || code == 2) {

						object = response.getJSONObject("Result");
						UserInformation.getInstance().analysisJsonObject(object);
						saveKey();
						
						//缓存登录用户的信息
						LocalCache.writeData(activity, UserInformation.getInstance(), "LiveingShowUserInfo");
					}
					
					if (activity.loginWaitDialog != null) {	
						activity.loginWaitDialog.dismiss();
					}
					
					// Code 1 goes to RecommandFriendActivity and code 2 to HomeTab; both then
					// toast and finish the login activity.
					if(code == 1){
						Intent intent = new Intent(activity, RecommandFriendActivity.class);
						activity.startActivity(intent);
					}else if(code == 2){
						Intent intent = new Intent(activity, HomeTab.class);
						activity.startActivity(intent);
					}					
					if (code == 1 || code == 2) {
						Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
						activity.finish();
					}
				} catch (JSONException e) {
					if (activity.loginWaitDialog != null) {	
						activity.loginWaitDialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On failure the dialog is dismissed and no message is shown.
				if (activity.loginWaitDialog != null) {	
					activity.loginWaitDialog.dismiss();
				}
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}
		});

	}

	private void setPerRes() {
		// UserThirdInfo is cleared before the values are copied, so nothing from an earlier login
		// remains; type is 2, as in the login request.
		UserThirdInfo.Instance.clearInfo();
		UserThirdInfo.Instance.setAccessToken(token);
		UserThirdInfo.Instance.setOpenId(open);
		UserThirdInfo.Instance.setNickName(nickName);
		UserThirdInfo.Instance.setHeadImage(headImage);
		UserThirdInfo.Instance.setSex(sex);
		UserThirdInfo.Instance.setType(2);
	}
	
	private void saveKey() {
		// The ID parsed into UserInformation is copied into AVConfig before CachePref.saveKey() is
		// called.
		AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
		CachePref.saveKey();
	}
}
