/*
 * Plays one live stream URL with a TXLivePlayer that renders into the fragment's TXCloudVideoView.
 * start stores the URL and, unless it already has a user query, rebuilds it with the user id from
 * the fragment arguments and the live key. If the view is already set up, playback begins at once;
 * otherwise it begins at the end of onViewCreated. A background image and the mute state are also
 * stored and applied once the view exists or playback starts. Play event 2004 marks the player as
 * playing, and events 3005 and -2301 go to an optional error listener. close stops playback and
 * drops the player and the listener.
 */
package happy.ui.live;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalveren.live.R;

import happy.ui.base.BasePlayerFragment;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.StringUtils2;
import happy.util.Utility;

public class LivePlayerFragment extends BasePlayerFragment {

    private View rootView;
    private TXLivePlayer player;
    private TXCloudVideoView videoView;

    /**
     * Set at the end of onViewCreated; start only calls startPlay when this is true, so a URL
     * passed earlier waits for the view.
     */
    private boolean inited;

    /**
     * Kept so an image passed to setImage before the view exists can be applied in onViewCreated.
     */
    private Drawable background;
    private String playUrl;
    /**
     * Read from the arguments, but startPlay overwrites it from the URL scheme before every play.
     */
    private int playType;
    private int userId;
    /**
     * Becomes true only on play event 2004; until then setMute only records the request in muted.
     */
    private boolean playing = false;
    private boolean muted = false;

    PlayErrorListener errorListener;

    /**
     * Stores the type and user id under the bundle keys that getExtraData reads back.
     */
    public static LivePlayerFragment newInstance(int type, int userId) {
        LivePlayerFragment fragment = new LivePlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PLAY_TYPE", type);
        bundle.putInt("PLAY_USER_ID", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.video_tx_view);
        // The player is created here, so pause, resume, setMute and startPlay do nothing if called
        // before onViewCreated.
        player = new TXLivePlayer(getActivity());
        player.setPlayerView(videoView);
        TXLivePlayConfig playerConfig = new TXLivePlayConfig();
        playerConfig.setAutoAdjustCacheTime(true);
        // Minimum and maximum are both 1, so the auto-adjusted cache time has a single value to
        // use.
        playerConfig.setMinAutoAdjustCacheTime(1);
        playerConfig.setMaxAutoAdjustCacheTime(1);
        playerConfig.enableAEC(true);
        player.setConfig(playerConfig); //设置参数
        player.setRenderMode(0);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                LogUtil.info(TAG, "event: " + event);
                if (event == 2004) {
                    playing = true;
                    LogUtil.info(TAG, "onPlayEvent bMute = " + muted);
                    // A mute requested before playback started was only stored; it is applied now
                    // because playing is true.
                    if (muted) {
                        setMute(muted);
                    }
                } else if (event == 3005 || event == -2301) {
                    if (errorListener != null) {
                        errorListener.onPlayError();
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        // Applies an image that setImage stored before the view existed.
        if (background != null) {
            videoView.setBackground(background);
        }
        inited = true;
        LogUtil.info(TAG, "onViewCreated");
        // Starts a URL that start stored before the view was ready.
        if (!TextUtils.isEmpty(playUrl)) {
            startPlay();
        }
    }

    @Override
    protected void getExtraData(Bundle extra) {
        playType = extra.getInt("PLAY_TYPE", 0);
        userId = extra.getInt("PLAY_USER_ID", 0);
    }

    private void startPlay() {
        // A URL beginning with rtmp is played as type 0 and any other scheme, such as http, as
        // type 1; the type from the arguments is ignored.
        if (playUrl.startsWith("rtmp"))
            playType = 0;
        else
            playType = 1;
        LogUtil.info(TAG, "startShow 开始播放 url：" + playUrl);
        LogUtil.info(TAG, "startShow 开始播放 type：" + playType);
        if (player != null) {
            player.startPlay(playUrl, playType);
        }
    }

    @Override
    public void close() {
        LogUtil.info(TAG, "closeVideo");
        try {
            if (player != null) {
                // After stopping, the video view is destroyed and player is nulled, so later
                // pause, resume, setMute and startPlay skip the player.
                player.stopPlay(true);
                videoView.onDestroy();
                player = null;
            }
            if (errorListener != null) {
                errorListener = null;
            }
        } catch (Exception e) {
            // Any exception during teardown is logged and swallowed, so close returns normally.
            LogUtil.logException(e);
        }
    }

    @Override
    public String getPlayUrl() {
        return StringUtils2.emptyToBlank(playUrl);
    }

    @Override
    public void pause() {
        LogUtil.info(TAG, "暂停视频");
        // Pauses only when the player exists and is currently playing, so repeated calls do
        // nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
            LogUtil.info(TAG, "显示封面");
        }
    }

    @Override
    public void resume() {
        LogUtil.info(TAG, "恢复视频");
        if (player != null && !player.isPlaying()) {
            player.resume();
        }
    }

    @Override
    public void setImage(Drawable background) {
        this.background = background;
        if (videoView != null) {
            videoView.setBackground(background);
        }
    }

    @Override
    public void setVideoVisible(boolean visible) {
        LogUtil.info(TAG, "setVideoVisible visible: " + visible);
        // Hides the whole fragment layout with GONE without touching playback; rootView is set in
        // onCreateView, so this must not run before that.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void start(String url) {
        LogUtil.info(TAG, "startPlayer isInited：" + inited);
        LogUtil.info(TAG, "startPlayer playUrl1：" + url);
        // Calling start again while playing is a no-op only if url equals the stored URL. The
        // stored URL may have been rebuilt, so a raw URL that was rebuilt on the first call will
        // not match and playback restarts.
        if (player != null && player.isPlaying() && url.equals(playUrl)) {
            return;
        }

        // A URL without "?user=" is rebuilt with this fragment's user id and the live key; a URL
        // that already contains it is used as given.
        if (!url.contains("?user=")) {
            url = Utility.buildPlayUrl(url, userId, LiveSettings.getLiveKey());
        }
        playUrl = url;
        if (inited) {
            startPlay();
        }
    }

    public void setErrorListener(PlayErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Always records the requested state, but it reaches the player only once playing is true;
     * event 2004 then reapplies a stored true value.
     */
    public void setMute(boolean bMute) {
        LogUtil.info(TAG, "setMute");
        muted = bMute;
        if (playing && player != null) {
            player.setMute(bMute);
            LogUtil.info(TAG, "mPlayerManager setMute");
        }
    }

    /**
     * Implemented by the host to react when the player reports event 3005 or -2301.
     */
    public interface PlayErrorListener {
        void onPlayError();
    }
}
