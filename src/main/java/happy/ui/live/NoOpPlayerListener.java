/*
 * Implements every LiveSessionHandler callback with an empty body, so it can stand in wherever a
 * handler is required but nothing should happen.
 */
package happy.ui.live;

public class NoOpPlayerListener implements LiveSessionHandler {
    @Override
    public void onSessionStart() {

    }

    @Override
    public void onSessionStatus(int statusCode) {

    }

    @Override
    public void onSessionPause() {

    }

    @Override
    public void onSessionStop() {

    }

    @Override
    public void onSessionResume() {

    }

    @Override
    public void onSessionRelease() {

    }
}
