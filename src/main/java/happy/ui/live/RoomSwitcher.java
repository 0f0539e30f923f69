/*
 * Switches the live room and reports room visits. changeRoom clears the current room's buffered
 * state, then fetches the target user's details. If the room info parses, applyLiveInfo copies it
 * into the static AVConfig fields and onRoomEntered announces the new room over the EventBus. If
 * it does not parse, only the peer id is set and a fallback event is posted. All results are
 * written to the global AVConfig and AppStatus, so the changes are seen by every other reader of
 * those fields.
 */
package happy.ui.live;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.LiveInfoBean;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.ChatEvent;
import happy.event.ExtendedEvent;
import happy.event.PayloadEvent;
import happy.event.TargetEvent;
import happy.event.ValueEvent;
import happy.socket.RoomBufferWorker;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.StringUtils2;
import happy.util.ToastUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSwitcher implements ResourceHolder {

    /**
     * Single optional callback told when a room entry completes; it may stay null.
     */
    private RoomEventListener listener;

    /**
     * The context is not used. The visit report uses whatever AVConfig.peerid holds when this
     * object is built.
     */
    RoomSwitcher(Context ctx) {
        reportEnterRoom();
    }

    @Override
    public void clear() {
        // Resets the socket buffer before posting the reset events, so subscribers do not see
        // stale room data.
        RoomBufferWorker.getInstance().reset();
        EventBus.getDefault().post(new PayloadEvent(1629));
        EventBus.getDefault().post(new ValueEvent(1334, 0));
        EventBus.getDefault().post(new ArgsEvent(769));
        EventBus.getDefault().post(new ExtendedEvent(100, 549));
    }

    void changeRoom(int room, final boolean showProgress) {
        // Old room state is dropped before the request is sent, so it is already gone if the
        // request later fails.
        clear();

        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(room), key, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonData,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, rawJsonData, throwable);
                ToastUtil.showResource(R.string.change_room_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LiveInfoBean info = null;
                try {
                    // Any code other than 1 leaves info null, which makes the finally block take
                    // the fallback branch.
                    if (response.getInt("code") == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // liveRoomInfo arrives as JSON text inside a string. The literal text
                        // "null" and an empty string both mean there is no live room.
                        if (!(data.getString("liveRoomInfo").equals("null")) && !TextUtils.isEmpty(data.getString("liveRoomInfo"))) {
                            JSONObject jsonObject = new JSONObject(data.getString("liveRoomInfo"));
                            info = new LiveInfoBean(jsonObject);
                        }

                        // Any positive IsMyFriend value marks the peer as followed; zero or a
                        // negative value clears the flag.
                        if (data.getInt("IsMyFriend") > 0) {
                            AVConfig.isFollow = true;
                        } else {
                            AVConfig.isFollow = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSONException, so a parse failure ends in the same
                    // fallback branch as a missing room. If the exception comes after info is set,
                    // the room is still applied.
                    if (EmptyUtils.isNotEmpty(info)) {
                        applyLiveInfo(info, showProgress);
                    } else {
                        // Without room details, only the peer id moves to the requested room, and
                        // the fallback event carries that room number.
                        AVConfig.peerid = room;
                        EventBus.getDefault().post(new ValueEvent(1138, 0, room));
                    }
                }
            }

        });
    }

    private void applyLiveInfo(LiveInfoBean liveInfo, boolean showProgress) {
        if (liveInfo == null) {
            return;
        }
        // Sets the local user as a viewer, not the broadcaster, before the room's addresses are
        // copied in.
        AVConfig.isLive = false;
        AVConfig.m_nRoomID = liveInfo.roomID;
        // yyShopCurrent picks the server address: 1 uses RsIP, 2 uses WtRsIP, 3 uses YdIp, 4 uses
        // BgpIp, and any other value uses RsIP. Only case 2 also uses its own port (WtRsPort); all
        // the others use RsPort.
        if (AppStatus.yyShopCurrent == 1) {
            AVConfig.m_sIP = liveInfo.RsIP;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else if (AppStatus.yyShopCurrent == 2) {
            AVConfig.m_sIP = liveInfo.WtRsIP;
            AVConfig.m_nPort = liveInfo.WtRsPort;
        } else if (AppStatus.yyShopCurrent == 3) {
            AVConfig.m_sIP = liveInfo.YdIp;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else if (AppStatus.yyShopCurrent == 4) {
            AVConfig.m_sIP = liveInfo.BgpIp;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else {
            AVConfig.m_sIP = liveInfo.RsIP;
            AVConfig.m_nPort = liveInfo.RsPort;
        }
        AVConfig.peerid = liveInfo.userID;
        AVConfig.peerHeadImg = liveInfo.imgHeadUrl;
        AVConfig.peerLevel = liveInfo.baseLevel;
        AVConfig.NikeName = liveInfo.nick;
        // An empty count is replaced with "0" before parsing, so a room with no reported count
        // starts at 0.
        AVConfig.onlineCount = Long.parseLong(StringUtils2.emptyToDefault(
                liveInfo.onlineCount, "0"));
        AVConfig.Domain = liveInfo.Domain;
        AVConfig.SvIP = liveInfo.SvIP;
        AVConfig.Videoport = liveInfo.Videoport;
        AVConfig.VideoType = liveInfo.VideoType;
        AVConfig.baseLevel = liveInfo.baseLevel;
        AVConfig.livehome = liveInfo.roomName;
        AVConfig.Npos = liveInfo.Npos;
        AVConfig.PrivateType = liveInfo.PrivateType;
        AVConfig.PlayUrl = liveInfo.PlayUrl;
        AVConfig.isVoiceRoom = liveInfo.isChatRoom;
        if (!AVConfig.peerHeadImg.startsWith("http")) {
            AVConfig.peerHeadImg = "http://" + AVConfig.peerHeadImg;
        }

        AVConfig.AssignCommonFromLiveBean(liveInfo);

        // Called last, so the events it posts see the fully updated AVConfig.
        onRoomEntered(showProgress);
    }

    private void onRoomEntered(boolean showProgress) {
        EventBus.getDefault().post(new TargetEvent(4));

        EventBus.getDefault().post(new ValueEvent(308));
        EventBus.getDefault().post(
                new ChatEvent(new ChatContentReceived().setActionType(4627)
                        .setStringId(showProgress ? R.string.change_room_ing : R.string.init_step1)
                        .setGift(false).build()));

        if (listener != null) {
            listener.onComplete();
        }

        // Reports the visit again, this time with the new peer id set by applyLiveInfo.
        reportEnterRoom();
        AppStatus.inRoomIsLiving = true;
        EventBus.getDefault().post(new ExtendedEvent(100, 582));
    }

    private void reportEnterRoom() {
        RequestParams params = new RequestParams();
        String key = LiveSettings.getLiveKey();
        // Fire-and-forget: the default handler ignores the response, and a failure is not
        // reported.
        HttpHelper.httpGetWithParams(ApiUrls.getAddLookUrl(AVConfig.peerid), key, params, new JsonHttpResponseHandler());
    }

    void followUser(final int userId) {
        RequestParams params = new RequestParams();
        params.put("uid", userId);

        String key = LiveSettings.getLiveKey();
        // The user id is sent both in the URL builder and as the uid query parameter.
        HttpHelper.httpGetWithParams(ApiUrls.getFollowOneUrl(userId), key, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonData,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, rawJsonData, throwable);
                ToastUtil.showResource(R.string.other_person_attention_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt returns 0 when code is missing, so a response without a code counts as
                // failure.
                if (response.optInt("code") != 1) {
                    ToastUtil.showResource(R.string.other_person_attention_fail);
                    return;
                }
                ToastUtil.showResource(R.string.other_person_attention_success);
                // The local follow count is incremented only when the response code reports success.
                UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);
            }

        });
    }

    @Override
    public void reset() {
        // Release is handed to RoomControlUtils, passing this object.
        RoomControlUtils.release(this);
    }

    @Override
    public void destroy() {
    }

    void setListener(RoomEventListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;
    }
}
