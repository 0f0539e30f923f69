/*
 * Serves as the room socket codec and holds one shared instance of the room state. dispatchEvent
 * switches on a received Header2 command id and hands the PacketBuffer to one handler. The handler
 * checks the size against ByteCodec block sizes, decodes a fixed record, a length-prefixed JSON or
 * XML body, or a zlib body, then updates userInfo, anchorUserInfo, roomInfo or micUserList or
 * posts an EventBus event. buildOutgoingPacket works the other way: it turns an ExtendedEvent with
 * code 100 into bytes, either through RoomPacketHandler (the 983040 to 1048575 range and voice
 * rooms) or as a Header2 stamped with the time in seconds, followed by a record and any tail.
 * reset runs before leave-room and peer-id packets and clears room state. A Timer thread started
 * by link-mic requests prunes micUserList.
 */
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
import android.util.Log;
import happy.entity.KickUser;
import happy.entity.LargeGiftRunEntity;
import happy.entity.LuckyBean;
import happy.entity.PkInitInfo;
import happy.entity.PkReply;
import happy.entity.UserInformation;
import happy.event.PayloadEvent;
import happy.util.DeviceInfo;
import happy.util.Utility;
import java.util.Calendar;
import org.json.JSONArray;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import happy.entity.ColorEgg;
import happy.entity.GiftItemEntity;
import happy.entity.GuardBeanSocket;
import happy.entity.RedPacketInfo;
import happy.entity.RedRobResultInfo;
import happy.entity.SimpleGiftInfo;
import happy.event.BaseEvent;
import happy.event.BroadcastEvent;
import happy.event.CodedEvent;
import happy.event.ExtendedEvent;
import happy.event.RefreshEvent;
import happy.event.SimpleEvent2;
import happy.entity.ShowSticker;
import happy.entity.Sticker;
import happy.entity.TtiaoInfo;
import happy.event.UpdateEvent;
import happy.ui.live.RoomChatAdapter;
import happy.util.FaceEmojiParser;
import happy.util.StringUtils2;
import java.io.UnsupportedEncodingException;
import happy.entity.RedResultInfo;
import happy.util.StringUtils;
import happy.view.redPackRain.RedPacketRainDialog;
import happy.entity.GuardSuccessInfo;
import happy.entity.FloatBean;
import happy.entity.RedInfo;
import happy.entity.SVGAConfigInfo;
import happy.event.ChatEvent;
import happy.util.BaseConfigNew;
import happy.entity.ForbiddenUser;
import happy.entity.SVGInfo;
import happy.entity.UserEffect;
import happy.socket.ByteCodec.ArrayPayload;
import happy.socket.ByteCodec.BigStateRecord;
import happy.socket.ByteCodec.BlobRecord;
import happy.socket.ByteCodec.ByteBlobRecord;
import happy.socket.ByteCodec.ByteBlobRecord2;
import happy.socket.ByteCodec.ConfigRecord;
import happy.socket.ByteCodec.ExtendedConfigRecord;
import happy.socket.ByteCodec.FiveIntRecord;
import happy.socket.ByteCodec.FourIntRecord;
import happy.socket.ByteCodec.FourLongRecord;
import happy.socket.ByteCodec.Header2;
import happy.socket.ByteCodec.HeaderNew;
import happy.socket.ByteCodec.IntArray20Record;
import happy.socket.ByteCodec.IntBytesRecord;
import happy.socket.ByteCodec.IntFromBytes;
import happy.socket.ByteCodec.IntHeaderRecord;
import happy.socket.ByteCodec.IntHolder;
import happy.socket.ByteCodec.IntLongIntLongRecord;
import happy.socket.ByteCodec.IntPairBlobRecord;
import happy.socket.ByteCodec.IntPairLong;
import happy.socket.ByteCodec.IntValueHolder;
import happy.socket.ByteCodec.IntsWithBytesRecord;
import happy.socket.ByteCodec.KickAllUserInfo;
import happy.socket.ByteCodec.LargeBlobRecord;
import happy.socket.ByteCodec.LargeBlobTailRecord;
import happy.socket.ByteCodec.LargeRecordBase;
import happy.socket.ByteCodec.LargeRecordExt;
import happy.socket.ByteCodec.LongArrayBlobRecord;
import happy.socket.ByteCodec.LongArrayRecord;
import happy.socket.ByteCodec.MixedRecord;
import happy.socket.ByteCodec.MultiKickRoomUserInfo;
import happy.socket.ByteCodec.PopupDialogInfo;
import happy.socket.ByteCodec.PrefixedPayload;
import happy.socket.ByteCodec.RedBagInfo;
import happy.socket.ByteCodec.RedBagInfoLite;
import happy.socket.ByteCodec.RoomSettingRecord;
import happy.socket.ByteCodec.SevenIntBlobRecord;
import happy.socket.ByteCodec.SingleIntRecord;
import happy.socket.ByteCodec.SixBlobRecord;
import happy.socket.ByteCodec.SparseIntPairRecord;
import happy.socket.ByteCodec.ThreeBlobRecord;
import happy.socket.ByteCodec.ThreeIntBlobRecord;
import happy.socket.ByteCodec.ThreeLongRecord;
import happy.socket.ByteCodec.TwoBlobHolder;
import happy.socket.ByteCodec.TwoBlobRecord;
import happy.socket.ByteCodec.TwoIntBlobRecord;
import happy.socket.ByteCodec.TwoIntRecord;
import happy.socket.ByteCodec.TwoLongRecord;

/**
 * 房间socket包解析
 * <p>
 * 处理服务端发来的socket数据和发送登录房间包,非面向用户
 * <p>
 * Turns room events into outgoing packet bytes and parses incoming packets into bus events. Most
 * incoming handlers act only on packets whose ids match AVConfig.peerid.
 * <p>
 * Builds outgoing room packets and parses room replies. Every built packet is a Header2
 * followed by one fixed-size record, plus a variable tail for some commands, and messageLength
 * always equals the full array length.
 */
public class RoomBufferWorker {
    private static final String TAG = "RoomBufferWorker";

    /**
     * Created when the class loads and returned by getInstance. The private constructor means
     * every caller shares this one set of room and user state.
     */
    private static final RoomBufferWorker INSTANCE = new RoomBufferWorker();

    /**
     * The local user's record. handleUserList swaps in a fresh object when the list holds the
     * local id, after carrying over ID, password, cash, score and box coins. Other handlers change
     * cash, score and levels on it in place, so code that keeps a reference may end up holding a
     * replaced object.
     */
    public UserInfo userInfo;
    /**
     * Holds the entry from the user list whose ID equals AVConfig.peerid. onUserEnter compares
     * against it by identity to choose the self-effect path, and reset clears it in place instead
     * of replacing it.
     */
    public UserInfo anchorUserInfo;
    /**
     * Receives the user map, anchor list, guard list and login flags from many handlers. reset
     * clears it.
     */
    public RoomInfo roomInfo;//房间信息
    /**
     * Held around roomInfo.AddRoomUser when a single entering user is added.
     * Public so other classes can guard roomInfo's user data with the same monitor.
     */
    // 设置加锁的对象
    public final Object lock = new Object();

    /**
     * Serial number for packets built here, starting at 0.
     * Shared by both packet builders and read-then-incremented without locking. It wraps to
     * negative after Integer.MAX_VALUE.
     */
    private int packetSequence = 0;
    /**
     * Lets handleUserList post the local user's entry tip and effects only once per room, even
     * when the server sends the list again. It is cleared after the first tip and set back to true
     * by reset.
     */
    private boolean active = true;

    /**
     * timer, timerTask and timerStarted belong to the link-mic timeout check. startMicTimeoutCheck
     * creates them once, and stopTimer cancels and nulls them so that a later request builds a
     * fresh pair.
     */
    private Timer timer;
    private TimerTask timerTask;
    private boolean timerStarted;

    /**
     * These are pending link-mic requests. MicUserInfo equality decides whether a request replaces
     * an existing entry or is added as new.
     * Synchronized because the timeout timer thread removes entries. Single calls are
     * synchronized, but iterating this list still needs a synchronized block on the list itself.
     */
    // 连麦用户列表
    public List<MicUserInfo> micUserList = Collections.synchronizedList(
            new ArrayList<MicUserInfo>());

    /**
     * Begins with empty user and room objects so that getUserInfo, getPeerInfo and getRoomInfo
     * have something to return before the first packet arrives.
     */
    private RoomBufferWorker() {
        userInfo = new UserInfo();
        anchorUserInfo = new UserInfo();
        roomInfo = new RoomInfo();
        packetSequence = 0;
    }

    /**
     * Layout: Header2, then an IntValueHolder holding the uncompressed body length, then a zlib body
     * filling the rest of the buffer. The inflated body is put back behind the original header and
     * length field, so handleUserList parses it as if it had never been compressed.
     */
    private void handleCompressedPacket(PacketBuffer buffer) {
        // The uncompressed length is read first because it is the only way to check that the
        // inflated body is complete.
        IntValueHolder tempDataInt = new IntValueHolder();
        tempDataInt.parse(buffer.data, Header2.blockSize, IntValueHolder.blockSize);

        int nMessageLength = tempDataInt.value;
        // Everything after the header and the length field is treated as the zlib body. For
        // example, a capacity of 600 gives 600 - Header2.blockSize - IntValueHolder.blockSize
        // compressed bytes.
        int nHandleSize = buffer.getCapacity() - Header2.blockSize - IntValueHolder.blockSize;

        // The body must be non-empty and must lie inside the array before it is copied. Otherwise
        // only an error is logged.
        if (nHandleSize > 0 && isLengthInBounds(buffer, Header2.blockSize + IntValueHolder.blockSize, nHandleSize)) {
            byte[] compressData = new byte[nHandleSize];

            System.arraycopy(buffer.data, Header2.blockSize + IntValueHolder.blockSize,
                    compressData, 0, nHandleSize);

            // ZlibCodec is expected to return an array here. The length comparison below rejects
            // any result that does not match the declared size.
            byte[] bodyData = ZlibCodec.decompress(compressData);
            // A body whose inflated size differs from the declared length is dropped without a
            // log, so a truncated stream does not reach the XML parser.
            if (bodyData.length == nMessageLength) {
                int realLength = Header2.blockSize + IntValueHolder.blockSize + bodyData.length;
                // realLength is the header plus the length field plus the inflated body. The
                // length field copied from the original packet then matches the body exactly,
                // which handleUserList checks.
                PacketBuffer packetBuffer = new PacketBuffer(realLength);
                System.arraycopy(buffer.data, 0, packetBuffer.data, 0,
                        Header2.blockSize + IntValueHolder.blockSize);
                System.arraycopy(bodyData, 0, packetBuffer.data,
                        Header2.blockSize + IntValueHolder.blockSize, bodyData.length);
                this.handleUserList(packetBuffer);
            }
        } else {
            LogUtil.error(TAG, "-------nHandleSize<0");
        }
    }

    /**
     * Checks that length bytes starting at offset lie inside buffer.data. Writing the test as
     * length <= data.length - offset keeps it free of the int overflow that offset + length could
     * reach. For example, data.length 100 with offset 20 accepts lengths 0 to 80, and an offset
     * beyond the array makes the right side negative and rejects every length.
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

        // The ThreeLongRecord starts right after the header. Its time field holds the host id, and
        // start and end carry the values that are forwarded.
        ThreeLongRecord threeLongRecord = new ThreeLongRecord();
        threeLongRecord.parse(buffer.data, Header2.blockSize,IntHeaderRecord.blockSize);

        LogUtil.info(TAG, "日魅力值更新 AVLoveLiness.hostID: " + threeLongRecord.time + " 魅力值：" + threeLongRecord.end);

        LogUtil.info(TAG, "peerID: " + AVConfig.peerid);

        // Only the current peer's update is posted. Event 1298 gets -1 in its first slot and start
        // and end in the other two. handleAnchorLoveLinessValue sends the same id with a value in
        // the first slot and -1 in the others, so a receiver can tell which fields are set.
        if (threeLongRecord.time == AVConfig.peerid) {
            TargetEvent event = new TargetEvent(1298, Long.valueOf(-1L),
                    Long.valueOf(threeLongRecord.start), Long.valueOf(threeLongRecord.end));
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Reads the full room user list: a length-prefixed XML body with one //RU/UI node per user.
     * Each node is merged into roomInfo, and the local and anchor records are refreshed on the
     * way. It is reached through handleCompressedPacket, which rebuilds this same layout after
     * inflating.
     */
    private void handleUserList(PacketBuffer packetBuffer) {
        IntValueHolder tempDataInt = new IntValueHolder();
        tempDataInt.parse(packetBuffer.data, Header2.blockSize, IntValueHolder.blockSize);

        int nMessageLength = tempDataInt.value;
        // The declared XML length must fit behind the header and length field before anything is
        // copied. A bad length only logs and returns.
        if (!isLengthInBounds(packetBuffer, Header2.blockSize + IntValueHolder.blockSize, nMessageLength)) {
            LogUtil.error(TAG, "handleUserList nMessageLength invalid");
            return;
        }
        // One byte more than the text is allocated, so a zero byte stays after the copied XML.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(packetBuffer.data, Header2.blockSize + IntValueHolder.blockSize,
                szContent, 0, nMessageLength);

        ConfigReader xml = new ConfigReader();
        if (!xml.load(szContent)) {
            LogUtil.error(TAG, "xml.load(szContent) Failed");
            return;
        }
        LogUtil.info(TAG, "用户列表");
        // A failed selection is only logged. The loop below still runs and simply finds no node.
        if (!xml.selectNodes("//RU/UI")) {
            LogUtil.error(TAG, "SelectNodeToList(//RU/UI) Failed");
        }

        // Set as soon as one node is read, so list-changed event 1127 is posted only when at least
        // one user was seen.
        boolean isNeedUpdateUserList = false;
        try {
            while (xml.nextNode(false) != null) {
                isNeedUpdateUserList = true;
                UserInfo tempUserInfo = CommonUtil.parseUserInfo(xml);
                LogUtil.info(TAG, "---userInfo---" + tempUserInfo);

                // Matches the node against the local id ignoring case, so ids that differ only in
                // letter case count as the same user.
                if (tempUserInfo.GetID().equalsIgnoreCase(userInfo.GetID())) {
                    // 如果是自己 保留原UserInfo信息
                    LogUtil.info(TAG, "---我自己---");
                    // The server's record becomes the local one, but the old ID, password, cash,
                    // score and box coins are copied into it first, so the balances and login
                    // details kept on the client survive the swap.
                    tempUserInfo.SetID(userInfo.GetID());
                    tempUserInfo.SetPassword(userInfo.GetPassword());
                    tempUserInfo.m_nUserCash = userInfo.m_nUserCash;
                    tempUserInfo.m_nUserScore = userInfo.m_nUserScore;
                    tempUserInfo.m_nUserTreasureBox = userInfo.m_nUserTreasureBox;

                    userInfo = tempUserInfo;

                    // A blank local name returns from the whole method. The remaining nodes, the
                    // AddRoomUser call for this node and event 1127 are all skipped.
                    String tname = userInfo.GetName().trim();
                    if (tname.equals("")) {
                        return;
                    }

                    // The entry tip runs only while active is set and only when the local user is
                    // not the peer, so the anchor does not greet itself.
                    if ((userInfo.getIntID() != AVConfig.peerid) && active) {
                        // Users below level 11 get event type 1 and the rest get 0.
                        // handleUserEnterRoom makes the same split with the test written the other
                        // way round.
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

                // A false result from AddRoomUser is only logged. The anchor record is picked up
                // only when the add succeeds.
                if (!roomInfo.AddRoomUser(tempUserInfo)) {
                    LogUtil.info(TAG, "用户列表添加用户出错");
                } else {
                    // The anchor is the node whose ID equals peerid written as text.
                    // anchorUserInfo then points at the same object that was added to roomInfo.
                    if (tempUserInfo.GetID().equalsIgnoreCase("" + AVConfig.peerid)) {
                        LogUtil.info(TAG, "获取主播信息");
                        LogUtil.info(TAG, "---anchorInfo---" + tempUserInfo);
                        anchorUserInfo = tempUserInfo;
                        onUserEnter(anchorUserInfo);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception thrown inside the loop stops the remaining nodes. Event 1127 is still
            // posted if an earlier node was read.
            ex.printStackTrace();
        }

        if (isNeedUpdateUserList) {
            EventBus.getDefault().post(new TargetEvent(1127));
        }
    }

    /**
     * Returns 0 after posting 1211 with the box-coin record. It returns -1 when the packet is not
     * exactly a header plus an IntFromBytes or when parsing throws. dispatchEvent ignores the
     * result.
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
            LogUtil.info(TAG, "更新宝箱币值异常");
        }
        return -1;
    }

    /**
     * 处理申请再连麦包
     */
    private void handleLinkMicPacket(PacketBuffer buffer) {
        // Only a packet of exactly a header plus one SevenIntBlobRecord is parsed. Any other size
        // is logged as a length problem and dropped.
        if (buffer.getCapacity() != Header2.blockSize + SevenIntBlobRecord.blockSize) {
            LogUtil.warn(TAG, "包体长度出现问题");
            return;
        }

        SevenIntBlobRecord request = new SevenIntBlobRecord();
        try {
            MicUserInfo micUserInfo = new MicUserInfo();
            request.parse(buffer.data, Header2.blockSize);
            LogUtil.debug("连麦包来自====>" + request.valueC);
            LogUtil.debug("连麦包发给====>" + request.valueB);
            // valueB is the anchor the request is for and valueC is the requester. Requests are
            // kept only while this client is live as the current peer, so viewers never build up a
            // request list.
            if (request.valueB != AVConfig.peerid || !AVConfig.isLive) {
                LogUtil.info(TAG, "不再当前房间，并且不是主播");
                return;
            }
            // The head image is plain text in textB, while the nickname in textA is Base64. It is
            // decoded and then cut at the first NUL, because the fixed field is zero padded.
            String sHead = CommonUtil.bytesToString(request.textB);
            LogUtil.warn("用户头像======>" + sHead);
            String nickName = CommonUtil.bytesToString(request.textA);
            String name = CommonUtil.cutAtNull(new String(Base64.decode(nickName, Base64.NO_WRAP)));
            micUserInfo.userId = request.valueC + "";
            // valueF is copied as the consumption level and valueE as the user level.
            micUserInfo.consumptionLevel = request.valueF;
            micUserInfo.userLevel = request.valueE;
            micUserInfo.userName = name;
            micUserInfo.userHead = sHead;
            // indexOf relies on MicUserInfo equality. A repeat request from a user already in the
            // list replaces that entry in place and posts no event.
            int index = micUserList.indexOf(micUserInfo);
            // stayTime is stamped before the entry is stored, so the 180-second limit in
            // startMicTimeoutCheck counts from the latest request, not the first.
            micUserInfo.stayTime = System.currentTimeMillis();
            if (index != -1) {
                micUserList.set(index, micUserInfo);
            } else {
                // Only a new request posts 34669185 and makes sure the timeout timer is running.
                micUserList.add(micUserInfo);
                EventBus.getDefault().post(new ArgsEvent(34669185));
                startMicTimeoutCheck();
            }
        } catch (Exception e) {
            LogUtil.warn("解包异常" + e.getMessage());
        }
    }

    /**
     * 抢红包加入红包事件
     *
     * @param buffer
     */
    private void handleGrabRedPacketResult(PacketBuffer buffer) {
        // Only a packet of exactly a header plus one RedBagInfo is parsed.
        if (buffer.getCapacity() != Header2.blockSize + RedBagInfo.blockSize) {
            return;
        }
        RedBagInfo bagInfo = new RedBagInfo();
        try {
            bagInfo.parse(buffer.data, Header2.blockSize);
            // Replies for other rooms' anchors are ignored. Here ret 1 means the grab succeeded,
            // and any other value shows one generic failure message.
            if (bagInfo.zbUserIdx != AVConfig.peerid) {
                return;
            }
            LogUtil.info(TAG, "抢红包红包nret: " + bagInfo.ret);
            if (bagInfo.ret != 1) {
                showMessageRes(R.string.get_red_fail);
            }
        } catch (Exception e) {
            LogUtil.warn("返回包解包错误===>" + e.getMessage());
        }
    }

    /**
     * 发送红包结果
     *
     * @param buffer
     */
    private void handleSendRedPacketResult(PacketBuffer buffer) {
        // Shares the RedBagInfo layout with the grab reply, but here the sender field decides who
        // sees the result.
        if (buffer.getCapacity() != Header2.blockSize + RedBagInfo.blockSize) {
            return;
        }
        RedBagInfo sendResult = new RedBagInfo();
        try {
            sendResult.parse(buffer.data, Header2.blockSize);
            // Only the local sender is told how the send went.
            if (sendResult.sendUserIdx != userInfo.getIntID()) {
                return;
            }
            LogUtil.info(TAG, "发送红包nret: " + sendResult.ret);
            if (sendResult.ret == 1) {
                return;
            }
            // Each of the ret values -3, -2, -1 and 0 has its own message. Any other value below
            // or above these leaves resId at 0, which is still handed to showMessageRes.
            int resId = 0;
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
            LogUtil.warn("返回包解包错误===>" + e.getMessage());
        }
    }

    /**
     * 用户进入房间
     *
     * @param buffer
     */
    private void handleUserEnterRoom(PacketBuffer buffer) {
        new Header2().parse(buffer.data);
        IntHolder lengthRecord = new IntHolder();
        // Layout: header, then an IntHolder with the XML length, then the XML of one user.
        lengthRecord.parse(buffer.data, Header2.blockSize, IntHolder.blockSize);

        int nMessageLength = lengthRecord.value;
        if (!isLengthInBounds(buffer, Header2.blockSize + IntHolder.blockSize, nMessageLength)) {
            return;
        }
        // One spare byte leaves a zero after the XML, as handleUserList does.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + IntHolder.blockSize,
                szContent, 0, nMessageLength);

        ConfigReader xml = new ConfigReader();
        if (!xml.load(szContent)) {
            return;
        }
        // A failed selection returns here. Unlike handleUserList, this method needs the node to
        // continue.
        if (!xml.selectNodes("//UI")) {
            LogUtil.error(TAG, "SelectNodeToList(//UI) Failed");
            return;
        }
        try {
            // Only the first //UI node is read, because the packet describes one entering user.
            if (xml.nextNode(false) != null) {
                UserInfo tempUserInfo = CommonUtil.parseUserInfo(xml);
                if (EmptyUtils.isEmpty(tempUserInfo)) {
                    return;
                }
                LogUtil.info(TAG, "用户进入房间 userInfo: " + tempUserInfo);
                // Added while holding lock so that code guarding roomInfo's user data with the
                // same monitor does not see the list mid-change. A failed add returns before any
                // tip or event.
                synchronized (this.lock) {
                    if (!roomInfo.AddRoomUser(tempUserInfo)) {
                        LogUtil.info(TAG, "addRoomUser()用户列表添加用户出错");
                        return;
                    }
                }
                // The tip, the entry effects and list event 1127 follow only for users whose host
                // index is the current peer. A user entered under another host only updates
                // roomInfo.
                if (tempUserInfo != null && tempUserInfo.getHostidx() > 0
                        && tempUserInfo.getHostidx() == AVConfig.peerid) {
                    // The chat entry gets a clone of the user rather than the object stored in
                    // roomInfo.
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
            LogUtil.info(TAG, "解析新进入房间用户异常");
        }
    }

    /**
     * 关注主播通知
     *
     * @param buffer
     */
    private void handleFollowAnchor(PacketBuffer buffer) {
        // The fixed ArrayPayload must be present before count is read. Then count has to be 1 to
        // 100000 and must fit in the buffer.
        if (buffer.getCapacity() < Header2.blockSize + ArrayPayload.blockSize) {
            return;
        }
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

        // The extra byte leaves a zero after the JSON text.
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);

        String json = new String(szContent, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "收到关注 = " + json);
        // Gson maps the follow notice straight into SocketAttentionData. F fields describe the
        // follower and T fields the followed user.
        SocketAttentionData attentionData = new Gson().fromJson(json, SocketAttentionData.class);
        // The tip shows only on the live anchor's client, only when the anchor is the one
        // followed, and only when the follower's id text is a key in the room's user map.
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
        // No size check is made. The TwoLongRecord is read straight after the header, and its
        // second value fills the first slot of 1298 with -1 in the other two, which is the reverse
        // of handleAnchorLoveLiness.
        TwoLongRecord valueRecord = new TwoLongRecord();
        valueRecord.parse(buffer.data, Header2.blockSize);
        TargetEvent event = new TargetEvent(1298, Long.valueOf(valueRecord.second),
                Long.valueOf(-1L), Long.valueOf(-1L));
        EventBus.getDefault().post(event);
    }

    private void handleSpareData(PacketBuffer buffer) {
        // The four longs are copied into SpareBean data1 to data4 in order and posted as 1274. The
        // packet size is not checked.
        FourLongRecord fourLongRecord = new FourLongRecord();
        fourLongRecord.parse(buffer.data, Header2.blockSize);

        SpareBean spareBean = new SpareBean();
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
        // Only a packet of exactly a header plus one IntArray20Record is parsed. Other sizes are
        // logged and dropped.
        if (buffer.getCapacity() != Header2.blockSize + IntArray20Record.blockSize) {
            LogUtil.info("包裹礼物赠送下发包", "包体长度出现问题");
            return;
        }

        IntArray20Record giftBag = new IntArray20Record();
        giftBag.parse(buffer.data, Header2.blockSize, IntArray20Record.blockSize);

        // The record is mapped by position, with every value sent as a string: nRet to ret, nType
        // to bagid, nLevel to num, nCode to fromid, nIndex to toid, nTime to type and params[0] to
        // index.
        JSONObject result = new JSONObject();
        try {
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
        // 1328 is posted even when a put threw, carrying whichever keys were set before the
        // exception.
        EventBus.getDefault().post(new DataEvent(1328, result.toString()));
        LogUtil.info("礼物包裹========>发送handler");
    }

    private void handleSendCoinResult(PacketBuffer buffer) {
        LogUtil.info(TAG, "buffer.GetBufferLen():" + buffer.getCapacity());
        // Only a packet of exactly a header plus one LargeBlobRecord is parsed.
        if (buffer.getCapacity() != Header2.blockSize + LargeBlobRecord.blockSize) {
            return;
        }
        Header2 header = new Header2();
        header.parse(buffer.data);

        LargeBlobRecord coinBody = new LargeBlobRecord();
        coinBody.parse(buffer.data, Header2.blockSize, LargeBlobRecord.blockSize);

        // first is the result code, second the item index, third the sender id and fourth the
        // sender's new coin total.
        int nRetVal = coinBody.first;
        LogUtil.info(TAG, "nRetVal:" + nRetVal);

        int nItemIndex = coinBody.second;
        LogUtil.info(TAG, "nItemIndex:" + nItemIndex);

        if (nRetVal == 1) {
            int nFromeUserID = coinBody.third;
            LogUtil.info(TAG, "nFromeUserID:" + nFromeUserID);
            if (nItemIndex >= 500) {
            }

            // A header serial of 10 ends the success path before any balance update.
            if (10 == header.serialNumber) {
                return;
            }

            int nCurrCoin = coinBody.fourth;
            // Only the local sender's cash is replaced with the new total. The local id is parsed
            // as an int for the comparison.
            if (nFromeUserID == Integer.valueOf(userInfo.GetID())) {
                userInfo.SetUserCash(nCurrCoin);
                LogUtil.info(TAG, "更新后的币值:" + userInfo.m_nUserCash);
            }
        } else if (nRetVal == -1) {
            // Result -1 posts 1633, the same event that notifyRoomUpdate posts. Any other result
            // except 1 shows send_fail.
            ValueEvent eventBus = new ValueEvent(1633);
            EventBus.getDefault().post(eventBus);

        } else if (nRetVal != 1) {
            showMessageRes(R.string.send_fail);
        }
    }

    private void handleRtmpMicOn(PacketBuffer buffer) {
        // count is read from the fixed ArrayPayload after the header, with no size check before
        // it. The two checks below guard the copy.
        ArrayPayload arrayPayload = new ArrayPayload();
        arrayPayload.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        LogUtil.info(TAG, "Rtmp主播开播上麦包返回 nMessageLength = " + arrayPayload.count);
        int nMessageLength = arrayPayload.count;
        if (nMessageLength <= 0) {
            LogUtil.warn(TAG, "RTMP主播开播上麦包 nMessageLength <= 0");
            return;
        }
        if (!isLengthInBounds(buffer, Header2.blockSize + ArrayPayload.blockSize, nMessageLength)) {
            LogUtil.warn(TAG, "RTMP主播开播上麦包 nMessageLength invalid");
            return;
        }
        // No extra byte here. trim removes any padding around the JSON before it is parsed.
        byte[] szContent = new byte[nMessageLength];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize,
                szContent, 0, nMessageLength);
        try {
            String json = new String(szContent, StandardCharsets.UTF_8).trim();
            if (!TextUtils.isEmpty(json)) {
                LogUtil.info(TAG, "Rtmp主播开播上麦包 json=" + json);
                JSONObject object = new JSONObject(json);
                RoomUserSimpleInfo userSimpleInfo = new RoomUserSimpleInfo(object, true);
                // Data about another anchor registers it and stores its RoomUserSimpleInfo under
                // its id. Then 1286 posts the new anchor count. Data about the current peer only
                // triggers its GIF effect through handleGifEvent.
                if (userSimpleInfo.uid != AVConfig.peerid) {
                    roomInfo.addAnchor(userSimpleInfo.uid);
                    roomInfo.anchorUserInfos.put(userSimpleInfo.uid, userSimpleInfo);
                    LogUtil.info(TAG, "Rtmp主播数量：" + roomInfo.m_nAnchorNum);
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
        // Uses the same bounds as the other JSON handlers: 1 to 100000 bytes, and they must fit
        // behind the header and ArrayPayload.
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
        byte[] szContent = new byte[nMessageLength + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, szContent, 0, nMessageLength);
        try {
            String json = new String(szContent, StandardCharsets.UTF_8);
            // cutAtNull drops the spare zero byte and anything after it before the text is logged
            // and parsed.
            json = CommonUtil.cutAtNull(json);
            LogUtil.warn(TAG, "取消管理员返回===" + json);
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
        // The packet must hold at least a full SixBlobRecord. Extra trailing bytes are allowed.
        if (buffer.getCapacity() < Header2.blockSize + SixBlobRecord.blockSize) {
            return;
        }

        SixBlobRecord msgBody = new SixBlobRecord();
        msgBody.parse(buffer.data, Header2.blockSize);

        // Only blob216 of the record becomes the system message text, shown with action type 4628.
        byte[] szInfo = msgBody.blob216;
        if (szInfo != null) {
            String sysMsg = CommonUtil.bytesToString(szInfo);
            LogUtil.info(TAG + " 系统消息", sysMsg);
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
    private void handleEventJson(PacketBuffer buffer) {
        // count is checked against 1 to 100000 and against the buffer before the JSON tail is
        // copied.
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
            // A parse failure is logged and the object stays null.
            object = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        // words[0] of the ArrayPayload travels with the JSON as the first value of 1140, so
        // receivers get the numeric field even when the JSON is null.
        EventBus.getDefault().post(new DataEvent(1140, Integer.valueOf(arrayPayload.words[0]), object));
    }

    private void handleGiftBigItem(PacketBuffer buffer) {
        LogUtil.info(TAG, "receiveGiftBigItem");

        // Only a packet of exactly a header plus one RoomSettingRecord is parsed.
        if (buffer.getCapacity() != Header2.blockSize + RoomSettingRecord.blockSize) {
            return;
        }

        Header2 packetHeader = new Header2();
        packetHeader.parse(buffer.data);

        RoomSettingRecord giftItem = new RoomSettingRecord();
        giftItem.parse(buffer.data, Header2.blockSize, RoomSettingRecord.blockSize);

        // The record fields are reused for this reply: nUserIdx holds the result, nType the
        // sender, nCash the receiver and nCount the new coin total.
        int nRet = giftItem.nUserIdx;
        int nFromID = giftItem.nType;
        int nToID = giftItem.nCash;
        int nCoin = giftItem.nCount;

        // On success the sender asks for a balance refresh, and its cash is set to nCoin at once.
        if (nRet == 1) {
            if (nFromID == Integer.valueOf(userInfo.GetID())) {
                requestRefresh();
                userInfo.SetUserCash(nCoin);

                // params[0] is the number of box coins won. It is added to the app-wide user
                // record and state event 3 is posted, so a zero or negative value changes nothing.
                if (giftItem.params[0] > 0) {
                    // 若有获得宝箱币，则增加宝箱币值
                    AppStatus.m_UserInfo.m_nUserTreasureBox += (long) giftItem.params[0];
                    postStateEvent();
                }
            }

            // The receiver's cash is also set to nCoin when it is the local user.
            if (nToID == Integer.valueOf(userInfo.GetID())) {
                userInfo.SetUserCash(nCoin);
            }
        } else {
            // 送礼错误处理
            handleSendGiftFailure(nRet);
        }
    }

    private void handleGiftBigItemUtf(PacketBuffer buffer) {
        LogUtil.info(TAG, "receiveGiftBigItemUTF");
        // count is read from the fixed ArrayPayload, then bounded to 1 to 100000 and to the
        // buffer.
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
            LogUtil.info(TAG, "json: " + json);

            JSONObject object = new JSONObject(json);

            // Fields missing from the JSON default to 0 or the empty string through optInt and
            // optString. zbidx goes into flags.
            GiftItem giftItem = new GiftItem();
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
            // Names arrive as Base64 and are decoded as UTF-8 only when present, so a missing name
            // stays as GiftItem created it.
            String szFromName = object.optString("szFromName");
            if (!TextUtils.isEmpty(szFromName)){
                byte[] bytes = Base642.decode(szFromName);
                giftItem.fromUserName = new String(bytes,StandardCharsets.UTF_8);
            }
            String szToName = object.optString("szToName");
            if (!TextUtils.isEmpty(szToName)){
                byte[] bytes = Base642.decode(szToName);
                giftItem.toUserName = new String(bytes,StandardCharsets.UTF_8);
            }
            // Posted as 1129 for each gift that parses.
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
        // Same layout as handleGiftBigItem: nUserIdx is the result and nType the sender.
        if (buffer.getCapacity() != Header2.blockSize + RoomSettingRecord.blockSize) {
            return;
        }
        RoomSettingRecord giftResult = new RoomSettingRecord();
        giftResult.parse(buffer.data, Header2.blockSize, RoomSettingRecord.blockSize);
        int nRet = giftResult.nUserIdx;
        int nFromID = giftResult.nType;
        // Success only triggers a refresh for the local sender. Any failure code goes to
        // handleSendGiftFailure for its message.
        if (nRet == 1) {
            if (nFromID == userInfo.getIntID()) {
                requestRefresh();
            }
        } else {
            handleSendGiftFailure(nRet);
        }
    }


    private void handleNormalGift(PacketBuffer packetBuffer) {//普通道具
        LogUtil.debug(TAG, "收到普通礼物");
        // Only a packet of exactly a header plus one ConfigRecord is parsed. In the reply, cmd is
        // the result code and flags the sender id.
        if (packetBuffer.getCapacity() != (Header2.blockSize + ConfigRecord.blockSize))
            return;

        ConfigRecord config = new ConfigRecord();

        config.parse(packetBuffer.data, Header2.blockSize, ConfigRecord.blockSize);

        int nRetVal = config.cmd;
        LogUtil.debug(TAG, "nRetVal==" + nRetVal);
        if (nRetVal == 1) {
            if (config.flags == userInfo.getIntID()) {
                // ext5 counts the box coins won by this gift. They are added to the app-wide
                // record and state event 3 tells listeners about it.
                if (config.ext5 > 0) {
                    LogUtil.debug("sang", "普通道具新增----宝箱数量 =>" + config.ext5);
                    AppStatus.m_UserInfo.m_nUserTreasureBox += config.ext5;
                    postStateEvent();
                }
            }
            // The local sender asks for a balance refresh whether or not box coins were won. Any
            // result other than 1 goes to handleSendGiftFailure.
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
        // hasPayload already rejects a count of 0 or below and one that overruns the buffer, so
        // the range test further down repeats these bounds.
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        // The spare byte leaves a zero after the JSON text.
        byte myBuffer[] = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize, myBuffer, 0, arrayPayload.count);


        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            GiftItem giftItem = null;
            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(result);
                LogUtil.verbose("礼物：", result);
                giftItem = new GiftItem();

                // Same mapping as handleGiftBigItemUtf plus nShowType. Base64 names are decoded as
                // UTF-8 only when present.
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
                // Posts 1128 with the gift, then state event 3.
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
        // Rejected unless count is 1 to 100000 and fits behind the header and ArrayPayload.
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);


        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {
            try {
                String msg = new String(myBuffer, "UTF-8");

                // cutAtNull removes the zero byte and anything after it, so the empty check sees
                // only real text.
                msg = CommonUtil.cutAtNull(msg);

                if (!TextUtils.isEmpty(msg)) {
                    JSONObject jSonObjSub = new JSONObject(msg);

                    // The float reuses SessionState fields: errorMessage carries HeadUrl,
                    // description carries UserName, and the title and text come from string
                    // resources.
                    SessionState sessionState = new SessionState();
                    sessionState.errorMessage = jSonObjSub.optString("HeadUrl");
                    sessionState.description = jSonObjSub.optString("UserName");
                    sessionState.remaining = jSonObjSub.optInt("touseridx");
                    sessionState.level = jSonObjSub.optInt("touseridx");
                    sessionState.status = 0;
                    sessionState.title = AppStatus.mContext.getString(R.string.official_message);
                    sessionState.status = 0;
                    sessionState.payload = AppStatus.mContext.getString(R.string.charm_congratulations);

                    // postFloat wraps the state in FloatBean type 1 and posts DataEvent 4.
                    postFloat(sessionState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void handlePkInvite(PacketBuffer packetBuffer) {
        // decodePacket copies the length-prefixed text into label, which Gson maps to PkReply.
        ArrayPayload arrayPayload = decodePacket(packetBuffer);

        LogUtil.info(" PK返回 :收到新的 pk邀请 包", "收到pk 邀请返回包 " + arrayPayload.label);

        PkReply pkReply = new Gson().fromJson(arrayPayload.label, PkReply.class);
        // The reply is posted as 1625 only when the current peer is the sender or the target.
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
                    // The body must be a JSON object with a data array of nItemIdx and nSendNum
                    // strings. getJSONArray throws when data is missing, and the catch then posts
                    // nothing.
                    JSONObject jsonObject = new JSONObject(msg);
                    GiftItem giftItem = new GiftItem();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Every entry writes into the same GiftItem, so the posted item holds the
                        // last entry's values. An empty array posts an item with default values.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            giftItem.itemIndex = Integer.parseInt(json.getString("nItemIdx"));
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
        // Only a packet of exactly a header plus one KickAllUserInfo is parsed.
        if (packetBuffer.getCapacity() != (Header2.blockSize + KickAllUserInfo.blockSize))
            return;

        KickAllUserInfo kickUserInfo = new KickAllUserInfo();
        kickUserInfo.parse(packetBuffer.data, Header2.blockSize, KickAllUserInfo.blockSize);

        try {
            // type 1 means the kick failed. Any other type fills a KickUser for showKickMessage.
            if (kickUserInfo.type == 1) {
                showMessageRes(R.string.kick_one_fail);
            } else {
                KickUser kickUser = new KickUser();
                kickUser.fromUserId = kickUserInfo.adminId;
                kickUser.toUserId = kickUserInfo.userId;
                // The reason and the target name are Base64 text in fixed, zero-padded byte
                // fields. The reason is trimmed and the name is cut with bytesToString before
                // decoding, the mirror of buildPrivateMessagePacket.
                String reason = new String(kickUserInfo.reason, "UTF-8");
                reason = reason.trim();
                reason = new String(Base64.decode(reason.getBytes(), Base64.NO_WRAP));
                kickUser.reason = reason;
                kickUser.type = "踢出大厅并封号";
                String toName = CommonUtil.bytesToString(kickUserInfo.reserver);
                toName = new String(Base64.decode(toName.getBytes(), Base64.NO_WRAP));
                kickUser.toUserName = toName;

                // The admin's display name is looked up in roomInfo by its id text.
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
        // count is bounded to 1 to 100000 and to the buffer before copying.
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
            // 1209 is posted whenever count is in range, carrying a null entity when the JSON does
            // not parse.
            EventBus.getDefault().post(new DataEvent(1209, entity));
        }
    }

    private void handleRtmpAnchorDown(PacketBuffer packetBuffer) {//RTMP主播下线包返回
        SingleIntRecord rtmp = new SingleIntRecord();
        rtmp.parse(packetBuffer.data, Header2.blockSize);
        LogUtil.debug(TAG, "Rtmp主播开播下麦包返回 nUserIdx: " + rtmp.param);
        int nUserIdx = rtmp.param;
        // Ids of 0 or below are ignored.
        if (nUserIdx <= 0) {
            return;
        }

        // Another anchor going down is removed, and the remaining count is posted with 1286. When
        // the current peer goes down, 1138 is posted with its id instead, and the anchor list is
        // left alone.
        if (nUserIdx != AVConfig.peerid) {
            roomInfo.deleteAnchor(nUserIdx);
            LogUtil.debug(TAG + "-Rtmp主播还剩：" + roomInfo.anchorIDList.size());
            EventBus.getDefault().post(new PairEvent(1286, roomInfo.anchorIDList.size()));
            return;
        }

        EventBus.getDefault().post(new ValueEvent(1138, 0, rtmp.param));
    }

    private int handleSpendLevelUpdate(PacketBuffer packetBuffer) {//消费等级升级包返回
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);

        // words[0] is the user id and words[1] the new spend level. Only the fixed ArrayPayload is
        // read, so there is no tail to check.
        int nUserIdx = arrayPayload.words[0];
        int nLevel = arrayPayload.words[1];
        // The level is updated in three places: the room's entry when present, the local record
        // and UserInformation when the id is the local one.
        UserInfo user = roomInfo.getUser("" + nUserIdx);
        if (user != null) {
            user.setSependLevel(nLevel);
        }

        if (userInfo != null && nUserIdx == userInfo.getIntID()) {
            userInfo.setSependLevel(nLevel);
            UserInformation.getInstance().setConsumptionLevel(nLevel);
        }
        // The level-up chat tip is posted only for AppStatus.MYID and only for a positive level.
        if (nUserIdx == AppStatus.MYID && nLevel > 0) {
            ChatContentReceived content = new ChatContentReceived().setActionType(4628)
                    .setContent(R.string.comsuption_up, nLevel)
                    .setGift(false)
                    .build();

            postChatContent(content);

        }


        // Always returns 0, and dispatchEvent ignores the value.
        return 0;
    }


    private void handleOfficialTip(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        // count is bounded to 1 to 100000 and to the buffer before copying.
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
                    // Only the sinfo key is used, and it is shown with the official_tip string as
                    // action 4628. JSON without it is dropped.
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
        // count is bounded to 1 to 100000 and to the buffer before copying.
        if (arrayPayload.count > 100000 || !hasPayload(packetBuffer, arrayPayload.count))
            return;

        byte[] myBuffer = new byte[arrayPayload.count + 1];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize,
                myBuffer, 0, arrayPayload.count);

        if (arrayPayload.count <= 100000 && arrayPayload.count > 0) {

            try {
                String result = new String(myBuffer, StandardCharsets.UTF_8);
                String json = CommonUtil.cutAtNull(result);

                if (!TextUtils.isEmpty(json)) {

                    //上热一 对象
                    LogUtil.info(TAG + " 上热一", json);
                    JSONObject jsonObject = new JSONObject(json);
                    GiftItem item = new GiftItem();
                    // nHide above 0 marks the gift as sent by a hidden user.
                    int hide = jsonObject.optInt("nHide");
                    item.hidden = hide > 0;
                    // The three names are decoded with Base64 DEFAULT flags, and the bytes are
                    // turned into text with the platform charset rather than UTF-8.
                    item.fromUserName = new String(android.util.Base64.decode(jsonObject.optString("FUserName"), Base64.DEFAULT));
                    item.toUserName = new String(android.util.Base64.decode(jsonObject.optString("TUserName"), Base64.DEFAULT));
                    item.roomName = new String(android.util.Base64.decode(jsonObject.optString("roomName"), Base64.DEFAULT));

                    item.fromUserId = jsonObject.optInt("nFIdx");
                    item.toUserId = jsonObject.optInt("nTIdx");
                    item.sendNum = jsonObject.optInt("itemnum");
                    item.itemIndex = jsonObject.optInt("itemidx");

                    item.fromUserPhoto = jsonObject.optString("szFHead");
                    item.toUserPhoto = jsonObject.optString("szTHead");

                    item.fromUserLevel = jsonObject.optInt("nFUserLevel");
                    item.fromMobLevel = jsonObject.optInt("Fmoblevel");
                    item.toUserLevel = jsonObject.optInt("nTUserLevel");

                    // Posted as 1284, the hot-list gift event.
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
        // count is bounded to 1 to 100000 and to the buffer before copying.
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
                // DataEvent 9 carries the LuckyBean, which Gson builds from the same text the
                // JSONObject above accepted.
                EventBus.getDefault().post(new DataEvent(9, luckyBean));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Returns -1 when the packet is not exactly a header plus one ThreeBlobRecord, and 0
     * otherwise. dispatchEvent ignores the value.
     */
    private int handleOpenBox(PacketBuffer packetBuffer) {
        if (packetBuffer.getCapacity() != Header2.blockSize + ThreeBlobRecord.blockSize)
            return -1;

        Header2 head = new Header2();
        head.parse(packetBuffer.data);

        ThreeBlobRecord box = new ThreeBlobRecord();

        box.parse(packetBuffer.data, Header2.blockSize, ThreeBlobRecord.blockSize);
        // id is the result. Result 1 posts 1294 with the record only when nameIdx is the local id,
        // 0 and -100 show their own failure tips, and other values do nothing.
        int nRet = box.id;
        if (nRet == 1) {
            LogUtil.info("开宝箱返回成功");
            if (box.nameIdx == AppStatus.MYID)
                EventBus.getDefault().post(new TargetEvent(1294, box));
        } else if (nRet == 0) {
            showMessageRes(R.string.box_open_fail_tip1);
        } else if (nRet == -100) {
            showMessageRes(R.string.box_open_fail_tip2);
        }
        return 0;
    }

    /**
     * Reads an IntPairLong right after the header with no size check. x is the winner id and stamp
     * the coins won.
     */
    private void handlePkFirstWin(PacketBuffer packetBuffer) {
        IntPairLong pkFirstWin = new IntPairLong();
        pkFirstWin.parse(packetBuffer.data, Header2.blockSize);
        // Only the local winner with more than 0 coins is credited. The cash is raised by stamp, a
        // chat tip is posted and then event 1233.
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

    /**
     * Posts 1628 with the record when either count or code equals the current peer, with no size
     * check.
     */
    private void handlePkSettle(PacketBuffer packetBuffer) {
        IntLongIntLongRecord record = new IntLongIntLongRecord();
        record.parse(packetBuffer.data, Header2.blockSize);
        if (record.count == AVConfig.peerid || record.code == AVConfig.peerid)
            EventBus.getDefault().post(new PayloadEvent(1628, record));
    }

    /**
     * Fills the command, the time in seconds and the next serial. messageLength is left for the
     * caller, and buildTextPacket sets it from the body.
     */
    private Header2 buildPacketHeader(int cmdType) {
        Header2 header = new Header2();
        header.commandId = cmdType;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // Post-increment: the first packet built gets serial 0.
        header.serialNumber = packetSequence++;
        return header;
    }

    /**
     * Posts 1629 with the record when first or third is the current peer. buildRoomPacket writes
     * the peer into first under the same command.
     */
    private void handleRoomEvent(PacketBuffer packetBuffer) {
        FiveIntRecord fiveIntRecord = new FiveIntRecord();
        fiveIntRecord.parse(packetBuffer.data, Header2.blockSize);
        if (fiveIntRecord.first == AVConfig.peerid || fiveIntRecord.third == AVConfig.peerid)
            EventBus.getDefault().post(new PayloadEvent(1629, fiveIntRecord));
    }


    /**
     * Same path as handlePkInvite, but Gson maps the label to PkInitInfo and the event is 1631.
     */
    private void handlePkInit(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = decodePacket(packetBuffer);

        LogUtil.info("PK返回 : 收到新的 pk 初始化包 " + arrayPayload.label);
        PkInitInfo pkInitInfo = new Gson().fromJson(arrayPayload.label, PkInitInfo.class);

        if (pkInitInfo.dwFUseridx == AVConfig.peerid
                || pkInitInfo.dwTUseridx == AVConfig.peerid) {
            EventBus.getDefault().post(new PayloadEvent(1631, pkInitInfo));
        }
    }
    /**
     * Like isLengthInBounds at the fixed offset after the header and ArrayPayload, but it also
     * rejects a count of 0. For example, data.length = Header2.blockSize + ArrayPayload.blockSize
     * + 10 accepts counts 1 to 10.
     */
    private static boolean hasPayload(PacketBuffer packetBuffer, int count) {
        return packetBuffer.data != null && count > 0
                && count <= packetBuffer.data.length - Header2.blockSize - ArrayPayload.blockSize;
    }

    public static RoomBufferWorker getInstance() {
        return INSTANCE;
    }
    /**
     * Builds the login-room request for sub-codes 582 and 536871494.
     */
    private byte[] buildEnterRoomPacket(int commendKey) {
        // Voice rooms hand the work to RoomPacketHandler: key 582 sends 983041 and every other key
        // sends 983065.
        if (AVConfig.isVoiceRoom) {
            if (commendKey == 582)
                return RoomPacketHandler.getInstance().buildEnterRoomPacket(983041);
            else
                return RoomPacketHandler.getInstance().buildEnterRoomPacket(983065);
        }

        LogUtil.debug(TAG, "发送登陆房间包 commend： " + Integer.toHexString(commendKey));

        Header2 header = new Header2();
        BigStateRecord enterRoomInfo = new BigStateRecord();
        // Fixed size, so messageLength is just the header plus one BigStateRecord.
        byte[] bytePacket = new byte[Header2.blockSize + BigStateRecord.blockSize];

        header.messageLength = bytePacket.length;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.serialNumber = packetSequence++;
        header.commandId = commendKey;

        // ID, password and room id are copied into fixed byte fields, using each string's char
        // length as the byte count. That count matches the encoded bytes for ASCII ids and digits.
        System.arraycopy(userInfo.GetID().getBytes(), 0, enterRoomInfo.szName, 0, userInfo.GetID().length());// ID
        //密码
        System.arraycopy(userInfo.GetPassword().getBytes(), 0, enterRoomInfo.szInfo, 0
                , userInfo.GetPassword().length());

        //房间号
        String roomId = String.valueOf(AVConfig.m_nRoomID);
        String roomPassword = AVConfig.userInputPassword;
        System.arraycopy(roomId.getBytes(), 0, enterRoomInfo.szUser, 0, roomId.length());

        // The room password is logged only as a mask. When present it is copied into szReserve;
        // otherwise that field stays as created.
        LogUtil.debug(TAG, "房间密码 roomPassword： " + (TextUtils.isEmpty(roomPassword) ? "" : "******"));
        //房间密码
        if (roomPassword != null && roomPassword.length() > 0)
            System.arraycopy(roomPassword.getBytes(), 0, enterRoomInfo.szReserve, 0, roomPassword.length());

        //第一个参数 是否是私密房间 0不是 1是
        enterRoomInfo.valueE = AVConfig.isSecret ? 1 : 0;
        //第二个参数：peerID
        enterRoomInfo.flag = AVConfig.peerid;
        enterRoomInfo.valueA = 7;
        //第四个参数：商城最后更新时间
        enterRoomInfo.valueB = AppStatus.yyShopCurrent;
        //第五个参数：用于记录APK版本
        ByteCodec.writeInt(AppStatus.versionCode, enterRoomInfo.szReason, 0);
        // valueC and valueD are set to 1 and the platform id, next to the isSecret flag, peer id
        // and shop time above.
        enterRoomInfo.valueC = 1;

        enterRoomInfo.valueD = AppStatus.PLATE_ID;

        enterRoomInfo.params[0] = 300;
        // A non-numeric channel code leaves params[1] unset. The language in params[2] is capped,
        // so languageType 6 sends 3 while 4 sends 4.
        try {
            //渠道码
            enterRoomInfo.params[1] = Integer.parseInt(AppStatus.ChannelCode);
        } catch (NumberFormatException ignored) {
        }
        //用于标记语言
        enterRoomInfo.params[2] = Utility.languageType >4?3:Utility.languageType;

        // The device id goes into szTag as platform-charset bytes after being cut to 20 chars. An
        // empty id leaves szTag as created.
        String UniqueID = DeviceInfo.getSerialAndroidId(AppStatus.mContext);
        Log.i(TAG, "UniqueID: " + UniqueID);
        if (!EmptyUtils.isEmpty(UniqueID)) {
            //UniqueID最大长度限制为20个字符
            if (UniqueID.length() > 20) {
                UniqueID = UniqueID.substring(0, 20);
            }
            Log.i(TAG, "UniqueID: " + UniqueID);
            enterRoomInfo.szTag = UniqueID.getBytes();
        }

        enterRoomInfo.params[4] = AVConfig.engineType;
        // Header first, then the record. The array length equals the header's messageLength.
        System.arraycopy(header.serialize(), 0, bytePacket, 0, Header2.blockSize);
        System.arraycopy(enterRoomInfo.serialize(), 0, bytePacket, Header2.blockSize
                , BigStateRecord.blockSize);

        return bytePacket;
    }
    /**
     * Parses the RTMP anchor list JSON. Each entry in data is registered in roomInfo and stored as
     * a RoomUserSimpleInfo under its id.
     */
    private void handleAnchorList(PacketBuffer packetBuffer) {
        ArrayPayload arrayPayload = new ArrayPayload();

        arrayPayload.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        LogUtil.debug(TAG, "RTMP主播列表 nMessageLength = " + arrayPayload.count);
        int nMessageLength = arrayPayload.count;
        // A count of 0 or below is logged and dropped. hasPayload then checks that it fits.
        if (nMessageLength <= 0) {
            LogUtil.info(TAG, "RTMP主播列表 nMessageLength <= 0");
            return;
        }
        if (!hasPayload(packetBuffer, nMessageLength)) {
            return;
        }

        // No spare byte here. trim removes padding before the empty check.
        byte myBuffer[] = new byte[nMessageLength];

        System.arraycopy(packetBuffer.data, Header2.blockSize + ArrayPayload.blockSize
                , myBuffer, 0, nMessageLength);
        try {
           String msg = new String(myBuffer, StandardCharsets.UTF_8).trim();
            if (!TextUtils.isEmpty(msg)) {
                LogUtil.debug(TAG, "RTMP主播主播列表 json=" + msg);
                JSONObject jsonObject = new JSONObject(msg);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                boolean isContainSelfIdName = false;

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = jsonArray.optJSONObject(i);
                        // useridx arrives as a string. Non-numeric text throws, and the catch
                        // below ends the whole list at that entry.
                        int useridx = Integer.valueOf(mJSONObject.optString("useridx"));
                        roomInfo.addAnchor(useridx);
                        // The current peer's entry also fires its GIF effect and event 1136, and
                        // marks the peer as found.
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
                            // Line type 2 on the peer's entry means a user is linked to it. 771 is
                            // posted with -1 and a MicUserInfo built from the line index, head and
                            // sdk.
                            EventBus.getDefault().post(new ArgsEvent(771
                                    , -1, new MicUserInfo(simpleInfo.nLineIdx, simpleInfo.nLineHead, simpleInfo.nsdk)));
                        }
                    }
                    LogUtil.debug(TAG + "-RTMP主播：" + roomInfo.anchorIDList.size());
                    // 1286 reports the anchor count once the loop is done.
                    if (EmptyUtils.isNotEmpty(roomInfo) && EmptyUtils.isNotEmpty(roomInfo.anchorIDList)) {
                        EventBus.getDefault().post(new PairEvent(1286, roomInfo.anchorIDList.size()));
                    }
                }

                // A viewer whose peer is missing from the list gets 1138 with the peer id, the
                // same event handleRtmpAnchorDown posts when the peer leaves.
                if (!isContainSelfIdName && !AVConfig.isLive) {
                    EventBus.getDefault().post(new ValueEvent(1138, 0, AVConfig.peerid));
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Builds the leave-room packet. reset has already cleared the room state when
     * buildOutgoingPacket calls this.
     */
    private byte[] buildLeaveRoomPacket() {
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildUserQueryPacket();
        } else {
            LogUtil.info(TAG, "退出房间包");
            Calendar calendar = Calendar.getInstance();
            ByteCodec.Header2 header = new ByteCodec.Header2();
            header.messageLength = ByteCodec.Header2.blockSize;
            // 0x225 is 549, the same sub-code that selects this builder in buildOutgoingPacket.
            // The packet is a bare header whose messageLength is the header size.
            header.commandId = 0x225;
            header.time = (int) (calendar.getTimeInMillis() / 1000);
            header.serialNumber = packetSequence++;

            byte[] leavePacket = new byte[ByteCodec.Header2.blockSize];
            System.arraycopy(header.serialize(), 0, leavePacket, 0, ByteCodec.Header2.blockSize);
            return leavePacket;
        }
    }

    private void handleUserLeave(PacketBuffer buff) {
        TwoBlobHolder twoByteHolder = new TwoBlobHolder();
        // The first blob of the record holds the leaving user's id as zero-padded text, trimmed
        // below.
        twoByteHolder.parse(buff.data, ByteCodec.Header2.blockSize, TwoBlobHolder.blockSize);
        String userId = new String(twoByteHolder.first).trim();

        // For anyone but the local user, 0x0467 (1127, the list-changed event from handleUserList)
        // is posted and any pending link-mic request from that user is dropped.
        if (!userInfo.GetID().equals(userId)) {
            EventBus.getDefault().post(new TargetEvent(0x0467));
            removeMicUser(userId);
        }

        // Deleted while holding lock, like the add in handleUserEnterRoom.
        synchronized (lock) {
            roomInfo.DeleteUser(userId);
        }
        // The id is parsed as an int for deleteAnchor. Non-numeric text throws, and the catch only
        // logs it.
        try {
            roomInfo.deleteAnchor(Integer.valueOf(userId));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
        }
    }

    /**
     * 0x0661 is 1633, the event handleSendCoinResult posts for result -1. Several gift and
     * red-packet failures share it through this method.
     */
    private void notifyRoomUpdate() {
        EventBus.getDefault().post(new ValueEvent(0x0661));
    }

    /**
     * Same rule as isLengthInBounds with an explicit offset <= length test. It accepts a length of
     * 0, so callers that need a body test count > 0 themselves, and hasPayload is the variant that
     * does.
     */
    private static boolean fitsPayload(PacketBuffer buffer, int offset, int length) {
        return buffer.data != null && length >= 0 && offset >= 0
                && offset <= buffer.data.length
                && length <= buffer.data.length - offset;
    }

    /**
     * Only a packet of exactly a header plus one LongArrayRecord is parsed.
     */
    private void handleCashRefresh(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + LongArrayRecord.blockSize)
            return;

        LogUtil.info(TAG + " 刷新币包", "" + buff.getCapacity());
        LongArrayRecord balance = new LongArrayRecord();
        balance.parse(buff.data, ByteCodec.Header2.blockSize, LongArrayRecord.blockSize);
        LogUtil.info(TAG, "刷新币cash:" + balance.second + ", " + balance.third + ", " + balance.first);
        // first is a flag that picks which balances to apply: 1 or 5 sets cash, 2 or 6 sets score,
        // 4 or 7 sets both. Any other flag changes nothing, but the event below is still posted.
        long flag = balance.first;
        if (flag == 1 || flag == 5) {
            userInfo.SetUserCash(balance.second);
            UserInformation.getInstance().setCrystal(balance.second);
        } else if (flag == 2 || flag == 6) {
            userInfo.setM_nUserScore(balance.third);
        } else if (flag == 4 || flag == 7) {
            userInfo.SetUserCash(balance.second);
            UserInformation.getInstance().setCrystal(balance.second);
            userInfo.setM_nUserScore(balance.third);
        }
        // 0x04D1 is 1233, the same event handlePkFirstWin posts after crediting coins.
        EventBus.getDefault().post(new DataEvent(0x04D1));
    }


    /**
     * Starts one Timer for link-mic timeouts. Its task runs on the Timer's own thread, first after
     * 60 seconds and then every 60 seconds (6000 * 10 ms).
     */
    private void startMicTimeoutCheck() {
        // timerStarted stops a second request from scheduling another task while one is running.
        if (timerStarted)
            return;

        // timer is null at first and again after stopTimer, which is when a fresh Timer and task
        // are made.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Once the list is empty the timer stops itself. The next new request in
                    // handleLinkMicPacket starts it again.
                    if (EmptyUtils.isEmpty(micUserList)) {
                        stopTimer();
                    } else {
                        boolean needRefresh = false;

                        // size() is read again on every pass because entries are removed inside
                        // the loop.
                        for (int index = 0; index < micUserList.size(); index++) {
                            MicUserInfo micUserInfo = micUserList.get(index);
                            long timeout = System.currentTimeMillis() - micUserInfo.stayTime;

                            // A request expires 180000 ms (3 minutes) after its latest stayTime.
                            if (timeout >= 180000L) {
                                micUserList.remove(micUserInfo);
                                // Stepping index back after the removal keeps the loop on the
                                // element that moved into the freed slot.
                                index--;
                                int userID = Integer.parseInt(micUserInfo.userId);
                                // 0x2110282 is 34669186, the sub-code that buildOutgoingPacket
                                // maps to buildReplyMicPacket. The expired user's id is passed
                                // with it.
                                EventBus.getDefault().post(new ExtendedEvent(100, 0x2110282, 2, userID));
                                // 0x0300 is 768, the event onConnectReply posts for a refusal,
                                // sent here with 2 and the user id.
                                EventBus.getDefault().post(new ArgsEvent(0x0300, 2, userID));
                                needRefresh = true;
                            }
                        }

                        // One 0x2110281 (34669185) refresh per run, the same event a new or
                        // removed request posts.
                        if (needRefresh) {
                            EventBus.getDefault().post(new ArgsEvent(0x2110281));
                        }
                    }
                }
            };

            timer.schedule(timerTask, 6000 * 10, 6000 * 10);

            timerStarted = true;
        }
    }


    private void handleColorEgg(PacketBuffer buff) {
        ArrayPayload payload = new ArrayPayload();
        payload.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);

        // count must be 1 to 100000 and fit in the buffer before the XML is copied with one spare
        // zero byte.
        if (payload.count > 100000 || payload.count <= 0) return;
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, payload.count)) return;
        byte[] realData = new byte[payload.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, payload.count);
        ConfigReader xmlUtil = new ConfigReader();
        if (xmlUtil.load(realData)) {
            ColorEgg colorEggInfoShow = new ColorEgg();
            //load items name
            for (GiftItemEntity item :
                    AppStatus.allGiftList) {
                // words[0] is the egg's item index, matched as text against sIndex in
                // AppStatus.allGiftList to find its name.
                if (TextUtils.equals(item.sIndex, "" + payload.words[0])) {
                    colorEggInfoShow.eggName = item.sItemname;
                    break;
                }
            }
            //load user name
            xmlUtil.selectNodes("Info");
            // The first Info node gives the opener's id, name and hide flag. Any non-empty hide
            // value marks it hidden.
            boolean isMySelfOpen = false;
            if (xmlUtil.nextNode(false) != null) {
                String idx = xmlUtil.getValue("idx");
                if (!TextUtils.isEmpty(idx) && TextUtils.isDigitsOnly(idx)) {
                    colorEggInfoShow.userId = Integer.valueOf(idx);
                }
                String name = xmlUtil.getValue("name");
                if (!TextUtils.isEmpty(name)) {
                    colorEggInfoShow.userName = name;
                }
                String hide = xmlUtil.getValue("hide");
                if (!TextUtils.isEmpty(hide)) {
                    colorEggInfoShow.isHide = true;
                }
            }
            // The line is shown when the local user opened the egg.
            if (colorEggInfoShow.userId == UserInformation.getInstance().getUserId()) {
                isMySelfOpen = true;
            }
            //load item.s
            xmlUtil.selectNodes("gif");
            // Each gif node names a prize item. Items missing from allGiftList are skipped.
            while (xmlUtil.nextNode(false) != null) {
                String idx = xmlUtil.getValue("item");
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
                        // Only prizes with a numeric num are added to the list. The unit is copied
                        // from the gift entry.
                        String num = xmlUtil.getValue("num");
                        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
                            giftInfo.numer = Integer.valueOf(num);
                            colorEggInfoShow.gifts.add(giftInfo);
                        }
                        giftInfo.unit = checked.sUnitname;
                        // A single prize of 1,000,000 or more units also makes the line visible to
                        // other users.
                        if (!isMySelfOpen && giftInfo.numer >= 1000000) {
                            isMySelfOpen = true;
                        }
                    }
                }
            }
            // Nothing is posted unless at least one prize was added and the line is meant to be
            // visible.
            if (colorEggInfoShow.gifts.size() > 0 && isMySelfOpen) {
                LogUtil.info(TAG, "colorEggInfoShow " + colorEggInfoShow);
                // The local opener is named with the lucky_award_you string, and others by their
                // name.
                String nameStr = colorEggInfoShow.userId == UserInformation.getInstance().getUserId() ? AppStatus.mContext.getString(R.string.lucky_award_you) : colorEggInfoShow.userName;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < colorEggInfoShow.gifts.size(); i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    SimpleGiftInfo gift = colorEggInfoShow.gifts.get(i);
                    // Each prize is number, unit and name with no spaces, joined by ", ". For
                    // example, 5 of unit "x" named "Rose" and 1 "x" "Cake" give "5xRose, 1xCake".
                    sb.append(gift.numer + gift.unit);
                    sb.append(gift.name);
                }
                String eggContent = AppStatus.mContext.getString(R.string.color_egg_send_msg,
                        nameStr, colorEggInfoShow.eggName, sb.toString());
                // 0x1214 is 4628, the action type the system-message handlers use. The line is
                // marked as a gift.
                postChatContent(new ChatContentReceived()
                        .setActionType(0x1214)
                        .setContent(eggContent)
                        .setGift(true).build());
            }
        } else {
            LogUtil.info(TAG, "加载彩蛋XML Failed");
        }
    }

    private void handleGuardList(PacketBuffer buff) {
        ArrayPayload messageRecord = new ArrayPayload();
        // A body longer than the header plus ArrayPayload replaces roomInfo.guardList with the
        // parsed JSON list. Anything shorter clears the list instead.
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
        // 0x2002 (8194) is posted after either branch, including when the list was cleared.
        EventBus.getDefault().post(new SimpleEvent2(0x2002));
    }

    /**
     * Only a packet of exactly a header plus one IntHeaderRecord is parsed. Its value is posted as
     * 0x0511 (1297).
     */
    private void handleRoomFlag(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + IntHeaderRecord.blockSize)
            return;

        new ByteCodec.Header2().parse(buff.data);
        IntHeaderRecord record = new IntHeaderRecord();
        record.parse(buff.data, ByteCodec.Header2.blockSize, IntHeaderRecord.blockSize);
        EventBus.getDefault().post(new TargetEvent(0x0511, record.value));
    }

    /**
     * Dispatched for the heartbeat command. The body is ignored and an ExtendedEvent with code 100
     * and 0x11111111 is posted; that value equals 286331153, the bare-header case in
     * buildOutgoingPacket.
     */
    private void handleSimpleNotice(PacketBuffer buff) {
        EventBus.getDefault().post(new ExtendedEvent(100, 0x11111111));
    }

    private void handleGiftResult(PacketBuffer buff) {
        IntsWithBytesRecord intsByteRecord = new IntsWithBytesRecord();
        intsByteRecord.parse(buff.data, ByteCodec.Header2.blockSize);

        // id is the state: 1 refreshes the local sender (width holds the sender id), -1 goes to
        // notifyRoomUpdate, 0 shows the failure string and other values do nothing.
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
        SparseIntPairRecord header = new SparseIntPairRecord();
        header.parse(buff.data, ByteCodec.Header2.blockSize);
        // Posts 0x0601 (1537) with second only when first is the current peer.
        if (header.first == AVConfig.peerid) {
            LogUtil.debug(TAG, " 当前主播 " + header.first + " 添加贴纸 " + header.second);
            EventBus.getDefault().post(new BroadcastEvent(0x0601, header.second));
        }

    }

    /**
     * count is bounded to 1 to 100000 and to the buffer before copying.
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
            // Both names and the Adv memo arrive as Base64 and are decoded with the platform
            // charset.
            GiftItem giftItem = new GiftItem();
            giftItem.fromUserName = new String(Base64.decode(obj.optString("FUserName"), Base64.NO_WRAP));
            giftItem.fromUserPhoto = obj.optString("szFHead");
            giftItem.fromUserId = obj.optInt("nFIdx");
            giftItem.toUserPhoto = obj.optString("szTHead");
            giftItem.toUserName = new String(Base64.decode(obj.optString("TUserName"), Base64.NO_WRAP));
            giftItem.toUserId = obj.optInt("nTIdx");
            giftItem.memo = new String(Base64.decode(obj.optString("Adv"), Base64.NO_WRAP));
            // The item index is fixed at 600 and the gift is never hidden, whatever the JSON says.
            giftItem.itemIndex = 600;
            giftItem.itemNum = obj.optInt("itemnum");
            giftItem.hidden = false;
            // Posted as 0x0522 (1314).
            EventBus.getDefault().post(new DataEvent(0x0522, giftItem));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void handlePkStickerClear(PacketBuffer buff) {
        IntPairBlobRecord record = new IntPairBlobRecord();
        record.parse(buff.data, ByteCodec.Header2.blockSize);

        Log.e(TAG, " pk贴纸清除socket" + record.first + "  " + record.second + "  " + AVConfig.peerid);
        // second is the anchor the sticker belongs to. Only the current peer's stickers are
        // handled.
        if (record.second == AVConfig.peerid) {
            BaseEvent event = new BroadcastEvent(0x0602);
            // first 0 posts 0x0602 (1538) with true and the Base64-decoded payload text. first 1
            // posts it with false. Other values post nothing.
            if (record.first == 0) {
                String json = new String(Base64.decode(CommonUtil.cutAtNull(new String(record.payload)), Base64.NO_WRAP));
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
     * Only a packet of exactly a header plus one ByteBlobRecord is read as a big-trumpet message.
     */
    private void handleChatMessage(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize)
            return;
        ByteBlobRecord messageRecord = new ByteBlobRecord();
        messageRecord.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);
        String nickName = new String(messageRecord.name);
        // type 1 means a broadcast whose JSON body follows the record, with its length in value.
        // Other types are status codes handed to showTrumpetTip.
        byte status = messageRecord.type;
        if (status == 1) {
            // The declared body length must fit behind the record before the copy.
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

            // Fr is the Base64 sender name, CF the sender id, Tx the Base64 text and TxColor the
            // color. The result is floated through postFloat.
            SessionState sessionState = new SessionState();
            sessionState.description = new String(Base64.decode(jsonObj.optString("Fr"), Base64.NO_WRAP));
            sessionState.remaining = Integer.valueOf(jsonObj.optString("CF"));
            sessionState.payload = new String(Base64.decode(jsonObj.optString("Tx"), Base64.NO_WRAP));
            sessionState.pageIndex = jsonObj.optInt("TxColor");
            postFloat(sessionState);
        } else {
            showTrumpetTip(nickName, status, true);
        }
    }

    private void receiveRedBagDetail(PacketBuffer buff) {
        // decodePacket gives the JSON in label, and words[0] is logged beside it.
        ArrayPayload uidRecord = decodePacket(buff);


        LogUtil.debug(TAG, "红包 收到红包领取详情" + uidRecord.words[0]);
        LogUtil.debug(TAG, "红包 收到红包领取详情" + uidRecord.label);
        try {
            final JSONObject json = new JSONObject(uidRecord.label);
            // With nRet of 1 or more, or no nRet, data is parsed into the grab list and posted as
            // 0x3004 (12292) together with nRedMax.
            handleResult(json, () -> {
                String data = json.optString("data");
                long nRedMax = json.optLong("nRedMax");
                EventBus.getDefault().post(new CodedEvent(0x3004,
                        (new Gson()).fromJson(data, new RedRobListTypeToken(this).getType()),
                        Long.valueOf(nRedMax)));
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleHornMessage(PacketBuffer buff) {
        ByteBlobRecord blobHolder = new ByteBlobRecord();
        blobHolder.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);

        //消息过大直接返回
        if (blobHolder.value > 100000 || blobHolder.value <= 0)
            return;
        // count must be 1 to 100000 and fit behind the record before the copy.
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, blobHolder.value))
            return;

        byte[] realData = new byte[blobHolder.value + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ByteBlobRecord.blockSize, realData, 0, blobHolder.value);
        // The record's name field holds the sender id text that showTrumpetTip compares with the
        // local id.
        String nickName = new String(blobHolder.name);
        LogUtil.info(TAG,"***小喇叭类型：："+blobHolder.type);
        byte type = blobHolder.type;
        // type 1 is a horn broadcast carrying JSON. Other types are status codes.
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
            // An empty or undecodable Fr gives an empty description with active true. A decoded
            // name sets active false.
            if (TextUtils.isEmpty(jsonObj.optString("Fr"))) {
                sessionState.description = "";
                sessionState.active = true;
            } else {
                try {
                    sessionState.description = new String(Base64.decode(jsonObj.optString("Fr"), Base64.NO_WRAP));
                    sessionState.active = false;
                } catch (Exception e) {
                    sessionState.description = "";
                    sessionState.active = true;
                }

            }
            // CF, the sender id, and LJ are parsed as integers from strings.
            sessionState.remaining = Integer.valueOf(jsonObj.optString("CF"));
            // PW, when present, is used instead of Fa for errorMessage.
            if (jsonObj.has("PW")) {
                sessionState.errorMessage = jsonObj.optString("PW");
            } else {
                sessionState.errorMessage = jsonObj.optString("Fa");
            }
            // Rd fills previewUrl. Tx and NH are Base64 and decoded with the platform charset.
            sessionState.previewUrl = jsonObj.optString("Rd");
            sessionState.payload = new String(Base64.decode(jsonObj.optString("Tx"), Base64.NO_WRAP));
            sessionState.level = Integer.valueOf(jsonObj.optString("LJ"));
            sessionState.title = new String(Base64.decode(jsonObj.optString("NH"), Base64.NO_WRAP));
            sessionState.pageIndex = jsonObj.optInt("TxColor");
            // Only JSON whose Mo is "1" is floated, with LH as its status. buildMessagePacket
            // writes Mo "1" and LH for horn messages sent from this client.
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
        // Same path as receiveRedBagDetail, but data is parsed into red-packet info and posted as
        // 0x3005 (12293) inside an Object array.
        ArrayPayload uidRecord = decodePacket(buff);


        LogUtil.debug(TAG, "红包 收到初始化抢红包" + uidRecord.label);
        try {
            final JSONObject json = new JSONObject(uidRecord.label);
            handleResult(json, () -> {
                String data = json.optString("data");
                EventBus.getDefault().post(new CodedEvent(0x3005,
                        new Object[]{(new Gson()).fromJson(data, new RedPacketTypeToken(this).getType())}));
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a packet of exactly a header plus one LargeBlobTailRecord is read.
     */
    private void handleBannerType(PacketBuffer buff) {
        if (buff.getCapacity() != ByteCodec.Header2.blockSize + LargeBlobTailRecord.blockSize)
            return;

        LargeBlobTailRecord blobHolder = new LargeBlobTailRecord();
        blobHolder.parse(buff.data, ByteCodec.Header2.blockSize, ByteBlobRecord.blockSize);
        // first picks the notice kind. Only kind 13 acts, setting the room voice state from
        // second; the others are just logged.
        switch (blobHolder.first) {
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
                roomInfo.m_RoomVoice.setState(blobHolder.second);
                break;
        }
    }

    private void handleTextNotice(PacketBuffer buff) {
        ArrayPayload pauseHolder = new ArrayPayload();
        pauseHolder.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);

        //消息过大直接返回
        if (pauseHolder.count > 100000 || pauseHolder.count <= 0)
            return;
        // count must be 1 to 100000 and fit in the buffer.
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, pauseHolder.count))
            return;
        byte[] realData = new byte[pauseHolder.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, pauseHolder.count);
        String msg = CommonUtil.cutAtNull(new String(realData, StandardCharsets.UTF_8));
        if (!TextUtils.isEmpty(msg)) {
            // The text is shown as action 0x1214 (4628), the system-message type.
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
        // label is mapped straight into RedRobResultInfo and posted as 0x3002 (12290), with no
        // nRet check.
        RedRobResultInfo robResultInfo = new Gson().fromJson(pauseHolder.label, RedRobResultInfo.class);
        EventBus.getDefault().post(new CodedEvent(0x3002, robResultInfo));

    }

    /**
     * Shared by the send success (34669320) and failure (34669321) commands, so the JSON's nRet
     * rather than the command decides the outcome.
     */
    private void receiveRedBagSend(PacketBuffer buff) {
        ArrayPayload pauseHolder = decodePacket(buff);
        LogUtil.debug(TAG, "红包收到红包" + pauseHolder.words);
        LogUtil.debug(TAG, "红包收到红包" + pauseHolder.label);
        try {
            final JSONObject json = new JSONObject(pauseHolder.label);
            // nRet defaults to 1 when the key is missing.
            int nRet = 1;
            if (json.has("nRet")) {
                nRet = json.optInt("nRet");
            }
            if (nRet == 1) {
                // A success for another anchor's room is ignored.
                if (json.optInt("zbidx") != AVConfig.peerid) {
                    return;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                // 128 is java.lang.reflect.Modifier.TRANSIENT, so this Gson skips transient fields
                // of RedPacketInfo when mapping. The result is posted as 0x3000 (12288).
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

    private void handleLinkMessage(PacketBuffer buff) {
        ArrayPayload userId = new ArrayPayload();
        userId.parse(buff.data, ByteCodec.Header2.blockSize, ArrayPayload.blockSize);
        // The body is any length that fits, including 0. An empty result string returns below.
        if (!fitsPayload(buff, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, userId.count))
            return;
        byte[] realData = new byte[userId.count + 1];
        System.arraycopy(buff.data, ByteCodec.Header2.blockSize + ArrayPayload.blockSize, realData, 0, userId.count);
        String result = new String(realData, StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(result))
            return;

        // PopupDialogInfo parses the body text into type, content, button text, url and onOk.
        PopupDialogInfo popupDialogInfo = new PopupDialogInfo(result);
        // roomid is appended with the right separator: "page?b=1" in room 88 becomes
        // "page?b=1&roomid=88", and "page" becomes "page?roomid=88".
        if (!TextUtils.isEmpty(popupDialogInfo.url)) {
            popupDialogInfo.url = popupDialogInfo.url.trim() + (popupDialogInfo.url.contains("?") ? "&" : "?") + "roomid=" + AVConfig.m_nRoomID;
        }
        // type 1 posts dialog event 0x0533 (1331) with the button data. Other types become a chat
        // line with action 0x1218 (4632) and the url.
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


    private void handleTaskComplete(PacketBuffer buff) {
        ArrayPayload userId = decodePacket(buff);
        LogUtil.debug(TAG, "收到的任务 完成 " + userId.label);
        // The task text is only logged. RefreshEvent 0x20002 (131074) tells listeners to refresh.
        EventBus.getDefault().post(new RefreshEvent(0x20002));

    }

    /**
     * 解析临时公告
     */
    private void handleTempNotice(PacketBuffer buffer) {
        // Only a packet of exactly a header plus one BlobRecord is parsed.
        if (buffer.getCapacity() != Header2.blockSize + BlobRecord.blockSize) {
            return;
        }

        BlobRecord blobInfo = new BlobRecord();
        blobInfo.parse(buffer.data, Header2.blockSize, BlobRecord.blockSize);
        LogUtil.info(TAG, "szContent:" + blobInfo.payload);

        // payload holds XML whose //TempLog node carries Tx, Base64 of GB2312 text.
        String xmlData = CommonUtil.bytesToString(blobInfo.payload);
        ConfigReader configReader = new ConfigReader();
        if (!configReader.load(xmlData)) {
            return;
        }

        String key = "//TempLog";
        if (!configReader.selectNodes(key)) {
            return;
        }

        // szValue stays null when no node is found and keeps the Base64 text when decoding fails.
        // Either way it is posted below, while a missing or empty Tx returns first.
        String szValue = null;
        try {
            if (configReader.nextNode(false) != null) {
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

        // The notice is shown with the sysinfo_tip string as action 4628.
        SocketInfo info = new SocketInfo();
        info.content = szValue;
        postChatContent(new ChatContentReceived().setActionType(4628).setContent(R.string.sysinfo_tip, info.content).setGift(false).build());
    }

    private void handleHeadlineInfo(PacketBuffer buffer) {
        ArrayPayload dataPacket = decodePacket(buffer);
        // decodePacket returns null when the declared length does not fit, and then nothing is
        // posted.
        if (dataPacket == null) {
            return;
        }
        LogUtil.debug(TAG, "收到的头条信息 " + dataPacket.label);
        TtiaoInfo ttiao = new Gson().fromJson(dataPacket.label, TtiaoInfo.class);
        // The headline is posted as UpdateEvent 12288 with the TtiaoInfo from Gson.
        EventBus.getDefault().post(new UpdateEvent(12288, ttiao));
    }

    /**
     * Reads the layout that buildLookUserNetInfoPacket writes: a FourIntRecord whose first is a
     * flag and whose fourth is the length of GB2312 text after it. Returns 1 only when text is
     * posted.
     */
    private int handleJsonMessage(PacketBuffer buffer) {
        FourIntRecord recordMsg = new FourIntRecord();
        recordMsg.parse(buffer.data, Header2.blockSize);
        // Flag 0 carries no text. second and third are posted as int args of ExtendedEvent 1278.
        if (recordMsg.first == 0) {
            BaseEvent event = new ExtendedEvent(1278);
            event.setIntArgs(new int[]{recordMsg.second, recordMsg.third});
            EventBus.getDefault().post(event);
            return 0;
        } else {
            // fourth must fit behind the record. The text is trimmed, and an empty result returns
            // 0.
            int jsonLength = recordMsg.fourth;
            if (!fitsPayload(buffer, Header2.blockSize + FourIntRecord.blockSize, jsonLength)) {
                return 0;
            }
            byte[] message = new byte[jsonLength];
            System.arraycopy(buffer.data, Header2.blockSize + FourIntRecord.blockSize, message, 0, jsonLength);
            try {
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

    /**
     * Reads an ArrayPayload, then copies count bytes after it (plus one spare zero byte) into
     * label through bytesToString. Returns null when the tail does not fit.
     */
    private ArrayPayload decodePacket(PacketBuffer buffer) {
        ArrayPayload dataPacket = new ArrayPayload();
        dataPacket.parse(buffer.data, Header2.blockSize, Header2.blockSize);
        if (!fitsPayload(buffer, Header2.blockSize + ArrayPayload.blockSize, dataPacket.count)) {
            return null;
        }
        byte[] temp = new byte[dataPacket.count + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, temp, 0, dataPacket.count);
        dataPacket.label = CommonUtil.bytesToString(temp);
        return dataPacket;
    }

    /**
     * count is bounded to 1 to 100000 and to the buffer. A parse failure still posts 1139 with a
     * null object.
     */
    private void handleJsonEvent(PacketBuffer buffer){
        ArrayPayload dataPacket = new ArrayPayload();
        dataPacket.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if (dataPacket.count > 100000 || dataPacket.count <= 0
                || !fitsPayload(buffer, Header2.blockSize + ArrayPayload.blockSize, dataPacket.count)) {
            return;
        }
        byte[] byteData = new byte[dataPacket.count + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, byteData, 0, dataPacket.count);

        JSONObject json = null;
        try {
            String jsonStr = new String(byteData, StandardCharsets.UTF_8);
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DataEvent(1139, json));
    }

    /**
     * Only a packet of exactly a header plus one LongArrayBlobRecord is parsed.
     */
    private void handleUserAssets(PacketBuffer buffer) {
        try {
            if (buffer.getCapacity() != Header2.blockSize + LongArrayBlobRecord.blockSize) {
                System.out.println("yu------buffer");
                return;
            }

            LongArrayBlobRecord byRecord = new LongArrayBlobRecord();
            byRecord.parse(buffer.data, Header2.blockSize, MixedRecord.blockSize);
            // values[0] to values[2] are cash, score and box coins. Negative cash, score and local
            // box values are raised to 0.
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
        // Only viewers react. The live anchor's client ignores sticker packets.
        if (AVConfig.isLive) {
            return;
        }

        ArrayPayload dataPacket = decodePacket(buffer);
        if (dataPacket == null) {
            return;
        }

        try {
            JSONObject jPas = new JSONObject(dataPacket.label);
            LogUtil.debug(TAG, "VideoSticker 收到贴纸" + dataPacket.label);
            // Only stickers from the current peer are handled.
            int from = jPas.optInt("fromid");
            if (from == AVConfig.peerid) {
                int operationId = jPas.optInt("operation_id");
                JSONArray jPasterArray = jPas.optJSONArray("pasterArray");
                if (jPasterArray != null && jPasterArray.length() > 0) {
                    for (int i = 0; i < jPasterArray.length(); i++) {
                        JSONObject obj = jPasterArray.optJSONObject(i);
                        if (obj == null) continue;

                        Sticker sticker = new Gson().fromJson(obj.toString(), ShowSticker.class);
                        if (sticker == null) continue;

                        // The entry whose id equals operation_id is posted with 310 and ends the
                        // method. When none matches, 310 goes out with no args.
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
        Header2 packetHeader = new Header2();

        packetHeader.parse(buffer.data);

        // messageLength from the header is kept so the total can be compared with the XML length
        // below.
        int nTotalLen = packetHeader.messageLength;
        IntValueHolder intHolder = new IntValueHolder();
        intHolder.parse(buffer.data, Header2.blockSize, IntValueHolder.blockSize);

        // The XML length must fit behind the header and IntValueHolder. Otherwise the method
        // returns -1.
        if (!fitsPayload(buffer, Header2.blockSize + IntValueHolder.blockSize, intHolder.value)) {
            return -1;
        }
        byte[] abyteXml = new byte[intHolder.value + 1];
        System.arraycopy(buffer.data, Header2.blockSize + IntValueHolder.blockSize, abyteXml, 0, intHolder.value);

        int nXmlLen = intHolder.value;
        // 总字节长度与获取到的长度不等，有可能错误
        if (nTotalLen != (Header2.blockSize + IntValueHolder.blockSize + nXmlLen)) {
            return -1;
        }

        // Returns -1 when the XML does not load, and 0 once it has.
        ConfigReader configReader = new ConfigReader();
        if (!configReader.load(abyteXml)) {
            LogUtil.info(TAG, "加载房间信息XML Failed");
            return -1;
        }

        // 标识当前房间是否有推荐的麦序
        configReader.selectNodes("//TJZB");
        // IDX is parsed with parseInt whenever present.
        if (configReader.nextNode(false) != null) {
            String value = configReader.getValue("IDX");
            if (value != null) {
                roomInfo.recommendAnchor = Integer.parseInt(value);
                LogUtil.info(TAG, "有推荐麦 " + roomInfo.recommendAnchor);
            }
        }

        configReader.selectNodes("//RI");
        if (configReader.nextNode(false) != null) {
            try {
                // RNUTF, RDUTF, PW and RTUTF are Base64 UTF-8 fields. Each is applied only when
                // present, so a missing one keeps the value already in roomInfo.
                String sRoomName = configReader.getValue("RNUTF");
                String sRoomDes = "";
                String sRoomPwd = "";
                if (!TextUtils.isEmpty(sRoomName)) {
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
                LogUtil.info(TAG, "房间密码：" + (TextUtils.isEmpty(roomInfo.m_sRoomPWD) ? "" : "******"));

                String sRoomTittleName = configReader.getValue("RTUTF");
                if (!TextUtils.isEmpty(sRoomTittleName)) {
                    byte[] destbuffer = Base642.decode(sRoomTittleName);
                    roomInfo.setRoomOwnerScreenName(new String(destbuffer, StandardCharsets.UTF_8));
                }

                // RO goes to AVConfig.AchorNum and RM to the owner id. Event 1176 is posted only
                // after both parse, and any exception in this block skips it.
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
        byteBlobRecord.parse(buffer.data, Header2.blockSize, ByteBlobRecord.blockSize);

        // value is the JSON length after the record. It must be 1 to 100000 and fit in the buffer.
        if (byteBlobRecord.value > 100000 || byteBlobRecord.value <= 0
                || !fitsPayload(buffer, Header2.blockSize + ByteBlobRecord.blockSize, byteBlobRecord.value)) {
            return;
        }

        byte[] temp = new byte[byteBlobRecord.value + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, temp, 0, byteBlobRecord.value);

        // pad holds a flag text. With type 1, "1" means public chat is disabled in this room.
        String content = new String(byteBlobRecord.pad).trim();
        // Types 20 and 10 are refusals shown as messages before the body is read.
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
        // Body text that does not parse as JSON ends the method without a message.
        if (json == null) {
            return;
        }

        // Maps the short JSON keys that buildSendMessagePacket writes onto SessionState; the
        // inline notes give each key's meaning.
        SessionState session = new SessionState();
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

        // Level fields that are present but empty count as "0" through emptyToDefault.
        if (json.has("myLevel")) {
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

        // nHide "1" marks the speaker hidden, which showChatMessage and onPrivateMessage check
        // through isExhausted.
        if (json.has("nHide")) {
            session.finished = "1".equals(StringUtils2.emptyToDefault(json.optString("nHide"), "0")); //隐身
        }

        json.optInt("HaveIdent");
        LogUtil.info(TAG, "showChatContent: " + session);

        String strUserID = new String(byteBlobRecord.name).trim();
        // Type 1 messages, and any message whose record name or CF is the local id, take the
        // private path: type 1 goes to onPrivateMessage and the rest to showChatMessage as
        // whispers.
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
            // Types 4 and 5 are refusals about speed and blocked private chat. Every other type is
            // shown as public chat.
            showMessageRes(R.string.string_chat_too_fast);
        } else if (byteBlobRecord.type == 5) {  //屏蔽私聊
            showMessageRes(R.string.string_chat_sheild_prive_chat);
        } else {
            showChatMessage(session);//普通聊天
        }
    }

    /**
     * Returns the anchor record from the last user list.
     */
    public UserInfo getPeerInfo() {
        return anchorUserInfo;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Event 3 tells listeners that user state changed. It is posted after box coins or gifts
     * change.
     */
    public void postStateEvent() {
        TargetEvent entityEvent = new TargetEvent(3);
        EventBus.getDefault().post(entityEvent);
    }

    /**
     * Builds the open-box request: command 2228759 with action in nameIdx. buildOutgoingPacket
     * passes the local user id, and handleOpenBox reads the result with the same ThreeBlobRecord.
     */
    public byte[] buildRequestPacket(int action) {
        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = Header2.blockSize
                + ThreeBlobRecord.blockSize;
        Header2 packetHeader = new Header2();
        packetHeader.commandId = 2228759;
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        packetHeader.serialNumber = packetSequence++;
        ThreeBlobRecord openBoxPacket = new ThreeBlobRecord();
        openBoxPacket.nameIdx = action;

        byte[] buffer = new byte[nTotalPacketLen];
        System.arraycopy(packetHeader.serialize(), 0, buffer, 0,
                Header2.blockSize);
        System.arraycopy(openBoxPacket.serialize(), 0, buffer,
                Header2.blockSize, ThreeBlobRecord.blockSize);

        return buffer;
    }

    /**
     * Posts 1632 with a string resource in extra. showMessage posts the same code with ready text
     * in objArgs.
     */
    public void showMessageRes(int resId) {
        ValueEvent entityEvent = new ValueEvent(1632);
        entityEvent.extra = resId;
        EventBus.getDefault().post(entityEvent);
    }

    private byte[] buildTextPacket(Header2 header, ArrayPayload dataPacket,
                                   String data) {
        // Example: the 14-character text {"nIndex":"5"} gives messageLength = Header2.blockSize +
        // ArrayPayload.blockSize + 14.
        dataPacket.count = data.length();
        header.messageLength = Header2.blockSize
                + ArrayPayload.blockSize
                + dataPacket.count;

        byte[] packet = new byte[header.messageLength];
        // The layout is header, then the ArrayPayload carrying count, then the text bytes.
        // Receivers read count back to find where the text ends.
        System.arraycopy(header.serialize(), 0,
                packet, 0, Header2.blockSize);
        System.arraycopy(dataPacket.serialize(), 0,
                packet, Header2.blockSize, ArrayPayload.blockSize);
        System.arraycopy(data.getBytes(), 0,
                packet, Header2.blockSize + ArrayPayload.blockSize, dataPacket.count);
        return packet;
    }

    private byte[] buildVoicePacket(int giftIndex, int toUserId, int giftCount,
                                    int commandId) {
        // 组包
        if (AVConfig.isVoiceRoom) {
            // Voice rooms delegate to RoomPacketHandler and pass toUserId before giftIndex. Callers
            // give the same argument order in both branches.
            return RoomPacketHandler.getInstance().buildGiftPacket(1, commandId,
                    toUserId, giftIndex, giftCount);
        }

        // Outside voice rooms this builds a normal-gift packet under command 1057537: cmd holds
        // the caller's command id, sessionId the gift, ret the target and ext3 the count.
        // handleNormalGift reads the reply under the same command.
        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = Header2.blockSize
                + ConfigRecord.blockSize;
        Header2 packetHeader = new Header2();
        packetHeader.commandId = 1057537;
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        packetHeader.serialNumber = packetSequence++;
        ConfigRecord normalGiftPacket = new ConfigRecord();
        normalGiftPacket.cmd = commandId;
        normalGiftPacket.sessionId = giftIndex;
        normalGiftPacket.ret = toUserId;
        normalGiftPacket.ext3 = giftCount;
        normalGiftPacket.ext4 = 0;
        normalGiftPacket.type = 1;

        byte[] buffer = new byte[nTotalPacketLen];
        System.arraycopy(packetHeader.serialize(), 0, buffer, 0,
                Header2.blockSize);
        System.arraycopy(normalGiftPacket.serialize(), 0, buffer,
                Header2.blockSize, ConfigRecord.blockSize);

        return buffer;
    }

    /**
     * Reads a TwoIntBlobRecord with no size check. kind is compared with the peer, as in
     * onPeerEvent.
     */
    private void handleAnchorLeave(PacketBuffer buffer) {
        TwoIntBlobRecord intBody = new TwoIntBlobRecord();
        intBody.parse(buffer.data, Header2.blockSize, TwoIntBlobRecord.blockSize);

        // For the current peer, 1306 is posted with its id and the anchor-leave string is shown.
        if (intBody.kind == AVConfig.peerid) {
            EventBus.getDefault().post(new ValueEvent(1306, 0, intBody.kind));
            showMessageRes(R.string.string_anchor_leave);
        }
    }

    private byte[] buildRedPacketQuery(int redId){
        JSONObject json = new JSONObject();
        try {
            json.put("nIndex",String.valueOf(redId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG,"红包 发送红包领取详情" + json);
        // Sends {"nIndex":"<id>"} under 34669331, the command receiveRedBagDetail handles for the
        // reply.
        return buildTextPacket(buildPacketHeader(34669331),
                new ArrayPayload(), json.toString());
    }

    /**
     * Copies only ID and password unless the room is secret. Then name, photo and both levels come
     * from UserInformation. A null argument changes nothing.
     */
    public void updateUserInfo(UserInfo data) {
        if (data != null) {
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
        // Same event code as showMessageRes, but the message travels as text in objArgs.
        BaseEvent event = new ValueEvent(1632);
        event.setObjArgs(new Object[]{message});
        EventBus.getDefault().post(event);
    }

    /**
     * Builds the link-mic close packet under 34669187: valueB is the peer and valueC the caller's
     * action.
     */
    public byte[] buildPeerPacket(int action) {
        Calendar cal = Calendar.getInstance();
        int nTotalPacketLen = Header2.blockSize
                + SevenIntBlobRecord.blockSize;
        byte[] buffer = new byte[nTotalPacketLen];
        Header2 packetHeader = new Header2();
        packetHeader.commandId = 34669187;
        packetHeader.time = (int) (cal.getTimeInMillis() / 1000);
        packetHeader.messageLength = nTotalPacketLen;
        packetHeader.serialNumber = packetSequence++;
        SevenIntBlobRecord micInfo = new SevenIntBlobRecord();
        micInfo.valueB = AVConfig.peerid;
        micInfo.valueC = action;
        System.arraycopy(packetHeader.serialize(), 0, buffer, 0,
                Header2.blockSize);
        System.arraycopy(micInfo.serialize(), 0, buffer, Header2.blockSize,
                SevenIntBlobRecord.blockSize);
        return buffer;
    }

    /**
     * DataEvent 7 asks listeners to refresh the balance after a gift.
     */
    public void requestRefresh() {
        EventBus.getDefault().post(new DataEvent(7));
    }

    public void postEvent(int action, int macSeq) {
        EventBus.getDefault().post(new ValueEvent(action, macSeq));
    }

    public void handleAdminReply(PacketBuffer buffer) {
        ArrayPayload packet = new ArrayPayload();
        packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        // count is bounded to 1 to 100000 and to the buffer. The reply is only logged and checked
        // as JSON.
        if (packet.count > 100000 || packet.count <= 0
                || !fitsPayload(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
            return;
        }
        byte[] byteData = new byte[packet.count + 1];

        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, byteData, 0, packet.count);
        if (packet.count <= 100000 && packet.count > 0) {
            try {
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
        // isExhausted selects the hidden-speaker path, which shows the secret_user string with id
        // 0 and level 0.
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
        // A message addressed to the peer, or with no target (delay 0 or below), is public.
        // Anything else is a conversation.
        boolean isPublicChat = session.delay == AVConfig.peerid
                || session.delay <= 0;

        // A conversation gets "@caption, " after the speaker, so "Ann" saying "hi" to "Bob" reads
        // "Ann:@Bob, hi". Face tags are replaced in the text.
        String textContent = speaker
                .GetName()
                + ":"
                + (!isPublicChat ? "@" + session.caption + ", " : "")
                + FaceEmojiParser.replaceFaceTags(session.payload);
        // 公聊
        if (isPublicChat) {
            // Public lines use event type 0 and carry just the speaker.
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
        ArrayPayload packet = new ArrayPayload();
        packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        // Same checks and logging as handleAdminReply, for the temporary-admin reply.
        if (packet.count > 100000 || packet.count <= 0
                || !fitsPayload(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
            return;
        }
        byte[] byteData = new byte[packet.count + 1];

        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, byteData, 0, packet.count);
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

    /**
     * 房间业务打包
     */
    private byte[] buildRoomPacket(int Flag) {
        // Builds the PK close request under 35754756. The first three FiveIntRecord fields carry
        // the peer, the room id and Flag, and no serial is set.
        int messageLength = Header2.blockSize + FiveIntRecord.blockSize;
        byte[] buffer = new byte[messageLength];
        Header2 header = new Header2();

        header.commandId = 35754756;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        header.messageLength = messageLength;

        FiveIntRecord room = new FiveIntRecord();
        room.first = AVConfig.peerid;
        room.second = AVConfig.m_nRoomID;
        room.third = Flag;

        System.arraycopy(header.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(room.serialize(), 0, buffer, Header2.blockSize, FiveIntRecord.blockSize);

        return buffer;
    }

    /**
     * 收到红包移除通知
     */
    private void onRedPacketRemoved(PacketBuffer packet) {
        // The JSON's index is posted as 12294 only when it is positive.
        ArrayPayload wPacket = decodePacket(packet);
        LogUtil.debug(TAG, "\u7ea2\u5305 \u6536\u5230\u7ea2\u5305\u79fb\u9664" + wPacket.label);
        try {
            JSONObject jsonObject = new JSONObject(wPacket.label);
            int index = jsonObject.optInt("index");
            if (index > 0) {
                EventBus.getDefault().post(new CodedEvent(12294, Integer.valueOf(index)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 礼物传送后通知
     */
    private void onGiftReceived(PacketBuffer buffer) {
        ExtendedConfigRecord giftRecord = new ExtendedConfigRecord();

        giftRecord.readFrom(buffer.data, Header2.blockSize);
        // Everything after the header and the ExtendedConfigRecord is a zlib body. Its size comes
        // from the array length, not a length field.
        byte[] gift = new byte[buffer.data.length - Header2.blockSize - ExtendedConfigRecord.blockSize];
        System.arraycopy(buffer.data, Header2.blockSize + ExtendedConfigRecord.blockSize, gift, 0, gift.length);

        gift = ZlibCodec.decompress(gift);

        // An empty inflated result drops the packet.
        if (EmptyUtils.isEmpty(gift))
            return;

        final GiftItemEntity mGift = new GiftItemEntity(giftRecord, gift);

        if (giftRecord.kind != AppStatus.MYID && giftRecord.x1 != AppStatus.MYID) {
            int peerid = AVConfig.peerid;
        }
        // The gift entity is posted as 34669207 whichever users the record names.
        EventBus.getDefault().post(new DataEvent(34669207, mGift));

    }

    /**
     * Json解析
     * nRet小于1时，若有error字段则提示该内容，否则执行失败回调
     */
    private void handleResult(JSONObject jsonObject, Runnable successAction) {
        handleResult(jsonObject, successAction, null);
    }

    private void handleResult(JSONObject jsonObject, Runnable successAction, Runnable failAction) {
        // A missing nRet counts as 1, so JSON without the key takes the success path.
        int nRet = jsonObject.has("nRet") ? jsonObject.optInt("nRet") : 1;
        if (nRet >= 1) {
            successAction.run();
        } else {
            String errorMsg = jsonObject.optString("error");
            if (EmptyUtils.isNotEmpty(errorMsg)) {
                showMessage(errorMsg);
            } else if (failAction != null) {
                failAction.run();
            }
        }
    }

    /**
     * Searches the room's user list linearly by int id. Returns null when the list is empty or no
     * entry matches.
     */
    public UserInfo findUserById(int IDX) {
        List<UserInfo> userList = getRoomInfo().m_userList;

        if (EmptyUtils.isEmpty(userList)) {
            return null;
        }

        for (UserInfo u : userList) {
            if (u.getIntID() == IDX)
                return u;
        }
        return null;
    }
    /**
     * 获取用户详细信息打包
     *
     * @param idx 要获取用户的id
     */
    private byte[] buildUserPacket(int idx) {
        // Asks for a user's details under 34669168 with the id in first. Replies to this command
        // are dispatched to handleAnchorLoveLinessValue.
        int messageLength = Header2.blockSize + TwoLongRecord.blockSize;
        byte[] buffer = new byte[messageLength];
        Header2 info = new Header2();

        info.commandId = 34669168;
        info.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        info.messageLength = messageLength;

        TwoLongRecord infoItem = new TwoLongRecord();
        infoItem.first = idx;
        System.arraycopy(info.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(infoItem.serialize(), 0, buffer, Header2.blockSize, TwoLongRecord.blockSize);

        return buffer;
    }
    public void onPrivateMessage(SessionState chatMessage) {
        // Only messages the local user sent or received are shown. Others are dropped quietly.
        if (chatMessage.remaining == userInfo.getIntID() || chatMessage.delay == userInfo.getIntID()) {
            LogUtil.info("\u79c1\u804a\u4e0b\u53d1\u5305", chatMessage.remaining + "--->" + chatMessage.delay);
            if (TextUtils.isEmpty(chatMessage.payload))
                return;
            // Uses the same hidden-sender rule as showChatMessage.
            UserInfo tempInfo;
            if (!chatMessage.isExhausted()) {
                tempInfo = new UserInfo(chatMessage.remaining, chatMessage.description, chatMessage.width, chatMessage.offsetX, chatMessage.headerText);
            } else {
                tempInfo = new UserInfo(0, AppStatus.mContext.getString(R.string.secret_user), 0, 0);
            }

            // The line reads name, ":", the private label, "@", target, ", ", then the text, and
            // is posted with event type 2.
            StringBuilder sb = new StringBuilder();
            sb.append(tempInfo.GetName())
                    .append(":")
                    .append(AppStatus.mContext.getString(R.string.live_sendmsgprivate))
                    .append("@")
                    .append(chatMessage.caption)
                    .append(", ")
                    .append(FaceEmojiParser.replaceFaceTags(chatMessage.payload));
            postChatContent(new ChatContentReceived().setContent(sb.toString())
                    .setUserInfo(tempInfo)
                    .setContentType(RoomChatAdapter.CONTENT_TYPE_CHAT)
                    .setFontColor(chatMessage.pageIndex)
                    .setFont(chatMessage)
                    .setEventType(2)
                    .build());
        }
    }

    /**
     * Sends the link-mic request under 34669185, the command handleLinkMicPacket parses on the
     * anchor's side. valueB is the peer, valueC the local id and valueD 2.
     */
    public byte[] buildStatusPacket() {

        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();

        int statusLength = Header2.blockSize + SevenIntBlobRecord.blockSize;
        byte[] status = new byte[statusLength];
        Header2 header = new Header2();
        header.commandId = 34669185;
        header.time = (int) (time / 1000L);
        header.messageLength = statusLength;
        header.serialNumber = packetSequence++;

        SevenIntBlobRecord statusRecord = new SevenIntBlobRecord();
        statusRecord.valueB = AVConfig.peerid;
        statusRecord.valueC = userInfo.getIntID();
        statusRecord.valueD = 2;

        System.arraycopy(header.serialize(), 0, status, 0, Header2.blockSize);
        System.arraycopy(statusRecord.serialize(), 0, status, Header2.blockSize, SevenIntBlobRecord.blockSize);
        return status;
    }

    /**
     * 红包结果推送
     */
    public void onRedBagResults(PacketBuffer buffer) {
        ArrayPayload view = new ArrayPayload();

        view.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);

        //数据包判断
        int dataOffset = Header2.blockSize + ArrayPayload.blockSize;
        // count must be 1 to 100000 and fit behind the header and ArrayPayload.
        if (view.count > 100000 || view.count <= 0 || view.count > buffer.data.length - dataOffset) {
            return;
        }

        byte[] mByte = new byte[view.count + 1];
        System.arraycopy(buffer.data, dataOffset, mByte, 0, view.count);

        try {
            // The spare zero byte is decoded too. trim strips it because trim removes every char
            // up to U+0020.
            String json = new String(mByte, 0, mByte.length, "UTF-8").trim();
            LogUtil.info(TAG, "receivRedBagResults: " + json);
            // Body text that is not a JSON object is dropped without a log.
            if (!Utility.isJsonObject(json)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            RedResultInfo info = new RedResultInfo();
            info.setRedindex(jsonObject.optString("Redindex"));
            info.setNHide(jsonObject.optInt("nHide"));
            info.setSendHead(jsonObject.optString("SendHead"));
            info.setSendName(new String(Base64.decode(jsonObject.optString("SendName"), Base64.NO_WRAP)));
            // The current balance shown with the result comes from RedPacketRainDialog.totalCoin.
            info.setMyCoin(RedPacketRainDialog.totalCoin);//当前余额

            //领取的排行
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            // A missing or empty data array ends the method without posting.
            if (EmptyUtils.isEmpty(jsonArray)) {
                return;
            }

            List<UserInfo> data = new ArrayList<>();
            info.setData(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);

                // This local userInfo shadows the field. Each ranking entry is a new record, and
                // the room's local user is left alone.
                UserInfo userInfo = new UserInfo();
                userInfo.SetID(object.optString("idx"));
                userInfo.setM_sUserPhoto(object.optString("szHead"));
                userInfo.SetUserName(new String(Base64.decode(object.optString("szName"), Base64.NO_WRAP)));
                userInfo.SetUserCash(object.optLong("nCash"));
                userInfo.SetLevel(object.optInt("nLevel"));
                userInfo.setSependLevel(object.optInt("nMoblevel"));
                userInfo.setHide(object.optInt("nHide"));
                data.add(userInfo);
            }
            // The result is posted as 34669205 inside an Object array.
            EventBus.getDefault().post(new ValueEvent(34669205, new Object[]{info}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and nulls the task and the timer so startMicTimeoutCheck builds a new pair next
     * time. It is safe to call when no timer runs, because of the timerStarted check.
     */
    private void stopTimer() {
        if (timerStarted) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timerStarted = false;
        }
    }
	private boolean isReconnected = true;

	/**
	 * Routes one received packet by header.commandId to its handler. Unknown ids fall through to
	 * default and are dropped, and a few known ids only log.
	 */
	protected void dispatchEvent(Header2 header, PacketBuffer packet) {
		int key = header.commandId;
		LogUtil.debug(TAG, "receive event.result = " + Integer.toHexString(key));
		switch (key) {
			// Both login replies share one handler, which tells them apart by cmd to decide which
			// chat tips follow.
			case -2147483104:
			case 536871495:
				LogUtil.debug(TAG, "登录房间结果返回包");
				handleEnterRoomResponse(packet, key);
				break;
			case -2147483019:
				LogUtil.debug(TAG, "踢出房间");
				// kickType 0 is a plain kick. 135274837 below passes 1 for kick and blacklist.
				receiveKickUser(packet, 0);
				break;
			case -2147409536:
				handleAdminReply(packet);
				LogUtil.info(TAG, "加管理员utf8");
				break;
			case -2147409533:
				handleTempAdminReply(packet);
				LogUtil.info(TAG, "加临时管理员utf8");
				break;
			case -1861119406:
				LogUtil.debug(TAG, "收到背包礼物");
				handleGiftBagSend(packet);
				break;
			case 576:
				LogUtil.debug(TAG, "用户进入房间");
				handleUserEnterRoom(packet);
				break;
			case 581:
				LogUtil.debug(TAG, "用户离开房间");
				handleUserLeave(packet);
				break;
			case 641:
				LogUtil.debug(TAG, "用户列表压缩包");
				handleCompressedPacket(packet);
				break;
			case 4160:
				LogUtil.debug(TAG, "踢出并封号");
				handleKickUser(packet);
				break;
			case 4665:
				LogUtil.debug(TAG, "收到聊天消息");
				handleChatContent(packet);
				break;
			case 8513:
				LogUtil.debug(TAG, "初始化私麦完成");
				break;
			case 9217:
				LogUtil.debug(TAG, "大型礼物");
				handleGiftBigItem(packet);
				break;
			case 86278:
				LogUtil.debug(TAG, "临时公告");
				handleTempNotice(packet);
				break;
			case 102663:
				LogUtil.debug(TAG, "小喇叭发来的系统消息");
				handleBannerType(packet);
				break;
			case 104467:
				LogUtil.debug(TAG, "收到烟花财神返回包");
				handleSendCoinResult(packet);
				break;
			case 131081:
				LogUtil.debug(TAG, "私麦返回包");
				break;
			case 131095:
				LogUtil.info(TAG, "RTMP私麦下麦");
				handleRtmpAnchorDown(packet);
				break;
			case 131096:
				LogUtil.info(TAG, "RTMP私麦列表");
				handleAnchorList(packet);
				break;
			case 131097:
				LogUtil.debug(TAG, "RTMP开播返回包");
				handleRtmpMicOn(packet);
				break;
			case 168198:
				LogUtil.debug(TAG, "小喇叭（本平台所有房间）");
				handleHornMessage(packet);
				break;
			case 1049217:
				LogUtil.debug(TAG, "房间信息包");
				handleRoomInfo(packet);
				break;
			case 1057120:
				LogUtil.debug(TAG, "更新宝箱币值");
				handleBoxCoinUpdate(packet);
				break;
			case 1057367:
				LogUtil.debug(TAG, "幸运道具中奖消息");
				handleJsonEvent(packet);
				break;
			case 1057537:
				LogUtil.debug(TAG, "收到普通礼物");
				handleNormalGift(packet);
				break;
			case 1057545:
				LogUtil.debug(TAG, "收到大型（上热一）礼物");
				handleBagGiftResult(packet);
				break;
			case 1057568:
				LogUtil.debug(TAG, "大型道具收发推送信息 上热门");
				handleUpHot(packet);
				break;
			case 1061924:
				LogUtil.debug(TAG, "彩蛋信息接收");
				handleColorEgg(packet);
				break;
			case 1061925:
				LogUtil.debug(TAG, "系统消息");
				handleTextNotice(packet);
				break;
			case 1127449:
				LogUtil.debug(TAG, "亲密度破5000W或1亿时出现喇叭飘屏");
				handleOfficialTip(packet);
				break;
			case 1179671:
				LogUtil.info(TAG, "pk 礼物贴纸处理");
				handlePkStickerClear(packet);
				break;
			case 1651746:
				LogUtil.debug(TAG, "手机赠言礼物接收");
				handleGiftResult(packet);
				break;
			case 2110499:
				LogUtil.debug(TAG, "手机赠言礼物显示");
				handleSpecialGiftJson(packet);
				break;
			case 2228244:
				LogUtil.debug(TAG, "新的刷花utf8");
				handleGiftItemNew(packet);
				break;
			case 2229015:
				LogUtil.debug(TAG, "收到开宝箱的包");
				handleOpenBox(packet);
				break;
			case 5256225:
				LogUtil.debug(TAG, "大额礼物跑道");
				handleLargeGiftRun(packet);
				break;
			case 16879879:
				LogUtil.debug(TAG, "大喇叭(发到所有平台)");
				handleChatMessage(packet);
				break;
			case 17891908:
				LogUtil.debug(TAG, "消费等级升级");
				handleSpendLevelUpdate(packet);
				break;
			case 17895697:
				LogUtil.debug(TAG, "心跳包，防止被踢");
				handleSimpleNotice(packet);
				break;
			case 17928772:
				LogUtil.debug(TAG, "刷新币");
				handleCashRefresh(packet);
				break;
			case 18977619:
				LogUtil.debug(TAG, "接收主播的亲密度");
				handleSpareData(packet);
				break;
			case 18977635:
				LogUtil.debug(TAG, "日魅力值更新");
				handleAnchorLoveLiness(packet);
				break;
			case 34669158:
				LogUtil.info(TAG, "主播暂时离开提醒");
				onPeerEvent(packet);
				break;
			case 34669160:
				LogUtil.debug(TAG, "收到巡管工具箱包");
				handleJsonMessage(packet);
				break;
			case 34669168:
				LogUtil.info(TAG, "主动触发接收主播的亲密度");
				handleAnchorLoveLinessValue(packet);
				break;
			case 34669172:
				handleRoomFlag(packet);
				break;
			case 34669175:
				LogUtil.debug(TAG, "系统弹窗提示");
				handleLinkMessage(packet);
				break;
			case 34669176:
				LogUtil.debug(TAG, "截胡信息");
				handleGiftSendNum(packet);
				break;
			case 34669184:
				LogUtil.debug(TAG, "新的礼物跑道");
				handleLuckyBean(packet);
				break;
			case 34669185:
				LogUtil.error(TAG, "连麦初始化 用户信息");
				handleLinkMicPacket(packet);
				break;
			case 34669186:
				LogUtil.error(TAG, "new 连麦回复");
				onConnectReply(packet);
				break;
			case 34669187:
				LogUtil.info(TAG, "new 关闭连麦");
				receiveRedBagEnd(packet);
				break;
			case 34669200:
				LogUtil.info(TAG, "发送红包结果ret返回");
				handleSendRedPacketResult(packet);
				break;
			case 34669201:
				LogUtil.info(TAG, "红包喇叭");
				receiveRedBagBulletin(packet);
				break;
			case 34669203:
				LogUtil.info(TAG, "下发红包信息");
				receiveRedBagInfo(packet);
				break;
			case 34669204:
				LogUtil.info(TAG, "红包结果ret返回");
				handleGrabRedPacketResult(packet);
				break;
			case 34669205:
				LogUtil.info(TAG, "红包结果");
				onRedBagResults(packet);
				break;
			case 34669207:
				LogUtil.info(TAG, "收到手绘礼物");
				onGiftReceived(packet);
				break;
			case 34669313:
				LogUtil.info(TAG, "收到购买守护错误值");
				handleGuardBuyResult(packet);
				break;
			case 34669314:
				LogUtil.info(TAG, "收到购买守护成功");
				onGuardBought(packet);
				break;
			case 34669315:
				LogUtil.info(TAG, "收到主播的所有守护者");
				handleGuardList(packet);
				break;
			case 34669316:
				LogUtil.info(TAG, "收到头条信息");
				handleHeadlineInfo(packet);
				break;
			case 34669320:
				LogUtil.info(TAG, "发送红包成功的反馈");
				// Success and failure share receiveRedBagSend, which reads the real result from
				// the JSON.
				receiveRedBagSend(packet);
				break;
			case 34669321:
				LogUtil.info(TAG, "发送失败的反馈");
				receiveRedBagSend(packet);
				break;
			case 34669328:
				receiveRedBagGrab(packet);
				break;
			case 34669329:
				LogUtil.info(TAG, "红包 收到抢红包初始化");
				receiveRedBagInit(packet);
				break;
			case 34669330:
				LogUtil.info(TAG, "收到主播动态贴纸");
				handleVideoSticker(packet);
				break;
			case 34669331:
				receiveRedBagDetail(packet);
				break;
			case 34669332:
				LogUtil.info(TAG, "红包 收到 红包到期");
				onRedPacketRemoved(packet);
				break;
			case 34669334:
				LogUtil.info(TAG, "任务 完成");
				handleTaskComplete(packet);
				break;
			case 34669414:
				LogUtil.info(TAG, "主播异常退出");
				handleAnchorLeave(packet);
				break;
			case 35652160:
				LogUtil.debug(TAG, "用户隐身进入房间");
				// This command has no body. The header serial is compared with the peer to decide
				// whether to show the hidden-entry tip.
				if (header.serialNumber == AVConfig.peerid) {
					postChatContent(new ChatContentReceived().setActionType(4627).setStringId(R.string.secret_enter_tip2).setGift(false).build());
				}
				break;
			case 35754617:
				LogUtil.debug(TAG + " PK", "收到PK邀请");
				// Only 35754617 is handled by receiveRoomStatus here. The invite-result command
				// 35754633 only logs.
				receiveRoomStatus(packet, 35754617);
				break;
			case 35754633:
				LogUtil.debug(TAG + " PK", "收到PK邀请处理结果");
				break;
			case 35754753:
				LogUtil.debug(TAG + " PK", "刷新比分");
				handlePkSettle(packet);
				break;
			case 35754754:
				LogUtil.debug(TAG + " PK", "房间PK状态更新");
				// dispatchPeerEvent maps 35754754 to event 1627.
				dispatchPeerEvent(packet, 35754754);
				break;
			case 35754755:
				LogUtil.debug(TAG + " PK", "首胜加币");
				handlePkFirstWin(packet);
				break;
			case 35754756:
				LogUtil.debug(TAG + " PK", "pk 关闭");
				handleRoomEvent(packet);
				break;
			case 35754769:
				LogUtil.info(TAG, "pk 贴纸添加");
				handlePkGiftAdd(packet);
				break;
			case 35754770:
				LogUtil.debug(TAG + " PK", "215房间初始化");
				break;
			case 35754777:
				LogUtil.debug(TAG + " PK", "收到PK邀请处理结果 json");
				handlePkInvite(packet);
				break;
			case 35754784:
				LogUtil.debug(TAG + " PK", "房间初始化json");
				handlePkInit(packet);
				break;
			case 51483252:
				LogUtil.debug(TAG, "发送手机进房间官方消息");
				handleOfficialMessage(packet);
				break;
			case 135274837:
				LogUtil.debug(TAG, "踢出房间并拉入房间黑名单");
				receiveKickUser(packet, 1);
				break;
			case 268444048:
				handleCancelAdminResult(packet);
				LogUtil.info(TAG, "取消管理员utf8");
				break;
			case 269492568:
				LogUtil.debug(TAG, "中奖广播");
				handleEventJson(packet);
				break;
			case 269492569:
				LogUtil.debug(TAG, "房间自己的个人信息包");
				handleUserAssets(packet);
				break;
			case 536872485:
				LogUtil.debug(TAG, "收到禁言用户 utf8");
				// The same handler serves both forbid (true) and unforbid (false), which picks the
				// message strings.
				handleForbiddenResult(packet, true);
				break;
			case 536872486:
				LogUtil.debug(TAG, "取消禁言 utf8");
				handleForbiddenResult(packet, false);
				break;
			case 536880129:
				LogUtil.debug(TAG, "大型礼物");
				handleGiftBigItemUtf(packet);
				break;
			case 571540071:
				LogUtil.debug(TAG, "收到关注主播并转发主播的提醒");
				handleFollowAnchor(packet);
				break;
			case 1879048960:
				LogUtil.debug(TAG, "UTF系统消息包");
				handleSystemMessage(packet);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a header plus TwoIntBlobRecord packet carrying typeFlag and the current peer id. The returned
	 * array is exactly header size plus body size.
	 */
	public byte[] buildHostAwayPacket(int typeFlag) {
		Calendar ca = Calendar.getInstance();
		Header2 p = new Header2();
		TwoIntBlobRecord b = new TwoIntBlobRecord();
		byte[] data = new byte[Header2.blockSize + TwoIntBlobRecord.blockSize];

		p.messageLength = Header2.blockSize + TwoIntBlobRecord.blockSize;
		p.commandId = 34669158;
		p.time = (int) (ca.getTimeInMillis() / 1000);
		// The serial is fixed at 1 instead of coming from packetSequence.
		p.serialNumber = 1;

		b.id = typeFlag;
		b.kind = AVConfig.peerid;

		System.arraycopy(p.serialize(), 0, data, 0, Header2.blockSize);
		System.arraycopy(b.serialize(), 0, data, Header2.blockSize, TwoIntBlobRecord.blockSize);
		return data;
	}

	//收到购买的守护
	private void onGuardBought(PacketBuffer packet) {
		// Maps the success JSON to GuardSuccessInfo. nTidx is the guarded anchor, nFidx the buyer
		// and shLevel the new level.
		ArrayPayload p = decodePacket(packet);
		LogUtil.error(TAG, "守护购买成功" + p.words[0] + "nRet " + p.label + " json ");
		GuardSuccessInfo guardSuccessInfo = new Gson().fromJson(p.label, GuardSuccessInfo.class);
		// Only purchases for the current peer change roomInfo.guardList, by updating the buyer's
		// level or appending a new entry.
		if (guardSuccessInfo.nTidx == AVConfig.peerid) {
			if (!updateGuardLevel(guardSuccessInfo)) {
				// 列表里没有此守护时加到最后
				GuardBeanSocket guardBean = new GuardBeanSocket();
				guardBean.nGuardType = guardSuccessInfo.shLevel;
				guardBean.nIdx = guardSuccessInfo.nFidx;
				roomInfo.guardList.add(guardBean);
			}
		}

		// 8193 is posted for every purchase notice, including those for other anchors.
		EventBus.getDefault().post(new SimpleEvent2(8193, guardSuccessInfo));
	}



	private byte[] buildGiftPacket2(int giftLevel, int giftItem, int itemCount, int type) {
		// Voice rooms pass giftItem before giftLevel, as buildLuxuryGiftPacket does.
		if (AVConfig.isVoiceRoom) {
			return RoomPacketHandler.getInstance().buildGiftPacket(1, 0, giftItem, giftLevel, itemCount);
		} else {
			Calendar ca = Calendar.getInstance();
			int packetLength = Header2.blockSize + FiveIntRecord.blockSize;
			Header2 p = new Header2();
			p.commandId = 1057545;
			p.time = (int) (ca.getTimeInMillis() / 1000);
			p.messageLength = packetLength;
			p.serialNumber = packetSequence++;

			// The target must be in roomInfo. Otherwise a failure message is shown and null is
			// returned, which buildOutgoingPacket hands back to its caller.
			UserInfo user = this.roomInfo.getUser(String.valueOf(giftItem));
			if (user == null) {
				// 礼物消息发送错误
				showMessageRes(R.string.room_msg_sendgift_fail);
				return null;
			}
			// The fields are set by position: second is the level, fifth the target, fourth the
			// local sender id and third the count.
			FiveIntRecord gift = new FiveIntRecord();
			gift.second = giftLevel;
			gift.fifth = giftItem;
			gift.fourth = Integer.parseInt(userInfo.GetID());
			gift.third = itemCount;

			byte[] data = new byte[packetLength];
			System.arraycopy(p.serialize(), 0, data, 0, Header2.blockSize);
			System.arraycopy(gift.serialize(), 0, data, Header2.blockSize, FiveIntRecord.blockSize);
			return data;
		}
	}

	public void onConnectReply(PacketBuffer packet) {
		// Only a packet whose size is exactly header plus SevenIntBlobRecord is parsed. Any other size
		// is dropped without a log entry.
		if (packet.getCapacity() != (Header2.blockSize + SevenIntBlobRecord.blockSize)) {
			return;
		}

		SevenIntBlobRecord replyBody = new SevenIntBlobRecord();
		try {
			replyBody.parse(packet.data, Header2.blockSize);
			LogUtil.debug("连麦回复包用户===>" + replyBody.valueC);
			LogUtil.debug("连麦回复包主播===>" + replyBody.valueB);
			LogUtil.debug("连麦回复包主播===>" + replyBody.valueA);
			// valueB is the anchor. Replies for other anchors are ignored.
			if (replyBody.valueB != AVConfig.peerid) {
				return;
			}

			MicUserInfo user = new MicUserInfo();
			// The head image is plain text cut at the first NUL.
			user.userHead = (CommonUtil.cutAtNull(new String(replyBody.textB)));

			user.userId = String.valueOf(replyBody.valueC);
			LogUtil.info(TAG, "receivReplyMicRtmp: " + user.userId);

			LogUtil.info(TAG, "receivReplyMicRtmp: " + replyBody.params[2]);
			// valueA 0 accepts the link. The engine type from params[2] is stored in
			// AVConfig.engineType and 771 posts the linked user. Any other value posts 768 with
			// the code and user id, but only when the local user is the anchor or the requester.
			if (replyBody.valueA == 0) {
				AVConfig.engineType = replyBody.params[2];
				user.nsdk = replyBody.params[2];
				EventBus.getDefault().post(new ArgsEvent(771, -1, user));
			} else {
				if (replyBody.valueB == userInfo.getIntID() || replyBody.valueC == userInfo.getIntID()) {
					EventBus.getDefault().post(new ArgsEvent(768, replyBody.valueA, Integer.parseInt(user.userId)));
				}
			}
		} catch (Exception e) {
			LogUtil.debug("返回包解包错误===>" + e.getMessage());
		}
	}
	/**
	 * 初始化豪华礼物数据包
	 *
	 * @param giftLevel
	 *            礼物等级
	 * @param giftItem
	 *            获得此礼物的用户id
	 * @param itemCount
	 *            获取礼物的个数
	 */
	private byte[] buildLuxuryGiftPacket(int giftLevel, int giftItem, int itemCount, int type) {
		LogUtil.info(TAG, "进入_conferItemLuxurious");
		if (AVConfig.isVoiceRoom) {
			return RoomPacketHandler.getInstance().buildGiftPacket(1, 0, giftItem, giftLevel, itemCount);
		} else {
			Calendar ca = Calendar.getInstance();
			int packetLength = Header2.blockSize + RoomSettingRecord.blockSize;
			Header2 p = new Header2();
			p.commandId = 9217;
			p.time = (int) (ca.getTimeInMillis() / 1000); // 时间设置为普通UTC时间(秒)
			p.messageLength = packetLength;
			p.serialNumber = packetSequence++;

			// As in buildGiftPacket2, the target must be in roomInfo, or null is returned after a
			// failure message.
			UserInfo user = this.roomInfo.getUser(String.valueOf(giftItem));
			if (user == null) {
				// 礼物消息发送错误
				showMessageRes(R.string.room_msg_sendgift_fail);
				return null;
			}
			final String TMP_DATE_FORMAT = "%02d.%02d %02d:%02d"; // 日期格式
			byte[] mByte = null;
			String mTxt = null;
			String strTMP = "";
			String myname = userInfo.GetName();
			String peername = user.GetName();
			// Both names are cut to 20 chars before encoding. If either Base64 form is longer than
			// 49 chars, the packet is not built and null is returned.
			if (myname.length() > 20) {
				myname = myname.substring(0, 20);
			}
			if (peername.length() > 20) {
				peername = peername.substring(0, 20);
			}
			mByte = myname.getBytes(StandardCharsets.UTF_8);
			mTxt = new String(Base642.encode(mByte));
			myname = mTxt;
			mByte = peername.getBytes(StandardCharsets.UTF_8);
			mTxt = new String(Base642.encode(mByte));
			peername = mTxt;
			if (myname.length() > 49 || peername.length() > 49) {
				return null;
			}
			// Month and day, hour and minute from the same Calendar, with the month shifted from
			// zero-based. For example, 5 March at 9:07 gives "03.05 09:07".
			strTMP = String.format(TMP_DATE_FORMAT, ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE),
					ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE));
			LogUtil.info(TAG, "strTMP==" + strTMP);

			// nRet carries the level, nCash the target and nType the local id. The Base64 names
			// and the time text fill szName, szReserve and szAdmin.
			RoomSettingRecord gift = new RoomSettingRecord();
			gift.nRet = giftLevel;
			gift.nCash = giftItem;
			gift.nType = Integer.parseInt(userInfo.GetID());
			gift.szName = myname.getBytes();
			gift.szReserve = peername.getBytes();
			gift.szAdmin = strTMP.getBytes();
			gift.nFlag = 1;
			gift.nSerial = 0;

			byte[] data = new byte[packetLength];
			System.arraycopy(p.serialize(), 0, data, 0, Header2.blockSize);
			System.arraycopy(gift.serialize(), 0, data, Header2.blockSize, RoomSettingRecord.blockSize);
			return data;
		}
	}

    private void receiveKickUser(PacketBuffer buffer, int kickType) {
        happy.util.LogUtil.debug(TAG, "踢出房间 receiveKickUser type: " + kickType);
        // Only packets of exactly header plus one MultiKickRoomUserInfo are parsed; any other size is dropped
        // without a log.
        if (buffer.getCapacity() != MultiKickRoomUserInfo.blockSize + Header2.blockSize) {
            return;
        }
        MultiKickRoomUserInfo kickInfo = new MultiKickRoomUserInfo();
        kickInfo.parse(buffer.data, Header2.blockSize);
        try {
            happy.util.LogUtil.debug(TAG, "踢出房间 AVMULTIKickRoomUser.nRet: " + kickInfo.type);
            happy.util.LogUtil.debug(TAG, "踢出房间 AVMULTIKickRoomUser: " + kickInfo.toString());
            KickUser kickUser;
            if (kickInfo.type == 1) {
                showMessageRes(R.string.kick_one_fail);
            } else {
                kickUser = new KickUser();
                // The target id, admin id and names arrive as text in fixed byte fields.
                // Non-numeric ids throw into the catch, and no message is shown.
                String toUserId = new String(kickInfo.userId).trim();
                kickUser.toUserId = Integer.valueOf(toUserId);
                String encodedReason = CommonUtil.bytesToString(kickInfo.reason).trim();
                kickUser.reason = new String(Base64.decode(encodedReason.getBytes(), Base64.NO_WRAP));
                // Only a plain kick carries the ban time shown by showKickMessage.
                if (kickType == 0) {
                    kickUser.time = kickInfo.time;
                }
                // kickType picks the kick type: 0 kicks, 1 kicks and blacklists. Any other value
                // throws out of bounds and ends in the catch below, so no kick message is shown.
                kickUser.type = new String[]{"踢出房间", "踢出房间并拉黑"}[kickType];
                // fromUserId and both names come from the packet itself, unlike handleKickUser,
                // which looks the admin up in roomInfo.
                String adminId = CommonUtil.bytesToString(kickInfo.adminId);
                kickUser.fromUserId = Integer.valueOf(adminId);
                happy.util.LogUtil.debug(TAG, "kickUser: " + kickUser.toString());
                String encodedFromName = CommonUtil.bytesToString(kickInfo.adminName);
                happy.util.LogUtil.debug(TAG, "fromUserName: " + encodedFromName);
                kickUser.fromUserName = new String(Base64.decode(encodedFromName.getBytes(), Base64.NO_WRAP));
                String encodedToName = CommonUtil.bytesToString(kickInfo.reserver);
                happy.util.LogUtil.debug(TAG, "toUserName: " + encodedToName);
                kickUser.toUserName = new String(Base64.decode(encodedToName.getBytes(), Base64.NO_WRAP));
                showKickMessage(kickUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            happy.util.LogUtil.debug(TAG, e.toString());
        }
    }

    public void receiveRedBagInfo(PacketBuffer buffer) {
        // Only a packet of exactly a header plus one RedBagInfoLite is parsed.
        if (buffer.getCapacity() != Header2.blockSize + RedBagInfoLite.blockSize) {
            return;
        }
        RedBagInfoLite bagInfo = new RedBagInfoLite();
        try {
            bagInfo.parse(buffer.data, Header2.blockSize);
            happy.util.LogUtil.debug(TAG, "receivRedBagInfo: " + bagInfo);
            // Only red packets in the current peer's room are posted, as 34669203 with a RedInfo.
            if (bagInfo.zbUserIdx != AVConfig.peerid) {
                return;
            }
            RedInfo redInfo = new RedInfo();
            redInfo.nSendUserIdx = bagInfo.sendUserIdx;
            redInfo.sSendUserName = new String(Base64.decode(CommonUtil.bytesToString(bagInfo.sendUserName), Base64.NO_WRAP));
            redInfo.nCash = bagInfo.cash;
            redInfo.nIndex = bagInfo.index;
            EventBus.getDefault().post(new ValueEvent(34669203, new Object[]{redInfo}));
            return;
        } catch (Exception e) {
            happy.util.LogUtil.error("返回包解包错误===>" + e.getMessage());
        }
    }

    /**
     * Builds a packet under 8467 that carries the peer id as GB2312 text in nameA, with no serial.
     * buildOutgoingPacket calls reset before it.
     */
    private byte[] buildPeerIdPacket() {
        int size = Header2.blockSize + TwoBlobRecord.blockSize;
        byte[] data = new byte[size];
        Header2 header = new Header2();
        header.commandId = 8467;
        header.time = ((int) (Calendar.getInstance().getTimeInMillis() / 1000L));
        header.messageLength = size;
        TwoBlobRecord peerRecord = new TwoBlobRecord();
        try {
            byte[] peerIdBytes = (AVConfig.peerid + "").getBytes("GB2312");
            System.arraycopy(peerIdBytes, 0, peerRecord.nameA, 0, peerIdBytes.length);
        } catch (Exception e) {
            // the record stays empty if the id cannot be encoded
        }
        System.arraycopy(header.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(peerRecord.serialize(), 0, data, Header2.blockSize, TwoBlobRecord.blockSize);
        return data;
    }

    /**
     * Posts when kind or flagX is the current peer: cmd 35754752 gives 1626 and 35754754 gives
     * 1627. dispatchEvent passes only 35754754.
     */
    private void dispatchPeerEvent(PacketBuffer buffer, int cmd) {
        LargeRecordBase record = new LargeRecordBase();
        record.parse(buffer.data, Header2.blockSize);
        if ((record.kind == AVConfig.peerid) || (record.flagX == AVConfig.peerid)) {
            if (cmd == 35754752) {
                EventBus.getDefault().post(new PayloadEvent(1626, record));
            } else if (cmd == 35754754) {
                EventBus.getDefault().post(new PayloadEvent(1627, record));
            }
        }
    }

    /**
     * Posts 1537 with the GIF id only when both GIF and nTime are positive, so an entry without an
     * active effect posts nothing.
     */
    private void handleGifEvent(JSONObject json) {
        int gifId = json.optInt("GIF");
        int time = json.optInt("nTime");
        if ((gifId > 0) && (time > 0)) {
            EventBus.getDefault().post(new BroadcastEvent(1537, Integer.valueOf(gifId)));
        }
    }

    private void handleGuardBuyResult(PacketBuffer buffer) {
        // words[0] is the error code, and each listed code maps to a fixed message. Unlisted codes
        // get a generic one.
        int code = decodePacket(buffer).words[0];
        String message;
        switch (code) {
            case -11:
                message = "数据库网络异常";
                break;
            case -4:
                message = "购买的守护等级必须大于当前的守护等级";
                break;
            case -3:
                message = "扣币失败";
                break;
            case -2:
                // Running out of coins also posts 8195 before the message.
                EventBus.getDefault().post(new SimpleEvent2(8195));
                message = "币不足";
                break;
            case -1:
                message = "没有对应的守护等级";
                break;
            case 0:
                message = " 数据库执行失败";
                break;
            default:
                message = "购买守护失败";
                break;
        }
        showMessage(message);
    }

    /**
     * Wraps the caller's JSON in a text packet under 34669320. The reply comes back to
     * receiveRedBagSend.
     */
    private byte[] buildRedBagPacket(String json) {
        happy.util.LogUtil.error(TAG, "发送红包的 json" + json);
        Header2 header = buildPacketHeader(34669320);
        ArrayPayload dataPacket = new ArrayPayload();
        return buildTextPacket(header, dataPacket, json);
    }

    /**
     * The sticker JSON is sent under 34669330, the command handleVideoSticker parses on viewers'
     * clients.
     */
    private byte[] buildVideoStickerPacket(JSONObject sticker) {
        Header2 header = buildPacketHeader(34669330);
        String json = sticker.toString();
        happy.util.LogUtil.error(TAG, "VideoSticker 发送贴纸" + json);
        ArrayPayload dataPacket = new ArrayPayload();
        return buildTextPacket(header, dataPacket, json);
    }

    /**
     * A null tip is sent as an empty Base64 string. Every number goes out as a string, as the
     * receiving JSON handlers expect.
     */
    private byte[] buildGrabRedBagPacket(int index, int type, String tip) {
        String tipText = tip;
        if (tip == null) {
            tipText = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nIndex", String.valueOf(index));
            jsonObject.put("nType", String.valueOf(type));
            jsonObject.put("nTip", Base64.encodeToString(tipText.getBytes(), Base64.NO_WRAP));
            UserInformation userInformation = UserInformation.getInstance();
            jsonObject.put("nUserName", Base64.encodeToString(userInformation.getNickName().getBytes(), Base64.NO_WRAP));
            jsonObject.put("nUserIdx", String.valueOf(userInformation.getUserId()));
            jsonObject.put("nUeadurl", userInformation.getHeadImage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        happy.util.LogUtil.error(TAG, "红包 发送抢红包" + jsonObject);
        Header2 header = buildPacketHeader(34669328);
        return buildTextPacket(header, new ArrayPayload(), jsonObject.toString());
    }

    /**
     * Reads a LargeRecordExt with the same layout buildRoomUserPacket writes.
     */
    private void receiveRoomStatus(PacketBuffer buffer, int cmd) {
        LargeRecordExt packet = new LargeRecordExt();
        packet.parse(buffer.data, Header2.blockSize, LargeRecordExt.blockSize);
        if (cmd == 35754617) {
            // An invite whose mode is the peer is always posted as 1624. When only kind is the
            // peer, ids -6, -5, -3, -2 and -1 are posted and anything else is dropped.
            if (packet.mode != AVConfig.peerid) {
                if (packet.kind != AVConfig.peerid) {
                    return;
                }
                switch (packet.id) {
                    case -6:
                    case -5:
                    case -3:
                    case -2:
                    case -1:
                        break;
                    default:
                        return;
                }
            }
            EventBus.getDefault().post(new PayloadEvent(1624, packet));
            return;
        }
        if (cmd == 35754633 &&
                (packet.kind == AVConfig.peerid)) {
        }
    }

    public void removeMicUser(String userId) {
        if (EmptyUtils.isEmpty(this.micUserList)) {
            return;
        }
        // A probe holding only the id is matched through MicUserInfo equality. A hit removes that
        // entry and posts 34669185 so lists refresh.
        int index = this.micUserList.indexOf(new MicUserInfo(userId, null));
        if (index != -1) {
            happy.util.LogUtil.debug(TAG, "removeMicUserList: " + userId);
            this.micUserList.remove(index);
            EventBus.getDefault().post(new ArgsEvent(34669185));
        }
    }

    /**
     * 用户等级动画
     */
    private boolean showUserLevelEffect(UserInfo user) {
        // Returns false without posting when no animation config is loaded.
        if (EmptyUtils.isEmpty(BaseConfigNew.animationConfigs)) {
            return false;
        }
        String levelKey = null;
        int level = user.m_nLevel;
        // Levels of 100 and up use the key for their hundred, capped at 500: 250 gives
        // hostlevel200 and 730 gives hostlevel500. Below 100 the exact level is used, so 42 gives
        // hostlevel42.
        if (level >= 500) {
            levelKey = "hostlevel500";
        } else if (level >= 400) {
            levelKey = "hostlevel400";
        } else if (level >= 300) {
            levelKey = "hostlevel300";
        } else if (level >= 200) {
            levelKey = "hostlevel200";
        } else if (level >= 100) {
            levelKey = "hostlevel100";
        } else {
            levelKey = "hostlevel" + user.m_nLevel;
        }
        Log.i(TAG, "hashUserLevelEffect: " + levelKey);
        SVGAConfigInfo svgaConfigInfo = BaseConfigNew.animationConfigs.get(levelKey);
        // Returns true and posts event 10 only when the key has a config with an SVGA URL. The
        // audio path is added when configured.
        if ((!EmptyUtils.isEmpty(svgaConfigInfo)) && (!EmptyUtils.isEmpty(svgaConfigInfo.SvgaUrl))) {
            happy.entity.SVGInfo svgInfo = new happy.entity.SVGInfo();
            svgInfo.path = (BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaUrl);
            if (!EmptyUtils.isEmpty(svgaConfigInfo.SvgaAudio)) {
                svgInfo.audioPath = (BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaAudio);
            }

            EventBus.getDefault().post(new DataEvent(10, svgInfo));
            return true;
        }
        return false;
    }

    public byte[] buildReplyMicPacket(int type, int userId) {
        happy.util.LogUtil.debug(TAG, "sendReplyMicRtmp: " + type + " " + userId);
        Calendar calendar = Calendar.getInstance();
        // Same SevenIntBlobRecord layout as buildStatusPacket, under 34669186, the command
        // onConnectReply parses.
        int size = Header2.blockSize + SevenIntBlobRecord.blockSize;
        byte[] data = new byte[size];
        Header2 header = new Header2();
        header.commandId = 34669186;
        header.time = ((int) (calendar.getTimeInMillis() / 1000L));
        header.messageLength = size;
        header.serialNumber = (this.packetSequence++);
        SevenIntBlobRecord reply = new SevenIntBlobRecord();
        reply.valueB = AVConfig.peerid;
        reply.valueC = userId;
        // The reply status is always 2; only type and count (userId) come from the
        // caller.
        reply.valueD = 2;
        reply.valueA = type;
        System.arraycopy(header.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(reply.serialize(), 0, data, Header2.blockSize, SevenIntBlobRecord.blockSize);
        return data;
    }

    public void receiveRedBagBulletin(PacketBuffer buffer) {
        ArrayPayload payload = new ArrayPayload();
        payload.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        if ((payload.count > 100000) || (payload.count <= 0)) {
            return;
        }
        int headerSize = Header2.blockSize;
        int payloadBlockSize = ArrayPayload.blockSize;
        // The declared count must also fit in the bytes after the header and ArrayPayload; e.g.
        // count 40 needs data.length of at least Header2.blockSize + ArrayPayload.blockSize +
        // 40, otherwise the copy below would read past the end.
        if (buffer.data == null || payload.count > buffer.data.length - (headerSize + payloadBlockSize)) {
            return;
        }
        byte[] textBytes = new byte[payload.count + 1];
        System.arraycopy(buffer.data, headerSize + payloadBlockSize, textBytes, 0, payload.count);
        try {
            String json = new String(textBytes, "UTF-8").trim();
            happy.util.LogUtil.debug(TAG, "receivRedBagBullten: " + json);
            if (!Utility.isJsonObject(json)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            // Both names and the tip are Base64 and decoded with the platform charset. The
            // bulletin floats as FloatBean type 3.
            RedInfo redInfo = new RedInfo();
            redInfo.nSendUserIdx = jsonObject.optInt("userid");
            String encodedNick = jsonObject.optString("userNick");
            redInfo.sSendUserName = new String(Base64.decode(encodedNick, Base64.NO_WRAP));
            redInfo.anchorId = jsonObject.optInt("zbuserid");
            redInfo.anchorNick = new String(Base64.decode(jsonObject.optString("zbuserNick"), Base64.NO_WRAP));
            redInfo.sSendHeadurl = jsonObject.optString("Headurl");
            redInfo.sSendnHide = jsonObject.optInt("nHide");
            redInfo.Tip = new String(Base64.decode(jsonObject.optString("Tip"), Base64.NO_WRAP));
            postFloatBean(new FloatBean(3, redInfo));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a packet of exactly a header plus one SevenIntBlobRecord is parsed. valueB must be the
     * current peer.
     */
    public void receiveRedBagEnd(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + SevenIntBlobRecord.blockSize) {
            return;
        }
        SevenIntBlobRecord endRecord = new SevenIntBlobRecord();
        try {
            endRecord.parse(buffer.data, Header2.blockSize);
            if (endRecord.valueB != AVConfig.peerid) {
                return;
            }
            happy.util.LogUtil.error("结束包用户====>" + endRecord.valueC);
            happy.util.LogUtil.error("结束包主播====>" + endRecord.valueB);
            happy.util.LogUtil.error("结束包结果====>" + endRecord.valueA);
            // valueA 0 posts 34669187 with the user id from valueC. Other values are only logged.
            if (endRecord.valueA == 0) {
                EventBus.getDefault().post(new ArgsEvent(34669187, endRecord.valueA, Integer.valueOf(endRecord.valueC)));
            }
            return;
        } catch (Exception e) {
            happy.util.LogUtil.error("返回包解包错误===>" + e.getMessage());
        }
    }

    public byte[] buildGuardBuyPacket(int guardLevel) {
        // fID is the local buyer, tID the peer and guardid the level. Replies arrive as 34669313
        // and 34669314.
        Header2 header = buildPacketHeader(34669313);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fID", String.valueOf(UserInformation.getInstance().getUserId()));
            jsonObject.put("tID", String.valueOf(AVConfig.peerid));
            jsonObject.put("guardid", String.valueOf(guardLevel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        happy.util.LogUtil.info(TAG, "发送购买守护的包json" + json);
        ArrayPayload dataPacket = new ArrayPayload();
        // The JSON holds only ASCII keys and digit strings, so its char length equals its encoded
        // byte length. The header length is header plus ArrayPayload plus that count.
        dataPacket.count = json.length();
        header.messageLength = (Header2.blockSize + ArrayPayload.blockSize + dataPacket.count);
        return buildTextPacket(header, dataPacket, json);
    }

    /**
     * Returns the bytes for an ExtendedEvent with code 100. It returns null for a null event,
     * another code, an unknown sub-code or missing arguments in the cases that check them. Most
     * cases unbox objArgs by position without checks, so callers must pass the types each builder
     * expects.
     */
    protected byte[] buildOutgoingPacket(ExtendedEvent event) {
        if ((event != null) && (event.code == 100)) {
            happy.util.LogUtil.debug(TAG, "send event.result = " + Integer.toHexString(event.subCode));
            int subCode = event.subCode;
            // The range 983040 to 1048575 (0xF0000 to 0xFFFFF) is handed to RoomPacketHandler as a
            // whole.
            if ((subCode >= 983040) && (subCode <= 1048575)) {
                new HeaderNew();
                return RoomPacketHandler.getInstance().buildOutgoingPacket(event);
            }
            switch (event.subCode) {
                case 582:
                case 536871494:
                    return buildEnterRoomPacket(event.subCode);
                case 549:
                    // reset runs before leaving, so the room state is empty before any packet from
                    // the next room arrives.
                    reset();
                    return buildLeaveRoomPacket();
                case 8467:
                    // The peer-id packet also resets the room first.
                    reset();
                    return buildPeerIdPacket();
                case 131094:
                    return buildCreateLivingPacket((String) event.objArgs[0]);
                case 168198:
                    // The trumpet needs a SessionState and a text. The chat case below also needs
                    // the voice flag.
                    if ((event.objArgs != null) && (event.objArgs.length >= 2)) {
                        return buildMessagePacket((SessionState) event.objArgs[0], (String) event.objArgs[1]);
                    }
                    return null;
                case 1651746:
                    return buildEncodedMessagePacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), (String) event.objArgs[3], ((Integer) event.objArgs[4]).intValue());
                case 4665:
                    if ((event.objArgs != null) && (event.objArgs.length >= 3)) {
                        return buildSendMessagePacket((SessionState) event.objArgs[0], (String) event.objArgs[1], ((Boolean) event.objArgs[2]).booleanValue());
                    }
                    return null;
                case 4160:
                    happy.util.LogUtil.debug("发送封号包");
                    return buildPrivateMessagePacket(((Integer) event.objArgs[0]).intValue(), (String) event.objArgs[1], (String) event.objArgs[2]);
                case 1057537:
                    happy.util.LogUtil.debug(TAG, "发送普通礼物");
                    return buildVoicePacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), ((Integer) event.objArgs[3]).intValue());
                case 1057545:
                    return buildGiftPacket2(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), ((Integer) event.objArgs[3]).intValue());
                case 536872485:
                    happy.util.LogUtil.debug("发送禁言包");
                    return buildMicOpPacket(((Integer) event.objArgs[0]).intValue(), ((Boolean) event.objArgs[1]).booleanValue());
                case 2228759:
                    // The open-box request always uses the local user id as its action.
                    return buildRequestPacket(UserInformation.getInstance().getUserId());
                case 34669331:
                    return buildRedPacketQuery(((Integer) event.objArgs[0]).intValue());
                case 34669320:
                    return buildRedBagPacket((String) event.objArgs[0]);
                case 34669330:/*视频贴纸*/
                    return buildVideoStickerPacket((JSONObject) event.objArgs[0]);
                case 34669328:
                    return buildGrabRedBagPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), (String) event.objArgs[2]);
                case 34669206:
                    happy.util.LogUtil.debug("发送手绘礼物");
                    return buildCompressedPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), (byte[]) event.objArgs[3]);
                case 9217:
                    return buildLuxuryGiftPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), ((Integer) event.objArgs[3]).intValue());
                case 34669200:
                    happy.util.LogUtil.debug("发送红包");
                    return buildRedEnvelopePacket(((Integer) event.objArgs[0]).intValue(), ((Long) event.objArgs[1]).longValue());
                case 34669204:
                    happy.util.LogUtil.debug("发送抢红包的信息");
                    return buildGrabRedEnvelopePacket(((Long) event.objArgs[0]).longValue(), ((Integer) event.objArgs[1]).intValue());
                // The heartbeat reply is a bare header with the next serial, the packet that
                // handleSimpleNotice's event asks for.
                case 286331153: {
                    Calendar calendar = Calendar.getInstance();
                    Header2 header = new Header2();
                    int size = Header2.blockSize;
                    header.messageLength = size;
                    header.commandId = 286331153;
                    header.time = ((int) (calendar.getTimeInMillis() / 1000L));
                    header.serialNumber = (this.packetSequence++);
                    byte[] data = new byte[size];
                    System.arraycopy(header.serialize(), 0, data, 0, Header2.blockSize);
                    return data;
                }
                case 34706021:
                    happy.util.LogUtil.debug("发送切换视频ip包");
                    return buildLookUserPacket((String) event.objArgs[0], ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue());
                case 34669160:
                    // objArgs is optional here. Without it, empty text is sent.
                    if((event.intArgs == null) || (event.intArgs.length < 2))
                        return null;
                    happy.util.LogUtil.info(TAG, "发送巡管工具箱包 " + event.objArgs);
                    if(event.objArgs == null)
                        return buildLookUserNetInfoPacket("", event.intArgs[0], event.intArgs[1], event.intArgs[2]);
                    else
                        return buildLookUserNetInfoPacket((String) event.objArgs[0], event.intArgs[0], event.intArgs[1], event.intArgs[2]);
                case -1861119406:
                    return buildGiftPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), ((Integer) event.objArgs[2]).intValue(), ((Integer) event.objArgs[3]).intValue());
                case 35754617:
                    if((event.objArgs != null) && (event.objArgs.length >= 4)) {
                        return buildRoomUserPacket(((Integer) event.objArgs[0]).intValue(), (String) event.objArgs[1], (String) event.objArgs[2], (String) event.objArgs[3]);
                    }
                    return null;
                case 35754633:
                    // Cases that take one object return null when objArgs is missing rather than
                    // throwing.
                    if(event.objArgs == null) {
                        return null;
                    } else {
                        return buildUserPhotoPacket((LargeRecordExt) event.objArgs[0]);
                    }
                case 35754756:
                    if((event.objArgs == null) || (event.objArgs.length < 1))
                        return null;
                    else
                        return buildRoomPacket(((Integer) event.objArgs[0]).intValue());
                case 34669158:
                    return buildHostAwayPacket(((Integer) event.objArgs[0]).intValue());
                case 34669313:
                    happy.util.LogUtil.debug("发送购买守护pk包");
                    return buildGuardBuyPacket(((Integer) event.objArgs[0]).intValue());
                case 34669168:
                    if(event.objArgs == null) {
                        return null;
                    } else {
                        return buildUserPacket(((Integer) event.objArgs[0]).intValue());
                    }
                case 34669186:
                    happy.util.LogUtil.debug("连麦回复包");
                    return buildReplyMicPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue());
                case 34669185:
                    happy.util.LogUtil.debug("连麦用户信息");
                    return buildStatusPacket();
                case 34669187:
                    happy.util.LogUtil.debug("连麦关闭包");
                    return buildPeerPacket(((Integer) event.objArgs[0]).intValue());
                case -2147483019:
                    happy.util.LogUtil.debug("发送踢出房间包");
                    return buildMicPacket(((Integer) event.objArgs[0]).intValue(), ((Integer) event.objArgs[1]).intValue(), (String) event.objArgs[2]);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Clears room and anchor data, sets active again for the next entry tip, drops pending
     * link-mic requests and stops the timer. userInfo is kept across rooms.
     */
    public void reset() {
        this.roomInfo.clear();
        this.anchorUserInfo.clear();
        this.active = true;
        // The empty check avoids clearing a list that has nothing in it.
        if (!EmptyUtils.isEmpty(this.micUserList)) this.micUserList.clear();
        stopTimer();
    }

    public void postChatContent(ChatContentReceived content) {
        EventBus.getDefault().post(new ChatEvent(content));
    }

    /**
     * Float banners from sessions use FloatBean type 1. Red-packet bulletins use type 3 through
     * postFloatBean.
     */
    public void postFloat(SessionState sessionState) {
        EventBus.getDefault().post(new DataEvent(4, new FloatBean(1, sessionState)));
    }

    private void postFloatBean(FloatBean floatBean) {
        EventBus.getDefault().post(new DataEvent(4, floatBean));
    }
    /**
     * Serial counter used only by buildGiftPacket, separate from packetSequence.
     */
    private int sequence = 0;

    /**
     * 登陆信息包。 接收: 获取登陆房间返回包。
     */
    private void handleEnterRoomResponse(PacketBuffer buffer, int cmd) {
        LogUtil.info(TAG, "获取登陆房间返回包");
        // A reply of exactly a header plus one MixedRecord carries the login result. Other sizes
        // are checked for the ByteBlobRecord2 shape at the end.
        if (buffer.getCapacity() == Header2.blockSize + MixedRecord.blockSize) {
            MixedRecord result = new MixedRecord();
            result.parse(buffer.data, Header2.blockSize);
            // Masking keeps only the low byte, giving 0 to 255. For example, a type of 0x0102
            // gives 2, the wrong-password case.
            int loginResult = result.type & 255;
            LogUtil.info(TAG, "登入结果值nLoginResult==" + loginResult);
            BaseEvent event;
            switch (loginResult) {
                case -1:
                    break;
                case 0:
                case 1:
                    LogUtil.info(TAG, "登入成功");
                    // name bytes are flag chars (48 is '0', 49 '1', 50 '2', 51 '3'). Any char
                    // other than '0' turns on the first four flags.
                    this.roomInfo.m_bAutoGetPhone = result.name[0] != 48;
                    this.roomInfo.m_bBlockSysInfo = result.name[1] != 48;
                    this.roomInfo.m_bCloseRoom = result.name[2] != 48;
                    this.roomInfo.m_bAllowVirtualCamera = result.name[3] != 48;
                    // name[4] '1' blocks both the enter and the leave tips, '3' only the enter tip
                    // and '2' only the leave tip.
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
                    // 301 with 1134 reports success, and objArgs says whether the reply came as
                    // 536871495.
                    event = new ValueEvent(301, 1134);
                    event.setObjArgs(new Object[]{Boolean.valueOf(536871495 == cmd)});
                    EventBus.getDefault().post(event);
                    // The login-success chat line, and the secret-entry line for secret rooms,
                    // follow only the -2147483104 reply.
                    if (cmd == -2147483104) {
                        postChatContent(new ChatContentReceived().setActionType(4627)
                                .setStringId(R.string.string_chat_login_success).setGift(false).build());
                        if (AVConfig.isSecret) {
                            this.postChatContent(new ChatContentReceived().setActionType(4627).setStringId(R.string.secret_enter_tip).setGift(false).build());
                        }
                    }
                    return;
                // Each listed failure posts 301 with 1135 and its own string. Unlisted codes use
                // the default string.
                case 2:
                    LogUtil.error(TAG, "房间密码错误");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail2);
                    EventBus.getDefault().post(event);
                    return;
                case 5:
                case 15:
                    LogUtil.error(TAG, "该房间只有VIP可以进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail5);
                    EventBus.getDefault().post(event);
                    return;
                case 6:
                    LogUtil.error(TAG, "被列入房间黑名单，不能进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail6);
                    EventBus.getDefault().post(event);
                    return;
                default:
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail);
                    EventBus.getDefault().post(event);
                    return;
                case 8:
                    LogUtil.error(TAG, "房间人满，不能进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail8);
                    EventBus.getDefault().post(event);
                    return;
                case 9:
                    LogUtil.error(TAG, "房间关闭不能进房间");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail9);
                    EventBus.getDefault().post(event);
                    return;
                case 10:
                    LogUtil.error(TAG, "账号在另一地点重复登录");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail10);
                    EventBus.getDefault().post(event);
                    // Logging in elsewhere also turns off the hook flag when it is on.
                    if (AppStatus.setAttribute != null && AppStatus.isOnHook)
                        AppStatus.isOnHook = false;
                    return;
                case 11:
                    LogUtil.error(TAG, "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail11);
                    EventBus.getDefault().post(event);
                    return;
                case 16:
                    LogUtil.error(TAG, "该房间只有大亨，主持以上级别可以进入");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail16);
                    EventBus.getDefault().post(event);
                    return;
                case 20:
                    LogUtil.error(TAG, "房间人数已达到上限，稍后再进");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail20);
                    EventBus.getDefault().post(event);
                    return;
                case 21:
                    LogUtil.error(TAG, "等级不够，努力升级，2级以后自由进出高级区");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail21);
                    EventBus.getDefault().post(event);
                    return;
                case 22:
                    LogUtil.error(TAG, "客户端版本太低");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail22);
                    EventBus.getDefault().post(event);
                    return;
                case 100:
                    LogUtil.error(TAG, "账号密码错误");
                    event = new ValueEvent(301, 1135, R.string.enter_room_fail100);
                    EventBus.getDefault().post(event);
                    return;
                case 255:
                    break;
            }
            if (cmd == 536871495) {
                this.buildEnterRoomPacket(582);
            }
        } else {
            LogUtil.info(TAG, "普通登入...");
            if (buffer.getCapacity() == Header2.blockSize + ByteBlobRecord2.blockSize) {
                LogUtil.info(TAG, "登入...");
                ByteBlobRecord2 record = new ByteBlobRecord2();
                record.parse(buffer.data, Header2.blockSize, ByteBlobRecord2.blockSize);
                // Type 10 in this shape also means the account logged in elsewhere, reported as
                // 301 with 1153.
                if (record.type == 10) {
                    LogUtil.info(TAG, "在别处登入");
                    postEvent(301, 1153);
                }
            }
        }
    }

    public byte[] buildCreateLivingPacket(String url) {
        LogUtil.info(TAG, "url = " + url);
        int length = Header2.blockSize + IntBytesRecord.blockSize;
        byte[] packet = new byte[length];
        Header2 head = new Header2();
        head.commandId = 131094;
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = length;
        IntBytesRecord record = new IntBytesRecord();
        record.id = this.userInfo.getIntID();
        // The URL's UTF-8 bytes are cut to the size of the payload field. For example, a 200-byte
        // URL in a 128-byte field sends its first 128 bytes.
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        int dataLen = bytes.length;
        LogUtil.info(TAG, "dataLen = " + dataLen);
        LogUtil.info(TAG, "struct.szReserver.length = " + record.payload.length);
        dataLen = dataLen > record.payload.length ? record.payload.length : dataLen;
        System.arraycopy(bytes, 0, record.payload, 0, dataLen);
        String url1 = new String(bytes, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "createLiving  url1 = " + url1);
        String url2 = new String(record.payload, StandardCharsets.UTF_8);
        LogUtil.info(TAG, "createLiving  url2 = " + url2);
        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, IntBytesRecord.blockSize);
        return packet;
    }

    //发送聊天信息包
    private byte[] buildMessagePacket(SessionState font, String text) {
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildTrumpetPacket(font, text);
        }
        // The horn JSON uses the keys handleHornMessage reads: Fr, Tx and NH in Base64, CF the
        // sender, LJ and LH the levels, and Mo "1", which receivers need before they float it.
        JSONObject json = new JSONObject();

        try {
            json.put("Fr", Base64.encodeToString(font.description.getBytes(), Base64.NO_WRAP));
            json.put("Fa", "");
            json.put("PW", font.errorMessage);
            json.put("B", "" + (font.loading ? 1 : 0));
            json.put("I", "" + (font.visible ? 1 : 0));
            json.put("U", "" + (font.selected ? 1 : 0));
            json.put("FC", "0");
            json.put("TxColor", String.valueOf(font.pageIndex));
            json.put("Tx", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
            json.put("Rd", font.previewUrl);
            json.put("To", Base64.encodeToString(font.caption.getBytes(), Base64.NO_WRAP));
            json.put("CF", String.valueOf(font.remaining));
            json.put("CT", String.valueOf(font.delay));
            json.put("Ft", font.label);
            json.put("Fs", String.valueOf(font.retries));
            json.put("Rt", "" + (font.enabled ? 1 : 0));
            json.put("PFID", "1");
            json.put("FID", String.valueOf(font.remaining));
            json.put("ER", "0");
            json.put("Mo", "1");
            json.put("LH", String.valueOf(font.status));
            json.put("LJ", String.valueOf(font.level));
            json.put("NH", Base64.encodeToString(font.title.getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sSendData = json.toString();
        Calendar calendar = Calendar.getInstance();
        // The body length comes from the UTF-8 bytes, so multi-byte text is counted correctly in
        // messageLength and value.
        byte[] data = sSendData.getBytes(StandardCharsets.UTF_8);
        int dataLength = data.length;
        // Example: a 300-byte JSON body gives HeadLen + ByteBlobRecord.blockSize + 300.
        // record.value carries the 300 so the receiver can find the end of the body.
        int length = Header2.blockSize + ByteBlobRecord.blockSize + dataLength;
        byte[] packet = new byte[length];
        Header2 head = new Header2();
        head.commandId = 168198;
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        ByteBlobRecord record = new ByteBlobRecord();
        // type 1 marks the horn body as a broadcast that carries JSON, which the receiving
        // handlers test for.
        record.type = 1;
        record.value = data.length;
        // name carries the target id text only when it has fewer than 20 chars. Otherwise the
        // field stays as created.
        String delayText = String.valueOf(font.delay);
        if (delayText.length() < 20) {
            record.name = delayText.getBytes();
        }
        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, ByteBlobRecord.blockSize);
        System.arraycopy(sSendData.getBytes(StandardCharsets.UTF_8), 0, packet,
                Header2.blockSize + ByteBlobRecord.blockSize, dataLength);
        return packet;
    }

    /**
     * 发送聊天信息包。
     */
    public byte[] buildSendMessagePacket(SessionState font, String text, boolean isVoice) {
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildChatMessagePacket(font, text, isVoice);
        }
        JSONObject json = new JSONObject();

        try {
            LogUtil.info(TAG, "sendMessage tFont.sFromUser:" + font.description);
            json.put("Fr", Base64.encodeToString(font.description.getBytes(), Base64.NO_WRAP));
            json.put("Fa", font.errorMessage);
            json.put("B", "" + (font.loading ? 1 : 0));
            json.put("I", "" + (font.visible ? 1 : 0));
            json.put("U", "" + (font.selected ? 1 : 0));
            json.put("FC", "0");
            json.put("TxColor", String.valueOf(font.pageIndex));
            json.put("Tx", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
            // TP carries previewUrl only when it parses to 10, and is empty otherwise.
            json.put("TP", Integer.parseInt(font.previewUrl) == 10 ? font.previewUrl : "");
            json.put("To", Base64.encodeToString(font.caption.getBytes(), Base64.NO_WRAP));
            json.put("CF", String.valueOf(font.remaining));
            json.put("CT", String.valueOf(font.delay));
            json.put("Ft", font.label);
            json.put("Fs", String.valueOf(font.retries));
            json.put("Rp", "" + (font.enabled ? 1 : 0));
            json.put("nHide", "" + (font.finished ? 1 : 0));
            // HaveIdent is the sender's guard type from the guard list, or 0 when the sender is
            // not a guard.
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
        int length = Header2.blockSize + ByteBlobRecord.blockSize + dataLength;
        byte[] packet = new byte[length];
        Header2 head = new Header2();
        head.commandId = 4665;
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        ByteBlobRecord record = new ByteBlobRecord();
        // The voice flag sets record type 1, and plain text uses 0.
        if (isVoice) {
            record.type = 1;
        } else {
            record.type = 0;
        }
        record.value = data.length;
        String delayText = String.valueOf(font.delay);
        if (delayText.length() < 20) {
            record.name = delayText.getBytes();
        }

        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, ByteBlobRecord.blockSize);
        System.arraycopy(sSendData.getBytes(StandardCharsets.UTF_8), 0, packet,
                Header2.blockSize + ByteBlobRecord.blockSize, dataLength);
        return packet;
    }

    /**
     * 发送背包礼物包。
     */
    private byte[] buildGiftPacket(int param, int type, int index, int level) {
        LogUtil.debug("发送背包礼物");
        // Voice rooms get RoomPacketHandler's backpack packet with the same four arguments.
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildBagCallbackPacket(param, type, index, level);
        }
        Calendar calendar = Calendar.getInstance();
        int length = Header2.blockSize + IntArray20Record.blockSize;
        Header2 head = new Header2();
        head.commandId = -1861119406;//发送礼物
        head.time = (int) (calendar.getTimeInMillis() / 1000L);
        head.messageLength = length;
        // Takes its serial from sequence, not packetSequence.
        head.serialNumber = this.sequence++;
        IntArray20Record record = new IntArray20Record();
        record.nType = type;
        record.nIndex = index;
        record.nLevel = level;
        // The local id is parsed as an int, and nTime is fixed at a count of 1.
        record.nCode = Integer.valueOf(userInfo.GetID());
        record.nTime = 1;// 个数
        record.params[0] = param;
        byte[] packet = new byte[length];
        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, IntArray20Record.blockSize);
        return packet;
    }

    /**
     * @param buffer 接收包数据
     */
    public void onPeerEvent(PacketBuffer buffer) {
        TwoIntBlobRecord body = new TwoIntBlobRecord();
        // The body is read straight after the header with no length check, so the buffer must hold
        // at least HeadLen + TwoIntBlobRecord.blockSize bytes.
        body.parse(buffer.data, Header2.blockSize, TwoIntBlobRecord.blockSize);
        // A host-away notice for the peer posts 1277 with the type flag, matching
        // buildHostAwayPacket's kind and id.
        if (body.kind == AVConfig.peerid) {
            // The anchor's own client ignores its own notice.
            if (AVConfig.peerid == AVConfig.m_nUserID)
                return;
            EventBus.getDefault().post(new BroadcastEvent(1277, (body.id)));
        }
    }

    public byte[] buildEncodedMessagePacket(int width, int height, int flags, String text, int kind) {
        // The text is Base64 encoded into payload. The reply for 1651746 is read by
        // handleGiftResult.
        byte[] encoded = Base64.encode(text.getBytes(), Base64.NO_WRAP);
        int length = Header2.blockSize + IntsWithBytesRecord.blockSize;
        byte[] packet = new byte[length];
        Header2 head = new Header2();
        head.commandId = 1651746;
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = length;
        IntsWithBytesRecord record = new IntsWithBytesRecord();
        record.width = width;
        record.height = height;
        record.flags = flags;
        record.payload = encoded;
        record.kind = kind;
        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, IntsWithBytesRecord.blockSize);
        return packet;
    }

    /**
     * 发送礼物失败的消息提示
     */
    public void handleSendGiftFailure(int retVal) {
        LogUtil.info(TAG, "doSendGiftFail nRetVal : " + retVal);
        // -1 asks for a room update instead of a message. -2 and unlisted codes show
        // room_send_gift_fail.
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

    /**
     * Writes the layout handleJsonMessage reads: a FourIntRecord with fourth set to the GB2312
     * byte length, then the text. Returns null if the charset is unsupported.
     */
    public byte[] buildLookUserNetInfoPacket(String text, int second, int third, int flag) {
        LogUtil.info(TAG, "sendLookUserNetInfo " + text);
        byte[] bytes = null;
        try {
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e);
        }
        if (bytes == null) {
            return null;
        } else {
            int dataLength = bytes.length;
            int length = Header2.blockSize + FourIntRecord.blockSize + dataLength;
            byte[] packet = new byte[length];
            Header2 head = new Header2();
            head.commandId = 34669160;
            head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
            head.messageLength = length;
            FourIntRecord record = new FourIntRecord();
            // flag 0 sends first 0 and any other value sends 1.
            if (flag == 0) {
                record.first = 0;
            } else {
                record.first = 1;
            }

            record.second = second;
            record.third = third;
            record.fourth = dataLength;
            System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
            System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, FourIntRecord.blockSize);
            System.arraycopy(bytes, 0, packet, Header2.blockSize + FourIntRecord.blockSize, dataLength);
            return packet;
        }
    }

    /**
     * Same layout as buildLookUserNetInfoPacket under 34706021, with first fixed at 1.
     */
    private byte[] buildLookUserPacket(String text, int second, int third) {
        byte[] bytes = null;

        try {
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e);
        }

        if (bytes == null) {
            return null;
        } else {
            int dataLength = bytes.length;
            int length = Header2.blockSize + FourIntRecord.blockSize + dataLength;
            byte[] packet = new byte[length];
            Header2 head = new Header2();
            head.commandId = 34706021;
            head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
            head.messageLength = length;
            FourIntRecord record = new FourIntRecord();
            record.first = 1;
            record.second = second;
            record.third = third;
            record.fourth = dataLength;
            System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
            System.arraycopy(record.serialize(), 0, packet, Header2.blockSize, FourIntRecord.blockSize);
            System.arraycopy(bytes, 0, packet, Header2.blockSize + FourIntRecord.blockSize, dataLength);
            return packet;
        }
    }

    /**
     * 上麦/下麦
     */
    private byte[] buildMicOpPacket(int id, boolean on) {
        // Voice rooms map on and off to 983094 and 983095.
        if (AVConfig.isVoiceRoom) {
            return RoomPacketHandler.getInstance().buildChatPacket(on ? 983094 : 983095, id);
        }
        int byteLength = Header2.blockSize + ThreeIntBlobRecord.blockSize;
        byte[] packet = new byte[byteLength];
        Header2 head = new Header2();
        // on picks 1573 and off picks 1574. The target id goes into nAdminID.
        head.commandId = (on ? 1573 : 1574);
        head.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        head.messageLength = byteLength;

        ThreeIntBlobRecord data = new ThreeIntBlobRecord();
        data.nAdminID = id;

        System.arraycopy(head.serialize(), 0, packet, 0, Header2.blockSize);
        System.arraycopy(data.serialize(), 0, packet, Header2.blockSize, ThreeIntBlobRecord.blockSize);

        return packet;
    }

    /**
     * Returns true when the body is out of range or parsing throws, and false otherwise.
     * dispatchEvent ignores the value.
     */
    private boolean handleForbiddenResult(PacketBuffer packetBuffer, boolean isForbidden) {
        ArrayPayload errMsg = new ArrayPayload();
        errMsg.parse(packetBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int textOffset = Header2.blockSize + ArrayPayload.blockSize;
        String errStr;
        if (errMsg.count > 100000 || errMsg.count <= 0
                || errMsg.count > packetBuffer.data.length - textOffset) {
            return true;
        } else {
            byte[] strMsg = new byte[errMsg.count + 1];
            System.arraycopy(packetBuffer.data, textOffset, strMsg, 0, errMsg.count);
            try {
                errStr = new String(strMsg, StandardCharsets.UTF_8);
                errStr = CommonUtil.cutAtNull(errStr);
                LogUtil.debug(TAG, "禁言json====" + errStr);
                if (!TextUtils.isEmpty(errStr)) {
                    JSONObject jsonObject = new JSONObject(errStr);
                    String nRes = jsonObject.getString("nRes");
                    // nRes "1" posts a chat tip naming the target. A live anchor sees the
                    // operator's name and id, and everyone else sees the manager string.
                    if (nRes.equals("1")) {
                        String toName = jsonObject.getString("toName");
                        toName = new String(Base64.decode(toName.getBytes(), Base64.NO_WRAP));
                        String fromName = jsonObject.getString("myName");
                        fromName = new String(Base64.decode(fromName.getBytes(), Base64.NO_WRAP));
                        String toId = jsonObject.getString("toUseridx");
                        String fromId = jsonObject.getString("myUseridx");
                        ForbiddenUser mForbiddenUser = new ForbiddenUser(Integer.parseInt(nRes));
                        mForbiddenUser.toUserId = Integer.parseInt(toId);
                        mForbiddenUser.toUserName = toName;
                        mForbiddenUser.fromUserName = fromName;
                        mForbiddenUser.fromUserId = Integer.parseInt(fromId);
                        String self = AVConfig.isLive ? mForbiddenUser.fromUserName + "(" + mForbiddenUser.fromUserId + ")" :
                                AppStatus.mContext.getString(R.string.authority_manager);
                        int hintId = isForbidden ? R.string.authority_forbidden : R.string.authority_forbidden_resume;
                        String hintText = AppStatus.mContext.getString(hintId, toName, self);
                        ChatContentReceived chatMsg = new ChatContentReceived()
                                .setActionType(4628)
                                .setContent(hintText)
                                .setGift(false)
                                .build();
                        postChatContent(chatMsg);
                    } else {
                        // Any other nRes shows the failure string for forbid or unforbid.
                        int messageId = isForbidden ? R.string.authority_forbidden_fail : R.string.authority_forbidden_resume_fail;
                        showMessageRes(messageId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    private byte[] buildMicPacket(int sub, int clearUserId, String pwd) {
        // Voice rooms send 983092 through RoomPacketHandler.
        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildKickPacket(983092, clearUserId, pwd);
        }
        int packageLength = Header2.blockSize + MultiKickRoomUserInfo.blockSize;
        byte[] request = new byte[packageLength];
        Header2 txbuf = new Header2();
        // sub 0 sends -2147483019 (kick) and any other value 135274837 (kick and blacklist). These
        // are the two commands dispatchEvent hands to receiveKickUser.
        txbuf.commandId = sub == 0 ? -2147483019 : 135274837;
        txbuf.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.messageLength = packageLength;

        MultiKickRoomUserInfo buffer = new MultiKickRoomUserInfo();
        String strUseId = String.valueOf(clearUserId);
        byte[] idBytes = strUseId.getBytes(StandardCharsets.UTF_8);
        // The id and reason are copied as UTF-8 bytes into fixed fields. time is set to 5.
        System.arraycopy(idBytes, 0, buffer.userId, 0, idBytes.length);
        byte[] pwds = pwd.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(pwds, 0, buffer.reason, 0, pwds.length);
        buffer.time = 5;
        System.arraycopy(txbuf.serialize(), 0, request, 0, Header2.blockSize);
        System.arraycopy(buffer.serialize(), 0, request, Header2.blockSize, MultiKickRoomUserInfo.blockSize);
        return request;
    }

    private byte[] buildPrivateMessagePacket(int userId, String msg, String clearLevel) {
        // Voice rooms send 983093 through RoomPacketHandler.
        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildKickPacket(983093, userId, clearLevel);
        }

        byte[] buf;
        int lmlHSLen = KickAllUserInfo.blockSize + Header2.blockSize;
        buf = new byte[lmlHSLen];
        Header2 txbuf = new Header2();
        txbuf.commandId = 4160;
        txbuf.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.messageLength = lmlHSLen;

        KickAllUserInfo cp = new KickAllUserInfo();
        cp.adminId = UserInformation.getInstance().getUserId();
        cp.userId = userId;

        // msg goes into reserver and clearLevel into reason, both Base64, the fields
        // handleKickUser decodes. A copy that throws returns null.
        try {
            byte[] ubuf = Base64.encode(msg.getBytes(), Base64.NO_WRAP);
            System.arraycopy(ubuf, 0, cp.reserver, 0, ubuf.length);
            ubuf = Base64.encode(clearLevel.getBytes(), Base64.NO_WRAP);
            System.arraycopy(ubuf, 0, cp.reason, 0, ubuf.length);
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }

        cp.time = 0x5;
        System.arraycopy(txbuf.serialize(), 0, buf, 0, Header2.blockSize);
        System.arraycopy(cp.serialize(), 0, buf, Header2.blockSize, KickAllUserInfo.blockSize);
        return buf;
    }

    /**
     * Turns a KickUser into either a dialog for the kicked local user or a chat line for everyone
     * else.
     */
    private void showKickMessage(KickUser ku) {

        LogUtil.debug(TAG, "kickUser ==" + ku);
        if (ku.toUserId == UserInformation.getInstance().getUserId()) {
            LogUtil.debug(TAG, "");
            StringBuilder kickBuilder = new StringBuilder();
            // The reason is left out when it equals the kick type. A positive time adds the wait
            // text, and the result goes to handleEnterResult as code 11.
            if (!ku.reason.equals(ku.type)) {
                kickBuilder.append(AppStatus.mContext.getString(R.string.be_kicked_tip1,
                        ku.reason));
            }
            kickBuilder.append(AppStatus.mContext.getString(R.string.be_kicked_tip2, ku.type));
            if (ku.time > 0) {
                kickBuilder.append(AppStatus.mContext.getString(R.string.be_kicked_tip3, ku.time));
            }
            handleEnterResult(11, kickBuilder.toString());
        } else {
            // Other users see the target, the kicker and the type. A live anchor sees the kicker
            // as name and id, and the time is added when it is not 0.
            String kickName = AVConfig.isLive ? ku.fromUserName +
                    "(" + ku.fromUserId + ")" :
                    AppStatus.mContext.getString(
                            R.string.authority_manager);

            String msg1 = AppStatus.mContext.getString(R.string.be_kicked_msg1,
                    ku.toUserName, kickName,
                    ku.type);
            if (ku.time != 0) {
                String msg2 = AppStatus.mContext.getString(R.string.be_kicked_msg2,
                        ku.time);
                msg1 = msg1 + msg2;
            }
            ChatContentReceived chatContent = new ChatContentReceived()
                    .setActionType(4628)
                    .setContent(msg1)
                    .setGift(false)
                    .build();
            postChatContent(chatContent);
        }
    }

    /**
     * Code 2 shows the generic enter failure and any other code the given text. 1634 follows
     * either way.
     */
    public void handleEnterResult(int nRes, String strRes) {
        if (nRes == 2) {
            showMessageRes(R.string.enter_room_fail);
        } else {
            showMessage(strRes);
        }
        EventBus.getDefault().post(new ValueEvent(1634));
    }

    public byte[] buildIntPairPacket(int idx, int type) {
        Calendar calendar = Calendar.getInstance();
        Header2 packetHeader = new Header2();
        TwoIntRecord packet = new TwoIntRecord();
        byte[] buf = new byte[Header2.blockSize + TwoIntRecord.blockSize];
        packetHeader.messageLength = (Header2.blockSize + TwoIntRecord.blockSize);
        packetHeader.commandId = 34669159;
        packetHeader.time = (int) (calendar.getTimeInMillis() / 1000);
        // The serial is fixed at 1 here.
        packetHeader.serialNumber = 1;

        packet.first = idx;
        packet.second = type;

        System.arraycopy(packetHeader.serialize(), 0, buf, 0, Header2.blockSize);
        System.arraycopy(packet.serialize(), 0, buf, Header2.blockSize, TwoIntRecord.blockSize);
        return buf;
    }

    /**
     * Chooses the entry effect for a user who just appeared in the list or entered.
     */
    public void onUserEnter(UserInfo userInfo) {
        // Users with their own effects: the anchor record plays them as self, and other users only
        // when their host is the peer.
        if (userInfo.userEffectList.size() > 0) {
            if (userInfo == anchorUserInfo) {
                postUserEffects(userInfo, true);
            } else {
                if (userInfo.getHostidx() == AVConfig.peerid) {
                    postUserEffects(userInfo, false);
                }
            }
            return;
        }
        // Without effects, only non-anchor users get a fallback. The level animation comes first,
        // and otherwise an entry effect of type 4 with id 100 when the spend level reaches
        // AppStatus.showLevel.
        if (userInfo != anchorUserInfo) {
            if (showUserLevelEffect(userInfo)) {
                return;
            }
            if (userInfo.getSependLevel() >= AppStatus.showLevel) {
                UserEffect effect = new UserEffect(4, 100);
                RoomUserSimpleInfo simpleInfo = new RoomUserSimpleInfo(userInfo, effect);
                EventBus.getDefault().post(new DataEvent(5, simpleInfo));
            }
        }
    }

    /**
     * Does nothing for an empty effect list.
     */
    private void postUserEffects(UserInfo userInfo, Boolean isSelf) {
        int count = userInfo.getUserEffectList().size();
        if (count <= 0) {
            return;
        }
        List<UserEffect> effectList = userInfo.getUserEffectList();
        for (int i = 0; i < count; i++) {
            UserEffect effect = effectList.get(i);
            LogUtil.debug(TAG, "getUserEffect -- type: " + effect.itemType);
            LogUtil.debug(TAG, "getUserEffect -- username: " + userInfo.GetName());
            // For others, the first effect of type 4, 5 or 7 decides and ends the method. Type 7
            // plays SVGA as event 10, type 4 with itemIdX 1 to 5 or 100 posts entry event 5, and
            // anything else posts 1332 with index + 100000.
            if (!isSelf && (effect.itemType == 4 ||
                    effect.itemType == 5 || effect.itemType == 7)) {
                if (effect.itemType == 7) {

                    SVGInfo svgInfo = new SVGInfo(userInfo, effect);
                    EventBus.getDefault().post(new DataEvent(10, svgInfo));
                    return;
                }
                RoomUserSimpleInfo simpleInfo = new RoomUserSimpleInfo(userInfo, effect);
                if (effect.itemType == 4 && effect.itemIdX > 0 && (effect.itemIdX < 6 || effect.itemIdX == 100)) {
                    EventBus.getDefault().post(new DataEvent(5, simpleInfo));
                    return;
                }
                ValueEvent valueEvent = new ValueEvent(1332, effect.index + 100000, simpleInfo.headurl, simpleInfo.nickname, simpleInfo.uid);
                EventBus.getDefault().post(valueEvent);
                return;
            }

            // For self, each effect of type 1 to 3 floats a welcome banner at priority -100. The
            // text greets the anchor or a user.
            if (isSelf && (effect.itemType == 1 || effect.itemType == 2 || effect.itemType == 3)) {
                SessionState floatInfo = new SessionState();
                floatInfo.errorMessage = userInfo.getM_sUserPhoto();
                floatInfo.description = userInfo.GetName();
                floatInfo.remaining = userInfo.getIntID();
                floatInfo.level = userInfo.getIntID();
                floatInfo.title = effect.itemName;
                if (floatInfo.remaining == AVConfig.peerid) {
                    floatInfo.payload = AppStatus.mContext.getString(R.string.welcome_anchor);
                } else {
                    floatInfo.payload = AppStatus.mContext.getString(R.string.welcome_user);
                }
                floatInfo.priority = -100;
                postFloat(floatInfo);
            }
        }
    }

    private void showTrumpetTip(String strID, int result, boolean isSmall) {
        String coinName = AppStatus.mContext.getString(isSmall ? R.string.string_large_trumpet : R.string.string_small_trumpet);
        // Result 2 is ignored. 3 (no coins) and 4 (prohibited) are shown only to the sender, and 5
        // (closed) to everyone.
        if (result == 2) {
            LogUtil.debug(TAG, "喇叭 暂时不作处理");
        } else if (result == 3) {
            if (strID.equals(userInfo.GetID())) {
                showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_failed_no_coin), coinName));
            }

        } else if (result == 4) {
            if (strID.equals(userInfo.GetID())) {
                showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_prohibitions), coinName));
            }

        } else if (result == 5) {
            showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_closed_for_now), coinName));
        }
    }

    /**
     * Builds a PK invite under 35754617 with the room, the peer, type in mode and gender in sub2.
     * receiveRoomStatus reads the same record.
     */
    private byte[] buildRoomUserPacket(int type, String gender, String nickname, String level) {
        int nMaxLmlHSLen = Header2.blockSize + LargeRecordExt.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Header2 txbuf = new Header2();
        txbuf.commandId = 35754617;
        txbuf.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.messageLength = nMaxLmlHSLen;

        LargeRecordExt tPeerUserIfo = new LargeRecordExt();
        tPeerUserIfo.code2 = AVConfig.m_nRoomID;
        tPeerUserIfo.kind = AVConfig.peerid;
        tPeerUserIfo.mode = type;
        // gender must be numeric text, since Integer.valueOf parses it.
        tPeerUserIfo.sub2 = Integer.valueOf(gender);
        tPeerUserIfo.nameB = userInfo.getM_sUserPhoto().getBytes();
        tPeerUserIfo.extra = level.getBytes();
        tPeerUserIfo.nameA = Base64.encode(AVConfig.NikeName.getBytes(), Base64.NO_WRAP);
        tPeerUserIfo.tag = Base64.encode(nickname.getBytes(), Base64.NO_WRAP);

        System.arraycopy(txbuf.serialize(), 0, request, 0, Header2.blockSize);
        System.arraycopy(tPeerUserIfo.serialize(), 0, request, Header2.blockSize, LargeRecordExt.blockSize);
        return request;
    }

    /**
     * Builds the answer to an invite under 35754633 by changing the caller's record in place: mode
     * becomes the peer, sub2 the room and extra the local photo.
     */
    private byte[] buildUserPhotoPacket(LargeRecordExt tPeerUserIfo) {
        int nMaxLmlHSLen = Header2.blockSize + LargeRecordExt.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Header2 txbuf = new Header2();
        txbuf.commandId = 35754633;
        txbuf.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.messageLength = nMaxLmlHSLen;

        tPeerUserIfo.mode = AVConfig.peerid;
        tPeerUserIfo.sub2 = AVConfig.m_nRoomID;
        tPeerUserIfo.extra = userInfo.getM_sUserPhoto().getBytes();

        System.arraycopy(txbuf.serialize(), 0, request, 0, Header2.blockSize);
        System.arraycopy(tPeerUserIfo.serialize(), 0, request, Header2.blockSize, LargeRecordExt.blockSize);
        return request;
    }

    /**
     * Builds the send-red-packet request under 34669200. handleSendRedPacketResult reads the reply
     * with the same RedBagInfo.
     */
    public byte[] buildRedEnvelopePacket(int nCash, long nCount) {
        Calendar calendar = Calendar.getInstance();
        int nMaxLmlHSLen = Header2.blockSize + RedBagInfo.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Header2 txbuf = new Header2();
        txbuf.commandId = 34669200;
        txbuf.time = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.messageLength = nMaxLmlHSLen;
        txbuf.serialNumber = packetSequence++;
        RedBagInfo packet = new RedBagInfo();
        packet.sendUserIdx = userInfo.getIntID();
        // Name and photo are Base64 encoded only when present. Otherwise those fields stay as
        // created.
        if (!EmptyUtils.isEmpty(userInfo.GetName())) {
            packet.sendUserName = Base64.encode(userInfo.GetName().getBytes(), Base64.NO_WRAP);
        }
        if (!EmptyUtils.isEmpty(userInfo.getM_sUserPhoto())) {
            packet.reserved = Base64.encode(userInfo.getM_sUserPhoto().getBytes(), Base64.NO_WRAP);
        }

        packet.zbUserIdx = AVConfig.peerid;
        packet.cash = nCash;
        // type 1 marks a send, while the grab request below uses type 2. The tip text comes from
        // the red_tip string.
        packet.grabCash = 1;
        packet.type = 1;
        packet.index = nCount;
        packet.tip = Base64.encode(AppStatus.mContext.getString(R.string.red_tip).getBytes(),
                Base64.NO_WRAP);
        System.arraycopy(txbuf.serialize(), 0, request, 0, Header2.blockSize);
        System.arraycopy(packet.serialize(), 0, request, Header2.blockSize, RedBagInfo
                .blockSize);
        return request;
    }

    /**
     * Builds the grab request under 34669204 with the packet index and amount.
     * handleGrabRedPacketResult reads the reply.
     */
    public byte[] buildGrabRedEnvelopePacket(long nIndex, int nGrabCash) {
        LogUtil.debug(TAG, "nIndex: " + nIndex + "， nGrabCash：" + nGrabCash);
        Calendar calendar = Calendar.getInstance();
        int nMaxLmlHSLen = Header2.blockSize + RedBagInfo.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Header2 txbuf = new Header2();
        txbuf.commandId = 34669204;
        txbuf.time = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.messageLength = nMaxLmlHSLen;
        txbuf.serialNumber = packetSequence++;

        RedBagInfoLite packet = new RedBagInfoLite();
        packet.sendUserIdx = userInfo.getIntID();
        if (!EmptyUtils.isEmpty(userInfo.GetName())) {
            packet.sendUserName = Base64.encode(userInfo.GetName().getBytes(), Base64.NO_WRAP);
        }
        if (!EmptyUtils.isEmpty(userInfo.getM_sUserPhoto())) {
            packet.reserved = Base64.encode(userInfo.getM_sUserPhoto().getBytes(), Base64.NO_WRAP);
        }
        packet.zbUserIdx = AVConfig.peerid;
        packet.index = nIndex;
        packet.type = 2;
        packet.grabCash = nGrabCash;
        packet.tip = Base64.encode("".getBytes(), Base64.NO_WRAP);
        System.arraycopy(txbuf.serialize(), 0, request, 0, Header2.blockSize);
        System.arraycopy(packet.serialize(), 0, request, Header2.blockSize, RedBagInfo
                .blockSize);
        return request;
    }

    /**
     * Compresses msg with zlib before either branch, so voice rooms also get the compressed bytes
     * plus the original length.
     */
    public byte[] buildCompressedPacket(int subId, int subSubId, int roomId, byte[] msg) {
        byte[] zipMsg = ZlibCodec.compress(msg);

        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildDrawGiftPacket(subId, subSubId, roomId, zipMsg, msg.length);
        }

        Calendar calendar = Calendar.getInstance();
        // For example, a 1000-byte msg that compresses to 300 bytes gives messageLength =
        // Header2.blockSize + PrefixedPayload.blockSize + 300, with tail set to 1000.
        int nMaxLmlHSLen = Header2.blockSize + PrefixedPayload.blockSize + zipMsg.length;
        Header2 txbuf = new Header2();
        txbuf.commandId = 34669206;
        txbuf.time = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.messageLength = nMaxLmlHSLen;
        txbuf.serialNumber = packetSequence++;

        PrefixedPayload packet = new PrefixedPayload();
        packet.cmd = 0;
        packet.sessionId = subId;
        packet.ret = subSubId;
        packet.ext3 = roomId;
        packet.ext4 = 0;
        packet.type = 1;
        packet.tail = msg.length;

        byte[] data = new byte[nMaxLmlHSLen];
        System.arraycopy(txbuf.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(packet.pack(zipMsg), 0, data, Header2.blockSize, PrefixedPayload.blockSize + zipMsg.length);
        return data;
    }

    /**
     * Returns true after raising the level of the guard whose nIdx is the buyer, and false when
     * the list is empty or has no such guard.
     */
    private boolean updateGuardLevel(GuardSuccessInfo guardSuccessInfo) {
        if (!EmptyUtils.isEmpty(roomInfo.guardList)) {
            for (int i = 0; i < roomInfo.guardList.size(); i++) {
                GuardBeanSocket bean = roomInfo.guardList.get(i);
                if (guardSuccessInfo.nFidx == bean.nIdx) {
                    bean.nGuardType = guardSuccessInfo.shLevel;
                    return true;
                }
            }
        }
        return false;
    }
}
