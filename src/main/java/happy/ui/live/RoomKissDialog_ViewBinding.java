/*
 * Connects RoomKissDialog's kiss_icon field, send button and close button to its views and
 * handlers. unbind clears them again. The constructor requires all three views, fails if any is
 * missing, and routes clicks through debouncing listeners to sendGift and close.
 */
package happy.ui.live;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalveren.live.R;

public class RoomKissDialog_ViewBinding implements Unbinder {
    private RoomKissDialog target;

    @UiThread
    public RoomKissDialog_ViewBinding(RoomKissDialog target, View view) {
        this.target = target;

        target.vKissIcon = Utils.findRequiredViewAsType(view, R.id.kiss_icon, "field 'vKissIcon'", ImageView.class);
        sendView = Utils.findRequiredView(view, R.id.send, "method 'sendGift'");
        // DebouncingOnClickListener drops a rapid second tap, so a quick double tap does not post
        // the send event twice.
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sendGift();
            }
        });
        closeView = Utils.findRequiredView(view, R.id.close, "method 'close'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RoomKissDialog target = this.target;
        // target is cleared first, so a second unbind call throws instead of clearing views that
        // are already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vKissIcon = null;

        sendView.setOnClickListener(null);
        sendView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }

    /**
     * Kept only so unbind can detach their click listeners.
     */
    private View sendView;
    private View closeView;
}
