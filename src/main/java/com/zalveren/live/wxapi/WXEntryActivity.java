/*
 * Activity that WeChat opens to deliver callbacks to the app. onCreate and onNewIntent both pass
 * the current intent to the IWXAPI handler, which dispatches to onReq or onResp. onResp turns the
 * result of a mini-program launch into a recharge success or failure toast, and the other message
 * callbacks log what arrives.
 */
package com.zalveren.live.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.live.R;

import payment.common.AppConfig;

import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onNewIntent relies on this field, which is set here before any later intent arrives.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		LogUtil.debug("com.zalveren.live.wxapi", "onGetMessageFromWXReq msg：" + msg);
		// Brings the app's own launcher activity to the front.
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent() return the newest intent instead of the one that created the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 19: result of launching a WeChat mini program
		if (resp.getType() == 19) {
			// The cast holds only because the type was checked to be 19 just above.
			String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
			// For JSON, errCode 200 means success; any other code, or a missing key (optInt gives
			// 0), means failure, so {"errCode":500} shows recharge_fail.
			if (Utility.isJsonObject(extMsg)) {
				try {
					int code = new JSONObject(extMsg).optInt("errCode");
					if (code == 200) {
						ToastUtil.showResource(R.string.recharge_success);
					} else {
						ToastUtil.showResource(R.string.recharge_fail);
					}
				} catch (JSONException e1) {
					// If the parse still fails, no toast is shown at all.
					e1.printStackTrace();
				}
			} else if ("true".equalsIgnoreCase(extMsg)) {
				// For a plain-text reply, only "true" in any letter case counts as success.
				ToastUtil.showResource(R.string.recharge_success);
			} else {
				ToastUtil.showResource(R.string.recharge_fail);
			}
		}
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		LogUtil.debug("com.zalveren.live.wxapi", "onShowMessageFromWXReq msg：" + msg);
		if (msg != null) {
			WXMediaMessage.IMediaObject obj = msg.mediaObject;
			if (obj != null && (obj instanceof WXAppExtendObject)) {
				// Shows the extInfo text carried by an app-extend message.
				Toast.makeText(this, ((WXAppExtendObject) obj).extInfo, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
