/*
 * Lists the blacklisted users read through ObjectStore, and each row shows a head image, a
 * nickname, a signature and a release button. The adapter reads the activity's blackList field
 * directly, so the loaded list, the adapter and the release handler share one ArrayList. A release
 * removes that row's entry, refreshes the list and saves the shortened list through ObjectStore.
 */
package com.zalveren.live.surface;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import happy.util.ObjectStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.surface.common.ImageUrlBuilder;
import com.zalveren.live.surface.dao.BlackListInfo;

import java.util.ArrayList;

/*
 * 管理黑名单界面
 */
public class BlackListActivity extends BaseActivity {
	private ListView blackListView = null;
	/**
	 * Stays null if nothing is read; getCount then reports zero rows, so no row is bound.
	 */
	ArrayList<BlackListInfo> blackList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	BlackListAdapter blackAdapter = null;
	private DisplayImageOptions mImgOptions;
	
	private void init(){
		setTitle(R.string.black_list_title, 0);
		
		blackListView = (ListView) findViewById(R.id.listview_blacklist);
		blackAdapter = new BlackListAdapter(this);
		blackList = (ArrayList<BlackListInfo>) ObjectStore.readBlackList(this);
		blackListView.setAdapter(blackAdapter);
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, so decoded head images take less
		// memory.
		mImgOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.b(R.drawable.defaulthead)
		.c(R.drawable.defaulthead)
		.b(true)
		.c(true)
		.build();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		init();
	}
	
	class BlackListAdapter extends BaseAdapter{
		final BlackListActivity activity;
		
		public BlackListAdapter(BlackListActivity context) {
			this.activity = context;
		}

		@Override
		public int getCount() {
			return activity.blackList == null ? 0 : activity.blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.blackList == null ? null : activity.blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row inflates its layout and keeps its four child views in a Holder on the
			// row's tag. A recycled row takes them back from that tag without calling findViewById
			// again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.listview_of_blacklist, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.image_head);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
				holder.tvRelease = (TextView) convertView.findViewById(R.id.tv_release);
 				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final BlackListInfo blackItem = (BlackListInfo) activity.blackList.get(position);
			activity.setImageViewPic(holder.ivHead, blackItem.getHeadImage());
			holder.tvName.setText(blackItem.getNickName());
			holder.tvSign.setText(blackItem.getPersonalSignature());
			// A new listener is set on every bind and replaces the one a recycled row held for its
			// earlier position.
			holder.tvRelease.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time. notifyDataSetChanged rebinds
					// the rows, so the remaining listeners get their new positions. The shortened
					// list is then passed to ObjectStore.saveBlackList for storage.
					activity.blackList.remove(position);
					activity.blackAdapter.notifyDataSetChanged();
					ObjectStore.saveBlackList(activity, activity.blackList);
				}
			});
			return convertView;
		}
		
		public class Holder{
			TextView tvName;
			TextView tvSign;
			TextView tvRelease;
			ImageView ivHead;
		}
	}
	
	
	final void setImageViewPic(final ImageView imgview, String headUrlPicId){
		// With an empty id no load is started and the view is reset to the default head image.
		if(TextUtils.isEmpty(headUrlPicId)){
			imgview.setTag(null);
			imageLoader.displayImage(null, imgview, mImgOptions);
			imgview.setImageResource(R.drawable.defaulthead);
		}else{
			// The stored id is built into a full URL before tagging and loading, so the tag check
			// below compares built URLs.
			headUrlPicId = ImageUrlBuilder.buildUrl(headUrlPicId);
			// The tag holds the URL of this view's latest request. A recycled row can be bound to
			// another user before an earlier load ends. onLoadingComplete sets the bitmap only
			// when its URI still matches the tag, so an older image cannot overwrite a newer one.
			imgview.setTag(headUrlPicId);
			imageLoader.displayImage(headUrlPicId, imgview, mImgOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if(imageUri.equals((String)imgview.getTag())){
								imgview.setImageBitmap(loadedImage);
							}
						}
					});
		}
	}
}
