/*
 * Long-press handler for labels rebuilt by removeHistoryKeyword; it opens RefreshLabelDeleteDialog
 * for its keyword and returns true, which consumes the long press so no click follows.
 */
package happy.ui;

import android.view.View;

import com.zalveren.live.R;

class RefreshLabelLongClick implements View.OnLongClickListener {
    final SearchActivity searchActivity;
    final String keyword;

    RefreshLabelLongClick(SearchActivity searchActivity, String keyword) {
        this.searchActivity = searchActivity;
        this.keyword = keyword;
    }

    @Override
    public boolean onLongClick(View v) {
        new RefreshLabelDeleteDialog(this, searchActivity, searchActivity
                .getString(R.string.tips), searchActivity
                .getString(R.string.search_history_delete)).show();
        return true;
    }
}
