/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ of the MobTech ShareSDK (com.mob.sdk), which no registry
 * serves: the QQ platform, known to ShareSDK.getPlatform by NAME. All behaviour is in
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
