// Stand-in for the Google Mobile Ads SDK (not served by a registry): the error every load gets, no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static LoadAdError noFill() {
        return new LoadAdError();
    }
}
