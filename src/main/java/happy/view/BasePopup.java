/*
 * Skeleton for popup windows. The constructor asks the subclass for its content view and
 * PopupWindow, applies the shared window settings, lets the subclass fill the content, then
 * measures it so the show methods can centre the popup on an anchor view. Because the abstract
 * methods run from the base constructor, a subclass's field initializers have not run yet when
 * they are called.
 */
package happy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zalveren.live.R;
import happy.util.DeviceInfo;


/**
 * Base abstract popup
 */
public abstract class BasePopup {

    private Context    context;
    private PopupWindow popupWindow;
    private View contentView;
    public int popupWidth;
    public int popupHeight;

    public BasePopup(Context context) {
        this.context = context;
        contentView = createContentView();
        popupWindow = createPopupWindow(contentView);
        setupPopup();
        initContent();
        measureContent();
    }

    private void measureContent() {
        // A spec of 0 means UNSPECIFIED with no size limit, so the content reports its natural
        // size before any layout; popupWidth and popupHeight feed the position maths in the show
        // methods.
        contentView.measure(0, 0);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
    }

    public void showAt(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    abstract View createContentView();

    abstract PopupWindow createPopupWindow(View contentView);

    abstract void initContent();

    public View getContentView() {
        return popupWindow.getContentView();
    }

    public Context getContext() {
        return context;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
    
    public void setupPopup() {
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
    
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAbove(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centres the popup on the view. A view at x 100 that is 200 wide, with a popup 100 wide,
        // gives x = 100 + 100 - 50 = 150. The y value puts the popup's bottom 330 dp above the
        // view's top.
        int x = location[0] + view.getWidth() / 2 - popupWidth / 2;
        int y = location[1] - popupHeight - DeviceInfo.dpToPx(330.0F);
        showAt(view, Gravity.NO_GRAVITY, x, y);
    }

    // Shows the popup centered directly above the given view
    public void showDirectlyAbove(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() / 2 - popupWidth / 2;
        int y = location[1] - popupHeight;
        showAt(view, Gravity.NO_GRAVITY, x, y);
    }

    // Shows the popup centered directly below the given view
    public void showBelow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() / 2 - popupWidth / 2;
        int y = location[1] + view.getHeight();
        showAt(view, Gravity.NO_GRAVITY, x, y);
    }
}
