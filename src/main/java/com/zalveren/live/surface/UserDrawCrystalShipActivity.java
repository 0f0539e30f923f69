/*
 * Lets the user exchange crystals for wafers in four fixed amounts and shows the current crystal
 * balance. Each click checks the locally cached balance in UserInformation first. Only when the
 * balance covers the amount does it post the exchange request, with the key from CachePref, and
 * show a blocking progress dialog. When the server answers with Code 1, the cached crystal and
 * wafer counts are updated. The label and dialog are then refreshed whatever the outcome.
 */
package com.zalveren.live.surface;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.dao.UserInformation;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 兑换水晶，每个水晶增加10个wafer。
 */
public class UserDrawCrystalShipActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Static, so it is shared by every instance of this screen; it is only created when null, and
	 * every path that dismisses it also resets it to null.
	 */
	static ProgressDialog waitDialog = null;

	TextView txtShipNum = null;
	private View txt100 = null;
	private View txt1000 = null;
	private View txt10000 = null;
	private View txt100000 = null;

	private void init() {
		setTitle(R.string.exchange_coin, 0);
		txtShipNum = (TextView) findViewById(R.id.txt_crystal_num);
		txt100 = (View) findViewById(R.id.ly_100);
		txt1000 = (View) findViewById(R.id.ly_1000);
		txt10000 = (View) findViewById(R.id.ly_10000);
		txt100000 = (View) findViewById(R.id.ly_100000);
		txtShipNum.setOnClickListener(this);
		txt100.setOnClickListener(this);
		txt1000.setOnClickListener(this);
		txt10000.setOnClickListener(this);
		txt100000.setOnClickListener(this);
	}

	/**
	 * Remembers the requested count so the success handler can apply it to the cached balances.
	 */
	int total = 0;

	private void waferToCrystal(int count) {
		RequestParams params = new RequestParams();
		params.put("count", count);
		total = count;
		if (waitDialog == null) {
			// Not cancelable, so the dialog stays until one of the response handlers or onDestroy
			// dismisses it.
			waitDialog = ProgressDialog.show(UserDrawCrystalShipActivity.this,
					getString(R.string.exchange_coin_tips),
					getString(R.string.exchange_coin_ing), false);
		}
		String key = CachePref.getKey();
		HttpHelper.post(ApiUrls.getExchangeUrl(), key, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (waitDialog != null) {
							waitDialog.dismiss();
							waitDialog = null;
						}
						Toast.makeText(
								UserDrawCrystalShipActivity.this,
								getString(R.string.exchange_coin_fail),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						Log.i("hck", "onFinish");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// optInt yields 0 when Code is missing, so such a response is treated as a
						// failed exchange.
						boolean success = response.optInt("Code") == 1;
						if (success) {
							// Example: with 150 crystals, exchanging 100 leaves 50 crystals and
							// adds 1000 wafers.
							UserInformation.getInstance().setCrystal(
									UserInformation.getInstance().getCrystal()
											- total);
							UserInformation
									.getInstance()
									.setWafer(
											UserInformation.getInstance().getWafer()
													+ total * 10);
						}
						// Runs even when Code is not 1, so the label always shows the cached
						// balance, unchanged in that case.
						txtShipNum.setText(UserInformation.getInstance()
								.getCrystal()
								+ "");
						if (waitDialog != null) {
							waitDialog.dismiss();
							waitDialog = null;
						}
						Toast.makeText(UserDrawCrystalShipActivity.this,
								getString(success ? R.string.exchange_coin_success : R.string.exchange_coin_fail),
								Toast.LENGTH_LONG).show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ly_100:
			// Each option requires at least its own count in crystals; for example ly_100 asks for
			// 10 crystals, which give 100 wafers.
			if (UserInformation.getInstance().getCrystal() < 10) {
				Toast.makeText(UserDrawCrystalShipActivity.this,
						getString(R.string.exchange_coin_enough),
						Toast.LENGTH_LONG).show();
			} else {
				waferToCrystal(10);
			}
			break;
		case R.id.ly_1000:
			if (UserInformation.getInstance().getCrystal() < 100) {
				Toast.makeText(UserDrawCrystalShipActivity.this,
						getString(R.string.exchange_coin_enough),
						Toast.LENGTH_LONG).show();
			} else {
				waferToCrystal(100);
			}
			break;
		case R.id.ly_10000:
			if (UserInformation.getInstance().getCrystal() < 1000) {
				Toast.makeText(UserDrawCrystalShipActivity.this,
						getString(R.string.exchange_coin_enough),
						Toast.LENGTH_LONG).show();
			} else {
				waferToCrystal(1000);
			}
			break;
		case R.id.ly_100000:
			if (UserInformation.getInstance().getCrystal() < 10000) {
				Toast.makeText(UserDrawCrystalShipActivity.this,
						getString(R.string.exchange_coin_enough),
						Toast.LENGTH_LONG).show();
			} else {
				waferToCrystal(10000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_draw);
		init();
		txtShipNum.setText(UserInformation.getInstance().getCrystal() + "");
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the static dialog from outliving this screen when it closes during
		// a pending request.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		super.onDestroy();
	}
}
