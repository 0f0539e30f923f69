/*
 * Receives the result of a Weibo share, both when first launched and on later intents, and shows a
 * toast for the outcome. On success it also notifies ShareTask and saves the share time. The
 * activity then closes itself.
 */
package com.zalveren.live.weibo.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import happy.util.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.zalveren.live.task.ShareTask;

public class SinaCallBackActivity extends Activity implements
		IWeiboHandler.Response {

	/** 微博分享接口实例 */
	private IWeiboShareAPI shareApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		shareApi.registerApp();
		shareApi.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later calls to getIntent return it instead of the
		// launching one.
		setIntent(intent);
		shareApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			// Any code other than 0, 1 or 2 shows no toast, but the activity still finishes.
			switch (baseResp.errCode) {
			case 0:
				// 分享成功的回调
				ToastUtil.showToast("分享成功");
				ShareTask.onShareSuccess();
				// Saves the current time in milliseconds under "Sharetime" in the private
				// "myShare" preferences; commit writes it synchronously.
				getSharedPreferences("myShare", MODE_PRIVATE).edit().putLong("Sharetime", System.currentTimeMillis()).commit();
				break;
			case 1:
				ToastUtil.showToast("取消分享");
				// 取消的回调
				break;
			case 2:
				ToastUtil.showToast("分享失败");
				// 分享失败的回调
				break;
			}
		}
		// Runs even when the response is null, so the activity never stays open after a callback.
		finish();
	}
}
