/*
 * Confirm dialog opened by RefreshLabelLongClick; on confirm it reads that listener's activity and
 * keyword and asks the activity to drop that keyword from its search history.
 */
package happy.ui;

import android.content.Context;

import happy.dialog.SimpleMessageDialog;

class RefreshLabelDeleteDialog extends SimpleMessageDialog {
    final RefreshLabelLongClick labelLongClick;

    RefreshLabelDeleteDialog(RefreshLabelLongClick labelLongClick, Context context, String title, String message) {
        super(context, title, message);
        this.labelLongClick = labelLongClick;
    }

    @Override
    public void onConfirm() {
        labelLongClick.searchActivity
                .removeHistoryKeyword(labelLongClick.keyword);
    }
}
