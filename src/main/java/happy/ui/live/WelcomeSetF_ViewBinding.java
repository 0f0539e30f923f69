/*
 * Binds WelcomeSetF's input field and suggestion container from the inflated layout; on unbind, it
 * clears both and its own target.
 */
package happy.ui.live;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalveren.live.R;

public class WelcomeSetF_ViewBinding implements Unbinder {
	private WelcomeSetF target;

	@UiThread
	public WelcomeSetF_ViewBinding(WelcomeSetF target, View source) {
		this.target = target;

		target.vInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'vInput'", EditText.class);
		target.lyRecommend = Utils.findRequiredViewAsType(source, R.id.recommend_view, "field 'lyRecommend'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WelcomeSetF target = this.target;
		// Calling unbind twice throws, because the first call sets target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.vInput = null;
		target.lyRecommend = null;
	}
}
