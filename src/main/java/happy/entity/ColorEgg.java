/*
 * Public-field holder; gifts starts as an empty list, so callers can add to it without a null
 * check.
 */
package happy.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩蛋信息：开彩蛋的用户和开出的礼物。
 */
public class ColorEgg {
    public String eggName;  // 彩蛋名
    public int userId;
    public String userName;
    public boolean isHide;  // 开蛋用户是否隐身
    public List<SimpleGiftInfo> gifts = new ArrayList<SimpleGiftInfo>();
}
