/*
 * Shows a stack of up to three gift banners, holding further gifts in pendingItems until a slot
 * frees. A repeat gift with the same sender, receiver and item index merges into its visible or
 * pending entry. Banner state lives in view tags: tag_first the GiftItem, tag_second the expiry
 * time, tag_three a MultipleAnimHolder, tag_four the end of a lucky multiple display. A handler
 * poll every 500 ms slides out expired banners and promotes the next pending gift. onDestory stops
 * that poll and the worker pool.
 */
package happy.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.LuckyBean;
import happy.entity.UserInformation;
import happy.event.TargetEvent;
import happy.socket.GiftItem;
import happy.util.PixValue;
import happy.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GiftControlShowView extends LinearLayout {

    private LayoutInflater inflater;

    /**
     * First-in, first-out list of gifts waiting for a banner slot; entries can still grow through
     * mergeExistingGift while they wait.
     */
    private List<GiftItem> pendingItems = new ArrayList<>();

    private LinearLayout.LayoutParams itemLayoutParams;

    public final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Bound to the constructing thread's looper, so the poll, the banner callbacks and the
     * multiple show tasks all run on that thread.
     */
    private Handler handler = new Handler();

    public GiftControlShowView(Context context) {
        this(context, null);
    }

    public GiftControlShowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftControlShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        anonymousName = context.getString(R.string.secret_user);
        inflater = LayoutInflater.from(context);
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.LEFT;
        // Negative top and bottom margins of 25 dp pull neighbouring banners into each other, so
        // stacked banners overlap.
        itemLayoutParams.bottomMargin = -PixValue.dip.valueOf(25f);
        itemLayoutParams.topMargin = -PixValue.dip.valueOf(25f);
        // Starts the expiry poll; it reposts itself every 500 ms until onDestory removes it.
        handler.postDelayed(removeGiftItem, 500);
    }

    private String anonymousName;

    // Expiry tag value for a banner that is already sliding out.
    private static final long LEAVING_TIME = -1L;

    // 定时检查并移除已到期的礼物条目
    final Runnable removeGiftItem = new Runnable() {
        @Override
        public void run() {
            try {
                final int childCount = getChildCount();
                if (childCount > 0) {
                    for (int index = 0; index < childCount; index++) {
                        final View childView = getChildAt(index);
                        // tag_second is null while the count is still rising or after a merge, a
                        // time in milliseconds once counting ends, or LEAVING_TIME while sliding
                        // out.
                        Long removeTime = (Long) childView.getTag(R.id.tag_second);
                        Long removeNum = (Long) childView.getTag(R.id.tag_four);

                        if (removeTime == null) {
                            removeTime = 0L;
                        }

                        // A lucky multiple that ends later extends the stay: an expiry at t+5000
                        // and a multiple ending at t+7000 keep the banner until t+7000. A null or
                        // non-positive tag_second keeps the banner whatever tag_four holds.
                        if (removeTime > 0 && removeNum != null && removeNum > removeTime) {
                            removeTime = removeNum;
                        }

                        if (removeTime > 0 && removeTime < System.currentTimeMillis()) {
                            // Marked before animating so that later polls, whose test needs a
                            // positive value, do not start a second slide, and so that
                            // mergeExistingGift stops merging into this banner.
                            childView.setTag(R.id.tag_second, LEAVING_TIME);
                            final ObjectAnimator oa = ObjectAnimator.ofFloat(childView, "translationX", 0, childView.getWidth());
                            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Removal happens once the slide reaches its end and only
                                    // while the view is still a child here; addGiftShowItem(null)
                                    // then moves the next pending gift into the freed slot.
                                    if (animation.getAnimatedFraction() >= 1.0f && childView.getParent() == GiftControlShowView.this) {
                                        removeView(childView);
                                        addGiftShowItem(null);
                                    }
                                }
                            });
                            oa.setDuration(500).start();
                        }
                    }
                }
                // Reposted in both paths, so an exception in one pass does not stop the poll.
                handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Cached pool whose threads block on a holder's semaphore while waiting their turn to show a
     * multiple; shut down in onDestory.
     */
    final ExecutorService luckyExec = Executors.newCachedThreadPool();

    private float measureViewWidth(View giftView) {
        float result = 0;
        try {
            // The measured width becomes the slide-in distance; if measuring throws, half the
            // screen width is used instead.
            giftView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            result = giftView.getMeasuredWidth();
        } catch (Exception e) {
            result = ScreenUtil.getScreenWidth(getContext()) / 2;
        }
        return result;
    }

    /**
     * Ten milliseconds per counted step: rising from 7 to 15 takes 80 ms.
     */
    private long calcDuration(int end, float start) {
        return (long) ((end - start) * 10);
    }

    // 与正在显示或等待中的相同礼物合并数量
    private boolean mergeExistingGift(GiftItem ns) {
        final int childCount = getChildCount();

        if (childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                final View childView = getChildAt(index);
                GiftItem nc = (GiftItem) childView.getTag(R.id.tag_first);
                // A banner matches on sender, receiver and item index, and it must not already be
                // sliding out.
                if (ns.fromUserId == nc.fromUserId && ns.toUserId == nc.toUserId && ns.itemIndex == nc.itemIndex
                        && !Long.valueOf(LEAVING_TIME).equals(childView.getTag(R.id.tag_second))) {
                    RiseNumberTextView tv = (RiseNumberTextView) childView.findViewById(R.id.gift_number);
                    if (tv.isRunning()) {
                        tv.cancel();
                    }
                    float startNum;
                    // The count resumes from the number currently shown, or from the stored total
                    // if the animation has produced none: a banner showing 7 on its way to 10 that
                    // gets 5 more then runs from 7 to 15.
                    if (tv.getAnimatedNum() == null) {
                        startNum = nc.sendNum;
                    } else {
                        startNum = Float.valueOf(tv.getAnimatedNum());
                    }
                    nc.sendNum += ns.sendNum;
                    tv.withNumber(nc.sendNum, startNum);
                    tv.setDuration(calcDuration(nc.sendNum, startNum));
                    tv.start();
                    childView.setTag(R.id.tag_first, nc);
                    // Clearing the expiry keeps the banner up until the new count finishes, when
                    // the end listener sets a fresh one.
                    childView.setTag(R.id.tag_second, null);
                    return true;
                }
            }
        }

        // When no visible banner matches, the gift is folded into a waiting entry instead, with no
        // animation.
        if (pendingItems.size() > 0) {
            for (GiftItem nc : pendingItems) {
                if (ns.fromUserId == nc.fromUserId && ns.toUserId == nc.toUserId && ns.itemIndex == nc.itemIndex) {
                    nc.sendNum += ns.sendNum;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passing null only promotes a pending gift, which is how a finished banner frees its slot.
     */
    public void addGiftShowItem(GiftItem ng) {
        if (ng != null) {
            if (!mergeExistingGift(ng)) {
                String userHeadURL = ng.fromUserPhoto;
                if (!TextUtils.isEmpty(userHeadURL) && !userHeadURL.startsWith("http")) {
                    userHeadURL = "http://" + userHeadURL;
                }
                ng.fromUserPhoto = userHeadURL;
                pendingItems.add(ng);
            }
        }

        // Promotes at most one pending gift per call; a new gift goes to the end of the queue, so
        // an older waiting gift is shown first.
        if (getChildCount() < 3 && pendingItems.size() > 0) {
            addGiftItemView(pendingItems.get(0));
            pendingItems.remove(0);
        }
    }

    private void addGiftItemView(GiftItem ng) {
        final View giftItemView = inflater.inflate(R.layout.liveshow_giftshowitem, null);
        giftItemView.setTag(R.id.tag_first, ng);
        final int fromUserId = ng.fromUserId;
        final int toUserId = ng.toUserId;
        final RiseNumberTextView itemGiftNum = (RiseNumberTextView) giftItemView.findViewById(R.id.gift_number);
        TextView fromUserTV = (TextView) giftItemView.findViewById(R.id.username);
        TextView toUserTV = (TextView) giftItemView.findViewById(R.id.tousername);
        ImageView imagGift = (ImageView) giftItemView.findViewById(R.id.giftimage);
        if (ng.itemValue >= 250000) {
            giftItemView.findViewById(R.id.gift_conRl).setBackgroundResource(R.drawable.gift_run_bg_expensive);
        }
        // Sender ID 0 or a hidden gift shows the anonymous name and no photo; an empty name on
        // either side also falls back to the anonymous name.
        if (fromUserId == 0 || ng.hidden) {
            ng.fromUserName = anonymousName;
            ng.fromUserPhoto = "";
        }
        if (toUserId == 0) {
            ng.toUserName = anonymousName;
        }

        if (TextUtils.isEmpty(ng.fromUserName)) {
            ng.fromUserName = anonymousName;
        }
        if (TextUtils.isEmpty(ng.toUserName)) {
            ng.toUserName = anonymousName;
        }
        fromUserTV.setText(ng.fromUserName);
        toUserTV.setText(ng.toUserName);
        ImageView imagFromUser = (CircularImage) giftItemView.findViewById(R.id.giftuser_imag);
        imageLoader.displayImage(ng.fromUserPhoto, imagFromUser, AppStatus.options);
        // The gift picture is looked up by itemIndex in AppStatus.phoneGiftURL.
        imageLoader.displayImage(AppStatus.phoneGiftURL.get(ng.itemIndex), imagGift, AppStatus.options);
        imagFromUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the sender's avatar posts a TargetEvent carrying the sender's ID on the
                // default EventBus.
                EventBus.getDefault().post(new TargetEvent(2, fromUserId));
            }
        });
        // Counts from 1 up to the gift's number over one second; the count starts only when the
        // slide-in ends.
        itemGiftNum.withNumber(ng.sendNum, 1);
        itemGiftNum.setDuration(1000);
        itemGiftNum.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                // The banner gets its expiry only once counting ends: five seconds from then, read
                // by the removeGiftItem poll.
                giftItemView.setTag(R.id.tag_second, System.currentTimeMillis() + 5000);
            }
        });

        // Slides in from the left by its own measured width to its resting place over 500 ms at
        // constant speed.
        ObjectAnimator ov = ObjectAnimator.ofFloat(giftItemView, "translationX", -measureViewWidth(giftItemView), 0);
        ov.setDuration(500).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // Inserted at index 0, so the newest banner sits first and older ones move down.
                addView(giftItemView, 0, itemLayoutParams);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemGiftNum.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ov.setInterpolator(new LinearInterpolator());
        ov.start();
        UserInformation.getInstance().getUserId();
    }

    /**
     * Cancels each banner's count animation, drops the pending gifts and removes every banner; the
     * expiry poll keeps running.
     */
    public void clear() {
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View childView = getChildAt(index);
            RiseNumberTextView tv = (RiseNumberTextView) childView.findViewById(R.id.gift_number);
            if (tv != null) {
                tv.cancel();
            }
        }
        pendingItems.clear();
        removeAllViews();
    }

    public void luckyMultiple(JSONObject json) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                View childView = getChildAt(index);
                GiftItem gift = (GiftItem) childView.getTag(R.id.tag_first);
                // Every visible banner whose sender, receiver and item index match the JSON fields
                // gets the multiple; missing fields read as 0 through optInt, and pending gifts
                // are not affected.
                if (json.optInt("nFromUseridx") == gift.fromUserId && json.optInt("nToUserIdx") == gift.toUserId && json.optInt("nItemindex") == gift.itemIndex) {
                    MultipleAnimHolder holder = null;
                    Object tag = childView.getTag(R.id.tag_three);
                    if (tag != null) {
                        holder = (MultipleAnimHolder) tag;
                    } else {
                        // One holder per banner, created on first use and kept in tag_three, so
                        // its single semaphore orders all multiples for that banner.
                        holder = new MultipleAnimHolder(childView);
                        childView.setTag(R.id.tag_three, holder);
                    }
                    holder.postMultiple(json);
                }
            }
        }
    }

    /**
     * Same matching as the JSON version, reading the fields from a LuckyBean.
     */
    public void luckyMultiple(LuckyBean bean) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                View childView = getChildAt(index);
                GiftItem gift = (GiftItem) childView.getTag(R.id.tag_first);
                if (bean.nFromUseridx == gift.fromUserId && bean.nToUserIdx == gift.toUserId && bean.nItemindex == gift.itemIndex) {
                    MultipleAnimHolder holder = null;
                    Object tag = childView.getTag(R.id.tag_three);
                    if (tag != null) {
                        holder = (MultipleAnimHolder) tag;
                    } else {
                        holder = new MultipleAnimHolder(childView);
                        childView.setTag(R.id.tag_three, holder);
                    }
                    holder.postMultiple(bean);
                }
            }
        }
    }

    /**
     * Stops the poll, empties the view and interrupts the pool threads; threads blocked in acquire
     * leave through the InterruptedException catch.
     */
    public void onDestory() {
        handler.removeCallbacks(removeGiftItem);
        clear();
        luckyExec.shutdownNow();
    }


    // 负责在礼物条目上依次显示幸运倍数，信号量保证同一时间只显示一个
    class MultipleAnimHolder {
        final View giftView;
        final ImageView multipleImage;
        final ImageView bg500Image;
        /**
         * One permit: a pool thread takes it before a show, and hideRunnable returns it seven
         * seconds later.
         */
        final Semaphore lock;

        public MultipleAnimHolder(View itemView) {
            giftView = itemView;
            multipleImage = (ImageView) giftView.findViewById(R.id.giftuser_imag_multiple);
            bg500Image = (ImageView) giftView.findViewById(R.id.giftuser_imag_500bg);
            lock = new Semaphore(1);
        }

        class JsonLockTask implements Runnable {
            final JSONObject object;

            public JsonLockTask(JSONObject jsonObject) {
                object = jsonObject;
            }

            @Override
            public void run() {
                try {
                    // Blocks this pool thread until the previous multiple is hidden, then hands
                    // the display to the handler's thread, where the views are changed.
                    lock.acquire();
                    handler.post(new JsonShowTask(object));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        class JsonShowTask implements Runnable {
            final JSONObject object;

            public JsonShowTask(JSONObject jsonObject) {
                object = jsonObject;
            }

            @Override
            public void run() {
                showMultiple(object);
            }
        }

        class BeanLockTask implements Runnable {
            final LuckyBean bean;

            public BeanLockTask(LuckyBean luckyBean) {
                bean = luckyBean;
            }

            @Override
            public void run() {
                try {
                    // Same hand-off as JsonLockTask, for a LuckyBean.
                    lock.acquire();
                    handler.post(new BeanShowTask(bean));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        class BeanShowTask implements Runnable {
            final LuckyBean bean;

            public BeanShowTask(LuckyBean luckyBean) {
                bean = luckyBean;
            }

            @Override
            public void run() {
                showMultiple(bean);
            }
        }

        public void postMultiple(JSONObject json) {
            // Returns at once; Semaphore(1) is not fair, so the order in which waiting requests
            // get the permit need not match posting order.
            luckyExec.execute(new JsonLockTask(json));
        }

        public void postMultiple(LuckyBean bean) {
            luckyExec.execute(new BeanLockTask(bean));
        }

        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                multipleImage.setVisibility(View.INVISIBLE);
                bg500Image.setVisibility(View.INVISIBLE);
                // The permit is released here rather than at show time, so the next multiple waits
                // the full seven seconds.
                lock.release();
            }
        };

        void showMultiple(JSONObject json) {
            // The highest odds win: nOdds500 shows the 500 badge with its background spinning
            // twice at 3 s per turn, then nOdds100, then nOdds50. If none is positive, the image
            // keeps whatever it last showed but is still made visible.
            if (json.optInt("nOdds500") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_500);
                bg500Image.setVisibility(View.VISIBLE);
                RotateAnimation rotateAni = new RotateAnimation(0.0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAni.setDuration(3 * 1000);
                rotateAni.setRepeatCount(1);
                bg500Image.startAnimation(rotateAni);
            } else if (json.optInt("nOdds100") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_100);
                bg500Image.setVisibility(View.INVISIBLE);
            } else if (json.optInt("nOdds50") > 0) {
                multipleImage.setImageResource(R.drawable.multiple_50);
                bg500Image.setVisibility(View.INVISIBLE);
            }

            multipleImage.setVisibility(View.VISIBLE);
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 7 * 1000;
            // Stored in tag_four so the poll keeps the banner up until the badge hides, when that
            // is later than the normal expiry.
            giftView.setTag(R.id.tag_four, endTime);
            if (handler != null) {
                handler.postDelayed(hideRunnable, 7 * 1000);
            }
        }


        void showMultiple(LuckyBean bean) {
            // Same choice as the JSON version, reading the odds from the bean's fields.
            if (bean.nOdds500 > 0) {
                multipleImage.setImageResource(R.drawable.multiple_500);
                bg500Image.setVisibility(View.VISIBLE);
                RotateAnimation rotateAni = new RotateAnimation(0.0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAni.setDuration(3 * 1000);
                rotateAni.setRepeatCount(1);
                bg500Image.startAnimation(rotateAni);
            } else if (bean.nOdds100 > 0) {
                multipleImage.setImageResource(R.drawable.multiple_100);
                bg500Image.setVisibility(View.INVISIBLE);
            } else if (bean.nOdds50 > 0) {
                multipleImage.setImageResource(R.drawable.multiple_50);
                bg500Image.setVisibility(View.INVISIBLE);
            }

            multipleImage.setVisibility(View.VISIBLE);
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 7 * 1000;
            giftView.setTag(R.id.tag_four, endTime);
            if (handler != null) {
                handler.postDelayed(hideRunnable, 7 * 1000);
            }
        }

    }
}
