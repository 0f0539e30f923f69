package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nineoldandroids.animation.AnimatorSet;

import image.loader.lib.core.ImageLoader2;
import happy.dialog.LineSelectDialog;
import happy.dialog.GiftMessageDialog;
import happy.entity.ActiveEntity;
import happy.entity.LiveInfoBean;
import happy.entity.UserInfo;
import happy.socket.SessionState;
import happy.socket.GiftItem;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.util.LogUtil;
import happy.view.NewLiveShowFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak" })
public class LiveShowActivity extends BaseActivity {
	// Vertical directions are positive and horizontal ones negative, so the sign alone tells the
	// axis.
	static final int MOVE_DIRECTION_DOWN = 2;
	static final int MOVE_DIRECTION_LEFT = -1;
	static final int MOVE_DIRECTION_RIGHT = -2;
	static final int MOVE_DIRECTION_UP = 1;
	private static final String TAG = "LiveShowActivity";
	static final HashMap<Character, Integer> numMap = new HashMap<Character, Integer>();
	private BasePlayerFragment mVideoFragment;
	private View mVideoLayout;
	private Timer m_Timer;
	private TimerTask m_TimerTask = null;
	private boolean m_bLinked = false;
	private int reconnectCount = 0;
	boolean isfristInit = true;
	TextView vMoveUsername;
	TextView vMoveContent;
	ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public happy.socket.RoomSocket m_Socket = null;
	private AnimatorSet animSetTwo = new AnimatorSet();
	private AnimatorSet animSet = new AnimatorSet();
	// The synchronized wrapper guards single calls only; iterating this list still needs a manual
	// lock on it.
	private List<SessionState> animFont = Collections
			.synchronizedList(new ArrayList<SessionState>());

	public RelativeLayout mainLayout;
	public RelativeLayout mainrRelativeLayout;
	// 全局效果,动画集合
	private AnimatorSet animSetWorld = new AnimatorSet();
	private List<GiftItem> giftWorld = new ArrayList<GiftItem>();
	private GiftItem jiehuItem;
	TextView kingname;
	LiveInfoBean nextLiveInfo;
	Drawable oneDrawable;
	Drawable firstDrawable;
	happy.view.LiveMorePopup moreFactory;
	private View moblineView;
	View loadingView;
	PopupWindow giftwindows;
	PopupWindow kingwindows;
	private boolean isFirstInRoom = true;
	// 是否隐身
	public boolean isYinShen = false;
	int Effectid;
	int EffectNum;
	public int AchorNum;

	Bitmap loadedNextImage;

	LiveInfoBean nextImageBean;
	private ImageView nextAnchorImage;

	File cocosdir;
	int DisplayTime = 2000;
	String VideoIP;
	private Animation animation;
	private LayoutAnimationController controller;
	MediaPlayer mediaPlayer;
	public boolean isMusicOpen;
	int offsetY;
	int tempDistance;
	long touchTime;
	LineSelectDialog lineDialog;
	/** 输入用户名搜索用户 **/
	SearchUserDialog searchUserDialog;
	GiftMessageDialog zyDialog;
	public NewLiveShowFactory factory;
	private Handler workHandler;
	private HandlerThread workThread;

	public boolean isShowHome = false;
	private int homeAnchorNum = 0;
	public happy.view.AnchorListAdapter2 homeAchorAdapter = null;
	public Map<String, UserInfo> homeAchorMap = new HashMap<String, UserInfo>();
	public List<UserInfo> homeAchorList = new ArrayList<UserInfo>();
	// Static, so the value is shared by every instance of this activity and outlives each one.
	public static boolean isAnchor = true;
	/** 登陆房间成功 **/
	private boolean isLoginRoomSuccess = false;

	/** 下麦的主播ID */
	private int downMicAchorId = 0;

	boolean EXCEPTION_LEAVE = false;
	private Drawable headImage = null;
	public List<ActiveEntity> activeList = new ArrayList<ActiveEntity>();
	private happy.view.ShowFloatingView showFloatingView = null;
	public happy.view.RoomRankView roomFrRankView = null;
	public UserInfo secretOne = new UserInfo();
	public UserInfo myInfo = new UserInfo();

	private LivePkController pkWatcherHelper;

	private boolean isAnchorLeave = false;

	/** Sends the leave tip when the user leaves via home, recent apps, lock or assist. */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// These strings must match the values the system puts in the "reason" extra of
		// ACTION_CLOSE_SYSTEM_DIALOGS; a mismatch silently stops the tip.
		private String LOG_TAG = "HomeReceiver";
		private String SYSTEM_DIALOG_REASON_KEY = "reason";
		private String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This broadcast is also sent when dialogs close for other reasons, so the reason
			// check below filters it down to the four listed here.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				LogUtil.debug(LOG_TAG, "reason: " + reason);
				// The constant is on the left of each equals, so a missing "reason" extra gives
				// null and matches nothing instead of throwing.
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
						|| SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)
						|| SYSTEM_DIALOG_REASON_LOCK.equals(reason)
						|| SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {

					// All four reasons send the same tip with argument 0.
					LiveShowActivity.this.sendHostLeaveOrBackTip(0);

				}
			}
		}
	};

}
