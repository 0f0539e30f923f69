/*
 * Owns one AgoraEngineThread that holds the context only through a weak reference; the constructor
 * starts the thread and calls waitUntilReady before returning. The accessors delegate to that
 * thread, and release sets it to null afterwards. After release, only getEngine and getInfo may
 * still be called.
 */
package happy.video;

import android.content.Context;

import io.agora.rtc.RtcEngine;

import java.lang.ref.WeakReference;

public class VideoManager {
    private AgoraEngineThread engine;
    public VideoManager(Context context){
        engine = new AgoraEngineThread(new WeakReference<>(context));
        engine.start();
        engine.waitUntilReady();
    }
    public VideoEventDispatcher getEventDispatcher(){
        return engine.getConfig();
    }


    public void release() {
        engine.exit2();
        engine = null;
    }


    public RtcEngine getRtcEngine() {
        return engine.getRtcEngine();
    }

    public AgoraEngineThread getEngine(){
        return engine;
    }

    /**
     * 引擎线程名与连接状态，用于日志
     */
    public String getInfo() {
        // Returns a marker instead of touching the engine once release has cleared it.
        if (engine == null) return "released";
        RtcEngine rtcEngine = engine.getRtcEngine();
        return engine.getName() + (rtcEngine == null ? " no RtcEngine" : " connectionState=" + rtcEngine.getConnectionState());
    }
}
