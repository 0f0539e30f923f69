/*
 * Shows a centered dialog with a gift's animated webp image, a send button and a close button. The
 * caller sets giftItem before the view is built. initView makes its webp URL absolute and loads
 * it, and send posts a DataEvent on the EventBus and closes. ButterKnife bindings are made in
 * onCreateView and released in onDestroyView.
 */
package happy.ui.live;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalveren.live.R;

import happy.entity.GiftItemEntity;
import happy.event.DataEvent;
import happy.ui.base.BaseDialogFragment;
import happy.util.GlideUtilsKt;
import happy.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class RoomKissDialog extends BaseDialogFragment {

    @BindView(R.id.kiss_icon)
    ImageView vKissIcon;

    Unbinder unbinder;
    /**
     * Must be set before initView runs. If it is null, the icon stays empty and send only closes
     * the dialog.
     */
    GiftItemEntity giftItem;

    public void setGiftItem(GiftItemEntity giftItem) {
        this.giftItem = giftItem;
    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @NonNull
    @Override
    protected void initView(View view) {
        if (giftItem != null) {
            // The entity is changed in place. The startsWith check keeps the rootUrl from being
            // added a second time when the same item is shown again.
            if (!giftItem.webp.startsWith(giftItem.rootUrl))
                giftItem.webp = giftItem.rootUrl + giftItem.webp;
            GlideUtilsKt.startWebp(vKissIcon, giftItem.webp);
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup viewGroup, Bundle b) {
        View v = super.onCreateView(inflater, viewGroup, b);
        // The returned Unbinder is kept so onDestroyView can release the bound view and click
        // listeners.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called in onStart so the window has full width and fitted height, centered, each time
        // the dialog becomes visible.
        setWindowAttr(Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.send)
    void sendGift() {
        LogUtil.debug("RoomKissDialog send.");
        // When giftItem is set, posts event 13 with the gift index and 1. Closes in either case.
        if (giftItem != null)
            EventBus.getDefault().post(new DataEvent(13, giftItem.getIndex(), 1));
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_room_kiss;
    }
}
