package happy.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import happy.entity.AVConfig;
import happy.util.LogUtil;
import happy.video.VideoEventListener;
import happy.video.engine.EngineAdapterFractory;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Base for fragments that join a real-time audio and video channel through an engine adapter and
 * receive its events. onViewCreated creates the EngineAdapterFractory before initView, and each
 * channel method returns silently while the adapter is still null. joinChannel2 loads a token
 * first and joins inside the callback. onDestroy leaves the channel before destroying the engine.
 * onJoinChannelSuccess sets isJoined, and the other callbacks only log or do nothing.
 */
public abstract class BaseRtcFragment extends BaseFragment implements VideoEventListener {

    protected EngineAdapterFractory engineAdapter;//引擎适配器
    protected boolean isJoined;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        engineAdapter = new EngineAdapterFractory(getActivity());
        initView(view);
    }

    protected abstract void initView(View view);


    public void joinChannel2(String channel, int uid) {
        if (engineAdapter != null) {
            // The join runs in the loadTxToken callback and reads AVConfig.txToken at that moment,
            // not when joinChannel2 is called.
            engineAdapter.loadTxToken(this, () ->
                    engineAdapter.getEngine().joinChannel(AVConfig.txToken, channel, "", uid));
        }
    }

    public void setClientRole2(int role) {
        if (engineAdapter != null) {
            engineAdapter.getEngine().setClientRole(role);
        }
    }

    public void setAudioMuted(boolean muted) {
        if (engineAdapter != null) {
            engineAdapter.getEngine().muteLocalAudioStream(muted);
        }
    }

    public void leaveChannel2() {
        if (engineAdapter != null) {
            engineAdapter.getEngine().leaveChannel();
        }
    }

    protected abstract int getLayoutId();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the channel comes before destory, so the leave is issued while the engine still
        // exists.
        leaveChannel2();
        if (engineAdapter != null && engineAdapter.getEngine() != null) {
            engineAdapter.getEngine().destory();
        }
    }

    @Override
    public void onError(int err) {
        LogUtil.debug("错误:" + err);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        isJoined = true;
        LogUtil.info(TAG, channel + " " + uid);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        LogUtil.error(TAG, "onLeaveChannel" + stats.users);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        LogUtil.info(TAG, "onUserJoined " + uid);
    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onStreamUnpublished(String uil) {

    }

    @Override
    public void onStreamPublished(String url, int error) {

    }
}
