/*
 * Cubic Bezier evaluator for a PointF animation: the animator supplies the start point, the end
 * point and the fraction, while the two control points stay fixed from construction.
 */
package com.zalveren.live.surface.favor;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {  
    private PointF pointF1;  
    private PointF pointF2;  
  
    public BezierEvaluator(PointF point1, PointF point2) {  
        super();  
        this.pointF1 = point1;  
        this.pointF2 = point2;  
    }  
      
    /*公式：B(t)=P0*(1-t)^3+3*P1*t*(1-t)^2+3*P2*t^2*(1-t)+P3*t^3 (0 ≤ t ≤ 1)
     * p0、p1、p2、p3分别为起点、第1个控制点、第2个控制点、终点 
     */  
    @Override  
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
    	
    	PointF point = null;
        float timeLeft = 1.0f - time;  
        point = new PointF();  
          
        PointF point0 = startValue ;//起点
          
        PointF point3 = endValue;//终点  
          
        // At time 0 the result is exactly the start point and at 1 exactly the end point; at 0.5
        // the four weights are 0.125, 0.375, 0.375 and 0.125.
        point.x = timeLeft * timeLeft * timeLeft * (point0.x)  
                    + 3 * timeLeft * timeLeft * time * (pointF1.x)  
                    + 3 * timeLeft * time * time * (pointF2.x)  
                    + time * time * time * (point3.x);
          
        point.y = timeLeft * timeLeft * timeLeft * (point0.y)  
                + 3 * timeLeft * timeLeft * time * (pointF1.y)  
                + 3 * timeLeft * time * time * (pointF2.y)  
                + time * time * time * (point3.y);
        
        return point;
    }  
}
