/*
 * Shows a received-crystal card with the user's head image, the received count and the level,
 * closed by an X button. The head image loads from the cached image path when one exists.
 * Otherwise the user info is fetched from the server and UserInfoResponseHandler takes over. Count
 * and level come from a serialized ReceiveCrystalInfo under the "info" extra.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.cache.CachePref;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import happy.util.HttpHelper;
import com.zalveren.live.net.ShareTask;
import happy.util.UrlUtil;
import com.zalveren.live.surface.dao.ReceiveCrystalInfo;
import com.zalveren.live.surface.dao.UserInformation;
import happy.view.CircularImage;

public class ReceiveCrystalActivity extends BaseActivity implements
		OnClickListener {

	private ReceiveCrystalInfo rcinfo;
	private TextView coinText;
	private TextView levelText;
	private ImageView closeButton;
	CircularImage headImage;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_crystal);

		coinText = (TextView) findViewById(R.id.tv_coin);
		levelText = (TextView) findViewById(R.id.tv_level);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		headImage = (CircularImage) findViewById(R.id.iv_head);
		closeButton.setOnClickListener(this);

		String imageDir = UserInformation.getInstance().getHeadImage();

		// A null or empty path triggers a server request for the user's info, authenticated with
		// the cached key.
		if (imageDir == null || TextUtils.isEmpty(imageDir)) {

			// 本地没有头像时从服务器获取用户信息
			int userId = UserInformation.getInstance().getUserId();

			RequestParams params = new RequestParams();
			String uid = CachePref.getKey();

			String request = (ShareTask.getUserInfoUrl(userId));

			HttpHelper.httpGetWithParams(request, uid, params,
					new UserInfoResponseHandler(this));
		} else {
			// The stored path is turned into a full URL by UrlUtil before loading.
			loadHeadImage(UrlUtil.getImageUrl(imageDir));

		}

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				rcinfo = (ReceiveCrystalInfo) bundle.getSerializable("info");
				// A count or level of zero or less leaves the layout's default text in place.
				if (rcinfo.ReceiveCoun > 0) {
					coinText.setText(rcinfo.ReceiveCoun + "");
				}
				if (rcinfo.NumberLevel > 0) {
					levelText.setText(rcinfo.NumberLevel
							+ getString(R.string.tv_level));
				}
			}
		}

	}

	/**
	 * The load is asynchronous, and HeadImageLoadingListener, bound to this activity, receives the
	 * result.
	 */
	private void loadHeadImage(String string) {
		imageLoader
				.loadImage(string, new HeadImageLoadingListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_close:
			this.finish();
			break;
		default:
			break;
		}
	}

}
