package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.util.Base642;
import happy.util.ConfigReader;
import happy.util.LogUtil;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one room session's state as filled from server packets. Each parser reports its outcome to
 * the handler by message code.
 */
public class RoomSocket {

    public static int connectionCount = 0;

    private Context context = null;
    private Handler handler = null;

    private String serverHost = null;
    private Socket socket = null;

    private volatile boolean running = true;

    private OutputStream outputStream;

    public UserInfo userInfo = new UserInfo();
    public UserInfo anchorUser = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();
    /**
     * When false, anchor list updates are stored but 1286 is not sent.
     */
    boolean anchorListEnabled;

    private int anchorId ;


    private int handlePkMessage(PacketBuffer packetBuffer) {
        ByteCodec.FiveIntRecord msg = new ByteCodec.FiveIntRecord();
        LogUtil.warn("RoomSocket PK 关闭包", "" + packetBuffer.getCapacity());
        msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize);
        // The message is forwarded only when our peer id appears in the first or third field.
        if(msg.first ==  AVConfig.peerid||msg.third == AVConfig.peerid)
        {handler.sendMessage(handler.obtainMessage(1629,msg));}
        return 35754756;
    }
    private int parseAnchorList(PacketBuffer packetBuffer) {
        ByteCodec.ArrayPayload msg = new ByteCodec.ArrayPayload();
        msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.ArrayPayload.blockSize);
        LogUtil.info("RoomSocket", "RTMP私麦列表 nMessageLength = " + msg.count);
        if (msg.count <= 0) {
            LogUtil.warn("RoomSocket", "RTMP私麦列表 nMessageLength <= 0");
            return -1;
        }
        // The declared count must fit in the bytes after both headers. For example, a 100-byte
        // buffer with 20 header bytes allows at most 80.
        if (msg.count > packetBuffer.data.length - (ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize)) {
            LogUtil.warn("RoomSocket", "RTMP私麦列表 nMessageLength 超出包长度");
            return -1;
        }
        byte[] msgBody = new byte[msg.count];
        System.arraycopy(packetBuffer.data,ByteCodec.Header2.blockSize+ByteCodec.ArrayPayload.blockSize, msgBody,0,msg.count);
        try {
            String json = new String(msgBody, "UTF-8").trim();
            if (!TextUtils.isEmpty(json)) {
                LogUtil.info("RoomSocket", "RTMP主播列表 json=" + json);
                JSONObject jsonObject = new JSONObject(json);
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int index = 0; index < dataArray.length(); index++) {
                        JSONObject jsonData = dataArray.optJSONObject(index);
                        // Entries with a missing or non-numeric useridx, or elements that are not
                        // objects, throw into the catch below. The method then returns 0, but
                        // anchors added before that entry stay in the list.
                        int id = Integer.valueOf(jsonData.optString("useridx"));
                        roomInfo.addAnchor(id);
                        // A listed anchor matching anchorId becomes the current peer, and 1136
                        // tells the handler.
                        if(id == anchorId){
                            AVConfig.peerid = anchorId;
                            handler.sendEmptyMessage(1136);
                        }
                    }
                    // arg1 is the list size after this packet's additions, not the number of
                    // entries in this packet.
                    if(anchorListEnabled){
                        handler.sendMessage(handler.obtainMessage(1286,roomInfo.anchorIDList.size(),0));
                    }
                }
                // A non-empty JSON body returns 1 even when "data" is absent or empty. An empty
                // body or any exception returns 0, and a bad count returns -1.
                return 1;
            }

        }catch (Exception e ){
            LogUtil.logException(e);
        }
        return 0;
    }


    /**
     * 处理服务器返回的登录房间结果包
     */
    private int handleLoginResult(PacketBuffer packetBuffer) {
        LogUtil.info("RoomSocket", "获取登陆房间返回包");

        // The reply type is chosen by exact packet size: a MixedRecord payload carries the full
        // login result.
        if (packetBuffer.getCapacity() == ByteCodec.Header2.blockSize + ByteCodec.MixedRecord.blockSize) {
            ByteCodec.MixedRecord msgLoginResult = new ByteCodec.MixedRecord();
            msgLoginResult.parse(packetBuffer.data,ByteCodec.Header2.blockSize);
            // Only the low byte is kept, so codes run 0 to 255. The field is static, so the last
            // result is shared by every instance.
            connectionCount = msgLoginResult.type & 255;
            LogUtil.info("RoomSocket", "登入结果值nLoginResult==" + connectionCount);
            // Every branch returns 0, even on rejection. Callers learn the outcome only through
            // the handler: 1134 on success, or 1135 with the code in arg1.
            switch (connectionCount) {
                case 22:
                    LogUtil.info("RoomSocket", "客户端版本太低");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "客户端版本太低，请更新程序！"));
                    }
                    return 0;
                case 15:
                    LogUtil.info("RoomSocket", "该房间只有VIP可以进入");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "该房间只有VIP以上可以进入！"));
                    }
                    return 0;
                case 21:
                    LogUtil.info("RoomSocket", "等级不够，努力升级，2级以后自由进出高级区");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "等级不够，请努力升级，2级以后自由进出高级区！"));
                    }
                    return 0;
                case 20:
                    LogUtil.info("RoomSocket", "房间人数已达到上限，稍后再进");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "房间人数已达到上限，请稍后再进！"));
                    }
                    return 0;
                case 11:
                    LogUtil.info("RoomSocket", "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
                    if (handler != null) {
                        // This is the only rejection that fills arg2; it carries params[3] along
                        // with the kick code.
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, msgLoginResult.params[3], "你被管理员踢出了房间,请稍候再试！"));
                    }
                    return 0;
                case 10:
                    LogUtil.info("RoomSocket", "账号在另一地点重复登录");
                    // isOnHook is cleared unless setAttribute is null.
                    if (!(AppStatus.setAttribute == null || !AppStatus.isOnHook)) {
                        AppStatus.isOnHook = false;
                    }
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "您的账号在异地登录，已退出房间。"));
                    }
                    return 0;
                case 9:
                    LogUtil.info("RoomSocket", "房间关闭不能进房间");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "房间已关闭，不能进房间！"));
                    }
                    return 0;
                case 8:
                    LogUtil.info("RoomSocket", "房间人满，不能进入");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "房间人满，请稍后再试！"));
                    }
                    return 0;
                case 6:
                    LogUtil.info("RoomSocket", "被列入房间黑名单，不能进入");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "您被列入房间黑名单，不能进入！"));
                    }
                    return 0;
                case 100:
                    LogUtil.info("RoomSocket", "账号密码错误");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, 100, 0, "您的账号密码错误，请重新登录！"));
                    }
                    return 0;
                // Codes 5 and 15 show the same VIP-only message.
                case 5:
                    LogUtil.info("RoomSocket", "该房间只有VIP可以进入");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "该房间只有VIP以上可以进入！"));
                    }
                    return 0;
                case 2:
                    LogUtil.info("RoomSocket", "房间密码错误");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "房间密码错误"));
                    }
                    return 0;
                case 16:
                    LogUtil.info("RoomSocket", "该房间只有大亨，主持以上级别可以进入");
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, 0, "该房间只有大亨、主持以上级别可以进入！"));
                    }
                    return 0;

                case 0:
                    LogUtil.info("RoomSocket", "登入成功");
                    roomInfo.m_bAutoGetPhone = msgLoginResult.name[0] != 48;
                    roomInfo.m_bBlockSysInfo = msgLoginResult.name[1] != 48;
                    roomInfo.m_bCloseRoom = msgLoginResult.name[2] != 48;
                    roomInfo.m_bAllowVirtualCamera = msgLoginResult.name[3] != 48;
                    // The flags are ASCII digits ('0' is 48). '1' hides both enter and leave
                    // notices, '3' hides only enter, '2' hides only leave, and anything else hides
                    // neither.
                    roomInfo.m_bBlockEnterRoomInfo = msgLoginResult.name[4] == 49 || msgLoginResult.name[4] == 51;
                    roomInfo.m_bBlockLeaveRoomInfo = msgLoginResult.name[4] == 49 || msgLoginResult.name[4] == 50;
                    roomInfo.m_bAutoGetPrivatePhone = msgLoginResult.name[5] == 49;
                    roomInfo.m_nIsVipRoom = msgLoginResult.name[15];
                    roomInfo.m_bIsDice = 1 == msgLoginResult.params[0];
                    roomInfo.m_nRoomDiceNum = msgLoginResult.params[1];
                    roomInfo.m_nRoomDiceByte = msgLoginResult.params[2];
                    roomInfo.m_nRoomChatGroupSetUp = msgLoginResult.params[4];
                    roomInfo.m_nMirrorRoomIdx = msgLoginResult.params[5];
                    roomInfo.m_nClientID = msgLoginResult.params[6];
                    roomInfo.m_nDepMasterId = msgLoginResult.params[7];
                    roomInfo.m_nDepMasterId2 = msgLoginResult.params[8];
                    roomInfo.m_bAllowColorWord = 1 == msgLoginResult.params[9];
                    roomInfo.m_nActRoom = msgLoginResult.params[10];
                    roomInfo.m_nVideoType = msgLoginResult.params[11];
                    roomInfo.m_nSysBroadcast = msgLoginResult.params[15];
                    roomInfo.m_nVisitorPrivate = 1 == msgLoginResult.params[16];
                    roomInfo.m_bIsNew = Integer.valueOf(msgLoginResult.nick[0]);
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1134, 0, 0, null));
                        return 0;
                    }
                    return 0;
                default:
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1135, -1, 0, "登录房间失败！"));
                    }
                    return 0;
            }
        } else {
            LogUtil.info("RoomSocket", "普通登入...");
            if (packetBuffer.getCapacity() == ByteCodec.Header2.blockSize + ByteCodec.ByteBlobRecord2.blockSize) {
                LogUtil.info("RoomSocket", "登入...");
                ByteCodec.ByteBlobRecord2 msg1 = new ByteCodec.ByteBlobRecord2();
                msg1.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.ByteBlobRecord2.blockSize);

                if (msg1.type == 10) {
                    LogUtil.info("RoomSocket", "在别处登入");
                    handler.sendMessage(handler.obtainMessage(1153, 0, 0, Integer.valueOf(0)));
                    return 0;
                }
            }
            return -1;
        }

    }

    private int parseUserAssets(PacketBuffer packetBuffer) {
        try {
            // The payload must be exactly the asset record size. Any other length leaves all
            // balances unchanged.
            if (packetBuffer.getCapacity() != ByteCodec.Header2.blockSize + ByteCodec.LongArrayBlobRecord.blockSize) {
                System.out.println("yu------" + "buffer");
                return -1;
            }
            ByteCodec.LongArrayBlobRecord msg = new ByteCodec.LongArrayBlobRecord();
            msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.MixedRecord.blockSize);
            userInfo.m_nUserCash = msg.values[0];
            // Negative balances from the server are stored as 0.
            if (userInfo.m_nUserCash < 0) {
                userInfo.m_nUserCash = 0;
            }
            userInfo.m_nUserScore = msg.values[1];
            if (userInfo.m_nUserScore < 0) {
                userInfo.m_nUserScore = 0;
            }
            userInfo.m_nUserTreasureBox = msg.values[2];
            // The shared AppStatus copy takes the raw value before the clamp below, so only the
            // local copy is floored at zero.
            AppStatus.m_UserInfo.m_nUserTreasureBox =  msg.values[2];
            if(userInfo.m_nUserTreasureBox<0)
            {
                userInfo.m_nUserTreasureBox = 0;
            }
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("RoomSocket","解析房间自己的个人信息出异常，用户币值可能出现不正常");
        }
        return -1;
    }

    private int initRoomInfo(PacketBuffer packetBuffer) {
        LogUtil.info("RoomSocket", "进入_初始化房间信息");
        ByteCodec.Header2 msgHead = new ByteCodec.Header2();
        msgHead.parse(packetBuffer.data);
        int n = msgHead.messageLength;
        ByteCodec.IntHolder2 initNumReq = new ByteCodec.IntHolder2();
        initNumReq.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.IntHolder2.blockSize);
        if (initNumReq.value < 0 || initNumReq.value > packetBuffer.data.length - (ByteCodec.Header2.blockSize + ByteCodec.IntHolder2.blockSize)) {
            return -1;
        }
        // The extra byte stays zero, so the XML loader gets a terminated buffer; only the declared
        // content length is copied into it.
        byte[] szContent = new byte[initNumReq.value + 1];
        System.arraycopy(packetBuffer.data,ByteCodec.Header2.blockSize + ByteCodec.IntHolder2.blockSize, szContent, 0, initNumReq.value);
        // The header's total length must equal both headers plus the content. For example, 200
        // content bytes behind 20 bytes of headers need a messageLength of exactly 220, or the
        // packet is rejected before any parsing.
        if (n != (ByteCodec.Header2.blockSize + ByteCodec.IntHolder2.blockSize) + initNumReq.value) {
            return -1;
        }
        ConfigReader xml = new ConfigReader();
        if (!xml.loadXML(szContent)) {
            LogUtil.info("RoomSocket", "加载房间信息XML Failed");
            return -1;
        }
        xml.selectNodeToList("//TJZB");
        if (xml.nextNode(false) != null && xml.getAttribute("IDX") != null) {
            roomInfo.recommendAnchor = Integer.parseInt(xml.getAttribute("IDX"));
            LogUtil.info("RoomSocket", "有推荐麦 "+roomInfo.recommendAnchor);
        }
        xml.selectNodeToList("//RI");
        if (xml.nextNode(false) != null) {
            try {
                // A missing TP attribute resets the state to 0 rather than keeping the previous
                // one.
                if (TextUtils.isEmpty(xml.getAttribute("TP"))) {
                    roomInfo.m_RoomVoice.setState(0);
                } else {
                    roomInfo.m_RoomVoice.setState(Integer.valueOf(xml.getAttribute("TP")));
                }
                LogUtil.info("RoomSocket", "抬杠状态：" + roomInfo.m_RoomVoice.getState());
                String temp = xml.getAttribute("RNUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rn = Base642.decode(temp);
                    roomInfo.SetName(new String(rn, "UTF-8"));
                }
                temp = xml.getAttribute("RDUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rd = Base642.decode(temp);
                    roomInfo.setRoomDes(new String(rd, "UTF-8"));
                }
                LogUtil.info("RoomSocket", "房间介绍：" + roomInfo.m_sRoomDes);
                temp = xml.getAttribute("PW");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] pw = Base642.decode(temp);
                    roomInfo.setRoomPWD(new String(pw, "UTF-8"));
                }
                // The password is masked in the log; only whether it is set is shown.
                LogUtil.info("RoomSocket", "房间密码：" + (TextUtils.isEmpty(roomInfo.m_sRoomPWD) ? "" : "******"));
                temp = xml.getAttribute("FAMILY");
                if (!TextUtils.isEmpty(temp)) {
                    LogUtil.info("RoomSocket", "家族等级：" + temp);
                    roomInfo.setFamilyLevel(temp);
                }
                temp = xml.getAttribute("RTUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rt = Base642.decode(temp);
                    roomInfo.setRoomOwnerScreenName(new String(rt, "UTF-8"));
                }
                // RO and RM are required. A missing one makes Integer.valueOf throw, so 1176 is
                // never sent, but the name, description and password set above are kept.
                AVConfig.AchorNum = Integer.valueOf(xml.getAttribute("RO"));
                roomInfo.m_nRoomOwnerIDx = Integer.valueOf(xml.getAttribute("RM"));
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1176, 0, 0, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info("RoomSocket", "解析房间信息出异常...");
            }
        }
        // This returns 0 even when RI is missing or its parsing failed. Only length and XML load
        // failures give -1.
        return 0;
    }

    private boolean initRoomUsers(PacketBuffer packetBuffer) {
        LogUtil.info("RoomSocket", "------进入_InitRoomUser");

        ByteCodec.IntHolder2 initNumReq = new ByteCodec.IntHolder2();
        initNumReq.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.IntHolder2.blockSize);
        // This checks only that the list fits in the buffer. Unlike the room info packet, the
        // header's total length is not compared.
        if (initNumReq.value < 0 || initNumReq.value > packetBuffer.data.length - (ByteCodec.Header2.blockSize + ByteCodec.IntHolder2.blockSize)) {
            LogUtil.error("RoomSocket", "用户列表长度超出包长度");
            return false;
        }
        byte[] szContent = new byte[initNumReq.value + 1];
        System.arraycopy(packetBuffer.data,ByteCodec.Header2.blockSize + ByteCodec.IntHolder2.blockSize, szContent, 0, initNumReq.value);

        UserInfo newUser;
        ConfigReader xml = new ConfigReader();
        if (xml.loadXML(szContent)) {
            boolean isFindMe = false;
            LogUtil.info("RoomSocket", "用户列表");
            // A failed selection is only logged. The loop then ends as soon as nextNode finds
            // nothing.
            if (!xml.selectNodeToList("//RU/UI")) {
                LogUtil.error("RoomSocket", "SelectNodeToList(//RU/UI) Failed");
            }
            while (true) {
                try {
                    if (xml.nextNode(false) == null) {
                        break;
                    }
                    // This is set once any user node is read, not only when our own entry is
                    // found. It alone decides whether 1127 is sent.
                    isFindMe = true;
                    newUser = parseUserInfo(xml);

                    xml.getAttribute("LVSM");

                    // IDs match case-insensitively. The list entry replaces the whole object, so
                    // credentials and balances already held on the old object are copied across
                    // first.
                    if (newUser.GetID().equalsIgnoreCase(this.userInfo.GetID())) {
                        LogUtil.info("RoomSocket", "---我自己---");
                        newUser.SetID(this.userInfo.GetID());
                        newUser.SetPassword(this.userInfo.GetPassword());
                        newUser.m_nUserCash = this.userInfo.m_nUserCash;
                        newUser.m_nUserScore = this.userInfo.m_nUserScore;
                        newUser.m_nUserTreasureBox = this.userInfo.m_nUserTreasureBox;
                        //更新个人信息
                        this.userInfo = newUser;
                        String name = userInfo.GetName().trim();
                        LogUtil.debug("RoomSocket", "我的昵称，币值:" + name+"; "+newUser.m_nUserCash);
                        // An empty nickname aborts the whole list. Later users are not added, this
                        // user is not added to the room, and 1127 is not sent.
                        if (name.equals("")) {
                            return false;
                        }
                    }
                    if (!this.roomInfo.AddRoomUser(newUser)) {
                        LogUtil.info("RoomSocket", "用户列表添加用户出错");
                    }else if (newUser.GetID().equalsIgnoreCase(""+AVConfig.peerid)) {
                        LogUtil.info("RoomSocket", "获取主播信息");
                        anchorUser = newUser;

                    }
                } catch (Exception e) {
                    // A parse error stops the loop but still counts as success. 1127 is sent if
                    // any node was read, and true is returned.
                    e.printStackTrace();
                    break;
                }
            }
            if (isFindMe && this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(1127, 0, 0, this.userInfo));
            }
        } else {
            LogUtil.error("RoomSocket", "xml.loadXML(szContent) Failed");
            return false;
        }

        LogUtil.info("RoomSocket", "-----------------初始化用户结束end\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        return true;
    }

}
