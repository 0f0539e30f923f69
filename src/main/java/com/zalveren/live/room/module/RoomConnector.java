/*
 * Asks the web server whether the current host (AVConfig.peerid) is live and which media server to
 * use, then reports the outcome through RoomConnectorListener. connectWeb drives it: on a usable
 * reply it stores the audience counts in AVConfig, tells the room service to enter (1001) and
 * passes the server string to connectWebSuccess. An ended show calls finish, and anything else
 * calls paramsError. setBinder has to come before the reply arrives, or enterRoom does nothing.
 * finish drops the listener before exiting, so late replies reach nobody.
 */
package com.zalveren.live.room.module;

import android.text.TextUtils;

import happy.entity.AVConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.net.DataLoader;
import happy.util.HttpHelper;
import com.zalveren.live.service.IRoomService;
import happy.util.ToastUtil;
import happy.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class RoomConnector {
	String TAG = "RoomConnector";
	RoomConnectorListener listener;
	IRoomService binder;
	
	public RoomConnector(RoomConnectorListener listener){
		this.listener = listener;
	}
	
	public void connectWeb(){
		LogUtil.verbose(TAG, "connectWeb");
		RequestParams requestParams = new RequestParams();		
		requestParams.put("hostid", AVConfig.peerid);
		requestParams.put("linetype", -1);

		String url = DataLoader.GetLiveingByHostid();
		String mSessionId = CachePref.getKey();
		
		HttpHelper.httpGetWithParams(url, mSessionId, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String sTransString;
				try {
					if(response == null){
						paramsError();
						return;
					}
					// The whole reply is lowercased before parsing, so keys are matched in
					// lowercase and the svip value is lowercased too.
					sTransString = response.toString().toLowerCase().trim();
					if(TextUtils.isEmpty(sTransString)){
						paramsError();
						return;
					}
					LogUtil.info(TAG, "onSuccess sTransString = " + sTransString);
					JSONObject jsonObject = new JSONObject(sTransString);
					int code = jsonObject.optInt("code");
					LogUtil.info(TAG, "onSuccess code = " + code);
					if(code == 1){
						JSONObject result = jsonObject.optJSONObject("result");
						// A result without svip is treated as bad data even if the show has ended.
						if(result == null || result.isNull("svip")){
							paramsError();
							return;
						}
						// isendliveing defaults to true when missing, so a reply lacking it is
						// handled as a finished show.
						boolean isLiving = result.optBoolean("isendliveing", true);
						if(isLiving){
							ToastUtil.showToast(R.string.live_over);
							if(listener != null){listener.finish();}
						}else{
							AVConfig.totalCount = result.optInt("lrtotal");
							AVConfig.onlineCount = result.optInt("lrcurrent");
							String ipString = result.optString("svip");
							if(!TextUtils.isEmpty(ipString)){
								enterRoom();
								if(listener != null){listener.connectWebSuccess(ipString);}
							}else{
								paramsError();
							}
						}
					}
					else if(code == 1032){
						ToastUtil.showToast(R.string.live_over);
						if(listener != null){listener.finish();}
					}else{
						paramsError();
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				paramsError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				paramsError();
			}
		});
	}
	
	void paramsError() {
		if(listener != null){listener.paramsError();}
	}

	
	
	public void setBinder(IRoomService binder){
		this.binder = binder;
	}
	
	public void enterRoom(){
		LogUtil.verbose(TAG, "enterRoom");
		if(binder != null){
			binder.communicate(1001);
		}
	}
	
	public void exitRoom(){
		LogUtil.verbose(TAG, "exitRoom");
		if(binder != null){
			binder.communicate(1002);
		}
	}
	
	public void finish(){
		LogUtil.verbose(TAG, "finish");
		// Clearing the listener first stops pending HTTP callbacks from reaching it; exitRoom
		// still needs the binder, so binder is cleared last.
		listener = null;
		exitRoom();
		binder = null;
	}
}
