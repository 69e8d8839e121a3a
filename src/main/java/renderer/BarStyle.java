/*
 * The setters store layout and colour, and draw reads them all afresh on every frame, so a change
 * shows on the next frame without any reset. The one Paint is reused across calls, and only its
 * colour is set on each draw.
 */
package renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The music bars: barCount bars side by side, centred across the rect, each barWidth wide with a
 * gap of division pixels between them when divisions are used. Each bar covers an equal share of
 * the FFT bins above DC and rises from the bottom of the rect as high as the largest magnitude
 * among them, a magnitude of 128 (a full-scale byte) filling the rect's height. The bars keep the
 * same layout in every orientation, since the overlay strip they are drawn in is always a row.
 */
public class BarStyle implements BarRenderer {
    /**
     * Magnitude that fills the whole height; larger ones are cut at the top of the rect.
     */
    static final float FULL_SCALE = 128f;

    /**
     * Because useColor starts true, the bars are white until setUseColor(false) switches them to
     * the tint.
     */
    private int color = Color.WHITE;
    private boolean useColor = true;
    private int barWidth;
    private int division;
    private boolean useDivisions = true;
    private int barCount;
    private int tint;
    private final Paint paint = new Paint();

    public BarStyle() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * true draws in the colour from setColor, false in the tint.
     */
    public void setUseColor(boolean useColor) {
        this.useColor = useColor;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * The gap between two bars, used only while divisions are on.
     */
    public void setDivision(int division) {
        this.division = division;
    }

    public void setUseDivisions(boolean useDivisions) {
        this.useDivisions = useDivisions;
    }

    public void setBarCount(int barCount) {
        this.barCount = barCount;
    }

    @Override
    public void setTint(int color) {
        this.tint = color;
    }

    @Override
    public void draw(Canvas canvas, byte[] fft, Rect rect, int orientation, boolean tablet) {
        // Bin 0 holds only the DC and Nyquist parts, so bars start at bin 1.
        int bins = fft.length / 2 - 1;
        // An empty FFT or a zero bar count or width draws nothing; this also keeps barCount from
        // being a zero divisor below.
        if (bins <= 0 || barCount <= 0 || barWidth <= 0) {
            return;
        }
        int gap = useDivisions ? division : 0;
        int total = barCount * barWidth + (barCount - 1) * gap;
        // For example, 4 bars 10 wide with gaps of 5 span 55 pixels, so on a rect centred at 100
        // the first bar starts at 100 - 27 = 73.
        int left = rect.centerX() - total / 2;
        paint.setColor(useColor ? color : tint);
        for (int i = 0; i < barCount; i++) {
            // Bar i covers bins [first, end); when there are more bars than bins, neighbours share one.
            int first = 1 + i * bins / barCount;
            int end = Math.max(first + 1, 1 + (i + 1) * bins / barCount);
            float magnitude = 0;
            for (int k = first; k < end; k++) {
                // The parts are signed bytes from -128 to 127, so a magnitude can reach about 181;
                // the height step caps it at full height.
                magnitude = Math.max(magnitude, (float) Math.hypot(fft[2 * k], fft[2 * k + 1]));
            }
            // For example, a magnitude of 64 on a 200-pixel rect gives 100 pixels; 128 or more
            // fills all 200.
            float height = rect.height() * Math.min(1f, magnitude / FULL_SCALE);
            if (height > 0) {
                float x = left + i * (barWidth + gap);
                canvas.drawRect(x, rect.bottom - height, x + barWidth, rect.bottom, paint);
            }
        }
    }
}
