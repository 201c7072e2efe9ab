/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
 * Initialising does nothing: the stand-in never has an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
