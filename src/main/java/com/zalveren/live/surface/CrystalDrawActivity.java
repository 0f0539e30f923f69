/*
 * Shows the user's crystal balance and the crystal packages for sale. onCreate reads the peer id
 * from the launching intent and requests the package list, adding one row per package to
 * paycontent. onResume refreshes the balance each time the screen comes back. Each row's price
 * button carries its WxPayItem as a tag, and a tap passes that item and the peer id to a new
 * WxPayOrderFactory. putAndroidBuried forwards a payment-request bean to AndroidBuried.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.surface.dao.BaseInfoBean;
import com.zalveren.live.surface.dao.WxPayItem;
import com.zalveren.live.surface.factory.WxPayOrderFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrystalDrawActivity extends BaseActivity implements View.OnClickListener{
	ImageView backBtn;
	TextView tvMyCrystal;
	LinearLayout paycontent;
	LayoutInflater inflater;
	WxPayOrderFactory factory;
	/**
	 * Peer user id from the peerid extra, 0 when absent; it is passed to every order built in
	 * onClick.
	 */
	int peeruid;

	private void GetData() {
		HttpHelper.request(ApiUrls.getPayItemListUrl(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
						super.onSuccess(statusCode, headers, result);
	
						JSONArray resultArray = result.optJSONArray("Result");
						// Rows are added only when Result is an array and Code is 1; items whose
						// Crystals field is missing or null are skipped.
						if (resultArray != null && result.optInt("Code") == 1) {
							for (int i = 0, length = resultArray.length(); i < length; i++) {
								JSONObject resultObject = resultArray
										.optJSONObject(i);
								if (resultObject != null
										&& (!resultObject.isNull("Crystals"))) {
									WxPayItem item = new WxPayItem();
									item.setCrystals(resultObject.optInt("Crystals"));
									item.setIncludedcrystals(resultObject.optInt("Includedcrystals"));
									item.setPiid(resultObject.optInt("Piid"));
									item.setPrice(resultObject.optString("Price"));
									item.setPiname(resultObject.optString("Piname"));
									item.setPiremark(resultObject.optString("Piremark"));
									// The flag is true only for the array's last element, so only
									// that row hides its line1 view.
									addItemView(item,i==(resultArray.length() - 1));
								}
							}
						}
					}
				});
	}
	
	private void GetIntent(){
		peeruid = getIntent().getIntExtra("peerid", 0);
	}
	
	private void init() {
		setTitle(R.string.cry_mycry, 0);
		tvMyCrystal = (TextView) findViewById(R.id.balanceTxt);
		paycontent = (LinearLayout) findViewById(R.id.paycontent);
		inflater = getLayoutInflater();
		GetData();
	}
	
	void addItemView(WxPayItem item,boolean islast) {
		if (item != null) {
			View conview = inflater.inflate(R.layout.item_pay_content, null);
			TextView crystalTxt = (TextView) conview.findViewById(R.id.crystalTxt);
			TextView stateTxt = (TextView) conview.findViewById(R.id.buyBtn);
			
			// With bonus crystals, both amounts go through the crystal_item format string;
			// otherwise only the base amount is shown.
			if (item.getIncludedcrystals() > 0) {
				crystalTxt.setText(getString(R.string.crystal_item, item.getCrystals(), item.getIncludedcrystals()));
			} else {
				crystalTxt.setText(item.getCrystals() + "");
			}
			
			String price = item.getPrice();
			// Everything from the first dot onward is dropped, so a price of 12.00 shows as ¥12,
			// while 6 stays ¥6.
			if (price.contains(".")) {
				price = price.substring(0, price.indexOf("."));
			}
			
			stateTxt.setText(String.valueOf('¥') + price);
			// onClick reads this tag to learn which package was tapped.
			stateTxt.setTag(item);
			stateTxt.setOnClickListener(this);
			
			if(islast){
				conview.findViewById(R.id.line1).setVisibility(View.GONE);
			}
			paycontent.addView(conview);
		}
	}
	
	private void getUserDetal() {
		final String url = CachePref.getKey();
		RequestParams param = new RequestParams();
		HttpHelper.requestWithParams(ApiUrls.getUserDetailUrl(), url, param,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
						super.onSuccess(statusCode, headers, result);
						try {
							// getInt throws when Code is missing, and the catch below only prints
							// the stack trace; any other Code shows a fixed fallback text in place
							// of the number.
							if (result.getInt("Code") == 1) {
								JSONObject resultObject = result.optJSONObject("Result");
								long crystal = resultObject.optLong("Crystal");
								tvMyCrystal.setText(crystal+" "+getString(R.string.crystal));
								// The fetched balance is also cached through
								// CachePref.saveCrystalNum.
								CachePref.saveCrystalNum(crystal);
							}
							else {
								tvMyCrystal.setText("水晶数暂时无法获取");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crystal_total_num);
		GetIntent();
		init();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buyBtn:
			WxPayItem item = (WxPayItem) v.getTag();
			if (item != null) {
				// Each tap builds a new factory and replaces the field; a view with no item tag
				// does nothing.
				factory = new WxPayOrderFactory(this, item,peeruid);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the shown balance is fetched again each time the screen
		// returns.
		getUserDetal();
	}
	
	public void putAndroidBuried(BaseInfoBean weixinPayRequestSucess) {	
		AndroidBuried(weixinPayRequestSucess);
	}

}
