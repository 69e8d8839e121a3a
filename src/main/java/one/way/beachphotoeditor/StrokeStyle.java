package one.way.beachphotoeditor;

import android.graphics.Paint;

/**
 * A paint and the radius it is drawn at; RippleView grows one per ripple.
 */
public class StrokeStyle {
    private Paint paint;
    private float width;

    public StrokeStyle(Paint paint, float width) {
        this.paint = paint;
        this.width = width;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
