package happy.ui.base;

import android.os.Message;

/**
 * Receives each Message handed to it; the implementer decides from the message's fields what to
 * do.
 */
public interface MessageHandler {
    /**
     * @param msg 处理消息
     */
    void doHandler(Message msg);
}
