/*
 * Long-press handler for history labels built on screen start or by a full rebuild; it opens
 * HistoryDeleteDialog for its keyword and returns true, which consumes the long press.
 */
package happy.ui;

import android.view.View;

import com.zalveren.live.R;

class HistoryLabelLongClick implements View.OnLongClickListener {
    final SearchActivity searchActivity;
    final String keyword;

    HistoryLabelLongClick(SearchActivity searchActivity, String keyword) {
        this.searchActivity = searchActivity;
        this.keyword = keyword;
    }

    @Override
    public boolean onLongClick(View v) {
        new HistoryDeleteDialog(this, searchActivity, searchActivity
                .getString(R.string.tips), searchActivity
                .getString(R.string.search_history_delete)).show();
        return true;
    }
}
