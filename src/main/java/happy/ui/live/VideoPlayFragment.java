/*
 * Plays a stream URL in a TXCloudVideoView with Tencent's TXLivePlayer. newInstance packs the
 * screen mode and a live-play flag into the arguments, and getExtraData turns them into
 * isAllScreen and a player type code. onViewCreated builds and configures the player, then starts
 * playback if a URL arrived earlier. close stops playback and drops the player, after which pause
 * and resume do nothing.
 */
package happy.ui.live;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalveren.live.R;

import happy.ui.base.BaseVideoFragment;
import happy.util.LogUtil;

public class VideoPlayFragment extends BaseVideoFragment {

    private View rootView;
    private TXCloudVideoView videoView;
    private TXLivePlayer player;
    private Drawable background;
    private boolean inited;
    private String playUrl;
    private int playType;
    private boolean shouldPlay = true;

    /**
     * The live-play flag is stored under the "PLAY_TYPE" key as a boolean and mapped to a type
     * code in getExtraData.
     */
    public static VideoPlayFragment newInstance(boolean isAllScreen , boolean livePlay) {
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_ALL_SCREEN", isAllScreen);
        args.putBoolean("PLAY_TYPE", livePlay);
        videoPlayFragment.setArguments(args);
        return videoPlayFragment;
    }

    @Override
    protected void getExtraData(Bundle data) {
        isAllScreen = data.getBoolean("IS_ALL_SCREEN", true);
        boolean isLivePlay = data.getBoolean("PLAY_TYPE", true);
        // true selects type 0 and false selects 3. A missing key defaults to true, giving 0.
        playType = isLivePlay ? 0 : 3;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (TXCloudVideoView) view.findViewById(R.id.video_tx_view);

        player = new TXLivePlayer(getActivity());
        player.setPlayerView(videoView);

        TXLivePlayConfig config = new TXLivePlayConfig();
        // Equal minimum and maximum values pin the auto-adjusted cache time to a single value.
        config.setAutoAdjustCacheTime(true);
        config.setMinAutoAdjustCacheTime(1.0f);
        config.setMaxAutoAdjustCacheTime(1.0f);
        // 是否开本地启AEC
        config.enableAEC(true);

        player.setConfig(config);
        player.setRenderMode(0);

        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                LogUtil.debug(TAG, "event: " + i);
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // Applies a background that setBackground stored before the view existed.
        if (background != null) {
            videoView.setBackground(background);
        }

        // Set before the URL check, so from here on setVideoUrl starts playback itself.
        inited = true;
        LogUtil.debug(TAG, "onViewCreated");

        if (!TextUtils.isEmpty(playUrl)) {
            startPlay();
        }
    }

    @Override
    public void setVideoUrl(String url) {
        LogUtil.debug(TAG, "startPlayer isInited：" + inited);
        playUrl = url;
        // Before onViewCreated, or after close, the URL is only stored. Each other call restarts
        // playback with the new URL.
        if (inited && player != null) {
            startPlay();
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Kept so that a call made before onViewCreated is applied once the view exists.
        this.background = background;
        if (videoView != null) {
            videoView.setBackground(background);
        }
    }

    private void startPlay() {
        LogUtil.debug(TAG, "startShow 开始播放 url：" + playUrl);
        LogUtil.debug(TAG, "startShow 开始播放 type：" + playType);
        // Assumes player is non-null; both callers check that before calling.
        player.startPlay(playUrl, playType);
    }

    @Override
    public void close() {
        LogUtil.debug(TAG, "closeVideo");
        // Any exception thrown during teardown is logged and not passed on.
        try {
            background = null;
            if (player != null) {
                player.stopPlay(true);
                videoView.onDestroy();
                // With player null, later setVideoUrl calls only store the URL, and pauseVideo and
                // resumeVideo become no-ops.
                player = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void pauseVideo() {
        LogUtil.debug(TAG, "暂停视频");
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resumeVideo() {
        LogUtil.debug(TAG, "恢复视频");
        if(player != null) {
            player.resume();
        }
    }
}
