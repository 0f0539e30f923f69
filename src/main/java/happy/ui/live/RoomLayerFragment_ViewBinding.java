/*
 * Generated ButterKnife binding that sets rootContainer on the fragment from the inflated view and
 * clears it on unbind.
 */
package happy.ui.live;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalveren.live.R;

public class RoomLayerFragment_ViewBinding implements Unbinder {
    private RoomLayerFragment target;

    @UiThread
    public RoomLayerFragment_ViewBinding(RoomLayerFragment target, View source) {
        this.target = target;

        // Throws if root_container is missing or is not a ConstraintLayout.
        target.rootContainer = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootContainer'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RoomLayerFragment target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootContainer = null;
    }
}
