/*
 * Lists MusicItemInfo entries with a title, a singer, an mm:ss duration and a download or play
 * button, asking FileService for each track's status by its download path. The button's tag is
 * PROCESSING (1) when the status is 2 and 2 otherwise. onClick passes the item and its position to
 * the UpdateCallback only when the tag is not PROCESSING, so only tracks without status 2 start a
 * download. The progress bar is reset and hidden on every bind.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveren.live.R;
import com.zalveren.live.net.download.DownloadPathUtil;
import com.zalveren.live.net.download.FileService;
import com.zalveren.live.readpool.UpdateCallback;
import com.zalveren.live.surface.dao.MusicItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MusicAdapter extends BaseAdapter
{
	/**
	 * The only tag value onClick checks; a button tagged with it ignores taps.
	 */
	private static final int PROCESSING=1;
	private static final int FAILURE=-1;
	
	/**
	 * May be null, in which case taps do nothing.
	 */
	private UpdateCallback updateCallback;
	LayoutInflater infater = null;
	private Context mContext;
	List<MusicItemInfo> musiclist;
	FileService fileService;
	
	public static class ViewHolder
	{
		TextView name;
		TextView singer;
		TextView time;
		public  Button downbtn;
		public  ProgressBar probar;
	}

	public MusicAdapter(Context mcontext, List<MusicItemInfo> musiclist)
	{
		infater = LayoutInflater.from(mcontext);
		mContext = mcontext;
		this.musiclist=musiclist;
		fileService=new FileService(mcontext);
	}
	
	public UpdateCallback getUpdateCallback() {
		return updateCallback;
	}

	public void setUpdateCallback(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}

	@Override
	public int getCount()
	{
		return musiclist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return musiclist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final MusicItemInfo info = musiclist.get(position);
		ViewHolder hold;
		if(convertView==null){
			hold=new ViewHolder();
			convertView=infater.inflate(R.layout.list_music, parent,false);
			hold.name = (TextView) convertView.findViewById(R.id.music_name);
			hold.singer = (TextView) convertView.findViewById(R.id.music_author);
			hold.time = (TextView) convertView.findViewById(R.id.music_time);
			hold.downbtn=(Button) convertView.findViewById(R.id.music_download);
			hold.probar=(ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(hold);
		}
		else{
			hold=(ViewHolder) convertView.getTag();
		}
		String path=DownloadPathUtil.getDownloadPath(info);
		// Queried on every getView call, so a status change shows the next time the row is bound.
		int status=fileService.getStatus(path);
		
		// status 2: file already downloaded
		if(status==2){
			hold.downbtn.setBackgroundResource(R.drawable.play);
			// Tag 1 makes taps on a downloaded track do nothing.
			hold.downbtn.setTag(PROCESSING);
		}else{
			hold.downbtn.setBackgroundResource(R.drawable.download);
			// Tag 2 is anything but PROCESSING, so a tap here starts the download through the
			// callback.
			hold.downbtn.setTag(2);
		}
		
		// Reset on every bind, because a recycled row could otherwise show another track's
		// progress.
		hold.probar.setProgress(0);
		hold.probar.setVisibility(View.GONE);
		hold.name.setText(info.getStitle());
		hold.singer.setText(info.getSsinger());
		String time=getFormatedDateTime("mm:ss",info.getSduration());
		hold.time.setText(time);
		hold.downbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is always set above before this listener can run, so unboxing it cannot
				// hit null.
				if((Integer)v.getTag()!=PROCESSING){
					if(updateCallback !=null ){
						updateCallback.startProgress(info,position);
					}
					
				}
			}
		});
		return convertView;
	}

	/**
	 * Treats dateTime as seconds and formats it as time since the epoch. For example, 225 becomes
	 * 225000 ms, which gives "03:45" with "mm:ss". Durations of an hour or more wrap, so 3725
	 * gives "02:05". The int product overflows above 2147483 seconds, and UTC is used as the
	 * time zone.
	 */
	public String getFormatedDateTime(String pattern, int dateTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		// Without UTC, the device's zone offset would enter the result; a +5:30 zone, for example,
		// would add 30 to the minutes.
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sDateFormat.format(new Date(dateTime * 1000 + 0));
	}

}
