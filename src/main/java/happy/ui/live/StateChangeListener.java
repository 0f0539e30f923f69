/*
 * Callback that receives a single boolean when some state changes.
 */
package happy.ui.live;

public interface StateChangeListener {
    void onStateChanged(boolean state);
}
