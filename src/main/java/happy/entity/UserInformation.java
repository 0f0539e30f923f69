/*
 * Keeps the signed-in user's account profile in one shared, process-wide object: identity,
 * nickname and images, balances and gift totals, social counts, levels, a number-level color and
 * verification state. getInstance creates the object lazily on first use, setUserInformation swaps
 * in another instance and clearUserInformation drops it, so the next getInstance starts from
 * defaults. analysisJsonObject fills the object from a server JSON record, reading only the id,
 * first-login flag and password when the record marks a first login. The rest is plain getters and
 * setters, plus two checks: whether an id and nickname are present, and whether a phone and ID
 * number are both bound.
 */
package happy.entity;

import happy.util.EmptyUtils;
import happy.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInformation implements Serializable {

    /**
     * An explicit id, so the stream id does not follow from a computed hash of the class members;
     * the static instance field is never written into the serialized form.
     */
    private static final long serialVersionUID = 1492908694423210068L;

    // 唯一静态实例
    private static UserInformation Instance = null;// 单例

    //用户ID
    private int userId = 0;

    //昵称
    private String nickName = "";

    //头像Url
    private String headImage = "";

    /**
     * Background image reference from the userbgimg key, filled only for records that are not
     * first logins, like most fields below.
     */
    private String userBgImage = "";

    //充值总计
    private int rechange = 0;

    //送出的水晶币总计
    private int giveCry = 0;

    //性别
    private int userSex = 0;

    //平均时长
    private int avgTimes = 0;

    //在线状态
    private int userState = 0;

    //用户注册时间
    private int userRegister = 0;

    //用户真实姓名
    private String userTrueName = "";

    //总时长
    private int totalTimes = 0;

    //是不是我的好友
    private int isMyFriend = 0;

    //用户出生日期
    private String userBorn;

    //位置信息
    private String userLocation = "";

    //收到的礼物金额总计
    private int getWafer = 0;

    //当前账户水晶币
    private long crystal = 0;

    //我关注的
    private int follow = 0;

    //是不是关注我的
    private int isHeFriend = 0;

    //通话时长
    private int duration = 0;

    /**
     * Read from the Wafer key and kept apart from getWafer, which comes from the GetWafer key.
     */
    private int wafer = 0;

    //粉丝数
    private int fans = 0;

    //用户角色
    private int userRole = 0;

    //消费等级
    private int consumptionLevel = 0;

    //基础等级
    private int baseLevel = 0;

    //是不是第一次登录
    private boolean isFirst = false;

    //密码
    private String pwd = "";

    // 靓号等级
    private int cutelevel = 0;

    // 靓号颜色
    private int cutecolor = 0;

    // 登录类型
    private int LoginType = 0;

    // 绑定证件号
    private String bindIDCode = "";
    //真实名字
    private String realName = "";
    //绑定手机
    private String bindPhone = "";

    // 房间id
    private int roomId = 0;
    // 房间名称
    private String roomName = null;

    //实名认证标志
    private boolean authenticationState = false;

    //是否已签约
    private boolean contractState = false;

    /**
     * Private, so code outside the class obtains the object through getInstance.
     */
    private UserInformation() {
    }

    /**
     * 获取唯一实例
     */
    public static UserInformation getInstance() {
        // Lazily creates an all-default instance; after clearUserInformation the next call builds
        // a fresh one here, while references taken earlier keep pointing at the old object.
        if (Instance == null) {
            Instance = new UserInformation();
        }

        return Instance;
    }

    /**
     * 设置唯一实例
     *
     * @param ui 用户信息
     */
    public void setUserInformation(UserInformation ui) {
        // Although an instance method, it replaces the static instance:
        // getInstance().setUserInformation(other) makes later getInstance calls return other, and
        // passing null acts like clearUserInformation.
        Instance = ui;
    }

    /**
     * 清理用户信息
     */
    public static void clearUserInformation() {
        Instance = null;
    }

    /**
     * 判断是不是有数据
     *
     * @return 是否有数据 true 有 false 没有
     */
    public boolean haseUserData() {
        // nickName starts as "" and optString returns "" for a missing key, so the null test only
        // trips after setNickName(null); an id of 0, the default and the result of a missing
        // userid, is the usual reason for false.
        if (this.userId == 0 || this.nickName == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 用户信息
     *
     * @param jsonObject json数据
     */
    public void analysisJsonObject(JSONObject jsonObject) {
        // Logs whether the argument is null before the early return, so a missing record shows up
        // in the debug log.
        LogUtil.debug("UserInformation", "analysisJsonObject, null == " + (jsonObject == null));
        if (jsonObject == null) {
            return;
        }
        // optInt yields 0 for a missing or non-numeric userid, which makes haseUserData report no
        // data.
        this.userId = jsonObject.optInt("userid");
        // Only an exact 1 counts as a first login; a missing key, 0 or any other number gives
        // false.
        this.isFirst = jsonObject.optInt("isfirst") == 1;
        // Read on every call, before the first-login branch.
        this.pwd = jsonObject.optString("pwd");
        // On a first login the remaining fields are not touched, so they keep the values of an
        // earlier parse or their defaults; for example nickName stays "" on a fresh instance.
        if (isFirst == false) {
            this.rechange = jsonObject.optInt("Recharge");
            this.giveCry = jsonObject.optInt("GiveCrystal");
            this.userBgImage = jsonObject.optString("userbgimg");
            this.userSex = jsonObject.optInt("userSex");

            this.baseLevel = jsonObject.optInt("BaseLevel");
            this.userState = jsonObject.optInt("userState");
            this.userTrueName = jsonObject.optString("userTrueName");
            this.userRegister = jsonObject.optInt("userRegister");
            this.headImage = jsonObject.optString("headImg");
            this.roomId = jsonObject.optInt("RoomId");
            // roomName starts as null but becomes "" here when RoomName is absent.
            this.roomName = jsonObject.optString("RoomName");
            this.isMyFriend = jsonObject.optInt("IsMyFriend");
            this.userBorn = jsonObject.optString("userborn");
            this.userLocation = jsonObject.optString("userLocation");
            this.getWafer = jsonObject.optInt("GetWafer");
            // optLong lets the crystal balance exceed the int range, unlike the int counters
            // around it.
            this.crystal = jsonObject.optLong("Crystal");
            this.nickName = jsonObject.optString("nickName");
            this.follow = jsonObject.optInt("Follow");
            this.isHeFriend = jsonObject.optInt("IsHeFriend");
            this.duration = jsonObject.optInt("Duration");
            this.wafer = jsonObject.optInt("Wafer");
            this.fans = jsonObject.optInt("Fans");
            this.userRole = jsonObject.optInt("userRole");
            this.consumptionLevel = jsonObject.optInt("consumptionLevel");
            // The NumberLevel key lands in cutelevel.
            this.cutelevel = jsonObject.optInt("NumberLevel");
            this.LoginType = jsonObject.optInt("LoginType");

            // The color arrives as a hex string. Subtracting 16777216 (0x1000000) sets the top
            // byte of a six-digit value to 0xFF. For example, "FF0000" parses to 16711680 and
            // becomes -65536, which is 0xFFFF0000. A non-hex string, or one larger than
            // 0x7FFFFFFF, is stored as 0.
            String s = jsonObject.optString("NumberColor");
            if (s != null && s.length() > 0) {
                try {
                    int fc = Integer.valueOf(s, 16);
                    this.cutecolor = fc - 16777216;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.cutecolor = 0;
                }
            } else {
                this.cutecolor = 0;
            }
            // These two feed isVerifyPhoneAndID; optString gives "" for a missing key, so neither
            // field becomes null here.
            this.bindIDCode = jsonObject.optString("creditID");
            this.bindPhone = jsonObject.optString("phone");
            // optBoolean also accepts the strings "true" and "false", and falls back to false for
            // a missing key or any other value.
            this.authenticationState = jsonObject.optBoolean("semblance");// 是否实名认证

            // Any positive agreementID counts as signed; 0, a negative value or a missing key
            // gives false, so an earlier true is reset on a later parse.
            if (jsonObject.optInt("agreementID") > 0) {// 合约是否通过

                this.contractState = true;
            } else {
                this.contractState = false;
            }

            // The realname key goes to realName, which is separate from userTrueName read from the
            // userTrueName key above.
            this.realName = jsonObject.optString("realname");
        }

    }

    /**
     * 是否已绑定手机和证件号
     */
    public boolean isVerifyPhoneAndID() {
        // Both bindPhone and bindIDCode must be non-empty by EmptyUtils; they are set only by the
        // non-first-login branch of analysisJsonObject or by their setters.
        if (EmptyUtils.isEmpty(bindPhone) || EmptyUtils.isEmpty(bindIDCode)) {
            return false;
        } else {
            return true;
        }

    }

    public int getRechange() {
        return rechange;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGiveCry() {
        return giveCry;
    }

    public String getUserBgImage() {
        return userBgImage;
    }

    public int getUserSex() {
        return userSex;
    }

    /**
     * avgTimes is not read by analysisJsonObject; only setAvgTimes changes it.
     */
    public int getAvgTimes() {
        return avgTimes;
    }

    public int getUserState() {
        return userState;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public int getUserRegister() {
        return userRegister;
    }

    public String getHeadImage() {
        return headImage;
    }

    public int getIsMyFriend() {
        return isMyFriend;
    }

    public String getUserBorn() {
        return userBorn;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public int getGetWafer() {
        return getWafer;
    }

    public long getCrystal() {
        return crystal;
    }

    public int getFollow() {
        return follow;
    }

    public int getIsHeFriend() {
        return isHeFriend;
    }

    public int getDuration() {
        return duration;
    }

    public int getWafer() {
        return wafer;
    }

    public int getFans() {
        return fans;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getConsumptionLevel() {
        return consumptionLevel;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public int getCutelevel() {
        return cutelevel;
    }

    /**
     * Returns the packed value built in analysisJsonObject, not the hex text; setCutecolor stores
     * its argument as given.
     */
    public int getCutecolor() {
        return cutecolor;
    }

    public int getLoginType() {
        return LoginType;
    }

    public String getBindIDCode() {
        return bindIDCode;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public boolean getAuthenticationState() {
        return this.authenticationState;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public boolean getContractState() {
        return this.contractState;
    }

    /**
     * Setting 0 makes haseUserData return false.
     */
    public void setUserId(int id) {
        this.userId = id;
    }

    public void setUserLocation(String value) {
        userLocation = value;
    }

    public void setNickName(String name) {
        this.nickName = name;
    }

    public void setUserRegister(int userRegister) {
        this.userRegister = userRegister;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setIsMyFriend(int isMyFriend) {
        this.isMyFriend = isMyFriend;
    }

    public void setUserBorn(String userBorn) {
        this.userBorn = userBorn;
    }

    public void setGetWafer(int getWafer) {
        this.getWafer = getWafer;
    }

    public void setCrystal(long crystal) {
        this.crystal = crystal;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setIsHeFriend(int isHeFriend) {
        this.isHeFriend = isHeFriend;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWafer(int wafer) {
        this.wafer = wafer;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setConsumptionLevel(int consumptionLevel) {
        this.consumptionLevel = consumptionLevel;
    }

    public void setBaseLevel(int baseLevel) {
        this.baseLevel = baseLevel;
    }

    public void setRechange(int rechange) {
        this.rechange = rechange;
    }

    public void setGiveCry(int giveCry) {
        this.giveCry = giveCry;
    }

    public void setUserBgImage(String userBgImage) {
        this.userBgImage = userBgImage;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setAvgTimes(int avgTimes) {
        this.avgTimes = avgTimes;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public void setUserTrueName(String userTrueName) {
        this.userTrueName = userTrueName;
    }

    public void setCutelevel(int cutelevel) {
        this.cutelevel = cutelevel;
    }

    public void setCutecolor(int cutecolor) {
        this.cutecolor = cutecolor;
    }

    public void setLoginType(int loginType) {
        this.LoginType = loginType;
    }

    public void setBindIDCode(String bindIDCode) {
        this.bindIDCode = bindIDCode;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setAuthenticationState(boolean authenticationState) {
        this.authenticationState = authenticationState;
    }

    public void setContractState(boolean contractState) {
        this.contractState = contractState;
    }


    @Override
    public String toString() {
        // Prints pwd, bindIDCode, realName and bindPhone as *** while printing userTrueName and
        // the other fields as they are.
        return "UserInformation{" +
                "rechange=" + rechange +
                ", userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", giveCry=" + giveCry +
                ", userBgImage='" + userBgImage + '\'' +
                ", userSex=" + userSex +
                ", avgTimes=" + avgTimes +
                ", userState=" + userState +
                ", userTrueName='" + userTrueName + '\'' +
                ", userRegister=" + userRegister +
                ", headImage='" + headImage + '\'' +
                ", totalTimes=" + totalTimes +
                ", isMyFriend=" + isMyFriend +
                ", userBorn='" + userBorn + '\'' +
                ", userLocation='" + userLocation + '\'' +
                ", getWafer=" + getWafer +
                ", crystal=" + crystal +
                ", follow=" + follow +
                ", isHeFriend=" + isHeFriend +
                ", duration=" + duration +
                ", wafer=" + wafer +
                ", fans=" + fans +
                ", userRole=" + userRole +
                ", consumptionLevel=" + consumptionLevel +
                ", baseLevel=" + baseLevel +
                ", isFirst=" + isFirst +
                ", pwd='***'" +
                ", cutelevel=" + cutelevel +
                ", cutecolor=" + cutecolor +
                ", LoginType=" + LoginType +
                ", bindIDCode='***'" +
                ", realName='***'" +
                ", bindPhone='***'" +
                ", roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", authenticationState=" + authenticationState +
                ", contractState=" + contractState +
                '}';
    }
}
