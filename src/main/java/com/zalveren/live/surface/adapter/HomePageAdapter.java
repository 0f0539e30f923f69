/*
 * Binds RecentLivingInfo entries to home-page rows. Each row shows a live or ended label, an
 * optional title, a square cover, the nickname with the user id, the location and the watcher
 * count. The cover and the avatar both load from the entry's head image URL: the cover uses the
 * form from GetNewUrl and the avatar the unconverted one, and each is guarded by a view tag.
 * Tapping a live row calls the listener's toLive. It first asks for confirmation in a CommonDialog
 * when the cached net setting is off and HttpUtil reports 2G. Tapping an ended row shows a toast.
 * A listener must be set before a live row is tapped, since mListener is called without a null
 * check.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalveren.live.surface.common.DensityUtils;
import com.zalveren.live.surface.common.GetNewUrl;
import happy.util.ToastUtil;
import com.zalveren.live.surface.dao.RecentLivingInfo;

import java.util.List;

/**
 * 首页直播列表适配器
 */
public class HomePageAdapter extends BaseAdapter {
	
	private List<RecentLivingInfo> mBeanList;
	private LayoutInflater mInflater;
	private ImageLoader mImgLoader;
	private DisplayImageOptions mImgOptions;
	/**
	 * Public, so it can be assigned directly as well as through setToLiveListener.
	 */
	public OnIntentToLiveListener mListener;
	private Context context;
	
	/**
	 * Receives the entry of the row that was tapped.
	 */
	public interface OnIntentToLiveListener{
		public void toLive(RecentLivingInfo liveInfo);
	}

	public HomePageAdapter(Context context,List<RecentLivingInfo> beanList) {
		this.context=context;
		mImgLoader = ImageLoader.getInstance();
		this.mBeanList = beanList;
		mInflater = LayoutInflater.from(context);
		mImgOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.defaulthead)
		.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	public void setToLiveListener(OnIntentToLiveListener listener){
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fm_homepage_lv_item,
					parent, false);
			viewHolder = new ViewHolder();
			// Kept so the click listener can be attached to the whole row.
			viewHolder.itemView = convertView;
			viewHolder.liveTipTv = (TextView) convertView.findViewById(R.id.id_live_tip_tv);
			viewHolder.liveTitleTv = (TextView) convertView.findViewById(R.id.id_live_title_tv);
			viewHolder.liveTitleRl = (RelativeLayout) convertView.findViewById(R.id.id_live_title_Rl);
			viewHolder.watchCountTv = (TextView) convertView.findViewById(R.id.id_watch_cout_tv);
			viewHolder.userNickTv = (TextView) convertView.findViewById(R.id.id_usernick_tv);
			viewHolder.fl_pic = (RelativeLayout) convertView.findViewById(R.id.fl_pic);
			viewHolder.userLocationTv = (TextView) convertView.findViewById(R.id.id_userlocation_tv);
			viewHolder.userHeadIv = (ImageView) convertView.findViewById(R.id.id_userhead_cv);
			viewHolder.liveCoverIv = (ImageView) convertView.findViewById(R.id.id_live_cover_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RecentLivingInfo bean = mBeanList.get(position);
		if(bean.getIsEndLiveing()) {
			viewHolder.liveTipTv.setText("直播结束");
		} else {
			viewHolder.liveTipTv.setText("直播中");
		}
		// An empty or null title hides the whole title bar. The VISIBLE branch is needed to
		// restore rows recycled from a hidden one.
		if (TextUtils.isEmpty(bean.getLrTitle())) {
			viewHolder.liveTitleRl.setVisibility(View.GONE);
		} else {
			viewHolder.liveTitleRl.setVisibility(View.VISIBLE);
			viewHolder.liveTitleTv.setText(bean.getLrTitle());
		}
		
		
		// The cast requires fl_pic's parent in fm_homepage_lv_item to be a LinearLayout. Width and
		// height are both set to the value from DensityUtils.getScreenW, so the cover is square: a
		// value of 720 gives a 720 by 720 area.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.fl_pic.getLayoutParams();
		int width = DensityUtils.getScreenW(context);
		linearParams.height = width;
		linearParams.width = width;
		viewHolder.fl_pic.setLayoutParams(linearParams);
		
		// For example, nickname "Ann" with id 42 shows "Ann(42)".
		viewHolder.userNickTv.setText(bean.getNickName() + "(" + bean.getUserId() + ")");
		viewHolder.userLocationTv.setText(bean.getLrLocation());
		// The current watcher count is followed by a fixed suffix, so 35 shows "35" then the
		// suffix text.
		viewHolder.watchCountTv.setText(bean.getLrCurrent() + "人在围观");
		
		String url = bean.getHeadImg();
		// Relative paths get BASEURL prefixed. url itself stays unconverted and is the one used
		// for the avatar below.
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL+bean.getHeadImg();
		}
        String s_url =  GetNewUrl.getNewUrl(url);	
		// The tag is set before the load starts, so the completion callback can compare against
		// it.
		viewHolder.liveCoverIv.setTag(s_url);	       	
        
		final ViewHolder holder = viewHolder;
		mImgLoader.displayImage(s_url,
				viewHolder.liveCoverIv, mImgOptions, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						String imgUrl = (String)holder.liveCoverIv.getTag();
						// A bitmap arriving after the row was rebound to another entry has a URI
						// that differs from the tag and is dropped.
						if(imageUri.equals(imgUrl))
							holder.liveCoverIv.setImageBitmap(loadedImage);
						}	       	
		});
		
		//设置头像
		viewHolder.userHeadIv.setTag(url);
		mImgLoader.displayImage(url, viewHolder.userHeadIv,mImgOptions,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				String imgUrl = (String)holder.userHeadIv.getTag();
				if(imageUri.equals(imgUrl))
					holder.userHeadIv.setImageBitmap(loadedImage);
			}});
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(AVConfig.RsPort);
				if (!bean.getIsEndLiveing()) {
					// The confirmation dialog appears only when both checks hold: the cached net
					// setting is false and the network is 2G. In every other case the stream opens
					// directly.
					if (!CachePref.getSettingNet() && HttpUtil.is2GNetEnv()) {
						CommonDialog dialog = new CommonDialog(context) {
							@Override
							public void rightButtonClick(CommonDialog dialog) {
								// The right button dismisses the dialog, then opens the captured
								// entry; the left button only dismisses it.
								dismiss();
								mListener.toLive(bean);
							}

							@Override
							public void leftButtonClick(CommonDialog dialog) {
								dismiss();
							}

							@Override
							public CommonDialog.DialogInfo intiDialogInfo() {
								DialogInfo info = new DialogInfo();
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
						dialog.show();
					} else {
						mListener.toLive(bean);
					}
					
				} else {
					ToastUtil.showToast("直播已经结束");
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, stored as the row's tag.
	 */
	private class ViewHolder{
		View itemView;
		TextView liveTipTv;
		TextView liveTitleTv;
		RelativeLayout liveTitleRl;
		TextView watchCountTv;
		TextView userNickTv;
		RelativeLayout fl_pic;
		TextView userLocationTv;
		ImageView userHeadIv;
		ImageView liveCoverIv;
	}
}
