/*
 * A click-listening fragment base holding position, context, alignment, gravity and an enabled
 * flag, with a status setter taking text and an enabled state.
 */
package happy.ui.main;

import android.content.Context;
import android.view.View;

import happy.ui.base.BaseFragment;

public class MainPanelView extends BaseFragment implements
		View.OnClickListener {
	int position;
	Context context;
	public int alignment;
	public int gravity;
	public void setStatus(String string, boolean enabled) {
		throw null;
	}
	boolean enabled;
}
