package renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of FFT data onto a VisualizerView's canvas. The view calls draw for every
 * linked renderer on each onDraw that has data.
 */
public interface BarRenderer {
    /**
     * Colour used when the renderer is told not to use its own colour. 0 means no tint.
     */
    void setTint(int color);

    /**
     * fft holds the bytes of android.media.audiofx.Visualizer.getFft: fft[0] is the real part of
     * the DC bin, fft[1] the real part of the Nyquist bin, then fft[2k] and fft[2k + 1] the real
     * and imaginary parts of bin k. orientation is a Configuration.ORIENTATION_* value.
     */
    void draw(Canvas canvas, byte[] fft, Rect rect, int orientation, boolean tablet);
}
