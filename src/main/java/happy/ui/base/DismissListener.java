/*
 * Callback that BaseDialogFragment invokes from onDismiss when its dialog closes.
 */
package happy.ui.base;

/**
 * 对话框关闭监听
 */
public interface DismissListener {
    void onDismiss();
}
