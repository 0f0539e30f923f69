package happy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import happy.util.PixValue;

/**
 * PK 比分条: the width is split between the left and right scores in proportion (half each while
 * both are 0), each part showing its score. The room's own anchor side is drawn red and the
 * opponent blue; setAnimProgress's flag says whether the left score is the room's anchor. The
 * split slides to a new value.
 */
public class PKProgressBar extends View {

    private static final int OWN_COLOR = 0xFFFF4A6E;
    private static final int OTHER_COLOR = 0xFF3F8CFF;
    private static final long ANIM_DURATION = 300;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private long leftScore;
    private long rightScore;
    private boolean leftIsOwn = true;
    /**
     * Share of the width taken by the left score, 0..1.
     */
    private float ratio = 0.5f;
    private ValueAnimator animator;

    public PKProgressBar(Context context) {
        this(context, null);
    }

    public PKProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(PixValue.dip.valueOf(11));
    }

    /**
     * @param left      the score drawn on the left
     * @param right     the score drawn on the right
     * @param leftIsOwn true when the left score belongs to this room's anchor
     */
    public void setAnimProgress(long left, long right, boolean leftIsOwn) {
        this.leftScore = left;
        this.rightScore = right;
        this.leftIsOwn = leftIsOwn;
        float target = left + right == 0 ? 0.5f : (float) left / (left + right);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(ratio, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> {
            ratio = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float split = width * ratio;

        barPaint.setColor(leftIsOwn ? OWN_COLOR : OTHER_COLOR);
        rect.set(0, 0, split, height);
        canvas.drawRect(rect, barPaint);
        barPaint.setColor(leftIsOwn ? OTHER_COLOR : OWN_COLOR);
        rect.set(split, 0, width, height);
        canvas.drawRect(rect, barPaint);

        float baseline = (height - textPaint.descent() - textPaint.ascent()) / 2;
        int padding = PixValue.dip.valueOf(6);
        String leftText = String.valueOf(leftScore);
        String rightText = String.valueOf(rightScore);
        canvas.drawText(leftText, padding, baseline, textPaint);
        canvas.drawText(rightText, width - padding - textPaint.measureText(rightText), baseline, textPaint);
    }
}
