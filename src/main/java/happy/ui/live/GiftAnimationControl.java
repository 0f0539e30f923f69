/*
 * Turns room gift traffic from the event bus into on-screen effects, chat lines and outgoing send
 * requests. The main-thread subscriber onEventMesage switches on the event sub-code. Incoming gift
 * packets are looked up in the gift catalogue by item index and then shown as an effect animation,
 * a gift strip entry or a public chat message. Lucky-win broadcasts add prize animations, banners
 * and multiple breakdowns. Outgoing gifts pass through sendGift, which checks the target,
 * remembers the gift in pendingGift and posts an ExtendedEvent whose code depends on the gift's
 * TypeDB. A jieHu panel offers a one-tap resend of currentGift under a 25-second countdown, and
 * clear, reset and destroy release the views and the bus registration.
 */
package happy.ui.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.dialog.GiftMessageDialog;
import happy.entity.AVConfig;
import happy.entity.BigGiftShowBean;
import happy.entity.ChatContentReceived;
import happy.entity.FloatBean;
import happy.entity.GiftItemEntity;
import happy.entity.LuckyBean;
import happy.entity.PrizeInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SVGInfo;
import happy.entity.SendGiftEntity;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.BroadcastEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.service.DownBaseConfigService;
import happy.socket.RoomBufferWorker;
import happy.socket.GiftItem;
import happy.task.TimerCallback;
import happy.task.CountDownCallbackTimer;
import happy.util.BaseConfigNew;
import happy.util.Utility;
import happy.util.ToastUtil;
import happy.util.LogUtil;
import happy.util.prefs.UserSession;
import happy.util.GiftItemPool;
import happy.util.EmptyUtils;
import happy.util.GiftUtils;
import happy.view.CustomView;
import happy.view.GiftControlShowView;
import happy.view.GiftDialog;
import happy.view.QuickGiftView;
import happy.view.effect.PrizeLayout;
import happy.view.floatView.BaseBulletAnimator;
import happy.view.floatView.BulletLayout;
import happy.view.floatView.FloatBulletAdapter;
import happy.view.floatView.NewWinBulletAnimator;
import happy.view.floatView.bullet.CuteBulletAnimator;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the room resource lifecycle (clear, reset, destroy), receives send requests from
 * GiftDialog, and acts as the countdown callback through onResult. Every event handler runs on the
 * main thread, so the fields below are read and written without locking.
 */
public class GiftAnimationControl implements ResourceHolder, GiftDialog.GiftSendListener, TimerCallback {

    /**
     * currentGift is the gift from the last jieHu packet (case 1330); the start button resends it
     * and big-win broadcasts on the same item hide the panel. roomGift is the kiss gift from
     * GiftUtils and may be null, in which case no GiftTipController is built.
     */
    private GiftItemEntity currentGift, roomGift;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One reused object holding the last gift passed to sendGift; case 7 reads it to fill
     * quickGiftView, and each new send overwrites every field.
     */
    private SendGiftEntity pendingGift;

    private FloatBulletAdapter bulletAdapter;
    private CuteBulletAnimator cuteAnimator;
    private NewWinBulletAnimator newWinAnimator;

    private Group jieHuGroup;
    private ImageView jieHuGiftImage;
    private ImageView jieHuStartImage;
    /**
     * Limits how long the jieHu panel stays open; its end is reported to onResult, which hides the
     * panel.
     */
    private CountDownCallbackTimer countDownTimer;

    private BulletLayout bulletLayout;
    private RelativeLayout lianghaoView;
    private QuickGiftView quickGiftView;
    private EntryBanner acrossPhotoController;
    private GiftControlShowView giftShowView;
    private CocosGiftFragment svgaController;
    private PrizeLayout prizeLayout;
    private Context context;
    private View roomView;
    private CustomView customView;
    private FragmentManager fragmentManager;
    private GiftDialog giftDialog;
    private String secretUserName;
    /**
     * Set by clear so that the next showGiftDialog points the dialog back at the room anchor
     * exactly once before applying any explicit receiver.
     */
    private boolean needRefresh;
    private GiftTipController giftAnimation;
    /**
     * effectId and effNum are scratch values shared by several event cases; each case overwrites
     * both before reading them, so their values carry no meaning between events.
     */
    private int effectId = 0;
    private int effNum;
    private ViewGroup frRankContainer;

    public GiftAnimationControl(Context context, View roomView, FragmentManager fragmentManager) {
        this.context = context;
        this.roomView = roomView;
        this.fragmentManager = fragmentManager;
        giftShowView = roomView.findViewById(R.id.gift_content_ll);
        jieHuGroup = roomView.findViewById(R.id.rl_jiehu);
        jieHuGiftImage = roomView.findViewById(R.id.iv_jiehu_gift);
        jieHuStartImage = roomView.findViewById(R.id.iv_jiehu_start);
        quickGiftView = roomView.findViewById(R.id.gift_progress_view);
        prizeLayout = roomView.findViewById(R.id.prizeLayout);
        frRankContainer = roomView.findViewById(R.id.rl_frrank);
        newWinAnimator = new NewWinBulletAnimator(context, frRankContainer);

        // The start button resends currentGift to the anchor with a count of 18; the countdown
        // restarts only when sendGift accepted the request, so a failed check (not logged in,
        // anchor away) leaves the timer as it was.
        jieHuStartImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentGift != null) {
                    if (sendGift(AVConfig.peerid, AVConfig.NikeName, currentGift, 18)) {
                        countDownTimer.start();
                    }
                }
            }
        });
        bulletLayout = roomView.findViewById(R.id.room_float);
        bulletAdapter = new FloatBulletAdapter(context);
        bulletLayout.setAdapter(bulletAdapter);
        lianghaoView = roomView.findViewById(R.id.lianghao_view);
        cuteAnimator = new CuteBulletAnimator(context, lianghaoView);
        secretUserName = context.getString(R.string.secret_user);
        // 25 * 1000 = 25000 ms total with a tick every 1000 ms, about 25 ticks before onResult
        // fires.
        countDownTimer = new CountDownCallbackTimer(25 * 1000, 1000, this);
        customView = roomView.findViewById(R.id.custom_view);
        // Registration happens in the constructor, so events can arrive as soon as it returns;
        // destroy undoes it.
        EventBus.getDefault().register(this);
        roomGift = GiftUtils.getKissGift();
        if (roomGift != null) {
            giftAnimation = new GiftTipController(context, AVConfig.m_nRoomID, roomGift, roomView, fragmentManager);
        }
        // The banner for cross-server gifts (case 1129) draws into the across_photo image view.
        acrossPhotoController = new EntryBanner(context,
                (ImageView) roomView.findViewById(R.id.across_photo));
    }

    @Override
    public void clear() {
        customView.clear();
        needRefresh = true;
        if (giftShowView != null) {
            giftShowView.clear();
        }
        refreshGiftDialog();
        if (quickGiftView != null)
            quickGiftView.release();
        if (bulletLayout != null) {
            bulletLayout.clear();
        }
        if (prizeLayout != null) {
            prizeLayout.release();
        }
        // Both bullet animators are stopped through callAnimator; a null animator is skipped.
        stopAnimator(cuteAnimator);
        stopAnimator(newWinAnimator);
    }

    @Override
    public void reset() {
        if (jieHuGroup.getVisibility() == View.VISIBLE && AVConfig.isVoiceRoom) {
            countDownTimer.cancel();
            jieHuGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        clear();
        if (bulletLayout != null) {
            bulletLayout.onDestory();
        }
        if (giftShowView != null) {
            giftShowView.onDestory();
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (giftAnimation != null) {
            giftAnimation.cancelPendingShow();
            giftAnimation = null;
        }
        if (acrossPhotoController != null) {
            acrossPhotoController.clear();
            acrossPhotoController = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(DataEvent event) {
        switch (event.subCode) {
            case 3:
                // objArgs is read as target idx, target name, gift and count; bagNo "0" and a null
                // value string are passed because this path always supplies a catalogue gift.
                onGiftSend(null, (int) event.objArgs[0], (String) event.objArgs[1], (GiftItemEntity) event.objArgs[2],
                        "0", null, (int) event.objArgs[3]);
                break;
            case 10:
                if (this.svgaController != null) {
                    SVGInfo svgInfo = (SVGInfo) event.objArgs[0];
                    svgaController.showSvgAnimation(svgInfo);
                }
                break;
            case 1139: {
                // 幸运道具中奖广播
                JSONObject object = (JSONObject) event.objArgs[0];
                LogUtil.debug("RoomGiftAnimationControl", "幸运道具中奖信息 = " + object);
                int fromUserIdx = object.optInt("nFromUseridx");
                boolean isMine = fromUserIdx == AppStatus.MYID;
                long cash = object.optLong("nCash");
                // Total multiple is a weighted sum of the hit counts per tier, e.g. nOdds10 = 2
                // and nOdds50 = 1 give 2*10 + 1*50 = 70.
                int totalMultiple = object.optInt("nOdds10") * 10 + object.optInt("nOdds50") * 50
                        + object.optInt("nOdds100") * 100 + object.optInt("nOdds500") * 500;
                String display = totalMultiple + context.getString(R.string.lucky_award_x)
                        + context.getString(R.string.lucky_award_reward);
                String fromUserName;
                if (isMine) {
                    // The win is credited to the locally cached cash and pushed into
                    // UserInformation so balances on screen update before the server refreshes
                    // them.
                    RoomBufferWorker.getInstance().userInfo.m_nUserCash += object.optLong("nCash");
                    UserInformation.getInstance().setCrystal(RoomBufferWorker.getInstance().userInfo.m_nUserCash);
                    dismissGiftDialog();
                    fromUserName = context.getString(R.string.lucky_award_you);
                    // A 500x or larger win on the same item as the current jieHu gift closes the
                    // panel; nItemindex is compared as a string with sIndex here.
                    if (totalMultiple >= 500 && currentGift != null
                            && object.optString("nItemindex").equals(currentGift.sIndex)) {
                        LogUtil.error("房间内中了500倍 隐藏截胡");
                        if (jieHuGroup.getVisibility() == View.VISIBLE) {
                            jieHuGroup.setVisibility(View.GONE);
                        }
                    }
                    // Builds the breakdown shown to the winner, listing only tiers with a positive
                    // count and separating them with commas, e.g. nOdds10 = 3 and nOdds100 = 1
                    // give the 10 tier with 3 times, then the 100 tier with 1 time, followed by
                    // the total of 130.
                    int[] array = {object.optInt("nOdds10"), object.optInt("nOdds50"),
                            object.optInt("nOdds100"), object.optInt("nOdds500")};
                    String[] t = {"10", "50", "100", "500"};
                    StringBuilder builder = new StringBuilder();
                    int count = 0;
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] <= 0) continue;
                        if (count > 0) {
                            builder.append(", ");
                        }
                        builder.append(t[i]).append(context.getString(R.string.lucky_award_x));
                        builder.append(context.getString(R.string.lucky_award_reward));
                        builder.append(array[i]).append(context.getString(R.string.lucky_award_times));
                        count++;
                    }
                    display = builder.append(", ").append(context.getString(R.string.lucky_award_total))
                            .append(totalMultiple).append(context.getString(R.string.lucky_award_x))
                            .append(context.getString(R.string.lucky_award_reward)).toString();

                    // Chooses the prize animation by cash won: 100000 up to 9999999 uses the coin
                    // icons, 10000000 up to 62499999 the start icons, then purple, blue, and from
                    // 250000000 the yuanbao icons; below 100000 no animation plays. For example
                    // 50000000 falls in the second band.
                    if (cash >= 100000 && cash < 10000000) {
                        showPrizeAnimation(R.drawable.icon_coin1, R.drawable.icon_coin2);
                    } else if (cash < 62500000 && cash >= 10000000) {
                        showPrizeAnimation(R.drawable.start, R.drawable.start_0);
                    } else if (cash < 125000000 && cash >= 62500000) {
                        showPrizeAnimation(R.drawable.icon_purple, R.drawable.icon_purple_0);
                    } else if (cash < 250000000 && cash >= 125000000) {
                        showPrizeAnimation(R.drawable.icon_blue, R.drawable.icon_blue_0);
                    } else if (cash >= 250000000) {
                        showPrizeAnimation(R.drawable.yuanbao, R.drawable.yuanbao2);
                    }
                } else if (object.optString("nReserve4").equals("1")) {
                    fromUserName = context.getString(R.string.invisible_name);
                } else {
                    // The username field arrives Base64 encoded; flag 0 is Base64.DEFAULT, and the
                    // numeric idx is appended in parentheses.
                    fromUserName = new String(Base64.decode(object.optString("username").getBytes(), 0))
                            + "(" + fromUserIdx + ")";
                }

                GiftItemEntity gift = findGift(object.optInt("nItemindex"));
                if (gift == null) {
                    break;
                }
                String giftItemName = gift.sItemname;
                if (TextUtils.isEmpty(giftItemName)) {
                    giftItemName = context.getString(R.string.lucky_award_gift);
                }
                // Value of the win in gift units, e.g. a total multiple of 70 on an item worth 100
                // gives 7000; other users' wins reach the chat only at or above
                // AppStatus.showlotteryNB, while the user's own wins are always posted.
                long nb = totalMultiple * Long.valueOf(gift.sItemvalue);

                if (isMine || nb >= AppStatus.showlotteryNB) {
                    UserInfo senderInfo = new UserInfo();
                    // The chat entry carries the real identity only when an idx is present and the
                    // sender is not hidden; otherwise it uses the generic secret name with no id
                    // or level.
                    if (object.optInt("nFromUseridx") != 0 && !object.optString("nReserve4").equals("1")) {
                        senderInfo.SetID(object.optString("nFromUseridx"));
                        senderInfo.SetName(fromUserName);
                        senderInfo.SetLevel(object.optInt("nLevel"));
                        senderInfo.setSependLevel(object.optInt("nMobLevel"));
                    } else {
                        senderInfo.SetName(secretUserName);
                    }
                    LogUtil.error("RoomGiftAnimationControl",
                            "lucky user level = " + senderInfo.GetLevel()
                                    + ", " + senderInfo.getSependLevel());
                    showChatMessage(
                            context.getString(R.string.lucky_award_tip1, fromUserName, giftItemName, display),
                            true, 2, 0, senderInfo);
                }
                // The gift strip highlights the multiple only for 50x, 100x or 500x hits; a win
                // made solely of 10x hits is not shown there.
                if (object.optInt("nOdds50") > 0 || object.optInt("nOdds100") > 0
                        || object.optInt("nOdds500") > 0) {
                    giftShowView.luckyMultiple(object);
                }
                break;
            }
            case 123456789: {
                // The first argument is passed as a string straight to testSvgAnimation when an
                // effect controller is attached.
                String override = (String) event.objArgs[0];
                if (svgaController != null) {
                    svgaController.testSvgAnimation(override);
                }

            }
            break;
            case 1284:
                LogUtil.debug("RoomGiftAnimationControl", "uiHandler 大礼物  上热门 " + event.objArgs[0]);
                try {
                    GiftItem gi = (GiftItem) event.objArgs[0];
                    // Hidden senders are masked before any output so both the effect and the chat
                    // line show the secret name with id 0.
                    if (gi.hidden) {
                        //如果产生中奖广播的礼物有隐藏用户，在普通频道中暴露的用户名都是隐藏后的用户名
                        gi.fromUserName = secretUserName;
                        gi.fromUserId = 0;
                    }
                    GiftItemEntity temp = findGift(gi.itemIndex);
                    if (temp == null) {
                        // 礼物不存在
                        LogUtil.error("RoomGiftAnimationControl", "显示大道具 礼物不存在 id = " + gi.itemIndex);
                        // Returning leaves the whole handler; the catch below only logs, so any
                        // parsing or cast failure in this case also drops the message silently.
                        return;
                    }
                    if (temp.EffectId == null) effectId = 0;
                    else effectId = Integer.valueOf(temp.EffectId);
                    effNum = getEffNum(temp);
                    // The effect plays once when the item has an effect id and the sent count
                    // reaches its threshold, e.g. EffNum 10 needs at least 10 items.
                    if (effectId > 0 && gi.sendNum >= effNum) {
                        playSvga(effectId, gi, temp);
                    }
                    // 公屏消息
                    StringBuffer sb = new StringBuffer();
                    UserInfo receiverInfo = new UserInfo(gi.toUserId, gi.toUserName, gi.toUserLevel, gi.toUserLevel);
                    UserInfo from = new UserInfo(gi.fromUserId, gi.fromUserName, gi.fromUserLevel, gi.fromMobLevel);

                    // When the receiver is the current anchor the message names sender and
                    // receiver with action 4631; otherwise only the receiver is named, plus a
                    // pseudo-user with id -1 carrying the room name when one is present.
                    if (gi.toUserId == AVConfig.peerid) {
                        showChatMessage(
                                sb.append(gi.fromUserName)
                                        .append(context.getString(R.string.big_gift_take))
                                        .append(gi.toUserName).append(context.getString(R.string.big_gift_hot1)).toString(),
                                false,
                                0,
                                4631,
                                from,
                                receiverInfo);
                    } else {
                        if (TextUtils.isEmpty(gi.roomName)) {
                            showChatMessage(
                                    sb.append(gi.toUserName).append(context.getString(R.string.big_gift_hot1)).toString(),
                                    false,
                                    0,
                                    0,
                                    receiverInfo);
                        } else {
                            UserInfo banker = new UserInfo(-1, gi.roomName, -1, 0);
                            showChatMessage(
                                    sb.append(gi.toUserName).append(context.getString(R.string.big_gift_in)).
                                            append(gi.roomName).append(context.getString(R.string.big_gift_hot2)).toString(),
                                    false,
                                    0,
                                    4631,
                                    receiverInfo,
                                    banker);
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                }

                break;

            case 1129: {
                LogUtil.debug("显示大型道具");
                // 显示大型道具
                GiftItem gi = (GiftItem) event.objArgs[0];
                // Involving the current user refreshes the coin text of an open gift dialog, since
                // the balance has changed.
                if (gi.fromUserId == AppStatus.MYID || gi.toUserId == AppStatus.MYID) {
                    dismissGiftDialog();
                }
                // Effects and chat for big gifts appear only when the current user or the room
                // anchor is sender or receiver; other rooms' packets fall through to the banner
                // check.
                if (gi.toUserId == AppStatus.MYID || gi.fromUserId == AppStatus.MYID
                        || gi.toUserId == AVConfig.peerid || gi.fromUserId == AVConfig.peerid) {
                    GiftItemEntity temp = findGift(gi.itemIndex);
                    if (temp == null) {
                        // 礼物不存在
                        LogUtil.error("RoomGiftAnimationControl",
                                "显示普通道具 礼物不存在 id = " + gi.itemIndex);
                        return;
                    }
                    // In this case the chat message is posted before the effect, and it is posted
                    // even when no effect qualifies.
                    showGiftMessage(gi, temp);
                    if (temp.EffectId == null) effectId = 0;
                    else effectId = Integer.valueOf(temp.EffectId);
                    effNum = getEffNum(temp);
                    if (effectId > 0 && gi.sendNum >= effNum) {

                        playSvga(effectId, gi, temp);
                    }
                }
                // The cross-server banner is added for any matching item, whether or not this room
                // is involved.
                if (GiftUtils.isAcrossGift(gi.itemIndex)) {//显示跨服送礼物的横幅
                    acrossPhotoController.addItem(gi.fromUserId, gi.fromUserName, gi.toUserId);
                }

                break;
            }

            case 1128: {
                // 显示普通道具
                GiftItem gi = (GiftItem) event.objArgs[0];
                if (gi.fromUserId == AppStatus.MYID || gi.toUserId == AppStatus.MYID) {
                    dismissGiftDialog();
                }
                if (gi.toUserId == AppStatus.MYID || gi.fromUserId == AppStatus.MYID
                        || gi.toUserId == AVConfig.peerid || gi.fromUserId == AVConfig.peerid) {
                    // While live, receiving the room's kiss gift posts BroadcastEvent 1539 before
                    // the display logic runs.
                    if (AVConfig.isLive) {
                        if (roomGift != null && gi.itemIndex == roomGift.getIndex()) {
                            EventBus.getDefault().post(new BroadcastEvent(1539));
                        }
                    }
                    GiftItemEntity temp = findGift(gi.itemIndex);
                    if (temp == null) {
                        // 礼物不存在
                        LogUtil.debug("RoomGiftAnimationControl",
                                "显示普通道具 礼物不存在 id = " + gi.itemIndex);
                        return;
                    }
                    LogUtil.debug("RoomGiftAnimationControl", "普通道具EffectId" + temp.EffectId);
                    if (temp.EffectId == null) effectId = 0;
                    else effectId = Integer.valueOf(temp.EffectId);
                    effNum = getEffNum(temp);
                    if (effectId > 0 && gi.sendNum >= effNum) {
                        // With a threshold below 2 the effect repeats once per sent unit, e.g.
                        // sendNum 3 and EffNum 1 give three plays; higher thresholds play once. A
                        // gift that gets an effect also gets a chat line, while others go through
                        // showGiftItem.
                        if (effNum < 2) {
                            for (int i = 0; i < gi.sendNum; i++) {

                                playSvga(effectId, gi, temp);
                            }
                        } else playSvga(effectId, gi, temp);
                        showGiftMessage(gi, temp);
                    } else {
                        LogUtil.debug("showGiftItem==================>");
                        showGiftItem(gi, temp);
                    }
                }
                break;
            }

            case 1314: {
                // Builds a bare catalogue entry from the packet memo so playSvga can run with
                // effect id 600 without a catalogue lookup.
                GiftItem big = (GiftItem) event.objArgs[0];
                GiftItemEntity entity = new GiftItemEntity();
                entity.sUnitname = "";
                entity.sItemname = big.memo;
                playSvga(600, big, entity);

                break;
            }
            case 34669207:
                drawGift((GiftItemEntity) event.objArgs[0]);
                break;

            case 11:
                LogUtil.debug("====", "显示礼物框");
                showGiftDialog((String) event.objArgs[0], (int) event.objArgs[1], (int) event.objArgs[2]);
                break;
            case 12:
                if (giftAnimation != null) {
                    giftAnimation.showGiftDialog();
                }
                break;
            case 1134:
                if (giftAnimation != null) {
                    giftAnimation.changeRoom(AVConfig.m_nRoomID);
                }
                break;
            case 1233:
                dismissGiftDialog();
                break;
            case 1140: {
                LogUtil.error("RoomGiftAnimationControl", "！！！！！！！中奖广播------！" + event.objArgs[0]);
                // objArgs[0] is the display mode (2 for a float banner, 3 for a full effect) and
                // objArgs[1] the win JSON; other modes still post the chat line.
                JSONObject object = (JSONObject) event.objArgs[1];
                int itemIndex = object.optInt("itemidx");
                GiftItemEntity gift = findGift(itemIndex);
                if (gift == null) {
                    break;
                }
                int multiple = object.optInt("nOdds10") * 10 + object.optInt("nOdds50") * 50
                        + object.optInt("nOdds100") * 100 + object.optInt("nOdds500") * 500;
                Long.valueOf(gift.sItemvalue);
                if (multiple >= 500) {
                    if (currentGift != null && itemIndex == currentGift.getIndex()) {
                        LogUtil.error("全区有人中了500倍 隐藏截胡");
                        if (jieHuGroup.getVisibility() == View.VISIBLE) {
                            jieHuGroup.setVisibility(View.GONE);
                        }
                    }
                }
                String fromHead = null;
                String fromIdxText;
                String fromName;
                int fromIdx;
                // nHide equal to 0 exposes the Base64 name, idx and head image; otherwise the
                // secret name and id text are used with idx 0 and no head image.
                if (object.optInt("nHide") == 0) {
                    fromName = new String(Base64.decode(object.optString("FUserName").getBytes(), 0));
                    fromIdx = object.optInt("nFIdx");
                    fromHead = object.optString("szFHead");
                    fromIdxText = "" + fromIdx;
                } else {
                    fromName = context.getString(R.string.secret_user);
                    fromIdxText = context.getString(R.string.secret_id);
                    fromIdx = 0;
                }
                if ((int) event.objArgs[0] == 2) {
                    BigGiftShowBean showBean = new BigGiftShowBean();
                    showBean.setHeadImage(fromHead);
                    showBean.setMultiple(multiple);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(context.getString(R.string.winner_float_tip1, fromName, fromIdxText, gift.sItemname));
                    showBean.setGiftCnt(ssb);
                    showFloat(new FloatBean(2, showBean));
                } else if ((int) event.objArgs[0] == 3) {
                    String toName = new String(Base64.decode(object.optString("TUserName").getBytes(), 0));
                    if (svgaController != null) {
                        // The configured luckybig animation is preferred; when BaseConfigNew has
                        // none, buildEffect draws effect 201000 with the winner's names, heads and
                        // multiple instead.
                        SVGInfo svgInfo = BaseConfigNew.getSvgaInfo("luckybig");
                        if (!EmptyUtils.isEmpty(svgInfo)) {
                            svgInfo.fromName = fromName;
                            svgInfo.toName = toName;
                            svgInfo.fromHeadUrl = fromHead;
                            svgInfo.toHeadUrl = object.optString("szTHead");
                            svgaController.showSvgAnimation(svgInfo);
                        } else {
                            svgaController.buildEffect(
                                    false,
                                    201000,
                                    fromHead,
                                    object.optString("szTHead"),
                                    0,
                                    fromName,
                                    fromIdx,
                                    toName,
                                    object.optInt("nTIdx"),
                                    gift.sItemname,
                                    gift.sUnitname,
                                    0,
                                    multiple,
                                    "",
                                    0);
                        }
                    }
                }
                showChatMessage(context.getString(R.string.lucky_award_tip3, fromName, gift.sItemname, multiple),
                        true, 2, 0,
                        new UserInfo(fromIdx, fromName, object.optInt("nFUserLevel"), object.optInt("nFLevel")));
                break;
            }
            case 9: {
                LuckyBean bean = (LuckyBean) event.objArgs[0];
                // A null bean returns from the whole handler; a bean whose item is not in the
                // catalogue just breaks.
                if (bean == null) {
                    return;
                }
                GiftItemEntity gift = findGift(bean.nItemindex);
                if (gift == null) {
                    break;
                }
                showBigGiftTip(bean.getTotalMultiple(), bean.getUsername(context), gift.sItemname);
                break;
            }

            case 983076:
                showLuckyAward((LuckyBean) event.objArgs[0]);

                break;
            case 13:
                sendGiftById((int) event.objArgs[0], (int) event.objArgs[1]);

                break;
            case 1328:

                if (giftDialog != null) {
                    giftDialog.sendWebResult((String) event.objArgs[0]);
                }
                break;
            case 1330:
                LogUtil.error("handler收到截胡包");

                // jieHu packets are ignored while streaming or in a voice room, so the panel only
                // appears for viewers.
                if (AVConfig.isLive || AVConfig.isVoiceRoom)
                    return;

                // currentGift is overwritten before the null check, so an unknown item clears it
                // and the start button then does nothing.
                currentGift = findGift(((GiftItem) event.objArgs[0]).itemIndex);
                if (currentGift == null) {
                    return;
                }
                jieHuGroup.setVisibility(View.VISIBLE);
                imageLoader.displayImage(currentGift.GiftImg, jieHuGiftImage, AppStatus.options);
                // Cancelling before starting makes a second packet restart the countdown at a full
                // 25 seconds instead of overlapping.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
                break;
            case 7:
                // Kiss gifts are left out of the quick-send view.
                if (pendingGift != null && !pendingGift.giftItemEntity.isKissGift) {
                    quickGiftView.show(pendingGift.toUserIdx, pendingGift.toUserName,
                            pendingGift.giftItemEntity, pendingGift.num);
                }
                break;
            case 5:
                if (cuteAnimator != null)
                    cuteAnimator.showAnimation((RoomUserSimpleInfo) event.objArgs[0]);
                break;
            case 4:
                showFloat((FloatBean) event.objArgs[0]);
                break;
            case 6:
                showPromptDialog((int) event.objArgs[0], (int) event.objArgs[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps one SendGiftEntity instance and overwrites every field, so only the latest send is
     * remembered.
     */
    private void storePendingGift(int toUserIdx, String toUserName,
                                  GiftItemEntity giftItemEntity, int num) {
        if (pendingGift == null) {
            pendingGift = new SendGiftEntity();
        }
        pendingGift.toUserIdx = toUserIdx;
        pendingGift.toUserName = toUserName;
        pendingGift.giftItemEntity = giftItemEntity;
        pendingGift.num = num;
    }

    private GiftMessageDialog sendMessageDialog;
    /**
     * Target and count live in fields because the dialog below is created once and its clickSure
     * reads these fields, so later calls with new values are seen by the same dialog.
     */
    private int promptTargetIdx, promptCount;

    private void showPromptDialog(final int targetIdx, final int count) {
        promptTargetIdx = targetIdx;
        promptCount = count;
        if (sendMessageDialog == null) {
            sendMessageDialog = new GiftMessageDialog(context) {
                @Override
                public void clickSure(String msg) {
                    // The prompt text is sent as part of an ExtendedEvent with code 1651746 from
                    // the current user to promptTargetIdx with a fixed 1 and the stored count.
                    ExtendedEvent event = new ExtendedEvent(100, 1651746,
                            AVConfig.m_nUserID, promptTargetIdx, 1, msg, promptCount);
                    EventBus.getDefault().post(event);
                }
            };
            sendMessageDialog.show();
        } else {
            sendMessageDialog.show();
        }
    }


    /**
     * Without a controller every effect path in this class is skipped, since each checks
     * svgaController for null first.
     */
    public void setSvgaController(CocosGiftFragment svgaController) {
        this.svgaController = svgaController;
    }


    //幸运道具中奖广播
    private void showLuckyAward(LuckyBean luckybean) {
        // Bean-based variant of the 1139 handler with five tiers (up to 1000x); unlike that case
        // it does not credit cash locally, and getMultiples must return no more than the five tier
        // labels in t.
        boolean isMine = luckybean.nFromUseridx == AppStatus.MYID; //是否为自己
        int display = luckybean.getTotalMultiple();
        int display2 = luckybean.nCash;
        String display3 = display + context.getString(R.string.lucky_award_x) + context.getString(R.string.lucky_award_reward);
        String fromUserName = luckybean.username;
        if (isMine) {
            dismissGiftDialog();
            fromUserName = context.getString(R.string.lucky_award_you);

            if (display >= 500) {
                // sIndex is parsed as an int here, so a non-numeric index throws
                // NumberFormatException.
                if (currentGift != null && luckybean.nItemindex == Integer.parseInt(currentGift.sIndex)) {
                    LogUtil.error("房间内中了500倍 隐藏截胡");
                    if (jieHuGroup.getVisibility() == View.VISIBLE) {
                        jieHuGroup.setVisibility(View.GONE);
                    }
                }
            }
            int[] array = luckybean.getMultiples();
            String[] t = {"10", "50", "100", "500", "1000"};
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i] <= 0) continue;
                if (count > 0) {
                    builder.append(", ");
                }
                builder.append(t[i]).append(context.getString(R.string.lucky_award_x));
                builder.append(context.getString(R.string.lucky_award_reward));
                builder.append(array[i]).append(context.getString(R.string.lucky_award_times));
                count++;
            }
            display3 = builder.append(", ").append(context.getString(R.string.lucky_award_total))
                    .append(display).append(context.getString(R.string.lucky_award_x))
                    .append(context.getString(R.string.lucky_award_reward)).toString();

            // Same cash bands as case 1139, e.g. nCash 200000000 selects the blue icons.
            if (display2 >= 100000 && display2 < 10000000) {

                showPrizeAnimation(
                        R.drawable.icon_coin1,
                        R.drawable.icon_coin2);
            } else if (display2 < 62500000 && display2 >= 10000000) {
                showPrizeAnimation(R.drawable.start, R.drawable.start_0);
            } else if (display2 < 125000000 && display2 >= 62500000) {
                showPrizeAnimation(R.drawable.icon_purple, R.drawable.icon_purple_0);
            } else if (display2 < 250000000 && display2 >= 125000000) {
                showPrizeAnimation(R.drawable.icon_blue, R.drawable.icon_blue_0);
            } else if (display2 >= 250000000) {
                showPrizeAnimation(R.drawable.yuanbao, R.drawable.yuanbao2);
            }
        } else if (luckybean.isHide()) {
            fromUserName = context.getString(R.string.invisible_name);
        }

        GiftItemEntity gift = findGift(luckybean.nItemindex);
        if (gift == null) {
            return;
        }
        String giftItemName = gift.sItemname;
        if (TextUtils.isEmpty(giftItemName)) {
            giftItemName = context.getString(R.string.lucky_award_gift);
        }
        // Example: total multiple 50 on an item worth 20 gives 1000, compared with
        // AppStatus.showlotteryNB to decide whether other users' wins reach the chat.
        long nb = display * Long.valueOf(gift.sItemvalue);

        if (isMine || nb >= AppStatus.showlotteryNB) {
            UserInfo senderInfo = new UserInfo();
            if (luckybean.isHide()) {
                senderInfo.SetName(secretUserName);
            } else {
                senderInfo.SetID(String.valueOf(luckybean.nFromUseridx));
                senderInfo.SetName(fromUserName);
                senderInfo.SetLevel(luckybean.nLevel);
                senderInfo.setSependLevel(luckybean.nMobLevel);
            }
            LogUtil.error("RoomGiftAnimationControl",
                    "lucky user level = " + senderInfo.GetLevel()
                            + ", " + senderInfo.getSependLevel());
            showChatMessage(
                    context.getString(R.string.lucky_award_tip1, fromUserName, giftItemName, display3),
                    true, 2, 0, senderInfo);
        }

        // The bean decides whether the gift strip shows the multiple, rather than the tier check
        // used in case 1139.
        if (luckybean.isShowLuky()) {
            giftShowView.luckyMultiple(luckybean);
        }
    }


    /**
     * Only refreshes the coin balance of a visible dialog; it does not close it.
     */
    private void dismissGiftDialog() {
        if (giftDialog != null && giftDialog.isPopupShowing()) {
            giftDialog.refreshCoinText();
        }
    }

    /**
     * Posting to giftShowView's queue defers the dismissal until the current event and send calls
     * have finished.
     */
    private void hideGiftDialogDelayed() {
        giftShowView.post(new Runnable() {

            @Override
            public void run() {
                if (giftDialog != null && giftDialog.isPopupShowing()) {
                    giftDialog.dismissPopup();
                }
            }
        });
    }

    /**
     * Posts code 1057537 with gift, target, count and the stored display number as its last
     * argument.
     */
    private void sendEventWithFour2(int giftID, int toUseridx,
                                    int giftNumber, int free) {
        ExtendedEvent event = new ExtendedEvent(100,
                1057537, giftID, toUseridx,
                giftNumber, free);

        EventBus.getDefault().post(event);
    }

    private void showPrizeAnimation(int icon, int iconSmall) {
        if (prizeLayout == null)
            return;
        // The second argument 2 is passed through to the prize layout before the animation starts.
        prizeLayout.setPizeInfo(new PrizeInfo(icon, iconSmall), 2);
        prizeLayout.startAnim();
    }

    private void showGiftItem(GiftItem gi, GiftItemEntity temp) {
        // showType 20000 items are shown only to their sender or receiver; UserSession is used
        // here rather than AppStatus.MYID.
        if (gi.showType == 20000 && (gi.fromUserId != UserSession.getUserIdxInt() && gi.toUserId != UserSession.getUserIdxInt())) {
            return;
        }

        // Starting above showgiftNB means non-mobile gifts always pass the chat threshold; mobile
        // gifts replace it with value times count, e.g. 10 * 5 = 50, and also go to the gift
        // strip.
        long num = AppStatus.showgiftNB + 1;
        if (temp.isMobileGift()) {
            gi.itemValue = Integer.valueOf(temp.sItemvalue);
            giftShowView.addGiftShowItem(gi);
            num = (long) gi.itemValue * gi.sendNum;
        }

        // Item 202 never reaches the chat, nor does a gift the user sends to themselves, and the
        // value must exceed showgiftNB.
        if (gi.itemIndex != 202 && (gi.fromUserId != AppStatus.MYID || gi.toUserId != AppStatus.MYID) && num > AppStatus.showgiftNB) {
            showGiftMessage(gi, temp);
        }
    }


    public void drawGift(GiftItemEntity gift) {
        if (gift == null) {
            return;
        }

        // The gift is handed back to the shared pool before the drawing animation plays.
        GiftItemPool.getInstance(context).returnGift(gift);
        customView.playDrawingGift();
    }

    // 喜报通知
    private void showBigGiftTip(int times, String sendName, String title) {
        BigGiftShowBean uiShowBean = new BigGiftShowBean();
        uiShowBean.setMultiple(times);
        uiShowBean.setUserNameCnt(sendName);
        // An empty title falls back to the generic gift label so the tip text is always complete.
        if (EmptyUtils.isEmpty(title)) {
            title = context.getString(R.string.lucky_award_gift);
        }
        uiShowBean.setGiftCnt(new SpannableStringBuilder(context.getString(R.string.lucky_award_tip2, sendName, title)));

        showBigGift(uiShowBean);
    }

    private void showBigGift(BigGiftShowBean info) {
        if (newWinAnimator != null) {
            newWinAnimator.showAnimation(info);
        }
    }

    private void showFloat(FloatBean info) {
        if (bulletAdapter != null) {
            bulletAdapter.showAnimation(info);
        }
    }


    /**
     * The dialog opens if the phone gift list is non-empty or Utility.isReady is set (the || binds
     * after the &&); otherwise a loading toast shows and a gift config download starts.
     */
    public void showGiftDialog(String nameTo, int idxTo, int levelTo) {
        List<GiftItemEntity> phoneGiftList = AppStatus.phoneGiftList;
        if (phoneGiftList != null && phoneGiftList.size() > 0 || Utility.isReady) {
            if (giftDialog == null) {
                giftDialog = new GiftDialog(context, fragmentManager);
                giftDialog.setSendListener(this);
            }
            // After clear the dialog is first pointed at the anchor; an idxTo of -1 keeps that
            // receiver, while any other value replaces it.
            if (needRefresh) {
                needRefresh = false;
                giftDialog.setReceiver(AVConfig.NikeName, AVConfig.peerid,
                        AVConfig.peerLevel);
            }
            if (!giftDialog.isPopupShowing()) {
                giftDialog.showAtLocation(roomView, Gravity.BOTTOM, 0, 0);
            }
            if (idxTo != -1) {
                giftDialog.setReceiver(nameTo, idxTo, levelTo);
            }
        } else {
            ToastUtil.showResource(R.string.gift_list_loading);
            DownBaseConfigService.downBaseConfig(context, "download_gifts");
        }
    }

    @Override
    public void onGiftSend(View v, int idxTo, String nameTo,
                           GiftItemEntity gift, String bagNo, String usdtValue, int count) {
        // A null gift means a bag send: bagNo and usdtValue are parsed as ints, so non-numeric
        // text throws before anything is posted. Catalogue gifts hide the dialog only when
        // sendGift succeeds.
        if (gift == null) {
            sendEventWithFour(Integer.parseInt(bagNo),
                    Integer.parseInt(usdtValue), idxTo, count);

            hideGiftDialogDelayed();
        } else {
            if (sendGift(idxTo, nameTo, gift, count))
                hideGiftDialogDelayed();
        }

    }


    /**
     * Targets the anchor; the second argument becomes the send count.
     */
    private void sendGiftById(int giftid, int free) {
        GiftItemEntity gift = GiftUtils.getGiftByIndex(giftid);
        if (EmptyUtils.isEmpty(gift)) {
            return;
        }
        sendGift(AVConfig.peerid, AVConfig.NikeName, gift, free);
    }

    private boolean sendGift(int idxTo, String nameTo, GiftItemEntity gift,
                             int count) {
        // Checks run in order: a zero target id, an anchor who is not live, then login; each shows
        // a toast and returns false without storing the gift.
        if (idxTo == 0) {
            ToastUtil.showResource(R.string.anchor_id_fail);
            return false;
        }
        if (idxTo == AVConfig.peerid) {
            if (!AppStatus.inRoomIsLiving) {
                ToastUtil.showResource(R.string.anchor_leave);
                return false;
            }
        }
        if (!AppStatus.isLogined) {
            ToastUtil.showResource(R.string.login_please4);
            return false;
        }
        try {
            // The gift is remembered before parsing TypeDB, so a non-numeric type still overwrites
            // pendingGift even though the catch then returns false.
            storePendingGift(idxTo, nameTo, gift, count);
            int buyType = Integer.parseInt(gift.TypeDB);

            switch (buyType) {
                case 200:
                case 300:
                    // 普通道具
                    sendEventWithFive(
                            9217,
                            gift.getIndex(), idxTo, count, 0);
                    break;

                case 400:
                case 410:
                    // Types 400 and 410 may only go to the current anchor.
                    if (idxTo != AVConfig.peerid) {
                        ToastUtil.showResource(
                                R.string.anchor_not_live_no_send1);
                        return false;
                    }
                    sendEventWithFive(
                            1057545,
                            gift.getIndex(), idxTo, count, 0);
                    break;
                case 180:
                    new LotteryResultFetcher(count, gift.getIndex(), fragmentManager)
                            .fetchResult();
                    break;
                default:
                    // The default path reads show_present_num from the app preferences, defaulting
                    // to 0, and posts it as the last event argument.
                    SharedPreferences sp = context.getSharedPreferences("happy88Properties",
                            Context.MODE_PRIVATE);
                    int num = sp.getInt("show_present_num", 0);
                    sendEventWithFour2(gift.getIndex(), idxTo, count, num);
                    break;
            }

            // 友盟道具发送
            HashMap<String, String> map = new HashMap<>();
            map.put("name", gift.sItemname + "");
            map.put("quantity", "" + count);
            MobclickAgent.onEvent(context, "item_send", map);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first parameter is the event code, so one helper serves both 9217 and 1057545 sends.
     */
    private void sendEventWithFive(int sendGift, int giftID, int toUseridx,
                                   int giftNumber, int free) {
        ExtendedEvent event = new ExtendedEvent(100,
                sendGift, giftID, toUseridx, giftNumber, free);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a fixed code with the bag number, value and target where the other helpers put gift,
     * target and count.
     */
    private void sendEventWithFour(int giftID, int toUseridx, int giftNumber,
                                   int free) {
        ExtendedEvent event = new ExtendedEvent(
                100, -1861119406, giftID,
                toUseridx, giftNumber, free);
        EventBus.getDefault().post(event);
    }

    // 播放svag
    private void playSvga(int EffectId, GiftItem gi, GiftItemEntity temp) {
        if (svgaController == null) return;
        Log.e("===", EffectId + "  " + gi.itemIndex);
        Log.e("===", "gi：" + gi);
        Log.e("===", "giftItemEntity：" + temp);
        // Items flagged isPlaySVGA use the SVGA player with data from both entry and packet;
        // others go to buildEffect with the packet's names, photos, ids and flags and a multiple
        // of 0.
        if (temp.isPlaySVGA) {
            SVGInfo svgInfo = new SVGInfo(temp, gi);
            svgaController.showSvgAnimation(svgInfo);
        } else {
            svgaController.buildEffect(
                    false,
                    EffectId,
                    gi.fromUserPhoto,
                    gi.toUserPhoto,
                    gi.sendNum,
                    gi.fromUserName,
                    gi.fromUserId,
                    gi.toUserName,
                    gi.toUserId,
                    temp.sItemname,
                    temp.sUnitname,
                    gi.flags,
                    0,
                    gi.roomName,
                    0);
        }
    }

    private void showGiftMessage(GiftItem gi, GiftItemEntity temp) {
        UserInfo senderInfo = new UserInfo();
        // A sender id of 0 is shown as the invisible name with id "0"; others show the name
        // followed by the id in parentheses, plus their levels.
        if (gi.fromUserId == 0) {
            senderInfo.SetName(context.getResources().getString(R.string.invisible_name));
            senderInfo.SetID("0");
        } else {
            senderInfo.SetID("" + gi.fromUserId);
            senderInfo.SetName(gi.fromUserName + "(" + gi.fromUserId + ")");
            senderInfo.SetLevel(gi.fromUserLevel);
            senderInfo.setSependLevel(gi.fromMobLevel);
        }
        String giftName = temp.sItemname;
        String text = context.getResources().getString(R.string.room_gift_msg1, senderInfo.GetName(),
                gi.toUserName, gi.sendNum, giftName);


        // A non-empty memo is appended as a bonus note after the main text.
        if (!TextUtils.isEmpty(gi.memo)) {//如果带有赠品
            text = text + context.getResources().getString(R.string.gift_gives_add, gi.memo);
        }

        showChatMessage(text, true, 0,
                0, senderInfo);
    }


    public GiftItemEntity findGift(int id) {
        return GiftUtils.getGiftByIndex(id);
    }


    /**
     * A null entry gives 0, so any count qualifies; an unparseable EffNum gives Integer.MAX_VALUE,
     * which a real send count cannot reach, so the effect is skipped.
     */
    public int getEffNum(GiftItemEntity gi) {
        try {
            return gi == null ? 0 : Integer.valueOf(gi.EffNum);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public void onResult(boolean reward) {
        countDownTimer.cancel();
        jieHuGroup.setVisibility(View.GONE);
    }

    private void showChatMessage(String message, boolean isGift,
                                 int contentType, int actionType, UserInfo... userInfos) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        EventBus.getDefault().post(new happy.event.ChatEvent(
                new ChatContentReceived().setGift(isGift)
                        .setContent(message).setUserInfos(userInfos).setUserInfo(userInfos[0])
                        .setContentType(contentType).setActionType(actionType).build()));
    }


    /**
     * Points an existing dialog back at the room anchor; with no dialog nothing happens.
     */
    public void refreshGiftDialog() {
        if (giftDialog != null) {
            giftDialog.setReceiver(AVConfig.NikeName, AVConfig.peerid, AVConfig.peerLevel);
        }
    }

    /**
     * callAnimator is the stop hook used by clear; null animators are skipped.
     */
    private void stopAnimator(BaseBulletAnimator animator) {
        if (animator != null) {
            animator.callAnimator();
        }
    }


}
