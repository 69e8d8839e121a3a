// Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder (flask colour picker library, not served by a registry):
// a small dialog with `density` colours sampled around the hue wheel; a tap selects a colour and reports it at once.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private OnColorSelectedListener colorSelectedListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private int selectedColor;
    private View markedSwatch;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The colours always lie around one hue circle, whatever the type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * Density here is the number of hues offered: 10 gives hues 0, 36, 72 and so on up to 324
     * degrees, and 0 or less leaves only the initial colour; the library instead uses it for how
     * finely its wheel is drawn.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        return setPositiveButton(context.getString(textId), listener);
    }

    /**
     * Unlike the library's drawn colour wheel, this dialog is a grid of plain swatches, four per
     * row and 48 dp square; the positive button reports the last tapped colour and every swatch
     * colour.
     */
    public AlertDialog build() {
        // Hues at equal steps around the wheel, full saturation and value.
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < density; i++) {
            colors.add(Color.HSVToColor(new float[]{360f * i / density, 1f, 1f}));
        }
        // The initial colour is always on offer, so it can be marked.
        if (!colors.contains(initialColor)) {
            colors.add(0, initialColor);
        }
        final Integer[] allColors = colors.toArray(new Integer[0]);
        selectedColor = initialColor;

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (final int color : allColors) {
            final View swatch = new View(context);
            swatch.setTag(color);
            mark(swatch, color == initialColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    mark(swatch, true);
                    if (colorSelectedListener != null) {
                        colorSelectedListener.onColorSelected(color);
                    }
                }
            });
            grid.addView(swatch, size, size);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(grid);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, selectedColor, allColors);
                }
            });
        }
        return builder.create();
    }

    /** The marked swatch gets a thick dark frame; marking one unmarks the one before. */
    private void mark(View swatch, boolean marked) {
        GradientDrawable background = new GradientDrawable();
        background.setColor((Integer) swatch.getTag());
        if (marked) {
            if (markedSwatch != null && markedSwatch != swatch) {
                mark(markedSwatch, false);
            }
            markedSwatch = swatch;
            background.setStroke(6, Color.DKGRAY);
        }
        swatch.setSelected(marked);
        swatch.setBackground(background);
    }
}
