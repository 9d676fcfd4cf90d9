package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (play-services-ads, not served here).
 * No ad is ever requested, so it never loads and show() has nothing to show.
 */
public final class InterstitialAd {

    /**
     * In this stub isLoaded is always false, unlike the Mobile Ads SDK, where it becomes true once
     * a requested ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
