/*
 * Fills a two-column grid of live rooms, each cell showing a head image sized from the screen
 * width, a shortened nickname with user id, and a viewer count. Head images load asynchronously,
 * and a URL tag on each image keeps late results off recycled cells. Tapping a cell shows a toast
 * for an ended live; otherwise it may ask for confirmation on a 2G network and then passes the
 * room to the listener set through setToLiveListener.
 */
package com.zalveren.live.surface.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.entity.AVConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalveren.live.R;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.dialog.CommonDialog;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.net.HttpUtil;
import com.zalveren.live.surface.common.GetNewUrl;
import happy.util.ToastUtil;
import com.zalveren.live.surface.dao.RecentLivingInfo;
import com.zalveren.live.surface.view.RoundCornerImageView;

import java.util.List;

public class FreshGridViewAdapter extends BaseAdapter {

	/**
	 * Decodes as RGB_565, caches in memory and on disk, and shows the default head for empty or
	 * failed URLs.
	 */
	private DisplayImageOptions mImgOptions;
	private Activity activity;
	private List<RecentLivingInfo> dataList;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private int tempPosition = 0;
	private int width = 0;
	private int height = 0;
	
    DisplayMetrics displayMetrics = null;  

	public FreshGridViewAdapter(Activity activity, List<RecentLivingInfo> dataList) {
		this.activity = activity;
		this.dataList = dataList;
		mImgOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead)
				.cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Screen width is read once here, so cell sizes use the width at construction time.
		WindowManager wm = (WindowManager) activity.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth(); 
	}

	@Override
	public int getCount() {
		return dataList.size()	;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item = null;
		if (convertView == null) {
			item = new ItemView();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.gridview_item_hot, null);
			item.itemView = convertView;
			item.lyContent = (RelativeLayout) convertView.findViewById(R.id.ly_content);
			item.imageHead = (RoundCornerImageView) convertView.findViewById(R.id.iv_main_gridview_item_back);
			item.txtNickId = (TextView) convertView.findViewById(R.id.txt_nick_id);
			item.txtNumPeople = (TextView) convertView.findViewById(R.id.txt_num_people);
			// Two columns: square head image and a fixed-height info bar
			ViewGroup.LayoutParams para;
			para = item.imageHead.getLayoutParams();
			// With a 1080-pixel-wide screen, (1080 - 40) / 2 gives 520-pixel squares; the info bar
			// below is 520 by 50 pixels.
			para.width=(width-40)/2;
			para.height=(width-40)/2;
			item.imageHead.setLayoutParams(para);
			
			para = item.lyContent.getLayoutParams();
			para.width=(width-40)/2;
			para.height=50;
			item.lyContent.setLayoutParams(para);
			
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		
		// Bound on every call, new or recycled, so the cell always reflects the item at this
		// position.
		final RecentLivingInfo bean = dataList.get(position);
		String headImgUrl =	bean.getHeadImg();
		// Relative paths get DataLoader.BASEURL in front; anything starting with "http", including
		// "https", is used as is. The head image value must be non-null.
		if (!headImgUrl.startsWith("http")) {
			headImgUrl = DataLoader.BASEURL+ bean.getHeadImg();
		}
		String newheadimgurl=GetNewUrl.getNewUrl(headImgUrl);
		
		// Record the URL this view now expects before starting the load, so the listener below can
		// compare against it.
		item.imageHead.setTag(newheadimgurl);
		final ItemView itemHolder=item;

		imageLoader.displayImage(newheadimgurl, item.imageHead, mImgOptions,new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	// Skip results for recycled views that now show another URL
            	String imgUrl=(String) itemHolder.imageHead.getTag();
            	 if (imageUri.equals(imgUrl)) {

                 	itemHolder.imageHead.setImageBitmap(loadedImage); 
                 }
            	
            }
			
		});
		String nickName = bean.getNickName();
		// Names over 7 characters keep the first 7 plus "...", so "abcdefghi" becomes
		// "abcdefg...".
		if (nickName.length() > 7) {
			nickName = nickName.substring(0, 7);
			nickName = nickName + "...";
		}
		item.txtNickId.setText(nickName + "(" + bean.getUserId() + ")");
		item.txtNumPeople.setText(bean.getLrTotal()+ "人");
		// A new listener is set on each bind so it captures this position's item.
		item.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(AVConfig.RsPort);
				if(!bean.getIsEndLiveing()){
					// The warning dialog appears only when CachePref.getSettingNet() is false and
					// HttpUtil.is2GNetEnv() is true; otherwise the listener is called at once.
					if(!CachePref.getSettingNet()&&HttpUtil.is2GNetEnv()){
						CommonDialog dialg=new CommonDialog(activity){

							@Override
							public void rightButtonClick(CommonDialog dialog) {
								dismiss();
								// Confirming dismisses the dialog, then goes to the live.
								FreshGridViewAdapter.this.mListener.toLive(bean);
							}

							@Override
							public void leftButtonClick(CommonDialog dialog) {
								// Cancel only dismisses; nothing is opened.
								dismiss();
							}

							@Override
							public CommonDialog.DialogInfo intiDialogInfo() {
								CommonDialog.DialogInfo info = new CommonDialog.DialogInfo();
								info.dialogContentText = "非WIFI环境下查看直播会产生流量消耗";
								info.leftButtonText = "取消";
								info.rightButtonText = "确定";
								return info;
							}

							@Override
							public View initDialogContent() {
								return null;
							}	
						};
						dialg.show();
					}else{
						mListener.toLive(bean);
					}
			
				}else{
					ToastUtil.showToast("直播已经结束");
				}
			}
		});
		return convertView;
	}
	
	public class ItemView {
		View itemView;
		RoundCornerImageView imageHead;
		TextView txtNickId;
		TextView txtNumPeople;
		RelativeLayout lyContent;
	}
	
	/**
	 * Set through setToLiveListener; both tap paths call it directly, so it must be set before a
	 * cell is tapped.
	 */
	public OnIntentToLiveListener mListener;

	public void setToLiveListener(OnIntentToLiveListener listener) {
		this.mListener = listener;
	}

	public interface OnIntentToLiveListener {
		void toLive(RecentLivingInfo rl);
	}
}
