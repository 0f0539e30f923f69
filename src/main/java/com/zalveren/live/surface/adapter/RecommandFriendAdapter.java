/*
 * Binds a list of FrindInfoBean recommendations to rows that show a head image, name, tip and
 * follow icon. Rows are reused through a ViewHolder kept in the row tag, and head images load
 * asynchronously through setImageViewPic. Follow state lives in the static
 * RecommandFriendActivity.mUserIdSet, not in the beans; both the icon choice and the icon click
 * read and change it, so the activity sees each choice at once.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalveren.live.R;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.OtherPersonActivity;
import com.zalveren.live.surface.RecommandFriendActivity;
import com.zalveren.live.surface.dao.FrindInfoBean;

import java.util.List;

public class RecommandFriendAdapter extends BaseAdapter {

	private Context mContext;
	private List<FrindInfoBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Built once in the constructor: bitmaps decode as RGB_565, the default head drawable shows
	 * for an empty or failed URI, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions mImgOptions;

	 private ImageLoader imageLoader = ImageLoader.getInstance();
	public RecommandFriendAdapter(Context context, List<FrindInfoBean> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		mImgOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its four child views are looked up only here; a recycled row
		// gets its holder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recommand_friend_item, parent, false);

			holder.mUserHeadIv = (ImageView) convertView.findViewById(R.id.id_item_userhead_cv);
			holder.mConcernIv = (ImageView) convertView.findViewById(R.id.id_item_concern_iv);
			holder.mUserNameTv = (TextView) convertView.findViewById(R.id.id_item_username_tv);
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.id_item_title_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FrindInfoBean bean = (FrindInfoBean) getItem(position);
		holder.mUserNameTv.setText(bean.getUserName());
		holder.mTitleTv.setText(bean.getTip());
		
		// The head image is requested on every bind, so a recycled row never keeps the previous
		// user's picture.
		setImageViewPic(holder.mUserHeadIv, bean.getHeadImgUrl());
		bean.setbLoadUserImg(false);
		
		// The icon shows whether the user id is in the shared static set, so a row rebound after
		// scrolling still shows the state chosen earlier.
		if(RecommandFriendActivity.mUserIdSet.contains(bean.getUserId())){
			holder.mConcernIv.setImageResource(R.drawable.following_followed);
		}else{
			holder.mConcernIv.setImageResource(R.drawable.following_added);
		}
		holder.mConcernIv.setTag(bean.getUserId());
		holder.mConcernIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles membership of the tapped id: a followed id is removed and the icon
				// reset, and any other id is added. Only the set and the icon change; no request
				// is sent here.
				String userId = (String) v.getTag();
				if(RecommandFriendActivity.mUserIdSet.contains(userId)){//已关注
					RecommandFriendActivity.mUserIdSet.remove(userId);
					((ImageView)v).setImageResource(R.drawable.following_added);
				}else{
					RecommandFriendActivity.mUserIdSet.add(userId);
					((ImageView)v).setImageResource(R.drawable.following_followed);
				}
			}
		});
		// The head click listener parses this tag with Integer.parseInt, so a non-numeric user id
		// throws NumberFormatException on tap.
		holder.mUserHeadIv.setTag(bean.getUserId());
		holder.mUserHeadIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OtherPersonActivity.class);
				Bundle bd = new Bundle();
				// The id is sent as an int under the key "userid" inside a Bundle, which is passed
				// as the "bundle" extra.
				bd.putInt("userid", Integer.parseInt((String) v.getTag()));
				intent.putExtra("bundle", bd);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 异步加载头像
	 * 
	 * @param iv
	 * @param imgHeadUrl
	 */
	private void setImageViewPic(final ImageView iv, String imgHeadUrl) {

		// A relative path gets DataLoader.BASEURL put in front of it, and a URL that already
		// starts with "http" is used as is. A null URL throws here.
		if (!imgHeadUrl.startsWith("http")) {
			imgHeadUrl = new StringBuilder().append(DataLoader.BASEURL)
					.append(imgHeadUrl).toString();
		}

		iv.setTag(imgHeadUrl);
		imageLoader.displayImage(imgHeadUrl, iv, mImgOptions,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(final String imageUri,
							final View view, final Bitmap loadedImage) {
						// The bitmap is set again only when the view's tag at completion equals
						// the loaded URI. Otherwise the view is left as the loader set it.
						String imgHeadUrl = (String) iv.getTag();
						if (imageUri.equals(imgHeadUrl)) {
							iv.setImageBitmap(loadedImage);
						}
					}
					
				});
	}

	/**
	 * Caches one row's child views so that getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		ImageView mUserHeadIv; 
		ImageView mConcernIv;  
		TextView mUserNameTv;  
		TextView  mTitleTv;    
	}
}
