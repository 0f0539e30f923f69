package happy.entity;

/**
 * One Cocos effect to play: the arguments of Cocos2dxUtils.play in order. Fields a caller does not
 * set keep these initial values.
 */
public class CocosInfo {
    public int anit;
    public String fromic = "";
    public String fromName = "";
    public String fromInfo = "";
    public String toic = "";
    public String toName = "";
    public String toInfo = "";
    public int count;
    public int type;
    public boolean isQuence;
}
