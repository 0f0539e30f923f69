/*
 * Frames the room socket protocol in both directions. getSendHeader packs a two-byte message type
 * and a four-byte body length into a six-byte header, and byteMerger puts that header in front of
 * a body. receive takes a header the caller has already read from the stream and lets
 * RoomReceiveBean decode the type and length from it. It then reads exactly that many body bytes
 * from the same stream and parses them into the protobuf class for that type. Because the stream
 * is shared, receive consumes the whole body even when it does not parse it, so the next header
 * read starts on a header.
 */
package com.zalveren.live.net;

import com.zalveren.live.surface.dao.RoomReceiveBean;
import com.zalveren.live.util.Transformation;
import com.zalveren.net.google.protoc.RoomInfoReqProto;

import java.io.EOFException;
import java.io.InputStream;
import happy.util.LogUtil;

public class SocketHeadUtil {

    /**
     * socket 协议 包头组装
     *
     * @param type 长度是两个字节
     * @param len  长度是四个字节
     * @return 包头
     */
    public static byte[] getSendHeader(short type, int len) {
        // Bytes 0–1 hold the type and bytes 2–5 hold the length. Byte order is whatever
        // Transformation produces.
        byte[] send = new byte[6];

        // Only the first two bytes of the converted array are copied.
        byte[] send_type = Transformation.shortToByteArray(type);
        for (int i = 0; i < 2; i++) {
            send[i] = send_type[i];
        }
        // The length counts only the body, not these six header bytes. For type 2 with a 40-byte
        // body, the header says 40 and 46 bytes go on the wire.
        byte[] lengh = Transformation.intToBytes(len);
        for (int i = 2; i < 6; i++) {
            send[i] = lengh[i - 2];
        }
        return send;
    }

    /**
     * 接口返回之后的解析
     *
     * @param recemsg 包头数据
     * @param in      读取包体的输入流
     * @return 解析结果
     */
    public static RoomReceiveBean receive(byte[] recemsg, InputStream in) {
        // A new bean is made for every packet. obj stays unset when the type is unknown, the
        // length is out of range, or reading or parsing fails.
        RoomReceiveBean roomReceiveBean = new RoomReceiveBean();
        roomReceiveBean.setHeader(recemsg);
        // Only bodies of 1 to 1999 bytes are read. A larger body is skipped on in, obj is not
        // set, and the caller gets a bean that holds only the header.
        if (roomReceiveBean.length > 0
                && roomReceiveBean.length < 2000) {
            try {
                // The buffer is sized exactly to the header's length, so no bytes of the next
                // packet are read into it.
                byte[] body = new byte[roomReceiveBean.length];
                int ret = 0;
                int totalret = 0;
                // 读body
                while (totalret < roomReceiveBean.length && totalret >= 0) {
                    // A single read can return fewer bytes than asked, so each pass asks only for
                    // the remainder at offset totalret. With a length of 100, a first read of 60
                    // leads to a second request for 40.
                    ret = in.read(body, totalret, roomReceiveBean.length
                            - totalret);
                    // A negative return means the stream ended mid-body. The EOFException is
                    // caught below, so the caller still gets a bean without obj.
                    if (ret < 0) {
                        throw new EOFException();
                    }
                    totalret += ret;
                }
                // By the time the type is dispatched, the body has been fully read. An unknown
                // type falls to default with obj unset and the stream still lined up on the next
                // header.
                switch (roomReceiveBean.type) {
                    case 22: {
                        // 邀请被拒绝
                        RoomInfoReqProto.CloseInviteVoice message = RoomInfoReqProto.CloseInviteVoice.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 57: {
                        // 打赏
                        RoomInfoReqProto.RewardMessage message = RoomInfoReqProto.RewardMessage.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 39: {
                        // 房间禁言
                        RoomInfoReqProto.RoomGag message = RoomInfoReqProto.RoomGag.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 71: {
                        RoomInfoReqProto.WebSendMessage_v12 message = RoomInfoReqProto.WebSendMessage_v12.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    // Types 17, 18, 19 and 24 parse the same classes the client sends as types 2,
                    // 3, 4 and 9.
                    case 17: {
                        RoomInfoReqProto.EnterRoom message = RoomInfoReqProto.EnterRoom.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 18: {
                        RoomInfoReqProto.ExitRoom message = RoomInfoReqProto.ExitRoom.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 19: {
                        RoomInfoReqProto.RoomUserList message = RoomInfoReqProto.RoomUserList.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 20: {
                        RoomInfoReqProto.InviteVoice message = RoomInfoReqProto.InviteVoice.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 21: {
                        RoomInfoReqProto.InviteVoiceAccept message = RoomInfoReqProto.InviteVoiceAccept.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 24: {
                        RoomInfoReqProto.HeartData message = RoomInfoReqProto.HeartData.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 49: {
                        // 踢出房间
                        RoomInfoReqProto.Kick message = RoomInfoReqProto.Kick.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 51: {
                        RoomInfoReqProto.DroppedAnchor droppedAnchor = RoomInfoReqProto.DroppedAnchor.parseFrom(body);
                        roomReceiveBean.obj = droppedAnchor;
                    }
                    break;
                    case 53: {
                        RoomInfoReqProto.ManagerOPT message = RoomInfoReqProto.ManagerOPT.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 69: {
                        // room msg
                        RoomInfoReqProto.RoomSendMessage_v12 message = RoomInfoReqProto.RoomSendMessage_v12.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 73: {
                        RoomInfoReqProto.ClientTSInfo message = RoomInfoReqProto.ClientTSInfo.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    case 35: {
                        RoomInfoReqProto.ConnectedUserList message = RoomInfoReqProto.ConnectedUserList.parseFrom(body);
                        roomReceiveBean.obj = message;
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Read and parse failures are only logged. The bean is still returned with its
                // header set.
                LogUtil.logException(e);
            }
        } else {
            LogUtil.error("SocketHeadUtil", "RoomReceiveBean receive roomReceiveBean.length >= 2000");
            LogUtil.error("SocketHeadUtil", "roomReceiveBean.length = " + roomReceiveBean.length);
            if (roomReceiveBean.length > 0) {
                try {
                    long left = roomReceiveBean.length;
                    while (left > 0) {
                        // For example, a 3000-byte body is discarded in as many skip calls as
                        // needed until left reaches 0.
                        long n = in.skip(left);
                        if (n <= 0) {
                            // skip may return 0 without being at the end of the stream. Reading
                            // one byte tells the two cases apart: -1 stops the loop, and any other
                            // value counts as one byte skipped.
                            if (in.read() < 0) {
                                break;
                            }
                            n = 1;
                        }
                        left -= n;
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }
        return roomReceiveBean;
    }

    /**
     * Returns a new array with byte_1 followed by byte_2, so a 6-byte header and a 40-byte body
     * give 46 bytes. Neither input is changed.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
}
