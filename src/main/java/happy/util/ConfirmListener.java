/*
 * Receives the two outcomes of a confirm prompt: agree or cancel.
 */
package happy.util;

public interface ConfirmListener {
    /**
     * 确定
     */
    void AgreeClick();

    /**
     * 取消
     */
    void CancelClick();
}
