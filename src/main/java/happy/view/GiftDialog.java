/*
 * Builds a bottom popup for choosing and sending gifts: the constructor inflates the layout into a
 * PopupWindow, then wires two paged grids, a tab row that filters the gift grid by type, and a
 * radio header. The radio header switches between the gift grid, the draw grid and a lazily
 * created WebView page. Picking a grid cell goes through onGiftSelected into selectedItem; the
 * send button checks it in isGiftSendable and hands receiver, item and position to the
 * GiftSendListener. The web page calls back through a JavaScript object named "webgame", and
 * sendWebResult pushes results into it. The fields mode, selectedItem and sending carry state
 * between these steps, and onDismiss resets the view when the popup closes.
 */
package happy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.BaseDialogFragment;
import happy.dialog.GiftDrawDialogFragment;
import happy.entity.AVConfig;
import happy.entity.GiftItemEntity;
import happy.entity.GuardBeanSocket;
import happy.entity.UserInformation;
import happy.event.DataEvent;
import happy.event.ValueEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.WebViewActivity;
import happy.ui.live.LiveShowActivity;
import happy.ui.recharge.RechargeRoomDetailDf;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.NumberUtil;
import happy.util.ScreenUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.giftview.GiftAdapter;
import happy.view.giftview.GridSnapHelper;
import happy.view.giftview.recyclerviewindicator.BasePageIndicator;
import happy.view.giftview.recyclerviewindicator.CirclePageIndicator;
import happy.view.giftview.recyclerviewindicator.OnPageChangeListener;

import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GiftDialog implements View.OnClickListener, GiftAdapter.OnGiftClickListener, PopupWindow.OnDismissListener {

    /**
     * For grid sends, item is the selected entity, prizeId and bagid are null and num is the grid
     * position; for web page sends, item is null and prizeId, bagid and num come from the page's
     * JSON.
     */
    public interface GiftSendListener {
        void onGiftSend(View clickView, int receiverId, String receiverName, GiftItemEntity item, String prizeId, String bagid, int num);
    }

    @SuppressLint("InflateParams")
    private View rootView;
    /**
     * 0 while the gift grid is shown, 1 for the web page, 2 for the draw grid; in mode 2 a grid
     * click opens a draw fragment instead of selecting an item.
     */
    private int mode;
    /**
     * Set only by setReceiver; isGiftSendable compares it against allowed values for items whose
     * TypeDB is "999".
     */
    private int receiverType;
    private RecyclerView giftRecyclerView, drawRecyclerView;
    private RadioButton giftTab;
    private LinearLayout giftLayout;
    private RadioGroup titleGroup;
    private CirclePageIndicator giftPageIndicator, drawPageIndicator;
    private GiftAdapter giftAdapter;
    private TextView cashText, sendToText, tipText;
    private WebView webView;
    private Button sendButton;
    private Context context;
    private int receiverId = 0;
    private String receiverName;
    private GiftItemEntity selectedItem;
    private PopupWindow popupWindow;
    private GiftSendListener giftSendListener;
    /**
     * Grid position of the last selected item, forwarded as the num argument of onGiftSend.
     */
    private int selectedPosition;
    /**
     * Optional; when null, the recharge dialog falls back to the support manager of the context if
     * it is a FragmentActivity, and otherwise is not shown.
     */
    private FragmentManager fragmentManager;
    private TabLayout mtlGiftHead;
    /**
     * Replaced by the type of the first sorted head before the adapters are built, so both
     * adapters start on that tab's data; it stays at the default when there are no heads.
     */
    private String currentTypeTag = AppStatus.DEFAULT_TYPE;

    public GiftDialog(Context context, FragmentManager fragmentManager) {
        this(context, 0, fragmentManager);
    }

    public GiftDialog(Context context) {
        this(context, 0);
    }

    public GiftDialog(Context context, int type) {
        this(context, type, null);
    }

    /**
     * The popup must be built first because initViews looks every view up in rootView; the type
     * argument is not stored.
     */
    public GiftDialog(Context context, int type, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        initPopup();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // The adapter's click id is checked before the item rules, so a send without any
                // selection only shows a toast.
                if (TextUtils.isEmpty(giftAdapter.getClickId())){
                    ToastUtil.showToast("请选择要赠送的礼物");
                    return;
                }
                if (!isGiftSendable()) {
                    return;
                }

                LogUtil.info("sendgift item: " + selectedItem);
                if (giftSendListener != null) {
                    // Set before any branch can dismiss the popup, so onDismiss keeps the current
                    // selection and page instead of resetting them.
                    sending = true;
                    // An item whose sIndex is "701" never reaches the listener: it posts
                    // ValueEvent(306) and closes the popup, except in a voice room where only a
                    // toast is shown.
                    if ("701".equals(selectedItem.sIndex)) {
                        if (AVConfig.isVoiceRoom) {
                            ToastUtil.showToast("语音房间不能发送红包");
                        } else {
                            EventBus.getDefault().post(new ValueEvent(306));
                            dismissPopup();
                        }
                    } else {
                        giftSendListener.onGiftSend(v, receiverId, receiverName, selectedItem, null, null, selectedPosition);
                    }

                }
                // Runs after every send click that passes the checks, re-reading the balance half
                // a second later whatever branch ran above.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCoinText();
                    }
                }, 500);
                break;
            // Opens the recharge dialog with the injected manager or the activity's one, then
            // closes the gift popup in either case.
            case R.id.gif_txt3:
                if (fragmentManager != null) {
                    new RechargeRoomDetailDf().showDialog(fragmentManager);
                } else if (context instanceof FragmentActivity) {
                    LogUtil.debug("FragmentActivity giftdialog");
                    new RechargeRoomDetailDf().showDialog(((FragmentActivity) context).getSupportFragmentManager());
                }
                dismissPopup();
                break;
        }
    }

    /**
     * True from a send click until the next onDismiss, which reads it and then clears it.
     */
    private boolean sending;

    private void initViews() {
        giftRecyclerView = rootView.findViewById(R.id.gift_recyclerview);
        drawRecyclerView = rootView.findViewById(R.id.rv_draw_gift);
        sendButton = rootView.findViewById(R.id.sendBtn);
        giftPageIndicator = rootView.findViewById(R.id.gif_page_indicator);
        drawPageIndicator = rootView.findViewById(R.id.rc_page_dots);
        cashText = rootView.findViewById(R.id.gif_txt);
        sendToText = rootView.findViewById(R.id.gift_send_tv);
        rootView.findViewById(R.id.gif_txt3).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        tipText = rootView.findViewById(R.id.tv_consume_tip);
        giftLayout = rootView.findViewById(R.id.gift_ll);
        giftTab = rootView.findViewById(R.id.gift_giftbtn);
        RadioButton beibaoButton = rootView.findViewById(R.id.gift_beibaobtn);
        RadioButton drawButton = rootView.findViewById(R.id.gift_drawbtn);
        titleGroup = rootView.findViewById(R.id.gift_title);
        mtlGiftHead = rootView.findViewById(R.id.tl_gift_head);
        // Sorts the shared AppStatus.giftHeads list in place by its natural order, so the tab
        // order and currentTypeTag follow it for every reader of that list.
        if(AppStatus.giftHeads.size()>0)
            Collections.sort(AppStatus.giftHeads);
        // Each head becomes a tab whose tag is its type string; index 0 sets currentTypeTag, which
        // must happen before initGiftRecycler below reads it.
        for (int i = 0; i < AppStatus.giftHeads.size(); i++) {
            if(i==0){
                currentTypeTag = AppStatus.giftHeads.get(i).getType();
            }
            TabLayout.Tab tab = mtlGiftHead.newTab();
            tab.setText(AppStatus.giftHeads.get(i).getName());
            tab.setTag((Object) AppStatus.giftHeads.get(i).getType());
            mtlGiftHead.addTab(tab);
        }
        // Both grids are 2 rows by 4 columns; only type 0 keeps its adapter in giftAdapter, which
        // the tabs, send check and onDismiss use.
        initGiftRecycler(0, 2, 4);//礼物类型点击
        initGiftRecycler(1, 2, 4);//抽奖在里面点击
        // A tab change filters only the gift grid's adapter by the tab's type tag; the draw grid
        // is not affected.
        mtlGiftHead.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tag = (String) tab.getTag();
                LogUtil.debug("获取的tag=====>"+tag);
                if(giftAdapter!=null){
                    giftAdapter.changeData(tag);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.gift_beibaobtn:
                        mode = 1;
                        giftLayout.setVisibility(View.GONE);
                        giftRecyclerView.setVisibility(View.GONE);
                        drawRecyclerView.setVisibility(View.GONE);
                        // The WebView is created on the first switch to this tab and reused
                        // afterwards; the bag page is reloaded on each switch.
                        if (webView == null) {
                            initWebView();
                        }
                        String bagUrl = ApiUrls.getBagUrl();
                        webView.loadUrl(bagUrl);
                        LogUtil.debug("网页地址===========>" + bagUrl);
                        webView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.gift_drawbtn:
                        mode = 2;
                        setDrawMode(true);
                        if (webView != null) {
                            webView.setVisibility(View.GONE);
                        }
                        break;
                    // Returning to gifts refreshes the balance, which the web page may have
                    // changed.
                    case R.id.gift_giftbtn:
                        mode = 0;
                        refreshCoinText();
                        setDrawMode(false);
                        if (webView != null) {
                            webView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        // Checking the gift tab fires the listener above when the button isn't checked already,
        // putting the dialog into mode 0 with the balance shown.
        giftTab.setChecked(true);
        // The receiver defaults to the room's peer, with peerLevel stored as receiverType.
        setReceiver(AVConfig.NikeName, AVConfig.peerid, AVConfig.peerLevel);
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onDismiss() {

        if (!sending) {
            giftAdapter.clearTagData();
            giftRecyclerView.scrollToPosition(0);
            giftPageIndicator.onPageSelected(0);
        }
        sending = false;
        giftTab.setChecked(true);
        showTip("");
    }

    /**
     * In draw mode the send button, type tabs and tip are hidden; the grids and indicators swap
     * with INVISIBLE, so each keeps its layout space. giftLayout is forced visible because the bag
     * tab hides it.
     */
    public void setDrawMode(boolean drawMode) {
        sendButton.setVisibility(drawMode ? View.GONE : View.VISIBLE);
        mtlGiftHead.setVisibility(drawMode ? View.GONE : View.VISIBLE);
        tipText.setVisibility(drawMode ? View.GONE : View.VISIBLE);
        giftRecyclerView.setVisibility(drawMode ? View.INVISIBLE : View.VISIBLE);
        drawRecyclerView.setVisibility(drawMode ? View.VISIBLE : View.INVISIBLE);
        drawPageIndicator.setVisibility(drawMode ? View.VISIBLE : View.INVISIBLE);
        giftPageIndicator.setVisibility(drawMode ? View.INVISIBLE : View.VISIBLE);
        giftLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = new WebView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (giftLayout.getWidth() / 1.25));
        webView.setLayoutParams(p);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setSupportMultipleWindows(true);
        // Mixed content is relaxed only on versions strictly above Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.debug("yu__WEB", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setBackgroundColor(Color.parseColor("#B2000000"));
        ((ViewGroup) rootView).addView(webView);
        webView.addJavascriptInterface(new WebGameBridge(), "webgame");
    }

    /**
     * Rules are checked in order and the first failing one shows a toast and returns false. A
     * guard item returns true as soon as the user's guard level is high enough, skipping the
     * level, cash and type checks below; for GuradType 2, a user with nGuardType 3 passes, while
     * one with nGuardType 1 gets the case 2 toast. Guard values other than 1 to 3 fail without a
     * toast.
     */
    private boolean isGiftSendable() {
        if (selectedItem == null) {
            ToastUtil.showResource(R.string.consumpton_tip);
            return false;
        }

        if (selectedItem.GuradType > 0) {//该礼物是 有等级限制 的礼物
            GuardBeanSocket guardBean = Utility.findGuardBean(UserInformation.getInstance().getUserId());
            if (EmptyUtils.isNotEmpty(guardBean)) {
                if (guardBean.nGuardType >= selectedItem.GuradType) {
                    return true;
                }
            }
            switch (selectedItem.GuradType) {
                case 1:
                    ToastUtil.showToast("只有白银守护以上的才可以赠送哦");
                    break;
                case 2:
                    ToastUtil.showToast("只有黄金守护以上的才可以赠送哦");
                    break;
                case 3:
                    ToastUtil.showToast("只有王者守护以上的才可以赠送哦");
                    break;
            }
            return false;
        }

        // A positive level requires the user's consumption level to be at least it; the toast
        // includes the required level.
        if (selectedItem.level > 0) {
            int consumption = UserInformation.getInstance().getConsumptionLevel();
            if (consumption < selectedItem.level) {
                ToastUtil.showToast(context.getString(R.string.gift_send_msg3, selectedItem.level));
                return false;
            }
        }
        // Index 2000 requires NumberUtil.isAtLeastMillion to accept the current cash, read from
        // the live activity's socket when the context is LiveShowActivity and otherwise from
        // RoomBufferWorker.
        if (2000 == selectedItem.getIndex() && !NumberUtil.isAtLeastMillion(String.valueOf(context instanceof LiveShowActivity ? ((LiveShowActivity) context).m_Socket.userInfo.m_nUserCash : RoomBufferWorker.getInstance().userInfo.m_nUserCash))) {
            ToastUtil.showResource(R.string.gift_send_msg4);
            return false;
        }

        // TypeDB "610" is handed off as DataEvent(6, receiverId, index); the selection is cleared
        // and the popup closed, and false keeps the listener from being called.
        if (TextUtils.equals(selectedItem.TypeDB, "610")) {
            EventBus.getDefault().post(new DataEvent(6, receiverId, selectedItem.getIndex()));
            selectedItem = null;
            dismissPopup();
            return false;
        }

        // TypeDB "999" needs receiverType between 21 and 26 inclusive or exactly 36, so 24 passes
        // while 30 fails.
        if (TextUtils.equals(selectedItem.TypeDB, "999")) {
            if (!(receiverType >= 21 && receiverType <= 26) && receiverType != 36) {
                ToastUtil.showResource(R.string.send_wawa_fail);
                return false;
            }
        }

        return true;
    }

    private void initPopup() {
        // Inflated without a parent; the window takes full width and wraps its height.
        rootView = View.inflate(context, R.layout.gift_dialog_new, null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // This class receives the dismiss callback, so every close goes through onDismiss.
        popupWindow.setOnDismissListener(this);
    }
    /**
     * An empty tip also removes the click handler that showEntityTip may have attached.
     */
    public void showTip(String tip){
        if(!TextUtils.isEmpty(tip)){
            tipText.setText(tip);
        }else {
            tipText.setText("");
            tipText.setOnClickListener(null);
        }
    }
    /**
     * Clears the context and destroys the web page; setReceiver, showEntityTip and other methods
     * read context, so call this only when the dialog is no longer used.
     */
    public void release() {
        context = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The balance comes from the live activity's socket user info when the context is
     * LiveShowActivity, skipping the update if it is not ready, and from RoomBufferWorker
     * otherwise.
     */
    public void refreshCoinText() {
        if (context instanceof LiveShowActivity) {

            LiveShowActivity activity = (LiveShowActivity) context;
            if (activity != null && activity.m_Socket != null&&activity.m_Socket.userInfo!=null) {
                cashText.setText(String.valueOf(activity.m_Socket.userInfo.m_nUserCash));
                LogUtil.debug("socket显示我的金币值" + String.valueOf(activity.m_Socket.userInfo.m_nUserCash));
            }
        } else {
            cashText.setText(String.valueOf(RoomBufferWorker.getInstance().userInfo.m_nUserCash));
            LogUtil.debug("用户信息里显示的币值1" + AppStatus.m_UserInfo.GetUserCash());

            LogUtil.debug("用户信息里的币值2 " + AppStatus.m_UserInfo.m_nUserCash);

        }
    }

    /**
     * Items of TypeDB "180" show an underlined tip that opens the lucky bag rules in
     * WebViewActivity; other tips are plain text, and a null item or empty tip clears the text and
     * its click handler.
     */
    public void showEntityTip(GiftItemEntity item) {
        if (item != null && !TextUtils.isEmpty(item.tip)) {
            if (item.getTypeDB().equals("180")) {
                //福袋
                SpannableString spannableString = new SpannableString(item.tip);
                spannableString.setSpan(new UnderlineSpan(), 0, item.tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText.setText(spannableString);
                tipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        String url = ApiUrls.getLuckyBagRuleUrl();
                        intent.putExtra("weburl", url);
                        intent.putExtra("webtitle", context.getString(R.string.lucky_bag_rule_title));
                        context.startActivity(intent);
                    }
                });
            } else {
                tipText.setText(item.tip);
            }
        } else {
            tipText.setText("");
            tipText.setOnClickListener(null);
        }
    }

    /**
     * Builds a horizontal grid with row rows, paged by GridSnapHelper in blocks of row by column
     * cells. Each cell gets an equal share of the screen width, for example 1080 px / 4 = 270 px.
     * type 1 picks the draw grid and its indicator, and any other value picks the gift grid.
     */
    private void initGiftRecycler(final int type, int row, int column) {
        RecyclerView recyclerView = type == 1 ? drawRecyclerView : giftRecyclerView;
        BasePageIndicator pageIndicator = type == 1 ? drawPageIndicator : giftPageIndicator;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context.getApplicationContext(), row, GridLayoutManager.HORIZONTAL, false));
        GridSnapHelper snapHelper = new GridSnapHelper();
        snapHelper.setRows(row);
        snapHelper.setColumns(column);
        snapHelper.attachToRecyclerView(recyclerView);
        int itemWidth = ScreenUtil.getScreenWidth(context.getApplicationContext()) / column;
        GiftAdapter adapter;
        if (type == 0) {
            adapter = giftAdapter = new GiftAdapter(context.getApplicationContext(), itemWidth,currentTypeTag,type);
        } else {
            adapter = new GiftAdapter(context.getApplicationContext(), itemWidth,currentTypeTag,type);
        }
        recyclerView.setAdapter(adapter);
        // Both adapters report clicks to onGiftSelected, which tells them apart only through mode.
        adapter.setClickListener(this);
        pageIndicator.setRecyclerView(recyclerView);
        pageIndicator.setPageColumn(column);
        pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }


    /**
     * Its methods are called from the web page's JavaScript through the "webgame" name, not on the
     * UI thread, which is why view updates are posted to cashText.
     */
    private class WebGameBridge {
        @JavascriptInterface
        public void refreshCash(String coinS) {
            LogUtil.debug("yu__WEB", "coinS:" + coinS);
            if (context instanceof LiveShowActivity) {
                LiveShowActivity activity = (LiveShowActivity) context;
                if (activity != null && activity.m_Socket.userInfo != null) {
                    activity.m_Socket.userInfo.m_nUserCash = Long.parseLong(coinS);
                }
            } else {
                cashText.post(new Runnable() {
                    @Override
                    public void run() {
                        cashText.setText(String.valueOf(AppStatus.getUserInfo().m_nUserCash));
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendItem(String json) {
            LogUtil.debug("WEB", "sendItem:" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bagIndex = jsonObject.optString("index", "");
                String bagId = jsonObject.optString("bagid", "");
                int count = jsonObject.optInt("num", 0);
                if (giftSendListener != null) {
                    giftSendListener.onGiftSend(webView, GiftDialog.this.receiverId, receiverName, null, bagIndex, bagId, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void compoundResult(int retCode, String msg, String data) {

        }
    }

    /**
     * Adds a "type" of "sendRet" to the JSON and passes it to the page function mobilePhoneToJs as
     * one quoted string, so the page receives text to parse rather than an object. Nothing is sent
     * before the web page has been created.
     */
    public void sendWebResult(String ret) {
        try {
            JSONObject jsonObject = new JSONObject(ret);
            jsonObject.put("type", "sendRet");
            LogUtil.debug("bag_web", "jsonString:" + jsonObject.toString());
            String script = String.format(Locale.getDefault(), "javascript:%s(%s)", "mobilePhoneToJs", JSONObject.quote(jsonObject.toString()));
            LogUtil.debug("bag_web", "sendRet:" + script);
            if (webView != null) {
                // evaluateJavascript is used from KitKat on; older versions run the same script as
                // a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtil.debug("bag_web", "onReceiveValue:" + value);
                        }
                    });
                } else {
                    webView.loadUrl(script);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The balance is refreshed before each show, since it may have changed while the popup was
        // closed.
        refreshCoinText();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a label where %1$s is the name, %2$d the id and %3$s an empty suffix, so receiver
     * "abc" with id 123 shows the localized send-to text, then "abc(123)" highlighted.
     */
    public void setReceiver(String receiverName, int receiverId, int receiverType) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.receiverType = receiverType;
        String sendToText = context.getString(R.string.string_send_to) + ":<font color='#FEC621'>%1$s(%2$d)</font>%3$s";
        this.sendToText.setText(Html.fromHtml(String.format(Locale.getDefault(), sendToText, receiverName, receiverId, "")));
    }


    /**
     * Same label with the selected gift name as suffix; receiverType is left unchanged.
     */
    private void setReceiverWithTag(String receiverName, int receiverId, String tag) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        String sendToText = context.getString(R.string.string_send_to) + ":<font color='#FEC621'>%1$s(%2$d)</font>%3$s";
        this.sendToText.setText(Html.fromHtml(String.format(Locale.getDefault(), sendToText, receiverName, receiverId, tag)));
    }

    public void setSendListener(GiftSendListener listener) {
        giftSendListener = listener;
    }

    @Override
    public void onGiftSelected(View view, GiftItemEntity item, int position) {
        if (mode == 2) {
            BaseDialogFragment fragment = GiftDrawDialogFragment.newInstance(item, receiverId, receiverName);
            if (context instanceof FragmentActivity) {
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(), GiftDrawDialogFragment.class.getSimpleName());
            }
            dismissPopup();
        } else {
            selectedItem = item;
            if (selectedItem == null) {
                showTip(context.getString(R.string.consume_tip_brush, position));
            } else {
                selectedPosition = position;
                showEntityTip(selectedItem);
                setReceiverWithTag(receiverName, receiverId, item.sItemname);
            }
        }
    }
}
