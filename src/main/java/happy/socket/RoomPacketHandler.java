/*
 * Turns incoming room socket packets into app state changes and EventBus events, and builds the
 * outgoing room packets as byte arrays made of a header followed by a JSON body. onPacket reads
 * the command id from the header and takes the body as plain text, as zlib-inflated text for the
 * initial user list, or as split JSON and image bytes for hand-drawn gifts. It then hands the body
 * to a private handle method, which parses it, updates the shared RoomBufferWorker,
 * UserInformation and AVConfig state, and posts events. Each build method gets a header from
 * createHeader, fills a JSON object and passes both to buildPacket. buildOutgoingPacket picks one
 * of the builders from an ExtendedEvent subcode.
 */
package happy.socket;

import android.util.Base64;

import com.google.gson.Gson;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.GiftArrayIndex;
import happy.entity.GiftItemEntity;
import happy.entity.LuckyBean;
import happy.entity.MicUserInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.ReplyEvent;
import happy.event.TargetEvent;
import happy.event.ValueEvent;
import happy.util.CommonUtil;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.GiftUtils;
import happy.util.LogUtil;
import happy.util.StringUtils2;
import happy.util.ZlibCodec;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPacketHandler {
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static RoomPacketHandler instance = null;
    /**
     * Captured once when the instance is built. The handlers read and mutate its userInfo,
     * roomInfo, anchorUserInfo and micUserList, and route UI messages through it.
     */
    private RoomBufferWorker bufferWorker = RoomBufferWorker.getInstance(); // 数据仓库
    /**
     * Starts at zero. Each createHeader call stores the current value and then increments it, so
     * the first packet built carries serialNumber 0 and the second carries 1.
     */
    private int sequence;

    /**
     * messageLength must be set before header.serialize() so that the serialized header carries
     * the full packet size. For a body of 20 bytes the array is blockSize + 20 long: the header
     * fills bytes 0 to blockSize-1 and the body follows. The body is encoded with the platform
     * default charset.
     */
    private byte[] buildPacket(String json, ByteCodec.HeaderNew header) {
        byte[] body = json.getBytes();
        header.messageLength = ByteCodec.HeaderNew.blockSize + body.length;
        byte[] bytes = new byte[header.messageLength];
        System.arraycopy(header.serialize(), 0, bytes, 0, ByteCodec.HeaderNew.blockSize);
        System.arraycopy(body, 0, bytes, ByteCodec.HeaderNew.blockSize, body.length);
        return bytes;
    }

    /**
     * Locks on the class object on every call, so concurrent first calls create only one instance.
     */
    public static RoomPacketHandler getInstance() {
        synchronized (RoomPacketHandler.class) {
            if (instance == null) {
                instance = new RoomPacketHandler();
            }
            return instance;
        }
    }

    /**
     * state is header.params[0] of the login-result packet. Only 1 counts as success: it posts
     * postEvent(301, 1134) and a login-success chat line. Every other value posts ValueEvent(301,
     * 1135, stringId). -2 and -3 share one message, and so do -4 and -5. Values with no case of
     * their own, such as 0, -7 or -9, fall to the generic enter_room_fail string.
     */
    private void handleEnterRoomResult(int state) {
        switch (state) {
            case 1:
                LogUtil.warn("NewRoomParse", "登陆房间成功");
                bufferWorker.postEvent(301, 1134);
                bufferWorker.postChatContent(new ChatContentReceived()
                        .setActionType(4627)
                        .setStringId(R.string.string_chat_login_success)
                        .setGift(false)
                        .build());
                break;
            case -1:
                LogUtil.warn("NewRoomParse", "房间密码错误");
                ValueEvent ve = new ValueEvent(301, 1135, R.string.enter_room_fail2);
                EventBus.getDefault().post(ve);
                break;
            case -2:
            case -3:
                LogUtil.warn("NewRoomParse", "数据库异常");
                ValueEvent ve1 = new ValueEvent(301, 1135, R.string.enter_room_fail3);
                EventBus.getDefault().post(ve1);
                break;
            case -4:
            case -5:
                LogUtil.warn("NewRoomParse", "数据库用户不存在");
                ValueEvent ve2 = new ValueEvent(301, 1135, R.string.enter_vroom_fail4);
                EventBus.getDefault().post(ve2);
                break;
            case -6:
                LogUtil.warn("NewRoomParse", "密码不能为空");
                ValueEvent ve3 = new ValueEvent(301, 1135, R.string.enter_vroom_fail6);
                EventBus.getDefault().post(ve3);
                break;
            case -8:
                LogUtil.warn("NewRoomParse", "主播不存在");
                ValueEvent ve4 = new ValueEvent(301, 1135, R.string.enter_vroom_fail8);
                EventBus.getDefault().post(ve4);
                break;
            case -11:
                LogUtil.warn("NewRoomParse", "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
                ValueEvent ve5 = new ValueEvent(301, 1135, R.string.enter_room_fail11);
                EventBus.getDefault().post(ve5);
                break;
            case -12:
                LogUtil.warn("NewRoomParse", "拉入房间黑名单");
                ValueEvent ve6 = new ValueEvent(301, 1135, R.string.enter_room_fail6);
                EventBus.getDefault().post(ve6);
                break;
            default:
                ValueEvent veDefault = new ValueEvent(301, 1135, R.string.enter_room_fail);
                EventBus.getDefault().post(veDefault);
                break;
        }
    }

    /**
     * time is the current epoch time in whole seconds, because the milliseconds are divided by
     * 1000 and truncated before the int cast. params is left untouched, so callers that need
     * header parameters set them afterward, as buildEnterRoomPacket and buildDrawGiftPacket do.
     */
    private ByteCodec.HeaderNew createHeader(int cmdID) {
        ByteCodec.HeaderNew header = new ByteCodec.HeaderNew();
        header.commandId = cmdID;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        header.serialNumber = sequence++;
        return header;
    }

    /**
     * 闭麦操作
     */
    private void handleMicSwitch(String jContent) {
        // Forwards the three fields unchanged as ReplyEvent 983077. Missing keys become 0 because
        // optInt is used, and malformed JSON is only logged.
        try {
            JSONObject json = new JSONObject(jContent);
            int destID = json.optInt("userid");
            int targetID = json.optInt("ntidx");
            int type = json.optInt("type");
            EventBus.getDefault().post(new ReplyEvent(983077, destID, targetID, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送喇叭结果
     */
    private void handleTrumpetResult(int result) {
        // Results 3, 4 and 5 each format their string resource with the literal "喇叭". Result 2 is
        // only logged, and any other result, including 1, produces nothing.
        if (result == 2) {
            LogUtil.debug("NewRoomParse", "喇叭 暂时不作处理");
        } else if (result == 3) {
            bufferWorker.showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_failed_no_coin), "喇叭"));
        } else if (result == 4) {
            bufferWorker.showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_prohibitions), "喇叭"));
        } else if (result == 5) {
            bufferWorker.showMessage(String.format(AppStatus.mContext.getString(R.string.string_trumpet_closed_for_now), "喇叭"));
        }
    }

    /**
     * 聊天消息
     */
    private void handleChatMessage(String data) {
        // Field mapping mirrors buildChatMessagePacket: fname goes to description, fid to
        // remaining, tid to delay, txcolor to pageIndex, tname to caption and content to payload.
        // All the names and the content arrive Base64-encoded.
        try {
            JSONObject json = new JSONObject(data);
            SessionState sessionState = new SessionState();
            sessionState.description = new String(Base64.decode(json.optString("fname"), Base64.NO_WRAP));
            // fid and tid must be decimal integer strings because Integer.valueOf parses them. The
            // catch below only handles JSONException.
            sessionState.remaining = Integer.valueOf(json.optString("fid"));
            sessionState.delay = Integer.valueOf(json.optString("tid"));
            sessionState.pageIndex = json.optInt("txcolor");
            sessionState.caption = new String(Base64.decode(json.optString("tname"), Base64.NO_WRAP));
            // When the message is addressed to the current user, the decoded target name is
            // replaced with "您".
            if (sessionState.delay == bufferWorker.userInfo.getIntID()) {
                sessionState.caption = "您";
            }
            sessionState.payload = new String(Base64.decode(json.optString("content"), Base64.NO_WRAP));
            sessionState.width = json.optInt("flevel");
            sessionState.offsetX = json.optInt("fmoblevel");
            // finished becomes true only when ishide equals "1". An absent or empty ishide is
            // turned into "0" first.
            sessionState.finished = "1".equals(StringUtils2.emptyToDefault(json.optString("ishide"), "0"));
            // isprivate "1" routes the message to the private-message path. Any other value,
            // including an absent key, shows it in the room chat.
            if ("1".equals(json.optString("isprivate"))) {
                bufferWorker.onPrivateMessage(sessionState);
            } else {
                bufferWorker.showChatMessage(sessionState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送聊天结果
     */
    private void handleSendChatResult(String data) {
        // The server reply carries the sender index in idx. The text in sText is shown only when
        // that index is the current user, so replies meant for other users are dropped.
        try {
            JSONObject json = new JSONObject(data);
            int result = json.optInt("idx");
            if (UserInformation.getInstance().getUserId() == result) {
                bufferWorker.showMessage(json.optString("sText"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 麦序拒绝
     */
    private void handleMicRefused(String json) {
        // Refusals addressed to other users are ignored. For the current user, a content-type-3
        // chat line with action 4628 is posted using the mic_refuse string.
        try {
            JSONObject refuseObject = new JSONObject(json);
            int userId = refuseObject.optInt("userid");
            if (userId != UserInformation.getInstance().getUserId()) {
                return;
            }
            bufferWorker.postChatContent(new ChatContentReceived()
                    .setGift(false)
                    .setContent(AppStatus.mContext.getString(R.string.mic_refuse))
                    .setContentType(3)
                    .setActionType(4628)
                    .build());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 收到礼物，按礼物类型分发
     */
    private void handleGiftSend(String json) {
        // The gift is looked up by itemidx. An unknown index ends handling with no event. The
        // category from GiftUtils.parseResultCode(TypeDB) selects the event: 0 posts 1128 and then
        // a state event, 1 posts 1129, and 2 posts 1284. Any other category is silently dropped.
        LogUtil.info("NewRoomParse", "收到刷花 " + json);
        try {
            GiftItem giftItem = parseGiftInfo(new JSONObject(json));
            GiftItemEntity mItem = GiftUtils.getGiftByIndex(giftItem.itemIndex);
            if (EmptyUtils.isEmpty(mItem)) {
                return;
            }
            switch (GiftUtils.parseResultCode(mItem.TypeDB)) {
                case 0:
                    EventBus.getDefault().post(new DataEvent(1128, giftItem));
                    bufferWorker.postStateEvent();
                    break;
                case 1:
                    EventBus.getDefault().post(new DataEvent(1129, giftItem));
                    break;
                case 2:
                    EventBus.getDefault().post(new DataEvent(1284, giftItem));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到喇叭
     */
    private void handleTrumpetMessage(String jInfo) {
        // Parsed like a chat message, except that the target comes from zbid and zbname, and the
        // result goes to the floating display through postFloat. zbid and fid must be numeric
        // strings for Integer.valueOf.
        try {
            JSONObject json = new JSONObject(jInfo);
            SessionState trumpetState = new SessionState();
            trumpetState.description = new String(Base64.decode(json.optString("fname"), Base64.NO_WRAP));
            trumpetState.remaining = Integer.valueOf(json.optString("fid"));
            trumpetState.delay = Integer.valueOf(json.optString("zbid"));
            trumpetState.pageIndex = json.optInt("txcolor");
            trumpetState.caption = new String(Base64.decode(json.optString("zbname"), Base64.NO_WRAP));
            if (trumpetState.delay == bufferWorker.userInfo.getIntID()) {
                trumpetState.caption = "您";
            }
            trumpetState.payload = new String(Base64.decode(json.optString("content"), Base64.NO_WRAP));
            trumpetState.width = json.optInt("flevel");
            trumpetState.offsetX = json.optInt("fmoblevel");
            trumpetState.finished = "1".equals(StringUtils2.emptyToDefault(json.optString("ishide"), "0"));
            // active mirrors finished, so both are true only when ishide is "1".
            trumpetState.active = trumpetState.finished;
            // bigFlag is stored inverted relative to the wire: isbig 0 gives bigFlag 1, and any
            // other isbig gives 0. buildTrumpetPacket inverts it back when sending.
            trumpetState.bigFlag = json.optInt("isbig") == 0 ? 1 : 0;
            // errorMessage receives the fhead value unchanged.
            trumpetState.errorMessage = json.optString("fhead");
            bufferWorker.postFloat(trumpetState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 进房后获得用户列表
     */
    private void handleUserListInit(String data) {
        // The body is the zlib-inflated JSON from decodeBodyJson. The user's cash is set from
        // nCash before the list is checked, so an empty or absent data array still updates the
        // cash but skips the 1127 event and the online count.
        try {
            LogUtil.info("NewRoomParse", "用户初始化列表: " + data);
            if (EmptyUtils.isEmpty(data)) {
                return;
            }
            JSONObject json = new JSONObject(data);
            RoomBufferWorker.getInstance().userInfo.SetUserCash(json.optLong("nCash"));//设置用户金币
            JSONArray array = json.optJSONArray("data");
            if (EmptyUtils.isEmpty(array)) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // A null entry returns from the whole method. Users after it are not processed,
                // and neither the 1127 event nor the online count is posted.
                if (EmptyUtils.isEmpty(item)) {
                    return;
                }
                UserInfo userInfo = new UserInfo(item);
                // 自己且未隐身时更新自己的信息
                if (userInfo.getIntID() == UserInformation.getInstance().getUserId() && userInfo.getHide() != 1) {
                    bufferWorker.userInfo.updateInfo(userInfo);
                    bufferWorker.onUserEnter(userInfo);
                }
                // The anchor is stored and announced whatever its hide flag is. If the anchor is
                // also the current user and visible, onUserEnter fires twice.
                if (userInfo.getIntID() == AVConfig.peerid) {
                    bufferWorker.anchorUserInfo = userInfo;
                    bufferWorker.onUserEnter(userInfo);
                }
                // Only users whose hide flag is not 1 enter the room user list.
                if (userInfo.getHide() != 1) {
                    bufferWorker.roomInfo.AddRoomUser(userInfo);
                }
            }
            EventBus.getDefault().post(new TargetEvent(1127));
            postOnlineCount(json.optInt("onlinenum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 幸运礼物中奖提升
     */
    private void handleLuckyGiftWin(String data) {
        // The user names arrive Base64-encoded and are decoded here before ReplyEvent 983076 is
        // posted. handleLuckyResult skips this decoding step.
        LuckyBean luckyBean = parseLuckyBean(data);
        luckyBean.username = new String(Base64.decode(luckyBean.username, Base64.NO_WRAP));
        luckyBean.tUsername = new String(Base64.decode(luckyBean.tUsername, Base64.NO_WRAP));
        EventBus.getDefault().post(new DataEvent(983076, luckyBean));
    }

    /**
     * 房间人数变动
     */
    private void handleOnlineCount(String data) {
        // Only nAllNum is forwarded to postOnlineCount, as TargetEvent 1297.
        try {
            JSONObject json = new JSONObject(data);
            int allNum = json.optInt("nAllNum");//总人数
            int onLine = json.optInt("online"); //房间人数
            int robot = json.optInt("Robot");   //机器人数
            postOnlineCount(allNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送管理员操作后的回馈
     */
    private void handleManagerResponse(String data) {
        // opt 0 means the invited user declined, and a fixed message is shown. Any non-zero opt
        // posts ReplyEvent 983079 carrying nLeader. handleManagerInvite also posts 983079 when a
        // manager is revoked, with 0 in that slot.
        try {
            JSONObject object = new JSONObject(data);
            int destID = object.optInt("userid");
            int targetID = object.optInt("ntidx");
            int opt = object.optInt("opt");  // 操作结果，0 为拒绝
            int nLeader = object.optInt("nLeader");
            if (opt == 0) {
                bufferWorker.showMessage("用户拒绝成为管理员");
            } else {
                EventBus.getDefault().post(new ReplyEvent(983079, destID, targetID, nLeader));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 开播信息
     */
    private void handleLiveInfo(String jInfo) {
        // Called only when header.params[0] is 1. The play count sPlayNum is forwarded as a string
        // in ReplyEvent 983048. A missing key yields an empty string.
        try {
            LogUtil.info("NewRoomParse", "开播信息:" + jInfo);
            JSONObject object = new JSONObject(jInfo);
            EventBus.getDefault().post(new ReplyEvent(983048, object.optString("sPlayNum")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新主播的魅力值
     */
    private void handleLoveUpdate(String data) {
        // Updates for anyone other than the current anchor (AVConfig.peerid) are ignored. The
        // total, today's and added charm values are read as longs, and missing keys become 0.
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("nidx") != AVConfig.peerid) { //判断Idx是否为当前主播
                return;
            }
            long userLove = json.optLong("AllLove");
            long todayLove = json.optLong("TodayLove");
            long addlove = json.optLong("addLove");
            // 1298 更新魅力值
            EventBus.getDefault().post(new TargetEvent(1298, userLove, todayLove, addlove));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新自己的消费等级
     */
    private void handleConsumptionLevel(String data) {
        // Applies only when idx is the current user. The level is written both to the room
        // worker's user record and to UserInformation, so the two stay in step.
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("idx") == UserInformation.getInstance().getUserId()) {
                int moblevel = json.optInt("moblevel");
                bufferWorker.userInfo.setSependLevel(moblevel);
                UserInformation.getInstance().setConsumptionLevel(moblevel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息类型 用户离开房间
     */
    private void handleUserLeave(String jContent) {
        // Three cases depend on who left. If the anchor left, it posts 309 and clears
        // inRoomIsLiving when AVConfig.isLive is set, and posts 1138 otherwise. If another user
        // left, that user is removed. A leave notice for the current user is ignored.
        try {
            JSONObject json = new JSONObject(jContent);
            int idx = json.optInt("idx");    // 用户ID
            if (idx == AVConfig.peerid) {
                if (AVConfig.isLive) {
                    AppStatus.inRoomIsLiving = false;
                    ValueEvent event = new ValueEvent(309, 0, idx);
                    EventBus.getDefault().post(event);
                } else {
                    ValueEvent event = new ValueEvent(1138, 0, idx);
                    EventBus.getDefault().post(event);
                }
            } else if (idx != bufferWorker.userInfo.getIntID()) {
                // The mic-list removal, the room-list removal and the anchor removal run under
                // bufferWorker.lock, so other code that locks the same object never sees the user
                // in one list but not the other. Event 1127 is posted only when DeleteUser reports
                // a removal.
                synchronized (bufferWorker.lock) {
                    bufferWorker.removeMicUser(String.valueOf(idx));
                    if (bufferWorker.roomInfo.DeleteUser(String.valueOf(idx))) {
                        EventBus.getDefault().post(new TargetEvent(1127));
                    }
                    bufferWorker.roomInfo.deleteAnchor(idx);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新金币
     */
    private void handleCoinUpdate(String data) {
        // Only nType 1 is applied. Cash goes to both the room user record and
        // UserInformation.setCrystal, while score goes only to the room user record.
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("nType") == 1) {
                long cash = json.optLong("n64Cash");
                long score = json.optLong("n64Score");
                bufferWorker.userInfo.SetUserCash(cash);
                bufferWorker.userInfo.setM_nUserScore(score);
                UserInformation.getInstance().setCrystal(cash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 背包回调
     *
     * @param json
     */
    private void handleBagCallback(String json) {
        // object is created outside the try, so an event 1328 is posted even when the reply cannot
        // be parsed. In that case the posted string is "{}", because the constructor throws before
        // any putOpt runs.
        LogUtil.info("NewRoomParse", "包裹回调json " + json);
        JSONObject object = new JSONObject();
        try {
            JSONObject jResp = new JSONObject(json);
            // This maps the reply fields onto new keys: giftID becomes bagid, giftCount becomes
            // num, myuid becomes fromid and tuid becomes toid. The values are copied as strings.
            // optString never returns null, so after a successful parse every key is present. ret
            // is always "1", because onPacket only calls this method when params[0] is 0.
            object.putOpt("ret", "1")
                    .putOpt("bagid", jResp.optString("giftID"))
                    .putOpt("num", jResp.optString("giftCount"))
                    .putOpt("fromid", jResp.optString("myuid"))
                    .putOpt("toid", jResp.optString("tuid"))
                    .putOpt("type", jResp.optString("type"))
                    .putOpt("index", jResp.optString("index"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DataEvent(1328, object.toString()));
    }

    /**
     * 中奖 500 倍
     */
    private void handleLuckyResult(String data) {
        // Posts the parsed bean as DataEvent 9. The user names are passed on still Base64-encoded.
        LuckyBean luckyBean = parseLuckyBean(data);
        EventBus.getDefault().post(new DataEvent(9, luckyBean));
    }

    /**
     * 管理员申请 或 取消
     */
    private void handleManagerInvite(String data) {
        // type 1 forwards the request as ReplyEvent 983078 with the type unchanged. Any other type
        // is treated as a revocation and posted as 983079 with 0 in the last slot.
        try {
            JSONObject json = new JSONObject(data);
            int destID = json.optInt("userid");
            int targetID = json.optInt("ntidx");
            int type = json.optInt("type");
            if (type == 1) {
                // 用户申请任命
                EventBus.getDefault().post(new ReplyEvent(983078, destID, targetID, type));
            } else {
                // 撤销管理员
                EventBus.getDefault().post(new ReplyEvent(983079, destID, targetID, 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Command ids are logged in hex. 983042 logs as f0002, and f0033 is the hex form of 983091,
     * the online-count command, which is logged under its own tag. Ids with no case below are
     * dropped without any action. For 983058 and 983088 the body is only logged.
     */
    public void onPacket(ByteCodec.HeaderNew header, PacketBuffer packet) {
        int event = header.commandId;
        if (Integer.toHexString(event).equals("f0033")) {
            LogUtil.info("房间人数变动", " = " + Integer.toHexString(event));
        } else {
            LogUtil.info("NewRoomParse", "receive event.result = " + Integer.toHexString(event));
        }
        String jContent;
        switch (event) {
            case 983042: // 登录房间结果
                // header.params[0] carries the login result code that handleEnterRoomResult maps
                // to a message.
                LogUtil.info("NewRoomParse", "登录房间结果返回包" + header.params[0] + "  " + packet.getSize());
                handleEnterRoomResult(header.params[0]);
                break;
            case 983072: // 重新登录，再次发送进房包
                LogUtil.info("NewRoomParse", "收到重新包" + header.params[0] + "  " + packet.getSize());
                // The socket builds the enter-again packet (983065 in a voice room) and sends it.
                EventBus.getDefault().post(new ExtendedEvent(100, 536871494));
                break;
            case 983043: // 收到聊天信息
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到聊天信息 head " + header.toString());
                LogUtil.info("NewRoomParse", "收到聊天信息 " + jContent);
                handleChatMessage(jContent);
                break;
            case 983044: // 发送礼物结果
                LogUtil.info("NewRoomParse", "收到刷花返回结果" + header.toString());
                // A gift-send result of 1 requests a refresh. Any other code is passed to the
                // worker's failure handler unchanged.
                if (header.params[0] == 1) { // 成功
                    bufferWorker.requestRefresh();
                } else {
                    bufferWorker.handleSendGiftFailure(header.params[0]);
                }
                break;
            case 983045: // 用户进入房间
                LogUtil.info("NewRoomParse", "用户加入房间" + header.toString());
                handleUserJoin(decodeBodyText(packet));
                break;
            case 983047: // 进房后房间用户列表（压缩）
                // This is the only command whose body is zlib-compressed. It must go through
                // decodeBodyJson, because decodeBodyText would yield raw compressed bytes.
                handleUserListInit(decodeBodyJson(packet));
                break;
            case 983048: // 开播信息
                // A params[0] other than 1 means the broadcast failed to open. The body is not
                // read in that case.
                if (header.params[0] == 1) {
                    jContent = decodeBodyText(packet);
                    handleLiveInfo(jContent);
                } else {
                    bufferWorker.showMessageRes(R.string.voice_open_fail);
                }
                break;
            case 983056:    //用户离开房间回调
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "用户离开房间" + jContent);
                handleUserLeave(jContent);
                break;
            case 983057: // 用户申请加入连麦
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "用户申请加入连麦 " + jContent);
                handleMicUsers(jContent);
                break;
            case 983058: // 用户退出连麦
                LogUtil.info("NewRoomParse", "用户退出连麦" + decodeBodyText(packet));
                break;
            case 983059:  // 初始化语音信息
                LogUtil.info("NewRoomParse", "初始化语音信息 " + header.params[0]);
                handleVoiceInit(header.params[0], decodeBodyText(packet));
                break;
            case 983060: // 同意或拒绝回调
                LogUtil.info("NewRoomParse", "同意拒绝操作" + header.params[0]);
                // Only a refusal (params[0] == 0) is handled. Acceptance results produce no action
                // here.
                if (header.params[0] == 0) {
                    handleMicRefused(decodeBodyText(packet));
                }
                break;
            case 983061: // 收到喇叭
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到喇叭 head" + header.toString());
                LogUtil.info("NewRoomParse", "收到喇叭 " + jContent);
                handleTrumpetMessage(jContent);
                break;
            case 983062: // 发送聊天信息的结果
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到发送聊天信息 结果 " + jContent);
                handleSendChatResult(jContent);
                break;
            case 983063: // 发送喇叭的结果
                LogUtil.info("NewRoomParse", "收到发送喇叭的结果" + header.params[0]);
                handleTrumpetResult(header.params[0]);
                break;
            case 983064: // 币值更新
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "币值更新 " + jContent);
                handleCoinUpdate(jContent);
                break;
            case 983088: // 初始化家族信息
                LogUtil.info("NewRoomParse", "初始化家族信息" + decodeBodyText(packet));
                break;
            case 983077: // 闭麦
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "闭麦 head" + header);
                LogUtil.info("NewRoomParse", "闭麦 " + jContent);
                handleMicSwitch(jContent); // 闭麦
                break;
            case 983104: // 中奖500倍
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到中奖500倍" + jContent);
                handleLuckyResult(jContent);
                break;
            case 983075: // 收到礼物，params[0] 为 1 时是手绘礼物
                // For a hand-drawn gift, params[1] and params[2] hold the JSON and image byte
                // counts, matching the layout that buildDrawGiftPacket writes. Any other params[0]
                // is a plain gift with a text body.
                if (header.params[0] == 1) {
                    handleDrawing(header.params[1], header.params[2], packet);
                } else {
                    handleGiftSend(decodeBodyText(packet));
                }
                break;
            case 983076: // 中奖礼物信息提升
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "幸运礼物中奖提升" + jContent);
                handleLuckyGiftWin(jContent);
                break;
            case 983078: // 管理员邀请或取消
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到管理员邀请 或者取消管理员身份" + jContent);
                handleManagerInvite(jContent);
                break;
            case 983079: // 同意 拒绝 成为管理员
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到同意或者拒绝管理员操作" + jContent);
                handleManagerResponse(jContent);
                break;
            case 983080: // 背包回调
                LogUtil.info("NewRoomParse", "收到背包回调" + header.toString());
                // Here params[0] 0 is success, unlike the gift result above, where 1 is success.
                if (header.params[0] == 0) {
                    handleBagCallback(decodeBodyText(packet));
                } else {
                    bufferWorker.showMessage("发送失败");
                }
                break;
            case 983092:      // 用户被踢出房间
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到踢人信息" + jContent);
                // The last argument indexes the kick/blacklist string pair inside handleKick: 0
                // means kicked and 1 means kicked and blacklisted.
                handleKick(header.params[0], jContent, 0);
                break;
            case 983093:   // 用户被踢出并且拉黑
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到踢人并且拉黑信息" + jContent);
                handleKick(header.params[0], jContent, 1);
                break;
            case 983094:        // 禁言包
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到禁言包" + jContent);
                handleForbid(header.params[0], jContent, true);
                break;
            case 983095: // 解除禁言包
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "收到解除禁言包" + jContent);
                handleForbid(header.params[0], jContent, false);
                break;
            case 983091: // 房间人数变动
                handleOnlineCount(decodeBodyText(packet));
                break;
            case 983073: // 刷新魅力值
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "刷新当魅力值" + jContent);
                handleLoveUpdate(jContent);
                break;
            case 983074: // 刷新消费等级
                jContent = decodeBodyText(packet);
                LogUtil.info("NewRoomParse", "刷新消费等级" + jContent);
                handleConsumptionLevel(jContent);
                break;
        }
    }

    /**
     * Each entry is handled on its own. A hidden user only triggers the secret-entry tip and is
     * never added to the room list. A visible user is announced only when AddRoomUser returns
     * true, so an entry it rejects produces no chat line or 1127 event.
     */
    private void handleUserJoin(String data) {
        try {
            LogUtil.info("NewRoomParse", "用户加入房间 " + data);
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("data");

            if (EmptyUtils.isEmpty(array)) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                // json is reused for each array element. The outer object is no longer needed
                // after data has been read.
                json = array.optJSONObject(i);
                UserInfo userInfo = new UserInfo(json);
                if (userInfo.getHide() == 1) {
                    bufferWorker.postChatContent(new ChatContentReceived()
                            .setActionType(4627)
                            .setStringId(R.string.secret_enter_tip2)
                            .setGift(false)
                            .build());
                } else {
                    if (bufferWorker.roomInfo.AddRoomUser(userInfo)) {
                        // The chat line carries a clone, so later changes to userInfo do not alter
                        // the UserInfo attached to the chat content.
                        UserInfo mTemp = userInfo.clone();
                        String content = mTemp.m_sName;
                        bufferWorker.postChatContent(new ChatContentReceived()
                                .setContent(R.string.user_enter_tip, content)
                                .setUserInfo(mTemp)
                                .setContentType(0)
                                .setEventType(userInfo.GetLevel() >= 11 ? 0 : 1)
                                .build());
                        bufferWorker.onUserEnter(userInfo);
                        EventBus.getDefault().post(new TargetEvent(1127));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges the received mic applicants into bufferWorker.micUserList. indexOf relies on
     * MicUserInfo's equals to find an existing entry, which is replaced in place. Otherwise the
     * entry is appended. ReplyEvent 983057 is posted once per entry, and ArgsEvent 34669185 once
     * after the loop. An empty or absent array returns before either event.
     */
    private void handleMicUsers(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("data");

            if (EmptyUtils.isEmpty(array)) {
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                json = array.optJSONObject(i);
                MicUserInfo mMicUserInfo = new MicUserInfo();
                mMicUserInfo.consumptionLevel = json.optInt("nMobLevel");
                mMicUserInfo.userLevel = json.optInt("nLevel");
                mMicUserInfo.userId = json.optString("idx");
                // The name field nNameut8 is Base64-decoded with the platform default charset.
                mMicUserInfo.userName = new String(Base64.decode(json.optString("nNameut8"), Base64.NO_WRAP));
                mMicUserInfo.seat = json.optInt("seat");
                mMicUserInfo.userHead = json.optString("szHead");
                int index = bufferWorker.micUserList.indexOf(mMicUserInfo);
                if (index != -1) { // 已在列表中则替换
                    bufferWorker.micUserList.set(index, mMicUserInfo);
                } else {
                    bufferWorker.micUserList.add(mMicUserInfo); // 更新连麦列表
                }
                EventBus.getDefault().post(new ReplyEvent(983057));
            }
            EventBus.getDefault().post(new ArgsEvent(34669185));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************* 以下是发送包 ******************************************************/

    public byte[] buildMicUpPacket(int seat) {
        // Requests a mic seat for the current user on the current anchor. All three values are
        // sent as strings.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("zbidx", String.valueOf(AVConfig.peerid));
            json.put("seat", String.valueOf(seat));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), createHeader(983057));
    }

    /**
     * Used for both the mic switch (983077) and the manager invite (983078). The caller chooses
     * cmdID, and the three ints are sent as strings under userid, ntidx and type.
     */
    public byte[] buildUserEventPacket(int cmdID, int destID, int targetID, int type) {
        ByteCodec.HeaderNew header = createHeader(cmdID);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", String.valueOf(destID));
            json.put("ntidx", String.valueOf(targetID));
            json.put("type", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);

    }

    // 管理员对用户的操作  targetID 用户的ID
    public byte[] buildManagerOpPacket(int targetID, int type) {
        // userid is filled with the anchor id from AVConfig.peerid, not the current user. type
        // travels under the key opt, which handleManagerResponse reads back as the decline flag.
        ByteCodec.HeaderNew header = createHeader(983079);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", String.valueOf(AVConfig.peerid));
            json.put("ntidx", String.valueOf(targetID));
            json.put("opt", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    // 以指定命令发送自己和目标用户的ID
    public byte[] buildChatPacket(int cmdID, int targetID) {
        // Builds a body holding only the sender and target ids under fidx and tidx. cmdID alone
        // decides which operation the server performs.
        LogUtil.debug("NewRoomParse", "send event.result = " + Integer.toHexString(cmdID));
        ByteCodec.HeaderNew header = createHeader(cmdID);
        JSONObject json = new JSONObject();
        try {
            json.put("fidx", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("tidx", String.valueOf(targetID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }


    /**
     * objArgs must hold the types that each case casts to: boxed Integers for the int slots, and a
     * String first for 983060. Any other type throws ClassCastException. An unmatched subcode
     * returns null, so callers must check for null before sending.
     */
    public byte[] buildOutgoingPacket(ExtendedEvent event) {
        LogUtil.debug("NewRoomParse", "send event.result = " + Integer.toHexString(event.subCode));
        switch (event.subCode) {
            case 983057:  // 语音上麦包
                LogUtil.debug("发送语音上麦包");
                return buildMicUpPacket((int) event.objArgs[0]);
            case 983058: // 语音下麦包
                LogUtil.debug("发送语音下麦包");
                return buildSeatDownPacket((int) event.objArgs[0], (int) event.objArgs[1]);
            case 983060:  // 同意或者拒绝的操作
                LogUtil.debug("发送语音同意或拒绝");
                return buildMicAgreePacket((String) event.objArgs[0], (int) event.objArgs[1], (int) event.objArgs[2]);
            case 983077:   // 闭麦开麦操作
                LogUtil.debug("发送闭麦开麦操作");
                return buildUserEventPacket(983077, (int) event.objArgs[0], (int) event.objArgs[1], (int) event.objArgs[2]);
            case 983078: // 管理员邀请
                LogUtil.debug("发送管理员邀请");
                return buildUserEventPacket(983078, (int) event.objArgs[0], (int) event.objArgs[1], (int) event.objArgs[2]);
            case 983079: // 管理员操作
                LogUtil.debug("发送管理员操作");
                return buildManagerOpPacket((int) event.objArgs[0], (int) event.objArgs[1]);
            default:
                return null;
        }
    }

    /***************************************** 语音直播 **************************************/
    private void handleVoiceInit(int event, String jContent) {
        // AVConfig.engineType is set from nsdk before the array is checked, so even an empty seat
        // list updates it. ReplyEvent 983059 is posted with the play count, the seat map and the
        // background URL. For an empty list the map is empty.
        LogUtil.info("NewRoomParse", "语音直播初始化信息:" + jContent);
        try {
            JSONObject jUserList = new JSONObject(jContent);
            String sPlay = jUserList.optString("PlayNum");
            String backGroundUrl = jUserList.optString("background");  //语音直播的背景url
            AVConfig.engineType = jUserList.optInt("nsdk");  // 引擎模式
            JSONArray array = jUserList.optJSONArray("data");
            Map<Integer, UserInfo> mmUserlist = new HashMap<>();
            if (EmptyUtils.isEmpty(array)) {
                EventBus.getDefault().post(new ReplyEvent(983059, sPlay, mmUserlist, backGroundUrl));
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                // Seats are keyed by nPos. When two entries share a position, the later one
                // replaces the earlier one in the map.
                jUserList = array.optJSONObject(i);
                UserInfo mUser = new UserInfo(jUserList);
                mmUserlist.put(jUserList.optInt("nPos"), mUser);
            }
            EventBus.getDefault().post(new ReplyEvent(983059, sPlay, mmUserlist, backGroundUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The packet body is split into a JSON gift description of jBytes bytes and a zlib-compressed
     * coordinate payload of picBytes bytes, which follows it. The JSON part is shown as a normal
     * gift first, and then the inflated coordinates are attached to the catalogue entry and posted
     * as 34669207.
     */
    private void handleDrawing(int jBytes, int picBytes, PacketBuffer packet) {
        LogUtil.info("NewRoomParse", "收到手绘 ");

        // The usable body is bounded by both the declared size and the real array length, so a
        // size larger than the buffer cannot push the copies out of range.
        int bodyLength = Math.min(packet.getSize(), packet.data.length) - ByteCodec.HeaderNew.blockSize;
        // The test jBytes > bodyLength - picBytes rejects any pair that does not fit. It uses
        // subtraction so that two large lengths cannot overflow when added. For example, with a
        // 100-byte body, jBytes 60 and picBytes 50 are rejected because 60 > 50, while jBytes 40
        // passes.
        if (jBytes < 0 || picBytes < 0 || bodyLength < 0 || jBytes > bodyLength - picBytes) {
            LogUtil.warn("NewRoomParse", "手绘数据长度不正确");
            return;
        }
        byte[] jsonTemp = new byte[jBytes];
        System.arraycopy(packet.data, ByteCodec.HeaderNew.blockSize, jsonTemp, 0, jBytes);
        String data = CommonUtil.bytesToString(jsonTemp);
        // 显示到礼物类
        handleGiftSend(data);
        // 解压图片数据
        byte[] gzip = new byte[picBytes];
        System.arraycopy(packet.data, ByteCodec.HeaderNew.blockSize + jBytes, gzip, 0, picBytes);
        byte[] pics = ZlibCodec.decompress(gzip);
        GiftItemEntity item = new GiftItemEntity();
        try {
            // The JSON is parsed a second time to recover itemidx. A throwaway entity converts the
            // string index through setsIndex and getIndex before the catalogue lookup.
            JSONObject json = new JSONObject(data);
            item.setsIndex(json.optString("itemidx"));
            GiftItemEntity mItem = GiftUtils.getGiftByIndex(item.getIndex());
            if (EmptyUtils.isEmpty(mItem)) {
                return;
            }
            // The inflated bytes are read as JSON into a GiftArrayIndex and stored on the entity
            // returned by the lookup.
            mItem.ShowPos = new Gson().fromJson(CommonUtil.bytesToString(pics), GiftArrayIndex.class);
            LogUtil.info("NewRoomParse", "收到手绘 坐标 " + mItem.ShowPos);
            EventBus.getDefault().post(new DataEvent(34669207, mItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析收到的礼物
     */
    private GiftItem parseGiftInfo(JSONObject json) {
        // Missing numeric keys become 0 and missing strings become empty. hidden is true only when
        // nHide equals 1. The sender and receiver names are decoded from Base64 as UTF-8, while
        // roomName uses the platform default charset. flags receives the zbidx value.
        GiftItem giftItem = new GiftItem();
        giftItem.itemIndex = json.optInt("itemidx");
        giftItem.sendNum = json.optInt("itemnum");
        giftItem.roomName = new String(Base64.decode(json.optString("roomName"), Base64.DEFAULT));
        giftItem.showType = json.optInt("nShowType");
        giftItem.fromUserId = json.optInt("nFIdx");
        giftItem.fromUserPhoto = json.optString("szFHead");
        giftItem.fromUserLevel = json.optInt("nFUserLevel");
        giftItem.fromMobLevel = json.optInt("nFMobLevel");
        giftItem.toUserId = json.optInt("nTIdx");
        giftItem.toUserLevel = json.optInt("nTUserLevel");
        giftItem.toUserPhoto = json.optString("szTHead");
        giftItem.hidden = json.optInt("nHide") == 1;
        giftItem.fromUserName = new String(Base64.decode(json.optString("FUserName"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        giftItem.toUserName = new String(Base64.decode(json.optString("TUserName"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        giftItem.flags = json.optInt("zbidx");
        return giftItem;
    }

    /**
     * Asks for destID to leave seat pos. The current user's id is sent as the acting user.
     */
    public byte[] buildSeatDownPacket(int destID, int pos) {
        ByteCodec.HeaderNew header = createHeader(983058);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("ntid", String.valueOf(destID));
            json.put("pos", String.valueOf(pos));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debug("NewRoomParse", "发送下麦 json:" + json.toString());
        return buildPacket(json.toString(), header);
    }

    // 同意或拒绝连麦
    public byte[] buildMicAgreePacket(String destID, int targetID, int type) {
        // destID is sent unchanged as a string. The seat number travels in targetID and the agree
        // flag in type, and the anchor id comes from AVConfig.peerid.
        ByteCodec.HeaderNew header = createHeader(983060);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", destID);
            json.put("zbidx", String.valueOf(AVConfig.peerid));
            json.put("seat", String.valueOf(targetID));
            json.put("agree", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * 私信、聊天发送的信息
     */
    public byte[] buildChatMessagePacket(SessionState session, String content, boolean isPrivate) {
        // This is the reverse of handleChatMessage. remaining goes out as fid, delay as tid,
        // description and caption as the Base64 names, and pageIndex as txcolor. The string bytes
        // are taken in the platform default charset before Base64 encoding.
        ByteCodec.HeaderNew header = createHeader(983043);

        JSONObject json = new JSONObject();
        try {
            json.put("fid", String.valueOf(session.remaining));
            json.put("fname", Base64.encodeToString(session.description.getBytes(), Base64.NO_WRAP));
            json.put("tid", String.valueOf(session.delay));
            json.put("tname", Base64.encodeToString(session.caption.getBytes(), Base64.NO_WRAP));
            json.put("content", Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
            json.put("txcolor", String.valueOf(session.pageIndex));
            json.put("ishide", session.finished ? "1" : "0");
            json.put("isprivate", isPrivate ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * 喇叭
     */
    public byte[] buildTrumpetPacket(SessionState session, String content) {
        // Mirrors handleTrumpetMessage, adding the current room id. The room name is included only
        // when session.title is not empty.
        ByteCodec.HeaderNew header = createHeader(983061);
        JSONObject json = new JSONObject();
        try {
            json.put("fid", String.valueOf(session.remaining));
            json.put("fname",
                    Base64.encodeToString(session.description.getBytes(), Base64.NO_WRAP));
            json.put("zbid", String.valueOf(session.delay));
            json.put("zbname",
                    Base64.encodeToString(session.caption.getBytes(), Base64.NO_WRAP));
            json.put("content",
                    Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
            json.put("roomid", String.valueOf(AVConfig.m_nRoomID));
            if (!EmptyUtils.isEmpty(session.title)) {
                json.put("roomname", Base64.encodeToString(session.title.getBytes(), Base64.NO_WRAP));
            }
            json.put("ishide", session.finished ? "1" : "0");
            json.put("txcolor", String.valueOf(session.pageIndex));
            // This writes the flipped value back into the session: bigFlag 0 sends isbig "1", and
            // any other value sends "0". A second call with the same session object therefore
            // flips it again. The flip undoes the inversion applied on receipt in
            // handleTrumpetMessage.
            if (session.bigFlag == 0) {
                session.bigFlag = 1;
            } else {
                session.bigFlag = 0;
            }

            json.put("isbig", String.valueOf(session.bigFlag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * 赠送礼物的包
     */
    public byte[] buildGiftPacket(int giftType, int showType, int toUid, int giftIndex, int giftNum) {
        // Sent under the same command as a drawn gift (983044). The header params are left at
        // their defaults, so onPacket's drawing branch is not taken for a reply with this layout.
        ByteCodec.HeaderNew header = createHeader(983044);
        JSONObject json = new JSONObject();
        try {
            json.put("fidx", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("tidx", String.valueOf(toUid));
            json.put("itemidx", String.valueOf(giftIndex));
            json.put("itemnum", String.valueOf(giftNum));
            json.put("gifttype", String.valueOf(giftType));
            json.put("nShowType", String.valueOf(showType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * 赠送手绘礼物的包
     */
    public byte[] buildDrawGiftPacket(int giftIndex, int toUid, int giftNum, byte[] gzip, int num) {
        // The layout is header, then JSON, then the compressed drawing, matching what
        // handleDrawing splits apart. params[0] = 1 marks a drawing, and params[1] and params[2]
        // carry the two section lengths, for example 80 and 300 bytes. With those lengths the
        // drawing starts at blockSize + 80.
        ByteCodec.HeaderNew header = createHeader(983044);
        JSONObject json = new JSONObject();
        try {
            json.put("fidx", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("tidx", String.valueOf(toUid));
            json.put("itemidx", String.valueOf(giftIndex));
            json.put("itemnum", String.valueOf(giftNum));
            json.put("isGrawGift", "1");  //1  代表是手绘的礼物
            json.put("nShowType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jContent = json.toString();
        byte[] jBytes = jContent.getBytes();
        byte[] bytes = new byte[ByteCodec.HeaderNew.blockSize + jBytes.length + gzip.length];
        // messageLength and params must be filled before serialize(), because the serialized
        // header is copied into the array immediately after.
        header.messageLength = bytes.length;
        header.params[0] = 1;
        header.params[1] = jBytes.length;  // json的大小
        header.params[2] = gzip.length;   // 图片数据的大小
        header.params[3] = num;

        System.arraycopy(header.serialize(), 0, bytes, 0, ByteCodec.HeaderNew.blockSize);
        System.arraycopy(jBytes, 0, bytes, ByteCodec.HeaderNew.blockSize, jBytes.length);
        System.arraycopy(gzip, 0, bytes, ByteCodec.HeaderNew.blockSize + jBytes.length, gzip.length);
        return bytes;
    }

    /**
     * 背包回调
     */
    public byte[] buildBagCallbackPacket(int bagIndex, int giftIndex, int toUid, int num) {
        // The reply comes back as 983080 and is reshaped by handleBagCallback, with giftID,
        // giftCount, myuid, tuid, type and index copied into the event JSON.
        ByteCodec.HeaderNew header = createHeader(983080);
        JSONObject json = new JSONObject();
        try {
            json.put("tuid", String.valueOf(toUid));         // 发送对象
            json.put("giftID", String.valueOf(giftIndex));  // 礼物ID
            json.put("giftCount", String.valueOf(num));     // 赠送数量
            json.put("myuid", String.valueOf(UserInformation.getInstance().getUserId())); // 自己的uid
            json.put("index", String.valueOf(bagIndex));
            json.put("type", String.valueOf(1));           // type 的 值固定是1

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * 踢人
     */
    public byte[] buildKickPacket(int mode, int destID, String reason) {
        // mode is both the command id and the switch for ntime. Only 135274837 sends ntime "0",
        // and every other mode sends "5". The reason key is added only for a non-empty reason,
        // Base64-encoded from the platform-default bytes.
        LogUtil.debug("NewRoomParse", "send event.result = " + Integer.toHexString(mode));
        ByteCodec.HeaderNew header = createHeader(mode);
        JSONObject json = new JSONObject();
        try {
            json.put("fidx", String.valueOf(UserInformation.getInstance().getUserId()));
            json.put("tidx", String.valueOf(destID));
            if (!EmptyUtils.isEmpty(reason)) {
                json.put("reason", Base64.encodeToString(reason.getBytes(),
                        Base64.NO_WRAP));
            }
            if (mode == 135274837) {
                json.put("ntime", "0");
            } else {
                json.put("ntime", "5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }

    /**
     * type is an index into str, so only 0 (kick) and 1 (kick and blacklist) are valid, and those
     * are the only values onPacket passes. isSuccess -1 only shows a failure message, and the body
     * is not parsed.
     */
    private void handleKick(int isSuccess, String jContent, int type) {
        try {
            if (isSuccess == -1) {
                bufferWorker.showMessageRes(R.string.kick_one_fail);
            } else {
                JSONObject object = new JSONObject(jContent);
                int fidx = object.optInt("fidx");
                int tidx = object.optInt("tidx");
                int mins = object.optInt("ntime");

                int[] str = {R.string.string_kick_room, R.string.string_kick_room_black};
                //自己被踢出房间有提示
                if (tidx == UserInformation.getInstance().getUserId()) { //如果被踢的是自己
                    String kickReason = new String(Base64.decode(object.optString("reason"), Base64.NO_WRAP));
                    StringBuilder kickTip = new StringBuilder();
                    if (!EmptyUtils.isEmpty(kickReason)) {
                        kickTip.append(AppStatus.mContext.getString(R.string.be_kicked_tip1, kickReason));
                    }
                    kickTip.append(AppStatus.mContext.getString(R.string.be_kicked_tip2, AppStatus.mContext.getString(str[type])));
                    if (mins > 0) {
                        kickTip.append(AppStatus.mContext.getString(R.string.be_kicked_tip3, mins));
                    }
                    bufferWorker.handleEnterResult(11, kickTip.toString());
                    //聊天提示其他人被踢
                } else {
                    String tname = new String(Base64.decode(object.optString("tname"), Base64.NO_WRAP));
                    String fName = new String(Base64.decode(object.optString("fname"), Base64.NO_WRAP));
                    // During a live broadcast the operator is shown as name(id). Otherwise a
                    // generic manager label hides who acted.
                    String operator = AVConfig.isLive ? fName + "(" + fidx + ")" : AppStatus.mContext.getString(R.string.authority_manager);

                    String msg = AppStatus.mContext.getString(R.string.be_kicked_msg1,
                            tname,
                            operator,
                            AppStatus.mContext.getString(str[type]));
                    // Any non-zero minute value is appended here. The self branch above appends
                    // only positive values.
                    if (mins != 0) {
                        msg += AppStatus.mContext.getString(R.string.be_kicked_msg2, mins);
                    }
                    bufferWorker.postChatContent(new ChatContentReceived()
                            .setActionType(4628)
                            .setContent(msg)
                            .setGift(false)
                            .build());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 禁言
     *
     * @param isSuccess -1 表示操作失败
     * @param jContent  禁言
     * @param isForbid  true:禁言 false:解除禁言
     */
    private void handleForbid(int isSuccess, String jContent, boolean isForbid) {
        // isSuccess -1 shows the failure string for a ban or an unban, depending on isForbid. For
        // any other value, an empty body is ignored. Otherwise the target and operator names are
        // decoded and a chat line with action 4628 announces the change.
        if (isSuccess == -1) {
            bufferWorker.showMessageRes(isForbid ? R.string.authority_forbidden_fail : R.string.authority_forbidden_resume_fail);
        } else {
            if (EmptyUtils.isEmpty(jContent)) return;
            try {
                JSONObject json = new JSONObject(jContent);
                int targetID = json.optInt("tidx");
                String tname = new String(Base64.decode(json.optString("tname"), Base64.NO_WRAP));
                String fName = new String(Base64.decode(json.optString("fname"), Base64.NO_WRAP));
                int fidx = json.optInt("fidx");
                // 直播时显示 操作者名称(ID)
                String operator = AVConfig.isLive ? fName + "(" + fidx + ")" : AppStatus.mContext.getString(R.string.authority_manager);

                String content = AppStatus.mContext.getString(isForbid ? R.string.authority_forbidden : R.string.authority_forbidden_resume, tname, operator);
                bufferWorker.postChatContent(new ChatContentReceived()
                        .setActionType(4628)
                        .setContent(content)
                        .setGift(false)
                        .build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the bytes between the header and the declared packet size. getSize() must be at least
     * blockSize, otherwise the array length is negative.
     */
    private String decodeBodyText(PacketBuffer packet) {
        byte[] jBytes = new byte[packet.getSize() - ByteCodec.HeaderNew.blockSize];// 解析消息体，先放到byte内
        System.arraycopy(packet.data, ByteCodec.HeaderNew.blockSize, jBytes, 0, jBytes.length);
        return CommonUtil.bytesToString(jBytes);
    }

    /**
     * Inflates everything after the header in packet.data and decodes the result with the platform
     * default charset. Only the initial user-list command in onPacket uses this method.
     */
    private String decodeBodyJson(PacketBuffer packet) {
        byte[] data = packet.data;
        byte[] jBytes = new byte[data.length - ByteCodec.HeaderNew.blockSize];// 解析消息体，先放到byte内
        System.arraycopy(data, ByteCodec.HeaderNew.blockSize, jBytes, 0, jBytes.length);
        byte[] decompress = ZlibCodec.decompress(jBytes);
        return new String(decompress);
    }

    /**
     * The JSONObject constructor is the only call in the try that can throw, because every opt
     * getter returns a default instead of failing. Malformed data therefore yields a bean whose
     * fields all keep their initial values. The names are returned still in their received
     * encoding.
     */
    private LuckyBean parseLuckyBean(String data) {
        LuckyBean luckyBean = new LuckyBean();
        try {
            JSONObject gitObject = new JSONObject(data);
            luckyBean.username = gitObject.optString("FUserName");
            luckyBean.tUsername = gitObject.optString("TUserName");
            luckyBean.nFromUseridx = gitObject.optInt("nFIdx");
            luckyBean.nToUserIdx = gitObject.optInt("nTIdx");
            luckyBean.Head = gitObject.optString("szFHead");
            luckyBean.tHead = gitObject.optString("szTHead");
            luckyBean.nMobLevel = gitObject.optInt("nFMobLevel");
            luckyBean.nLevel = gitObject.optInt("nFUserLevel");
            luckyBean.zIdx = gitObject.optInt("nzbidx");
            luckyBean.nHide = gitObject.optInt("nHide");
            luckyBean.nItemindex = gitObject.optInt("itemidx");
            luckyBean.nItemCount = gitObject.optInt("itemnum");
            luckyBean.nCash = gitObject.optInt("nCash");
            luckyBean.nOdds10 = gitObject.optInt("odds10");
            luckyBean.nOdds50 = gitObject.optInt("odds50");
            luckyBean.nOdds100 = gitObject.optInt("odds100");
            luckyBean.nOdds500 = gitObject.optInt("odds500");
            luckyBean.nOdds1000 = gitObject.optInt("odds1000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return luckyBean;
    }

    /**
     * Wraps the count in TargetEvent 1297. Both the initial user list and online-count changes use
     * this method.
     */
    private void postOnlineCount(int count) {
        EventBus.getDefault().post(new TargetEvent(1297, count));
    }

    /**
     * 进入房间的包
     */
    public byte[] buildEnterRoomPacket(int cmdId) {
        // Without an anchor id the request is refused before createHeader runs. No sequence number
        // is consumed, the anchor-not-found failure is posted and null is returned, so callers
        // must not send the result unchecked.
        if (AVConfig.peerid == 0) {
            ValueEvent event1 = new ValueEvent(301, 1135, R.string.enter_vroom_fail8);
            EventBus.getDefault().post(event1);
            return null;
        }
        LogUtil.debug("NewRoomParse", "send event.result = " + Integer.toHexString(cmdId));
        ByteCodec.HeaderNew header = createHeader(cmdId);
        // The header repeats the user, room and anchor ids in params[0] to params[2]. params[3] is
        // fixed at 7.
        header.params[0] = RoomBufferWorker.getInstance().userInfo.getIntID();
        header.params[1] = AVConfig.m_nRoomID;//房间ID
        header.params[2] = AVConfig.peerid; // 主播id
        header.params[3] = 7;
        JSONObject json = new JSONObject();
        try {
            // 用户id
            json.put("userid", RoomBufferWorker.getInstance().userInfo.GetID());
            // 主播id
            json.put("zbidx", String.valueOf(AVConfig.peerid));
            // 用户密码
            json.put("pwd", RoomBufferWorker.getInstance().userInfo.GetPassword());
            // 当前是否是直播状态
            json.put("open", AVConfig.isLive ? "1" : "0");
            // 是否是隐身进入
            json.put("hide", AVConfig.isSecret ? "1" : "0");
            json.put("deviceId", DeviceInfo.getSerialAndroidId(AppStatus.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中不输出密码
        try {
            // Logging uses a copy re-parsed from the JSON text, so removing pwd affects only the
            // logged copy. The packet built below still carries the password.
            JSONObject logged = new JSONObject(json.toString());
            logged.remove("pwd");
            LogUtil.info("NewRoomParse", logged.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }


    // 查询用户信息的包
    public byte[] buildUserQueryPacket() {
        // The header id comes from the room worker's user record, while the body's idx comes from
        // UserInformation. Both are expected to name the current user.
        ByteCodec.HeaderNew header = createHeader(983049);
        header.params[0] = bufferWorker.userInfo.getIntID();
        JSONObject json = new JSONObject();
        try {
            json.put("idx", UserInformation.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildPacket(json.toString(), header);
    }


}
