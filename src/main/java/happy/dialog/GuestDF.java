/*
 * Declares a dialog fragment on BaseDialogFragment that returns 0 as its layout id and does
 * nothing when its view is set up.
 */
package happy.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import happy.ui.base.BaseDialogFragment;

public class GuestDF extends BaseDialogFragment {


    @Override
    public int getLayoutResId() {
        return 0;
    }

    @NonNull
    @Override
    protected void initView(View view) {

    }


}
