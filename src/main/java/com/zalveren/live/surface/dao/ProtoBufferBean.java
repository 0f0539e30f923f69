/*
 * Builds outgoing room-protocol request messages through static methods that keep no state: each
 * creates the message's builder with newBuilder(), copies its arguments into it through setters,
 * and returns build(). The two messages that carry a token, EnterRoom and the longer MsgUserinfo
 * form, fetch it from MyToken, keyed by the decimal string of the room id or user id.
 * buildRoomSendMessage_V12 nests MsgUserinfo messages, which buildMsgUserinfo can produce.
 */
package com.zalveren.live.surface.dao;

import com.livejni.MyToken;
import com.zalveren.net.google.protoc.ClientTSInfoBuilder;
import com.zalveren.net.google.protoc.EnterRoomBuilder;
import com.zalveren.net.google.protoc.ExitRoomBuilder;
import com.zalveren.net.google.protoc.HeartDataBuilder;
import com.zalveren.net.google.protoc.InviteVoiceAcceptBuilder;
import com.zalveren.net.google.protoc.ManagerOPTBuilder;
import com.zalveren.net.google.protoc.MsgUserinfoBuilder;
import com.zalveren.net.google.protoc.RoomGagBuilder;
import com.zalveren.net.google.protoc.RoomSendMessageBuilder;
import com.zalveren.net.google.protoc.RoomSendMessageV12Builder;
import com.zalveren.net.google.protoc.RoomUserListBuilder;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ClientTSInfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$EnterRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ExitRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$HeartData;
import com.zalveren.net.google.protoc.RoomInfoReqProto$InviteVoiceAccept;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ManagerOPT;
import com.zalveren.net.google.protoc.RoomInfoReqProto$MsgUserinfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomGag;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomSendMessage;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomSendMessage_v12;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomUserList;
import com.zalveren.net.google.protoc.RoomInfoReqProto$SendType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eEnterPhoneSysType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eEnterType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eResult;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eSendFromType;

/**
 * 发送消息封装类
 */
public class ProtoBufferBean {

    /**
     * 构建 ClientTSInfo 协议的事件 消息
     */
    public static RoomInfoReqProto$ClientTSInfo buildClientTSInfo(
            int userId, int rid, String userName, int type, String mImei,
            int mPlatForm, int mVersion, int mNetType, int sessionId, int time) {
        // Every argument is stored once; mImei is written to the address field and the rest go to
        // the fields their setters name.
        ClientTSInfoBuilder mClientTSBuilder = RoomInfoReqProto$ClientTSInfo
                .newBuilder();

        mClientTSBuilder.setUserId(userId);
        mClientTSBuilder.setRoomId(rid);

        mClientTSBuilder.setUserName(userName);
        mClientTSBuilder.setType(type);
        mClientTSBuilder.setAddress(mImei);

        mClientTSBuilder.setPlatform(mPlatForm);

        mClientTSBuilder.setVersion(mVersion);

        mClientTSBuilder.setNetType(mNetType);

        // sessionId and time are ints copied as given; unlike buildHeartData, nothing here reads
        // the clock.
        mClientTSBuilder.setSessionId(sessionId);

        mClientTSBuilder.setTime(time);

        return mClientTSBuilder.build();
    }

    /**
     * 构建EnterRoom协议的事件消息
     */
    public static RoomInfoReqProto$EnterRoom buildEnterRoom(int userId,
                                                            int roomId, String userName, String pwd,
                                                            RoomInfoReqProto$eResult result, RoomInfoReqProto$eEnterType enterType,
                                                            long sendTime, long recvTime,
                                                            RoomInfoReqProto$eEnterPhoneSysType PhoneSysType, int iRichLevel, int time) {
        EnterRoomBuilder mEnterRoomBuilder = RoomInfoReqProto$EnterRoom
                .newBuilder();
        // The enter type, password and result go in as given; none is checked here.
        mEnterRoomBuilder.setUserId(userId);
        mEnterRoomBuilder.setRoomId(roomId);
        mEnterRoomBuilder.setUserName(userName);
        mEnterRoomBuilder.setEnterType(enterType);
        mEnterRoomBuilder.setPassword(pwd);
        mEnterRoomBuilder.setResult(result);
        // sendTime and recvTime are stored as the start and end times; iRichLevel fills the device
        // field and time fills flag.
        mEnterRoomBuilder.setStartTime(sendTime);
        mEnterRoomBuilder.setEndTime(recvTime);
        mEnterRoomBuilder.setPhoneSysType(PhoneSysType);
        // The token comes from MyToken keyed by roomId + ""; room 1024, for example, uses the key
        // "1024".
        mEnterRoomBuilder.setToken(MyToken.instance().getMyToken(roomId + ""));
        mEnterRoomBuilder.setDevice(iRichLevel);
        mEnterRoomBuilder.setFlag(time);
        return mEnterRoomBuilder.build();
    }

    /**
     * 构建 ExitRoom 协议 事件 消息
     */
    public static RoomInfoReqProto$ExitRoom buildExitRoom(int userId, int roomId,
                                         RoomInfoReqProto$eResult result) {
        // Only user, room and result are set; the result is whatever the caller passes, not
        // derived here.
        ExitRoomBuilder mExitBuilder = RoomInfoReqProto$ExitRoom.newBuilder();
        mExitBuilder.setUserId(userId);
        mExitBuilder.setRoomId(roomId);
        mExitBuilder.setResult(result);
        return mExitBuilder.build();
    }




    /**
     * 构建 HeartData 协议的事件 消息
     */
    public static RoomInfoReqProto$HeartData buildHeartData() {
        // Takes no arguments: the only field is the current time.
        HeartDataBuilder mHeardBuilder = RoomInfoReqProto$HeartData
                .newBuilder();
        // currentTimeMillis returns a long; the cast keeps its low 32 bits, so the stored time
        // wraps about every 49.7 days and may be negative.
        mHeardBuilder.setTime((int) System.currentTimeMillis());
        return mHeardBuilder.build();
    }

    /**
     * 构建 InviteVoiceAccept 协议的事件 消息
     */
    public static RoomInfoReqProto$InviteVoiceAccept buildInviteVoice(int userId, int roomId,
                                                     String userName, String pwd, long lastSpeechTime,
                                                     long speechTimeLimit, int index, RoomInfoReqProto$eResult result) {
        InviteVoiceAcceptBuilder mInviteVoiceBuilder = RoomInfoReqProto$InviteVoiceAccept
                .newBuilder();
        mInviteVoiceBuilder.setRoomId(roomId);
        mInviteVoiceBuilder.setResult(result);

        return mInviteVoiceBuilder.build();
    }

    /**
     * 构建 ManagerOPT 协议的事件 消息
     */
    public static RoomInfoReqProto$ManagerOPT buildManagerOPT(int operater,
                                                              RoomInfoReqProto$eEnterType operaterModel, RoomInfoReqProto$SendType targetModel,
                                                              int targetId, int loveLevel, int baseLevel, RoomInfoReqProto$eResult result) {
        // Arguments map to fields in order: operater to user id, the two enum models to enter type
        // and send type, targetId to target id, loveLevel to count and baseLevel to flag, then the
        // result.
        ManagerOPTBuilder managerOptbuilder = RoomInfoReqProto$ManagerOPT
                .newBuilder();

        managerOptbuilder.setUserId(operater);
        managerOptbuilder.setEnterType(operaterModel);
        managerOptbuilder.setSendType(targetModel);
        managerOptbuilder.setTargetId(targetId);
        managerOptbuilder.setCount(loveLevel);
        managerOptbuilder.setFlag(baseLevel);
        managerOptbuilder.setResult(result);
        return managerOptbuilder.build();

    }

    /**
     * 构建 MsgUserinfo 协议的事件 消息
     */
    public static RoomInfoReqProto$MsgUserinfo buildMsgUserinfo(int uid, String username) {
        // Short form: only uid and username come from arguments; hat is fixed at 0 and the phone
        // system type at ANDROIDUSER, and no avatar, enter type or token is set.
        MsgUserinfoBuilder userinfo = RoomInfoReqProto$MsgUserinfo
                .newBuilder();
        userinfo.setUid(uid);
        userinfo.setUsername(username);
        userinfo.setHat(0);
        userinfo.setEnterPhoneSysType(RoomInfoReqProto$eEnterPhoneSysType.ANDROIDUSER);
        return userinfo.build();
    }

    /**
     * 构建MsgUserinfo
     */
    public static RoomInfoReqProto$MsgUserinfo buildMsgUserinfo(int uid, String username,
                                               String avatar, long timestamp, long level,
                                               int identification, int vip, int HatType) {
        // Long form: adds avatar, timestamp, level, a NOMAL enter type and a token from MyToken
        // keyed by uid + "" to the values of the short form, again with hat 0 and ANDROIDUSER.
        MsgUserinfoBuilder userinfo = RoomInfoReqProto$MsgUserinfo
                .newBuilder();
        userinfo.setUid(uid);
        userinfo.setUsername(username);
        userinfo.setAvatar(avatar);
        userinfo.setEnterType(RoomInfoReqProto$eEnterType.NOMAL);
        userinfo.setTimestamp(timestamp);
        userinfo.setLevel(level);
        userinfo.setHat(0);
        userinfo.setEnterPhoneSysType(RoomInfoReqProto$eEnterPhoneSysType.ANDROIDUSER);
        userinfo.setIdentification(vip);
        userinfo.setVip(HatType);
        userinfo.setToken(MyToken.instance().getMyToken(uid + ""));
        return userinfo.build();
    }


    /**
     * 构建 RoomGag 协议的事件 消息
     */
    public static RoomInfoReqProto$RoomGag buildRoomGag(int souceId,
                                                        int targetId, RoomInfoReqProto$eResult result) {
        RoomGagBuilder gagbuilder = RoomInfoReqProto$RoomGag.newBuilder();
        // souceId is stored as the user id and targetId as the target id, along with the caller's
        // result.
        gagbuilder.setUserId(souceId);
        gagbuilder.setTargetId(targetId);
        gagbuilder.setResult(result);
        return gagbuilder.build();
    }

    /**
     * 构建 RoomSendMessage
     */
    public static RoomInfoReqProto$RoomSendMessage buildRoomSendMessage(int type,
                                                       RoomInfoReqProto$SendType sendType, String content, int sendId, int receiverId) {
        RoomSendMessageBuilder roomSend = RoomInfoReqProto$RoomSendMessage
                .newBuilder();
        // Fields are filled by position rather than by name: type goes to room id, sendId to uid
        // and receiverId to times; sendType and content are copied as given.
        roomSend.setRoomId(type);
        roomSend.setSendType(sendType);
        roomSend.setContent(content);
        roomSend.setUid(sendId);
        roomSend.setTimes(receiverId);
        return roomSend.build();
    }

    /**
     * 构建 RoomSendMessage_V12
     */
    public static RoomInfoReqProto$RoomSendMessage_v12 buildRoomSendMessage_V12(int type,
                                                               RoomInfoReqProto$SendType sendType, String content, RoomInfoReqProto$MsgUserinfo userinfo,
                                                               RoomInfoReqProto$MsgUserinfo toUser, int flag, RoomInfoReqProto$eSendFromType eSendFromType) {
        // Sender and receiver are whole MsgUserinfo messages rather than ids; flag and the
        // send-from type are copied unchanged.
        RoomSendMessageV12Builder roomSend = RoomInfoReqProto$RoomSendMessage_v12
                .newBuilder();
        roomSend.setRoomId(type);
        roomSend.setSendType(sendType);
        roomSend.setContent(content);
        roomSend.setFromUser(userinfo);
        roomSend.setFlag(flag);
        // The receiver is optional: a null toUser skips its setter, so the built message has no
        // receiver set, while the sender is always set.
        if (toUser != null)
            roomSend.setToUser(toUser);
        roomSend.setSendFrom(eSendFromType);
        return roomSend.build();
    }

    /**
     * 构建 RoomUserList
     */
    public static RoomInfoReqProto$RoomUserList buildRoomUserList(int source, int target,
                                                 int getType, int num) {
        RoomUserListBuilder listBuilder = RoomInfoReqProto$RoomUserList
                .newBuilder();
        // Fields are filled by position: source becomes room id, target the page, getType the page
        // size and num the flag.
        listBuilder.setRoomId(source);
        listBuilder.setPage(target);
        listBuilder.setPageSize(getType);
        listBuilder.setFlag(num);
        return listBuilder.build();
    }

}
