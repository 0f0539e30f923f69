/*
 * Keeps one TCP session with a room server and turns its traffic into Android Handler messages. A
 * reader thread started by connect assembles each length-prefixed packet into a PacketBuffer and
 * calls dispatch. dispatch switches on the Header2 command id to a handler that checks the size,
 * parses a fixed record (often followed by a counted UTF-8, GBK, XML or zlib body), updates the
 * shared userInfo and roomInfo, and posts a what-coded Message. Outgoing requests serialize a
 * Header2 plus a record and go through writeBytes onto a single-thread executor, so they are
 * written in submission order, off the caller's thread. Call setCredentials and setLocalUser
 * before connect, because connect sends a login packet built from their values; disconnect stops
 * the reader and closes the streams.
 */
package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ColorEgg;
import happy.entity.GiftItemEntity;
import happy.entity.RoomInfo;
import happy.entity.SimpleGiftInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.LogUtil;
import happy.util.ZlibCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import happy.util.Base642;
import happy.entity.SpareBean;
import happy.entity.ForbiddenUser;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import happy.entity.KickUser;
import happy.entity.UserEffect;
import happy.util.BaseConfigNew;
import happy.socket.ByteCodec.ArrayPayload;
import happy.socket.ByteCodec.ByteBlobRecord;
import happy.socket.ByteCodec.ColorWordRecord;
import happy.socket.ByteCodec.ConfigRecord;
import happy.socket.ByteCodec.ExtendedConfigRecord;
import happy.socket.ByteCodec.FiveIntRecord2;
import happy.socket.ByteCodec.FourIntRecord;
import happy.socket.ByteCodec.FourLongRecord;
import happy.socket.ByteCodec.Header2;
import happy.socket.ByteCodec.IntArray20Record;
import happy.socket.ByteCodec.IntArrayBlobRecord;
import happy.socket.ByteCodec.IntArrayRecord;
import happy.socket.ByteCodec.IntBlobRecord;
import happy.socket.ByteCodec.IntBlobRecord3;
import happy.socket.ByteCodec.IntBytesRecord;
import happy.socket.ByteCodec.IntFromBytes;
import happy.socket.ByteCodec.IntHeaderRecord;
import happy.socket.ByteCodec.IntHolder;
import happy.socket.ByteCodec.IntLongIntLongRecord;
import happy.socket.ByteCodec.IntPairLong;
import happy.socket.ByteCodec.IntValueHolder;
import happy.socket.ByteCodec.IntsWithBytesRecord;
import happy.socket.ByteCodec.KickAllUserInfo;
import happy.socket.ByteCodec.LargeRecordExt;
import happy.socket.ByteCodec.MixedRecord;
import happy.socket.ByteCodec.MultiKickRoomUserInfo;
import happy.socket.ByteCodec.PopupDialogInfo;
import happy.socket.ByteCodec.PrefixedPayload;
import happy.socket.ByteCodec.RoomSettingRecord;
import happy.socket.ByteCodec.SingleIntRecord;
import happy.socket.ByteCodec.SixBlobRecord;
import happy.socket.ByteCodec.ThreeBlobRecord;
import happy.socket.ByteCodec.ThreeLongRecord;
import happy.socket.ByteCodec.TwoBlobHolder;
import happy.socket.ByteCodec.TwoIntBlobRecord;
import happy.socket.ByteCodec.TwoIntRecord;

/**
 * Holds one room session's state as filled from server packets. Each parser reports its outcome to
 * the handler by message code.
 * <p>
 * Room connection: dispatches incoming room packets by command id and handles
 * mic, admin and system message packets.
 * <p>
 * Handlers for room server packets. Each one checks the size, parses Header2 and a record, updates
 * the user or room state, and posts the result to the UI Handler under a what-code. A handler
 * returns -1 for a rejected packet and 0 otherwise.
 * <p>
 * Builds outgoing room packets as a Header2 followed by one fixed-size record, or a record plus a
 * JSON body. It also turns incoming packets into Handler messages. Every outgoing header carries
 * the send time in whole seconds, and its messageLength covers header and body together.
 */
public class RoomSocket {

    /**
     * Static, so it is shared by every RoomSocket instance. handleLoginResult stores the last
     * login result code here, masked to 0..255.
     */
    public static int connectionCount = 0;

    private OutputStream outputStream;// socket的写操作类
    private InputStream inputStream;// socket的读操作类
    /**
     * Packet being assembled by the read loop. It is null between packets, starts at
     * Header2.blockSize so the first reads fetch only the header, and is swapped for a buffer of
     * exactly messageLength bytes once the header shows that more is coming.
     */
    private PacketBuffer handler2;
    boolean stateFlag;
    private String address = null;
    private String token = null;
    private Socket socket = null; // TCP socket，用于连接Server
    /**
     * Declared volatile because disconnect clears it on another thread while the reader thread
     * tests it. When it is false the reader also skips the 1133 disconnect message, so a
     * deliberate close is not reported as a connection loss.
     */
    private volatile boolean running = true; // 控制read线程的标记
    private Thread readThread = null;
    /**
     * Serial number stamped into the headers of sendHeartbeat, sendGift, sendLogin,
     * sendLuxuryItem, sendSetting, sendBackpackGift and sendCompressedData, incremented after each
     * use. Other senders leave serialNumber at its default or set it to 1.
     */
    private int packetSeq = 0;
    /**
     * Replaced by initRoomUsers when the server's user list contains the local ID. The ID,
     * password, cash, score and treasure box are first carried over from this object to the new
     * one.
     */
    public UserInfo userInfo = new UserInfo();     //本地用户信息
    public UserInfo peerUserInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();     //本地房间信息
    public List<String> messageList = new ArrayList<>();
    /**
     * Monitor held while handleUserEnterRoom and handleUserLeave add or remove entries in
     * roomInfo's user list.
     */
    public Object lock = new Object();
    private int status = 0;
    /**
     * Anchor id set through setMode or setLocalUser. Incoming anchor, host-status and PK packets
     * are compared with it to decide whether they concern the anchor this session is watching, and
     * sendLogin sends it as the record's flag field.
     */
    private int anchorId = 0;
    /**
     * Set true by command 8513 and cleared by connect and disconnect. While it is false,
     * handleAnchorUpdate and parseAnchorList still record anchor changes but do not post 1286 with
     * the anchor count.
     */
    boolean anchorListEnabled = false;
    /**
     * Created once in the constructor and shut down in disconnect; connect does not recreate it.
     * Every outgoing packet goes through writeBytes onto this one thread, so only one thread
     * writes to outputStream at a time.
     */
    ExecutorService executor = null;
    /**
     * Built once in the constructor. connect starts it on a new Thread only when no earlier reader
     * thread is still alive.
     */
    private Runnable readLoop;
    /**
     * Passed to BaseConfigNew.getUserEffect by parseUserInfo when it resolves LVSM effect entries.
     */
    private Context context;
    /**
     * The what-code target for every result. The reader and handlers read this field at run time,
     * so a later setHandler or setMessageHandler call redirects all messages. Some handlers check
     * it for null and others call it directly.
     */
    private Handler handler;//个人信息   房间信息


    /**
     * Builds the writer executor and the reader Runnable but opens no connection. connect opens
     * the socket, starts the reader and logs in.
     */
    public RoomSocket(final Context context, final Handler handler) {
        // The created ByteCodec object is not kept anywhere.
        new ByteCodec();
        executor = Executors.newFixedThreadPool(1);
        // Reads one packet per outer pass. It first fills a header-sized buffer and parses
        // Header2, then either dispatches the buffer when it already holds messageLength bytes, or
        // grows the buffer to messageLength and loops again to read the rest.
        readLoop = new Runnable() {
            @Override
            public void run() {
                // Runs until disconnect clears running or nulls inputStream; each exit path below
                // also ends the thread.
                while (running && inputStream != null) {
                    try {
                        // A null buffer marks the start of a new packet.
                        if (handler2 == null) {
                            handler2 = new PacketBuffer(Header2.blockSize);
                        }
                        // InputStream.read may return fewer bytes than requested, so this loop
                        // keeps reading until the buffer is full, whatever the number of partial
                        // reads.
                        while (inputStream != null && handler2.getCapacity() - handler2.getSize() > 0) {
                            int bytesRead = 0;
                            try {
                                //read返回的不一定是缓冲区大小,应该收到多少个字节就应该接收多少个字节,不然会出错
                                bytesRead = inputStream.read(handler2.data, handler2.end, handler2.getCapacity() - handler2.getSize());
                            } catch (SocketTimeoutException timeoutException) {
                                // connect sets a 3000 ms socket timeout. A timeout only means that
                                // no bytes arrived yet, so the same read is retried.
                                continue;
                            } catch (IOException readException) {
                                // Any other I/O error posts 1133 (only while running, so
                                // disconnect's own close stays silent) and ends the reader thread.
                                readException.printStackTrace();
                                if (RoomSocket.this.handler != null && running) {
                                    RoomSocket.this.handler
                                            .sendMessage(RoomSocket.this.handler.obtainMessage(1133, 0, 0, 0));
                                }
                                return;
                            }
                            // Extends the filled range by the bytes just read; getSize therefore
                            // grows toward getCapacity.
                            if (bytesRead > 0)
                                handler2.setRange(0, handler2.getSize() + bytesRead);
                            else {
                                // A non-positive count here means end of stream, because the
                                // requested length is always above zero inside this loop. The peer
                                // closed the socket, so 1133 is posted and the thread ends.
                                if (RoomSocket.this.handler != null && running) {
                                    LogUtil.debug("RoomSocket", "ROOM_发送连接通知");
                                    RoomSocket.this.handler
                                            .sendMessage(RoomSocket.this.handler.obtainMessage(1133, 0, 0, 0));
                                }
                                return;
                            }
                        }

                        // disconnect may have nulled the stream while the reads were in progress.
                        if (inputStream != null) {
                            Header2 header = new Header2();
                            header.parse(handler2.data);
                            // A length shorter than a header cannot be a valid packet. handler2 is
                            // cleared, the getSize call below then throws, and the outer catch
                            // logs it, so the next pass starts again with a fresh header-sized
                            // buffer.
                            if (header.messageLength < Header2.blockSize) {
                                handler2 = null;
                            }

                            // The packet is complete. The buffer is detached before dispatch so
                            // the next pass starts a new packet. A header-only packet, whose
                            // messageLength equals Header2.blockSize, is dispatched right after
                            // the first fill. dispatch runs on this reader thread; only the posted
                            // messages move to the handler's thread.
                            if (header.messageLength == handler2.getSize()) {
                                PacketBuffer fullPacket = handler2;
                                handler2 = null;
                                dispatch(fullPacket);
                            } else {
                                // The header announces more bytes than have been read. The header
                                // bytes are copied into a buffer of exactly messageLength bytes
                                // and the loop fills the remainder. For example, messageLength
                                // 1000 makes the next reads ask for 1000 minus Header2.blockSize
                                // bytes. Lengths of 10 MiB (10,485,760 bytes) or more are refused.
                                if (header.messageLength < 1024 * 1024 * 10) {
                                    PacketBuffer largerBuffer = new PacketBuffer(header.messageLength);
                                    System.arraycopy(handler2.toBytes(), 0, largerBuffer.data, 0, handler2.getSize());
                                    largerBuffer.setRange(0, handler2.getSize());
                                    handler2 = largerBuffer;
                                } else {
                                    // For an oversized length the socket is closed, 1133 is posted
                                    // and the reader stops instead of allocating the buffer.
                                    LogUtil.debug("RoomSocket", "AVHeader.nMessageLength = " + header.messageLength);
                                    socket.close();
                                    if (RoomSocket.this.handler != null && running) {
                                        RoomSocket.this.handler.sendMessage(RoomSocket.this.handler.obtainMessage(1133, 0, 0, 0));
                                    }
                                    return;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Exceptions thrown by handlers inside dispatch land here too. They are
                        // printed and the loop continues with the next packet.
                        e.printStackTrace();
                    }
                }
            }
        };

        // Both fields are set after the Runnable is built. The Runnable reads handler through
        // RoomSocket.this when it runs, so it sees this value and any later replacement.
        this.context = context;
        this.handler = handler;
    }//构造函数 - 完毕

    //收到用户退出房间通知
    private int handleUserLeave(PacketBuffer buffer) {
        LogUtil.info("RoomSocket", "进入_userLeaveRoom");
        TwoBlobHolder record = new TwoBlobHolder();
        record.parse(buffer.data, Header2.blockSize, TwoBlobHolder.blockSize);
        // String.trim drops every character at or below U+0020, which includes the NUL padding of
        // the fixed-size field.
        String user1 = new String(record.first).trim();
        String user2 = this.userInfo.GetID();
        if (!user1.equals(user2)) {
            if (this.handler != null) {
                this.handler.sendMessage(this.handler
                        .obtainMessage(1131, 0, 0, user1));
            }
        }
        // Same lock that handleUserEnterRoom holds while it adds users.
        synchronized (this.lock) {
            this.roomInfo.DeleteUser(user1);
        }
        try {
            // Integer.valueOf throws for an empty or non-numeric id; the catch below keeps that
            // from stopping the handler.
            roomInfo.deleteAnchor(Integer.valueOf(user1));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("RoomSocket", "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
        }
        return 0;
    }

    //handleHostLeaving
    private int handleHostLeaving(PacketBuffer buffer) {
        TwoIntBlobRecord record = new TwoIntBlobRecord();
        record.parse(buffer.data, Header2.blockSize, TwoIntBlobRecord.blockSize);
        int n = record.kind, currentAnchor = RoomSocket.this.anchorId;
        if (n == currentAnchor)
            RoomSocket.this.handler.obtainMessage(1306, n, 0, "主播暂时离开，请耐心等待哦！".toString()).sendToTarget();
        return 0;
    }


    //获得房间内是否有人扔彩蛋
    private int handleColorEgg(PacketBuffer buffer) {
        ArrayPayload arrayRecord = new ArrayPayload();
        arrayRecord.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int i = arrayRecord.count;
        // The body length must be positive, at most 100000, and no larger than what remains of the
        // array after the header and the ArrayPayload record.
        if ((i > 100000) || (i <= 0)
                || (i > buffer.data.length - Header2.blockSize - ArrayPayload.blockSize))
            return -1;
        // One extra element is allocated. Java zero-fills new arrays, so the copied body is
        // followed by a NUL byte.
        byte[] bodyData = new byte[i + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, bodyData, 0, i);
        ConfigReader configReader = new ConfigReader();
        boolean result = configReader.load(bodyData);
        if (!result) {
            LogUtil.debug("RoomSocket", "加载彩蛋XML Failed");
            return -1;
        }
        ColorEgg colorEgg = new ColorEgg();
        for (GiftItemEntity giftItemEntity : AppStatus.allGiftList) {

            // Matching compares the string sIndex with the decimal text of words[0]. If no gift
            // matches, eggName keeps its default.
            if (TextUtils.equals(giftItemEntity.sIndex, ("" + arrayRecord.words[0]))) {
                colorEgg.eggName = giftItemEntity.sItemname;//彩蛋名
                break;
            }
        }


        boolean currentUser = false;
        configReader.selectNodes("Info");//超找节点

        // Only the first Info node is read; later Info nodes are ignored.
        if (configReader.nextNode(false) != null) {
            String strUserId = configReader.getValue("idx");
            // isDigitsOnly guards against text, but an all-digit value beyond int range still
            // makes Integer.valueOf throw, and that exception reaches the read loop's catch.
            if (!TextUtils.isEmpty(strUserId) && TextUtils.isDigitsOnly(strUserId))
                colorEgg.userId = Integer.valueOf(strUserId);

            String strUserName = configReader.getValue("name");
            if (!TextUtils.isEmpty(strUserName)) {
                colorEgg.userName = strUserName;
            }
            String strHide = configReader.getValue("hide");
            // Any non-empty hide value marks the egg hidden, whatever the value says.
            if (!TextUtils.isEmpty(strHide)) {
                colorEgg.isHide = true;
            }
        }

        //判断用户是否是自己
        if (colorEgg.userId == UserInformation.getInstance().getUserId()) {
            currentUser = true;
        }

        configReader.selectNodes("gif");//超找节点
        // Each gif node is handled in turn until nextNode returns null.
        while (configReader.nextNode(false) != null) {
            String giftIdx = configReader.getValue("item");
            if (!TextUtils.isEmpty(giftIdx) && TextUtils.isDigitsOnly(giftIdx)) {
                SimpleGiftInfo giftInfo = new SimpleGiftInfo();
                //循环查找礼物
                GiftItemEntity giftItemEntity = null;
                for (GiftItemEntity itemEntity : AppStatus.allGiftList) {
                    if (TextUtils.equals(itemEntity.sIndex, giftIdx)) {
                        giftItemEntity = itemEntity;
                        break;
                    }
                }
                // Items missing from AppStatus.allGiftList are skipped without being added.
                if (giftItemEntity != null) {
                    giftInfo.idx = Integer.valueOf(giftIdx);
                    giftInfo.name = giftItemEntity.sItemname;

                    String giftNum = configReader.getValue("num");
                    // A gift is added to the list only when num is all digits. unit is set
                    // afterwards on the same object, so the added entry still gets it.
                    if (!TextUtils.isEmpty(giftNum) && TextUtils.isDigitsOnly(giftNum)) {
                        giftInfo.numer = Integer.valueOf(giftNum);
                        colorEgg.gifts.add(giftInfo);
                    }
                    giftInfo.unit = giftItemEntity.sUnitname;//单位
                    // One gift count of at least 1,000,000 makes an egg thrown by someone else
                    // visible, exactly as if the local user had thrown it.
                    if (!currentUser) {
                        if (giftInfo.numer >= 1000 * 1000) {
                            currentUser = true;
                        }
                    }
                }
            }
        }

        //判断下礼物个数和值
        if (colorEgg.gifts.size() > 0 && currentUser) {
            handler.sendMessage(handler.obtainMessage(1534, colorEgg));
        }


        return 1;
    }

    /**
     * 礼物赠送返回包
     */
    private int handleGiftSendResult(PacketBuffer buffer) {
        IntsWithBytesRecord record = new IntsWithBytesRecord();
        record.parse(buffer.data, Header2.blockSize);
        String giftMessage = "";
        int id = record.id;
        if (id == -1) {
            this.handler.sendMessage(this.handler
                    .obtainMessage(1132, 1, 0, "您的币不足，请充值!"));
            return 0;
        } else if (id == 0) {
            giftMessage = "赠送道具失败!";
        }
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1132, 0, 0, giftMessage));
        }
        return 0;
    }


    /**
     * json通知
     */
    private int handleJsonNotice(PacketBuffer buffer) {
        ArrayPayload arrayRecord = new ArrayPayload();
        arrayRecord.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);

        int i = arrayRecord.count;
        // Same length rules as in handleColorEgg: positive, at most 100000, and inside the array.
        if ((i > 100000) || (i <= 0)
                || (i > buffer.data.length - Header2.blockSize - ArrayPayload.blockSize))
            return -1;

        byte[] bodyData = new byte[i + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, bodyData, 0, i);

        try {
            String encoderJson = new String(bodyData, "UTF-8");
            // cutAtNull receives the text that includes the zero byte appended by the +1
            // allocation.
            String jsonStr = CommonUtil.cutAtNull(encoderJson);
            JSONObject obj = new JSONObject(jsonStr);
            String[] checkKeywords = {"FUserName", "TUserName", "Adv"};
            for (int keyIndex = 0; keyIndex < checkKeywords.length; keyIndex++) {
                // 解码：
                String strEncode = obj.optString(checkKeywords[keyIndex]);
                if (!TextUtils.isEmpty(strEncode)) {
                    String strDecode = new String(Base64.decode(strEncode.getBytes(), Base64.NO_WRAP));
                    // JSONObject.quote escapes the decoded text, and substring strips the
                    // surrounding quotes, so the spliced value keeps the JSON valid. For example,
                    // a decoded double quote becomes backslash-quote.
                    String quoted = JSONObject.quote(strDecode);
                    // String.replace swaps every occurrence of the encoded text anywhere in the
                    // JSON, not just inside that key's value.
                    jsonStr = jsonStr.replace(strEncode, quoted.substring(1, quoted.length() - 1));
                }
            }
            if (!TextUtils.isEmpty(jsonStr))
                this.handler.sendMessage(this.handler
                        .obtainMessage(1314, 0, 0, jsonStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //接收主播设备相关包
    private int handleAnchorUpdate(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + IntBlobRecord3.blockSize) {
            return -1;
        }

        IntBlobRecord3 ziyou = new IntBlobRecord3();
        ziyou.parse(buffer.data, Header2.blockSize, IntBlobRecord3.blockSize);

        if (ziyou.id == 0) {
            this.roomInfo.addAnchor(ziyou.kind);
            if (ziyou.kind == this.anchorId) {
                AVConfig.peerid = this.anchorId;
                this.handler.sendEmptyMessage(1136);
            }
            if (ziyou.kind == this.roomInfo.recommendAnchor) {
                handler.sendMessage(handler.obtainMessage(1532, ziyou.kind, ziyou.time));
            }

        } else if (ziyou.id == 1) {
            this.roomInfo.deleteAnchor(ziyou.kind);
            if (ziyou.kind == this.anchorId) {
                this.handler.sendMessage(this.handler.obtainMessage(1138, ziyou.kind, 0, 0));
            }
            if (ziyou.kind == this.roomInfo.recommendAnchor) {
                handler.sendMessage(handler.obtainMessage(1533));
            }
        }

        if (this.anchorListEnabled) {
            // Posts the current anchor count in arg1 only after command 8513 has enabled the
            // anchor list.
            this.handler.sendMessage(this.handler.obtainMessage(1286, this.roomInfo.anchorIDList.size(), 0));
        }
        return 0;
    }

    /**
     * Posts 1253 with fromUserIdx in arg1 and toUserIdx in arg2; the log names call these the blue
     * and red scores. The packet must be exactly header plus ColorWordRecord.
     */
    private int handleScoreNotify(PacketBuffer buffer) {

        if (buffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }
        ColorWordRecord record = new ColorWordRecord();

        record.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);


        int nBlue = record.fromUserIdx;
        int nRed = record.toUserIdx;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1253, nBlue, nRed, 0));
        }
        return 0;
    }

    //投票结果广播包
    private int handleVoteResult(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }
        ColorWordRecord result = new ColorWordRecord();
        result.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);


        Map<String, Integer> results = new HashMap<>();
        results.put("nBlue", result.fromUserIdx);
        results.put("nRed", result.toUserIdx);
        results.put("nResult", result.result);
        results.put("nGZVote", result.num);

        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1256, 0, 0, results));
        }
        return 0;
    }

    /**
     * Posts 1252 with the record's result in arg1; the packet must be exactly header plus
     * ColorWordRecord.
     */
    private int handleResultNotify(PacketBuffer buffer) {
        if (buffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }

        ColorWordRecord result = new ColorWordRecord();
        result.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);

        int i = result.result;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1252, i, 0, 0));
        }
        return 0;
    }

    /**
     * The packet body is not read; only the arrival of the command matters, and 1254 is posted.
     */
    private int handleEmptyNotify(PacketBuffer buffer) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1254, 0, 0, 0));
        }
        return 0;
    }

    //用户进入房间
    private int handleUserEnterRoom(PacketBuffer buffer) {
        Header2 header = new Header2();
        header.parse(buffer.data);  //头部解析

        /*body*/
        IntHolder intBlobRecord = new IntHolder();
        intBlobRecord.parse(buffer.data, Header2.blockSize, IntHolder.blockSize);//解析body的长度

        /*data*/
        int bodyDataSize = intBlobRecord.value;
        // Unlike the ArrayPayload handlers, a length of 0 passes this check; the XML load then
        // decides.
        if (bodyDataSize < 0
                || bodyDataSize > buffer.data.length - Header2.blockSize - IntHolder.blockSize) {
            return 0;
        }
        byte[] bodyData = new byte[bodyDataSize + 1];
        System.arraycopy(buffer.data, Header2.blockSize + IntHolder.blockSize, bodyData, 0, bodyDataSize);

        ConfigReader ziyou1 = new ConfigReader();
        boolean isValid = ziyou1.load(bodyData);
        if (isValid) {

            boolean cResult = ziyou1.selectNodes("//UI");
            if (!cResult) {
                LogUtil.error("RoomSocket", "SelectNodeToList(//UI) Failed");
                return 0;
            }
            try {
                if (ziyou1.nextNode(false) != null) {
                    UserInfo userInfo = parseUserInfo(ziyou1);

                    synchronized (this.lock) {
                        // When AddRoomUser rejects the user, the method returns before 1130, so
                        // the UI is not told about a user that is not in the list.
                        if (!this.roomInfo.AddRoomUser(userInfo)) {
                            LogUtil.info("RoomSocket", "addRoomUser()用户列表添加用户出错");
                            return 0;
                        }
                    }
                    this.handler.obtainMessage(1130, 0, 0, userInfo).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info("RoomSocket", "解析新进入房间用户异常");
            }
        }
        return 0;
    }

    /**
     * Returns true when dispatch should report -1, which happens on a bad length or on any parse
     * exception. Returns false after posting 1330, or when the text is empty and nothing is
     * posted.
     */
    private boolean handleGiftListJson(PacketBuffer buffer) {

        ArrayPayload arrayRecord = new ArrayPayload();
        arrayRecord.parse(buffer.data,
                Header2.blockSize, ArrayPayload.blockSize);

        int bodyDataSize = arrayRecord.count;
        if ((bodyDataSize > 100000) || (bodyDataSize <= 0)
                || (bodyDataSize > buffer.data.length - Header2.blockSize - ArrayPayload.blockSize)) {
            return true;
        }
        byte[] bodyData = new byte[bodyDataSize + 1];
        System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, bodyData, 0, bodyDataSize);

        try {
            String strData = new String(bodyData, "UTF-8");

            String strJsonData = CommonUtil.cutAtNull(strData);
            LogUtil.debug("RoomSocket", "截胡json====" + strJsonData);
            if (!TextUtils.isEmpty(strJsonData)) {
                GiftItem giftItem = new GiftItem();
                JSONObject jsonObject = new JSONObject(strJsonData);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    // Each element overwrites the same GiftItem, so only the last entry's nItemIdx
                    // and nSendNum are posted. An empty data array posts a GiftItem with default
                    // fields.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        giftItem.itemIndex = Integer.parseInt(object.getString("nItemIdx"));
                        giftItem.sendNum = Integer.parseInt(object.getString("nSendNum"));
                    }
                }


                this.handler.sendMessage(this.handler.obtainMessage(1330, 0, 0, giftItem));
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 礼包礼物
     */
    private int handleGiftBagResult(PacketBuffer buffer) {

        if (buffer.getCapacity() != Header2.blockSize + FiveIntRecord2.blockSize) {
            return -1;
        }
        FiveIntRecord2 ziyou = new FiveIntRecord2();
        ziyou.parse(buffer.data, Header2.blockSize, RoomSettingRecord.blockSize);
        if (ziyou.first != 1) {
            if (ziyou.first == -1) {
                this.handler.sendMessage(this.handler
                        .obtainMessage(1132, 1, 0, "您的币不足，请充值!"));
                return 0;
            }
            if (this.handler != null)
                handler.sendMessage(this.handler.obtainMessage(1132, 0, 0, "赠送道具失败!"));
        }
        return 0;
    }


    /**
     * 上麦返回
     */
    private void handleMicReply(PacketBuffer buffer) {
        IntBytesRecord anchor = new IntBytesRecord();
        anchor.parse(buffer.data, Header2.blockSize);

        if (anchor.id > 0) {
            handler.obtainMessage(1302, anchor.id, 0).sendToTarget();
        }
    }

    /**
     * 主播开播返回的包
     */
    private void handleRtmpStartReply(PacketBuffer buffer) {
        IntBytesRecord ziyou = new IntBytesRecord();

        ziyou.parse(buffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket", "Rtmp主播开播上麦包返回 nFromUserIdx: " + ziyou.id);

        try {
            String urlJson = new String(ziyou.payload, "UTF-8");
            LogUtil.debug("RoomSocket", "Rtmp主播开播返回包  url = " + urlJson);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        if (ziyou.id != anchorId && ziyou.id > 0) {
            roomInfo.addAnchor(ziyou.id);
            handler.sendMessage(
                    handler.obtainMessage(1286, roomInfo.anchorIDList.size(), 0));
        } else {
            this.handler.obtainMessage(1302, ziyou.id, 0).sendToTarget();
        }
    }

    /**
     * 礼物礼包筛选
     */
    private void handleGiftBroadcast(PacketBuffer buffer) {
        ExtendedConfigRecord ziyou1 = new ExtendedConfigRecord();
        ziyou1.readFrom(buffer.data, Header2.blockSize);
        byte[] compressed = new byte[buffer.data.length - Header2.blockSize - ExtendedConfigRecord.blockSize];
        System.arraycopy(buffer.data, Header2.blockSize + ExtendedConfigRecord.blockSize, compressed, 0, compressed.length);
        byte[] jsonData = ZlibCodec.decompress(compressed);

        GiftItemEntity giftItemEntity = new GiftItemEntity(ziyou1, jsonData);
        //只处理与自己或当前主播相关的礼物
        if ((ziyou1.kind == AppStatus.MYID) || (ziyou1.x1 == AppStatus.MYID) || (ziyou1.kind == AVConfig.peerid || (ziyou1.x1 == AVConfig.peerid))) {
            handler.sendMessage(this.handler.obtainMessage(34669207, 0, 0, giftItemEntity));
        }
    }

    /**
     * 收到保活通知后回发一个只有包头的包
     */
    private int sendHeartbeat(PacketBuffer buffer) {
        int i = Header2.blockSize;
        Calendar calendar = Calendar.getInstance();
        Header2 header = new Header2();
        header.messageLength = i;
        header.commandId = 286331153;
        header.time = ((int) (calendar.getTimeInMillis() / 1000L));
        header.serialNumber = (packetSeq++);
        byte[] packet = new byte[i];
        System.arraycopy(header.serialize(), 0, packet, 0, Header2.blockSize);
        writeBytes(packet);
        return 0;
    }

    /**
     * 主播下麦返回
     */
    private void handleRtmpStopReply(PacketBuffer buffer) {
        SingleIntRecord ziyou = new SingleIntRecord();
        ziyou.parse(buffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket", "Rtmp主播开播下麦包返回 nUserIdx: " + ziyou.param);

        if (ziyou.param != anchorId && ziyou.param > 0) {
            roomInfo.deleteAnchor(ziyou.param);
            handler.sendMessage(
                    handler.obtainMessage(1286, roomInfo.anchorIDList.size(), 0));
        }
    }

    /**
     * 礼包礼物系统下发
     */
    private int handleGiftBagPackage(PacketBuffer buffer) {

        if (buffer.getCapacity() != Header2.blockSize + IntArray20Record.blockSize) {
            LogUtil.debug("包裹礼物赠送下发包", "包体长度出现问题");
            return -1;
        }
        IntArray20Record rec = new IntArray20Record();
        rec.parse(buffer.data, Header2.blockSize, IntArray20Record.blockSize);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ret", String.valueOf(rec.nRet))
                    .putOpt("bagid", String.valueOf(rec.nType))
                    .putOpt("num", String.valueOf(rec.nLevel))
                    .putOpt("fromid", String.valueOf(rec.nCode))
                    .putOpt("toid", String.valueOf(rec.nIndex))
                    .putOpt("type", String.valueOf(rec.nTime))
                    .putOpt("index", String.valueOf(rec.params[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (handler != null)
            handler.sendMessage(
                    handler.obtainMessage(1328, json.toString()));

        LogUtil.debug("礼物包裹========>发送handler");
        return 0;
    }

    /**
     * PK  奖励包
     */
    private int handlePkFirstWinReward(PacketBuffer buffer){
        IntPairLong rec = new IntPairLong();
        LogUtil.debug("RoomSocket PK 首胜奖励包", ""+buffer.data.length);
        rec.parse(buffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket PK", " 用户id" + rec.x);
        LogUtil.debug("RoomSocket PK", " 房间id" + rec.y);
        LogUtil.debug("RoomSocket PK", " 首胜币数" + rec.stamp);
        if ( rec.x == userInfo.getIntID() ) {
            long coin = rec.stamp;
            if (coin > 0 ) {
                handler.sendMessage(handler.obtainMessage(1630, coin));
            }
        }
        return 35754755;
    }

    /**
     * PK 比分更新包
     */
    private int handlePkScoreUpdate(PacketBuffer buffer){
        IntLongIntLongRecord rec = new IntLongIntLongRecord();
        LogUtil.debug("RoomSocket PK 比分刷新包", ""+buffer.getCapacity());
        rec.parse(buffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket PK", " 发起方id" + rec.count);
        LogUtil.debug("RoomSocket PK", " 发起方分数" + rec.timeA);
        LogUtil.debug("RoomSocket PK", " 接收方id" + rec.code);
        LogUtil.debug("RoomSocket PK", " 接收方分数" + rec.timeB);

        if ( rec.count == AVConfig.peerid || rec.code == AVConfig.peerid) {
            handler.sendMessage(handler.obtainMessage(1628, rec));
        }
        return 35754753;
    }

    /**
     * Filled from the user argument of setCredentials and copied into szUser by sendLogin. It must
     * be set before connect, or getBytes throws on null.
     */
    private String serverHost = null;
    /**
     * Set by initRoomUsers to the listed user whose ID equals AVConfig.peerid, and only when
     * adding that user succeeded.
     */
    public UserInfo anchorUser = new UserInfo();


    /**
     * Handles the PK close packet that sendPeerRoom also builds. Posts 1629 when first or third
     * equals the current peer, and returns its command id.
     */
    private int handlePkMessage(PacketBuffer packetBuffer) {
        ByteCodec.FiveIntRecord msg = new ByteCodec.FiveIntRecord();
        LogUtil.warn("RoomSocket PK 关闭包", "" + packetBuffer.getCapacity());
        msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize);
        if(msg.first ==  AVConfig.peerid||msg.third == AVConfig.peerid)
        {handler.sendMessage(handler.obtainMessage(1629,msg));}
        return 35754756;
    }
    /**
     * Reads the JSON anchor list. Each data entry's useridx is added to the anchor set; if it is
     * the watched anchor, peerid is set and 1136 is posted. 1286 is posted once after the loop
     * when the anchor list is enabled. Returns 1 when text was present, 0 on empty text or an
     * exception, and -1 on a bad length.
     */
    private int parseAnchorList(PacketBuffer packetBuffer) {
        ByteCodec.ArrayPayload msg = new ByteCodec.ArrayPayload();
        msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.ArrayPayload.blockSize);
        LogUtil.info("RoomSocket", "RTMP私麦列表 nMessageLength = " + msg.count);
        if (msg.count <= 0) {
            LogUtil.warn("RoomSocket", "RTMP私麦列表 nMessageLength <= 0");
            return -1;
        }
        // This length check has no 100000 cap, unlike the other ArrayPayload handlers.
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
                        // optString gives an empty string for a missing key, so Integer.valueOf
                        // throws. The catch logs it, and the anchors added before that entry stay
                        // in the set.
                        int id = Integer.valueOf(jsonData.optString("useridx"));
                        roomInfo.addAnchor(id);
                        if(id == anchorId){
                            AVConfig.peerid = anchorId;
                            handler.sendEmptyMessage(1136);
                        }
                    }
                    if(anchorListEnabled){
                        handler.sendMessage(handler.obtainMessage(1286,roomInfo.anchorIDList.size(),0));
                    }
                }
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

        if (packetBuffer.getCapacity() == ByteCodec.Header2.blockSize + ByteCodec.MixedRecord.blockSize) {
            ByteCodec.MixedRecord msgLoginResult = new ByteCodec.MixedRecord();
            msgLoginResult.parse(packetBuffer.data,ByteCodec.Header2.blockSize);
            // Masking with 255 keeps only the low 8 bits as 0..255, so a negative byte such as -1
            // becomes 255 and reaches the default branch.
            connectionCount = msgLoginResult.type & 255;
            LogUtil.info("RoomSocket", "登入结果值nLoginResult==" + connectionCount);
            // Each known refusal posts 1135 with the code in arg1 and a notice text. Code 11 also
            // passes params[3] in arg2, which the log describes as minutes until re-entry. An
            // unknown code posts arg1 -1. Only 0 fills roomInfo and posts 1134.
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
                        handler.sendMessage(handler.obtainMessage(1135, connectionCount, msgLoginResult.params[3], "你被管理员踢出了房间,请稍候再试！"));
                    }
                    return 0;
                case 10:
                    LogUtil.info("RoomSocket", "账号在另一地点重复登录");
                    // Equivalent to: setAttribute is not null and isOnHook is true. Only then is
                    // hook mode switched off.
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
                    // The name bytes are compared with the ASCII codes of the digits 0 to 3 (48 to
                    // 51). For the first four flags, any byte other than '0' reads as true.
                    roomInfo.m_bAutoGetPhone = msgLoginResult.name[0] != 48;
                    roomInfo.m_bBlockSysInfo = msgLoginResult.name[1] != 48;
                    roomInfo.m_bCloseRoom = msgLoginResult.name[2] != 48;
                    roomInfo.m_bAllowVirtualCamera = msgLoginResult.name[3] != 48;
                    // name[4] covers two flags: '1' blocks both enter and leave notices, '3' only
                    // enter notices, and '2' only leave notices.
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
            // Fallback for any packet that is not MixedRecord-sized.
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

    /**
     * Copies cash, score and treasure box from values[0..2] into userInfo and clamps negatives to
     * 0. Only a packet of exact size is accepted, and any exception returns -1.
     */
    private int parseUserAssets(PacketBuffer packetBuffer) {
        try {
            if (packetBuffer.getCapacity() != ByteCodec.Header2.blockSize + ByteCodec.LongArrayBlobRecord.blockSize) {
                System.out.println("yu------" + "buffer");
                return -1;
            }
            ByteCodec.LongArrayBlobRecord msg = new ByteCodec.LongArrayBlobRecord();
            msg.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.MixedRecord.blockSize);
            userInfo.m_nUserCash = msg.values[0];
            if (userInfo.m_nUserCash < 0) {
                userInfo.m_nUserCash = 0;
            }
            userInfo.m_nUserScore = msg.values[1];
            if (userInfo.m_nUserScore < 0) {
                userInfo.m_nUserScore = 0;
            }
            userInfo.m_nUserTreasureBox = msg.values[2];
            // The shared AppStatus copy receives the value before the clamp below, so it keeps a
            // negative value that the local copy turns into 0.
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

    /**
     * Loads the room description XML. TJZB gives the recommended anchor, and the RI attributes
     * give voice state, Base64 UTF-8 name, description, password and owner name, the family level,
     * the anchor count and the owner id. 1176 is posted only when all of RI parsed. Returns -1 for
     * length or XML errors and 0 otherwise.
     */
    private int initRoomInfo(PacketBuffer packetBuffer) {
        LogUtil.info("RoomSocket", "进入_初始化房间信息");
        ByteCodec.Header2 msgHead = new ByteCodec.Header2();
        msgHead.parse(packetBuffer.data);
        int n = msgHead.messageLength;
        ByteCodec.IntValueHolder initNumReq = new ByteCodec.IntValueHolder();
        initNumReq.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.IntValueHolder.blockSize);
        if (initNumReq.value < 0 || initNumReq.value > packetBuffer.data.length - (ByteCodec.Header2.blockSize + ByteCodec.IntValueHolder.blockSize)) {
            return -1;
        }
        byte[] szContent = new byte[initNumReq.value + 1];
        System.arraycopy(packetBuffer.data,ByteCodec.Header2.blockSize + ByteCodec.IntValueHolder.blockSize, szContent, 0, initNumReq.value);
        // The header's messageLength must equal header plus holder plus body exactly; a packet
        // carrying extra trailing bytes is rejected even though the body fits.
        if (n != (ByteCodec.Header2.blockSize + ByteCodec.IntValueHolder.blockSize) + initNumReq.value) {
            return -1;
        }
        ConfigReader xml = new ConfigReader();
        if (!xml.load(szContent)) {
            LogUtil.info("RoomSocket", "加载房间信息XML Failed");
            return -1;
        }
        xml.selectNodes("//TJZB");
        // Only a missing IDX is guarded. A non-numeric value makes parseInt throw out of this
        // method, up to the read loop's catch.
        if (xml.nextNode(false) != null && xml.getValue("IDX") != null) {
            roomInfo.recommendAnchor = Integer.parseInt(xml.getValue("IDX"));
            LogUtil.info("RoomSocket", "有推荐麦 "+roomInfo.recommendAnchor);
        }
        xml.selectNodes("//RI");
        if (xml.nextNode(false) != null) {
            try {
                // An empty TP means voice state 0. handleVoiceState also changes this state,
                // through case 13.
                if (TextUtils.isEmpty(xml.getValue("TP"))) {
                    roomInfo.m_RoomVoice.setState(0);
                } else {
                    roomInfo.m_RoomVoice.setState(Integer.valueOf(xml.getValue("TP")));
                }
                LogUtil.info("RoomSocket", "抬杠状态：" + roomInfo.m_RoomVoice.getState());
                String temp = xml.getValue("RNUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rn = Base642.decode(temp);
                    roomInfo.SetName(new String(rn, "UTF-8"));
                }
                temp = xml.getValue("RDUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rd = Base642.decode(temp);
                    roomInfo.setRoomDes(new String(rd, "UTF-8"));
                }
                LogUtil.info("RoomSocket", "房间介绍：" + roomInfo.m_sRoomDes);
                temp = xml.getValue("PW");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] pw = Base642.decode(temp);
                    roomInfo.setRoomPWD(new String(pw, "UTF-8"));
                }
                LogUtil.info("RoomSocket", "房间密码：" + (TextUtils.isEmpty(roomInfo.m_sRoomPWD) ? "" : "******"));
                temp = xml.getValue("FAMILY");
                if (!TextUtils.isEmpty(temp)) {
                    LogUtil.info("RoomSocket", "家族等级：" + temp);
                    roomInfo.setFamilyLevel(temp);
                }
                temp = xml.getValue("RTUTF");
                if (!TextUtils.isEmpty(temp)) {
                    byte[] rt = Base642.decode(temp);
                    roomInfo.setRoomOwnerScreenName(new String(rt, "UTF-8"));
                }
                // RO and RM are required. A missing one makes Integer.valueOf throw, the catch
                // logs it, and 1176 is not posted, although the fields set before that keep their
                // values.
                AVConfig.AchorNum = Integer.valueOf(xml.getValue("RO"));
                roomInfo.m_nRoomOwnerIDx = Integer.valueOf(xml.getValue("RM"));
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1176, 0, 0, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info("RoomSocket", "解析房间信息出异常...");
            }
        }
        return 0;
    }

    /**
     * Rebuilds the room's user list from //RU/UI nodes. Every node goes through parseUserInfo and
     * is added to the list without the lock; the local user's node replaces userInfo and the
     * current peer's node becomes anchorUser. Returns false on a bad length, on XML failure, or
     * when the local user's name is blank, and true otherwise.
     */
    private boolean initRoomUsers(PacketBuffer packetBuffer) {
        LogUtil.info("RoomSocket", "------进入_InitRoomUser");

        ByteCodec.IntValueHolder initNumReq = new ByteCodec.IntValueHolder();
        initNumReq.parse(packetBuffer.data,ByteCodec.Header2.blockSize,ByteCodec.IntValueHolder.blockSize);
        if (initNumReq.value < 0 || initNumReq.value > packetBuffer.data.length - (ByteCodec.Header2.blockSize + ByteCodec.IntValueHolder.blockSize)) {
            LogUtil.error("RoomSocket", "用户列表长度超出包长度");
            return false;
        }
        byte[] szContent = new byte[initNumReq.value + 1];
        System.arraycopy(packetBuffer.data,ByteCodec.Header2.blockSize + ByteCodec.IntValueHolder.blockSize, szContent, 0, initNumReq.value);

        UserInfo newUser;
        ConfigReader xml = new ConfigReader();
        if (xml.load(szContent)) {
            boolean isFindMe = false;
            LogUtil.info("RoomSocket", "用户列表");
            if (!xml.selectNodes("//RU/UI")) {
                LogUtil.error("RoomSocket", "SelectNodeToList(//RU/UI) Failed");
            }
            while (true) {
                try {
                    if (xml.nextNode(false) == null) {
                        break;
                    }
                    // Set for any UI node, not only the local user's, so 1127 is posted whenever
                    // the list had at least one node.
                    isFindMe = true;
                    newUser = parseUserInfo(xml);

                    xml.getValue("LVSM");

                    // The server entry lacks the private fields, so ID, password and the three
                    // balances are carried over from the previous local object before it is
                    // replaced.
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
                        // A blank local name returns false at once, which skips the remaining
                        // users and the 1127 message.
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
                    e.printStackTrace();
                    break;
                }
            }
            if (isFindMe && this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(1127, 0, 0, this.userInfo));
            }
        } else {
            LogUtil.error("RoomSocket", "xml.load(szContent) Failed");
            return false;
        }

        LogUtil.info("RoomSocket", "-----------------初始化用户结束end\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        return true;
    }
	/**
	 * Set to 1 the first time a chat message carries Rr "robot", so 1180 is posted at most once
	 * per instance.
	 */
	private int state = 0;   //0.普通用户 1.机器人

	/**
	 * True when the range starting at offset with the given length lies inside data. It compares
	 * length with data.length minus offset instead of adding them, so huge values cannot overflow
	 * int. With a 100-byte array and offset 20, a length of 80 fits and 81 does not.
	 */
	private static boolean payloadFits(PacketBuffer buffer, int offset, int length) {
		return buffer.data != null && offset >= 0 && length >= 0
				&& offset <= buffer.data.length && length <= buffer.data.length - offset;
	}

	/**
	 * Unpacks a zlib user list and feeds it to initRoomUsers. The holder value is the expected
	 * uncompressed size, and the rest of the packet is compressed data. When the decompressed
	 * length matches, a new buffer is built from the original header and holder followed by the
	 * plain bytes. initRoomUsers then reads the same holder value as the XML length. A size
	 * mismatch is dropped silently, and the method returns 0 on every path.
	 */
	private int handlePackedUserList(PacketBuffer buffer) {
		LogUtil.info("RoomSocket", "---------进入_用户列表压缩包");

		IntValueHolder nUsersize = new IntValueHolder();
		nUsersize.parse(buffer.data, Header2.blockSize, IntValueHolder.blockSize);
		int unZipSize = nUsersize.value;
		int nHandleSize = buffer.getCapacity() - Header2.blockSize - IntValueHolder.blockSize;

		if (nHandleSize > 0 && payloadFits(buffer, Header2.blockSize + IntValueHolder.blockSize, nHandleSize)) {
			byte[] packedBytes = new byte[nHandleSize];

			System.arraycopy(buffer.data, Header2.blockSize + IntValueHolder.blockSize, packedBytes, 0, nHandleSize);

			byte[] bytes = ZlibCodec.decompress(packedBytes);

			// For example, a holder value of 5000 needs exactly 5000 decompressed bytes; the new
			// buffer is then header plus holder plus 5000 bytes long.
			if (bytes.length == unZipSize) {
				int bufLen = Header2.blockSize + IntValueHolder.blockSize + bytes.length;
				PacketBuffer packedBuffer = new PacketBuffer(bufLen);

				System.arraycopy(buffer.data, 0, packedBuffer.data, 0, Header2.blockSize + IntValueHolder.blockSize);
				System.arraycopy(bytes, 0, packedBuffer.data, Header2.blockSize + IntValueHolder.blockSize, bytes.length);
				initRoomUsers(packedBuffer);
			}
		} else {
			LogUtil.error("RoomSocket", "-------nHandleSize<0");
		}


		return 0;
	}

	/**
	 * Posts 1244 with result in arg1, num in arg2 and the boxed toUserIdx as obj. Returns result,
	 * so dispatch can report any value the server sent.
	 */
	private int handleFollowResult(PacketBuffer buffer) {
		ColorWordRecord retrieved = new ColorWordRecord();
		retrieved.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		LogUtil.info("RoomSocket", "得到发起关注返回包" + retrieved.toString());
		int result;
		result = retrieved.result;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1244, result, retrieved.num,
					retrieved.toUserIdx));
		}


		return result;
	}

	/**
	 * Posts 1245 with num in arg1, result in arg2 and the boxed nIndex as obj, and returns result.
	 */
	private int handleUserRelation(PacketBuffer buffer) {
		ColorWordRecord card = new ColorWordRecord();
		card.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		int ret;
		LogUtil.info("RoomSocket", "得到与某个用户关系" + card.toString());
		ret = card.result;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1245, card.num, ret, card.nIndex));
		}

		return ret;
	}

	/**
	 * Serves two command ids; both post 1243 with fromUserIdx and num.
	 */
	private int handleRelationChange(PacketBuffer buffer) {
		ColorWordRecord relationship = new ColorWordRecord();
		relationship.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1243, relationship.fromUserIdx, relationship.num));
		}
		return 0;
	}

	/**
	 * Posts the UTF-8 text body with 1295. handleNoticeText, handleBulletin,
	 * handleSystemAnnouncement and handleGameDownlink follow the same steps and differ only in the
	 * what-code and arg1 they post.
	 */
	private int handleSystemNotice(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload update = new ArrayPayload();
		update.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		// A negative count is refused here before payloadFits is consulted.
		if (update.count > nMaxBufSize || update.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, update.count)) {
			return -1;
		}
		byte[] content = new byte[update.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, update.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1295, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Posts the parsed IntArrayRecord with 1291; the record size is not checked.
	 */
	private int handleMultiLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord line = new IntArrayRecord();
		line.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1291, line));
		}
		return ret;
	}

	/**
	 * Posts 1293 with time in arg1, adminId in arg2 and the record as obj. sendPkRequest writes
	 * the same command and record.
	 */
	private int handleLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord exice = new IntArrayRecord();
		exice.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1293, exice.time, exice.adminId,
					exice));
		}

		return ret;
	}

	/**
	 * Posts 1292 with the record. sendLinkMic writes this command, with params[0] carrying the
	 * link type.
	 */
	private int handleReservedLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord multi = new IntArrayRecord();
		multi.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);
		LogUtil.debug("RoomSocket", "AVMultiMobLineInfo.nReserver[0]：" + multi.params[0]);
		LogUtil.debug("RoomSocket", "AVMultiMobLineInfo.nReserver[1]：" + multi.params[1]);
		if (handler != null) {
			handler.obtainMessage(1292, multi).sendToTarget();
		}
		return ret;
	}

	/**
	 * Posts UTF-8 game text with 1290. Unlike its siblings it catches every exception, not only
	 * the encoding one.
	 */
	private int handleGameDownlink(PacketBuffer buffer) {
		LogUtil.debug("游戏下发信息");
		int ret = 0;
		int zktype = 0;
		ArrayPayload contents = new ArrayPayload();
		contents.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (contents.count > nMaxBufSize || contents.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, contents.count)) {
			return -1;
		}
		byte[] content = new byte[contents.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, contents.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString)) {
				handler.sendMessage(handler.obtainMessage(1290, zktype, 0,
						msgString));
			}
			LogUtil.debug("游戏下发" + msgString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private int handleNoticeText(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString)) {
				handler.sendMessage(handler.obtainMessage(1284, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Applies a consumption-level upgrade from words[0] (user id) and words[1] (level) without a
	 * size check. It updates the room-list entry and, for the local user, userInfo and the
	 * UserInformation singleton, then posts 1296 in every case.
	 */
	private int handleConsumptionLevel(PacketBuffer buffer) {
		int ret = 0;
		ArrayPayload stuff = new ArrayPayload();
		stuff.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);

		int userid = stuff.words[0];
		int sendLevel = stuff.words[1];
		UserInfo innocentUser = roomInfo.getUser("" + userid);
		if (innocentUser != null) {
			innocentUser.setSependLevel(sendLevel);
		}
		if (userInfo != null && userid == userInfo.getIntID()) {
			userInfo.setSependLevel(sendLevel);
			UserInformation.getInstance().setConsumptionLevel(sendLevel);
		}
		handler.sendMessage(handler.obtainMessage(1296, userid, sendLevel));

		return ret;
	}

	/**
	 * Stores the new recommended anchor, which handleAnchorUpdate compares against, and posts 1531
	 * with the boxed id.
	 */
	private int handleRecommendAnchor(PacketBuffer buffer) {
		int ret = 0;
		IntBlobRecord recommend = new IntBlobRecord();
		recommend.parse(buffer.data, Header2.blockSize, IntBlobRecord.blockSize);
		int id = recommend.id;
		roomInfo.recommendAnchor = id;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1531, Integer.valueOf(id)));
		}
		return ret;
	}

	private int handleBulletin(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1287, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Result 1 posts 1255 with arg1 1 and num in arg2; -1 posts 1255 with zeros; other results
	 * post nothing. An exact size is required.
	 */
	private int handleCoinPurchaseResult(PacketBuffer buffer) {
		try {
			if (buffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
				return -1;
			}
			ColorWordRecord card = new ColorWordRecord();
			card.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);

			if (card.result == 1) {
				handler.obtainMessage(1255, 1, card.num).sendToTarget();
			} else if (card.result == -1) {
				handler.obtainMessage(1255, 0, 0).sendToTarget();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info("RoomSocket", "用币买幸运亲亲包裹返回包");
			return -1;
		}
	}

	/**
	 * Posts 1251 with fromUserIdx, nIndex and the boxed num, and returns the record's result.
	 */
	private int handleRelationResult(PacketBuffer buffer) {
		int ret = 0;
		ColorWordRecord reletion = new ColorWordRecord();
		reletion.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		ret = reletion.result;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1251, reletion.fromUserIdx, reletion.nIndex, reletion.num));
		}
		return ret;
	}

	/**
	 * Posts the ThreeBlobRecord with 1294; the packet must be exactly header plus record.
	 */
	private int handleGiftNotice(PacketBuffer buffer) {
		if (buffer.getCapacity() != Header2.blockSize + ThreeBlobRecord.blockSize) {
			return -1;
		}

		Header2 headerPacket = new Header2();
		headerPacket.parse(buffer.data);
		ThreeBlobRecord packet = new ThreeBlobRecord();
		packet.parse(buffer.data, Header2.blockSize, ThreeBlobRecord.blockSize);

		handler.obtainMessage(1294, packet).sendToTarget();
		return 0;
	}

	/**
	 * Posts the IntHeaderRecord with 1297; exact size required.
	 */
	private int handleItemNotice(PacketBuffer buffer) {
		if (buffer.getCapacity() != Header2.blockSize + IntHeaderRecord.blockSize) {
			return -1;
		}
		Header2 packet = new Header2();
		packet.parse(buffer.data);
		IntHeaderRecord bag = new IntHeaderRecord();
		bag.parse(buffer.data, Header2.blockSize, IntHeaderRecord.blockSize);
		handler.obtainMessage(1297, bag).sendToTarget();

		return 0;
	}

	/**
	 * Posts the text with 1132 and arg1 3. 1132 is the same what-code the gift failures use with
	 * arg1 0, 1 or 2, so arg1 tells the cases apart.
	 */
	private int handleSystemAnnouncement(PacketBuffer buffer) {//系统公告
		int tztype = 3;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1132, tztype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Routes a chat packet. The record's type selects among restriction notices (20 guest, 10
	 * muted, 1 with pad "1" public chat closed) and a JSON body. Its Base64 Fr, To and Tx fields
	 * and numeric CF and CT fields fill a SessionState in the layout that _sendChatMessage writes.
	 * The message then goes to the private (1125, 1126 with arg2 1) or public (1126 with arg2 0)
	 * path, or to a rate or block notice.
	 */
	private int handleChatContent(PacketBuffer buffer) {//聊天
		LogUtil.info("RoomSocket", "进入_showChatContent");
		ByteBlobRecord chat = new ByteBlobRecord();
		chat.parse(buffer.data, Header2.blockSize, ByteBlobRecord.blockSize);
		int nMaxBufSize;
		byte[] content;
		nMaxBufSize = 100000;

		if (chat.value > nMaxBufSize || chat.value <= 0
				|| !payloadFits(buffer, Header2.blockSize + ByteBlobRecord.blockSize, chat.value)) {
			return -1;
		}

		content = new byte[chat.value + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, chat.value);
		String textTalkMsg = null;
		// pad is only compared with "1" in the public-chat check below.
		textTalkMsg = new String(chat.pad).trim();
		LogUtil.info("RoomSocket", "AVTextTalk.nType,szFree:" + chat.type + "; " + textTalkMsg);

		if (chat.type == 20) {
			LogUtil.warn("RoomSocket", "游客发言受限，请升级");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 0, 0, "游客发言受限，请升级！"));
			}
			return 0;
		} else if (chat.type == 10) {
			LogUtil.warn("RoomSocket", "被管理员禁言");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 1, 0, "您已被管理员禁言！"));
			}
			return 0;
		} else if (chat.type == 1 && textTalkMsg.equals("1")) {
			LogUtil.warn("RoomSocket", "当前房间不允许公聊");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 2, 0, "当前房间不允许公聊。"));
			}
			return 0;
		} else {
			String strContent = null;
			try {
				strContent = new String(content, "UTF-8");

				JSONObject jsonObject = null;
				try {
					// If parsing fails, jsonObject stays null and the next line throws
					// NullPointerException, which this method does not catch, so it reaches the
					// read loop.
					jsonObject = new JSONObject(strContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SessionState msgInfo = new SessionState();
				msgInfo.description = new String(Base64.decode(jsonObject.optString("Fr"), Base64.NO_WRAP));
				// optString returns an empty string for a missing CF or CT, and Integer.valueOf
				// then throws.
				msgInfo.remaining = Integer.valueOf(jsonObject.optString("CF"));
				msgInfo.delay = Integer.valueOf(jsonObject.optString("CT"));
				msgInfo.caption = new String(Base64.decode(jsonObject.optString("To"), Base64.NO_WRAP));
				// CT holds the addressee's id. When it is the local user, the caption is replaced
				// by the word for "you".
				if (msgInfo.delay == userInfo.getIntID()) {
					msgInfo.caption = "您";
				}
				msgInfo.payload = new String(Base64.decode(jsonObject.optString("Tx"), Base64.NO_WRAP));
				msgInfo.errorMessage = jsonObject.optString("Fa");
				String robot = jsonObject.optString("Rr");
				if (!TextUtils.isEmpty(robot))
				{
					if (robot.trim().equals("robot"))
					{
						if (state == 0){
							SocketHeartbeat chang = new SocketHeartbeat();
							state = 1;
							if (handler != null)
							{
								handler.sendMessage(handler.obtainMessage(1180, 0, 0, chang));
							}
						}
					}
				}

				String strName = new String(chat.name).trim();

				// A message is private when type is 1, when the name field equals the local id, or
				// when CF equals the local id. For example, type 0 with name equal to the local id
				// posts 1126 with arg1 1 and arg2 1, while type 1 posts 1125 with arg1 2.
				if (chat.type == 1 || strName.equals(userInfo.GetID()) || String.valueOf(msgInfo.remaining).equals(userInfo.GetID())) { //私聊或悄悄话
					LogUtil.warn("RoomSocket", "私聊或悄悄话nType,UserID==" + chat.type + "; " + strName);
					if (chat.type == 1) {
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(1125, chat.type + 1, 0, msgInfo));
					} else {
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(1126, chat.type + 1, 1, msgInfo));
					}
				} else if (chat.type == 4) //聊天频繁，请稍后再发
				{
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1124, 10, 0, "发言太快了，休息一下吧！"));
				} else if (chat.type == 5)
				{
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1124, 11, 0, "对方已经屏蔽私聊。"));
				} else {
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1126, 1, 0, msgInfo));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Posts the ThreeLongRecord with 1298 when its time field equals the current peer.
	 */
	private int handlePeerInfo(PacketBuffer buffer) {
		Header2 head = new Header2();
		head.parse(buffer.data);
		ThreeLongRecord paz = new ThreeLongRecord();
		paz.parse(buffer.data, Header2.blockSize, IntHeaderRecord.blockSize);
		if (paz.time == AVConfig.peerid && handler != null) {
			handler.obtainMessage(1298, paz).sendToTarget();
		}
		return 0;
	}

	/**
	 * Requires an exact-size packet, builds IntFromBytes straight from the array at the header
	 * offset, and posts it with 1211.
	 */
	private int handleTreasureBoxUpdate(PacketBuffer buffer) { //宝箱更新
		try {
			if (buffer.getCapacity() != Header2.blockSize + IntFromBytes.blockSize) {
				System.out.println("kestrel ------buffer length err");
				return -1;
			}

			IntFromBytes treasurebox = new IntFromBytes(buffer.data, Header2.blockSize);

			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1211, 0, 0, treasurebox));
			}

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info("RoomSocket", "kestrel 更新宝箱币值异常");
			return -1;
		}
	}

	/**
	 * Copies the four longs into a SpareBean in order and posts it with 1274; no size check.
	 */
	public void handleSpareBean(PacketBuffer buffer) {
		FourLongRecord cent = new FourLongRecord();
		cent.parse(buffer.data, Header2.blockSize);
		SpareBean spareBean = new SpareBean();
		spareBean.setData1(cent.timeA);
		spareBean.setData2(cent.timeB);
		spareBean.setData3(cent.timeC);
		spareBean.setData4(cent.timeD);
		handler.obtainMessage(1274, spareBean).sendToTarget();
	}

	/**
	 * Handles the packet that sendFlaggedGbText builds. It is kept only when third is the local
	 * user, fourth gives the GB2312 body length, and a VideoIp value in that JSON is posted with
	 * 1535. Returns 1 whenever the trimmed text is non-empty, even if the JSON is invalid or has
	 * no VideoIp; 0 when it is blank; -1 for another addressee or a bad length.
	 */
	public int handleVideoIpChange(PacketBuffer buffer) {
		FourIntRecord record = new FourIntRecord();
		record.parse(buffer.data, Header2.blockSize);
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nRec: " +
				record.first);
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nFromUserIdx: " +
				record.second);    //表示下发此包的用户ID
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nToUserIdx: " +
				record.third);    //表示要接收这个信息的用户ID
		if (record.third != userInfo.getIntID()) {
			return -1;
		}
		int nMaxBufSize = record.fourth;
		if (!payloadFits(buffer, Header2.blockSize + FourIntRecord.blockSize, nMaxBufSize)) {
			return -1;
		}
		byte[] content = new byte[nMaxBufSize];
		System.arraycopy(buffer.data, Header2.blockSize + FourIntRecord.blockSize, content, 0, nMaxBufSize);
		String jsonString;
		try {
			jsonString = new String(content, "GB2312");
			jsonString = jsonString.trim();
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String videoIp = jsonObject.optString("VideoIp");
					if (!TextUtils.isEmpty(videoIp)) {
						handler.obtainMessage(1535, videoIp).sendToTarget();
					}
				} catch (JSONException e) {
					LogUtil.logException(e);
				}
				return 1;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads the layout that sendGbText writes. first 0 posts 1278 with second and third and reads
	 * no body. Otherwise fourth bytes of GB2312 text are posted with 1279, and the method returns
	 * 1 when that text is non-empty.
	 */
	public int handleServerMessage(PacketBuffer buffer) {
		int ret = 0;
		FourIntRecord first = new FourIntRecord();
		first.parse(buffer.data, Header2.blockSize);
		if (first.first == 0) {
			handler.obtainMessage(1278, first.second, first.third).sendToTarget();
			return ret;
		}
		int nMaxBufSize = first.fourth;
		if (!payloadFits(buffer, Header2.blockSize + FourIntRecord.blockSize, nMaxBufSize)) {
			return -1;
		}
		byte[] content = new byte[nMaxBufSize];
		System.arraycopy(buffer.data, Header2.blockSize + FourIntRecord.blockSize, content, 0, nMaxBufSize);
		String jsonString;
		try {
			jsonString = new String(content, "GB2312");
			jsonString = jsonString.trim();
			if (!TextUtils.isEmpty(jsonString)) {
				handler.obtainMessage(1279, first.second, first.third, jsonString).sendToTarget();
				return 1;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Handles the broadcast that sendPrivateMessage sends. Type 1 builds a SessionState from the
	 * JSON and posts 1167 only when Mo is "1". Types 3 and 4 post failure notices only to the
	 * sender, and type 5 posts a closed notice to everyone.
	 */
	public int handleBroadcastContent(PacketBuffer buffer) {//喇叭广播

		LogUtil.info("RoomSocket", "***进入_showBroadCastContent");
		LogUtil.info("RoomSocket", "***buffer.GetBufferLen():" + buffer.getCapacity());
		ByteBlobRecord broad = new ByteBlobRecord();
		broad.parse(buffer.data, Header2.blockSize, ByteBlobRecord.blockSize);
		int nMaxBufSize;
		byte[] content;

		nMaxBufSize = 100000;
		// The length check runs for every type, so even the notice-only types 3 to 5 need a valid
		// counted body.
		if (broad.value > nMaxBufSize || broad.value <= 0
				|| !payloadFits(buffer, Header2.blockSize + ByteBlobRecord.blockSize, broad.value)) {
			return -1;
		}

		content = new byte[broad.value + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, broad.value);


		String strName = new String(broad.name);
		LogUtil.info("RoomSocket", "***小喇叭类型：：" + broad.type);
		if (broad.type == 1) {
			content = new byte[broad.value + 1];
			System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, broad.value);

			String strContent = null;
			try {
				strContent = new String(content, "UTF-8");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(strContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SessionState lconfig = new SessionState();
				// An empty Fr marks the message as coming from no named sender and sets active.
				if (TextUtils.isEmpty(jsonObject.optString("Fr"))) {
					lconfig.description = "";
					lconfig.active = true;
				} else {
					lconfig.description = new String(Base64.decode(jsonObject.optString("Fr"), Base64.NO_WRAP));
					lconfig.active = false;
				}
				lconfig.remaining = Integer.valueOf(jsonObject.optString("CF"));
				lconfig.errorMessage = jsonObject.optString("PW");
				lconfig.previewUrl = jsonObject.optString("Rd");
				lconfig.payload = new String(Base64.decode(jsonObject.optString("Tx"), Base64.NO_WRAP));
				lconfig.level = Integer.valueOf(jsonObject.optString("LJ"));
				lconfig.title = new String(Base64.decode(jsonObject.optString("NH"), Base64.NO_WRAP));
				// optString never returns null, so both null checks pass. A missing LH then
				// reaches Integer.valueOf and throws.
				if (jsonObject.optString("Mo") != null && jsonObject.optString("Mo").equals("1")) {
					if (jsonObject.optString("LH") != null) {
						lconfig.status = Integer.valueOf(jsonObject.optString("LH"));
						handler.obtainMessage(1167, 0, 0, lconfig).sendToTarget();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (broad.type == 3) {
			if (strName.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 3, "您的币不足,小喇叭发送失败,请充值!").sendToTarget();
			}
		} else if (broad.type == 4) {
			if (strName.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 4, "您的小喇叭被禁言,请联系客服!").sendToTarget();
			}
		} else if (broad.type == 5) {
			handler.obtainMessage(1167, 0, 5, "小喇叭被暂时关闭").sendToTarget();
		}

		return 0;
	}
	private final static String TAG = "RoomSocket";
	private PacketBuffer packet;
	
	/**
	 * Dispatches a complete packet by command id and returns the handler's result. The result is
	 * -1 for unknown ids, for cases that only log, and for cases whose handler return value is
	 * ignored. Several PK cases return the command id itself. It runs on the reader thread, so a
	 * slow handler delays reading the next packet.
	 */
	public int dispatch(PacketBuffer p2) {

		int nResult = -1;
		int nCmd;
		int nSN;
		Header2 h = null;
		// The handlers receive this new PacketBuffer built from the one the reader assembled.
		PacketBuffer p =  new PacketBuffer(p2);
		h = new Header2();
		h.parse(p.data);
		
		nCmd = h.commandId;
		nSN = h.serialNumber;
		switch (nCmd) {
		case -2147483104:
			LogUtil.info(TAG, "登录房间结果返回包");
			nResult =     this.handleLoginResult(p);
			break;
		// sendRoomNotice sends the same command id; incoming packets are parsed as a kick with
		// kickType 0.
		case -2147483019:
			LogUtil.info(TAG, "***踢出房间");
			nResult = this.handleKickResult(p, 0);
			break;
		case -2147475152:
			LogUtil.info(TAG, "用户成功上公麦");
			nResult =     this.ignorePacket(p);
			break;
		case -2147475136:
			LogUtil.info(TAG, "主持人下麦");
			break;
		case -2147475072:
			LogUtil.info(TAG, "加管理员");
			nResult =    this.handleAddAdmin(p);
			break;
		case -2147475069:
			LogUtil.info(TAG, "加临临时管理员");
			nResult =    this.handleAddTempAdmin(p);
			break;
		case -1861119406:
			LogUtil.debug(TAG, "包裹礼物赠送下发包");
			nResult = this.handleGiftBagPackage(p);
			break;
		case 576:
			nResult = this.handleUserEnterRoom(p);
			break;
		case 581:
			nResult = this.handleUserLeave(p);
			break;
		case 641:
			LogUtil.info(TAG, "------work收到用户列表压缩包，啦啦啦~~~~");
			nResult = this.handlePackedUserList(p);
			break;
		case 768:
			LogUtil.info(TAG, "系统消息包");
			break;
		// sendMicSwitch sends these same two ids. Incoming packets of either id are read as mute
		// (1573) or unmute (1574) notices.
		case 1573:// 0x625
			LogUtil.info(TAG, "禁言用户");
			nResult = this.handleForbidden(p, true);
			break;
		case 1574:// 0x626
			LogUtil.info(TAG, "取消禁言");
			nResult = this.handleForbidden(p, false);
			break;
		// Same id as the 0x1040 that sendEncodedMessage uses; kickType 2 selects the ban label.
		case 4160:
			LogUtil.info(TAG, "踢出整个客户端");
			nResult = this.handleKickUser(p, 2);
			break;
		case 4665:
			LogUtil.debug(TAG, "收到聊天消息 json");
			nResult = this.handleChatContent(p);
			break;
		case 8465:
			LogUtil.info(TAG, "用户加入排麦麦序");
			nResult = this.handleWaitMicUser(p);
			break;
		case 8468:
			LogUtil.info(TAG, "用户从麦序中删除");
			nResult =    this.handleRemoveWaitMicUser(p);
			break;
		case 8513:
			LogUtil.info(TAG, "初始化私麦完成");
			// Enables anchor-count messages. If the watched anchor is already in the set, 1151 is
			// posted with m_nAnchorNum; otherwise 1138 is posted with the anchor id.
			anchorListEnabled = true;
			if(roomInfo.hasAnchor(anchorId)){
				handler.obtainMessage(1151, roomInfo.m_nAnchorNum, 0).sendToTarget();
			}else{
				handler.obtainMessage(1138, anchorId, 0,null).sendToTarget();
			}
			break;
		case 8592:
			LogUtil.info(TAG, "取消管理员");
			nResult =   this.handleLeaderReset(p);
			break;
		case 8600:
			LogUtil.info(TAG, "推荐麦修改");
			nResult = this.handleRecommendAnchor(p);
			break;
		case 9217:
			LogUtil.info(TAG, "收礼物(大型)");
			nResult =    this.handleConferItemMultiLuxurious(p);
			break;
		case 12800:
			LogUtil.info(TAG, "连麦者违规");
			break;
		case 86278:
			LogUtil.info(TAG, "临时公告");
			nResult =     this.handleTempNotice(p);
			break;
		case 102663:
			nResult = this.handleVoiceState(p);
			break;
		case 102980:
			LogUtil.info(TAG, "主播麦克风开关");
			nResult =  this.handleRoomNotify(p);
			break;
		case 104467:
			LogUtil.info(TAG, "收到烟花财神返回包");
			nResult =  this.handleCashUpdate(p);
			break;
		case 131073:
			LogUtil.debug(TAG, "AVModule开播返回包");
			this.handleMicReply(p);
			break;
		case 131081:
			LogUtil.info(TAG, "私麦返回包");
			nResult = this.handleAnchorUpdate(p);
			break;
		case 131094:
			LogUtil.debug(TAG, "RTMP开播返回包");
			this.handleRtmpStartReply(p);
			break;
		case 131095:
			LogUtil.info(TAG, "rtmp私麦下麦");
			this.handleRtmpStopReply(p);
			break;
		case 131096:
			LogUtil.info(TAG, "rtmp私麦列表");
			nResult =  this.parseAnchorList(p);
			break;
		case 168198:
			LogUtil.info(TAG, "***小喇叭（本平台所有房间）");
			nResult =    this.handleBroadcastContent(p);
			break;
		case 1049217:
			LogUtil.info(TAG, "房间信息包");
			this.initRoomInfo(p);
			break;
		case 1057113:
			LogUtil.info(TAG, "房间自己的个人信息包");
			break;
		case 1057120:
			this.handleTreasureBoxUpdate(p);
			break;
		case 1057367:
			LogUtil.info(TAG, "幸运道具中奖消息");
			nResult =  this.handleJsonMessage3(p);
			break;
		case 1057537:
			LogUtil.info(TAG, "收礼物(普通)");
			nResult =      this.handleConferItemMultiNew(p);
			break;
		case 1057545:
			LogUtil.info(TAG, "大型道具收发(原子弹，卫星，泰坦尼克号)");
			nResult =     this.handleGiftBagResult(p);
			break;
		case 1057568:
			LogUtil.info(TAG, "大型道具收发推送信息");
			nResult =   this.handleNoticeText(p);
			break;
		case 1061924:
			LogUtil.info(TAG, "彩蛋信息接收");
			nResult =    this.handleColorEgg(p);
			break;
		case 1061925:
			LogUtil.info(TAG, "系统消息来了");
			nResult =  this.handleSystemAnnouncement(p);
			break;
		case 1127449:
			LogUtil.info(TAG, "亲密度破5000W或1亿时出现喇叭飘屏");
			nResult =   this.handleSystemNotice(p);
			break;
		case 1324064:
			LogUtil.info(TAG, "游戏信息");
			nResult =   this.handleGameDownlink(p);
			break;
		case 1651746:
			LogUtil.info(TAG, "手机赠言礼物接收");
			nResult =   this.handleGiftSendResult(p);
			break;
		case 2110499:
			LogUtil.info(TAG, "手机赠言礼物显示");
			nResult =    this.handleJsonNotice(p);
			break;
		case 2228244:
			LogUtil.info(TAG, "新的刷花utf8");
			try {
				nResult = this.handleConferItemMultiRes(p);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 2228760:
			LogUtil.info(TAG, "烟花财神的喇叭，分币");
			nResult = this.discardPacket(p);
			break;
		case 2229015:
			LogUtil.info(TAG, "收到开宝箱的包");
			nResult =  this.handleGiftNotice(p);
			break;
		case 5256225:
			LogUtil.info(TAG, "xpdev 大额礼物跑道");
			nResult =  this.handleJsonMessage2(p);
			break;
		case 16879879:
			LogUtil.info(TAG, "***大喇叭(发到所有平台)");
			nResult =  this.handleMultiRoomSysMsg(p);
			break;
		case 17891908:
			LogUtil.info(TAG, "消费等级升级");
			nResult = this.handleConsumptionLevel(p);
			break;
		// The reply to this keepalive is written on the writer executor.
		case 17895697:
			LogUtil.info(TAG, "心跳包，防止被踢");
			nResult = this.sendHeartbeat(p);
			break;
		case 17928772:
			LogUtil.info(TAG, "刷新币");
			nResult = this.handleCashRefresh(p);
			break;
		case 17928785:
			LogUtil.info(TAG, "中转信息---视频初始化所需要");
			nResult = this.handleStreamInfo(p);
			break;
		case 17928786:
			LogUtil.info(TAG, "中转信息---视频初始化所需要,这个是新增的针对丢包率自动更换视频IP");
			nResult = this.handleServerAddress(p);
			break;
		case 18977619:
			LogUtil.info(TAG, "接收主播的亲密度");
			this.handleSpareBean(p);
			break;
		case 18977635:
			LogUtil.info(TAG, "日魅力值更新s");
			nResult = this.handlePeerInfo(p);
			break;
		case 20026176:
			LogUtil.info(TAG, "押注返回的包");
			this.handleResultNotify(p);
			break;
		case 20026177:
			LogUtil.info(TAG, "抬杠押注，刷新双方票数");
			this.handleScoreNotify(p);
			break;
		case 20026178:
			LogUtil.info(TAG, "告知用户开始最终投票");
			this.handleEmptyNotify(p);
			break;
		case 20026180:
			LogUtil.info(TAG, "抬杠最终投票的结果");
			this.handleVoteResult(p);
			break;
		case 20026181:
			LogUtil.info(TAG, "得到发起关注返回包");
			nResult =     this.handleFollowResult(p);
			break;
		case 20026182:
			LogUtil.info(TAG, "得到与某个用户关系");
			nResult =   this.handleUserRelation(p);
			break;
		case 20026183:
			LogUtil.info(TAG, "参与抬杠，获得随机幸运奖励");
			nResult =    this.handleRelationResult(p);
			break;
		case 20026184:
			nResult =      this.handleCoinPurchaseResult(p);
			break;
		// Both fan-count commands share one handler and one what-code.
		case 20026196:
			LogUtil.info(TAG, "刷新用户粉丝数");
			nResult = this.handleRelationChange(p);
			break;
		case 20026197:
			LogUtil.info(TAG, "得到用户粉丝数");
			nResult = this.handleRelationChange(p);
			break;
		case 34669158:
			LogUtil.info(TAG, "主播接到电话，暂时离开提醒");
			nResult =  this.handleHostStatus(p);
			break;
		case 34669159:
			LogUtil.info(TAG, "收到关注主播并转发主播的提醒");
			nResult =  this.handleRedirect(p);
			break;
		case 34669160:
			LogUtil.info(TAG, "查看网络信息接收");
			nResult = this.handleServerMessage(p);
			break;
		case 34669168:
			LogUtil.info(TAG, "接收主播的亲密度");
			this.handleUserIdNotice(p);
			break;
		case 34669169:
			LogUtil.info(TAG, "主播发送连麦请求后，服务器将请求返回给被连麦人");
			nResult = this.handleMultiLineInfo(p);
			break;
		case 34669170:
			LogUtil.info(TAG, "连麦请求返回");
			nResult = this.handleReservedLineInfo(p);
			break;
		case 34669171:
			LogUtil.info(TAG, "连麦结束");
			nResult = this.handleLineInfo(p);
			break;
		case 34669172:
			nResult = this.handleItemNotice(p);
			break;
		case 34669175:
			// 系统弹窗提示
			LogUtil.info(TAG, "xpdev 系统弹窗提示");
			// parseString returns an empty string for a bad length, so nothing is posted. nResult
			// stays -1 unless a handler is set.
			String content = this.parseString(p);
			if (!TextUtils.isEmpty(content)) {
				ArrayPayload arrayPayload = new ArrayPayload();
				arrayPayload.parse(p.data, Header2.blockSize, ArrayPayload.blockSize);
				PopupDialogInfo popupDialogInfo = new PopupDialogInfo(content);
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(1210,
							arrayPayload.words[0], 0, popupDialogInfo));
					nResult = 0;
				}
			}
			break;
		case 34669176:
			LogUtil.debug(TAG, "截胡信息");
			// A true return makes dispatch return -1 directly instead of breaking out of the
			// switch.
			boolean isCancel = this.handleGiftListJson(p);
			if(isCancel){
				return -1;
			}
			break;
		case 34669207:
			LogUtil.info(TAG, "收到手绘礼物");
			this.handleGiftBroadcast(p);
			break;
		case 34669414:
			LogUtil.debug(TAG, "主播异常退出");
			nResult = this.handleHostLeaving(p);
			break;
		case 34706021:
			LogUtil.info(TAG, "切换视频ip");
			nResult = this.handleVideoIpChange(p);
			break;
		case 34706035:
			LogUtil.info(TAG, "连麦返回包");
			break;
		case 35652160:
			LogUtil.info(TAG, "用户隐身进入房间");
			nResult = this.handleOnlineState(p, nSN);
			break;
		// nResult is set to the command id before the call, so the invite handler's own return
		// value is not used.
		case 35754617:
			LogUtil.info("RoomSocket PK", "收到PK邀请");
			nResult = 35754617;
			this.handlePkInvite(p, 35754617);
			break;
		case 35754633:
			LogUtil.info("RoomSocket PK", "收到PK邀请处理结果");
			nResult = 35754633;
			this.handlePkInvite(p, 35754633);
			break;
		case 35754752:
			LogUtil.info("RoomSocket PK", "房间初始化");
			break;
		case 35754753:
			LogUtil.info("RoomSocket PK", "刷新比分");
			nResult = handlePkScoreUpdate(p);
			break;
		// The two-argument handlePkMessage chooses 1626 or 1627 from this command id.
		case 35754754:
			LogUtil.info("RoomSocket PK", "房间PK状态更新");
			nResult = 35754754;
			this.handlePkMessage(p, 35754754);
			break;
		case 35754755:
			LogUtil.info("RoomSocket PK", "首胜加币");
			nResult = handlePkFirstWinReward(p);
			break;
		case 35754756:
			LogUtil.info("RoomSocket PK", "pk 关闭");
			nResult = this.handlePkMessage(p);
			break;
		case 35754770:
			LogUtil.info("RoomSocket PK", "215房间初始化");
			nResult = 35754770;
			this.handlePkInit(p, 35754770);
			break;
		case 51483252:
			LogUtil.info(TAG, "发送手机进房间官方消息");
			nResult = this.handleBulletin(p);
			break;
		case 135274837:
			LogUtil.info(TAG, "踢出房间并拉入房间黑名单");
			nResult = this.handleKickResult(p, 1);
			break;
		case 269492568:
			LogUtil.info(TAG, "xpdev 中奖广播");
			nResult = this.handleJsonMessage(p);
			break;
		case 269492569:
			LogUtil.info(TAG, "房间自己的个人信息包");
			this.parseUserAssets(p);
			break;
		case 1879048960:
			LogUtil.info(TAG, "UTF系统消息包");
			nResult = this.handleSystemMessage(p);
			break;
		default:
			break;
		}

		return nResult;

	}

	/**
	 * Removes a user from the mic queue when known and posts 1166 with the account text when id is
	 * 1. Exact size required.
	 */
	public int handleRemoveWaitMicUser(PacketBuffer p) {

		if (p.getCapacity() != Header2.blockSize + IntArrayBlobRecord.blockSize) {
			return -1;
		}

		IntArrayBlobRecord r = new IntArrayBlobRecord();
		r.parse(p.data, Header2.blockSize, IntArrayBlobRecord.blockSize);

		int flag = r.id;
		String leader_id = new String(r.nameA).trim();
		
		UserInfo user = roomInfo.getUser(leader_id);
		
		if(user!=null){
			roomInfo.deleteWaitMicUser(user);
		}

		if (flag == 1) {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1166, 0, 0, leader_id));
			}
		}

		return 0;

	}
	
	/**
	 * Accepts packets at least as large as the record. The 216-byte blob is decoded up to its
	 * first NUL and posted with 1530.
	 */
	public int handleSystemMessage(PacketBuffer p) {

		if (p.getCapacity() < Header2.blockSize + SixBlobRecord.blockSize) {
			return -1;
		}
		SixBlobRecord r = new SixBlobRecord();
		r.parse(p.data, Header2.blockSize);
		byte[] data = r.blob216;
		if (data != null) {
			String text = bytesToString(data, "UTF-8");
			LogUtil.debug(TAG + " 系统消息", text);
			handler.sendMessage(handler.obtainMessage(1530, text));
		}

		return 0;

	}

	/**
	 * For id 0, gives leader level 50 to the named user, both on the local userInfo when it
	 * matches and on that user's room-list entry.
	 */
	public int handleAddAdmin(PacketBuffer p) {

		if (p.getCapacity() != Header2.blockSize + IntArrayBlobRecord.blockSize) {
			return -1;
		}

		IntArrayBlobRecord r = new IntArrayBlobRecord();
		r.parse(p.data, Header2.blockSize, IntArrayBlobRecord.blockSize);

		int flag = r.id;
		String leader_id = new String(r.nameA).trim();

		if (flag == 0) {
			if (userInfo.GetID().equals(leader_id)) {
				userInfo.SetLeader(50); // 设置为管理员
			}

			UserInfo leaderInList = roomInfo.m_mapUserList.get(leader_id);
			if (leaderInList != null) {
				leaderInList.SetLeader(50);
			}
		}
		return 0;
	}

	/**
	 * Same as handleAddAdmin but assigns leader level 40.
	 */
	public int handleAddTempAdmin(PacketBuffer p) {

		if (p.getCapacity() != Header2.blockSize + IntArrayBlobRecord.blockSize) {
			return -1;
		}

		IntArrayBlobRecord r = new IntArrayBlobRecord();
		r.parse(p.data, Header2.blockSize, IntArrayBlobRecord.blockSize);

		int flag = r.id;
		String leader_id = new String(r.nameA).trim();

		if (flag == 0) {
			if (userInfo.GetID().equals(leader_id)) {
				userInfo.SetLeader(40); // 判断是否是自己添加为临时管理员
			}
			UserInfo leaderInList = roomInfo.m_mapUserList.get(leader_id);
			if (leaderInList != null) {
				leaderInList.SetLeader(40); // 其他人是临时管理员
			}
		}
		return 0;
	}

	/**
	 * Handles the large-gift result that sendLuxuryItem requests with the same command. Result 1
	 * updates the cash of the local sender or receiver, adds any treasure-box bonus for a local
	 * sender, and posts a GiftItem with 1129. -1 sets the cash and posts the recharge notice.
	 * Codes -2, -3, -4, -6 and -7 post their notices with arg1 0; any other code posts nothing.
	 */
	public int handleConferItemMultiLuxurious(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "进入_doConferItemMultiLuxurious");

		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.RoomSettingRecord.blockSize) {
			return -1;
		}

		ByteCodec.Header2 ptr = new ByteCodec.Header2();
		ptr.parse(inBuffer.data);

		ByteCodec.RoomSettingRecord pMsg = new ByteCodec.RoomSettingRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.RoomSettingRecord.blockSize);

		// The header's serialNumber carries the multi-room id here; it is only logged.
		int MultiRoomID = ptr.serialNumber;

		int nItemIndex = pMsg.nRet;
		int nItemNum = pMsg.nAdminIdx;
		int nRetVal = pMsg.nUserIdx;
		int nSrcID = pMsg.nType;
		int nDstID = pMsg.nCash;
		int CurrentMoney = pMsg.nCount;
		int lItemIndex = pMsg.nSerial;
		int setIndex = pMsg.nExtraA;

		byte giftId = pMsg.nFlagByte;

		LogUtil.info("RoomSocket", "nMultiRoomID,nItemIndex==" + MultiRoomID + "; "
				+ nItemIndex);

		// When params[3] is the local id, it replaces nType as the sender. Integer.valueOf of a
		// non-numeric local ID throws.
		if (pMsg.params[3] == Integer.valueOf(userInfo.GetID())) {
			pMsg.nType = pMsg.params[3];
			nSrcID = pMsg.nType;
		}
		
		byte[] src = null;
		byte[] dst = null;

		String src1= null;
		String dst1= null;
		
		String content = "";
		try {
			// szName and szReserve are Base64 of UTF-8 names, matching what sendLuxuryItem writes.
			// If decoding throws, src1 stays null and the trim below throws out to the read loop.
			src = Base642.decode(pMsg.szName);
			src1 = new String(src, "UTF-8");
			
			dst = Base642.decode(pMsg.szReserve);
			dst1 = new String(dst, "UTF-8");
			
			content = new String(pMsg.szTitle, "UTF-8");
			content = content.trim();

			LogUtil.info("RoomSocket", "赠言内容=="+content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (nRetVal == 1) {
			if (nSrcID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(CurrentMoney);

				String free = String.valueOf(nItemIndex);

				// params[0] is a treasure-box bonus, applied to the shared AppStatus user only
				// when the local user sent the gift.
				if (pMsg.params[0] > 0) {
					AppStatus.m_UserInfo.m_nUserTreasureBox += pMsg.params[0];
				}

			}
			if (nDstID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(CurrentMoney);
			}

			GiftItem giftItem = new GiftItem();
			giftItem.itemIndex = nItemIndex;
			giftItem.sendNum = 1;
			giftItem.fromUserId = nSrcID;
			giftItem.toUserId = nDstID;
			giftItem.serialNum = lItemIndex;
			giftItem.itemNum = nItemNum;
			giftItem.fromUserName = src1.trim();
			giftItem.toUserName = dst1.trim();
			giftItem.toPlatformId = setIndex;
			giftItem.fromPlatId = giftId;

			giftItem.memo = content;
			
			// params[4] equal to 1 marks the gift hidden; any other value shows it.
			if (pMsg.params[4] == 1) {
				giftItem.hidden = true;
			} else {
				giftItem.hidden = false;
				
			}
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1129, 1, 0,
						giftItem));
			}
			
		} else if (nRetVal == -1) {
			userInfo.SetUserCash(pMsg.nCount);
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			String noticeInfo = null;
			if (nRetVal == -2) {
				noticeInfo = "赠送道具失败!";
			} else if (nRetVal == -3) {
				noticeInfo = "赠送失败，你的赠与对象离开了聊天室!";
			} else if (nRetVal == -4) {
				noticeInfo = "不能赠送道具给游客!";
			} else if (nRetVal == -6) {
				noticeInfo = "赠送道具达到上限!";
			} else if (nRetVal == -7) {
				noticeInfo = "礼物已下架!";
			} else {
				return 0;
			}

			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 0, 0, noticeInfo));
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 房间消息
	 */
	public int handleRoomNotify(PacketBuffer inBuffer) {
		if(inBuffer.getSize() != ByteCodec.Header2.blockSize
				+ ByteCodec.TwoIntRecord2.blockSize)
			return -1;

		ByteCodec.TwoIntRecord2 pMsg = new ByteCodec.TwoIntRecord2();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.TwoIntRecord2.blockSize);

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					1162, pMsg.first, pMsg.second, 0));
		}
		return 0;
	}

	/**
	 * Resets the named user's leader level to 0, for the local userInfo and for the room-list
	 * entry. Exact size required.
	 */
	public int handleLeaderReset(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "buffer.GetBufferLen():" + inBuffer.getCapacity());
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.SingleIntPadRecord.blockSize)
			return -1;

		ByteCodec.SingleIntPadRecord pMsg = new ByteCodec.SingleIntPadRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.SingleIntPadRecord.blockSize);
		int LeaderUserID = pMsg.value;

		UserInfo Leader = roomInfo.m_mapUserList.get(String.valueOf(LeaderUserID));

		if (userInfo.GetID().equals(String.valueOf(LeaderUserID))) {
			userInfo.SetLeader(0);
		}
		if (Leader != null) {
			Leader.SetLeader(0);

		}
		return 0;
	}

	/*
	 * 语音聊天状态
	 */
	public int handleVoiceState(PacketBuffer inBuffer) {
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.LargeBlobTailRecord.blockSize)
			return -1;
		ByteCodec.LargeBlobTailRecord pMsg = new ByteCodec.LargeBlobTailRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ByteBlobRecord.blockSize);

		switch (pMsg.first) {
		case 1:
		case 2:
			return -1;
		case 4:
			return -1;
		case 6:
		case 7:
			return -1;
		case 8:
			LogUtil.info("RoomSocket", "***小喇叭发来的系统广播~~~");
			return -1;
		case 13:
			roomInfo.m_RoomVoice.setState(pMsg.second);
			
			if (handler != null) {
	
				handler.sendMessage(handler.obtainMessage(1231));
			}
			
			break;
		default:
			break;
		}
		return 0;
	}

	/*
	 * 系统广播
	 */
	public int handleMultiRoomSysMsg(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "***进入_doMultiRoomSysmsgAll");
		LogUtil.info("RoomSocket", "***buffer.GetBufferLen():" + inBuffer.getCapacity());
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.ByteBlobRecord.blockSize)
			return -1;

		ByteCodec.ByteBlobRecord pMsg = new ByteCodec.ByteBlobRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ByteBlobRecord.blockSize);

		String name = new String(pMsg.name);
		byte type = pMsg.type;
		byte[] jsons;
		String xmlContent = null;
		JSONObject obj = null;
		SessionState sessionState;

		switch (type) {
		case 1:

			int length = pMsg.value;
			if (length < 0 || length > inBuffer.data.length
					- ByteCodec.Header2.blockSize - ByteCodec.ByteBlobRecord.blockSize) {
				return -1;
			}
			jsons = new byte[length + 1];
			System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize + ByteCodec.ByteBlobRecord.blockSize, jsons, 0, length);
			
			try {
				xmlContent = new String(jsons, "UTF-8");
				
				obj = null;
				try {
					obj = new JSONObject(xmlContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				sessionState = new SessionState();
				sessionState.description = new String(Base64.decode(
						obj.optString("Fr"), Base64.NO_WRAP));
				sessionState.remaining = Integer.valueOf(obj.optString("CF"));
				sessionState.payload = new String(Base64.decode(
						obj.optString("Tx"), Base64.NO_WRAP));
				
				handler.sendMessage(handler.obtainMessage(
						1167, 1, 0, sessionState));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;

		case 3:
			if (name.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 3,
						"您的币不足,大喇叭发送失败,请充值!").sendToTarget();
			}
			break;

		case 4:
			if (name.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 4,
						"您的大喇叭被禁言,请联系客服!").sendToTarget();
			}
			break;

		case 5:
			handler.obtainMessage(1167, 0, 5,
					"大喇叭被暂时关闭").sendToTarget();
			break;
		}
		return 0;
	}

	/**
	 * Updates the local cash after a firework-style item (first 1) when the local user is the
	 * sender, and posts 1179 with the new cash. A header serialNumber of 10 returns before any
	 * update. -1 posts the recharge notice, and any other result posts the send-failed text.
	 */
	public int handleCashUpdate(PacketBuffer buffer) {
		LogUtil.info("RoomSocket", "buffer.GetBufferLen():" + buffer.getCapacity());
		if (buffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.LargeBlobRecord.blockSize)
			return -1;

		ByteCodec.Header2 ptr = new ByteCodec.Header2();
		ptr.parse(buffer.data);

		ByteCodec.LargeBlobRecord pMsg = new ByteCodec.LargeBlobRecord();
		pMsg.parse(buffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.LargeBlobRecord.blockSize);
		int nRetVal = pMsg.first;
		LogUtil.info("RoomSocket", "nRetVal:" + nRetVal);
		int nItemIndex = pMsg.second;
		LogUtil.info("RoomSocket", "nItemIndex:" + nItemIndex);
		if (nRetVal == 1) {
			int nFromeUserID = pMsg.third;
			LogUtil.info("RoomSocket", "nFromeUserID:" + nFromeUserID);

			int multiRoomId = ptr.serialNumber;

			if (multiRoomId == 10) {
				return 0;
			}
			
			int nCash = pMsg.fourth;
			LogUtil.info("RoomSocket", "我的币值:" + userInfo.m_nUserCash);
			LogUtil.info("RoomSocket", "nCash:" + nCash);

			if (nFromeUserID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(nCash);
				LogUtil.info("RoomSocket", "更新后的币值:" + userInfo.m_nUserCash);
				if (handler != null) {
					
					handler.sendMessage(handler.obtainMessage(
							1179, 0, 0,
							userInfo.m_nUserCash));
				}
			}

		} else if (nRetVal == -1) {
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			String strToastMsg = null;

			if (nRetVal != 1) {
				strToastMsg = "发送失败!";
			}
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 0, 0, strToastMsg));
			}
		}

		return 0;
	}

	/**
	 * cmd carries the result. For 1, a positive ext5 is added to the shared treasure box when the
	 * local user is flags. -1 posts the recharge notice with arg1 1. -2, -3, -4, -6 and -7 post
	 * notices with arg1 2, and 10000 posts the default gift-display-closed text; other codes post
	 * nothing.
	 */
	public int handleConferItemMultiNew(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "进入_doConferItemMultiNew");

		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.ConfigRecord.blockSize) {
			return -1;
		}

		ByteCodec.ConfigRecord pMsg = new ByteCodec.ConfigRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ConfigRecord.blockSize);

		int nItemIndex = pMsg.cmd;
		LogUtil.info("RoomSocket", "nRetVal==" + pMsg.cmd);

		if (nItemIndex == 1) {
			
			if (pMsg.flags == userInfo.getIntID() && pMsg.ext5 > 0) {
				
				LogUtil.info("dev", "普通道具新增----宝箱数量 =>" + pMsg.ext5);
				AppStatus.m_UserInfo.m_nUserTreasureBox += pMsg.ext5;
				
			}

		} else if (nItemIndex == -1) {
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			String strToastMsg = "关闭了礼物显示";

			if (nItemIndex == -2) {
				strToastMsg = "赠送道具失败!";
			} else if (nItemIndex == -3) {
				strToastMsg = "赠送失败，你的赠与对象离开了聊天室!";
			} else if (nItemIndex == -4) {
				strToastMsg = "不能赠送道具给游客!";
			} else if (nItemIndex == -6) {
				strToastMsg = "赠送道具达到上限!";
			} else if (nItemIndex == -7) {
				strToastMsg = "礼物已下架!";
			} else if (nItemIndex == 10000) {
				LogUtil.info("RoomSocket", "关闭了礼物显示");
			} else {
				return 0;
			}
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 2, 0, strToastMsg));
			}
		}
		return 0;
	}

	/**
	 * 处理临时公告
	 */
	public int handleTempNotice(PacketBuffer inBuffer) {
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.BlobRecord.blockSize) {
			return -1;
		}
		ByteCodec.BlobRecord pMsg = new ByteCodec.BlobRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.BlobRecord.blockSize);

		int nFromeUserID = pMsg.id;
		LogUtil.info("RoomSocket", "FromeUserID:" + nFromeUserID);

		String nTempNoticeContent = null;

		String szContent = CommonUtil.bytesToString(pMsg.payload);
		LogUtil.info("RoomSocket", "szContent:" + szContent);

		ConfigReader g_CRead1 = new ConfigReader();
		if (!g_CRead1.load(szContent)) {
			return -1;
		}

		if (!g_CRead1.selectNodes("//TempLog")) {
			return -1;
		}

		try {
			if (g_CRead1.nextNode(false) != null) {
				// 解码失败时保留原始的 Tx 内容
				nTempNoticeContent = g_CRead1.getValue("Tx");
				if (!TextUtils.isEmpty(nTempNoticeContent)) {
					try {
						byte[] b = Base642.decode(nTempNoticeContent);
						nTempNoticeContent = new String(b, "GB2312");
						LogUtil.info("RoomSocket", "临时公告内容:" + nTempNoticeContent);
					} catch (Exception e) {

						e.printStackTrace();
					}

				} else {
					return -1;
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			LogUtil.info("RoomSocket", "解析临时公告XML异常");
		}

		SocketInfo socketInfo = new SocketInfo();
		socketInfo.content = nTempNoticeContent;

		if (handler != null) {

			handler.sendMessage(handler.obtainMessage(
					1150, 0, 0, socketInfo));
		}

		return 0;
	}

	/**
	 * Posts the parsed JSON with 1139. A parse failure posts null rather than returning -1.
	 */
	public int handleJsonMessage3(PacketBuffer inBuffer) {

		ByteCodec.ArrayPayload pMsg = new ByteCodec.ArrayPayload();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ArrayPayload.blockSize);

		int msgLen = pMsg.count;

		if (msgLen > 100000 || msgLen <= 0)
			return -1;

		if (msgLen > inBuffer.data.length - ByteCodec.Header2.blockSize
				- ByteCodec.ArrayPayload.blockSize)
			return -1;

		byte[] jsons = new byte[msgLen + 1];
		System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize
				+ ByteCodec.ArrayPayload.blockSize, jsons, 0, msgLen);

		String xmlContent = null;
		JSONObject obj = null;

		try {
			xmlContent = new String(jsons, "UTF-8");

			obj = new JSONObject(xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (handler != null) {

			handler.sendMessage(handler.obtainMessage(
					1139, 0, 0, obj));

		}
		return 0;
	}

	/**
	 * Reads stream settings. second is the GBK body length; the body is wrapped in a Log root so
	 * it loads as one XML document. first (1 to 4) picks the video/audio pair: room, big, live or
	 * private stream. Any other first value loads the XML and changes nothing.
	 */
	public int handleStreamInfo(PacketBuffer inBuffer) {
		ByteCodec.Header2 pReq = new ByteCodec.Header2();
		pReq.parse(inBuffer.data);

		ByteCodec.ThreeIntRecord pMsg = new ByteCodec.ThreeIntRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ThreeIntRecord.blockSize);

		int msgLen = pMsg.second;
		if (msgLen <= 0 || msgLen > inBuffer.data.length
				- ByteCodec.Header2.blockSize - ByteCodec.ThreeIntRecord.blockSize) {
			return -1;
		}

		try {
			byte[] jsons = new byte[msgLen + 1];
			System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize
					+ ByteCodec.ThreeIntRecord.blockSize, jsons, 0, msgLen);

			String recv = new String(jsons, "GBK").trim();

			ConfigReader g_CRead1 = new ConfigReader();
			recv = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>"
					+ recv + "</Log>";

			LogUtil.debug("RoomSocket", "s-->" + recv);
			if (!g_CRead1.load(recv.getBytes()))
				return -1;

			if (pMsg.first == 1) {
				// 房间流
				g_CRead1.selectNodes("//Log");
				
				// Every attribute is required. A missing or non-numeric one throws to the catch,
				// leaving the pair partly updated with the fields set before it.
				if (g_CRead1.nextNode(false) != null) {
					roomInfo.m_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 2) {
				// 大流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.nextNode(false) != null) {
					roomInfo.m_big_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_big_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_big_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_big_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_big_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_big_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_big_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_big_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_big_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_big_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_big_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_big_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 3) {
				// 直播流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.nextNode(false) != null) {
					roomInfo.m_live_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_live_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_live_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_live_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_live_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_live_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_live_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_live_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_live_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_live_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_live_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_live_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 4) {
				// 私密流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.nextNode(false) != null) {
					roomInfo.m_private_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_private_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_private_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_private_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_private_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_private_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_private_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_private_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_private_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_private_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_private_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_private_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			LogUtil.info("RoomSocket", Ex.toString());
		}

		return 0;
	}
    /**
     * Set from setCredentials' pwd argument; sendLogin copies it into szReserve only when it is
     * non-empty.
     */
    private String extraKey = null;
    /**
     * Set by setLocalUser; sendLogin sends it as valueE, 1 or 0.
     */
    boolean fullInfo;
    /**
     * handleServerAddress only appends to this list, so repeated address packets accumulate
     * entries.
     */
    public List<String> serverIps = new ArrayList<String>();

    /**
     * Handles the command that sendUserCommand writes and posts 1276 with first and second. Exact
     * size required; returns 1.
     */
    public int handleRedirect(PacketBuffer packet) {
        int len = ByteCodec.Header2.blockSize + ByteCodec.TwoIntRecord.blockSize;
        if (packet.getCapacity() != len)
            return -1;

        ByteCodec.TwoIntRecord cmd = new ByteCodec.TwoIntRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.TwoIntRecord.blockSize);
        handler.obtainMessage(1276, cmd.first, cmd.second).sendToTarget();
        return 1;
    }

    /**
     * Handles the command that sendUserState writes. It posts 1277 only for the watched anchor and
     * only when that anchor is not the local AV user, so the anchor does not get its own notice.
     * id 0 picks the away text, and any other id the back text.
     */
    public int handleHostStatus(PacketBuffer packet) {
        ByteCodec.TwoIntBlobRecord cmd = new ByteCodec.TwoIntBlobRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.TwoIntBlobRecord.blockSize);
        if (cmd.kind == anchorId && anchorId != AVConfig.m_nUserID) {
            if (cmd.id == 0) {
                handler.obtainMessage(1277, cmd.kind, cmd.id, "主播暂时离开，请耐心等待哦！").sendToTarget();
            } else {
                handler.obtainMessage(1277, cmd.kind, cmd.id, "主播回来了！").sendToTarget();
            }
        }
        return 1;
    }

    /**
     * Reads relay addresses from a GBK body wrapped in a Log root. first 0 resolves the ts value
     * through InetAddress and stores it as firstVideoIp and m_sTransIP; first 1 appends the text
     * of every ip element to serverIps. third is stored as the relay port in both cases.
     */
    public int handleServerAddress(PacketBuffer packet) {
        ConfigReader readerData = null;
        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.parse(packet.data);

        ByteCodec.ThreeIntRecord threeInt = new ByteCodec.ThreeIntRecord();
        threeInt.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ThreeIntRecord.blockSize);

        int nLength = threeInt.second;
        if (nLength <= 0 || nLength > packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ThreeIntRecord.blockSize)
            return -1;

        try {
            byte[] data = new byte[nLength + 1];
            System.arraycopy(packet.data,ByteCodec.Header2.blockSize + ByteCodec.ThreeIntRecord.blockSize, data, 0, nLength);

            readerData = new ConfigReader();
            String xmlData = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>"+ new String(data, "GBK").trim()+"</Log>";
            if (!readerData.load(xmlData.getBytes())) {
                return -1;
            }
            LogUtil.debug("tester","s------------->"+xmlData.toString());

            roomInfo.m_nTransPort = threeInt.third;
            if (threeInt.first == 0) {
                readerData.selectNodes("//Log");
                Node transServer = readerData.nextNode(false);
                String ip = null;
                if (transServer != null) {
                    ip = readerData.getValue("ts");
                }
                InetAddress tsIp = null;
                try {
                    // If resolution fails, tsIp stays null and getHostAddress throws; the outer
                    // catch then returns 0 without setting either address.
                    tsIp = InetAddress.getByName(ip);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                AppStatus.firstVideoIp=tsIp.getHostAddress();
                roomInfo.m_sTransIP = tsIp.getHostAddress();
            }
            else if (threeInt.first == 1) {
                NodeList logList = readerData.getElementsByName("Log");
                for (int i = 0; i < logList.getLength(); i++) {
                    Node log = logList.item(i);
                    NodeList userInfos = log.getChildNodes();
                    for (int j = 0; j < userInfos.getLength(); j++) {
                        Node userInfo = userInfos.item(j);
                        String nodeName = userInfo.getNodeName();
                        if (nodeName.equals("ip")) {
                            Node f = userInfo.getFirstChild();
                            String ip = f.getNodeValue();
                            serverIps.add(ip);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info("RoomSocket", ex.toString());
            return 0;
        }
        return 0;
    }

    /**
     * Handles the command that sendTarget writes and posts 1280 with the second field as text.
     */
    public void handleUserIdNotice(PacketBuffer packet) {
        ByteCodec.TwoLongRecord cmd = new ByteCodec.TwoLongRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize);
        handler.obtainMessage(1280, String.valueOf(cmd.second)).sendToTarget();
    }

    public void setHandler(Handler handle) {
        this.handler = handle;
    }

    /**
     * Sends a gift with the command that handleGiftBagResult answers. FiveIntRecord2 carries item
     * in second, num in third, the local id in fourth and the target in fifth; first is left at
     * its default. packetSeq has already advanced when the target is missing and nothing is sent.
     */
    public void sendGift(int item, int toid, int num, int cost) {
        Calendar cal = Calendar.getInstance();
        int size = ByteCodec.Header2.blockSize + ByteCodec.FiveIntRecord2.blockSize;

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 1057545;// 命令号
        header.time = (int) (cal.getTimeInMillis() / 1000);
        header.messageLength = size;
        header.serialNumber = packetSeq++;

        UserInfo userinfo = roomInfo.getUser(String.valueOf(toid));
        if (userinfo == null) {// 如果为null，说明发礼物的对象不在聊天室
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1132, 0, 0, "赠送失败，你的赠与对象离开了聊天室!"));
            }
            return;
        }

        ByteCodec.FiveIntRecord2 gift = new ByteCodec.FiveIntRecord2();
        gift.second = item;
        gift.fifth = toid;
        gift.fourth = Integer.parseInt(userInfo.GetID());
        gift.third = num;

        byte[] out = new byte[size];
        byte[] type = header.serialize();
        System.arraycopy(type, 0, out, 0, ByteCodec.Header2.blockSize);
        byte[] body = gift.serialize();
        System.arraycopy(body, 0, out, ByteCodec.Header2.blockSize, ByteCodec.FiveIntRecord2.blockSize);
        writeBytes(out);
    }

    /**
     * 发送心跳包。
     */
    public void sendHeartbeat() {
        Calendar cal = Calendar.getInstance();
        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.messageLength = ByteCodec.Header2.blockSize;
        header.commandId = 549;
        header.time = (int) (cal.getTimeInMillis() / 1000);
        header.serialNumber = packetSeq++;

        byte[] out = new byte[ByteCodec.Header2.blockSize];
        byte[] type = header.serialize();
        System.arraycopy(type, 0, out, 0, ByteCodec.Header2.blockSize);
        writeBytes(out);
    }

    public void setMode(int anchorId) {
        this.anchorId = anchorId;
    }

    /**
     * Returns the UTF-8 text of a counted ArrayPayload body, or an empty string for a bad length.
     * The text still ends with the zero character from the +1 allocation, because nothing here
     * cuts it.
     */
    public String parseString(PacketBuffer packet) {
        ByteCodec.ArrayPayload array = new ByteCodec.ArrayPayload();
        array.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ArrayPayload.blockSize);

        int nLength = array.count;
        String notice = "";
        if (array.count <= 100000 && array.count > 0
                && nLength <= packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ArrayPayload.blockSize) {
            byte[] body = new byte[nLength + 1];
            System.arraycopy(packet.data, ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize,
                    body, 0, nLength);
            try {
                notice = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return notice;
        }
        return notice;
    }

    /**
     * 登录房间。
     */
    private void sendLogin() {
        ByteCodec.Header2 header = new ByteCodec.Header2();
        ByteCodec.BigStateRecord userName = new ByteCodec.BigStateRecord();

        byte[] out = new byte[ByteCodec.Header2.blockSize + ByteCodec.BigStateRecord.blockSize];
        header.messageLength = ByteCodec.Header2.blockSize + ByteCodec.BigStateRecord.blockSize;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.serialNumber = packetSeq++;
        header.commandId = 582;// 命令号

        // Each copy uses the String's char count as its length. Each field must be large enough,
        // or arraycopy throws.
        System.arraycopy(userInfo.GetID().getBytes(), 0, userName.szName, 0, userInfo.GetID().length());
        System.arraycopy(userInfo.GetPassword().getBytes(), 0, userName.szInfo, 0, userInfo.GetPassword().length());
        System.arraycopy(serverHost.getBytes(), 0, userName.szUser, 0, serverHost.length());
        if (extraKey != null && extraKey.length() > 0)
            System.arraycopy(extraKey.getBytes(), 0, userName.szReserve, 0, extraKey.length());


        userName.valueE = fullInfo ? 1 : 0;
        userName.flag = anchorId;
        userName.valueA = 7;

        userName.valueB = AppStatus.yyShopCurrent;

        ByteCodec.writeInt(AppStatus.versionCode, userName.szReason, 0);
        userName.valueC = 1;

        userName.valueD = AppStatus.PLATE_ID;

        userName.params[0] = 300;
        try {
            // A non-numeric channel code leaves params[1] at its default.
            userName.params[1] = Integer.parseInt(AppStatus.ChannelCode);
        } catch (NumberFormatException e) { }
        
        byte[] head = header.serialize();
        System.arraycopy(head, 0, out, 0, ByteCodec.Header2.blockSize);
        byte[] body = userName.serialize();
        System.arraycopy(body, 0, out, ByteCodec.Header2.blockSize, ByteCodec.BigStateRecord.blockSize);
        writeBytes(out);
    }

    public void setMessageHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The keepalive is queued first, then running is cleared so the reader's failing read does not
     * post 1133. The streams and socket are closed and the writer executor is shut down; a later
     * connect does not recreate it.
     */
    public void disconnect() {
        sendHeartbeat();
        try {
            running = false;
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            executor.shutdown();
            anchorListEnabled = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only user and pwd are kept, as serverHost and extraKey; host and port are not stored.
     */
    public void setCredentials(String host, int port, String user, String pwd) {
        serverHost = user;
        extraKey = pwd;
    }

    /**
     * Copies ID and password into the existing userInfo. With fullInfo it also copies name, photo,
     * level and consumption level from UserInformation, then stores anchorId through setMode.
     */
    public void setLocalUser(UserInfo info, int anchorId, boolean fullInfo) {
        this.fullInfo = fullInfo;
        if(info != null) {
            userInfo.SetID(info.GetID());
            userInfo.SetPassword(info.GetPassword());
            if (fullInfo) {
                userInfo.SetName(UserInformation.getInstance().getNickName());
                userInfo.setM_sUserPhoto(UserInformation.getInstance().getHeadImage());
                userInfo.SetLevel(UserInformation.getInstance().getBaseLevel());
                userInfo.setSependLevel(UserInformation.getInstance().getConsumptionLevel());
            }
        }
        setMode(anchorId);
    }

    /**
     * Posts 1301 with the header serial number that dispatch passes in, and returns its own
     * command id.
     */
    private int handleOnlineState(PacketBuffer pb, int command) {
        handler.sendMessage(handler.obtainMessage(1301, 0, 0, command));
        return 35652160;
    }

    // 刷新账号
    public int handleCashRefresh(PacketBuffer packet) {
        int len = ByteCodec.Header2.blockSize + ByteCodec.LongArrayRecord.blockSize;
        if (packet.getCapacity() != len)
            return -1;

        LogUtil.debug("RoomSocket 刷新币包", "" + packet.getCapacity());
        ByteCodec.LongArrayRecord cash = new ByteCodec.LongArrayRecord();
        cash.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.LongArrayRecord.blockSize);
        LogUtil.info("RoomSocket", "刷新币cash:" + cash.second + ", " + cash.third + ", " + cash.first);
        long flag = cash.first;
        if (flag == 1L || flag == 5L) {
            userInfo.SetUserCash(cash.second);
        } else if (flag == 2L || flag == 6L) {
            userInfo.setM_nUserScore(cash.third);
        } else if (flag == 4L || flag == 7L) {
            userInfo.SetUserCash(cash.second);
            userInfo.setM_nUserScore(cash.third);
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1233, 1, 0, 0));	// 刷新余额
        }
        return 0;
    }

    /**
     * 连接服务器
     */
    public boolean connect(String Server, int nPort) {
        try {
            LogUtil.info("RoomSocket", "connectServer roomid ==" + AVConfig.m_nRoomID);
            LogUtil.info("RoomSocket", "connectServer：sServer, nPort==" + Server + ";" + nPort);
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null){
                socket.close();
                socket = null;
            }

            socket = new Socket(Server, nPort);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            socket.setSoTimeout(3000);

            anchorListEnabled = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // 开一个线程读从服务器发过来的包
        running = true;
        // An earlier reader that is still alive is kept and reads through the inputStream field,
        // which now points at the new socket.
        if (readThread == null || !readThread.isAlive()) {
            readThread = new Thread(readLoop);
            readThread.start();
        }
        sendLogin();
        return true;
    }

    // 豪华入场
    public void sendLuxuryItem(int index, int money, int nItemNumber,
                               int nItemSerialNumber) {
        LogUtil.info("RoomSocket", "进入_conferItemLuxurious");

        Calendar calendar = Calendar.getInstance();
        int length = ByteCodec.Header2.blockSize
                + ByteCodec.RoomSettingRecord.blockSize;

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 9217;// 命令号
        header.time = (int) (calendar.getTimeInMillis() / 1000);
        header.messageLength = length;
        header.serialNumber = packetSeq++;

        UserInfo targetUser = roomInfo.getUser(String
                .valueOf(money));
        if (targetUser == null) {// 如果为null，说明发礼物的对象不在聊天室
            if (handler != null) {
                handler.sendMessage(handler
                        .obtainMessage(
                                1132,
                                0,
                                0,
                                "赠送失败，你的赠与对象离开了聊天室!"));
            }
            return;
        }

        String name = userInfo.GetName();
        String targetName = targetUser.GetName();

        if (name.length() > 20)
            name = name.substring(0, 20);

        if (targetName.length() > 20)
            targetName = targetName.substring(0, 20);

        try {
            byte[] strName = name.getBytes("UTF-8");
            name = new String(Base642.encode(strName));
            strName = targetName.getBytes("UTF-8");
            targetName = new String(Base642.encode(strName));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (name.length() > 49 || targetName.length() > 49)
            return;

        // Calendar.MONTH counts from 0, hence the +1. The text is two-digit month.day, then
        // 24-hour hour:minute.
        String strTMP = String.format("%02d.%02d %02d:%02d",
                calendar.get(Calendar.MONTH) + 1,// month
                calendar.get(Calendar.DAY_OF_MONTH),// day
                calendar.get(Calendar.HOUR_OF_DAY),// hour (24 hour)
                calendar.get(Calendar.MINUTE));// min

        LogUtil.info("RoomSocket", "strTMP==" + strTMP);

        ByteCodec.RoomSettingRecord roomSettingRecord = new ByteCodec.RoomSettingRecord();
        roomSettingRecord.nRet = index;
        roomSettingRecord.nCash = money;
        roomSettingRecord.nType = Integer.parseInt(userInfo.GetID());
        roomSettingRecord.szName = name.getBytes();
        roomSettingRecord.szReserve = targetName.getBytes();
        roomSettingRecord.szAdmin = strTMP.getBytes();
        roomSettingRecord.nFlag = 1;
        roomSettingRecord.nSerial = 0;

        byte[] out = new byte[length];
        byte[] head = header.serialize();
        System.arraycopy(head, 0, out, 0, ByteCodec.Header2.blockSize);
        byte[] body = roomSettingRecord.serialize();
        System.arraycopy(body, 0, out, ByteCodec.Header2.blockSize,
                ByteCodec.RoomSettingRecord.blockSize);
        writeBytes(out);
    }

    /**
     * Posts a RedBagRecord built from the JSON body with 1209 and words[0] in arg1. A parse
     * failure posts null; a bad length returns -1.
     */
    public int handleJsonMessage2(PacketBuffer packet) {
        ByteCodec.ArrayPayload cmd = new ByteCodec.ArrayPayload();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ArrayPayload.blockSize);

        int size = cmd.count;
        if (cmd.count <= 100000 && cmd.count > 0
                && size <= packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ArrayPayload.blockSize) {
            byte[] strBuf = new byte[size + 1];
            System.arraycopy(packet.data, ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize,
                    strBuf, 0, size);
            ByteCodec.RedBagRecord bag;

            try {
                String data = new String(strBuf, "UTF-8");
                JSONObject json = new JSONObject(data);
                bag = new ByteCodec.RedBagRecord(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bag = null;
            } catch (JSONException e) {
                e.printStackTrace();
                bag = null;
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1209, cmd.words[0], 0, bag));
            }
            return 0;
        }
        return -1;
    }

    // 直播设置包
    public void sendSetting(int nValue) {

        Calendar calendar = Calendar.getInstance();
        int length = ByteCodec.Header2.blockSize + ByteCodec.ThreeBlobRecord.blockSize;

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 2228759;// 命令号
        header.time = (int) (calendar.getTimeInMillis() / 1000);
        header.messageLength = length;
        header.serialNumber = packetSeq++;

        ByteCodec.ThreeBlobRecord directSetting = new ByteCodec.ThreeBlobRecord();
        directSetting.nameIdx = nValue;

        byte[] out = new byte[length];
        byte[] head = header.serialize();
        System.arraycopy(head, 0, out, 0, ByteCodec.Header2.blockSize);
        byte[] body = directSetting.serialize();
        System.arraycopy(body, 0, out, ByteCodec.Header2.blockSize,
                ByteCodec.ThreeBlobRecord.blockSize);
        writeBytes(out);
    }


    /**
     * Adds a known user to the mic queue and posts 1165 with the account text when id is 1. Exact
     * size required.
     */
    public int handleWaitMicUser(PacketBuffer packet) {
        int messageSize = ByteCodec.Header2.blockSize + ByteCodec.IntArrayBlobRecord.blockSize;
        if (packet.getCapacity() != messageSize)
            return -1;

        ByteCodec.IntArrayBlobRecord body = new ByteCodec.IntArrayBlobRecord();
        body.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.IntArrayBlobRecord.blockSize);

        int id = body.id ;
        String account =  new String(body.nameA).trim();
        UserInfo user = roomInfo.getUser(account);
        if (user != null) {
            roomInfo.addWaitMicUser(user);
        }
        if (id == 1) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1165, 0, 0, account));
            }
        }
        return 0;
    }

    /**
     * Sends actionId in the first field of a TwoLongRecord; handleUserIdNotice reads this
     * command's second field.
     */
    public void sendTarget(int actionId) {
        int packetLen = ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize;
        byte packetBody[] = new byte[packetLen];

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 34669168;// 命令号
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.messageLength = packetLen;

        ByteCodec.TwoLongRecord aim = new ByteCodec.TwoLongRecord();
        aim.first = actionId;
        System.arraycopy(header.serialize(), 0, packetBody, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(aim.serialize(), 0, packetBody,ByteCodec.Header2.blockSize,
                ByteCodec.TwoLongRecord.blockSize);
        writeBytes(packetBody);
    }

    /**
     * Writes happen on the single executor thread, so callers do not block on the socket and
     * packets keep their order. A failed write, including a null stream before connect, is only
     * printed and the packet is lost.
     */
    private void writeBytes(final byte[] bytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    outputStream.write(bytes, 0, bytes.length);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 开关麦
     */
    public void sendMicSwitch(int idUser, boolean upMic) {
        int packetLen = ByteCodec.Header2.blockSize + ByteCodec.ThreeIntBlobRecord.blockSize;
        byte packetBody[] = new byte[packetLen];

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = upMic ? 1573 : 1574;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.messageLength = packetLen;

        ByteCodec.ThreeIntBlobRecord userSetting = new ByteCodec.ThreeIntBlobRecord();
        userSetting.nAdminID = idUser;

        System.arraycopy(header.serialize(), 0, packetBody, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(userSetting.serialize(), 0, packetBody, ByteCodec.Header2.blockSize,
                ByteCodec.ThreeIntBlobRecord.blockSize);

        writeBytes(packetBody);
    }

    /**
     * pk开关
     *
     * @param time
     * @param state
     */
    public void sendPkRequest(int adminId, int time, int state, int targetId) {
        int packetLen = ByteCodec.Header2.blockSize + ByteCodec.IntArrayRecord.blockSize;
        byte packetBody[] = new byte[packetLen];

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 34669171; // 命令号;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.messageLength = packetLen;

        ByteCodec.IntArrayRecord pkData = new ByteCodec.IntArrayRecord();
        pkData.userId = adminId;
        pkData.time = time;
        pkData.flags = state;
        pkData.adminId = targetId;

        System.arraycopy(header.serialize(), 0, packetBody, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(pkData.serialize(), 0, packetBody, ByteCodec.Header2.blockSize,
                ByteCodec.IntArrayRecord.blockSize);

        writeBytes(packetBody);
    }

    /**
     * Posts 1626 for command 35754752 or 1627 for 35754754 when either side (kind or flagX) is the
     * current peer; other command values post nothing. Returns the command.
     */
    private int handlePkMessage(PacketBuffer buffer, int command) {
        ByteCodec.LargeRecordBase body = new ByteCodec.LargeRecordBase();
        body.parse(buffer.data, ByteCodec.Header2.blockSize);

        LogUtil.debug("RoomSocket PK", " 发起方head" + CommonUtil.bytesToString(body.ownerInfo).trim());
        LogUtil.debug("RoomSocket PK", " 接收方head" + CommonUtil.bytesToString(body.body).trim());
        LogUtil.debug("RoomSocket PK", " 发起方id" + body.kind);
        LogUtil.debug("RoomSocket PK", " 接收方id" + body.flagX);
        LogUtil.debug("RoomSocket PK", " 时间 " + body.level);
        LogUtil.debug("RoomSocket PK", " 状态 " + body.count);

        if (body.kind == AVConfig.peerid || body.flagX == AVConfig.peerid) {
            if (command == 35754752) {
                handler.sendMessage(handler.obtainMessage(1626, body));
            } else if (command == 35754754) {
                handler.sendMessage(handler.obtainMessage(1627, body));
            }
        }
        return command;
    }

    /**
     * 发送当前的peerid
     */
    public void sendPeerQuery() {
        int packetLen = ByteCodec.Header2.blockSize + ByteCodec.SingleIntRecord.blockSize;
        byte packetBody[] = new byte[packetLen];

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.commandId = 131095; // 命令号;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.messageLength = packetLen;

        ByteCodec.SingleIntRecord peer = new ByteCodec.SingleIntRecord();
        peer.param = AVConfig.peerid;

        System.arraycopy(header.serialize(), 0, packetBody, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(peer.serialize(), 0, packetBody, ByteCodec.Header2.blockSize,
                ByteCodec.SingleIntRecord.blockSize);

        writeBytes(packetBody);
    }

    /**
     * 处理禁言或取消禁言的通知
     *
     * @param stop 是否禁言
     */
    private int handleForbidden(PacketBuffer buffer, boolean stop) {

        ByteCodec.ThreeIntBlobRecord pack = new ByteCodec.ThreeIntBlobRecord();
        pack.parse(buffer.data, ByteCodec.Header2.blockSize, ByteCodec.ThreeIntBlobRecord.blockSize);
        ForbiddenUser msg = new ForbiddenUser(pack.nUserID);
        msg.isForbidden = stop;
        if (pack.nUserID == 1) {
            msg.fromUserId = pack.nTime;
            msg.toUserId = pack.nAdminID;
            UserInfo from = roomInfo.getUser(String.valueOf(msg.fromUserId));
            if (from != null) {
                msg.fromUserName = from.GetName();
            }
            UserInfo tousr = roomInfo.getUser(String.valueOf(msg.toUserId));
            if (tousr != null) {
                msg.toUserName = tousr.GetName();
                tousr.SetStopTextTalk(true);
            }
        }
        handler.sendMessage(handler.obtainMessage(1288, msg));
        LogUtil.info("RoomSocket", "禁言或取消---" + msg);
        return 0;
    }


    /**
     * pk 初始化包
     */
    private int handlePkInit(PacketBuffer buffer, int command) {
        ByteCodec.LargeRecordWithParams body = new ByteCodec.LargeRecordWithParams();
        LogUtil.verbose("RoomSocket 210PK 初始化包", "" + buffer.getCapacity());
        LogUtil.verbose("RoomSocket 210PK 初始化包 长度", "" + ByteCodec.Header2.blockSize);
        body.parse(buffer.data, ByteCodec.Header2.blockSize);
        LogUtil.verbose("RoomSocket PK", " 发起方head" + CommonUtil.bytesToString(body.ownerInfo).trim());
        LogUtil.verbose("RoomSocket PK", " 接收方head" + CommonUtil.bytesToString(body.body).trim());
        LogUtil.verbose("RoomSocket PK", " 发起方id" + body.kind);
        LogUtil.verbose("RoomSocket PK", " 接收方id" + body.flagX);
        LogUtil.verbose("RoomSocket PK", " 时间 " + body.level);
        LogUtil.verbose("RoomSocket PK", " 状态 " + body.count);
        LogUtil.verbose("RoomSocket PK", " 拉流地址 " + CommonUtil.bytesToString(body.blobA));
        LogUtil.verbose("RoomSocket PK", " 推流地址 " + CommonUtil.bytesToString(body.blobB));
        if (body.kind == AVConfig.peerid || body.flagX == AVConfig.peerid) {
            //detach to ui thread
            handler.sendMessage(handler.obtainMessage(1631, body));
        }
        return command;
    }

    /**
     * Invites (35754617) go to 1624 when the receiver (mode) is the current peer. If the peer is
     * only the inviter (kind), the post happens only for states -1, -2, -3, -5 and -6. Replies
     * (35754633) go to 1625 when either side is the peer. For example, kind equal to the peer with
     * id -2 is posted, and with id -4 it is not.
     */
    private int handlePkInvite(PacketBuffer packet, int command) {
        LargeRecordExt pkInfo = new LargeRecordExt();
        pkInfo.parse(packet.data, Header2.blockSize, LargeRecordExt.blockSize);
        LogUtil.debug("RoomSocket PK", " 发起方head " + CommonUtil.bytesToString(pkInfo.nameB).trim());
        LogUtil.debug("RoomSocket PK", " 接收方head " + CommonUtil.bytesToString(pkInfo.extra).trim());
        LogUtil.debug("RoomSocket PK", " 发起方id " + pkInfo.kind);
        LogUtil.debug("RoomSocket PK", " 接收方id " + pkInfo.mode);
        LogUtil.debug("RoomSocket PK", " 发起方roomid " + pkInfo.code2);
        LogUtil.debug("RoomSocket PK", " 邀请状态" + pkInfo.id);
        if (command == 35754617) {
            int peerid = AVConfig.peerid;
            if (pkInfo.mode != peerid) {
                if (pkInfo.kind != peerid) {
                    return command;
                }
                // the inviter only handles these invite states
                int state = pkInfo.id;
                if (state != -1 && state != -2 && state != -3 && state != -5 && state != -6) {
                    return command;
                }
            }
            handler.sendMessage(handler.obtainMessage(1624, pkInfo));
        } else if (command == 35754633) {
            int peerid = AVConfig.peerid;
            if (pkInfo.kind == peerid || pkInfo.mode == peerid) {
                handler.sendMessage(handler.obtainMessage(1625, pkInfo));
            }
        }
        return command;
    }

    /**
     * Sends first and second with command 34669159, read back by handleRedirect; serialNumber is
     * fixed at 1.
     */
    public void sendUserCommand(int first, int second)
    {
        Calendar calendar = Calendar.getInstance();
        Header2 header2 = new Header2();
        TwoIntRecord record = new TwoIntRecord();
        byte[] buffer = new byte[Header2.blockSize + TwoIntRecord.blockSize];

        header2.messageLength = Header2.blockSize + TwoIntRecord.blockSize;
        header2.commandId = 34669159;
        header2.time = (int) (calendar.getTimeInMillis() / 1000);
        header2.serialNumber = 1;

        record.first = first;
        record.second = second;

        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, buffer, Header2.blockSize, TwoIntRecord.blockSize);

        writeBytes(buffer);
    }

    /**
     * Handles a ban-style kick of the same layout that sendEncodedMessage writes. Type 1 posts an
     * empty 1528. Otherwise it Base64-decodes the reason and target name and takes the admin's
     * name from the room list; a missing admin throws, so -1 is returned before posting. The local
     * target gets 1177, anyone else 1529. Exact size required.
     */
    public int handleKickUser(PacketBuffer packet, int kickType)
    {
        int is_valid = 0;
        if(packet.getCapacity() == Header2.blockSize + KickAllUserInfo.blockSize) {
            KickAllUserInfo kickAllUserInfor = new KickAllUserInfo();

            byte[] data = packet.data;
            int offset = Header2.blockSize;
            int size = KickAllUserInfo.blockSize;

            kickAllUserInfor.parse(data, offset, size);

            try {
                if(kickAllUserInfor.type == 1) {
                    handler.sendEmptyMessage(1528);
                }
                else {

                    KickUser kickUser = new KickUser();

                    kickUser.fromUserId = kickAllUserInfor.adminId;
                    kickUser.toUserId = kickAllUserInfor.userId;
                    // The reason is read as UTF-8, trimmed of padding, then Base64-decoded and
                    // turned back into text with the platform charset.
                    String tUnicode = new String(kickAllUserInfor.reason, "UTF-8");
                    tUnicode = tUnicode.trim();
                    byte[] temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.reason = tUnicode;

                    if(kickType == 2) {
                        kickUser.type = "踢出大厅并封号";
                    }
                    else {
                        kickUser.type = "踢出房间并拉黑";
                    }

                    tUnicode = bytesToString(kickAllUserInfor.reserver, "UTF-8");
                    temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.toUserName = tUnicode;


                    kickUser.fromUserName = roomInfo.getUser(kickUser.fromUserId + "").m_sName;

                    if(kickUser.toUserId == AVConfig.m_nUserID) {
                        handler.sendMessage(handler.obtainMessage(1177, kickUser));
                    }
                    else {
                        handler.sendMessage(handler.obtainMessage(1529, kickUser));
                    }
                }
                is_valid = 0;
            }
            catch(Exception e) {
                LogUtil.logException(e);
                is_valid = -1;
            }
            return is_valid;
        }
        return -1;
    }

    /**
     * Posts the parsed JSON with 1140 and words[0] in arg1. A parse failure posts null; a bad
     * length returns -1.
     */
    public int handleJsonMessage(PacketBuffer packet)
    {
        ArrayPayload array = new ArrayPayload();
        int offset1 = ArrayPayload.blockSize;
        int offset2 = Header2.blockSize;
        array.parse(packet.data, offset2, offset1);


        int length = array.count;

        if (array.count <= 100000 && array.count > 0
                && length <= packet.data.length - Header2.blockSize - ArrayPayload.blockSize) {
            byte[] content = new byte[length + 1];
            System.arraycopy(packet.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, length);
            JSONObject jsonObject;
            try {
                String str = new String(content, "UTF-8");
                jsonObject = new JSONObject(str);
            } catch (Exception ex) {
                ex.printStackTrace();
                jsonObject = null;
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1140, array.words[0], 0, jsonObject));
            }
            return 0;
        }
        return -1;

    }

    /**
     * Maps one UI node's attributes onto a new UserInfo. INFO is split on '#' and read by
     * position: leader, level and VIP at 0 to 2, then fields 4 to 7, 9, 10 and 14, and 22 when
     * present. Effects come from LVSM entries and from the one consumption band that holds the
     * user's level. Any exception stops parsing but still returns the partly filled object.
     */
    private UserInfo parseUserInfo(ConfigReader pr) {
        UserInfo ui = new UserInfo();
        try {
            ui.SetID(pr.getValue("ID"));
            ui.setM_sUserPhoto(pr.getValue("PW"));
            String tB64Text = pr.getValue("UN");
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetUserName(tB64Text);
            }
            tB64Text = pr.getValue("UNUTF8");
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetName(tB64Text);
            }
            tB64Text = pr.getValue("RN");
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetRealName(tB64Text);
            }
            String addr = pr.getValue("PRO");
            ui.setProvince(addr);
            // For the listed municipality and special-region names, the province text also serves
            // as the city, and CITY is not read.
            if(addr.contains("北京") || addr.contains("上海") || addr.contains("天津") || addr.contains("重庆")
                    || addr.contains("香港") || addr.contains("澳门")) {
                ui.setCity(addr);
            } else {
                ui.setCity(pr.getValue("CITY"));
            }

            tB64Text = pr.getValue("ML");
            if(TextUtils.isEmpty(tB64Text)) {
                ui.setSependLevel(0);
            } else {
                ui.setSependLevel(Integer.parseInt(tB64Text));
            }

            tB64Text = pr.getValue("RO");
            if(TextUtils.isEmpty(tB64Text)) {
                // Any non-empty RO value sets isRO to 1.
                ui.setIsRO(0);
            } else {
                ui.setIsRO(1);
            }

            String sex = pr.getValue("SX");
            ui.SetSex(sex);

            try {
                String lvs = pr.getValue("LVS");
                if (!TextUtils.isEmpty(lvs)) {
                    // An LVS list that contains the entry 9999 between semicolons sets rank type 5
                    // and rank level 9999.
                    if (lvs.indexOf(";9999;") != -1) {
                        ui.m_nRankType = 5;
                        ui.m_nRankLv = 9999;
                    }

                }
            } catch (Exception e) {
                LogUtil.info("RoomSocket", "构造用户信息 称谓获取失败");
            }

            // An INFO with fewer than 15 fields throws at the first missing index. Earlier fields
            // stay set, and the effect lookup below is skipped.
            String[] buf = pr.getValue("INFO").split("#");

            ui.SetLeader(Integer.valueOf(buf[0]));
            ui.SetLevel(Integer.valueOf(buf[1]));

            //设置自己的级别
            UserInfo curUser = AppStatus.m_UserInfo;
            // When the node describes the logged-in user, the shared AppStatus user gets the same
            // level.
            if(ui.GetID().equals(curUser.GetID())) {
                curUser.SetLevel(ui.GetLevel());
            }
            //自己设置完成

            ui.SetIsVip(Integer.valueOf(buf[2]));
            ui.SetStopTextTalk(buf[4].equals("1"));
            ui.setSpecialType(buf[5]); //用户的类型
            ui.SetSealIndex(buf[6]);
            ui.setSealTime(buf[7]);
            ui.setIsOnline(buf[9]);
            ui.SetUserSpecial(Integer.valueOf(buf[10]));
            ui.SetUserGuest(buf[14].equals("1"));
            if(buf.length > 22) {
                ui.setHostidx(Integer.valueOf(buf[22]));
            }
            // user effects
            String spUser = pr.getValue("LVSM");
            if(!TextUtils.isEmpty(spUser)) {
                if (spUser.endsWith(";")) {
                    spUser = spUser.substring(0, spUser.length() - 1);
                }
                String[] resUsers = spUser.split(";");
                int count = resUsers.length;
                for (int i = 0; i < count; i++) {
                    String user = resUsers[i];
                    LogUtil.debug("RoomSocket", "effect -- " + user);
                    UserEffect userEffect = BaseConfigNew.getUserEffect(context, user);
                    LogUtil.debug("RoomSocket", "实体 userEffect=>" + userEffect);
                    if (userEffect != null) {
                        ui.userEffectList.add(userEffect);
                    }
                }
            }

            if (ui.getSependLevel() > AppStatus.effectStartSependLevel && AppStatus.sependEffects.size() > 0) {
                // 按消费等级添加特效
                for (UserEffect effect : AppStatus.sependEffects) {
                    // Bounds are strict on both ends, so a level equal to startLevel or endLevel
                    // does not match. Only the first matching effect is added.
                    if (ui.getSependLevel() > effect.startLevel && ui.getSependLevel() < effect.endLevel) {
                        ui.userEffectList.add(effect);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("RoomSocket", "解析用户属性出异常");
        }
        return ui;
    }

    /**
     * Sends a ban-style kick with command 0x1040, which is 4160, the id dispatch gives to
     * handleKickUser. The local admin id and the target id are set, the name and reason go in
     * Base64 as reserver and reason, and time is 5. Encoding errors abort the send.
     */
    public void sendEncodedMessage(int userId, String userName, String reason)
    {
        int length = Header2.blockSize + KickAllUserInfo.blockSize;
        byte[] buffer = new byte[length];
        Header2 header2 = new Header2();
        header2.commandId = 0x1040;
        header2.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header2.messageLength = length;

        KickAllUserInfo kickAllUserInfo = new KickAllUserInfo();
        kickAllUserInfo.adminId = UserInformation.getInstance().getUserId();
        kickAllUserInfo.userId = userId;

        try {
            byte[] encoded = Base64.encode(userName.getBytes(), Base64.NO_WRAP);
            System.arraycopy(encoded, 0, kickAllUserInfo.reserver, 0, encoded.length);
            encoded = Base64.encode(reason.getBytes(), Base64.NO_WRAP);
            System.arraycopy(encoded, 0, kickAllUserInfo.reason, 0, encoded.length);
        }
        catch(Exception e) {
            LogUtil.logException(e);
            return;
        }

        kickAllUserInfo.time = 5;
        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(kickAllUserInfo.serialize(), 0, buffer, Header2.blockSize, KickAllUserInfo.blockSize);

        writeBytes(buffer);
    }

    /**
     * Sends a room kick with the command id that dispatch routes to handleKickResult. userId and
     * reason are copied as raw UTF-8, and time is 5.
     */
    public void sendRoomNotice(String userId, String reason)
    {
        int length = Header2.blockSize + MultiKickRoomUserInfo.blockSize;
        byte[] buffer = new byte[length];
        Header2 header2 = new Header2();
        header2.commandId = -2147483019;
        header2.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header2.messageLength = length;

        MultiKickRoomUserInfo kickRoomUserInfo = new MultiKickRoomUserInfo();
        try {
            byte[] v0 = userId.getBytes("utf-8");
            System.arraycopy(v0, 0, kickRoomUserInfo.userId, 0, v0.length);
            v0 = reason.getBytes("utf-8");
            System.arraycopy(v0, 0, kickRoomUserInfo.reason, 0, v0.length);
        }
        catch(UnsupportedEncodingException e) {
            LogUtil.logException(e);
            return;
        }

        kickRoomUserInfo.time = 5;
        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(kickRoomUserInfo.serialize(), 0, buffer, Header2.blockSize, MultiKickRoomUserInfo.blockSize);

        writeBytes(buffer);
    }

    /**
     * Uses the command that handleReservedLineInfo reads: uid in userId, name in time, unicode in
     * flags, opCode in adminId, and state in params[0].
     */
    public void sendLinkMic(int uid, int name, int unicode, int opCode, int state)
    {
        byte[] array = new byte[Header2.blockSize + IntArrayRecord.blockSize];
        Header2 header = new Header2();
        header.commandId = 34669170;
        long v5 = Calendar.getInstance().getTimeInMillis() / 1000;
        header.time = ((int) v5);
        header.messageLength = Header2.blockSize + IntArrayRecord.blockSize;
        IntArrayRecord words = new IntArrayRecord();
        words.userId = uid;
        words.time = name;
        words.flags = unicode;
        words.adminId = opCode;
        words.params[0] = state;
        LogUtil.debug("sang", "被连麦的人接受连麦的类型：" + state);
        System.arraycopy(header.serialize(), 0, array, 0, Header2.blockSize);
        System.arraycopy(words.serialize(), 0, array, Header2.blockSize, IntArrayRecord.blockSize);
        writeBytes(array);
    }

    /**
     * Sends the anchor's away state with the command that handleHostStatus reads: state in id and
     * anchorId in kind.
     */
    public void sendUserState(int state) {
        Calendar calendar = Calendar.getInstance();
        byte[] data = new byte[Header2.blockSize + TwoIntBlobRecord.blockSize];
        Header2 header = new Header2();
        TwoIntBlobRecord ib = new TwoIntBlobRecord();
        header.messageLength = Header2.blockSize + TwoIntBlobRecord.blockSize;
        header.commandId = 34669158;
        long v5 = calendar.getTimeInMillis() / 1000;// seconds
        header.time = (int) v5;
        header.serialNumber = 1;
        ib.id = state;
        ib.kind = anchorId;
        System.arraycopy(header.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(ib.serialize(), 0, data, Header2.blockSize, TwoIntBlobRecord.blockSize);
        writeBytes(data);
    }

    /**
     * Sends public or private chat through _sendChatMessage with highlighting off.
     */
    public boolean sendChatMessage(SessionState session, String chatMessage, boolean ab)
    {
        return _sendChatMessage(session, chatMessage, ab, false);
    }

    /**
     * Builds the chat JSON that handleChatContent parses: Fr, To and Tx are Base64 with flag 2
     * (Base64.NO_WRAP), and CF, CT and the style fields are plain strings. The ByteBlobRecord
     * carries type 1 when b is set, the byte length and, in name, the CT id. Returns true unless
     * something throws.
     */
    private boolean _sendChatMessage(SessionState session, String chatMessage, boolean b, boolean highLightChat) {
        JSONObject jo;

        jo = new JSONObject();
        try {
            LogUtil.debug("RoomSocket", "sendMessage tFont.sFromUser:" + session.description);
            jo.put("Fr", Base64.encodeToString(session.description.getBytes(), 2));
            jo.put("Fa", session.errorMessage);
            jo.put("B", session.loading ? "1" : "0");
            jo.put("I", session.visible ? "1" : "0");
            jo.put("U", session.selected ? "1" : "0");
            jo.put("FC", String.valueOf(session.pageIndex));
            jo.put("Tx", Base64.encodeToString(chatMessage.getBytes(), 2));
            // previewUrl must parse as an int or this throws, because only JSONException is
            // caught; TP carries it only when it equals 10.
            jo.put("TP", Integer.parseInt(session.previewUrl) == 10 ? session.previewUrl : "");
            jo.put("To", Base64.encodeToString(session.caption.getBytes(), 2));
            jo.put("CF", String.valueOf(session.remaining));
            jo.put("CT", String.valueOf(session.delay));
            jo.put("Ft", session.label);
            jo.put("Fs", String.valueOf(session.retries));
            jo.put("Rp", !session.enabled ? "0" : "1");
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        String sSendData = jo.toString();
        LogUtil.debug("RoomSocket", "sendMessage sSendData:" + sSendData);
        Calendar calendar = Calendar.getInstance();
        byte[] content = null;
        try {
            content = sSendData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int contentLength = content.length;

        int nLength = Header2.blockSize + ByteBlobRecord.blockSize + contentLength;
        byte[] data = new byte[nLength];
        Header2 header2 = new Header2();
        header2.commandId = 4665;
        header2.time = (int) (calendar.getTimeInMillis() / 1000);
        header2.messageLength = nLength;

        ByteBlobRecord bbrecord2 = new ByteBlobRecord();
        if (b) {
            bbrecord2.type = 1;
        } else {
            bbrecord2.type = 0;
        }
        bbrecord2.value = content.length;
        String s = String.valueOf(session.delay);
        // name holds the addressee id only when its decimal text is shorter than 20 chars;
        // otherwise the field keeps its default.
        if (s.length() < 20)
            bbrecord2.name = s.getBytes();

        System.arraycopy(header2.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(bbrecord2.serialize(), 0, data, Header2.blockSize, ByteBlobRecord.blockSize);
        try {
            System.arraycopy(sSendData.getBytes("UTF-8"), 0, data, Header2.blockSize + ByteBlobRecord.blockSize, contentLength);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeBytes(data);

        return true;
    }

    /**
     * Builds the broadcast that handleBroadcastContent reads. Mo is fixed at "1" so the receiver
     * posts it, and LH, LJ and NH carry the status, level and Base64 title. It is sent with type 1
     * and command 168198.
     */
    public boolean sendPrivateMessage(SessionState session, String chatMessage) {

        JSONObject jo;

        jo = new JSONObject();
        try {
            jo.put("Fr", Base64.encodeToString(session.description.getBytes(), 2));
            jo.put("Fa", session.errorMessage);
            jo.put("B", session.loading ? "1" : "0");
            jo.put("I", session.visible ? "1" : "0");
            jo.put("U", session.selected ? "1" : "0");
            jo.put("FC", String.valueOf(session.pageIndex));
            jo.put("Tx", Base64.encodeToString(chatMessage.getBytes(), 2));
            jo.put("Rd", session.previewUrl);
            jo.put("To", Base64.encodeToString(session.caption.getBytes(), 2));
            jo.put("CF", String.valueOf(session.remaining));
            jo.put("CT", String.valueOf(session.delay));
            jo.put("Ft", session.label);
            jo.put("Fs", String.valueOf(session.retries));
            jo.put("Rt", session.enabled ? "1" : "0");
            jo.put("PFID", "1");
            jo.put("FID", String.valueOf(session.remaining));
            jo.put("ER", "0");
            jo.put("Mo", "1");
            jo.put("LH", String.valueOf(session.status));
            jo.put("LJ", String.valueOf(session.level));
            jo.put("NH", Base64.encodeToString(session.title.getBytes(), 2));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        String sSendData = jo.toString();
        Calendar calendar = Calendar.getInstance();
        byte[] data = null;
        try {
            data = sSendData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        int dataLength = data.length;
        int nLength = Header2.blockSize + ByteBlobRecord.blockSize + dataLength;
        byte[] packetData = new byte[nLength];
        Header2 header2 = new Header2();
        header2.commandId = 168198;
        header2.time = (int) (calendar.getTimeInMillis() / 1000);
        header2.messageLength = nLength;

        ByteBlobRecord bb = new ByteBlobRecord();
        bb.type = 1;
        bb.value = data.length;
        String s = String.valueOf(session.delay);
        if (s.length() < 20)
            bb.name = s.getBytes();

        System.arraycopy(header2.serialize(), 0, packetData, 0, Header2.blockSize);
        System.arraycopy(bb.serialize(), 0, packetData, Header2.blockSize, ByteBlobRecord.blockSize);
        try {
            System.arraycopy(sSendData.getBytes("UTF-8"), 0, packetData, Header2.blockSize + ByteBlobRecord.blockSize, dataLength);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeBytes(packetData);

        return true;
    }

    /**
     * Reads a JSON gift record and posts a GiftItem with 1128 and arg1 1. Base64 names are decoded
     * as UTF-8. A JSON failure leaves jsonObject null and the optInt calls throw; a bad length
     * returns -1.
     */
    public int handleConferItemMultiRes(PacketBuffer packet)
            throws UnsupportedEncodingException {
        LogUtil.info("RoomSocket", "进入_DoConferItemMultiNewRes");
        int messageLength = 0;
        byte[] data = packet.data;
        ArrayPayload arrayPayload = new ArrayPayload();
        int offset = Header2.blockSize;
        int length = ArrayPayload.blockSize;
        arrayPayload.parse(data, offset, length);
        messageLength = arrayPayload.count;

        // 检查消息长度
        if (arrayPayload.count <= 100000 && arrayPayload.count > 0
                && messageLength <= packet.data.length - Header2.blockSize - ArrayPayload.blockSize) {
            byte[] originMessage = new byte[messageLength + 1];
            System.arraycopy(packet.data, Header2.blockSize + ArrayPayload.blockSize, originMessage, 0,
                    messageLength);
            JSONObject jsonObject = null;
            try {
                String jsonMessage = new String(originMessage, "UTF-8");
                jsonObject = new JSONObject(jsonMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GiftItem gift = new GiftItem();
            gift.itemIndex = jsonObject.optInt("nItemIndex");
            gift.fromUserId = jsonObject.optInt("nFromID");
            gift.fromUserLevel = jsonObject.optInt("nFromLevel");
            gift.toUserId = jsonObject.optInt("nToID");
            gift.toUserLevel = jsonObject.optInt("nToLevel");
            gift.sendNum = jsonObject.optInt("nSendNum");
            gift.itemNum = jsonObject.optInt("nCountNum");
            String tempName = jsonObject.optString("szFromName");
            if (!TextUtils.isEmpty(tempName)) {
                byte[] name = Base642.decode(tempName);

                gift.fromUserName = new String(name, "UTF-8");
            }
            tempName = jsonObject.optString("szToName");
            if (!TextUtils.isEmpty(tempName)) {
                byte[] name = Base642.decode(tempName);
                gift.toUserName = new String(name, "UTF-8");
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1128, 1, 0, gift));
            }
            return 0;
        }
        return -1;
    }

    /**
     * Sends a normal gift in a ConfigRecord: cmd 10000 unless useDefault, sessionId index, ret
     * userId, ext3 num, ext4 0 and type 1.
     */
    public void sendConferItem(int index, int userId, int num, boolean useDefault)
    {
        LogUtil.info("RoomSocket", "进入送道具_conferItem");
        LogUtil.info("RoomSocket", "nIndex,nUserID,nNum==" + index + ", " + userId
                        + ", " + num);
        Calendar calendar = Calendar.getInstance();
        int length = Header2.blockSize + ConfigRecord.blockSize;
        Header2 header2 = new Header2();
        header2.commandId = 0x101C01;
        header2.time = ((int)(calendar.getTimeInMillis() / 1000L));
        header2.messageLength = length;
        header2.serialNumber = packetSeq++;
        ConfigRecord recFrom = new ConfigRecord();
        if(!useDefault) {
            recFrom.cmd = 10000;
        }

        recFrom.sessionId = index;
        recFrom.ret = userId;
        recFrom.ext3 = num;
        recFrom.ext4 = 0;
        recFrom.type = 1;
        byte[] data = new byte[length];
        System.arraycopy(header2.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(recFrom.serialize(), 0, data, Header2.blockSize, ConfigRecord.blockSize);

        writeBytes(data);
    }

    /**
     * Accepts only a packet of exactly header plus MultiKickRoomUserInfo. kickType picks the label and
     * must be 0, 1 or 2. Any other value throws inside the try and returns -1.
     */
    public int handleKickResult(PacketBuffer packet, int kickType)
    {
        if(packet.getCapacity() == Header2.blockSize + MultiKickRoomUserInfo.blockSize) {
            MultiKickRoomUserInfo kickRoomUserInfor = new MultiKickRoomUserInfo();

            byte[] data = packet.data;
            int offset = Header2.blockSize;
            kickRoomUserInfor.parse(data, offset);
            try {
                if(kickRoomUserInfor.type == 1) {
                    handler.sendEmptyMessage(1528);
                }
                else {
                    KickUser kickUser = new KickUser();
                    // The target id is the trimmed text of a fixed field; non-numeric text throws
                    // and the method returns -1.
                    kickUser.toUserId = Integer.valueOf(new String(kickRoomUserInfor.userId).trim()).intValue();
                    String tUnicode = new String(kickRoomUserInfor.reason, "UTF-8");
                    tUnicode = tUnicode.trim();
                    byte[] temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.reason = tUnicode;
                    if(kickType == 0) {
                        // Only a plain kick (kickType 0) carries the time value into the KickUser.
                        kickUser.time = kickRoomUserInfor.time;
                    }

                    kickUser.type = new String[]{"踢出房间", "踢出房间并拉黑", "踢出大厅并封号"}[kickType];
                    // For the local target, 1177 is posted and the admin fields are not decoded.
                    if(kickUser.toUserId == UserInformation.getInstance().getUserId()) {
                        handler.sendMessage(handler.obtainMessage(1177, kickUser));
                        return 0;
                    }

                    kickUser.fromUserId = Integer.valueOf(bytesToString(kickRoomUserInfor.adminId, "UTF-8")).intValue();
                    tUnicode = bytesToString(kickRoomUserInfor.adminName, "UTF-8");
                    temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.fromUserName = tUnicode;

                    tUnicode = bytesToString(kickRoomUserInfor.reserver, "UTF-8");
                    temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.toUserName = tUnicode;
                    handler.sendMessage(handler.obtainMessage(1529, kickUser));
                }

                return 0;
            }
            catch(Exception e) {
                LogUtil.logException(e);
                return -1;
            }
        }
        else {
            return -1;
        }
    }

	/**
	 * Writes the layout handleServerMessage reads: first is 0 when type is 0 and 1 otherwise, then
	 * second and third, the GB2312 byte length in fourth, and the text bytes. For example, two
	 * Chinese chars take 4 bytes, so messageLength is header plus record plus 4.
	 */
	public void sendGbText(String text, int first, int second, int type) {
		byte[] data = null;
		try {
			data = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		int tempDataLen = data.length;
		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.FourIntRecord.blockSize + tempDataLen;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34669160;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.FourIntRecord a_send = new ByteCodec.FourIntRecord();
		if (type == 0)
			a_send.first = 0;
		else
			a_send.first = 1;
		a_send.second = first;
		a_send.third = second;
		a_send.fourth = tempDataLen;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(a_send.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FourIntRecord.blockSize);
		System.arraycopy(data, 0, buffer, ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize, tempDataLen);
		writeBytes(buffer);
	}

	/**
	 * Sends the stream URL with the local id in the command that handleRtmpStartReply answers. The
	 * UTF-8 bytes are cut to the payload field's length, which can split a multi-byte character at
	 * the end.
	 */
	public void sendLivingUrl(String url) {
		LogUtil.info("RoomSocket", "url = " + url);
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntBytesRecord.blockSize;
		byte[] sendBuffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 131094;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntBytesRecord struct = new ByteCodec.IntBytesRecord();
		struct.id = userInfo.getIntID();
		byte[] bytes = null;
		try {
			bytes = url.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		int dataLen = bytes.length;
		LogUtil.info("RoomSocket", "dataLen = " + dataLen);
		LogUtil.info("RoomSocket", "struct.szReserver.length = " + struct.payload.length);
		if (dataLen > struct.payload.length) {
			dataLen = struct.payload.length;
		}
		System.arraycopy(bytes, 0, struct.payload, 0, dataLen);
		try {
			String url1 = new String(bytes, "UTF-8");
			LogUtil.debug("RoomSocket", "createLiving  url1 = " + url1);
			String url2 = new String(struct.payload, "UTF-8");
			LogUtil.debug("RoomSocket", "createLiving  url2 = " + url2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.arraycopy(header.serialize(), 0, sendBuffer, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(struct.serialize(), 0, sendBuffer, ByteCodec.Header2.blockSize, ByteCodec.IntBytesRecord.blockSize);
		writeBytes(sendBuffer);
		try {
			LogUtil.debug("RoomSocket", "createLiving  sendBuffer = " + new String(sendBuffer, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将带0的字节数组转换成字符串，先找出0的位置，然后将0之前的有效字节转
	 * 将不带0的字节数组转换成字符串
	 */
	public static String bytesToString(byte[] bytes, String charset) {
		if (bytes == null) {
			return "";
		}
		int endIndex = 0;
		for (; endIndex < bytes.length; endIndex++) {
			if (bytes[endIndex] == 0) {
				break;
			}
		}
		if (endIndex < bytes.length) {
		    byte[] newBytes = new byte[endIndex];
		    System.arraycopy(bytes, 0, newBytes, 0, endIndex);
		    bytes = newBytes;
		}
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/**
	 * Uses the command that handleMultiLineInfo reads: first in adminId, second in userId, third
	 * in time, fourth in flags and type in params[0].
	 */
	public void sendConnectType(int first, int second, int third, int fourth, int type) {

		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.IntArrayRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34669169;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntArrayRecord body = new ByteCodec.IntArrayRecord();
		body.adminId = first;
		body.userId = second;
		body.time = third;
		body.flags = fourth;
		body.params[0] = type;
		LogUtil.debug("RoomSocket", "发起连麦的类型：" + type);
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntArrayRecord.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Same layout as sendGbText, with first fixed to 1 and the command handleVideoIpChange reads.
	 * The receiver keeps it only when third is its own id.
	 */
	public void sendFlaggedGbText(String text, int first, int second) {
		byte[] data = null;
		try {
			data = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		int tempDataLen = data.length;
		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.FourIntRecord.blockSize + tempDataLen;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34706021;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.FourIntRecord body = new ByteCodec.FourIntRecord();
		body.first = 1;
		body.second = first;
		body.third = second;
		body.fourth = tempDataLen;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FourIntRecord.blockSize);
		System.arraycopy(data, 0, buffer, ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize, tempDataLen);
		writeBytes(buffer);
	}

	/**
	 * Puts the current peer id as GB2312 digits into nameA with command 8467. An encoding failure
	 * is ignored and leaves nameA at its default.
	 */
	public void sendPeerId() {
		int len = ByteCodec.Header2.blockSize + ByteCodec.TwoBlobRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 8467;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.TwoBlobRecord body = new ByteCodec.TwoBlobRecord();
		try {
			byte[] bytes = (AVConfig.peerid + "").getBytes("GB2312");
			System.arraycopy(bytes, 0, body.nameA, 0, bytes.length);
		} catch (Exception e1) {
		}
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.TwoBlobRecord.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Sends a gift message with the command that handleGiftSendResult answers; data is
	 * Base64-encoded into payload, and the ints go into width, height, flags and kind.
	 */
	public void sendBase64Data(int first, int second, int third, String data, int fourth) {
		byte[] temp = Base64.encode(data.getBytes(), Base64.NO_WRAP);
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntsWithBytesRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 1651746;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntsWithBytesRecord body = new ByteCodec.IntsWithBytesRecord();
		body.width = first;
		body.height = second;
		body.flags = third;
		body.payload = temp;
		body.kind = fourth;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntsWithBytesRecord.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Sends the PK close command that the one-argument handlePkMessage reads: the peer in first,
	 * the room in second and state in third.
	 */
	public void sendPeerRoom(int state) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.FiveIntRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754756;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.FiveIntRecord body = new ByteCodec.FiveIntRecord();
		body.first = AVConfig.peerid;
		body.second = AVConfig.m_nRoomID;
		body.third = state;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FiveIntRecord.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Writes the fields that handleGiftBagPackage reads back: nType, index in nIndex, num in
	 * nLevel, the local id in nCode, 1 in nTime and nId in params[0].
	 */
	public void sendBackpackGift(int nId, int nType, int index, int num) {
		LogUtil.debug("发送背包礼物");
		Calendar now = Calendar.getInstance();
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntArray20Record.blockSize;
		ByteCodec.Header2 struct = new ByteCodec.Header2();
		struct.commandId = -1861119406;
		struct.time = (int) (now.getTimeInMillis() / 1000);
		struct.messageLength = len;
		struct.serialNumber = packetSeq++;
		ByteCodec.IntArray20Record msg = new ByteCodec.IntArray20Record();
		msg.nType = nType;
		msg.nIndex = index;
		msg.nLevel = num;
		msg.nCode = Integer.valueOf(userInfo.GetID());
		msg.nTime = 1;
		msg.params[0] = nId;
		byte[] buffer = new byte[len];
		System.arraycopy(struct.serialize(), 0, buffer, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(msg.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntArray20Record.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Zlib-compresses data and sends it after a PrefixedPayload whose tail holds the uncompressed
	 * length. messageLength covers header, record and compressed bytes.
	 */
	public void sendCompressedData(int roomid, int locationAudience, int vdoRank, byte[] data) {
		byte[] zipedData = ZlibCodec.compress(data);
		Calendar now = Calendar.getInstance();
		int len = ByteCodec.Header2.blockSize + ByteCodec.PrefixedPayload.blockSize + zipedData.length;
		ByteCodec.Header2 struct = new ByteCodec.Header2();
		struct.commandId = 34669206;
		struct.time = (int) (now.getTimeInMillis() / 1000);
		struct.messageLength = len;
		struct.serialNumber = packetSeq++;
		ByteCodec.PrefixedPayload msg = new ByteCodec.PrefixedPayload();
		msg.cmd = 0;
		msg.sessionId = roomid;
		msg.ret = locationAudience;
		msg.ext3 = vdoRank;
		msg.ext4 = 0;
		msg.type = 1;
		msg.tail = data.length;
		byte[] buffer = new byte[len];
		System.arraycopy(struct.serialize(), 0, buffer, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(msg.pack(zipedData), 0, buffer, ByteCodec.Header2.blockSize, ByteCodec.PrefixedPayload.blockSize + zipedData.length);
		writeBytes(buffer);

	}

	/**
	 * Answers a PK invite with the received record, after setting mode to the local peer, sub2 to
	 * the local room and extra to the local photo. The reply goes out with the invite-result
	 * command, which handlePkInvite posts as 1625 on either side.
	 */
	public void replyPkInvite(ByteCodec.LargeRecordExt struct) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.LargeRecordExt.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754633;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		struct.mode = AVConfig.peerid;//接收方的id
		struct.sub2 = AVConfig.m_nRoomID;
		struct.extra = userInfo.getM_sUserPhoto().getBytes();

		LogUtil.debug("RoomSocket PK", " 回复PK邀请 我方/被邀请head为 ->"
				+ CommonUtil.bytesToString(struct.extra).trim());
		LogUtil.debug("RoomSocket PK", " 回复PK邀请 对方/邀请head为 ->" + CommonUtil.bytesToString(struct.nameB).trim());
		LogUtil.debug("RoomSocket PK",
				" 发起方id " + struct.kind);
		LogUtil.debug("RoomSocket PK", " 接收方id " + struct.mode);
		LogUtil.debug("RoomSocket PK", " 发起方roomid " + struct.code2);
		LogUtil.debug("RoomSocket PK", " 邀请状态" + struct.id);
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(struct.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.LargeRecordExt.blockSize);
		writeBytes(buffer);
	}

	/**
	 * Sends a PK invite: kind holds the local peer, mode the receiver, code2 the local room and
	 * sub2 the receiver's room (non-numeric text throws). The photos go in nameB and extra, and
	 * the Base64 nickname and title in nameA and tag.
	 */
	public void sendPkInvite(int receiverId, String receiverRoomId, String inviteTitle, String remoteUserHead) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.LargeRecordExt.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754617;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.LargeRecordExt body = new ByteCodec.LargeRecordExt();
		body.code2 = AVConfig.m_nRoomID;//房间号
		body.kind = AVConfig.peerid;//自己peerid
		body.mode = receiverId;
		body.sub2 = Integer.valueOf(receiverRoomId);
		body.nameB = userInfo.getM_sUserPhoto().getBytes();
		body.extra = remoteUserHead.getBytes();
		body.nameA = Base64.encode(AVConfig.NikeName.getBytes(), Base64.NO_WRAP);
		byte[] title = Base64.encode(inviteTitle.getBytes(), Base64.NO_WRAP);
		body.tag = title;
		LogUtil.debug("RoomSocket PK", " 发起邀请 我方head为 ->"
				+ CommonUtil.bytesToString(body.nameB).trim());
		LogUtil.debug("RoomSocket PK", " 发起邀请 被邀请方head为 ->" + CommonUtil.bytesToString(body.extra).trim());
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.LargeRecordExt.blockSize);
		writeBytes(buffer);
	}

	// Packets of this kind need no handling.
	public int ignorePacket(PacketBuffer packet) {
		return 0;
	}

	// Packets of this kind need no handling.
	public int discardPacket(PacketBuffer packet) {
		return 0;
	}
}
