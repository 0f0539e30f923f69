/*
 * Holds the live state of one room: its settings flags, media server addresses, several audio and
 * video info sets, the user table, the mic queue, the anchor list and the guard ranking. Users
 * enter through AddRoomUser and leave through DeleteUser. Both update the ID-keyed map and the
 * display list together, then reset m_nUserNum from the map size. Anchors are kept as user IDs in
 * anchorIDList, and m_nAnchorNum is reset from its size on every add or delete. clear() empties
 * the collections but leaves the counters and scalar settings as they were.
 */
package happy.entity;

import android.text.TextUtils;
import android.util.ArrayMap;

import happy.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新直播房间对象
 *
 */
public class RoomInfo {
    // 房间号
    public int m_nActRoom;
    public int m_nClientID;
    // 房间masterid
    public int m_nDepMasterId;
    public int m_nDepMasterId2;
    /**
     * Tag passed to LogUtil for every log line written by this class.
     */
    private String TAG = "RoomInfo";
    // 房间主播
    public int m_nRoomOwnerIDx;
    // 是否允许QQ号自动获得话权
    public boolean m_bAutoGetPhone;
    /**
     * 是否允许手机号自动获得话权
     */
    public boolean m_bAutoGetPrivatePhone;
    // 是否允许发系统消息
    public boolean m_bBlockSysInfo;
    //系统消息广播
    public int m_nSysBroadcast;
    // 是否关闭房间
    public boolean m_bCloseRoom;
    // 允许virtualcamera
    public boolean m_bAllowVirtualCamera;
    // 是否屏蔽进入房间信息
    public boolean m_bBlockEnterRoomInfo;
    // 是否屏蔽离开房间信息
    public boolean m_bBlockLeaveRoomInfo;

    // 是否以彩色字体显示聊天信息
    public boolean m_bAllowColorWord;

    // 是否是新
    public int m_bIsNew;
    public int m_nRoomDiceByte;
    public int m_nRoomDiceNum;

    // 是否是骰子房间
    public boolean m_bIsDice;

    // 在本房间的镜像房间号
    public int m_nMirrorRoomIdx;
    public boolean m_nVisitorPrivate;
    public int recommendAnchor;
    public int m_nIsVipRoom = 0;
    public String m_sVideoIP = null;
    public int m_nVideoPort = 0;

    public String m_sTransIP = null;
    public int m_nTransPort = 0;

    public String m_sCNCIP = null;
    public int m_nCNCPort = 0;
    //视频类型
    public int m_nVideoType;
    /**
     * 上麦用户的ID列表
     */
    public ArrayList<Integer> anchorIDList = new ArrayList<Integer>();
    /**
     * 主播表 用来保存 主播的信息 RoomIndex 用做键 UserIdx
     */
    public ArrayMap<Integer, RoomUserSimpleInfo> anchorUserInfos = new ArrayMap<Integer, RoomUserSimpleInfo>();
    public String m_sRoomName = null;
    public String m_sRoomDes = null;
    public String m_sRoomPWD = null;
    public String m_sRoomOwnerScreenName = null;
    // 房间用户数
    public int m_nUserNum = 0;
    // 上麦者数
    public int m_nAnchorNum = 0;
    // 房间管理员数
    public int m_nAdminNum = 0;
    // 房间内用户表 这里Map和List 需同时都有值
    public Map<String, UserInfo> m_mapUserList = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    //用户类表，用于显示在listview 中 ，业务逻辑，不要直接更新此表！
    public List<UserInfo> m_userList = Collections.synchronizedList(new ArrayList<UserInfo>());

    // 选号麦列表
    public ArrayList<UserInfo> m_listMicList = new ArrayList<UserInfo>();

    // 音视频信息
    public VideoInfo m_videoInfo = new VideoInfo();
    public AudioInfo m_audioInfo = new AudioInfo();
    // 主播直播界面 音视频信息
    public VideoInfo m_big_videoInfo = new VideoInfo();
    public AudioInfo m_big_audioInfo = new AudioInfo();
    // 用户直播界面 音视频信息
    public VideoInfo m_live_videoInfo = new VideoInfo();
    public AudioInfo m_live_audioInfo = new AudioInfo();
    // 用户私聊界面 音视频信息
    public VideoInfo m_private_videoInfo = new VideoInfo();
    public AudioInfo m_private_audioInfo = new AudioInfo();
    public String familyLevel;

    //房间聊天分组设置 0-分组 1-不分组
    public int m_nRoomChatGroupSetUp;

    /**
     * 房间守护排行 显示sokect 返回的数据
     */
    public List<GuardBeanSocket> guardList = Collections.synchronizedList(new ArrayList<GuardBeanSocket>());

    public RoomVoice m_RoomVoice = new RoomVoice();
    public Map<String, Object> AtUserList = new HashMap<String, Object>();

    public RoomInfo() {
    }

    /**
     * Adds a user, keyed by GetID(), to both the map and the display list. It returns false when
     * the user is null, has one of the excluded IDs or is already present. Any exception is
     * printed and also gives false.
     */
    public boolean AddRoomUser(UserInfo ui) {
        // 如果该用户已经在列表里了，add false
        try {
            if (ui != null) {

                // 如果用户ID为　900221 助手，900222 幸运号码,900223 幸运转盘,90080 系统,90040 抢庄,
                // 则不加入列表
                if (TextUtils.equals(ui.GetID(), ("900221"))
                        || TextUtils.equals(ui.GetID(), ("900222"))
                        || TextUtils.equals(ui.GetID(), ("900223"))
                        || TextUtils.equals(ui.GetID(), ("90080"))
                        || TextUtils.equals(ui.GetID(), ("90040"))
                    ) {
                    return false;
                }

                // The map serves as the duplicate check. A second user with the same ID string is
                // refused and neither collection changes, which keeps the map and the list the
                // same size.
                UserInfo uiNew = m_mapUserList.get(ui.GetID());
                if (uiNew == null) {
                    m_mapUserList.put(ui.GetID(), ui);
                    m_userList.add(ui);
                    // Counts distinct IDs. For example, after adding users 101 and 102 and then
                    // 101 again, it is 2.
                    m_nUserNum = m_mapUserList.size();
                    return true;
                } else {
                    LogUtil.error(TAG, "用户表要添加的用户已存在！");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "用户表添加用户出异常啦啦");
        }
        return false;
    }

    /**
     * Appends to the mic queue in call order. Duplicates are not filtered, so the same user can be
     * queued more than once.
     */
    public boolean addWaitMicUser(UserInfo ui) {
        if (ui == null)
            return false;

        try {
            m_listMicList.add(ui);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Empties all six collections. m_nUserNum, m_nAnchorNum and the other scalar fields keep their
     * values until a later add or delete resets the counts.
     */
    public void clear() {
        m_userList.clear();
        m_listMicList.clear();
        m_mapUserList.clear();
        anchorIDList.clear();
        anchorUserInfos.clear();
        guardList.clear();
    }

    // 从房间用户列表中删除一个用户
    public boolean DeleteUser(String sID) {
        // A null sID throws on trim() inside the try, reaches the catch and returns false. A blank
        // one returns false directly. The ID is trimmed each time, so " 123 " removes the entry
        // stored under "123".
        try {
            if (TextUtils.isEmpty(sID.trim()))//删除用户不能为空
                return false;

            // The stored object is fetched first because the list is matched by equals on
            // UserInfo, not by ID. For an unknown ID this is null, nothing is removed from either
            // collection, and the method still returns true.
            UserInfo uiremove = getUser(sID.trim());//用户

            m_userList.remove(uiremove);

            m_mapUserList.remove(sID.trim());

            // Recomputed after the removal so the count follows the map.
            m_nUserNum = m_mapUserList.size();
            LogUtil.debug(TAG, "房间剩余人数："+m_nUserNum);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the first queue entry equal to ui and reports whether one was found. A null ui
     * returns false without touching the list.
     */
    public boolean deleteWaitMicUser(UserInfo ui) {
        if (ui == null)
            return false;

        try {
            return m_listMicList.remove(ui);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String getFamilyLevel() {
        return familyLevel;
    }

    public String getRoomDes(String m_sRoomDes) {
        this.m_sRoomDes = m_sRoomDes;
        return m_sRoomDes;
    }

    // 获取房间内的一个用户
    public UserInfo getUser(String sID) {
        // Returns null when no user has this exact ID string. Unlike DeleteUser, it does not trim
        // the ID.
        return m_mapUserList.get(sID);
    }

    /**
     * 检测是否在麦主播列表 中是否有此用户
     */
    public boolean hasAnchor(int userIdx) {
        LogUtil.debug(TAG, "hasAnchor uid： " + userIdx);
        // userIdx is boxed to Integer and contains compares by value, so any Integer with the same
        // number matches.
        return anchorIDList.contains(userIdx);
    }

    public void setFamilyLevel(String level) {
        familyLevel = level;
    }

    /**
     * Ignores IDs of zero or below and IDs already listed, so each positive uid appears at most
     * once.
     */
    public void addAnchor(int anchorUid) {
        LogUtil.debug(TAG, "addAnchor uid： " + anchorUid);
        if (anchorUid > 0 && !anchorIDList.contains(anchorUid)) {
            anchorIDList.add(Integer.valueOf(anchorUid));
            m_nAnchorNum = anchorIDList.size();
            LogUtil.debug(TAG, "addAnchor m_nAnchorNum： " + m_nAnchorNum);
        }
    }

    /**
     * Accepts any uid, including one that is not listed; in that case only the count is reset.
     */
    public void deleteAnchor(int anchorUid) {
        LogUtil.debug(TAG, "deleteAnchor uid： " + anchorUid);
        // Integer.valueOf selects remove(Object). Passing the int directly would call remove(int
        // index), so uid 5 would delete whatever sits at position 5, or throw if the list is
        // shorter.
        anchorIDList.remove(Integer.valueOf(anchorUid));
        m_nAnchorNum = anchorIDList.size();
        // Drops the profile stored under the same uid, so the anchor leaves the map and the ID
        // list together.
        anchorUserInfos.remove(Integer.valueOf(anchorUid));
    }

    public void setRoomDes(String roomDes) {
        m_sRoomDes = roomDes;
    }

    public void setRoomOwnerScreenName(String screenName) {
        m_sRoomOwnerScreenName = screenName;
    }

    public void setRoomPWD(String roomPWD) {
        m_sRoomPWD = roomPWD;
    }

    @Override
    public String toString() {
        // Reports only the room permission flags and the VIP marker; names, password and user
        // tables are left out.
        return "RoomInfo[ m_bAutoGetPhone=" + m_bAutoGetPhone + ", m_bBlockSysInfo=" + m_bBlockSysInfo + ", m_bCloseRoom=" + m_bCloseRoom + ", m_bAllowVirtualCamera=" + m_bAllowVirtualCamera +
                ", m_bBlockEnterRoomInfo=" + m_bBlockEnterRoomInfo + ", m_bBlockLeaveRoomInfo=" + m_bBlockLeaveRoomInfo + ", m_bAutoGetPrivatePhone=" + m_bAutoGetPrivatePhone + ", m_nIsVipRoom=" + m_nIsVipRoom + " ]";
    }

    // 设置房间名
    public void SetName(String sName) {
        m_sRoomName = sName;
    }
}
