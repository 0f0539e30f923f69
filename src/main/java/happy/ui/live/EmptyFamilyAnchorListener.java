/*
 * Room event listener whose progress and completion callbacks do nothing.
 */
package happy.ui.live;

public class EmptyFamilyAnchorListener implements RoomEventListener {


    @Override
    public void onProgress(int peerID) {

    }

    @Override
    public void onComplete() {

    }
}
