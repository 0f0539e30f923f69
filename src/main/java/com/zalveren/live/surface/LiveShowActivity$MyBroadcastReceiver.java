/*
 * Routes room events, which arrive as broadcasts, to the live-show screen. Each intent carries a
 * serializable RoomReceiveBean. Its integer type picks a branch, and its obj is cast to the
 * protobuf message for that branch. Handlers update the shared counters in AVConfig and the user
 * list in LiveRoomCleaner. They then drive the activity's LiveRoomFactory (user list, chat, gifts,
 * crystals) or the activity's own audio/video and animation methods. The receiver keeps no state
 * of its own beyond the activity it was built with, and the activity registers it for its message
 * action.
 */
package com.zalveren.live.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import happy.entity.AVConfig;
import happy.util.ToastUtil;
import com.zalveren.live.R;
import com.zalveren.live.dialog.CustomDialog;
import com.zalveren.live.dialog.DialogInfo;
import com.zalveren.live.room.module.RoomGifts$GiftTime;
import com.zalveren.live.surface.common.DisplayType;
import com.zalveren.live.surface.common.GiftManager;
import com.zalveren.live.surface.common.LiveRoomCleaner;
import com.zalveren.live.surface.dao.GiftItemBean;
import com.zalveren.live.surface.dao.ProtoBufferBean;
import com.zalveren.live.surface.dao.RoomReceiveBean;
import com.zalveren.live.surface.dao.RoomUserSimpleInfo;
import com.zalveren.live.surface.dao.SendGiftBean;
import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.surface.factory.EndLiveFactory;
import com.zalveren.live.surface.factory.LiveRoomFactory;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ClientTSInfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$CloseInviteVoice;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ConnectedUserList;
import com.zalveren.net.google.protoc.RoomInfoReqProto$DroppedAnchor;
import com.zalveren.net.google.protoc.RoomInfoReqProto$EnterRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ExitRoom;
import com.zalveren.net.google.protoc.RoomInfoReqProto$InviteVoiceAccept;
import com.zalveren.net.google.protoc.RoomInfoReqProto$Kick;
import com.zalveren.net.google.protoc.RoomInfoReqProto$ManagerOPT;
import com.zalveren.net.google.protoc.RoomInfoReqProto$MessageType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$MsgUserinfo;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RewardMessage;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomGag;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomSendMessage_v12;
import com.zalveren.net.google.protoc.RoomInfoReqProto$RoomUserList;
import com.zalveren.net.google.protoc.RoomInfoReqProto$SendType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$WebSendMessage_v12;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eAnchorDropType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eKickType;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eResult;
import com.zalveren.net.google.protoc.RoomInfoReqProto$eSendFromType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Inner-class receiver tied to one LiveShowActivity. It reads and writes that activity's
 * package-visible fields directly: factory, mainLayout, isFristint, blackList and InviteVoiceUid.
 */
class LiveShowActivity$MyBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views, factory and audio/video methods every handled event acts on.
     */
    final LiveShowActivity activity;

    LiveShowActivity$MyBroadcastReceiver(LiveShowActivity activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The bean is read from the "roomReceiveBean" extra. Its type field selects one branch
        // below, and its obj holds the message for that branch.
        RoomReceiveBean couple_data = (RoomReceiveBean) intent.getSerializableExtra("roomReceiveBean");
        // Type 17 carries an EnterRoom result. Only successful entries change the counts; a failed
        // entry is acted on only when it is the local user's own.
        if (couple_data.type == 17) {// 代表进入房间
            RoomInfoReqProto$EnterRoom enterroom = (RoomInfoReqProto$EnterRoom) couple_data.obj;
            if (null != enterroom) {
                if (enterroom.getCode() == RoomInfoReqProto$eResult.ENTER_SUCC) {
                    // The local user's own entry registers them and raises both the online and
                    // total counts. On the first entry as a viewer, it also announces them to the
                    // room.
                    if (enterroom.getUid() == AVConfig.m_nUserID) {
                        LiveRoomCleaner.addUser(enterroom);
                        AVConfig.onlineCount++;
                        AVConfig.totalCount++;
                        // When a user list exists the whole list is redrawn; otherwise only the
                        // count label is refreshed.
                        if (LiveRoomCleaner.userList != null) activity.factory.showUserList();
                        else activity.factory.refreshUserCount();
                        // isFristint is set true in initview and cleared here, so the greeting is
                        // sent once per screen setup, and anchors never send it.
                        if (!LiveShowActivity.isAnchor && activity.isFristint) {
                            activity.isFristint = false;
                            try {
                                String enterRoomMsg2 = UserInformation.getInstance().getNickName()+activity.getString(R.string.liveshow_lighten_love);
                                // The nickname plus greeting text is URL-encoded before sending.
                                // Incoming kick reasons and reward content are URL-decoded the
                                // same way.
                                enterRoomMsg2 = URLEncoder.encode(enterRoomMsg2, "UTF-8");
                                // The sender profile is taken from the UserInformation singleton,
                                // and the sixth argument is passed as zero.
                                RoomInfoReqProto$MsgUserinfo userinfo = ProtoBufferBean.buildMsgUserinfo(AVConfig.m_nUserID,
                                        UserInformation.getInstance().getNickName(),
                                        UserInformation.getInstance().getHeadImage(),
                                        UserInformation.getInstance().getWafer(),
                                        UserInformation.getInstance().getBaseLevel(),
                                        0, UserInformation.getInstance().getUserHat(),
                                        UserInformation.getInstance().getUserRole());
                                // Sent to the room of the watched anchor (peerid) as an enter
                                // notice, marked as sent from the web side.
                                activity.factory.sendRoomMessage(AVConfig.peerid, RoomInfoReqProto$SendType.SendRoom, enterRoomMsg2, userinfo, null, DisplayType.ENTER_NOTICE, RoomInfoReqProto$eSendFromType.WebSend);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Another user entered. Unlike the own-entry path, only the count label is
                        // refreshed here, not the list.
                        LiveRoomCleaner.addUser(enterroom);
                        AVConfig.onlineCount++;
                        AVConfig.totalCount++;
                        activity.factory.refreshUserCount();
                    }
                } else if (enterroom.getUid() == AVConfig.m_nUserID) {
                    activity.finish();
                    ToastUtil.showToast(activity.getString(R.string.liveshow_enter_fail));
                }
            }
        } else if (couple_data.type == 18) { // 代表离开房间
            // Type 18 removes the leaving user and lowers the online count. The total count is
            // left unchanged, since this receiver only ever raises it.
            RoomInfoReqProto$ExitRoom exitroom = (RoomInfoReqProto$ExitRoom) couple_data.obj;
            LiveRoomCleaner.removeUser(exitroom.getUid());
            AVConfig.onlineCount--;
            activity.factory.refreshUserCount();
        } else if (couple_data.type == 19) {
            // Type 19 replaces the whole user list and sorts it with LiveRoomCleaner's comparator.
            // Any exception in this branch is swallowed, leaving the view as it was.
            try {
                RoomInfoReqProto$RoomUserList userlist = (RoomInfoReqProto$RoomUserList) couple_data.obj;
                LiveRoomCleaner.setUserList(userlist.getUserItemsList());
                java.util.Collections.sort(LiveRoomCleaner.userList,LiveRoomCleaner.comparator);
                if (null != LiveRoomCleaner.userList) activity.factory.showUserList();
                else activity.factory.refreshUserCount();
            } catch (Exception e) {}
        } else if (couple_data.type == 49) {
            // Type 49 is a kick. AVFinish ends the show in place with the end-of-live screen;
            // LoginTwice and every other kick type close the screen with a toast.
            RoomInfoReqProto$Kick kickpeople = (RoomInfoReqProto$Kick) couple_data.obj;
            if (kickpeople != null) {
                if (kickpeople.getKicktype() == RoomInfoReqProto$eKickType.AVFinish) {
                    // The factory's room UI and messages are released before mainLayout is
                    // emptied. Only then is the end screen built and audio/video closed.
                    activity.factory.release(activity.mainLayout);
                    activity.factory.clearMessages();
                    activity.mainLayout.removeAllViews();
                    activity.endfactory = new EndLiveFactory(activity);
                    activity.closVideo();
                } else if (kickpeople.getKicktype() == RoomInfoReqProto$eKickType.LoginTwice) {
                    activity.finish();
                    ToastUtil.showToast(activity.getString(R.string.liveshow_login_repeat));
                } else {
                    activity.finish();
                    String reason = "";
                    try {
                        // The reason arrives URL-encoded. If decoding fails, the toast shows an
                        // empty string.
                        reason = URLDecoder.decode(kickpeople.getReason(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(reason);
                }
            }
        } else if (couple_data.type == 51) {
            // Type 51: when the anchor comes back (ANCHORENTER) the waiting animation stops; any
            // other drop type starts it.
            RoomInfoReqProto$DroppedAnchor anchor = (RoomInfoReqProto$DroppedAnchor) couple_data.obj;
            if (anchor != null) {
                if (anchor.getAnchortype() == RoomInfoReqProto$eAnchorDropType.ANCHORENTER)
                    activity.endAnim();
                else
                    activity.startAnim();
            }
        } else if (couple_data.type == 39) {
            // Type 39: the toast appears only when the gag result is ENTER_FAIL and the target is
            // the local user.
            RoomInfoReqProto$RoomGag roomgag = (RoomInfoReqProto$RoomGag) couple_data.obj;
            Log.e("roomGag", roomgag.toString());
            if (roomgag.getCode() == RoomInfoReqProto$eResult.ENTER_FAIL && roomgag.getUid() == AVConfig.m_nUserID) {
                ToastUtil.showToast(activity.getString(R.string.liveshow_shutup));
            }
        } else if (couple_data.type == 71) { // 弹幕与礼物消息
            // Type 71: Barrage messages become floating text, and every other message type is
            // treated as a gift whose id is the message subtype.
            RoomInfoReqProto$WebSendMessage_v12 webmessage = (RoomInfoReqProto$WebSendMessage_v12) couple_data.obj;
            if (null != webmessage) {
                if (webmessage.getMessagetype() == RoomInfoReqProto$MessageType.Barrage) {
                    activity.factory.showBarrage(webmessage.getContent(), webmessage.getFromuser().getAvatar(), webmessage.getFromuser().getUsername());
                } else {
                    // A gift id unknown to GiftManager drops the message silently.
                    GiftItemBean giftItem = GiftManager.getInstance().getGift(webmessage.getSubtype());
                    if (giftItem != null) {
                        RoomUserSimpleInfo fromuser = new RoomUserSimpleInfo(webmessage.getFromuser());
                        RoomUserSimpleInfo touser = new RoomUserSimpleInfo(webmessage.getTouser());
                        // The counter animates from 1 up to the sent count, and the display time
                        // comes from GiftTime.F1 for that count.
                        SendGiftBean bean = new SendGiftBean();
                        bean.setItem(giftItem);
                        bean.setStartnum(1);
                        bean.setEndnum(webmessage.getGiftcount());
                        bean.setFromUser(fromuser);
                        bean.setToUser(touser);
                        bean.giftTime = RoomGifts$GiftTime.F1.getTime(webmessage.getGiftcount());
                        // Moving gifts take their own display path and do not touch the crystal
                        // total.
                        if (giftItem.getGiftismove() > 0) activity.factory.showMoveGift(bean);
                        else {
                            // Crystals are added only for gifts to the watched anchor sent by
                            // someone other than the local user. For example, 3 gifts priced 10
                            // add 30.
                            if (touser.uid == AVConfig.peerid){
                                if (fromuser.uid != AVConfig.m_nUserID) {
                                    activity.factory.giftCrystals += giftItem.getGiftgetprice() * webmessage.getGiftcount();
                                    activity.factory.refreshCrystal();
                                }
                            }
                            activity.factory.showGift(bean);
                        }
                    }
                }
            }
        } else if (couple_data.type == 69) {
            // Type 69: a chat message is shown unless the sender's uid is in the activity's
            // blacklist. A null blacklist shows every message.
            RoomInfoReqProto$RoomSendMessage_v12 msg = (RoomInfoReqProto$RoomSendMessage_v12) couple_data.obj;
            if (msg != null) {
                RoomInfoReqProto$MsgUserinfo user = msg.getFromuser();
                if (null!=activity.blackList) {
                    if (!activity.isBlackperson(user.getUid())) activity.factory.showMessage(msg.getContent(), msg.getFromuser(), msg.getDisplaytype());
                } else {
                    activity.factory.showMessage(msg.getContent(), msg.getFromuser(), msg.getDisplaytype());
                }
            }
        } else if (couple_data.type == 57) {//打赏消息
            // Type 57: a reward for the local user sets their crystal balance from the message. A
            // positive cry500 additionally plays a reward animation, whoever the reward was for.
            RoomInfoReqProto$RewardMessage rewardMessage = (RoomInfoReqProto$RewardMessage) couple_data.obj;
            if (rewardMessage != null) {
                if (rewardMessage.getUid() == AVConfig.m_nUserID) {
                    LiveRoomFactory.crystal = rewardMessage.getCrystal();
                    activity.factory.refreshCrystal();
                }
                // The reward animation counts from 1 to rate500, with time 0, the reward flag set,
                // and the decoded content as its text.
                if (rewardMessage.getCry500() > 0) {
                    String rewardName = "";
                    try {
                        rewardName = URLDecoder.decode(rewardMessage.getContent(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    SendGiftBean bean = new SendGiftBean();
                    bean.setStartnum(1);
                    bean.setTime(0);
                    bean.setEndnum(rewardMessage.getRate500());
                    bean.setReward(true);
                    bean.setFromUser(new RoomUserSimpleInfo(rewardMessage));
                    bean.setContent(rewardName);
                    bean.setRoomid(rewardMessage.getRoomid());
                    bean.giftTime = RoomGifts$GiftTime.F1.getTime(rewardMessage.getRate500());
                    activity.factory.showGift(bean);
                }
            }
        } else if (couple_data.type == 73) { //显示TS信息
            // Type 73 shows the client network info message as raw text in a dialog whose two
            // buttons both just dismiss it.
            final RoomInfoReqProto$ClientTSInfo obj = (RoomInfoReqProto$ClientTSInfo) couple_data.obj;
            if (obj != null) {
                new CustomDialog(activity, true) {
                    @Override
                    public void rightButtonClick(CustomDialog customDialog) {
                        this.dismiss();
                    }

                    @Override
                    public void leftButtonClick(CustomDialog customDialog) {
                        this.dismiss();
                    }

                    @Override
                    public View initDialogContent() {
                        // There is no custom content view; the dialog's text comes from
                        // intiDialogInfo.
                        return null;
                    }

                    @Override
                    public DialogInfo intiDialogInfo() {
                        DialogInfo info = new DialogInfo(this);
                        info.content = obj.toString();
                        return info;
                    }
                }.show();
            }
        } else if (couple_data.type == 53) {
            // Type 53: a successful manager operation is answered with this client's network info,
            // addressed to the requesting uid.
            RoomInfoReqProto$ManagerOPT obj = (RoomInfoReqProto$ManagerOPT) couple_data.obj;
            if (obj != null) {
                if (obj.getCode() == RoomInfoReqProto$eResult.ENTER_SUCC) {
                    activity.sendClientTSInfo(obj.getFromuid());
                }
            }
        } else if (couple_data.type == 35) {
            // Type 35: only the first entry of the connected-user list is shown, and its stream is
            // added as the voice guest.
            RoomInfoReqProto$ConnectedUserList userlist = (RoomInfoReqProto$ConnectedUserList) couple_data.obj;
            if (null != userlist) {
                // The list is copied before use. An empty list changes nothing.
                List<RoomInfoReqProto$InviteVoiceAccept> MeArrayList = new ArrayList<RoomInfoReqProto$InviteVoiceAccept>(userlist.getConnectedItemsList());
                if (MeArrayList.size() > 0) {
                    activity.showInviteVoiceUserImage(MeArrayList.get(0).getAvatar(), true);
                    activity.addAVmoduleOutput(MeArrayList.get(0).getAccepteduid(), MeArrayList.get(0).getUsername());
                }
            }
        } else if (couple_data.type == 21) {
            // Type 21: an accepted voice invite shows the guest's avatar, announces them, and adds
            // their output stream.
            RoomInfoReqProto$InviteVoiceAccept iva = (RoomInfoReqProto$InviteVoiceAccept) couple_data.obj;
            if (iva != null) {
                if (iva.getCode() == RoomInfoReqProto$eResult.ENTER_SUCC) {
                    activity.showInviteVoiceUserImage(iva.getAvatar(), true);
                    ToastUtil.showToast(iva.getUsername() + activity.getString(R.string.liveshow_onmic));
                    activity.addAVmoduleOutput(iva.getAccepteduid(), iva.getUsername());
                }
            }
        } else if (couple_data.type == 22) {
            // Type 22: a close is acted on only when it names the current guest uid stored by
            // addAVmoduleOutput.
            RoomInfoReqProto$CloseInviteVoice civ = (RoomInfoReqProto$CloseInviteVoice) couple_data.obj;
            if (civ != null) {
                if (civ.getCloseduid() == activity.InviteVoiceUid) {
                    activity.removeAVmoduleOutput(activity.InviteVoiceUid);
                    activity.showInviteVoiceUserImage("", false);
                }
            }
        } else if (couple_data.type == 88) {
            // 此类消息不做处理
            Object obj = couple_data.obj;
        } else if (couple_data.type == 100) {
            // Type 100 shows a connection-failure toast and closes the screen.
            ToastUtil.showToast(activity.getString(R.string.liveshow_connect_fail));
            activity.finish();
        }
    }
}
