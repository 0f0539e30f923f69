/*
 * Implements LiveMarker, but each of its seven methods runs throw null, which throws a
 * NullPointerException, so calling any method fails.
 */
package happy.ui.live;

public class PkVideoStub implements LiveMarker {

    public void onChangeRoom(int point) {
        throw null;
    }
    public void onSetPkButtonState(boolean move) {
        throw null;
    }
    public void onSetPkToUserId(int i, int j) {
        throw null;
    }
    public void onSetPkVideo(boolean pkState, String channel, int myId, int pkUserId, String pkip, String channel2) {
        throw null;
    }
    public void onLeavePKVideo() {
        throw null;
    }
    public void onSwitchViewToPkMode(boolean pkStarted) {
        throw null;
    }
    public void showCocosAnimation(int moveType, String channel, String svgaName, String channel2, String svgaUrl) {
        throw null;
    }

}
