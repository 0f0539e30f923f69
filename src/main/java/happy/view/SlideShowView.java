/*
 * Builds itself in code: a ViewPager fills the frame, and a horizontal dot row is pinned
 * bottom-centre over it. Construction and reset both fetch the banner list through HttpHelper. A
 * reply whose code is 1 replaces the banners, rebuilds every page, recreates the dots, restarts
 * auto-sliding and tells the banner listener whether any banner exists. A main-looper Handler runs
 * slideTask, which turns one page and reposts itself. Attaching starts it and detaching stops it.
 * setRadius can clip the whole view to a rounded outline.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.surface.view.BannerListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import happy.application.AppStatus;
import happy.ui.WebViewBannerActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;
import happy.util.PixValue;

/**
 * 首页轮播图。
 * Loads the home banner slot of the operating-position list when created (and again on reset),
 * shows the pictures in a ViewPager with a row of dots, turns the page every few seconds while
 * attached, and opens a tapped banner's link in WebViewBannerActivity.
 */
public class SlideShowView extends FrameLayout {

    private static final String TAG = "SlideShowView";
    /**
     * Operating position of the banner at the top of the home list.
     */
    private static final int HOME_BANNER_POSITION = 1;
    /**
     * Milliseconds between automatic page turns; it is also the first delay after each restart.
     */
    private static final long SLIDE_INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    /**
     * One JSON object per banner: Opimageurl (picture), Oplink (page to open), Optitle.
     */
    private final List<JSONObject> banners = new ArrayList<JSONObject>();
    /**
     * Bound to the main looper, so slideTask changes the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;
    private int radius;

    /**
     * Wraps from the last page to 0 by modulo; with 3 banners, page 2 goes to (2 + 1) % 3 = 0. It
     * reposts itself on every run whatever the banner count, so only restartSliding and
     * onDetachedFromWindow end the loop.
     */
    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % banners.size(), true);
            }
            handler.postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        // Keeps the highlighted dot in step with the page, whether the user or slideTask turned
        // it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // PixValue converts the 6dp margin to pixels.
        dotParams.bottomMargin = PixValue.dip.valueOf(6);
        addView(dotLayout, dotParams);
        // Loading starts in the constructor, so the reply may arrive before or after
        // onAttachedToWindow. restartSliding checks attachment, so either order starts sliding
        // once.
        loadBanners();
    }

    /**
     * 圆角（dp），0 为直角
     */
    public void setRadius(int radius) {
        // The field holds pixels, and getOutline reads it on each call using the view's current
        // size, so the rounded rect follows later size changes.
        this.radius = PixValue.dip.valueOf(radius);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), SlideShowView.this.radius);
            }
        });
        // Only a positive radius turns clipping on; 0 leaves square corners.
        setClipToOutline(this.radius > 0);
        // Makes the outline provider run again with the new radius.
        invalidateOutline();
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * 重新加载轮播图
     */
    public void reset() {
        // Calling this while a request is still pending sends another one; whichever reply arrives
        // last decides the banners.
        loadBanners();
    }

    private void loadBanners() {
        HttpHelper.httpGet(ApiUrls.getOperatingPositionUrl(HOME_BANNER_POSITION), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(TAG, "banners: " + response);
                // Replies whose code is not 1 are ignored and leave the current banners and the
                // listener untouched; optInt reads a missing code as 0.
                if (response.optInt("code") != 1) {
                    return;
                }
                // Entries that are not objects are skipped, and a missing data array gives an
                // empty list, which still clears the banners.
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            list.add(object);
                        }
                    }
                }
                showBanners(list);
            }
        });
    }

    private void showBanners(List<JSONObject> list) {
        // The list is replaced in place because the adapter reads the same banners list for its
        // count and pages.
        banners.clear();
        banners.addAll(list);
        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
        // re-create every page for the new list.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        dotLayout.removeAllViews();
        // With zero or one banner the dot row stays empty, and slideTask is not posted.
        if (banners.size() > 1) {
            int size = PixValue.dip.valueOf(6);
            for (int i = 0; i < banners.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                dot.setBackground(shape);
                // Each dot is 6dp square with a 3dp margin on each side; for example, 3 banners
                // give a row 3 × 12dp = 36dp wide.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = params.rightMargin = size / 2;
                dotLayout.addView(dot, params);
            }
            // Called directly because setCurrentItem(0, false) fires no page-selected event when
            // the pager is already on page 0.
            selectDot(0);
        }
        restartSliding();
        if (bannerListener != null) {
            // The listener receives true when at least one banner arrived and false for an empty
            // list.
            bannerListener.onListener(!banners.isEmpty());
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) dotLayout.getChildAt(i).getBackground();
            // Each dot has its own GradientDrawable, so setColor recolours only that dot: white
            // for the selected one, the other colour for the rest.
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
        }
    }

    private void restartSliding() {
        // Removing first means repeated calls never leave two copies of slideTask posted, which
        // would turn pages twice as often.
        handler.removeCallbacks(slideTask);
        if (isAttachedToWindow() && banners.size() > 1) {
            handler.postDelayed(slideTask, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartSliding();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so no page turn fires on a detached view.
        handler.removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever a new list arrives.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            JSONObject info = banners.get(position);
            // optString gives "" for a missing key, which the click handler treats as no link.
            final String link = info.optString("Oplink");
            final String title = info.optString("Optitle");
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image loads asynchronously into the page view with the app-wide display options.
            ImageLoader.getInstance().displayImage(info.optString("Opimageurl"), imageView, AppStatus.options);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banners without a link ignore taps.
                    if (link.length() == 0) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), WebViewBannerActivity.class);
                    intent.putExtra("weburl", link);
                    intent.putExtra("webtitle", title);
                    getContext().startActivity(intent);
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page object is the ImageView itself, which is why isViewFromObject compares
            // identity and destroyItem removes the object as a view.
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
