package happy.view;

/**
 * Called with the wheel's previous and new value whenever it changes.
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮回调方法
     *
     * @param wheel
     * @param newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
