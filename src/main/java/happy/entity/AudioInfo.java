package happy.entity;

/**
 * 房间音频参数，由房间配置 XML 填充。
 */
public class AudioInfo {
    public int nCodecType;     // 编码方式
    public int nSample;        // 采样率
    public int nChannels;      // 声道
    public int nBitSample;     // 比特深度
    public int nBitRate;       // 比特率
    public int bOpenAudio;     // 开启音频
    public int nSetBufferTime; // 缓冲时间
}
