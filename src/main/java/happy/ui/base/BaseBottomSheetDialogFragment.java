/*
 * Base for dialog fragments shown as a bottom sheet with the Dialog_Navigatior style. Subclasses
 * supply the layout and initView. Once the activity exists, the sheet's container is colored with
 * backGroudColor and given a peek height equal to its own height, and onStart places the window at
 * the bottom.
 */
package happy.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalveren.live.R;

public abstract class BaseBottomSheetDialogFragment extends BaseDialogFragment {
	protected View mParent;
	@Override
	protected abstract @NonNull void initView(View root);
	@Override
	public abstract int getLayoutResId();
	@ColorInt
	protected int backGroudColor() {
		return getResources().getColor(R.color.transparent);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() == null) return;
		// Without a parent there is nothing to size or color, so mParent stays null.
		if (getView().getParent() == null) return;
		mParent = (View) getView().getParent();
		setPeekHeight();
		mParent.setBackgroundColor(backGroudColor());
	}
	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new BottomSheetDialog(
				getContext(),
				R.style.Dialog_Navigatior
		);
	}
	@Override
	public void onStart() {
		super.onStart();
		setWindowAttr(Gravity.BOTTOM, -1, -1);
	}
	protected void setPeekHeight() {
		// Posted, so the height is read after layout. A peek height equal to the container's full
		// height opens the sheet showing all of its content.
		mParent.post(() -> BottomSheetBehavior.from(mParent).setPeekHeight(mParent.getHeight()));
	}
}
