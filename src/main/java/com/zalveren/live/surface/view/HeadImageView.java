/*
 * Builds an avatar widget from the headimage layout, made of a circular head image, a hat slot and
 * a sale badge. loadHead, also reached through setUserInfo, loads the picture at a chosen size and
 * sizes the hat slot from the head width. It shows a hat or identification bitmap when the cache
 * has one, then calls updateSale. Badge sizing depends on headWidth, which onMeasure fills in once
 * from the first child. A sale set before that measure is held in saleValue and replayed then.
 * hasBadge, set by loadHead, decides whether the sale goes into the hat slot or into the separate
 * sale view.
 */
package com.zalveren.live.surface.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.live.R;
import com.zalveren.live.image.ImageLoader;
import com.zalveren.live.surface.common.BitmapCache;
import happy.util.PixValue;
import happy.view.CircularImage;
import com.zalveren.live.surface.dao.RoomUserSimpleInfo;

public class HeadImageView extends RelativeLayout {
    /**
     * Width tiers in pixels, computed once when the class loads: 70 dip and above is large, and 50
     * dip and above is medium.
     */
    private static final int LARGE_SIZE = PixValue.dip.valueOf(70);
    private static final int MEDIUM_SIZE = PixValue.dip.valueOf(50);
    private String tag = "HeadImageView";
    private CircularImage headView;
    private ImageView hatView;
    private ImageView saleView;
    /**
     * Holds a sale that arrived before the first measurement; onMeasure replays it once.
     */
    private int saleValue;
    /**
     * Stays 0 until onMeasure measures the first child. updateSale and the hat sizing in loadHead
     * both read it.
     */
    private int headWidth;
    private boolean hasBadge = false;

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below find them inside this view.
        View.inflate(context, R.layout.headimage, this);
        headView = (CircularImage) findViewById(R.id.head);
        hatView = (ImageView) findViewById(R.id.hat);
        saleView = (ImageView) findViewById(R.id.sale);
    }

    private void updateSale(int sale) {
        // Zero or a negative sale hides the sale view and leaves the hat slot as it is.
        if (sale <= 0) {
            saleView.setVisibility(GONE);
        } else {
            // 头像尚未测量,等onMeasure后再设置
            if (headWidth <= 0) {
                // Kept so onMeasure can reapply it; returning here leaves both badge views
                // unchanged.
                saleValue = sale;
                return;
            }
            // Without a hat or identification badge, the hat slot itself shows the sale bitmap for
            // sale + 1 and the sale view stays hidden. With a badge, the code goes on to size and
            // show the separate sale view.
            if(!hasBadge){
                hatView.setVisibility(VISIBLE);
                saleView.setVisibility(GONE);
                hatView.setImageBitmap(BitmapCache.getInstance().getSaleBitmap(sale + 1));
                return;
            }
            int saleWidth;
            // Example: a 60 dip head falls in the medium tier. The badge is then 20 dip wide and
            // 10 dip tall, and this view grows to 60 + 10 = 70 dip.
            if (headWidth >= LARGE_SIZE) {
                saleWidth = PixValue.dip.valueOf(25);
            } else if (headWidth >= MEDIUM_SIZE) {
                saleWidth = PixValue.dip.valueOf(20);
            } else {
                saleWidth = PixValue.dip.valueOf(15);
            }
            // The cast requires RelativeLayout.LayoutParams on this view, as a RelativeLayout
            // parent supplies. The width grows by half the badge width.
            RelativeLayout.LayoutParams lpParent = (RelativeLayout.LayoutParams) this.getLayoutParams();
            lpParent.width = headWidth + saleWidth / 2;
            this.setLayoutParams(lpParent);

            RelativeLayout.LayoutParams lpHead = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            // The head keeps its measured width as a square and is pinned to the start edge.
            lpHead.width = lpHead.height = headWidth;
            lpHead.addRule(ALIGN_PARENT_START);
            headView.setLayoutParams(lpHead);

            RelativeLayout.LayoutParams lpSale = (RelativeLayout.LayoutParams) saleView.getLayoutParams();
            lpSale.width = saleWidth;
            lpSale.height = saleWidth / 2;
            saleView.setLayoutParams(lpSale);
            saleView.setVisibility(VISIBLE);
            if(hasBadge){
                saleView.setImageBitmap(BitmapCache.getInstance().getSaleBitmap(sale));
            }else{
                saleView.setImageBitmap(BitmapCache.getInstance().getSaleBitmap(sale + 1));
            }
        }
    }

    /**
     * Shows the seat placeholder and hides both badge views.
     */
    public final void resetHead(int sale) {
        headView.setImageResource(R.drawable.seat);
        hatView.setVisibility(GONE);
        saleView.setVisibility(GONE);
    }

    /**
     * Only swaps the head picture, at medium size. A null userInfo changes nothing, and the badges
     * are never touched.
     */
    public final void loadUserHead(RoomUserSimpleInfo userInfo, int sale) {
        if (userInfo != null) {
            String headurl = userInfo.headurl;
            if (!TextUtils.isEmpty(headurl)) {
                ImageLoader.displayMedium(headurl, headView, true);
            } else {
                headView.setImageResource(R.drawable.defaulthead);
            }
        }
    }

    public final void loadHead(String headUrl, int hatId, int identification, int sale, int size) {
        if (!TextUtils.isEmpty(headUrl)) {
            // size picks the image variant: 200 gives medium, 640 gives large, and 100 or any
            // other value gives small. An empty URL shows the default head.
            if (size == 200) {
                ImageLoader.displayMedium(headUrl, headView, true);
            } else if (size == 100) {
                ImageLoader.displaySmall(headUrl, headView, true);
            } else if (size == 640) {
                ImageLoader.displayLarge(headUrl, headView, true);
            } else {
                ImageLoader.displaySmall(headUrl, headView, true);
            }
        } else {
            headView.setImageResource(R.drawable.defaulthead);
        }

        RelativeLayout.LayoutParams hatLp = (RelativeLayout.LayoutParams) hatView.getLayoutParams();
        // Before the first measure, headWidth is 0, so the hat slot gets the smallest tier of 15
        // dip.
        if (headWidth >= LARGE_SIZE) {
            hatLp.width = hatLp.height = PixValue.dip.valueOf(25);
        } else if (headWidth >= MEDIUM_SIZE) {
            hatLp.width = hatLp.height = PixValue.dip.valueOf(20);
        } else {
            hatLp.width = hatLp.height = PixValue.dip.valueOf(15);
        }
        hatView.setLayoutParams(hatLp);
        
        // A hat takes precedence over identification. If the cache has no bitmap for the given id,
        // hasBadge and the hat view keep their earlier state. With neither id set, the hat slot is
        // hidden.
        if (hatId > 0) {
            if (BitmapCache.getInstance().getHatBitmap(hatId) != null) {
                hasBadge = true;
                hatView.setVisibility(VISIBLE);
                hatView.setImageBitmap(BitmapCache.getInstance().getHatBitmap(hatId));
            }
        } else if (identification > 0) {
            if (BitmapCache.getInstance().getIdentificationBitmap(identification) != null) {
                hasBadge = true;
                hatView.setVisibility(VISIBLE);
                hatView.setImageBitmap(BitmapCache.getInstance().getIdentificationBitmap(identification));
            }
        } else {
            hasBadge = false;
            hatView.setVisibility(GONE);
        }
        
        // This runs after hasBadge is settled, because updateSale branches on it.
        updateSale(sale);
    }

    public final void setUserInfo(RoomUserSimpleInfo userInfo, int size) {
        if (userInfo != null) {
            String headUrl = userInfo.headurl;
            int hatId = userInfo.hat;
            int identification = userInfo.identification;
            int sale = userInfo.sale;
            loadHead(headUrl, hatId, identification, sale, size);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headWidth <= 0) {
            // Treats the first child as the view whose width sets the badge tiers. It is measured
            // only while headWidth is still 0.
            View child = (View) getChildAt(0);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            headWidth = child.getMeasuredWidth();
            if (saleValue > 0){
                updateSale(saleValue);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
