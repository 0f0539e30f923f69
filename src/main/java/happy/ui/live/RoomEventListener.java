/*
 * Callback pair for reporting integer progress and signalling completion.
 */
package happy.ui.live;

public interface RoomEventListener {
    void onProgress(int progress);

    void onComplete();
}
