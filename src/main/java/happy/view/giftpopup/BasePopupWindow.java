/*
 * Base popup that inflates a subclass layout as its content and sets a transparent background,
 * focus and an animation style. It then lets the subclass bind its views.
 */
package happy.view.giftpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    /**
     * initView runs last and inside this constructor, so settings made there override focusable.
     * Subclass field initializers run only afterwards.
     */
    public BasePopupWindow(Context context,int pWith, int pHeight) {
        super(pWith, pHeight);
        View inflate = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(inflate);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setAnimationStyle(getAnimStyle());
        initView(inflate);
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutId();
    
    protected abstract int getAnimStyle();
    
}
