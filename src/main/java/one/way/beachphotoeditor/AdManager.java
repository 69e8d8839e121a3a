/*
 * Keeps at most one loaded interstitial in a static field and shows it when a screen asks. It also
 * hides a native ad container until its ad reports a load. loadInterstitialIfSet must run before
 * showInterstitialIfSet can show anything, and each show uses up the held ad, so later shows do
 * nothing until another load completes. showAd and loadSmallNativeAdIfSet only forward to the
 * other calls.
 */
package one.way.beachphotoeditor;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Ad unit ids and the ad calls the screens make. An interstitial is shown only once one has
 * loaded; a native ad container stays hidden until its ad loads.
 */
public class AdManager {
    // Settings: the ads SDK's published sample unit ids.
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/3419835294";
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Set by the load callback and cleared after a show; null means no ad is ready.
     */
    private static InterstitialAd interstitialAd;

    public static void loadInterstitialIfSet(Activity activity) {
        InterstitialAd.load(activity, interstitialAdUnitId, new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public static void showInterstitialIfSet(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // Cleared right after showing, so the same ad object is never shown twice.
            interstitialAd = null;
        }
    }

    public static void showAd(Activity activity) {
        showInterstitialIfSet(activity);
    }

    public static void loadNativeAdIfSet(Activity activity, final LinearLayout container) {
        // Hidden first, so the container takes no space if the load fails or never finishes.
        container.setVisibility(View.GONE);
        new AdLoader.Builder(activity, nativeAdUnitId).withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void loadSmallNativeAdIfSet(Activity activity, LinearLayout container) {
        loadNativeAdIfSet(activity, container);
    }
}
