/*
 * Shows a profile card for the user uid. onCreate builds the views, uses LiveShowActivity.isAnchor
 * and AVConfig.peerid to choose which extra actions appear, and then requests the user's details
 * over HTTP, filling counts, location, nickname, signature and head image when the reply arrives.
 * A reply whose Code is not 1, a JSON error or a transport failure dismisses the dialog and shows
 * a toast. Each action tags its view with uid, calls the matching CDialogInterface method set
 * through addListener and dismisses.
 */
package com.zalveren.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import happy.entity.AVConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.net.DataLoader;
import happy.util.HttpHelper;
import com.zalveren.live.surface.LiveShowActivity;
import happy.util.ToastUtil;
import com.zalveren.live.surface.common.TransformCrystal;
import happy.view.CircularImage;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息对话框
 */

public class PersonalInfoDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int uid;
	/**
	 * Set in init and passed unchanged to popTip.
	 */
	private int tv_type;// 1 观众 2 主播

	private ImageView iv_close;
	TextView tv_location;
	TextView tv_username_Txt;
	TextView tv_concern_count;
	TextView tv_fans_count;
	TextView tv_receive_crystal_count;
	TextView tv_out_crystal_count;
	TextView tv_sigh;
	private TextView tv_tip;

	private TextView bt_concern, bt_whisper, bt_mt, bt_homepage;
	private ImageView iv_on_wheat;
	CircularImage circleImageView;
	private CDialogInterface dlgListener;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * headurl and username stay null until a successful reply fills them; whisper, mt and sendgift
	 * pass whatever they hold at click time.
	 */
	String headurl;
	String username;

	public PersonalInfoDialog(Context context, int uid) {
		super(context, R.style.Dialog_Tip);
		this.context = context;
		this.uid = uid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// init has to come first, because getData disables buttons found there and the reply
		// writes into its text views.
		getData(uid);

	}

	public void addListener(CDialogInterface listener) {
		this.dlgListener = listener;
	}

	/**
	 * 初始化
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dlg_personal_info, null);
		setContentView(layout);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.person_anim_style);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 人物信息
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_username_Txt = (TextView) findViewById(R.id.tv_username_Txt);
		tv_concern_count = (TextView) findViewById(R.id.tv_concern_count);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
		tv_receive_crystal_count = (TextView) findViewById(R.id.tv_receive_crystal_count);
		tv_out_crystal_count = (TextView) findViewById(R.id.tv_out_crystal_count);
		circleImageView = (CircularImage) findViewById(R.id.iv_head_pic);
		circleImageView.setOnClickListener(this);

		// 按钮
		bt_concern = (TextView) findViewById(R.id.bt_concern);
		bt_concern.setOnClickListener(this);
		bt_whisper = (TextView) findViewById(R.id.bt_whisper);
		bt_whisper.setOnClickListener(this);
		bt_mt = (TextView) findViewById(R.id.bt_mt);
		bt_mt.setText("@TA");
		bt_mt.setOnClickListener(this);
		// bt_homepage holds the bt_sendgift view, so its clicks reach the sendgift callback with
		// headurl; homepage is reached only through the head image.
		bt_homepage = (TextView) findViewById(R.id.bt_sendgift);
		bt_homepage.setOnClickListener(this);
		// 签名
		tv_sigh = (TextView) findViewById(R.id.tv_sigh);

		iv_on_wheat = (ImageView) findViewById(R.id.iv_on_wheat);
		tv_tip = (TextView) findViewById(R.id.tv_addreport);

		// For a non-anchor, the tip shows only when viewing AVConfig.peerid and iv_on_wheat stays
		// hidden without a listener. For the anchor, the tip always shows with different text, and
		// iv_on_wheat is shown and clickable.
		if (!LiveShowActivity.isAnchor) {
			// 不是主播
			if (uid == AVConfig.peerid) {
				// 查看的是主播
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText("举报");
			} else {
				tv_tip.setVisibility(View.GONE);
			}
			tv_type = 1;
			tv_tip.setOnClickListener(this);
			iv_on_wheat.setVisibility(View.GONE);
		} else {
			// 主播
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("禁言");
			tv_type = 2;
			iv_on_wheat.setVisibility(View.VISIBLE);
			tv_tip.setOnClickListener(this);
			iv_on_wheat.setOnClickListener(this);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param uid
	 */
	private void getData(final int uid) {
		// Viewing one's own card greys out and disables the @ and whisper buttons before the
		// request starts, regardless of the reply.
		if (uid == AVConfig.m_nUserID) {
			// 自己
			bt_mt.setEnabled(false);
			bt_mt.setTextColor(Color.parseColor("#e0e0e0"));
			bt_whisper.setEnabled(false);
			bt_whisper.setTextColor(Color.parseColor("#e0e0e0"));
		}

		RequestParams params = new RequestParams();
		String key = CachePref.getKey();
		// The reply comes later through the handler callbacks, and until then the views keep their
		// layout defaults.
		HttpHelper.httpGetWithParams(DataLoader.UserDetail(uid), key, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only Code 1 counts as success. A missing field in Result throws
					// JSONException and takes the same dismiss-and-toast path as any other code.
					if (response.getInt("Code") == 1) {
						JSONObject jsonObject = response.getJSONObject("Result");
						tv_concern_count.setText(jsonObject.getInt("Follow") + "");

						// An empty location shows a fixed placeholder text instead.
						if (TextUtils.isEmpty(jsonObject.getString("Userlocation"))) {
							tv_location.setText("来自火星");
						} else {
							tv_location.setText(jsonObject.getString("Userlocation"));
						}

						// Any positive IsMyFriend marks the user as already followed and disables
						// the follow button; zero or below leaves it enabled.
						if (jsonObject.getInt("IsMyFriend") > 0) {
							bt_concern.setText("已关注");
							bt_concern.setEnabled(false);
							bt_concern.setTextColor(Color.parseColor("#e0e0e0"));
						}
						username = jsonObject.getString("Nickname");
						// The name line is the nickname followed by the uid in brackets; for
						// example nickname "abc" and uid 1024 give "abc(1024)".
						tv_username_Txt.setText(jsonObject.getString("Nickname") + "(" + uid + ")");
						tv_fans_count.setText(jsonObject.getInt("Fans") + "");
						tv_sigh.setText(jsonObject.getString("Usertruename"));
						// Crystal totals are read as long and formatted by TransformCrystal before
						// they are shown.
						tv_receive_crystal_count.setText(TransformCrystal.Transformcrystal(jsonObject
								.getLong("GetCrystal")));
						tv_out_crystal_count.setText(TransformCrystal.Transformcrystal(jsonObject
								.getLong("GiveCrystal")));
						String url = jsonObject.getString("Headimg");
						if (!url.startsWith("http")) {
							url = DataLoader.BASEURL + url;
						}
						// headurl keeps the resolved absolute address, so sendgift passes on the
						// same URL that was displayed.
						headurl = url;
						imageLoader.displayImage(headurl, circleImageView);

					} else {
						dismiss();
						ToastUtil.showToast("请求失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismiss();
					ToastUtil.showToast("请求失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				dismiss();
				ToastUtil.showToast("请求失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				dismiss();
				ToastUtil.showToast("请求失败");
			}

		});
	}

	public interface CDialogInterface {
		public void concern(View view);

		public void whisper(View view, String username);

		public void sendgift(View view, String headurl);

		public void mt(View view, String name);

		public void homepage(View view);

		public void popTip(View view, int type);

		public void OnChart(View view);
	}

	@Override
	public void onClick(View v) {
		// Every branch tags the clicked view with uid before calling out, so listeners read the
		// target user from getTag.
		switch (v.getId()) {
		case R.id.iv_head_pic:
			// 头像
			v.setTag(uid);
			dlgListener.homepage(v);
			dismiss();
			break;
		case R.id.tv_addreport:
			v.setTag(uid);
			dlgListener.popTip(v, tv_type);
			dismiss();
			break;
		case R.id.bt_concern:

			v.setTag(uid);
			dlgListener.concern(v);
			dismiss();

			break;
		case R.id.bt_whisper:

			v.setTag(uid);
			dlgListener.whisper(v, username);
			dismiss();
			break;
		case R.id.bt_mt:

			v.setTag(uid);
			dlgListener.mt(v, username);
			dismiss();

			break;
		case R.id.bt_sendgift:

			v.setTag(uid);
			dlgListener.sendgift(v, headurl);
			dismiss();

			break;
		case R.id.iv_on_wheat:

			v.setTag(uid);
			dlgListener.OnChart(v);
			dismiss();

			break;
		}
	}
}
