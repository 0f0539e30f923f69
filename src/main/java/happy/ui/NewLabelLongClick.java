/*
 * Long-press handler for a label that saveHistoryKeyword inserts singly at the front; it opens
 * NewLabelDeleteDialog for its keyword and returns true, which consumes the long press.
 */
package happy.ui;

import android.view.View;

import com.zalveren.live.R;

class NewLabelLongClick implements View.OnLongClickListener {
    final SearchActivity searchActivity;
    final String keyword;

    NewLabelLongClick(SearchActivity searchActivity, String keyword) {
        this.searchActivity = searchActivity;
        this.keyword = keyword;
    }

    @Override
    public boolean onLongClick(View v) {
        new NewLabelDeleteDialog(this, searchActivity, searchActivity
                .getString(R.string.tips), searchActivity
                .getString(R.string.search_history_delete)).show();
        return true;
    }
}
