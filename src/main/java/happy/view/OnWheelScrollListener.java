/*
 * Callback reporting which item index a wheel has selected.
 */
package happy.view;

public interface OnWheelScrollListener {
    void onSelected(WheelView wheel, int index);
}
