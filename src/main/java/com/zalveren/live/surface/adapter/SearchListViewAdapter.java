/*
 * Binds AttentionAndFansInfo entries to search rows that show a head image, a shortened nickname,
 * a signature and a follow button. getView reuses rows through an ItemView holder kept in the row
 * tag and loads head images asynchronously. Tapping the follow button switches the entry's fid
 * between 0 and 1 and updates the button at once. It then calls addedFollow or deleteFollow, which
 * send an HTTP GET with the key from CachePref and report the server's answer only by toast.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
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

public class SearchListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AttentionAndFansInfo> dataList;
	/**
	 * Set once in the constructor: bitmaps decode as RGB_565, the default head shows for an empty
	 * or failed URI, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions mImgOptions;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public SearchListViewAdapter(Context context, ArrayList<AttentionAndFansInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
		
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ItemView item; // 用户自定义视图类实例
		
		if (convertView == null){
			
			item = new ItemView(); // 实例化用户自定义视图类实例
			
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_layout_fan, null);
			
			item.imageHead = (ImageView) convertView.findViewById(R.id.list_item_head);
			item.txtNick = (TextView) convertView.findViewById(R.id.text_list_item_nick);
			item.txtSign = (TextView) convertView.findViewById(R.id.text_list_item_sign);
			item.txtFollow = (TextView) convertView.findViewById(R.id.text_list_item_follow);
			
			convertView.setTag(item); // 同时设置标识
		}else {
			item = (ItemView) convertView.getTag(); // 读取标识给item
		}
		
		//赋值
		AttentionAndFansInfo Af = dataList.get(position);
		// An empty true name is replaced by a fixed placeholder. A null one would throw on
		// isEmpty.
		item.txtSign.setText(!Af.getUserTrueName().isEmpty() ? Af.getUserTrueName():"用户还没有自己的签名");
		
		String str = Af.getNickName();
		
		// A nickname longer than 10 characters is cut to its first 10 plus "...". For example, a
		// 12-character name shows its first 10 characters and the ellipsis, while a 10-character
		// name is shown whole.
		if (str.length() > 10) {
			str = str.substring(0, 10);
			str = str+"...";
		}
		
		item.txtNick.setText(str);
		// An fid of 1 or more counts as followed, and 0 or less as not followed. Together the two
		// checks cover every value.
		if (Af.getFid() >= 1) {
			item.txtFollow.setBackgroundResource(R.drawable.listview_search_nofollow);
			item.txtFollow.setText("已关注");
		} else if (Af.getFid()<=0) {
			item.txtFollow.setBackgroundResource(R.drawable.listview_search_follow);
			item.txtFollow.setText("+ 关注");
		}
		
		String imgHeadUrl = Af.getHeadImg();
		// A relative head path gets DataLoader.BASEURL put in front of it before
		// GetNewUrl.getNewUrl rewrites the result.
		if (!imgHeadUrl.startsWith("http")) {
			imgHeadUrl = new StringBuilder().append(DataLoader.BASEURL).append(Af.getHeadImg()).toString();
		}
		
		imgHeadUrl = GetNewUrl.getNewUrl(imgHeadUrl);
		
		item.imageHead.setTag(imgHeadUrl);
		// A final copy of the holder, so that the anonymous listeners can reach this row's views.
		final ItemView view1 = item;
		imageLoader.displayImage(imgHeadUrl, item.imageHead, mImgOptions,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(final String imageUri,
							final View view, final Bitmap loadedImage) {
						// Sets the bitmap only if the view still carries this URI as its tag, that
						// is, only if the recycled row has not been rebound to another image in
						// the meantime.
						String imgHeadUrl = (String) view1.imageHead.getTag();
						if (imageUri.equals(imgHeadUrl)) {
							view1.imageHead.setImageBitmap(loadedImage);
						}
					}
					
				});
		
		// Each bind attaches a new listener that replaces the old one, so a tap acts on the
		// position bound last.
		item.txtFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// The model and the button change before the request is sent. Neither is reverted
				// when the request fails; only a toast reports the failure.
				if (dataList.get(position).getFid() > 0) {
					dataList.get(position).setFid(0);
					view1.txtFollow.setBackgroundResource(R.drawable.listview_search_follow);
					view1.txtFollow.setText("+ 关注");
					deleteFollow(dataList.get(position).getUserId());//取消关注
				}else if(dataList.get(position).getFid()<=0){
					dataList.get(position).setFid(1);
					view1.txtFollow.setBackgroundResource(R.drawable.listview_search_nofollow);
					view1.txtFollow.setText("已关注");
					addedFollow(dataList.get(position).getUserId());//关注
				}				
	
			}
		});
		
		return convertView;
	}

	/**
	 * Unfollows the given user with a GET to DataLoader.DeleteFollow(), passing fuserid and the
	 * key from CachePref.
	 */
	private void deleteFollow(int fuserid) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("fuserid", fuserid);
		
		String	key = CachePref.getKey();
		
		HttpHelper.httpGetWithParams(DataLoader.DeleteFollow(), key, requestParams, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A Code of 1 counts as success and any other value as failure. A response
					// without Code throws JSONException, which is only printed, so no toast
					// appears.
					int Code = response.getInt("Code");
					
					if (1==Code) {
						Toast.makeText(context, "取消关注", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(context, "取消关注失败", Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(context, "取消关注失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}
			
		});
		
	}

	/**
	 * Follows the given user with a GET to DataLoader.FollowOne(), passing followwho. The response
	 * is handled as in deleteFollow, with Code 1 meaning success.
	 */
	private void addedFollow(int follow) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("followwho", follow);
		String key = CachePref.getKey();
		HttpHelper.httpGetWithParams(DataLoader.FollowOne(), key, requestParams, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("Code");
					
					if (code==1) {
						Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(context, "关注失败", Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(context, "关注失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}
			
		});
		
	}
	/**
	 * 用户自定义列表项视图类
	 * 
	 */
	public class ItemView  { // 自定义控件集合
		private ImageView imageHead;
		private TextView txtNick;
		private TextView txtSign;
		private TextView txtFollow;
		
	}
}
