package happy.socket;
import android.util.Base64;
import android.util.Log;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.FloatBean;
import happy.entity.KickUser;
import happy.entity.MicUserInfo;
import happy.entity.RedInfo;
import happy.entity.RoomInfo;
import happy.entity.SVGAConfigInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.BroadcastEvent;
import happy.event.ChatEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.PayloadEvent;
import happy.event.SimpleEvent2;
import happy.event.ValueEvent;
import happy.util.BaseConfigNew;
import happy.util.Utility;
import happy.util.CommonUtil;
import happy.util.EmptyUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import protocol.DataPacket;
import protocol.GrabRedEnvelopePacket;
import happy.socket.LargeRecordBase;
import protocol.MicPacket;
import protocol.MicReplyBody;
import protocol.PacketHeader;
import protocol.PacketHeader2;
import protocol.RoomUserPacket;
import happy.socket.TwoBlobRecord;

/**
 * Turns room events into outgoing packet bytes and parses incoming packets into bus events. Most
 * incoming handlers act only on packets whose ids match AVConfig.peerid.
 */
public class RoomBufferWorker {
    private static final String TAG = RoomBufferWorker.class.getSimpleName();
    private TimerTask timerTask;
    private Timer timer;
    public UserInfo userInfo = new UserInfo();
    public UserInfo anchorUserInfo = new UserInfo();
    public RoomInfo roomInfo = new RoomInfo();
    private int packetSequence = 0;
    public final Object lock = new Object();
    private boolean active = true;
    /**
     * Synchronized so single calls from several threads do not corrupt the list.
     */
    public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList());

    private void receiveKickUser(PacketBuffer paramPacketBuffer, int paramInt) {
        happy.util.LogUtil.d(TAG, "踢出房间 receiveKickUser type: " + paramInt);
        // Only packets of exactly header plus one MicPacket are parsed; any other size is dropped
        // without a log.
        if (paramPacketBuffer.getCapacity() != MicPacket.blockSize + PacketHeader.blockSize) {
            return;
        }
        MicPacket localMicPacket = new MicPacket();
        localMicPacket.parse(paramPacketBuffer.data, PacketHeader.blockSize);
        try {
            happy.util.LogUtil.d(TAG, "踢出房间 AVMULTIKickRoomUser.nRet: " + localMicPacket.ret);
            happy.util.LogUtil.d(TAG, "踢出房间 AVMULTIKickRoomUser: " + localMicPacket.toString());
            KickUser kickUser;
            // ret 1 means the kick failed and only a failure message is shown; every other ret is
            // handled as a kick.
            if (localMicPacket.ret == 1) {
                showMessageRes(R.string.kick_one_fail);
            } else {
                kickUser = new KickUser();
                Object localObject = new String(localMicPacket.userId).trim();
                // A user id or admin id that is not numeric throws NumberFormatException, which
                // the catch logs, and no kick message is shown.
                kickUser.toUserId = Integer.valueOf((String) localObject);
                localObject = CommonUtil.bytesToString(localMicPacket.reason).trim();
                kickUser.reason = new String(Base64.decode(((String) localObject).getBytes(), Base64.NO_WRAP));
                // Only a plain kick (type 0) carries a time; for a blacklist kick the time on
                // KickUser is left unset.
                if (paramInt == 0) {
                    kickUser.time = localMicPacket.time;
                }
                // paramInt picks the kick type: 0 kicks, 1 kicks and blacklists. Any other value
                // throws out of bounds and ends in the catch below, so no kick message is shown.
                kickUser.type = new String[]{"踢出房间", "踢出房间并拉黑"}[paramInt];
                String str = Utility.bytesToStringWithCharset(localMicPacket.adminId, "UTF-8");
                kickUser.fromUserId = Integer.valueOf(str);
                happy.util.LogUtil.d(TAG, "kickUser: " + kickUser.toString());
                localObject = CommonUtil.bytesToString(localMicPacket.adminName);
                happy.util.LogUtil.d(TAG, "fromUserName: " + (String) localObject);
                kickUser.fromUserName = new String(Base64.decode(((String) localObject).getBytes(), Base64.NO_WRAP));
                localObject = CommonUtil.bytesToString(localMicPacket.reserver);
                happy.util.LogUtil.d(TAG, "toUserName: " + (String) localObject);
                kickUser.toUserName = new String(Base64.decode(((String) localObject).getBytes(), Base64.NO_WRAP));
                showKickMessage(kickUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            happy.util.LogUtil.d(TAG, e.toString());
        }
    }

    public void receiveRedBagInfo(PacketBuffer paramPacketBuffer) {
        if (paramPacketBuffer.getCapacity() != PacketHeader.blockSize + GrabRedEnvelopePacket.blockSize) {
            return;
        }
        GrabRedEnvelopePacket localGrabRedEnvelopePacket = new GrabRedEnvelopePacket();
        try {
            localGrabRedEnvelopePacket.parse(paramPacketBuffer.data, PacketHeader.blockSize);
            happy.util.LogUtil.d(TAG, "receivRedBagInfo: " + localGrabRedEnvelopePacket);
            // Grab results meant for another anchor are ignored; only the one whose zbUserIdx is
            // the local peer id gets through.
            if (localGrabRedEnvelopePacket.zbUserIdx != AVConfig.peerid) {
                return;
            }
            RedInfo localRedInfo = new RedInfo();
            localRedInfo.nSendUserIdx = localGrabRedEnvelopePacket.sendUserIdx;
            // Sender names arrive Base64-encoded without line breaks; bad Base64 throws and ends
            // in the catch, so nothing is posted.
            String str = new String(Base64.decode(CommonUtil.bytesToString(localGrabRedEnvelopePacket.sendUserName), Base64.NO_WRAP));
            localRedInfo.sSendUserName = str;
            localRedInfo.nCash = localGrabRedEnvelopePacket.cash;
            localRedInfo.nIndex = localGrabRedEnvelopePacket.index;
            EventBus.getDefault().b(new ValueEvent(34669203, new Object[]{localRedInfo}));
            return;
        } catch (Exception e) {
            happy.util.LogUtil.e("返回包解包错误===>" + e.getMessage());
        }
    }

    private byte[] buildPeerIdPacket() {
        int i = PacketHeader.blockSize + TwoBlobRecord.blockSize;
        byte[] arrayOfByte = new byte[i];
        PacketHeader localPacketHeader = new PacketHeader();
        localPacketHeader.commandId = 8467;
        // Seconds since the epoch cut down to an int.
        localPacketHeader.time = ((int) (Calendar.getInstance().getTimeInMillis() / 1000L));
        localPacketHeader.messageLength = i;
        TwoBlobRecord localTwoBlobRecord = new TwoBlobRecord();
        try {
            // The peer id is written as decimal text in GB2312. An id longer than nameA makes the
            // copy throw, and the catch leaves the record empty.
            byte[] arrayOfByte1 = (AVConfig.peerid + "").getBytes("GB2312");
            System.arraycopy(arrayOfByte1, 0, localTwoBlobRecord.nameA, 0, arrayOfByte1.length);
        } catch (Exception e) {
            // the record stays empty if the id cannot be encoded
        }
        System.arraycopy(localPacketHeader.serialize(), 0, arrayOfByte, 0, PacketHeader.blockSize);
        System.arraycopy(localTwoBlobRecord.serialize(), 0, arrayOfByte, PacketHeader.blockSize, TwoBlobRecord.blockSize);
        return arrayOfByte;
    }

    private void dispatchPeerEvent(PacketBuffer paramPacketBuffer, int paramInt) {
        LargeRecordBase localLargeRecordBase = new LargeRecordBase();
        localLargeRecordBase.parse(paramPacketBuffer.data, PacketHeader.blockSize);
        // Either field matching the local peer id is enough. Command codes other than the two
        // below are ignored even when the id matches.
        if ((localLargeRecordBase.kind == AVConfig.peerid) || (localLargeRecordBase.flagX == AVConfig.peerid)) {
            if (paramInt == 35754752) {
                EventBus.getDefault().b(new PayloadEvent(1626, localLargeRecordBase));
            } else if (paramInt == 35754754) {
                EventBus.getDefault().b(new PayloadEvent(1627, localLargeRecordBase));
            }
        }
    }

    private void handleGifEvent(JSONObject paramJSONObject) {
        int k = paramJSONObject.optInt("GIF");
        int j = paramJSONObject.optInt("nTime");
        // optInt gives 0 for a missing or non-numeric key, so both fields must be present and
        // positive. nTime is only checked and not forwarded.
        if ((k > 0) && (j > 0)) {
            EventBus.getDefault().b(new BroadcastEvent(1537, Integer.valueOf(k)));
        }
    }

    private void handleGuardBuyResult(PacketBuffer paramPacketBuffer) {
        int i = decodePacket(paramPacketBuffer).words[0];
        String message;
        switch (i) {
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
                // Code -2 (not enough coins) also sends event 8195 before the message; every code
                // not listed, positive ones included, shows the generic failure text.
                EventBus.getDefault().b(new SimpleEvent2(8195));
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

    private byte[] buildRedBagPacket(String paramString) {
        happy.util.LogUtil.e(TAG, "发送红包的 json" + paramString);
        PacketHeader localPacketHeader = buildPacketHeader(34669320);
        DataPacket localDataPacket = new DataPacket();
        return buildTextPacket(localPacketHeader, localDataPacket, paramString);
    }

    private byte[] buildVideoStickerPacket(JSONObject paramString) {
        PacketHeader localPacketHeader = buildPacketHeader(34669330);
        String str = paramString.toString();
        happy.util.LogUtil.e(TAG, "VideoSticker 发送贴纸" + str);
        DataPacket localDataPacket = new DataPacket();
        return buildTextPacket(localPacketHeader, localDataPacket, str);
    }

    private byte[] buildGrabRedBagPacket(int paramInt1, int paramInt2, String paramString) {
        String str = paramString;
        // A null tip is sent as an empty string so the Base64 encoding below always has input.
        if (paramString == null) {
            str = "";
        }
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the JSONException is only printed and the packet is still built from
        // whatever fields were added.
        try {
            jsonObject.put("nIndex", String.valueOf(paramInt1));
            jsonObject.put("nType", String.valueOf(paramInt2));
            // All numeric fields are sent as strings, and text fields are Base64 of the
            // default-charset bytes without line breaks.
            jsonObject.put("nTip", Base64.encodeToString(str.getBytes(), Base64.NO_WRAP));
            UserInformation localUserInformation = UserInformation.getInstance();
            jsonObject.put("nUserName", Base64.encodeToString(localUserInformation.getNickName().getBytes(), Base64.NO_WRAP));
            jsonObject.put("nUserIdx", String.valueOf(localUserInformation.getUserId()));
            jsonObject.put("nUeadurl", localUserInformation.getHeadImage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        happy.util.LogUtil.e(TAG, "红包 发送抢红包" + jsonObject);
        PacketHeader localPacketHeader = buildPacketHeader(34669328);
        return buildTextPacket(localPacketHeader, new DataPacket(), jsonObject.toString());
    }

    private void receiveRoomStatus(PacketBuffer paramPacketBuffer, int paramInt) {
        RoomUserPacket packet = new RoomUserPacket();
        packet.parse(paramPacketBuffer.data, PacketHeader.blockSize);
        if (paramInt == 35754617) {
            // For this status command the event goes out whenever the packet is about the local
            // peer. If the local peer is only the room owner, it goes out just for result codes
            // -6, -5, -3, -2 and -1; every other packet is dropped.
            if (packet.userId != AVConfig.peerid) {
                if (packet.ownerId != AVConfig.peerid) {
                    return;
                }
                switch (packet.resultCode) {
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
            EventBus.getDefault().b(new PayloadEvent(1624, packet));
            return;
        }
        if (paramInt == 35754633 &&
                (packet.ownerId == AVConfig.peerid)) {
        }
    }

    public void removeMicUser(String paramString) {
        if (EmptyUtils.isEmpty(this.micUserList)) {
            return;
        }
        // The lookup goes through indexOf with a probe built from the id alone, so a match is
        // whatever MicUserInfo.equals compares. Only the first match is removed.
        int i = this.micUserList.indexOf(new MicUserInfo(paramString, null));
        if (i != -1) {
            happy.util.LogUtil.d(TAG, "removeMicUserList: " + paramString);
            this.micUserList.remove(i);
            // The list-changed event goes out only when an entry was actually removed.
            EventBus.getDefault().b(new ArgsEvent(34669185));
        }
    }

    /**
     * 用户等级动画
     */
    private boolean showUserLevelEffect(UserInfo paramUserInfo) {
        if (EmptyUtils.isEmpty(BaseConfigNew.animationConfigs)) {
            return false;
        }
        String str = null;
        int i = paramUserInfo.m_nLevel;
        // Levels of 100 and up use buckets of a hundred capped at 500: 250 gives hostlevel200 and
        // 730 gives hostlevel500. Below 100 the exact level is used, so 42 gives hostlevel42.
        if (i >= 500) {
            str = "hostlevel500";
        } else if (i >= 400) {
            str = "hostlevel400";
        } else if (i >= 300) {
            str = "hostlevel300";
        } else if (i >= 200) {
            str = "hostlevel200";
        } else if (i >= 100) {
            str = "hostlevel100";
        } else {
            str = "hostlevel" + paramUserInfo.m_nLevel;
        }
        Log.i(TAG, "hashUserLevelEffect: " + str);
        SVGAConfigInfo svgaConfigInfo = BaseConfigNew.animationConfigs.get(str);
        // Returns true only when the config has an entry for the key and that entry has a SvgaUrl;
        // the audio path is optional.
        if ((!EmptyUtils.isEmpty(svgaConfigInfo)) && (!EmptyUtils.isEmpty(svgaConfigInfo.SvgaUrl))) {
            happy.entity.SVGInfo svgInfo = new happy.entity.SVGInfo();
            svgInfo.path = (BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaUrl);
            if (!EmptyUtils.isEmpty(svgaConfigInfo.SvgaAudio)) {
                svgInfo.audioPath = (BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaAudio);
            }

            EventBus.getDefault().b(new DataEvent(10, svgInfo));
            return true;
        }
        return false;
    }

    public byte[] buildReplyMicPacket(int paramInt1, int paramInt2) {
        happy.util.LogUtil.d(TAG, "sendReplyMicRtmp: " + paramInt1 + " " + paramInt2);
        Calendar localCalendar = Calendar.getInstance();
        int i = PacketHeader.blockSize + MicReplyBody.blockSize;
        byte[] arrayOfByte = new byte[i];
        PacketHeader localPacketHeader = new PacketHeader();
        localPacketHeader.commandId = 34669186;
        localPacketHeader.time = ((int) (localCalendar.getTimeInMillis() / 1000L));
        localPacketHeader.messageLength = i;
        // Post-increment, so the first packet built carries serial number 0 and every later one
        // the next value.
        localPacketHeader.serialNumber = (this.packetSequence++);
        MicReplyBody localMicReplyBody = new MicReplyBody();
        localMicReplyBody.userIdx = AVConfig.peerid;
        localMicReplyBody.count = paramInt2;
        // The reply status is always 2; only type (paramInt1) and count (paramInt2) come from the
        // caller.
        localMicReplyBody.status = 2;
        localMicReplyBody.type = paramInt1;
        System.arraycopy(localPacketHeader.serialize(), 0, arrayOfByte, 0, PacketHeader.blockSize);
        System.arraycopy(localMicReplyBody.serialize(), 0, arrayOfByte, PacketHeader.blockSize, MicReplyBody.blockSize);
        return arrayOfByte;
    }

    public void receiveRedBagBulletin(PacketBuffer paramPacketBuffer) {
        DataPacket localDataPacket = new DataPacket();
        localDataPacket.parse(paramPacketBuffer.data, PacketHeader.blockSize, DataPacket.blockSize);
        // The payload length from the packet is only accepted from 1 to 100000; zero, negative or
        // larger counts drop the bulletin before any allocation.
        if ((localDataPacket.count > 100000) || (localDataPacket.count <= 0)) {
            return;
        }
        int i = PacketHeader.blockSize;
        int j = DataPacket.blockSize;
        // The declared count must also fit in the bytes after the header and DataPacket; e.g.
        // count 40 needs data.length of at least PacketHeader.blockSize + DataPacket.blockSize +
        // 40, otherwise the copy below would read past the end.
        if (paramPacketBuffer.data == null || localDataPacket.count > paramPacketBuffer.data.length - (i + j)) {
            return;
        }
        // One byte larger than the payload so the text always ends in a zero byte, which trim()
        // strips together with any padding.
        byte[] arrayOfByte = new byte[localDataPacket.count + 1];
        System.arraycopy(paramPacketBuffer.data, i + j, arrayOfByte, 0, localDataPacket.count);
        try {
            String str1 = new String(arrayOfByte, "UTF-8").trim();
            happy.util.LogUtil.d(TAG, "receivRedBagBullten: " + str1);
            if (!Utility.isJsonObject(str1)) {
                return;
            }
            JSONObject localJSONObject = new JSONObject(str1);
            RedInfo localRedInfo = new RedInfo();
            localRedInfo.nSendUserIdx = localJSONObject.optInt("userid");
            String str2 = localJSONObject.optString("userNick");
            // optString gives an empty string for a missing key, which decodes to an empty name.
            // Malformed Base64 throws and ends in the catch, so no float is shown.
            localRedInfo.sSendUserName = new String(Base64.decode(str2, Base64.NO_WRAP));
            localRedInfo.anchorId = localJSONObject.optInt("zbuserid");
            localRedInfo.anchorNick = new String(Base64.decode(localJSONObject.optString("zbuserNick"), Base64.NO_WRAP));
            localRedInfo.sSendHeadurl = localJSONObject.optString("Headurl");
            localRedInfo.sSendnHide = localJSONObject.optInt("nHide");
            localRedInfo.Tip = new String(Base64.decode(localJSONObject.optString("Tip"), Base64.NO_WRAP));
            FloatBean localFloatBean = new FloatBean(3, localRedInfo);
            postFloatBean(localFloatBean);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void receiveRedBagEnd(PacketBuffer paramPacketBuffer) {
        if (paramPacketBuffer.getCapacity() != PacketHeader.blockSize + MicReplyBody.blockSize) {
            return;
        }
        MicReplyBody localMicReplyBody = new MicReplyBody();
        try {
            localMicReplyBody.parse(paramPacketBuffer.data, PacketHeader.blockSize);
            // End packets for another peer are ignored. Of the rest, only result type 0 forwards
            // the count; other types are only logged.
            if (localMicReplyBody.userIdx != AVConfig.peerid) {
                return;
            }
            happy.util.LogUtil.e("结束包用户====>" + localMicReplyBody.count);
            happy.util.LogUtil.e("结束包主播====>" + localMicReplyBody.userIdx);
            happy.util.LogUtil.e("结束包结果====>" + localMicReplyBody.type);
            if (localMicReplyBody.type == 0) {
                EventBus.getDefault().b(new ArgsEvent(34669187, localMicReplyBody.type, Integer.valueOf(localMicReplyBody.count)));
            }
            return;
        } catch (Exception e) {
            happy.util.LogUtil.e("返回包解包错误===>" + e.getMessage());
        }
    }

    public byte[] buildGuardBuyPacket(int paramInt) {
        PacketHeader localPacketHeader = buildPacketHeader(34669313);
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("fID", String.valueOf(UserInformation.getInstance().getUserId()));
            localJSONObject.put("tID", String.valueOf(AVConfig.peerid));
            localJSONObject.put("guardid", String.valueOf(paramInt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = localJSONObject.toString();
        happy.util.LogUtil.i(TAG, "发送购买守护的包json" + str);
        DataPacket localDataPacket = new DataPacket();
        // The JSON holds only ASCII keys and digit strings, so its char length equals its encoded
        // byte length. The header length is header plus DataPacket plus that count.
        localDataPacket.count = str.length();
        localPacketHeader.messageLength = (PacketHeader.blockSize + DataPacket.blockSize + localDataPacket.count);
        return buildTextPacket(localPacketHeader, localDataPacket, str);
    }

    /**
     * Only events with code 100 build a packet; a null event, another code or an unknown sub-code
     * returns null. Most cases cast objArgs by position without checks, so callers must pass the
     * argument types in the listed order, or a ClassCastException or NullPointerException leaves
     * this method.
     */
    protected byte[] buildOutgoingPacket(ExtendedEvent paramExtendedEvent) {
        if ((paramExtendedEvent != null) && (paramExtendedEvent.code == 100)) {
            happy.util.LogUtil.d(TAG, "send event.result = " + Integer.toHexString(paramExtendedEvent.subCode));
            int i = paramExtendedEvent.subCode;
            // Sub-codes from 0xF0000 to 0xFFFFF (983040 to 1048575) are built by RoomPacketHandler
            // and never reach the switch below.
            if ((i >= 983040) && (i <= 1048575)) {
                new PacketHeader2();
                return RoomPacketHandler.getInstance().buildOutgoingPacket(paramExtendedEvent);
            }
            switch (paramExtendedEvent.subCode) {
                case 582:
                case 536871494:
                    return buildEnterRoomPacket(paramExtendedEvent.subCode);
                case 549:
                    // Leaving the room and sending the peer id both clear the room state first, so
                    // the packet is built after the old mic list and timer are gone.
                    reset();
                    return buildLeaveRoomPacket();
                case 8467:
                    reset();
                    return buildPeerIdPacket();
                case 131094:
                    return buildCreateLivingPacket((String) paramExtendedEvent.objArgs[0]);
                case 168198:
                    if ((paramExtendedEvent.objArgs != null) && (paramExtendedEvent.objArgs.length >= 2)) {
                        return buildMessagePacket((ChatMessage) paramExtendedEvent.objArgs[0], (String) paramExtendedEvent.objArgs[1]);
                    }
                    return null;
                case 1651746:
                    return buildEncodedMessagePacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), (String) paramExtendedEvent.objArgs[3], ((Integer) paramExtendedEvent.objArgs[4]).intValue());
                case 4665:
                    if ((paramExtendedEvent.objArgs != null) && (paramExtendedEvent.objArgs.length >= 3)) {
                        return buildSendMessagePacket((ChatMessage) paramExtendedEvent.objArgs[0], (String) paramExtendedEvent.objArgs[1], ((Boolean) paramExtendedEvent.objArgs[2]).booleanValue());
                    }
                    return null;
                case 4160:
                    happy.util.LogUtil.d("发送封号包");
                    return buildPrivateMessagePacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), (String) paramExtendedEvent.objArgs[1], (String) paramExtendedEvent.objArgs[2]);
                case 1057537:
                    happy.util.LogUtil.d(TAG, "发送普通礼物");
                    return buildVoicePacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), ((Integer) paramExtendedEvent.objArgs[3]).intValue());
                case 1057545:
                    return buildGiftPacket2(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), ((Integer) paramExtendedEvent.objArgs[3]).intValue());
                case 536872485:
                    happy.util.LogUtil.d("发送禁言包");
                    return buildMicOpPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Boolean) paramExtendedEvent.objArgs[1]).booleanValue());
                case 2228759:
                    return buildRequestPacket(UserInformation.getInstance().getUserId());
                case 34669331:
                    return buildRedPacketQuery(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                case 34669320:
                    return buildRedBagPacket((String) paramExtendedEvent.objArgs[0]);
                case 34669330:/*视频贴纸*/
                    return buildVideoStickerPacket((JSONObject) paramExtendedEvent.objArgs[0]);
                case 34669328:
                    return buildGrabRedBagPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), (String) paramExtendedEvent.objArgs[2]);
                case 34669206:
                    happy.util.LogUtil.d("发送手绘礼物");
                    return buildCompressedPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), (byte[]) paramExtendedEvent.objArgs[3]);
                case 9217:
                    return buildLuxuryGiftPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), ((Integer) paramExtendedEvent.objArgs[3]).intValue());
                case 34669200:
                    happy.util.LogUtil.d("发送红包");
                    return buildRedEnvelopePacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Long) paramExtendedEvent.objArgs[1]).longValue());
                case 34669204:
                    happy.util.LogUtil.d("发送抢红包的信息");
                    return buildGrabRedEnvelopePacket(((Long) paramExtendedEvent.objArgs[0]).longValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue());
                // Header-only packet: the message length is just the header size, and it takes the
                // next sequence number like the mic reply.
                case 286331153: {
                    Calendar localCalendar = Calendar.getInstance();
                    PacketHeader localPacketHeader = new PacketHeader();
                    int size = PacketHeader.blockSize;
                    localPacketHeader.messageLength = size;
                    localPacketHeader.commandId = 286331153;
                    localPacketHeader.time = ((int) (localCalendar.getTimeInMillis() / 1000L));
                    localPacketHeader.serialNumber = (this.packetSequence++);
                    byte[] arrayOfByte = new byte[size];
                    System.arraycopy(localPacketHeader.serialize(), 0, arrayOfByte, 0, PacketHeader.blockSize);
                    return arrayOfByte;
                }
                case 34706021:
                    happy.util.LogUtil.d("发送切换视频ip包");
                    return buildLookUserPacket((String) paramExtendedEvent.objArgs[0], ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue());
                case 34669160:
                    if((paramExtendedEvent.intArgs == null) || (paramExtendedEvent.intArgs.length < 2))
                        return null;
                    happy.util.LogUtil.i(TAG, "发送巡管工具箱包 " + paramExtendedEvent.objArgs);
                    if(paramExtendedEvent.objArgs == null)
                        return buildLookUserNetInfoPacket("", paramExtendedEvent.intArgs[0], paramExtendedEvent.intArgs[1], paramExtendedEvent.intArgs[2]);
                    else
                        return buildLookUserNetInfoPacket((String) paramExtendedEvent.objArgs[0], paramExtendedEvent.intArgs[0], paramExtendedEvent.intArgs[1], paramExtendedEvent.intArgs[2]);
                case -1861119406:
                    return buildGiftPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), ((Integer) paramExtendedEvent.objArgs[2]).intValue(), ((Integer) paramExtendedEvent.objArgs[3]).intValue());
                case 35754617:
                    if((paramExtendedEvent.objArgs != null) && (paramExtendedEvent.objArgs.length >= 4)) {
                        return buildRoomUserPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), (String) paramExtendedEvent.objArgs[1], (String) paramExtendedEvent.objArgs[2], (String) paramExtendedEvent.objArgs[3]);
                    }
                    return null;
                case 35754633:
                    if(paramExtendedEvent.objArgs == null) {
                        return null;
                    } else {
                        return buildUserPhotoPacket((RoomUserPacket) paramExtendedEvent.objArgs[0]);
                    }
                case 35754756:
                    if((paramExtendedEvent.objArgs == null) || (paramExtendedEvent.objArgs.length < 1))
                        return null;
                    else
                        return buildRoomPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                case 34669158:
                    return buildHostAwayPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                case 34669313:
                    happy.util.LogUtil.d("发送购买守护pk包");
                    return buildGuardBuyPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                case 34669168:
                    if(paramExtendedEvent.objArgs == null) {
                        return null;
                    } else {
                        return buildUserPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                    }
                case 34669186:
                    happy.util.LogUtil.d("连麦回复包");
                    return buildReplyMicPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue());
                case 34669185:
                    happy.util.LogUtil.d("连麦用户信息");
                    return buildStatusPacket();
                case 34669187:
                    happy.util.LogUtil.d("连麦关闭包");
                    return buildPeerPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue());
                case -2147483019:
                    happy.util.LogUtil.d("发送踢出房间包");
                    return buildMicPacket(((Integer) paramExtendedEvent.objArgs[0]).intValue(), ((Integer) paramExtendedEvent.objArgs[1]).intValue(), (String) paramExtendedEvent.objArgs[2]);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Clears room and anchor data, the mic list and the timer, and sets active back to true.
     * userInfo is kept.
     */
    public void reset() {
        this.roomInfo.clear();
        this.anchorUserInfo.clear();
        this.active = true;
        if (!EmptyUtils.isEmpty(this.micUserList)) this.micUserList.clear();
        stopTimer();
    }

    public void postChatContent(ChatContentReceived paramReceiveChatContent) {
        EventBus.getDefault().b(new ChatEvent(paramReceiveChatContent));
    }

    public void postFloat(ChatMessage paramChatMessage) {
        EventBus.getDefault().b(new DataEvent(4, new FloatBean(1, paramChatMessage)));
    }

    private void postFloatBean(FloatBean paramString) {
        EventBus.getDefault().b(new DataEvent(4, paramString));
    }
}
