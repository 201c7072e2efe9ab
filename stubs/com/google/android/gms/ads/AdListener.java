/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
 * The stand-in never has an ad: every load fails through this listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
