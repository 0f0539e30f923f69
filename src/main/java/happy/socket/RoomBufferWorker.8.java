package happy.socket;
import android.util.Base64;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.GuardBeanSocket;
import happy.entity.MicUserInfo;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.event.BaseEvent;
import happy.event.BroadcastEvent;
import happy.event.ValueEvent;
import happy.socket.PacketStructs.ByteBlobRecord;
import happy.socket.PacketStructs.ByteBlobRecord2;
import happy.socket.PacketStructs.FourIntRecord;
import happy.socket.PacketStructs.IntArray20Record;
import happy.socket.PacketStructs.IntBody;
import happy.socket.PacketStructs.IntBytesRecord;
import happy.socket.PacketStructs.IntsWithBytesRecord;
import happy.socket.PacketStructs.MixedRecord;
import happy.socket.PacketStructs.PacketHeader;
import happy.socket.PacketStructs.ThreeIntBlobRecord;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.Utility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds outgoing room packets and parses room replies. Every built packet is a PacketHeader
 * followed by one fixed-size record, plus a variable tail for some commands, and messageLength
 * always equals the full array length.
 */
public class RoomBufferWorker {
    private static final String TAG;
    public UserInfo userInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();//房间信息
    private int sequence = 0;
    public final Object lock = new Object();
    private boolean active = true;
    // 连麦用户列表
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<>());

    /**
     * 登陆信息包。 接收: 获取登陆房间返回包。
     */
    private void handleEnterRoomResponse(PacketBuffer buffer, int cmd) {
        LogUtil.info(TAG, "获取登陆房间返回包");
        // Replies are told apart only by their exact length. A MixedRecord-sized reply carries a
        // login result; a ByteBlobRecord2-sized reply is only checked for type 10. Replies of any
        // other length are ignored.
        if (buffer.getCapacity() == PacketHeader.HeadLen + MixedRecord.blockSize) {
            MixedRecord result = new MixedRecord();
            result.parse(buffer.data, PacketHeader.HeadLen);
            // Masking makes the result an unsigned 0..255, so a raw byte 0xFF arrives as 255.
            int loginResult = result.type & 255;
            LogUtil.info(TAG, "登入结果值nLoginResult==" + loginResult);
            BaseEvent event;
            switch (loginResult) {
                case -1:
                    break;
                case 0:
                case 1:
                    LogUtil.info(TAG, "登入成功");
                    // The flag bytes hold ASCII digits. Anything other than '0' (48) counts as
                    // set.
                    this.roomInfo.m_bAutoGetPhone = result.name[0] != 48;
                    this.roomInfo.m_bBlockSysInfo = result.name[1] != 48;
                    this.roomInfo.m_bCloseRoom = result.name[2] != 48;
                    this.roomInfo.m_bAllowVirtualCamera = result.name[3] != 48;
                    // Byte 4 combines two flags: '1' (49) hides both enter and leave notices, '3'
                    // (51) hides only enter notices and '2' (50) hides only leave notices.
                    this.roomInfo.m_bBlockEnterRoomInfo = result.name[4] == 49 || result.name[4] == 51;
                    this.roomInfo.m_bBlockLeaveRoomInfo = result.name[4] == 49 || result.name[4] == 50;
                    this.roomInfo.m_bAutoGetPrivatePhone = result.name[5] == 49;
                    this.roomInfo.m_nIsVipRoom = result.name[15];
                    this.roomInfo.m_bIsDice = result.params[0] == 1;//是否骰子
                    this.roomInfo.m_nRoomDiceNum = result.params[1];//房间骰子点数
                    this.roomInfo.m_nRoomDiceByte = result.params[2];//房间骰子分
                    this.roomInfo.m_nRoomChatGroupSetUp = result.params[4];//房间群聊
                    this.roomInfo.m_nMirrorRoomIdx = result.params[5];//镜像房间
                    this.roomInfo.m_nClientID = result.params[6];// 系统客户编号
                    this.roomInfo.m_nDepMasterId = result.params[7];//部门责任人
                    this.roomInfo.m_nDepMasterId2 = result.params[8];// 部门管理员
                    this.roomInfo.m_bAllowColorWord = result.params[9] == 1;//允许颜色字
                    this.roomInfo.m_nActRoom = result.params[10];//活动房间
                    this.roomInfo.m_nVideoType = result.params[11];
                    this.roomInfo.m_nSysBroadcast = result.params[15];//系统广播
                    this.roomInfo.m_nVisitorPrivate = result.params[16] == 1;//游客能否私聊
                    this.roomInfo.m_bIsNew = Integer.valueOf(result.nick[0]);
                    event = new ValueEvent(301, 1134);
                    // Subscribers learn whether this reply came with command 536871495. The
                    // login-success chat lines below are posted only for command -2147483104.
                    event.setObjArgs(new Object[]{Boolean.valueOf(536871495 == cmd)});
                    EventBus.getDefault().b(event);
                    if (cmd == -2147483104) {
                        postChatContent(new ChatContentReceived().setActionType(4627)
                                .setStringId(R.string.string_chat_login_success).setGift(false).build());
                        if (AVConfig.isSecret) {
                            this.postChatContent(new ChatContentReceived().setActionType(4627).setStringId(R.string.secret_enter_tip).setGift(false).build());
                        }
                    }
                    return;
                case 2:
                    LogUtil.error(TAG, "房间密码错误");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail2);
                    EventBus.getDefault().b(event);
                    return;
                case 5:
                case 15:
                    LogUtil.error(TAG, "该房间只有VIP可以进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail5);
                    EventBus.getDefault().b(event);
                    return;
                case 6:
                    LogUtil.error(TAG, "被列入房间黑名单，不能进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail6);
                    EventBus.getDefault().b(event);
                    return;
                // Where default sits in the switch does not change matching. Any unlisted result
                // ends here with the generic failure text.
                default:
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail);
                    EventBus.getDefault().b(event);
                    return;
                case 8:
                    LogUtil.error(TAG, "房间人满，不能进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail8);
                    EventBus.getDefault().b(event);
                    return;
                case 9:
                    LogUtil.error(TAG, "房间关闭不能进房间");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail9);
                    EventBus.getDefault().b(event);
                    return;
                case 10:
                    LogUtil.error(TAG, "账号在另一地点重复登录");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail10);
                    EventBus.getDefault().b(event);
                    // The on-hook flag is cleared only when AppStatus.setAttribute is non-null.
                    if (AppStatus.setAttribute != null && AppStatus.isOnHook)
                        AppStatus.isOnHook = false;
                    return;
                case 11:
                    LogUtil.error(TAG, "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail11);
                    EventBus.getDefault().b(event);
                    return;
                case 16:
                    LogUtil.error(TAG, "该房间只有大亨，主持以上级别可以进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail16);
                    EventBus.getDefault().b(event);
                    return;
                case 20:
                    LogUtil.error(TAG, "房间人数已达到上限，稍后再进");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail20);
                    EventBus.getDefault().b(event);
                    return;
                case 21:
                    LogUtil.error(TAG, "等级不够，努力升级，2级以后自由进出高级区");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail21);
                    EventBus.getDefault().b(event);
                    return;
                case 22:
                    LogUtil.error(TAG, "客户端版本太低");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail22);
                    EventBus.getDefault().b(event);
                    return;
                case 100:
                    LogUtil.error(TAG, "账号密码错误");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail100);
                    EventBus.getDefault().b(event);
                    return;
                // Result 255 and any result that breaks out of the switch fall through to the
                // check below. Only command 536871495 then builds packet 582.
                case 255:
                    break;
            }
            if (cmd == 536871495) {
                this.buildEnterRoomPacket(582);
            }
        } else {
            LogUtil.info(TAG, "普通登入...");
            if (buffer.getCapacity() == PacketHeader.HeadLen + ByteBlobRecord2.blockSize) {
                LogUtil.info(TAG, "登入...");
                ByteBlobRecord2 record = new ByteBlobRecord2();
                record.parse(buffer.data, PacketHeader.HeadLen, ByteBlobRecord2.blockSize);
                // Type 10 means the account logged in elsewhere. Other types in this short reply
                // are dropped.
                if (record.type == 10) {
                    LogUtil.info(TAG, "在别处登入");
                    postEvent(301, 1153);
                }
            }
        }
    }

    public byte[] buildCreateLivingPacket(String url) {
        LogUtil.info(TAG, "url = " + url);
        int length = PacketHeader.HeadLen + IntBytesRecord.blockSize;
        byte[] packet = new byte[length];
        PacketHeader head = new PacketHeader();
        head.commandId = 131094;
        // Header time is Unix seconds narrowed to int. The same pattern is used by every builder
        // here.
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = length;
        IntBytesRecord record = new IntBytesRecord();
        record.id = this.userInfo.getIntID();
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        int dataLen = bytes.length;
        LogUtil.info(TAG, "dataLen = " + dataLen);
        LogUtil.info(TAG, "struct.szReserver.length = " + record.payload.length);
        // The URL's UTF-8 bytes are cut to the fixed payload size. The cut is byte-wise, so a
        // multi-byte character at the limit can be split. Shorter URLs leave the rest of the
        // payload as zeros.
        dataLen = dataLen > record.payload.length ? record.payload.length : dataLen;
        System.arraycopy(bytes, 0, record.payload, 0, dataLen);
        String url1 = new String(bytes, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "createLiving  url1 = " + url1);
        // This decodes the whole payload, trailing zeros included, and is used only for logging.
        String url2 = new String(record.payload, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "createLiving  url2 = " + url2);
        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, IntBytesRecord.blockSize);
        return packet;
    }

    //发送聊天信息包
    private byte[] buildMessagePacket(SessionState font, String text) {
        // Voice rooms use the native packet format, and none of the JSON below is built.
        if (AVConfig.isVoiceRoom) {
            return NativeBridge.getInstance().buildTrumpetPacket(font, text);
        }
        JSONObject json = new JSONObject();

        try {
            // Base64 flag 2 is Android's NO_WRAP, so no line breaks are inserted. getBytes() here
            // uses the platform default charset, not the explicit UTF-8 used for the packet body.
            json.put("Fr", Base64.encodeToString(font.description.getBytes(), 2));
            json.put("Fa", "");
            json.put("PW", font.errorMessage);
            json.put("B", "" + (font.loading ? 1 : 0));
            json.put("I", "" + (font.visible ? 1 : 0));
            json.put("U", "" + (font.selected ? 1 : 0));
            json.put("FC", "0");
            json.put("TxColor", String.valueOf(font.pageIndex));
            json.put("Tx", Base64.encodeToString(text.getBytes(), 2));
            json.put("Rd", font.previewUrl);
            json.put("To", Base64.encodeToString(font.caption.getBytes(), 2));
            json.put("CF", String.valueOf(font.remaining));
            json.put("CT", String.valueOf(font.delay));
            json.put("Ft", font.label);
            json.put("Fs", String.valueOf(font.retries));
            json.put("Rt", "" + (font.enabled ? 1 : 0));
            json.put("PFID", "1");
            // FID repeats the value already sent as CF.
            json.put("FID", String.valueOf(font.remaining));
            json.put("ER", "0");
            json.put("Mo", "1");
            json.put("LH", String.valueOf(font.status));
            json.put("LJ", String.valueOf(font.level));
            json.put("NH", Base64.encodeToString(font.title.getBytes(), 2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sSendData = json.toString();
        Calendar calendar = Calendar.getInstance();
        byte[] data = sSendData.getBytes(StandardCharsets.UTF_8);
        int dataLength = data.length;
        // Example: a 300-byte JSON body gives HeadLen + ByteBlobRecord.blockSize + 300.
        // record.size carries the 300 so the receiver can find the end of the body.
        int length = PacketHeader.HeadLen + ByteBlobRecord.blockSize + dataLength;
        byte[] packet = new byte[length];
        PacketHeader head = new PacketHeader();
        head.commandId = 168198;
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        ByteBlobRecord record = new ByteBlobRecord();
        record.type = 1;
        record.size = data.length;
        String delayText = String.valueOf(font.delay);
        // The delay text goes into the record only when it is shorter than 20 characters.
        // Otherwise the record keeps its default data.
        if (delayText.length() < 20) {
            record.data = delayText.getBytes();
        }
        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, ByteBlobRecord.blockSize);
        // These are the same bytes as data, encoded again. dataLength therefore matches what is
        // copied.
        System.arraycopy(sSendData.getBytes(StandardCharsets.UTF_8), 0, packet,
                PacketHeader.HeadLen + ByteBlobRecord.blockSize, dataLength);
        return packet;
    }

    /**
     * 发送聊天信息包。
     */
    public byte[] buildSendMessagePacket(SessionState font, String text, boolean isVoice) {
        // Voice rooms delegate to the native builder, which also receives isVoice.
        if (AVConfig.isVoiceRoom) {
            return NativeBridge.getInstance().buildChatMessagePacket(font, text, isVoice);
        }
        JSONObject json = new JSONObject();

        try {
            LogUtil.info(TAG, "sendMessage tFont.sFromUser:" + font.description);
            json.put("Fr", Base64.encodeToString(font.description.getBytes(), 2));
            json.put("Fa", font.errorMessage);
            json.put("B", "" + (font.loading ? 1 : 0));
            json.put("I", "" + (font.visible ? 1 : 0));
            json.put("U", "" + (font.selected ? 1 : 0));
            json.put("FC", "0");
            json.put("TxColor", String.valueOf(font.pageIndex));
            json.put("Tx", Base64.encodeToString(text.getBytes(), 2));
            // parseInt throws NumberFormatException when previewUrl is null or not numeric. That
            // exception is not caught here, so it escapes the method. TP is filled only when the
            // value is exactly 10.
            json.put("TP", Integer.parseInt(font.previewUrl) == 10 ? font.previewUrl : "");
            json.put("To", Base64.encodeToString(font.caption.getBytes(), 2));
            json.put("CF", String.valueOf(font.remaining));
            json.put("CT", String.valueOf(font.delay));
            json.put("Ft", font.label);
            json.put("Fs", String.valueOf(font.retries));
            json.put("Rp", "" + (font.enabled ? 1 : 0));
            json.put("nHide", "" + (font.finished ? 1 : 0));
            // HaveIdent is the guard type of the sender found by the remaining value, or "0" when
            // no guard entry exists.
            GuardBeanSocket find = Utility.findGuardBean(font.remaining);
            if (!EmptyUtils.isEmpty(find)) {
                json.put("HaveIdent", String.valueOf(find.nGuardType));
            } else {
                json.put("HaveIdent", String.valueOf(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sSendData = json.toString();
        LogUtil.info(TAG, "sendMessage sSendData:" + sSendData);
        Calendar calendar = Calendar.getInstance();
        byte[] data = sSendData.getBytes(StandardCharsets.UTF_8);
        int dataLength = data.length;
        int length = PacketHeader.HeadLen + ByteBlobRecord.blockSize + dataLength;
        byte[] packet = new byte[length];
        PacketHeader head = new PacketHeader();
        head.commandId = 4665;
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        ByteBlobRecord record = new ByteBlobRecord();
        // The record type marks a voice message (1) versus text (0). The message-packet builder
        // above always sends 1.
        if (isVoice) {
            record.type = 1;
        } else {
            record.type = 0;
        }
        record.size = data.length;
        String delayText = String.valueOf(font.delay);
        if (delayText.length() < 20) {
            record.data = delayText.getBytes();
        }

        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, ByteBlobRecord.blockSize);
        System.arraycopy(sSendData.getBytes(StandardCharsets.UTF_8), 0, packet,
                PacketHeader.HeadLen + ByteBlobRecord.blockSize, dataLength);
        return packet;
    }

    /**
     * 发送背包礼物包。
     */
    private byte[] buildGiftPacket(int param, int type, int index, int level) {
        LogUtil.log("发送背包礼物");
        // Voice rooms use the native bag packet, so the sequence counter is not advanced on that
        // path.
        if (AVConfig.isVoiceRoom) {
            return NativeBridge.getInstance().buildBagCallbackPacket(param, type, index, level);
        }
        Calendar calendar = Calendar.getInstance();
        int length = PacketHeader.HeadLen + IntArray20Record.blockSize;
        PacketHeader head = new PacketHeader();
        head.commandId = -1861119406;//发送礼物
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        // Only gift packets in this class take and advance the serial number. Repeated sends get
        // 0, 1, 2, and so on.
        head.serialNumber = this.sequence++;
        IntArray20Record record = new IntArray20Record();
        record.nType = type;
        record.nIndex = index;
        record.nLevel = level;
        record.nCode = Integer.valueOf(userInfo.GetID());
        // Always sends a count of one gift.
        record.nTime = 1;// 个数
        record.params[0] = param;
        byte[] packet = new byte[length];
        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, IntArray20Record.blockSize);
        return packet;
    }

    /**
     * @param buffer 接收包数据
     */
    public void onPeerEvent(PacketBuffer buffer) {
        IntBody body = new IntBody();
        // The body is read straight after the header with no length check, so the buffer must hold
        // at least HeadLen + IntBody.blockSize bytes.
        body.parse(buffer.data, PacketHeader.HeadLen, IntBody.blockSize);
        if (body.kind == AVConfig.peerid) {
            // A peer event whose target is this user's own id is ignored rather than broadcast.
            if (AVConfig.peerid == AVConfig.m_nUserID)
                return;
            EventBus.getDefault().b(new BroadcastEvent(1277, (body.id)));
        }
    }

    public byte[] buildEncodedMessagePacket(int width, int height, int flags, String text, int kind) {
        // The text is sent as NO_WRAP Base64 bytes inside the fixed-size record.
        byte[] encoded = Base64.encode(text.getBytes(), 2);
        int length = PacketHeader.HeadLen + IntsWithBytesRecord.blockSize;
        byte[] packet = new byte[length];
        PacketHeader head = new PacketHeader();
        head.commandId = 1651746;
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = length;
        IntsWithBytesRecord record = new IntsWithBytesRecord();
        record.width = width;
        record.height = height;
        record.flags = flags;
        record.payload = encoded;
        record.kind = kind;
        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, IntsWithBytesRecord.blockSize);
        return packet;
    }

    /**
     * 发送礼物失败的消息提示
     */
    public void handleSendGiftFailure(int retVal) {
        LogUtil.info(TAG, "doSendGiftFail nRetVal : " + retVal);
        // -1 refreshes the room instead of showing a message. -2 and every unlisted code keep the
        // generic failure text. 10000 means gift display is closed, not an error code.
        if (retVal != -1) {
            int messageRes = R.string.room_send_gift_fail;
            if (retVal != -2) {
                if (retVal != -3) {
                    if (retVal == -4) {
                        messageRes = R.string.room_send_gift_noligin;
                    } else if (retVal == -6) {
                        messageRes = R.string.room_send_toup;
                    } else if (retVal == -7) {
                        messageRes = R.string.room_send_no_gift;
                    } else if (retVal == -10) {
                        messageRes = R.string.send_fail_guard;
                    } else if (retVal == 10000) {
                        LogUtil.info(TAG, "关闭了礼物显示");
                        messageRes = R.string.room_send_gift_close;
                    } else if (retVal == -11) {
                        LogUtil.info(TAG, "");
                        messageRes = R.string.gift_send_fail11;
                    }
                } else {
                    messageRes = R.string.room_send_gift_noperson;
                }
            }
            this.showMessageRes(messageRes);
        } else {
            this.notifyRoomUpdate();
        }
    }

    public byte[] buildLookUserNetInfoPacket(String text, int second, int third, int flag) {
        LogUtil.info(TAG, "sendLookUserNetInfo " + text);
        byte[] bytes = null;
        try {
            // The text is sent as GB2312, not UTF-8. If that charset is missing, the method
            // returns null and callers must handle it.
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            LogUtil.exception(e);
        }
        if (bytes == null) {
            return null;
        } else {
            int dataLength = bytes.length;
            int length = PacketHeader.HeadLen + FourIntRecord.blockSize + dataLength;
            byte[] packet = new byte[length];
            PacketHeader head = new PacketHeader();
            head.commandId = 34669160;
            head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
            head.messageLength = length;
            FourIntRecord record = new FourIntRecord();
            // Any non-zero flag is normalised to 1.
            if (flag == 0) {
                record.first = 0;
            } else {
                record.first = 1;
            }

            record.second = second;
            record.third = third;
            // The fourth field carries the byte length of the GB2312 tail that follows the record.
            record.fourth = dataLength;
            System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
            System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, FourIntRecord.blockSize);
            System.arraycopy(bytes, 0, packet, PacketHeader.HeadLen + FourIntRecord.blockSize, dataLength);
            return packet;
        }
    }

    /**
     * Same layout as the net-info lookup but with a different command, and the first field is
     * always 1.
     */
    private byte[] buildLookUserPacket(String text, int second, int third) {
        byte[] bytes = null;

        try {
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            LogUtil.exception(e);
        }

        if (bytes == null) {
            return null;
        } else {
            int dataLength = bytes.length;
            int length = PacketHeader.HeadLen + FourIntRecord.blockSize + dataLength;
            byte[] packet = new byte[length];
            PacketHeader head = new PacketHeader();
            head.commandId = 34706021;
            head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
            head.messageLength = length;
            FourIntRecord record = new FourIntRecord();
            record.first = 1;
            record.second = second;
            record.third = third;
            record.fourth = dataLength;
            System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
            System.arraycopy(record.serialize(), 0, packet, PacketHeader.HeadLen, FourIntRecord.blockSize);
            System.arraycopy(bytes, 0, packet, PacketHeader.HeadLen + FourIntRecord.blockSize, dataLength);
            return packet;
        }
    }

    /**
     * 上麦/下麦
     */
    private byte[] buildMicOpPacket(int id, boolean on) {
        if (AVConfig.isVoiceRoom) {
            // The native path uses its own pair of command ids for mic on and off.
            return NativeBridge.getInstance().buildChatPacket(on ? 983094 : 983095, id);
        }
        int byteLength = PacketHeader.HeadLen + ThreeIntBlobRecord.blockSize;
        byte[] packet = new byte[byteLength];
        PacketHeader head = new PacketHeader();
        // 1573 puts the user on the mic and 1574 takes them off. Only adminId is set, so the rest
        // of the record keeps its defaults.
        head.commandId = (on ? 1573 : 1574);
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = byteLength;

        ThreeIntBlobRecord data = new ThreeIntBlobRecord();
        data.adminId = id;

        System.arraycopy(head.serialize(), 0, packet, 0, PacketHeader.HeadLen);
        System.arraycopy(data.serialize(), 0, packet, PacketHeader.HeadLen, ThreeIntBlobRecord.blockSize);

        return packet;
    }

}
