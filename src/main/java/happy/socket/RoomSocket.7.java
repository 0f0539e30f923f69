package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.KickUser;
import happy.entity.RoomInfo;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.RoomProtocol.ArrayPayload;
import happy.socket.RoomProtocol.ByteBlobRecord;
import happy.socket.RoomProtocol.ConfigRecord;
import happy.socket.RoomProtocol.Header2;
import happy.socket.RoomProtocol.IntArrayRecord;
import happy.socket.RoomProtocol.IntBody;
import happy.socket.RoomProtocol.KickAllUserInfo;
import happy.socket.RoomProtocol.KickRoomUserInfo;
import happy.socket.RoomProtocol.PkInviteInfo;
import happy.socket.RoomProtocol.TwoIntRecord;
import happy.util.Base642;
import happy.util.BaseConfigNew;
import happy.util.CommonUtil;
import happy.util.ConfigReader;
import happy.util.LogUtil;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds outgoing room packets as a Header2 followed by one fixed-size record, or a record plus a
 * JSON body. It also turns incoming packets into Handler messages. Every outgoing header carries
 * the send time in whole seconds, and its messageLength covers header and body together.
 */
public class RoomSocket {

    private String serverHost = null;
    private volatile boolean running = true;
    private int packetSeq = 0;
    public RoomInfo roomInfo = new RoomInfo();
    private int anchorId;
    private Context context;
    private Handler handler;

    /**
     * Parses the PK record after the header and forwards it only when the local peer
     * (AVConfig.peerid) is one of the two parties. The command is returned unchanged in every
     * case, so the result never shows whether anything was forwarded.
     */
    private int handlePkMessage(PacketBuffer packet, int command) {
        PkInviteInfo pkInfo = new PkInviteInfo();
        pkInfo.parse(packet.data, Header2.blockSize);
        LogUtil.d("RoomSocket PK", " 发起方head " + CommonUtil.bytesToString(pkInfo.inviterHead).trim());
        LogUtil.d("RoomSocket PK", " 接收方head " + CommonUtil.bytesToString(pkInfo.receiverHead).trim());
        LogUtil.d("RoomSocket PK", " 发起方id " + pkInfo.inviterId);
        LogUtil.d("RoomSocket PK", " 接收方id " + pkInfo.receiverId);
        LogUtil.d("RoomSocket PK", " 发起方roomid " + pkInfo.inviterRoomId);
        LogUtil.d("RoomSocket PK", " 邀请状态" + pkInfo.state);
        // Invite updates go out as message 1624. They always go out when the local peer is the
        // receiver, and for the inviter only in the states listed below. Everything else is
        // dropped.
        if (command == 35754617) {
            int peerid = AVConfig.peerid;
            if (pkInfo.receiverId != peerid) {
                if (pkInfo.inviterId != peerid) {
                    return command;
                }
                // the inviter only handles these invite states
                int state = pkInfo.state;
                // States -4 and zero or above are dropped for the inviter.
                if (state != -1 && state != -2 && state != -3 && state != -5 && state != -6) {
                    return command;
                }
            }
            handler.sendMessage(handler.obtainMessage(1624, pkInfo));
        } else if (command == 35754633) {
            int peerid = AVConfig.peerid;
            if (pkInfo.inviterId == peerid || pkInfo.receiverId == peerid) {
                handler.sendMessage(handler.obtainMessage(1625, pkInfo));
            }
        }
        return command;
    }

    /**
     * Header plus TwoIntRecord, with serialNumber fixed at 1 rather than taken from packetSeq.
     */
    public void sendUserCommand(int first, int second)
    {
        Calendar calendar = Calendar.getInstance();
        Header2 header2 = new Header2();
        TwoIntRecord record = new TwoIntRecord();
        byte[] buffer = new byte[Header2.blockSize + TwoIntRecord.blockSize];

        header2.messageLength = Header2.blockSize + TwoIntRecord.blockSize;
        header2.commandId = 34669159;
        // Milliseconds are divided before the int cast, so 5,999 ms becomes 5 s.
        header2.time = (int) (calendar.getTimeInMillis() / 1000);
        header2.serialNumber = 1;

        record.first = first;
        record.second = second;

        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(record.serialize(), 0, buffer, Header2.blockSize, TwoIntRecord.blockSize);

        writeBytes(buffer);
    }

    /**
     * Accepts only a packet of exactly header plus KickAllUserInfo, and any other size returns -1
     * unparsed. Returns 0 once a message is sent. If decoding or the name lookup throws, it
     * returns -1 and nothing is sent.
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
                // Type 1 is reported as the bare message 1528, with no details.
                if(kickAllUserInfor.type == 1) {
                    handler.sendEmptyMessage(1528);
                }
                else {

                    KickUser kickUser = new KickUser();

                    kickUser.fromUserId = kickAllUserInfor.adminId;
                    kickUser.toUserId = kickAllUserInfor.userId;
                    String tUnicode = new String(kickAllUserInfor.reason, "UTF-8");
                    // trim() also strips trailing NUL padding from the fixed field, so only the
                    // Base64 text reaches the decoder.
                    tUnicode = tUnicode.trim();
                    byte[] temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    // The decoded bytes are read with the platform default charset, not the UTF-8
                    // used for the outer field.
                    tUnicode = new String(temp);
                    kickUser.reason = tUnicode;

                    // kickType 2 labels the kick as a hall ban, and any other value gets the room
                    // blacklist label.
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


                    // The admin's name comes from the local RoomInfo user list, not from the
                    // packet.
                    kickUser.fromUserName = roomInfo.getUser(kickUser.fromUserId + "").m_sName;

                    // If the kicked user is the local one (AVConfig.m_nUserID), message 1177 is
                    // sent. Any other target is announced with 1529.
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
                LogUtil.e(e);
                is_valid = -1;
            }
            return is_valid;
        }
        return -1;
    }

    /**
     * Reads a length-prefixed JSON body after the header and posts it as message 1140, with arg1
     * taken from words[0].
     */
    public int handleJsonMessage(PacketBuffer packet)
    {
        ArrayPayload array = new ArrayPayload();
        int offset1 = ArrayPayload.blockSize;
        int offset2 = Header2.blockSize;
        array.parse(packet.data, offset2, offset1);


        int length = array.count;

        // The length must be between 1 and 100000 and fit in the bytes after both headers. For
        // example, with 150 bytes left, a count of 151 is refused and -1 is returned.
        if (array.count <= 100000 && array.count > 0
                && length <= packet.data.length - Header2.blockSize - ArrayPayload.blockSize) {
            // The extra trailing byte stays zero and becomes part of the decoded string.
            byte[] content = new byte[length + 1];
            System.arraycopy(packet.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, length);
            JSONObject jsonObject;
            try {
                String str = new String(content, "UTF-8");
                jsonObject = new JSONObject(str);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A body that fails to parse is still posted, with a null object.
                jsonObject = null;
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1140, array.words[0], 0, jsonObject));
            }
            // Returns 0 for any accepted length, even when no handler is set.
            return 0;
        }
        return -1;

    }

    /**
     * Never returns null. Any exception is logged and the fields filled so far are kept, so one
     * bad field leaves all later fields at their defaults.
     */
    private UserInfo parseUserInfo(ConfigReader pr) {
        UserInfo ui = new UserInfo();
        try {
            ui.SetID(pr.getString("ID"));
            ui.setM_sUserPhoto(pr.getString("PW"));
            String tB64Text = pr.getString("UN");
            // UN, UNUTF8 and RN are Base64 of UTF-8 text. An empty value leaves that name
            // untouched.
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetUserName(tB64Text);
            }
            tB64Text = pr.getString("UNUTF8");
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetName(tB64Text);
            }
            tB64Text = pr.getString("RN");
            if(!TextUtils.isEmpty(tB64Text)) {
                byte[] t = Base642.decode(tB64Text);
                tB64Text = new String(t, "UTF-8");
                ui.SetRealName(tB64Text);
            }
            String addr = pr.getString("PRO");
            ui.setProvince(addr);
            // For these regions the province text is also used as the city, and CITY is not read.
            if(addr.contains("北京") || addr.contains("上海") || addr.contains("天津") || addr.contains("重庆")
                    || addr.contains("香港") || addr.contains("澳门")) {
                ui.setCity(addr);
            } else {
                ui.setCity(pr.getString("CITY"));
            }

            tB64Text = pr.getString("ML");
            // An empty ML means spend level 0. Non-numeric text throws and ends the parse here.
            if(TextUtils.isEmpty(tB64Text)) {
                ui.setSependLevel(0);
            } else {
                ui.setSependLevel(Integer.parseInt(tB64Text));
            }

            tB64Text = pr.getString("RO");
            // Any non-empty RO counts as 1, whatever its text.
            if(TextUtils.isEmpty(tB64Text)) {
                ui.setIsRO(0);
            } else {
                ui.setIsRO(1);
            }

            String sex = pr.getString("SX");
            ui.SetSex(sex);

            // Kept in its own try so a failure here does not stop the rest of the parse.
            try {
                String lvs = pr.getString("LVS");
                if (!TextUtils.isEmpty(lvs)) {
                    // The semicolons on both sides mean 9999 must be a whole token inside the
                    // list. A "9999;" at the very start does not match.
                    if (lvs.indexOf(";9999;") != -1) {
                        ui.m_nRankType = 5;
                        ui.m_nRankLv = 9999;
                    }

                }
            } catch (Exception e) {
                LogUtil.i("RoomSocket", "构造用户信息 称谓获取失败");
            }

            // INFO is a list of positional fields separated by '#'. Indexes 0 to 14 are read, so
            // at least 15 fields are required, and index 22 is optional. split drops trailing
            // empty fields, so a record ending in empty fields can come up short.
            String[] buf = pr.getString("INFO").split("#");

            ui.SetLeader(Integer.valueOf(buf[0]));
            ui.SetLevel(Integer.valueOf(buf[1]));

            //设置自己的级别
            UserInfo curUser = AppStatus.m_UserInfo;
            // Copies the level onto the logged-in user when this record describes them.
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
            String spUser = pr.getString("LVSM");
            if(!TextUtils.isEmpty(spUser)) {
                if (spUser.endsWith(";")) {
                    spUser = spUser.substring(0, spUser.length() - 1);
                }
                // LVSM is a ';'-separated list of effect keys. Keys that getUserEffect cannot
                // resolve are skipped.
                String[] resUsers = spUser.split(";");
                int count = resUsers.length;
                for (int i = 0; i < count; i++) {
                    String user = resUsers[i];
                    LogUtil.d("RoomSocket", "effect -- " + user);
                    UserEffect userEffect = BaseConfigNew.getUserEffect(context, user);
                    LogUtil.d("RoomSocket", "实体 userEffect=>" + userEffect);
                    if (userEffect != null) {
                        ui.userEffectList.add(userEffect);
                    }
                }
            }

            // Adds at most one level-based effect: the first one whose bounds strictly enclose the
            // level. For example, bounds 10 and 20 match levels 11 to 19 only.
            if (ui.getSependLevel() > AppStatus.effectStartSependLevel && AppStatus.sependEffects.size() > 0) {
                // 按消费等级添加特效
                for (UserEffect effect : AppStatus.sependEffects) {
                    if (ui.getSependLevel() > effect.startLevel && ui.getSependLevel() < effect.endLevel) {
                        ui.userEffectList.add(effect);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("RoomSocket", "解析用户属性出异常");
        }
        return ui;
    }

    /**
     * Both strings are Base64-encoded from platform default charset bytes into fixed fields of
     * KickAllUserInfo.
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
            // Base64 grows input by 4/3, so a 30-byte name takes 40 bytes. If an encoded value is
            // longer than its field, the copy throws, the error is logged and nothing is sent.
            byte[] encoded = Base64.encode(userName.getBytes(), Base64.NO_WRAP);
            System.arraycopy(encoded, 0, kickAllUserInfo.reserver, 0, encoded.length);
            encoded = Base64.encode(reason.getBytes(), Base64.NO_WRAP);
            System.arraycopy(encoded, 0, kickAllUserInfo.reason, 0, encoded.length);
        }
        catch(Exception e) {
            LogUtil.e(e);
            return;
        }

        kickAllUserInfo.time = 5;
        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(kickAllUserInfo.serialize(), 0, buffer, Header2.blockSize, KickAllUserInfo.blockSize);

        writeBytes(buffer);
    }

    /**
     * Both strings go into the record as raw UTF-8, not Base64. Only the encoding error is caught,
     * so a value longer than its fixed field throws out of this method.
     */
    public void sendRoomNotice(String userId, String reason)
    {
        int length = Header2.blockSize + KickRoomUserInfo.blockSize;
        byte[] buffer = new byte[length];
        Header2 header2 = new Header2();
        header2.commandId = -2147483019;
        header2.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header2.messageLength = length;

        KickRoomUserInfo kickRoomUserInfo = new KickRoomUserInfo();
        try {
            byte[] v0 = userId.getBytes("utf-8");
            System.arraycopy(v0, 0, kickRoomUserInfo.userId, 0, v0.length);
            v0 = reason.getBytes("utf-8");
            System.arraycopy(v0, 0, kickRoomUserInfo.reason, 0, v0.length);
        }
        catch(UnsupportedEncodingException e) {
            LogUtil.e(e);
            return;
        }

        kickRoomUserInfo.time = 5;
        System.arraycopy(header2.serialize(), 0, buffer, 0, Header2.blockSize);
        System.arraycopy(kickRoomUserInfo.serialize(), 0, buffer, Header2.blockSize, KickRoomUserInfo.blockSize);

        writeBytes(buffer);
    }

    /**
     * Parameters land in the record's fields by position: name goes into time, unicode into flags,
     * opCode into adminId and state into params[0].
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
        LogUtil.d("sang", "被连麦的人接受连麦的类型：" + state);
        System.arraycopy(header.serialize(), 0, array, 0, Header2.blockSize);
        System.arraycopy(words.serialize(), 0, array, Header2.blockSize, IntArrayRecord.blockSize);
        writeBytes(array);
    }

    /**
     * The record's id carries the state, and kind carries the anchor id.
     */
    public void sendUserState(int state) {
        Calendar calendar = Calendar.getInstance();
        byte[] data = new byte[Header2.blockSize + IntBody.blockSize];
        Header2 header = new Header2();
        IntBody ib = new IntBody();
        header.messageLength = Header2.blockSize + IntBody.blockSize;
        header.commandId = 34669158;
        long v5 = calendar.getTimeInMillis() / 1000;// seconds
        header.time = (int) v5;
        header.serialNumber = 1;
        ib.id = state;
        ib.kind = anchorId;
        System.arraycopy(header.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(ib.serialize(), 0, data, Header2.blockSize, IntBody.blockSize);
        writeBytes(data);
    }

    public boolean sendChatMessage(SessionState session, String chatMessage, boolean ab)
    {
        return _sendChatMessage(session, chatMessage, ab, false);
    }

    /**
     * Sends header, then ByteBlobRecord, then the UTF-8 JSON body. Flag 2 is Base64.NO_WRAP, so
     * the encoded text has no line breaks. Always returns true.
     */
    private boolean _sendChatMessage(SessionState session, String chatMessage, boolean b, boolean highLightChat) {
        JSONObject jo;

        jo = new JSONObject();
        try {
            LogUtil.d("RoomSocket", "sendMessage tFont.sFromUser:" + session.description);
            jo.put("Fr", Base64.encodeToString(session.description.getBytes(), 2));
            jo.put("Fa", session.errorMessage);
            jo.put("B", session.loading ? "1" : "0");
            jo.put("I", session.visible ? "1" : "0");
            jo.put("U", session.selected ? "1" : "0");
            jo.put("FC", String.valueOf(session.pageIndex));
            jo.put("Tx", Base64.encodeToString(chatMessage.getBytes(), 2));
            // previewUrl must be numeric text, because parseInt throws NumberFormatException and
            // the JSONException catch does not take it. TP carries the value only when it equals
            // 10, and an empty string otherwise.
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
        LogUtil.d("RoomSocket", "sendMessage sSendData:" + sSendData);
        Calendar calendar = Calendar.getInstance();
        byte[] content = null;
        try {
            content = sSendData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Lengths are UTF-8 byte counts, not characters, so a single three-byte character adds 3.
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
        // name is set only when the text is shorter than 20 characters. Otherwise the record keeps
        // its default name.
        String s = String.valueOf(session.delay);
        if (s.length() < 20)
            bbrecord2.name = s.getBytes();

        System.arraycopy(header2.serialize(), 0, data, 0, Header2.blockSize);
        System.arraycopy(bbrecord2.serialize(), 0, data, Header2.blockSize, ByteBlobRecord.blockSize);
        try {
            // Encoding the same string with the same charset again yields exactly contentLength
            // bytes, so the copy fills the body to the end.
            System.arraycopy(sSendData.getBytes("UTF-8"), 0, data, Header2.blockSize + ByteBlobRecord.blockSize, contentLength);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeBytes(data);

        return true;
    }

    /**
     * Same layout as chat, but with command 168198, type always 1 and extra private-message keys.
     * previewUrl is sent as is under Rd. Always returns true.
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
     * Uses the same length rule as handleJsonMessage. The JSON describes a gift and is posted as
     * message 1128 with arg1 1. Names are Base64 of UTF-8 and stay unset when empty. Returns -1
     * only for a rejected length.
     */
    public int handleConferItemMultiRes(PacketBuffer packet)
            throws UnsupportedEncodingException {
        LogUtil.i("RoomSocket", "进入_DoConferItemMultiNewRes");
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
     * serialNumber takes packetSeq and then advances it, so sends are numbered 0, 1, 2 and so on.
     * cmd is set to 10000 only when useDefault is false; otherwise it keeps the record's default.
     */
    public void sendConferItem(int index, int userId, int num, boolean useDefault)
    {
        LogUtil.i("RoomSocket", "进入送道具_conferItem");
        LogUtil.i("RoomSocket", "nIndex,nUserID,nNum==" + index + ", " + userId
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
     * Accepts only a packet of exactly header plus KickRoomUserInfo. kickType picks the label and
     * must be 0, 1 or 2. Any other value throws inside the try and returns -1.
     */
    public int handleKickResult(PacketBuffer packet, int kickType)
    {
        if(packet.getCapacity() == Header2.blockSize + KickRoomUserInfo.blockSize) {
            KickRoomUserInfo kickRoomUserInfor = new KickRoomUserInfo();

            byte[] data = packet.data;
            int offset = Header2.blockSize;
            kickRoomUserInfor.parse(data, offset);
            try {
                if(kickRoomUserInfor.ret == 1) {
                    handler.sendEmptyMessage(1528);
                }
                else {
                    KickUser kickUser = new KickUser();
                    // userId arrives as decimal text, and trim() removes its NUL padding before
                    // parsing.
                    kickUser.toUserId = Integer.valueOf(new String(kickRoomUserInfor.userId).trim()).intValue();
                    String tUnicode = new String(kickRoomUserInfor.reason, "UTF-8");
                    tUnicode = tUnicode.trim();
                    byte[] temp = tUnicode.getBytes();
                    temp = Base64.decode(temp, Base64.NO_WRAP);
                    tUnicode = new String(temp);
                    kickUser.reason = tUnicode;
                    // Only a type 0 kick carries a duration.
                    if(kickType == 0) {
                        kickUser.time = kickRoomUserInfor.time;
                    }

                    kickUser.type = new String[]{"踢出房间", "踢出房间并拉黑", "踢出大厅并封号"}[kickType];
                    // When the local user (UserInformation) is the target, 1177 is sent and the
                    // admin fields are never decoded.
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
            catch(Exception localException) {
                LogUtil.e(localException);
                return -1;
            }
        }
        else {
            return -1;
        }
    }



}
