// Stand-in for the Google Mobile Ads SDK (not served by a registry).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's error, this one carries no code, message or domain.
 */
public class AdError {
}
