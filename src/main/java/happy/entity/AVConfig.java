/*
 * Keeps the live-room and audio/video call state for the whole process in public static fields:
 * the local user and peer, server and room addresses and ports, room flags, viewer and gift
 * counters, and stream URLs. There are no accessors, so any caller reads and overwrites these
 * values directly, and they persist until reassigned or the process ends. The starting values of
 * m_nUserID, m_sIP and roomIP are computed once, when the class is first loaded.
 */
package happy.entity;

import happy.application.AppStatus;
import happy.env.ServerAddress;

import java.util.ArrayList;

public class AVConfig {
    /**
     * Snapshot taken at class loading; a later change to AppStatus.MYID does not reach this field
     * unless it is reassigned.
     */
    public static int m_nUserID = (int) AppStatus.MYID;
    public static String m_sIP = ServerAddress.get("203.0.113.40");

    public static int Videoport = 0;
    public static String SvIP;

    public static int m_nPort = 30000;

    public static int m_nRoomID = 100096;

    public static int m_nWidth = 360;
    public static int m_nHeight = 640;

    public static int peerid = 0;

    public static String peerHeadImg = ""; // 对方头像

    public static FansGroupInfo fansGroupInfo; // 当前主播的粉丝团信息

    public static int peerLevel = 0; // 观看视频对方的等级

    public static int Npos = 0; // 视屏tag列表中的位置

    public static int CameraId = -1;

    public static int conntype = 0; // 区分直播或者私聊：0为直播，1为私聊（视频聊天）

    public static long m_sessionid = 0;

    public static String NikeName = "";

    public static boolean isconn = false; // 音视频是否连接

    public static int lrid = 60;

    public static int LiveingEarnings = 0;// 当前 直播当前点播获得礼券

    public static int AchorNum = 0;// 当前主播在线人数

    public static boolean isFollow = false;// 是否已经关注

    public static String Domain;

    public static String userInputPassword;// 加密房间密码

    public static boolean isLive = false;// 是否直播过

    public static boolean isVoiceRoom = false;// 当前房间是否是语音房

    public static boolean isSecret = false;// 房间是否为加密

    public static String livehome;

    public static long intimacyDay = 0;

    public static long onlineCount = 0; // 直播在线人数

    public static int totalCount = 0; // 直播累计人数

    public static long Peergetcrystal = 0; // 主播被打赏水晶数

    public static String RsIP; // 旧版房间服务器

    public static int RsPort;

    public static int delay; // 旧版音视频统计：延时，上行、下行平均丢包率

    public static int tsuplost;

    public static int tsdownlost;

    public static int engineType;

    public static String roomIP = ServerAddress.get("203.0.113.145");

    public static int roomport = 40005;

    public static int PrivateType;

    public static LiveInfoBean bean;// 主播信息

    public static ArrayList<LiveInfoBean> showList;

    public static String MainAvinfo = "";

    public static int curLivingRoomId = 0;// 当前直播roomid

    public static int liveSlidePos = -1;

    public static int baseLevel;

    public static String PlayUrl = "";

    public static String PushFlowUrl = "";

    public static int VideoType;

    public static String Shop_Url = "";

    /**
     * Stays null until AssignCommonFromLiveBean or another writer sets it.
     */
    public static String txToken = null;

    /**
     * Copies only txToken and engineType from the given bean; the static bean field and all other
     * fields are left as they are, and a null argument throws NullPointerException.
     */
    public static void AssignCommonFromLiveBean(LiveInfoBean bean) {
        txToken = bean.txToken;
        engineType = bean.engineType;
    }
}
