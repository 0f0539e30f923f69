/*
 * Keeps one socket session with a live-room server alive as an Android service, turns each decoded
 * server packet into a message for the UI handler, and writes outgoing packets to the same socket.
 * handleMessage switches on the message code: connect, disconnect, raw sends, and code 1005, whose
 * RoomReceiveBean type picks the protobuf class and the UI message code. Roster packets are handed
 * to longHandler, where handleLongMessage updates LiveRoomCleaner and the AVConfig counters. The
 * socket and its streams are shared between sendBytes and closeConnection under the service's own
 * lock. A write failure closes everything and, if the network is up, schedules a reconnect on
 * reconnectHandler.
 */
package com.zalveren.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import happy.entity.AVConfig;
import happy.util.LogUtil;
import com.zalveren.live.net.SocketDataLoader;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseHandler;
import com.zalveren.live.http.HttpHelper;
import com.zalveren.live.room.module.RoomGifts$GiftTime;
import com.zalveren.live.surface.common.DisplayType;
import com.zalveren.live.surface.common.GiftManager;
import com.zalveren.live.surface.common.LiveRoomCleaner;
import com.zalveren.live.surface.dao.ChatContentBean;
import com.zalveren.live.surface.dao.GiftItemBean;
import com.zalveren.live.surface.dao.MoveGiftBean;
import com.zalveren.live.surface.dao.ProtoBufferBean;
import com.zalveren.live.surface.dao.RoomReceiveBean;
import com.zalveren.live.surface.dao.RoomUserSimpleInfo;
import com.zalveren.live.surface.dao.SendGiftBean;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.net.google.protoc.RoomInfoReqProto$BroadcastRoomSendMessage;
import com.zalveren.net.google.protoc.RoomInfoReqProto$BroadcastWebSendMessage;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ClientTSInfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ConnectedUserList;
import com.zalveren.net.google.protoc.RoomInfoReqProto$DroppedAnchor;
import com.zalveren.net.google.protoc.RoomInfoReqProto$EnterRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ExitRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$Kick;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ManagerOPT;
import com.zalveren.net.google.protoc.RoomInfoReqProto$MessageType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$MsgUserinfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RewardMessage;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomGag;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomRedBag;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomSendMessage_v12;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomUserList;
import com.zalveren.net.google.protoc.RoomInfoReqProto$SendType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$WebSendMessage_v12;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eAnchorDropType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eResult;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eSendFromType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Room service.
 */
public class RoomService extends Service {


    /**
     * Used by startHeartbeat as both the first delay and the period, so the first beat comes 10 s
     * after scheduling and then every 10 s.
     */
    private static int heartIntervalMs = 10000;
    static int sessionTimeoutMs = 80000;
    /**
     * 接收消息的handler
     */
    BaseHandler uiHandler;
    /**
     * The Userinfo.
     */
    UserInformation userinfo;
    /**
     * The Socket.
     */
    Socket socket;
    String TAG = "RoomService";
    /**
     * 自动重连的handler
     */
    Handler reconnectHandler;
    /**
     * The Is login sent.
     */
    boolean isLoginSent = false;
    /**
     * One-shot guard for the entry greeting. onCreate sets it to true and handleLongMessage clears
     * it when it sends the greeting, so the greeting goes out at most once for each service
     * instance.
     */
    private boolean isNeedSend = true;
    /**
     * The Is connect.
     */
    boolean isConnect = false;
    /**
     * Looper thread behind reconnectHandler. It is started in onCreate and quit in onDestroy, so
     * reconnect requests need a created, not yet destroyed, service.
     */
    private HandlerThread workThread;
    /**
     * 接收的线程
     */
    private Thread receiveThread;
    /**
     * 心跳的线程
     */
    private Timer heartTimer;
    /**
     * Created together with heartTimer in startHeartbeat and cancelled and nulled together in
     * closeConnection. A null heartTimer therefore means no heartbeat is scheduled.
     */
    private TimerTask heartTask;
    /**
     * Created lazily by initLongThread. Roster packets (types 17, 18, 19) are posted to its
     * handler, so initLongThread must have run before such packets arrive.
     */
    private HandlerThread longThread;
    private Handler longHandler;
    // IO
    /**
     * The Input stream.
     */
    InputStream inputStream = null;
    /**
     * The Output stream.
     */
    OutputStream outputStream = null;

    /**
     * The User ids.
     */
    ArrayList<Long> userIds = new ArrayList<Long>();


    /**
     * 处理web连接发的礼物
     *
     * @param receiveBean the receive bean
     */
    private void webGiftMessage(RoomReceiveBean receiveBean) {
        // For packet type 71, obj already holds the parsed web message, so only a cast is needed
        // here.
        RoomInfoReqProto$WebSendMessage_v12 wMessage = (RoomInfoReqProto$WebSendMessage_v12) receiveBean.obj;
        if (wMessage == null) {
            return;
        }
        // Barrage messages carry no gift. They go to the UI as 1014 and stop before the gift
        // catalogue lookup.
        if (wMessage.getMessagetype() == RoomInfoReqProto$MessageType.Barrage) {
            uiHandler.sendMessage(
                    uiHandler.obtainMessage(1014, wMessage));

            return;
        }
        // A subtype missing from the local gift catalogue drops the message silently, with no UI
        // message at all.
        GiftItemBean item = GiftManager.getInstance().getGiftItem(wMessage.getSubtype());//得到礼物相关的信息，比如礼物名称、价格等
        if (item == null) {
            return;
        }

        RoomUserSimpleInfo fromUser = new RoomUserSimpleInfo(wMessage.getFromuser());//送礼者的信息
        RoomUserSimpleInfo toUser = new RoomUserSimpleInfo(wMessage.getTouser());//被送礼者的信息

        String log = "senduser: " + fromUser;
        String log2 = "touser: " + toUser;
        String log3 = "AVConfig.peerid: " + AVConfig.peerid;

        // gift value received by the peer from someone else
        if (toUser.uid == AVConfig.peerid && fromUser.uid != AVConfig.m_nUserID) {
            // Value is count times the receive price. For example, 3 gifts at a getprice of 20
            // gives 60, sent as 1011. Gifts the current user sends are excluded.
            long friendGoldGet =
                    wMessage.getGiftcount() * item.getGiftgetprice();
            uiHandler.sendMessage(uiHandler
                    .obtainMessage(1011, friendGoldGet));
        }

        // gift value received by the current user from someone else
        if (toUser.uid == AVConfig.m_nUserID && fromUser.uid != AVConfig.m_nUserID) {
            // Checked independently of the peer case above, so when peerid equals m_nUserID the
            // same gift sends both 1011 and 1029.
            long myGoldGet =
                    wMessage.getGiftcount() * item.getGiftgetprice();
            uiHandler.sendMessage(
                    uiHandler.obtainMessage(1029, myGoldGet));
        }

        // Gifts flagged as moving are shown as a flying animation (1015) and return here, so they
        // never produce the counted SendGiftBean below.
        if (item.getGiftismove() > 0) {
            MoveGiftBean moveGiftBean = new MoveGiftBean();
            moveGiftBean.senduser = fromUser;
            moveGiftBean.touser = toUser;
            moveGiftBean.giftId = item.getGiftid();

            moveGiftBean.giftName = item.getGiftname();
            moveGiftBean.roomid = wMessage.getRoomid();
            // If decoding fails, the exception is logged and the bean is still sent, with content
            // left unset.
            try {
                moveGiftBean.content =
                        URLDecoder.decode(wMessage.getContent(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logException(e);
            }
            uiHandler.sendMessage(
                    uiHandler.obtainMessage(1015, moveGiftBean));

            return;
        }


        // Static gifts are shown as a counter running from 1 up to the gift count, with a display
        // time taken from the count through F1.getTime.
        SendGiftBean bean = new SendGiftBean();
        bean.setItem(item);
        bean.setStartnum(1);
        bean.setEndnum(wMessage.getGiftcount());
        bean.setFromUser(fromUser);
        bean.setToUser(toUser);
        bean.giftTime =
                RoomGifts$GiftTime.F1.getTime(wMessage.getGiftcount());
        uiHandler.sendMessage(uiHandler.obtainMessage(1016, bean));


    }

    /**
     * 处理房间内聊天信息
     *
     * @param receiveBean the receive bean
     * @param msgType     1 for a room message, otherwise a broadcast message
     */
    private void roomMessage(RoomReceiveBean receiveBean, int msgType) {
        // msgType 1 comes from packet 69 (RoomSendMessage_v12). Any other value comes from packet
        // 4100 (BroadcastRoomSendMessage), and the two protobuf types are read separately.
        if (msgType == 1) {
            RoomInfoReqProto$RoomSendMessage_v12 msg = (RoomInfoReqProto$RoomSendMessage_v12) receiveBean.obj;
            if (msg == null) {
                return;
            }
            int displaytype = (msg.getDisplaytype());
            // UID_ONLY messages send only the sender uid as 1013. Their content is neither decoded
            // nor displayed.
            if (displaytype == DisplayType.UID_ONLY) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1013, msg.getFromuser().getUid()));
            } else {
                try {
                    String content = msg.getContent();
                    // Content arrives URL-encoded, matching the URLEncoder call used for the entry
                    // greeting in handleLongMessage.
                    content =
                            URLDecoder.decode(content, "UTF-8");

                    RoomInfoReqProto$MsgUserinfo fromUser = msg.getFromuser();
                    ChatContentBean bean = new ChatContentBean();
                    bean.setType(displaytype);
                    bean.setLevel(fromUser.getLevel());
                    bean.setContent(content);
                    bean.setFromusername(fromUser.getUsername());
                    bean.setUid(fromUser.getUid());
                    bean.setHat(fromUser.getHat());
                    bean.setIdentification(fromUser.getIdentification());

                    // Only the room variant carries a target user. The broadcast branch below
                    // never sets tousername.
                    if (msg.getTouser().getUsername() != null) {
                        bean.setTousername(msg.getTouser().getUsername());
                    }
                    // arg1 of message 1012 selects the chat channel: 2 for either CHANNEL_TWO
                    // display type, 1 for all others.
                    int type = 1;
                    if (displaytype == DisplayType.CHANNEL_TWO
                            || displaytype == DisplayType.CHANNEL_TWO_EXTRA) {
                        type = 2;
                    }
                    uiHandler.sendMessage(
                            uiHandler.obtainMessage(1012, type, 0, bean));
                } catch (UnsupportedEncodingException e) {
                    // A decoding failure drops this chat message entirely, because the send sits
                    // inside the try block.
                    LogUtil.logException(e);
                }
            }

        } else {
            // Builds the same ChatContentBean as the room branch, reading every sender field from
            // the broadcast message's fromuser.
            RoomInfoReqProto$BroadcastRoomSendMessage msg = (RoomInfoReqProto$BroadcastRoomSendMessage) receiveBean.obj;

            if (msg == null) {
                return;
            }
            int displaytype = (msg.getDisplaytype());
            try {


                String content = msg.getContent();
                content =
                        URLDecoder.decode(content, "UTF-8");

                ChatContentBean bean = new ChatContentBean();
                bean.setType(displaytype);
                bean.setLevel(msg.getFromuser().getLevel());
                bean.setContent(content);
                bean.setFromusername(msg.getFromuser().getUsername());
                bean.setUid(msg.getFromuser().getUid());
                bean.setHat(msg.getFromuser().getHat());
                bean.setIdentification(msg.getFromuser().getIdentification());
                int type = 1;
                if (displaytype == DisplayType.CHANNEL_TWO
                        || displaytype == DisplayType.CHANNEL_TWO_EXTRA) {
                    type = 2;
                }

                uiHandler.sendMessage(
                        uiHandler.obtainMessage(1012, type, 0, bean));
            } catch (UnsupportedEncodingException e) {
                LogUtil.logException(e);
            }
        }
    }


    //断开socket

    /**
     * Close connection.
     */
    private void closeConnection() {
        isConnect = false;
        // Takes the same monitor as sendBytes, so no write can run while the streams are being
        // closed and set to null.
        synchronized (this) {
            if (socket != null) {
                try {
                    // The closes are chained in one try. If an earlier close throws, the later
                    // streams and the socket keep their references, and the exception is only
                    // logged.
                    inputStream.close();
                    inputStream = null;
                    outputStream.close();
                    outputStream = null;
                    socket.close();
                    socket = null;
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }
        if (receiveThread != null) {
            try {
                // Interrupting only signals the receive thread. The reference is dropped so that
                // startReceiveThread can create a new one.
                receiveThread.interrupt();
                receiveThread = null;
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        userIds.clear();
        // After cancellation both heartbeat fields are nulled, which lets a later startHeartbeat
        // schedule a fresh timer.
        if (heartTimer != null) {
            heartTask.cancel();
            heartTimer.cancel();
            heartTimer = null;
            heartTask = null;


        }
    }

    /**
     * Run for packet type 24. It locks the list itself rather than the service.
     */
    private void clearUserIds() {
        synchronized (userIds) {
            userIds.clear();
        }
    }


    /**
     * 写接收数据的线程
     */
    final void startReceiveThread() {
        // Any previous receive thread is interrupted first, so only the newest thread is
        // referenced by the service.
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        receiveThread = new Thread(new ReceiveRunnable(this));
        receiveThread.start();
    }

    /**
     * 处理链接和发送数据包
     *
     * @param msg the msg
     */
    final void handleMessage(Message msg) {
        // Messages that are null or have a code of zero or below are ignored.
        if (msg == null || msg.what <= 0) {
            return;
        }
        switch (msg.what) {
            case 1001: // connect
                // Connecting runs on its own new thread, because opening a socket blocks and would
                // otherwise stall this handler's looper.
                new Thread(new ConnectRunnable(this)).start();

                break;
            case 1002: // disconnect

                closeConnection();

                break;

            case 1005: // 接收到服务端数据包广播
                RoomReceiveBean receiveBean = (RoomReceiveBean) msg.obj;
                // A bean that is missing or has type zero or below is skipped without any UI
                // message.
                if (receiveBean == null || receiveBean.type <= 0) {
                    break;
                }
                switch (receiveBean.type) {
                    case 17: // 登录房间
                        // Entry, exit and user-list packets are forwarded to longHandler under
                        // codes 1001, 1002 and 1009, which are the cases handled in
                        // handleLongMessage.
                        longHandler.sendMessage(longHandler.obtainMessage(
                                1001, receiveBean.obj));
                        break;

                    case 18:// 退出房间
                        longHandler.sendMessage(longHandler.obtainMessage(
                                1002, receiveBean.obj));
                        break;

                    case 19: // user list
                        longHandler.sendMessage(longHandler.obtainMessage(
                                1009, receiveBean.obj));
                        break;

                    case 20:
                        break;

                    case 21:
                        // Type 21 passes the whole object as 1021 with arg1 set to 1. Type 35
                        // below reuses 1021 with arg1 0 and only the first connected user.
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                1021, 1, 0, receiveBean.obj));
                        break;

                    case 22:
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                1022, receiveBean.obj));
                        break;

                    case 24:
                        clearUserIds();
                        break;

                    case 35: {
                        RoomInfoReqProto$ConnectedUserList userlistMsg = (RoomInfoReqProto$ConnectedUserList) receiveBean.obj;
                        if (userlistMsg == null) {
                            break;
                        }
                        // The connected list is copied first. If the list is empty, nothing is
                        // sent.
                        List<?> userlist = new ArrayList<>(userlistMsg.getConnectedItemsList());
                        int sum = userlist.size();
                        if (sum > 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(
                                    1021, userlist.get(0)));
                        }
                    }
                    break;

                    case 49: {
                        RoomInfoReqProto$Kick kick = (RoomInfoReqProto$Kick) receiveBean.obj;
                        // The UI receives 1019 when the current user is kicked and 1020 when the
                        // current user did the kicking. Kicks between other users are ignored.
                        if (kick.getKickeduid() == AVConfig.m_nUserID) {
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(1019, kick));
                        } else if (kick.getUid() == AVConfig.m_nUserID) {
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(1020, kick));
                        }
                    }
                    break;

                    case 53: {
                        RoomInfoReqProto$ManagerOPT random = (RoomInfoReqProto$ManagerOPT) receiveBean.obj;

                        if (random != null) {
                            // On a successful manager operation, the client sends its transport
                            // info back, addressed to the operation's fromuid. The info is built
                            // from the AVConfig addresses, delay and loss figures.
                            if (random.getCode() == RoomInfoReqProto$eResult.ENTER_SUCC) {
                                sendBytes(SocketDataLoader.getClientTSInfo(AVConfig.peerid, AVConfig.m_nUserID, AVConfig.RsIP, AVConfig.RsPort, AVConfig.m_sIP, AVConfig.m_nPort, AVConfig.delay, AVConfig.tsuplost, AVConfig.tsdownlost, random.getFromuid()));
                            }
                        }
                    }
                    break;

                    case 39: {
                        RoomInfoReqProto$RoomGag er = (RoomInfoReqProto$RoomGag) receiveBean.obj;

                        // A gag is shown only when it failed with ENTER_FAIL and targets the
                        // current user. The string resource id travels in arg1.
                        if (er.getCode() == RoomInfoReqProto$eResult.ENTER_FAIL
                                && er.getUid() == AVConfig.m_nUserID) {
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(1025, R.string.liveshow_shutup, 0, null));
                        }
                    }
                    break;
                    case 73:
                        RoomInfoReqProto$ClientTSInfo tsInfo = (RoomInfoReqProto$ClientTSInfo) receiveBean.obj;
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                1028, tsInfo));
                        break;

                    case 88:
                        RoomInfoReqProto$RoomRedBag redBag = (RoomInfoReqProto$RoomRedBag) receiveBean.obj;
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                1017, redBag));
                        break;

                    case 57:
                        RoomInfoReqProto$RewardMessage rewardMessage = (RoomInfoReqProto$RewardMessage) receiveBean.obj;
                        if (rewardMessage != null) {
                            if (rewardMessage.getUid() == AVConfig.m_nUserID) {
                                // The crystal amount goes to the UI as 1010 only when the current
                                // user is the one rewarded.
                                uiHandler.sendMessage(uiHandler.obtainMessage(1010, Long.valueOf(rewardMessage.getCrystal())));
                            }
                            // When cry500 is positive, the reward is also shown as a gift-style
                            // bean: endnum from rate500, time 0, reward flag set and a fixed F1
                            // display time. If decoding fails, the content stays an empty string.
                            if (rewardMessage.getCry500() > 0) {
                                String content = "";
                                try {
                                    content = URLDecoder.decode(rewardMessage.getContent(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                SendGiftBean bean = new SendGiftBean();
                                bean.setStartnum(1);
                                bean.setTime(0L);
                                bean.setEndnum(rewardMessage.getRate500());
                                bean.setReward(true);
                                bean.setFromUser(new RoomUserSimpleInfo(rewardMessage));
                                bean.setContent(content);
                                bean.setRoomid(rewardMessage.getRoomid());
                                bean.giftTime = RoomGifts$GiftTime.F1;
                                uiHandler.sendMessage(uiHandler.obtainMessage(1016, bean));
                            }
                        }
                        break;

                    case 71:
                        webGiftMessage(receiveBean);
                        break;
                    case 69:
                        roomMessage(receiveBean, 1);
                        break;
                    case 4100:
                        roomMessage(receiveBean, 2);
                        break;
                    case 51:
                        RoomInfoReqProto$DroppedAnchor droppedAnchor = (RoomInfoReqProto$DroppedAnchor) receiveBean.obj;
                        if (droppedAnchor != null) {
                            // ANCHORENTER sends 1027, and every other drop type sends 1026. A null
                            // payload sends nothing.
                            if (droppedAnchor.getAnchortype() == RoomInfoReqProto$eAnchorDropType.ANCHORENTER) {
                                uiHandler.sendEmptyMessage(1027);
                            } else {
                                uiHandler.sendEmptyMessage(1026);
                            }
                        }
                        break;
                    case 4098:

                        RoomInfoReqProto$BroadcastWebSendMessage wMessage = (RoomInfoReqProto$BroadcastWebSendMessage) receiveBean.obj;
                        if (wMessage == null) {
                            // return leaves handleMessage entirely. Because nothing follows the
                            // outer switch, this acts like break.
                            return;
                        }

                        if (wMessage.getMessagetype() != RoomInfoReqProto$MessageType.Gift) {
                            return;
                        }
                        GiftItemBean item = GiftManager.getInstance().getGiftItem(wMessage.getSubtype());
                        // Unlike webGiftMessage, broadcast gifts produce no value messages and no
                        // counters. Only moving gifts are shown, as 1015.
                        if (item == null || item.getGiftismove() <= 0) {
                            return;
                        }

                        else {
                            RoomUserSimpleInfo fromUser = new RoomUserSimpleInfo(wMessage.getFromuser());//送礼者的信息
                            RoomUserSimpleInfo toUser = new RoomUserSimpleInfo(wMessage.getTouser());//被送礼者的信息

                            MoveGiftBean moveGiftBean = new MoveGiftBean();
                            moveGiftBean.senduser = fromUser;
                            moveGiftBean.touser = toUser;
                            moveGiftBean.giftId = item.getGiftid();

                            moveGiftBean.giftName = item.getGiftname();
                            moveGiftBean.roomid = wMessage.getRoomid();
                            try {
                                moveGiftBean.content =
                                        URLDecoder.decode(wMessage.getContent(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.logException(e);
                            }
                            uiHandler.sendMessage(
                                    uiHandler.obtainMessage(1015, moveGiftBean));

                        }
                        break;

                    case 100:
                        // Type 100 sends the UI the same 1004 code that handleLongMessage sends
                        // for a failed entry of the current user.
                        uiHandler.sendEmptyMessage(1004);
                        break;
                }
                break;

            case 1009: // request the next page of the user list
                // Requests 10 more users after the uid of the last entry in
                // LiveRoomCleaner.userList. The list needs at least one user, because an empty
                // list makes the index -1.
                sendBytes(
                        SocketDataLoader.getRoomUserList(AVConfig.peerid, 0, LiveRoomCleaner.userList.get(LiveRoomCleaner.userList.size() - 1).getUid(), 10));
                break;

            case 1012:
                // Codes 1012 and 1024 both carry a prebuilt packet in obj. A null array is
                // skipped.
                byte[] bytes = (byte[]) msg.obj;
                if (bytes != null) {
                    sendBytes(bytes);
                }
                break;

            case 1024:
                byte[] byte1 = (byte[]) msg.obj;
                if (byte1 != null) {
                    sendBytes(byte1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送bytes.
     *
     * @param bytes the bytes
     */
    protected final void sendBytes(byte[] bytes) {
        // Writes run under the service lock, like closeConnection. While disconnected,
        // outputStream is null and the bytes are dropped without an error.
        synchronized (this) {
            if (outputStream != null) {
                try {
                    outputStream.write(bytes);
                } catch (IOException e) {
                    LogUtil.logException(e);
                    // A failed write treats the connection as lost. socketDisconnect closes
                    // everything and may schedule a reconnect.
                    socketDisconnect();
                }
            }
        }
    }

    /**
     * 写消息汇报的线程
     */
    final void initLongThread() {
        // Calling this again is harmless, because the thread and handler are created only once and
        // reused afterwards.
        if (longThread == null) {
            longThread = new HandlerThread("long");
            longThread.start();
            longHandler = new LongHandler(this, longThread.getLooper());
        }
    }

    /**
     * Handle long message.
     *
     * @param msg the msg
     */
    protected final void handleLongMessage(final Message msg) {
        if (msg == null || msg.what <= 0) {
            return;
        }
        switch (msg.what) {
            case 1001: {
                RoomInfoReqProto$EnterRoom er = (RoomInfoReqProto$EnterRoom) msg.obj;
                if (er == null) {
                    return;
                }
                // A failed entry is reported only when it is the current user's: ENTER_LOGINTWICE
                // sends 2001, and any other failure code sends 1004. Other users' failures are
                // ignored.
                if (er.getCode() != RoomInfoReqProto$eResult.ENTER_SUCC) {
                    if (er.getUid() == AVConfig.m_nUserID) {
                        if (er.getCode() == RoomInfoReqProto$eResult.ENTER_LOGINTWICE) {
                            uiHandler.sendEmptyMessage(2001);
                        } else {
                            uiHandler.sendEmptyMessage(1004);
                        }
                    }
                    return;
                }

                // Both branches add the user, raise the online and total counts, and send 1006.
                // Only the current user's own entry also triggers the one-time greeting.
                if (er.getUid() == AVConfig.m_nUserID) {
                    LiveRoomCleaner.addUser(er);
                    AVConfig.onlineCount++;
                    AVConfig.totalCount++;
                    uiHandler.sendEmptyMessage(1006);
                    if (!isLoginSent && isNeedSend) {
                        isNeedSend = false;
                        // announce the current user to the room once
                        try {
                            // The greeting text is built from a string resource and the user's
                            // nickname, then URL-encoded so that roomMessage can decode it.
                            String content = URLEncoder.encode(getString(R.string.dianliang_aixin,
                                    userinfo.getNickName()), "UTF-8");

                            RoomInfoReqProto$MsgUserinfo fromUser = ProtoBufferBean.buildMsgUserinfo(AVConfig.m_nUserID, userinfo.getNickName(), userinfo.getHeadImage(), userinfo.getWafer(), userinfo.getBaseLevel(), 0, UserInformation.getInstance().getUserHat(), UserInformation.getInstance().getUserRole());
                            // Sent to the room identified by peerid, with display type
                            // ENTER_GREETING. A failure to build or send it is only logged.
                            sendBytes(
                                    SocketDataLoader.SendMessage_V12(AVConfig.peerid, RoomInfoReqProto$SendType.SendRoom, content, fromUser, null,
                                            DisplayType.ENTER_GREETING, RoomInfoReqProto$eSendFromType.WebSend));
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                } else {
                    LiveRoomCleaner.addUser(er);
                    AVConfig.onlineCount++;
                    AVConfig.totalCount++;
                    uiHandler.sendEmptyMessage(1006);
                }

            }
            break;


            case 1002: {
                RoomInfoReqProto$ExitRoom msgexit = (RoomInfoReqProto$ExitRoom) msg.obj;
                // An exit lowers onlineCount only. totalCount keeps counting every successful
                // entry.
                LiveRoomCleaner.removeUser(msgexit.getUid());
                AVConfig.onlineCount--;
                uiHandler.sendEmptyMessage(1006);
            }
            break;

            case 1009: {
                RoomInfoReqProto$RoomUserList userlist = (RoomInfoReqProto$RoomUserList) msg.obj;
                // The whole roster is replaced with this page of user items, and 1006 tells the UI
                // to refresh its counts.
                LiveRoomCleaner.setUsers(userlist.getUserItemsList());
                uiHandler.sendEmptyMessage(1006);
            }

            break;

            default:
                break;
        }
    }


    private void socketDisconnect() {
        // Both the service flag and the shared AVConfig.isconn flag are cleared before the streams
        // are closed.
        isConnect = false;
        AVConfig.isconn = false;
        closeConnection();
        // A reconnect (1001, one second later) is scheduled only when HttpHelper reports network
        // connectivity. Otherwise no retry is queued.
        if (HttpHelper.isConnected() && !isConnect) {
            reconnectHandler.sendEmptyMessageDelayed(1001, 1000L);
        }
    }

    /**
     * Start heartbeat.
     */
    public final void startHeartbeat() {
        // The null check keeps repeated calls from stacking timers. closeConnection nulls the
        // timer, which allows a restart.
        if (heartTimer == null) {
            heartTimer = new Timer();
            heartTask = new HeartTask(this);
            heartTimer.schedule(heartTask, heartIntervalMs, heartIntervalMs);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this, (byte) 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the greeting guard, so a new service instance greets again after its first
        // successful entry.
        isNeedSend = true;
        workThread = new HandlerThread("work");
        workThread.start();
        // Code 1001 posted to this handler after a failure is the reconnect path used by
        // socketDisconnect.
        reconnectHandler = new WorkHandler(this, workThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loopers are quit and their handlers nulled, so no reconnect or roster message is
        // processed after destruction.
        if (workThread != null) {
            workThread.quit();
            workThread = null;
            reconnectHandler = null;
        }
        if (longThread != null) {
            longThread.quit();
            longThread = null;
            longHandler = null;
        }

        uiHandler = null;
        // The connection is closed last, after uiHandler is nulled. This also cancels the
        // heartbeat and interrupts the receive thread.
        closeConnection();
    }
}
