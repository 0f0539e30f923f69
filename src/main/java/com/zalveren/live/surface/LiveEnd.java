/*
 * Builds the end-of-live summary screen. The constructor inflates the summary layout into the
 * activity's root view and wires its two buttons. It then posts the room id to the anchor or
 * viewer exit endpoint and fills the counts, the duration and the follow button from the reply. A
 * follow click goes to LiveShow.FollowOne, which calls attendAnchor when the follow is confirmed.
 * A back click finishes the activity.
 */
package com.zalveren.live.surface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import happy.entity.AVConfig;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import happy.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LiveEnd implements View.OnClickListener {

	final LiveShow show;
	TextView wawaNum;
	TextView crystalNum;
	TextView lrtime;
	TextView personNum;

	TextView fansNum;

	TextView followBtn;
	Activity activity;

	public LiveEnd(LiveShow show, Activity activity) {
		this.show = show;
		this.activity = activity;
		// initview must run before getdata, so the TextViews exist when the asynchronous reply
		// writes into them.
		initview();

		getdata();
	}

	private void getdata() {
		RequestParams param = new RequestParams();
		param.put("lrid", AVConfig.lrid);
		String token = CachePref.getKey();
		HttpHelper.post(show.isAnchor ? ApiUrls.getAnchorExitUrl() : ApiUrls.getViewerExitUrl(), token, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
				super.onSuccess(statusCode, headers, result);

				if (result != null) {
					// Only a reply with Code 1 updates the screen. A null body, any other code or
					// a missing Result object leaves the layout's default texts.
					if (result.optInt("Code") == 1) {
						try {
							JSONObject Result = result.getJSONObject("Result");

							wawaNum.setText("" + Result.optInt("WawaCount"));
							crystalNum.setText("" + Result.optInt("LiveingEarnings"));// 直播收益

							// 本次进入人数
							personNum.setText("" + Result.optInt("Lrtotal"));

							// 新增粉丝
							fansNum.setText("" + Result.optInt("NewFriendsCount"));

							// 直播时长
							long time = Result.optLong("Lrendtime") - Result.optLong("Lrstarttime");
							// The span is formatted as milliseconds at GMT, so it reads as a
							// duration rather than a local clock time; for example 3723000 gives
							// 01:02:03. A zero or negative span leaves the duration text unset.
							if (time > 0) {
								SimpleDateFormat sdr = new SimpleDateFormat("HH:mm:ss");
								sdr.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
								String LiveTime = sdr.format(time);
								lrtime.setText("直播时长:" + LiveTime);
							}
							// The anchor never sees the follow button, and a viewer sees it only
							// when Fid is not positive.
							if (show.isAnchor) {
								followBtn.setVisibility(View.INVISIBLE);
							} else {
								if (Result.optInt("Fid") > 0) {
									followBtn.setVisibility(View.INVISIBLE);
								} else {
									followBtn.setVisibility(View.VISIBLE);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void initview() {

		ViewGroup root = (ViewGroup) activity.findViewById(R.id.liveshow_main);
		// Inflating with a non-null root attaches the layout to liveshow_main and returns that
		// root, so the lookups below search the whole root view.
		ViewGroup vg = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.newendliving_view, root);
		CircularImage authorHead = (CircularImage) vg.findViewById(R.id.headimg);
		authorHead.setImageBitmap(show.peerheadbitmap);
		((TextView) vg.findViewById(R.id.endusername)).setText(AVConfig.NikeName);
		lrtime = (TextView) vg.findViewById(R.id.lrtime);
		personNum = (TextView) vg.findViewById(R.id.person_number);
		crystalNum = (TextView) vg.findViewById(R.id.crystal_number);
		wawaNum = (TextView) vg.findViewById(R.id.wawa_number);
		fansNum = (TextView) vg.findViewById(R.id.fans_number);
		followBtn = (TextView) vg.findViewById(R.id.follow);
		TextView back = (TextView) vg.findViewById(R.id.back);

		followBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Marks the anchor as followed and disables the button, so no second follow request can be
	 * sent from it.
	 */
	public void attendAnchor() {
		followBtn.setText(R.string.followed_anchor);
		followBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow:

			show.FollowOne(AVConfig.peerid);

			break;
		case R.id.back:
			activity.finish();

			break;
		}
	}

}
