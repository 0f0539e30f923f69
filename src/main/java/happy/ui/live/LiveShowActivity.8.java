package happy.ui.live;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.i_2;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.dialog.InputDialog;
import happy.dialog.LineSelectDialog;
import happy.dialog.GiftMessageDialog;
import happy.dialog.beauty.BeautyDialogFragment;
import happy.entity.AVConfig;
import happy.entity.BigGiftShowBean;
import happy.entity.GiftItemEntity;
import happy.entity.LiveInfoBean;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.ByteCodec;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.ui.base.BaseActivity;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.base.BasePlayerFragment;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.FaceEmojiParser;
import happy.util.HttpHelper;
import happy.util.ImageUtil;
import happy.util.LogUtil;
import happy.util.ObjectStore;
import happy.util.PictureDownloader;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.NewLiveShowFactory;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LiveShowActivity extends BaseActivity {

    public NewLiveShowFactory factory;

    private Handler workHandler;


    public RelativeLayout mainLayout;

    //房间前台socket链接
    public RoomSocket m_Socket = null;
    private BasePlayerFragment mVideoFragment;

    /**
     * Its name is shown for senders with index 0 or iAdv 1.
     */
    public UserInfo secretOne = new UserInfo();

    List<BigGiftShowBean> BigGiftlist = new ArrayList<>();

    PopupWindow giftwindows;
    /**
     * Base distance for the vertical placement of large effects in hasEffect.
     */
    int offsetY;
    int lineType = 0;
    GiftMessageDialog zyDialog;
    //送礼提示信息
    TextView vMoveContent, vMoveUsername, kingname;
    PopupWindow kingwindows;

    LineSelectDialog lineDialog;
    int pager = 0;
    int MaxSize = 1;

    SearchUserDialog searchUserDialog;
    protected void showAwardMsg(ByteCodec.OpenBoxPacket box) {
        // The treasure box count is replaced outright, while cash is added to the room user's
        // balance.
        AppStatus.m_UserInfo.m_nUserTreasureBox = box.treasureBox;
        if (null != m_Socket && null != m_Socket.userInfo) {
            m_Socket.userInfo.m_nUserCash += box.cash;
        }
        String txt;
        try {
            if(box.userId != UserInformation.getInstance().getUserId()) {
                // Another user's win names that user. The local user's own win uses the shorter
                // message.
                txt = getString(R.string.award_message, new String(box.userName, "UTF-8"),  box.userId, box.awardType, box.cash);
            } else {
                txt = getString(R.string.award_message1, box.awardType, box.cash);
            }
        } catch (UnsupportedEncodingException e) {
            txt = "";
            e.printStackTrace();
        }

        // Award type 1 also queues effect 201100, which hasEffect handles in its type-20 branch.
        if(box.awardType == 1) {
            hasEffect(201100);
        }

        factory.sendBroadcastMessage(txt, true);
    }

    public void showBeauty(){
        // mVideoFragment must be a BaseBeautyFragment, or this cast throws ClassCastException.
        new BeautyDialogFragment().showDialog(getSupportFragmentManager(),(BaseBeautyFragment)mVideoFragment);
    }

    protected void showGiftItem(GiftItem welcome, boolean showInBroadCast) {
        GiftItemEntity gi = getGiftItem(welcome);
        if (gi != null) {
            // A non-numeric sItemvalue throws NumberFormatException out of this method before
            // anything is queued.
            welcome.itemValue = Integer.valueOf(gi.sItemvalue);
            factory.enqueueGiftAnim(welcome);
            // Widened to long before multiplying so a large value times a large count cannot
            // overflow int. For example, 50000 × 99999 is about 5.0e9, past Integer.MAX_VALUE
            // (2147483647).
            long nbValue = (long) welcome.itemValue * welcome.sendNum;
            LogUtil.debug("LiveShowActivity", "showGiftItem value = " + nbValue);
            //送礼价值超过阈值，飘屏
            if (showInBroadCast && nbValue > AppStatus.showgiftNB) {
                addChatGift(welcome);
            }
        } else {
            if (showInBroadCast) {
                addChatGift(welcome);
            }
        }
    }

    /**
     * The popup is built once and reused. kingname stays bound to the first inflated view.
     */
    void showKingWindows(BigGiftShowBean kin) {
        if (null == kingwindows) {
            View popView = getLayoutInflater().inflate(R.layout.kingam, null);
            kingname = (TextView) popView.findViewById(R.id.giftcontent);
            kingwindows = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(29));
            kingwindows.setFocusable(false);
            ColorDrawable bd = new ColorDrawable(Color.TRANSPARENT);
            kingwindows.setBackgroundDrawable(bd);
            kingwindows.setAnimationStyle(R.style.movegift_popwindow_anim_style);
        }
        kingname.setText(kin.getUserNameCnt());
        kingwindows.showAtLocation(mainLayout, Gravity.CENTER,
                kin.offsetX, kin.offsetY);
    }


    public void showLineDialog() {
        if (lineDialog == null) {
            // lineType is read only when the dialog is first built. Later calls re-show the same
            // instance.
            lineDialog = new LineSelectDialog(LiveShowActivity.this, lineType) {
                @Override
                public void clickSure(int type) {
                    LiveShowActivity.this.lineType = type;
                    LiveInfoBean lib = AVConfig.bean;
                    // Without room info there is nothing to switch to, so the dialog closes
                    // without re-entering the room.
                    if (lib == null) {
                        this.dismiss();
                        return;
                    }
                    // Type 2 uses its own port. Types 3 and 4 switch only the IP and keep RsPort.
                    // Any other type falls back to RsIP and RsPort.
                    if (type == 1) {
                        AVConfig.m_sIP = lib.RsIP;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    } else if (type == 2) {
                        AVConfig.m_sIP = lib.WtRsIP;
                        AVConfig.m_nPort = AVConfig.bean.WtRsPort;
                    }else if (type == 3) {
                        AVConfig.m_sIP = lib.YdIp;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    }else if (type == 4) {
                        AVConfig.m_sIP = lib.BgpIp;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    } else {
                        AVConfig.m_sIP = lib.RsIP;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    }

                    this.dismiss();
                    // Message 1141 makes the work thread log into the room again on the newly
                    // chosen address.
                    workHandler.obtainMessage(1141, 1, 0).sendToTarget();
                }
            };
            lineDialog.show();
        } else {
            lineDialog.show();
        }
    }


    /**
     * 接收PK邀请-15S超时
     */
    public void showPkInviteDialog(final ByteCodec.RoomUserPacket data) {
        // fromName arrives Base64-encoded. The decoded bytes are turned into a String with the
        // platform default charset.
        final String userName = new String(Base64.decode(CommonUtil.convert(data.fromName), Base64.DEFAULT));
        final Dialog invitePkDialog = new BaseDialog(LiveShowActivity.this, false) {
            @Override
            public void leftButtonClick(BaseDialog dialog) {
                dialog.dismiss();
                if (null != m_Socket) {
                    data.accept = 1;
                    m_Socket.replyPkInvite(data);
                }
            }

            @Override
            public DialogInfo intiDialogInfo() {
                final DialogInfo info = new DialogInfo();
                info.cancelText = getString(R.string.string_pk_btn_invite_accept);
                info.okText = getString(R.string.string_pk_btn_invite_refuse);
                info.contentText = getString(R.string.string_pk_btn_invite_title, userName);
                return info;
            }

            @Override
            public void rightButtonClick(BaseDialog dialog) {
                dialog.dismiss();
                if (null != m_Socket && null != data) {
                    data.accept = 0;
                    m_Socket.replyPkInvite(data);
                }
            }
        };
        if (!invitePkDialog.isShowing()) {
            invitePkDialog.show();
        }
        // After 15000 ms an unanswered invite is closed without sending any reply. A dialog
        // already closed by a button is left alone.
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (invitePkDialog != null && invitePkDialog.isShowing()) {
                    invitePkDialog.dismiss();
                }
            }
        }, 15 * 1000);

    }


    //显示送礼浮动横幅
    void showPopWindows(BigGiftShowBean gi) {
        // The popup and its two text views are created once and refilled on every call.
        if (null == giftwindows) {
            View popView = getLayoutInflater().inflate(R.layout.giftam, null);
            vMoveContent = (TextView) popView.findViewById(R.id.giftcontent);
            vMoveUsername = (TextView) popView.findViewById(R.id.giftsender);
            giftwindows = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(42));
            giftwindows.setFocusable(false);
            ColorDrawable bd = new ColorDrawable(Color.TRANSPARENT);
            giftwindows.setBackgroundDrawable(bd);
            giftwindows.setAnimationStyle(R.style.movegift_popwindow_anim_style);
        }
        vMoveContent.setText(gi.getGiftCnt());
        vMoveContent.setTextColor(gi.getContentColor());
        vMoveContent.setBackgroundResource(gi.getBGimg());
        // Cleared first because append would otherwise add to the previous sender's text.
        vMoveUsername.setText("");
        vMoveUsername.append(gi.getUserNameCnt());

        giftwindows.showAtLocation(mainLayout, Gravity.CENTER, gi.offsetX, gi.offsetY);
    }



    public void showSearchUserDialog() {
        if (searchUserDialog == null) {
            searchUserDialog = new SearchUserDialog(this);
        }
        searchUserDialog.show();
    }


    /**
     * The dialog is built only on the first call. Its clickSure keeps the nToUserID and giftid
     * from that call, and later calls only re-show it.
     */
    public void showZYDialog(final int nToUserID, final int giftid) {
        if (zyDialog == null) {
            zyDialog = new GiftMessageDialog(this) {
                @Override
                public void clickSure(String message) {
                    if (null != m_Socket) {
                        m_Socket.sendBase64Data(AVConfig.m_nUserID, nToUserID, 1, message, giftid);
                    }
                }
            };
            zyDialog.show();
        } else {
            zyDialog.show();
        }
    }

    protected void showZYGift(String body) {
        try {
            JSONObject p = new JSONObject(body);
            // Missing fields read as "" or 0. A missing nFIdx therefore takes the secret-sender
            // path, and 600 selects the decree branch of hasEffect.
            hasEffect(false, 600, p.optString("szFHead"), p.optString("szTHead"), p.optInt("itemnum"), p.optString("FUserName"), p.optInt("nFIdx"), p.optString("TUserName"), p.optInt("nTIdx"), p.optString("Adv"), "", p.optInt("roomidx"), 0, "", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showceishenDanmu(BigGiftShowBean curog){
        factory.bigGiftView.showBigGift(curog);
    }


    public void playAnimation() {
    }

    protected void closeAnimation() {
    }

    public void createAnimation() {
    }

    public void addAnimationOrder(int itemIndex, String fromHeadUrl, String toHeadUrl, String fromName, String toName) {

    }

    private void updateHotFlag(String value) {

    }


    @Override
    public void upErrorInfo(String url, int statusCode, String bodyStr, int type, String targetId) {
        JSONObject object = new JSONObject();
        String base64 = "";
        try {
            object.put("url", url);
            // The "port" key carries the HTTP status code.
            object.put("port", statusCode);
            object.put("error", bodyStr);
            object.put("ver", AppStatus.versionCode);
            object.put("requestType", "android");
            // With no room info this line throws, the catch swallows it, and the report is still
            // sent with empty info.
            object.put("roomip", AVConfig.bean.RsIP + "," + AVConfig.bean.WtRsIP + "," + AVConfig.bean.YdIp + "," + AVConfig.bean.BgpIp);

            object.put("network", AppStatus.yyShopCurrent);
            object.put("tesp", AppStatus.mainIp);
            // Base64.DEFAULT wraps its output with line breaks.
            base64 = Base64.encodeToString(object.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", targetId);
        params.put("info", base64);
        HttpHelper.httpGetWithParams(ApiUrls.getAddExceptionUrl(), params, new i_2() {


        });
    }


    /**
     * Runs on the work thread, and any exception is only printed. Message 1031 is accepted and
     * ignored.
     */
    protected void workThreadHandleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1031:
                    break;
                case 1141: {   //登陆房间
                    if (!enterRoom()) {
                        LogUtil.error("LiveShowActivity", "登录房间失败");
                        // The failure is passed to the UI only when there is a network connection.
                        if (Utility.networkType > 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1133));
                        }
                    } else {
                        getActiveList();
                    }

                    // Face config is loaded whenever the map is empty, whether or not the login
                    // succeeded.
                    if (FaceEmojiParser.faceMap.isEmpty()) {
                        factory.loadFaceConfig();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hasEffect(int itemIndex) {
        hasEffect(itemIndex, "", "", "", "");
    }

    class ActiveSplashTimer implements Runnable {
        @Override
        public void run() {
            // The page index cycles through 0..MaxSize-1, and MaxSize must not be 0. With MaxSize
            // 1 it is always 0.
            pager++;
            uiHandler.obtainMessage(1299,
                    1, pager % MaxSize).sendToTarget();
        }
    }

    /**
     * Indexes of 0 or below return null without searching. The match is on the decimal string, so
     * an sIndex of "07" does not match 7.
     */
    public GiftItemEntity getGiftItem(int szIndex) {
        if (szIndex <= 0) {
            return null;
        }
        List<GiftItemEntity> list = AppStatus.phoneGiftList;
        for (GiftItemEntity gi : list) {
            if (TextUtils.equals(gi.sIndex, String.valueOf(szIndex))) {
                return gi;
            }
        }
        return null;
    }

    /**
     * Builds one BigGiftShowBean for an effect and appends it to BigGiftlist. Nothing is queued
     * when itemIndex has no positive cocos id.
     */
    public void hasEffect(boolean bigGift, int itemIndex, String FHead, String THead, int itemnum, String FUserName, int nFIdx, String TUserName, int nTIdx, String Adv, String uFlag, int rIdx,
                          int multiple, String rName, int iAdv) {

        LogUtil.debug("LiveShowActivity", "hasEffect m_nItemIndex --- " + itemIndex);
        int cocosId = ObjectStore.getCocosId(itemIndex);
        LogUtil.debug("LiveShowActivity", "hasEffect cocosId --- " + cocosId);
        if (cocosId <= 0) {
            LogUtil.error("LiveShowActivity", "hasEffect cocosId 不对");
            return;
        }
        BigGiftShowBean bgsb = new BigGiftShowBean();
        // A relative head path gets the upload root prepended, while one already starting with
        // "http" is kept. An empty head is left empty.
        if (!TextUtils.isEmpty(FHead) && !FHead.startsWith("http")) {
            FHead = ApiUrls.getUploadRoot() + FHead;
        }

        if (!TextUtils.isEmpty(THead) && !THead.startsWith("http")) {
            THead = ApiUrls.getUploadRoot() + THead;
        }
        String toUserIdx;
        // A sender index of 0 is shown under secretOne's name, and the sender head becomes the
        // bare upload root.
        if (nFIdx == 0) {
            bgsb.setUserNameCnt(secretOne.m_sName);
            FHead = ApiUrls.getUploadRoot();
        } else {
            bgsb.setUserNameCnt(FUserName + "[" + nFIdx + "]");
        }
        bgsb.setHeadImage(FHead);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Names longer than 6 characters keep 5 plus "...". For example, "abcdefgh" with index 12
        // becomes "abcde...[12]".
        if (TUserName.length() > 6) {
            toUserIdx = TUserName.substring(0, 5) + "..." + "[" + nTIdx + "]";
        } else {
            toUserIdx = TUserName + "[" + nTIdx + "]";
        }
        ssb.append(getString(R.string.room_effect_fragment1, toUserIdx));

        ssb.append(addOneDrawable());

        if (Utility.isChineseChannel()) {
            ssb.append(uFlag);
        } else {
            ssb.append(" ");
        }

        ssb.append(Adv);
        // Big gifts throw away the text built above and relabel the sender as "name(idx)". The y
        // offsets truncate toward zero: with offsetY 500, cocos 220 gives -300 and any other gives
        // -166.
        if (bigGift) {
            ssb.clear();
            bgsb.setUserNameCnt(FUserName + "(" + nFIdx + ")");
            if (cocosId == 220) {
                setLargeGiftParamsWithHeadphoto(bgsb, 13,
                        0, (-offsetY) * 3 / 5, cocosId, FHead);
            } else {
                setLargeGiftParamsWithHeadphoto(bgsb, 11,
                        0, (-offsetY) / 3, cocosId, FHead);
            }
        } else {
            switch (itemIndex) {
                case 201:
                    setLargeGiftParams(bgsb, 2,
                            0, offsetY / 3, cocosId);
                    break;
                case 203:
                case 208:
                case 210:
                case 211:
                case 212:
                case 501:
                case 503:
                    setLargeGiftParams(bgsb, 1,
                            0, -offsetY, cocosId);
                    break;
                case 204:
                case 502:
                case 504:
                    setLargeGiftParams(bgsb, 4,
                            0, -offsetY, cocosId);
                    break;
                case 207:
                case 303:
                case 20210:
                    setLargeGiftParams(bgsb, 0,
                            0, -offsetY, cocosId);
                    break;
                case 209:
                case 20213:
                    setLargeGiftParams(bgsb, 5,
                            0, -offsetY, cocosId);
                    break;
                case 600: {
                    bgsb.setTpye(20);
                    ssb.clear();
                    // iAdv 1 hides the sender behind secretOne's name.
                    String hkdocString = iAdv == 1 ? secretOne.m_sName : FUserName + "(" + nFIdx + ")";
                    String gotoUsername = TUserName + "(" + nTIdx + ")";
                    String htx = getString(R.string.decree_from, hkdocString) + Adv;
                    setGiftParams(bgsb, 2, cocosId,
                            getString(R.string.decree_to,
                                    gotoUsername), htx);
                    break;
                }
                case 201000:
                    bgsb.setTpye(98);
                    bgsb.setUserNameCnt(FUserName + "(" + nFIdx + ")");
                    ssb.clear();
                    bgsb.setMultiple(multiple);
                    // rName is overwritten here, so the caller's value is never used. Index 0
                    // shows the secret id label instead of a number.
                    if (nFIdx == 0) {
                        rName = getString(R.string.secret_id);
                    } else {
                        rName = "" + nFIdx;
                    }

                    // Long names are truncated only on the Chinese channel. TUserName is reused to
                    // hold the winner's name.
                    if (Utility.isChineseChannel() &&
                            FUserName != null && FUserName.length() > 6) {
                        TUserName = FUserName.substring(0, 5)
                                + "...";
                    } else {
                        TUserName = FUserName;
                    }

                    ssb.append(getString(R.string.winner_float_tip1, TUserName, rName, Adv));
                    setBaseGiftParams(bgsb, 98,
                            cocosId);
                    break;
                case 201100:
                    bgsb.setTpye(20);
                    setBaseGiftParams(bgsb, 20, cocosId);
                    break;
                case 201200:
                case 201300:
                    LogUtil.debug("LiveShowActivity", "hasEffect PK特效");
                    bgsb.setTpye(30);
                    setLargeGiftParamsWithHeadphoto(bgsb, 30, 0, -offsetY, cocosId, FHead, THead);
                    break;
                case 40005:
                    // This case shifts horizontally by 50dp instead of vertically.
                    int calibrator = PixValue.dip.valueOf(50);
                    ssb.clear();
                    ssb.append(getString(R.string.room_effect_fragment2, toUserIdx));

                    ssb.append(addFirstDrawable());

                    ssb.append(getString(R.string.room_effect_fragment3));
                    setLargeGiftParamsWithHeadphoto(bgsb, 5,
                            calibrator, 0, cocosId, FHead, THead);

                    break;
                case 40006:
                    setLargeGiftParamsWithHeadphoto(bgsb, 3,
                            0, -offsetY, cocosId, FHead, THead);
                    break;
                case 40007:
                    setLargeGiftParams(bgsb, 3,
                            0, -offsetY / 2, cocosId);
                    break;
                case 40008:
                    setLargeGiftParams(bgsb, 5,
                            0, -offsetY / 2, cocosId);
                    break;
                case 40009:
                    setLargeGiftParamsWithHeadphoto(bgsb, 99,
                            0, -offsetY, cocosId, FHead, THead);
                    break;
                default:
                    bgsb.setTpye(40);
                    setBaseGiftParams(bgsb, 40,
                            cocosId);
                    break;
            }
        }

        // Every branch sets the text, and branches that cleared ssb without refilling it set empty
        // text.
        bgsb.setGiftCnt(ssb);

        BigGiftlist.add(bgsb);
    }


    /**
     * Both heads must be non-empty for a download. Otherwise both slots get the default head and
     * the animation plays at once. Index 0 of the name list is the sender and index 1 the
     * receiver.
     */
    private void setLargeGiftParamsWithHeadphoto(final BigGiftShowBean gb, int gpt, int px, int py,
                                                 final int giftId, final String FHead, final String THead) {
        gb.setTpye(gpt);
        gb.setPosition(px, py);
        if (!TextUtils.isEmpty(FHead) && !TextUtils.isEmpty(THead)) {
            final List<String> downLoadUrls = new ArrayList<>();
            final List<String> loadedNameList = new ArrayList<>();
            downLoadUrls.add(FHead);
            downLoadUrls.add(THead);
            loadedNameList.add(ImageUtil.getFileName(FHead));
            loadedNameList.add(ImageUtil.getFileName(THead));
            final PictureDownloader loadPictureUtil = new PictureDownloader(downLoadUrls, loadedNameList);
            loadPictureUtil.startDownload();
            loadPictureUtil.setListener(new PictureDownloader.DownloadListener2() {
                @Override
                public void OnCompleted() {
                    LogUtil.debug("LiveShowActivity", "OnCompleted");
                    addAnimationOrder(giftId,
                            loadPictureUtil.getImagePath(loadedNameList.get(0)),
                            loadPictureUtil.getImagePath(loadedNameList.get(1)));
                    playAnimation();
                }

                @Override
                public void onFailure() {
                    LogUtil.debug("LiveShowActivity", "OnCompleted");
                    // When the download fails, both slots fall back to the default head so the
                    // animation still plays.
                    addAnimationOrder(giftId, "assets/animation/defaulthead.png",
                            "assets/animation/defaulthead.png");
                    playAnimation();
                }
            });
        } else {
            addAnimationOrder(giftId, "assets/animation/defaulthead.png",
                    "assets/animation/defaulthead.png");
            playAnimation();
        }

    }

    class SearchUserDialog extends InputDialog {


        public SearchUserDialog(Context context) {
            super(context);
        }

        @Override
        public void clickSure(CharSequence inputString) {
            // Blank or non-digit input is ignored with no message.
            if (!TextUtils.isEmpty(inputString)) {
                String userIdxString = null;
                userIdxString = inputString.toString().trim();
                if (TextUtils.isDigitsOnly(userIdxString)) {
                    int userIdx = Integer.parseInt(userIdxString);
                    UserInfo userInfo = SearchUserInfo(userIdx);
                    if (userInfo != null) {
                        factory.showUserInfoDialog(userIdx);
                    } else {
                        ToastUtil.showResource(R.string.user_not_in);
                    }
                }
            }
        }

        @Override
        public DialogInfo setDialogInfo() {
            // An existing dialogInfo is reused and only its texts are overwritten.
            final DialogInfo dialogInfo = this.dialogInfo == null ? new DialogInfo() : this.dialogInfo;
            dialogInfo.title = getString(R.string.user_search_title);
            dialogInfo.content = getString(R.string.user_search_content);
            dialogInfo.hint = "";
            return dialogInfo;
        }

    }
}
