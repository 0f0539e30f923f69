/*
 * Queues gift effects for a live room and plays them one at a time, pairing each Cocos effect with
 * a popup or a win animation. buildEffect turns an action code and user data into a
 * BigGiftShowBean with a popup type and offset. The queue helpers, after any head-image download,
 * add that bean to pendingGifts and a CocosInfo to animationQueue, while showSvgAnimation adds
 * SVGA entries to animationQueue alone. playNextAnimation starts the head entry only while the
 * shared svgPlaying flag is false. The Cocos start and end callbacks post tasks to the UI thread
 * that show the oldest pending popup and, on end, clear the flag and start the next entry.
 */
package happy.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.BigAnimationInfo;
import happy.entity.BigGiftShowBean;
import happy.entity.ChatContentReceived;
import happy.entity.CocosInfo;
import happy.entity.SVGInfo;
import happy.event.ChatEvent;
import happy.ui.base.BaseFragment;
import happy.ui.svga.SvgaPlayerFragment;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HeadImageDownloader;
import happy.util.ImageUtil;
import happy.util.LogUtil;
import happy.util.PixValue;
import happy.util.TextSpanUtil;
import happy.util.Utility;
import happy.view.floatView.WinBulletAnimator;
import happy.view.giftpopup.GiftPopupWindow;
import happy.view.giftpopup.TextGiftPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.utils.Cocos2dxUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 魔术特效 + SVG礼物动画 + 弹窗管理
 */
public class CocosGiftFragment extends BaseFragment implements ResourceHolder, Cocos2dxUtils.CocosPlay, SvgaPlayerFragment.SvgaCallback {

    /**
     * Inflated once and kept across view recreation; it hosts the shared Cocos frame, and the
     * popups are shown against it.
     */
    private ViewGroup contentView;
    /**
     * Container looked up in initView; the win bullet animator draws into it.
     */
    private RelativeLayout floatingRoot;
    private FrameLayout.LayoutParams cocosLayoutParams;
    /**
     * Child player found or added under the "SVG" tag by the two SVG methods; it stays null until
     * one of them runs, and playNextAnimation needs it for SVG entries.
     */
    private SvgaPlayerFragment svgFragment;

    /**
     * Context from onAttach; while it is null, showBulletAnimation does nothing and buildEffect
     * skips the digit images.
     */
    private Context appContext;

    private WinBulletAnimator bulletAnimator;

    /**
     * A quarter of the display height in pixels, set in onCreate, from which buildEffect derives
     * popup offsets; a 1920 px display gives 480.
     */
    private int quarterScreenHeight;

    /**
     * Both popups are created on first use and then reused; dismissTask and dismissPopups close
     * them.
     */
    GiftPopupWindow giftPopup;
    TextGiftPopupWindow sideGiftPopup;

    /**
     * pendingGifts 等待随特效显示弹窗的礼物队列
     * <p>
     * animationQueue 待播放的特效队列，包括Cocos特效和SVG动画
     */
    private List<BigGiftShowBean> pendingGifts = new ArrayList<BigGiftShowBean>();
    /**
     * Cocos entries are added together with one bean in pendingGifts, while SVG entries add none,
     * so popups follow only Cocos effects, in queue order.
     */
    private List<BigAnimationInfo> animationQueue = new ArrayList<BigAnimationInfo>();

    /**
     * Single busy flag for both Cocos and SVGA playback, checked by playNextAnimation so only one
     * effect runs at a time.
     */
    private boolean svgPlaying;
    /**
     * Mirrors what toggleSound last sent to the Cocos sound switch; starts enabled.
     */
    private boolean soundEnabled = true;

    /**
     * Posted on each Cocos start: marks playback busy, even with nothing pending, and shows the
     * oldest bean by type. Types up to 5 use the center popup and 6 to 15 the side popup; 99 and
     * 97 are rewritten to 5 and 3 for the center popup; 98 plays the win bullet. Any other type,
     * such as 20 or 30, is dequeued with no popup.
     */
    Runnable giftDispatchTask = new Runnable() {

        @Override
        public void run() {
            onPlayStart();
            if (pendingGifts != null && pendingGifts.size() > 0) {
                BigGiftShowBean showBean = pendingGifts.remove(0);
                if (showBean.getTpye() <= 5) {
                    showGiftPopup(showBean);
                } else if (showBean.getTpye() <= 15) {
                    showSidePopup(showBean);
                } else if (showBean.getTpye() == 99) {
                    showBean.setTpye(5);
                    showGiftPopup(showBean);
                } else if (showBean.getTpye() == 98) {
                    showBulletAnimation(showBean);
                } else if (showBean.getTpye() == 97) {
                    showBean.setTpye(3);
                    showGiftPopup(showBean);
                }
            }
        }
    };

    /**
     * Posted on each Cocos end: clearing the busy flag through onPlayStop also starts the next
     * queued effect, then both popups close.
     */
    Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            // Any task the next effect posts lands behind this one on the queue, so its popup
            // opens after these dismissals and is not closed by them.
            onPlayStop();
            if (giftPopup != null) {
                giftPopup.dismiss();
            }
            if (sideGiftPopup != null) {
                sideGiftPopup.dismiss();
            }
        }
    };

    /**
     * Stops the Cocos effect, closes popups and empties both queues while keeping the fragment
     * usable; resetting the flag lets the next queued effect start at once.
     */
    @Override
    public void clear() {
        Cocos2dxUtils.getInstance().clear();
        dismissPopups();
        svgPlaying = false;
        pendingGifts.clear();
        animationQueue.clear();
        if (svgFragment != null) {
            svgFragment.clear();
        }
    }

    /**
     * Full teardown: clear first, then destroy the SVGA child and unregister from the Cocos
     * callbacks.
     */
    @Override
    public void destroy() {
        clear();
        if (svgFragment != null) {
            svgFragment.destroy();
        }
        Cocos2dxUtils.getInstance().delListener();
        dismissPopups();
    }

    /**
     * Called from giftDispatchTask; the flag it sets blocks playNextAnimation until a stop.
     */
    @Override
    public void onPlayStart() {
        Log.i(TAG, "onSVGStart: ");
        svgPlaying = true;
    }

    /**
     * Every stop chains into the next entry; it is called from dismissTask and when
     * playNextAnimation meets an empty entry.
     */
    @Override
    public void onPlayStop() {
        Log.i(TAG, "onSVGEnd: ");
        svgPlaying = false;
        playNextAnimation();
    }

    /**
     * Flips the sound flag, forwards it to the Cocos player and posts a chat notice over EventBus;
     * the notice starts with the closed text, which is swapped for the open text only when sound
     * is now on.
     */
    public void toggleSound() {
        soundEnabled = !soundEnabled;
        Cocos2dxUtils.getInstance().setSoundIsPlay(soundEnabled);
        ChatContentReceived content = new ChatContentReceived().setActionType(4628)
                .setContent(getString(R.string.room_awards_audio_closed)).setGift(false).build();
        if (soundEnabled) {
            content.setContent(getString(R.string.room_awards_audio_open));
        }
        EventBus.getDefault().post(new ChatEvent(content));
    }

    // =============================== 生命周期方法 =========================================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quarterScreenHeight = getResources().getDisplayMetrics().heightPixels / 4;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the same root, so initView runs again on it and re-attaches the Cocos
        // frame.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_cocos, container, false);
        }
        initView();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Attaches the shared Cocos frame, which the singleton creates on first use, to this root and
     * registers for its start and end callbacks.
     */
    private void initView() {
        if (contentView == null) return;
        if (Cocos2dxUtils.getInstance().getFrameOut() == null) {
            Cocos2dxUtils.getInstance().initCocos2dxView(appContext);
        }

        // An Android view can have only one parent, so the frame is detached from its current
        // parent before addView, whether that is another host or this root from an earlier call.
        if (Cocos2dxUtils.getInstance().getFrameOut().getParent() != null) {
            ((ViewGroup) Cocos2dxUtils.getInstance().getFrameOut().getParent()).removeView(Cocos2dxUtils.getInstance().getFrameOut());
        }
        cocosLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(Cocos2dxUtils.getInstance().getFrameOut(), cocosLayoutParams);
        // Registration routes playStart and playEnd to this fragment; destroy removes it.
        Cocos2dxUtils.getInstance().addListener(this);

        //浮窗容器控件
        floatingRoot = contentView.findViewById(R.id.rl_caishen_floating_view);
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }

    // =============================== 弹窗相关 =========================================================

    /**
     * 中央礼物弹窗
     */
    private void showGiftPopup(BigGiftShowBean data) {
        // Shown only inside a RoomActivity that is not in clear-show mode; otherwise the already
        // dequeued bean shows nothing.
        if (mContext instanceof RoomActivity && !((RoomActivity) mContext).isClearShow()) {
            if (giftPopup == null) {
                // Built once at 42 dp tall; bindData refreshes its content on each reuse.
                giftPopup = new GiftPopupWindow(mContext, WindowManager.LayoutParams.WRAP_CONTENT,
                        PixValue.dip.valueOf(42));
            }
            giftPopup.bindData(data);
            // With center gravity, offsetX and offsetY shift the popup from the window center.
            giftPopup.showAtLocation(contentView, Gravity.CENTER, data.offsetX, data.offsetY);
        }
    }

    /**
     * 小窗口弹窗
     */
    private void showSidePopup(BigGiftShowBean data) {
        // Same rules as the center popup, but uses the 29 dp text popup.
        if (mContext instanceof RoomActivity && !((RoomActivity) mContext).isClearShow()) {
            if (sideGiftPopup == null) {
                sideGiftPopup = new TextGiftPopupWindow(mContext, WindowManager.LayoutParams.WRAP_CONTENT,
                        PixValue.dip.valueOf(29));
            }
            sideGiftPopup.bindData(data);
            sideGiftPopup.showAtLocation(contentView, Gravity.CENTER, data.offsetX, data.offsetY);
        }
    }

    /**
     * 中奖
     */
    private void showBulletAnimation(BigGiftShowBean data) {
        // Does nothing before onAttach.
        if (appContext == null) return;
        if (bulletAnimator == null) {
            // Built on first use over the floating container from initView.
            bulletAnimator = new WinBulletAnimator(mContext, floatingRoot);
        }
        bulletAnimator.showAnimation(data);
    }

    // =============================== 特效显示 =========================================================
    @Override
    public void playEnd() {
        // View.post queues the task on the UI thread; before onCreateView the callback is ignored.
        if (null != contentView) {
            contentView.post(dismissTask);
        }
    }

    /**
     * Cocos start callback; each dispatch task it posts pops at most one pending bean.
     */
    @Override
    public void playStart() {
        if (null != contentView) {
            contentView.post(giftDispatchTask);
        }
    }


    /**
     * Plays an SVGA asset right away, without going through animationQueue or the busy check.
     */
    public void testSvgAnimation(String fileName) {
        LogUtil.info(TAG, "testSVGAnimation: " + fileName);
        // Reusing the child under the "SVG" tag keeps repeated calls from stacking players in the
        // container.
        svgFragment = (SvgaPlayerFragment) getChildFragmentManager().findFragmentByTag("SVG");
        if (svgFragment == null) {
            svgFragment = new SvgaPlayerFragment();
            svgFragment.setListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.svg_contianer, svgFragment, "SVG");
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state.
            transaction.commitAllowingStateLoss();
        }
        svgFragment.loadSvgaFromAssets(fileName);
    }

    /**
     * Appends an SVG entry after making sure the player exists; it plays now if nothing is busy,
     * else when the current effect stops.
     */
    public void showSvgAnimation(SVGInfo svgInfo) {
        svgFragment = (SvgaPlayerFragment) getChildFragmentManager().findFragmentByTag("SVG");
        if (svgFragment == null) {
            svgFragment = new SvgaPlayerFragment();
            svgFragment.setListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.svg_contianer, svgFragment, "SVG");
            transaction.commitAllowingStateLoss();
        }
        animationQueue.add(new BigAnimationInfo(svgInfo));
        playNextAnimation();
    }

    private void playNextAnimation() {
        // The lock makes the busy check and the removal of the head entry one step for callers
        // that synchronize on this fragment.
        synchronized (this) {
            if (svgPlaying) return;
            if (EmptyUtils.isEmpty(animationQueue)) return;
            BigAnimationInfo animationInfo = animationQueue.remove(0);
            // An empty entry is skipped: onPlayStop clears the flag and re-enters this method, and
            // Java monitors are reentrant, so the nested lock succeeds.
            if (EmptyUtils.isEmpty(animationInfo)) {
                onPlayStop();
                return;
            }
            if (animationInfo.isSVG) {
                // SVG entries rely on svgFragment, which showSvgAnimation sets before queuing
                // them.
                svgFragment.showSvga(animationInfo.svgInfo);
            } else {
                // The start and end callbacks of this play then drive giftDispatchTask and
                // dismissTask.
                Cocos2dxUtils.getInstance().play(animationInfo.cocosInfo.anit, animationInfo.cocosInfo.fromic, animationInfo.cocosInfo.fromName, animationInfo.cocosInfo.fromInfo, animationInfo.cocosInfo.toic, animationInfo.cocosInfo.toName, animationInfo.cocosInfo.toInfo, animationInfo.cocosInfo.count, animationInfo.cocosInfo.type, animationInfo.cocosInfo.isQuence);
            }
        }
    }

    /**
     * Shortcut with empty name and info texts; every buildEffect path except case 600 ends here.
     */
    public void queueGift(final BigGiftShowBean showBean, final int anit, String formic, String toic) {
        queueCocosAnimation(showBean, anit, formic, toic, "", "");
    }

    /**
     * Adds the bean and its Cocos entry together, so giftDispatchTask, which pops one bean per
     * Cocos start, shows this bean with this effect. The sender name comes from the bean's
     * user-name text, cntDesc becomes toName, and infoDesc becomes fromInfo.
     */
    public void queueCocosAnimation(final BigGiftShowBean showBean, final int anit, String formic, String toic, String cntDesc, String infoDesc) {
        pendingGifts.add(showBean);
        CocosInfo cocosInfo = new CocosInfo();
        cocosInfo.anit = anit;
        cocosInfo.fromic = formic;
        cocosInfo.fromName = showBean.getUserNameCnt();
        cocosInfo.fromInfo = infoDesc;
        cocosInfo.toic = toic;
        cocosInfo.toName = cntDesc;
        animationQueue.add(new BigAnimationInfo(cocosInfo));
        playNextAnimation();
    }

    /**
     * 播放普通Cocos特效
     *
     * @param type eventType
     */
    public void showEffect(int type, String ani_str, String fromic, String toic, String fromInfo) {
        // ani_str becomes strFaceg, fromic sUserPic, toic sUserName and fromInfo sUserMsg; the
        // user id is 0, so the invisible name and the upload-root head are used.
        buildEffect(false, type, ani_str, fromic, 0, toic, 0, fromInfo, 0, "", "", 0, 0, "", 0);
    }

    /**
     * 只按事件类型播放Cocos特效
     *
     * @param type eventType
     */
    public void showSimpleEffect(int type) {
        // With an empty fromInfo, the receiver text reads "[0]".
        showEffect(type, "", "", "", "");
    }

    /**
     * 播放带用户头像的特殊Cocos特效
     *
     * @param type      eventType
     * @param toic      用户头像url
     * @param reciName1 用户昵称
     * @param reciName2 用户id
     */
    public void showCountEffect(int type, String toic, String reciName1, int reciName2) {
        // Takes the special branch: the head URL becomes strFaceg, the image downloaded for the
        // effect; an id of 0 replaces it with the upload root.
        buildEffect(true, type, toic, "", 0, reciName1, reciName2, "", 0, "", "", 0, 0, "", 0);
    }

    /**
     * 按动作类型构造弹窗数据，并放入Cocos特效队列
     *
     * @param isSpeical 是否为带用户头像的特殊特效
     * @param nAni      动作类型
     */
    public void buildEffect(boolean isSpeical, int nAni, String strFaceg, String sUserPic, int dwGold,
                            String sUserName, int dwUserIdx, String sUserMsg, int isHide, String extension,
                            String golds, int vipLevel, int duration, String reserve, int resultCount) {

        String receiverName = sUserName;
        final BigGiftShowBean showBean = new BigGiftShowBean();
        // Relative paths get the upload root prepended; see resolveImageUrl.
        String userHead = resolveImageUrl(strFaceg);
        String recHead = resolveImageUrl(sUserPic);
        // 用户id为0时按隐身处理
        if (dwUserIdx == 0) {
            showBean.setUserNameCnt(getString(R.string.invisible_name));
            // An anonymous sender also loses the head URL, which is replaced by the bare upload
            // root.
            userHead = ApiUrls.getUploadRoot();
        } else {
            // "Bob" with id 1234 gives "Bob[1234]".
            showBean.setUserNameCnt(sUserName + "[" + dwUserIdx + "]");
        }
        showBean.setHeadImage(userHead);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String recName;
        // sUserMsg must be non-null. Over 6 chars, it is cut to 5 plus "...": "Alexander" with
        // isHide 42 gives "Alexa...[42]"; 6 chars or fewer stay whole.
        if (sUserMsg.length() > 6) {
            recName = sUserMsg.substring(0, 5) + "...[" + isHide + "]";
        } else {
            recName = sUserMsg + "[" + isHide + "]";
        }
        spannable.append(AppStatus.mContext.getString(R.string.room_effect_fragment1, recName));

        // Digit images are drawn only when attached; the golds suffix is added only in a Chinese
        // locale, a space otherwise.
        if (dwGold > 0) {
            if (appContext != null) {
                Utility.appendDigitImages(appContext, spannable, dwGold);
            }
            if (Utility.isChineseLocale()) {
                spannable.append(golds);
            } else {
                spannable.append(" ");
            }
        }

        spannable.append(extension);
        showBean.setGiftCnt(spannable);

        // Special effects take the head-image path: action 100910 uses type 13 at -3/5 of the
        // quarter height, others type 11 at -1/3; with 480 px that is -288 and -160.
        if (isSpeical) {
            spannable.clear();
            // The label switches to parentheses, e.g. "Bob(1234)".
            showBean.setUserNameCnt(sUserName + "(" + dwUserIdx + ")");
            if (nAni == 100910) {
                queueHeadGift(showBean, 13, 0, -quarterScreenHeight * 3 / 5, nAni, userHead);
            } else {
                queueHeadGift(showBean, 11, 0, -quarterScreenHeight / 3, nAni, userHead);
            }
            return;
        }

        // Each case picks a popup type and offset for giftDispatchTask; a negative y offset moves
        // the popup up, e.g. -quarterScreenHeight is -480 on a 1920 px screen.
        switch (nAni) {
            case 201:
                queuePositionedGift(showBean, 2, 0, quarterScreenHeight / 3, nAni);
                return;
            case 203:
            case 208:
            case 210:
            case 211:
            case 212:
            case 501:
            case 503:
                queuePositionedGift(showBean, 1, 0, -quarterScreenHeight, nAni);
                return;
            case 204:
            case 502:
            case 504:
                queuePositionedGift(showBean, 4, 0, -quarterScreenHeight, nAni);
                return;
            case 207:
            case 303:
            case 20210:
                queuePositionedGift(showBean, 0, 0, -quarterScreenHeight, nAni);
                return;
            case 209:
            case 20213:
                queuePositionedGift(showBean, 5, 0, -quarterScreenHeight, nAni);
                return;
            // Type 20 matches no branch of giftDispatchTask, so there is no popup; the texts reach
            // the effect only as toName (decree_to) and fromInfo (decree_from plus extension).
            // resultCount 1 hides the sender.
            case 600: {
                spannable.clear();
                String senderName = resultCount == 1 ? getString(R.string.invisible_name) : sUserName + "(" + dwUserIdx + ")";
                String targetName = sUserMsg + "(" + isHide + ")";
                String fromText = getString(R.string.decree_from, senderName) + extension;
                setTypeAndQueue(showBean, 20, nAni, getString(R.string.decree_to, targetName), fromText);
                return;
            }
            // Type 98 routes the bean to the win bullet; duration goes to setMultiple, id 0 shows
            // the secret-id text, and in a Chinese locale names over 6 chars are cut to 5 plus
            // "...".
            case 201000: {
                showBean.setUserNameCnt(sUserName + "(" + dwUserIdx + ")");
                spannable.clear();
                showBean.setMultiple(duration);
                String winId = dwUserIdx == 0 ? getString(R.string.secret_id) : "" + dwUserIdx;
                String resultName = Utility.isChineseLocale() && sUserName.length() > 6 ? sUserName.substring(0, 5) + "..." : receiverName;
                spannable.append(getString(R.string.winner_float_tip1, resultName, winId, extension));
                showBean.setGiftCnt(spannable);
                queueGiftByType(showBean, 98, nAni);
                return;
            }
            // Type 20 gives no popup; the user-name text is sent as toic.
            case 201100:
                queueGiftByType(showBean, 20, nAni);
                return;
            // Needs both head URLs; if either is empty, default heads are used.
            case 201200:
            case 201300:
                LogUtil.info(TAG, "hasEffect PK特效");
                queueDualHeadGift(showBean, 30, 0, -quarterScreenHeight, nAni, userHead, recHead);
                return;
            case 1000207:
                queuePositionedGift(showBean, 2, 0, quarterScreenHeight, nAni);
                return;
            case 1040006:
                queuePositionedGift(showBean, 97, 0, -quarterScreenHeight, nAni);
                return;
            // Rebuilds the text with a hot icon between two strings and moves the center popup 50
            // dp right.
            case 40005: {
                spannable.clear();
                spannable.append(getString(R.string.room_effect_fragment2, recName));
                spannable.append(TextSpanUtil.drawableToSpan(getResources().getDrawable(R.drawable.icon_cocos_hot), 27, 10));// hot图片
                spannable.append(getString(R.string.room_effect_fragment3));
                showBean.setGiftCnt(spannable);
                queueDualHeadGift(showBean, 5, PixValue.dip.valueOf(50), 0, nAni, userHead, recHead);
                return;
            }
            case 40006:
                queueGiftByType(showBean, 3, nAni);
                return;
            case 40007:
                queuePositionedGift(showBean, 3, 0, -quarterScreenHeight / 2, nAni);
                return;
            case 40008:
                queuePositionedGift(showBean, 5, 0, -quarterScreenHeight / 2, nAni);
                return;
            // Type 99 shows the center popup as type 5.
            case 40009:
                queueDualHeadGift(showBean, 99, 0, -quarterScreenHeight, nAni, userHead, recHead);
                return;
            // Type 2 center popup with no offset; the sender head and plain name go out as fromic
            // and toic.
            default:
                queueGiftByType(showBean, 2, nAni, userHead, sUserName);
                return;
        }
    }

    /**
     * Closes both popups and clears the SVGA child; the popup objects stay for reuse.
     */
    private void dismissPopups() {
        if (giftPopup != null) {
            giftPopup.dismiss();
        }
        if (sideGiftPopup != null) {
            sideGiftPopup.dismiss();
        }
        if (svgFragment != null) {
            svgFragment.clear();
        }
    }

    /**
     * golds and formic carry texts here: they become toName and fromInfo.
     */
    private void setTypeAndQueue(BigGiftShowBean showBean, int type, int anit, String golds, String formic) {
        showBean.setTpye(type);
        queueCocosAnimation(showBean, anit, "", "", golds, formic);
    }

    /**
     * Sets type and offset, then queues with a local head image. With no URL, the bundled default
     * head is used at once; otherwise the effect is queued only in the download completion
     * callback, so effects queued before completion play first.
     */
    public void queueHeadGift(final BigGiftShowBean showBean, final int type, int offsetX, int offsetY,
                              final int anit, String formic) {
        showBean.setTpye(type);
        showBean.setPosition(offsetX, offsetY);

        if (TextUtils.isEmpty(formic)) {
            // 降级处理
            queueGift(showBean, anit, "assets/animation/defaulthead.png", "");
            return;
        }

        final List<String> net = new ArrayList<>();
        final List<String> loc = new ArrayList<>();

        net.add(formic);
        loc.add(ImageUtil.getFileName(formic));
        final HeadImageDownloader downloader = new HeadImageDownloader(net, loc);
        downloader.setListener(new HeadImageDownloader.CompletionListener() {
            @Override
            public void OnCompleted() {
                queueGift(showBean, anit, downloader.getLocalPath(loc.get(0)), "");
            }
        });
        downloader.downloadAll();
    }

    /**
     * Type-only variants that leave the offset alone; this one sends the user-name text as toic,
     * the other takes both strings.
     */
    public void queueGiftByType(final BigGiftShowBean showBean, final int type, final int anit) {
        showBean.setTpye(type);
        queueGift(showBean, anit, "", showBean.getUserNameCnt());
    }

    public void queueGiftByType(final BigGiftShowBean showBean, final int type, final int anit, String from, String to) {
        showBean.setTpye(type);
        queueGift(showBean, anit, from, to);
    }

    /**
     * Also sets the popup offset; the user-name text goes out as toic.
     */
    public void queuePositionedGift(final BigGiftShowBean showBean, final int type, int offsetX, int offsetY,
                                    final int anit) {
        showBean.setTpye(type);
        showBean.setPosition(offsetX, offsetY);
        queueGift(showBean, anit, "", showBean.getUserNameCnt());
    }

    /**
     * If either URL is empty, both sides use the default head asset. Otherwise both are downloaded
     * together and the effect is queued on completion, with the local paths in the same order as
     * the URLs.
     */
    public void queueDualHeadGift(final BigGiftShowBean showBean, final int type, int offsetX, int offsetY,
                                  final int anit, String formic, String tomic) {
        showBean.setTpye(type);
        showBean.setPosition(offsetX, offsetY);

        if (TextUtils.isEmpty(formic) || TextUtils.isEmpty(tomic)) {
            // 降级处理
            queueGift(showBean, anit, "assets/animation/defaulthead.png", "assets/animation/defaulthead." +
                    "png");
            return;
        }

        final List<String> net = new ArrayList<>();
        final List<String> loc = new ArrayList<>();

        net.add(formic);
        net.add(tomic);
        loc.add(ImageUtil.getFileName(formic));
        loc.add(ImageUtil.getFileName(tomic));
        final HeadImageDownloader downloader = new HeadImageDownloader(net, loc);
        downloader.setListener(new HeadImageDownloader.CompletionListener() {
            @Override
            public void OnCompleted() {
                LogUtil.info(TAG, "OnCompleted");
                queueGift(showBean, anit, downloader.getLocalPath(loc.get(0)), downloader.getLocalPath(loc.get(1)));
            }
        });
        downloader.downloadAll();
    }

    /**
     * Null or empty input comes back unchanged, and anything starting with "http" (https too) is
     * kept; otherwise "a/b.png" becomes the upload root plus "a/b.png".
     */
    private String resolveImageUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return rawUrl;
        }
        if (rawUrl.startsWith("http")) {
            return rawUrl;
        }
        return ApiUrls.getUploadRoot() + rawUrl;
    }

}
