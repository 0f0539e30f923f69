/*
 * Confirm dialog opened by NewLabelLongClick; on confirm it reads that listener's activity and
 * keyword and asks the activity to drop the keyword from its search history.
 */
package happy.ui;

import android.content.Context;

import happy.dialog.SimpleMessageDialog;

class NewLabelDeleteDialog extends SimpleMessageDialog {
    final NewLabelLongClick labelLongClick;

    NewLabelDeleteDialog(NewLabelLongClick labelLongClick, Context context, String title, String message) {
        super(context, title, message);
        this.labelLongClick = labelLongClick;
    }

    @Override
    public void onConfirm() {
        labelLongClick.searchActivity
                .removeHistoryKeyword(labelLongClick.keyword);
    }
}
