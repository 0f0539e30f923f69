/*
 * Callbacks marking the start and end of a wheel's scrolling.
 */
package happy.view;

public interface OnWheelStateListener {
    void onScrollStart(WheelView wheel);
    void onScrollEnd(WheelView wheel);
}
