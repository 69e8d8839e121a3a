// Stand-in for com.flask.colorpicker.ColorPickerView (flask colour picker library, not served by a registry): only the wheel type its callers name.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        CIRCLE
    }
}
