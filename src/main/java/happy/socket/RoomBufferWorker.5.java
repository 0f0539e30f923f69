package happy.socket;

import android.text.TextUtils;
import android.util.Base64;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.GiftItemEntity;
import happy.entity.RedResultInfo;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.event.CodedEvent;
import happy.event.DataEvent;
import happy.event.ValueEvent;
import happy.ui.live.RoomChatAdapter;
import happy.util.CompressUtils;
import happy.util.FaceEmojiParser;
import happy.util.LogUtil;
import happy.util.StringUtils;
import happy.util.Utility;
import happy.view.redPackRain.RedPacketRainDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomBufferWorker{
    private final static String TAG = RoomBufferWorker.class.getSimpleName();
    public UserInfo userInfo = new UserInfo();
    private Timer timer;
    private TimerTask timerTask;
    private boolean timerStarted;


    public RoomInfo roomInfo = new RoomInfo();
    private int packetSequence = 0;
    public final Object lock = new Object();
    private boolean active = true;

    /**
     * 房间业务打包
     */
    private byte[] buildRoomPacket(int Flag) {
        int messageLength = happy.socket.Header2.blockSize + happy.socket.FiveIntRecord.blockSize;
        byte[] buffer = new byte[messageLength];
        happy.socket.Header2 header = new happy.socket.Header2();

        header.commandId = 35754756;
        header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        header.messageLength = messageLength;

        happy.socket.FiveIntRecord room = new happy.socket.FiveIntRecord();
        room.userIdx = AVConfig.peerid;
        room.roomId = AVConfig.m_nRoomID;
        room.flag = Flag;

        System.arraycopy(header.serialize(), 0, buffer, 0, happy.socket.Header2.blockSize);
        System.arraycopy(room.serialize(), 0, buffer, happy.socket.Header2.blockSize, happy.socket.FiveIntRecord.blockSize);

        return buffer;
    }

    /**
     * 收到红包移除通知
     */
    private void onRedPacketRemoved(PacketBuffer packet) {
        protocol.DataPacket wPacket = decodePacket(packet);
        LogUtil.debug(TAG, "\u7ea2\u5305 \u6536\u5230\u7ea2\u5305\u79fb\u9664" + wPacket.content);
        try {
            JSONObject jsonObject = new JSONObject(wPacket.content);
            int index = jsonObject.optInt("index");
            if (index > 0) {
                EventBus.d().b(new CodedEvent(12294, Integer.valueOf(index)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 礼物传送后通知
     */
    private void onGiftReceived(PacketBuffer buffer) {
        happy.socket.ExtendedConfigRecord giftRecord = new happy.socket.ExtendedConfigRecord();

        giftRecord.readFrom(buffer.data, happy.socket.Header2.blockSize);
        byte[] gift = new byte[buffer.data.length - happy.socket.Header2.blockSize - happy.socket.ExtendedConfigRecord.blockSize];
        System.arraycopy(buffer.data, happy.socket.Header2.blockSize + happy.socket.ExtendedConfigRecord.blockSize, gift, 0, gift.length);

        gift = CompressUtils.decompress(gift);

        if (StringUtils.isEmpty(gift))
            return;

        final GiftItemEntity mGift = new GiftItemEntity(giftRecord, gift);

        if (giftRecord.fromId != AppStatus.MYID && giftRecord.toId != AppStatus.MYID) {
            int peerid = AVConfig.peerid;
        }
        EventBus.d().b(new DataEvent(34669207, mGift));

    }

    /**
     * Json解析
     * nRet小于1时，若有error字段则提示该内容，否则执行失败回调
     */
    private void handleResult(JSONObject jsonObject, Runnable successAction) {
        handleResult(jsonObject, successAction, null);
    }

    private void handleResult(JSONObject jsonObject, Runnable successAction, Runnable failAction) {
        int nRet = jsonObject.has("nRet") ? jsonObject.optInt("nRet") : 1;
        if (nRet >= 1) {
            successAction.run();
        } else {
            String errorMsg = jsonObject.optString("error");
            if (StringUtils.isNotEmpty(errorMsg)) {
                showMessage(errorMsg);
            } else if (failAction != null) {
                failAction.run();
            }
        }
    }

    public UserInfo findUserById(int IDX) {
        List<UserInfo> userList = getRoomInfo().m_userList;

        if (StringUtils.isEmpty(userList)) {
            return null;
        }

        for (UserInfo u : userList) {
            if (u.getIntID() == IDX)
                return u;
        }
        return null;
    }
    /**
     * 获取用户详细信息打包
     *
     * @param idx 要获取用户的id
     */
    private byte[] buildUserPacket(int idx) {
        int messageLength = happy.socket.Header2.blockSize + protocol.UserQueryRecord.blockSize;
        byte[] buffer = new byte[messageLength];
        happy.socket.Header2 info = new happy.socket.Header2();

        info.commandId = 34669168;
        info.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        info.messageLength = messageLength;

        happy.socket.TwoLongRecord infoItem = new happy.socket.TwoLongRecord();
        infoItem.userIdx = idx;
        System.arraycopy(info.serialize(), 0, buffer, 0, happy.socket.Header2.blockSize);
        System.arraycopy(infoItem.serialize(), 0, buffer, happy.socket.Header2.blockSize, happy.socket.TwoLongRecord.blockSize);

        return buffer;
    }
    public void onPrivateMessage(ChatMessage chatMessage) {
        if (chatMessage.fromId == userInfo.getIntID() || chatMessage.toId == userInfo.getIntID()) {
            LogUtil.info("\u79c1\u804a\u4e0b\u53d1\u5305", chatMessage.fromId + "--->" + chatMessage.toId);
            if (TextUtils.isEmpty(chatMessage.content))
                return;
            UserInfo tempInfo;
            if (!chatMessage.isSecret()) {
                tempInfo = new UserInfo(chatMessage.fromId, chatMessage.fromName, chatMessage.fromLevel, chatMessage.fromSpendLevel, chatMessage.fromPhoto);
            } else {
                tempInfo = new UserInfo(0, AppStatus.mContext.getString(R.string.secret_user), 0, 0);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(tempInfo.GetName())
                    .append(":")
                    .append(AppStatus.mContext.getString(R.string.live_sendmsgprivate))
                    .append("@")
                    .append(chatMessage.toName)
                    .append(", ")
                    .append(FaceEmojiParser.replaceFaceTags(chatMessage.content));
            postChatContent(new ChatContentReceived().setContent(sb.toString())
                    .setUserInfo(tempInfo)
                    .setContentType(RoomChatAdapter.CONTENT_TYPE_CHAT)
                    .setFontColor(chatMessage.fontColor)
                    .setFont(chatMessage)
                    .setEventType(2)
                    .build());
        }
    }

    public byte[] buildStatusPacket() {

        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();

        int statusLength = happy.socket.Header2.blockSize + happy.socket.ParamBlockRecord.blockSize;
        byte[] status = new byte[statusLength];
        happy.socket.Header2 header = new happy.socket.Header2();
        header.commandId = 34669185;
        header.time = (int) (time / 1000L);
        header.messageLength = statusLength;
        header.serialNumber = packetSequence++;

        happy.socket.ParamBlockRecord status2 = new happy.socket.ParamBlockRecord();
        status2.userIdx = AVConfig.peerid;
        status2.count = userInfo.getIntID();
        status2.status = 2;

        System.arraycopy(header.serialize(), 0, status, 0, happy.socket.Header2.blockSize);
        System.arraycopy(status2.serialize(), 0, status, happy.socket.Header2.blockSize, happy.socket.ParamBlockRecord.blockSize);
        return status;
    }

    /**
     * 红包结果推送
     */
    public void onRedBagResults(PacketBuffer buffer) {
        protocol.DataPacket view = new protocol.DataPacket();

        view.parse(buffer.data, happy.socket.Header2.blockSize, protocol.DataPacket.blockSize);

        //数据包判断
        int dataOffset = happy.socket.Header2.blockSize + protocol.DataPacket.blockSize;
        if (view.length > 100000 || view.length <= 0 || view.length > buffer.data.length - dataOffset) {
            return;
        }

        byte[] mByte = new byte[view.length + 1];
        System.arraycopy(buffer.data, dataOffset, mByte, 0, view.length);

        try {
            String j = new String(mByte, 0, mByte.length, "UTF-8").trim();
            LogUtil.info(TAG, "receivRedBagResults: " + j);
            if (!Utility.isJsonObject(j)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(j);
            RedResultInfo info = new RedResultInfo();
            info.setRedindex(jsonObject.optString("Redindex"));
            info.setNHide(jsonObject.optInt("nHide"));
            info.setSendHead(jsonObject.optString("SendHead"));
            info.setSendName(new String(Base64.decode(jsonObject.optString("SendName"), Base64.NO_WRAP)));
            info.setMyCoin(RedPacketRainDialog.totalCoin);//当前余额

            //领取的排行
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            if (StringUtils.isEmpty(jsonArray)) {
                return;
            }

            List<UserInfo> data = new ArrayList<>();
            info.setData(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);

                UserInfo userInfo = new UserInfo();
                userInfo.SetID(object.optString("idx"));
                userInfo.setM_sUserPhoto(object.optString("szHead"));
                userInfo.SetUserName(new String(Base64.decode(object.optString("szName"), Base64.NO_WRAP)));
                userInfo.SetUserCash(object.optLong("nCash"));
                userInfo.SetLevel(object.optInt("nLevel"));
                userInfo.setSependLevel(object.optInt("nMoblevel"));
                userInfo.setHide(object.optInt("nHide"));
                data.add(userInfo);
            }
            EventBus.d().b(new ValueEvent(34669205, new Object[]{info}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        if (timerStarted) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timerStarted = false;
        }
    }

}
