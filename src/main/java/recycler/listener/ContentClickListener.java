package recycler.listener;

import android.view.View;

/**
 * Clicks inside one message-content item: a click on one of its images and a long press on its
 * text. Both receive the content item and the view that was touched.
 */
public interface ContentClickListener {

    void onContentImageClick(Object item, View view);

    void onContentLongClick(Object item, View view);
}
