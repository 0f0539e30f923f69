/*
 * Runs the live-show screen for either an anchor or a viewer. onCreate registers the room
 * broadcast receiver, builds a blurred background from the anchor's head image, and asks the HTTP
 * API for the show's server details. The reply fills AVConfig. A background thread then resolves
 * the server addresses and posts to a main-thread handler, which starts audio/video, enters the
 * room through MessageService, and schedules a timer that may switch servers when packet loss is
 * high. The static AVConfig fields are the state shared by the AV module, the receiver and the
 * socket requests. onStop and onDestroy send msg.what 11 to the service, and onResume re-enters
 * the room after a stop.
 */
package com.zalveren.live.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import happy.entity.AVConfig;
import com.ZalveRen9158.AVModule;
import com.ZalveRen9158.IAVCallback;
import com.ZalveRen9158.MyVideoIn;
import com.ZalveRen9158.VideoPlay;
import com.zalveren.live.cache.CachePref;
import com.zalveren.live.net.SocketDataLoader;
import com.zalveren.live.net.SocketHeadUtil;
import com.zalveren.live.util.Transformation;
import happy.util.ObjectStore;
import happy.util.ScreenUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.receiver.CallStateCallback;
import com.zalveren.live.receiver.PhoneStateReceiver;
import com.zalveren.live.service.MessageService;
import com.zalveren.live.share.third.ShareThird;
import com.zalveren.live.surface.adapter.HandImageAdapter;
import com.zalveren.live.surface.common.ImageUrlBuilder;
import com.zalveren.live.surface.common.LiveRoomCleaner;
import com.zalveren.live.surface.common.PingHelper;
import happy.util.PixValue;
import com.zalveren.live.surface.dao.BlackListInfo;
import com.zalveren.live.surface.dao.GiftItemBean;
import com.zalveren.live.surface.dao.ProtoBufferBean;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.dao.VisitorItem;
import com.zalveren.live.surface.factory.EndLiveFactory;
import com.zalveren.live.surface.factory.LiveRoomFactory;
import com.zalveren.live.surface.favor.Favorlayout;
import happy.util.ImageUtil;
import happy.util.SpHelper;
import happy.util.ToastUtil;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ExitRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eEnterType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eResult;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives phone call-state changes, Weibo share results and audio data callbacks from the AV
 * module.
 */
public class LiveShowActivity extends BaseActivity implements IAVCallback, IWeiboHandler.Response, CallStateCallback
{
    /**
     * Static so the receiver can read it without an instance. It is overwritten from the
     * "isAnchor" extra on every create and becomes false when the extra is absent.
     */
    public static boolean isAnchor = true;
    public  LinearLayout          mainLayout;
    public  RelativeLayout        mainrRelativeLayout;
    RelativeLayout anim_Rl;
    ImageView                     anim_imge;
    /**
     * Builds and updates the in-room overlay. It is created in initview and driven by the
     * receiver.
     */
    LiveRoomFactory       factory;
    EndLiveFactory endfactory;
    public  int                   sWidth, sHeight;
    String[]                      ip;
    Favorlayout                   mFavorLayout;
    int                           mVisibleHeight;
    View                          loadingView;
    public static GiftItemBean    giftitem;
    public  int                   screenWidth, screenHeight;
    PhoneStateReceiver phoneReceiver;
    PingHelper         ping;
    HandImageAdapter   handImageAdapter;
    private AnimationDrawable animationDrawable;
    private BroadcastReceiver rec      = null;
    /**
     * Null whenever audio/video is not running. StartAV sets it; Start (on failure) and closVideo
     * clear it.
     */
    AVModule  m_avmodule    = null;
    private MyVideoIn m_videoIn    = null;
    private VideoPlay videoPlay;
    private ViewGroup myVideo, toVideo;
    String[]        SvIp             = null;
    public  Bitmap                        bitmap;
    /**
     * Replaced from storage on every onResume and checked for each chat message through
     * isBlackperson.
     */
    public ArrayList<BlackListInfo> blackList    = new ArrayList<BlackListInfo>();
    /**
     * Uid of the current voice guest, zero when there is none. addAVmoduleOutput sets it, and it
     * is used to delete that guest's output.
     */
    int                                   InviteVoiceUid = 0;
    String                                InviteVoiceUsername = "";
	/**
	 * Set by onStop so that the next onResume sends the enter request again.
	 */
	boolean                               needReEnter = false;
    boolean                               hasdomain = false; 
    boolean 			     isFristint = true;//判断第一次进入直播间要不要向所有人发送加入直播间消息
    List<VisitorItem>                     list = new ArrayList<VisitorItem>();

    /**
     * Loss thresholds compared against the averaged per-direction loss in StartChangeIp; exceeding
     * either one triggers a server check.
     */
    int                                   kDetectiveDownLostRateMax = 10;
    int                                   kDetectiveUpLostRateMax   = 15;
    private Timer                   timer                    = new Timer();
    private TimerTask               task;
    /**
     * Sliding windows holding the last two upload and download loss samples.
     */
    List<Integer>                   upRate                   = new ArrayList<Integer>();
    List<Integer>                   downRate                 = new ArrayList<Integer>();
    public ShareThird               shareThird               = null;
    @Override
    public void setStatus(int flag)
    {
        switch (flag) {
        case TelephonyManager.CALL_STATE_RINGING:
            Log.e("来电话","来电话");
            if(m_avmodule!=null) m_avmodule.SetAudioStatus(AVConfig.peerid, 0);
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            if(m_avmodule!=null) m_avmodule.SetAudioStatus(AVConfig.peerid, 0);
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        	Log.e("挂电话","挂电话");
            if(m_avmodule!=null) m_avmodule.SetAudioStatus(AVConfig.peerid, 1);
            break;
        }
    }

     public void ExitLiveRoomforViewer() {
        RequestParams params = new RequestParams();
        // Only the live-room id is posted, and the reply is not examined beyond the default
        // handling.
        params.put("lrid", AVConfig.lrid);
        String token = CachePref.getKey();
        HttpHelper.request(ApiUrls.exitLiveRoom(), token, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

            }
        });
    }


    //关注
    public void FollowOne(int hostid) {
        // Code 1 and Code 1002 each show their own toast. Any other code, and any failure, shows
        // nothing.
        RequestParams params = new RequestParams();
        params.put("followwho", hostid);
        String token = CachePref.getKey();
        HttpHelper.request(ApiUrls.follow(), token, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                Log.i("hck", "onFinish");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    if (response.getInt("Code") == 1) {
                        ToastUtil.showToast(getString(R.string.liveshow_attention_success));

                    } else if (response.getInt("Code") == 1002) {
                        ToastUtil.showToast(getString(R.string.liveshow_attention_successed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

        });

    }


    /**
     *  进入直播间
     */
    final void EnterLiveRoom()
    {
        // Serializes an enter-room request for the watched anchor with the local profile and hands
        // it to MessageService as msg.what 1.
        byte[] data = SocketDataLoader.EnterRoom(AVConfig.peerid,
                                                 UserInformation.getInstance().getUserId(),
                                                 UserInformation.getInstance().getNickName(),
                                                 UserInformation.getInstance().getHeadImage(),
                                                 RoomInfoReqProto$eEnterType.NOMAL,
                                                 UserInformation.getInstance().getGiveCry(),
                                                 UserInformation.getInstance().getBaseLevel(),
                                                 UserInformation.getInstance().getUserHat(),
                                                 UserInformation.getInstance().getUserRole());
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction("com.zalveren.live");
        intent.putExtra("msg.what", 1);
        intent.putExtra("msg.send", data);
        startService(intent);
    }


     //离开直播间
    private void ExitRoomForSocket()
    {
        // Builds ExitRoom with ENTER_SUBMIT and prefixes it with a send header for command 3 and
        // the body size. The merged bytes go to the service as msg.what 5.
        RoomInfoReqProto$ExitRoom exitroom = ProtoBufferBean.buildExitRoom(AVConfig.peerid, AVConfig.m_nUserID,
                RoomInfoReqProto$eResult.ENTER_SUBMIT);
        byte[] cbExit = SocketHeadUtil.byteMerger(SocketHeadUtil.getSendHeader((short) 3, exitroom.getSerializedSize()),
                exitroom.toByteArray());
        Intent t = new Intent(this, MessageService.class);
        t.setAction("com.zalveren.live");
        t.putExtra("msg.what", 5);
        t.putExtra("msg.send", cbExit);
        startService(t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveshow);
        // Listens on the "liveshow.acticity.action.MSG" action and is unregistered in onDestroy.
        rec = new LiveShowActivity$MyBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("liveshow.acticity.action.MSG");
        registerReceiver(rec, intentFilter);
        getIntentData();
        // getBitmap runs before initview, which uses the bitmap as the background, and before any
        // StartAV, which pushes it to the AV module.
        getBitmap();
        initview();
        // Starts the server lookup. Its reply eventually leads to Start and EnterLiveRoom through
        // the handler.
        getLiveingByLrid();
        phoneReceiver = new PhoneStateReceiver(this, this);
        phoneReceiver.register();
    }

    void registerPhoneReceiver()
    {
        phoneReceiver = new PhoneStateReceiver(this, this);
        phoneReceiver.register();
    }

    private void getIntentData()
    {
        isAnchor = getIntent().getBooleanExtra("isAnchor", false);
    }

    private void initData()
    {
        Start();
    }

    private void initview()
    {
        // Two height measures are kept: screenHeight comes from the window manager and sHeight
        // from resources. screenWidth and screenHeight size the video views.
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        screenWidth = dm2.widthPixels;
        screenHeight = dm2.heightPixels;
        isFristint = true;
        sWidth = ScreenUtil.getScreenWidth(this);
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        sHeight = dm.heightPixels;
        anim_imge = (ImageView) findViewById(R.id.author_anim_imag);
        anim_Rl = (RelativeLayout) findViewById(R.id.author_anim);
        myVideo = (ViewGroup) findViewById(R.id.LiveShow_Video1);
        toVideo = (ViewGroup) findViewById(R.id.LiveShow_Video2);
        AVConfig.isconn = true;
        mainrRelativeLayout = (RelativeLayout) findViewById(R.id.liveshow_main);
        // The background is the blurred, cropped anchor image built by getBitmap.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        mainrRelativeLayout.setBackground(drawable);
        mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.FILL_PARENT,
                          LinearLayout.LayoutParams.FILL_PARENT);
        mainLayout.setBackgroundColor(0x00000000);
        mainrRelativeLayout.addView(mainLayout,params);
        factory = new LiveRoomFactory(LiveShowActivity.this);
        // Runs on every layout pass to detect whether the soft keyboard is open.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前界面可视部分
                mainLayout.getWindowVisibleDisplayFrame(r);
                // 获取屏幕的高度
                int screenHeight = mainLayout.getRootView().getHeight();

                // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;

                // A gap above 100 px is treated as an open keyboard. The layout then scrolls by
                // the stored "live_keybroad_location" minus the visible bottom; for example, a
                // stored 1500 and a bottom of 1000 scroll it up by 500.
                if (heightDifference > 100) {
                    int edgetToTop = SpHelper.getInt3("live_keybroad_location", 0) - r.bottom;
                    mIsKeyboardShow = true;
                    mainLayout.scrollTo(0, edgetToTop);
                } else {

                    // With the keyboard closed, focus returns to the factory's input view and the
                    // scroll resets to the top.
                    factory.inputView.setFocusable(true);
                    factory.inputView.requestFocus();
                    mainLayout.scrollTo(0, 0);
                    mIsKeyboardShow = false;
                }

            }
        });
    }

    
    final void startAnim()
    {
        // The image's drawable is cast to AnimationDrawable and started, so the layout must give
        // it a frame animation.
        anim_Rl.setVisibility(View.VISIBLE);
        if (anim_imge != null) {
            animationDrawable = (AnimationDrawable) anim_imge.getDrawable();
            animationDrawable.start();
        }
    }

    final void endAnim()
    {
        anim_Rl.setVisibility(View.GONE);
        if (animationDrawable != null) animationDrawable.stop();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // The blacklist is reloaded on each resume so that changes made elsewhere apply to
        // incoming chat.
        blackList = (ArrayList<BlackListInfo>) ObjectStore.readBlackList(this);
		if(needReEnter)
		{
			// Only resumes that follow an onStop send the enter request again; the first entry
			// comes from the handler.
			EnterLiveRoom();
		}

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes Weibo callbacks on to onResponse, which requires shareThird to be already set.
        shareThird.api.handleWeiboResponse(intent, this);
    }

    /**
     * Runs on the main looper when getIpList finishes. Audio/video starts first, then the room is
     * entered, then the server monitor starts over the resolved iplist.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Start();
            EnterLiveRoom();
            try {
                StartChangeIp(iplist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            // errCode 0, 1 and 2 map to success, cancelled and failure toasts; other codes show
            // nothing.
            switch (baseResponse.errCode) {  //微博判断是否成功
                case 0:
                    ToastUtil.showToast("分享成功");
                    break;
                case 1:
                    ToastUtil.showToast("取消授权");
                    break;
                case 2:
                    ToastUtil.showToast("分享失败");
                    break;
            }

        }
    }

    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Sends msg.what 11 to the service and marks that the room must be re-entered on the next
        // resume.
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction("com.zalveren.live");
        intent.putExtra("msg.what", 11);
        startService(intent);
		needReEnter = true;
    }

    boolean m_bStartAV = false;

    /**
     * 开启视频
     */
    public boolean StartAV()
    {
        boolean bResult = true;
        m_avmodule = new AVModule(this);
        // If Init fails, the module is closed, dropped, and false is returned. On success, the
        // background bitmap is pushed and the local input or remote output is inserted, and any
        // exception there is ignored.
        if (!m_avmodule.Init(AVConfig.m_sIP, AVConfig.m_nPort, AVConfig.m_nRoomID, AVConfig.m_nUserID, 500, 0,
                AVConfig.m_nWidth, AVConfig.m_nHeight, 8, 50, 1,
                7, 32000, 1, 48000, 16, 1)) {
            Log.v("cress is OK", "init failed");
            m_avmodule.Close();
            m_avmodule = null;
            bResult = false;
        } else {
            try {
                SetBackground();
            } catch (Exception e) {}
        }
        return bResult;
    }

    /**
     * 关闭视频
     */
    final void closVideo()
    {
        try {
            // Acts only after Start has succeeded. It releases the input, the outputs for the peer
            // and any voice guest, and the camera, then clears the module.
            if (m_bStartAV) {
                m_avmodule.DeleteInput();
                m_avmodule.Close();
                m_avmodule.SetInputAudioStatus(0);
                m_avmodule.DeleteOutput(AVConfig.peerid);
                if (InviteVoiceUid > 0) m_avmodule.DeleteOutput(InviteVoiceUid);
                if (m_videoIn != null) m_videoIn.CloseCamera();
                m_avmodule = null;
                m_bStartAV = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开启视频
     */
    final void Start()
    {
        // Starts audio/video only when it is not already running and StartAV succeeds. Any other
        // case, including a call while running, closes and clears the module.
        if (!m_bStartAV && StartAV()) m_bStartAV = true;
        else {
            if (m_avmodule != null) m_avmodule.Close();
            m_avmodule = null;
            m_bStartAV = false;
        }
    }


    private void InsertInput()
    {
        // The anchor captures from the camera into myVideo. A viewer renders the anchor's stream
        // into toVideo at full screen size.
        if (isAnchor) {
            m_avmodule.InsertInput(true);
            m_videoIn = new MyVideoIn();
            m_videoIn.SetAVModule(m_avmodule);
            m_videoIn.InitCamera(this, myVideo, AVConfig.m_nHeight,
                    AVConfig.m_nWidth);
            m_videoIn.ChangeCameraSize(PixValue.dip.valueOf(screenWidth),PixValue.dip.valueOf(screenHeight));
        } else {
            videoPlay = m_avmodule.InsertOutput(AVConfig.peerid, toVideo,
                    new LinearLayout.LayoutParams(screenWidth, screenHeight));
            videoPlay.SetPlayRect();
        }
    }

    private void SetBackground()
    {
        // The background is converted to RGB_565, two bytes per pixel, and written low byte first;
        // for example, pixel 0xF81F becomes bytes 0x1F, 0xF8. The module receives the bitmap
        // before any input is inserted.
        Bitmap b = bitmap.copy(Bitmap.Config.RGB_565, false);
        int w = b.getWidth(), h = b.getHeight();
        ShortBuffer buf = ShortBuffer.allocate(w * h);
        short[] myshort = buf.array();
        byte[] mybyte = new byte[myshort.length << 1];
        b.copyPixelsToBuffer(buf);
        for (int i = 0; i < myshort.length; i++) {
            mybyte[i << 1] = (byte) myshort[i];
            mybyte[(i << 1) + 1] = (byte) (myshort[i] >> 8);
        }
        m_avmodule.SetBitmap(mybyte);
        InsertInput();
    }

    final void addAVmoduleOutput(int puid, String puserName)
    {
        // The guest uid and name are stored even when audio/video is not running. The guest's
        // output gets no view and a 1×1 layout.
        InviteVoiceUid = puid;
        InviteVoiceUsername = puserName;
        if (m_avmodule != null) {
            m_avmodule.InsertOutput(puid, null, new FrameLayout.LayoutParams(1, 1));
        }
    }

     /**
      * Deletes the output of the stored InviteVoiceUid and announces, by the stored name, that the
      * guest left the mic.
      */
     final void removeAVmoduleOutput(int i)
     {
         if (m_avmodule != null) {
             m_avmodule.DeleteOutput(InviteVoiceUid);
         }
         ToastUtil.showToast(InviteVoiceUsername + getString(R.string.liveshow_down_mic));
     }

    final void showInviteVoiceUserImage(String avatar, boolean show)
    {
        factory.showInviteVoiceUser(avatar, show);
    }

    @Override
    public void OnAudioOtherData(byte[] data) {}

    public void SendGift()
    {
        factory.sendGift();
    }

    public void ShowEndLiveDialog()
    {
        // For anchors, the back key shows the end-of-live screen in place and closes audio/video;
        // viewers simply leave.
        if (isAnchor) {
            mainLayout.removeAllViews();
            endfactory = new EndLiveFactory(LiveShowActivity.this);
            closVideo();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event is handled; repeated events go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ShowEndLiveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: close audio/video, send the exit request, stop the server timer, reset
        // the shared flag and user list, and notify the service. Then the receivers are
        // unregistered, the background is recycled, and the factory is released.
        super.onDestroy();
        closVideo();
        ExitRoomForSocket();
        try{
        	timer.cancel();
            task = null;
            timer = null;
        }catch (Exception e){}
        AVConfig.isconn = false;
        LiveRoomCleaner.userList = null;
        Intent t = new Intent(this, MessageService.class);
        t.setAction("com.zalveren.live");
        t.putExtra("msg.what", 11);
        startService(t);
        unregisterReceiver(rec);
        if(null != phoneReceiver)
        {
            phoneReceiver.unregister();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        factory.release(mainLayout);
        factory.destroy();
    }

    public void sendClientTSInfo(int fromuid)
    {
        // Packs the room, user, relay server and video server addresses, the delay, and the
        // averaged loss values into a request for fromuid, sent as msg.what 5.
        byte[] data = SocketDataLoader.getClientTSInfo(AVConfig.peerid, AVConfig.m_nUserID, AVConfig.RsIP, AVConfig.RsPort,
                AVConfig.m_sIP, AVConfig.m_nPort, AVConfig.delay, AVConfig.tsuplost, AVConfig.tsdownlost, fromuid);
        Intent t = new Intent(this, MessageService.class);
        t.setAction("com.zalveren.live");
        t.putExtra("msg.what", 5);
        t.putExtra("msg.send", data);
        startService(t);
    }

    public boolean isBlackperson(int uid)
    {
        // A linear scan by user id; an empty list returns false.
        for (int i = 0; i < blackList.size(); i++) {
            if (blackList.get(i).getUserId() == uid) return true;
        }
        return false;
    }

    /** 请求服务器列表 */
    private void getLiveingByLrid() {
        // On Code 1 with a live show, the reply fills AVConfig and server resolution starts. If
        // the show has ended, a toast appears and the screen closes. Any other code shows the
        // no-network toast and closes the screen.
        RequestParams params = new RequestParams();
        params.put("hostid", AVConfig.peerid);
        params.put("linetype", -1);
        String token = CachePref.getKey();
        HttpHelper.request(ApiUrls.liveingByLrid(), token, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("hostid", response.toString());
                try {
                    if (response.getInt("Code") == 1) {
                        if (!response.getJSONObject("Result").getBoolean("IsEndLiveing")) {   //判断当前是否正在直播
                            // SvIP is a comma-separated list. It is split here and again below
                            // into ip, which getIpList resolves.
                            SvIp = response.getJSONObject("Result").getString("SvIP").split(",");

                            AVConfig.totalCount = response.getJSONObject("Result").getInt("Lrtotal");
                            AVConfig.onlineCount = response.getJSONObject("Result").getInt("Lrcurrent"); // 在线人数
                            AVConfig.isFollow = response.getJSONObject("Result").getInt("IsFollow") > 0;  // 判断是否已经关注
                            factory.refreshOnlineCount();
                            AVConfig.RsIP = response.getJSONObject("Result").getString("RsIP");
                            AVConfig.RsPort = response.getJSONObject("Result").getInt("RsPort");
                            AVConfig.m_nPort = response.getJSONObject("Result").getInt("Videoport");
                            AVConfig.m_nRoomID = response.getJSONObject("Result").getInt("Roomid");
                            //主播被打赏水晶数
                            AVConfig.Peergetcrystal = response.getJSONObject("Result").getLong("AnchorCrystal");
                            factory.refreshCrystal();
                            String ip = response.getJSONObject("Result").getString("SvIP");  // 服务器ip列表
                            LiveShowActivity.this.ip = ip.split(",");
                            // Resolution continues on a background thread, which ends by posting
                            // to the handler.
                            getIpList();
                        } else {
                            if (response.getInt("Code") == 1032) {
                                factory.release(mainLayout);
                                factory.clearMessages();
                                mainLayout.removeAllViews();
                                endfactory = new EndLiveFactory(LiveShowActivity.this);
                            } else {
                                ToastUtil.showToast(getString(R.string.liveshow_over));
                                finish();
                            }
                        }
                    } else {
                        ToastUtil.showToast(getString(R.string.liveshow_no_net));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ey) {
                    ey.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

        });
    }

    // 解析后的服务器IP列表
    List<String> iplist = new ArrayList<String>();

    /** 得到IP地址*/
    public void getIpList() {
        // Entries containing "com", "www" or "cn" are treated as host names and resolved. Every
        // resolved address is added, and the first becomes the AV server. All other entries are
        // added as literal addresses.
        new Thread() {
            public void run() {
                for (int i = 0; i < ip.length; i++) {
                    if (ip[i].indexOf("com") >= 0 || ip[i].indexOf("www") >= 0 || ip[i].indexOf("cn") >= 0) {
                        try {
                            InetAddress[] pings = InetAddress.getAllByName(ip[i]);
                            AVConfig.m_sIP = pings[0].getHostAddress();
                            hasdomain = true;
                            for (InetAddress ping : pings) {
                                iplist.add(ping.getHostAddress());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        iplist.add(ip[i]);
                    }
                }
                // When no domain was resolved, a random entry is chosen; for example, with 3
                // entries a random value of 0.7 picks index 2.
                if (!hasdomain && !iplist.isEmpty()) AVConfig.m_sIP = iplist.get((int) (Math.random() * iplist.size()));
                handler.sendEmptyMessage(1);

            }
        }.start();
    }

    
    public void getUserList(int lrid, int RoomId)
    {
        // Requests the room user list for lrid and RoomId, with the extra arguments 0 and 10, sent
        // as msg.what 5.
        byte data[] = SocketDataLoader.getRoomUserList(lrid,0,RoomId,10);
        Intent t = new Intent(this, MessageService.class);
        t.setAction("com.zalveren.live");
        t.putExtra("msg.what", 5);
        t.putExtra("msg.send", data);
        startService(t);
    }

    /**
     *  切换IP
     *  定时ping列表中的IP，若当前连接的平均丢包率过高，
     *  则切换到ping结果最好的IP
     */

    protected void StartChangeIp(final List<String> list)
    {
        task = new TimerTask() {

            // The rate is split into bytes by Transformation.intToBytes2; byte 0 is taken as
            // upload loss and byte 1 as download loss. Each window keeps two samples, and their
            // integer averages are stored in AVConfig. For example, upload samples 12 and 20
            // average 16, which is above 15, so a change is needed.
            private boolean isNeedChange(int rate) {
                boolean result = false;
                byte[] txtf = Transformation.intToBytes2(rate);
                int txt = txtf[0];
                int rxt = txtf[1];
                if (upRate.size() < 2) {
                    upRate.add(txt);
                    downRate.add(rxt);
                } else {
                    upRate.remove(0);
                    downRate.remove(0);
                    upRate.add(txt);
                    downRate.add(rxt);
                }
                int upsum = 0;
                int downsum  = 0;
                for (int i = 0; i < upRate.size(); i++) {
                    upsum += upRate.get(i);
                }
                for (int i = 0; i < downRate.size(); i++) {
                    downsum += downRate.get(i);
                }
                //生成上行与下行的平均丢包
                AVConfig.tsuplost = upsum / upRate.size();
                AVConfig.tsdownlost = downsum / downRate.size();
                Log.e("upAverage:downAverage", AVConfig.tsuplost + ":" + AVConfig.tsdownlost);
                if (AVConfig.tsuplost > kDetectiveUpLostRateMax || AVConfig.tsdownlost > kDetectiveDownLostRateMax) {
                    result = true;
                }
                return result;
            }

            @Override
            public void run() {
                // Each run pings the list. If the module exists and loss is too high, the
                // best-pinging IP replaces the server when it differs from the current one.
                ping = new PingHelper(list);
                ping.start();
                // m_avmodule is read once into a local, so the check and SetBaseInfo use the same
                // instance for this run.
                AVModule module = m_avmodule;
                if (module!=null&&isNeedChange(module.GetNetRate())) {
                    String bestip = ping.getBestIp();
                    Log.e("NeedChange(rate)", bestip);
                    if (!bestip.equals(AVConfig.m_sIP)) {
                        module.SetBaseInfo(bestip, AVConfig.m_nPort, AVConfig.m_nRoomID, AVConfig.m_nUserID, 500);
                        AVConfig.m_sIP = bestip;
                    }
                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // The first run comes after 1 s, then one every 60*500 = 30000 ms.
        timer.schedule(task, 1 * 1000, 60 * 500);
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel; for example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /** 初始化bitmap*/
    private void getBitmap() {
        // Tries the built image URL, then the plain URL, then the bundled bg drawable decoded at a
        // quarter of its size. A relative path is prefixed with the API base URL.
        String uri = AVConfig.peerHeadImg;
        if (!uri.startsWith("http")) uri = ApiUrls.baseUrl + uri;
        Bitmap mbitmap = imageLoader.loadImageSync(ImageUrlBuilder.build(uri));
        if (mbitmap == null) {
            mbitmap = imageLoader.loadImageSync(uri);
            if (mbitmap == null) {
                InputStream is = this.getResources().openRawResource(R.drawable.bg);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 4;
                mbitmap = BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Matrix matrix = new Matrix();
        int w = mbitmap.getWidth(), h = mbitmap.getHeight();
        // Scales by the larger of the height and width ratios so the image covers the video frame,
        // then crops the top-left m_nWidth×m_nHeight area and blurs it. For example, 200×400 into
        // 480×640 scales by max(1.6, 2.4) = 2.4 to 480×960, which is then cropped to 480×640.
        float p = Math.max(AVConfig.m_nHeight / (float)h, AVConfig.m_nWidth / (float)w);
        matrix.postScale(p, p);
        bitmap = Bitmap.createBitmap(mbitmap, 0, 0, w, h, matrix, true);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, AVConfig.m_nWidth, AVConfig.m_nHeight);
        bitmap = ImageUtil.blur(bitmap, 20, true, true);
    }

    /**
     * Set by the layout listener to record whether the keyboard is currently detected as open.
     */
    public boolean mIsKeyboardShow = false;
}
