/*
 * Evaluates a cubic Bézier curve for point animations. The animator supplies the start and end
 * points, the constructor supplies the two control points, and each step blends the four points
 * with Bernstein weights.
 */
package happy.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF A;
    private PointF B;

    public BezierEvaluator(PointF a, PointF b) {
        A = a;
        B = b;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {

        // At t 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125, and they always sum to 1.
        float normalizedTime = 1 - t;
        PointF point = new PointF();

        float a1,a2,a3,a4;

        a1 = normalizedTime * normalizedTime * normalizedTime;
        a2 = 3 * normalizedTime * normalizedTime * t;
        a3 = 3 * normalizedTime * t * t;
        a4 = t * t * t;

        point.x = a1 * startValue.x + a2 * A.x + a3 * B.x + a4 * endValue.x;
        point.y = a1 * startValue.y + a2 * A.y + a3 * B.y + a4 * endValue.y;

        return point;
    }
}
