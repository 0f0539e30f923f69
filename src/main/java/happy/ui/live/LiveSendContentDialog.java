/*
 * Bottom-anchored chat input dialog for a live room that routes typed, quick-chat, horn and voice
 * messages to a SendListener, and closes itself when the listener reports success. The selected
 * tab (tabPosition) drives everything: updateTabState and updateHint switch the keyboard, color
 * row, quick-chat grid, record panel and hint, and sendMessage picks the send path from the same
 * index. Voice input runs through a speech recognizer whose partial results are merged in
 * resultMap into recognizedText and sent when the last result arrives. Microphone permission goes
 * through a static PermissionHelper, so the host Activity must forward permission results to
 * onPermissionResult while the dialog is open.
 */
package happy.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.ChatColor;
import happy.entity.GuardBeanSocket;
import happy.entity.RedPacketInfo;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.socket.RoomBufferWorker;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.PermissionHelper;
import happy.util.SpeechResultParser;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.ViewUtil;
import happy.view.RecordVoiceView;
import happy.view.SoftKeyboardListenEditText;
import happy.view.indicator.ChatTabAdapter;
import happy.view.indicator.base.CustomNavigator;
import happy.util.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSendContentDialog extends Dialog {
    private static final String TAG = "LiveSendContentDialog";
    /**
     * Index of the selected tab: 0 public text, 1 private text, 2 small horn, 3 large horn, 4
     * voice; sendMessage, updateTabState and updateHint all branch on it.
     */
    private int tabPosition;
    /**
     * Private-chat recipient, passed straight to SendListener; when privateTarget is non-empty it
     * also replaces the hint on tabs 0 and 1, and targetId goes into the EditText tag.
     */
    private int targetId;
    private String privateTarget;
    /**
     * Static so that onPermissionResult can reach it without an instance; created on the first
     * touch of the record view and cleared in dismiss.
     */
    private static PermissionHelper permissionHelper;
    /**
     * Set by the permission callback; while false, the touch listener consumes touches on the
     * record view.
     */
    private boolean permissionGranted;
    private Context context;
    /**
     * Chat color index sent with each message; 0 when no color is chosen.
     */
    private int colorIndex;
    private String smallHornDescr;
    private MagicIndicator tabIndicator;
    private SoftKeyboardListenEditText editText;
    private FrameLayout frameContainer;
    private RecordVoiceView recordView;
    private TextView recordStateText;
    private LinearLayout editContainer;
    private AppCompatButton sendButton;
    private LinearLayout colorLayout;
    private RecyclerView colorList;
    private RecyclerView quickChatList;
    private String smallHornHint;
    private String largeHornHint;
    private String bigHornTip;
    /**
     * True once a color level the user qualifies for was found; tabs 0-3 show the color row only
     * when this is set.
     */
    private boolean hasColorLevels;
    /**
     * When set and tab 0 is selected, typed text also counts as a red-packet password (see
     * isRedPacketMode).
     */
    private RedPacketInfo redPacketInfo;

    private SendListener sendListener;
    /**
     * Created in initViews when not live, or on demand in onReady; destroyed and nulled in
     * releaseRecognizer.
     */
    private SpeechRecognizer speechRecognizer = null;

    public LiveSendContentDialog(@NonNull Context context, SendListener sendListener) {
        super(context, R.style.SendTextDialog);
        this.context = context;
        this.sendListener = sendListener;
    }

    public LiveSendContentDialog(@NonNull Context context, String privateTarget, int targetId, SendListener sendListener) {
        super(context, R.style.SendTextDialog);
        this.context = context;
        this.sendListener = sendListener;
        this.privateTarget = privateTarget;
        this.targetId = targetId;

    }

    /**
     * Tears down input state before closing: hides the keyboard and record panel, drops the static
     * permission helper so later permission results are ignored, and stops and destroys the
     * recognizer so no result is handled after the dialog is gone.
     */
    @Override
    public void dismiss() {
        ViewUtil.hideKeyboardFromView(frameContainer);
        ViewUtil.setViewVisible(frameContainer, false);
        permissionHelper = null;
        releaseRecognizer();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_chat);
        // Stretches the window to the full display width and pins it to the bottom edge.
        getWindow().getAttributes().width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        // Order matters: initListeners and initQuickChat use views that initViews looks up.
        initViews();
        initListeners();
        initQuickChat();
    }

    private void initViews() {
        frameContainer = findViewById(R.id.fl_container);
        editText = findViewById(R.id.chat_txt_editTxt);
        tabIndicator = findViewById(R.id.indicatorView);
        recordView = findViewById(R.id.view_record);
        recordStateText = findViewById(R.id.tv_record_state);
        editContainer = findViewById(R.id.container_edit);
        sendButton = findViewById(R.id.btn_send);
        colorLayout = findViewById(R.id.chat_color_ll);
        colorList = findViewById(R.id.chat_color_rv);
        quickChatList = findViewById(R.id.quick_chat);

        recordStateText.setText(context.getString(R.string.string_press_talk));
        // Starts on tab 0; hasColorLevels is still false at this point, so the color row is hidden
        // until the loop below turns it on.
        updateTabState(0);

        // 按钮指示器
        final ChatTabAdapter adapter = new ChatTabAdapter(context);
        CustomNavigator customNavigator = new CustomNavigator(context);
        customNavigator.setCustomView(R.layout.send_navigator);
        customNavigator.setAdapter(adapter);
        tabIndicator.setNavigator(customNavigator);
        // A tab tap stores the index, refreshes the views and the hint, and moves the indicator to
        // the chosen tab.
        adapter.setListener(new ChatTabAdapter.OnTabClickListener() {
            @Override
            public void onSelected(int position, int count) {
                tabPosition = position;
                updateTabState(position);
                updateHint(position);
                tabIndicator.onPageSelected(position);
            }
        });

        // 初始化语音识别
        if (!AVConfig.isLive) {
            speechRecognizer = SpeechRecognizer.createRecognizer(context,
                    new InitListener() {
                        @Override
                        public void onInit(int code) {
                            if (code == ErrorCode.SUCCESS && speechRecognizer != null) {
                                configureRecognizer();
                            }
                        }
                    });
        }

        // Picks the first level in list order whose threshold the user's base level meets and
        // which has colors, then shows those colors. For example, with levels [5, 10] and base
        // level 12, the level-5 entry wins because the loop breaks on the first match.
        List<ChatColor.Level> levels = BaseConfigNew.getChatLevels(context);
        if (!EmptyUtils.isEmpty(levels)) {
            Log.i(TAG, "initView: " + levels + " " + UserInformation.getInstance().getBaseLevel());
            for (int i = 0; i < levels.size(); i++) {
                List<ChatColor.ColorIndex> colors = levels.get(i).colors;
                if (UserInformation.getInstance().getBaseLevel() >= levels.get(i).level && !EmptyUtils.isEmpty(colors)) {
                    // If the global color table is empty, initViews returns here without setting
                    // up the color row.
                    if (EmptyUtils.isEmpty(BaseConfigNew.getChatColors(context))) {
                        return;
                    }
                    hasColorLevels = true;
                    colorLayout.setVisibility(View.VISIBLE);
                    colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    final ChatColorAdapter colorAdapter = new ChatColorAdapter(colors);
                    colorAdapter.setListener(new ChatColorAdapter.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(ChatColor.Colors colors) {
                            // A null selection resets to black text and index 0; otherwise the
                            // color string is parsed as an Android color and its index is kept for
                            // sending.
                            if (colors == null) {
                                editText.setTextColor(context.getResources().getColor(R.color.black));
                                colorIndex = 0;
                            } else {
                                colorIndex = colors.index;
                                editText.setTextColor(Color.parseColor(colors.color));
                            }
                        }
                    });
                    colorList.setAdapter(colorAdapter);
                    break;
                }
            }
        }
    }

    /**
     * Red-packet mode needs both a RedPacketInfo and the public tab (0).
     */
    private boolean isRedPacketMode() {
        return EmptyUtils.isNotEmpty(redPacketInfo) && tabPosition == 0;
    }

    /**
     * Shows configured quick phrases in a 4-column grid with reversed layout; tapping one sends it
     * at once with the current color and tab, and closes the dialog if the listener accepts it.
     */
    private void initQuickChat() {
        List<String> quickChats = BaseConfigNew.getQuickChats();
        if (EmptyUtils.isNotEmpty(quickChats)) {
            quickChatList.setLayoutManager(new GridLayoutManager(context, 4, RecyclerView.VERTICAL, true));
            final QuickChatAdapter quickChatAdapter = new QuickChatAdapter();
            quickChatAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The grid is visible only on tabs 0 and 1, so isPublic is true on tab 0 and false
                // on tab 1.
                if (sendListener.onSendText(quickChatAdapter.getData().get(position), colorIndex, tabPosition != 1, privateTarget, targetId))
                    dismiss();
            });
            quickChatList.setAdapter(quickChatAdapter);
            quickChatAdapter.setNewData(quickChats);
        }
    }

    /**
     * Runs on every touch of the record view, reusing the static helper if one exists;
     * permissionGranted changes only when the result comes back through onPermissionResult. The
     * dialog's Context must be an Activity for this cast.
     */
    private void requestRecordPermission() {
        if (EmptyUtils.isEmpty(permissionHelper)) {
            permissionHelper = new PermissionHelper((Activity) context, 1002);
        }
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback2() {
            @Override
            public void onDenied() {
                permissionGranted = false;
            }

            @Override
            public void onGranted() {
                LogUtil.debug("Kai:", "onGrand");
                permissionGranted = true;
            }
        });
        permissionHelper.requestPermissions(PermissionHelper.audioPermissions);
    }

    /**
     * Validates, then dispatches by tab, returning the listener's answer so sendAndDismiss knows
     * whether to close. The empty check passes if either the EditText or recognizedText holds
     * text.
     */
    private boolean sendMessage() {
        if (TextUtils.isEmpty(editText.getText().toString()) && TextUtils.isEmpty(recognizedText)) {
            ToastUtil.showResource(R.string.speak_is_empty);
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showResource(R.string.no_net);
            return false;
        }

        if (sendListener == null) {
            return false;
        }

        // Tabs 0, 1 and 4 send as text; tabs 2 and 3 take the horn path.
        if (tabPosition == 0 || tabPosition == 1 || tabPosition == 4) {
            if (tabPosition == 4) {
                // The voice tab sends the recognized text, always as public.
                return sendListener.onSendText(recognizedText, colorIndex, true, privateTarget, targetId);
            } else {
                String text = editText.getText().toString();
                // In red-packet mode the text is also posted on the EventBus as an event with the
                // packet's index and type, and is then still sent as a normal chat message.
                if (isRedPacketMode()) {
                    EventBus.getDefault().post(new ExtendedEvent(100, 34669328, redPacketInfo.index, redPacketInfo.nType, text));
                }

                return sendListener.onSendText(editText.getText().toString(), colorIndex, tabPosition != 1, privateTarget, targetId);
            }

        } else {
            // Tab 2 is the small horn and tab 3 the large one; checkHornCost (level, then balance)
            // must pass before the listener receives the styled Editable.
            boolean isSmallHorn = tabPosition == 2;
            if (checkHornCost(isSmallHorn)) {
                return sendListener.onSendHorn(editText.getText(), colorIndex, isSmallHorn);
            } else {
                return false;
            }
        }
    }

    /**
     * Joined recognition text for the current session; reset to empty in releaseRecognizer.
     */
    private String recognizedText = "";

    /**
     * Partial results keyed by their sn field; the LinkedHashMap keeps first-arrival order for
     * joining, and a repeated sn replaces its earlier text in place.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        // Each result is merged first; only the last one triggers the send, and an empty final
        // text shows a prompt instead.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            handleRecognizerResult(results);
            LogUtil.debug(TAG, recognizedText + isLast);

            if (isLast) {
                if (TextUtils.isEmpty(recognizedText)) {
                    ToastUtil.showResource(R.string.string_voice_input);
                } else {
                    recordStateText.setText(recognizedText);
                    sendAndDismiss();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps a non-negative volume onto the record view's levels 1 to 6; for example volume
            // 14 gives 14 % 6 + 1 = 3.
            recordView.setVolume((volume % 6) + 1); //voice 音量
        }

        @Override
        public void onError(SpeechError error) {
            // Errors are only shown and logged; the record UI is left as it is.
            ToastUtil.showToast(error.getErrorDescription()); // 语音识别的错误
            LogUtil.debug(TAG, error.getErrorDescription() + error.getErrorCode());
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // Closing the soft keyboard while the dialog is showing dismisses the whole dialog.
        editText.setListener(new SoftKeyboardListenEditText.KeyboardListener() {
            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action acts like the send button; other actions get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendAndDismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAndDismiss();
            }
        });

        // Requests microphone permission on each touch and consumes the touch while permission is
        // missing, so the record view never sees the gesture; once granted, returning false lets
        // the record view handle it.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.debug(TAG, "onTouch " + permissionGranted);
                requestRecordPermission();
                return !permissionGranted;
            }
        });

        recordView.setRecordState(new RecordVoiceView.RecordStateListener() {
            @Override
            public void onReady() {
                // Clears segments from the previous recording before a new session starts.
                resultMap.clear();
                // Rebuilt here after onCancel or dismiss released it, or when live mode skipped
                // creating it.
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
                        @Override
                        public void onInit(int code) {
                            LogUtil.debug(TAG, "onInit " + code);
                        }
                    });
                }
                // Parameters are set before startListening so the new session uses them.
                configureRecognizer();
                speechRecognizer.startListening(recognizerListener);
            }

            @Override
            public void onRecording() {
                if (TextUtils.isEmpty(recognizedText)) {
                    recordStateText.setText(context.getString(R.string.string_swipe_cancel));
                } else {
                    recordStateText.setText(recognizedText);
                }
            }

            @Override
            public void onSend() {
                // Ends capture; the final result then arrives in onResult with isLast true, which
                // sends and dismisses.
                speechRecognizer.stopListening();
                recordStateText.setText(context.getString(R.string.string_record_end));
            }

            @Override
            public void onCancel() {
                // Cancelling destroys the recognizer and clears recognizedText, so nothing is
                // sent; onReady rebuilds it next time.
                releaseRecognizer();
                recordStateText.setText(context.getString(R.string.string_press_talk));
            }

            @Override
            public void onStart() {
                recordStateText.setText(context.getString(R.string.string_press_talk));
            }
        });
    }

    private void configureRecognizer() {
        // Clears all earlier parameters first, then requests cloud recognition with JSON results,
        // the format handleRecognizerResult parses for text and the sn field.
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);//清空参数
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "500000");
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "500000");
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "1");
    }

    private void showKeyboard() {
        if (editText == null) {
            return;
        }

        ViewUtil.setViewVisible(editContainer, true);
        editText.requestFocus();
        // Showing the IME is posted so it runs after the focus request, and only while the window
        // has a focused view.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.isActive() && getWindow() != null && getWindow().getCurrentFocus() != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }
        });
    }

    /**
     * The input is cleared whether or not sending succeeded; the dialog closes only on success, so
     * a failed send leaves it open with an empty field.
     */
    private void sendAndDismiss() {
        final boolean sent;
        sent = sendMessage();
        editText.setText("");
        if (sent) {
            dismiss();
        }
    }

    private void hideKeyboard() {
        if (editText == null) {
            return;
        }
        // Posted like showKeyboard; the edit row is hidden only when the hide request is actually
        // made.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.isActive() && getWindow() != null && getWindow().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ViewUtil.setViewVisible(editContainer, false);
                }

            }
        });
    }

    /**
     * Loads the level-gate messages from config, falling back to a built-in message when a key is
     * empty.
     */
    private void loadHornTips() {
        smallHornDescr = BaseConfigNew.getConfigString(context, "smallHornDescr");
        if (TextUtils.isEmpty(smallHornDescr)) {
            smallHornDescr = "只有橙V及以上用户可以发送喇叭，赶紧升级吧！";
        }

        bigHornTip = BaseConfigNew.getConfigString(context, "bigHornTip");
        if (TextUtils.isEmpty(bigHornTip)) {
            bigHornTip = "只有橙V及以上用户可以发送喇叭，赶紧升级吧！";
        }
    }

    private void updateQuickChatVisibility(int position) {

        // Quick chat shows only on tabs 0 and 1 (and on negative positions, which also stop
        // updateTabState right after this call).
        if (position < 2) {
            quickChatList.setVisibility(View.VISIBLE);
        } else {
            quickChatList.setVisibility(View.GONE);
        }
    }

    private void updateTabState(int position) {
        updateQuickChatVisibility(position);

        if (position < 0) {
            return;
        }

        // The red-packet hint is set here as well because updateHint runs only on tab taps, not
        // for the initial tab.
        if (isRedPacketMode()) {
            editText.setHint("输入口令抢红包");
        }

        if (position < 4 && hasColorLevels) {
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            colorLayout.setVisibility(View.GONE);
        }

        // Text tabs show the keyboard and hide the record panel; the voice tab hides the keyboard
        // and reveals the panel 100 ms later. If the panel is already visible, the voice tab does
        // nothing more.
        if (position != 4) {
            showKeyboard();
            ViewUtil.setViewVisible(frameContainer, false);
        } else {
            if (frameContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            hideKeyboard();
            frameContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.setViewVisible(frameContainer, true);
                }
            }, 100);
        }
    }

    private void updateHint(int position) {
        if (editText == null) {
            return;
        }

        // Tab 4 keeps whatever hint was last set. The tag carries targetId for a named private
        // recipient and is null otherwise.
        switch (position) {
            case 0:
                if (isRedPacketMode()) {
                    editText.setHint("输入口令抢红包");
                } else {
                    if (!TextUtils.isEmpty(privateTarget)) {
                        editText.setHint(privateTarget);
                        editText.setTag(targetId);
                    } else {
                        editText.setHint(context.getString(R.string.live_sendmsg_public));
                        editText.setTag(null);
                    }
                }
                break;

            case 1:
                if (!TextUtils.isEmpty(privateTarget)) {
                    editText.setHint(privateTarget);
                    editText.setTag(targetId);
                } else {
                    editText.setHint(context.getString(R.string.live_sendmsg_private));
                    editText.setTag(null);
                }
                break;

            case 2:
                // Horn hints are read from config once and cached in the field, falling back to
                // string resources.
                if (EmptyUtils.isEmpty(smallHornHint)) {
                    smallHornHint = BaseConfigNew.getConfigString(context, "smallHornPlaceholder");
                    if (EmptyUtils.isEmpty(smallHornHint)) {
                        smallHornHint = context.getString(R.string.horn_small_hint_new);
                    }
                }

                editText.setHint(smallHornHint);
                break;

            case 3:
                if (EmptyUtils.isEmpty(largeHornHint)) {
                    largeHornHint = BaseConfigNew.getConfigString(context, "largeHornPlaceholder");
                    if (EmptyUtils.isEmpty(largeHornHint)) {
                        largeHornHint = context.getString(R.string.live_sendmsghorn_big);
                    }
                }

                editText.setHint(largeHornHint);
                break;
        }
    }

    /**
     * Stops any session, cancels it and destroys the recognizer; recognizedText is cleared even
     * when no recognizer exists.
     */
    private void releaseRecognizer() {
        recognizedText = "";
        if (null != speechRecognizer) {
            if (speechRecognizer.isListening()) {
                speechRecognizer.stopListening();
            }
            speechRecognizer.cancel(); // 取消当前会话
            speechRecognizer.destroy(); // 销毁对象
            speechRecognizer = null;
        }
    }

    private void handleRecognizerResult(RecognizerResult results) {
        // Each result's text is stored under its sn, then all stored segments are joined in map
        // order; for example sn 1 with "hello" and sn 2 with " world" give "hello world". If the
        // JSON cannot be parsed, sn stays null and the text goes under the null key, which HashMap
        // allows; a missing sn field gives the key "".
        String text = SpeechResultParser.parseResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resultMap.put(sn, text);

        StringBuilder resultBuffer = new StringBuilder();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        recognizedText = resultBuffer.toString();
    }

    /**
     * Checks the level gate first, then the balance, showing a toast and returning false at the
     * first failure. Missing config values default to "0", so an unset level or price never
     * blocks. Config values must be integer strings, since Integer.valueOf is applied to them.
     */
    private boolean checkHornCost(boolean isSmallHorn) {
        loadHornTips();
        String smallHornLevel = BaseConfigNew.getConfigString(context, "smallHornLevel");
        if (TextUtils.isEmpty(smallHornLevel)) {
            smallHornLevel = "0";
        }
        String bigHornLevel = BaseConfigNew.getConfigString(context, "largeHornLevel");
        if (TextUtils.isEmpty(bigHornLevel)) {
            bigHornLevel = "0";
        }

        if (isSmallHorn) {
            if (UserInformation.getInstance().getBaseLevel() < Integer.valueOf(smallHornLevel)) {
                ToastUtil.showToast(smallHornDescr);
                return false;
            }
        } else {
            if (UserInformation.getInstance().getBaseLevel() < Integer.valueOf(bigHornLevel)) {
                ToastUtil.showToast(bigHornTip);
                return false;
            }
        }

        String smallConfigPrice = BaseConfigNew.getConfigString(context, "smallHornPrice");
        if (TextUtils.isEmpty(smallConfigPrice)) {
            smallConfigPrice = "0";
        }

        String largetConfigPrice = BaseConfigNew.getConfigString(context, "largeHornPrice");
        if (TextUtils.isEmpty(largetConfigPrice)) {
            largetConfigPrice = "0";
        }
        GuardBeanSocket guardBeanSocket = Utility.findGuardBean(UserInformation.getInstance().getUserId());
        if (EmptyUtils.isNotEmpty(guardBeanSocket)) {
            // Guard type 3 or higher makes the small horn free; the large horn price is
            // unaffected. Example: smallHornPrice 10 with cash 5 fails unless the user holds such
            // a guard.
            if (guardBeanSocket.nGuardType >= 3) {
                smallConfigPrice = "0";
            }
        }
        LogUtil.debug(TAG, " smallConfigPrice " + smallConfigPrice);
        LogUtil.debug(TAG, " largetConfigPrice " + largetConfigPrice);
        if (isSmallHorn) {
            if (RoomBufferWorker.getInstance().getUserInfo().m_nUserCash < Integer.valueOf(smallConfigPrice)) {
                ToastUtil.showToast(context.getString(R.string.laba_no_enough_money, Integer.valueOf(smallConfigPrice)));
                return false;
            }
        } else {
            if (RoomBufferWorker.getInstance().getUserInfo().m_nUserCash < Integer.valueOf(largetConfigPrice)) {
                ToastUtil.showToast(context.getString(R.string.laba_no_enough_money, Integer.valueOf(largetConfigPrice)));
                return false;
            }
        }

        return true;
    }


    /**
     * Returns this for chaining; call before show, because red-packet mode is read while the views
     * are set up and on tab changes.
     */
    public LiveSendContentDialog setRedPacketInfo(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        return this;
    }

    /**
     * The host Activity forwards permission results here; they are ignored when no helper is held,
     * as after dismiss.
     */
    public static void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper helper = permissionHelper;
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both methods return true when the message was accepted, which closes the dialog.
     */
    public interface SendListener {
        boolean onSendText(String data, int colorIndex, boolean isPublic, String privateTarget, int targetId);

        boolean onSendHorn(Spannable spannable, int colorIndex, boolean isSmallHorn);
    }
}
