/*
 * Stores every setting needed to build one system notification: click intent, texts, optional
 * custom layout, time, flag bits, defaults, icons and the context. It does not build the
 * notification itself. Three static factories fill presets, and each sets the flag bits and the
 * onGoing and autoCancel booleans together, one dismissable and one with custom views and one
 * persistent. The setters change each value on its own.
 */
package happy.entity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.zalveren.live.R;

public class NotificationConfig {

	/** 点击通知触发的事件 **/
	private PendingIntent mPendingIntent;
	/** 标题 **/
	private String contentTitle;
	/** 内容 **/
	private String contentText;
	/** 标签 **/
	private String tickerText;
	/** 自定义布局，default为null **/
	private RemoteViews mRemoteViews;
	/** default为系统当前时间 **/
	private long when;
	/** 通知标志位 **/
	private int flags;
	/** 是否自动取消 **/
	private boolean autoCancel;
	/** 是否是持续的，default为false **/
	private boolean onGoing;
	/** 灯、声音、震动等均使用默认值，defatult为Notification.DEFAULT_ALL **/
	private int defaults;
	/** 图标，default为R.drawable.ic_noti **/
	private int icon;
	/** default为R.drawable.ic_notification **/
	private Bitmap bigIconbitmap;
	/** 传入的Context **/
	private Context mCtx;

	/**
	 * The auto-cancel preset. The flags start at 0 on a new object, so the result has
	 * FLAG_AUTO_CANCEL on and FLAG_ONGOING_EVENT off. The ticker is the fixed text "新消息", and no
	 * custom layout is set.
	 */
	public static NotificationConfig getDefault(Context mCtx,PendingIntent mPendingIntent, String contentTitle,String contentText) {
		NotificationConfig mNtfConfig = new NotificationConfig();
		mNtfConfig.mCtx = mCtx;
		mNtfConfig.onGoing = false;
		mNtfConfig.flags |= Notification.FLAG_AUTO_CANCEL;
		mNtfConfig.flags &= ~Notification.FLAG_ONGOING_EVENT;
		mNtfConfig.defaults |= Notification.DEFAULT_ALL;
		mNtfConfig.icon = R.drawable.ic_noti;
		// Decodes a new Bitmap from resources on every call, so mCtx must be non-null.
		mNtfConfig.bigIconbitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.ic_notification);
		mNtfConfig.autoCancel = true;
		mNtfConfig.when = System.currentTimeMillis();
		mNtfConfig.mPendingIntent = mPendingIntent;
		mNtfConfig.tickerText = "新消息";
		mNtfConfig.contentTitle = contentTitle;
		mNtfConfig.contentText = contentText;
		return mNtfConfig;
	}

	/**
	 * The same preset as the four-argument getDefault, but it also stores the custom RemoteViews
	 * layout.
	 */
	public static NotificationConfig getDefault(Context mCtx,PendingIntent mPendingIntent, RemoteViews mRemoteViews, String contentTitle,String contentText) {
		NotificationConfig mNtfConfig = new NotificationConfig();
		mNtfConfig.mCtx = mCtx;
		mNtfConfig.onGoing = false;
		mNtfConfig.flags |= Notification.FLAG_AUTO_CANCEL;
		mNtfConfig.flags &= ~Notification.FLAG_ONGOING_EVENT;
		mNtfConfig.defaults |= Notification.DEFAULT_ALL;
		mNtfConfig.icon = R.drawable.ic_noti;
		mNtfConfig.autoCancel = true;
		mNtfConfig.when = System.currentTimeMillis();
		mNtfConfig.bigIconbitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.ic_notification);
		mNtfConfig.mPendingIntent = mPendingIntent;
		mNtfConfig.tickerText = "新消息";
		mNtfConfig.mRemoteViews = mRemoteViews;
		mNtfConfig.contentTitle = contentTitle;
		mNtfConfig.contentText = contentText;
		return mNtfConfig;
	}
	
	/**
	 * The persistent preset: FLAG_ONGOING_EVENT and FLAG_NO_CLEAR are set, auto-cancel is off, the
	 * ticker is empty and no custom layout is set.
	 */
	public static NotificationConfig getDefaultOnGoing(Context mCtx,PendingIntent mPendingIntent, String contentTitle,String contentText) {
		NotificationConfig mNtfConfig = new NotificationConfig();
		mNtfConfig.mCtx = mCtx;
		mNtfConfig.onGoing = true;
		mNtfConfig.flags |= Notification.FLAG_ONGOING_EVENT;
		mNtfConfig.flags |= Notification.FLAG_NO_CLEAR;
		mNtfConfig.defaults |= Notification.DEFAULT_ALL;
		mNtfConfig.icon = R.drawable.ic_noti;
		mNtfConfig.autoCancel = false;
		mNtfConfig.when = System.currentTimeMillis();
		mNtfConfig.bigIconbitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.ic_notification);
		mNtfConfig.mPendingIntent = mPendingIntent;
		mNtfConfig.tickerText = "";
		mNtfConfig.contentTitle = contentTitle;
		mNtfConfig.contentText = contentText;
		return mNtfConfig;
	}

	public Bitmap getBigIconbitmap() {
		return bigIconbitmap;
	}

	public String getContentText() {
		return contentText;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public int getDefaults() {
		return defaults;
	}

	public int getFlags() {
		return flags;
	}

	public int getIcon() {
		return icon;
	}

	public String getTickerText() {
		return tickerText;
	}

	public long getWhen() {
		return when;
	}

	public Context getmCtx() {
		return mCtx;
	}
	
	public PendingIntent getmPendingIntent() {
		return mPendingIntent;
	}

	public RemoteViews getmRemoteViews() {
		return mRemoteViews;
	}
	
	public boolean isAutoCancel() {
		return autoCancel;
	}
	
	public boolean isOnGoing() {
		return onGoing;
	}
	
	/**
	 * Changes only the boolean. The flags bitmask keeps whatever FLAG_AUTO_CANCEL bit it had.
	 */
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}
	
	public void setBigIconbitmap(Bitmap bigIconbitmap) {
		this.bigIconbitmap = bigIconbitmap;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	/**
	 * Replaces the whole defaults mask set by the factory.
	 */
	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}

	/**
	 * Replaces the whole mask, so the bits chosen by a factory are lost unless they are included
	 * again.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Changes only the boolean. The FLAG_ONGOING_EVENT and FLAG_NO_CLEAR bits stay as they were.
	 */
	public void setOnGoing(boolean onGoing) {
		this.onGoing = onGoing;
	}

	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	public void setWhen(long when) {
		this.when = when;
	}
	/**
	 * The factories use this context to decode the big icon. Replacing it later does not reload
	 * the bitmap already stored.
	 */
	public void setmCtx(Context mCtx) {
		this.mCtx = mCtx;
	}
	
	public void setmPendingIntent(PendingIntent mPendingIntent) {
		this.mPendingIntent = mPendingIntent;
	}
	
	public void setmRemoteViews(RemoteViews mRemoteViews) {
		this.mRemoteViews = mRemoteViews;
	}
	
	
	
}
