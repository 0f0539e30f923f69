/*
 * Binds EnterFansDF's image and name fields, and routes clicks on its close and join views to
 * close and joinFans. The clicked views are kept in fields so that unbind can detach their
 * listeners and clear every reference it set.
 */
package happy.ui.live;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalveren.live.R;

import happy.view.CircularImage;

public class EnterFansDF_ViewBinding implements Unbinder {
	private EnterFansDF target;

	private View view2131296550;

	private View view2131296708;

	@UiThread
	public EnterFansDF_ViewBinding(final EnterFansDF target, View source) {
		this.target = target;

		View view;
		target.vHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'vHead'", CircularImage.class);
		target.vFansName = Utils.findRequiredViewAsType(source, R.id.fans_name, "field 'vFansName'", TextView.class);
		view = Utils.findRequiredView(source, R.id.close, "method 'close'");
		view2131296550 = view;
		// Clicks pass through ButterKnife's debouncing listener rather than going straight to
		// close; the join view below is wired the same way.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.close();
			}
		});
		view = Utils.findRequiredView(source, R.id.fans_join, "method 'joinFans'");
		view2131296708 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.joinFans();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		EnterFansDF target = this.target;
		// A second unbind throws, because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.vHead = null;
		target.vFansName = null;

		view2131296550.setOnClickListener(null);
		view2131296550 = null;
		view2131296708.setOnClickListener(null);
		view2131296708 = null;
	}
}
