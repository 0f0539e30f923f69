package common.listener;

/**
 * Actions of the long-press menu on a chat message (MessageMenuPopup).
 */
public interface MessageActionListener {

    void onCopy();

    void onDelete();
}
