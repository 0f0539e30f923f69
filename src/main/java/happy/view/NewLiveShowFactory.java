/*
 * Builds the overlay of a live-show room: inflates top, bottom and content layouts into the given
 * container, wires their controls, then is fed by socket and HTTP callbacks. Chat lines pass
 * through the add*Message methods into addChatContent, which appends to ChatAdapter and either
 * scrolls or counts unread lines. addGift merges repeat gifts or queues them, and clearGiftTask on
 * uiHandler slides expired banners out every 500 ms and promotes the next queued one. sendChat and
 * sendHorn fill the shared sessionState before each socket send; the constructor builds every
 * view, so it must finish first.
 */
package happy.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.cache.ByteCache;
import happy.dialog.BaseGiftDialog;
import happy.dialog.PersonalInfoDialog;
import happy.entity.AVConfig;
import happy.entity.ActiveEntity;
import happy.entity.BigGiftShowBean;
import happy.entity.Face;
import happy.entity.GiftItemEntity;
import happy.entity.PrizeInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.service.DownCocosService;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.socket.SessionState;
import happy.task.CountDownCallbackTimer;
import happy.task.TimerCallback;
import happy.ui.ActivityPrizeWeb;
import happy.ui.NewReChargeDetailActivity;
import happy.ui.OldWebViewActivity;
import happy.ui.OtherPersonInfoActivity;
import happy.ui.RoomRankingListActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.live.LiveSendContentDialog;
import happy.ui.live.LiveShowActivity;
import happy.ui.main.MainActivity;
import happy.ui.pk.BaseBottomSheetDialog;
import happy.ui.pk.PKEntranceDialog;
import happy.util.ApiUrls;
import happy.util.BaseConfigLoader;
import happy.util.BaseConfigNew;
import happy.util.ConfigReader;
import happy.util.DigitsConverter;
import happy.util.FaceEmojiParser;
import happy.util.GiftItemPool;
import happy.util.HttpHelper;
import happy.util.ImageUtil;
import happy.util.ListNode;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.NodeRing;
import happy.util.PixValue;
import happy.util.ShareHelper;
import happy.util.StringUtils;
import happy.util.StringUtils2;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.effect.PrizeLayout;
import happy.util.DeviceInfo;
import happy.util.Throttle;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间聊天界面工厂类
 */
public class NewLiveShowFactory implements View.OnClickListener, GiftDialog.GiftSendListener {

    /**
     * Name put in place of a sender or receiver whose id is 0 or whose name is empty in gift
     * banners. It is static and is overwritten by each constructor call, so it holds the string
     * from the latest factory's resources.
     */
    private static String secretUserName;
    final LiveShowActivity activity;
    final ViewGroup rootContainer;
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public final ShareHelper shareHelper;
    public int maxGiftRows = 1;
    final LayoutInflater layoutInflater;
    /**
     * Scale, slide and fade played together on animatedImage; built once in initGiftAnim.
     * fillAfter keeps the last frame, and the end listener hides the image so the faded frame does
     * not linger.
     */
    final AnimationSet fadeAnimation = new AnimationSet(true);
    /**
     * One reusable outgoing-message record shared by sendChat, sendHorn and prepareSession. Each
     * path writes only the fields it needs, so any field a path leaves alone still holds what the
     * previous send or prepareSession put there.
     */
    final SessionState sessionState = new SessionState();
    /**
     * Last state passed to toggleKeyboard. toggleSoftInput flips the keyboard instead of setting
     * it, so this flag stops a repeated request for the same state from flipping it back.
     */
    private boolean keyboardShown = false;
    /**
     * Shrinks from six times size to normal size around the view's centre (relative-to-self pivot
     * 0.5, 0.5). Duration 500 ms and fillAfter are set in initViews.
     */
    final ScaleAnimation scaleAnimation = new ScaleAnimation(6.0F, 1.0F, 6.0F, 1.0F, 1, 0.5F, 1, 0.5F);
    /**
     * Non-null only while the end-of-live screen is shown; follow() checks it to update that
     * screen's button instead of the room's follow text.
     */
    private EndLiveView endLiveView = null;
    /**
     * Set when a scroll settles with the last chat line out of view. While true, new lines raise
     * unreadCount and show the unread tip instead of auto-scrolling; updateUnreadTip(false) clears
     * it.
     */
    protected boolean userScrolled = false;
    private Button pkButton = null;
    /**
     * Passed to the constructor; sendChat puts a fixed name into sessionState when it is set, and
     * sendHorn sends an empty sender name.
     */
    private boolean secretMode = false;
    public BaseListPopup balanceDialog = null;
    /**
     * Rows of balanceDialog. Positions carry meaning in showBalanceDialog: 0 dismisses, 1 opens
     * recharge, 2 opens the borrow-cash page; row 2 exists only after loadBorrowCashConfig got a
     * Url.
     */
    private final List<String> balanceOptions = new ArrayList<>();
    private String bannerTitle = "";
    private String bannerUrl = "";
    /**
     * Cache of what the gift progress bar last displayed, so message 1 reloads the icon and
     * re-renders the number only when they change; -1 forces the first load.
     */
    int lastGiftIndex = -1;
    int lastGiftNum = -1;
    /**
     * Single permit, so the cute-enter workers show one entry banner at a time; each holds it for
     * the 3-second animation.
     */
    final Semaphore cuteEnterSemaphore = new Semaphore(1);
    /**
     * Runs the cute-enter waiting workers. A cached pool gives each blocked worker its own thread,
     * so the semaphore wait never stalls the UI thread.
     */
    final ExecutorService sendExecutor = Executors.newCachedThreadPool();
    /**
     * Runs GiftMultipleHolder.AcquireTask, which can block for up to seven seconds on a holder's
     * semaphore, keeping that wait off the UI thread.
     */
    final ExecutorService multipleExecutor = Executors.newCachedThreadPool();
    /**
     * Gift items waiting for a free banner slot, in arrival order. mergeGift adds counts into
     * matching entries, addGift appends and shows the head, clearGifts empties it.
     */
    private final List<GiftItem> giftQueue = new ArrayList<>();
    /**
     * Sorted, capped copy of the room's users shown in the avatar gallery; getShowUserList
     * rebuilds it and refreshUserGallery guards that with userListLock.
     */
    List<UserInfo> userList = new ArrayList<>();
    final Object userListLock = new Object();
    /**
     * RGB_565 bitmaps cached in memory and on disk; used only for ActiveAdapter banner pages,
     * while other images use AppStatus.options.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public View bulletScreenRelative;
    public View bulletScreenRelative2;
    public View bulletScreenRelative3;
    public View bulletScreenRelative4;
    public View worldBulletLayout;
    public TextView sendWorldUserName;
    public TextView receiveWorldUserName;
    public ImageView worldImage;
    public ViewGroup contentView;
    ViewGroup bottomLayout;
    RelativeLayout topLayout;
    RelativeLayout rootLayout;
    public TextView roomName;
    public TextView roomName2;
    public TextView roomName3;
    public TextView roomName4;
    public CircularImage sendUserHead;
    public CircularImage sendUserHead2;
    public CircularImage sendUserHead3;
    public CircularImage sendUserHead4;
    public TextView sendUserName;
    public TextView sendUserName2;
    public TextView sendUserName3;
    public TextView sendUserName4;
    public TextView bulletScreenText;
    public TextView bulletScreenText2;
    public TextView bulletScreenText3;
    public TextView bulletScreenText4;
    public TextView liveSignText;
    public ImageView startIcon;
    public RelativeLayout giftShowLayout;
    public ImageView giftIcon;
    public TextView showGiftNumText;
    public TextView dateText;
    public TextView liveNumberText;
    public ImageView peerLevelImage;
    public TextView followText;
    public CircularImage peerImage;
    Button moreButton;
    Button shareButton;
    Button settingButton;
    public TextView homeAnchorText;
    private View closeButton;
    public ImageView homeArrow;
    public View homeLayout;
    HandImageRecyclerView galleryRecycler;
    public GalleryAdapter galleryAdapter;
    public PersonalInfoDialog userInfoDialog;
    public GiftDialog giftDialog;
    Button giftButton;
    ImageView talkButton;
    public TextView peerIdText;
    public TextView intimacyText;
    RecyclerView chatList;
    WrapContentLinearLayoutManager chatLayoutManager;
    ChatAdapter chatAdapter;
    private LinearLayout giftContainer;
    LinearLayout.LayoutParams labelLayoutParams;
    /**
     * Negative 25 dp top and bottom margins make stacked gift banners overlap vertically inside
     * giftContainer.
     */
    private LinearLayout.LayoutParams giftItemParams;
    /**
     * 观众花瓣
     */
    Favorlayout favorLayout;
    BaseGiftDialog coinDialog;
    /**
     * Created in BigGiftView.init. The 25-second timer ticks every second and its callback hides
     * giftShowLayout, so the start button click restarts that window.
     */
    TimerCallback countdownListener;
    public CountDownCallbackTimer countdownTimer;
    String boxUrl;
    PopupWindow sharePopup;
    PopupWindow balancePopup;
    public ListView familyList;
    IntimacyHelper intimacyHelper;
    public TextView goldNumText;
    ImageView animatedImage;
    /**
     * Set to true three seconds after each successful sendChat via the activity's handler.
     */
    boolean sendCooldown;
    RelativeLayout inputLayout;
    private RelativeLayout ry_box;
    public StrokeTextView tv_box;
    public CircleRedDotView redDotView;
    private RelativeLayout activeLayout;
    private ViewPager active_viewpager;
    ActiveAdapter activeAdapter;
    private View superAnchorView;
    private ImageView activityIcon;
    private TextView activityContent;
    private String activityUrl;
    private String activityName;
    private TextView unreadText;
    /**
     * Count of chat lines added while userScrolled is set; lines with event 1 are not counted, and
     * ChatAdapter lowers it when the 200-line cap drops the oldest line.
     */
    protected int unreadCount;
    private ImageView pkTipIcon;
    private RelativeLayout giftProgressLayout;
    public BigGiftView bigGiftView;
    private PKEntranceDialog pkController;
    /**
     * pkUserId is the id that started the PK session and pkToUserId its opponent, both set by
     * setPkUsers; pkRunning mirrors the last setPkState that was not ignored.
     */
    private int pkUserId;
    private int pkToUserId;
    private boolean pkRunning;
    private ImageView giftProgressIcon;
    private TextView giftNumText;
    private RoundProgressBarWidthNumber giftProgressBar;
    private TextView giftNameText;
    /**
     * Captured from message 1 so the progress bar's tap handler resends the same gift, index and
     * count.
     */
    GiftItemEntity currentGift;
    int giftIndex;
    private PrizeLayout prizeLayout;
    private CustomView customView;
    public RelativeLayout recommendMicLayout;
    CuteEnterAnimator cuteEnterAnimator;
    /**
     * Queue and lock are created lazily in showCuteEnter before the first enqueue;
     * CuteEnterAnimator reads both, so it must not be used before that call.
     */
    List<RoomUserSimpleInfo> cuteEnterQueue;
    Object cuteEnterLock;
    /**
     * Charm state drawn by updateCharmText. charmUserId is the anchor these points belong to;
     * updateCharm only adds increments while it still matches AVConfig.peerid.
     */
    int charmUserId;
    long charmPoints;
    long charmLevelPoints;

    /**
     * Main-thread handler for the gift progress bar and banner: what 1 starts the countdown for a
     * gift just sent, what 2 is one self-rescheduling countdown tick, what 5 hides giftShowLayout.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1: //收到礼物，更新礼物进度栏
                    giftProgressLayout.setVisibility(View.VISIBLE);
                    giftProgressBar.setProgress(100);
                    // Drops any pending tick so only one countdown chain runs; without it each new
                    // gift would add another chain and the bar would drain several times faster.
                    uiHandler.removeMessages(2);

                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> giftMap = (HashMap<String, Object>) msg.obj;
                    currentGift = (GiftItemEntity) giftMap.get("GIFT");
                    giftIndex = (Integer) giftMap.get("IDX");
                    int num = (Integer) giftMap.get("NUM");
                    String name = giftMap.get("NAME") == null ? "" : giftMap.get("NAME").toString();
                    giftNameText.setText(name);
                    // The count is rendered as HTML whose digits are inline images from
                    // activity.imageGetter, so it is rebuilt only when the number differs from
                    // lastGiftNum.
                    if (lastGiftNum != num) {
                        giftNumText.setText(Html.fromHtml(activity.getNumImage(String.valueOf(num)), activity.imageGetter, null));
                        lastGiftNum = num;
                    }
                    int idx = currentGift.getIndex();
                    if (lastGiftIndex != idx) {
                        imageLoader.displayImage(currentGift.GiftImg, giftProgressIcon, AppStatus.options);
                        lastGiftIndex = idx;
                    }
                    // Starts the countdown chain from 100: the first tick runs at once, then one
                    // step every 300 ms, so the bar empties after about 30 seconds unless a tap
                    // refills it.
                    uiHandler.sendEmptyMessage(2);
                    // Replaced on every gift so a tap resends the latest gift with lastGiftNum; a
                    // successful send sets the bar back to 100, which lengthens the window without
                    // starting a second chain.
                    giftProgressBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean result = activity.sendItem(giftIndex, currentGift, lastGiftNum);
                            if (result) {
                                giftProgressBar.setProgress(100);
                            }
                        }
                    });
                    break;
                case 2: //更新礼物进度条
                    // Pre-decrement then check: a bar at 1 becomes 0, the layout is hidden and no
                    // further tick is posted; any larger value posts the next tick 300 ms later.
                    int currentProgress = giftProgressBar.getProgress();
                    giftProgressBar.setProgress(--currentProgress);
                    if (currentProgress <= 0) {
                        giftProgressLayout.setVisibility(View.INVISIBLE);
                        uiHandler.removeMessages(2);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(2, 300);
                    }
                    break;
                case 5:
                    giftShowLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Polls the gift banners every 500 ms. A banner expires at its tag_second time, pushed later
     * by tag_four when a multiplier effect ends after it; expired banners slide right by their own
     * width, are removed, and addGift(null) then fills the freed slot from giftQueue.
     */
    final Runnable clearGiftTask = new Runnable() {

        @Override
        public void run() {
            try {
                int childCount = giftContainer.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        final View child = giftContainer.getChildAt(i);
                        Long effectEndTime = (Long) child.getTag(R.id.tag_second); //有效时间
                        Long multipleEndTime = (Long) child.getTag(R.id.tag_four);//倍数动画有效时间
                        // endTime stays 0 while tag_second is null, so a banner whose number is
                        // still rising or was just merged never expires, even if tag_four is set.
                        // Example: tag_second = t+5000 and tag_four = t+7000 give endTime =
                        // t+7000.
                        long endTime = 0;
                        if (effectEndTime != null) {
                            endTime = effectEndTime;
                        }
                        if (endTime > 0 && multipleEndTime != null && multipleEndTime > endTime) {
                            endTime = multipleEndTime;
                        }
                        if (endTime > 0 && endTime < System.currentTimeMillis()) {
                            com.nineoldandroids.animation.ObjectAnimator anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(child, "translationX", new float[]{0, child.getWidth()});
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    // Removal waits for the last frame (fraction 1.0) so the
                                    // slide-out finishes on screen before the view leaves the
                                    // container.
                                    if (animator.getAnimatedFraction() >= 1.0f) {
                                        giftContainer.removeView(child);
                                        addGift((GiftItem) null);
                                    }
                                }
                            });
                            anim.setDuration(500);
                            anim.start();
                        }
                    }
                }
                // Reposted in both the normal and the exception path so one failing pass does not
                // end the polling loop; destroy's removeCallbacksAndMessages stops it.
                uiHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Posted by onSuperAnchorInfo after the server's interval; refreshSuperAnchor removes it
     * before fetching so two refresh chains never run together.
     */
    final Runnable superAnchorRefresh = new Runnable() {
        @Override
        public void run() {
            getSuperAnchorInfo();
        }
    };

    /**
     * Bridge from the chat input dialog: plain text goes to sendChat, horn text to sendHorn, and
     * the boolean tells the dialog whether sending went through.
     */
    private LiveSendContentDialog.SendListener chatInputListener = new LiveSendContentDialog.SendListener() {
        @Override
        public boolean onSendText(String content, int color, boolean toAll, String toName, int toUserId) {
            return sendChat(toAll, color, content, toName, toUserId);
        }

        @Override
        public boolean onSendHorn(Spannable html, int color, boolean toAll) {
            return sendHorn(toAll, color, html);
        }
    };

    /**
     * Order matters: initViews must build every view before initGiftAnim, updatePeerInfo and the
     * gift polling loop touch them, and initViews itself creates countdownTimer through
     * BigGiftView.
     */
    public NewLiveShowFactory(LiveShowActivity activity, ViewGroup rootContainer, boolean secretMode) {
        new Semaphore(1);
        new ArrayList<>();
        new Semaphore(1);
        new Semaphore(1);
        Executors.newCachedThreadPool();
        Executors.newCachedThreadPool();
        new LinkedHashMap<>();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisc(true);
        imageOptions = optionsBuilder.build();
        this.activity = activity;
        this.rootContainer = rootContainer;
        this.secretMode = secretMode;
        this.layoutInflater = activity.getLayoutInflater();
        ByteCache.getInstance(activity);
        shareHelper = new ShareHelper(activity);
        WXAPIFactory.createWXAPI(activity, null);
        secretUserName = this.activity.getString(R.string.secret_user);
        initViews();
        initGiftAnim();
        String peerHeadUrl = AVConfig.peerHeadImg;
        if (peerHeadUrl != null && !peerHeadUrl.startsWith("http")) {
            peerHeadUrl = "http://" + peerHeadUrl;
            AVConfig.peerHeadImg = peerHeadUrl;
        }
        updatePeerInfo();
        // First two balance rows; a third, borrow-cash row may be appended later by the
        // asynchronous loadBorrowCashConfig.
        balanceOptions.add(activity.getString(R.string.room_no_money));
        balanceOptions.add(activity.getString(R.string.room_to_recharge));
        loadBorrowCashConfig();
        // Starts the 500 ms banner expiry loop; it keeps reposting itself until destroy clears the
        // handler.
        uiHandler.postDelayed(clearGiftTask, 500);
    }

    /**
     * Called by refreshUserGallery under userListLock. sortUserList returns a new sorted copy of
     * the socket's room list, the anchor's entry (if present) sets the level badge, and the list
     * is cut to 200 entries.
     */
    private List<UserInfo> getShowUserList() {
        userList.clear();
        userList = sortUserList(activity.m_Socket.roomInfo.m_userList);
        for (int i = 0; i < userList.size(); i++) {
            UserInfo userInfo = userList.get(i);
            if (userInfo.getIntID() == AVConfig.peerid) {
                peerLevelImage.setImageBitmap(Utility.getLevelBitmap(activity, userInfo.m_nLevel));
                break;
            }
        }
        // Keeps the first 200 after sorting; example: 250 users leaves indexes 0 to 199 and drops
        // the 50 lowest-ranked.
        if (userList.size() > 200) {
            userList.subList(200, userList.size()).clear();
        }
        return userList;
    }

    /**
     * startX is three quarters of the screen width; on a 1080 px screen that is 810. Over 2 s the
     * image moves from x 810 to -120 and from y 0 down to 3/7 of the screen height while scaling
     * from 0.5 to 1.5; the fade starts at 2 s and lasts 1 s, so one run takes 3 s.
     */
    private void initGiftAnim() {
        int startX = MainActivity.screenWidth * 3 / 4;

        ScaleAnimation scaleAnim = new ScaleAnimation((float) 0.5, (float) 1.5, (float) 0.5, (float) 1.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        scaleAnim.setDuration(2000);
        TranslateAnimation translateAnim = new TranslateAnimation(startX,
                -120, 0, MainActivity.screenHeight * 3 / 7);
        translateAnim.setDuration(2000);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(1000);
        alphaAnim.setStartOffset(2000);

        fadeAnimation.addAnimation(scaleAnim);
        fadeAnimation.addAnimation(translateAnim);
        fadeAnimation.addAnimation(alphaAnim);
        fadeAnimation.setFillAfter(true);

        animatedImage = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        animatedImage.setLayoutParams(params);
        // Added straight to the activity's content view, outside rootContainer, so it can fly
        // across the whole screen.
        activity.addContentView(animatedImage, params);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The badge starts hidden and only onSuperAnchorInfo shows it. A tap opens the activity page
     * only when both activityUrl and activityName came back non-empty.
     */
    private void initSuperAnchorView() {
        superAnchorView = topLayout.findViewById(R.id.lySuperAnchor);
        activityIcon = (ImageView) topLayout.findViewById(R.id.activityIcon);
        activityContent = (TextView) topLayout.findViewById(R.id.activityContent);
        superAnchorView.setVisibility(View.GONE);
        superAnchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(activityUrl) && !TextUtils.isEmpty(activityName)) {
                    Intent intent = new Intent(activity, WebViewBannerActivity.class);
                    intent.putExtra("weburl", activityUrl);
                    intent.putExtra("webtitle", activityName);
                    intent.putExtra("lrUserIdx", AVConfig.peerid);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates the three overlay layouts, looks up every view field, sets role-dependent
     * visibility (anchor or viewer) and wires listeners. Several later methods assume these fields
     * are non-null, so it runs once from the constructor.
     */
    private void initViews() {
        // Inflated without a parent and added to rootContainer below as bottom, top, content;
        // later children draw over earlier ones by default, so content sits on top.
        contentView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.liveshow_factory, null);
        bottomLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.liveshow_factory_bottom, null);
        topLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.liveshow_factory_top, null);

        // These two come from the activity's own layout, not from the three layouts just inflated.
        peerIdText = (TextView) activity.findViewById(R.id.peerId);
        closeButton = activity.findViewById(R.id.room_close);

        RelativeLayout.LayoutParams peerIdLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rootview);

        peerIdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        peerIdLayoutParams.setMarginEnd(PixValue.dip.valueOf(5));
        // Top margin of the anchor id: 105 dp on Android N or later with full screen enabled, 95
        // dp on KitKat or later otherwise, and 70 dp on older systems.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Utility.isFullScreenEnabled(activity)) {
            peerIdLayoutParams.setMargins(0, PixValue.dip.valueOf(105), 0, 0);//setMargins(left, top, right, bottom);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtil.debug("NewLiveShowFactory", "没开启全屏");
            peerIdLayoutParams.setMargins(0, PixValue.dip.valueOf(95), 0, 0);//setMargins(left, top, right, bottom);
        } else {
            peerIdLayoutParams.setMargins(0, PixValue.dip.valueOf(70), 0, 0);//setMargins(left, top, right, bottom);
        }
        peerIdText.setLayoutParams(peerIdLayoutParams);
        rootContainer.addView(bottomLayout);
        rootContainer.addView(topLayout);
        rootContainer.addView(contentView);
        // Must be built here: its init reads contentView and creates countdownTimer, which the
        // start-button click and the visibility check at the end of this method use.
        bigGiftView = new BigGiftView();

        showGiftNumText = (TextView) contentView.findViewById(R.id.show_gift_num);
        worldBulletLayout = contentView.findViewById(R.id.bulletScreenWorld);
        sendWorldUserName = (TextView) contentView.findViewById(R.id.sendWorldUName);
        receiveWorldUserName = (TextView) contentView.findViewById(R.id.receiveWorldUName);
        worldImage = (ImageView) contentView.findViewById(R.id.worldImage);

        bulletScreenRelative = contentView.findViewById(R.id.bulletScreenRelative);
        roomName = (TextView) contentView.findViewById(R.id.roomname);
        roomName2 = (TextView) contentView.findViewById(R.id.roomname2);
        sendUserHead = (CircularImage) contentView.findViewById(R.id.sendUserHead);
        redDotView = (CircleRedDotView) bottomLayout.findViewById(R.id.crd_dot);
        activeLayout = (RelativeLayout) topLayout.findViewById(R.id.ry_active);
        activeLayout.setVisibility(View.GONE);
        active_viewpager = (ViewPager) topLayout.findViewById(R.id.active_viewpager);

        //礼物展示
        giftShowLayout = (RelativeLayout) contentView.findViewById(R.id.rl_jiehu);
        giftIcon = (ImageView) contentView.findViewById(R.id.iv_jiehu_gift);
        startIcon = (ImageView) contentView.findViewById(R.id.iv_jiehu_start);

        TextView tv_jiehu_num = (TextView) contentView.findViewById(R.id.tv_jiehu_num);

        //宝箱
        ry_box = (RelativeLayout) topLayout.findViewById(R.id.ry_box);
        // initBoxUrl, called a few steps below, makes the box visible again and sets boxUrl, so
        // the box link is ready before any click.
        ry_box.setVisibility(View.INVISIBLE);
        RelativeLayout ry_openUrl = (RelativeLayout) topLayout.findViewById(R.id.ry_openurl);
        ImageView iv_box = (ImageView) topLayout.findViewById(R.id.iv_box);
        tv_box = (StrokeTextView) topLayout.findViewById(R.id.tv_box);
        goldNumText = (TextView) topLayout.findViewById(R.id.tv_gold_num);

        iv_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });

        startIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts only when sendJiehu reports success; after 25 s its
                // callback hides giftShowLayout.
                if (activity.sendJiehu(AVConfig.peerid, 18)) {
                    countdownTimer.start();
                }
            }
        });
        ry_openUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendHostLeaveOrBackTip(0);
                LogUtil.info("NewLiveShowFactory", "开宝箱 url = " + boxUrl);
                Intent intent = new Intent(activity, OldWebViewActivity.class);
                intent.putExtra("webtitle", activity.getString(R.string.open_box));
                intent.putExtra("weburl", boxUrl);
                intent.putExtra("type", "openBox");
                intent.putExtra("share", false);
                activity.startActivity(intent);
            }
        });
        initBoxUrl();

        sendUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head's tag is read as a Long user id; 0 means there is no user to show, so
                // no dialog opens.
                long uid = (Long) sendUserHead.getTag();
                if (uid != 0) {
                    showUserInfoDialog((int) uid);
                }
            }
        });
        sendUserName = (TextView) contentView.findViewById(R.id.sendUserName);
        bulletScreenText = (TextView) contentView.findViewById(R.id.bulletScreenText);
        bulletScreenRelative2 = contentView.findViewById(R.id.bulletScreenRelative2);
        sendUserHead2 = (CircularImage) contentView.findViewById(R.id.sendUserHead2);
        sendUserHead2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long uid = (Long) sendUserHead2.getTag();
                if (uid != 0) {
                    showUserInfoDialog((int) uid);
                }
            }
        });
        sendUserName2 = (TextView) contentView.findViewById(R.id.sendUserName2);
        bulletScreenText2 = (TextView) contentView.findViewById(R.id.bulletScreenText2);

        bulletScreenRelative3 = contentView.findViewById(R.id.bulletScreenRelative3);
        roomName3 = (TextView) contentView.findViewById(R.id.roomname3);
        sendUserHead3 = (CircularImage) contentView.findViewById(R.id.sendUserHead3);
        sendUserName3 = (TextView) contentView.findViewById(R.id.sendUserName3);
        bulletScreenText3 = (TextView) contentView.findViewById(R.id.bulletScreenText3);

        bulletScreenRelative4 = contentView.findViewById(R.id.bulletScreenRelative4);
        roomName4 = (TextView) contentView.findViewById(R.id.roomname4);
        sendUserHead4 = (CircularImage) contentView.findViewById(R.id.sendUserHead4);
        sendUserName4 = (TextView) contentView.findViewById(R.id.sendUserName4);
        bulletScreenText4 = (TextView) contentView.findViewById(R.id.bulletScreenText4);

        // All four bullet layers start hidden; hideBulletScreens does the same later.
        bulletScreenRelative.setVisibility(View.GONE);
        bulletScreenRelative2.setVisibility(View.GONE);
        bulletScreenRelative3.setVisibility(View.GONE);
        bulletScreenRelative4.setVisibility(View.GONE);
        intimacyText = (TextView) topLayout.findViewById(R.id.intimacy);
        intimacyHelper = new IntimacyHelper();
        // With addPoints 0 this takes updateCharm's reset branch, binding the charm counters to
        // the current anchor and drawing the text once.
        updateCharm(AVConfig.onlineCount, AVConfig.intimacyDay, 0);
        dateText = (TextView) activity.findViewById(R.id.tv_time);
        // Today's date in the default locale and time zone, set once when the overlay is built.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String date = simpleDateFormat.format(new Date());
        dateText.setText(date);

        homeAnchorText = (TextView) topLayout.findViewById(R.id.tv_live_home);
        homeArrow = (ImageView) topLayout.findViewById(R.id.tv_live_arror);
        if (LiveShowActivity.isAnchor) {
            homeArrow.setVisibility(View.GONE);
        } else {
            homeArrow.setVisibility(View.VISIBLE);
        }
        familyList = (ListView) topLayout.findViewById(R.id.rv_family_anchor);
        homeLayout = topLayout.findViewById(R.id.tv_live_home_linear);

        TextView tmp = new TextView(activity);
        tmp.setTextSize(35);
        TextPaint tp = tmp.getPaint();
        float widt = PixValue.dip.valueOf(35);

        // Shared left-aligned params with 8, 2, 21 and 2 dp margins (left, top, right, bottom).
        labelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelLayoutParams.gravity = Gravity.LEFT;
        labelLayoutParams.setMargins(
                PixValue.dip.valueOf(8),
                PixValue.dip.valueOf(2),
                PixValue.dip.valueOf(21),
                PixValue.dip.valueOf(2)
        );

        inputLayout = (RelativeLayout) bottomLayout.findViewById(R.id.chat_toolbar_rl);
        talkButton = (ImageView) bottomLayout.findViewById(R.id.room_talkBtn);
        moreButton = (Button) bottomLayout.findViewById(R.id.room_moreBtn);
        settingButton = (Button) bottomLayout.findViewById(R.id.room_setBtn);
        giftButton = (Button) bottomLayout.findViewById(R.id.room_giftBtn);
        liveNumberText = (TextView) topLayout.findViewById(R.id.livenumberTxt);
        followText = (TextView) topLayout.findViewById(R.id.livesignfollow);
        liveSignText = (TextView) topLayout.findViewById(R.id.livesignTxt);
        liveSignText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.m_Socket.sendGbText("", (int) AppStatus.MYID, AVConfig.peerid, 0);

                return true;
            }
        });

        shareButton = (Button) bottomLayout.findViewById(R.id.shareBtn);
        // Viewers get follow and more; the anchor gets settings instead, and both use
        // ShowMoreWindows through onClick.
        if (!LiveShowActivity.isAnchor) {
            followText.setVisibility(View.VISIBLE); //关注
            settingButton.setVisibility(View.INVISIBLE);//设置
            moreButton.setVisibility(View.VISIBLE);//更多
        } else {
            followText.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        }

        settingButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        chatList = (RecyclerView) bottomLayout.findViewById(R.id.chatlist);
        chatLayoutManager = new WrapContentLinearLayoutManager(activity);
        chatList.setLayoutManager(chatLayoutManager);
        chatAdapter = new ChatAdapter();
        chatList.setAdapter(chatAdapter);

        unreadText = (TextView) bottomLayout.findViewById(R.id.msg_unread);
        // Acts only when scrolling settles. If the last line is visible the unread tip resets;
        // otherwise userScrolled is set so addChatContent counts new lines instead of scrolling.
        // It locks chatAdapter like addChatContent and clearChat do.
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    synchronized (chatAdapter) {
                        final int lastItemPosition = chatAdapter.getItemCount() - 1;
                        LogUtil.debug("NewLiveShowFactory", "lvChat onScrollStateChanged view.getLastVisiblePosition(): " + chatLayoutManager.findLastVisibleItemPosition());
                        LogUtil.debug("NewLiveShowFactory", "lvChat onScrollStateChanged endCount : " + lastItemPosition);
                        if (chatLayoutManager.findLastVisibleItemPosition() == lastItemPosition) {
                            updateUnreadTip(false);
                        } else {
                            userScrolled = true;
                        }
                    }
                }
            }

        });

        // Tapping the unread tip resets the count and scrolls smoothly to the newest line.
        unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (chatAdapter) {
                    updateUnreadTip(false);
                    chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });

        peerImage = (CircularImage) topLayout.findViewById(R.id.peerimage);
        peerLevelImage = (ImageView) topLayout.findViewById(R.id.peerlevel);
        peerImage.setOnClickListener(this);

        /**
         * 观众点的赞
         */
        favorLayout = (Favorlayout) contentView.findViewById(R.id.zan);

        // The favor layer spans the full screen height, with 98 px padding at top and bottom.
        RelativeLayout.LayoutParams favorParams = (RelativeLayout.LayoutParams) favorLayout.getLayoutParams();
        favorParams.height = MainActivity.screenHeight;
        int margin2 = 98;
        favorLayout.setPadding(0, margin2, 0, margin2);
        favorLayout.setLayoutParams(favorParams);

        giftItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        giftItemParams.gravity = Gravity.LEFT;
        // Pulls each banner 25 dp into its neighbours above and below.
        giftItemParams.bottomMargin = -PixValue.dip.valueOf(25);
        giftItemParams.topMargin = -PixValue.dip.valueOf(25);

        giftContainer = (LinearLayout) bottomLayout.findViewById(R.id.gift_content_ll);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        talkButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        View intimacyLayout = topLayout.findViewById(R.id.lyIntimacy);
        intimacyLayout.setOnClickListener(this);
        followText.setOnClickListener(this);

        galleryRecycler = (HandImageRecyclerView) topLayout.findViewById(R.id.id_recyclerview_horizontal);

        // Horizontal list for the audience avatars; its adapter is set on the first
        // refreshUserGallery call.
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecycler.setLayoutManager(linearLayoutManager);
        galleryRecycler.setHasFixedSize(true);

        // hasList false and size 0 give the initial label: the anchor's home or name for the
        // anchor, "0人" or "0 anchor" for viewers.
        updateHomeAnchorText(false, 0);
        giftNumText = (TextView) bottomLayout.findViewById(R.id.gift_progress_num);
        giftNameText = (TextView) bottomLayout.findViewById(R.id.gift_progress_name);
        giftProgressLayout = (RelativeLayout) bottomLayout.findViewById(R.id.gift_progress_view);
        giftProgressIcon = (ImageView) bottomLayout.findViewById(R.id.gift_progress_icon);
        giftProgressBar = (RoundProgressBarWidthNumber) bottomLayout.findViewById(R.id.gift_progress);
        // On a successful share the share count goes up, which hides the red dot via
        // updateShareDot, and the prize page opens with request code 1.
        shareHelper.setCallback(new ShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess() {
                AppStatus.m_UserInfo.setM_shareNum(AppStatus.m_UserInfo.getM_shareNum() + 1);
                ToastUtil.showResource(R.string.share_success);
                updateShareDot();
                Intent intentZhuanPan = new Intent(activity, ActivityPrizeWeb.class);
                activity.startActivityForResult(intentZhuanPan, 1);
            }
        });
        updateShareDot();
        LinearLayout lyIntimacy = (LinearLayout) topLayout.findViewById(R.id.tv_line_intimacy_bottom);
        pkButton = (Button) bottomLayout.findViewById(R.id.room_pk);
        pkTipIcon = (ImageView) bottomLayout.findViewById(R.id.iv_pk_tip);
        LinearLayout ll_speak = (LinearLayout) bottomLayout.findViewById(R.id.ll_speak);
        ImageView img_speak = (ImageView) bottomLayout.findViewById(R.id.img_speak);

        // Viewers never see the PK button or its tip; only the anchor keeps them.
        if (!LiveShowActivity.isAnchor) {
            talkButton.setImageResource(R.drawable.chat_1);
            Utility.setViewVisibleState(pkButton, false);
            Utility.setViewVisibleState(pkTipIcon, false);
        } else {
            talkButton.setImageResource(R.drawable.talk);
        }

        // When no PK runs, the entrance dialog opens and its result sends an invite with friendId
        // parsed as an integer. During a PK only the starter with a known opponent sends
        // sendPeerRoom; others return early, which also skips hiding the tip icon.
        pkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("NewLiveShowFactory PK pkToUserId", "" + pkToUserId);
                if (!pkRunning) {
                    LogUtil.debug("NewLiveShowFactory PK pkToUserId", "pk start");
                    pkController = new PKEntranceDialog();
                    pkController.setValueCallBack(new BaseBottomSheetDialog.ValueCallback2() {
                        @Override
                        public void onResult(String friendId, String roomId, String nickname, String headImg) {
                            if (activity != null && activity.m_Socket != null) {
                                activity.m_Socket.sendPkInvite(Integer.valueOf(friendId), roomId, StringUtils2.emptyToBlank(nickname), StringUtils2.emptyToBlank(headImg));
                            }
                        }

                        @Override
                        public void onShown(boolean isShown) {
                        }
                    });
                    pkController.show(activity.getSupportFragmentManager(), "pk_entrance");
                } else {
                    LogUtil.debug("NewLiveShowFactory PK pkToUserId", "pk end");
                    if (pkToUserId == 0 || activity.myInfo.getIntID() != pkUserId) {
                        return;
                    }
                    activity.m_Socket.sendPeerRoom(pkToUserId);
                }
                Utility.setViewVisibleState(pkTipIcon, false);
            }
        });
        // The tip can still be visible here only for the anchor; it hides itself after four
        // seconds.
        if (pkTipIcon.getVisibility() == View.VISIBLE) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.setViewVisibleState(pkTipIcon, false);
                }
            }, 4000);
        }
        /*
         * 申请连麦
         */
        recommendMicLayout = (RelativeLayout) topLayout.findViewById(R.id.ry_recommend_mic);
        RelativeLayout recommendVideo = (RelativeLayout) topLayout.findViewById(R.id.recommend_video);
        ImageView recommendMic = (ImageView) topLayout.findViewById(R.id.recommend_mic);
        recommendMicLayout.setOnClickListener(this);

        prizeLayout = (PrizeLayout) contentView.findViewById(R.id.prizeLayout);

        initSuperAnchorView();

        // showgetcoin is cleared by the dialog's send action, so the coin dialog does not reappear
        // on the next room.
        if (AppStatus.showgetcoin) {
            showCoinDialog();
        }

        // countdownTimer already exists because BigGiftView was constructed earlier in this
        // method.
        if (giftShowLayout.getVisibility() == View.VISIBLE) {
            countdownTimer.start();
        }
        customView = (CustomView) contentView.findViewById(R.id.custom_view);
    }

    /**
     * A tap on the dialog's send action closes it, opens the gift dialog aimed at the anchor and
     * clears AppStatus.showgetcoin.
     */
    private void showCoinDialog() {
        coinDialog = new BaseGiftDialog(activity) {
            @Override
            public void onSendGift() {
                coinDialog.dismiss();
                showGiftDialog(AVConfig.NikeName, AVConfig.peerid, AVConfig.peerLevel);
                // Cleared only through this path; dismissing the dialog in other ways leaves the
                // flag set.
                AppStatus.showgetcoin = false;
            }
        };
        coinDialog.getWindow().getAttributes().windowAnimations = R.style.CoinDialogAnimation;
        coinDialog.show();
    }

    /**
     * Asks the server whether the borrow-cash entry is on. With code 1 and a Url in data, a third
     * row is appended to balanceOptions and its page address and title are stored for row 2; any
     * other answer leaves two rows.
     */
    private void loadBorrowCashConfig() {
        RequestParams params = new RequestParams();
        String tick = LiveSettings.getLiveKey();
        params.put("isandroid", "1");
        params.put("channel", AppStatus.Channel);
        params.put("version", AppStatus.versionName);
        HttpHelper.httpPost(ApiUrls.getSwitchWqdUrl(), tick, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response == null) {
                            return;
                        }
                        try {
                            if (response.getInt("code") == 1) {
                                JSONObject dataObj = response.getJSONObject("data");
                                if (dataObj.has("Url")) {
                                    balanceOptions.add(activity.getString(R.string.room_borrow_cash));
                                    bannerUrl = dataObj.getString("Url");
                                    bannerTitle = dataObj.getString("Title");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
        );
    }

    /**
     * Builds the badge lazily, then posts the anchor id. Success is handed to onSuperAnchorInfo,
     * and each of the three failure callbacks hides the badge.
     */
    private void getSuperAnchorInfo() {
        LogUtil.info("NewLiveShowFactory", "getSuperAnchorInfo");
        if (superAnchorView == null) {
            initSuperAnchorView();
        }
        RequestParams params = new RequestParams();
        String tick = LiveSettings.getLiveKey();
        params.put("lrUserIdx", AVConfig.peerid);
        HttpHelper.httpPost(ApiUrls.getActivityUrl(), tick, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.debug("NewLiveShowFactory", "onFailure 1: " + responseString);
                        super.onFailure(statusCode, headers, responseString, throwable);
                        superAnchorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtil.debug("NewLiveShowFactory", "getSuperAnchorInfo == " + response);
                        onSuperAnchorInfo(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        LogUtil.debug("NewLiveShowFactory", "onFailure 2: " + throwable);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        superAnchorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        LogUtil.debug("NewLiveShowFactory", "onFailure 3: " + throwable);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        superAnchorView.setVisibility(View.GONE);
                    }

                }
        );
    }

    /**
     * 输入法是否显示
     */
    public void toggleKeyboard(Context context, boolean isShown) {
        // toggleSoftInput flips the current state, so it is called only when the requested state
        // differs from keyboardShown.
        InputMethodManager keyboardManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboardShown != isShown) {
            keyboardManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            keyboardShown = isShown;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The follow text is disabled until the request finishes; follow's onFinish enables it
            // again, so double taps send one request.
            case R.id.livesignfollow:
                followText.setEnabled(false);
                follow(AVConfig.peerid);
                break;
            case R.id.lyIntimacy: {
                activity.sendHostLeaveOrBackTip(0);
                Intent intimacy = new Intent(activity, RoomRankingListActivity.class);
                intimacy.putExtra("hostidx", String.valueOf(AVConfig.peerid));
                activity.startActivity(intimacy);
                break;
            }
            case R.id.room_giftBtn: {
                List<GiftItemEntity> phoneGiftList = AppStatus.phoneGiftList;
                // && binds tighter than ||, so the dialog opens when the phone gift list is
                // non-empty or Utility.isReady is set; otherwise a toast shows and
                // DownCocosService is asked to download gifts. uid -1 leaves the dialog's receiver
                // as it was.
                if (phoneGiftList != null && phoneGiftList.size() > 0 || Utility.isReady) {
                    showGiftDialog(AVConfig.NikeName, -1, AVConfig.peerLevel);
                    break;
                }
                ToastUtil.showResource(R.string.gift_list_loading);
                Intent intent = new Intent(activity, DownCocosService.class);
                intent.setAction("download_gifts");
                activity.startService(intent);
                return;
            }
            case R.id.room_moreBtn:
                activity.ShowMoreWindows();
                break;
            case R.id.room_setBtn:
                activity.ShowMoreWindows();
                break;
            case R.id.room_talkBtn:
                new LiveSendContentDialog(activity, chatInputListener).show();
                activity.foldHomeAchorList();
                break;
            case R.id.shareBtn:
                showSharePopup(v);
                break;
            case R.id.zan: {
                giftButton.getLocationOnScreen(new int[]{0, 0});
                giftButton.getRight();
                giftButton.getTop();
                // Stores the gift button's centre in LiveSettings before addFavor adds a new
                // favor.
                recordStartLocation(giftButton);
                favorLayout.addFavor();
                hideKeyboard(v);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns early while activity is null; a null head address leaves the old image.
     */
    public void updatePeerInfo() {
        if (activity == null) return;
        String peerHeadImg = AVConfig.peerHeadImg;
        if (peerHeadImg != null) {
            imageLoader.displayImage(peerHeadImg, peerImage, AppStatus.options);
        }
        peerIdText.setText(activity.getString(R.string.anchor_id) + AVConfig.peerid);
        liveSignText.setText(AVConfig.NikeName);
    }

    /**
     * The first call creates the adapter and its listeners; later calls swap in the new list and
     * notify. Holding userListLock keeps two refreshes from rebuilding userList together.
     */
    public void refreshUserGallery() {
        synchronized (userListLock) {
            List<UserInfo> userInfos = getShowUserList();
            if (galleryAdapter == null) {
                //设置适配器
                galleryAdapter = new GalleryAdapter(activity, userInfos);
                galleryRecycler.setAdapter(galleryAdapter);
                galleryRecycler.setOnItemScrollChangeListener(new HandImageRecyclerView.ScrollChangeListener() {
                    @Override
                    public void onScrolledTo(View view, int position) {
                        // Reaching the last item raises the adapter's count by 10 and redraws;
                        // example: 20 items become 30, so the gallery grows in steps of ten.
                        if ((galleryAdapter.getItemCount() - 1) == position) {
                            galleryAdapter.count = galleryAdapter.getItemCount() + 10;
                            galleryAdapter.notifyDataSetChanged();
                        }
                    }
                });
                //item事件注册
                galleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showUserInfoDialog(Integer.parseInt(view.getTag().toString()));
                    }
                });
            } else {
                galleryAdapter.setmDatas(userInfos);
                galleryAdapter.notifyDataSetChanged();
            }
            // Records the full room size, not the 200-entry gallery list.
            if (activity.m_Socket != null)
                activity.AchorNum = activity.m_Socket.roomInfo.m_userList.size();
        }
    }

    /**
     * Measure failures fall back to half the main layout's width; the result is the offset a new
     * gift banner slides in from.
     */
    private int measureWidth(View view) {
        try {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            return activity.mainLayout.getWidth() / 2;
        }
        return view.getMeasuredWidth();
    }

    /**
     * Posts a follow for uid. On code 1 for the current anchor, the end screen's button is updated
     * if that screen is shown; otherwise the follow text hides, the socket is told and a chat line
     * is added. Other uids only get the server call, and every outcome re-enables the follow text
     * in onFinish.
     */
    private void follow(final int uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String tick = LiveSettings.getLiveKey();
        HttpHelper.httpPost(ApiUrls.getFollowOneUrl(uid), tick, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.showResource(R.string.other_person_attention_fail);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        followText.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optInt("code") != 1) {
                            ToastUtil.showResource(R.string.other_person_attention_fail);
                            return;
                        }
                        // Both branches raise the local follow count by one; the end-screen branch
                        // returns before any socket message is sent.
                        if (uid == AVConfig.peerid) {
                            if (endLiveView != null) {
                                endLiveView.setFollowed();
                                UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);
                                return;
                            }
                            followText.setVisibility(View.GONE);
                            UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);
                            if (activity != null) {
                                RoomSocket socket = activity.m_Socket;
                                if (socket != null) {
                                    socket.sendUserCommand((int) AppStatus.MYID, AVConfig.peerid);
                                    addUserMessage(activity.getString(R.string.follow_anchor2, activity.m_Socket.userInfo.m_sName),
                                            activity.m_Socket.userInfo, 0, 0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });

    }

    /**
     * The code is compared as the string "1". Success shows the server's msg when present; another
     * code shows report_fail, a parse error or null result shows report_fail2, and a result
     * without a code shows nothing.
     */
    private void showReportDialog(int peerid) {
        ReportDialog dialog = new ReportDialog(activity, peerid);
        dialog.setListener(new ReportDialog.ReportCallback() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    if (result.has("code")) {
                        try {
                            if (TextUtils.equals(result.getString("code"), "1")) { // 成功
                                if (result.has("msg")) {
                                    String msg = result.getString("msg");
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtil.showResource(R.string.report_fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showResource(R.string.report_fail2);
                        }
                    }
                } else {
                    ToastUtil.showResource(R.string.report_fail2);
                }
            }
        });
        dialog.show();
    }

    /**
     * Created once with MATCH_PARENT width and 230 dp height, then reused and shown at the bottom
     * of the window.
     */
    public void showSharePopup(View view) {
        if (sharePopup == null) {
            sharePopup = new SharePopup(activity, -1, DeviceInfo.dpToPx(230));
        }
        sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * false resets the flag, count and tip; true only shows the tip when the user has scrolled
     * away and at least one line is unread, e.g. "3 unread".
     */
    void updateUnreadTip(boolean add) {
        if (!add) {
            userScrolled = false;
            unreadCount = 0;
            unreadText.setVisibility(View.GONE);
        } else {
            if (userScrolled && add && unreadCount > 0) {
                unreadText.setVisibility(View.VISIBLE);
                unreadText.setText(activity.getString(R.string.unread_msg, unreadCount));
            }
        }
    }

    /**
     * IsMyFriend non-zero hides the follow text, zero shows it; a code other than 1 leaves it
     * unchanged.
     */
    public void checkFriendStatus(int uid) {
        RequestParams params = new RequestParams();
        String tick = LiveSettings.getLiveKey();
        HttpHelper.httpPost(ApiUrls.getUserDetailUrl(uid), tick, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("code") == 1) {
                                if (response.getJSONObject("data").getInt("IsMyFriend") != 0) {
                                    followText.setVisibility(View.GONE);
                                } else {
                                    followText.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the activity badge from the server reply. With code 1 and a positive id, the image,
     * ranking text, background colour, link and refresh timer are applied and the badge shown; a
     * missing or non-positive id hides it, any other code leaves it, and any exception hides it.
     */
    void onSuperAnchorInfo(JSONObject response) {
        try {
            if (response.optInt("code") == 1) {
                JSONObject dataObj = response.optJSONObject("data");

                if (dataObj != null && dataObj.optInt("id") > 0) {

                    String iconUrl = dataObj.optString("image");
                    if (!TextUtils.isEmpty(iconUrl)) {
                        imageLoader.displayImage(iconUrl, activityIcon);
                    }
                    JSONArray myrank = dataObj.optJSONArray("myrank");
                    if (myrank != null && myrank.length() > 0) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        for (int i = 0; i < myrank.length(); i++) {
                            JSONObject rankItem = myrank.optJSONObject(i);
                            if (rankItem != null) {
                                String text = rankItem.optString("Text");
                                String textColor = rankItem.optString("TextColor");
                                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(textColor)) { // 有值
                                    // The first character (the #) is dropped and the rest parsed
                                    // as hex. Subtracting 16777216 sets the alpha byte to FF:
                                    // "#FF0000" gives 0xFF0000 - 0x1000000 = 0xFFFF0000, opaque
                                    // red.
                                    String substring = textColor.substring(1);
                                    int replace = 0x00000000;

                                    replace = Integer.parseInt(substring, 16) - 16777216;
                                    LogUtil.debug("NewLiveShowFactory", "文字颜色 = " + replace);
                                    // Digit-only values longer than 5 characters and above 100000
                                    // are shortened with formatNumberFixed. Shorter numbers are shown
                                    // as they are.
                                    if (text.length() > 5 && TextUtils.isDigitsOnly(text)) {
                                        // Example: "1234567" is digit-only, longer than five and
                                        // above 100000, so formatNumberFixed shortens it; "100000"
                                        // has six digits but is not above 100000, so it stays.
                                        long longValue = Long.valueOf(text);
                                        if (longValue > 100000) {
                                            text = Utility.formatNumberFixed(activity, longValue);
                                        }
                                    }
                                    SpannableString ss = new SpannableString(text);
                                    ForegroundColorSpan span = new ForegroundColorSpan(replace);
                                    ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ssb.append(ss);
                                    ssb.append(" ");
                                }
                            }
                        }
                        // Every appended item adds its text plus a space, so a length above 1
                        // means at least one item went in; otherwise the previous text stays.
                        if (ssb.length() > 1) {
                            activityContent.setText(ssb);
                        }
                    }

                    String backgroudColor = dataObj.optString("backgroudColor");
                    if (!TextUtils.isEmpty(backgroudColor) && !TextUtils.isEmpty(backgroudColor)) { // 有值
                        String substring = backgroudColor.substring(1);
                        int replace = 0x00000000;
                        // Same parsing as the text colour, but subtracting 1308622848 leaves 0xB2
                        // in the alpha byte: "#000000" becomes 0xB2000000. The existing
                        // GradientDrawable is recoloured so its shape is kept.
                        replace = Integer.parseInt(substring, 16) - 1308622848;
                        LogUtil.debug("NewLiveShowFactory", "背景颜色 = " + replace);
                        GradientDrawable drawable = (GradientDrawable) superAnchorView.getBackground();
                        drawable.setColor(replace);
                        superAnchorView.setBackground(drawable);
                    }

                    activityUrl = dataObj.optString("activityUrl", null);
                    activityName = dataObj.optString("name", null);
                    superAnchorView.setVisibility(View.VISIBLE);

                    // tims is in seconds; 60 reschedules this fetch after 60000 ms, and 0 or less
                    // stops the refresh chain.
                    int tims = dataObj.optInt("tims");
                    if (tims > 0) {
                        if (uiHandler != null) {
                            uiHandler.postDelayed(superAnchorRefresh, tims * 1000);
                        }
                    }
                } else {
                    superAnchorView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            superAnchorView.setVisibility(View.GONE);
            LogUtil.logException(e);
        }

    }

    /**
     * Chinese locales append 人 to the count; others show the bare number.
     */
    public void setOnlineCount(int count) {
        if (liveNumberText != null) {
            if (Utility.isChineseLocale()) {
                liveNumberText.setText(count + "人");
            } else {
                liveNumberText.setText("" + count);
            }
        }
    }

    /**
     * Full-screen end-of-live panel. Construction inflates it over the room and starts the stats
     * request; onTouch consumes every touch so the room underneath cannot be used.
     */
    private class EndLiveView implements View.OnClickListener, View.OnTouchListener {
        final LiveShowActivity activity;
        ViewGroup parentLayout;
        View contentView, rootView;
        TextView liveTimeText;
        TextView personNumText;
        TextView wawaNumText;
        TextView crystalNumText;
        TextView fansNumText;
        TextView totalTimeText;
        TextView watchOtherText;
        TextView followButton;

        public EndLiveView(LiveShowActivity activity) {
            this.activity = activity;
            initView();
            loadEndInfo();
        }

        /**
         * Fills the stats from the server. With code 1 the counters are set, durations are
         * formatted, and the follow button shows only for a viewer who does not yet follow.
         */
        private void loadEndInfo() {
            RequestParams params = new RequestParams();
            params.put("lrid", AVConfig.lrid);
            String tick = LiveSettings.getLiveKey();
            HttpHelper.httpPost(LiveShowActivity.isAnchor ? ApiUrls.getEndLiveStatUrl(AVConfig.peerid) : ApiUrls.getEndLiveStatUrl(AVConfig.peerid), tick, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.debug("NewLiveShowFactory", "LiveEnd " + response);

                            if (response == null || response.optInt("code") != 1) {
                                return;
                            }
                            try {
                                JSONObject data = response.getJSONObject("data");

                                wawaNumText.setText("" + data.optInt("dollnum"));
                                crystalNumText.setText("" + data.optLong("coin"));
                                personNumText.setText("" + data.optInt("usernum"));
                                fansNumText.setText("" + data.optInt("fansnum"));
                                // Seconds are formatted as a time of day in GMT, so 3725 s shows
                                // "01:02:05"; a duration of a day or more wraps, e.g. 90000 s
                                // shows "01:00:00".
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                                long times = data.optLong("times");
                                if (times > 0) {
                                    String str = formatter.format(times * 1000);
                                    liveTimeText.setText(str);
                                }

                                long todaytimes = data.optLong("todaytimes");
                                if (todaytimes > 0) {
                                    String str = formatter.format(todaytimes * 1000);
                                    totalTimeText.setText(str);
                                }
                                if (!LiveShowActivity.isAnchor && data.optInt("isfollow") <= 0) {
                                    followButton.setVisibility(View.VISIBLE);
                                } else {
                                    followButton.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
            );
        }

        private void initView() {
            parentLayout = (ViewGroup) activity.findViewById(R.id.liveshow_main);
            // With a parent given, inflate attaches the layout and returns parentLayout itself, so
            // later lookups search the whole activity layout; rootView is the panel resetLayout
            // later detaches.
            contentView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.new_end_living_show, parentLayout);
            rootView = contentView.findViewById(R.id.ly_endlive_root);
            rootView.setOnClickListener(this);
            rootView.setOnTouchListener(this);
            liveTimeText = (TextView) contentView.findViewById(R.id.lrtimenew);
            personNumText = (TextView) contentView.findViewById(R.id.person_numbernew);
            crystalNumText = (TextView) contentView.findViewById(R.id.crystal_number);
            wawaNumText = (TextView) contentView.findViewById(R.id.wawa_number);
            fansNumText = (TextView) contentView.findViewById(R.id.fans_number);
            totalTimeText = (TextView) contentView.findViewById(R.id.lrtimenew_total);
            watchOtherText = (TextView) contentView.findViewById(R.id.tv_watch_other);
            followButton = (TextView) contentView.findViewById(R.id.follownew);

            // The anchor sees all stats and no follow button; viewers have the anchor-only stat
            // rows hidden.
            if (LiveShowActivity.isAnchor) {
                followButton.setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.ll_wawa).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_crystal).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_new_fans).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_total_time).setVisibility(View.GONE);

            }

            TextView close = (TextView) contentView.findViewById(R.id.close);
            followButton.setOnClickListener(this);
            close.setOnClickListener(this);
            watchOtherText.setOnClickListener(this);
        }

        public void setFollowed() {
            followButton.setText(R.string.followed_anchor);
            followButton.setEnabled(false);
        }

        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }
            // Taps within one second of the previous one only show a toast.
            if (Throttle.isThrottled(1000)) {
                ToastUtil.showResource(R.string.frequent_operation);
                return;
            }
            switch (v.getId()) {
                case R.id.close:
                    release();
                    activity.finish();
                    break;
                case R.id.follownew:
                    follow(AVConfig.peerid);
                    break;
                // Switches to the first home anchor whose id is not the current anchor's; with no
                // such entry nothing happens.
                case R.id.tv_watch_other: {
                    for (int i = 0; i < activity.homeAchorList.size(); i++) {
                        final UserInfo info = activity.homeAchorList.get(i);
                        if (info.getIntID() != AVConfig.peerid) {
                            activity.getAchorInfo(info.getIntID(), false);
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Empties contentView and closes every dialog and popup it may have opened; uiHandler
     * callbacks are left to destroy.
     */
    public void release() {
        contentView.removeAllViews();
        // refreshCoinText is called on the gift dialog right after its release.
        if (giftDialog != null) {
            giftDialog.release();
            giftDialog.refreshCoinText();
        }
        if (activity.roomFrRankView != null) {
            activity.roomFrRankView.reset();
        }
        if (userInfoDialog != null) {
            userInfoDialog.dismissAll();
        }
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        if (balancePopup != null) {
            balancePopup.dismiss();
        }
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }

        if (coinDialog != null) {
            coinDialog.dismiss();
        }

    }

    /**
     * -1 or no socket means not muted. Otherwise the room list is searched by string id, and the
     * first match's stop-text flag is returned.
     */
    public boolean isUserMuted(int id) {
        if (activity.m_Socket == null) {
            return false;
        } else {
            if (id == -1) {
                return false;
            }
            for (UserInfo item : activity.m_Socket.roomInfo.m_userList) {
                if (item == null) {
                    continue;
                }

                if (TextUtils.equals(item.GetID(), String.valueOf(id))) {
                    return item.GetStopTextTalk();
                }
            }
            return false;
        }

    }

    /**
     * Sends a paid gift off the UI thread. The activity is held weakly so a finished activity can
     * be collected; a missing or finishing activity counts as a failed send.
     */
    private class SendGiftAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<LiveShowActivity> weakReference;
        private int idx;
        private String name;
        private GiftItemEntity itemBean;
        private int num;

        public SendGiftAsyncTask(LiveShowActivity activity, int idx, String name, GiftItemEntity itemBean, int num) {
            weakReference = new WeakReference<>(activity);
            this.idx = idx;
            this.name = name;
            this.itemBean = itemBean;
            this.num = num;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            LiveShowActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                return activity.sendItem(idx, itemBean, num);
            }
            return false;
        }

        /**
         * Runs on the UI thread: a successful send passes the gift through message 1 to start the
         * progress countdown, and the coin text is refreshed either way.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                HashMap<String, Object> giftInfo = new HashMap<>();
                giftInfo.put("IDX", idx);
                giftInfo.put("NAME", name);
                giftInfo.put("NUM", num);
                giftInfo.put("GIFT", itemBean);
                if (uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = giftInfo;
                    uiHandler.sendMessage(msg);
                }
            }
            if (giftDialog != null) {
                giftDialog.refreshCoinText();
            }
        }
    }

    /**
     * Sends a backpack gift off the UI thread; the socket call takes index, bagid, idx and num in
     * that order, then onPostExecute refreshes the coin text.
     */
    private class SendBagAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<LiveShowActivity> weakReference;
        private int idx;
        private int index;
        private int bagid;
        private int num;

        public SendBagAsyncTask(LiveShowActivity activity, int idx, int index, int bagid, int num) {
            weakReference = new WeakReference<>(activity);
            this.idx = idx;
            this.index = index;
            this.bagid = bagid;
            this.num = num;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LiveShowActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.m_Socket.sendBackpackGift(index, bagid, idx, num);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (giftDialog != null) {
                giftDialog.refreshCoinText();
            }
        }
    }

    /**
     * A null itemBean marks a backpack item, whose two ids arrive as strings and are parsed as
     * ints; otherwise a paid gift is sent.
     */
    @Override
    public void onGiftSend(View view, int idx, String name, GiftItemEntity itemBean, String backpackIdx, String bagId, int num) {
        if (itemBean == null) {
            new SendBagAsyncTask(activity, idx, Integer.parseInt(backpackIdx), Integer.parseInt(bagId), num).execute();
        } else {
            new SendGiftAsyncTask(activity, idx, name, itemBean, num).execute();
        }
    }

    /**
     * A gift matches when sender, receiver and item are all equal. A matching banner has its count
     * added and re-animated; a matching queued item only has its count raised. false means the
     * caller must queue it.
     */
    private boolean mergeGift(GiftItem item) {
        int childCount = giftContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = giftContainer.getChildAt(i);
                GiftItem tag = (GiftItem) child.getTag(R.id.tag_first);
                if (item.fromUserId == tag.fromUserId && item.toUserId == tag.toUserId && item.itemIndex == tag.itemIndex) {
                    RiseNumberTextView numberText = (RiseNumberTextView) child.findViewById(R.id.gift_number);
                    if (numberText.isRunning()) {
                        numberText.cancel();
                    }
                    // The rise restarts from the number now on screen. Example: a banner showing
                    // 10, then 5 more, sets the tag to 15 and animates 10 to 15 over
                    // getRiseDuration, 50 ms.
                    float lastNum;
                    if (numberText.getAnimatedNum() == null) {
                        lastNum = tag.sendNum;
                    } else {
                        lastNum = Float.valueOf(numberText.getAnimatedNum());
                    }
                    tag.sendNum += item.sendNum;
                    numberText.withNumber(tag.sendNum, lastNum);
                    numberText.setDuration(getRiseDuration(tag.sendNum, lastNum));
                    numberText.start();
                    child.setTag(R.id.tag_first, tag);
                    // Clearing the expiry keeps clearGiftTask from removing the banner; the rise's
                    // onEnd sets a fresh five-second expiry.
                    child.setTag(R.id.tag_second, null);
                    return true;
                }
            }
        }
        if (giftQueue.size() > 0) {
            for (GiftItem queued : giftQueue) {
                if (item.fromUserId == queued.fromUserId && item.toUserId == queued.toUserId && item.itemIndex == queued.itemIndex) {
                    queued.sendNum += item.sendNum;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a banner for one gift: names fall back to secretUserName, it slides in from the left
     * over 500 ms, and the count rises from 0 once the slide ends.
     */
    private void showGiftItem(final GiftItem item) {
        final View giftView = layoutInflater.inflate(R.layout.liveshow_giftshowitem, null);
        giftView.setTag(R.id.tag_first, item);
        final RiseNumberTextView giftNumText = (RiseNumberTextView) giftView.findViewById(R.id.gift_number);
        TextView usenameText = (TextView) giftView.findViewById(R.id.username);
        TextView tousernameText = (TextView) giftView.findViewById(R.id.tousername);
        ImageView giftImg = (ImageView) giftView.findViewById(R.id.giftimage);
        // Gifts worth 250000 or more use the expensive background.
        if (item.itemValue >= 250000) {
            giftView.findViewById(R.id.gift_conRl).setBackgroundResource(R.drawable.gift_run_bg_expensive);
        }
        final int fromId = item.fromUserId;
        int toId = item.toUserId;
        if (activity.m_Socket != null) {

            // Id 0 means an anonymous sender or receiver and always shows secretUserName.
            if (fromId == 0) { //神秘人
                item.fromUserName = secretUserName;
            }
            if (toId == 0) {
                item.toUserName = secretUserName;
            }
        }
        if (TextUtils.isEmpty(item.fromUserName)) {
            item.fromUserName = secretUserName;
        }
        if (TextUtils.isEmpty(item.toUserName)) {
            item.toUserName = secretUserName;
        }
        usenameText.setText(item.fromUserName);
        tousernameText.setText(item.toUserName);
        ImageView user_imag = (CircularImage) giftView.findViewById(R.id.giftuser_imag);
        imageLoader.displayImage(item.fromUserPhoto, user_imag, AppStatus.options);
        imageLoader.displayImage(AppStatus.phoneGiftURL.get(getGiftPicName(item.itemIndex)), giftImg, AppStatus.options);
        user_imag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showUserInfoDialog(fromId == 0 ? -1 : fromId);

            }
        });

        giftNumText.withNumber(item.sendNum, 0);
        giftNumText.setDuration(getRiseDuration(item.sendNum, 0));
        giftNumText.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                giftView.setTag(R.id.tag_second, System.currentTimeMillis() + 5000);
            }
        });

        // Starts one banner width to the left of its final place; measureWidth supplies that
        // width.
        final com.nineoldandroids.animation.ObjectAnimator h2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftView, "translationX", new float[]{-measureWidth(giftView), 0});
        h2.setDuration(500);
        h2.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                // The view joins the container only as the slide starts, at index 0, so the newest
                // banner is on top and the container's child count rises only then.
                giftContainer.addView(giftView, 0, giftItemParams);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                giftNumText.start();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

            }
        });
        h2.setInterpolator(new LinearInterpolator());
        h2.start();
    }

    /**
     * Linear search of allGiftList by index as a string; an unknown index gives "" (getGiftName
     * below works the same way).
     */
    public String getGiftPicName(int index) {
        List<GiftItemEntity> giftList = AppStatus.allGiftList;
        String name = "";
        for (int i = 0; i < giftList.size(); i++) {
            if (TextUtils.equals(giftList.get(i).sIndex, String.valueOf(index))) {
                name = giftList.get(i).sPicname;
                break;
            } else {
                continue;
            }
        }
        return name;
    }

    public String getGiftName(int index) {
        List<GiftItemEntity> giftList = AppStatus.allGiftList;
        String name = "";
        for (int i = 0; i < giftList.size(); i++) {
            if (TextUtils.equals(giftList.get(i).sIndex, String.valueOf(index))) {
                name = giftList.get(i).sItemname;
                break;
            } else {
                continue;
            }
        }
        return name;
    }

    public void hideBulletScreens() {
        bulletScreenRelative.setVisibility(View.GONE);
        bulletScreenRelative2.setVisibility(View.GONE);
        bulletScreenRelative3.setVisibility(View.GONE);
        bulletScreenRelative4.setVisibility(View.GONE);
    }

    public void stopPrizeAnim() {
        if (prizeLayout == null) {
            return;
        }
        prizeLayout.stopAnim();
    }

    /**
     * Ten milliseconds per unit of rise: 0 to 30 takes 300 ms, 10 to 15 takes 50 ms.
     */
    private long getRiseDuration(int sendNum, float lastNum) {
        return (long) ((sendNum - lastNum) * 10);
    }

    /**
     * -1 opens nothing. Any open dialog is closed and replaced, so only one personal dialog exists
     * at a time.
     */
    public void showUserInfoDialog(int peerid) {
        if (peerid == -1) return;
        if (userInfoDialog != null) {
            if (userInfoDialog.isShowing()) {
                userInfoDialog.dismiss();
            }
            userInfoDialog = null;
        }
        userInfoDialog = new PersonalInfoDialog(activity, peerid, LiveShowActivity.isAnchor);
        userInfoDialog.setCanceledOnTouchOutside(true);
        userInfoDialog.setListener(new PersonalInfoDialog.PersonalInfoListener() {

            @Override
            public void onMute(RoomUserSimpleInfo userSimpleInfo, boolean isMute) {
                if (activity == null || activity.m_Socket == null || !activity.hasUser(userSimpleInfo.uid)) {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                } else {
                    activity.m_Socket.sendMicSwitch(userSimpleInfo.uid, isMute);
                }
            }

            @Override
            public void onConcern(int peerid) {
                follow(peerid);
            }

            // The anchor or an in-room user gets an @name prefix. If the user has left, a toast
            // shows but the dialog still opens with an empty name and id 0, and sendChat then aims
            // at the anchor.
            @Override
            public void onWhisper(RoomUserSimpleInfo userSimpleInfo) {
                if (userSimpleInfo == null) {
                    return;
                }
                String name = "";
                int toUserId = 0;
                if (userSimpleInfo.uid == AVConfig.peerid) {
                    name = activity.getString(R.string.live_sendmsgat) + AVConfig.NikeName;
                    toUserId = userSimpleInfo.uid;
                } else {
                    String userName = getUserName(userSimpleInfo.uid);
                    if (TextUtils.isEmpty(userName)) {
                        ToastUtil.showToast(activity.getString(R.string.user_already_leave1));
                    } else {
                        name = activity.getString(R.string.live_sendmsgat) + userName;
                        toUserId = userSimpleInfo.uid;
                    }
                }
                LiveSendContentDialog dialog = new LiveSendContentDialog(activity, name, toUserId, chatInputListener);
                dialog.show();
            }

            @Override
            public void onHeadClick(int peerid) {
                Intent intent = new Intent(activity, OtherPersonInfoActivity.class);
                intent.putExtra("uid", peerid);
                activity.startActivity(intent);
            }

            @Override
            public void onAdministrate(int type, int peerid) {
                if (type == 1) {
                    showReportDialog(peerid);
                }
            }

            @Override
            public void onSendGift(RoomUserSimpleInfo userSimpleInfo) {
                if (activity == null || userSimpleInfo == null || !activity.hasUser(userSimpleInfo.uid)) {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                } else {
                    showGiftDialog(userSimpleInfo.nickname, userSimpleInfo.uid, userSimpleInfo.baseLevel);
                }
            }

            // Both actions require the user to still be in the room; type 0 sends a room notice,
            // any other type an encoded message.
            @Override
            public void onKick(RoomUserSimpleInfo userSimpleInfo, String tip, int type) {
                if (activity == null || activity.m_Socket == null || !activity.hasUser(userSimpleInfo.uid)) {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                    return;
                }
                if (type == 0) {
                    activity.m_Socket.sendRoomNotice("" + userSimpleInfo.uid, tip);
                } else {
                    activity.m_Socket.sendEncodedMessage(userSimpleInfo.uid, userSimpleInfo.nickname, tip);
                }
            }
        });
        userInfoDialog.show();
    }

    /**
     * Cancels the pending timed refresh before fetching so only one refresh chain stays active.
     */
    public void refreshSuperAnchor() {
        LogUtil.info("NewLiveShowFactory", "getSuperAnchor");
        if (uiHandler != null) {
            uiHandler.removeCallbacks(superAnchorRefresh);
        }
        getSuperAnchorInfo();
    }

    public void releasePkDialog() {
        if (pkController == null) {
            return;
        }
        pkController.dismissAllDialogs();
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * Any share count above zero hides the red dot.
     */
    public void updateShareDot() {
        if (AppStatus.m_UserInfo.getM_shareNum() > 0) {
            redDotView.setVisibility(View.INVISIBLE);
        } else {
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages built from ActiveEntity items; each tap opens the item's link with the anchor id added
     * as peerid.
     */
    public class ActiveAdapter extends PagerAdapter {

        List<ActiveEntity> activeList = null;

        public ActiveAdapter(List<ActiveEntity> activeList) {
            this.activeList = activeList;
        }

        /**
         * Pages are removed from the container when the pager destroys them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page is a new ImageView loaded with imageOptions and added to the container;
         * destroyItem removes it again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            final ActiveEntity active = activeList.get(position);
            imageLoader.displayImage(active.imageUrl, imageView, imageOptions);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewBannerActivity.class);
                    activity.sendHostLeaveOrBackTip(0);
                    intent.putExtra("webtitle", active.title);
                    intent.putExtra("weburl", active.link + "?peerid=" + AVConfig.peerid);
                    intent.putExtra("share", false);
                    activity.startActivity(intent);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return activeList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * true hides the box, banner, anchor id and date, false shows them again.
     */
    public void setTopViewsHidden(boolean isLeft) {
        Utility.setViewVisibleState(ry_box, !isLeft); //宝箱
        Utility.setViewVisibleState(activeLayout, !isLeft);
        Utility.setViewVisibleState(peerIdText, !isLeft);
        Utility.setViewVisibleState(dateText, !isLeft);
        Utility.setViewVisibleState(active_viewpager, !isLeft);
    }

    /**
     * Removes every pending runnable and message, which stops the gift polling loop and timed
     * refresh, then nulls the handler; only the paths that check it for null are skipped
     * afterwards.
     */
    public void destroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

    }

    /**
     * An index past the end of activeList is ignored.
     */
    public void setActivePage(int index) {
        if (index >= activity.activeList.size())
            return;
        active_viewpager.setCurrentItem(index);
    }

    /**
     * Viewer label examples: with no list, 1 gives "1 anchor" and 3 gives "3 anchors" ("3人" in
     * Chinese). With a list and a family name, 0 shows the name and 4 shows "name(4)". A list
     * without a family name leaves the label unchanged.
     */
    public void updateHomeAnchorText(boolean hasList, int listSize) {
        if (LiveShowActivity.isAnchor) {
            if (TextUtils.isEmpty(AVConfig.livehome))
                homeAnchorText.setText(AVConfig.NikeName);
            else {
                homeAnchorText.setText(AVConfig.livehome);
            }
        } else {
            if (!hasList) {
                if (Utility.isChineseLocale()) {
                    homeAnchorText.setText(listSize + "人");
                } else {
                    homeAnchorText.setText(listSize + (listSize > 1 ? " anchors" : " anchor"));
                }
                homeArrow.setImageResource(R.drawable.icon_arror);
            } else if (!TextUtils.isEmpty(AVConfig.livehome)) { //主播家庭
                if (listSize == 0) {
                    homeAnchorText.setText(AVConfig.livehome);
                } else {
                    if (Utility.isChineseLocale()) {
                        homeAnchorText.setText(AVConfig.livehome + "(" + listSize + "人" + ")");
                    } else {
                        homeAnchorText.setText(AVConfig.livehome + "(" + listSize + ")");
                    }
                }
                homeArrow.setImageResource(R.drawable.icon_arror_up);
            }
        }
    }

    /**
     * Returns the first gift whose sIndex text equals the number, or null.
     */
    public GiftItemEntity findGift(int mGiftIndex) {
        List<GiftItemEntity> giftList = AppStatus.allGiftList;
        for (int i = 0; i < giftList.size(); i++) {
            if (TextUtils.equals(giftList.get(i).sIndex, String.valueOf(mGiftIndex))) {
                return giftList.get(i);
            }
        }
        return null;
    }

    /**
     * Cancels running count animations before removal and walks from the last child down, so
     * removing a view does not shift the ones still to visit. Also hides the activity badge.
     */
    public void clearGifts() {
        giftQueue.clear();
        int numChild = giftContainer.getChildCount();
        if (numChild > 0) {
            for (int i = numChild - 1; i >= 0; i--) {
                View view = giftContainer.getChildAt(i);
                RiseNumberTextView giftNumText = (RiseNumberTextView) view.findViewById(R.id.gift_number);
                if (giftNumText.isRunning()) {
                    giftNumText.cancel();
                }
                giftContainer.removeView(view);
            }
        }
        superAnchorView.setVisibility(View.GONE);
    }

    /**
     * The anchor's name comes from AVConfig; others are looked up in the room list, and "" means
     * no socket or no match.
     */
    public String getUserName(int uid) {
        if (uid == AVConfig.peerid) {
            return AVConfig.NikeName;
        }
        RoomSocket socket = activity.m_Socket;
        if (socket == null) {
            return "";
        }
        for (UserInfo info : socket.roomInfo.m_userList) {
            if (info != null && TextUtils.equals(info.GetID(), String.valueOf(uid))) {
                return info.m_sName;
            }
        }
        return "";
    }

    public void setActiveVisible(boolean visible) {
        if (activeLayout != null) {
            activeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void addGift(GiftItem item) {
        if (item != null && !mergeGift(item)) {
            UserInfo info = activity.m_Socket.roomInfo.m_mapUserList.get(String.valueOf(item.fromUserId));
            String userPhoto;
            if (info != null) {
                userPhoto = info.getM_sUserPhoto();
                if (!TextUtils.isEmpty(userPhoto) && !userPhoto.startsWith("http")) {
                    userPhoto = "http://" + userPhoto;
                }
            } else {
                userPhoto = "";
            }
            item.fromUserPhoto = userPhoto;
            giftQueue.add(item);
        }
        if (giftContainer.getChildCount() < 3 && giftQueue.size() > 0) {
            showGiftItem(giftQueue.get(0));
            giftQueue.remove(0);
        }
    }

    /**
     * Besides hiding the keyboard it brings back the input bar and the close button.
     */
    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        inputLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void resetGiftProgress() {
        giftProgressBar.setProgress(0);
    }

    /**
     * Every banner matching sender, receiver and item gets the multiplier effect; each banner's
     * GiftMultipleHolder is created once and kept in tag_three.
     */
    public void showGiftMultiple(JSONObject data) {
        int childCount = giftContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = giftContainer.getChildAt(i);
                GiftItem tag = (GiftItem) child.getTag(R.id.tag_first);
                if (data.optInt("nFromUseridx") == tag.fromUserId && data.optInt("nToUserIdx") == tag.toUserId
                        && data.optInt("nItemindex") == tag.itemIndex) {
                    Object holderTag = child.getTag(R.id.tag_three);
                    GiftMultipleHolder holder;
                    if (holderTag != null) {
                        holder = (GiftMultipleHolder) holderTag;
                    } else {
                        holder = new GiftMultipleHolder(child);
                        child.setTag(R.id.tag_three, holder);
                    }
                    holder.post(data);
                }
            }
        }
    }

    /**
     * 添加聊天内容
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text colours indexed by ChatContent.contentType, so only 0, 1 or 2 are valid;
         * addSystemMessage uses 0 and 2.
         */
        final int[] contentColors = {-8675073, -1, -33925};
        final LevelView levelView;
        final TextView contentText;

        ChatViewHolder(View view) {
            super(view);
            levelView = (LevelView) view.findViewById(R.id.chat_levelview);
            contentText = (TextView) view.findViewById(R.id.chat_user_content);
            if (LiveShowActivity.isAnchor) {
                contentText.setTextSize(17);
            }
        }

        /**
         * Holders are recycled, so the level view and background are reset on every bind. Type 1
         * is plain text, 2 one user, 3 several users, 4 a link tip with icons; anything else is
         * drawn as HTML.
         */
        void bindContent(ChatContent content) {
            if (content == null) {
                return;
            }
            levelView.setVisibility(View.GONE);
            contentText.setBackgroundColor(Color.TRANSPARENT);
            switch (content.type) {
                case 1: {
                    contentText.setTextColor(contentColors[content.contentType]);
                    // Text containing "color" is taken as HTML; otherwise everything up to and
                    // including the first colon is tinted, so "Tom: hi" tints "Tom:".
                    if (!content.content.contains("color") && content.content.contains(":")) {
                        int endIndex = content.content.indexOf(":") + 1;
                        SpannableString ss = new SpannableString(content.content);
                        ss.setSpan(new ForegroundColorSpan(-8069), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(ss);
                    } else {
                        contentText.setText(Html.fromHtml(content.content));
                    }
                    break;
                }
                case 2: {
                    UserInfo user = content.users[0];
                    if (user == null) {
                        return;
                    }
                    if (user.getIntID() > 0) {
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setLevelInfo(user.GetLevel(), user.getSependLevel());
                    } else {
                        levelView.setVisibility(View.GONE);
                    }
                    contentText.setTextColor(contentColors[content.contentType]);
                    String userName;
                    // With a colon after position 0, the name is the text before it; otherwise the
                    // whole user name is treated as the tinted prefix.
                    int nameEndIndex = content.content.indexOf(":") + 1;
                    if (nameEndIndex > 1) {
                        userName = content.content.substring(0, nameEndIndex - 1);
                    } else {
                        nameEndIndex = user.GetName().length();
                        userName = user.GetName();
                    }
                    //只有贵族等级高于21，而且小于26才会给带出来
                    if (!TextUtils.isEmpty(user.City) && user.getSependLevel() <= 3) {
                        // The city is appended for the anchor, or for a viewer whose own base
                        // level is 21 to 26 or exactly 36. Example: "Tom: hi" with city X becomes
                        // "Tom(X): hi" and the tinted end moves from 4 to 7. Stored content and
                        // users[0] are changed, and the contains check keeps a rebind from adding
                        // it twice.
                        if ((LiveShowActivity.isAnchor || UserInformation.getInstance().getBaseLevel() >= 21
                                && UserInformation.getInstance().getBaseLevel() <= 26
                                || UserInformation.getInstance().getBaseLevel() == 36) && !userName.contains(user.City)) {
                            UserInfo userNew = user.clone();
                            String newUserName = userName + "(" + user.City + ")";
                            content.content = content.content.replace(userName, newUserName);
                            nameEndIndex += (newUserName.length() - userName.length());
                            userNew.SetName(newUserName);
                            content.users[0] = userNew;
                        }
                    }
                    SpannableString ss = new SpannableString(content.content);

                    ss.setSpan(new ForegroundColorSpan(-8069), 0, nameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (content.clickSpans != null && content.clickSpans[0] != null) {
                        ss.setSpan(content.clickSpans[0], 0, nameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    String whispers = activity.getString(R.string.speak_private);
                    // The private-chat marker is tinted only in whisper lines (event 2); here a
                    // marker at position 0 is tinted, while the type 3 branch requires it after
                    // position 0.
                    if (content.event == 2 && content.content.contains(whispers)) {
                        int endIndex = content.content.indexOf(whispers);
                        if (endIndex != -1) {
                            int whisperEnd = endIndex + whispers.length();
                            ss.setSpan(new ForegroundColorSpan(-33925), endIndex, whisperEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    contentText.setText(ss);
                    break;
                }
                case 3: {
                    UserInfo _user = content.users[0];
                    if (_user == null) {
                        return;
                    }
                    if (_user.getIntID() > 0) {
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setLevelInfo(_user.GetLevel(), _user.getSependLevel());
                    } else {
                        levelView.setVisibility(View.GONE);
                    }
                    contentText.setTextColor(contentColors[content.contentType]);
                    SpannableString ss = new SpannableString(content.content);
                    int startIndex = 0;
                    // Each name is searched after the previous match, so repeated names map to
                    // users in order; a click span is applied only when the span array covers
                    // every user.
                    for (int i = 0; i < content.users.length; i++) {
                        String userName = content.users[i].GetName();
                        int index = content.content.indexOf(userName, startIndex);
                        if (index >= 0) {
                            startIndex = index + userName.length();
                            ss.setSpan(new ForegroundColorSpan(-8069), index, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ClickableSpan[] clks = content.clickSpans;
                            if (clks != null && clks.length >= content.users.length && clks[i] != null)
                                ss.setSpan(clks[i], index, index + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    String whispers = activity.getString(R.string.speak_private);
                    if (content.event == 2 && content.content.contains(whispers)) {
                        int endIndex = content.content.indexOf(whispers);
                        if (endIndex > 0) {
                            int whisperEnd = endIndex + whispers.length();
                            ss.setSpan(new ForegroundColorSpan(-33925), endIndex, whisperEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    contentText.setText(ss);
                    break;
                }
                case 4: {
                    LogUtil.info("ChatContentAdapter", "带背景带跳转的提示 -- " + content.content);
                    contentText.setTextColor(Color.WHITE);
                    // Three leading spaces and five trailing ones make room for icons: the bell
                    // replaces character 0 and the arrow the second-to-last character, so "   abc
                    // " keeps "abc" between them.
                    String text = "   " + content.content + "     ";
                    SpannableString ss = new SpannableString(text);
                    if (content.clickSpans != null && content.clickSpans[0] != null) {
                        ss.setSpan(content.clickSpans[0], 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    Drawable tipsIcon = activity.getResources().getDrawable(R.drawable.system_ring);
                    tipsIcon.setBounds(0, 0, PixValue.dip.valueOf(14), PixValue.dip.valueOf(14));
                    ImageSpan tipsIs = new ImageSpan(tipsIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                    ss.setSpan(tipsIs, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Drawable goIcon = activity.getResources().getDrawable(R.drawable.system_go);
                    goIcon.setBounds(0, 5, PixValue.dip.valueOf(8), PixValue.dip.valueOf(14));
                    ImageSpan goIs = new ImageSpan(goIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                    ss.setSpan(goIs, text.length() - 2, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setTextSize(14);

                    contentText.setText(ss);

                    contentText.setBackgroundResource(R.drawable.background_red_corner);
                    break;
                }

                default:
                    LogUtil.debug("ChatContentAdapter", "其他 -- " + content.content);
                    contentText.setTextColor(contentColors[content.contentType]);
                    contentText.setText(Html.fromHtml(content.content));
                    break;
            }
        }
    }

    /**
     * One chat line. type 1 comes from the text-only constructor, 2 from the single-user one, 3
     * from the array one, and addLinkMessage sets 4. clickSpans is parallel to users.
     */
    class ChatContent {
        ClickableSpan[] clickSpans;
        int contentType;
        int event;//1是公聊，2是密聊
        String content;
        int type;
        UserInfo[] users;

        ChatContent(String content) {
            this.content = content;
            this.type = 1;
        }

        /**
         * The array is sized by users on first use, so this works only for contents built with
         * users.
         */
        void setClickSpan(int index, ClickableSpan clickable) {
            if (clickSpans == null) {
                clickSpans = new ClickableSpan[users.length];
            }
            clickSpans[index] = clickable;
        }

        @Override
        public String toString() {
            return "ChatContentBean [content=" + content + ", type=" + type
                    + ", contentType=" + contentType + ", event=" + event
                    + ", clickSpans=" + Arrays.toString(clickSpans) + ", users=" + Arrays.toString(users) + "]";
        }

        ChatContent(String content, UserInfo user) {
            this.content = content;
            this.users = new UserInfo[]{user};
            this.type = 2;
        }

        ChatContent(String content, UserInfo[] users) {
            this.content = content;
            this.users = users;
            this.type = 3;
        }
    }

    /**
     * Holds at most 200 lines. A line with event 1 occupies a temporary tail slot that the next
     * line of any kind overwrites; other lines are appended.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {
        boolean isGuestEndLine;
        final List<ChatContent> list = new ArrayList<ChatContent>();

        void addContent(ChatContent content) {
            // Trace: [A], add event-1 B gives [A,B]; event-1 C replaces B, giving [A,C]; event-0 D
            // replaces C, giving [A,D] and clears the flag.
            if (content.event == 1) {
                if (isGuestEndLine) {
                    list.set(list.size() - 1, content);
                } else {
                    list.add(content);
                    isGuestEndLine = true;
                }
            } else {
                if (isGuestEndLine) {
                    list.set(list.size() - 1, content);
                } else {
                    list.add(content);
                }
                isGuestEndLine = false;
            }
            // Past 200 the oldest line goes, and a counted unread line is taken off unreadCount
            // while the user is scrolled away.
            if (list.size() > 200) {
                list.remove(0);
                if (userScrolled) {
                    --unreadCount;
                }
            }
            notifyDataSetChanged();
        }

        void clearData() {
            list.clear();
            isGuestEndLine = false;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {
            if (holder != null && position < list.size()) {
                holder.bindContent(list.get(position));
            }
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.chart_content_view, parent, false);
            return new ChatViewHolder(view);
        }

    }

    /**
     * Locks the adapter like addChatContent, so the clear never interleaves with an append or the
     * scroll check.
     */
    public void clearChat() {
        synchronized (chatAdapter) {
            updateUnreadTip(false);
            chatAdapter.clearData();
        }
    }

    /**
     * Empty text is ignored; mark chooses colour index 2, otherwise 0.
     */
    public void addSystemMessage(String str, boolean mark) {
        if (TextUtils.isEmpty(str))
            return;
        ChatContent content = new ChatContent(str);
        if (mark) {
            content.contentType = 2;
        } else
            content.contentType = 0;
        LogUtil.warn("NewLiveShowFactory", "广播消息 bean: " + content);
        addChatContent(content);
    }

    public void addSystemMessageRes(int strRes, boolean mark) {
        if (strRes == 0)
            return;
        addSystemMessage(activity.getString(strRes), mark);
    }

    /**
     * Only users with a positive id get a clickable name.
     */
    public void addUserMessage(String content, UserInfo user, int contentType, int event) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ChatContent cc = new ChatContent(content, user);
        if (user.getIntID() > 0)
            cc.setClickSpan(0, new UserClickableSpan(user.getIntID()));
        cc.contentType = contentType;
        cc.event = event;
        addChatContent(cc);
    }

    /**
     * Each user with a positive id gets a click span at its own position; others keep a null slot
     * and are only tinted.
     */
    public void addUsersMessage(String content, UserInfo[] users, int contentType, int event) {
        if (!TextUtils.isEmpty(content) && users != null) {
            ChatContent cc = new ChatContent(content, users);
            for (int i = 0; i < users.length; i++) {
                UserInfo u = users[i];
                if (u.getIntID() > 0) {
                    cc.setClickSpan(i, new UserClickableSpan(u.getIntID()));
                }
            }
            cc.contentType = contentType;
            cc.event = event;
            LogUtil.warn("NewLiveShowFactory", "多个用户的消息显示 bean: " + cc);
            addChatContent(cc);
        }
    }

    /**
     * Appends under the adapter lock, then either counts the line as unread (event-1 lines
     * excepted) while the user is scrolled away or scrolls to the newest line.
     */
    void addChatContent(ChatContent content) {
        synchronized (chatAdapter) {
            chatAdapter.addContent(content);
            if (userScrolled) {
                if (content.event != 1) {
                    ++unreadCount;
                }
                updateUnreadTip(true);
            } else {
                chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Without a url the text becomes a plain system line; with one it becomes a type 4 tip whose
     * whole text opens the page.
     */
    public void addLinkMessage(String content, String url) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ChatContent plain = new ChatContent(content);
            plain.contentType = 0;
            addChatContent(plain);
            return;
        }
        ChatContent link = new ChatContent(content);
        link.type = 4;
        link.clickSpans = new ClickableSpan[1];
        link.clickSpans[0] = new UrlClickableSpan(url);
        addChatContent(link);
    }

    /**
     * Shows floating "+N" charm increments above the charm text; nodes are pooled in nodePool, and
     * the container is looked up once, so it must be built after topLayout exists.
     */
    class IntimacyHelper {
        final NodeRing nodePool = new NodeRing();
        final RelativeLayout addContainer = (RelativeLayout) topLayout.findViewById(R.id.intimacyAdd);

        public IntimacyHelper() {
        }

        void showAdd(long point) {
            obtainNode().showAdd(point);
        }

        /**
         * Reuses the node nodePool.peekNext returns, or makes a new one and adds it to the pool
         * when it returns null; showAdd flags a node and its animation end clears the flag.
         */
        IntimacyAddNode obtainNode() {
            ListNode n = nodePool.peekNext();
            LogUtil.verbose("NewLiveShowFactory", "getUnusedNode node: " + n);
            IntimacyAddNode tv;
            if (n == null) {
                tv = new IntimacyAddNode();
                nodePool.add(tv);
            } else {
                tv = (IntimacyAddNode) n;
            }
            return tv;
        }

        class IntimacyAnimListener implements Animation.AnimationListener {
            private View view;
            private final IntimacyAddNode node;

            public IntimacyAnimListener(View view, IntimacyAddNode node) {
                this.view = view;
                this.node = node;
            }

            /**
             * The charm text is redrawn here, after the floater ends, because updateCharm's add
             * path changes the counters without redrawing.
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                updateCharmText();
                if (view != null)
                    view.setVisibility(View.GONE);
                if (node != null) {
                    node.clearFlag();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * Each node owns one TextView, added to addContainer once in its constructor, plus its own
         * fade animation and listener.
         */
        class IntimacyAddNode extends ListNode {
            final TextView addText = new TextView(activity);
            final Animation fadeAnim;
            final IntimacyAnimListener listener;

            public IntimacyAddNode() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                addText.setTextColor(Color.WHITE);
                addText.setTextSize(14);
                addText.setShadowLayer(1, 0, 1, 0xff000000);
                addContainer.addView(addText, params);
                fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.intimacy_add_anim);
                listener = new IntimacyAnimListener(addText, this);
                fadeAnim.setAnimationListener(listener);
            }

            void showAdd(long point) {
                addText.setText("+" + point);
                addText.startAnimation(fadeAnim);
                setFlag();
            }
        }
    }

    /**
     * Created once with this factory as its send listener and shown at the bottom of rootLayout if
     * not already showing.
     */
    private void showGiftDialog(String nickname, int uid, int level) {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(activity);
            giftDialog.setSendListener(this);
        }
        if (!giftDialog.isPopupShowing()) {
            giftDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        }
        // -1 keeps the receiver the dialog already has.
        if (uid != -1) {
            giftDialog.setReceiver(nickname, uid, level);
        }
    }

    /**
     * Fills sessionState and sends one chat line. An empty nickname or id 0 aims at the anchor.
     * Private lines need base level 11; an unknown "@" target or missing anchor returns false
     * before sending.
     */
    protected boolean sendChat(boolean toAll, int fontColor, String content,
                               String nickname, int idx) {
        try {
            if (TextUtils.isEmpty(nickname) || idx == 0) {
                nickname = AVConfig.NikeName;
                idx = AVConfig.peerid;
            }

            if (!TextUtils.isEmpty(nickname)) {
                // An "@" name means a named room user, who must still be found by SearchUserInfo;
                // otherwise the anchor is the target, and delay is -1 when the sender is the
                // anchor.
                if (nickname.startsWith("@")) {
                    sessionState.totalCount = 0;
                    UserInfo user = activity.SearchUserInfo(idx);
                    if (user == null) {
                        ToastUtil.showToast(activity.getString(R.string.user_already_leave3, sessionState.caption));
                        return false;
                    }
                    sessionState.caption = user.m_sName;
                    sessionState.delay = idx;
                } else {
                    sessionState.totalCount = 0;
                    sessionState.delay = LiveShowActivity.isAnchor ? -1 : AVConfig.peerid;
                    sessionState.caption = AVConfig.NikeName;
                    if (activity.m_Socket.anchorUser == null) {
                        LogUtil.debug("NewLiveShowFactory", "socket里面的主播信息没有");
                        return false;
                    }
                }

                if (!toAll && UserInformation.getInstance().getBaseLevel() < 11) {
                    ToastUtil.showResource(R.string.red_vip_use_forbidden1);
                    return false;
                }
            }
            sessionState.description = activity.m_Socket.userInfo.GetName();
            // Secret mode puts a fixed name into the record; otherwise it is emptied so an earlier
            // send's value does not carry over.
            sessionState.errorMessage = secretMode ? new String("神秘人".getBytes(), "utf-8") : "";
            sessionState.label = "Times New Roman";
            sessionState.pageIndex = fontColor;
            sessionState.previewUrl = "0";
            sessionState.payload = content;

            boolean sent = activity.m_Socket.sendChatMessage(sessionState, content, !toAll);

            // Success schedules sendCooldown on the activity's handler three seconds later; a
            // refused send shows msg_send_fail.
            if (sent) {
                activity.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCooldown = true;
                    }
                }, 3000);
                return true;
            } else {
                ToastUtil.showResource(R.string.msg_send_fail);
                return false;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            return false;
        }
    }

    /**
     * Checks the level and price configured for the horn type, login state and a 100-character
     * limit, then fills sessionState and sends. Missing settings count as "0"; a non-numeric one
     * throws and is caught as false.
     */
    protected boolean sendHorn(boolean isPublic, int fontColor, Spannable spannable) {
        try {
            String smallLevel = BaseConfigNew.getConfigString(activity, "smallHornLevel");
            if (TextUtils.isEmpty(smallLevel)) {
                smallLevel = "0";
            }
            String largeLevel = BaseConfigNew.getConfigString(activity, "largeHornLevel");
            if (TextUtils.isEmpty(largeLevel)) {
                largeLevel = "0";
            }
            // Public horns use the small-horn settings, the other kind the large-horn ones; the
            // toast shows the required level.
            if (isPublic) {
                if (UserInformation.getInstance().getBaseLevel() < Integer.valueOf(smallLevel)) {
                    ToastUtil.showToast(smallLevel);
                    return false;
                }
            } else {
                if (UserInformation.getInstance().getBaseLevel() < Integer.valueOf(largeLevel)) {
                    ToastUtil.showToast(largeLevel);
                    return false;
                }
            }
            String smallConfigPrice = BaseConfigNew.getConfigString(activity, "smallHornPrice");
            if (TextUtils.isEmpty(smallConfigPrice)) {
                smallConfigPrice = "0";
            }
            String largetConfigPrice = BaseConfigNew.getConfigString(activity, "largeHornPrice");
            if (TextUtils.isEmpty(largetConfigPrice)) {
                largetConfigPrice = "0";
            }
            LogUtil.debug("NewLiveShowFactory", " smallConfigPrice " + smallConfigPrice);
            LogUtil.debug("NewLiveShowFactory", " largetConfigPrice " + largetConfigPrice);
            if (isPublic) {
                long nUserCash = activity.m_Socket.userInfo.m_nUserCash;
                if (nUserCash < Integer.valueOf(smallConfigPrice)) {
                    ToastUtil.showToast(activity.getString(R.string.laba_no_enough_money, Integer.valueOf(smallConfigPrice)));
                    return false;
                }
                sessionState.status = 1;
            } else {
                long nUserCash = activity.m_Socket.userInfo.m_nUserCash;
                if (nUserCash < Integer.valueOf(largetConfigPrice)) {
                    ToastUtil.showToast(activity.getString(R.string.laba_no_enough_money, Integer.valueOf(largetConfigPrice)));
                    return false;
                }
                sessionState.status = 0;
            }

            if (!AppStatus.isLogined) {// 未登陆不允许发送
                ToastUtil.showResource(R.string.room_server_connect_fail);
                return false;
            }
            sessionState.description = secretMode ? "" : UserInformation.getInstance().getNickName();
            sessionState.errorMessage = UserInformation.getInstance().getHeadImage();
            sessionState.totalCount = 0;
            sessionState.delay = -1;
            sessionState.caption = activity.getString(R.string.to_all);
            sessionState.enabled = true;

            sessionState.pageIndex = fontColor;
            sessionState.label = "Times New Roman";
            sessionState.previewUrl = String.valueOf(AVConfig.m_nRoomID);
            // The spannable is turned to HTML, tags are stripped and entities decoded, so the
            // 100-character limit counts visible characters.
            String msg = StringUtils.decodeHtmlEntities(StringUtils.stripTags(Html.toHtml(spannable)));
            if (msg.length() > 100) {
                ToastUtil.showResource(R.string.laba_is_too_long);
                return false;
            }
            LogUtil.info("NewLiveShowFactory", "可以发送小喇叭:" + msg);
            // Public horns carry level 0; the other kind carries the anchor id.
            if (isPublic) {
                sessionState.level = 0;
            } else {
                sessionState.level = AVConfig.peerid;
            }
            if (!TextUtils.isEmpty(AVConfig.livehome)) {
                sessionState.title = AVConfig.livehome;
            } else {
                sessionState.title = AVConfig.NikeName;
            }
            sessionState.payload = msg;
            // Returns true once the send is issued; only exceptions thrown along the way give
            // false.
            activity.m_Socket.sendPrivateMessage(sessionState, msg);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates the animator, queue and lock on first use, in this order, before enqueue locks on
     * cuteEnterLock and hideRunnable reads the queue.
     */
    public void showCuteEnter(RoomUserSimpleInfo userInfo) {
        if (cuteEnterAnimator == null) {
            cuteEnterAnimator = new CuteEnterAnimator();
        }
        if (cuteEnterQueue == null) {
            cuteEnterQueue = new ArrayList<>();
        }
        if (cuteEnterLock == null) {
            cuteEnterLock = new Object();
        }
        cuteEnterAnimator.enqueue(userInfo);
    }

    /**
     * Shows one entry banner at a time. enqueue adds the user and submits a worker; the worker
     * takes the single permit, asks the UI thread to show the queue head, then holds the permit
     * three seconds, matching the animation length.
     */
    class CuteEnterAnimator {
        View rootView;
        TextView numberText;
        TextView nameText;
        ImageView backImage;
        ImageView iconImage;
        ImageView lightImage;
        LevelView levelView;
        final AnimatorSet enterAnimator = new AnimatorSet();
        /**
         * Shows whichever user is at the head of the queue, not necessarily the one whose worker
         * runs, so banners appear in arrival order.
         */
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                int num = cuteEnterQueue.size();
                LogUtil.info("NewLiveShowFactory", "run num: " + num);
                if (num > 0) {
                    RoomUserSimpleInfo userSimpleInfo = cuteEnterQueue.get(0);
                    cuteEnterQueue.remove(0);
                    show(userSimpleInfo);
                }
            }
        };

        public CuteEnterAnimator() {
            initView();
            initAnimator();
        }

        private void initView() {
            rootView = layoutInflater.inflate(R.layout.ly_lianghao, null);
            numberText = (TextView) rootView.findViewById(R.id.tv_number);
            nameText = (TextView) rootView.findViewById(R.id.tv_username);
            backImage = (ImageView) rootView.findViewById(R.id.iv_back);
            levelView = (LevelView) rootView.findViewById(R.id.iv_levelview);
            iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
            lightImage = (ImageView) rootView.findViewById(R.id.iv_light);

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                    PixValue.dip.valueOf(243),
                    PixValue.dip.valueOf(26));
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootParams.leftMargin = -PixValue.dip.valueOf(243);
            RelativeLayout lianghao_view = (RelativeLayout) bottomLayout.findViewById(R.id.lianghao_view);
            lianghao_view.addView(rootView, rootParams);
        }

        /**
         * The root starts 243 dp left of its place, so "in" slides it fully into view in 500 ms;
         * the light sweeps twice (repeat 1) at 1000 ms each, then "out" returns it. Total: 0.5 + 2
         * + 0.5 = 3 s.
         */
        private void initAnimator() {
            ObjectAnimator in = ObjectAnimator.ofFloat(rootView,
                    "translationX", PixValue.dip.valueOf(243));
            in.setInterpolator(new DecelerateInterpolator());
            in.setDuration(500);

            ObjectAnimator out = ObjectAnimator.ofFloat(rootView,
                    "translationX", 0);
            out.setInterpolator(new DecelerateInterpolator());
            out.setDuration(500);

            ObjectAnimator light = ObjectAnimator.ofFloat(lightImage,
                    "translationX", PixValue.dip.valueOf(243));
            light.setInterpolator(new DecelerateInterpolator());
            light.setDuration(1000);
            light.setRepeatCount(1);

            enterAnimator.play(in).before(light);
            enterAnimator.play(out).after(light);
        }

        private void show(RoomUserSimpleInfo userInfo) {
            LogUtil.verbose("CuteEnter", "show " + userInfo);
            numberText.setText("" + userInfo.uid);
            nameText.setText(userInfo.nickname);

            // Levels up to 5 use consecutive resource ids starting at lianghao_1a_bac for level 1;
            // 100 uses its own background; other levels keep the last one.
            int level = userInfo.cutelevel;
            if (level <= 5) {
                backImage.setImageResource(level + R.drawable.lianghao_1a_bac - 1);
            } else if (level == 100) {
                backImage.setImageResource(R.drawable.b_bac);
            }

            iconImage.setImageResource(R.drawable.lianghao_icon);
            if (userInfo.cutelevel == 100) {
                iconImage.setVisibility(View.GONE);
            } else {
                iconImage.setVisibility(View.VISIBLE);
            }

            levelView.setLevelInfo(userInfo.baseLevel, userInfo.sependLevel);
            enterAnimator.start();
        }

        public void enqueue(final RoomUserSimpleInfo userInfo) {
            synchronized (cuteEnterLock) {
                cuteEnterQueue.add(userInfo);
                cuteEnterLock.notify();
            }
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        cuteEnterSemaphore.acquire();
                        activity.runOnUiThread(hideRunnable);
                        Thread.sleep(3000);
                        cuteEnterSemaphore.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            sendExecutor.execute(runnable);
        }

    }

    /**
     * Stores the view's horizontal centre and a point half its height above its top. Example: a
     * view at (900, 1700) measuring 120 by 120 gives (960, 1640).
     */
    public void recordStartLocation(View v) {
        int[] location = new int[4];
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        location[0] = viewLocation[0];
        location[1] = viewLocation[1];

        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        location[2] = v.getMeasuredWidth();
        location[3] = v.getMeasuredHeight();
        int mStartX = location[0] + location[2] / 2;
        int mStartY = location[1] - location[3] / 2;
        LiveSettings.setZanLayoutX(mStartX);
        LiveSettings.setZanLayoutY(mStartY);
    }

    /**
     * With addPoints above 0 for the same anchor: 1000 plus 50 becomes 1050, and level points take
     * the argument when positive or also rise by 50, while a floater shows "+50". Otherwise the
     * counters rebind to the current anchor, negative values keep the old ones, and the text
     * redraws.
     */
    public void updateCharm(long charmPoints, long charmLevelPoints, long addPoints) {
        if (intimacyText == null) {
            return;
        }
        if (addPoints > 0 && charmUserId == AVConfig.peerid) {
            intimacyHelper.showAdd(addPoints);
            this.charmPoints += addPoints;
            if (charmLevelPoints > 0) {
                this.charmLevelPoints = charmLevelPoints;
            } else
                this.charmLevelPoints += addPoints;
        } else {
            this.charmUserId = AVConfig.peerid;
            if (charmPoints >= 0)
                this.charmPoints = charmPoints;
            if (charmLevelPoints >= 0)
                this.charmLevelPoints = charmLevelPoints;
            updateCharmText();
        }
    }

    /**
     * Both counts are shortened by formatNumberFixed before going into the room_charm string.
     */
    void updateCharmText() {
        intimacyText.setText(activity.getString(R.string.room_charm,
                Utility.formatNumberFixed(activity, charmPoints), Utility.formatNumberFixed(activity, charmLevelPoints)));
    }

    private void clearHighlight(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Opens its url in the banner web page; drawn white (-1) without underline so it reads as a
     * tip, not a link.
     */
    class UrlClickableSpan extends ClickableSpan {
        final String url;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            LogUtil.debug("NewLiveShowFactory", "intent url -- " + url);
            Intent intent = new Intent(activity,
                    WebViewBannerActivity.class);
            intent.putExtra("weburl", url);
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(-1);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens the user's dialog for positive ids and removes the tap highlight from the chat line.
     */
    class UserClickableSpan extends ClickableSpan {
        final int userId;

        UserClickableSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            if (userId > 0) {
                showUserInfoDialog(userId);
                clearHighlight(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(-8069);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Makes the box visible and appends the live key and anchor id as query parameters to the
     * configured address.
     */
    public void initBoxUrl() {
        ry_box.setVisibility(View.VISIBLE);
        boxUrl = BaseConfigNew.getConfigString(activity, "BaoXiangTopURL") + "?key=" + LiveSettings.getLiveKey() + "&peerid=" + AVConfig.peerid;
    }

    /**
     * The adapter keeps activity.activeList itself, so later calls only notify it; every call
     * returns to the first page.
     */
    public void showActiveBanner() {
        activeLayout.setVisibility(View.VISIBLE);
        if (activeAdapter == null) {
            activeAdapter = new ActiveAdapter(activity.activeList);
            active_viewpager.setAdapter(activeAdapter);
        } else {
            activeAdapter.notifyDataSetChanged();
        }
        active_viewpager.setCurrentItem(0);
    }

    /**
     * Resets the shared record to the current user's id, level and name before sends.
     */
    public void prepareSession() {
        sessionState.loading = false;
        sessionState.visible = false;
        sessionState.selected = false;
        sessionState.remaining = activity.m_Socket.userInfo.getIntID();
        sessionState.retries = 12;
        sessionState.pageSize = activity.m_Socket.userInfo.GetLevel();
        sessionState.errorMessage = "";
        sessionState.label = "Times New Roman";
        sessionState.description = activity.m_Socket.userInfo.GetName();
        sessionState.enabled = true;
    }

    protected void openBox() { //开箱子
        RoomSocket m_Socket = activity.m_Socket;
        if (m_Socket != null) {
            m_Socket.sendSetting((int) AppStatus.MYID);
        }
    }

    /**
     * Each FC node of the raw face config is read as GB2312; its hot key is trimmed and
     * upper-cased for lookup, and the picture path is prefixed with FaceWebUrl. A node that throws
     * is skipped.
     */
    public void loadFaceConfig() { //表情载入
        ConfigReader faceInfos = new ConfigReader();
        faceInfos.load(activity.getResources().openRawResource(R.raw.faceconfig), "GB2312");
        faceInfos.selectNodes("FC");

        String faceWebUrl = BaseConfigLoader.getConfigValue(activity, "FaceWebUrl");
        while (faceInfos.nextNode(false) != null) {
            try {
                Face face = new Face();
                face.sHotKey = faceInfos.getValue("HK").trim().toUpperCase(Locale.getDefault());
                face.sFilePath = faceWebUrl + faceInfos.getValue("pic");
                face.sName = faceInfos.getValue("CN");
                FaceEmojiParser.faceMap.put(face.sHotKey, face);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resets the open gift dialog's receiver to the current anchor.
     */
    public void updateGiftReceiver() {
        if (giftDialog != null) {
            giftDialog.setReceiver(AVConfig.NikeName, AVConfig.peerid, AVConfig.peerLevel);
        }
    }

    /**
     * Sorts a copy: nulls and the anchor last, then leader 105, leader 100, level 36, higher spend
     * level, higher level, lower isRO, and lower id. An exception during the sort is logged and
     * the copy returned in the order reached.
     */
    private List<UserInfo> sortUserList(List<UserInfo> userList) {
        List<UserInfo> list = new ArrayList<>(userList);
        try {
            Collections.sort(list, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo u1, UserInfo u2) {
                    if (u1 == null) return 1;
                    if (u2 == null) return -1;
                    if (u1.getIntID() == AVConfig.peerid) return 1;
                    if (u2.getIntID() == AVConfig.peerid) return -1;
                    if (u1.GetLeader() == 105 && u2.GetLeader() != 105) {
                        return -1;
                    }
                    if (u2.GetLeader() == 105 && u1.GetLeader() != 105) {
                        return 1;
                    }
                    if (u1.GetLeader() == 100 && u2.GetLeader() != 100) {
                        return -1;
                    }
                    if (u2.GetLeader() == 100 && u1.GetLeader() != 100) {
                        return 1;
                    }
                    if (u1.GetLevel() == 36 && u2.GetLevel() != 36) {
                        return -1;
                    }
                    if (u2.GetLevel() == 36 && u1.GetLevel() != 36) {
                        return 1;
                    }
                    if (u1.getSependLevel() > u2.getSependLevel()) {
                        return -1;
                    }
                    if (u1.getSependLevel() < u2.getSependLevel()) {
                        return 1;
                    }
                    if (u1.GetLevel() > u2.GetLevel()) {
                        return -1;
                    }
                    if (u1.GetLevel() < u2.GetLevel()) {
                        return 1;
                    }
                    if (u1.getIsRO() < u2.getIsRO()) return -1;
                    if (u1.getIsRO() > u2.getIsRO()) return 1;
                    return u1.getIntID() < u2.getIntID() ? -1 : 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A request to turn PK on is ignored unless the current user started it; turning it off clears
     * both ids and restores the start icon.
     */
    public void setPkState(boolean isOn) {
        if (pkUserId != activity.myInfo.getIntID() && isOn) {
            return;
        }
        if (pkButton == null)
            return;
        pkRunning = isOn;
        if (!isOn) {
            pkToUserId = 0;
            pkUserId = 0;
            pkButton.setBackgroundResource(R.drawable.btn_pk);
        } else {
            pkButton.setBackgroundResource(R.drawable.btn_pk_end);
        }
    }

    /**
     * 抽奖中奖效果
     */
    public void showPrize(int... prizeInfo) {
        // The varargs are wrapped in PrizeInfo before the animation starts.
        if (prizeLayout == null) {
            return;
        }
        prizeLayout.setPizeInfo(new PrizeInfo(prizeInfo), 2);
        prizeLayout.startAnim();
    }

    /**
     * null gives 0 and an EffNum that does not parse gives Integer.MAX_VALUE; "12" gives 12.
     */
    public int getEffectNum(GiftItemEntity item) {
        if (item != null) {
            try {
                return Integer.valueOf(item.EffNum);
            } catch (Exception e) {
                return Integer.MAX_VALUE;
            }
        } else {
            return 0;
        }
    }

    /**
     * 播放多倍礼物
     */
    class GiftMultipleHolder {

        /**
         * Runs seven seconds after showMultiple: hides the images and frees the permit, which lets
         * the next queued AcquireTask show its effect.
         */
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                multipleImage.setVisibility(View.INVISIBLE);
                bg500Image.setVisibility(View.INVISIBLE);
                lock.release();
            }
        };
        final View rootView;
        final ImageView multipleImage;
        final ImageView bg500Image;
        final Semaphore lock;

        public GiftMultipleHolder(View rootView) {
            this.rootView = rootView;
            multipleImage = (ImageView) rootView.findViewById(R.id.giftuser_imag_multiple);
            bg500Image = (ImageView) rootView.findViewById(R.id.giftuser_imag_500bg);
            lock = new Semaphore(1);
        }

        /**
         * Priority 500, then 100, then 50; only 500 adds the spinning background, two 3-second
         * turns. If none is positive the previous image shows again. tag_four = now + 7000 lets
         * clearGiftTask keep the banner at least that long.
         */
        void showMultiple(JSONObject data) {
            if (data.optInt("nOdds500") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_500);
                bg500Image.setVisibility(View.VISIBLE);
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(3000);
                rotateAnimation.setRepeatCount(1);
                bg500Image.startAnimation(rotateAnimation);
            } else if (data.optInt("nOdds100") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_100);
                bg500Image.setVisibility(View.INVISIBLE);
            } else if (data.optInt("nOdds50") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_50);
                bg500Image.setVisibility(View.INVISIBLE);
            }
            multipleImage.setVisibility(View.VISIBLE);
            long endTime = System.currentTimeMillis() + 7000; //7秒
            rootView.setTag(R.id.tag_four, endTime);
            if (uiHandler != null) {
                uiHandler.postDelayed(hideRunnable, 7000);
            }
        }

        /**
         * The wait for the permit happens on multipleExecutor; effects for one banner therefore
         * play one after another, seven seconds apart.
         */
        public void post(JSONObject data) {
            multipleExecutor.execute(new AcquireTask(data));
        }

        class ShowMultipleTask implements Runnable {
            final JSONObject data;

            public ShowMultipleTask(JSONObject data) {
                this.data = data;
            }

            @Override
            public void run() {
                GiftMultipleHolder.this.showMultiple(data);
            }
        }

        /**
         * Blocks until the holder's permit is free, then hands the effect to the UI thread; an
         * interrupt drops the effect.
         */
        class AcquireTask implements Runnable {
            final JSONObject data;

            public AcquireTask(JSONObject data) {
                this.data = data;
            }

            @Override
            public void run() {
                try {
                    GiftMultipleHolder.this.lock.acquire();
                    activity.runOnUiThread(new ShowMultipleTask(data));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * uid is the PK starter and friendUid the opponent; the PK button's end action reads both.
     */
    public void setPkUsers(int uid, int friendUid) {
        this.pkUserId = uid; //主播uid
        this.pkToUserId = friendUid; //被PK UId
    }

    /**
     * Returns the gift to GiftItemPool, then starts the drawing animation; null is ignored.
     */
    public void playDrawingGift(final GiftItemEntity gift) {
        if (gift == null) {
            return;
        }
        GiftItemPool.getInstance(activity.getApplicationContext()).returnGift(gift);
        customView.playDrawingGift();
    }

    /**
     * Closes the gift popup only when it is open.
     */
    public void closeGiftDialog() {
        if (giftDialog != null && giftDialog.isPopupShowing()) {
            giftDialog.dismissPopup();
        }
    }

    /**
     * Shows the end panel and hides the room's close button; resetLayout undoes both.
     */
    public void showEndLive() {
        if (activity != null) {
            endLiveView = new EndLiveView(activity);
        }
        Utility.setViewVisibleState(closeButton, false);
    }

    /**
     * Undoes showEndLive when the room is switched (for example from the end screen's "watch
     * other"): the end screen is taken off its parent, so follow() acts on the new anchor again,
     * and the close button comes back.
     */
    public void resetLayout() {
        if (endLiveView != null) {
            ((ViewGroup) endLiveView.rootView.getParent()).removeView(endLiveView.rootView);
            endLiveView = null;
        }
        Utility.setViewVisibleState(closeButton, true);
    }

    /**
     * Created once; rows act by position: 0 dismisses, 1 opens recharge, 2 opens the borrow-cash
     * page. Showing it also stops the gift progress countdown.
     */
    public void showBalanceDialog() {
        if (balanceDialog == null) {
            balanceDialog = new BaseListPopup(activity, activity.getString(R.string.room_insufficient_balance), balanceOptions);
            balanceDialog.setOnItemClickListener(new BaseListPopup.ItemClickListener() {
                @Override
                public void onItemSelected(int pos, String item) {
                    Intent intent = new Intent();
                    switch (pos) {
                        case 0:
                            balanceDialog.dismiss();
                            break;
                        case 1:
                            intent.setClass(activity, NewReChargeDetailActivity.class);
                            activity.startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(activity, WebViewBannerActivity.class);
                            intent.putExtra("weburl", bannerUrl);
                            intent.putExtra("webtitle", bannerTitle);
                            activity.startActivity(intent);
                            break;
                    }

                }
            });
        }
        balanceDialog.show();
        hideGiftProgress();
    }

    /**
     * Removing pending what 2 messages ends the countdown chain, so the bar stays as it was while
     * hidden.
     */
    public void hideGiftProgress() {
        giftProgressLayout.setVisibility(View.INVISIBLE);
        uiHandler.removeMessages(2);
    }

    /**
     * Floating big-gift banner in contentView; init also creates the 25-second countdown used by
     * the gift start button.
     */
    public class BigGiftView {
        CircularImage headImage;
        TextView familyText;
        TextView contentText;
        View floatingView;
        ImageView multipleImage;
        com.nineoldandroids.animation.AnimatorSet animatorSet;

        BigGiftView() {
            init();
        }

        public void show(BigGiftShowBean bean) {
            floatingView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(bean.getHeadImage(), headImage, AppStatus.options);
            contentText.setText(bean.getGiftCnt());
            // Each digit of the multiple picks an image by adding it to a fixed resource id; the
            // digit images are merged one by one, then merged with the "bei" image.
            Vector vector = DigitsConverter.splitDigits(bean.getMultiple());
            Bitmap bitmap = vector.size() > 0
                    ? BitmapFactory.decodeResource(activity.getResources(),
                    ((Integer) vector.get(0)).intValue() + 2131230858) : null;
            for (int i = 1; i < vector.size(); i++) {
                bitmap = ImageUtil.mergeBitmap(BitmapFactory.decodeResource(activity.getResources(),
                        ((Integer) vector.get(i)).intValue() + 2131230858), bitmap);
            }
            Bitmap multipleBitmap = ImageUtil.mergeBitmap(bitmap,
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.bei));
            multipleImage.setImageBitmap(multipleBitmap);
            floatingView.setVisibility(View.VISIBLE);
            // Slides from the right edge across to the left over 10 s; with a 1080 px screen and
            // contentView width 1080 it moves from 1080 to -2160.
            com.nineoldandroids.animation.ObjectAnimator anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(floatingView, "translationX",
                    new float[]{MainActivity.screenWidth, -contentView.getWidth() - MainActivity.screenWidth});
            animatorSet.play(anim);
            animatorSet.setDuration(10000L);
            animatorSet.start();
        }

        private void init() {
            animatorSet = new com.nineoldandroids.animation.AnimatorSet();
            floatingView = contentView.findViewById(R.id.rl_caishen_floating_view);
            headImage = (CircularImage) contentView.findViewById(R.id.floating_head);
            familyText = (TextView) contentView.findViewById(R.id.tv_floating_family);
            familyText.setVisibility(View.GONE);
            contentText = (TextView) contentView.findViewById(R.id.tv_floating_content_head);
            multipleImage = (ImageView) contentView.findViewById(R.id.iv_multiple);
            headImage.setCircleColor(Color.parseColor("#fec01d"));
            headImage.bringToFront();
            countdownListener = new TimerCallback() {
                @Override
                public void onResult(boolean finished) {
                    giftShowLayout.setVisibility(View.GONE);
                }
            };
            // 25 s total with a tick every second; its callback hides giftShowLayout.
            countdownTimer = new CountDownCallbackTimer(25000L, 1000L, countdownListener);
        }
    }
}
