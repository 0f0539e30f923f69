/*
 * Lists recent system notifications. onCreate requests the list once, limited to the last seven
 * days, and NotificationResponseHandler, built with this activity, receives the reply.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import happy.util.HttpHelper;
import com.zalveren.live.net.ShareTask;
import com.zalveren.live.surface.adapter.SystemNotificationAdapter;

/**
 * 消息中心
 */
public class SystemNotificationActivity extends BaseActivity {
	ListView listView = null;
	SystemNotificationAdapter notificationAdapter;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitleBar(R.string.system_notice, 0);
		listView = (ListView) findViewById(R.id.lv_message);
		findViewById(R.id.no_data);
		// 只取最近7天的通知
		startTime = System.currentTimeMillis() - 604800000L;
		RequestParams params = new RequestParams();
		String uid = CachePref.getKey();
		// The cutoff goes in the query string as "milliseconds", while the params object stays
		// empty and the cached key is passed as uid.
		String sb = ShareTask.getSystemNotificationUrl()
				+ "?milliseconds=" + startTime;
		HttpHelper.httpGetWithParams(sb, uid, params,
				new NotificationResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		// No views are handled here, so clicks only reach the base class.
		super.onClick(v);
	}

}
