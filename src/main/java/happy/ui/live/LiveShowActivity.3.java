package happy.ui.live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentTransaction;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalveren.live.R;

import d.e.a.b.d_2;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.BigGiftShowBean;
import happy.entity.UserInfo;
import happy.socket.SessionState;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.ui.NewLogin;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.ui.main.MainActivity;
import happy.util.LogUtil;
import happy.util.FaceEmojiParser;
import happy.util.PCallController;
import happy.view.AnchorListAdapter2;
import happy.view.FrRankView;
import happy.view.NewLiveShowFactory;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
public class LiveShowActivity extends BaseActivity {

    // 新版更换的类 处理界面管理和相关功能
    public NewLiveShowFactory factory;

    private Handler workHandler;

    // 动画窗口
    PopupWindow kingwindows;
    // 礼物窗口
    PopupWindow giftwindows;

    boolean isfristInit = true; // 是否第一次初始化

    // 直播通讯
    public RoomSocket m_Socket = null;

    // 视频Fragment
    private BasePlayerFragment mVideoFragment;

    private AnimatorSet animSetTwo = new AnimatorSet();
    private AnimatorSet animSet = new AnimatorSet();

    // 弹幕资源
    private List<SessionState> animFont = Collections.synchronizedList(new ArrayList<SessionState>()); // 弹幕数据

    d_2 imageLoader = d_2.e();
    public AnchorListAdapter2 homeAchorAdapter = null; // 在麦用户列表

    private boolean isLoginRoomSuccess = false;// 当前用户是否已经进入房间

    private int downMicAchorId = 0; // 下麦主播ID

    private Drawable headImage = null;

    public FrRankView roomFrRankView = null; // 房间贡献值控件
    public boolean isYinShen = false; // 房间隐身状态
    public UserInfo secretOne = new UserInfo(); // 隐身状态下使用的用户信息

    private LivePkController pkWatcherHelper;

    /**
     * 处理启动主页活动的定时器
     */
    class ActiveSplashTimer implements Runnable {

        @Override
        public void run() {
            // pager % MaxSize keeps the page index in 0..MaxSize-1. With MaxSize 1 it is always 0,
            // and MaxSize must never be 0 or the modulo throws.
            pager++;
            // 使用UI线程处理
            uiHandler.obtainMessage(1299, 1, pager % MaxSize).sendToTarget();
        }

    }

    private String hot_json = null;

    float lastX = 0;
    float lastY = 0;
    float dx = 0;
    float dy = 0;

    boolean isClearShow = false; // 隐藏显示部分

    int startMove = 0; // 开始移动的坐标位置
    int moveDirection = 0; //移动方向 0 禁止移动 1正方向移动 2负方向移动

    long enterRoomTime = 0;
    boolean isConnectedServer = false;


    // 按资源ID加载Html中的图片
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source must be a decimal resource id, or parseInt throws NumberFormatException.
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Bounds are set because a drawable without them has an empty size and draws nothing
            // in the text.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
    private PCallController pCallController = null;
    // 大礼物播放队列
    List<BigGiftShowBean> BigGiftlist = new ArrayList<BigGiftShowBean>();

    Runnable giftPlayStartRunnable = new Runnable() {

        public void run() {
            LogUtil.debug("LiveShowActivity", "giftPlayStartRunnable: " + BigGiftlist.size());
            if (BigGiftlist != null && BigGiftlist.size() > 0) {
                // The bean is removed before its type is checked, so types outside the handled
                // ranges are dropped. While isClearShow is set, beans are also consumed without
                // showing anything.
                final BigGiftShowBean gb = BigGiftlist.remove(0);
                LogUtil.debug("LiveShowActivity", "giftPlayStartRunnable  bean: " + gb);
                // The order matters: types up to 10 use the gift popup and 11 to 15 the upgrade
                // window. 98 and 99 lie above 15, so they only reach their own branches.
                if (gb.getTpye() <= 10) {
                    if (!isClearShow)
                        showPopWindows(gb);
                } else if (gb.getTpye() <= 15) {//升级

                    if (!isClearShow)
                        showKingWindows(gb);

                } else if (gb.getTpye() == 99) {
                    playMusic(R.raw.titanic);
                    // Type 99 plays its own music, then is shown through the ordinary popup as
                    // type 5.
                    gb.setTpye(5);

                    if (!isClearShow)
                        showPopWindows(gb);

                } else if (gb.getTpye() == 98) {
                    showceishenDanmu(gb);
                    if (GiftAudioStatic)
                        playMusic(R.raw.caishen);
                }

            }
        }

    };
    Runnable giftPlayEndRunnable = new Runnable() {
        public void run() {
            try {
                // Stop and release errors are ignored so the popups below are still dismissed.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {

            }
            if (giftwindows != null)
                giftwindows.dismiss();
            if (kingwindows != null)
                kingwindows.dismiss();
        }
    };

    MediaPlayer mediaPlayer;
    boolean IsEnding = false; // 是否退出直播
    boolean IsFlashOpen = false; // 闪光灯是否打开
    boolean IsFilterOpen = true; // 是否打开滤镜
    boolean isMirroron = false; // 镜像是否开启
    boolean isCameraFront = true; // 是否开启前置摄像头
    int lineType = 0;//分线类型

    boolean GiftAudioStatic = true;
    JSONObject itInfo = null;

    int pager = 0; //分页
    int MaxSize = 1;//分页
    ActiveSplashTimer activeSplashTimer = new ActiveSplashTimer();

    static final HashMap<Character, Integer> numMap = new HashMap<Character, Integer>();

    static {
        // 'x' and the digits 0-9 map to image resources. Any other character is absent, so a
        // lookup returns null.
        numMap.put('x', R.drawable.num);
        numMap.put('0', R.drawable.num_0);
        numMap.put('1', R.drawable.num_1);
        numMap.put('2', R.drawable.num_2);
        numMap.put('3', R.drawable.num_3);
        numMap.put('4', R.drawable.num_4);
        numMap.put('5', R.drawable.num_5);
        numMap.put('6', R.drawable.num_6);
        numMap.put('7', R.drawable.num_7);
        numMap.put('8', R.drawable.num_8);
        numMap.put('9', R.drawable.num_9);
    }

    //拷贝int 写到字节指定位置
    static boolean CopyByteFromInt(int val, byte[] dst, int offset) {

        // All four bytes must fit: offset+3 has to be a valid index, so a 4-byte array accepts
        // only offset 0. Otherwise nothing is written and false is returned.
        int len = offset + 4 - 1;
        if (len >= dst.length)
            return false;

        dst[offset + 3] = (byte) ((val >> 24) & 0xff);
        dst[offset + 2] = (byte) ((val >> 16) & 0xff);
        dst[offset + 1] = (byte) ((val >> 8) & 0xff);
        // Bytes are written least significant first: val 0x01020304 at offset 0 gives dst[0]=0x04,
        // dst[1]=0x03, dst[2]=0x02, dst[3]=0x01.
        dst[offset + 0] = (byte) (val & 0xff);

        return true;
    }

    //读取int 从字节指定位置
    static int CopyIntFromByte(byte[] src, int offset, boolean isBigEndian) {
        // Returns 0 when offset+3 is past the end, so a stored 0 and a short array read the same.
        int len = offset + 4 - 1;

        if (len >= src.length)
            return 0;

        if (isBigEndian)
            return ((src[offset + 1] & 0xff) | src[offset + 0] & 0xff);
        else
            return ((src[offset + 3] & 0xff) | src[offset + 2] & 0xff);
    }


    private void Login(int type) { // 登录

        int stringId = R.string.login_please2;

        // Types 0 to 3 pick a specific prompt. Any other value keeps login_please2. Cancel only
        // closes the dialog.
        switch (type) {
            case 1:
                stringId = R.string.login_please4;
                break;
            case 2:
                stringId = R.string.login_please5;
                break;
            case 3:
                stringId = R.string.login_please6;
                break;
            case 0:
                stringId = R.string.login_please3;
                break;

        }

        new AlertDialog.Builder(this).setTitle(R.string.login_please).setMessage(
                stringId).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setClass(LiveShowActivity.this, NewLogin.class);
                        intent.putExtra("com_from", 4);
                        LiveShowActivity.this.startActivity(intent);
                    }
                }).setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }


    // 添加礼物到聊天列表
    private void addChatGift(GiftItem m) {
        UserInfo u;
        UserInfo u2 = null;
        String nickname = "";

        // A hidden sender uses secretOne as it is. A known sender is cloned so that renaming it to
        // "name(id)" leaves the stored user unchanged.
        if (m.isSecret) {
            u = secretOne;
        } else {
            u = SearchUserInfo(m.fromId);
        }

        // An unknown sender, or a receiver that is not the anchor and is not found, drops the gift
        // message.
        if (u == null)
            return;

        if (!m.isSecret) {
            u = u.clone();
            u.SetName(m.fromName + "(" + m.fromId + ")");
        }

        if (m.toId == AVConfig.peerid) {
            nickname = getString(R.string.anchor);
        } else {
            u2 = SearchUserInfo(m.toId);
            if (u2 == null)
                return;
            nickname = u2.GetName();
        }

        int g_id2 = m.giftId;
        String name = factory.getGiftName(g_id2);
        String msg = getString(R.string.room_gift_msg1, u.GetName(), nickname, m.count, name);
        if (!TextUtils.isEmpty(m.addText)) {
            msg += getString(R.string.gift_gives_add, m.addText);
        }

        // A gift to the anchor has no second user, so the single-user chat form is used.
        if (u2 == null)
            factory.addChatMessage(msg, u, 2, 0);
        else
            factory.addMultiUserChatMessage(msg, new UserInfo[]{u, u2}, 2, 0);
    }

    private void animBulletScreen(SessionState m) {

        String displayName = m.nickName;
        long id = m.userId;
        String photo = m.photo;
        if (photo != null && !photo.startsWith("http"))
            photo = "http://" + photo;
        if (m.isSecret)
            id = 0;

        // The first channel is tried first, then the second. If neither is taken, the message is
        // stored in animFont instead of being shown.
        if (!animSet.b()) { // 第一条弹幕通道空闲

            factory.bulletScreenRelative.setVisibility(View.GONE);
            factory.bulletScreenRelative3.setVisibility(View.GONE);

            if (m.msgType == -100) {

                // Hidden messages of type -100 are dropped outright, not queued.
                if (m.isSecret)
                    return;

                factory.bulletScreenRelative3.setVisibility(View.VISIBLE);
                imageLoader.a(photo, factory.sendUserHead3, AppStatus.options);
                factory.roomName3.setText(m.roomName);
                factory.sendUserName3.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.content);
                factory.bulletScreenText3.setText(bulletscreenText);
                // Slides from the right screen edge to minus one screen width, so a view no wider
                // than the screen leaves the screen fully.
                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative3, "x", MainActivity.screenWidth, -MainActivity.screenWidth);
                animSet.a(anim); // 开始显示动画

                animSet.a(10000L);
                animSet.c();
            } else {


                if (!m.isSecret && ("官方消息".equals(m.roomName) || !TextUtils.isEmpty(m.nickName))) {
                    imageLoader.a(photo, factory.sendUserHead, AppStatus.options);
                    factory.sendUserHead.setClickable(true);
                } else {
                    factory.sendUserHead.setImageResource(R.drawable.defaulthead);
                    factory.sendUserHead.setClickable(false);
                    // A hidden message shows the sender's own number when it is the local user,
                    // and otherwise the secretOne name, each with the hidden suffix.
                    if (m.userId == AppStatus.MYID) {
                        displayName = m.userId + getString(R.string.room_user_hiden);
                    } else {
                        displayName = secretOne.m_sName + getString(R.string.room_user_hiden);
                    }
                }
                factory.bulletScreenRelative.setVisibility(View.VISIBLE);
                factory.sendUserHead.setTag(id);
                factory.bulletScreenRelative.setTag(m.roomId);

                if (m.userType == 0) {
                    factory.bulletScreenRelative.setClickable(true); // 非游客
                    factory.roomName.setVisibility(View.VISIBLE);
                    factory.roomName.setText(m.roomName);
                    // 延迟更新用户名位置
                    factory.roomName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName.getLayoutParams();
                            params.setMargins(factory.roomName.getWidth(), 0, 0, 2);
                            factory.sendUserName.setLayoutParams(params);
                        }
                    }, 1000);


                } else {
                    // For visitors, the row is not clickable and the name margin goes back to 0,
                    // so a margin left from a previous message does not remain.
                    factory.bulletScreenRelative.setClickable(false);// 游客不允许跳转个人资料
                    factory.roomName.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName.getLayoutParams();
                    params.setMargins(0, 0, 0, 2);
                    factory.sendUserName.setLayoutParams(params);
                }

                factory.sendUserName.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.content);
                factory.bulletScreenText.setText(bulletscreenText);

                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSet.a(anim); // 开始显示动画
                animSet.a(10000L);
                animSet.c();
            }
        } else if (!animSetTwo.b()) {

            factory.bulletScreenRelative2.setVisibility(View.GONE);
            factory.bulletScreenRelative4.setVisibility(View.GONE);

            if (m.msgType == -100) {

                if (m.isSecret)
                    return;

                factory.bulletScreenRelative4.setVisibility(View.VISIBLE);

                imageLoader.a(photo, factory.sendUserHead4, AppStatus.options);

                factory.roomName4.setText(m.roomName);

                factory.sendUserName4.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.content);
                factory.bulletScreenText4.setText(bulletscreenText);

                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative4, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSetTwo.a(anim); // 开始显示动画
                animSetTwo.a(10000L);
                animSetTwo.c();

            } else {

                if (!m.isSecret && ("官方消息".equals(m.roomName) || !TextUtils.isEmpty(m.nickName))) {
                    imageLoader.a(photo, factory.sendUserHead2, AppStatus.options);
                    factory.sendUserHead2.setClickable(true);
                } else {
                    factory.sendUserHead2.setImageResource(R.drawable.defaulthead);
                    factory.sendUserHead2.setClickable(false);
                    if (m.userId == AppStatus.MYID) {
                        displayName = m.userId + getString(R.string.room_user_hiden);
                    } else {
                        displayName = secretOne.m_sName + getString(R.string.room_user_hiden);
                    }
                }

                factory.bulletScreenRelative2.setVisibility(View.VISIBLE);
                factory.sendUserHead2.setTag(id);
                factory.bulletScreenRelative2.setTag(m.roomId);

                imageLoader.a(photo, factory.sendUserHead2, AppStatus.options);

                if (m.userType == 0) {
                    factory.bulletScreenRelative2.setClickable(true); // 非游客
                    factory.roomName2.setVisibility(View.VISIBLE);
                    factory.roomName2.setText(m.roomName);
                    // 延迟更新用户名位置
                    factory.roomName2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName2.getLayoutParams();
                            params.setMargins(factory.roomName2.getWidth(), 0, 0, 2);
                            factory.sendUserName2.setLayoutParams(params);
                        }
                    }, 1000);

                } else {
                    factory.bulletScreenRelative2.setClickable(false);// 游客不允许跳转个人资料
                    factory.roomName2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName2.getLayoutParams();
                    params.setMargins(0, 0, 0, 2);
                    factory.sendUserName2.setLayoutParams(params);
                }

                factory.sendUserName2.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.content);
                factory.bulletScreenText2.setText(bulletscreenText);

                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative2, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSetTwo.a(anim); // 开始显示动画
                animSetTwo.a(10000L);
                animSetTwo.c();

            }
        } else {
            animFont.add(m);

        }
    }

    /**
     * 把byte转化为二进制字符串输出
     */
    public static String byte2bits(byte b) { // 查看字节二进制位
        int z = b;
        // Setting bit 8 makes the binary string at least 9 digits long, so the last 8 keep their
        // leading zeros. 5 gives "100000101" and then "00000101". A negative byte sign-extends to
        // 32 ones-and-zeros, and -1 gives "11111111".
        z |= 256;
        String str = Integer.toBinaryString(z);
        int len = str.length();
        return str.substring(len - 8, len);
    }

    public static String binary(byte[] bytes, int radix) {

        // 这里的1代表正数
        return new BigInteger(1, bytes).toString(radix);

    }

    private void changeRoom(boolean isChangeRoom) {

        if (headImage == null) {
            initBackImg();
        }


        if (isChangeRoom) {
            netNone(1);
        }

        factory.clearChat();
        factory.clearGiftViews();
        factory.clearBulletViews();

        if (animFont != null && animFont.size() > 0) {
            animFont.clear();
        }

        // 关闭消费等级弹窗
        if (factory.balanceDialog != null) {
            factory.balanceDialog.dismiss();
        }

        // 关闭房间贡献值
        if (roomFrRankView != null) {
            roomFrRankView.close();
        }


        factory.resetLayout();

        // Animations are closed before the gift queue is cleared and recreated afterwards, so the
        // queue does not feed a running animation.
        closeAnimation();

        if (BigGiftlist != null)
            BigGiftlist.clear();
        createAnimation();

        // 收起右侧列表
        foldHomeAchorList();

        // 设置活动Layout隐藏
        factory.setActiveVisible(false);

        //刷新主播信息
        factory.refreshAnchorInfo();

        // 关注状态
        factory.loadFriendState(AVConfig.peerid);

        // 改变房间人数
        factory.updateCharm(AVConfig.onlineCount, 0L, -1L);

        // 重新加载房间顶部贡献信息
        factory.reloadSuperAnchor();
        // 停止动画
        factory.stopPrizeAnim();

        // 重置房间礼物动画
        factory.showGiftDialogForAnchor();

        // 一些socket初始化内容
        if (!isChangeRoom) {
            m_Socket.setHandler(uiHandler);
            m_Socket.sendTarget(AVConfig.peerid);
            homeAchorAdapter.setMyUserId(AVConfig.peerid); // 设置主视频用户ID

            if (downMicAchorId != 0) { // 从列表中移除已下麦的主播
                List<UserInfo> list = homeAchorAdapter.getUsers();
                Iterator<UserInfo> it = list.iterator();
                // Iterator.remove allows removal while iterating. The id is compared as a decimal
                // string, and it is reset to 0 once a match is found.
                while (it.hasNext()) {
                    UserInfo info = it.next();
                    if (info.GetID().equals("" + downMicAchorId)) {
                        it.remove();
                        downMicAchorId = 0;
                    }
                }
            }

            homeAchorAdapter.notifyDataSetChanged();
            m_Socket.setMode(AVConfig.peerid); // 设置主视频
            AppStatus.inRoomIsLiving = true; // 房间状态为在播
            isLoginRoomSuccess = true;
        } else {// 换房间时重置首次初始化标记
            // A room change resets the first-init flag, and message 1141 is sent only after the PK
            // state has been torn down.
            isfristInit = true;
        }

        updateHotFlag(hot_json);

        if (!isChangeRoom) {
            factory.sendBroadcastMessage(getString(R.string.init_step1), false);
        } else {
            factory.sendBroadcastMessage(getString(R.string.change_room_ing), false);
        }

        initVideoData();

        addLookRecord();

        // 退出PK状态观察
        if (pkWatcherHelper != null) {
            // PK mode is switched off and the views hidden before destroy. The field is then
            // nulled so a later change does not reuse it.
            pkWatcherHelper.setPkMode(false);
            factory.setLiveViewsVisible(false);
            pkWatcherHelper.destroy();
            pkWatcherHelper = null;
        }

        if (isChangeRoom) {
            workHandler.obtainMessage(1141, 1, 0).sendToTarget();
        }


    }

    /**
     * 关闭视频
     */
    private void closeVideo() {
        LogUtil.info("LiveShowActivity", "closeVideo");
        try {
            if (mVideoFragment != null) {
                // The fragment is closed before it is removed. The field is then nulled so a
                // second call does nothing, and any exception is only logged.
                mVideoFragment.close();
                FragmentTransaction ft = getSupportFragmentManager().a();
                ft.d(mVideoFragment);
                ft.b();
                mVideoFragment = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 按新分辨率缩放并居中裁剪主播图片
     */
    private Bitmap cutAnchorBitmap(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        float scale;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float heightScale = (float) AVConfig.m_nHeight / (float) height;
        float widthScale = (float) AVConfig.m_nWidth / (float) width;
        // The larger scale is taken so the scaled bitmap covers the target in both directions. For
        // 100x200 into 360x640, the scales are 3.6 and 3.2, so 3.6 gives 360x720.
        if (heightScale > widthScale)
            scale = heightScale;
        else
            scale = widthScale;

        matrix.postScale(scale, scale);
        Bitmap tempbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);

        // Centre crop of the overflow. In the example, (720-640)/2 = 40 rows are cut from the top
        // and 40 from the bottom.
        tempbmp = Bitmap.createBitmap(tempbmp, (tempbmp.getWidth() - AVConfig.m_nWidth) / 2, (tempbmp.getHeight() - AVConfig.m_nHeight) / 2, AVConfig.m_nWidth, AVConfig.m_nHeight);

        return tempbmp;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative results to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    // 进入房间
    private boolean enterRoom() {
        try {
            if (m_Socket != null) {
                // The old socket's handler is detached before disconnecting, so late callbacks
                // from it do not reach the UI.
                m_Socket.setMessageHandler(null);
                m_Socket.disconnect();
                m_Socket = null;
            }
            LogUtil.info("LiveShowActivity", "房间socket连接");
            // 进入房间后创建socket连接
            m_Socket = new RoomSocket(this, uiHandler);
            m_Socket.setLocalUser(AppStatus.m_UserInfo, AVConfig.peerid, isYinShen);
            m_Socket.setCredentials(AVConfig.m_sIP, AVConfig.m_nPort, String.valueOf(AVConfig.m_nRoomID), AVConfig.userInputPassword);
            //进入房间记录开始连接时间
            enterRoomTime = System.currentTimeMillis();
            // Stays false unless connect succeeds, including when an exception ends this method.
            isConnectedServer = false;
            uiHandler.sendEmptyMessageDelayed(1542, 10000);
            if (!m_Socket.connect(AVConfig.m_sIP, AVConfig.m_nPort)) {
                LogUtil.error("LiveShowActivity", "房间socket连接失败 -- " + AVConfig.m_sIP + ":" + AVConfig.m_nPort);
                // 服务器连接错误上传
                upErrorInfo(AVConfig.m_sIP, AVConfig.m_nPort, getString(R.string.enter_room_fail), 4, String.valueOf(AppStatus.MYID));

                if (System.currentTimeMillis() - enterRoomTime > 1000 * 30) {
                    enterRoomTime = 0;
                    uiHandler.obtainMessage(1132, 3, 0, "服务器连接失败，请重新进入房间").sendToTarget();
                }
                return false;
            }
            isConnectedServer = true;
            LogUtil.info("LiveShowActivity", "socket可以连接.");
            return true;
        } catch (Exception e) {
            LogUtil.error("LiveShowActivity", "enterRoom Failed.");
            return false;
        }
    }

}
