// Stand-in for the Google Mobile Ads SDK (not served by a registry).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Every load through the stand-in ends here: no ad is ever served. */
    public static <AdT> void answerNoFill(AdLoadCallback<AdT> callback) {
        callback.onAdFailedToLoad(LoadAdError.noFill());
    }
}
