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
import happy.socket.RoomPackets.ArrayPayload;
import happy.socket.RoomPackets.ColorWordRecord;
import happy.socket.RoomPackets.ExtendedConfigRecord;
import happy.socket.RoomPackets.FiveIntRecord2;
import happy.socket.RoomPackets.Header2;
import happy.socket.RoomPackets.IntArray20Record;
import happy.socket.RoomPackets.IntBlobRecord2;
import happy.socket.RoomPackets.IntBlobRecord3;
import happy.socket.RoomPackets.IntBytesRecord;
import happy.socket.RoomPackets.IntHolder;
import happy.socket.RoomPackets.IntIntLongRecord;
import happy.socket.RoomPackets.IntLongIntLongRecord;
import happy.socket.RoomPackets.IntsWithBytesRecord;
import happy.socket.RoomPackets.MicReplyRecord;
import happy.socket.RoomPackets.RoomSettingRecord;
import happy.socket.RoomPackets.SingleIntRecord;
import happy.socket.RoomPackets.TwoBlobHolder;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.LogUtil;
import happy.util.ZlibCodec;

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

public class RoomSocket {

    public static int connectionCount = 0;

    private OutputStream outputStream;
    private InputStream inputStream;
    private PacketBuffer handler2;
    boolean stateFlag;
    private String address = null;
    private String token = null;
    private Socket socket = null;
    private volatile boolean running = true;
    private Thread readThread = null;
    private int packetSeq = 0;
    public UserInfo userInfo = new UserInfo();
    public UserInfo peerUserInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();
    public List<String> messageList = new ArrayList<>();
    public Object lock = new Object();
    private int status = 0;
    private int anchorId = 0;
    boolean anchorListEnabled = false;
    ExecutorService executor = null;
    private Runnable readLoop;
    private Context context;
    private Handler handler;


    public RoomSocket(final Context context, final Handler handler) {
        new PacketHelper();
        executor = Executors.newFixedThreadPool(1);
        readLoop = new Runnable() {
            @Override
            public void run() {
                while (running && inputStream != null) {
                    try {
                        if (handler2 == null) {
                            handler2 = new PacketBuffer(Header2.blockSize);
                        }
                        while (inputStream != null && handler2.getCapacity() - handler2.getSize() > 0) {
                            int bytesRead = 0;
                            try {
                                //read返回的不一定是缓冲区大小,应该收到多少个字节就应该接收多少个字节,不然会出错
                                bytesRead = inputStream.read(handler2.data, handler2.end, handler2.getCapacity() - handler2.getSize());
                            } catch (SocketTimeoutException localSocketTimeoutException) {
                                continue;
                            }
                            if (bytesRead > 0)
                                handler2.setRange(0, handler2.getSize() + bytesRead);
                            else {
                                if (RoomSocket.this.handler != null && running) {
                                    LogUtil.debug("RoomSocket", "ROOM_发送连接通知");
                                    RoomSocket.this.handler
                                            .sendMessage(RoomSocket.this.handler.obtainMessage(1133, 0, 0, 0));
                                }
                                return;
                            }
                        }

                        if (inputStream != null) {
                            Header2 header = new Header2();
                            header.parse(handler2.data);
                            if (header.messageLength < Header2.blockSize) {
                                handler2 = null;
                            }

                            if (header.messageLength == handler2.getSize()) {
                                dispatch(handler2);
                                handler2 = null;
                            } else {
                                if (header.messageLength < 1024 * 1024 * 10) {
                                    PacketBuffer localAVBuffer = new PacketBuffer(header.messageLength);
                                    System.arraycopy(handler2.toBytes(), 0, localAVBuffer.data, 0, handler2.getSize());
                                    localAVBuffer.setRange(0, handler2.getSize());
                                    handler2 = localAVBuffer;
                                } else {
                                    LogUtil.debug("RoomSocket", "AVHeader.nMessageLength = " + header.messageLength);
                                    socket.close();
                                    if (RoomSocket.this.handler != null && running) {
                                        RoomSocket.this.handler.sendMessage(RoomSocket.this.handler.obtainMessage(1133, 0, 0, 0));
                                    }
                                    return;
                                }
                            }
                        }

                    } catch (Exception localException1) {
                        localException1.printStackTrace();
                    }
                }
            }
        };

        this.context = context;
        this.handler = handler;
    }//构造函数 - 完毕

    //收到用户退出房间通知
    private int handleUserLeave(PacketBuffer localAVBuffer) {
        LogUtil.info("RoomSocket", "进入_userLeaveRoom");
        TwoBlobHolder record = new TwoBlobHolder();
        record.parse(localAVBuffer.data, Header2.blockSize, TwoBlobHolder.blockSize);
        String user1 = new String(record.first).trim();
        String user2 = this.userInfo.GetID();
        if (user1 != user2) {
            if (this.handler != null) {
                this.handler.sendMessage(this.handler
                        .obtainMessage(1131, 0, 0, user1));
            }
        }
        synchronized (this.lock) {
            this.roomInfo.DeleteUser(user1);
        }
        try {
            roomInfo.deleteAnchor(Integer.valueOf(user1));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("RoomSocket", "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
        }
        return 0;
    }

    //handleHostLeaving
    private int handleHostLeaving(PacketBuffer localAVBuffer) {
        IntBlobRecord2 record = new IntBlobRecord2();
        record.parse(localAVBuffer.data, Header2.blockSize, IntBlobRecord2.blockSize);
        int n = record.kind, currentAnchor = RoomSocket.this.anchorId;
        if (n == currentAnchor)
            RoomSocket.this.handler.obtainMessage(1306, n, 0, "主播暂时离开，请耐心等待哦！".toString()).sendToTarget();
        return 0;
    }


    //获得房间内是否有人扔彩蛋
    private int handleColorEgg(PacketBuffer localAVBuffer) {
        ArrayPayload localAVConfig = new ArrayPayload();
        localAVConfig.parse(localAVBuffer.data, Header2.blockSize, ArrayPayload.blockSize);
        int i = localAVConfig.count;
        if ((i > 100000) || (i <= 0)
                || (i > localAVBuffer.data.length - Header2.blockSize - ArrayPayload.blockSize))
            return -1;
        byte[] arrayOfByte = new byte[i + 1];
        System.arraycopy(localAVBuffer.data, Header2.blockSize + ArrayPayload.blockSize, arrayOfByte, 0, i);
        ConfigReader localZXmlConfig = new ConfigReader();
        boolean result = localZXmlConfig.load(arrayOfByte);
        if (!result) {
            LogUtil.debug("RoomSocket", "加载彩蛋XML Failed");
            return -1;
        }
        ColorEgg colorEgg = new ColorEgg();
        for (GiftItemEntity giftItemEntity : AppStatus.allGiftList) {

            if (TextUtils.equals(giftItemEntity.sIndex, ("" + localAVConfig.words[0]))) {
                colorEgg.eggName = giftItemEntity.sItemname;//彩蛋名
                break;
            }
        }


        boolean currentUser = false;
        localZXmlConfig.selectNodes("Info");//超找节点

        if (localZXmlConfig.nextNode(false) != null) {
            String strUserId = localZXmlConfig.getAttribute("idx");
            if (!TextUtils.isEmpty(strUserId) && TextUtils.isDigitsOnly(strUserId))
                colorEgg.userId = Integer.valueOf(strUserId);

            String strUserName = localZXmlConfig.getAttribute("name");
            if (!TextUtils.isEmpty(strUserName)) {
                colorEgg.userName = strUserName;
            }
            String strHide = localZXmlConfig.getAttribute("hide");
            if (!TextUtils.isEmpty(strHide)) {
                colorEgg.isHide = true;
            }
        }

        //判断用户是否是自己
        if (colorEgg.userId == UserInformation.getInstance().getUserId()) {
            currentUser = true;
        }

        localZXmlConfig.selectNodes("gif");//超找节点
        while (localZXmlConfig.nextNode(false) != null) {
            String giftIdx = localZXmlConfig.getAttribute("item");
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
                if (giftItemEntity != null) {
                    giftInfo.idx = Integer.valueOf(giftIdx);
                    giftInfo.name = giftItemEntity.sItemname;

                    String giftNum = localZXmlConfig.getAttribute("num");
                    if (!TextUtils.isEmpty(giftNum) && TextUtils.isDigitsOnly(giftNum)) {
                        giftInfo.numer = Integer.valueOf(giftNum);
                        colorEgg.gifts.add(giftInfo);
                    }
                    giftInfo.unit = giftItemEntity.sUnitname;//单位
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
    private int handleGiftSendResult(PacketBuffer localAVBuffer) {
        IntsWithBytesRecord record = new IntsWithBytesRecord();
        record.parse(localAVBuffer.data, Header2.blockSize);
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
    private int handleJsonNotice(PacketBuffer paramAVBuffer) {
        ArrayPayload localAVConfig = new ArrayPayload();
        localAVConfig.parse(paramAVBuffer.data, Header2.blockSize, ArrayPayload.blockSize);

        int i = localAVConfig.count;
        if ((i > 100000) || (i <= 0)
                || (i > paramAVBuffer.data.length - Header2.blockSize - ArrayPayload.blockSize))
            return -1;

        byte[] arrayOfByte = new byte[i + 1];
        System.arraycopy(paramAVBuffer.data, Header2.blockSize + ArrayPayload.blockSize, arrayOfByte, 0, i);

        try {
            String encoderJson = new String(arrayOfByte, "UTF-8");
            String jsonStr = CommonUtil.cutAtNull(encoderJson);
            JSONObject obj = new JSONObject(jsonStr);
            String[] checkKeywords = {"FUserName", "TUserName", "Adv"};
            for (int i1 = 0; i1 < checkKeywords.length; i1++) {
                // 解码：
                String strEncode = obj.optString(checkKeywords[i1]);
                if (!TextUtils.isEmpty(strEncode)) {
                    String strDecode = new String(Base64.decode(strEncode.getBytes(), Base64.NO_WRAP));
                    jsonStr = jsonStr.replace(strEncode, strDecode);
                }
            }
            if (!TextUtils.isEmpty(jsonStr))
                this.handler.sendMessage(this.handler
                        .obtainMessage(1314, 0, 0, jsonStr));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return 0;
    }

    //接收主播设备相关包
    private int handleAnchorUpdate(PacketBuffer localAVBuffer) {
        if (localAVBuffer.getCapacity() != Header2.blockSize + IntBlobRecord3.blockSize) {
            return -1;
        }

        IntBlobRecord3 ziyou = new IntBlobRecord3();
        ziyou.parse(localAVBuffer.data, Header2.blockSize, IntBlobRecord3.blockSize);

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
            this.handler.sendMessage(this.handler.obtainMessage(1286, this.roomInfo.anchorIDList.size(), 0));
        }
        return 0;
    }

    private int handleScoreNotify(PacketBuffer localAVBuffer) {

        if (localAVBuffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }
        ColorWordRecord record = new ColorWordRecord();

        record.parse(localAVBuffer.data, Header2.blockSize, ColorWordRecord.blockSize);


        int nBlue = record.fromUser;
        int nRed = record.toUser;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1253, nBlue, nRed, 0));
        }
        return 0;
    }

    //投票结果广播包
    private int handleVoteResult(PacketBuffer localAVBuffer) {
        if (localAVBuffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }
        ColorWordRecord result = new ColorWordRecord();
        result.parse(localAVBuffer.data, Header2.blockSize, ColorWordRecord.blockSize);


        Map<String, Integer> results = new HashMap<>();
        results.put("nBlue", result.fromUser);
        results.put("nRed", result.toUser);
        results.put("nResult", result.result);
        results.put("nGZVote", result.num);

        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1256, 0, 0, results));
        }
        return 0;
    }

    private int handleResultNotify(PacketBuffer localAVBuffer) {
        if (localAVBuffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
            return -1;
        }

        ColorWordRecord result = new ColorWordRecord();
        result.parse(localAVBuffer.data, Header2.blockSize, ColorWordRecord.blockSize);

        int i = result.result;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1252, i, 0, 0));
        }
        return 0;
    }

    private int handleEmptyNotify(PacketBuffer paramAVBuffer) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1254, 0, 0, 0));
        }
        return 0;
    }

    //用户进入房间
    private int handleUserEnterRoom(PacketBuffer localAVBuffer) {
        Header2 header = new Header2();
        header.parse(localAVBuffer.data);  //头部解析

        /*body*/
        IntHolder intBlobRecord = new IntHolder();
        intBlobRecord.parse(localAVBuffer.data, Header2.blockSize, IntHolder.blockSize);//解析body的长度

        /*data*/
        int bodyDataSize = intBlobRecord.value;
        if (bodyDataSize < 0
                || bodyDataSize > localAVBuffer.data.length - Header2.blockSize - IntHolder.blockSize) {
            return 0;
        }
        byte[] bodyData = new byte[bodyDataSize + 1];
        System.arraycopy(localAVBuffer.data, Header2.blockSize + IntHolder.blockSize, bodyData, 0, bodyDataSize);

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
                        if (!this.roomInfo.AddRoomUser(userInfo)) {
                            LogUtil.info("RoomSocket", "addRoomUser()用户列表添加用户出错");
                            return 0;
                        }
                    }
                    this.handler.obtainMessage(1130, 0, 0, userInfo).sendToTarget();
                }
            } catch (Exception localException) {
                localException.printStackTrace();
                LogUtil.info("RoomSocket", "解析新进入房间用户异常");
            }
        }
        return 0;
    }

    private boolean handleGiftListJson(PacketBuffer localAVBuffer) {

        ArrayPayload arrayRecord = new ArrayPayload();
        arrayRecord.parse(localAVBuffer.data,
                Header2.blockSize, ArrayPayload.blockSize);

        int bodyDataSize = arrayRecord.count;
        if ((bodyDataSize > 100000) || (bodyDataSize <= 0)
                || (bodyDataSize > localAVBuffer.data.length - Header2.blockSize - ArrayPayload.blockSize)) {
            return true;
        }
        byte[] bodyData = new byte[bodyDataSize + 1];
        System.arraycopy(localAVBuffer.data, Header2.blockSize + ArrayPayload.blockSize, bodyData, 0, bodyDataSize);

        try {
            String strData = new String(bodyData, "UTF-8");

            String strJsonData = CommonUtil.cutAtNull(strData);
            LogUtil.debug("RoomSocket", "截胡json====" + strJsonData);
            if (!TextUtils.isEmpty(strJsonData)) {
                GiftItem giftItem = new GiftItem();
                JSONObject jsonObject = new JSONObject(strJsonData);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        giftItem.itemIndex = Integer.parseInt(object.getString("nItemIdx"));
                        giftItem.sendNum = Integer.parseInt(object.getString("nSendNum"));
                    }
                }


                this.handler.sendMessage(this.handler.obtainMessage(1330, 0, 0, giftItem));
            }
            return false;
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return true;
    }

    /**
     * 礼包礼物
     */
    private int handleGiftBagResult(PacketBuffer localAVBuffer) {

        if (localAVBuffer.getCapacity() != Header2.blockSize + FiveIntRecord2.blockSize) {
            return -1;
        }
        FiveIntRecord2 ziyou = new FiveIntRecord2();
        ziyou.parse(localAVBuffer.data, Header2.blockSize, RoomSettingRecord.blockSize);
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
    private void handleMicReply(PacketBuffer paramAVBuffer) {
        MicReplyRecord anchor = new MicReplyRecord();
        anchor.parse(paramAVBuffer.data, Header2.blockSize);

        if (anchor.id > 0) {
            handler.obtainMessage(1302, anchor.id, 0).sendToTarget();
        }
    }

    /**
     * 主播开播返回的包
     */
    private void handleRtmpStartReply(PacketBuffer paramAVBuffer) {
        IntBytesRecord ziyou = new IntBytesRecord();

        ziyou.parse(paramAVBuffer.data, Header2.blockSize);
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
    private void handleGiftBroadcast(PacketBuffer paramAVBuffer) {
        ExtendedConfigRecord ziyou1 = new ExtendedConfigRecord();
        ziyou1.writeTo(paramAVBuffer.data, Header2.blockSize);
        byte[] arrayOfByte = new byte[paramAVBuffer.data.length - Header2.blockSize - ExtendedConfigRecord.blockSize];
        System.arraycopy(paramAVBuffer.data, Header2.blockSize + ExtendedConfigRecord.blockSize, arrayOfByte, 0, arrayOfByte.length);
        byte[] arrayOfByte1 = ZlibCodec.decompress(arrayOfByte);

        GiftItemEntity giftItemEntity = new GiftItemEntity(ziyou1, arrayOfByte1);
        //只处理与自己或当前主播相关的礼物
        if ((ziyou1.kind == AppStatus.MYID) || (ziyou1.x1 == AppStatus.MYID) || (ziyou1.kind == AVConfig.peerid || (ziyou1.x1 == AVConfig.peerid))) {
            handler.sendMessage(this.handler.obtainMessage(34669207, 0, 0, giftItemEntity));
        }
    }

    /**
     * 收到保活通知后回发一个只有包头的包
     */
    private int sendHeartbeat(PacketBuffer paramAVBuffer) {
        int i = Header2.blockSize;
        Calendar calendar = Calendar.getInstance();
        Header2 localAVHeader2 = new Header2();
        localAVHeader2.messageLength = i;
        localAVHeader2.commandId = 286331153;
        localAVHeader2.time = ((int) (calendar.getTimeInMillis() / 1000L));
        localAVHeader2.serialNumber = (packetSeq++);
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(localAVHeader2.serialize(), 0, arrayOfByte, 0, Header2.blockSize);
        writeBytes(arrayOfByte);
        return 0;
    }

    /**
     * 主播下麦返回
     */
    private void handleRtmpStopReply(PacketBuffer paramAVBuffer) {
        SingleIntRecord ziyou = new SingleIntRecord();
        ziyou.parse(paramAVBuffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket", "Rtmp主播开播下麦包返回 nUserIdx: " + ziyou.value);

        if (ziyou.value != anchorId && ziyou.value > 0) {
            roomInfo.deleteAnchor(ziyou.value);
            handler.sendMessage(
                    handler.obtainMessage(1286, roomInfo.anchorIDList.size(), 0));
        }
    }

    /**
     * 礼包礼物系统下发
     */
    private int handleGiftBagPackage(PacketBuffer paramAVBuffer) {

        if (paramAVBuffer.getCapacity() != Header2.blockSize + IntArray20Record.blockSize) {
            LogUtil.debug("包裹礼物赠送下发包", "包体长度出现问题");
            return -1;
        }
        IntArray20Record rec = new IntArray20Record();
        rec.parse(paramAVBuffer.data, Header2.blockSize, IntArray20Record.blockSize);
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
    private int handlePkFirstWinReward(PacketBuffer paramAVBuffer){
        IntIntLongRecord rec = new IntIntLongRecord();
        LogUtil.debug("RoomSocket PK 首胜奖励包", ""+paramAVBuffer.data.length);
        rec.parse(paramAVBuffer.data, Header2.blockSize);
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
    private int handlePkScoreUpdate(PacketBuffer paramAVBuffer){
        IntLongIntLongRecord rec = new IntLongIntLongRecord();
        LogUtil.debug("RoomSocket PK 比分刷新包", ""+paramAVBuffer.getCapacity());
        rec.parse(paramAVBuffer.data, Header2.blockSize);
        LogUtil.debug("RoomSocket PK", " 发起方id" + rec.count);
        LogUtil.debug("RoomSocket PK", " 发起方分数" + rec.timeA);
        LogUtil.debug("RoomSocket PK", " 接收方id" + rec.code);
        LogUtil.debug("RoomSocket PK", " 接收方分数" + rec.timeB);

        if ( rec.count == AVConfig.peerid || rec.code == AVConfig.peerid) {
            handler.sendMessage(handler.obtainMessage(1628, rec));
        }
        return 35754753;
    }


}
