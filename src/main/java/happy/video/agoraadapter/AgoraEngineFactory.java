/*
 * Builds the Agora engine adapter by constructing RTCAdapterEngine with the given Context.
 */
package happy.video.agoraadapter;

import android.content.Context;

import happy.video.engine.RTCAdapterEngine;

/**
 * 创建声网引擎的适配器。
 */
public class AgoraEngineFactory {

    public static AgoraAdapterBase create(Context context) {
        return new RTCAdapterEngine(context);
    }
}
