/*
 * Shows a single image sticker over the live video, with an optional text field, and keeps it in
 * step with the room through EventBus. When AVConfig.isLive is true, the sticker can be dragged,
 * typed into and closed. sendStickerState turns each of these changes into a JSON payload with a
 * screen-relative position and Base64 text: a drag release, an 800 ms pause in typing, the first
 * layout, or a close. Otherwise the close button is hidden, and showSticker renders received
 * stickers by animating the view to the given fractional position. The constructor inflates the
 * ViewStub at once, so the activity layout must already contain it. setSticker must run before any
 * non-close send, because sendStickerState reads sticker.
 */
package happy.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.AVConfig;
import happy.entity.ShowSticker;
import happy.entity.Sticker;
import happy.event.ExtendedEvent;
import happy.util.LogUtil;
import happy.util.ScreenUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStickerController {

    private ViewStub stickerStub;
    private View stickerView;
    private ImageView stickerImage;
    private EditText stickerEdit;
    private View closeButton;
    private Activity activity;
    /**
     * Room view whose horizontal sliding is turned off while a sticker is placed and back on when
     * the sticker is closed.
     */
    private RoomSlideHorizontalView slideView;
    private Sticker sticker;
    /**
     * Used both to turn the Sticker into JSON for ShowSticker's constructor and to serialise the
     * finished ShowSticker.
     */
    private Gson gson = new Gson();
    /**
     * Screen size, read once in the constructor; used for the drag limits and to convert between
     * pixels and the fractions sent in payloads.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Per-move finger delta and last raw position; ACTION_DOWN resets the last position, so each
     * drag starts from a zero delta.
     */
    private float deltaX;
    private float deltaY;
    private float lastRawX;
    private float lastRawY;

    /**
     * Limits for the sticker's window position while dragging; the Y limits come from the
     * constructor and the X limits are set per sticker in setSticker.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    /**
     * Whether showSticker has already positioned the view; until it has, positioning waits for
     * layout so that the window location is real.
     */
    private boolean initialized;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the controller. Message 1000 marks typing as finished: the edit box loses focus and the
     * current state is sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1000 == msg.what) {
                LogUtil.debug("VideoSticker", "handleMessage() returned:" + "输入完成 ");
                stickerEdit.clearFocus();

                // 发送贴纸位置和内容信息
                sendStickerState(false);
            }
        }
    };
    /**
     * Debounce target: every text change reschedules it, so message 1000 is sent only after an 800
     * ms pause in typing.
     */
    private Runnable inputDoneRunnable = () -> handler.sendEmptyMessage(1000);

    public VideoStickerController(Context context) {
        activity = (Activity) context;
        screenWidth = ScreenUtil.getScreenWidth(activity);
        screenHeight = ScreenUtil.getScreenHeight(activity);
        // Y range runs from one fifth to three fifths of the screen height; for example, a height
        // of 1920 gives minY 384 and maxY 1152.
        minY = screenHeight / 5;
        maxY = screenHeight * 3 / 5;
        //Init Views
        this.initViews();
    }

    /**
     * Adds the delta to the current translation. If the new position would leave the limits, the
     * whole move is dropped rather than clamped, so a fast drag past an edge stops short of it.
     */
    private void moveSticker(float x, float y) {
        if (!isInBounds(x, y))
            return;
        stickerView.setTranslationX(stickerView.getTranslationX() + x);
        stickerView.setTranslationY(stickerView.getTranslationY() + y);
    }

    protected void initViews() {
        stickerStub = (ViewStub) activity.findViewById(R.id.view_stub_sticker);
        // Inflating consumes the stub, so this can run only once per activity layout; the
        // constructor calls it.
        stickerView = stickerStub.inflate();
        stickerImage = stickerView.findViewById(R.id.video_sticker_image);
        stickerEdit = stickerView.findViewById(R.id.video_sticker_edit);
        closeButton = stickerView.findViewById(R.id.video_sticker_close);
        slideView = activity.findViewById(R.id.liveshow_main);
        // RoomEnterHelper sets AVConfig.isLive to false on entry, which selects the read-only
        // branch below; only the true branch adds drag, edit and close handling.
        if (AVConfig.isLive) {
            // Closing hides the sticker, lets the room slide again, and sends a close state with
            // operation_id 0 and an empty pasterArray.
            closeButton.setOnClickListener(v -> {
                stickerView.setVisibility(View.GONE);
                slideView.setCanScroll(true);
                sendStickerState(true);
            });

            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw screen coordinates are used because moving the view would shift
                    // view-relative coordinates in the middle of a drag.
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastRawX = rawX;
                            lastRawY = rawY;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            deltaX = rawX - lastRawX;
                            deltaY = rawY - lastRawY;
                            moveSticker(deltaX, deltaY);
                            lastRawX = rawX;
                            lastRawY = rawY;
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Only the drop is broadcast, not every move.
                            sendStickerState(false);
                            return true;
                    }
                    return false;
                }

            });

            stickerEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LogUtil.debug("VideoSticker", "onTextChanged() returned: ");
                    // Removing before posting keeps at most one pending runnable; for example,
                    // three characters typed 300 ms apart send once, 800 ms after the last one.
                    handler.removeCallbacks(inputDoneRunnable);
                    handler.postDelayed(inputDoneRunnable, 800);

                }

                @Override
                public void afterTextChanged(Editable s) {

                    LogUtil.debug("VideoSticker", "onTextChanged() returned: " + "2222");
                }

            });

            stickerEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        stickerEdit.requestFocus();
                        stickerEdit.setFocusableInTouchMode(true);
                        stickerEdit.setFocusable(true);
                        stickerEdit.setCursorVisible(true);
                    } else {
                        stickerEdit.clearFocus();
                        stickerEdit.setCursorVisible(false);
                    }
                }
            });
            // 禁止平移直播间
            slideView.setCanScroll(false);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the views for a sticker chosen locally, shows it, and sends its first state once the
     * layout gives it a width.
     */
    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
        LogUtil.info("VideoSticker", "setSticker " + this.sticker);
        final ViewGroup.LayoutParams params = stickerImage.getLayoutParams();
        params.width = sticker.width;
        params.height = sticker.height;
        stickerImage.setLayoutParams(params);
        // Lets half the sticker go past either side; for example, width 200 on a 1080-wide screen
        // gives minX -100 and maxX 980.
        minX = -sticker.width / 2;
        maxX = screenWidth - sticker.width / 2;

        // Changes the Sticker itself, so the prefixed URL is also what later payloads carry.
        if (!this.sticker.img_url.startsWith("http"))
            this.sticker.img_url = "http://" + this.sticker.img_url;
        ImageLoader.getInstance().displayImage(this.sticker.img_url, stickerImage);
        if (sticker.type == 2) {
            stickerEdit.setVisibility(View.VISIBLE);
            stickerEdit.setText("");
            // Overrides padding_bottom to 35 on the sticker object, and that value is sent in
            // payloads too. Example: a 300 by 200 sticker with left and right padding 20 and top
            // padding 30 gives an edit box 260 wide and 200-30-35=135 high.
            sticker.padding_bottom = 35;
            RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) stickerEdit.getLayoutParams();
            editParams.width = sticker.width - sticker.padding_left - sticker.padding_right;
            editParams.height = sticker.height - sticker.padding_top - sticker.padding_bottom;
            editParams.bottomMargin = sticker.padding_bottom;
            stickerEdit.setLayoutParams(editParams);
            stickerEdit.requestFocus();
        } else {
            stickerEdit.setVisibility(View.GONE);
        }

        stickerView.setVisibility(View.VISIBLE);
        stickerImage.setVisibility(View.VISIBLE);

        // Waits for a nonzero width so sendStickerState reads a real screen position; the listener
        // removes itself after that one send.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.debug("VideoSticker", "vSticker.getWidth() = " + stickerView.getWidth());
                if (stickerView.getWidth() > 0) {
                    sendStickerState(false);
                    stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // 禁止平移直播间
        slideView.setCanScroll(false);
    }

    /**
     * Tests the proposed position (current window location plus the delta) against the four
     * limits, with the bounds themselves allowed. Example: with minY 384, a view at y 400 moving
     * by -20 would reach 380 and is rejected.
     */
    private boolean isInBounds(float x, float y) {
        int[] location = new int[2];
        stickerView.getLocationInWindow(location);
        if (location[0] + x < minX) {
            return false;
        }
        if (location[0] + x > maxX) {
            return false;
        }
        if (location[1] + y < minY) {
            return false;
        }
        if (location[1] + y > maxY) {
            return false;
        }
        return true;
    }

    /**
     * Builds the payload with fromid from AVConfig.peerid, an operation_id, and a pasterArray that
     * holds the sticker as ShowSticker JSON, or nothing when outStop is true. The payload is
     * posted as an ExtendedEvent with the values 100 and 34669330.
     */
    private void sendStickerState(boolean outStop) {
        try {
            LogUtil.info("VideoSticker", "sendStickerState");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromid", AVConfig.peerid);
            JSONArray jsonArray = new JSONArray();
            if (!outStop) {
                jsonObject.put("operation_id", sticker.id);
                // Passes the Sticker through Gson into ShowSticker so shared fields carry over
                // before the position and text are filled in.
                String s = gson.toJson(sticker);
                ShowSticker showSticker = new ShowSticker(new JSONObject(s));
                int[] location = new int[2];
                stickerView.getLocationOnScreen(location);
                // Position is sent as a fraction of screen size, for example x 540 on a 1080-wide
                // screen gives 0.5, so showSticker can scale it back on another screen.
                showSticker.origin_x = location[0] / (float) screenWidth;
                showSticker.origin_y = location[1] / (float) screenHeight;
                // US symbols keep a dot as the decimal separator so Float.parseFloat accepts the
                // text; "#.00" keeps two decimals, so 0.3333 becomes 0.33.
                DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                showSticker.origin_x = Float.parseFloat(df.format(showSticker.origin_x));
                showSticker.origin_y = Float.parseFloat(df.format(showSticker.origin_y));
                if (showSticker.type == 2) {
                    showSticker.text = stickerEdit.getText().toString();
                    // Text is Base64-encoded without line breaks, using the platform default
                    // charset; showSticker decodes it the same way.
                    showSticker.text = new String(Base64.encode(showSticker.text.getBytes(), Base64.NO_WRAP)).trim();
                } else {
                    showSticker.text = "";
                }
                String st = gson.toJson(showSticker);
                JSONObject showJson = new JSONObject(st);
                jsonArray.put(showJson);
            } else {
                jsonObject.put("operation_id", 0);
            }
            jsonObject.put("pasterArray", jsonArray);
            EventBus.getDefault().post(new ExtendedEvent(100, 34669330, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a received sticker; null hides every part and resets initialized, so the next
     * sticker waits for layout again.
     */
    public void showSticker(ShowSticker showSticker) {
        LogUtil.info("VideoSticker", "showSticker " + showSticker);
        if (showSticker == null) {
            stickerView.setVisibility(View.GONE);
            stickerEdit.setVisibility(View.GONE);
            stickerImage.setVisibility(View.GONE);
            initialized = false;
            return;
        }

        stickerView.setVisibility(View.VISIBLE);
        stickerImage.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams params = stickerImage.getLayoutParams();
        params.width = showSticker.width;
        params.height = showSticker.height;
        stickerImage.setLayoutParams(params);
        if (!showSticker.img_url.startsWith("http"))
            showSticker.img_url = "http://" + showSticker.img_url;
        ImageLoader.getInstance().displayImage(showSticker.img_url, stickerImage);
        if (showSticker.type == 2) {
            stickerEdit.setVisibility(View.VISIBLE);
            // Decodes the Base64 text in place on the received object and shows it in an edit box
            // that is disabled.
            showSticker.text = new String(Base64.decode(showSticker.text.getBytes(), Base64.NO_WRAP));
            stickerEdit.setText(showSticker.text);
            stickerEdit.setEnabled(false);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) stickerEdit.getLayoutParams();
            param.width = showSticker.width - showSticker.padding_left - showSticker.padding_right;
            param.height = showSticker.height - showSticker.padding_top - showSticker.padding_bottom;
            param.bottomMargin = showSticker.padding_bottom;
            stickerEdit.setLayoutParams(param);
        } else {
            stickerEdit.setVisibility(View.GONE);
        }
        // Converts fractions back to pixels; for example, 0.5 on a 720-wide screen gives 360.
        final float x = showSticker.origin_x * screenWidth;
        final float y = showSticker.origin_y * screenHeight;
        // The first display waits for a nonzero width so animateToPosition reads a real window
        // location; later displays animate at once.
        if (!initialized) {
            initialized = true;
            stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LogUtil.debug("VideoSticker", "vSticker.getWidth() = " + stickerView.getWidth());
                    if (stickerView.getWidth() > 0) {
                        animateToPosition(x, y);
                        stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            animateToPosition(x, y);
        }
    }

    /**
     * Animates by the difference between the target and the current window location over 300 ms,
     * and fillAfter keeps the drawn end position. The animation does not change the view's
     * translation, so each call measures from the laid-out location; for example, at location 100
     * a target of 360 moves by 260.
     */
    public void animateToPosition(float x, float y) {
        int[] location = new int[2];
        stickerView.getLocationInWindow(location);
        LogUtil.info("VideoSticker", "setLayout 坐标 location x = " + location[0] + ", y = " + location[1]);
        LogUtil.info("VideoSticker", "setLayout 坐标 x = " + x + ", y = " + y);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, x - location[0], 0, y - location[1]);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        stickerView.startAnimation(translateAnimation);
    }

    public void release() {
    }

}
