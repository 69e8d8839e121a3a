// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener (flask colour picker library, not served by a registry).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
