/*
 * Runs a full-screen dialog where the user lays out copies of a gift image on a canvas and sends
 * the layout as a drawn gift. newInstance packs the gift and receiver into arguments, and onCreate
 * reads them back. setupDialog binds the views, starts loading the gift bitmap into the CustomView
 * and loads the template points. Template buttons add preset points to the canvas, and two of them
 * are backed by per-user files that the save button writes. The draw-count callback gates the send
 * button, and sending posts an ExtendedEvent on EventBus that carries the points as JSON.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import happy.entity.GiftArrayIndex;
import happy.entity.GiftItemEntity;
import happy.entity.GiftPosition;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.util.DensityUtil;
import happy.util.FileUtils;
import happy.util.ToastUtil;
import happy.view.CustomView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftDrawDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Number of placed gifts needed before sending is allowed; it is also shown in the counter
     * text.
     */
    private static int DRAW_LIMIT = 50;

    private CustomView customView;
    private TextView clearButton;
    private TextView sendButton;
    private TextView numberText;
    private ImageView hintView;
    private ImageView backButton;
    private TextView saveButton;

    private String giftId;
    private int toIdx;
    private String giftImg;
    private String giftName;
    private List<GiftPosition> positions;
    private Bitmap bitmap;
    /**
     * Reused output buffer of scalePoints, refilled on every call.
     */
    private ArrayList<PointF> scaledPoints = new ArrayList<>();
    /**
     * The three asset templates hold relative values that scalePoints multiplies by the canvas's
     * measured size. The two user lists hold points taken from the canvas and saved to per-user
     * files.
     */
    private ArrayList<PointF> luckPoints = new ArrayList<>();
    private ArrayList<PointF> lovePoints = new ArrayList<>();
    private ArrayList<PointF> diamondPoints = new ArrayList<>();
    private ArrayList<PointF> user1Points = new ArrayList<>();
    private ArrayList<PointF> user2Points = new ArrayList<>();

    private ImageView luckView;
    private ImageView loveView;
    private ImageView diamondView;
    private ImageView user1View;
    private ImageView user2View;

    private List<View> typeViews;
    /**
     * Stays 0 until a template is picked; love is 1, luck 2, diamond 3, and the two user templates
     * are 4 and 5.
     */
    private int selectedType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.app_gift_draw_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Only to_idx, gift_id, gift_img and gift_name are kept; without arguments the fields stay
        // at their defaults.
        if (getArguments() != null) {
            toIdx = arguments.getInt("to_idx");
            arguments.getString("to_name");
            arguments.getString("gift_type");
            giftId = arguments.getString("gift_id");
            giftImg = arguments.getString("gift_img");
            giftName = arguments.getString("gift_name");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // customView is assigned in setupDialog, so this relies on setup having run before the
        // dialog is dismissed.
        customView.destroy();
    }

    @Override
    protected void setupDialog(Dialog dlg) {
        customView = (CustomView) dlg.findViewById(R.id.custom_view);
        clearButton = (TextView) dlg.findViewById(R.id.tv_clear);
        sendButton = (TextView) dlg.findViewById(R.id.tv_send);
        saveButton = (TextView) dlg.findViewById(R.id.tv_save);
        backButton = (ImageView) dlg.findViewById(R.id.btn_back);
        numberText = (TextView) dlg.findViewById(R.id.tv_number);
        hintView = (ImageView) dlg.findViewById(R.id.iv_hint);
        luckView = (ImageView) dlg.findViewById(R.id.iv_luck);
        loveView = (ImageView) dlg.findViewById(R.id.iv_love);
        diamondView = (ImageView) dlg.findViewById(R.id.iv_diamond);
        user1View = (ImageView) dlg.findViewById(R.id.iv_user1);
        user2View = (ImageView) dlg.findViewById(R.id.iv_user2);

        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        luckView.setOnClickListener(this);
        loveView.setOnClickListener(this);
        diamondView.setOnClickListener(this);
        user1View.setOnClickListener(this);
        user2View.setOnClickListener(this);

        // Holds the five template views so selectTypeView can clear every highlight before marking
        // one.
        typeViews = new ArrayList<>();
        typeViews.add(luckView);
        typeViews.add(loveView);
        typeViews.add(diamondView);
        typeViews.add(user1View);
        typeViews.add(user2View);

        // Needs hintView, numberText and customView, so it must follow the lookups above.
        initGiftImage(giftImg);
        loadGiftPositions();
    }

    private void resetDrawing() {
        hintView.setVisibility(View.VISIBLE);
        setSendEnabled(false);
        customView.clear();
    }

    private void loadGiftPositions() {
        StringBuilder allText = new StringBuilder();
        try {
            // The asset must parse to an array of at least three entries, used in order as the
            // luck, love and diamond templates; fewer entries make positions.get throw.
            InputStream in = context.getAssets().open("gift_position.json");
            byte[] buffer = new byte[1024];
            int len;
            // Each chunk is decoded on its own and appended, until read returns -1 at the end of
            // the stream.
            while ((len = in.read(buffer)) != -1) {
                allText.append(new String(buffer, 0, len));
            }
            in.close();
            Gson gson = new Gson();
            GiftPosition[] arrayIndexes = gson.fromJson(allText.toString(), GiftPosition[].class);
            positions = Arrays.asList(arrayIndexes);
            List<GiftPosition.LocationBean> luckLocations = positions.get(0).getLocation();
            List<GiftPosition.LocationBean> loveLocations = positions.get(1).getLocation();
            List<GiftPosition.LocationBean> diamondLocations = positions.get(2).getLocation();
            for (int i = 0; i < luckLocations.size(); i++) {
                float x = luckLocations.get(i).getX();
                float y = luckLocations.get(i).getY();
                PointF pointF = new PointF(x, y);
                luckPoints.add(pointF);
            }
            for (int i = 0; i < loveLocations.size(); i++) {
                float x = loveLocations.get(i).getX();
                float y = loveLocations.get(i).getY();
                PointF pointF = new PointF(x, y);
                lovePoints.add(pointF);
            }
            for (int i = 0; i < diamondLocations.size(); i++) {
                float x = diamondLocations.get(i).getX();
                float y = diamondLocations.get(i).getY();
                PointF pointF = new PointF(x, y);
                diamondPoints.add(pointF);
            }
            // User templates are stored per user id; an empty read leaves the list empty, and the
            // stored points are later used without scaling.
            String userPoint1 = FileUtils.readFile(context, UserInformation.getInstance().getUserId() + "userpoints1.json");
            if (!TextUtils.isEmpty(userPoint1)) {
                user1Points.addAll(gson.fromJson(userPoint1, new TypeToken<List<PointF>>() {
                }.getType()));
            }
            String userPoint2 = FileUtils.readFile(context, UserInformation.getInstance().getUserId() + "userpoints2.json");
            if (!TextUtils.isEmpty(userPoint2)) {
                user2Points.addAll(gson.fromJson(userPoint2, new TypeToken<List<PointF>>() {
                }.getType()));
            }

        } catch (IOException e) {
            // On an IOException the stack trace is printed, and any lists filled before the
            // failure keep their points.
            e.printStackTrace();
        }
    }


    private void sendGift() {
        List<PointF> anchorPointF = customView.getGiftPointF();
        // Nothing is posted when the canvas has no points; the send click still dismisses the
        // dialog afterwards.
        if (anchorPointF == null || anchorPointF.isEmpty()) {
            return;
        }
        GiftArrayIndex arrayIndex = new GiftArrayIndex();
        arrayIndex.setLocation(anchorPointF);
        // The measured canvas size travels with the points in the same JSON object.
        arrayIndex.setDrawWidth(String.valueOf(customView.getMeasuredWidth()));
        arrayIndex.setDrawHeight(String.valueOf(customView.getMeasuredHeight()));
        String json = new Gson().toJson(arrayIndex);
        GiftItemEntity itemEntity = new GiftItemEntity();
        itemEntity.setTypeDB(String.valueOf(100));
        itemEntity.setsIndex(giftId);
        itemEntity.setsItemname(giftName);
        itemEntity.setDrawGift(json);
        // giftId was built from getIndex() + "" in newInstance, so Integer.valueOf parses it back
        // to the numeric index; the JSON payload goes as bytes in the platform default charset.
        EventBus.getDefault().post(new ExtendedEvent(100, 34669206, Integer.valueOf(giftId), toIdx, customView.getGiftSize(), itemEntity.getDrawGift().getBytes()));
    }

    private void initGiftImage(String url) {
        Log.i("MDY", "initGift=" + url);
        // Loading is asynchronous and only completion is handled: the bitmap is passed to the
        // canvas, and a null bitmap also dismisses the dialog.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    dismiss();
                }
                bitmap = loadedImage;
                customView.updateBitmapInfo(bitmap, true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        hintView.setVisibility(View.VISIBLE);
        // Starts the counter at zero out of DRAW_LIMIT before anything is drawn.
        numberText.setText(getString(R.string.app_string_draw_gift_number, 0, giftName, DRAW_LIMIT));
        customView.setDrawNumberCallBack(new CustomView.DrawNumberCallBack() {
            @Override
            public void onDrawNumber(int num) {
                // For example, num 30 hides the hint, keeps send disabled and shows 30 of 50. num
                // 50 enables send and switches to the end text. num 0 with user template 4 or 5
                // selected shows the custom-template text instead.
                hintView.setVisibility(num > 0 ? View.GONE : View.VISIBLE);
                setSendEnabled(num >= DRAW_LIMIT);
                if ((selectedType == 4 || selectedType == 5) && num == 0) {
                    numberText.setText("此为自定义礼物模板，可保存下次使用");
                } else if (num < DRAW_LIMIT) {
                    numberText.setText(getString(R.string.app_string_draw_gift_number, num, giftName, DRAW_LIMIT));
                } else {
                    numberText.setText(getString(R.string.app_string_draw_gift_end, num, giftName));
                }
            }
        });


    }

    /**
     * Both the gift and the receiver details go through the argument bundle so onCreate can read
     * them back.
     */
    public static GiftDrawDialogFragment newInstance(GiftItemEntity giftEntity, int toIdx, String toName) {
        GiftDrawDialogFragment drawDialogFragment = new GiftDrawDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gift_type", giftEntity.sType);
        bundle.putString("gift_id", giftEntity.getIndex() + "");
        bundle.putString("gift_img", giftEntity.GiftImg);
        bundle.putString("gift_name", giftEntity.sItemname);
        bundle.putInt("to_idx", toIdx);
        bundle.putString("to_name", toName);
        drawDialogFragment.setArguments(bundle);
        return drawDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to fill the screen each time the dialog starts, returning early if
        // there is no dialog or window yet.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;
        window.setAttributes(wmlp);
        window.setWindowAnimations(R.style.drawing_alpha_anim_style);
        DensityUtil.setupWindow(window);
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        // An enabled save button uses the clear-button background, and a disabled one uses the
        // shared disabled background.
        if (enabled) {
            saveButton.setBackgroundResource(R.drawable.shape_draw_gift_textview_clear);
        } else {
            saveButton.setBackgroundResource(R.drawable.shape_draw_gift_textview_enable);
        }
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.shape_draw_gift_textview_send);
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_draw_gift_textview_enable);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_clear://清空
                resetDrawing();
                break;
            case R.id.tv_send://送出
                sendGift();
                dismiss();
                break;
            case R.id.tv_save://保存
                // An empty canvas saves nothing; otherwise only user slots 4 and 5 overwrite their
                // list and file, replacing the previous template entirely.
                if (customView.getGiftPointF().size() == 0) {
                    return;
                }
                if (selectedType == 4) {
                    user1Points.clear();
                    user1Points.addAll(customView.getGiftPointF());
                    // The file name follows the pattern read in loadGiftPositions, so the same
                    // user gets this template back next time.
                    FileUtils.writeFile(context, UserInformation.getInstance().getUserId() + "userpoints1.json", new Gson().toJson(user1Points));
                } else if (selectedType == 5) {
                    user2Points.clear();
                    user2Points.addAll(customView.getGiftPointF());
                    FileUtils.writeFile(context, UserInformation.getInstance().getUserId() + "userpoints2.json", new Gson().toJson(user2Points));
                }
                ToastUtil.showToast("保存成功");
                break;
            case R.id.btn_back://返回
                dismiss();
                break;
            case R.id.iv_luck:
                // Preset templates add their scaled points on top of whatever is already drawn,
                // and saving is turned off for them.
                selectTypeView(view);
                setSaveEnabled(false);
                selectedType = 2;
                customView.addPoints(scalePoints(luckPoints));
                break;
            case R.id.iv_love:
                selectTypeView(view);
                setSaveEnabled(false);
                selectedType = 1;
                customView.addPoints(scalePoints(lovePoints));
                break;
            case R.id.iv_diamond:
                selectTypeView(view);
                setSaveEnabled(false);
                selectedType = 3;
                customView.addPoints(scalePoints(diamondPoints));
                break;
            case R.id.iv_user1:
                selectTypeView(view);
                // User templates clear the canvas first and enable saving, and their stored points
                // are added as they are, without scaling.
                resetDrawing();
                setSaveEnabled(true);
                selectedType = 4;
                customView.addPoints(user1Points);
                break;
            case R.id.iv_user2:
                selectTypeView(view);
                resetDrawing();
                setSaveEnabled(true);
                selectedType = 5;
                customView.addPoints(user2Points);
                break;
            default:
                break;
        }
    }

    private void selectTypeView(View v) {
        // Clears the image of every template view, then marks the clicked one; the clicked view
        // must be an ImageView.
        for (int i = 0; i < typeViews.size(); i++) {
            if (typeViews.get(i) != null) {
                ((ImageView) typeViews.get(i)).setImageResource(0);
            }
        }
        ((ImageView) v).setImageResource(R.drawable.choose_template);
    }

    /**
     * Multiplies each relative point by the canvas's measured size: for example, (0.5, 0.25) on a
     * 720 by 1280 canvas gives (360, 320). Before layout the size is 0, so every point becomes (0,
     * 0).
     */
    public List<PointF> scalePoints(List<PointF> pointFs) {
        // The same list object is returned on each call, so the next call overwrites an earlier
        // result.
        scaledPoints.clear();
        for (int i = 0; i < pointFs.size(); i++) {
            PointF pointF = new PointF();
            pointF.x = pointFs.get(i).x * customView.getMeasuredWidth();
            pointF.y = pointFs.get(i).y * customView.getMeasuredHeight();
            scaledPoints.add(pointF);
        }
        return scaledPoints;
    }

}
