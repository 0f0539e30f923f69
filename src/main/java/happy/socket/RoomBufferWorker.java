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
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SocketAttentionData;
import happy.entity.SpareBean;
import happy.entity.UserInfo;
import happy.event.ArgsEvent;
import happy.event.DataEvent;
import happy.event.PairEvent;
import happy.event.TargetEvent;
import happy.event.ValueEvent;
import happy.util.Base642;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.ZlibCodec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import happy.socket.ArrayPayload;
import protocol.BagGiftResult;
import protocol.FollowRecord;
import happy.socket.FourLongRecord;
import happy.socket.Header2;
import happy.socket.IntArray20Record;
import happy.socket.IntFromBytes;
import happy.socket.IntHeaderRecord;
import happy.socket.IntHolder2;
import happy.socket.LargeBlobRecord;
import protocol.LengthRecord;
import protocol.LongValueRecord;
import happy.socket.ParamBlockRecord;
import happy.socket.RedBagInfo;
import protocol.RedBagSendResult;
import happy.socket.RoomSettingRecord;
import happy.socket.SixBlobRecord;
import happy.socket.ThreeLongRecord;

/**
 * 房间socket包解析
 */
public class RoomBufferWorker {
    private static final String TAG = "RoomBufferWorker";

    /**
     * A single eagerly created instance; the constructor is private.
     */
    private static final RoomBufferWorker INSTANCE = new RoomBufferWorker();

    public UserInfo userInfo;
    public UserInfo anchorUserInfo;
    public RoomInfo roomInfo;
    /**
     * Held around roomInfo.AddRoomUser when a single entering user is added.
     */
    public final Object lock = new Object();

    private int packetSequence = 0;
    /**
     * This is cleared once the local user's own entry tip has been posted. While it is false,
     * later user lists skip that tip and its onUserEnter call.
     */
    private boolean active = true;

    private Timer timer;
    private TimerTask timerTask;
    private boolean timerStarted;

    /**
     * These are pending link-mic requests. MicUserInfo equality decides whether a request replaces
     * an existing entry or is added as new.
     */
    public List<MicUserInfo> micUserList = Collections.synchronizedList(
            new ArrayList<MicUserInfo>());

    private RoomBufferWorker() {
        userInfo = new UserInfo();
        anchorUserInfo = new UserInfo();
        roomInfo = new RoomInfo();
        packetSequence = 0;
    }

    /**
     * Layout: Header2, then an IntHolder2 holding the uncompressed body length, then a zlib body
     * filling the rest of the buffer. The inflated body is put back behind the original header and
     * length field, so handleUserList parses it as if it had never been compressed.
     */
    private void handleCompressedPacket(PacketBuffer buffer) {
        IntHolder2 tempDataInt = new IntHolder2();
        tempDataInt.parse(buffer.data, Header2.blockSize, IntHolder2.blockSize);

        int nMessageLength = tempDataInt.value;
        // The compressed size is whatever follows the header and length field. For example, with a
        // 20-byte prefix and a capacity of 120, 100 bytes are inflated.
        int nHandleSize = buffer.getCapacity() - Header2.blockSize - IntHolder2.blockSize;

        if (nHandleSize > 0 && isLengthInBounds(buffer, Header2.blockSize + IntHolder2.blockSize, nHandleSize)) {
            byte[] compressData = new byte[nHandleSize];

            System.arraycopy(buffer.data, Header2.blockSize + IntHolder2.blockSize,
                    compressData, 0, nHandleSize);

            byte[] bodyData = ZlibCodec.decompress(compressData);
            // An inflated body whose size differs from the declared length is dropped without a
            // log entry.
            if (bodyData.length == nMessageLength) {
                // For example, a 20-byte prefix plus a 300-byte body gives a 320-byte packet,
                // whose length field still reads 300.
                int realLength = Header2.blockSize + IntHolder2.blockSize + bodyData.length;
                PacketBuffer packetBuffer = new PacketBuffer(realLength);
                System.arraycopy(buffer.data, 0, packetBuffer.data, 0,
                        Header2.blockSize + IntHolder2.blockSize);
                System.arraycopy(bodyData, 0, packetBuffer.data,
                        Header2.blockSize + IntHolder2.blockSize, bodyData.length);
                this.handleUserList(packetBuffer);
            }
        } else {
            LogUtil.e(TAG, "-------nHandleSize<0");
        }
    }

    /**
     * The check is written as a subtraction, not as offset + length, so a huge length read from
     * the packet cannot overflow int and pass. It checks against data.length rather than
     * getCapacity().
     */
    private static boolean isLengthInBounds(PacketBuffer buffer, int offset, int length) {
        return length >= 0 && offset >= 0 && buffer.data != null
                && length <= buffer.data.length - offset;
    }

    /**
     * 日魅力值
     * @param buffer
     */
    private void handleAnchorLoveLiness(PacketBuffer buffer) {
        Header2 packetHeader = new Header2();
        packetHeader.parse(buffer.data);

        ThreeLongRecord threeLongRecord = new ThreeLongRecord();
        threeLongRecord.parse(buffer.data, Header2.blockSize,IntHeaderRecord.blockSize);

        LogUtil.i(TAG, "日魅力值更新 AVLoveLiness.hostID: " + threeLongRecord.time + " 魅力值：" + threeLongRecord.end);

        LogUtil.i(TAG, "peerID: " + AVConfig.peerid);

        // The record's time field is compared with peerid. The event sends -1 as the total and
        // start and end as the other two values.
        if (threeLongRecord.time == AVConfig.peerid) {
            TargetEvent event = new TargetEvent(1298, Long.valueOf(-1L),
                    Long.valueOf(threeLongRecord.start), Long.valueOf(threeLongRecord.end));
            EventBus.getDefault().post(event);
        }
    }

    private void handleUserList(PacketBuffer packetBuffer) {
        IntHolder2 tempDataInt = new IntHolder2();
        tempDataInt.parse(packetBuffer.data, Header2.blockSize, IntHolder2.blockSize);

        int nMessageLength = tempDataInt.value;
        if (!isLengthInBounds(packetBuffer, Header2.blockSize + IntHolder2.blockSize, nMessageLength)) {
            LogUtil.e(TAG, "handleUserList nMessageLength invalid");
            return;
        }
        // The array is one byte longer than the message. Java zero-fills it, so the XML text
        // always ends in a 0 byte.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(packetBuffer.data, Header2.blockSize + IntHolder2.blockSize,
                szContent, 0, nMessageLength);

        ConfigReader xml = new ConfigReader();
        if (!xml.loadXml(szContent)) {
            LogUtil.e(TAG, "xml.loadXML(szContent) Failed");
            return;
        }
        LogUtil.i(TAG, "用户列表");
        if (!xml.selectNodeToList("//RU/UI")) {
            LogUtil.e(TAG, "SelectNodeToList(//RU/UI) Failed");
        }

        boolean isNeedUpdateUserList = false;
        try {
            while (xml.nextNode(false) != null) {
                isNeedUpdateUserList = true;
                UserInfo tempUserInfo = CommonUtil.parseUserInfo(xml);
                LogUtil.i(TAG, "---userInfo---" + tempUserInfo);

                // The user list replaces userInfo with the parsed entry. The ID, password, cash,
                // score and treasure-box values are copied over first, because the list entry is
                // not relied on for them.
                if (tempUserInfo.GetID().equalsIgnoreCase(userInfo.GetID())) {
                    // 如果是自己 保留原UserInfo信息
                    LogUtil.i(TAG, "---我自己---");
                    tempUserInfo.SetID(userInfo.GetID());
                    tempUserInfo.SetPassword(userInfo.GetPassword());
                    tempUserInfo.m_nUserCash = userInfo.m_nUserCash;
                    tempUserInfo.m_nUserScore = userInfo.m_nUserScore;
                    tempUserInfo.m_nUserTreasureBox = userInfo.m_nUserTreasureBox;

                    userInfo = tempUserInfo;

                    // An empty trimmed name returns from the whole method. Any remaining nodes are
                    // left unread and no 1127 refresh event is posted.
                    String tname = userInfo.GetName().trim();
                    if (tname.equals("")) {
                        return;
                    }

                    // The own entry tip is posted only when the local user is not the anchor
                    // (peerid), and only while active is still true.
                    if ((userInfo.getIntID() != AVConfig.peerid) && active) {
                        ChatContentReceived chatContent = new ChatContentReceived()
                                .setContent(R.string.user_enter_tip, tname)
                                .setUserInfo(tempUserInfo).setContentType(0)
                                .setEventType(tempUserInfo.GetLevel() < 11 ? 1 : 0)
                                .build();
                        postChatContent(chatContent);
                        active = false;
                        onUserEnter(userInfo);
                    }
                }

                if (!roomInfo.AddRoomUser(tempUserInfo)) {
                    LogUtil.i(TAG, "用户列表添加用户出错");
                } else {
                    // The anchor is recognised by an ID string equal to the decimal peerid. This
                    // only happens after AddRoomUser succeeds.
                    if (tempUserInfo.GetID().equalsIgnoreCase("" + AVConfig.peerid)) {
                        LogUtil.i(TAG, "获取主播信息");
                        LogUtil.i(TAG, "---anchorInfo---" + tempUserInfo);
                        anchorUserInfo = tempUserInfo;
                        onUserEnter(anchorUserInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isNeedUpdateUserList) {
            EventBus.getDefault().post(new TargetEvent(1127));
        }
    }

    /**
     * Returns 0 once the event is posted. It returns -1 when the size is not exact or parsing
     * throws.
     */
    private int handleBoxCoinUpdate(PacketBuffer buffer) {
        try {
            if (buffer.getCapacity() != Header2.blockSize + IntFromBytes.blockSize)
                return -1;

            IntFromBytes coinNumRecord = new IntFromBytes(buffer.data, Header2.blockSize);
            TargetEvent event = new TargetEvent(1211, coinNumRecord);
            EventBus.getDefault().post(event);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "更新宝箱币值异常");
        }
        return -1;
    }

    /**
     * 处理申请再连麦包
     */
    private void handleLinkMicPacket(PacketBuffer buffer) {
        // Only an exact-size packet is accepted.
        if (buffer.getCapacity() != Header2.blockSize + ParamBlockRecord.blockSize) {
            LogUtil.w(TAG, "包体长度出现问题");
            return;
        }

        ParamBlockRecord paramBlock = new ParamBlockRecord();
        try {
            MicUserInfo micUserInfo = new MicUserInfo();
            paramBlock.parse(buffer.data, Header2.blockSize);
            LogUtil.d("连麦包来自====>" + paramBlock.count);
            LogUtil.d("连麦包发给====>" + paramBlock.userIdx);
            // The request must be addressed to this room's anchor (userIdx equals peerid) and the
            // stream must be live.
            if (paramBlock.userIdx != AVConfig.peerid || !AVConfig.isLive) {
                LogUtil.i(TAG, "不再当前房间，并且不是主播");
                return;
            }
            String sHead = CommonUtil.bytesToString(paramBlock.tip);
            LogUtil.w("用户头像======>" + sHead);
            String nickName = CommonUtil.bytesToString(paramBlock.name);
            // The nickname arrives as Base64 text. The decoded string is cut at its first NUL.
            String name = CommonUtil.cutAtNull(new String(Base64.decode(nickName, Base64.NO_WRAP)));
            // The count field carries the requesting user's ID.
            micUserInfo.userId = paramBlock.count + "";
            micUserInfo.consumptionLevel = paramBlock.extra;
            micUserInfo.userLevel = paramBlock.level;
            micUserInfo.userName = name;
            micUserInfo.userHead = sHead;
            int index = micUserList.indexOf(micUserInfo);
            micUserInfo.stayTime = System.currentTimeMillis();
            // A repeat request only replaces the entry and refreshes stayTime. Only a new
            // requester posts the list event and starts the timeout check.
            if (index != -1) {
                micUserList.set(index, micUserInfo);
            } else {
                micUserList.add(micUserInfo);
                EventBus.getDefault().post(new ArgsEvent(34669185));
                startMicTimeoutCheck();
            }
        } catch (Exception e) {
            LogUtil.w("解包异常" + e.getMessage());
        }
    }

    /**
     * 抢红包加入红包事件
     *
     * @param buffer
     */
    private void handleGrabRedPacketResult(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + RedBagInfo.blockSize) {
            return;
        }
        RedBagInfo bagInfo = new RedBagInfo();
        try {
            bagInfo.parse(buffer.data, Header2.blockSize);
            if (bagInfo.zbUserIdx != AVConfig.peerid) {
                return;
            }
            LogUtil.i(TAG, "抢红包红包nret: " + bagInfo.ret);
            // A grab result is shown only for this room, and only as a failure message (ret other
            // than 1).
            if (bagInfo.ret != 1) {
                showMessageRes(R.string.get_red_fail);
            }
        } catch (Exception e) {
            LogUtil.w("返回包解包错误===>" + e.getMessage());
        }
    }

    /**
     * 发送红包结果
     *
     * @param buffer
     */
    private void handleSendRedPacketResult(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + RedBagSendResult.blockSize) {
            return;
        }
        RedBagSendResult sendResult = new RedBagSendResult();
        try {
            sendResult.parse(buffer.data, Header2.blockSize);
            // Results for other senders are ignored.
            if (sendResult.userIdx != userInfo.getIntID()) {
                return;
            }
            LogUtil.i(TAG, "发送红包nret: " + sendResult.ret);
            // ret 1 means success and shows nothing.
            if (sendResult.ret == 1) {
                return;
            }
            int resId = 0;
            // Any ret value outside -3..0 reaches showMessageRes with resId still 0.
            switch (sendResult.ret) {
                case -3:
                    resId = R.string.red_send_fail4;
                    break;
                case -2:
                    resId = R.string.send_red_fail3;
                    break;
                case -1:
                    resId = R.string.send_red_fail2;
                    break;
                case 0:
                    resId = R.string.send_red_fail1;
                    break;
            }
            showMessageRes(resId);
        } catch (Exception e) {
            LogUtil.w("返回包解包错误===>" + e.getMessage());
        }
    }

    /**
     * 用户进入房间
     *
     * @param buffer
     */
    private void handleUserEnterRoom(PacketBuffer buffer) {
        new Header2().parse(buffer.data);
        LengthRecord lengthRecord = new LengthRecord();
        lengthRecord.parse(buffer.data, Header2.blockSize, LengthRecord.blockSize);

        int nMessageLength = lengthRecord.value;
        if (!isLengthInBounds(buffer, Header2.blockSize + LengthRecord.blockSize, nMessageLength)) {
            return;
        }
        // The extra zero byte leaves the XML text terminated, as in handleUserList.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + LengthRecord.blockSize,
                szContent, 0, nMessageLength);

        ConfigReader xml = new ConfigReader();
        if (!xml.loadXml(szContent)) {
            return;
        }
        if (!xml.selectNodeToList("//UI")) {
            LogUtil.e(TAG, "SelectNodeToList(//UI) Failed");
            return;
        }
        try {
            if (xml.nextNode(false) != null) {
                UserInfo tempUserInfo = CommonUtil.parseUserInfo(xml);
                if (EmptyUtils.isEmpty(tempUserInfo)) {
                    return;
                }
                LogUtil.i(TAG, "用户进入房间 userInfo: " + tempUserInfo);
                // Only the add is done under the lock; the chat tip and events that follow are
                // not.
                synchronized (this.lock) {
                    if (!roomInfo.AddRoomUser(tempUserInfo)) {
                        LogUtil.i(TAG, "addRoomUser()用户列表添加用户出错");
                        return;
                    }
                }
                // A chat tip is posted only for a user whose hostidx is positive and matches this
                // room's peerid.
                if (tempUserInfo != null && tempUserInfo.getHostidx() > 0
                        && tempUserInfo.getHostidx() == AVConfig.peerid) {
                    UserInfo enterUserInfo = tempUserInfo.clone();
                    String m_sName = enterUserInfo.m_sName;
                    ChatContentReceived chatContent = new ChatContentReceived()
                            .setContent(R.string.user_enter_tip, m_sName)
                            .setUserInfo(enterUserInfo).setContentType(0)
                            .setEventType(tempUserInfo.GetLevel() >= 11 ? 0 : 1)
                            .build();
                    postChatContent(chatContent);
                    onUserEnter(tempUserInfo);
                    EventBus.getDefault().post(new TargetEvent(1127));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "解析新进入房间用户异常");
        }
    }

    /**
     * 关注主播通知
     *
     * @param buffer
     */
    private void handleFollowAnchor(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + FollowRecord.blockSize) {
            return;
        }
        ArrayPayload arrayPayload = new ArrayPayload();
        arrayPayload.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int nMessageLength = arrayPayload.count;

        // Bodies must be between 1 and 100000 bytes. This cap is in addition to the bounds check.
        if (nMessageLength > 100000) {
            return;
        } else if (nMessageLength <= 0) {
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            return;
        }

        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);

        String json = new String(szContent, StandardCharsets.UTF_8);
        LogUtil.i(TAG, "收到关注 = " + json);
        SocketAttentionData attentionData = new Gson().fromJson(json, SocketAttentionData.class);
        // A follow is announced only while live, when the followed user is this anchor and the
        // follower is in the user list keyed by decimal ID.
        if (AVConfig.isLive && attentionData.getTUserIdx() == AVConfig.peerid
                && getRoomInfo().m_mapUserList.containsKey("" + attentionData.getFUserIdx())) {
            ChatContentReceived chatContent = new ChatContentReceived()
                    .setActionType(4630)
                    .setContent(R.string.following_anchor, attentionData.getFName())
                    .setUserInfo(new UserInfo(attentionData.getFUserIdx(), attentionData.getFName(),
                            attentionData.getFLevel(), attentionData.getFUseLevel(), ""))
                    .build();
            postChatContent(chatContent);
        }
    }

    /**
     * 主播魅力值更新
     *
     * @param buffer
     */
    private void handleAnchorLoveLinessValue(PacketBuffer buffer) {
        LongValueRecord valueRecord = new LongValueRecord();
        valueRecord.parse(buffer.data, Header2.blockSize);
        // This 1298 event carries only the total value, with -1 in the other two slots.
        // handleAnchorLoveLiness fills the other two and sends -1 here.
        TargetEvent event = new TargetEvent(1298, Long.valueOf(valueRecord.value),
                Long.valueOf(-1L), Long.valueOf(-1L));
        EventBus.getDefault().post(event);
    }

    private void handleSpareData(PacketBuffer buffer) {
        FourLongRecord fourLongRecord = new FourLongRecord();
        fourLongRecord.parse(buffer.data, Header2.blockSize);

        SpareBean spareBean = new SpareBean();
        // The four longs are forwarded in record order as data1 to data4.
        spareBean.setData1(fourLongRecord.timeA);
        spareBean.setData2(fourLongRecord.timeB);
        spareBean.setData3(fourLongRecord.timeC);
        spareBean.setData4(fourLongRecord.timeD);
        TargetEvent event = new TargetEvent(1274, spareBean);
        EventBus.getDefault().post(event);
    }

    /**
     * 包裹礼物赠送下发包
     * <p>
     *
     * @param buffer 网络包
     */
    private void handleGiftBagSend(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + IntArray20Record.blockSize) {
            LogUtil.i("包裹礼物赠送下发包", "包体长度出现问题");
            return;
        }

        IntArray20Record giftBag = new IntArray20Record();
        giftBag.parse(buffer.data, Header2.blockSize, IntArray20Record.blockSize);

        JSONObject result = new JSONObject();
        try {
            // Every value is sent as a string. On JSONException the partly filled object is still
            // posted.
            result.putOpt("ret", String.valueOf(giftBag.nRet))
                    .putOpt("bagid", String.valueOf(giftBag.nType))
                    .putOpt("num", String.valueOf(giftBag.nLevel))
                    .putOpt("fromid", String.valueOf(giftBag.nCode))
                    .putOpt("toid", String.valueOf(giftBag.nIndex))
                    .putOpt("type", String.valueOf(giftBag.nTime))
                    .putOpt("index", String.valueOf(giftBag.params[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DataEvent(1328, result.toString()));
        LogUtil.i("礼物包裹========>发送handler");
    }

    private void handleSendCoinResult(PacketBuffer buffer) {
        LogUtil.i(TAG, "buffer.GetBufferLen():" + buffer.getCapacity());
        if (buffer.getCapacity() != Header2.blockSize + LargeBlobRecord.blockSize) {
            return;
        }
        Header2 header = new Header2();
        header.parse(buffer.data);

        LargeBlobRecord coinBody = new LargeBlobRecord();
        coinBody.parse(buffer.data, Header2.blockSize, LargeBlobRecord.blockSize);

        int nRetVal = coinBody.first;
        LogUtil.i(TAG, "nRetVal:" + nRetVal);

        int nItemIndex = coinBody.second;
        LogUtil.i(TAG, "nItemIndex:" + nItemIndex);

        // ret 1 is success. -1 posts event 1633, and any other value shows the send_fail message.
        if (nRetVal == 1) {
            int nFromeUserID = coinBody.third;
            LogUtil.i(TAG, "nFromeUserID:" + nFromeUserID);
            if (nItemIndex >= 500) {
            }

            // A header serialNumber of 10 skips the cash update.
            if (10 == header.serialNumber) {
                return;
            }

            int nCurrCoin = coinBody.fourth;
            // Integer.valueOf throws NumberFormatException for a non-numeric ID, and this method
            // does not catch it.
            if (nFromeUserID == Integer.valueOf(userInfo.GetID())) {
                userInfo.SetUserCash(nCurrCoin);
                LogUtil.i(TAG, "更新后的币值:" + userInfo.m_nUserCash);
            }
        } else if (nRetVal == -1) {
            ValueEvent eventBus = new ValueEvent(1633);
            EventBus.getDefault().post(eventBus);

        } else if (nRetVal != 1) {
            showMessageRes(R.string.send_fail);
        }
    }

    private void handleRtmpMicOn(PacketBuffer buffer) {
        ArrayPayload arrayPayload = new ArrayPayload();
        arrayPayload.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        LogUtil.i(TAG, "Rtmp主播开播上麦包返回 nMessageLength = " + arrayPayload.count);
        int nMessageLength = arrayPayload.count;
        // Unlike the other JSON packets there is no 100000 cap here. There is no extra terminator
        // byte either; the text is trimmed instead.
        if (nMessageLength <= 0) {
            LogUtil.w(TAG, "RTMP主播开播上麦包 nMessageLength <= 0");
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            LogUtil.w(TAG, "RTMP主播开播上麦包 nMessageLength invalid");
            return;
        }
        byte[] szContent = new byte[nMessageLength];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);
        try {
            String json = new String(szContent, StandardCharsets.UTF_8).trim();
            if (!TextUtils.isEmpty(json)) {
                LogUtil.i(TAG, "Rtmp主播开播上麦包 json=" + json);
                JSONObject object = new JSONObject(json);
                RoomUserSimpleInfo userSimpleInfo = new RoomUserSimpleInfo(object, true);
                // Another anchor's uid is added to the anchor list and the count event is posted.
                // A packet for this room's own anchor goes to handleGifEvent instead.
                if (userSimpleInfo.uid != AVConfig.peerid) {
                    roomInfo.addAnchor(userSimpleInfo.uid);
                    roomInfo.anchorUserInfos.put(userSimpleInfo.uid, userSimpleInfo);
                    LogUtil.i(TAG, "Rtmp主播数量：" + roomInfo.m_nAnchorNum);
                    if (EmptyUtils.isNotEmpty(roomInfo)
                            && EmptyUtils.isNotEmpty(roomInfo.anchorIDList)) {
                        EventBus.getDefault().post(new PairEvent(1286, roomInfo.m_nAnchorNum));
                    }

                    if (userSimpleInfo.uid == roomInfo.recommendAnchor) {
                    }
                } else {
                    handleGifEvent(object);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 取消管理员结果
     *
     * @param buffer
     */
    private void handleCancelAdminResult(PacketBuffer buffer) {
        ArrayPayload tempDataInt = new ArrayPayload();
        tempDataInt.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int nMessageLength = tempDataInt.count;

        if (nMessageLength > 100000) {
            return;
        } else if (nMessageLength <= 0) {
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            return;
        }
        // The extra zero byte guarantees cutAtNull finds a NUL even when the body has none.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, szContent, 0, nMessageLength);
        try {
            String json = new String(szContent, StandardCharsets.UTF_8);
            json = CommonUtil.cutAtNull(json);
            LogUtil.w(TAG, "取消管理员返回===" + json);
            JSONObject result = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统信息
     * @param buffer
     */
    private void handleSystemMessage(PacketBuffer buffer) {
        // Only a minimum size is required here, so trailing bytes after the record are ignored.
        if (buffer.getCapacity() < Header2.blockSize + SixBlobRecord.blockSize) {
            return;
        }

        SixBlobRecord msgBody = new SixBlobRecord();
        msgBody.parse(buffer.data, Header2.blockSize);

        byte[] szInfo = msgBody.blob216;
        if (szInfo != null) {
            String sysMsg = CommonUtil.bytesToString(szInfo);
            LogUtil.i(TAG + " 系统消息", sysMsg);
            ChatContentReceived chatContent = new ChatContentReceived()
                    .setActionType(4628)
                    .setContent(R.string.sysinfo_tip, sysMsg)
                    .setGift(false)
                    .build();
            postChatContent(chatContent);
        }
    }

    /**
     * json通知包，解析失败时json为null
     *
     * @param buffer
     */
    private void handleJsonMessage(PacketBuffer buffer) {
        ArrayPayload arrayPayload = new ArrayPayload();
        arrayPayload.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int nMessageLength = arrayPayload.count;

        if (nMessageLength > 100000) {
            return;
        } else if (nMessageLength <= 0) {
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            return;
        }
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);

        JSONObject object;
        try {
            String json = new String(szContent, StandardCharsets.UTF_8);
            object = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        // Event 1140 is posted even when parsing fails, with a null object. values[0] goes with it
        // as the first argument.
        EventBus.getDefault().post(new DataEvent(1140, Integer.valueOf(arrayPayload.values[0]), object));
    }

    private void handleGiftBigItem(PacketBuffer buffer) {
        LogUtil.i(TAG, "receiveGiftBigItem");

        if (buffer.getCapacity() != Header2.blockSize + RoomSettingRecord.blockSize) {
            return;
        }

        Header2 packetHeader = new Header2();
        packetHeader.parse(buffer.data);

        RoomSettingRecord giftItem = new RoomSettingRecord();
        giftItem.parse(buffer.data, Header2.blockSize, RoomSettingRecord.blockSize);

        // By field name, nUserIdx holds the result, nType the sender, nCash the receiver and
        // nCount the new coin balance.
        int nRet = giftItem.nUserIdx;
        int nFromID = giftItem.nType;
        int nToID = giftItem.nCash;
        int nCoin = giftItem.nCount;

        if (nRet == 1) {
            // If sender and receiver are both the local user, both branches set the same cash
            // value.
            if (nFromID == Integer.valueOf(userInfo.GetID())) {
                requestRefresh();
                userInfo.SetUserCash(nCoin);

                if (giftItem.params[0] > 0) {
                    // 若有获得宝箱币，则增加宝箱币值
                    AppStatus.m_UserInfo.m_nUserTreasureBox += (long) giftItem.params[0];
                    postStateEvent();
                }
            }

            if (nToID == Integer.valueOf(userInfo.GetID())) {
                userInfo.SetUserCash(nCoin);
            }
        } else {
            // 送礼错误处理
            handleSendGiftFailure(nRet);
        }
    }

    private void handleGiftBigItemUtf(PacketBuffer buffer) {
        LogUtil.i(TAG, "receiveGiftBigItemUTF");
        ArrayPayload giftUTFBody = new ArrayPayload();
        giftUTFBody.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);

        int nMessageLength = giftUTFBody.count;

        if (nMessageLength > 100000) {
            return;
        } else if (nMessageLength <= 0) {
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            return;
        }
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);

        try {
            String json = new String(szContent, StandardCharsets.UTF_8);
            LogUtil.i(TAG, "json: " + json);

            JSONObject object = new JSONObject(json);

            GiftItem giftItem = new GiftItem();
            // optInt returns 0 for any missing key, so absent fields become 0 rather than failing.
            giftItem.itemIndex = object.optInt("nItemIndex");
            giftItem.fromUserId = object.optInt("nFromID");
            giftItem.fromUserPhoto = object.optString("szFHead");
            giftItem.fromUserLevel = object.optInt("nFromLevel");
            giftItem.fromMobLevel = object.optInt("Fmoblevel");
            giftItem.toUserId = object.optInt("nToID");
            giftItem.toUserLevel = object.optInt("nToLevel");
            giftItem.sendNum = object.optInt("nSendNum");
            giftItem.itemNum = object.optInt("nCountNum");
            giftItem.flags = object.optInt("zbidx");
            String szFromName = object.optString("szFromName");
            // Names are Base64 text decoded as UTF-8. An empty name leaves the field unset.
            if (!TextUtils.isEmpty(szFromName)){
                byte[] bytes = Base642.decode(szFromName);
                giftItem.fromUserName = new String(bytes,StandardCharsets.UTF_8);
            }
            String szToName = object.optString("szToName");
            if (!TextUtils.isEmpty(szToName)){
                byte[] bytes = Base642.decode(szToName);
                giftItem.toUserName = new String(bytes,StandardCharsets.UTF_8);
            }
            EventBus.getDefault().post(new DataEvent(1129, giftItem));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 背包礼物赠送结果
     *
     * @param buffer
     */
    private void handleBagGiftResult(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + BagGiftResult.blockSize) {
            return;
        }
        BagGiftResult giftResult = new BagGiftResult();
        giftResult.parse(buffer.data, Header2.blockSize, RoomSettingRecord.blockSize);
        int nRet = giftResult.ret;
        int nFromID = giftResult.fromUserIdx;
        if (nRet == 1) {
            if (nFromID == userInfo.getIntID()) {
                requestRefresh();
            }
        } else {
            handleSendGiftFailure(nRet);
        }
    }
}
