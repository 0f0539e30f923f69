package happy.socket;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.KickUser;
import happy.entity.LargeGiftRunEntity;
import happy.entity.LuckyBean;
import happy.entity.MicUserInfo;
import happy.entity.PkInitInfo;
import happy.entity.PkReply;
import happy.entity.RoomInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.DataEvent;
import happy.event.PairEvent;
import happy.event.PayloadEvent;
import happy.event.TargetEvent;
import happy.event.ValueEvent;
import happy.socket.ByteCodec.ArrayPayload;
import happy.socket.ByteCodec.BigStateRecord;
import happy.socket.ByteCodec.ConfigRecord;
import happy.socket.ByteCodec.FiveIntRecord;
import happy.socket.ByteCodec.Header2;
import happy.socket.ByteCodec.IntIntLongRecord;
import happy.socket.ByteCodec.IntLongIntLongRecord;
import happy.socket.ByteCodec.KickAllUserInfo;
import happy.socket.ByteCodec.SingleIntRecord;
import happy.socket.ByteCodec.ThreeBlobRecord;
import happy.util.Base642;
import happy.util.CommonUtil;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.Utility;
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

/**
 * 处理服务端发来的socket数据和发送登录房间包,非面向用户
 */
public class RoomBufferWorker {
    private static final String TAG;
    private static final RoomBufferWorker INSTANCE;
    public UserInfo userInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Shared by both packet builders and read-then-incremented without locking. It wraps to
     * negative after Integer.MAX_VALUE.
     */
    private int packetSequence = 0;
    // 设置加锁的对象
    public final Object lock = new Object();
    /**
     * Single calls are synchronized, but iterating this list still needs a synchronized block on
     * the list itself.
     */
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<>());


    private void handleNormalGift(PacketBuffer packetBuffer) {//普通道具
        LogUtil.debug(TAG, "收到普通礼物");
        // Only a packet that is exactly one header plus one ConfigRecord is handled; any other
        // length is dropped silently.
        if (packetBuffer.getCapacity() != (Header2.blockSize + ConfigRecord.blockSize))
            return;

        ConfigRecord config = new ConfigRecord();

        config.parse(packetBuffer.data, Header2.blockSize, ConfigRecord.blockSize);

        // 1 means the gift succeeded; every other value is passed to handleSendGiftFailure.
        int nRetVal = config.cmd;
        LogUtil.debug(TAG, "nRetVal==" + nRetVal);
        if (nRetVal == 1) {
            // Treasure boxes are added only for a gift sent by this user and only when ext5 is
            // positive.
            if (config.flags == userInfo.getIntID()) {
                if (config.ext5 > 0) {
                    LogUtil.debug("sang", "普通道具新增----宝箱数量 =>" + config.ext5);
                    AppStatus.m_UserInfo.m_nUserTreasureBox += config.ext5;
                    postStateEvent();
                }
            }
            if (config.flags == userInfo.getIntID())
                requestRefresh();
            return;
        }
        handleSendGiftFailure(nRetVal);
    }

    private void handleGiftItemNew(PacketBuffer packetBuffer) {
        LogUtil.debug(TAG, "进入_receiveGiftItemNew");
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        // Counts over 100000 are rejected before allocation; hasPayload also rejects zero,
        // negative and oversized counts.
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        // One byte longer than the payload, so the copied text is always followed by a zero byte
        // that the parse has to tolerate.
        byte myBuffer[] = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize, myBuffer, 0, arrayPayload.count);


        // Always true here, because the check above already limited count to 1..100000.
        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            GiftItem giftItem = null;
            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(result);
                LogUtil.verbose("礼物：", result);
                giftItem = new GiftItem();

                giftItem.itemIndex = jsonObject.optInt("nItemIndex");
                giftItem.fromUserId = jsonObject.optInt("nFromID");
                giftItem.fromUserPhoto = jsonObject.optString("szFHead");
                giftItem.fromUserLevel = jsonObject.optInt("nFromLevel");
                giftItem.fromMobLevel = jsonObject.optInt("Fmoblevel");
                giftItem.toUserId = jsonObject.optInt("nToID");
                giftItem.toUserLevel = jsonObject.optInt("nToLevel");
                giftItem.sendNum = jsonObject.optInt("nSendNum");
                giftItem.itemNum = jsonObject.optInt("nCountNum");
                giftItem.showType = jsonObject.optInt("nShowType");
                giftItem.flags = jsonObject.optInt("zbidx");

                String szFromName = jsonObject.optString("szFromName");
                if (!TextUtils.isEmpty(szFromName)) {
                    // Names arrive Base64-encoded; an empty field leaves the name at its default.
                    byte[] buff = Base642.decode(szFromName);
                    String rs = new String(buff, StandardCharsets.UTF_8);
                    giftItem.fromUserName = rs;
                }

                String szToName = jsonObject.optString("szToName");
                if (!TextUtils.isEmpty(szToName)) {
                    byte[] buff = Base642.decode(szToName);
                    String rs = new String(buff, StandardCharsets.UTF_8);
                    giftItem.toUserName = rs;
                }
                // Reached only if every step above succeeded; any exception drops the whole
                // packet.
                EventBus.getDefault().post(new DataEvent(1128, giftItem));
                postStateEvent();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void handleOfficialMessage(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        // The extra byte stays zero; cutAtNull runs on the decoded text before it is checked for
        // emptiness and parsed.
        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);


        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            try {
                // An unknown charset name or bad JSON is caught below, and nothing is posted.
                String msg = new String(myBuffer, "UTF-8");

                msg = CommonUtil.cutAtNull(msg);

                if (!TextUtils.isEmpty(msg)) {
                    JSONObject jSonObjSub = new JSONObject(msg);

                    SessionState sessionState = new SessionState();
                    sessionState.errorMessage = jSonObjSub.optString("HeadUrl");
                    sessionState.description = jSonObjSub.optString("UserName");
                    sessionState.remaining = jSonObjSub.optInt("touseridx");
                    sessionState.level = jSonObjSub.optInt("touseridx");
                    sessionState.status = 0;
                    sessionState.title = AppStatus.mContext.getString(R.string.official_message);
                    sessionState.status = 0;
                    sessionState.payload = AppStatus.mContext.getString(R.string.charm_congratulations);

                    postFloat(sessionState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void handlePkInvite(PacketBuffer packetBuffer) {
        // Forwarded only when this room's peer is on either side of the PK.
        ArrayPayload arrayPayload = decodePacket(packetBuffer);

        LogUtil.info(" PK返回 :收到新的 pk邀请 包", "收到pk 邀请返回包 " + arrayPayload.label);

        PkReply pkReply = new Gson().fromJson(arrayPayload.label, PkReply.class);
        if (pkReply.dwFUseridx == AVConfig.peerid || pkReply.dwTUseridx == AVConfig.peerid) {
            EventBus.getDefault().post(new PayloadEvent(1625, pkReply));
        }
    }
    private void handleGiftSendNum(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);

        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            String msg;
            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);

                msg = CommonUtil.cutAtNull(result);
                LogUtil.debug(TAG, "截胡json====" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject jsonObject = new JSONObject(msg);
                    GiftItem giftItem = new GiftItem();
                    // getJSONArray throws when "data" is missing, so nothing is posted. Every
                    // entry overwrites the same item, so only the last one reaches the event, and
                    // an empty array posts an item with default fields.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            giftItem.itemIndex = Integer.parseInt(json.getString("nItemIdx"));
                            // parseInt throws on a non-numeric string, which drops the whole
                            // packet.
                            giftItem.sendNum = Integer.parseInt(json.getString("nSendNum"));
                        }
                    }
                    EventBus.getDefault().post(new DataEvent(1330, giftItem));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void handleKickUser(PacketBuffer packetBuffer) {//踢人并封号
        LogUtil.debug(TAG, "踢人并封号 receiveKillUser");
        // Only an exact header plus KickAllUserInfo length is handled.
        if (packetBuffer.getCapacity() != (Header2.blockSize + KickAllUserInfo.blockSize))
            return;

        KickAllUserInfo kickUserInfo = new KickAllUserInfo();
        kickUserInfo.parse(packetBuffer.data, Header2.blockSize, KickAllUserInfo.blockSize);

        try {
            // Type 1 only shows the failure tip; any other type builds and shows the kick notice.
            if (kickUserInfo.type == 1) {
                showMessageRes(R.string.kick_one_fail);
            } else {
                KickUser kickUser = new KickUser();
                kickUser.fromUserId = kickUserInfo.adminId;
                kickUser.toUserId = kickUserInfo.userId;
                String reason = new String(kickUserInfo.reason, "UTF-8");
                reason = reason.trim();
                // trim() also strips the zero padding of the fixed-size reason field, because NUL
                // is below U+0020. Flag 2 is Base64.NO_WRAP.
                reason = new String(Base64.decode(reason.getBytes(), 2));
                kickUser.reason = reason;
                kickUser.type = "踢出大厅并封号";
                // Trailing zero bytes of this fixed field go through the same decoding, so the
                // name is decoded with NO_WRAP as well.
                String toName = CommonUtil.bytesToString(kickUserInfo.reserver);
                toName = new String(Base64.decode(toName.getBytes(), 2));
                kickUser.toUserName = toName;

                kickUser.fromUserName = roomInfo.getUser("" + kickUser.fromUserId).m_sName;
                showKickMessage(kickUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, e.toString());
        }

    }

    private void handleLargeGiftRun(PacketBuffer packetBuffer) {//大礼物跑道
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);

        LargeGiftRunEntity entity = null;
        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            try {
                String msg = new String(myBuffer, StandardCharsets.UTF_8);
                LogUtil.debug(TAG + "大礼物跑道:" + msg);
                JSONObject jSonObjSub = new JSONObject(msg);
                entity = new LargeGiftRunEntity(jSonObjSub);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted whenever count is positive, even after a parse failure, so listeners of 1209
            // can receive a null entity.
            EventBus.getDefault().post(new DataEvent(1209, entity));
        }
    }

    private void handleRtmpAnchorDown(PacketBuffer packetBuffer) {//RTMP主播下线包返回
        SingleIntRecord rtmp = new SingleIntRecord();
        rtmp.parse(packetBuffer.data, Header2.blockSize);
        LogUtil.debug(TAG, "Rtmp主播开播下麦包返回 nUserIdx: " + rtmp.value);
        int nUserIdx = rtmp.value;
        // Zero and negative ids are ignored.
        if (nUserIdx <= 0) {
            return;
        }

        // Another anchor leaving only shrinks the anchor list and posts the remaining count; 1138
        // is posted only when the peer itself goes down.
        if (nUserIdx != AVConfig.peerid) {
            roomInfo.deleteAnchor(nUserIdx);
            LogUtil.debug(TAG + "-Rtmp主播还剩：" + roomInfo.anchorIDList.size());
            EventBus.getDefault().post(new PairEvent(1286, roomInfo.anchorIDList.size()));
            return;
        }

        EventBus.getDefault().post(new ValueEvent(1138, 0, rtmp.value));
    }

    private int handleSpendLevelUpdate(PacketBuffer packetBuffer) {//消费等级升级包返回
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);

        // words[0] is read as the user id and words[1] as the level, with no length or count check
        // before.
        int nUserIdx = arrayPayload.words[0];
        int nLevel = arrayPayload.words[1];
        UserInfo user = roomInfo.getUser("" + nUserIdx);
        if (user != null) {
            user.setSependLevel(nLevel);
        }

        // The local user and the shared UserInformation are both updated so that they keep the
        // same level.
        if (userInfo != null && nUserIdx == userInfo.getIntID()) {
            userInfo.setSependLevel(nLevel);
            UserInformation.getInstance().setConsumptionLevel(nLevel);
        }
        // The chat notice appears only for this user and only for a positive level.
        if (nUserIdx == AppStatus.MYID && nLevel > 0) {
            ChatContentReceived content = new ChatContentReceived().setActionType(4628)
                    .setContent(R.string.comsuption_up, nLevel)
                    .setGift(false)
                    .build();

            postChatContent(content);

        }


        return 0;
    }


    private void handleOfficialTip(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);

        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            String msg = new String(myBuffer, StandardCharsets.UTF_8);

            msg = CommonUtil.cutAtNull(msg);

            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg);
                    if (jsonObject.has("sinfo")) {
                        String mMsg = jsonObject.getString("sinfo");
                        ChatContentReceived content = new ChatContentReceived().setActionType(4628)
                                .setContent(R.string.official_tip, mMsg)
                                .setGift(false)
                                .build();

                        postChatContent(content);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void handleUpHot(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);

        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {

            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);
                String str = CommonUtil.cutAtNull(result);

                if (!TextUtils.isEmpty(str)) {

                    //上热一 对象
                    LogUtil.info(TAG + " 上热一", str);
                    JSONObject jsonObject = new JSONObject(str);
                    GiftItem item = new GiftItem();
                    int hide = jsonObject.optInt("nHide");
                    // Any positive nHide marks the item hidden.
                    item.hidden = hide > 0;
                    // Flag 0 is Base64.DEFAULT. A missing field gives an empty string, which
                    // decodes to an empty name.
                    item.fromUserName = new String(android.util.Base64.decode(jsonObject.optString("FUserName"), 0));
                    item.toUserName = new String(android.util.Base64.decode(jsonObject.optString("TUserName"), 0));
                    item.roomName = new String(android.util.Base64.decode(jsonObject.optString("roomName"), 0));

                    item.fromUserId = jsonObject.optInt("nFIdx");
                    item.toUserId = jsonObject.optInt("nTIdx");
                    item.sendNum = jsonObject.optInt("itemnum");
                    item.itemIndex = jsonObject.optInt("itemidx");

                    item.fromUserPhoto = jsonObject.optString("szFHead");
                    item.toUserPhoto = jsonObject.optString("szTHead");

                    item.fromUserLevel = jsonObject.optInt("nFUserLevel");
                    item.fromMobLevel = jsonObject.optInt("Fmoblevel");
                    item.toUserLevel = jsonObject.optInt("nTUserLevel");

                    EventBus.getDefault().post(new DataEvent(1284, item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleLuckyBean(PacketBuffer packetBuffer) {//新中奖跑道
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);


        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);
                String msg = CommonUtil.cutAtNull(result);
                LogUtil.info(TAG, "新中奖跑道===" + msg);

                // 先校验是否为合法的JSON
                JSONObject jo = new JSONObject(msg);
                LuckyBean luckyBean = new Gson().fromJson(msg, LuckyBean.class);
                EventBus.getDefault().post(new DataEvent(9, luckyBean));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    private int handleOpenBox(PacketBuffer packetBuffer) {
        // Returns -1 for a packet of the wrong size and 0 otherwise.
        if (packetBuffer.getCapacity() != Header2.blockSize + ThreeBlobRecord.blockSize)
            return -1;

        Header2 head = new Header2();
        head.parse(packetBuffer.data);

        ThreeBlobRecord box = new ThreeBlobRecord();

        box.parse(packetBuffer.data, Header2.blockSize, ThreeBlobRecord.blockSize);
        int nRet = box.id;
        // 1 is success and is forwarded only for this user's own box; 0 and -100 show tips, and
        // any other value is ignored.
        if (nRet == 1) {
            LogUtil.info("开宝箱返回成功");
            if (box.x == AppStatus.MYID)
                EventBus.getDefault().post(new TargetEvent(1294, box));
        } else if (nRet == 0) {
            showMessageRes(R.string.box_open_fail_tip1);
        } else if (nRet == -100) {
            showMessageRes(R.string.box_open_fail_tip2);
        }
        return 0;
    }

    private void handlePkFirstWin(PacketBuffer packetBuffer) {
        IntIntLongRecord pkFirstWin = new IntIntLongRecord();
        pkFirstWin.parse(packetBuffer.data, Header2.blockSize);
        // Only this user's reward counts, and cash is added only when the long amount is positive.
        if (pkFirstWin.x == userInfo.getIntID()) {//收到PK首胜奖励
            if (pkFirstWin.stamp > 0L) {  //是否获得金币
                userInfo.SetUserCash(userInfo.m_nUserCash + pkFirstWin.stamp);
                ChatContentReceived content = new ChatContentReceived().setActionType(4628)
                        .setContent(R.string.sysinfo_tip_pk_first_win, pkFirstWin.stamp)
                        .setGift(false)
                        .build();

                postChatContent(content);
                EventBus.getDefault().post(new DataEvent(1233));
            }
        }
    }

    private void handlePkSettle(PacketBuffer packetBuffer) {
        IntLongIntLongRecord record = new IntLongIntLongRecord();
        record.parse(packetBuffer.data, Header2.blockSize);
        // Forwarded only when either id in the record is this room's peer.
        if (record.count == AVConfig.peerid || record.code == AVConfig.peerid)
            EventBus.getDefault().post(new PayloadEvent(1628, record));
    }

    /**
     * Builds a header stamped with seconds since the epoch; for example, 1,000,000,000,000 ms
     * becomes 1,000,000,000. messageLength is not set here, unlike the header built for entering a
     * room.
     */
    private Header2 buildPacketHeader(int cmdType) {
        Header2 header = new Header2();
        header.commandId = cmdType;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.serialNumber = packetSequence++;
        return header;
    }

    private void handleRoomEvent(PacketBuffer packetBuffer) {
        FiveIntRecord fiveIntRecord = new FiveIntRecord();
        fiveIntRecord.parse(packetBuffer.data, Header2.blockSize);
        // Forwarded only when this room's peer is the sender or the receiver.
        if (fiveIntRecord.fromUserId == AVConfig.peerid || fiveIntRecord.toUserId == AVConfig.peerid)
            EventBus.getDefault().post(new PayloadEvent(1629, fiveIntRecord));
    }


    private void handlePkInit(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = decodePacket(packetBuffer);

        LogUtil.info("PK返回 : 收到新的 pk 初始化包 " + arrayPayload.label);
        PkInitInfo pkInitInfo = new Gson().fromJson(arrayPayload.label, PkInitInfo.class);

        // Forwarded only when this room's peer takes part in the PK.
        if (pkInitInfo.dwFUseridx == AVConfig.peerid
                || pkInitInfo.dwTUseridx == AVConfig.peerid) {
            EventBus.getDefault().post(new PayloadEvent(1631, pkInitInfo));
        }
    }
    /**
     * A payload is accepted only when data is present, count is positive and count fits in the
     * bytes after both headers. For example, with a 100-byte buffer and 40 bytes of headers, count
     * may be 1 to 60, so the arraycopy that follows can never read past the end of data.
     */
    private static boolean hasPayload(PacketBuffer packetBuffer, int count) {
        return packetBuffer.data != null && count > 0
                && count <= packetBuffer.data.length - Header2.blockSize - ArrayPayload.blockSize;
    }

    public static RoomBufferWorker getInstance() {
        return INSTANCE;
    }
    private byte[] buildEnterRoomPacket(int commendKey) {
        // Voice rooms are built by RoomPacketHandler; command 582 maps to one code and every other
        // command maps to the second.
        if (AVConfig.isVoiceRoom) {
            if (commendKey == 582)
                return RoomPacketHandler.getInstance().buildEnterRoomPacket(983041);
            else
                return RoomPacketHandler.getInstance().buildEnterRoomPacket(983065);
        }

        LogUtil.debug(TAG, "发送登陆房间包 commend： " + Integer.toHexString(commendKey));

        Header2 header = new Header2();
        BigStateRecord enterRoomInfo = new BigStateRecord();
        // The packet is exactly one header followed by one BigStateRecord, and messageLength is
        // set to that total.
        byte[] bytePacket = new byte[Header2.blockSize + BigStateRecord.blockSize];

        header.messageLength = bytePacket.length;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.serialNumber = packetSequence++;
        header.commandId = commendKey;

        // Each string is copied from offset 0 of its fixed field; the rest of the field keeps its
        // default bytes.
        System.arraycopy(userInfo.GetID().getBytes(), 0, enterRoomInfo.szName, 0, userInfo.GetID().length());// ID
        //密码
        System.arraycopy(userInfo.GetPassword().getBytes(), 0, enterRoomInfo.szInfo, 0
                , userInfo.GetPassword().length());

        //房间号
        String roomId = String.valueOf(AVConfig.m_nRoomID);
        String roomPassword = AVConfig.userInputPassword;
        System.arraycopy(roomId.getBytes(), 0, enterRoomInfo.szUser, 0, roomId.length());

        // The password itself is never logged, only a mask when it is present.
        LogUtil.debug(TAG, "房间密码 roomPassword： " + (TextUtils.isEmpty(roomPassword) ? "" : "******"));
        //房间密码
        if (roomPassword != null && roomPassword.length() > 0)
            System.arraycopy(roomPassword.getBytes(), 0, enterRoomInfo.szReserve, 0, roomPassword.length());

        //第一个参数 是否是私密房间 0不是 1是
        enterRoomInfo.count = AVConfig.isSecret ? 1 : 0;
        //第二个参数：peerID
        enterRoomInfo.flag = AVConfig.peerid;
        enterRoomInfo.ret = 7;
        //第四个参数：商城最后更新时间
        enterRoomInfo.time = AppStatus.yyShopCurrent;
        //第五个参数：用于记录APK版本
        ByteCodec.writeInt(AppStatus.versionCode, enterRoomInfo.szReason, 0);
        enterRoomInfo.type = 1;

        enterRoomInfo.code = AppStatus.PLATE_ID;

        enterRoomInfo.params[0] = 300;
        try {
            //渠道码
            enterRoomInfo.params[1] = Integer.parseInt(AppStatus.ChannelCode);
        } catch (NumberFormatException ignored) {
        }
        //用于标记语言
        enterRoomInfo.params[2] = Utility.languageType >4?3:Utility.languageType;

        String UniqueID = DeviceInfo.getSerialAndroidId(AppStatus.mContext);
        Log.i(TAG, "UniqueID: " + UniqueID);
        if (!EmptyUtils.isEmpty(UniqueID)) {
            //UniqueID最大长度限制为20个字符
            if (UniqueID.length() > 20) {
                UniqueID = UniqueID.substring(0, 20);
            }
            Log.i(TAG, "UniqueID: " + UniqueID);
            // szTag is replaced only when an id exists; otherwise it keeps its default.
            enterRoomInfo.szTag = UniqueID.getBytes();
        }

        enterRoomInfo.params[4] = AVConfig.engineType;
        // The header takes the first Header2.blockSize bytes and the body follows at that offset.
        System.arraycopy(header.serialize(), 0, bytePacket, 0, Header2.blockSize);
        System.arraycopy(enterRoomInfo.serialize(), 0, bytePacket, Header2.blockSize
                , BigStateRecord.blockSize);

        return bytePacket;
    }
    private void handleAnchorList(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        LogUtil.debug(TAG, "RTMP主播列表 nMessageLength = " + arrayPayload.count);
        int nMessageLength = arrayPayload.count;
        // Zero or negative lengths end the handler before the size check.
        if (nMessageLength <= 0) {
            LogUtil.info(TAG, "RTMP主播列表 nMessageLength <= 0");
            return;
        }
        if (!hasPayload(packetBuffer, nMessageLength)) {
            return;
        }

        byte myBuffer[] = new byte[nMessageLength];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize
                , myBuffer, 0, nMessageLength);
        try {
           // This buffer has no spare zero byte; trim() removes any zero padding and whitespace
           // before the emptiness check.
           String msg = new String(myBuffer, StandardCharsets.UTF_8).trim();
            if (!TextUtils.isEmpty(msg)) {
                LogUtil.debug(TAG, "RTMP主播主播列表 json=" + msg);
                JSONObject jsonObject = new JSONObject(msg);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                boolean isContainSelfIdName = false;

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = jsonArray.optJSONObject(i);
                        // A non-numeric or empty useridx throws, and the handler below drops the
                        // rest of the list. Anchors already added before that entry stay in
                        // roomInfo.
                        int useridx = Integer.valueOf(mJSONObject.optString("useridx"));
                        roomInfo.addAnchor(useridx);
                        // Finding the peer in the list triggers the gif handling and event 1136,
                        // and marks that the peer is present.
                        if (useridx == AVConfig.peerid) {
                            handleGifEvent(mJSONObject);
                            EventBus.getDefault().post(new ValueEvent(1136));
                            isContainSelfIdName = true;
                        }

                        RoomUserSimpleInfo simpleInfo = new RoomUserSimpleInfo(mJSONObject, true);
                        roomInfo.anchorUserInfos.put(useridx, simpleInfo);

                        LogUtil.debug(TAG, "receivePrivatePhoneInfoRTMP: " + simpleInfo.nLineType);
                        LogUtil.debug(TAG, "receivePrivatePhoneInfoRTMP: " + simpleInfo.nLineIdx);
                        // 连麦
                        if (simpleInfo.nLineType == 2 && useridx == AVConfig.peerid) {
                            EventBus.getDefault().post(new ArgsEvent(771
                                    , -1, new MicUserInfo(simpleInfo.nLineIdx, simpleInfo.nLineHead, simpleInfo.nsdk)));
                        }
                    }
                    LogUtil.debug(TAG + "-RTMP主播：" + roomInfo.anchorIDList.size());
                    // The count is posted only when at least one anchor is recorded.
                    if (EmptyUtils.isNotEmpty(roomInfo) && EmptyUtils.isNotEmpty(roomInfo.anchorIDList)) {
                        EventBus.getDefault().post(new PairEvent(1286, roomInfo.anchorIDList.size()));
                    }
                }

                // When the peer is missing from the list and the room is not live, the same 1138
                // event is posted as when the peer goes down.
                if (!isContainSelfIdName && !AVConfig.isLive) {
                    EventBus.getDefault().post(new ValueEvent(1138, 0, AVConfig.peerid));
                }
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }
}
