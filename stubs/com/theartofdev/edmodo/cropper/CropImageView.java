// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served by a registry): only the guidelines option its callers name.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
