package happy.video;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 视频参数
 */
public class VideoConfigs {

    /**
     * 默认编码参数：360x640 竖屏，15 帧，800 kbps，与合流画面（EngineAdapterFractory 的 transcoding）一致。
     */
    public static VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration(360, 640, 15, 800);
}
