package happy.entity;

import java.io.Serializable;

/**
 * 直播间音视频模式配置，挂在 LiveInfoBean.avBean 上，随 LiveInfoBean 一起序列化。
 */
public class AVModelConfigBean implements Serializable {
}
