/*
 * Gift popup variant whose kingam layout has one giftcontent view. bindData fills it with the
 * getUserNameCnt text.
 */
package happy.view.giftpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.BigGiftShowBean;

public class TextGiftPopupWindow extends BasePopupWindow {

    private TextView contentText;

    public TextGiftPopupWindow(Context context, int pWith,int pHeight) {
        super(context, pWith, pHeight);
    }

    @Override
    protected void initView(View view) {
        setOutsideTouchable(false);
        // Turns off the focus that the base constructor enabled, since initView runs after it.
        // Also blocks outside touches.
        setFocusable(false);
        contentText = (TextView) view.findViewById(R.id.giftcontent);
    }

    @Override
    protected int getAnimStyle() {
        return R.style.movegift_popwindow_anim_style;
    }
    
    public void bindData(BigGiftShowBean data) {
        contentText.setText(data.getUserNameCnt());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kingam;
    }
}
