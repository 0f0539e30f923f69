/*
 * Takes a room, either a LiveInfoBean that is passed in or one fetched by user id, through the
 * checks needed to enter it. It then copies the room's fields into the static AVConfig and hands a
 * RoomActivity intent to the subclass. The flow is loadRoomInfo, which is optional, then openRoom,
 * which stores the room and list, stops if there is no network, and calls checkPassword.
 * checkPassword either enters directly or shows a password dialog; a correct password is stored on
 * the bean and the room is entered. currentRoom is shared state that only openRoom sets, so
 * enterRoom and checkPassword depend on openRoom having run first.
 */
package happy.ui.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;

import analytics.AppCounter;
import happy.application.AppStatus;
import happy.dialog.ConfirmDialog;
import happy.entity.AVConfig;
import happy.entity.LiveInfoBean;
import happy.entity.UserInformation;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.StringUtils2;
import happy.util.ToastUtil;
import happy.util.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RoomEnterHelper {

    /**
     * List passed to openRoom and published as AVConfig.showList on entry; loadRoomInfo passes
     * null.
     */
    ArrayList<LiveInfoBean> roomList;
    private Context context;
    /**
     * Set only by openRoom; enterRoom and checkPassword read it without a null check.
     */
    private LiveInfoBean currentRoom = null;
    private RoomPasswordDialog passwordDialog;

    public RoomEnterHelper(Context context) {
        this.context = context;
    }

    public void enterRoom() {
        // An ended broadcast stops here with a toast, and AVConfig is left as it was.
        if (currentRoom.isEndliving) {
            if (context != null) {
                ToastUtil.showToast("直播已结束");
            }
            return;
        }
        AppCounter.record(5);
        AVConfig.m_nRoomID = currentRoom.roomID;
        // Chooses the server address by AppStatus.yyShopCurrent: 1 uses RsIP, 2 uses WtRsIP and
        // WtRsPort, 3 uses YdIp and 4 uses BgpIp. Cases 3 and 4 keep RsPort, and any other value
        // falls back to RsIP and RsPort.
        if (AppStatus.yyShopCurrent == 1) {
            AVConfig.m_sIP = currentRoom.RsIP;
            AVConfig.m_nPort = currentRoom.RsPort;
        } else if (AppStatus.yyShopCurrent == 2) {
            AVConfig.m_sIP = currentRoom.WtRsIP;
            AVConfig.m_nPort = currentRoom.WtRsPort;
        } else if (AppStatus.yyShopCurrent == 3) {
            AVConfig.m_sIP = currentRoom.YdIp;
            AVConfig.m_nPort = currentRoom.RsPort;
        } else if (AppStatus.yyShopCurrent == 4) {
            AVConfig.m_sIP = currentRoom.BgpIp;
            AVConfig.m_nPort = currentRoom.RsPort;
        } else {
            AVConfig.m_sIP = currentRoom.RsIP;
            AVConfig.m_nPort = currentRoom.RsPort;
        }
        //////主播信息/////////////////////////
        AVConfig.peerid = currentRoom.userID;

        AVConfig.peerHeadImg = currentRoom.imgHeadUrl;
        AVConfig.peerLevel = currentRoom.baseLevel;
        AVConfig.NikeName = currentRoom.nick;
        // The online count goes through emptyToDefault with "0" as the default before
        // Long.parseLong; text that is not numeric makes the parse throw NumberFormatException.
        AVConfig.onlineCount = Long.parseLong(StringUtils2.emptyToDefault(currentRoom.onlineCount, "0"));
        AVConfig.baseLevel = currentRoom.baseLevel;
        AVConfig.livehome = currentRoom.roomName;
        AVConfig.intimacyDay = Long.valueOf(currentRoom.Lovenum);
        AVConfig.Npos = currentRoom.Npos;
        AVConfig.VideoType = currentRoom.VideoType;
        AVConfig.Domain = currentRoom.Domain;
        AVConfig.SvIP = currentRoom.SvIP;
        AVConfig.Videoport = currentRoom.Videoport;

        AVConfig.userInputPassword = currentRoom.userInputPassword;
        AVConfig.showList = roomList;
        AVConfig.bean = currentRoom;
        AVConfig.PlayUrl = currentRoom.PlayUrl; // 播放地址
        AVConfig.PrivateType = currentRoom.PrivateType; //100是语音聊天房间

        // VideoStickerController reads AVConfig.isLive, so entering through this helper puts its
        // sticker into the read-only branch.
        AVConfig.isLive = false;

        // The chat room flag is recomputed on every entry, so a stale isChatRoom on the bean is
        // overwritten before it is copied to AVConfig.isVoiceRoom.
        if (AVConfig.PrivateType == 100) { //语音聊天房间
            currentRoom.isChatRoom = true;
        } else {
            currentRoom.isChatRoom = false;
        }

        AVConfig.isVoiceRoom = currentRoom.isChatRoom;
        AVConfig.AssignCommonFromLiveBean(currentRoom);
        // The intent carries no extras; the room reaches RoomActivity only through the AVConfig
        // statics set above.
        startRoomActivity(new Intent(context, RoomActivity.class));
    }

    /**
     * Subclasses decide how the prepared RoomActivity intent is launched.
     */
    protected abstract void startRoomActivity(Intent intent);

    /**
     * Fetches the user's details with the live key and opens their room only if the response has
     * code 1 and a usable liveRoomInfo string, which is parsed as a nested JSON document.
     */
    public void loadRoomInfo(int userID) {
        RequestParams params = new RequestParams();
        String liveKey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(userID), liveKey, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // liveRoomInfo arrives as a string; both the text "null" and an empty
                        // string count as having no current room.
                        if (data.getString("liveRoomInfo").equals("null") || TextUtils.isEmpty(data.getString("liveRoomInfo"))) {
                            ToastUtil.showToast("主播还在赶来的路上哦!");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(data.getString("liveRoomInfo"));
                        LiveInfoBean liveInfoBean = new LiveInfoBean(jsonObject);
                        // Refuses to open while AppStatus.roomApplication is non-null.
                        if (AppStatus.roomApplication != null) {
                            ToastUtil.showToast("请先退出房间");
                            return;
                        }
                        openRoom(liveInfoBean, false, null);

                    } else {
                        ToastUtil.showToast("主播还在赶来的路上哦!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("主播还在赶来的路上哦!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A network or HTTP failure only shows a toast; no room state is changed.
                ToastUtil.showToast("加载失败，请检查网络");

            }

            @Override
            public void onFinish() {
            }
        });

    }

    public void openRoom(LiveInfoBean bean, boolean bNeedValidRoom, ArrayList<LiveInfoBean> list) {
        if (bean == null) {
            return;
        }
        // The room and list are stored before the network check, so even a refused attempt
        // replaces currentRoom and roomList.
        currentRoom = bean;

        roomList = list;


        // With no network, only an informational dialog is shown; its single button dismisses it
        // and the room is not entered.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, true) {
                @Override
                public void onCancel(ConfirmDialog dialog) {
                    dismiss();
                }

                @Override
                public ConfirmDialog.ConfirmInfo getDialogInfo() {
                    ConfirmDialog.ConfirmInfo info = new ConfirmDialog.ConfirmInfo();
                    info.message = "网络连接失败，请检查网络！";
                    info.cancelText = "确定";
                    return info;
                }

                @Override
                public View getContentView() {
                    return null;
                }

                @Override
                public void onSubmit(ConfirmDialog dialog) {

                }
            };
            confirmDialog.show();
            return;
        }
        checkPassword();
    }

    public void checkPassword() {
        // Skips the dialog when the room has no password (null, empty, or the text "null") or when
        // the user's base level is 500.
        if (currentRoom.RoomPwd == null || currentRoom.RoomPwd.length() <= 0 || currentRoom.RoomPwd.equals("null") || UserInformation.getInstance().getBaseLevel() == 500) {
            enterRoom();
            return;
        }
        passwordDialog = new RoomPasswordDialog(context, currentRoom.RoomPwd);
        passwordDialog.show();
    }

    /**
     * Password dialog tied to this helper: cancel does nothing, and only a true result stores the
     * typed text in userInputPassword, which enterRoom copies to AVConfig.
     */
    class RoomPasswordDialog extends happy.dialog.PasswordDialog {
        public RoomPasswordDialog(Context context, String password) {
            super(context, password);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onResult(boolean bResult, String message) {
            if (bResult) {
                currentRoom.userInputPassword = message;
                enterRoom();
            }
        }
    }
}
