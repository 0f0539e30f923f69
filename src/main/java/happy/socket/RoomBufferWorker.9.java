package happy.socket;

import android.text.TextUtils;
import android.util.Base64;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.ForbiddenUser;
import happy.entity.GuardBeanSocket;
import happy.entity.GuardSuccessInfo;
import happy.entity.KickUser;
import happy.entity.MicUserInfo;
import happy.entity.RoomInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SVGInfo;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.DataEvent;
import happy.event.ValueEvent;
import happy.util.CommonUtil;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.ZlibCodec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RoomBufferWorker {
    private static final String TAG;
    private Timer timer;
    public UserInfo userInfo = new UserInfo();
    public UserInfo anchorUserInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();
    private int packetSequence = 0;
    public final Object lock = new Object();
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<>());

    private boolean handleForbiddenResult(PacketBuffer packetBuffer, boolean isForbidden) {
        Packets.TextMessage errMsg = new Packets.TextMessage();
        errMsg.parse(packetBuffer.data, Packets.PacketHeader.blockSize, Packets.TextMessage.blockSize);
        int textOffset = Packets.PacketHeader.blockSize + Packets.TextMessage.blockSize;
        String errStr;
        if (errMsg.textLength > 100000 || errMsg.textLength <= 0
                || errMsg.textLength > packetBuffer.data.length - textOffset) {
            return true;
        } else {
            byte[] strMsg = new byte[errMsg.textLength + 1];
            System.arraycopy(packetBuffer.data, textOffset, strMsg, 0, errMsg.textLength);
            try {
                errStr = new String(strMsg, StandardCharsets.UTF_8);
                errStr = CommonUtil.cutAtNull(errStr);
                LogUtil.debug(TAG, "禁言json====" + errStr);
                if (!TextUtils.isEmpty(errStr)) {
                    JSONObject jsonObject = new JSONObject(errStr);
                    String nRes = jsonObject.getString("nRes");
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
                        String self2 = AppStatus.mContext.getString(hintId, toName, self);
                        ChatContentReceived chatMsg = new ChatContentReceived()
                                .setActionType(4628)
                                .setContent(self2)
                                .setGift(false)
                                .build();
                        postChatContent(chatMsg);
                    } else {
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
        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildKickPacket(983092, clearUserId, pwd);
        }
        int packageLength = Packets.PacketHeader.blockSize + Packets.MicActionPacket.blockSize;
        byte[] request = new byte[packageLength];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = sub == 0 ? -2147483019 : 135274837;
        txbuf.timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.length = packageLength;

        Packets.MicActionPacket buffer = new Packets.MicActionPacket();
        String strUseId = String.valueOf(clearUserId);
        byte[] idBytes = strUseId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(idBytes, 0, buffer.userId, 0, idBytes.length);
        byte[] pwds = Base64.decode(pwd, Base64.NO_WRAP);
        System.arraycopy(pwds, 0, buffer.password, 0, pwds.length);
        buffer.flag = 5;
        System.arraycopy(txbuf.serialize(), 0, request, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(buffer.serialize(), 0, request, Packets.PacketHeader.blockSize, Packets.MicActionPacket.blockSize);
        return request;
    }

    private byte[] buildPrivateMessagePacket(int userId, String msg, String clearLevel) {
        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildKickPacket(983093, userId, clearLevel);
        }

        byte[] buf;
        int lmlHSLen = Packets.ChatMessagePacket.blockSize + Packets.PacketHeader.blockSize;
        buf = new byte[lmlHSLen];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 4160;
        txbuf.timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.length = lmlHSLen;

        Packets.ChatMessagePacket cp = new Packets.ChatMessagePacket();
        cp.fromUserId = UserInformation.getInstance().getUserId();
        cp.toUserId = userId;

        try {
            byte[] ubuf = Base64.encode(msg.getBytes(), Base64.NO_WRAP);
            System.arraycopy(ubuf, 0, cp.message, 0, ubuf.length);
            ubuf = Base64.encode(clearLevel.getBytes(), Base64.NO_WRAP);
            System.arraycopy(ubuf, 0, cp.extra, 0, ubuf.length);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }

        cp.flag = 0x5;
        System.arraycopy(txbuf.serialize(), 0, buf, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(cp.serialize(), 0, buf, Packets.PacketHeader.blockSize, Packets.ChatMessagePacket.blockSize);
        return buf;
    }

    private void showKickMessage(KickUser ku) {

        LogUtil.debug(TAG, "kickUser ==" + ku);
        if (ku.toUserId == UserInformation.getInstance().getUserId()) {
            LogUtil.debug(TAG, "");
            StringBuilder kickBuilder = new StringBuilder();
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

    public void handleEnterResult(int nRes, String strRes) {
        if (nRes == 2) {
            showMessageRes(R.string.enter_room_fail);
        } else {
            showMessage(strRes);
        }
        EventBus.d().b(new ValueEvent(1634));
    }

    public byte[] buildIntPairPacket(int idx, int type) {
        Calendar calendar = Calendar.getInstance();
        Packets.PacketHeader packetHeader = new Packets.PacketHeader();
        Packets.IntPairPacket packet = new Packets.IntPairPacket();
        byte[] buf = new byte[Packets.PacketHeader.blockSize + Packets.IntPairPacket.blockSize];
        packetHeader.length = (Packets.PacketHeader.blockSize + Packets.IntPairPacket.blockSize);
        packetHeader.command = 34669159;
        packetHeader.timestamp = (int) (calendar.getTimeInMillis() / 1000);
        packetHeader.sequence = 1;

        packet.index = idx;
        packet.type = type;

        System.arraycopy(packetHeader.serialize(), 0, buf, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(packet.serialize(), 0, buf, Packets.PacketHeader.blockSize, Packets.IntPairPacket.blockSize);
        return buf;
    }

    public void onUserEnter(UserInfo userInfo) {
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
        if (userInfo != anchorUserInfo) {
            if (showUserLevelEffect(userInfo)) {
                return;
            }
            if (userInfo.getSependLevel() >= AppStatus.showLevel) {
                UserEffect effect = new UserEffect(4, 100);
                RoomUserSimpleInfo simpleInfo = new RoomUserSimpleInfo(userInfo, effect);
                EventBus.d().b(new DataEvent(5, simpleInfo));
            }
        }
    }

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
            if (!isSelf && (effect.itemType == 4 ||
                    effect.itemType == 5 || effect.itemType == 7)) {
                if (effect.itemType == 7) {

                    SVGInfo svgInfo = new SVGInfo(userInfo, effect);
                    EventBus.d().b(new DataEvent(10, svgInfo));
                    return;
                }
                RoomUserSimpleInfo simpleInfo = new RoomUserSimpleInfo(userInfo, effect);
                if (effect.itemType == 4 && effect.itemIdX > 0 && (effect.itemIdX < 6 || effect.itemIdX == 100)) {
                    EventBus.d().b(new DataEvent(5, simpleInfo));
                    return;
                }
                ValueEvent valueEvent = new ValueEvent(1332, effect.index + 100000, simpleInfo.headurl, simpleInfo.nickname, simpleInfo.uid);
                EventBus.d().b(valueEvent);
                return;
            }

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

    private byte[] buildRoomUserPacket(int type, String gender, String nickname, String level) {
        int nMaxLmlHSLen = Packets.PacketHeader.blockSize + Packets.RoomUserPacket.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 35754617;
        txbuf.timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.length = nMaxLmlHSLen;

        Packets.RoomUserPacket tPeerUserIfo = new Packets.RoomUserPacket();
        tPeerUserIfo.roomId = AVConfig.m_nRoomID;
        tPeerUserIfo.peerId = AVConfig.peerid;
        tPeerUserIfo.infoType = type;
        tPeerUserIfo.infoValue = Integer.valueOf(gender);
        tPeerUserIfo.photo = userInfo.getM_sUserPhoto().getBytes();
        tPeerUserIfo.infoData = level.getBytes();
        tPeerUserIfo.senderName = Base64.encode(AVConfig.NikeName.getBytes(), Base64.NO_WRAP);
        tPeerUserIfo.nickname = Base64.encode(nickname.getBytes(), Base64.NO_WRAP);

        System.arraycopy(txbuf.serialize(), 0, request, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(tPeerUserIfo.serialize(), 0, request, Packets.PacketHeader.blockSize, Packets.RoomUserPacket.blockSize);
        return request;
    }

    private byte[] buildUserPhotoPacket(Packets.RoomUserPacket tPeerUserIfo) {
        int nMaxLmlHSLen = Packets.PacketHeader.blockSize + Packets.RoomUserPacket.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 35754633;
        txbuf.timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        txbuf.length = nMaxLmlHSLen;

        tPeerUserIfo.infoType = AVConfig.peerid;
        tPeerUserIfo.infoValue = AVConfig.m_nRoomID;
        tPeerUserIfo.infoData = userInfo.getM_sUserPhoto().getBytes();

        System.arraycopy(txbuf.serialize(), 0, request, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(tPeerUserIfo.serialize(), 0, request, Packets.PacketHeader.blockSize, Packets.RoomUserPacket.blockSize);
        return request;
    }

    public byte[] buildRedEnvelopePacket(int nCash, long nCount) {
        Calendar calendar = Calendar.getInstance();
        int nMaxLmlHSLen = Packets.PacketHeader.blockSize + Packets.RedEnvelopePacket.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 34669200;
        txbuf.timestamp = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.length = nMaxLmlHSLen;
        txbuf.sequence = packetSequence++;
        Packets.RedEnvelopePacket packet = new Packets.RedEnvelopePacket();
        packet.userId = userInfo.getIntID();
        if (!EmptyUtils.isEmpty(userInfo.GetName())) {
            packet.userName = Base64.encode(userInfo.GetName().getBytes(), Base64.NO_WRAP);
        }
        if (!EmptyUtils.isEmpty(userInfo.getM_sUserPhoto())) {
            packet.userPhoto = Base64.encode(userInfo.getM_sUserPhoto().getBytes(), Base64.NO_WRAP);
        }

        packet.anchorId = AVConfig.peerid;
        packet.totalCash = nCash;
        packet.amount = 1;
        packet.type = 1;
        packet.index = nCount;
        packet.tip = Base64.encode(AppStatus.mContext.getString(R.string.red_tip).getBytes(),
                Base64.NO_WRAP);
        System.arraycopy(txbuf.serialize(), 0, request, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(packet.serialize(), 0, request, Packets.PacketHeader.blockSize, Packets.RedEnvelopePacket
                .blockSize);
        return request;
    }

    public byte[] buildGrabRedEnvelopePacket(long nIndex, int nGrabCash) {
        LogUtil.debug(TAG, "nIndex: " + nIndex + "， nGrabCash：" + nGrabCash);
        Calendar calendar = Calendar.getInstance();
        int nMaxLmlHSLen = Packets.PacketHeader.blockSize + Packets.RedEnvelopePacket.blockSize;
        byte[] request = new byte[nMaxLmlHSLen];
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 34669204;
        txbuf.timestamp = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.length = nMaxLmlHSLen;
        txbuf.sequence = packetSequence++;

        Packets.GrabRedEnvelopePacket packet = new Packets.GrabRedEnvelopePacket();
        packet.userId = userInfo.getIntID();
        if (!EmptyUtils.isEmpty(userInfo.GetName())) {
            packet.userName = Base64.encode(userInfo.GetName().getBytes(), Base64.NO_WRAP);
        }
        if (!EmptyUtils.isEmpty(userInfo.getM_sUserPhoto())) {
            packet.userPhoto = Base64.encode(userInfo.getM_sUserPhoto().getBytes(), Base64.NO_WRAP);
        }
        packet.anchorId = AVConfig.peerid;
        packet.index = nIndex;
        packet.type = 2;
        packet.amount = nGrabCash;
        packet.tip = Base64.encode("".getBytes(), Base64.NO_WRAP);
        System.arraycopy(txbuf.serialize(), 0, request, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(packet.serialize(), 0, request, Packets.PacketHeader.blockSize, Packets.RedEnvelopePacket
                .blockSize);
        return request;
    }

    public byte[] buildCompressedPacket(int subId, int subSubId, int roomId, byte[] msg) {
        byte[] zipMsg = ZlibCodec.compress(msg);

        if (AVConfig.isVoiceRoom) {
            RoomPacketHandler packetHandler = RoomPacketHandler.getInstance();
            return packetHandler.buildDrawGiftPacket(subId, subSubId, roomId, zipMsg, msg.length);
        }

        Calendar calendar = Calendar.getInstance();
        int nMaxLmlHSLen = Packets.PacketHeader.blockSize + Packets.CompressedPacket.blockSize + zipMsg.length;
        Packets.PacketHeader txbuf = new Packets.PacketHeader();
        txbuf.command = 34669206;
        txbuf.timestamp = (int) (calendar.getTimeInMillis() / 1000);
        txbuf.length = nMaxLmlHSLen;
        txbuf.sequence = packetSequence++;

        Packets.CompressedPacket packet = new Packets.CompressedPacket();
        packet.status = 0;
        packet.subId = subId;
        packet.subSubId = subSubId;
        packet.roomId = roomId;
        packet.reserved = 0;
        packet.compressFlag = 1;
        packet.rawLength = msg.length;

        byte[] data = new byte[nMaxLmlHSLen];
        System.arraycopy(txbuf.serialize(), 0, data, 0, Packets.PacketHeader.blockSize);
        System.arraycopy(packet.serialize(zipMsg), 0, data, Packets.PacketHeader.blockSize, Packets.CompressedPacket.blockSize + zipMsg.length);
        return data;
    }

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
