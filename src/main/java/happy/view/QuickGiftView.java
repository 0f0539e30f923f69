package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import org.greenrobot.eventbus.EventBus;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;
import happy.event.DataEvent;

/**
 * 连送按钮: after a gift was sent it offers the same gift again. The ring counts down from 100 by
 * one every 300 ms (about 30 s) and the button hides when it runs out; a tap sends the gift once
 * more (DataEvent 3, handled by GiftAnimationControl), and each successful send shows the button
 * again with a full ring.
 */
public class QuickGiftView extends RelativeLayout {

    private static final int FULL = 100;
    private static final long TICK = 300;

    private final ImageView giftIcon;
    private final RoundProgressBarWidthNumber progressBar;
    private final TextView numText;

    private int toUserIdx;
    private String toUserName;
    private GiftItemEntity gift;
    private int num;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            int progress = progressBar.getProgress() - 1;
            progressBar.setProgress(progress);
            if (progress <= 0) {
                setVisibility(View.INVISIBLE);
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public QuickGiftView(Context context) {
        this(context, null);
    }

    public QuickGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_quick_gift, this, true);
        giftIcon = (ImageView) findViewById(R.id.quick_gift_icon);
        progressBar = (RoundProgressBarWidthNumber) findViewById(R.id.quick_gift_progress);
        numText = (TextView) findViewById(R.id.quick_gift_num);
        progressBar.setMax(FULL);
        // Hidden until a gift has been sent.
        setVisibility(View.INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift != null) {
                    EventBus.getDefault().post(new DataEvent(3, toUserIdx, toUserName, gift, num));
                }
            }
        });
    }

    public void show(int toUserIdx, String toUserName, GiftItemEntity gift, int num) {
        if (this.gift != gift) {
            ImageLoader.getInstance().displayImage(gift.GiftImg, giftIcon, AppStatus.options);
        }
        this.toUserIdx = toUserIdx;
        this.toUserName = toUserName;
        this.gift = gift;
        this.num = num;
        numText.setText("x" + num);
        setVisibility(View.VISIBLE);
        removeCallbacks(countdown);
        progressBar.setProgress(FULL);
        postDelayed(countdown, TICK);
    }

    public void release() {
        removeCallbacks(countdown);
        setVisibility(View.INVISIBLE);
        gift = null;
    }
}
