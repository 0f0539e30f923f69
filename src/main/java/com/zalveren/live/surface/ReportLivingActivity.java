/*
 * Shows seven report reasons, keeps one of them highlighted, and posts a report about a user. init
 * wires the rows, highlights the first reason and builds the ordered indicator list. changeBack
 * moves the highlight and turns the tapped reason into a 1-based type. The confirm button sends
 * the user id and image read from the launching intent, together with that type, to the report
 * endpoint using the cached token. The screen closes only when the server answers with Code 1.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import happy.util.ToastUtil;
import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLivingActivity extends BaseActivity {
	/**
	 * Replaced in init by the "image" extra, which is null when the intent lacks that extra; it is
	 * sent as the img parameter.
	 */
	private String iamgeAddress = "";
	/**
	 * Id of the reported user, read from the "uid" extra and defaulting to 0 when that extra is
	 * absent.
	 */
	private int reportId = 0;
	/**
	 * 1-based position in imageIdList of the selected reason; it starts at 1 because init
	 * highlights the first indicator.
	 */
	private int reportType = 1;
	/**
	 * The order of this list fixes the type number sent for each reason.
	 */
	private List<Integer> imageIdList;

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only this screen's own rows and the confirm
		// button are matched below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sexy_violence: // 低俗色情暴力
			changeBack(R.id.iv_sexy_violence);
			break;
		case R.id.rl_politically_sensitive: // 政治敏感
			changeBack(R.id.iv_politically_sensitive);
			break;
		case R.id.rl_copyright_piracy: // 版权盗版
			changeBack(R.id.iv_copyright_piracy);
			break;
		case R.id.rl_advertising_mlm: // 广告传销
			changeBack(R.id.iv_advertising_mlm);
			break;
		case R.id.rl_simulate_official: // 冒充官方
			changeBack(R.id.iv_simulate_official);
			break;
		case R.id.rl_heresy_qigong_insult: // 辱骂国家、邪教气功
			changeBack(R.id.iv_heresy_qigong_insult);
			break;
		case R.id.rl_report_other: // 其他
			changeBack(R.id.iv_report_other);
			break;
		case R.id.tv_report_sure: // 确定
			// Content is always sent as null; only the selected type and the image identify what
			// is wrong.
			SubmitReportData(reportId, iamgeAddress, null, reportType);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_living);
		init();
	}

	private void changeBack(int id) {
		for (int i = 0; i < imageIdList.size(); i++) {
			// The Integer element is unboxed here, so ids are compared by value.
			if (imageIdList.get(i) != id) {
				findViewById(imageIdList.get(i)).setBackgroundResource(
						R.drawable.report_btn);
			} else {
				reportType = i+1;
				findViewById(imageIdList.get(i)).setBackgroundResource(
						R.drawable.report_btn_c);
			}
		}
	}

	private void init() {
		setTitle(R.string.report_report_reason, 0);
		findViewById(R.id.rl_sexy_violence).setOnClickListener(this);
		findViewById(R.id.rl_politically_sensitive).setOnClickListener(this);
		findViewById(R.id.rl_copyright_piracy).setOnClickListener(this);
		findViewById(R.id.rl_advertising_mlm).setOnClickListener(this);
		findViewById(R.id.rl_simulate_official).setOnClickListener(this);
		findViewById(R.id.rl_heresy_qigong_insult).setOnClickListener(this);
		findViewById(R.id.rl_report_other).setOnClickListener(this);
		findViewById(R.id.tv_report_sure).setOnClickListener(this);
		// The first reason starts highlighted, matching the initial reportType of 1.
		findViewById(R.id.iv_sexy_violence).setBackgroundResource(
				R.drawable.report_btn_c);
		// Adding these in a different order would change which type number each reason sends.
		imageIdList = new ArrayList<Integer>();
		imageIdList.add(R.id.iv_sexy_violence);
		imageIdList.add(R.id.iv_politically_sensitive);
		imageIdList.add(R.id.iv_copyright_piracy);
		imageIdList.add(R.id.iv_advertising_mlm);
		imageIdList.add(R.id.iv_simulate_official);
		imageIdList.add(R.id.iv_heresy_qigong_insult);
		imageIdList.add(R.id.iv_report_other);

		Intent intent = getIntent();
		if (intent != null) {
			iamgeAddress = intent.getStringExtra("image");
			reportId = intent.getIntExtra("uid", 0);
		}
	}

	private void SubmitReportData(int uid, String image, String content,
			int type) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("img", image);
		params.put("content", content);
		params.put("type", type);
		// The cached token is passed with the request; this class does not check whether it is
		// empty.
		final String token = CachePref.getKey();
		HttpHelper.request(ApiUrls.reportLiving(), token, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure overloads show the same toast: this one handles a text body
						// and the next one a JSON body.
						ToastUtil.showResource(R.string.report_report_failed);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtil.showResource(R.string.report_report_failed);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A response without a "Code" field throws JSONException and falls
							// through to the failure toast below.
							if (response.getInt("Code") == 1) {
								ToastUtil.showResource(R.string.report_report_success);
								finish();
							} else {
								ToastUtil.showResource(R.string.report_report_failed);
							}
						} catch (JSONException e) {
							ToastUtil.showResource(R.string.report_report_failed);
							e.printStackTrace();
						}
					}
				});
	}

}
