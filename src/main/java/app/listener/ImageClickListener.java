package app.listener;

/**
 * Called when the image of a message-center content item is clicked; receives that item.
 */
public interface ImageClickListener {

    void onImageClick(Object item);
}
