/*
 * Shows a big-gift win: the winner's avatar in a coloured ring, the gift count, and the multiplier
 * drawn as an image. That image is built from one bitmap per digit and merged with a base image.
 * The banner takes no taps and hides its room-name field.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.BigGiftShowBean;
import happy.util.ImageUtil;
import happy.util.DigitsConverter;
import happy.view.CircularImage;

import java.util.Vector;

/**
 * 大额礼物中奖显示
 */
public class WinBulletScreen extends BaseBulletScreen {

    private CircularImage floatingHead;
    private ImageView multipleImage;
    private View floatingView;

    public WinBulletScreen(Context context) {
        super(context);
    }

    public WinBulletScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WinBulletScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void bindData(BigGiftShowBean bean) {
        infaterLayout();

        setClickable(false);

        Integer roomIdx = bean.getRoomIDX();

        imageLoader.displayImage(bean.getHeadImage(), floatingHead, AppStatus.options);

        bulletScreenText.setText(bean.getGiftCnt());

        // 倍数按位拆分，每位数字对应一张数字图片
        Vector<Integer> digits = DigitsConverter.splitDigits(bean.getMultiple());
        Bitmap source;
        if (digits.size() > 0) {
            // Digit d selects the resource at a base id plus d, so 0 uses the base itself. With no
            // digits, source stays null and is passed to mergeBitmap as is.
            source = BitmapFactory.decodeResource(context.getResources(), digits.get(0) + 2131230858);
        } else {
            source = null;
        }
        // Each later digit's bitmap is merged with the bitmap built so far through
        // ImageUtil.mergeBitmap, new digit first. For two digits, the first becomes source, the
        // second is merged with it, and the base image is merged in after the loop.
        for (int i = 1; i < digits.size(); i++) {
            Bitmap target = BitmapFactory.decodeResource(context.getResources(), digits.get(i) + 2131230858);
            source = ImageUtil.mergeBitmap(target, source);
        }
        Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bei);
        // The argument order flips here: the digit bitmap comes first and the base image second.
        source = ImageUtil.mergeBitmap(source, baseBitmap);
        multipleImage.setImageBitmap(source);
    }

    protected void infaterLayout() {
        floatingView = LayoutInflater.from(context).inflate(R.layout.floating_view, this, true);

        floatingHead = (CircularImage) floatingView.findViewById(R.id.floating_head);
        roomname = (TextView) floatingView.findViewById(R.id.tv_floating_family);
        bulletScreenText = (TextView) floatingView.findViewById(R.id.tv_floating_content_head);
        multipleImage = (ImageView) floatingView.findViewById(R.id.iv_multiple);

        // bringToFront moves the head to the end of its parent's child list, so it is drawn over
        // any overlapping siblings.
        floatingHead.setCircleColor(Color.parseColor("#fec01d"));
        floatingHead.bringToFront();

        // The family field is looked up only so that it can be hidden.
        roomname.setVisibility(View.GONE);

    }

}
