// Stand-in for com.flask.colorpicker.OnColorSelectedListener (flask colour picker library, not served by a registry).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
