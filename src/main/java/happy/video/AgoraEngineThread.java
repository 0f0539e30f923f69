/*
 * Runs an Agora RtcEngine on its own Looper thread and funnels every engine call onto that thread.
 * Each public operation first checks whether it is already on this thread. If not, it packs its
 * arguments into a Message with a numeric code and posts it to EngineHandler, whose switch calls
 * the same method again here, where the direct branch runs. run prepares the Looper, creates the
 * handler and engine, then sets ready. Callers on other threads must therefore start the thread
 * and wait in waitUntilReady before posting, since handler is null until then. exit2 destroys the
 * engine and quits the loop.
 */
package happy.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.zalveren.live.R;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;

/**
 * RtcEngine 在本线程上创建和销毁，其他线程的调用经 Handler 转发到本线程执行。
 */
public class AgoraEngineThread extends Thread {

    private static final String TAG = AgoraEngineThread.class.getName();

    private final Context context;
    private RtcEngine rtcEngine;

    private EngineHandler handler;
    /**
     * volatile so that the thread polling in waitUntilReady sees the value set in run and cleared
     * by exit2.
     */
    private volatile boolean ready = false;

    /******************视频事件监听设置*****************/
    private VideoEventDispatcher config;

    public AgoraEngineThread(WeakReference<Context> context) {
        // Only the current referent is kept, held strongly for the thread's life; if it was
        // already cleared this is null, and createEngine's use of it fails inside its try, leaving
        // rtcEngine null.
        this.context = context.get();
        config = new VideoEventDispatcher();
    }

    private void createEngine() {
        // Returns early once an engine exists, so every operation can call this to create the
        // engine lazily on first use.
        if (rtcEngine != null) return;
        try {
            // The dispatcher is registered as the engine's event handler, so engine callbacks
            // arrive through the object getConfig returns.
            rtcEngine = RtcEngine.create(context,
                    context.getString(R.string.agora_app_id),
                    config);
        } catch (Exception e) {
            // On failure the field stays null, and the next createEngine call tries again.
            e.printStackTrace();
        }
    }

    public VideoEventDispatcher getConfig() {
        return config;
    }

    public final void exit2() {
        if (Thread.currentThread() != this) {
            Log.w(TAG, "exit() - exit app thread asynchronously");
            // 4112 is the code EngineHandler maps back to exit2, so the real teardown happens
            // later on this thread.
            handler.sendEmptyMessage(4112);
            return;
        }
        try {
            if (rtcEngine != null) {
                rtcEngine = null;
                RtcEngine.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = false;

        Log.d(TAG, "exit() > start");
        // Quitting ends Looper.loop in run, so the thread finishes; messages still queued are
        // discarded without being handled.
        Looper.myLooper().quit();
        handler.detach();

        Log.d(TAG, "exit() > end");
    }

    /**
     * 离开频道
     */
    public final void leaveChannel() {
        if (Thread.currentThread() != this) {
            Message message = new Message();
            // 8209 is the code EngineHandler's switch maps to leaveChannel.
            message.what = 8209;
            handler.sendMessage(message);
            return;
        }
        // The null check makes leaving a no-op when the engine was never created or was already
        // destroyed.
        if (rtcEngine != null) rtcEngine.leaveChannel();
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void waitUntilReady() {
        // Polls every 20 ms until run sets ready; an interrupt is printed and the wait goes on, so
        // this returns only after the handler exists and engine creation has been attempted.
        while (!ready) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // Must come before the EngineHandler is built, because its no-argument Handler constructor
        // binds to the current thread's Looper and fails without one.
        Looper.prepare();

        handler = new EngineHandler(this);
        createEngine();

        // Set only after createEngine, so waiting callers find the handler in place and the engine
        // creation attempt finished.
        ready = true;

        // Blocks here, handling posted messages, until exit2 quits the Looper.
        Looper.loop();
    }

    /**
     * 加入直播频道
     */
    public final void joinChannel(String channelName, int streamId) {
        if (Thread.currentThread() != this) {
            Message message = new Message();
            message.what = 8208;
            // The channel name travels in obj and streamId in arg1, the same slots EngineHandler
            // reads back.
            message.obj = channelName;
            message.arg1 = streamId;
            handler.sendMessage(message);
            return;
        }
        createEngine();
        // Joins with a null token and empty extra info, using streamId as the user id; the
        // returned code is only logged.
        int result = rtcEngine.joinChannel(null, channelName, "", streamId);
        Log.d(TAG, "joinChannel: " + result);
    }

    /**
     * 设置本地视频配置并开启视频预览。
     */
    public final void enableVideo(boolean preViewEnable) {
        if (Thread.currentThread() != this) {
            Message message = Message.obtain();
            message.what = 8210;
            // Autoboxed to Boolean; EngineHandler unboxes it with a cast.
            message.obj = preViewEnable;
            handler.sendMessage(message);
            return;
        }
        createEngine();
        // The profile is set before the client role, and the encoder configuration before video is
        // enabled; preViewEnable then decides whether local capture runs.
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        rtcEngine.setVideoEncoderConfiguration(VideoConfigs.encoderConfiguration);
        rtcEngine.enableVideo();
        rtcEngine.enableDualStreamMode(true);
        rtcEngine.enableLocalVideo(preViewEnable);
        rtcEngine.enableAudio();
    }

    /**
     * 配置本地预览
     */
    public final void setLocalPreview(boolean enable, SurfaceView surface, int uid) {
        if (Thread.currentThread() != this) {
            Message message = new Message();
            message.what = 8212;
            // The order enable, surface, uid must match the indexes and casts in EngineHandler's
            // 8212 case, or unpacking throws ClassCastException.
            message.obj = new Object[]{enable, surface, uid};
            handler.sendMessage(message);
            return;
        }
        createEngine();
        if (enable) {
            // Hidden render mode scales the video to fill the surface and crops whatever
            // overflows.
            rtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    /**
     * 设置主播视频流
     */
    public final void setRemoteVideo(SurfaceView surface, int uid) {
        if (Thread.currentThread() != this) {
            Message message = new Message();
            message.what = 8211;
            // Same packing rule as setLocalPreview: index 0 holds the surface and index 1 the uid.
            message.obj = new Object[]{surface, uid};
            handler.sendMessage(message);
            return;
        }
        createEngine();
        rtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    private static final class EngineHandler extends Handler {

        private AgoraEngineThread thread;

        public EngineHandler(AgoraEngineThread thread) {
            this.thread = thread;
        }

        public void detach() {
            thread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the engine thread, so each re-invoked method takes its direct branch instead
            // of posting again.
            switch (msg.what) {
                case 4112:
                    thread.exit2();
                    break;
                case 8208:
                    thread.joinChannel((String) msg.obj, msg.arg1);
                    break;
                case 8210:
                    thread.enableVideo((Boolean) msg.obj);
                    break;
                case 8209:
                    thread.leaveChannel();
                    break;
                case 8212: {
                    Object[] objects = (Object[]) msg.obj;
                    thread.setLocalPreview((boolean) objects[0], (SurfaceView) objects[1], (int) objects[2]);
                    break;
                }
                case 8211: {
                    Object[] objects = (Object[]) msg.obj;
                    thread.setRemoteVideo((SurfaceView) objects[0], (int) objects[1]);
                    break;
                }
                default:
                    // Any code not listed fails loudly, so a new forwarded operation needs both
                    // its own code and a case here.
                    throw new RuntimeException("unknown handler event");
            }
        }
    }
}
