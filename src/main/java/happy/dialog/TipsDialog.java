/*
 * Tip dialog with an optional icon, a title, content and up to two buttons. Callers call setData,
 * setIconRes, setListener and enableLeftAlign before the first show, because initViews reads those
 * fields only once, from onCreate. Either button notifies the ConfirmListener, if one is set, and
 * then dismisses. Content may be a String or another CharSequence, and link movement is turned on
 * so that spans in it respond to taps.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import happy.application.AppStatus;
import happy.util.ConfirmListener;

public class TipsDialog extends Dialog {
    private View rootView;

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelBtn;
    private TextView okBtn;

    private String title;
    /**
     * Typed as Object so callers can pass styled text; a value that is not a CharSequence leaves
     * the content view with its layout text.
     */
    private Object content;
    private String confirmText;
    private String cancelText;
    private ConfirmListener listener = null;
    private Bitmap bitmap = null;
    /**
     * Zero means no icon resource was given.
     */
    private int iconRes = 0;
    private View divider;
    private String iconUrl;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    private boolean leftAlign;

    /**
     * initViews needs context, which the constructors set.
     */
    public TipsDialog(Context context, boolean cancelable) {
        this(context, R.style.ShareDialog);
        this.context = context;
        // Passing false stops the back key and outside taps from cancelling, so only the two
        // buttons close the dialog.
        this.setCancelable(cancelable);
    }

    private void initViews() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_tips, null);
        this.setContentView(rootView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        iconView = rootView.findViewById(R.id.iv_icon);
        // Icon sources are checked in order: a non-empty URL wins, then a non-zero resource, then
        // a bitmap. For example, with both iconRes and a bitmap set, only the resource is shown,
        // and with none set the icon keeps its layout visibility.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(iconUrl.trim(), iconView, AppStatus.options);
        } else if (iconRes != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        } else if (bitmap != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(bitmap);
        }

        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(title);

        contentView = rootView.findViewById(R.id.tv_content);

        cancelBtn = rootView.findViewById(R.id.tv_cancle);
        okBtn = rootView.findViewById(R.id.tv_ok);
        divider = rootView.findViewById(R.id.view_line);

        // The cancel button and divider appear only when cancel text is given.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelText);
        }

        // Without confirm text the OK button and the divider are both hidden, even if the block
        // above just showed the divider. For example, setData(title, content, "Cancel", null)
        // leaves a lone cancel button with no divider.
        if (!TextUtils.isEmpty(confirmText)) {
            okBtn.setText(confirmText);
        } else {
            okBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (leftAlign) {
            contentView.setGravity(Gravity.LEFT);
        }

        // Both branches set the same text, since String is itself a CharSequence.
        if (content instanceof String) {
            contentView.setText((String) content);
        } else if (content instanceof CharSequence) {
            contentView.setText((CharSequence) content);
        }
        // Needed so that ClickableSpan links inside the content react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.CancelClick();
                }
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.AgreeClick();
                }
                dismiss();
            }
        });

    }

    /**
     * Has an effect only before the first show, because gravity is applied only in initViews.
     */
    public void enableLeftAlign() {
        this.leftAlign = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Lets callers pick the theme; cancelable keeps the Dialog default of true.
     */
    public TipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Only stores values and touches no views, so calling it after the first show does not change
     * what is displayed.
     */
    public void setData(String title, Object content, String cancelTxt, String okTxt) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelTxt;
        this.confirmText = okTxt;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the tap highlight on links transparent. It does nothing until the dialog has been
     * created, because contentView is null before onCreate.
     */
    public void disableHighlight() {
        if (contentView != null) {
            contentView.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }
}
