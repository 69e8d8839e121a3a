/*
 * Draws FFT data into an offscreen bitmap through its linked BarRenderers, then copies that bitmap
 * to the screen. setFftData stores the array and invalidates. onDraw rebuilds the bitmap, clip
 * bounds and orientation transform when the size changed or no bitmap exists yet, then lets each
 * renderer draw. It then applies a multiply paint over the bitmap instead of clearing it, so
 * earlier frames fade across later draws.
 */
package one.way.beachphotoeditor.audio;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import one.way.beachphotoeditor.R;

import renderer.BarRenderer;

/**
 * A view that draws visualizations of FFT data, passed in through {@link #setFftData(byte[])},
 * using its linked {@link BarRenderer}s.
 */
public class VisualizerView extends View {

    boolean tablet;
    int orientation;
    private byte[] fftData;
    private Rect clipBounds = new Rect();
    private Paint paint = new Paint();
    private Bitmap bitmap;
    /**
     * Set by onSizeChanged and cleared once onDraw has rebuilt the bitmap.
     */
    private boolean bitmapStale = false;
    private Canvas canvas;
    private Set<BarRenderer> listeners;
    /**
     * Pixel offset read from resources. The clip bounds grow by it, and in portrait or on tablets
     * the bitmap shifts left by twice this amount.
     */
    private int spacing = 0;
    Matrix matrix;

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);

        fftData = null;
        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.music_space_fix);
        tablet = getContext().getResources().getBoolean(R.bool.isTablet);

        orientation = getContext().getResources().getConfiguration().orientation;


        matrix = new Matrix();

        // Landscape phones get no shift, while portrait or tablet shifts left by twice spacing;
        // for example, 8 px spacing moves the bitmap 16 px left. onDraw repeats this choice
        // whenever it rebuilds the bitmap.
        if (orientation != Configuration.ORIENTATION_PORTRAIT && !tablet) {
            matrix.setTranslate(0, 0);
        } else {
            matrix.setTranslate(-spacing * 2, 0);
        }
        paint.setColor(Color.argb(150, 255, 255, 255));
        // Alpha 150 with MULTIPLY scales the colour and alpha already in the bitmap by 150/255,
        // about 0.59, on every draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        listeners = new HashSet<>();
    }

    /**
     * Links a {@link BarRenderer} to this VisualizerView.
     */
    public void addListener(BarRenderer listener) {
        // The listeners are a set, so adding the same renderer twice links it only once, and the
        // drawing order is not defined.
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Darkens the colour to 60% of its HSV value before passing it to every renderer; for example,
     * a value of 1.0 becomes 0.6. A colour of 0 is passed on unchanged.
     */
    public void setTint(int color) {
        if (listeners != null) {
            // If not completely transparent
            if (color != 0) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                hsv[2] *= 0.6f; // value component
                color = Color.HSVToColor(hsv);
            }

            for (BarRenderer listener : listeners) {
                listener.setTint(color);

            }
        }
    }

    /**
     * Pass FFT data to the visualizer. Typically this will be obtained from the
     * Android audio Visualizer.OnDataCaptureListener#onFftDataCapture method call.
     */
    public void setFftData(byte[] fftData) {
        this.fftData = fftData;
        // The array is kept by reference and drawn on the next onDraw.
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new offscreen bitmap and clip bounds on the next draw.
        bitmapStale = true;
    }

    @Override
    protected void onDraw(Canvas screen) {
        super.onDraw(screen);

        // Nothing is drawn into a zero-sized canvas, which also avoids asking Bitmap.createBitmap
        // for an empty bitmap, which it rejects.
        if(screen == null || screen.getWidth() <= 0 || screen.getHeight() <= 0){
            return;
        }

        // Going to redraw 'canvas'.  Check for changes to the display
        if (bitmapStale || bitmap == null) {

            if (getContext() == null)
                orientation = Configuration.ORIENTATION_PORTRAIT;
            else
                orientation = getContext().getResources().getConfiguration().orientation;

            if (orientation != Configuration.ORIENTATION_PORTRAIT && !tablet) {
                matrix.setTranslate(0, 0);
                // Landscape phones flip the whole view vertically, and the other cases restore
                // normal scale.
                this.setScaleY(-1);
            } else {
                matrix.setTranslate(-spacing * 2, 0);
                this.setScaleY(1);
            }
            // The clip bounds reach spacing pixels past the view's right and bottom edges.
            clipBounds.set(0, 0, getWidth() + spacing, getHeight() + spacing);
            // The new bitmap matches the screen canvas size, and replacing it drops all earlier
            // frames.
            bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapStale = false;
        }

        // With no data yet, only the fade and the copy below run.
        if (fftData != null) {
            for (BarRenderer r : listeners) {
                r.draw(canvas, fftData, clipBounds, orientation, tablet);
            }
        }

        // Add it to the screen
        canvas.drawPaint(paint);
        // Copied with the translation matrix and no paint.
        screen.drawBitmap(bitmap, matrix, null);
    }

}
