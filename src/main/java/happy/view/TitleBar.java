/*
 * Binds a title bar that already exists inside a given RelativeLayout. It looks up the title, the
 * back area and two buttons, fills in the title, and exposes the back area and buttons so callers
 * can attach listeners.
 */
package happy.view;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

public class TitleBar {
    private RelativeLayout root;
    private TextView titleText;
    private RelativeLayout backLayout;
    private TextView leftButton;
    private Button rightButton;

    public TitleBar(RelativeLayout layout, String title, boolean isShowButton) {
        this.root = layout;
        // The constructor passes false for the right button, so that button keeps the visibility
        // set in the layout. Only the left button is shown here, with the back text, when
        // isShowButton is true.
        bindViews(title, isShowButton, false, null);
    }

    private void bindViews(String title, boolean isshowBtn,
                           boolean rightBtnNeedShow, String rightBtnTxt) {

        titleText = (TextView) root.findViewById(R.id.title_text);
        backLayout = (RelativeLayout) root.findViewById(R.id.rl_back);
        leftButton = (TextView) root.findViewById(R.id.title_left_btn);
        rightButton = (Button) root.findViewById(R.id.title_right_btn);

        if (title != null && !"".equals(title))
            titleText.setText(title);

        if (isshowBtn) {
            leftButton.setText(R.string.back);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightBtnNeedShow && rightBtnTxt != null && !"".equals(rightBtnTxt)) {

            rightButton.setText(rightBtnTxt);
            rightButton.setVisibility(View.VISIBLE);
        }

    }

    public RelativeLayout getBackLayout() {
        return backLayout;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getLeftButton() {
        return leftButton;
    }
}
