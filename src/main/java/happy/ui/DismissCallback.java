/*
 * Adapts a HalfDialog to the Callback interface, so that invoking the callback dismisses the
 * stored dialog.
 */
package happy.ui;

import happy.dialog.HalfDialog;
import happy.util.Callback;

class DismissCallback implements Callback {
    final HalfDialog dialog;
    DismissCallback(EditHeadImageActivity activity, HalfDialog halfDialog) {
        this.dialog = halfDialog;
    }

    @Override
    public void invoke() {
        dialog.dismiss();
    }

}
