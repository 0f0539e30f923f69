/*
 * Inflates a share panel, shows it at once as a popup beside LiveShowFactory.shareBtn, then
 * resolves a head-image bitmap to go with any share. A tap on a row reaches onClick, which creates
 * the activity's ShareToThirdParty on first use with that bitmap, calls the matching share method
 * and dismisses the popup. Two rows first check through isApkInstalled that a required app package
 * exists, and only show a toast when it does not.
 */
package com.zalveren.live.surface.factory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import happy.entity.AVConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.LiveShowActivity;
import com.zalveren.live.surface.common.GetNewUrl;
import happy.util.PixValue;
import com.zalveren.live.third.share.ShareToThirdParty;

import java.io.IOException;
import java.io.InputStream;

public class ShareDialogFactory implements View.OnClickListener {
	
	LiveShowActivity context;
	LayoutInflater inflater;
	LinearLayout shareWxChart, shareQQ, shareWxFriends, shareZone, shareWeiBo;
	PopupWindow window;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Bitmap loadedImage;
	public ShareDialogFactory(LiveShowActivity context) {		
		this.context = context;
		inflater = context.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_share, null);
		shareWxChart = (LinearLayout) view.findViewById(R.id.share_wxchat);
		shareQQ = (LinearLayout) view.findViewById(R.id.share_qqfriens);
		shareWxFriends = (LinearLayout) view.findViewById(R.id.share_wxfriens);		
		shareZone = (LinearLayout) view.findViewById(R.id.share_qqZone);
		
		shareWxChart.setOnClickListener(this);
		shareQQ.setOnClickListener(this);
		shareWxFriends.setOnClickListener(this);
		shareZone.setOnClickListener(this);
		
		window =  new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable set, here a fully transparent one, closes
		// on the back key and on touches outside it.
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// The popup is shown from the constructor, so creating a factory opens it; the negated
		// offsets from 52 and 215 dip move it left of and above the button's lower-left corner.
		window.showAsDropDown(LiveShowFactory.shareBtn, -PixValue.dip.valueOf(52.0F), -PixValue.dip.valueOf(215.0F));
		
		//初始化图片
		String url = AVConfig.peerHeadImg;
		// A path not starting with http is treated as relative, so "/head/7.png" becomes
		// DataLoader.BASEURL followed by "/head/7.png".
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL + url;
		}		
		// loadImageSync blocks until the load ends and returns null on failure; the GetNewUrl form
		// of the address is tried first and the plain address second.
		loadedImage = imageLoader.loadImageSync(GetNewUrl.getNewUrl(url));
		if (loadedImage == null) {
			loadedImage = imageLoader.loadImageSync(url);
			if (loadedImage == null) {
				// The last fallback is the bundled default head, decoded at half width and half
				// height via inSampleSize 2; the stream is closed in finally even if decoding
				// throws.
				InputStream inputStream = context.getResources()
						.openRawResource(R.drawable.defaulthead);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				try {
					loadedImage = BitmapFactory.decodeStream(inputStream, null,	options);
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}				
	}
	
	/**
	 * Every case reuses context.shareThird when the activity already holds one, so the shared
	 * bitmap is the one passed when it was first created, possibly by an earlier factory.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wxchat:
			if (context.shareThird == null) {			
				context.shareThird = new ShareToThirdParty(context, loadedImage);
			}
			context.shareThird.share2WeiXin();
			window.dismiss();
			break;
			
		case R.id.share_wxfriens:
			if (context.shareThird == null) {				
				context.shareThird = new ShareToThirdParty(context, loadedImage);
			}
			context.shareThird.share2Friend();
			window.dismiss();
			break;
			
		case R.id.share_qqfriens:
			// When the package is absent only a toast is shown; the popup stays open and no share
			// object is created.
			boolean isQQ = isApkInstalled(context, "com.tencent.mobileqq");
			if (!isQQ) {
				Toast.makeText(context, "您还没有安装QQ，请安装后再分享", Toast.LENGTH_LONG).show();
			} else {
				if (context.shareThird == null) {				
					context.shareThird = new ShareToThirdParty(context, loadedImage);
				}
				context.shareThird.share2QQ();
				window.dismiss();
			}
			break;
			
		case R.id.share_qqZone:
			boolean isQQ2 = isApkInstalled(context, "com.tencent.mobileqq");
			if (!isQQ2) {
				Toast.makeText(context, "您还没有安装QQ，请安装后再分享", Toast.LENGTH_LONG).show();
			} else {
				if (context.shareThird == null) {				
					context.shareThird = new ShareToThirdParty(context, loadedImage);
				}
				context.shareThird.share2Zone();
				window.dismiss();
			}
			break;
		case R.id.share_Sina:
			if (context.shareThird == null) {
				context.shareThird = new ShareToThirdParty(context, loadedImage);
			}
			context.shareThird.share2WeiBo();
			window.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which leaves flag
	 * false.
	 */
	private final boolean isApkInstalled(Context context, String packegeName) {
		boolean flag = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageManager.getApplicationInfo(packegeName, PackageManager.GET_UNINSTALLED_PACKAGES);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return flag;
	}
	
	public void closeWindows() {
		if (window != null) {			
			window.dismiss();
		}
	}
}
