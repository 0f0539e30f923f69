package happy.entity;

/**
 * 当前主播的粉丝团信息。
 */
public class FansGroupInfo {
    public String FansName;     // 粉丝团名称
    public int nFanGroupLevel;  // 粉丝团等级
}
