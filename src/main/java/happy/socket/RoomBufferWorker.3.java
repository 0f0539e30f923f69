package happy.socket;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.ColorEgg;
import happy.entity.GiftItemEntity;
import happy.entity.GuardBeanSocket;
import happy.entity.MicUserInfo;
import happy.entity.RedPacketInfo;
import happy.entity.RedRobResultInfo;
import happy.entity.RoomInfo;
import happy.entity.SimpleGiftInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.BaseEvent;
import happy.event.BroadcastEvent;
import happy.event.CodedEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.RefreshEvent;
import happy.event.SimpleEvent2;
import happy.event.TargetEvent;
import happy.event.ValueEvent;
import happy.socket.ByteCodec.ArrayPayload;
import happy.socket.ByteCodec.ByteBlobRecord;
import happy.socket.ByteCodec.IntHeaderRecord;
import happy.socket.ByteCodec.IntsWithBytesRecord;
import happy.socket.ByteCodec.LargeAudioBlock;
import happy.socket.ByteCodec.LongArrayRecord;
import happy.socket.ByteCodec.PairHeader;
import happy.socket.ByteCodec.PairWithBlob;
import happy.socket.ByteCodec.PopupDialogInfo;
import happy.socket.ByteCodec.TwoBlobHolder;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomBufferWorker {

    private static final String TAG = RoomBufferWorker.class.getSimpleName();

    /**
     * Voice rooms reuse the user query packet. Otherwise this sends a header-only packet with
     * command 0x225, whose length is the header size.
     */
    private byte[] buildLeaveRoomPacket() {
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildUserQueryPacket();
        } else {
            LogUtil.info(TAG, "退出房间包");
            Calendar calendar = Calendar.getInstance();
            ByteCodec.Header2 header = new ByteCodec.Header2();
            header.messageLength = ByteCodec.Header2.blockSize;
            header.commandId = 0x225;
            // Seconds since the epoch, truncated to int.
            header.time = (int) (calendar.getTimeInMillis() / 1000);
            // Post-increment: the first packet carries 0, and every call uses up one number.
            header.serialNumber = packetSequence++;

            byte[] leavePacket = new byte[ByteCodec.Header2.blockSize];
            System.arraycopy(header.serialize(), 0, leavePacket, 0, ByteCodec.Header2.blockSize);
            return leavePacket;
        }
    }

    private Timer timer;
    private TimerTask timerTask;
    private boolean timerStarted;

    public RoomInfo roomInfo = new RoomInfo();
    public UserInfo userInfo = new UserInfo();

    /**
     * Serial number for packets built here, starting at 0.
     */
    private int packetSequence = 0;

    /**
     * The first blob holds the leaving user's id. trim also strips the NUL padding of the
     * fixed-size field, because String.trim removes every char up to U+0020.
     */
    private void handleUserLeave(PacketBuffer buff) {
        TwoBlobHolder twoByteHolder = new TwoBlobHolder();
        twoByteHolder.parse(buff.data, ByteCodec.Header2.blockSize, TwoBlobHolder.blockSize);
        String userId = new String(twoByteHolder.first).trim();

        // The own user's leave skips the leave event and mic removal, but is still deleted from
        // roomInfo below.
        if (!userInfo.GetID().equals(userId)) {
            EventBus.getDefault().post(new TargetEvent(0x0467));
            removeMicUser(userId);
        }

        // User deletion holds the shared lock so it does not interleave with other code
        // synchronizing on it.
        synchronized (lock) {
            roomInfo.DeleteUser(userId);
        }
        // A non-numeric id makes Integer.valueOf throw. The catch logs it, so the leave finishes
        // either way.
        try {
            roomInfo.deleteAnchor(Integer.valueOf(userId));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
        }
    }

    /**
     * Public so other classes can guard roomInfo's user data with the same monitor.
     */
    public final Object lock = new Object();

    private void notifyRoomUpdate() {
        EventBus.getDefault().post(new ValueEvent(0x0661));
    }

    /**
     * Checks that count bytes starting at offset lie inside buff.data. It compares count with
     * length minus offset instead of adding offset and count, so the test cannot overflow int. For
     * example, with length 100 and offset 40, a count of 60 passes and 61 fails. Null data or a
     * negative offset or count also fails.
     */
    private static boolean fitsPayload(PacketBuffer buff, int offset, int count) {
        return buff.data != null && count >= 0 && offset >= 0 && offset <= buff.data.length
                && count <= buff.data.length - offset;
    }

    /**
     * Only an exact-size packet is accepted. Flags 1/5 set cash, 2/6 set score, 4/7 set both, and
     * any other flag changes nothing.
     */
    private void handleCashRefresh(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + LongArrayRecord.blockSize)
            return;

        LogUtil.info(TAG + " 刷新币包", "" + buff.getCapacity());
        LongArrayRecord holder3 = new LongArrayRecord();
        holder3.parse(buff.data, ByteCodec.Header2.blockSize, LongArrayRecord.blockSize);
        LogUtil.info(TAG, "刷新币cash:" + holder3.second + ", " + holder3.third + ", " + holder3.first);
        long flag = holder3.first;
        if (flag == 1 || flag == 5) {
            userInfo.SetUserCash(holder3.second);
            UserInformation.getInstance().setCrystal(holder3.second);
        } else if (flag == 2 || flag == 6) {
            userInfo.setM_nUserScore(holder3.third);
        } else if (flag == 4 || flag == 7) {
            userInfo.SetUserCash(holder3.second);
            UserInformation.getInstance().setCrystal(holder3.second);
            userInfo.setM_nUserScore(holder3.third);
        }
        // Posted for every flag value, including unknown ones.
        EventBus.getDefault().post(new DataEvent(0x04D1));
    }


    /**
     * Schedules the mic timeout scan only once. Both timerStarted and the null timer check stop a
     * second schedule. The scan runs on the Timer thread, not on the caller's thread, which is why
     * micUserList is a synchronized list.
     */
    private void startMicTimeoutCheck() {
        if (timerStarted)
            return;

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // An empty or missing mic list stops the timer instead of leaving it idle.
                    if (EmptyUtils.isEmpty(micUserList)) {
                        stopTimer();
                    } else {
                        boolean needRefresh = false;

                        for (int index = 0; index < micUserList.size(); index++) {
                            MicUserInfo micUserInfo = micUserList.get(index);
                            long timeout = System.currentTimeMillis() - micUserInfo.stayTime;

                            // 180000 ms is 3 minutes since stayTime. Users at or past that are
                            // removed and announced with two events each.
                            if (timeout >= 180000L) {
                                micUserList.remove(micUserInfo);
                                // userId must be a decimal integer here, or parseInt throws on the
                                // timer thread.
                                int userID = Integer.parseInt(micUserInfo.userId);
                                EventBus.getDefault().post(new ExtendedEvent(100, 0x2110282, 2, userID));
                                EventBus.getDefault().post(new ArgsEvent(0x0300, 2, userID));
                                needRefresh = true;
                            }
                        }

                        // Posts a single refresh per scan, however many users were removed.
                        if (needRefresh) {
                            EventBus.getDefault().post(new ArgsEvent(0x2110281));
                        }
                    }
                }
            };

            // Both the first delay and the period are 6000 * 10 = 60000 ms, so the first check
            // happens one minute after start.
            timer.schedule(timerTask, 6000 * 10, 6000 * 10);

            timerStarted = true;
        }
    }


    /**
     * Color egg payload: count bytes of XML after the ArrayPayload block. count must be 1..100000
     * and fit inside the buffer.
     */
    private void handleColorEgg(PacketBuffer buff) {
        ArrayPayload holder4 = new ArrayPayload();
        holder4.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);

        if (holder4.count > 100000 || holder4.count <= 0) return;
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, holder4.count)) return;
        // The copy is one byte longer than count, so the text always ends with a zero byte.
        byte[] realData = new byte[holder4.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, holder4.count);
        ConfigReader xmlUtil = new ConfigReader();
        if (xmlUtil.load(realData)) {
            ColorEgg colorEggInfoShow = new ColorEgg();
            //load items name
            for (GiftItemEntity item :
                    AppStatus.allGiftList) {
                // The egg's name comes from matching the first word against the gift sIndex. With
                // no match, eggName stays unset.
                if (TextUtils.equals(item.sIndex, "" + holder4.words[0])) {
                    colorEggInfoShow.eggName = item.sItemname;
                    break;
                }
            }
            //load user name
            xmlUtil.selectTag("Info");
            boolean isMySelfOpen = false;
            // Only the first Info element is read for the opener.
            if (xmlUtil.nextElement(false) != null) {
                String idx = xmlUtil.getAttribute("idx");
                if (!TextUtils.isEmpty(idx) && TextUtils.isDigitsOnly(idx)) {
                    colorEggInfoShow.userId = Integer.valueOf(idx);
                }
                String name = xmlUtil.getAttribute("name");
                if (!TextUtils.isEmpty(name)) {
                    colorEggInfoShow.userName = name;
                }
                String hide = xmlUtil.getAttribute("hide");
                if (!TextUtils.isEmpty(hide)) {
                    // Any non-empty hide value marks the opener hidden.
                    colorEggInfoShow.isHide = true;
                }
            }
            if (colorEggInfoShow.userId == UserInformation.getInstance().getUserId()) {
                isMySelfOpen = true;
            }
            //load item.s
            xmlUtil.selectTag("gif");
            while (xmlUtil.nextElement(false) != null) {
                String idx = xmlUtil.getAttribute("item");
                if (!TextUtils.isEmpty(idx) && TextUtils.isDigitsOnly(idx)) {
                    SimpleGiftInfo giftInfo = new SimpleGiftInfo();
                    GiftItemEntity checked = null;
                    for (GiftItemEntity item : AppStatus.allGiftList) {
                        if (TextUtils.equals(item.sIndex, idx)) {
                            checked = item;
                            break;
                        }
                    }
                    if (checked != null) {
                        giftInfo.idx = Integer.valueOf(idx);
                        giftInfo.name = checked.sItemname;
                        String num = xmlUtil.getAttribute("num");
                        // A gift joins the list only when its num attribute is all digits. Gifts
                        // whose index is not in allGiftList are skipped as well.
                        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
                            giftInfo.numer = Integer.valueOf(num);
                            colorEggInfoShow.gifts.add(giftInfo);
                        }
                        giftInfo.unit = checked.sUnitname;
                        // A gift count of at least 1,000,000 makes another user's egg public as
                        // well. Otherwise only eggs opened by this user are announced.
                        if (!isMySelfOpen && giftInfo.numer >= 1000000) {
                            isMySelfOpen = true;
                        }
                    }
                }
            }
            // Announces only when at least one gift survived parsing and the egg is either this
            // user's or held a gift of 1,000,000 or more.
            if (colorEggInfoShow.gifts.size() > 0 && isMySelfOpen) {
                LogUtil.info(TAG, "colorEggInfoShow " + colorEggInfoShow);
                String nameStr = colorEggInfoShow.userId == UserInformation.getInstance().getUserId() ? AppStatus.mContext.getString(R.string.lucky_award_you) : colorEggInfoShow.userName;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < colorEggInfoShow.gifts.size(); i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    SimpleGiftInfo gift = colorEggInfoShow.gifts.get(i);
                    // Each entry is the number followed by the unit, then the gift name. Entries
                    // are joined by ", ".
                    sb.append(gift.numer + gift.unit);
                    sb.append(gift.name);
                }
                String eggContent = AppStatus.mContext.getString(R.string.color_egg_send_msg,
                        nameStr, colorEggInfoShow.eggName, sb.toString());
                postChatContent(new ChatContentReceived()
                        .setActionType(0x1214)
                        .setContent(eggContent)
                        .setGift(true).build());
            }
        } else {
            LogUtil.info(TAG, "加载彩蛋XML Failed");
        }
    }

    /**
     * A payload longer than the ArrayPayload block carries a JSON guard list. Otherwise the
     * current list is cleared. The change event is posted in both cases.
     */
    private void handleGuardList(PacketBuffer buff) {
        ArrayPayload messageRecord = new ArrayPayload();
        if (buff.capacity > ByteCodec.Header2.blockSize + ArrayPayload.blockSize) {
            messageRecord.parse(buff.data, ByteCodec.Header2.blockSize, buff.capacity);
            if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, messageRecord.count))
                return;
            byte[] realData = new byte[messageRecord.count + 1];
            System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, messageRecord.count);
            String json = CommonUtil.cutAtNull(new String(realData, StandardCharsets.UTF_8));
            LogUtil.info(TAG, "守护json" + json);
            roomInfo.guardList = new Gson().fromJson(json, new TypeToken<List<GuardBeanSocket>>() {
            }.getType());
        } else {
            roomInfo.guardList.clear();
        }
        EventBus.getDefault().post(new SimpleEvent2(0x2002));
    }

    /**
     * Requires an exact-size packet. The header parse result is not kept.
     */
    private void handleRoomFlag(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + IntHeaderRecord.blockSize)
            return;

        new ByteCodec.Header2().parse(buff.data);
        IntHeaderRecord record = new IntHeaderRecord();
        record.parse(buff.data, ByteCodec.Header2.blockSize, IntHeaderRecord.blockSize);
        EventBus.getDefault().post(new TargetEvent(0x0511, record.value));
    }

    private void handleSimpleNotice(PacketBuffer buff) {
        buildEventPacket(new ExtendedEvent(100, 0x11111111));
    }

    /**
     * State 1 refreshes only when width equals this user's id. -1 triggers a room update, 0 shows
     * the failure text, and other states are ignored.
     */
    private void handleGiftResult(PacketBuffer buff) {
        IntsWithBytesRecord intsByteRecord = new IntsWithBytesRecord();
        intsByteRecord.parse(buff.data, ByteCodec.Header2.blockSize);

        int state = intsByteRecord.id;
        if (state == 1) {
            if (intsByteRecord.width == userInfo.getIntID()) {
                requestRefresh();
            }
        } else if (state == -1) {
            notifyRoomUpdate();
        } else if (state == 0) {
            showMessageRes(R.string.room_send_gift_fail);
        }
    }

    private void handlePkGiftAdd(PacketBuffer buff) {
        Log.e(TAG, " pk礼物添加");
        PairHeader header = new PairHeader();
        header.parse(buff.data, ByteCodec.Header2.blockSize);
        // Stickers for any anchor other than the current peer are ignored.
        if (header.first == AVConfig.peerid) {
            LogUtil.debug(TAG, " 当前主播 " + header.first + " 添加贴纸 " + header.second);
            EventBus.getDefault().post(new BroadcastEvent(0x0601, header.second));
        }

    }

    /**
     * The JSON body must be 1..100000 bytes and fit the buffer. Names and Adv are Base64 without
     * line wrapping. A bad decode or bad JSON is swallowed and nothing is posted.
     */
    private void handleSpecialGiftJson(PacketBuffer buff) {
        ArrayPayload msgabout = new ArrayPayload();
        msgabout.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);

        if (msgabout.count > 100000 || msgabout.count <= 0)
            return;
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, msgabout.count))
            return;

        byte[] realData = new byte[msgabout.count + 1];

        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, msgabout.count);

        try {
            String json = CommonUtil.cutAtNull(new String(realData, "UTF-8"));
            JSONObject obj = new JSONObject(json);
            GiftItem giftItem = new GiftItem();
            giftItem.fromUserName = new String(Base64.decode(obj.optString("FUserName"), Base64.NO_WRAP));
            giftItem.fromUserPhoto = obj.optString("szFHead");
            giftItem.fromUserId = obj.optInt("nFIdx");
            giftItem.toUserPhoto = obj.optString("szFHead");
            giftItem.toUserName = new String(Base64.decode(obj.optString("TUserName"), Base64.NO_WRAP));
            giftItem.toUserId = obj.optInt("nTIdx");
            giftItem.memo = new String(Base64.decode(obj.optString("Adv"), Base64.NO_WRAP));
            // The item index is fixed at 600 for every special gift.
            giftItem.itemIndex = 600;
            giftItem.itemNum = obj.optInt("itemnum");
            giftItem.hidden = false;
            EventBus.getDefault().post(new DataEvent(0x0522, giftItem));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void handlePkStickerClear(PacketBuffer buff) {
        PairWithBlob record = new PairWithBlob();
        record.parse(buff.data, ByteCodec.Header2.blockSize);

        Log.e(TAG, " pk贴纸清除socket" + record.first + "  " + record.second + "  " + AVConfig.peerid);
        // Acts only for the current peer. first 0 posts true with the Base64-decoded JSON from the
        // blob, first 1 posts false, and any other value posts nothing.
        if (record.second == AVConfig.peerid) {
            BaseEvent event = new BroadcastEvent(0x0602);
            if (record.first == 0) {
                String json = new String(Base64.decode(CommonUtil.cutAtNull(record.blob), Base64.NO_WRAP));
                event.setObjArgs(new Object[]{true, json});
                EventBus.getDefault().post(event);
            } else if (record.first == 1) {
                BaseEvent event2 = new BroadcastEvent(0x0602);
                event2.setObjArgs(new Object[]{false});
                EventBus.getDefault().post(event2);
            }
        }
    }

    /**
     * Requires an exact-size packet. Type 1 carries a JSON body, and every other type goes to
     * showTrumpetTip with true.
     */
    private void handleChatMessage(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize)
            return;
        ByteBlobRecord messageRecord = new ByteBlobRecord();
        messageRecord.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);
        String nickName = new String(messageRecord.name);
        byte status = messageRecord.type;
        if (status == 1) {
            if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, messageRecord.value))
                return;
            byte[] realData = new byte[messageRecord.value + 1];
            System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, realData, 0, messageRecord.value);
            String source = new String(realData, StandardCharsets.UTF_8);
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SessionState sessionState = new SessionState();
            sessionState.description = new String(Base64.decode(jsonObj.optString("Fr"), Base64.NO_WRAP));
            // CF must be a decimal integer string, or Integer.valueOf throws.
            sessionState.remaining = Integer.valueOf(jsonObj.optString("CF"));
            sessionState.payload = new String(Base64.decode(jsonObj.optString("Tx"), Base64.NO_WRAP));
            sessionState.pageIndex = jsonObj.optInt("TxColor");
            postFloat(sessionState);
        } else {
            showTrumpetTip(nickName, status, true);
        }
    }

    private void receiveRedBagDetail(PacketBuffer buff) {
        // The list and nRedMax (boxed as Long) are posted under 0x3004 from the callback given to
        // handleResult.
        ArrayPayload uidRecord = decodePacket(buff);


        LogUtil.debug(TAG, "红包 收到红包领取详情" + uidRecord.words[0]);
        LogUtil.debug(TAG, "红包 收到红包领取详情" + uidRecord.label);
        try {
            final JSONObject json = new JSONObject(uidRecord.label);
            handleResult(json, () -> {
                String str = json.optString("data");
                long nRedMax = json.optLong("nRedMax");
                EventBus.getDefault().post(new CodedEvent(0x3004,
                        (new Gson()).fromJson(str, new TypeToken<List<RedRobResultInfo>>() {
                        }.getType()),
                        Long.valueOf(nRedMax)));
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Horn payload must be 1..100000 bytes and fit the buffer. Type 1 is JSON, and other types go
     * to showTrumpetTip with false.
     */
    private void handleHornMessage(PacketBuffer buff) {
        ByteBlobRecord blobHolder = new ByteBlobRecord();
        blobHolder.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);

        //消息过大直接返回
        if (blobHolder.value > 100000 || blobHolder.value <= 0)
            return;
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, blobHolder.value))
            return;

        byte[] realData = new byte[blobHolder.value + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, realData, 0, blobHolder.value);
        String nickName = new String(blobHolder.name);
        LogUtil.info(TAG,"***小喇叭类型：："+blobHolder.type);
        byte type = blobHolder.type;
        if (type == 1) {
            byte[] realDatas = new byte[blobHolder.value + 1];
            System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, realDatas, 0, blobHolder.value);
            String source = new String(realDatas, StandardCharsets.UTF_8);
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.info(TAG,"***小喇叭类型json "+jsonObj);
            SessionState sessionState = new SessionState();
            // An empty Fr, or one that fails to decode, gives an empty description with active set
            // to true. A decoded Fr sets active to false.
            if (TextUtils.isEmpty(jsonObj.optString("Fr"))) {
                sessionState.description = "";
                sessionState.active = true;
            } else {
                try {
                    // Base64.decode throws IllegalArgumentException on bad input, which lands in
                    // the catch below.
                    sessionState.description = new String(Base64.decode(jsonObj.optString("Fr"), Base64.NO_WRAP));
                    sessionState.active = false;
                } catch (Exception e) {
                    sessionState.description = "";
                    sessionState.active = true;
                }

            }
            sessionState.remaining = Integer.valueOf(jsonObj.optString("CF"));
            // PW takes priority over Fa when both are present.
            if (jsonObj.has("PW")) {
                sessionState.errorMessage = jsonObj.optString("PW");
            } else {
                sessionState.errorMessage = jsonObj.optString("Fa");
            }
            sessionState.previewUrl = jsonObj.optString("Rd");
            sessionState.payload = new String(Base64.decode(jsonObj.optString("Tx"), Base64.NO_WRAP));
            sessionState.level = Integer.valueOf(jsonObj.optString("LJ"));
            sessionState.title = new String(Base64.decode(jsonObj.optString("NH"), Base64.NO_WRAP));
            sessionState.pageIndex = jsonObj.optInt("TxColor");
            // The float is posted only when Mo is "1".
            if (jsonObj.optString("Mo") != null && jsonObj.optString("Mo").equals("1")) {
                if (jsonObj.optString("LH") != null) {
                    sessionState.status = jsonObj.optInt("LH");
                    postFloat(sessionState);
                }
            }
        } else {
            showTrumpetTip(nickName, type, false);
        }
    }

    // 收到 初始化抢红包
    private void receiveRedBagInit(PacketBuffer buff) {
        // The parsed list is posted under 0x3005, wrapped in a one-element Object array.
        ArrayPayload uidRecord = decodePacket(buff);


        LogUtil.debug(TAG, "红包 收到初始化抢红包" + uidRecord.label);
        try {
            final JSONObject json = new JSONObject(uidRecord.label);
            handleResult(json, () -> {
                String str = json.optString("data");
                EventBus.getDefault().post(new CodedEvent(0x3005,
                        new Object[]{(new Gson()).fromJson(str, new TypeToken<List<RedRobResultInfo>>() {
                        }.getType())}));
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleBannerType(PacketBuffer buff) {
        // Requires an exact-size packet. Only case 13 changes state, and the other cases just log.
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + LargeAudioBlock.blockSize)
            return;

        LargeAudioBlock blobHolder = new LargeAudioBlock();
        blobHolder.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);
        switch (blobHolder.x) {
            case 1:
            case 2:
                LogUtil.info(TAG, "弹窗" + "");
                break;
            case 4:
                LogUtil.info(TAG, "浮窗");
                break;
            case 6:
            case 7:
                LogUtil.info(TAG, "刷新个人信息");
                break;
            case 8:
                LogUtil.info(TAG, "小喇叭发来的系统广播");
                break;
            case 13:
                // y becomes the room voice state.
                roomInfo.m_RoomVoice.setState(blobHolder.y);
                break;
        }
    }

    /**
     * Notice text must be 1..100000 bytes and fit the buffer. Empty text posts nothing.
     */
    private void handleTextNotice(PacketBuffer buff) {
        ArrayPayload pauseHolder = new ArrayPayload();
        pauseHolder.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);

        //消息过大直接返回
        if (pauseHolder.count > 100000 || pauseHolder.count <= 0)
            return;
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, pauseHolder.count))
            return;
        byte[] realData = new byte[pauseHolder.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, pauseHolder.count);
        String msg = CommonUtil.cutAtNull(new String(realData, StandardCharsets.UTF_8));
        if (!TextUtils.isEmpty(msg)) {
            postChatContent(new ChatContentReceived()
                    .setActionType(0x1214)
                    .setContent(msg)
                    .setGift(false).build());
        }
    }

    private void receiveRedBagGrab(PacketBuffer buff) {
        ArrayPayload pauseHolder = decodePacket(buff);


        LogUtil.debug(TAG, "红包 收到抢红包" + pauseHolder.words[0]);
        LogUtil.debug(TAG, "红包 收到抢红包" + pauseHolder.label);
        // The label is mapped straight to RedRobResultInfo without JSON checks.
        RedRobResultInfo robResultInfo = new Gson().fromJson(pauseHolder.label, RedRobResultInfo.class);
        EventBus.getDefault().post(new CodedEvent(0x3002, robResultInfo));

    }

    private void receiveRedBagSend(PacketBuffer buff) {
        ArrayPayload pauseHolder = decodePacket(buff);
        LogUtil.debug(TAG, "红包收到红包" + pauseHolder.words);
        LogUtil.debug(TAG, "红包收到红包" + pauseHolder.label);
        try {
            final JSONObject json = new JSONObject(pauseHolder.label);
            // A reply without nRet counts as success (1).
            int nRet = 1;
            if (json.has("nRet")) {
                nRet = json.optInt("nRet");
            }
            if (nRet == 1) {
                // Success for a red packet in another anchor's room is dropped silently.
                if (json.optInt("zbidx") != AVConfig.peerid) {
                    return;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                // 128 is the transient modifier bit. Passing only this replaces Gson's default
                // exclusions, so transient fields are skipped but static fields are no longer
                // excluded.
                gsonBuilder.excludeFieldsWithModifiers(128);
                Gson gson = gsonBuilder.create();
                RedPacketInfo robResultInfo = gson.fromJson(pauseHolder.label, RedPacketInfo.class);
                EventBus.getDefault().post(new CodedEvent(0x3000, robResultInfo));
            } else if (nRet == -10) {
                showMessage("您的口令涉及到敏感词，请修改后再发");
            } else if (nRet == -1) {
                showMessage("币值不足");
                notifyRoomUpdate();
            } else {
                String error = json.optString("error");
                if (TextUtils.isEmpty(error)) {
                    showMessage("发送失败");
                } else {
                    showMessage(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the timeout timer thread removes entries.
     */
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<>());

    private void handleLinkMessage(PacketBuffer buff) {
        ArrayPayload userId = new ArrayPayload();
        userId.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, userId.count))
            return;
        byte[] realData = new byte[userId.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, userId.count);
        String result = new String(realData, StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(result))
            return;

        PopupDialogInfo popupDialogInfo = new PopupDialogInfo(result);
        if (!TextUtils.isEmpty(popupDialogInfo.url)) {
            // Appends the room id with "?" or "&", whichever fits. For example, with room 123,
            // "a/b" becomes "a/b?roomid=123" and "a?x=1" becomes "a?x=1&roomid=123".
            popupDialogInfo.url = popupDialogInfo.url.trim() + (popupDialogInfo.url.contains("?") ? "&" : "?") + "roomid=" + AVConfig.m_nRoomID;
        }
        // Type 1 opens a dialog, and any other type becomes a chat line with the url.
        if (popupDialogInfo.type == 1) {
            ValueEvent event = new ValueEvent(0x0533, popupDialogInfo.onOk, popupDialogInfo.content, popupDialogInfo.btnText, popupDialogInfo.url);
            EventBus.getDefault().post(event);
        } else {
            postChatContent(new ChatContentReceived()
                    .setActionType(0x1218)
                    .setContent(popupDialogInfo.content)
                    .setUrl(popupDialogInfo.url).build());
        }
    }


    /**
     * Logs the label and posts a refresh. The payload is not otherwise used.
     */
    private void handleTaskComplete(PacketBuffer buff) {
        ArrayPayload userId = decodePacket(buff);
        LogUtil.debug(TAG, "收到的任务 完成 " + userId.label);
        EventBus.getDefault().post(new RefreshEvent(0x20002));

    }

}
