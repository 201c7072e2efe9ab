package com.s20.music;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;

/**
 * The in-app interstitial: preloaded, shown on request when one is ready and the show limits
 * allow it. Its unit id is the app's string "full_admob_id" (ConstantsApp's default without it).
 */
public final class InterstitialAd {

    /** When true, an ad is requested by preload() and again after each one shown. */
    public boolean autoLoad;

    private final Activity activity;
    private com.google.android.gms.ads.InterstitialAd ad;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    /** Starts preloading an ad (when autoLoad is set). */
    public void preload() {
        if (autoLoad) {
            request();
        }
    }

    /** Shows the preloaded ad if there is one and it may be shown; else logs and preloads. */
    public void showOrWarn() {
        if (ad != null && ad.isLoaded() && MainHandler.canShowFullAd(activity)) {
            ad.show();
        } else {
            Log.w("InterstitialAd", "No interstitial ready");
            if (autoLoad && ad == null) {
                request();
            }
        }
    }

    private void request() {
        final com.google.android.gms.ads.InterstitialAd next = new com.google.android.gms.ads.InterstitialAd(activity);
        int id = activity.getResources().getIdentifier("full_admob_id", "string", activity.getPackageName());
        next.setAdUnitId(id != 0 ? activity.getString(id) : ConstantsApp.ID_FULL_ADS_ADMOB_DEFAULT);
        next.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("InterstitialAd", "No interstitial: " + errorCode);
                ad = null;
            }

            @Override
            public void onAdOpened() {
                MainHandler.recordFullAdShown(activity);
            }

            @Override
            public void onAdClosed() {
                ad = null;
                if (autoLoad) {
                    request();
                }
            }
        });
        ad = next;
        next.loadAd(new AdRequest.Builder().build());
    }
}
