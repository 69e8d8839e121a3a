/*
 * Pairs a fixed Paint reference with a mutable radius. setRadius changes the radius in place, so
 * one instance can be redrawn at growing sizes.
 */
package one.way.beachphotoeditor;

import android.graphics.Paint;

/**
 * A paint and the radius it is drawn at; RippleView grows one per ripple.
 */
public class StrokeStyle {
    private Paint paint;
    private float radius;

    public StrokeStyle(Paint paint, float radius) {
        this.paint = paint;
        this.radius = radius;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
