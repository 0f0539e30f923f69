/*
 * Shows the user's level and experience on a ring chart. onCreate lays out the screen, m_init
 * binds the views and styles the ring, then m_getLevel_info fetches level data with the cached
 * key. A Code of 1 fills the five long fields, and m_show renders them and animates the ring to
 * ring_percent. ring_percent is kept in a field so onRestart can replay the ring at the last
 * value.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.view.RingView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonLevelActivity extends BaseActivity implements View.OnClickListener {
	private RingView m_ring_view;
	private TextView tv_cur_exp, tv_next_level_need_exp,tv_level_num;
	private float ring_percent;

	/**
	 * Filled from CurrentIntegral, CurrentLeve, LevelIntegral, NextIntegral and NextWorse, in that
	 * order, and read by m_show; optLong gives 0 for a missing key.
	 */
	long cur_exp;
	long cur_level;
	long cur_level_need_exp;
	long next_level_exp;
	long next_level_need_exp;

	/**
	 * 等级信息
	 */
	private void m_getLevel_info(){
		RequestParams params = new RequestParams();
		String token = CachePref.getKey();
		HttpHelper.request(ApiUrls.getLevelInfoUrl(), token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// getInt throws JSONException when Code is missing or not a number; it is
					// caught and printed, and the screen keeps the state m_init gave it.
					int code = response.getInt("Code");
					
					// Any other code leaves the text views empty and the ring as m_init drew it.
					if (code == 1) {
						JSONObject Result = response.optJSONObject("Result");
						cur_exp = Result.optLong("CurrentIntegral");
						cur_level = Result.optLong("CurrentLeve");
						cur_level_need_exp = Result.optLong("LevelIntegral");
						next_level_exp = Result.optLong("NextIntegral");
						next_level_need_exp = Result.optLong("NextWorse");
						m_show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	private void m_init() {
		super.setTitle(R.string.persion_level_title, 0);
		m_ring_view = (RingView)findViewById(R.id.m_ringview);
		tv_cur_exp = (TextView)findViewById(R.id.tv_current_exp);
		tv_next_level_need_exp = (TextView)findViewById(R.id.tv_need_exp);
		tv_level_num = (TextView)findViewById(R.id.tv_level_num);
		
		findViewById(R.id.ly_back).setOnClickListener(this);
		findViewById(R.id.bt_open_vip).setOnClickListener(this);
		//设置背景
		m_ring_view.setBaseCircle(android.R.color.background_light, 60);
		m_ring_view.setRing1(0, 0);
		m_ring_view.setRing2(Color.parseColor("#fafafa") , 5);
		m_ring_view.setRing3(0, 0);
		//进度条
		m_ring_view.setProgressRing(Color.parseColor("#16b8f3"), 0, 0);
		//开始动画
		m_ring_view.beginAnimation();
	}
	
	
	final void m_show(){
		tv_level_num.setText("LV." + cur_level);
		tv_cur_exp.setText("" + cur_exp);
		// When both next-level values are 0, the needed amount shows 0 and the ring fills to 100.
		if(next_level_exp == 0 && next_level_need_exp == 0){
			tv_next_level_need_exp.setText("0");
			ring_percent = 100;
		}else{
			// The shown amount is NextIntegral minus CurrentIntegral, 150 in the example below,
			// not the NextWorse value.
			tv_next_level_need_exp.setText("" + (next_level_exp-cur_exp));
			try {
				// This is progress within the current level. With LevelIntegral 100, NextIntegral
				// 300 and CurrentIntegral 150, (150-100)*100/(300-100) gives 25. The 100.0F makes
				// this float division, so equal level bounds give NaN or infinity rather than an
				// exception, and those reset to 0.
				ring_percent = (cur_exp - cur_level_need_exp) * 100.0F / (next_level_exp - cur_level_need_exp);
				if (Float.isNaN(ring_percent) || Float.isInfinite(ring_percent)) {
					ring_percent = 0;
				}
			} catch (Exception e) {
				ring_percent = 0;
			}
		}
		m_ring_view.setProgressAnim(Color.parseColor("#16b8f3"), ring_percent, 10, 20, 80);
		//开始动画
		m_ring_view.beginAnimation();
	}
	
	@Override
	public void onClick(View view) {
		// BaseActivity gets the click first; here only bt_open_vip is handled, by opening
		// WebViewActivity with a page URL and title in the extras.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bt_open_vip:
			Intent intent = new Intent(PersonLevelActivity.this , WebViewActivity.class);
			intent.putExtra("weburl", "http://www.live-app.example/v12/ad/Leveltion.html");
			intent.putExtra("webtitle", "开通vip");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_level);
		// m_init must run before the request, since m_show writes to the views it finds.
		m_init();
		m_getLevel_info();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Replays the ring at the last ring_percent when the stopped activity comes back to the
		// front; before any response it is 0.
		m_ring_view.setProgressRing(Color.parseColor("#16b8f3") , ring_percent, 0);
		m_ring_view.beginAnimation();
	}
}
