package happy.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the soft keyboard comes up for it (it gains focus) and
 * when the user puts the keyboard away with the back key.
 */
public class SoftKeyboardListenEditText extends EditText {

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private KeyboardListener listener;

    public SoftKeyboardListenEditText(Context context) {
        super(context);
    }

    public SoftKeyboardListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardListenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && listener != null) {
            listener.onKeyboardShown();
        }
    }

    /**
     * The back key reaches this view before the keyboard closes on it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
