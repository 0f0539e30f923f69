/*
 * Builds styled Android text: drawableToSpan wraps one drawable as a one-character image span, and
 * SpanBuilder chains styled segments. Setters on SpanBuilder only record a pending style. The next
 * append or build calls applySpans, which appends the current segment, attaches each pending style
 * to exactly that range and resets it. So
 * newBuilder("A").setForegroundColor(red).append("B").build() colors only "A", and styles set
 * after append("B") apply to "B".
 */
package happy.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import happy.application.AppStatus;

public class TextSpanUtil {

    /**
     * drawable 转化
     */
    public static SpannableString drawableToSpan(Drawable drawable, int width, int height) {
        // A null drawable becomes empty text, so the result can still be appended.
        if (drawable == null) {
            return new SpannableString("");
        }
        // The single character "1" is a placeholder that the ImageSpan over index 0 to 1 replaces
        // on screen; width and height go through PixValue.dip.valueOf before setBounds.
        SpannableString string = new SpannableString("1");
        drawable.setBounds(0, 0, PixValue.dip.valueOf(width), PixValue.dip.valueOf(height));
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
        string.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;

    }

    /**
     * 创建文本样式构建器
     */
    public static SpanBuilder newBuilder(@NonNull CharSequence text) {
        return new SpanBuilder(text);
    }

    /**
     * Holds one SpannableStringBuilder that grows with every flush; build returns that builder
     * itself, not a copy.
     */
    public static class SpanBuilder {
        private SpannableStringBuilder builder;
        /**
         * The segment waiting to be appended; the pending fields below style it.
         */
        private CharSequence text;
        /**
         * Reset to SPAN_EXCLUSIVE_EXCLUSIVE after each flush, so text later inserted at a span's
         * edges does not take on its style.
         */
        private int spanFlags;
        /**
         * Sentinel in the three color fields meaning no color is pending; a color equal to this
         * value is therefore never applied.
         */
        private int unsetColor = 301989888;
        private @ColorInt
        int foregroundColor;
        private @ColorInt
        int backgroundColor;
        /**
         * relativeSize and scaleX use -1.0F, and absoluteSize uses -1, as their unset marker.
         */
        private float relativeSize;
        private int absoluteSize;
        private @ColorInt
        int quoteColor;
        /**
         * Each has flag marks a style as pending for the current segment and is cleared once that
         * style is applied.
         */
        private boolean hasLeadingMargin;
        private int leadingFirst;
        private int leadingRest;
        private boolean hasBullet;
        private int bulletColor;
        private int bulletGapWidth;
        private String typeface;
        private float scaleX;
        private boolean hasStrike;
        private boolean hasBold;
        private boolean hasUnderline;
        private boolean hasSuperscript;
        private boolean hasSubscript;
        private boolean hasItalic;
        private boolean hasBoldItalic;
        private Layout.Alignment alignment;
        private boolean hasImage;     //内部图片
        /**
         * Four possible image sources; at most one is applied per segment, in the order image,
         * drawable, uri, resId.
         */
        private Bitmap image;
        private boolean hasResId;
        private @DrawableRes
        int resId;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasUri;
        private Uri uri;
        private ClickableSpan clickSpan;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        private  String url;
        /**
         * Starts every optional style as unset, so a flush applies only what setters recorded.
         */
        private SpanBuilder(@NonNull CharSequence text) {
            this.text = text;
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = this.unsetColor;
            this.backgroundColor = unsetColor;
            this.quoteColor = unsetColor;
            this.scaleX = relativeSize = -1.0F;
            absoluteSize = -1;
            this.builder = new SpannableStringBuilder();
        }

        /**
         * Applies to the segment currently held, not to text appended later.
         */
        public SpanBuilder setForegroundColor(@ColorInt int color) {
            this.foregroundColor = color;
            return this;
        }

        public SpanBuilder setUnderline() {
            this.hasUnderline = true;
            return this;
        }
        /**
         * The ClickableSpan is attached to the current segment and then dropped, so another
         * segment needs another setClickSpan call.
         */
        public SpanBuilder setClickSpan( @NonNull ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }
        /**
         * Flushes the current segment with its pending styles, then makes text the new current
         * segment, which any later setters style.
         */
        public SpanBuilder append( @NonNull CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }
        /**
         * Call it last and once: every flush appends the current text, so a second build would
         * repeat the last segment.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return this.builder;
        }

        private void applySpans() {
            // start and end bound only the text appended in this flush, so every span covers just
            // this segment.
            int start = this.builder.length();
            this.builder.append(this.text);
            int end = this.builder.length();
            if (this.foregroundColor != this.unsetColor) {
                this.builder.setSpan(new ForegroundColorSpan(this.foregroundColor), start, end, this.spanFlags);
                this.foregroundColor = this.unsetColor;
            }

            if (this.backgroundColor != this.unsetColor) {
                this.builder.setSpan(new BackgroundColorSpan(this.backgroundColor), start, end, this.spanFlags);
                this.backgroundColor = this.unsetColor;
            }

            if (this.hasLeadingMargin) {
                this.builder.setSpan(new LeadingMarginSpan.Standard(this.leadingFirst, this.leadingRest), start, end, this.spanFlags);
                this.hasLeadingMargin = false;
            }

            if (this.quoteColor != this.unsetColor) {
                this.builder.setSpan(new QuoteSpan(this.quoteColor), start, end, 0);
                this.quoteColor = this.unsetColor;
            }

            if (this.hasBullet) {
                this.builder.setSpan(new BulletSpan(this.bulletGapWidth, this.bulletColor), start, end, 0);
                this.hasBullet = false;
            }

            if (this.relativeSize != -1.0F) {
                this.builder.setSpan(new RelativeSizeSpan(this.relativeSize), start, end, this.spanFlags);
                this.relativeSize = -1.0F;
            }

            if (this.absoluteSize != -1) {
                // true makes the size a dip value rather than pixels.
                this.builder.setSpan(new AbsoluteSizeSpan(this.absoluteSize, true), start, end, this.spanFlags);
                this.absoluteSize = -1;
            }

            if (this.scaleX != -1.0F) {
                this.builder.setSpan(new ScaleXSpan(this.scaleX), start, end, this.spanFlags);
                this.scaleX = -1.0F;
            }

            if (this.hasStrike) {
                this.builder.setSpan(new StrikethroughSpan(), start, end, this.spanFlags);
                this.hasStrike = false;
            }

            if (this.hasUnderline) {
                this.builder.setSpan(new UnderlineSpan(), start, end, this.spanFlags);
                this.hasUnderline = false;
            }

            if (this.hasSuperscript) {
                this.builder.setSpan(new SuperscriptSpan(), start, end, this.spanFlags);
                this.hasSuperscript = false;
            }

            if (this.hasSubscript) {
                this.builder.setSpan(new SubscriptSpan(), start, end, this.spanFlags);
                this.hasSubscript = false;
            }

            if (this.hasBold) {
                this.builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, this.spanFlags);
                this.hasBold = false;
            }

            if (this.hasItalic) {
                this.builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, this.spanFlags);
                this.hasItalic = false;
            }

            if (this.hasBoldItalic) {
                this.builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, this.spanFlags);
                this.hasBoldItalic = false;
            }

            if (this.typeface != null) {
                this.builder.setSpan(new TypefaceSpan(this.typeface), start, end, this.spanFlags);
                this.typeface = null;
            }

            if (this.alignment != null) {
                this.builder.setSpan(new AlignmentSpan.Standard(this.alignment), start, end, this.spanFlags);
                this.alignment = null;
            }

            // Only one branch runs, so if two image sources were set, the lower-priority ones stay
            // pending and land on the next segment.
            if (hasImage || hasDrawable || hasUri || hasResId) {
                if (hasImage) {
                    this.builder.setSpan(new ImageSpan(AppStatus.mContext, this.image), start, end, this.spanFlags);
                    this.image = null;
                    hasImage = false;
                } else if (hasDrawable) {
                    this.builder.setSpan(new ImageSpan(this.drawable), start, end, this.spanFlags);
                    this.drawable = null;
                    hasDrawable = false;
                } else if (this.hasUri) {
                    this.builder.setSpan(new ImageSpan(AppStatus.mContext, this.uri), start, end, this.spanFlags);
                    this.uri = null;
                    this.hasUri = false;
                } else {
                    this.builder.setSpan(new ImageSpan(AppStatus.mContext, this.resId), start, end, this.spanFlags);
                    this.resId = 0;
                    this.hasResId = false;
                }
            }

            if (this.clickSpan!=null){
                this.builder.setSpan(this.clickSpan, start, end, this.spanFlags);
                this.clickSpan = null;
            }

            if (this.url!=null){
                this.builder.setSpan(new URLSpan(this.url), start, end, this.spanFlags);
                this.url = null;
            }

            if (hasBlur){
                this.builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(this.blurRadius,this.blurStyle)), start, end, this.spanFlags);
                this.hasBlur = false;
            }
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }

}
