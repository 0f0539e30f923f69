/*
 * Shows the avatars of EnterRoom entries as a grid of circular images, one cell per entry, reusing
 * cells through ViewHolder. Each avatar URL gets DataLoader.BASEURL prefixed when it does not
 * start with "http", is passed through GetNewUrl.getNewUrl, and is loaded by the shared
 * ImageLoader.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.common.GetNewUrl;
import happy.view.CircularImage;
import com.zalveren.net.google.protoc.RoomInfoReqProto;

import java.util.ArrayList;
import java.util.List;

public class HandImageAdapter extends BaseAdapter
{
	/**
	 * Static, so all instances share it, and each constructor replaces it with a new empty list.
	 */
	public static List<String> ImageUrl;
	LayoutInflater infater = null;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;
	/**
	 * Kept by reference. getCount and getView read it on every call, so changes to the list show
	 * after notifyDataSetChanged.
	 */
	public List<RoomInfoReqProto.EnterRoom> userInfo;
	
	public HandImageAdapter(Context context, List<RoomInfoReqProto.EnterRoom> er)
	{
		infater = LayoutInflater.from(context);
		mContext = context;
		ImageUrl = new ArrayList<String>();
		userInfo = er;
		
		imageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.defaulthead)
		.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
		
		return userInfo.size();
	}

	@Override
	public Object getItem(int position)
	{
		return userInfo.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RoomInfoReqProto.EnterRoom er = userInfo.get(position);
		ViewHolder hold;
		if(convertView==null){
			hold=new ViewHolder();
			convertView=infater.inflate(R.layout.image_grid_title, parent,false);
			hold.icon = (CircularImage)convertView.findViewById(R.id.ItemImage);
			convertView.setTag(hold);
		}
		else{
			hold=(ViewHolder) convertView.getTag();
		}
		String url = er.getAvatar();
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL+url;
		}
		url = GetNewUrl.getNewUrl(url);
		// No completion listener or tag check is used here; the loader is given the view and the
		// options directly.
		imageLoader.displayImage(url, hold.icon, imageOptions);
		return convertView;
	}
	
	class ViewHolder{
		CircularImage icon;
	}
	
	
}
