/*
 * Runs the room's audio/video session on AVModule and keeps it on a good server. The constructor
 * registers a PhoneReceiver and reads the screen size and video containers. startVideo then opens
 * AVModule with the server and room in AVConfig, sends the background bitmap, and adds either the
 * camera input (anchor) or the host's playback output (viewer). setTsIp fills iplist from a
 * comma-separated server list on a background thread; once video starts, a timer pings that list
 * and moves AVModule to another server when loss runs high. Phone calls mute and restore the
 * host's audio through setStatus, and finish closes the session and the phone listener.
 */
package com.zalveren.live.room.module;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import happy.entity.AVConfig;
import com.ZalveRen9158.AVModule;
import com.ZalveRen9158.IAVCallback;
import com.ZalveRen9158.MyVideoIn;
import com.ZalveRen9158.VideoPlay;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.receiver.PhoneReceiver;
import com.zalveren.live.surface.common.Ping;
import happy.util.PixValue;
import happy.util.LogUtil;
import com.zalveren.live.util.Transformation;

import java.net.InetAddress;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoModule implements IAVCallback, PhoneReceiver.PhoneInteraction{
	String TAG = "VideoModule";
	
	boolean m_bStartAV = false;
	BaseActivity activity;
	private AVModule m_avmodule = null;
	private MyVideoIn m_videoIn = null;
	private VideoPlay videoPlay;
	private ViewGroup myVideo;
	private ViewGroup toVideo;
	
	public int sHeight;
	public int sWidth;
	
	Timer timer = new Timer();
	TimerTask task;
	
	/**
	 * Sliding window of the last two up/down loss samples, which isNeedChange averages.
	 */
	List<Integer> upRate = new ArrayList<Integer>();
	List<Integer> downRate = new ArrayList<Integer>();
	
	/**
	 * Average loss limits; exceeding either one triggers a server change.
	 */
	int kDetectiveDownLostRateMax = 10;
	int kDetectiveUpLostRateMax = 15;
	
	List<String> iplist = new ArrayList<String>();

	// Phone 监听注册
	PhoneReceiver phoneReceiver;
	boolean isAnchor;
	Bitmap bitmap;
	private int screenWidth;
	private int screenHeight;
	
	public VideoModule(BaseActivity activity,boolean isAnchor,Bitmap bitmap){
		this.activity = activity;
		this.isAnchor = isAnchor;
		this.bitmap = bitmap;
		registerPhoneReceiver();
		initView();
	}
	
	void initView(){
		LogUtil.verbose(TAG, "initView");
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
		screenHeight = metric.heightPixels;   // 屏幕高度（像素）
		myVideo = (ViewGroup) activity.findViewById(R.id.LiveShow_Video1);
		toVideo = (ViewGroup) activity.findViewById(R.id.LiveShow_Video2);

		AVConfig.isconn = true;
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.liveshow_main);
		Drawable drawable = new BitmapDrawable(bitmap);
		layout.setBackground(drawable);
	}
	
	public void startVideo() {
		LogUtil.verbose(TAG, "startVideo m_bStartAV: " + m_bStartAV);

		// A second call while already started takes the else branch and closes the module instead
		// of restarting it.
		if (!m_bStartAV && StartAV()) {
			// 登录成功------开启摄像头并显示
			m_bStartAV = true;
			startChangeIp();
		} else {
			if (m_avmodule != null) {
				m_avmodule.Close();
			}
			m_avmodule = null;
			m_bStartAV = false;
		}
	}
	
	boolean StartAV() {
		LogUtil.verbose(TAG, "StartAV()");
		m_avmodule = new AVModule(activity);
		boolean result = m_avmodule.Init(AVConfig.m_sIP, AVConfig.m_nPort, AVConfig.m_nRoomID, AVConfig.m_nUserID,
						500, 0, AVConfig.m_nWidth, AVConfig.m_nHeight, 8, 50, 1, 7, 32000, 1, 48000, 16, 1);
		if (!result) {
			LogUtil.verbose("cress is OK", "init failed");
			m_avmodule.Close();
			m_avmodule = null;
			return false;
		} else {
			LogUtil.info(TAG, "m_avmodule init success");
			SetBackground();
			return true;
		}
	}
	
	private void SetBackground(){
		LogUtil.verbose(TAG, "SetBackground");
        // Copies to RGB_565 so each pixel is one short, then splits each into two bytes, low byte
        // first; for example 0xF81F becomes 0x1F then 0xF8.
        Bitmap mRGB565Bitmap = bitmap.copy(android.graphics.Bitmap.Config.RGB_565, false);
        int mBitmapSize = mRGB565Bitmap.getWidth() * mRGB565Bitmap.getHeight();
        ShortBuffer mBuf = ShortBuffer.allocate(mBitmapSize);
        short[] shortPixels = mBuf.array();
        byte[] bytePixels = new byte[shortPixels.length * 2];
        mRGB565Bitmap.copyPixelsToBuffer(mBuf);
        for (int i = 0; i < shortPixels.length; ++i) {  
              bytePixels[i*2] = (byte)(shortPixels[i] >> 0);
              bytePixels[i*2 + 1] = (byte)(shortPixels[i] >> 8);
        } 
        m_avmodule.SetBitmap(bytePixels);
        // Inserting the stream is the last step of StartAV, after the module is initialized and
        // the bitmap is set.
        InsertInput();
	}
	
	private void InsertInput() {
		LogUtil.verbose(TAG, "InsertInput");
		if (isAnchor) {// 插videoin
			m_avmodule.InsertInput(true);
			m_videoIn = new MyVideoIn();
			m_videoIn.SetAVModule(m_avmodule);
			m_videoIn.InitCamera(activity, myVideo, AVConfig.m_nHeight, AVConfig.m_nWidth);
			m_videoIn.ChangeCameraSize(PixValue.dip.valueOf(screenWidth), PixValue.dip.valueOf(screenHeight));
		} else {// 插videoout
			// Viewers play the host's stream (AVConfig.peerid) in toVideo, sized to the full
			// screen in pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			videoPlay = m_avmodule.InsertOutput(AVConfig.peerid, toVideo, params);
			videoPlay.SetPlayRect();
		}
	}
	
	public void closeVideo() {
		LogUtil.verbose(TAG, "closeVideo");
		try {
			// Only a started session is torn down; m_videoIn is set only on the anchor path, hence
			// its null check.
			if (m_bStartAV) {
				m_avmodule.DeleteInput();
				m_avmodule.Close();
				m_avmodule.SetInputAudioStatus(0);
				m_avmodule.DeleteOutput(AVConfig.peerid);
				if (m_videoIn != null) {
					m_videoIn.CloseCamera();
				}
				m_avmodule = null;
				m_bStartAV = false;
			}
		} catch (Exception E) {
		}
	}

	public void finish(){
		LogUtil.verbose(TAG, "finish");
		closeVideo();
		bitmap = null;
		if(phoneReceiver != null){
			phoneReceiver.cancelPhoneListener();
		}
	}
	
	@Override
	public void OnAudioOtherData(byte[] data) {
		LogUtil.verbose(TAG, "OnAudioOtherData");
	}

	void registerPhoneReceiver(){
		LogUtil.verbose(TAG, "registerPhoneReceiver");
		phoneReceiver = new PhoneReceiver(activity, this);
		phoneReceiver.registerPhoneListener();
	}
	
	@Override
	public void setStatus(int status) {
		LogUtil.verbose(TAG, "setStatus status : " + status);
		// Status 1 (call answered) mutes the host's audio with 0; status 2 (call ended) restores
		// it with 1. Before startVideo succeeds, m_avmodule is null and both are ignored.
		switch (status) {
			case 1:
				LogUtil.error(TAG, "来电话");
				if(m_avmodule != null){
					m_avmodule.SetAudioStatus(AVConfig.peerid, 0);
				}
				break;
			case 2:
				LogUtil.error(TAG, "挂电话");
				if(m_avmodule != null){
					m_avmodule.SetAudioStatus(AVConfig.peerid, 1);
				}
				break;
		}
	}
	
	public void setTsIp(final String ipString){
		LogUtil.verbose(TAG, "setTsIp ipString : " + ipString);
		if(TextUtils.isEmpty(ipString)){
			LogUtil.error(TAG, "setTsIp :  ipString is null");
			return;
		}
		String[] ip = ipString.split(",");
		if(ip == null || TextUtils.isEmpty(ip[0])){
			LogUtil.error(TAG, "setTsIp : ipString data error");
			return;
		}
		// DNS lookups block, so the list is built off the calling thread; startChangeIp sees only
		// the entries added by the time it runs.
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < ip.length; i++) {
					if (ip[i].length() < 5) {
						continue;
					}
					if (ip[i].contains("com") || ip[i].contains("www")
							|| ip[i].contains("cn")) {
						try {
							InetAddress[] newips = InetAddress.getAllByName(ip[i]);
							// The first resolved address of a host name also becomes the current
							// server.
							AVConfig.m_sIP = newips[0].getHostAddress();
							for (InetAddress newip : newips) {
								iplist.add(newip.getHostAddress());
							}
						} catch (Exception e) {
							LogUtil.logException(e);
						}
					} else {
						iplist.add(ip[i]);
					}
				}
			}
		}).start();
	}
	
	void startChangeIp() {
		LogUtil.verbose(TAG, "startChangeIp");
		// With an empty list no timer is scheduled, so server changes happen only if setTsIp has
		// added addresses before video starts.
		if(iplist.isEmpty()){
			LogUtil.error(TAG, "startChangeIp :  iplist is empty");
			return;
		}
		task = new TimerTask() {
			@Override
			public void run() { // 30秒自动调用一次
				LogUtil.verbose(TAG, "startChangeIp task run");
				Ping ping = new Ping(iplist);
				ping.startPing();
				if (m_avmodule != null) {
					int rate = m_avmodule.GetNetRate();
					if (isNeedChange(rate)) {
						// ping.getNumber supplies the candidate server. It is applied only when it
						// differs from the current one, and AVConfig.m_sIP is updated so the next
						// run compares against it.
						String newip = ping.getNumber();
						LogUtil.error("NeedChange(rate)", newip);

						if (!TextUtils.equals(newip, AVConfig.m_sIP)) {
							m_avmodule.SetBaseInfo(newip, AVConfig.m_nPort,
									AVConfig.m_nRoomID, AVConfig.m_nUserID,
									500);
							AVConfig.m_sIP = newip;
						}
					}
				}
				System.gc();
			}
			
			private boolean isNeedChange(int value) {
				// Bytes 0 and 1 of the converted rate are read as up and down loss.
				byte[] rate = Transformation.intToBytes2(value);
				int upLostRate = rate[0];
				int downLostRate = rate[1];

				// Keeps at most two samples: once full, the oldest is dropped before each new one
				// is added.
				if (upRate.size() < 2) {
					upRate.add(upLostRate);
					downRate.add(downLostRate);
				}
				else{
					upRate.remove(0);
					downRate.remove(0);
					upRate.add(upLostRate);
					downRate.add(downLostRate);
				}
				int upcount = 0;
				int downcount = 0;
				for (int i = 0; i < upRate.size(); i++) {
					upcount += upRate.get(i);
				}
				for (int i = 0; i < downRate.size(); i++) {
					downcount += downRate.get(i);
				}
				// Integer averages of the window; for up samples 10 and 22 the average is 16,
				// which is above 15, so a change is needed.
				int upAverage = (int) (upcount / upRate.size());
				int downAverage = (int) (downcount / downRate.size());
				Log.e("upAverage:downAverage", upAverage+":"+downAverage);
				if (upAverage > kDetectiveUpLostRateMax || downAverage > kDetectiveDownLostRateMax) {
					return true;
				}
				return false;
			}
		};
		// First run after 1 second, then every 30 seconds.
		timer.schedule(task, 1 * 1000, 30 * 1000);
	}
	
	void stopChangeIp(){
		try{
			// Stops the periodic check; a cancelled Timer takes no further tasks.
			timer.cancel();
			task = null;
			timer = null;
		}catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
