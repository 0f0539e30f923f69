/*
 * Slides big-gift banners across the live-show screen. enqueue appends gifts to a pending list and
 * notifies lock when the list was empty, and shouldPause reports true while it is empty. Each
 * playNextAnim call takes the oldest gift and shows it on a FloatingGiftItem, reused from a
 * NodeRing pool or newly made. Each item owns one inflated view in the rl_floating_view container.
 * Its view is visible while it slides, and it is hidden with its flag cleared when the slide ends
 * or when onAnimTimeout resets the pooled items.
 */
package happy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.BigGiftShowBean;
import happy.ui.live.LiveShowActivity;
import happy.util.AnimatorThread;
import happy.util.DigitsConverter;
import happy.util.ImageUtil;
import happy.util.ListNode;
import happy.util.LogUtil;
import happy.util.NodeRing;
import happy.util.PixValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FloatingView extends AnimatorThread {
    private String tag2 = "ShowFloatingView";
    private LiveShowActivity activity2;
    private NodeRing pool;

    private List<BigGiftShowBean> pendingGifts = new ArrayList<BigGiftShowBean>();

    private int screenWidth;

    public FloatingView(LiveShowActivity activity) {
        super(activity);
        this.activity2 = activity;

        int giftItemWidth = PixValue.dip.valueOf(160.0F);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic truncates here: if giftItemWidth came to 480 px on a 1080 px screen,
        // delayMs = 6000 × 580 / 1560 = 2230 ms.
        this.delayMs = 6000 * (giftItemWidth + 100) / (giftItemWidth + screenWidth);
        this.pool = new NodeRing();
    }

    /**
     * Reuses the node peekNext returns. Only when it returns null is a new item built and added to
     * the pool, and that inflates and adds one more view to the container.
     */
    FloatingGiftItem obtainItem() {
        FloatingGiftItem item;
        ListNode node = this.pool.peekNext();
        if (node == null) {
            item = new FloatingGiftItem();
            this.pool.add(item);
        } else {
            item = (FloatingGiftItem) node;
        }
        return item;
    }

    @Override
    protected void playNextAnim() {
        LogUtil.debug(this.tag2, "devlog at start");
        if (pendingGifts.size() == 0) {
            return ;
        }
        BigGiftShowBean item = pendingGifts.get(0);
        FloatingGiftItem fgItem = obtainItem();
        fgItem.showGift(item);
        // The gift is removed only after showGift returns, so the oldest pending gift is always
        // the one shown.
        pendingGifts.remove(0);
    }

    /**
     * Only the empty-to-non-empty change needs notify, because shouldPause reports true only while
     * the list is empty. It wakes one thread waiting on lock, if there is one.
     */
    public void enqueue(BigGiftShowBean item) {
        if (pendingGifts.isEmpty()) {
            synchronized (lock) {
                pendingGifts.add(item);
                lock.notify();
            }
        } else {
            pendingGifts.add(item);
        }
    }

    @Override
    protected boolean shouldPause() {
        return pendingGifts.isEmpty();
    }

    @Override
    protected void onAnimTimeout() {
        // Walks from head through each next link and clears every item it reaches, which also
        // hides its view and moves it back to translation 0.
        if (this.pool != null && !this.pool.isEmpty()) {
            FloatingGiftItem item = (FloatingGiftItem) this.pool.head;
            item.clearFlag();
            while (item.hasNext()) {
                item = (FloatingGiftItem) item.next;
                item.clearFlag();
            }
        }
    }

    public class FloatingGiftItem extends ListNode {
        TextView familyText;
        private View itemView;
        CircularImage headImage;
        TextView contentText;
        ImageView multipleImage;
        private RelativeLayout container;
        ObjectAnimator slideAnimator;
        public ImageLoader imageLoader = ImageLoader.getInstance();

        /**
         * Counts showGift calls on this item; showGift takes count mod 3 to pick one of three
         * rows, itemSpacing apart.
         */
        int count = 0;

        int itemSpacing = 0;

        public FloatingGiftItem() {
            setupView();
        }

        private void setupView() {
            // Each new item inflates its own floating_view layout into this shared container, so
            // the container gains one view per pooled item.
            container = (RelativeLayout) activity2.findViewById(R.id.rl_floating_view);


            itemSpacing = PixValue.dip.valueOf(51.0F);

            itemView = LayoutInflater.from(activity2).inflate(R.layout.floating_view, null);
            container.addView(itemView);
            headImage = (CircularImage) itemView.findViewById(R.id.floating_head);
            familyText = (TextView) itemView.findViewById(R.id.tv_floating_family);
            contentText = (TextView) itemView.findViewById(R.id.tv_floating_content_head);
            multipleImage = itemView.findViewById(R.id.iv_multiple);
            headImage.setCircleColor(Color.parseColor("#fec01d"));
            headImage.bringToFront();

            familyText.setVisibility(View.GONE);
        }

        @Override
        public void clearFlag() {
            super.clearFlag();
            // Undoes the translation and visibility that animateSlide and showGift set, so a
            // reused item starts from its layout position.
            itemView.setTranslationX(0);
            itemView.setVisibility(View.GONE);
        }

        //动画
        void animateSlide(int giftItemWidth) {
            int offset = giftItemWidth;
            LogUtil.debug(tag2, "devlog " + String.valueOf(offset));

            // Travels from one screen width right of the layout position to width + screenWidth
            // left of it. At 9 ms per pixel of width + screenWidth, a 480 px item on a 1080 px
            // screen runs 1560 × 9 = 14040 ms at even speed.
            slideAnimator = ObjectAnimator.ofFloat(itemView, "translationX", screenWidth, -offset - screenWidth);
            slideAnimator.setInterpolator(new LinearInterpolator());

            slideAnimator.setDuration((offset + screenWidth) * 9);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    itemView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FloatingGiftItem.this.clearFlag();
                }
            });
        }

        void showGift(BigGiftShowBean item) {
            setFlag();//设置标记
            item.getRoomIDX();
            itemView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getHeadImage(), headImage, AppStatus.options);
            contentText.setText(item.getGiftCnt());
            // Each digit picks its image by adding the digit to R.drawable.m0's id, so the digit
            // images' ids must follow m0 in digit order. Later digits are merged with the bitmap
            // built so far, and the bei symbol is merged in last.
            Vector<Integer> numbers = DigitsConverter.splitDigits(item.getMultiple());
            Bitmap multiple = null;
            if (numbers.size() > 0) {
                multiple = BitmapFactory.decodeResource(activity2.getResources(), R.drawable.m0 + numbers.get(0));
            }
            for (int i = 1; i < numbers.size(); i++) {
                int index = numbers.get(i);
                Bitmap b = BitmapFactory.decodeResource(activity2.getResources(), R.drawable.m0 + index);
                multiple = ImageUtil.mergeBitmap(b, multiple);
            }
            Bitmap multipleSymbol = BitmapFactory.decodeResource(activity2.getResources(), R.drawable.bei);
            multiple = ImageUtil.mergeBitmap(multiple, multipleSymbol);

            multipleImage.setImageBitmap(multiple);

            this.count++;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            // Size 0 with mode 0 is an UNSPECIFIED spec, so the view reports its natural width,
            // used for the margin and the slide distance.
            int w = View.MeasureSpec.makeMeasureSpec(0, 0);
            int h = View.MeasureSpec.makeMeasureSpec(0, 0);
            itemView.measure(w, h);
            int giftItemWidth = itemView.getMeasuredWidth();
            // Rules 10, 9 and 21 are ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT and ALIGN_PARENT_END.
            params.addRule(10);
            params.addRule(9);
            params.leftMargin = PixValue.dip.valueOf(35.0F);
            params.rightMargin = -giftItemWidth;
            params.addRule(21);
            // count has already been incremented: the first show lands one itemSpacing down, the
            // second two, the third at 0, and then the cycle repeats.
            params.topMargin = this.count % 3 * itemSpacing;
            itemView.setLayoutParams(params);
            animateSlide(giftItemWidth);
            slideAnimator.start();
        }
    }
}
