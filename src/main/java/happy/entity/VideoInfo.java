package happy.entity;

/**
 * 房间视频参数，由房间配置 XML 填充。
 */
public class VideoInfo {
    public int nCodecType; // 编码方式
    public int nCapWidth;  // 捕捉宽度
    public int nCapHeight; // 捕捉高度
    public int nCapFrame;  // 捕捉帧率
    public int nBitRate;   // 比特率
}
