package happy.entity;

/**
 * 当前用户的设置属性（set_attribute 表的一行）。
 */
public class Attribute {
    public boolean msgShake;          // 消息震动
    public boolean msgSound;          // 消息声音
    public boolean receiveMsg;        // 接收消息
    public boolean receiveofflinMsg;  // 接收离线消息
    public boolean roomVideo;         // 房间视频
    public boolean roomVoice;         // 房间声音
}
