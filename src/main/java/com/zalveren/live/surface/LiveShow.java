/*
 * Runs the live room screen for either an anchor or a viewer. onCreate calls init, which checks
 * the network, reads the role, binds the room service, creates the room connector and builds the
 * video module with a placeholder image. Binding finishes later in MyConn, which gives the binder
 * this activity's handler, connects the connector and creates the module factory. Room events
 * reach doHandler. It handles connection, kick, voice and anchor-away events itself and passes all
 * other codes to the factory. Leaving goes through exitRoom or finish, and both end in uninit,
 * which releases the video module, connector, service binding, factory, overlay and dialog.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import happy.util.ImageUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.zalveren.live.R;
import com.zalveren.live.dialog.DialogInfo;
import com.zalveren.live.dialog.CustomDialog;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.base.BaseHandler;
import com.zalveren.live.base.HandlerCallback;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.share.third.ShareThird;
import com.zalveren.live.receiver.NetReceiver.NetState;
import com.zalveren.live.room.module.VideoModule;
import com.zalveren.live.room.module.RoomConnector;
import com.zalveren.live.room.module.RoomConnectorListener;
import com.zalveren.live.room.module.RoomModuleFactory;
import com.zalveren.live.service.ModuleContext;
import com.zalveren.live.surface.common.ImageUrlBuilder;
import com.zalveren.live.surface.common.LiveRoomCleaner;
import com.zalveren.live.surface.dao.BaseInfoBean;
import com.zalveren.net.google.protoc.RoomInfoReqProto;
import com.zalveren.net.google.protoc.RoomInfoReqProto.ClientTSInfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto.InviteVoiceAccept;
import com.zalveren.net.google.protoc.RoomInfoReqProto.Kick;
import com.zalveren.net.google.protoc.RoomInfoReqProto.eKickType;
import com.zalveren.net.google.protoc.RoomInfoReqProto.eResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class LiveShow extends BaseActivity implements IWeiboHandler.Response, HandlerCallback {
	/**
	 * Read from the isAnchor extra in getIntentData. It is passed to the binder and video module,
	 * picks the exit endpoint in LiveEnd and hides the follow button there.
	 */
	public boolean isAnchor = false;
	RoomConnector roomConnector;
	ModuleContext binder;
	RoomModuleFactory factory;
	MyConn myConn;
	private long exitTime = 0;
	VideoModule videoModule;
	LiveEnd liveEnd;
	AnchorDrop anchorDrop;
	CustomDialog tsDialog;
	/**
	 * Bad parameters show an error and close the screen. The web connection's video info goes to
	 * the video module if one exists. The anchor ending the show leads to the summary screen.
	 */
	RoomConnectorListener roomConnectorListener = new RoomConnectorListener() {

		@Override
		public void paramsError() {
			ToastUtil.showResource(R.string.connect_error);
			finish();
		}

		// Forwards to the activity's finish, which also runs uninit.
		public void finish() {
			LiveShow.this.finish();
		}

		@Override
		public void connectWebSuccess(String videoInfo) {
			if (videoModule != null)
				videoModule.onWebConnected(videoInfo);
		}

		@Override
		public void anchorOver() {
			exitRoom(true);
		}
	};

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null)
			isAnchor = intent.getBooleanExtra("isAnchor", false);
	}

	Bitmap peerheadbitmap;
	/**
	 * Handed to the binder in MyConn, so the room service can post its events to this activity.
	 */
	BaseHandler handler = new BaseHandler(this, this);

	@Override
	public void doHandler(Message msg) {
		// Null messages and those with what of zero or below are ignored.
		if (msg != null && msg.what > 0) {
			switch (msg.what) {
			// logged in twice
			case 2001:
				// A duplicate login, a connection error or a timeout each show a message and close
				// the screen.
				ToastUtil.showResource(R.string.connect_twice);
				finish();
				break;
			// connection error
			case 1004:
				ToastUtil.showResource(R.string.connect_error);
				finish();
				break;
			// connection timeout
			case 1008:
				ToastUtil.showResource(R.string.connect_timeout);
				finish();
				break;
			// connected
			case 1003:
				// On connection the video starts, and the factory also receives the message.
				if (videoModule != null)
					videoModule.start();
				if (factory != null)
					factory.dispatch(msg);
				break;
			// message to show, as a string resource or as text
			case 1025:
				// A positive arg1 is a string resource id. Otherwise obj is shown as text, and a
				// message with neither shows nothing.
				if (msg.arg1 > 0) {
					ToastUtil.showResource(msg.arg1);
				} else if (msg.obj != null) {
					ToastUtil.showToast((String) msg.obj);
				}
				break;
			// voice invitation closed
			case 1022:
				// Handled only when obj holds a CloseInviteVoice. The factory is told first, then
				// the video module marks voice as closed.
				if (((RoomInfoReqProto.CloseInviteVoice) msg.obj) != null) {
					if (factory != null)
						factory.dispatch(msg);
					if (videoModule != null)
						videoModule.setVoiceClosed(true);
				}
				break;
			// kicked out of the room
			case 1019:
				Kick kick = (Kick) msg.obj;
				if (kick != null) {
					// AVFinish leads to the summary screen. A second login, or any other kick
					// type, closes the screen; any other kick type also shows the URL-decoded
					// reason, for example "a%20b" shows "a b".
					if (kick.getKicktype() == eKickType.AVFinish) {
						exitRoom(true);
					} else if (kick.getKicktype() == eKickType.LoginTwice) {
						exitRoom(false);
						ToastUtil.showToast(getString(R.string.liveshow_login_repeat));
					} else {
						exitRoom(false);
						try {
							String str = URLDecoder.decode(kick.getReason(), "UTF-8");
							ToastUtil.showToast(str);
						} catch (UnsupportedEncodingException e1) {
							happy.util.LogUtil.logException(e1);
						}
					}
				}
				break;
			// result of a kick
			case 1020:
				Kick madekick = (Kick) msg.obj;
				// ENTER_SUCC means the kick this user made succeeded. Any other code shows the
				// server's URL-decoded reason.
				if (madekick.getCode() == eResult.ENTER_SUCC) {
					ToastUtil.showResource(R.string.kick_success);
				} else {
					try {
						ToastUtil.showToast(URLDecoder.decode(madekick.getReason(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			// voice invitation accepted
			case 1021:
				InviteVoiceAccept invitevoiceaccept = (InviteVoiceAccept) msg.obj;
				// Both ENTER_SUCC and ENTER_SUBMIT count as acceptance. When arg1 is also 1, the
				// user's name is announced with the on-mic text.
				if (invitevoiceaccept != null
						&& (invitevoiceaccept.getCode() == eResult.ENTER_SUCC || invitevoiceaccept.getCode() == eResult.ENTER_SUBMIT)) {
					if (factory != null)
						factory.dispatch(msg);
					if (videoModule != null)
						videoModule.onVoiceAccepted(invitevoiceaccept);
					if (msg.arg1 == 1)
						ToastUtil.showToast(invitevoiceaccept.getUsername() + getString(R.string.liveshow_onmic));
				}
				break;
			// anchor dropped
			case 1026:
				// The overlay is created on the first anchor-away event and reused after that. An
				// anchor-back event before any away event does nothing.
				if (anchorDrop == null)
					anchorDrop = new AnchorDrop(this);
				anchorDrop.drop();
				break;
			// anchor back
			case 1027:
				if (anchorDrop != null)
					anchorDrop.resume();
				break;
			// Shows the ClientTSInfo's toString text in a dialog.
			case 1028:
				showTSDialog((RoomInfoReqProto.ClientTSInfo) msg.obj);
				break;
			default:
				if (factory != null)
					factory.dispatch(msg);
				break;
			}
		}
	}

	void exitRoom(boolean isShowLiveEnd) {
		// With the summary, the activity stays open showing LiveEnd while room resources are
		// released. Without it the screen closes, and finish runs uninit.
		if (isShowLiveEnd) {
			liveEnd = new LiveEnd(this, this);
			uninit();
		} else {
			finish();
		}
	}

	void showTSDialog(final ClientTSInfo info) {
		// Either button dismisses the dialog and clears the field, so uninit does not dismiss it a
		// second time.
		tsDialog = new CustomDialog(this, true) {

			@Override
			public View initDialogContent() {
				return null;
			}

			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo dialog = new DialogInfo(this);
				dialog.content = info.toString();
				return dialog;
			}

			@Override
			public void rightButtonClick(CustomDialog customDialog) {
				dismiss();
				tsDialog = null;
			}

			@Override
			public void leftButtonClick(CustomDialog customDialog) {
				dismiss();
				tsDialog = null;
			}
		};

		tsDialog.show();
	}

	public ShareThird shareThird = null;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo share results arrive as a new intent, and handleWeiboResponse reports them to
		// onResponse.
		shareThird.api.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Error codes 0, 1 and 2 each show a fixed toast. A null response or any other code shows
		// nothing.
		if (response != null)
			switch (response.errCode) {
			case 0:
				ToastUtil.showToast("分享成功");
				break;
			case 1:
				ToastUtil.showToast("取消授权");
				break;
			case 2:
				ToastUtil.showToast("分享失败");
				break;
			}
	}

	/**
	 * Posts the follow request for the given user id with the cached token. Code 1 and code 1002
	 * each show their own toast and mark the summary's button as followed if the summary exists. A
	 * null body, any other code or either failure callback shows the failure toast.
	 */
	public void FollowOne(final int id) {
		RequestParams params = new RequestParams();
		params.put("followwho", id);
		String token = com.zalveren.live.cache.CachePref.getKey();
		HttpHelper.post(ApiUrls.getFollowUrl(), token, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
            JSONObject response) {
	
				super.onSuccess(statusCode, headers, response);
				if (response == null) {
					ToastUtil.showResource(R.string.liveshow_attention_fail);
					return;
				}

				int code = response.optInt("Code");

				if (code == 1) {
					ToastUtil.showResource(R.string.liveshow_attention_success);
					if (liveEnd != null) {
						liveEnd.attendAnchor();
					}

				} else if (code == 1002) {
					ToastUtil.showResource(R.string.liveshow_attention_successed);
					if (liveEnd != null)
						liveEnd.attendAnchor();
				} else {
					ToastUtil.showResource(R.string.liveshow_attention_fail);
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString,
					Throwable throwable) {
		
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showResource(R.string.liveshow_attention_fail);
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable e,
					org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				ToastUtil.showResource(R.string.liveshow_attention_fail);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_liveshow);
		init();
	}

	void init() {
		// Without a network the screen closes before anything is bound or connected.
		if (!HttpHelper.isNetworkAvailable()) {
			ToastUtil.showResource(R.string.no_net);
			finish();
			return;
		}
		getIntentData();
		bindRoomService();
		initConnect();
		if (HttpHelper.isNetworkAvailable()) {
			BaseInfoBean bf = new BaseInfoBean(AVConfig.m_nUserID, 2);
			AndroidBuried(bf);
		}

		initAnchorImageAndVideoModule();

		// The binder is set in MyConn once the service connects, normally after init returns, so
		// MyConn creates the factory as well. This branch only runs if a binder is already
		// present.
		if (binder != null) {

			factory = new RoomModuleFactory(this, binder);
		}
	}

	/**
	 * Builds the placeholder shown in the video area from the peer's head image. It is scaled to
	 * cover m_nWidth by m_nHeight, cropped to that size from the top left and given rounded corners. Example: a
	 * 400x300 image with m_nHeight 600 becomes 800x600, then a crop with m_nWidth 480 gives
	 * 480x600.
	 */
	private void initAnchorImageAndVideoModule() {
		// peerHeadImg must be non-null. A value that does not start with http is treated as a path
		// under the API base URL.
		String url = AVConfig.peerHeadImg;
		if (!url.startsWith("http")) {
			url = ApiUrls.baseUrl + url;
		}
		String bitmapUrl = ImageUrlBuilder.build(url);
		// Loads on the calling thread. peerheadbitmap keeps this result, even null, for the
		// summary's head view. On null, the bundled bg drawable is decoded at a quarter of its
		// width and height instead.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(bitmapUrl);
		peerheadbitmap = bitmap;

		if (bitmap == null) {
			InputStream in = getResources().openRawResource(R.drawable.bg);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 4;
			bitmap = BitmapFactory.decodeStream(in, null, opt);
			try {
				in.close();
			} catch (IOException e) {
				happy.util.LogUtil.logException(e);
			}
		}
		Matrix m = new Matrix();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Taking the larger ratio scales the image until both sides reach at least the target size
		// before the crop below.
		float scale = Math.max((float) AVConfig.m_nHeight / h, (float) AVConfig.m_nWidth / w);
		m.postScale(scale, scale);
		Bitmap bmpsrc = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		bmpsrc = Bitmap.createBitmap(bmpsrc, 0, 0, AVConfig.m_nWidth, AVConfig.m_nHeight);
		bmpsrc = ImageUtil.blur(bmpsrc, 12, true, true);
		initVideoModule(bmpsrc);
	}

	void initVideoModule(Bitmap icon) {

		videoModule = new VideoModule(this, isAnchor, icon);
	}

	void initConnect() {
		roomConnector = new RoomConnector(roomConnectorListener);
		// Connects now only if the binder is already present. Otherwise MyConn binds and connects
		// this connector when the service arrives.
		if (binder != null) {
			roomConnector.bind(binder);
			roomConnector.connect();
		}
	}

	void bindRoomService() {
		Intent intent = new Intent();
		intent.setAction("room.communication.service");
		// The existing connection object is reused. unbindRoomService clears it, so a later bind
		// creates a new one.
		if (myConn == null) {
			myConn = new MyConn(this);
		}
		bindService(intent, myConn, BIND_AUTO_CREATE);
	}

	void unbindRoomService() {
		if (myConn != null) {
			unbindService(myConn);
			myConn = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void netState(NetState state) {
		super.netState(state);
		// isNetConn acts only on changes. The connector pauses once when the network drops and
		// resumes once when any other state follows, and repeated reports of the same kind are
		// ignored.
		if (state == NetState.NET_NO) {
			if (isNetConn) {
				isNetConn = false;
				if (roomConnector != null) {
					roomConnector.pause();
				}
			}
		} else {

			if (!isNetConn) {
				isNetConn = true;
				if (roomConnector != null) {
					roomConnector.resume();
				}
			}
		}
	}

	boolean isNetConn = true;

	@Override
	protected void onResume() {
		super.onResume();
		// The factory exists only once the service has connected, so an earlier resume skips it.
		if (factory != null) {
			factory.onResume();
		}

	}

	void uninit() {
		// Each part is released once and then set to null, so a second call, such as finish after
		// exitRoom, finds nothing left to release. An exception skips the remaining steps and is
		// only logged.
		AVConfig.isconn = false;
		try {
			if (videoModule != null) {
				videoModule.release();
				videoModule = null;
			}

			if (roomConnector != null) {
				roomConnector.close();
				roomConnector = null;
			}
			unbindRoomService();
			if (factory != null) {
				factory.release();
				factory = null;
			}

			if (anchorDrop != null) {
				anchorDrop.resume();
				anchorDrop = null;
			}

			if (tsDialog != null) {
				tsDialog.dismiss();
				tsDialog = null;
			}
			LiveRoomCleaner.clean();
		} catch (Exception e) {
			happy.util.LogUtil.logException(e);
		}
	}

	@Override
	public void finish() {
		// Every call to finish also runs uninit, including the one made by exitRoom(false).
		super.finish();
		uninit();
	}
}
