/*
 * Centred tip dialog, inflated from a layout, showing a message, an optional icon and one button.
 * The setters store the icon source, button text and click callback in fields that initView reads
 * once when onCreate runs, so they take effect only if called before the dialog is first shown.
 * Pressing the button runs the callback, if one is set, and always dismisses the dialog.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import happy.util.Callback;
import happy.view.SelectableRoundedImageView;

public class HalfDialog extends Dialog {

    private Context context;
    private String message;
    private TextView tipText;
    private Button okButton;
    private String buttonText;
    private View contentView;

    private Callback onOkListener;
    private SelectableRoundedImageView imageView;
    private String imageUrl;
    private Bitmap bitmap = null;
    private int imageResId = 0;
    private DisplayImageOptions displayOptions;
    protected   ImageLoader imageLoader;


    {                                   // 初始化
        // Runs before each constructor body. Images load in RGB_565, placeholders show while
        // loading and for empty or failed URIs, and results are cached in memory and on disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnLoading(R.drawable.broadcast_default);
        builder.showImageForEmptyUri(R.drawable.defaulthead);
        builder.showImageOnFail(R.drawable.defaulthead);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();
    }
    /**
     * A non-empty URL takes precedence over a resource id or a bitmap.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public HalfDialog(Context context, String message) {
        super(context, R.style.BaseItemDialog);
        onOkListener = null;
        this.context = context;
        this.message = message;
    }

    public HalfDialog(Context context, String message, int theme) {
        super(context, theme);
        onOkListener = null;
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void setOnOkListener(Callback callback) {
        this.onOkListener = callback;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    /**
     * 设置图标
     *
     * @param resId
     */
    public void setImageResId(int resId) {
        // Used only when no non-empty URL is set; zero means no resource.
        this.imageResId = resId;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.half_dialog, null);
        setContentView(contentView);
        getWindow().setGravity(Gravity.CENTER);

        tipText = (TextView) contentView.findViewById(R.id.tv_tips);
        imageView = (SelectableRoundedImageView) contentView.findViewById(R.id.iv_icon);
        imageView.bringToFront();
        // Precedence is a non-empty URL, then a non-zero resource id, then a bitmap; with none of
        // these, the icon keeps the visibility set in the layout. The URL is trimmed before
        // loading.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl.trim(), imageView, displayOptions);
        } else if (imageResId != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResId);
        } else if (!(bitmap == null)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
        okButton = (Button) contentView.findViewById(R.id.bt_ok);
        // Null or empty text keeps the default label from the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            okButton.setText(buttonText);
        }
        tipText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dialog is still showing while it runs.
                if (onOkListener != null) {
                    onOkListener.invoke();
                }
                HalfDialog.this.dismiss();
            }
        });
    }
}
