/*
 * Android service that holds a socket's streams, a send thread and a receive thread, plus
 * heartbeat and poll timers. onStartCommand turns intents carrying the app action into Messages
 * for a main-looper handler. Received beans go out as broadcasts limited to this package.
 * disconnect closes the streams, interrupts the threads, cancels the timers and builds fresh
 * thread objects.
 */
package com.zalveren.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalveren.live.surface.dao.RoomReceiveBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service 
{
	Socket socket = null;

	/**
	 * MessageHandler is bound to the main looper, so every command from onStartCommand is handled
	 * on the main thread.
	 */
	Handler handler = new MessageHandler(this, Looper.getMainLooper());

	public InputStream inputStream = null;

	/**
	 * Static, so the one stream is shared by every instance and class-level code.
	 */
	public static OutputStream outputStream = null;

	Thread sendThread;//发送命令

	Thread receiveThread;//接收数据线

	byte[] receiveBuffer;

	/**
	 * disconnect interrupts the send thread when this is false and then sets it back to true.
	 */
	boolean sendRunning = true;

	boolean receiveRunning = false;

	Timer heartbeatTimer, pollTimer;//心跳计时器,轮询计时器

	TimerTask heartbeatTask, pollTask;//心跳,轮询任务

	int retryIntervalSeconds = 30;

	/** 初始化加入服务器线程 */
	private void initThreads()
	{
		//接收数据线
		receiveThread = new Thread(new ReceiveTask(this));
		//发送命令
		sendThread = new Thread(new SendTask(this));
	}

	/** 启动心跳和轮询计时器 */
	void startTimers()
	{
		heartbeatTimer = new Timer();
		pollTimer = new Timer();
		heartbeatTask = new HeartbeatTask(this);
		pollTask = new PollTask(this);
		try
		{
			// Heartbeat first runs after 1 s and then every 10 s; poll first runs after 1 s and
			// then every second.
			heartbeatTimer.schedule(heartbeatTask, 1000L, 10000L);
			pollTimer.schedule(pollTask, 1000L, 1000L);
		}
		catch (Exception e)
		{
		}
	}

	/** 创建后 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The thread objects are built here but not started.
		initThreads();
	}

	/** 服务句柄 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	/** 转发发送命令 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(intent != null)
		{
			// msg.what defaults to 0 and msg.obj is null when the extras are absent.
			if ("com.zalveren.live".equals(intent.getAction())) 
			{
				Message msg = new Message();
				msg.what = intent.getIntExtra("msg.what", 0);
				msg.obj = intent.getByteArrayExtra("msg.send");
				Log.e("发送", msg.what + "");
				handler.sendMessage(msg);
			}
		}
		
		// If the service is killed, the system restarts it and redelivers the last intent, so a
		// command can be handled twice.
		return Service.START_REDELIVER_INTENT;
	}

	/** 销毁时断开 */
	@Override
	public void onDestroy()
	{
		disconnect();
		super.onDestroy();
	}

	/** 断开服务器连接 */
	public final void disconnect()
	{
		//断开网络
		if (socket != null&& socket.isConnected()) 
		{
			try 
			{
				inputStream.close();
				outputStream.close();
				socket.close();
				socket = null;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			//接收数据线
			if (receiveRunning) 
			{
				receiveThread.interrupt();
				receiveThread = null;
				receiveRunning = false;
			}
			//发送命令
			if (!sendRunning) 
			{
				sendThread.interrupt();
				sendRunning = true;
				sendThread = null;
			}

			// Both timers must be non-null for either one to be cancelled.
			if(heartbeatTimer != null && pollTimer != null)
			{
				heartbeatTimer.cancel();
				pollTimer.cancel();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		try 
		{
			// This block runs whatever the flags were. If sendThread is already null, the
			// NullPointerException is caught and printed.
			sendRunning = true;
			sendThread.interrupt();
			sendThread = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		heartbeatTimer = pollTimer = null;
		// A Java Thread cannot be started twice, so new unstarted thread objects replace the
		// interrupted ones.
		initThreads();
	}

	/**
	 * 广播接收消息
	 * @param roomReceiveBean 收到的消息
	 */
	protected final void broadcastMessage(RoomReceiveBean roomReceiveBean)
	{
		Intent intent = new Intent();
		intent.setAction("liveshow.acticity.action.MSG");
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		Bundle bund = new Bundle();
		bund.putSerializable("roomReceiveBean", roomReceiveBean);
		intent.putExtras(bund);
		sendBroadcast(intent);
	}

	/**
	 * 发送命令
	 */
	protected final void sendBytes(byte[] message)
	{
		//发送给服务器数据
		if (outputStream != null) 
		{
			try 
			{
				outputStream.write(message);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// A failed write only rebuilds the thread objects; it does not reconnect or start
				// them.
				initThreads();
			}
		}
	}

}
