/*
 * Popup with two views that bindData fills: gift text with its own colour and background image,
 * and a sender line.
 */
package happy.view.giftpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.BigGiftShowBean;

public class GiftPopupWindow extends BasePopupWindow {

    /**
     * initView assigns these during the base constructor. An initializer here would run afterwards
     * and reset them to null.
     */
    private TextView giftText;
    private TextView senderText;

    public GiftPopupWindow(Context context,int pWith, int pHeight) {
        super(context,pWith, pHeight);
    }

    @Override
    protected void initView(View view) {
        setOutsideTouchable(false);
        // Overrides the setFocusable(true) from the base constructor, which calls initView after
        // it.
        setFocusable(false);
        giftText = (TextView) view.findViewById(R.id.giftcontent);
        senderText = (TextView) view.findViewById(R.id.giftsender);
    }

    @Override
    protected int getAnimStyle() {
        return R.style.movegift_popwindow_anim_style;
    }
    
    /**
     * The views exist once construction has finished, because initView ran inside the constructor.
     */
    public void bindData(BigGiftShowBean data) {
        giftText.setText(data.getGiftCnt());
        giftText.setTextColor(data.getContentColor());
        giftText.setBackgroundResource(data.getBGimg());
        senderText.setText("");
        senderText.append(data.getUserNameCnt());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.giftam;
    }

}
