/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
 * A request carries nothing: the stand-in never has an ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
