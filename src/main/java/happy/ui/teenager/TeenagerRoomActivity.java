/*
 * Shows a teen-mode live room: a LivePlayerFragment plays AVConfig.PlayUrl over a background built
 * from the anchor's head image, with the anchor's head, level icon, nickname and ID shown
 * alongside. onCreate hands off to init, which lays out the views before initVideoData because the
 * background step needs rootView. AppStatus.inRoomIsLiving is true while the room is open. release
 * clears it and removes the player, and it runs from both exitRoom (close button or back key) and
 * onDestroy.
 */
package happy.ui.teenager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.RenteTix.JniImage;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.ui.base.BaseActivity;
import happy.ui.live.LivePlayerFragment;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.view.CircularImage;
import happy.util.LevelIconUtil;

/**
 * 青少年模式直播间
 */
public class TeenagerRoomActivity extends BaseActivity{
    private ViewGroup rootView;
    private View videoContainer;
    private LivePlayerFragment videoFragment;
    private Drawable backImage;

    private void exitRoom() {
        release();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * 关闭视频
     */
    private void closeVideo() {
        LogUtil.debug(TAG, "closeVideo");
        try {
            if (videoFragment != null) {
                videoFragment.close();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(videoFragment);
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved, as during exit or destroy, instead of throwing.
                ft.commitAllowingStateLoss();

                // Nulling the reference makes later calls no-ops, so release running from both
                // exitRoom and onDestroy closes the player only once.
                videoFragment = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
    private void init(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated. Instead of rebuilding the room,
        // it shows a notice, starts the package's launch intent with CLEAR_TOP and finishes
        // without setting the content view.
        if (savedInstanceState != null) {
            LogUtil.info(TAG, "zkzszd savedInstanceState is not null");
            ToastUtil.showResource(R.string.room_init_exception);
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
            finish();
            return;
        }

        AppStatus.inRoomIsLiving = true;
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_teenageer_room);

        initView();
        initVideoData();
    }

    /**
     * 设置视频
     */
    private void initVideoData() {
        LogUtil.debug(TAG, "initVideoData");
        // Any player already attached is removed first, so only one "video" fragment sits in
        // ly_video.
        closeVideo();

        // The background is built once and reused on later calls.
        if (null == backImage) {
            initBackImg();
        }
        if (videoContainer == null){
            videoContainer = findViewById(R.id.ly_video);
        }
        // 设置视频画布
        videoFragment = LivePlayerFragment.newInstance(0, AVConfig.peerid);
        videoFragment.setImage(backImage);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.ly_video, videoFragment, "video");
        ft.commitAllowingStateLoss();

        videoFragment.start(AVConfig.PlayUrl);
    }
    private void initView() {

        rootView = findViewById(R.id.view_root);
        Button room_close = findViewById(R.id.room_close);
        room_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitRoom();
            }
        });
        // 头像
        CircularImage peerImage = findViewById(R.id.peer_image);
        ImageLoader.getInstance().displayImage(AVConfig.peerHeadImg, peerImage, AppStatus.options);
        ImageView peerLevel = findViewById(R.id.peer_level);
        peerLevel.setImageResource(LevelIconUtil.levelToIconRes(AVConfig.baseLevel));
        TextView peerName = findViewById(R.id.peer_nickname);
        peerName.setText(AVConfig.NikeName);
        TextView peerId = findViewById(R.id.peer_id);
        peerId.setText(String.valueOf(AVConfig.peerid));
    }

    /**
     * 释放
     */
    private void release() {
        AppStatus.inRoomIsLiving = false;
        closeVideo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }
    void initBackImg() {
        // Clears the root background, loads the anchor's head bitmap and passes it with rootView
        // to JniImage.blurBitmapToView; the returned drawable is kept for the player.
        rootView.setBackground(null);
        Bitmap bit = ViewUtil.loadBitmapFromUrl(this, AVConfig.peerHeadImg);
        backImage = JniImage.blurBitmapToView(bit, rootView, this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtil.hideKeyboardFromView(rootView);
        release();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event exits; repeats from a held key fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.exitRoom();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
