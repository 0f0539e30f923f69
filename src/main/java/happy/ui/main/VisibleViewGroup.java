/*
 * A ConstraintLayout that reports changes in its window's visibility to one registered listener.
 * VISIBLE calls onVisible, and every other value calls onInvisible.
 */
package happy.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class VisibleViewGroup extends ConstraintLayout {

    /**
     * Holds at most one listener; while it is null, visibility changes are not reported.
     */
    VisibleViewGroupListener mVisibleViewGroupListener;

    public VisibleViewGroup(Context context) {
        super(context);
    }

    public VisibleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibleViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * GONE and INVISIBLE both map to onInvisible, as does the window being hidden when the app
     * goes to the background.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mVisibleViewGroupListener != null) {
            if (visibility == VISIBLE) {
                mVisibleViewGroupListener.onVisible();
            } else {
                mVisibleViewGroupListener.onInvisible();
            }
        }
    }

    public interface VisibleViewGroupListener {

        void onVisible();

        void onInvisible();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setVisibleViewGroupListener(VisibleViewGroupListener listener) {
        mVisibleViewGroupListener = listener;
    }
}
