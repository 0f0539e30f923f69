/*
 * Gives points on a quadratic Bezier curve for a PointF animation, with the animator's start and
 * end values as the end points and the constructor's point as the control point.
 */
package happy.view.effect;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * @Classname BezierEvaluator
 */
public class BezierEvaluator implements TypeEvaluator<PointF>
{
	private PointF pointF1;

	public BezierEvaluator(PointF pointF1)
	{
		this.pointF1 = pointF1;
	}

	@Override
	public PointF evaluate(float t, PointF pointF0, PointF pointF2)
	{
		float oneMinusT = 1 - t;
		PointF point = new PointF();

		// The weights (1-t)², 2(1-t)t and t² sum to 1; at t = 0.5 they are 0.25, 0.5 and 0.25, so
		// the control point pulls hardest mid-way.
		point.x = oneMinusT * oneMinusT * pointF0.x + 2 * oneMinusT * t * this.pointF1.x + t * t * pointF2.x;
		point.y = oneMinusT * oneMinusT * pointF0.y + 2 * oneMinusT * t * this.pointF1.y + t * t * pointF2.y;
		return point;
	}
}
