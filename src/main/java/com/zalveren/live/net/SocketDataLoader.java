/*
 * Builds the outgoing frames for the room socket. Each static method asks ProtoBufferBean for one
 * protobuf message and reads its serialized size. It then gets a six-byte header from
 * SocketHeadUtil holding a fixed message type and that size, and appends the body to it. The
 * methods share no state and can be called in any order. Several reply types that
 * SocketHeadUtil.receive parses carry the same message classes as these requests.
 */
package com.zalveren.live.net;

import com.zalveren.live.surface.dao.ProtoBufferBean;
import com.zalveren.net.google.protoc.RoomInfoReqProto;

/**
 * 有关房间socket 连接的相关接口
 */
public class SocketDataLoader {


    /**
     * Frame type 2. The result is fixed to ENTER_SUBMIT and the phone system type to ANDROIDUSER,
     * so only the arguments vary between calls. For a 40-byte body the returned array is 6 + 40 =
     * 46 bytes.
     */
    public static byte[] EnterRoom(int roomid, int uid, String username, String avatar,
                                   RoomInfoReqProto.eEnterType eType, long crystal, long level) {

        // This is the two-byte type written first in the header; the reading side uses it to
        // choose how to parse the body.
        short type = 2;
        RoomInfoReqProto.eResult eresult = RoomInfoReqProto.eResult.ENTER_SUBMIT;

        RoomInfoReqProto.EnterRoom er = ProtoBufferBean.buildEnterRoom(roomid, uid, username,
                avatar, eresult, eType, crystal, level, RoomInfoReqProto.eEnterPhoneSysType.ANDROIDUSER);
        // The header carries this size, so it must match the length of toByteArray below. Both
        // come from the same immutable protobuf message, so they agree.
        int lengh = er.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = er.toByteArray();
        // The header goes first and the body follows, which is the layout receive expects when it
        // reads a header and then exactly length more bytes.
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * Frame type 3. Like EnterRoom, it sends ENTER_SUBMIT as the result code.
     */
    public static byte[] ExitRoom(int roomid, int uid) {
        short type = 3;
        RoomInfoReqProto.eResult eresult = RoomInfoReqProto.eResult.ENTER_SUBMIT;
        RoomInfoReqProto.ExitRoom exitroom = ProtoBufferBean.buildExitRoom(roomid, uid,
                eresult);
        int lengh = exitroom.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = exitroom.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }


    /**
     * Frame type 8 is a plain chat message that names sender and receiver only by uid.
     */
    public static byte[] SendMessage(int roomid,
                                     RoomInfoReqProto.SendType sendType, String content, int fromuid, int touid) {
        short type = 8;
        RoomInfoReqProto.RoomSendMessage message = ProtoBufferBean.buildRoomSendMessage(roomid,
                sendType, content, fromuid, touid);
        int lengh = message.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = message.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * Frame type 68 carries full MsgUserinfo objects for both sides plus a displaytype. Incoming
     * room messages of this class arrive as type 69.
     */
    public static byte[] SendMessage_V12(int roomid,
                                         RoomInfoReqProto.SendType sendType, String content,
                                         RoomInfoReqProto.MsgUserinfo fromuser,
                                         RoomInfoReqProto.MsgUserinfo touser, int displaytype) {
        short type = 68;
        RoomInfoReqProto.RoomSendMessage_v12 message = ProtoBufferBean
                .buildRoomSendMessage_V12(roomid, sendType, content,
                        fromuser, touser, displaytype);
        int lengh = message.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = message.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * Frame type 9, whose body comes from buildHeartData with no arguments. Incoming HeartData is
     * parsed under type 24.
     */
    public static byte[] SendHeart() {
        short type = 9;
        RoomInfoReqProto.HeartData hd = ProtoBufferBean.buildHeartData();
        int lengh = hd.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = hd.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * @param roomid  roomid
     * @param uid     禁言对象uid
     * @param eresult ROOM_GAG ROOM_UNGAG
     */
    public static byte[] RoomUserGag(int roomid, int uid, RoomInfoReqProto.eResult eresult) {
        // Frame type 36. The caller's eresult decides between gagging and ungagging the uid.
        // Incoming RoomGag is parsed under type 39.
        short type = 36;
        RoomInfoReqProto.RoomGag rgag = ProtoBufferBean.buildRoomGag(roomid, uid, eresult);
        int lengh = rgag.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = rgag.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * @param accepteduid
     * @param roomid    roomid
     * @param username
     * @param avater
     * @param crystal
     * @param level
     * @param inviteuid
     * @param eresult
     */
    public static byte[] RoomInviteVoice(int accepteduid, int roomid, String username, String avater, long crystal, long level, int inviteuid, RoomInfoReqProto.eResult eresult) {
        short type = 36;
        // The body is an InviteVoiceAccept that carries both the accepted uid and the inviting uid
        // along with the accepted user's profile fields.
        RoomInfoReqProto.InviteVoiceAccept rgag = ProtoBufferBean.buildInviteVoice(accepteduid, roomid, username, avater, crystal, level, inviteuid, eresult);
        int lengh = rgag.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = rgag.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    /**
     * Frame type 4, a paged user list request. npos and num are passed unchanged to the builder,
     * and the reply is parsed as RoomUserList under type 19.
     */
    public static byte[] getRoomUserList(int roomid, int user_cnt, int npos,
                                         int num) {
        short type = 4;
        RoomInfoReqProto.RoomUserList userlist = ProtoBufferBean.buildRoomUserList(roomid,
                user_cnt, npos, num);
        int lengh = userlist.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = userlist.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

    public static byte[] getManagerOPT(int roomid, RoomInfoReqProto.eEnterType usertype,
                                       RoomInfoReqProto.SendType sendtype, int fromuid, int touid, int opttype,
                                       RoomInfoReqProto.eResult code) {
        // Frame type 52. The reply parsed in receive as ManagerOPT comes under type 53.
        short type = 52;
        RoomInfoReqProto.ManagerOPT manager = ProtoBufferBean.buildManagerOPT(roomid,
                usertype, sendtype, fromuid, touid, opttype,
                code);
        int lengh = manager.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = manager.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }


    /**
     * @param roomid
     * @param userid
     * @param rsip        rs连接ip
     * @param rsport      rs连接port
     * @param vsip        vs连接ip
     * @param vsport      vs连接port
     * @param tsdelay     ts延迟时间(毫秒)
     * @param tsuplost    上行丢包率(百分比%)
     * @param tsdownlost  下行丢包率(百分比)
     * @param touid
     * @return 加上包头的数据
     * @description 视频流参数上报直播脚本
     */

    public static byte[] getClientTSInfo(int roomid, int userid, String rsip,
                                         int rsport, String vsip, int vsport, int tsdelay,
                                         int tsuplost, int tsdownlost, int touid) {
        // Frame type 72 reports stream statistics. Incoming ClientTSInfo is parsed under type 73.
        short type = 72;
        RoomInfoReqProto.ClientTSInfo manager = ProtoBufferBean.buildClientTSInfo(roomid, userid,
                rsip, rsport, vsip, vsport, tsdelay, tsuplost, tsdownlost,
                touid);
        int lengh = manager.getSerializedSize();
        byte[] s = SocketHeadUtil.getSendHeader(type, lengh);
        byte[] sendbody = manager.toByteArray();
        byte[] send = SocketHeadUtil.byteMerger(s, sendbody);
        return send;
    }

}
