package app.listener;

import android.view.View;

/**
 * Click callback for the rows of the message-center lists. onItemChildClick is the row's second
 * action (the delete button of a swiped row, or a long press).
 */
public interface ItemClickListener {

    void onItemClick(Object item, View view, int position);

    void onItemChildClick(Object item, View view, int position);
}
