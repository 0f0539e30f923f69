/*
 * Callbacks for a live session's start, status, pause, resume, stop and release.
 */
package happy.ui.live;

public interface LiveSessionHandler {

    void onSessionStart();

    void onSessionStatus(int status);

    void onSessionPause();

    void onSessionStop();

    void onSessionResume();

    void onSessionRelease();
}
