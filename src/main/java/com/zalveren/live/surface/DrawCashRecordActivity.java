/*
 * Shows a list of cash-withdrawal records and their total, fetched from the server. onCreate loads
 * the layout and calls init. init shows the no-data panel and stops if there is no network;
 * otherwise it binds the ListView to a DrawRecordAdapter over listItems and calls getRecord. On a
 * Code 1 reply, getRecord appends parsed DrawRecordInfo entries to that same list and notifies the
 * adapter. The adapter reads the list to render each row's amount, state and time, and uses
 * getTime for the time. showNodata switches between the account panel and the no-data panel.
 */
package com.zalveren.live.surface;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.surface.dao.DrawRecordInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DrawCashRecordActivity extends BaseActivity {

	/**
	 * These views and the list are set only when init finds the network available, so they stay
	 * null on the offline path.
	 */
	TextView txtTotal = null;
	/**
	 * The adapter holds this same list instance, so entries added here become visible after
	 * notifyDataSetChanged.
	 */
	ArrayList<DrawRecordInfo> listItems = null;
	private ListView listView = null;
	DrawRecordAdapter recordAdapter = null;
	private LinearLayout ly_account = null;
	private LinearLayout ly_nodata = null;

	/**
	 * Posts empty params with the key from CachePref; any failure only reaches the superclass
	 * handler, so the list and panels are left as they were.
	 */
	private void getRecord() {
		RequestParams params = new RequestParams();
		String sign = CachePref.getKey();
		HttpHelper.post(ApiUrls.getDrawRecordUrl(), sign, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers,
								responseString, throwable);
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
						int code = response.optInt("Code");
						// Only Code 1 is handled; any other code leaves the screen unchanged.
						if (code == 1) {
							JSONObject result = response
									.optJSONObject("Result");
							// A missing Result object, or a missing or empty List below, switches
							// to the no-data panel instead of showing a zero total.
							if (result == null) {
								showNodata(true);
								return;
							}
							JSONArray array = result
									.optJSONArray("List");
							if (array == null || array.length() == 0) {
								showNodata(true);
								return;
							}
							// optInt yields 0 when TotalCash is absent, and the total is written
							// only when at least one record exists.
							txtTotal.setText(result.optInt("TotalCash")
									+ "");
							showNodata(false);
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.optJSONObject(i);
								// Null array entries are skipped, so listItems can end up shorter
								// than the array.
								if (o != null)
									listItems
											.add(new DrawRecordInfo(o));

							}
							// Called once after all appends, so the ListView redraws a single
							// time.
							recordAdapter.notifyDataSetChanged();

						}
					}

				});

	}

	/**
	 * Treats cc as epoch milliseconds; hh is the 12-hour hour (01-12) and the pattern has no AM/PM
	 * field. Returns an empty string if formatting throws.
	 */
	final String getTime(long cc) {
		Date d = new Date(cc);
		String retStrFormatNowDate = "";
		try {
			SimpleDateFormat sdFormatter = new SimpleDateFormat(
					"yyyy/MM/dd hh:mm:ss");
			retStrFormatNowDate = sdFormatter.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStrFormatNowDate;
	}

	private void init() {
		setTitle(R.string.draw_record, 0);
		// Both panels are looked up before the network check because showNodata needs them on
		// either path.
		ly_account = (LinearLayout) findViewById(R.id.ly_account);
		ly_nodata = (LinearLayout) findViewById(R.id.ly_nodata);
		if (!HttpHelper.isNetAvailable()) {
			showNodata(true);
			return;
		}
		showNodata(false);
		txtTotal = (TextView) findViewById(R.id.txt_draw_total);
		listView = (ListView) findViewById(R.id.draw_record_listview);
		listItems = new ArrayList<DrawRecordInfo>();
		recordAdapter = new DrawRecordAdapter(DrawCashRecordActivity.this,
				listItems);
		listView.setAdapter(recordAdapter);
		getRecord();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawcase_record);
		init();
	}

	/**
	 * Keeps exactly one of the two panels visible: true shows the no-data panel, false shows the
	 * account panel.
	 */
	void showNodata(boolean need) {
		if (need) {
			ly_account.setVisibility(View.GONE);
			ly_nodata.setVisibility(View.VISIBLE);
		} else {
			ly_account.setVisibility(View.VISIBLE);
			ly_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders rows straight from the shared list; getItemId returns the position itself.
	 */
	public class DrawRecordAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<DrawRecordInfo> dataList;

		public DrawRecordAdapter(Activity activity, ArrayList dataList) {
			this.activity = activity;
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return this.dataList.size();
		}

		@Override
		public Object getItem(int index) {
			return new Object();
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.list_item_draw_record, null);

				holder.txTime = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txCash = (TextView) convertView.findViewById(R.id.txt_cash);
				holder.txState = (TextView) convertView
						.findViewById(R.id.txt_state);
				// Saves the layout's original text colors so a recycled row that was turned blue
				// can be restored for a pending record.
				holder.stateColors = holder.txState.getTextColors();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txCash.setText(((DrawRecordInfo) this.dataList.get(position))
					.getEcCount() + "元");
			// A state above 0 shows "成功" (success) in btn_blue; 0 or below shows "审核中" (under
			// review) in the saved original colors.
			if (((DrawRecordInfo) this.dataList.get(position)).getEcState() > 0) {
				holder.txState.setText("成功");
				holder.txState.setTextColor(DrawCashRecordActivity.this.getResources()
						.getColor(R.color.btn_blue));
			} else {
				holder.txState.setText("审核中");
				holder.txState.setTextColor(holder.stateColors);
			}
			// The record's time value is formatted through getTime, so an unformattable value
			// shows as blank.
			holder.txTime.setText(""
					+ DrawCashRecordActivity.this
							.getTime(((DrawRecordInfo) this.dataList.get(position))
									.getEcTime()));
			return convertView;
		}
	}

	public final class ViewHolder {

		public ViewHolder() {
		}

		public TextView txTime;
		public TextView txCash;
		public TextView txState;
		public ColorStateList stateColors;
	}
}
