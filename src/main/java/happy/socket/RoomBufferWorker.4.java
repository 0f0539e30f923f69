package happy.socket;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.MicUserInfo;
import happy.entity.RoomInfo;
import happy.entity.ShowSticker;
import happy.entity.Sticker;
import happy.entity.TtiaoInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.BaseEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.TargetEvent;
import happy.event.UpdateEvent;
import happy.event.ValueEvent;
import happy.socket.Protocol.BlobRecord;
import happy.socket.Protocol.ByteBlobRecord;
import happy.socket.Protocol.DataPacket;
import happy.socket.Protocol.FourIntRecord;
import happy.socket.Protocol.IntBody;
import happy.socket.Protocol.IntHolder2;
import happy.socket.Protocol.LongArrayBlobRecord;
import happy.socket.Protocol.MicReplyBody;
import happy.socket.Protocol.MixedRecord;
import happy.socket.Protocol.NormalGiftPacket;
import happy.socket.Protocol.OpenBoxPacket;
import happy.socket.Protocol.PacketHeader;
import happy.ui.live.RoomChatAdapter;
import happy.util.CommonUtil;
import happy.util.Base642;
import happy.util.ConfigReader;
import happy.util.FaceEmojiParser;
import happy.util.LogUtil;
import happy.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomBufferWorker {

    private static final String TAG = RoomBufferWorker.class.getSimpleName();

    private TimerTask timerTask;
    private Timer timer;

    public UserInfo userInfo = new UserInfo();
    public UserInfo anchorUserInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();

    private int packetSequence = 0;
    public final Object lock = new Object();

    private boolean active = true;

    /**
     * The list is synchronized because it can be read and changed from different threads.
     */
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<>());

    /**
     * 解析临时公告
     */
    private void handleTempNotice(PacketBuffer buffer) {
        // Only a packet of exactly one header plus one BlobRecord is accepted. Any other size is
        // dropped silently.
        if (buffer.getCapacity() != PacketHeader.SIZE + BlobRecord.SIZE) {
            return;
        }

        BlobRecord blobInfo = new BlobRecord();
        blobInfo.parse(buffer.data, PacketHeader.SIZE, BlobRecord.SIZE);
        LogUtil.info(TAG, "szContent:" + blobInfo.payload);

        String xmlData = blobInfo.payload;
        ConfigReader configReader = new ConfigReader();
        if (!configReader.load(xmlData)) {
            return;
        }

        String key = "//TempLog";
        if (!configReader.select(key)) {
            return;
        }

        // If the TempLog node is not found, szValue stays null and the notice is still posted with
        // null content. If Base64 or GB2312 decoding fails, the raw Tx string is posted instead.
        String szValue = null;
        try {
            if (configReader.find(false) != null) {
                szValue = configReader.getValue("Tx");
                if (TextUtils.isEmpty(szValue)) {
                    return;
                }

                try {
                    byte[] valueData = Base642.decode(szValue);
                    szValue = new String(valueData, "gb2312");
                    LogUtil.info(TAG, "临时公告内容:" + szValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, "解析临时公告XML异常");
        }

        SocketInfo info = new SocketInfo();
        info.content = szValue;
        postChatContent(new ChatContentReceived().setActionType(4628).setContent(R.string.sysinfo_tip, info.content).setGift(false).build());
    }

    private void handleHeadlineInfo(PacketBuffer buffer) {
        DataPacket dataPacket = decodePacket(buffer);
        if (dataPacket == null) {
            return;
        }
        LogUtil.debug(TAG, "收到的头条信息 " + dataPacket.text);
        TtiaoInfo ttiao = new Gson().fromJson(dataPacket.text, TtiaoInfo.class);
        EventBus.getDefault().post(new UpdateEvent(12288, ttiao));
    }

    /**
     * Returns 1 only when a non-empty JSON string was posted as TargetEvent 1279. It returns 0 in
     * all other cases, including the first == 0 case, which instead posts ExtendedEvent 1278 with
     * the second and third fields.
     */
    private int handleJsonMessage(PacketBuffer buffer) {
        FourIntRecord recordMsg = new FourIntRecord();
        recordMsg.parse(buffer.data, PacketHeader.SIZE);
        if (recordMsg.first == 0) {
            BaseEvent event = new ExtendedEvent(1278);
            event.setIntArgs(new int[]{recordMsg.second, recordMsg.third});
            EventBus.getDefault().post(event);
            return 0;
        } else {
            int jsonLength = recordMsg.fourth;
            if (!fitsPayload(buffer, PacketHeader.SIZE + FourIntRecord.SIZE, jsonLength)) {
                return 0;
            }
            byte[] message = new byte[jsonLength];
            System.arraycopy(buffer.data, PacketHeader.SIZE + FourIntRecord.SIZE, message, 0, jsonLength);
            try {
                // The payload is GB2312 text and is trimmed. A blank result posts nothing and
                // returns 0.
                String strJson = new String(message, "GB2312").trim();
                if (!TextUtils.isEmpty(strJson)) {
                    LogUtil.info(TAG, "jsonString ===============>" + strJson);
                    TargetEvent event = new TargetEvent(1279, recordMsg.second, recordMsg.third, strJson);
                    EventBus.getDefault().post(event);
                    return 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private DataPacket decodePacket(PacketBuffer buffer) {
        DataPacket dataPacket = new DataPacket();
        dataPacket.parse(buffer.data, PacketHeader.SIZE, PacketHeader.SIZE);
        if (!fitsPayload(buffer, PacketHeader.SIZE + DataPacket.SIZE, dataPacket.count)) {
            return null;
        }
        // The array is one byte longer than the copied text, so a zero byte always follows it.
        byte[] temp = new byte[dataPacket.count + 1];
        System.arraycopy(buffer.data, PacketHeader.SIZE + DataPacket.SIZE, temp, 0, dataPacket.count);
        dataPacket.text = CommonUtil.bytesToString(temp);
        return dataPacket;
    }

    /**
     * Every copy from a length read off the wire goes through this check first. It rejects null
     * data, a negative length or offset, and an offset past the end. Comparing the length against
     * data.length - offset, rather than adding offset + length, keeps the sum from overflowing int
     * when the length is huge. Example: with 100 bytes of data and offset 20, a length of 80
     * passes and 81 fails.
     */
    private static boolean fitsPayload(PacketBuffer buffer, int offset, int length) {
        return buffer.data != null && length >= 0 && offset >= 0
                && offset <= buffer.data.length
                && length <= buffer.data.length - offset;
    }

    private void handleJsonEvent(PacketBuffer buffer){
        DataPacket dataPacket = new DataPacket();
        dataPacket.parse(buffer.data, PacketHeader.SIZE, DataPacket.SIZE);
        // A count of zero, a negative count, a count over 100000, or one that overruns the buffer
        // drops the packet without posting.
        if (dataPacket.count > 100000 || dataPacket.count <= 0
                || !fitsPayload(buffer, PacketHeader.SIZE + DataPacket.SIZE, dataPacket.count)) {
            return;
        }
        byte[] byteData = new byte[dataPacket.count + 1];
        System.arraycopy(buffer.data, PacketHeader.SIZE + DataPacket.SIZE, byteData, 0, dataPacket.count);

        JSONObject json = null;
        try {
            String jsonStr = new String(byteData, StandardCharsets.UTF_8);
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is posted even when JSON parsing failed. Subscribers then receive a null
        // object.
        EventBus.getDefault().post(new DataEvent(1139, json));
    }

    private void handleUserAssets(PacketBuffer buffer) {
        try {
            // The record is read only when the packet is exactly one header plus one
            // LongArrayBlobRecord. Other sizes leave the balances unchanged.
            if (buffer.getCapacity() != PacketHeader.SIZE + LongArrayBlobRecord.SIZE) {
                System.out.println("yu------buffer");
                return;
            }

            LongArrayBlobRecord byRecord = new LongArrayBlobRecord();
            byRecord.parse(buffer.data, PacketHeader.SIZE, MixedRecord.SIZE);
            // Negative cash and score coming from the server are clamped to zero.
            userInfo.m_nUserCash = byRecord.values[0];
            if (userInfo.m_nUserCash < 0)
                userInfo.m_nUserCash = 0;
            userInfo.m_nUserScore = byRecord.values[1];
            if (userInfo.m_nUserScore < 0)
                userInfo.m_nUserScore = 0;
            userInfo.m_nUserTreasureBox = byRecord.values[2];
            AppStatus.m_UserInfo.m_nUserTreasureBox = byRecord.values[2];
            if (userInfo.m_nUserTreasureBox < 0)
                userInfo.m_nUserTreasureBox = 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, "解析房间自己的个人信息出异常，用户币值可能出现不正常");
        }
    }

    private void handleVideoSticker(PacketBuffer buffer) {
        // Stickers are ignored while AVConfig.isLive is set.
        if (AVConfig.isLive) {
            return;
        }

        DataPacket dataPacket = decodePacket(buffer);
        if (dataPacket == null) {
            return;
        }

        try {
            JSONObject jPas = new JSONObject(dataPacket.text);
            LogUtil.debug(TAG, "VideoSticker 收到贴纸" + dataPacket.text);
            int from = jPas.optInt("fromid");
            // Only packets sent by the current peer are handled.
            if (from == AVConfig.peerid) {
                int operationId = jPas.optInt("operation_id");
                JSONArray jPasterArray = jPas.optJSONArray("pasterArray");
                if (jPasterArray != null && jPasterArray.length() > 0) {
                    for (int i = 0; i < jPasterArray.length(); i++) {
                        JSONObject obj = jPasterArray.optJSONObject(i);
                        if (obj == null) continue;

                        Sticker sticker = new Gson().fromJson(obj.toString(), ShowSticker.class);
                        if (sticker == null) continue;

                        // The first array entry whose id matches operation_id is posted alone, and
                        // the method stops there.
                        if (sticker.id == operationId) {
                            // 显示当前操作的贴纸
                            EventBus.getDefault().post(new ValueEvent(310, new Object[]{sticker}));
                            return;
                        }
                    }
                }
                // 没有匹配的贴纸
                EventBus.getDefault().post(new ValueEvent(310));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析房间信息
     */
    private int handleRoomInfo(PacketBuffer buffer) {
        LogUtil.info(TAG, "进入_初始化房间信息");
        PacketHeader packetHeader = new PacketHeader();

        packetHeader.parse(buffer.data);

        int nTotalLen = packetHeader.messageLength;
        IntHolder2 intHolder = new IntHolder2();
        intHolder.parse(buffer.data, PacketHeader.SIZE, IntHolder2.SIZE);

        if (!fitsPayload(buffer, PacketHeader.SIZE + IntHolder2.SIZE, intHolder.value)) {
            return -1;
        }
        byte[] abyteXml = new byte[intHolder.value + 1];
        System.arraycopy(buffer.data, PacketHeader.SIZE + IntHolder2.SIZE, abyteXml, 0, intHolder.value);

        int nXmlLen = intHolder.value;
        // 总字节长度与获取到的长度不等，有可能错误
        if (nTotalLen != (PacketHeader.SIZE + IntHolder2.SIZE + nXmlLen)) {
            return -1;
        }

        ConfigReader configReader = new ConfigReader();
        if (!configReader.load(abyteXml)) {
            LogUtil.info(TAG, "加载房间信息XML Failed");
            return -1;
        }

        // 标识当前房间是否有推荐的麦序
        configReader.select("//TJZB");
        if (configReader.find(false) != null) {
            String value = configReader.getValue("IDX");
            if (value != null) {
                roomInfo.recommendAnchor = Integer.parseInt(value);
                LogUtil.info(TAG, "有推荐麦 " + roomInfo.recommendAnchor);
            }
        }

        configReader.select("//RI");
        if (configReader.find(false) != null) {
            try {
                String sRoomName = configReader.getValue("RNUTF");
                String sRoomDes = "";
                String sRoomPwd = "";
                if (!TextUtils.isEmpty(sRoomName)) {
                    // Each room text field is Base64 of UTF-8. An empty or missing field leaves
                    // the earlier roomInfo value in place.
                    byte[] destbuffer = Base642.decode(sRoomName);
                    roomInfo.SetName(new String(destbuffer, StandardCharsets.UTF_8));
                }

                sRoomDes = configReader.getValue("RDUTF");
                if (!TextUtils.isEmpty(sRoomDes)) {
                    byte[] destbuffer = Base642.decode(sRoomDes);
                    roomInfo.setRoomDes(new String(destbuffer, StandardCharsets.UTF_8));
                }
                LogUtil.info(TAG, "房间介绍：" + roomInfo.m_sRoomDes);

                sRoomPwd = configReader.getValue("PW");
                if (!TextUtils.isEmpty(sRoomPwd)) {
                    byte[] destbuffer = Base642.decode(sRoomPwd);
                    roomInfo.setRoomPWD(new String(destbuffer, StandardCharsets.UTF_8));
                }
                // Only a mask is logged, never the decoded password.
                LogUtil.info(TAG, "房间密码：" + (TextUtils.isEmpty(roomInfo.m_sRoomPWD) ? "" : "******"));

                String sRoomTittleName = configReader.getValue("RTUTF");
                if (!TextUtils.isEmpty(sRoomTittleName)) {
                    byte[] destbuffer = Base642.decode(sRoomTittleName);
                    roomInfo.setRoomOwnerScreenName(new String(destbuffer, StandardCharsets.UTF_8));
                }

                // RO and RM are parsed after the name, description, password and title are already
                // stored. If either is missing or not numeric, the exception is caught below,
                // those earlier fields stay set, and event 1176 is not posted.
                AVConfig.AchorNum = Integer.valueOf(configReader.getValue("RO"));
                roomInfo.m_nRoomOwnerIDx = Integer.valueOf(configReader.getValue("RM"));
                TargetEvent entityEvent = new TargetEvent(1176);
                EventBus.getDefault().post(entityEvent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info(TAG, "解析房间信息出异常...");
            }

        }
        return 0;
    }

    private void handleChatContent(PacketBuffer buffer) {
        ByteBlobRecord byteBlobRecord = new ByteBlobRecord();
        byteBlobRecord.parse(buffer.data, PacketHeader.SIZE, ByteBlobRecord.SIZE);

        // The declared length is bounded to 1..100000 and to the buffer before anything is copied.
        if (byteBlobRecord.value > 100000 || byteBlobRecord.value <= 0
                || !fitsPayload(buffer, PacketHeader.SIZE + ByteBlobRecord.SIZE, byteBlobRecord.value)) {
            return;
        }

        byte[] temp = new byte[byteBlobRecord.value + 1];
        System.arraycopy(buffer.data, PacketHeader.SIZE + ByteBlobRecord.SIZE, temp, 0, byteBlobRecord.value);

        // The pad field carries a flag string. Types 20 and 10 are refusals and return at once.
        // Type 1 with the flag "1" means public chat is disabled here.
        String content = new String(byteBlobRecord.pad).trim();
        if (byteBlobRecord.type == 20) {
            LogUtil.warn(TAG, "游客发言受限，请升级");
            showMessageRes(R.string.string_chat_visitor_forbidden);
            return;
        } else if (byteBlobRecord.type == 10) {
            LogUtil.warn(TAG, "被管理员禁言");
            showMessageRes(R.string.string_chat_be_prihibition);
            return;
        } else if (byteBlobRecord.type == 1) {
            if (content.equals("1")) {
                LogUtil.warn(TAG, "当前房间不允许公聊");
                showMessageRes(R.string.string_chat_not_allow_public_chat);
                return;
            }
        }

        String chat = new String(temp, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "聊天：" + chat);
        JSONObject json = null;
        try {
            json = new JSONObject(chat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }

        SessionState session = new SessionState();
        // Fr, To and Tx are Base64 without line breaks. The decoded bytes are turned into text
        // with the platform default charset.
        session.description = new String(Base64.decode(json.optString("Fr"), Base64.NO_WRAP));// 发言人
        session.remaining = Integer.valueOf(json.optString("CF"));                         // 发言人的id
        session.delay = Integer.valueOf(json.optString("CT"));                             // 接收者id
        session.pageIndex = json.optInt("TxColor");                                        // 发言文字颜色
        session.caption = new String(Base64.decode(json.optString("To"), Base64.NO_WRAP)); // 接收人
        if(session.delay == userInfo.getIntID()){                                                // 如果是对自己说
            session.caption = "您";
        }
        session.payload = new String(Base64.decode(json.optString("Tx"), Base64.NO_WRAP)); // 发言内容
        session.errorMessage = json.optString("Fa");

        if (json.has("myLevel")) {
            // The optional numeric fields turn an empty string into "0" before Integer.valueOf.
            session.width = Integer.valueOf(StringUtils2.emptyToDefault(json.optString("myLevel"), "0")); //发言人的等级
        }

        if (json.has("mycity")) {
            session.headerText = new String(Base64.decode(json.optString("mycity"), Base64.NO_WRAP)); //发言人的城市
        }

        if (json.has("myuselevel")) {
            session.offsetX = Integer.valueOf(StringUtils2.emptyToDefault(json.optString("myuselevel"), "0")); //发言人的消费等级
        }

        if (json.has("toLevel")) {
            session.height = Integer.valueOf(StringUtils2.emptyToDefault(json.optString("toLevel"), "0")); //接收人的等级
        }

        if (json.has("tocity")) {
            session.footerText = new String(Base64.decode(json.optString("tocity"), Base64.NO_WRAP)); //接收人的城市
        }

        if (json.has("touselevel")) {
            session.offsetY = Integer.valueOf(StringUtils2.emptyToDefault(json.optString("touselevel"), "0")); //接收人的消费等级
        }

        if (json.has("nHide")) {
            session.finished = "1".equals(StringUtils2.emptyToDefault(json.optString("nHide"), "0")); //隐身
        }

        json.optInt("HaveIdent");
        LogUtil.info(TAG, "showChatContent: " + session);

        String strUserID = new String(byteBlobRecord.name).trim();
        // Own-ID matches and type 1 are routed first. So the type 4 and type 5 notices show only
        // when neither the record's user ID nor the speaker ID equals our own ID.
        if (byteBlobRecord.type == 1
                || strUserID.equals(userInfo.GetID())
                || String.valueOf(session.remaining).equals(userInfo.GetID())) {
            LogUtil.warn(TAG, "私聊或悄悄话nType,UserID==" + byteBlobRecord.type
                    + "; " + strUserID);
            if (byteBlobRecord.type == 1) { //私聊
                onPrivateMessage(session);
            } else {
                showChatMessage(session);  //悄悄话
            }
        } else if (byteBlobRecord.type == 4) {  //发言太快
            showMessageRes(R.string.string_chat_too_fast);
        } else if (byteBlobRecord.type == 5) {  //屏蔽私聊
            showMessageRes(R.string.string_chat_sheild_prive_chat);
        } else {
            showChatMessage(session);//普通聊天
        }
    }

    public UserInfo getPeerInfo() {
        return anchorUserInfo;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void postStateEvent() {
        TargetEvent entityEvent = new TargetEvent(3);
        EventBus.getDefault().post(entityEvent);
    }

    public byte[] buildRequestPacket(int action) {
        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = PacketHeader.SIZE
                + OpenBoxPacket.SIZE;
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.commandId = 2228759;
        // The timestamp is in seconds since the epoch, narrowed to int.
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        // Every packet builder in this class takes the next value of the shared packetSequence as
        // its serial number.
        packetHeader.serialNumber = packetSequence++;
        OpenBoxPacket openBoxPacket = new OpenBoxPacket();
        openBoxPacket.action = action;

        byte[] buffer = new byte[nTotalPacketLen];
        System.arraycopy(packetHeader.toBytes(), 0, buffer, 0,
                PacketHeader.SIZE);
        System.arraycopy(openBoxPacket.toBytes(), 0, buffer,
                PacketHeader.SIZE, OpenBoxPacket.SIZE);

        return buffer;
    }

    public void showMessageRes(int resId) {
        ValueEvent entityEvent = new ValueEvent(1632);
        entityEvent.extra = resId;
        EventBus.getDefault().post(entityEvent);
    }

    private byte[] buildTextPacket(PacketHeader header, DataPacket dataPacket,
                                   String data) {
        // Example: the 14-character text {"nIndex":"5"} gives messageLength = PacketHeader.SIZE +
        // DataPacket.SIZE + 14.
        dataPacket.count = data.length();
        header.messageLength = PacketHeader.SIZE
                + DataPacket.SIZE
                + dataPacket.count;

        byte[] packet = new byte[header.messageLength];
        System.arraycopy(header.toBytes(), 0,
                packet, 0, PacketHeader.SIZE);
        System.arraycopy(dataPacket.toBytes(), 0,
                packet, PacketHeader.SIZE, DataPacket.SIZE);
        System.arraycopy(data.getBytes(), 0,
                packet, PacketHeader.SIZE + DataPacket.SIZE, dataPacket.count);
        return packet;
    }

    private byte[] buildVoicePacket(int param1, int param2, int param3,
                                    int commandId) {
        // 组包
        if (AVConfig.isVoiceRoom) {
            // Voice rooms delegate to RoomPacketHandler and pass param2 before param1. Callers
            // give the same argument order in both branches.
            return RoomPacketHandler.getInstance().buildGiftPacket(1, commandId,
                    param2, param1, param3);
        }

        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = PacketHeader.SIZE
                + NormalGiftPacket.SIZE;
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.commandId = 1057537;
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        packetHeader.serialNumber = packetSequence++;
        NormalGiftPacket normalGiftPacket = new NormalGiftPacket();
        normalGiftPacket.cmd = commandId;
        normalGiftPacket.sessionId = param1;
        normalGiftPacket.ret = param2;
        normalGiftPacket.ext3 = param3;
        normalGiftPacket.ext4 = 0;
        normalGiftPacket.type = 1;

        byte[] buffer = new byte[nTotalPacketLen];
        System.arraycopy(packetHeader.toBytes(), 0, buffer, 0,
                PacketHeader.SIZE);
        System.arraycopy(normalGiftPacket.toBytes(), 0, buffer,
                PacketHeader.SIZE, NormalGiftPacket.SIZE);

        return buffer;
    }

    private void handleAnchorLeave(PacketBuffer buffer) {
        IntBody intBody = new IntBody();
        intBody.parse(buffer.data, PacketHeader.SIZE, IntBody.SIZE);

        // Only the departure of the current peer triggers event 1306 and the leave message.
        if (intBody.userId == AVConfig.peerid) {
            EventBus.getDefault().post(new ValueEvent(1306, 0, intBody.userId));
            showMessageRes(R.string.string_anchor_leave);
        }
    }

    private byte[] buildRedPacketQuery(int redId){
        JSONObject json = new JSONObject();
        try {
            // The index is sent as a string. If the put fails, an empty JSON object is still
            // packed and returned.
            json.put("nIndex",String.valueOf(redId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG,"红包 发送红包领取详情" + json);
        return buildTextPacket(buildPacketHeader(34669331),
                new DataPacket(), json.toString());
    }

    public void updateUserInfo(UserInfo data) {
        if (data != null) {
            // A null argument is ignored. ID and password are always copied, but profile fields
            // from UserInformation are copied only when AVConfig.isSecret is set.
            userInfo.SetID(data.GetID());
            userInfo.SetPassword(data.GetPassword());
            if (AVConfig.isSecret) {
                userInfo.SetName(UserInformation.getInstance().getNickName());
                userInfo.setM_sUserPhoto(UserInformation.getInstance().getHeadImage());
                userInfo.SetLevel(UserInformation.getInstance().getBaseLevel());
                userInfo.setSependLevel(UserInformation.getInstance().getConsumptionLevel());
            }
        }
    }

    /**
     * 系统消息通知
     */
    void showMessage(String message) {
        BaseEvent event = new ValueEvent(1632);
        event.setObjArgs(new Object[]{message});
        EventBus.getDefault().post(event);
    }

    public byte[] buildPeerPacket(int action) {
        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = PacketHeader.SIZE
                + MicReplyBody.SIZE;
        byte[] buffer = new byte[nTotalPacketLen];
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.commandId = 34669187;
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        packetHeader.serialNumber = packetSequence++;
        MicReplyBody micInfo = new MicReplyBody();
        // The packet always targets the current peer. The action travels in the count field.
        micInfo.userIdx = AVConfig.peerid;
        micInfo.count = action;
        System.arraycopy(packetHeader.toBytes(), 0, buffer, 0,
                PacketHeader.SIZE);
        System.arraycopy(micInfo.toBytes(), 0, buffer, PacketHeader.SIZE,
                MicReplyBody.SIZE);
        return buffer;
    }

    public void requestRefresh() {
        EventBus.getDefault().post(new DataEvent(7));
    }

    public void postEvent(int action, int macSeq) {
        EventBus.getDefault().post(new ValueEvent(action, macSeq));
    }

    public void handleAdminReply(PacketBuffer buffer) {
        DataPacket packet = new DataPacket();
        packet.parse(buffer.data, PacketHeader.SIZE, DataPacket.SIZE);
        if (packet.count > 100000 || packet.count <= 0
                || !fitsPayload(buffer, PacketHeader.SIZE + DataPacket.SIZE, packet.count)) {
            return;
        }
        byte[] byteData = new byte[packet.count + 1];

        System.arraycopy(buffer.data, PacketHeader.SIZE + DataPacket.SIZE, byteData, 0, packet.count);
        if (packet.count <= 100000 && packet.count > 0) {
            try {
                // Text after the first NUL character is dropped before logging and JSON parsing.
                String content = CommonUtil.cutAtNull(new String(byteData, StandardCharsets.UTF_8));
                LogUtil.debug(TAG, "添加管理员返回===" + content);
                new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showChatMessage(SessionState session) {
        // 不显示空消息,或者与自己和主播都无关的消息
        if (TextUtils.isEmpty(session.payload)
                || (session.remaining != AppStatus.MYID
                && session.delay != AppStatus.MYID
                && session.remaining != AVConfig.peerid
                && session.delay != AVConfig.peerid)) {
            return;
        }

        UserInfo speaker;
        // When the session reports isExhausted, the speaker is shown as the secret user with id 0
        // and level 0 instead of the real sender.
        if (!session.isExhausted()) {
            speaker = new UserInfo(session.remaining,
                    session.description,
                    session.width,
                    session.offsetX,
                    session.headerText);
        } else {
            speaker = new UserInfo(0,
                    AppStatus.mContext.getString(R.string.secret_user),
                    0,
                    0);
        }
        // A target of zero or less, or the current peer, counts as public chat. Any other target
        // adds an "@caption, " prefix and is posted as a two-user action 4631, for example "A:@B,
        // hello".
        boolean isPublicChat = session.delay == AVConfig.peerid
                || session.delay <= 0;

        String textContent = speaker
                .GetName()
                + ":"
                + (!isPublicChat ? "@" + session.caption + ", " : "")
                + FaceEmojiParser.replaceFaceTags(session.payload);
        // 公聊
        if (isPublicChat) {
            postChatContent(new ChatContentReceived()
                    .setContent(textContent)
                    .setContentType(RoomChatAdapter.CONTENT_TYPE_CHAT)
                    .setUserInfo(speaker)
                    .setFontColor(session.pageIndex)
                    .setEventType(0)
                    .setFont(session)
                    .build());
            return;
        }
        // 对话
        postChatContent(new ChatContentReceived()
                .setContent(textContent)
                .setActionType(4631)
                .setContentType(RoomChatAdapter.CONTENT_TYPE_CHAT)
                .setFontColor(session.pageIndex)
                .setFont(session)
                .setUserInfos(new UserInfo[]{speaker,
                        new UserInfo(session.delay,
                                session.caption,
                                session.height,
                                session.offsetY,
                                session.footerText)})
                .build());
    }

    public void handleTempAdminReply(PacketBuffer buffer) {
        DataPacket packet = new DataPacket();
        packet.parse(buffer.data, PacketHeader.SIZE, DataPacket.SIZE);
        if (packet.count > 100000 || packet.count <= 0
                || !fitsPayload(buffer, PacketHeader.SIZE + DataPacket.SIZE, packet.count)) {
            return;
        }
        byte[] byteData = new byte[packet.count + 1];

        System.arraycopy(buffer.data, PacketHeader.SIZE + DataPacket.SIZE, byteData, 0, packet.count);
        if (packet.count <= 100000 && packet.count > 0) {
            try {
                String content = new String(byteData, StandardCharsets.UTF_8);
                content = CommonUtil.cutAtNull(content);
                LogUtil.debug(TAG, "添加临时管理员返回===" + content);
                new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
