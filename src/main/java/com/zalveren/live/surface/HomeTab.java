/*
 * Hosts the app's home screen: a bottom bar with two tabs that swap a home fragment and a profile
 * fragment in one container, plus a button that opens a random room from the home fragment's hot
 * list. onCreate sets up analytics, image loading and views, closes any open live-show activity,
 * starts a UDP heartbeat, reports a startup record and refreshes or reloads the gift and badge
 * caches. The heartbeat timer and socket live from onCreate to onDestroy. onResume restores the
 * saved user profile when none is in memory, and a second back press within two seconds exits the
 * app.
 */
package com.zalveren.live.surface;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import happy.util.SpHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.dialog.CustomDialog;
import com.zalveren.live.dialog.DialogInfo;
import com.zalveren.live.http.ApiUrls;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.startup.StartupChecker;
import com.zalveren.live.service.HeartbeatSender;
import com.zalveren.live.surface.common.BadgeImageCache;
import com.zalveren.live.surface.common.GiftManager;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.surface.dao.BaseInfoBean;
import com.zalveren.live.surface.dao.RecentLivingInfo;
import com.zalveren.live.surface.dao.UserInformation;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomeTab extends FragmentActivity implements View.OnClickListener {
    public String TAG = "HomeTab";

    FrameLayout homepageBtn;
    FrameLayout personinfoBtn;
    ImageView gotoliveBtn;
    private ImageView imageHome;
    private ImageView imagePerson;
    private FragmentManager fragmentManager;
    private NewHomepageFragment homePageFragment;
    private PersonInfoFragment personInfoFragment;

    /**
     * Picks a random room from the home fragment's hot list and opens it through that fragment; an
     * empty or null list shows a toast instead. A one-item list uses index 0 directly, and
     * nextInt(size) keeps any larger pick in range. homePageFragment is created by initViews in
     * onCreate, so this relies on onCreate having run.
     */
    final void goToLivingRoom() {
        if (homePageFragment.livingHotList != null && homePageFragment.livingHotList.size() > 0) {
            Random random = new Random();
            if (homePageFragment.livingHotList.size() == 1) {
                RecentLivingInfo info = homePageFragment.livingHotList.get(0);
                homePageFragment.toLive(info);

            } else {
                int position = random.nextInt(homePageFragment.livingHotList.size());
                RecentLivingInfo info = homePageFragment.livingHotList.get(position);
                homePageFragment.toLive(info);
            }
        } else {
            ToastUtil.showResource(R.string.hometab_no_live);
        }
    }

    /**
     * Hides every fragment created so far, so that after setTabSelection shows or adds one, only
     * that fragment is visible in the container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (personInfoFragment != null) {
            transaction.hide(personInfoFragment);
        }
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
    }

    /**
     * Configures the global ImageLoader with a frequency-limited memory cache, one cached size per
     * image, MD5-named disk cache files and last-in-first-out task order.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(8388608))
                .memoryCacheSize(8388608)
                .memoryCacheSizePercentage(13)
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Binds the bar's views, routes their clicks to onClick and selects tab 0, which creates the
     * home fragment that goToLivingRoom depends on.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);

        gotoliveBtn = (ImageView) findViewById(R.id.tab_toliveBtn);
        homepageBtn = (FrameLayout) findViewById(R.id.tab_homepageBtn);
        personinfoBtn = (FrameLayout) findViewById(R.id.tab_personinfoBtn);
        imageHome = (ImageView) findViewById(R.id.img_home);
        imagePerson = (ImageView) findViewById(R.id.img_person);

        gotoliveBtn.setOnClickListener(this);
        homepageBtn.setOnClickListener(this);
        personinfoBtn.setOnClickListener(this);
        setTabSelection(0);
    }

    /**
     * 设置底部tab背景
     */
    private void setBtnBg(int id) {
        if (id == 0) {
            imageHome.setBackgroundResource(R.drawable.tabbar_home_c);
            imagePerson.setBackgroundResource(R.drawable.tabbar_me);
        } else if (id == 1) {
            imageHome.setBackgroundResource(R.drawable.tabbar_home);
            imagePerson.setBackgroundResource(R.drawable.tabbar_me_c);
        }
    }

    /**
     * Fragment显示
     */
    private void setTabSelection(int index) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                setBtnBg(0);
                if (homePageFragment == null) {
                    homePageFragment = new NewHomepageFragment();
                    transaction.add(R.id.content, homePageFragment);
                } else {
                    transaction.show(homePageFragment);
                }
                break;
            case 1:
                setBtnBg(1);
                if (personInfoFragment == null) {
                    personInfoFragment = new PersonInfoFragment();
                    transaction.add(R.id.content, personInfoFragment);
                } else {
                    transaction.show(personInfoFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state is
        // saved, at the cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Asks before entering a room: the right button dismisses and calls goToLivingRoom, the left
     * button only dismisses.
     */
    private void showLivingTipDialog() {
        CustomDialog customDialog = new CustomDialog(this) {

            @Override
            public void rightButtonClick(CustomDialog customDialog) {
                this.dismiss();
                goToLivingRoom();
            }

            @Override
            public void leftButtonClick(CustomDialog customDialog) {
                this.dismiss();
            }

            @Override
            public View initDialogContent() {
                return null;
            }

            @Override
            public DialogInfo intiDialogInfo() {
                DialogInfo dialogInfo = new DialogInfo(this);
                dialogInfo.message = HomeTab.this.getString(R.string.hometab_check_wifi);
                dialogInfo.leftText = HomeTab.this.getString(R.string.cancel);
                dialogInfo.rightText = HomeTab.this.getString(R.string.sure);
                return dialogInfo;
            }
        };
        customDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_toliveBtn:
                // When getSettingNet() is false and a network is connected, the user confirms in a dialog
                // before entering a room. In every other case the room opens directly.
                if (!com.zalveren.live.cache.CachePref.getSettingNet()) {
                    if (HttpHelper.isNetworkConnected()) {
                        showLivingTipDialog();
                    } else {
                        goToLivingRoom();
                    }
                } else {
                    goToLivingRoom();
                }
                break;
            case R.id.tab_homepageBtn:
                setTabSelection(0);
                break;
            case R.id.tab_personinfoBtn:
                setTabSelection(1);
                break;
            default:
                break;
        }
    }

    /**
     * One socket shared by every heartbeat sender; it is closed in onDestroy.
     */
    DatagramSocket socket;
    /**
     * Final, so once cancelled in onDestroy it cannot schedule again for this instance.
     */
    private final Timer timer = new Timer();
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.umeng.analytics.a_2.a("YOUR_UMENG_APP_KEY");
        com.umeng.analytics.a_2.b(LiveApplication.channelName);
        LiveApplication.addActivity(this);
        // Runs before initViews so the ImageLoader singleton is configured before the home
        // fragment is added.
        initImageLoader(this);
        initViews();
        // Finishes any registered activity whose name contains LiveShowActivity, so the home
        // screen is not stacked over a live room.
        if (LiveApplication.findActivityByNameContaining("LiveShowActivity") != null) {
            LiveApplication.findActivityByNameContaining("LiveShowActivity").finish();
        }
        startHeartbeatUDP();
        // Runs in onCreate, before onResume restores the user id, so it sends whatever
        // AVConfig.m_nUserID holds at this moment.
        AndroidBuried(new BaseInfoBean(AVConfig.m_nUserID, 1));
        new StartupChecker(this).check(true);
        updateCache();
    }

    /**
     * If the socket cannot be created, the error is printed and socket stays null, yet it is still
     * passed to each sender.
     */
    private void startHeartbeatUDP() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Each tick starts a new thread with a fresh HeartbeatSender, so sends run off the timer
        // thread and all share the socket.
        task = new TimerTask() {

            @Override
            public void run() {
                HeartbeatSender heartbeatSender = new HeartbeatSender(socket);
                new Thread(heartbeatSender).start();
            }
        };
        // First heartbeat after 1000 ms, then one every 60000 ms until onDestroy cancels the
        // timer.
        timer.schedule(task, 1000, 60000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (socket != null) {
            socket.close();
        }
        LiveApplication.removeActivity(this);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first such press.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasKeyDown = false;
        // Example: first press at time T shows the toast and sets exitTime to T; a press at T+1500
        // is not over 2000 ms, so the app exits; a press at T+2500 shows the toast again and
        // resets exitTime. Repeated key events from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
                ToastUtil.showResource(R.string.exit_tips);
                exitTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - exitTime > 0) {
                LiveApplication.exitApp((Context) this);
            }
            hasKeyDown = true;
        } else {
            hasKeyDown = super.onKeyDown(keyCode, event);
        }
        return hasKeyDown;
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        // An empty nickname is taken to mean the in-memory profile is gone, so it is reloaded from
        // storage and its id copied into AVConfig.m_nUserID for code that reads it there.
        if (TextUtils.isEmpty(UserInformation.getInstance().getNickName())) {
            UserInformation info = (UserInformation) UserInfoStore.readObject(this, "LiveingShowUserInfo151");
            UserInformation.getInstance().setUserInformation(info);
            AVConfig.m_nUserID = UserInformation.getInstance().getUserId();
        }
    }

    /**
     * Posts the bean's cipher as the key parameter to the buried URL; the handler overrides
     * nothing, so the response is ignored.
     */
    private void AndroidBuried(BaseInfoBean info) {
        String url = ApiUrls.getBuriedUrl();

        RequestParams params = new RequestParams();
        params.put("key", info.cipher);
        HttpHelper.request(url, params, new JsonHttpResponseHandler() {
        });
    }

    /**
     * 每天首次调用时刷新缓存，否则加载已有缓存
     */
    void updateCache() {
        // The date is formatted as yyyyMMdd digits and parsed to an int, so any two calls on the
        // same calendar day compare equal. The stored default of 0 never matches, so the first
        // call ever always refreshes.
        boolean updateCache = false;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int today = Integer.valueOf(sdf.format(date));
        int recordDay = SpHelper.getInt3("recordDay", 0);
        if (today != recordDay) {
            updateCache = true;
            // Storing today before refreshing means later calls on the same day take the load
            // branch, even if the refresh has not finished.
            SpHelper.putInt("recordDay", Integer.valueOf(today));
        }
        if (updateCache) {
            // On a new day the gift list is refreshed and badge images are cleared; otherwise both
            // are loaded from what is already cached.
            GiftManager.getInstance().refresh(this);
            BadgeImageCache.getInstance().clear();
        } else {
            GiftManager.getInstance().load(this);
            BadgeImageCache.getInstance().load();
        }
    }
}
