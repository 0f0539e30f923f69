/*
 * Drives the overlay of a live-show screen: it inflates the chat bar, toolbar, gift banners and
 * danmu views into the activity's main layout, and handles their clicks. Chat, gag, manager and
 * user-list requests are encoded by SocketDataLoader and handed to MessageService as intents.
 * Gifts and danmu go out as HTTP requests, and the crystal counters are updated from the reply.
 * Incoming events reach the UI through mHandler on the main looper: what 5 and 6 append to the
 * chat and system lists, 12 shows a gift banner, and 3 plays the entrance animation. A background
 * thread drains the queue of unfinished gift banners every 500 ms, and the constructor must run
 * initview before initAnima, which uses the danmu container.
 */
package com.zalveren.live.surface.factory;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import happy.entity.AVConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.dialog.CommonDialog;
import com.zalveren.live.dialog.InviteSpeakDialog;
import com.zalveren.live.dialog.PersonalInfoDialog;
import com.zalveren.live.net.DataLoader;
import happy.util.HttpHelper;
import com.zalveren.live.net.SocketDataLoader;
import com.zalveren.live.readpool.UserClickCallback;
import com.zalveren.live.service.MessageService;
import com.zalveren.live.surface.CrystalDrawActivity;
import com.zalveren.live.surface.LiveShowActivity;
import com.zalveren.live.surface.OtherPersonActivity;
import com.zalveren.live.surface.adapter.ChatContentAdapter;
import com.zalveren.live.surface.adapter.HandImageAdapter;
import com.zalveren.live.surface.common.ChatContentShowType;
import com.zalveren.live.surface.common.DensityUtils;
import com.zalveren.live.surface.common.GetNewUrl;
import com.zalveren.live.surface.common.GiftCommon;
import com.zalveren.live.surface.common.InputHelper;
import happy.util.PixValue;
import com.zalveren.live.surface.common.RoomConfig;
import happy.util.ToastUtil;
import com.zalveren.live.surface.common.UserList;
import com.zalveren.live.surface.dao.ChatContentBean;
import com.zalveren.live.surface.dao.GiftItemNumber;
import com.zalveren.live.surface.dao.ProtoBufferBean;
import com.zalveren.live.surface.dao.SendGiftBean;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.favor.Favorlayout;
import happy.view.CircularImage;
import com.zalveren.live.surface.view.HorizontalListView;
import com.zalveren.live.surface.view.NewNormalDanmu;
import com.zalveren.live.surface.view.RiseNumberTextView;
import com.zalveren.live.surface.view.ScrollCallBack;
import com.zalveren.net.google.protoc.RoomInfoReqProto;
import com.zalveren.net.google.protoc.RoomInfoReqProto.MsgUserinfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto.SendType;
import com.zalveren.net.google.protoc.RoomInfoReqProto.eEnterType;
import com.zalveren.net.google.protoc.RoomInfoReqProto.eResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one LiveShowActivity, but several views and the user's crystal balance are
 * static fields, so they are shared by every instance of this class.
 */
@SuppressWarnings("deprecation")
public class LiveShowFactory implements View.OnClickListener {
	LayoutInflater inflater;
	View view;
	LinearLayout.LayoutParams leftParams;
	public EditText editTxt;
	Button msgBtn, sbmitBtn, giftBtn, backbtn, setBtn;
	public static ImageView giftshow;
	public static Button shareBtn;
	TextView livenumberTxt, peercrystal;
	RelativeLayout toolbarRl, textbarRl;
	ListView chatListview, systemListview;
	private ToggleButton DanmuBtn;
	HorizontalListView hListView;
	/**
	 * The owning activity; its sWidth, sHeight, mainLayout and mIsKeyboardShow fields are read
	 * directly here.
	 */
	LiveShowActivity context;
	HandImageAdapter handimageadapter;
	public long peergetcrystal;
	CircularImage peerimage;
	CircularImage headimage;
	View headerView;
	LinearLayout l;
	long nowTime;
	PersonalInfoDialog personalInfoDialog;
	ShareDialogFactory sharefactory;
	ReportFactory reportfactory;
	NewGiftDialogFactory newfactory;
	CommonDialog commonDialog;
	ImageView animationIV;// 进场动画
	Thread queThread;
	private AnimationDrawable animationDrawable;
	AnimationSet upset;// 礼物，普通 滑进滑出曲线
	private RelativeLayout container;// 普通弹幕
	private int danmuHeight;// 普通弹幕高度
	private int count;// 行数
	AnimationSet set = new AnimationSet(true);// 进场动画曲线及缩放曲线
	ChatContentAdapter chatAdapter, systemAdapter;
	int talktype = 0;
	private int touid = 0;
	boolean isCommonMsg = true;
	List<ChatContentBean> chatlist = new ArrayList<ChatContentBean>();
	List<ChatContentBean> systemlist = new ArrayList<ChatContentBean>();
	/**
	 * Maps each danmu lane index, 0 to count-1, to whether it is busy. SendDanmu sets a lane true
	 * when it places a danmu there, and the danmu's clearPosition callback sets it false again.
	 */
	private HashMap<Integer, Boolean> sendPosition;
	public SparseArray<GiftItemNumber> usergiftnumber = null;
	GiftItemNumber giftItemNumber;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;
	final Semaphore semp = new Semaphore(1);
	private Paint paint;
	private Random random = new Random();

	/**
	 * Toggled by DanmuBtn. When true, the submit button sends the text through the paid speaker
	 * HTTP request instead of a socket chat message.
	 */
	private Boolean isSendDanMu = false;

	/**
	 * runableList, viewList and textviewlist are parallel lists indexed by banner slot, with entry
	 * 0 the older banner. addGiftView and the removal runnable add or remove the same index in all
	 * three, so their sizes stay equal.
	 */
	List<Runnable> runableList;
	List<View> viewList;
	List<RiseNumberTextView> textviewlist;
	/**
	 * Concurrent because showMultiGift fills it on the main thread while queThread polls it.
	 */
	Queue<SendGiftBean> queue = new ConcurrentLinkedQueue<SendGiftBean>();
	/**
	 * Marks queThread as started, so showMultiGift never calls start twice on the same Thread.
	 */
	boolean isRun = false;
	int locationy = 0;
	final Semaphore semp1 = new Semaphore(1);
	final Semaphore semp2 = new Semaphore(1);
	private LayoutTransition mTransitioner;
	/**
	 * Shrinks from 6x to 1x about the view centre; initview sets its 500 ms duration and
	 * fill-after.
	 */
	final ScaleAnimation animation = new ScaleAnimation(6.0f,

	1.0f, 6.0f, 1.0f,

	Animation.RELATIVE_TO_SELF, 0.5f,

	Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * exec2 runs showGifGift tasks. Its cached pool gives each call a thread, and semp2 makes
	 * those threads take turns.
	 */
	ExecutorService exec2 = Executors.newCachedThreadPool();
	ExecutorService exec1 = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper so the gift worker, the entrance task and socket callbacks can all
	 * post view changes safely to the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: {

				ChatContentBean bean = (ChatContentBean) msg.obj;
				chatlist.add(bean);
				// The adapter is created and bound on the first chat message only; later messages
				// reuse it and just notify.
				if (chatAdapter == null) {
					chatAdapter = new ChatContentAdapter(context, chatlist);
					chatAdapter
							.UserClickCallback(new UserClickCallback() {

								@Override
								public void UserClick(int uid) {
									showPersonalInfoDialog(uid);
								}
							});
					chatListview.setAdapter(chatAdapter);
				}
				// Adding and then trimming once keeps at most 80 rows. For example, the 81st
				// message pushes the list to 81, and entry 0, the oldest, is removed.
				if (chatlist.size() > 80) {
					chatlist.remove(0);
				}
				chatAdapter.notifyDataSetChanged();
				// 130 exceeds both list caps (80 and 40), so the selection always points at or
				// past the newest row.
				chatListview.setSelection(130);

				break;
			}
			case 6: {

				ChatContentBean systembean = (ChatContentBean) msg.obj;
				systemlist.add(systembean);
				if (systemAdapter == null) {
					systemAdapter = new ChatContentAdapter(context, systemlist);
					systemAdapter
							.UserClickCallback(new UserClickCallback() {
								@Override
								public void UserClick(int uid) {
									showPersonalInfoDialog(uid);
								}
							});
					systemListview.setAdapter(systemAdapter);
				}
				// The system list is capped the same way, but at 40 rows.
				if (systemlist.size() > 40) {
					systemlist.remove(0);
				}
				systemAdapter.notifyDataSetChanged();
				systemListview.setSelection(130);

				break;
			}
			case 12:// 增加礼物，若已经有2个礼物卡主，移除第一个，再添加
			{
				SendGiftBean sendbean = (SendGiftBean) msg.obj;
				addGiftView(sendbean);
				break;
			}
			// Posted by showGifGift. It shows the overlay image, starts its frame animation and
			// runs the scale, move and fade set built in initAnima.
			case 3: {
				animationIV.setVisibility(View.VISIBLE);
				animationIV.setImageResource(R.drawable.animation1);
				animationDrawable = (AnimationDrawable) animationIV
						.getDrawable();
				animationDrawable.start();
				animationIV.startAnimation(set);
				break;
			}

			default:
				break;
			}
		}
	};

	public static TextView giftNum;
	TextView giftusername, giftcontent, giftnumber;
	public static long mycrystal;
	public static LinearLayout giftshow_ll;
	public static CircularImage giftheadimg;
	ImageView giftimag;

	public static TextView myCrystal;

	/**
	 * Call order matters: initview fills container and the view fields that initAnima uses.
	 * initThread only builds the gift worker; showMultiGift starts it on first use.
	 */
	public LiveShowFactory(LiveShowActivity context) {
		this.context = context;
		inflater = context.getLayoutInflater();
		imageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead)
				.cacheInMemory(true).cacheOnDisc(true).build();
		usergiftnumber = new SparseArray<GiftItemNumber>();
		runableList = new ArrayList<Runnable>();
		viewList = new ArrayList<View>();
		textviewlist = new ArrayList<RiseNumberTextView>();
		initview();
		initAnima();
		initThread();
	}

	/**
	 * The worker is built here but not started. Each loop polls at most one bean, posts it as what
	 * 12 and sleeps 500 ms, so queued banners appear at most twice a second. An interrupt, even
	 * one that arrives between sleeps, makes the next sleep throw and ends the loop.
	 */
	private void initThread() {
		queThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					isRun = true;
					try {
						if (queue.size() > 0) {
							SendGiftBean bean = queue.poll();
							Message message = mHandler.obtainMessage();
							message.what = 12;
							message.obj = bean;
							mHandler.sendMessage(message);
						}
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// closeThread() interrupts this thread to stop it
						return;
					}
				}
			}
		});
	}

	private void initAnima() {
		// Grows the entrance image from half to one and a half times its size about its centre
		// over 2 s.
		ScaleAnimation scale = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(2000);

		// Values are absolute pixels: x runs from three quarters of the screen width to -120, and
		// y from 0 to three sevenths of the height. With sWidth 1080 and sHeight 1920, the image
		// moves from x 810 to -120 and from y 0 to 822.
		TranslateAnimation translate1 = new TranslateAnimation(
				context.sWidth * 3 / 4,
				-120, 0, context.sHeight * 3 / 7);
		translate1.setDuration(2000);

		// The fade starts at 2000 ms and lasts 1000 ms, so the whole set runs 3 s and ends fully
		// transparent.
		AlphaAnimation Alphaanimation = new AlphaAnimation(1.0f, 0.0f);
		Alphaanimation.setDuration(1000);
		Alphaanimation.setStartOffset(2000);

		set.addAnimation(scale);
		set.addAnimation(translate1);
		set.addAnimation(Alphaanimation);
		// Fill-after holds the faded end state; the end listener then sets the image to GONE so it
		// no longer takes part in layout.
		set.setFillAfter(true);

		animationIV = new ImageView(context);
		LinearLayout.LayoutParams serParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		animationIV.setLayoutParams(serParams);
		// addContentView places the image over the whole activity content rather than inside the
		// inflated overlay layout.
		context.addContentView(animationIV, serParams);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationIV.setVisibility(View.GONE);
			}
		});

		upset = new AnimationSet(true);
		// Moves a banner up by 1.2 times its own height in 100 ms, clearing room for the new
		// banner at the bottom.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1.2f);
		upset.addAnimation(translate);

		upset.setDuration(100);
		upset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The set has no fill-after, so a moved banner would snap back. Only entry 0 is
			// checked: if addGiftView marked it location 2, its animation is cleared and it is
			// pinned at x 0, y 40 dp.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (viewList.size() > 0) {
					SendGiftBean sb = (SendGiftBean) viewList.get(0).getTag();
					if (viewList.get(0) != null && sb.getLoction() == 2) {
						viewList.get(0).clearAnimation();
						viewList.get(0).setX(0f);
						viewList.get(0).setY(PixValue.dip.valueOf(40));
					}
				}
			}
		});

		// On the danmu and gift container, children that shift because a view was added or removed
		// start 30 ms apart.
		mTransitioner = new LayoutTransition();
		mTransitioner.setStagger(LayoutTransition.CHANGE_APPEARING, 30);
		mTransitioner.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30);
		container.setLayoutTransition(mTransitioner);

	}

	private void initview() {
		// With a non-null root, inflate attaches the layout to mainLayout and returns mainLayout
		// itself. So view, its findViewById lookups and the touch listener below all belong to the
		// activity's main layout.
		view = inflater.inflate(R.layout.newliveshow_factory,
				context.mainLayout);
		// This TextView is only used to get a Paint at text size 13, which SendDanmu uses to
		// measure text width.
		TextView textView = new TextView(context);
		textView.setTextSize(13);
		paint = textView.getPaint();
		container = (RelativeLayout) view.findViewById(R.id.danmuContainer);
		// Each danmu lane is 1.5 × 50 dp = 75 dp tall.
		danmuHeight = (int) (PixValue.dip.valueOf(50) * 1.5);
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// The container width is fixed at 35 dp × 100 = 3500 dp.
		lp.width = PixValue.dip.valueOf(35) * 100;
		container.setLayoutParams(lp);
		leftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftParams.gravity = Gravity.LEFT;
		leftParams.setMargins(PixValue.dip.valueOf(8),
				PixValue.dip.valueOf(2), PixValue.dip.valueOf(21),
				PixValue.dip.valueOf(2));
		setBtn = (Button) view.findViewById(R.id.chat_txt_setBtn);
		setBtn.setOnClickListener(this);
		// Only the anchor sees the settings button.
		if (!LiveShowActivity.isAnchor) {
			setBtn.setVisibility(View.GONE);
		}
		// The anchor's crystal count starts from AVConfig and is shown at once; setPeergetCrystal
		// also refreshes the static balance view if it is set.
		peergetcrystal = AVConfig.Peergetcrystal;
		peercrystal = (TextView) view.findViewById(R.id.peercrystal);
		setPeergetCrystal();
		toolbarRl = (RelativeLayout) view.findViewById(R.id.chat_toolbar_rl);
		textbarRl = (RelativeLayout) view.findViewById(R.id.chat_txtbar_rl);
		// 说消息
		msgBtn = (Button) view.findViewById(R.id.chat_txt_sendBtn);
		// 发送消息
		sbmitBtn = (Button) view.findViewById(R.id.chat_txt_submitBtn);
		// 礼物
		giftBtn = (Button) view.findViewById(R.id.chat_txt_giftBtn);
		// 文本输入框
		editTxt = (EditText) view.findViewById(R.id.chat_txt_editTxt);
		// 在线人数
		livenumberTxt = (TextView) view.findViewById(R.id.livenumberTxt);
		// 分享
		shareBtn = (Button) view.findViewById(R.id.chat_txt_shareBtn);
		// 聊天内容
		chatListview = (ListView) view.findViewById(R.id.chatlist);
		// 系统消息内容
		systemListview = (ListView) view.findViewById(R.id.chatlist_system);
		// 礼物美女
		giftshow = (ImageView) view.findViewById(R.id.giftShow_Btn);
		// 弹幕按钮
		DanmuBtn = (ToggleButton) view.findViewById(R.id.chat_txt_checkBtn);
		// 退出按钮
		backbtn = (Button) view.findViewById(R.id.chat_txt_backBtn);
		// 主播头像
		peerimage = (CircularImage) view.findViewById(R.id.peerimage);
		invitevoiceimg = (CircularImage) view
				.findViewById(R.id.invitevoiceheadimg);

		peerimage.setOnClickListener(this);

		mFavorLayout = (Favorlayout) view.findViewById(R.id.zan);
		giftshow_ll = (LinearLayout) view.findViewById(R.id.gift_show_ll);
		myCrystal = (TextView) view.findViewById(R.id.mycrystal);
		giftNum = (TextView) view.findViewById(R.id.giftnumer);
		giftheadimg = (CircularImage) view
				.findViewById(R.id.giftShow_peerheadimg);

		animation.setDuration(500);
		// 保持动画结束的状态
		animation.setFillAfter(true);
		mFavorLayout.setOnClickListener(this);

		giftshow_ll.setVisibility(View.INVISIBLE);
		String peerimg = AVConfig.peerHeadImg;
		// A path that does not start with "http" is treated as relative and prefixed with
		// DataLoader.BASEURL. Every avatar URL in this class follows the same rule before
		// GetNewUrl rewrites it.
		if (!peerimg.startsWith("http")) {
			peerimg = DataLoader.BASEURL + peerimg;
		}
		peerimg = GetNewUrl.getNewUrl(peerimg);
		imageLoader.displayImage(peerimg, peerimage, imageOptions);
		// Placeholder until setImageData writes the online and total counts.
		livenumberTxt.setText("0/0");
		giftshow.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
		sbmitBtn.setOnClickListener(this);
		giftBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		DanmuBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSendDanMu = true;
					editTxt.setHint("大喇叭,2000水晶/条");

				} else {
					isSendDanMu = false;
					editTxt.setHint("说点什么吧...");
				}
			}
		});

		hListView = (HorizontalListView) view
				.findViewById(R.id.liveshow_image_listview);
		sendPosition = new HashMap<Integer, Boolean>();
		// Two danmu lanes, and every lane starts free.
		count = 2;

		for (int i = 0; i < count; i++) {
			sendPosition.put(i, false);
		}

		// When the avatar strip scrolls to its end, the next page of users is requested.
		hListView.OnScrollFinish(new ScrollCallBack() {

			@Override
			public void onScrollFinish() {
				getUserList();
			}
		});
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into UserList.userlist, the same list the
				// HandImageAdapter shows.
				showPersonalInfoDialog(UserList.userlist.get(position).getUid());
			}
		});

		// A touch-down outside the text bar hides the keyboard and brings the toolbar back.
		// Returning false lets the touch still reach child views.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isShouldHideInput(v, event)) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						toolbarRl.setVisibility(View.VISIBLE);
						textbarRl.setVisibility(View.GONE);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Builds a new dialog on every call. Each callback reads the target uid from the clicked
	 * view's tag and turns the choice into an input-bar edit, a request or a new screen.
	 */
	private void showPersonalInfoDialog(int uid) {
		personalInfoDialog = new PersonalInfoDialog(context, uid);

		personalInfoDialog.addListener(new PersonalInfoDialog.CDialogInterface() {
			@Override
			public void whisper(View v, String string) {
				// touid and talktype 1 are what the submit button reads to send a private SendUser
				// message. Danmu is unchecked because danmu mode takes precedence over the whisper
				// branch.
				touid = (Integer) v.getTag();
				editTxt.setHint("(悄悄)" + string + ":");
				editTxt.setText("");
				editTxt.setFocusable(true);
				editTxt.setSelection(editTxt.getText().length());
				editTxt.requestFocus();
				textbarRl.setVisibility(View.VISIBLE);
				toolbarRl.setVisibility(View.GONE);
				DanmuBtn.setChecked(false);
				talktype = 1;
				ShowInputMethod();
			}

			@Override
			public void popTip(View v, int type) {
				int id = (Integer) v.getTag();
				switch (type) {
				// Type 1 opens the report dialog; type 2 sends a gag for this user in the anchor's
				// room with ENTER_SUBMIT.
				case 1:
					ShowReportDialog(id);
					break;
				case 2:
					USERGAG(AVConfig.peerid, id,
							RoomInfoReqProto.eResult.ENTER_SUBMIT);
					break;

				default:
					break;
				}
			}

			@Override
			public void mt(View v, String string) {
				textbarRl.setVisibility(View.VISIBLE);
				toolbarRl.setVisibility(View.GONE);
				editTxt.setFocusable(true);
				editTxt.requestFocus();
				int mtid = (Integer) v.getTag();
				String mtname = string;
				// A mention is an ordinary room message: talktype returns to 0 and the box is
				// prefilled with "@name ".
				talktype = 0;
				editTxt.setHint("说点什么吧...");
				editTxt.setText("@" + mtname + " ");
				editTxt.setSelection(editTxt.getText().length());
				ShowInputMethod();
				DanmuBtn.setChecked(false);
			}

			@Override
			public void homepage(View v) {
				// The profile screen receives the uid as "userid" inside a Bundle stored under the
				// "bundle" extra.
				int id = (Integer) v.getTag();
				Intent intent = new Intent(context, OtherPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("userid", id);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}

			@Override
			public void concern(View v) {
				int id = (Integer) v.getTag();
				context.FollowOne(id);
			}

			@Override
			public void OnChart(View v) {
				int id = (Integer) v.getTag();
				CommonDialog commonDialog = new CommonDialog(context) {

					@Override
					public DialogInfo intiDialogInfo() {
						DialogInfo dialogInfo = new DialogInfo();
						dialogInfo.dialogContentText = "确定邀请连麦么？";
						return dialogInfo;
					}

					@Override
					public View initDialogContent() {
						return null;
					}

					@Override
					public void rightButtonClick(CommonDialog dialog) {
						dismiss();
					}

					@Override
					public void leftButtonClick(CommonDialog dialog) {

					}
				};
				commonDialog.show();
			}

			// Opens the gift dialog aimed at the chosen user with that user's image.
			@Override
			public void sendgift(View v, String url) {
				int id = (Integer) v.getTag();
				newfactory = new NewGiftDialogFactory(context, url, id);
			}
		});

		personalInfoDialog.show();
	}

	/**
	 * 主播邀请大神聊天
	 */
	private void showInviteSpeakDialog(int id) {
		InviteSpeakDialog inviteSpeakDialog = new InviteSpeakDialog(context, id);
		inviteSpeakDialog.addListener(new InviteSpeakDialog.IDialogInterface() {

			@Override
			public void unagreeRequest(View view) {
			}

			@Override
			public void agreeRequest(View view) {

			}
		});
		inviteSpeakDialog.show();
	}

	// 控制点赞动画的布局
	public Favorlayout mFavorLayout;
	private long mExitTime;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If no keyboard position is cached yet (stored value 0), the tap measures giftBtn to
		// cache it. The like animation runs locally unless the keyboard is up. The network message
		// is throttled: mExitTime updates on every tap, so a message is sent only after a 1 s gap.
		// Taps at 0, 600 and 1200 ms send only the first, because each later gap is 600 ms.
		case R.id.zan:
			if (CachePref.getkeybroad() == 0) {
				getLocation(giftBtn);
			}
			if (!context.mIsKeyboardShow)
				mFavorLayout.addFavor();
			InputHelper.getInstance(context).hideKeyboard(editTxt);
			toolbarRl.setVisibility(View.VISIBLE);
			textbarRl.setVisibility(View.GONE);
			if ((System.currentTimeMillis() - mExitTime) > 1000) {
				MsgUserinfo fromuser = ProtoBufferBean.buildMsgUserinfo(
						AVConfig.m_nUserID,
						UserInformation.getInstance().getNickName(),
						UserInformation.getInstance().getHeadImage(),
						UserInformation.getInstance().getWafer(),
						UserInformation.getInstance().getBaseLevel(), 0);
				// The payload is a random number from 0 to 17, sent as text with the love-gift
				// display type.
				int number = random.nextInt(18);
				SendTalkMessage_12(AVConfig.peerid, SendType.SendRoom, String
						.valueOf(number), fromuser, null,
						ChatContentShowType.RoomMessageDisplayTypeLoveGift);
			}
			mExitTime = System.currentTimeMillis();
			break;
		case R.id.peerimage:
			showPersonalInfoDialog(AVConfig.peerid);
			break;
		case R.id.giftShow_Btn:
			// Resends the gift last stored in LiveShowActivity.giftitem, using the same request as
			// SendGift.
			SendGiftForHttp(LiveShowActivity.giftitem.getForUserid(),
					LiveShowActivity.giftitem.getGiftid(), AVConfig.lrid,
					LiveShowActivity.giftitem.getGiftnumber());
			break;
		case R.id.chat_txt_sendBtn:// 说点什么
			// The same one-time position caching as the like button.
			if (CachePref.getkeybroad() == 0) {
				getLocation(giftBtn);
			}
			mFavorLayout.requestFocus();
			ShowInputMethod();
			editTxt.setSelection(editTxt.getText().length());
			toolbarRl.setVisibility(View.GONE);
			textbarRl.setVisibility(View.VISIBLE);
			if (isSendDanMu) {
				editTxt.setHint("大喇叭,2000水晶/条");
			} else
				editTxt.setHint("说点什么吧...");
			editTxt.setFocusable(true);
			editTxt.requestFocus();
			break;
		case R.id.chat_txt_backBtn:// 结束直播
			context.ShowEndLiveDialog();

			break;
		case R.id.chat_txt_giftBtn:// 礼物盒
			newfactory = new NewGiftDialogFactory(context,
					AVConfig.peerHeadImg, AVConfig.peerid);
			break;
		case R.id.chat_txt_shareBtn:// 分享
			sharefactory = new ShareDialogFactory(context);
			break;
		case R.id.chat_txt_submitBtn:// 发送消息
			// An empty or whitespace-only message shows a toast and breaks before the box is
			// cleared, so its spaces stay.
			String str = editTxt.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				ToastUtil.showToast("不能发送空消息");
				break;
			} else {
				// "-ping/<uid>" sends a TSOpt manager operation on that uid. A non-numeric suffix
				// is caught and ignored, and the box is still cleared.
				if (str.startsWith("-ping/")) {
					try {
						int uid = Integer.valueOf(str.substring("-ping/".length()));
						ManagerOPT(AVConfig.peerid,
								RoomInfoReqProto.eEnterType.MANAGER,
								RoomInfoReqProto.SendType.SendUser,
								AVConfig.m_nUserID, uid, RoomConfig.TSOpt,
								RoomInfoReqProto.eResult.ENTER_SUBMIT);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					// A whisper keeps the trimmed text; other messages go out untrimmed, with
					// their surrounding spaces.
					if (talktype != 1)
						str = editTxt.getText().toString();
					try {
						// URLEncoder writes spaces as "+", so they are turned into %20. For
						// example, nickname "Ann" with text "hi there" encodes to "Ann%3Ahi+there"
						// and is sent as "Ann%3Ahi%20there". SendDanmu later strips this nickname
						// prefix at the first colon.
						String content = URLEncoder.encode(
								UserInformation.getInstance().getNickName()
										+ ":" + str, "UTF-8");
						String con = content.replaceAll("\\+", "%20");
						if (!TextUtils.isEmpty(con)) {
							// Danmu mode is checked first, so a message in danmu mode skips the
							// whisper branch and leaves talktype unchanged.
							if (isSendDanMu) {
								SendDanmuAction(con);
							} else {
								if (talktype != 1) {// 普通消息
									MsgUserinfo fromuser = ProtoBufferBean
											.buildMsgUserinfo(
													AVConfig.m_nUserID,
													UserInformation
															.getInstance()
															.getNickName(),
													UserInformation
															.getInstance()
															.getHeadImage(),
													UserInformation
															.getInstance()
															.getWafer(),
													UserInformation
															.getInstance()
															.getBaseLevel(), 0);
									SendTalkMessage_12(
											AVConfig.peerid,
											SendType.SendRoom,
											con,
											fromuser,
											null,
											ChatContentShowType.ScrollViewDisplayTypeNormal);
								} else {
									MsgUserinfo fromuser = ProtoBufferBean
											.buildMsgUserinfo(
													AVConfig.m_nUserID,
													UserInformation
															.getInstance()
															.getNickName(),
													UserInformation
															.getInstance()
															.getHeadImage(),
													UserInformation
															.getInstance()
															.getWafer(),
													UserInformation
															.getInstance()
															.getBaseLevel(), 0);
									MsgUserinfo touser = ProtoBufferBean
											.buildMsgUserinfo(touid);
									SendTalkMessage_12(
											AVConfig.peerid,
											SendType.SendUser,
											con,
											fromuser,
											touser,
											ChatContentShowType.ScrollViewDisplayTypeWhisper);
									// After one whisper the bar returns to room chat.
									talktype = 0;
									editTxt.setHint("说点什么吧...");
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			editTxt.setText("");

			break;

		default:
			break;
		}
	}

	public void SendGift() {
		SendGiftForHttp(LiveShowActivity.giftitem.getForUserid(),
				LiveShowActivity.giftitem.getGiftid(), AVConfig.lrid,
				LiveShowActivity.giftitem.getGiftnumber());
	}

	/**
	 * Asks for the keyboard on editTxt, then toggles it with SHOW_FORCED.
	 */
	private void ShowInputMethod() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTxt, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void ShowReportDialog(int uid) {
		reportfactory = new ReportFactory(context, uid);
	}

	/**
	 * Caches two values in CachePref: keybroad, the bottom edge of v in window coordinates, and
	 * the like-animation origin, at v's horizontal centre and half its measured height above its
	 * top. For example, v at screen (100, 1800) measured 80×60 gives x 140 and y 1770. Callers run
	 * it only while keybroad is still 0.
	 */
	public void getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
		loc[0] = location[0];
		loc[1] = location[1];
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int[] location1 = new int[2];
		v.getLocationInWindow(location1);// 获取在当前窗口内的绝对坐标，
		int bianxian = location1[1];
		int keybroad = v.getHeight() + bianxian;
		CachePref.savekeybroad(keybroad);
		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		int x = loc[0] + loc[2] / 2;
		int y = loc[1] - loc[3] / 2;
		CachePref.saveZanx(x);
		CachePref.saveZany(y);
	}

	/**
	 * Hides the keyboard for v's window and swaps the text bar back for the toolbar, the same as a
	 * tap outside the bar.
	 */
	public void hideEditText(View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		toolbarRl.setVisibility(View.VISIBLE);
		textbarRl.setVisibility(View.GONE);

	}

	/**
	 * Shows one gift banner at the bottom of container, keeping at most two. With one banner
	 * present, that banner slides up; with two, the older one is removed first and the remaining
	 * one slides up. The parallel lists stay aligned because every removal takes index 0 from all
	 * three.
	 */
	private void addGiftView(SendGiftBean bean) {
		if (viewList.size() == 1) {
			viewList.get(0).startAnimation(upset);
			SendGiftBean sendgiftbean = (SendGiftBean) viewList.get(0).getTag();
			sendgiftbean.setLoction(2);
			viewList.get(0).setTag(sendgiftbean);
		} else if (viewList.size() == 2) {
			// Before the older banner is dropped, its counter's shown value becomes the new start.
			// If the count had not reached its end and time remains, the bean is queued again, so
			// the rest of the count comes back later as a new banner. For example, a count from 1
			// to 10 cut off at 4 is requeued to run from 4 to 10.
			SendGiftBean sendbean = (SendGiftBean) viewList.get(0).getTag();
			sendbean.setTime(textviewlist.get(0).getTime());
			sendbean.setEndnum(textviewlist.get(0).getEndnumber());
			sendbean.setStartnum(Integer.valueOf(textviewlist.get(0).getText()
					.toString()));
			if (sendbean.getEndnum() != sendbean.getStartnum()
					&& sendbean.getTime() > 0) {
				showMultiGift(sendbean);
			}
			container.removeView(viewList.get(0));
			textviewlist.remove(0);
			viewList.remove(0);
			// Cancels the dropped banner's timed removal, since its view and list entries are
			// already gone.
			mHandler.removeCallbacks(runableList.get(0));
			runableList.remove(0);
			viewList.get(0).startAnimation(upset);
			SendGiftBean sendgiftbean = (SendGiftBean) viewList.get(0).getTag();
			sendgiftbean.setLoction(2);
			viewList.get(0).setTag(sendgiftbean);
		}
		View view = inflater.inflate(R.layout.view_giftitem, null);
		viewList.add(view);
		CircularImage userimg = (CircularImage) view
				.findViewById(R.id.giftuser_imag);
		ImageView image = (ImageView) view.findViewById(R.id.giftimage);
		TextView username = (TextView) view.findViewById(R.id.username);
		TextView con = (TextView) view.findViewById(R.id.giftcontent);
		RiseNumberTextView textview = (RiseNumberTextView) view
				.findViewById(R.id.gift_number);
		// Gifts not sent to the anchor name both the sender and the recipient.
		if (bean.getTouserid() != AVConfig.peerid) {
			username.setText(bean.getFromusername() + "给"
					+ bean.getTousername());
		} else {
			username.setText(bean.getFromusername());
		}
		con.setText("送出了" + bean.getEndnum() + "个" + bean.getItem().getGiftname());
		String url = bean.getFromuserImg();
		if (!url.startsWith("http")) {
			url = DataLoader.BASEURL + url;
		}

		url = GetNewUrl.getNewUrl(url);

		imageLoader.displayImage(url, userimg, imageOptions);
		String giftimg = bean.getItem().getGiftimg();

		image.setImageBitmap(GiftCommon.stringtoBitmap(giftimg));
		textviewlist.add(textview);
		// The new banner is location 1, the bottom slot; the banner that slid up is location 2.
		bean.setLoction(1);
		view.setTag(bean);
		// The counter rises from startnum to endnum over the bean's time in milliseconds.
		textview.setFormnumber(bean.getStartnum());
		textview.withNumber(bean.getEndnum());
		textview.setDuration(bean.getTime());
		// 动画前赋值
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligned to the bottom of the container; the older banner sits above it after its slide.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(view, lp);
		textview.start();
		int[] location = new int[2];
		view.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
		// The banner's on-screen y minus 0.9 × 60 dp = 54 dp.
		locationy = (int) (location[1] - PixValue.dip.valueOf(60) * 0.9);
		// This removes this particular banner wherever it now sits, and does nothing if it is
		// already gone.
		final View giftView = view;
		Runnable runnableRef = new Runnable() {
			public void run() {
				int index = viewList.indexOf(giftView);
				if (index < 0) {
					return;
				}
				container.removeView(giftView);
				viewList.remove(index);
				textviewlist.remove(index);
				runableList.remove(index);
			}
		};
		// The delay is the count time raised to at least 500 ms, plus 200 ms. A time of 300 gives
		// 700 ms; a time of 2000 gives 2200 ms.
		long delay = bean.getTime();
		if (delay <= 500) {
			delay = 500;
		}
		delay = 200 + delay;
		runableList.add(runnableRef);
		mHandler.postDelayed(runableList.get(runableList.size() - 1), delay);
	}

	CircularImage invitevoiceimg;

	/**
	 * Shows the invited speaker's avatar, or hides it while keeping its layout space; the URL is
	 * read only when showing.
	 */
	public void ShowInviteVoiceImage(String url, boolean isShow) {
		if (isShow) {
			invitevoiceimg.setVisibility(View.VISIBLE);

			if (!url.startsWith("http")) {
				url = DataLoader.BASEURL + url;
			}
			url = GetNewUrl.getNewUrl(url);
			imageLoader.displayImage(url, invitevoiceimg, imageOptions);
		} else {
			invitevoiceimg.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Each call queues a task. When AVConfig.isconn is set, the task takes semp2, posts what 3 and
	 * holds the permit for 4 s. So entrance animations play one at a time, at least 4 s apart.
	 * When not connected, the task does nothing.
	 */
	public void showGifGift() {// 礼物动画线程
		Runnable run = new Runnable() {
			public void run() {
				if (AVConfig.isconn) {
					try {
						semp2.acquire();
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						mHandler.sendMessage(msg);
						Thread.sleep(4000);
						semp2.release();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		exec2.execute(run);
	}

	/**
	 * Thread.start may only be called once per thread. isRun is set here just before start and
	 * again by the worker, and marks it as started. After closeThread, queThread is null, so beans are only
	 * queued.
	 */
	public void showMultiGift(SendGiftBean bean) {
		queue.add(bean);
		if (queThread != null && !isRun) {
			isRun = true;
			queThread.start();
		}
	}

	/**
	 * 点击空白位置 隐藏软件盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// event.getX and getY are relative to v, while the bar bounds come from window
		// coordinates. The strict comparisons count a touch exactly on an edge as outside, which
		// returns true. A null v returns false.
		if (v != null) {
			int leftTop[] = { 0, 0 };
			// 获取输入框当前的location位置
			textbarRl.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + textbarRl.getHeight();
			int right = left + textbarRl.getWidth();
			if ((event.getX() > left && event.getX() < right)
					&& (event.getY() > top && event.getY() < bottom)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the encoded danmu text as a speaker request with the room id and the cached key. The
	 * danmu itself is not drawn here.
	 */
	private void SendDanmuAction(String str) {
		RequestParams params = new RequestParams();
		params.put("lrid", AVConfig.lrid);
		params.put("content", str);
		String key = CachePref.getKey();
		HttpHelper.httpGetWithParams(DataLoader.SendSpeaker(), key, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response);
						try {
							// Code 1 carries the user's new balance in Result. Code 1005 opens the
							// insufficient-crystal dialog unless one is already showing. Any other
							// code shows a failure toast.
							if (response.getInt("Code") == 1) {
								mycrystal = response.getInt("Result");
								setPeergetCrystal();
							} else if (response.getInt("Code") == 1005) {
								if (commonDialog == null) {
									ShowCommonDialog();
								} else if (!commonDialog.isShowing()) {
									ShowCommonDialog();
								}
							} else {
								ToastUtil.showToast("弹幕发送失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						Log.i("hck", "onFinish");
					}
				});
	}

	/**
	 * Builds one danmu row: an avatar with id 1, the name to its right with id 2, and the message
	 * below the name with id 3, indented 35 dp. These fixed ids only matter as layout anchors
	 * inside this danmu. The row is then placed in a lane and started.
	 */
	public void SendDanmu(String str, int uid, String image, String username) {
		final NewNormalDanmu danmu = new NewNormalDanmu(context,
				DensityUtils.getScreenW(context),
				(int) -(paint.measureText(str)));
		CircularImage handview = new CircularImage(context);
		LinearLayout.LayoutParams serParams = new LinearLayout.LayoutParams(
				PixValue.dip.valueOf(40), PixValue.dip.valueOf(40));
		handview.setLayoutParams(serParams);
		if (!image.startsWith("http")) {
			image = DataLoader.BASEURL + image;
		}

		image = GetNewUrl.getNewUrl(image);
		imageLoader.displayImage(image, handview, imageOptions);
		handview.setId(1);
		String chatcon = "";
		try {
			// Drops everything up to the first colon, the sender prefix added at submit. For
			// example, "Ann%3Ahi%20there" decodes to "Ann:hi there" and shows "hi there". Without
			// a colon, indexOf gives -1, so the whole text is kept. If decoding fails, the content
			// stays empty.
			String con = URLDecoder.decode(str, "UTF-8");
			int len = con.indexOf(":") + 1;
			int max = con.length();
			chatcon = con.substring(len, max).trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TextView nameview = new TextView(context);
		nameview.setText(username);
		nameview.setId(2);
		nameview.setPadding(0, 0, 10, 0);
		nameview.setTextSize(13);
		nameview.setTextColor(Color.parseColor("#ffffff"));
		nameview.setBackgroundColor(Color.parseColor("#00000000"));
		RelativeLayout.LayoutParams tp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tp1.setMargins(0, 5, 0, 0);
		tp1.addRule(RelativeLayout.RIGHT_OF, 1);
		TextView contentview = new TextView(context);
		contentview.setText(chatcon);
		contentview.setId(3);
		contentview.setTextSize(14);
		contentview.setTextColor(Color.parseColor("#ffffff"));
		contentview.setBackgroundResource(R.drawable.danmu);
		RelativeLayout.LayoutParams tp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tp2.setMargins(PixValue.dip.valueOf(35), 5, 0, 0);
		tp2.addRule(RelativeLayout.BELOW, 2);
		danmu.addView(nameview, tp1);
		danmu.addView(contentview, tp2);
		danmu.addView(handview);
		// clearPosition frees the lane for the next danmu; animationEnd removes the view from the
		// container.
		danmu.setOnAnimationEndListener(new NewNormalDanmu.OnAnimationEndListener() {
			@Override
			public void clearPosition() {
				sendPosition.put(danmu.getPosition(), false);
			}

			@Override
			public void animationEnd() {
				container.removeView(danmu);
			}
		});
		// Takes the first free lane i, placed at danmuHeight × i. If every lane is busy, the last
		// iteration reuses lane 0. With two lanes: lane 0 busy and lane 1 free gives lane 1 at 75
		// dp; both busy gives lane 0 at the top.
		for (int i = 0; i < count; i++) {
			if (sendPosition.get(i)) {
				if (i == count - 1) {
					danmu.setPosition(0);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							danmuHeight);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp1.topMargin = danmuHeight * 0;
					danmu.setGravity(Gravity.CENTER);
					container.addView(danmu, lp1);
					danmu.send();
					sendPosition.put(0, true);
				}
				continue;
			} else {
				danmu.setPosition(i);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, danmuHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.topMargin = danmuHeight * i;
				danmu.setGravity(Gravity.CENTER);
				container.addView(danmu, lp);
				danmu.send();
				sendPosition.put(i, true);
				return;
			}
		}
	}

	/**
	 * 初始化用户头像
	 */
	public void setImageData() {
		// The first call binds an adapter over the shared UserList.userlist; later calls only
		// refresh it and the online/total counts.
		if (handimageadapter == null) {
			handimageadapter = new HandImageAdapter(context, UserList.userlist);
			hListView.setAdapter(handimageadapter);
			livenumberTxt.setText(AVConfig.onlineCount + "/"
					+ AVConfig.totalCount);
		} else {
			ChangeImageData();
		}
	}

	/**
	 * 更改用户数据
	 */
	public void ChangeImageData() {
		// Does nothing until setImageData has created the adapter.
		if (handimageadapter != null && UserList.userlist != null) {
			handimageadapter.notifyDataSetChanged();
			livenumberTxt.setText(AVConfig.onlineCount + "/"
					+ AVConfig.totalCount);
		}
	}

	/**
	 * Every socket send goes through MessageService with action "com.zalveren.live", "msg.what" 5
	 * and the encoded bytes in "msg.send".
	 */
	public void SendTalkMessage(int roomid, SendType sendType, String content,
			int uid, int fuid) {
		byte[] send = SocketDataLoader.SendMessage(roomid, sendType, content,
				uid, fuid);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	/**
	 * Takes the same MessageService route as SendTalkMessage, but sends full sender info, an
	 * optional recipient (null for room messages) and a display type.
	 */
	public void SendTalkMessage_12(int roomid, SendType sendType,
			String content, MsgUserinfo fromuser, MsgUserinfo touser,
			int displayType) {
		byte[] send = SocketDataLoader.SendMessage_V12(roomid, sendType,
				content, fromuser, touser, displayType);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	private void InviteVoice(int accepteduid, int uid) {
		// Looks up the accepted user's name, image, crystal count and level in UserList before
		// encoding the invitation.
		byte[] send = SocketDataLoader.RoomInviteVoice(accepteduid,
				AVConfig.peerid, UserList.SearchUserName(accepteduid),
				UserList.SearchUserImage(accepteduid),
				UserList.SearchUserCrystal(accepteduid),
				UserList.SearchUserLevel(accepteduid), uid,
				RoomInfoReqProto.eResult.ENTER_SUBMIT);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	/**
	 * Pages by the uid of the last user already listed and asks for 10 more, so the list must hold
	 * at least one user.
	 */
	private void getUserList() {
		byte[] send = SocketDataLoader.getRoomUserList(AVConfig.peerid, 0,
				UserList.userlist.get(UserList.userlist.size() - 1).getUid(),
				10);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	/**
	 * Used by the "-ping/" chat command.
	 */
	private void ManagerOPT(int roomid, eEnterType usertype, SendType sendtype,
			int fromuid, int touid, int opttype, eResult code) {
		byte[] send = SocketDataLoader.getManagerOPT(roomid, usertype,
				sendtype, fromuid, touid, opttype, code);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	/**
	 * Sent from the personal-info dialog's pop-tip type 2.
	 */
	private void USERGAG(int roomid, int userid, eResult eresult) {
		byte[] send = SocketDataLoader.RoomUserGag(roomid, userid, eresult);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zalveren.live");
		intent.putExtra("msg.what", 5);
		intent.putExtra("msg.send", send);
		context.startService(intent);
	}

	public void AddChatContext(String content, MsgUserinfo fromuser,
			MsgUserinfo touser, int type) {
		// Non-like messages are decoded and routed: reward and gift display types go to the system
		// list (what 6), and all others go to the chat list (what 5). Like messages are not
		// listed; they only trigger the like animation.
		if (type != ChatContentShowType.RoomMessageDisplayTypeLoveGift) {
			try {
				String con = URLDecoder.decode(content, "UTF-8");
				ChatContentBean bean = new ChatContentBean();
				bean.setType(type);
				bean.setLevel(fromuser.getLevel());
				bean.setContent(con);
				bean.setFromusername(fromuser.getUsername());
				bean.setUid(fromuser.getUid());
				int what;
				if (type == ChatContentShowType.RoomMessageDisplayTypeReward
						|| type == ChatContentShowType.ScrollViewDisplayTypeGift) {
					what = 6;
				} else {
					what = 5;
				}

				Message message = mHandler.obtainMessage();
				message.what = what;
				message.obj = bean;
				mHandler.sendMessage(message);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			if (CachePref.getkeybroad() == 0) {
				LiveShowFactory.this.getLocation(LiveShowFactory.this.giftBtn);
			}

			// Own likes already animated in onClick, so only likes from other users animate here.
			if (fromuser.getUid() != AVConfig.m_nUserID) {
				mFavorLayout.addFavor();
			}
		}
	}

	/**
	 * Sends a gift as an HTTP request with recipient, gift id, room and count. On success, both
	 * balances come from the reply, not from local arithmetic.
	 */
	private void SendGiftForHttp(int uid, int gifid, int lrid, int count) {
		RequestParams params = new RequestParams();
		params.put("touid", uid);
		params.put("giftid", gifid);
		params.put("lrid", lrid);
		params.put("count", count);
		String key = CachePref.getKey();
		HttpHelper.httpGetWithParams(DataLoader.SendGiftAction(), key, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response);
						try {
							// Code 1 returns HostCrystal, the sender's new balance, and
							// AnchorCrystal, the anchor's total. Code 1005 opens the recharge
							// dialog. Any other code shows a toast.
							if (response.getInt("Code") == 1) {
								mycrystal = response.getJSONObject("Result")
										.getInt("HostCrystal");
								peergetcrystal = response.getJSONObject(
										"Result").getInt("AnchorCrystal");
								setPeergetCrystal();
							} else if (response.getInt("Code") == 1005) {
								if (commonDialog == null) {
									ShowCommonDialog();
								} else if (!commonDialog.isShowing()) {
									ShowCommonDialog();
								}
							} else {
								ToastUtil.showToast("礼物发送失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFinish() {
						Log.i("hck", "onFinish");
					}
				});
	}

	/**
	 * Kept in commonDialog so the HTTP handlers can skip opening a second copy while one is
	 * showing. Its right button opens the recharge screen.
	 */
	private void ShowCommonDialog() {
		commonDialog = new CommonDialog(context) {
			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo dialogInfo = new DialogInfo();
				dialogInfo.dialogContentText = "当前水晶不足，现在去充值";
				dialogInfo.leftButtonText = "取消";
				dialogInfo.rightButtonText = "确定";
				return dialogInfo;
			}

			@Override
			public View initDialogContent() {
				return null;
			}

			@Override
			public void rightButtonClick(CommonDialog dialog) {
				dismiss();
				Intent i = new Intent(context, CrystalDrawActivity.class);
				context.startActivity(i);
			}

			@Override
			public void leftButtonClick(CommonDialog dialog) {
				dismiss();
			}
		};
		commonDialog.show();

	}

	/**
	 * 移除所有的窗口
	 */
	public void removeAllView() {
		// Dismisses or closes whichever dialogs and windows were opened; fields still null are
		// skipped.
		if (personalInfoDialog != null) {
			personalInfoDialog.dismiss();
		}
		if (sharefactory != null) {
			sharefactory.closeWindows();
		}
		if (reportfactory != null) {
			reportfactory.closeWindows();
		}
		if (newfactory != null) {
			newfactory.closeWindows();
		}
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
	}

	/**
	 * The interrupt ends the worker's loop. Setting the field to null makes later showMultiGift
	 * calls only queue beans.
	 */
	public void closeThread() {
		if (queThread != null) {
			queThread.interrupt();
			queThread = null;
		}
	}

	/**
	 * Writes the anchor's count to its label and the user's balance to the static view, if that
	 * view exists.
	 */
	public void setPeergetCrystal() {
		peercrystal.setText("水晶: " + peergetcrystal);
		if (myCrystal != null) {
			myCrystal.setText(mycrystal + "");
		}
	}
}
