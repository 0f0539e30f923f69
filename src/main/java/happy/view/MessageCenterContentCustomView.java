/*
 * Renders one message's content, a JSON array of pieces, as child views in a ConstraintLayout.
 * addChildView clears the old children and builds a MessageContentBean for each object: type 1
 * becomes a TextView and any other type an ImageView. layoutChildView chains each new child to the
 * previous one, either beside it or below it on a new line, and gives type 2 images either the
 * full width or their own size. Text that has a link opens the screen chosen by gotoTartget. Long
 * presses on text and taps on images go to the listener set by
 * setRecyclerViewItemLongClickListener.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import recycler.listener.ContentClickListener;

import happy.application.AppStatus;
import happy.entity.MessageInfo;
import happy.ui.NewReChargeDetailActivity;
import happy.ui.WebViewActivity;
import happy.ui.WebViewBannerActivity;
import happy.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterContentCustomView extends ConstraintLayout {

    /**
     * Read when a press happens; while null, those presses reach no listener.
     */
    ContentClickListener mRecyclerViewItemClickListener;

    public MessageCenterContentCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageCenterContentCustomView(Context context) {
        super(context);
    }

    public MessageCenterContentCustomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    public void addChildView(String str) {
        // Needs layout params to exist already, as for a view inflated from XML; the height is
        // reset to wrap content so it follows the new children on every call.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Clearing first lets a recycled row be rebound, and it makes the first new piece anchor
        // to the parent because layoutChildView checks getChildCount.
        removeAllViews();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for elements that are not objects, and those elements
                // are skipped.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    MessageInfo.MessageContentBean messageContentBean = new MessageInfo.MessageContentBean(jsonObject);
                    if (messageContentBean.getType() == 1) {
                        createTextView(messageContentBean);
                    } else {
                        createImageView(messageContentBean);
                    }
                }
            }
        } catch (JSONException e) {
            // Views added before the exception stay in place.
            e.printStackTrace();
        }
    }

    public void createImageView(final MessageInfo.MessageContentBean messageContentBean) {
        // Empty content adds no view, so the next piece chains to the piece before this one.
        if (TextUtils.isEmpty(messageContentBean.getContent())) return;
        ImageView imageView = new ImageView(getContext());
        // A generated id is needed because later siblings constrain to this view through getId.
        imageView.setId(generateViewId());
        imageView.setAdjustViewBounds(true);
        ImageLoader.getInstance().displayImage(messageContentBean.getContent(),imageView, AppStatus.options);
        if (!TextUtils.isEmpty(messageContentBean.getContent())) {
            imageView.setOnClickListener(v -> {
                if (mRecyclerViewItemClickListener != null) {
                    mRecyclerViewItemClickListener.onContentImageClick(messageContentBean, imageView);
                }
            });
        }
        layoutChildView(imageView,messageContentBean);
    }


    public void createTextView(MessageInfo.MessageContentBean messageContentBean) {
        TextView textView = new TextView(getContext());
        textView.setId(generateViewId());
        if (!TextUtils.isEmpty(messageContentBean.getColor())) {
            textView.setTextColor(Color.parseColor(messageContentBean.getColor()));
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
        }
        if (!TextUtils.isEmpty(messageContentBean.getContent())) {
            textView.setText(messageContentBean.getContent());
        }

        if (!TextUtils.isEmpty(messageContentBean.getContent()) && messageContentBean.getContent().equals("http://")) {
            textView.setTextColor(Color.parseColor("#00ccff"));
        }

        // A tap opens a target only when the piece has a link.
        if (!TextUtils.isEmpty(messageContentBean.getLinkUrl())) {
            textView.setOnClickListener(v -> {
                gotoTartget(messageContentBean);
            });
        }

        textView.setOnLongClickListener(v -> {
            if (mRecyclerViewItemClickListener != null) {
                mRecyclerViewItemClickListener.onContentLongClick(messageContentBean, textView);
            }
            // Returning true consumes the long press, so no click follows on release.
            return true;
        });
        layoutChildView(textView,messageContentBean);
    }

    private void layoutChildView(View view, MessageInfo.MessageContentBean messageContentBean) {
        ConstraintLayout.LayoutParams layoutParams
                = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Counted before addView, so the child at size - 1 is the previously added piece.
        int size = getChildCount();
        //添加第一个view，约束到父布局
        if (size == 0) {
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.leftMargin = dpToPx(14f);
        } else {
            View lastView = getChildAt(size - 1);
            //根据是否换行，相对上一个view约束
            if (!messageContentBean.isNewLine()) {
                // Same line: the piece starts right of the previous piece, with its top aligned to
                // that piece's top.
                layoutParams.leftToRight = lastView.getId();
                layoutParams.topToTop = lastView.getId();
                layoutParams.leftMargin = dpToPx(14f);
            } else {
                // New line: the piece goes below the previous piece and returns to the parent's
                // left edge.
                layoutParams.topToBottom = lastView.getId();
                layoutParams.leftToLeft = LayoutParams.PARENT_ID;
                layoutParams.leftMargin = dpToPx(14f);
            }
        }
        // Only type 2 is pinned to the parent's right edge; any other image keeps the width-0
        // params set above.
        if (messageContentBean.getType() == 2) {
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.rightMargin = dpToPx(14f);
            // The given width, in dp, is used only when it is positive and, converted to pixels,
            // below the measured width minus both margins. Before the first measure
            // getMeasuredWidth() is 0, so images fill the width.
            if (DeviceInfo.dpToPx((float) messageContentBean.getWidth()) < (getMeasuredWidth() - (dpToPx(14f)) * 2) &&
                    messageContentBean.getWidth() > 0) {
                // With width 100 and height 50 at density 3 and a measured width of 1080 px, 300
                // px is below 1080 - 84 = 996, so the image is 300 by 150 px.
                layoutParams.width = DeviceInfo.dpToPx((float) messageContentBean.getWidth());
                layoutParams.height = DeviceInfo.dpToPx((float) messageContentBean.getHeight());
            } else {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }
        }
        addView(view, layoutParams);
    }

    /**
     * A link containing "http", https included, or exactly "Update" opens WebViewActivity with the
     * link and an empty title; "Recharge", "BindID" and "BindPhone" open their own screens, and
     * any other value does nothing.
     */
    public void gotoTartget(MessageInfo.MessageContentBean message) {
        String linkUrl = message.getLinkUrl();
        if (linkUrl.contains("http") || linkUrl.equals("Update")) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("weburl", linkUrl);
            intent.putExtra("webtitle", "");
            getContext().startActivity(intent);
        } else {
            if (linkUrl.equals("Recharge")) {
                Intent intent = new Intent(getContext(), NewReChargeDetailActivity.class);
                getContext().startActivity(intent);
            } else if (linkUrl.equals("BindID")) {
                WebViewBannerActivity.goWebVerify(getContext(), true);
            } else if (linkUrl.equals("BindPhone")) {
                WebViewBannerActivity.goWebBindPhoneVerify(getContext());
            }
        }
    }

    public void setRecyclerViewItemLongClickListener(ContentClickListener l) {
        this.mRecyclerViewItemClickListener = l;
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 14 dp at density 2.625 is 36.75, which gives 37.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }
}
