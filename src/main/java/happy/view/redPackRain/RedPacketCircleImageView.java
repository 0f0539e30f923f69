/*
 * Draws the drawable as a circle or a rounded rectangle by painting with a BitmapShader built from
 * it, plus an optional stroked border drawn either over the image edge or around a shrunken image.
 * onMeasure fixes the circle diameter and radius, and onSizeChanged sizes the image and border
 * rectangles. onDraw rebuilds the shader scale from those values on every draw and then paints.
 * The setters change the border, radius or shape, then invalidate or relayout so the next draw
 * uses the new geometry. Shape type and corner radius survive instance state saving; border
 * settings do not.
 */
package happy.view.redPackRain;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zalveren.live.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Draws its image as a circle or a rounded rectangle, with an optional border.
 */

public class RedPacketCircleImageView extends PhotoView {
	public static final int TYPE_CIRCLE = 1;
	public static final int TYPE_ROUND = 2;

	/**
	 * Side of the square the view measures itself to in circle mode; it stays zero until onMeasure
	 * runs in that mode.
	 */
	private int diameter;
	private Paint bitmapPaint;
	private Matrix shaderMatrix;
	private BitmapShader bitmapShader;

	private int shapeType;
	private int cornerRadius;
	/**
	 * Radius of the centre line of the border circle's stroke, derived from the border square and
	 * the border width.
	 */
	private float circleRadius;
	private int borderColor = Color.BLACK;
	private int borderWidth = 0;
	/**
	 * When true the border is drawn over the image's outer edge; when false the image is shrunk
	 * and moved in by borderWidth so the border surrounds it.
	 */
	private boolean borderInside;
	/**
	 * Rectangle the image is filled into in round mode, set by onSizeChanged or
	 * setBorderWidthAndColor.
	 */
	private RectF imageRect;
	/**
	 * Rectangle the border is stroked on; in round mode it is inset by half the width so the
	 * stroke stays inside the view.
	 */
	private final RectF squareRect = new RectF();
	private final Paint borderPaint = new Paint();

	public RedPacketCircleImageView(Context context) {
		this(context, null);
	}

	public RedPacketCircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RedPacketCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Attributes are read by index within the styleable array; the corner radius defaults to
		// 10dp and the shape to circle.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPacketCircleImageView);
		cornerRadius = typedArray.getDimensionPixelSize(3, dp2px(10));
		shapeType = typedArray.getInt(4, TYPE_CIRCLE);
		borderWidth = typedArray.getDimensionPixelSize(2, 0);
		borderColor = typedArray.getColor(0, Color.BLACK);
		borderInside = typedArray.getBoolean(1, false);
		typedArray.recycle();
		shaderMatrix = new Matrix();
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
	}

	private void updateShader() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = drawableToBitmap(drawable);
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		float scale = 1.0f;
		if (shapeType == TYPE_CIRCLE) {
			int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Circle mode fits the shorter bitmap side to the diameter, minus both border widths
			// when the border sits outside. For example, a 360x400 bitmap in a 200px view with a
			// 10px outside border gives (200 - 20) / 360 = 0.5.
			scale = borderInside ? diameter * 1.0f / bitmapSize : (diameter - 2 * borderWidth * 1.0f) / bitmapSize;
		} else if (shapeType == TYPE_ROUND) {
			// Round mode scales by the larger ratio so the image covers the whole rectangle,
			// cropping overflow at the right or bottom; a 150x150 bitmap in a 300x200 view with no
			// border gives max(2.0, 1.33) = 2.0. A bitmap already matching the view keeps scale 1.
			if ((bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())) {
				int sy;
				int sx = borderInside ? getWidth() : getWidth() - 2 * borderWidth;
				sy = borderInside ? getHeight() : getHeight() - 2 * borderWidth;
				scale = Math.max(sx * 1.0f / bitmap.getWidth(), sy * 1.0f / bitmap.getHeight());
			}
		}
		// The shader works in canvas space, so the scaled image is anchored at the origin of
		// whatever translation onDraw has set.
		shaderMatrix.setScale(scale, scale);
		bitmapShader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(bitmapShader);
	}

	public int dp2px(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Rebuilt on each draw so a changed drawable or size is picked up without extra hooks.
		updateShader();
		if (shapeType == TYPE_ROUND) {
			if (borderWidth > 0) {
				if (borderInside) {
					canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, bitmapPaint);
					// The stroke is centred on squareRect, so reducing the radius by half the
					// width keeps the stroke's outer curve on cornerRadius.
					int borderRadius = cornerRadius - borderWidth / 2;
					canvas.drawRoundRect(squareRect, borderRadius, borderRadius, borderPaint);
				} else {
					// Outside border: the image rectangle, sized (w - 2b) x (h - 2b) at the
					// origin, is drawn after translating by b. Its radius is reduced by b so its
					// curve meets the border's inner edge.
					canvas.save();
					canvas.translate(borderWidth, borderWidth);
					int imageRadius = cornerRadius - borderWidth;
					canvas.drawRoundRect(imageRect, imageRadius, imageRadius, bitmapPaint);
					canvas.restore();
					int borderRadius = cornerRadius - borderWidth / 2;
					canvas.drawRoundRect(squareRect, borderRadius, borderRadius, borderPaint);
				}
			} else {
				canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, bitmapPaint);
			}
		} else {
			canvas.save();
			// Circle mode: cornerRadius holds diameter / 2 from onMeasure. With a 200px diameter
			// and a 10px outside border, the image circle has radius 90 centred at 90,90, which
			// the translate moves to 100,100.
			float x = borderWidth;
			float cx = diameter / 2;
			float cy = diameter / 2;
			float radius = cornerRadius;
			if (!borderInside && x > 0) {
				canvas.translate(x, x);
				radius -= x;
				cx -= x;
				cy -= x;
			}
			canvas.drawCircle(cx, cy, radius, bitmapPaint);
			canvas.restore();

			// The border is drawn untranslated around the padded square; with circleRadius 95 and
			// a 10px stroke it covers radii 90 to 100.
			if (x > 0) {
				canvas.drawCircle(squareRect.centerX(), squareRect.centerY(), circleRadius, borderPaint);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only circle mode forces a square; round mode keeps the size the superclass measured.
		if (shapeType == TYPE_CIRCLE) {
			diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
			// A zero diameter keeps the superclass dimensions and leaves cornerRadius unchanged.
			if (diameter == 0) {
				return;
			}
			cornerRadius = diameter / 2;
			setMeasuredDimension(diameter, diameter);
		}

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle produced by onSaveInstanceState is unpacked; any other state goes straight
		// to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
			this.shapeType = bundle.getInt("state_type");
			this.cornerRadius = bundle.getInt("state_border_radius");
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is wrapped under its own key so both can be restored together.
		bundle.putParcelable("state_instance", super.onSaveInstanceState());
		bundle.putInt("state_type", shapeType);
		bundle.putInt("state_border_radius", cornerRadius);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (shapeType == TYPE_ROUND) {
			imageRect = new RectF(0, 0, w, h);
			// Outside border: insetting by b and then offsetting by -b leaves a (w - 2b) x (h -
			// 2b) rectangle at 0,0, which onDraw translates into place.
			if (borderWidth > 0 && !borderInside) {
				imageRect.inset(borderWidth, borderWidth);
				imageRect.offset(-borderWidth, -borderWidth);
			}
			squareRect.set(0, 0, w, h);
			squareRect.inset(borderWidth / 2, borderWidth / 2);
		} else {
			// Circle mode strokes on the largest centred square inside the padding. Subtracting
			// the width from the side keeps the whole stroke within that square.
			squareRect.set(calculateSquareRect());
			circleRadius = Math.min((squareRect.height() - borderWidth) / 2.0f,
					(squareRect.width() - borderWidth) / 2.0f);
		}

	}

	/**
	 * Returns the largest square centred in the padded content area; for example, a 300x200 view
	 * with no padding gives 50,0 to 250,200.
	 */
	private RectF calculateSquareRect() {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int sideLength = Math.min(availableWidth, availableHeight);
		float left = getPaddingLeft() + (availableWidth - sideLength) / 2.0f;
		float top = getPaddingTop() + (availableHeight - sideLength) / 2.0f;
		return new RectF(left, top, left + sideLength, top + sideLength);
	}

	public void setBorderColor(int color) {
		setBorderWidthAndColor(borderWidth, color);
	}

	public void setBorderWidth(int width) {
		setBorderWidthAndColor(width, borderColor);
	}

	/**
	 * Geometry is rebuilt only when the width changes, following onSizeChanged at the current
	 * size; a colour change only updates the paint. Either change causes one redraw, and equal
	 * values do nothing.
	 */
	public void setBorderWidthAndColor(int width, int color) {
		if (borderWidth != width || borderColor != color) {
			if (borderWidth != width) {
				this.borderWidth = width;
				borderPaint.setStrokeWidth(borderWidth);
				RectF square = calculateSquareRect();
				circleRadius = Math.min((square.height() - borderWidth) / 2.0f,
						(square.width() - borderWidth) / 2.0f);
				imageRect = new RectF(0, 0, getWidth(), getHeight());
				if (borderWidth > 0 && !borderInside) {
					imageRect.inset(borderWidth, borderWidth);
					imageRect.offset(-borderWidth, -borderWidth);
				}
				squareRect.set(shapeType == TYPE_ROUND ? new RectF(0, 0, getWidth(), getHeight()) : calculateSquareRect());
				squareRect.inset(borderWidth / 2, borderWidth / 2);
			}
			if (borderColor != color) {
				this.borderColor = color;
				borderPaint.setColor(borderColor);
			}
			invalidate();
		}

	}

	/**
	 * Ignored in circle mode, where onMeasure derives the radius from the diameter; the argument
	 * is in dp and is converted to pixels.
	 */
	public void setRadius(int radius) {
		if (shapeType == TYPE_CIRCLE) {
			return;
		}
		radius = dp2px(radius);
		if (cornerRadius != radius) {
			this.cornerRadius = radius;
			invalidate();
		}
	}

	/**
	 * Unknown types fall back to circle. onSizeChanged is rerun at the current size to rebuild the
	 * rectangles for the new shape, and requestLayout lets onMeasure apply or drop the square
	 * constraint.
	 */
	public void setType(int type) {
		if (shapeType != type) {
			shapeType = type;
			if (shapeType != TYPE_ROUND && shapeType != TYPE_CIRCLE) {
				shapeType = TYPE_CIRCLE;
			}
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
			requestLayout();
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is rendered once into a new
	 * ARGB bitmap at its intrinsic size.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}
		int bitmapWidth = drawable.getIntrinsicWidth();
		int bitmapHeight = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		drawable.draw(canvas);
		return bitmap;
	}
}
