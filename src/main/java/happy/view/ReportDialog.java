/*
 * Full-screen dialog that lets the user pick one report reason for a target id and send it.
 * Tapping a row stores its position in selectedIndex and redraws the list so that only that row
 * shows the selected image. The submit button then posts the report and closes the dialog at once.
 * The HTTP result reaches the ReportCallback later, as the response JSON or as null on failure.
 */
package happy.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private TitleBar titleBar = null;

	private View contentView = null;

	private ListView reportList = null;

	private Button submitButton = null;

	private List<String> reasons = new ArrayList<String>();

	/**
	 * -1 means no reason has been chosen yet; the submit handler refuses to send until a row is
	 * tapped.
	 */
	private int selectedIndex = -1;

	private int targetId;

	private ReportCallback listener;

	public interface ReportCallback {
		void onResult(JSONObject result);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.report_btn) {
			if (selectedIndex == -1) {
				Toast.makeText(context, "请选择举报原因", Toast.LENGTH_SHORT).show();
				return;
			}
			// The report carries the target id, the current user's id from AppStatus.MYID and the
			// reason text rather than its index. The dialog closes without waiting for the reply.
			submitReport(targetId, AppStatus.MYID, reasons.get(selectedIndex));
			ReportDialog.this.dismiss();

		}

	}

	public ReportDialog(Context context, int targetId) {
		// Uses the fullscreen no-title theme; initView also sizes the window to MainActivity's
		// stored screen size.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.context = context;
		this.targetId = targetId;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. The reasons must exist before the adapter is shown, and initTitleBar
		// looks up the title layout inside the contentView that initView inflates.
		initReasons();
		initView();
		initTitleBar();

	}

	private void initReasons() {
		reasons.add("色情暴力");
		reasons.add("政治敏感");
		reasons.add("侵犯版权");
		reasons.add("广告营销");
		reasons.add("冒充官方");
		reasons.add("涉及邪教、非法气功、侮辱诽谤内容");
		reasons.add("其他");

	}

	private void initTitleBar() {
		// The back area closes the dialog without sending anything.
		titleBar = new TitleBar((RelativeLayout) contentView.findViewById(R.id.title_layout), "举报", true);
		titleBar.getBackLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportDialog.this.dismiss();
			}
		});
	}

	public void setListener(ReportCallback listener) {
		this.listener = listener;
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dlg_report, null);
		setContentView(contentView);

		Window win = getWindow();
		win.setGravity(Gravity.CENTER);
		// Zero decor padding, plus the width and height from MainActivity, let the content fill
		// the whole screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = MainActivity.screenWidth;
		lp.height = MainActivity.screenHeight;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.animatedialog);

		reportList = (ListView) contentView.findViewById(R.id.report_lv);
		ReportAdapter adapter = new ReportAdapter(context);
		reportList.setAdapter(adapter);
		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				adapter.notifyDataSetChanged();
			}
		});
		submitButton = (Button) contentView.findViewById(R.id.report_btn);
		submitButton.setOnClickListener(this);

	}

	private void submitReport(int targetIdx, long userIdx, String content) {
		// The request body is empty. Target, user and reason all go into the URL built by ApiUrls,
		// and the key from LiveSettings is passed alongside to HttpHelper.
		RequestParams params = new RequestParams();
		String safeKey = LiveSettings.getLiveKey();
		String url = ApiUrls.getReportUrl(targetIdx, userIdx, content);
		HttpHelper.httpPost(url,
				safeKey,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The listener is called with no null check, so setListener must run
						// before the user can submit.
						listener.onResult(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable throwable) {
						super.onFailure(statusCode, headers, res, throwable);
						// A failed request reaches the same callback, as a null result.
						listener.onResult(null);
					}

				});
	}

	class ReportAdapter extends BaseAdapter {

		private Context context = null;
		private Bitmap selectedBitmap = null;
		private Bitmap unselectedBitmap = null;

		/**
		 * Both selection bitmaps are decoded once here and shared by every row, rather than
		 * decoded for each row.
		 */
		public ReportAdapter(Context context) {
			super();
			this.context = context;
			this.selectedBitmap = BitmapFactory.decodeResource(
					this.context.getResources(), R.drawable.report_on);
			this.unselectedBitmap = BitmapFactory.decodeResource(
					this.context.getResources(), R.drawable.report_off);

		}

		@Override
		public int getCount() {
			return reasons.size();
		}

		@Override
		public Object getItem(int position) {
			return reasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ReportItemHolder holder;
			if (view == null) {
				view = View.inflate(this.context, R.layout.report_lv_item,
						null);
				holder = new ReportItemHolder();
				holder.msgText = (TextView) view
						.findViewById(R.id.report_item_msg);
				holder.selectIcon = (ImageView) view
						.findViewById(R.id.report_item_select);
				view.setTag(holder);
			} else {
				holder = (ReportItemHolder) view.getTag();
			}
			holder.msgText.setText(reasons.get(position));

			// Each bind sets one of the two bitmaps, so a recycled row never keeps a stale
			// selection mark; with selectedIndex -1, every row shows as unselected.
			if (position == selectedIndex) {
				holder.selectIcon.setImageBitmap(selectedBitmap);
			} else {
				holder.selectIcon.setImageBitmap(unselectedBitmap);
			}
			return view;
		}
	}

	private static class ReportItemHolder {
		private TextView msgText;
		private ImageView selectIcon;
	}
}
