/*
 * Binds a list of AttentionAndFansInfo entries to rows of list_item_layout_fan, each showing an
 * avatar, a nickname, a signature line, a level badge, a sex icon and a follow toggle. getView
 * reuses row views through the ItemMumber holder and loads the avatar through setImageViewPic.
 * Tapping the toggle flips the entry's fid between 0 and 1, swaps the toggle image at once, sets
 * needFresh, and then calls deleteFollow or addedFollow. Those two calls only report their result
 * with a toast. dataList is the caller's own list object, so the caller sees the changed follow
 * state.
 */
package com.zalveren.live.surface.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalveren.live.R;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.net.DataLoader;
import happy.util.HttpHelper;
import com.zalveren.live.surface.common.GetNewUrl;
import com.zalveren.live.surface.dao.AttentionAndFansInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshListViewAdapter extends BaseAdapter {

	private ArrayList<AttentionAndFansInfo> dataList;
	private Activity activity;
	/**
	 * Set to true on every follow-toggle tap and not cleared by this class, so code outside it can
	 * check whether any follow state changed.
	 */
	public Boolean needFresh = false;
	
	private DisplayImageOptions mImgOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Holds the views found once per inflated row. It is stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	public class ItemMumber {

		private ImageView ivImgBack;
		private ImageView ivSmallHead;
		private TextView tvRank;
		private TextView tvName;
		private TextView tvSign;

		private ImageView ivNotice;
		private TextView tvLevel;
		private TextView tvSex;
	}

	public FreshListViewAdapter(Activity activity,
			ArrayList<AttentionAndFansInfo> datalist) {
		this.activity = activity;
		dataList = datalist;
		
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. defaulthead is shown when the
		// URI is empty or the load fails, and loaded images are cached in memory and on disk.
		mImgOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.defaulthead)
		.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ItemMumber itemMumber;
		// A null convertView means there is no row to recycle, so a row is inflated and its views
		// are cached in a new holder. Otherwise the tag already holds that row's holder.
		if (convertView == null) {
			itemMumber = new ItemMumber();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_layout_fan, null);
			itemMumber.ivImgBack =  (ImageView) convertView.findViewById(R.id.list_item_back);
			itemMumber.ivSmallHead = (ImageView) convertView.findViewById(R.id.list_item_head);
			itemMumber.tvRank = (TextView) convertView.findViewById(R.id.text_list_item_rank);
			itemMumber.tvName = (TextView) convertView.findViewById(R.id.text_list_item_nick);
			itemMumber.ivNotice = (ImageView) convertView.findViewById(R.id.txt_notice);
			itemMumber.tvLevel = (TextView) convertView.findViewById(R.id.txt_level);
			itemMumber.tvSex = (TextView) convertView.findViewById(R.id.txt_sex);
			itemMumber.tvSign = (TextView) convertView.findViewById(R.id.text_list_item_sign);
			convertView.setTag(itemMumber);
		}else{
			itemMumber =(ItemMumber) convertView.getTag();
		}

		setImageViewPic(itemMumber.ivSmallHead,dataList.get(position).getHeadImg());
		
		String name = dataList.get(position).getNickName();
		// Names longer than 14 characters keep their first 13 and get "..." appended, so a
		// 20-character name shows as 16 characters. A name of exactly 14 characters is left whole.
		if(name.length()>14){
			name=name.substring(0, 13);
			name+="...";
		}
		itemMumber.tvName.setText(name);
		// Always reset to visible, because a recycled row keeps whatever state it had before.
		itemMumber.ivNotice.setVisibility(View.VISIBLE);
		
		//签名
		if(dataList.get(position).getUserTrueName().isEmpty()) {
			// An empty signature shows a fixed placeholder prompt instead. getUserTrueName must
			// not return null, or isEmpty throws.
			itemMumber.tvSign.setText("用户还没有自己的签名");
		} else {
			itemMumber.tvSign.setText(dataList.get(position).getUserTrueName());
		}
		
		//关注按钮
		if (dataList.get(position).getFid() > 0) {
			// An fid above zero marks the user as followed; zero or negative marks them as not
			// followed.
			itemMumber.ivNotice.setBackgroundResource(R.drawable.following_followed);
		} else {
			itemMumber.ivNotice.setBackgroundResource(R.drawable.following_added);
		}
		
		//等级
		itemMumber.tvLevel.setText("Lv."+dataList.get(position).getBaseLevel());
		// Levels below 11 get the blue badge and higher levels the red one, so level 10 is blue
		// and level 11 is red.
		if (dataList.get(position).getBaseLevel() < 11) {
			itemMumber.tvLevel.setBackgroundResource(R.drawable.rank_blue);
		} else {
			itemMumber.tvLevel.setBackgroundResource(R.drawable.rank_red);
		}
		//性别
		
		if (dataList.get(position).getUserSex() == 2) {
			// userSex 2 shows the female icon and 1 the male icon. Any other value clears the
			// background with resource 0, so a recycled row does not keep the previous user's
			// icon.
			itemMumber.tvSex.setBackgroundResource(R.drawable.profile_female);
		} else if(dataList.get(position).getUserSex() == 1){
			itemMumber.tvSex.setBackgroundResource(R.drawable.profile_male);
		} else {
			itemMumber.tvSex.setBackgroundResource(0);
		}
		
		// A new listener is attached on every bind and captures this position, so a recycled
		// toggle acts on the entry it currently shows.
		itemMumber.ivNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 如果关注，取消关注 如果没关注，就添加关注
				needFresh = true;
				// The local fid and the icon change before the request is sent, so the UI responds
				// at once. If the request fails, only a toast reports it, and the entry keeps the
				// flipped value.
				if (dataList.get(position).getFid() > 0) {
					dataList.get(position).setFid(0);
					v.setBackgroundResource(R.drawable.following_added);
					deleteFollow(dataList.get(position).getUserId());
				} else if (dataList.get(position).getFid() <= 0) {
					dataList.get(position).setFid(1);
					v.setBackgroundResource(R.drawable.following_followed);
					addedFollow(dataList.get(position).getUserId());
				}
			}
		});

		return convertView;

	}
	
	/**
	 * Sends the unfollow request for the given user id as "fuserid", with the cached key passed to
	 * HttpHelper.
	 */
	private void deleteFollow(int fuserid) {
		final RequestParams params = new RequestParams();
		params.put("fuserid", fuserid);
		// The key is read from CachePref on every call rather than once.
		String key = CachePref.getKey();
		HttpHelper.httpGetWithParams(DataLoader.DeleteFollow(), key, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A Code of 1 in the response counts as success; any other value shows
							// the failure toast. A missing Code field throws JSONException, which
							// is only printed, so no toast appears.
							if (response.getInt("Code") == 1) {
								Toast.makeText(activity, "取消关注",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, "取消关注失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A request failure shows the same toast as a non-1 Code.
						Toast.makeText(activity, "取消关注失败",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFinish() {
						// called when response completes(both success and
						// failure)
						Log.i("hck", "onFinish");
					}

				});

	}

	/**
	 * Sends the follow request for the given user id as "followwho", with the cached key passed to
	 * HttpHelper.
	 */
	private void addedFollow(int follow) {
		final RequestParams params = new RequestParams();
		params.put("followwho", follow);
		String key = CachePref.getKey();
		HttpHelper.httpGetWithParams(DataLoader.FollowOne(), key, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Same handling as deleteFollow: Code 1 means success, any other value
							// means failure, and a missing field is only printed.
							int code = response.getInt("Code");
							if (code == 1) {
								// 成功
								Toast.makeText(activity, "关注成功",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, "关注失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(activity, "关注失败",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFinish() {
						// called when response completes(both success and
						// failure)
						Log.i("hck", "onFinish");
					}

				});

	}

	/**
	 * Any URL not starting with "http" gets DataLoader.BASEURL prefixed before passing through
	 * GetNewUrl.getNewUrl. The final URL is stored as the view's tag before the load starts.
	 */
	private void setImageViewPic(final ImageView iv, String url) {
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL+url;
		}
		url = GetNewUrl.getNewUrl(url);
		iv.setTag(url);

		imageLoader.displayImage(url, iv, mImgOptions , new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				String imgHeadUrl = (String) iv.getTag();
				// A bitmap that finishes after the view was rebound to another URL no longer
				// matches the tag and is dropped, so rows do not show the wrong avatar.
				if(imageUri.equals(imgHeadUrl)){					
					iv.setImageBitmap(loadedImage);
				}
			}
		});
	}
	
}
