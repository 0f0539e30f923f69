package happy.socket;

import android.content.Context;
import android.os.Handler;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ForbiddenUser;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.util.Base642;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RoomSocket {

    ExecutorService executor;
    private Handler handler;
    private Context context;

    private Socket socket = null; // TCP socket，用于连接Server
    private OutputStream outputStream;// socket的写操作类
    private InputStream inputStream;// socket的读操作类
    private String serverHost = null;
    private String extraKey = null;
    /**
     * Written by disconnect on the caller's thread and read by the read thread, hence volatile.
     */
    private volatile boolean running = true; // 控制read线程的标记
    private Thread readThread = null;
    private Runnable readLoop;
    private int packetSeq = 0;
    boolean fullInfo;
    private int anchorId;
    boolean anchorListEnabled;

    public UserInfo userInfo = new UserInfo();     //本地用户信息
    public RoomInfo roomInfo = new RoomInfo();     //本地房间信息
    public List<String> serverIps = new ArrayList<String>();

    public int handleRedirect(PacketBuffer packet) {
        int len = ByteCodec.Header2.blockSize + ByteCodec.TwoIntRecord.blockSize;
        // The size must match exactly. first and second are forwarded as arg1 and arg2 of message
        // 1277's neighbour, message 1276.
        if (packet.getCapacity() != len)
            return -1;

        ByteCodec.TwoIntRecord cmd = new ByteCodec.TwoIntRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.TwoIntRecord.blockSize);
        handler.obtainMessage(1276, cmd.first, cmd.second).sendToTarget();
        return 1;
    }

    public int handleHostStatus(PacketBuffer packet) {
        ByteCodec.TwoIntBlobRecord cmd = new ByteCodec.TwoIntBlobRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.TwoIntBlobRecord.blockSize);
        // Notifies only for the anchor set via setMode, and never when the local user is that
        // anchor. id 0 means away; any other value means back.
        if (cmd.kind == anchorId && anchorId != AVConfig.m_nUserID) {
            if (cmd.id == 0) {
                handler.obtainMessage(1277, cmd.kind, cmd.id, "主播暂时离开，请耐心等待哦！").sendToTarget();
            } else {
                handler.obtainMessage(1277, cmd.kind, cmd.id, "主播回来了！").sendToTarget();
            }
        }
        return 1;
    }

    public int handleServerAddress(PacketBuffer packet) {
        ConfigReader readerData = null;
        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.parse(packet.data);

        ByteCodec.ThreeIntRecord threeInt = new ByteCodec.ThreeIntRecord();
        threeInt.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ThreeIntRecord.blockSize);

        int nLength = threeInt.second;
        // Payload layout is header, three ints, then text. second is the text length and must fit
        // in what follows. For example, 40 text bytes need data.length >= header size + three-int
        // size + 40.
        if (nLength <= 0 || nLength > packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ThreeIntRecord.blockSize)
            return -1;

        try {
            // One spare byte stays zero. After decoding, trim() removes that trailing U+0000 along
            // with any padding, because it strips every char at or below U+0020.
            byte[] data = new byte[nLength + 1];
            System.arraycopy(packet.data,ByteCodec.Header2.blockSize + ByteCodec.ThreeIntRecord.blockSize, data, 0, nLength);

            readerData = new ConfigReader();
            // The payload is wrapped in a Log root element so that the "ts" attribute or the ip
            // children parse as one document. Type 0 reads the root's attribute and type 1 reads
            // its children.
            String xmlData = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>"+ new String(data, "GBK").trim()+"</Log>";
            if (!readerData.load(xmlData.getBytes())) {
                return -1;
            }
            LogUtil.debug("tester","s------------->"+xmlData.toString());

            // The port in third is stored for every type, before the type branch, so it is set
            // even when parsing later throws.
            roomInfo.m_nTransPort = threeInt.third;
            if (threeInt.first == 0) {
                // Type 0 carries one transfer server. It is resolved and stored both globally and
                // on roomInfo.
                readerData.select("//Log");
                Node transServer = readerData.getCurrentNode(false);
                String ip = null;
                if (transServer != null) {
                    ip = readerData.getAttribute("ts");
                }
                InetAddress tsIp = null;
                try {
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
            // An exception and success both return 0. Only a bad length or a failed XML load
            // returns -1.
            return 0;
        }
        return 0;
    }

    public void handleUserIdNotice(PacketBuffer packet) {
        ByteCodec.TwoLongRecord cmd = new ByteCodec.TwoLongRecord();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize);
        // Only the second long is used, posted as a string.
        handler.obtainMessage(1280, String.valueOf(cmd.second)).sendToTarget();
    }

    public void setHandler(Handler handle) {
        this.handler = handle;
    }

    public void sendGift(int item, int toid, int num, int cost) {
        Calendar cal = Calendar.getInstance();
        int size = ByteCodec.Header2.blockSize + ByteCodec.FiveIntRecord2.blockSize;

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.command = 1057545;// 命令号
        header.time = (int) (cal.getTimeInMillis() / 1000);
        header.length = size;
        // The sequence number is consumed before the target check, so a failed gift still advances
        // packetSeq.
        header.seq = packetSeq++;

        UserInfo userinfo = roomInfo.getUser(String.valueOf(toid));
        // The target must be in roomInfo. Otherwise the user sees message 1132 and nothing is
        // sent.
        if (userinfo == null) {// 如果为null，说明发礼物的对象不在聊天室
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1132, 0, 0, "赠送失败，你的赠与对象离开了聊天室!"));
            }
            return;
        }

        ByteCodec.FiveIntRecord2 gift = new ByteCodec.FiveIntRecord2();
        gift.second = item;
        gift.fifth = toid;
        // The local user's ID must be numeric, or parseInt throws before anything is written.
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
        // A heartbeat is header only; its length equals the header block size.
        header.length = ByteCodec.Header2.blockSize;
        header.command = 549;
        header.time = (int) (cal.getTimeInMillis() / 1000);
        header.seq = packetSeq++;

        byte[] out = new byte[ByteCodec.Header2.blockSize];
        byte[] type = header.serialize();
        System.arraycopy(type, 0, out, 0, ByteCodec.Header2.blockSize);
        writeBytes(out);
    }

    public void setMode(int anchorId) {
        this.anchorId = anchorId;
    }

    public String parseString(PacketBuffer packet) {
        ByteCodec.ArrayPayload array = new ByteCodec.ArrayPayload();
        array.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ArrayPayload.blockSize);

        int nLength = array.count;
        String notice = "";
        // Accepts 1 to 100000 bytes that also fit inside the packet. Anything else returns an
        // empty string.
        if (array.count <= 100000 && array.count > 0
                && nLength <= packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ArrayPayload.blockSize) {
            // The buffer is one byte longer than the payload, so the returned string ends with a
            // U+0000 character.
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
        header.length = ByteCodec.Header2.blockSize + ByteCodec.BigStateRecord.blockSize;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.seq = packetSeq++;
        header.command = 582;// 命令号

        System.arraycopy(userInfo.GetID().getBytes(), 0, userName.szName, 0, userInfo.GetID().length());
        System.arraycopy(userInfo.GetPassword().getBytes(), 0, userName.szInfo, 0, userInfo.GetPassword().length());
        // serverHost must be set through setCredentials before connect, or this line throws.
        // extraKey is optional.
        System.arraycopy(serverHost.getBytes(), 0, userName.szUser, 0, serverHost.length());
        if (extraKey != null && extraKey.length() > 0)
            System.arraycopy(extraKey.getBytes(), 0, userName.szReserve, 0, extraKey.length());


        // 1 asks for the full profile, matching the fullInfo flag given to setLocalUser.
        userName.count = fullInfo ? 1 : 0;
        userName.flag = anchorId;
        userName.ret = 7;

        userName.time = AppStatus.yyShopCurrent;

        ByteCodec.writeString(AppStatus.versionCode, userName.szReason, 0);
        userName.type = 1;

        userName.code = AppStatus.PLATE_ID;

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

    public void disconnect() {
        // The heartbeat is only queued here. It runs on the executor, so it can run after the
        // streams below are closed or nulled.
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
            // After shutdown the executor rejects new tasks, so every send after this fails until
            // a new executor is set.
            executor.shutdown();
            anchorListEnabled = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * host and port are not stored. user becomes serverHost and pwd becomes extraKey, both sent in
     * the login packet.
     */
    public void setCredentials(String host, int port, String user, String pwd) {
        serverHost = user;
        extraKey = pwd;
    }

    /**
     * A null info keeps the previous ID and password. Profile fields are copied only when fullInfo
     * is true.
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
     * Always returns 35652160 and posts the command as the message object.
     */
    private int handleOnlineState(PacketBuffer pb, int command) {
        handler.sendMessage(handler.obtainMessage(1301, 0, 0, command));
        return 35652160;
    }

    // 刷新账号
    public int handleCashRefresh(PacketBuffer packet) {
        int len = ByteCodec.Header2.blockSize + ByteCodec.LongArrayRecord.blockSize;
        // Only a packet of exactly header plus record size is accepted.
        if (packet.getCapacity() != len)
            return -1;

        LogUtil.debug("RoomSocket 刷新币包", "" + packet.getCapacity());
        ByteCodec.LongArrayRecord cash = new ByteCodec.LongArrayRecord();
        cash.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.LongArrayRecord.blockSize);
        LogUtil.info("RoomSocket", "刷新币cash:" + cash.second + ", " + cash.third + ", " + cash.first);
        long flag = cash.first;
        // Flags 1 and 5 update cash only, 2 and 6 score only, 4 and 7 both. Any other flag changes
        // nothing but still triggers the balance refresh below.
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
            // A 3-second read timeout keeps blocking reads in the read thread from waiting
            // forever, so it can see running turn false.
            socket.setSoTimeout(3000);

            // The anchor list starts disabled on every new connection.
            anchorListEnabled = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // 开一个线程读从服务器发过来的包
        if (readThread == null) {
            readThread = new Thread(readLoop);
            readThread.start();
        }
        // Login is queued only after the new streams are in place. If the socket fails, the method
        // returns false and sends nothing.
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
        header.command = 9217;// 命令号
        header.time = (int) (calendar.getTimeInMillis() / 1000);
        header.length = length;
        header.seq = packetSeq++;

        // money is looked up as the target user's ID and is also sent as nCash below.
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

        // Names are cut to 20 characters before UTF-8 and Base642 encoding.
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

        // The 49 limit applies to the encoded text. If either name is too long, the item is
        // dropped silently, with no message to the user.
        if (name.length() > 49 || targetName.length() > 49)
            return;

        // Calendar.MONTH is zero-based, hence +1. Month index 2, day 5, 9:07 gives "03.05 09:07".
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

    public int handleJsonMessage2(PacketBuffer packet) {
        ByteCodec.ArrayPayload cmd = new ByteCodec.ArrayPayload();
        cmd.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.ArrayPayload.blockSize);

        int size = cmd.count;
        // Same bounds as parseString. A payload that fails to decode or parse is still posted,
        // with a null Bag.
        if (cmd.count <= 100000 && cmd.count > 0
                && size <= packet.data.length - ByteCodec.Header2.blockSize - ByteCodec.ArrayPayload.blockSize) {
            byte[] strBuf = new byte[size + 1];
            System.arraycopy(packet.data, ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize,
                    strBuf, 0, size);
            ByteCodec.Bag bag;

            try {
                String data = new String(strBuf, "UTF-8");
                JSONObject json = new JSONObject(data);
                bag = new ByteCodec.Bag(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bag = null;
            } catch (JSONException e) {
                e.printStackTrace();
                bag = null;
            }
            if (handler != null) {
                // words[0] travels as arg1 beside the Bag.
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
        header.command = 2228759;// 命令号
        header.time = (int) (calendar.getTimeInMillis() / 1000);
        header.length = length;
        header.seq = packetSeq++;

        ByteCodec.ThreeBlobRecord directSetting = new ByteCodec.ThreeBlobRecord();
        directSetting.value = nValue;

        byte[] out = new byte[length];
        byte[] head = header.serialize();
        System.arraycopy(head, 0, out, 0, ByteCodec.Header2.blockSize);
        byte[] body = directSetting.serialize();
        System.arraycopy(body, 0, out, ByteCodec.Header2.blockSize,
                ByteCodec.ThreeBlobRecord.blockSize);
        writeBytes(out);
    }


    public int handleWaitMicUser(PacketBuffer packet) {
        int messageSize = ByteCodec.Header2.blockSize + ByteCodec.IntArrayBlobRecord.blockSize;
        if (packet.getCapacity() != messageSize)
            return -1;

        ByteCodec.IntArrayBlobRecord body = new ByteCodec.IntArrayBlobRecord();
        body.parse(packet.data, ByteCodec.Header2.blockSize, ByteCodec.IntArrayBlobRecord.blockSize);

        // The account is looked up after trimming the padded name field. A known user joins the
        // wait list whatever id is.
        int id = body.id ;
        String account =  new String(body.nameA).trim();
        UserInfo user = roomInfo.getUser(account);
        if (user != null) {
            roomInfo.addWaitMicUser(user);
        }
        // Message 1165 is posted only when id is 1, even if the account is not in the room.
        if (id == 1) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1165, 0, 0, account));
            }
        }
        return 0;
    }

    public void sendTarget(int actionId) {
        int packetLen = ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize;
        byte packetBody[] = new byte[packetLen];

        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.command = 34669168;// 命令号
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // Unlike sendGift and sendLogin, this packet carries no packetSeq value and does not
        // advance it. The same holds for the mic, PK and peer sends below.
        header.length = packetLen;

        ByteCodec.TwoLongRecord aim = new ByteCodec.TwoLongRecord();
        aim.first = actionId;
        System.arraycopy(header.serialize(), 0, packetBody, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(aim.serialize(), 0, packetBody,ByteCodec.Header2.blockSize,
                ByteCodec.TwoLongRecord.blockSize);
        writeBytes(packetBody);
    }

    /**
     * All sends go through the executor. outputStream is read when the task runs, not when it is
     * queued. Write failures are only printed, and the sender is never told.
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
        // 1573 puts the user on the mic and 1574 takes them off.
        header.command = upMic ? 1573 : 1574;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.length = packetLen;

        ByteCodec.ThreeIntBlobRecord userSetting = new ByteCodec.ThreeIntBlobRecord();
        userSetting.adminId = idUser;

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
        header.command = 34669171; // 命令号;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.length = packetLen;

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

    private int handlePkMessage(PacketBuffer buffer, int command) {
        ByteCodec.LargeRecordBase body = new ByteCodec.LargeRecordBase();
        body.parse(buffer.data, ByteCodec.Header2.blockSize);

        LogUtil.debug("RoomSocket PK", " 发起方head" + CommonUtil.bytesToString(body.ownerInfo).trim());
        LogUtil.debug("RoomSocket PK", " 接收方head" + CommonUtil.bytesToString(body.body).trim());
        LogUtil.debug("RoomSocket PK", " 发起方id" + body.kind);
        LogUtil.debug("RoomSocket PK", " 接收方id" + body.flagX);
        LogUtil.debug("RoomSocket PK", " 时间 " + body.level);
        LogUtil.debug("RoomSocket PK", " 状态 " + body.count);

        // Forwarded only when the local peerid is on either side. 35754752 maps to 1626, 35754754
        // to 1627, and any other command is dropped.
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
        header.command = 131095; // 命令号;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.length = packetLen;

        ByteCodec.SingleIntRecord peer = new ByteCodec.SingleIntRecord();
        peer.value = AVConfig.peerid;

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
        ForbiddenUser msg = new ForbiddenUser(pack.userId);
        msg.isForbidden = stop;
        // The sender and target IDs are read only when userId is 1. The notice is posted in every
        // case.
        if (pack.userId == 1) {
            msg.fromUserId = pack.time;
            msg.toUserId = pack.adminId;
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
        ByteCodec.ExtendedRecord body = new ByteCodec.ExtendedRecord();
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
        // Posted only when the local peerid is the initiator or the receiver.
        if (body.kind == AVConfig.peerid || body.flagX == AVConfig.peerid) {
            //detach to ui thread
            handler.sendMessage(handler.obtainMessage(1631, body));
        }
        return command;
    }
}
