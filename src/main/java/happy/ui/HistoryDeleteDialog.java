/*
 * Confirm dialog opened by HistoryLabelLongClick; on confirm it reads that listener's activity and
 * keyword and asks the activity to drop the keyword from its search history.
 */
package happy.ui;

import android.content.Context;

import happy.dialog.SimpleMessageDialog;

class HistoryDeleteDialog extends SimpleMessageDialog {
    final HistoryLabelLongClick labelLongClick;

    HistoryDeleteDialog(HistoryLabelLongClick labelLongClick, Context context, String title, String message) {
        super(context, title, message);
        this.labelLongClick = labelLongClick;
    }

    @Override
    public void onConfirm() {
        labelLongClick.searchActivity
                .removeHistoryKeyword(labelLongClick.keyword);
    }
}
