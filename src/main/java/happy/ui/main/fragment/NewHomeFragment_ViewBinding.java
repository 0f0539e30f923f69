/*
 * Binds NewHomeFragment's annotated view fields from the inflated layout and clears them again.
 * The constructor looks up each view by id, checks its type and assigns the seven fields. unbind
 * nulls the same fields and drops the fragment; NewHomeFragment calls it from onDestroyView.
 */
package happy.ui.main.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.zalveren.live.R;

public class NewHomeFragment_ViewBinding implements Unbinder {
    private NewHomeFragment target;

    @UiThread
    public NewHomeFragment_ViewBinding(NewHomeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and it
        // names the quoted field in the message.
        target.homeVp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_vp, "field 'homeVp'", ViewPager.class);
        target.homeSearch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_search, "field 'homeSearch'", ImageView.class);
        target.homeRank = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_rank, "field 'homeRank'", ImageView.class);
        target.homeMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_message, "field 'homeMessage'", ImageView.class);
        target.homeMessageDot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_message_dot, "field 'homeMessageDot'", ImageView.class);
        target.tabTitle1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabTitle1, "field 'tabTitle1'", TabLayout.class);
        target.vSecret = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.secret, "field 'vSecret'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewHomeFragment target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.homeVp = null;
        target.homeSearch = null;
        target.homeRank = null;
        target.homeMessage = null;
        target.homeMessageDot = null;
        target.tabTitle1 = null;
        target.vSecret = null;
    }
}
