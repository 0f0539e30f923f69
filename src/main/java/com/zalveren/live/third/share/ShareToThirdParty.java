/*
 * Builds share content for a live room and sends it to QQ, Qzone, Weibo or WeChat (timeline or
 * chat) through each platform's SDK. Each public share method first calls its matching put method,
 * which creates the SDK client and, for QQ, Qzone and Weibo, fills a Bundle from the static
 * AVConfig fields; it then sends the request. The bitmap given to the constructor supplies the
 * WeChat and Weibo thumbnails and the Weibo image. QQ and Qzone results come back through
 * listeners that post what 0 or 1 to one shared Handler, which shows a failure or success toast.
 */
package com.zalveren.live.third.share;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import happy.entity.AVConfig;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalveren.live.R;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.LiveShowActivity;
import happy.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareToThirdParty {
	/**
	 * Used by both putQQData and putZoneData, each of which creates a fresh Tencent instance with
	 * it on every share.
	 */
	private String APP_ID = "YOUR_QQ_APP_ID";
	private Tencent tencent;
	/**
	 * These three bundles stay null until the matching put method runs, and each share call
	 * rebuilds its bundle from the current AVConfig values.
	 */
	private Bundle paramZone;
	private Bundle paramWeiBo;
	private Bundle paramQQ;
	private IWXAPI api;
	private Bitmap bitmap;
	private LiveShowActivity context;
	public IWeiboShareAPI mWeiboShareAPI;
	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;
	/**
	 * Set again by putWeiBoData on every Weibo share, so the default only holds until the first
	 * one.
	 */
	private int mShareType = SHARE_CLIENT;
	private final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Only used to build the AuthInfo when Weibo is shared without the client installed.
	 */
	private final String SCOPE = "email,direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private Handler handler;

	public ShareToThirdParty(LiveShowActivity context, Bitmap bitmap) {
		paramWeiBo = null;
		paramZone = null;
		paramQQ = null;
		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// toasts posted from listener threads are shown on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// msg.obj carries the error text from the listeners, but this case does not
					// read it and shows a fixed message.
					case 0:// 分享失败

						ToastUtil.showToast("分享失败");
						break;
					case 1:// 分享成功

						ToastUtil.showToast("分享成功");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		this.context = context;
		this.bitmap = bitmap;
	}

	private void putQQData() {
		tencent = Tencent.createInstance(APP_ID, context);
		paramQQ = new Bundle();
		paramQQ.putString("targetUrl", DataLoader
				.shareWxUrl(AVConfig.peerid));
		paramQQ.putString("title", AVConfig.NikeName
				+ "正在水晶直播,快来看看吧");
		String url =  AVConfig.peerHeadImg;
		// A head image path not starting with http is treated as relative to the server, so
		// BASEURL is prefixed; a value such as "/a.png" becomes BASEURL + "/a.png".
		if(!url.startsWith("http")){
			url = DataLoader.BASEURL + url;
		}
		paramQQ.putString("imageUrl",url);
		paramQQ.putString("summary", AVConfig.NikeName);
	}

	private void putWeiXinData() {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		// Registering the app id is needed before sendReq, and it is repeated on every share
		// because the API object is recreated each time.
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Only warns; the callers run the same checks again and show their own shorter toast, so a
		// missing client produces two toasts.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.un_install_weixin,
					Toast.LENGTH_LONG).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, R.string.un_install_weixin,
					Toast.LENGTH_LONG).show();
		}
	}

	private void putWeiBoData() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
		mWeiboShareAPI.registerApp();
		// The client path sends through the installed app; otherwise requests go out with AuthInfo
		// and a saved token in sendMultiMessage.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mShareType = SHARE_CLIENT;
		} else {
			mShareType = SHARE_ALL_IN_ONE;
		}
		paramWeiBo = new Bundle();
		paramWeiBo
				.putString("title", AVConfig.NikeName + "正在水晶直播,快来看看吧!");
		paramWeiBo.putString("content", "水晶直播,不一样的手机直播...");
		// getTextObj reads "title", getWebpageObj uses "content" for both title and description,
		// and "url" becomes the page's actionUrl.
		paramWeiBo.putString("url", DataLoader.shareWxUrl(AVConfig.peerid));
	}

	private void putZoneData() {
		tencent = Tencent.createInstance(APP_ID, context);
		paramZone = new Bundle();
		paramZone.putInt("cflag", 1);
		// A Bundle keeps one value per key, so this second put replaces the first and cflag is
		// sent as 5.
		paramZone.putInt("cflag", 5);
		paramZone.putString("targetUrl", DataLoader
				.shareWxUrl(AVConfig.peerid));
		paramZone.putString("title", AVConfig.NikeName
				+ "正在水晶直播,快来看看吧");
		String urlT = AVConfig.peerHeadImg;
		if(!urlT.startsWith("http")){
			urlT = DataLoader.BASEURL + urlT;
		}
		// Qzone takes image URLs as a list, unlike QQ's single imageUrl string, so the one head
		// image is wrapped here.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(urlT);
		paramZone.putStringArrayList("imageUrl",
				imageUrls);
		paramZone.putString("summary", AVConfig.NikeName);
	}

	public void share2QQ() {
		putQQData();
		// The SDK call runs on a new thread, and results reach the UI only through the handler
		// messages below.
		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQQ(context, paramQQ, new IUiListener() {

					@Override
					public void onError(UiError error) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = error.errorMessage;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onComplete(Object response) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	public void share2Zone() {
		putZoneData();
		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQzone(context, paramZone, new IUiListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError error) {
						// Shown directly from the listener in addition to the handler's toast, so
						// each outcome gives two messages.
						Toast.makeText(context, "onError: " + error.errorMessage,
								Toast.LENGTH_SHORT).show();
						if (handler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = error.errorMessage;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(context, "share_success: ",
								Toast.LENGTH_SHORT).show();
						if (handler != null) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				});
			}
		}).start();
	}

	public void share2WeiBo() {
		putWeiBoData();
		// mShareType was just set by putWeiBoData, so the branch follows whether the Weibo app is
		// installed right now.
		if (mShareType == SHARE_CLIENT) {

			// When the installed client reports no API support, nothing is sent and no message is
			// shown.
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				// 旧版本客户端不支持分享多条消息
				if (supportApi >= 10351) {
					sendMultiMessage(paramWeiBo); // 发送多条消息
				} else {
					sendSingleMessage(paramWeiBo);// 发送单条消息
				}
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage(paramWeiBo); // 发送多条消息
		}
	}

	public void share2WeiXin() {
		putWeiXinData();
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = DataLoader.shareWxUrl(AVConfig.peerid);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = AVConfig.NikeName + "正在水晶直播,快来看看吧";
			msg.description = AVConfig.NikeName;
			// Scaled to a fixed 80x80, so a non-square source is stretched rather than cropped.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
			msg.thumbData = Bitmap2Bytes(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds tags the request, so two shares in the same
			// millisecond get the same tag.
			req.transaction = "" + System.currentTimeMillis();
			req.message = msg;
			// Timeline posts to WeChat Moments; share2Friend differs only in using WXSceneSession
			// for a chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);

		}
	}

	public void share2Friend() {
		putWeiXinData();
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = DataLoader.shareWxUrl(AVConfig.peerid);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = AVConfig.NikeName + "正在水晶直播,快来看看吧";
			msg.description = AVConfig.NikeName;
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
			msg.thumbData = Bitmap2Bytes(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "" + System.currentTimeMillis();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	private static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 80 here.
		bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 同时分享文字、图片以及网页。
	 */
	private void sendMultiMessage(Bundle params) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The text, image and web page all come from the same bundle and bitmap, so the three
		// parts share one set of content.
		weiboMessage.textObject = getTextObj(params);
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj(params);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest(context, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			// 未安装客户端时带上授权信息和已保存的 token 发送
			AuthInfo authInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL,
					SCOPE);
			// A null result leaves the token as an empty string, and the request is still sent
			// with the AuthInfo.
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(context);
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}

			mWeiboShareAPI.sendRequest(context, request, authInfo, token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(context,
									newToken);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	private void sendSingleMessage(Bundle params) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// Only the web page object is sent here; the bundle's "title" text and the full-size image
		// used by sendMultiMessage are left out.
		weiboMessage.mediaObject = getWebpageObj(params);

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(context, request);
	}

	/**
	 * 获取分享的网页模板。
	 * 
	 * @return 分享的网页模板
	 */
	private WebpageObject getWebpageObj(Bundle bundle) {
		WebpageObject mediaObject = new WebpageObject();
		// A new GUID is generated on every call, so each shared page object gets a fresh identify
		// value.
		mediaObject.identify = Utility.generateGUID();
		// The bundle's "title" is not used here; both fields take the same "content" text.
		mediaObject.title = bundle.getString("content");
		mediaObject.description = bundle.getString("content");

		// 设置 Bitmap 类型的缩略图到网页对象里
		Bitmap bit = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
		// The 80x80 thumbnail is stretched from the constructor bitmap in the same way as the
		// WeChat thumbnail.
		mediaObject.setThumbImage(bit);
		mediaObject.actionUrl = bundle.getString("url");
		mediaObject.defaultText = "水晶直播";
		return mediaObject;
	}

	/**
	 * 获取分享的图片模板。
	 * 
	 * @return 分享的图片模板
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		Matrix matrix = new Matrix(); // 创建操作图片用的矩阵对象
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float heightScale = ((float) AVConfig.m_nHeight / height);
		float widthScale = ((float) AVConfig.m_nWidth / width);
		float scale = Math.max(heightScale, widthScale * 1.5f);
		matrix.postScale(scale, scale);
		// Both axes are scaled alike, so the aspect ratio is kept and the result is at least
		// m_nHeight tall and 1.5 * m_nWidth wide. For example, 720x1280 with m_nHeight 640 and
		// m_nWidth 360 gives scale 0.75 and 540x960.
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		// The crop starts at the top-left and is 1.5 * m_nWidth wide by m_nHeight tall, which
		// the scale above keeps within the scaled bitmap.
		Bitmap rotaBitmap = Bitmap.createBitmap(dstbmp, 0, 0,
				(int) (AVConfig.m_nWidth * 1.5), AVConfig.m_nHeight);
		imageObject.setImageObject(rotaBitmap);
		return imageObject;
	}

	/**
	 * 获取分享的文本模板。
	 * 
	 * @return 分享的文本模板
	 */
	private TextObject getTextObj(Bundle bundle) {
		TextObject textObject = new TextObject();
		// Returns null if the bundle has no "title", which putWeiBoData always sets before any
		// send.
		textObject.text = bundle.getString("title");
		return textObject;
	}
}
