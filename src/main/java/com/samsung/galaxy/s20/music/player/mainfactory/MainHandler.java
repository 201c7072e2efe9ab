package com.samsung.galaxy.s20.music.player.mainfactory;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.s20.music.AppBuildInfo;
import com.s20.music.NativeAd;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.datahandler.AppConfigHandler;
import com.samsung.galaxy.s20.music.player.moreapp.MoreApp;
import com.samsung.galaxy.s20.music.player.updateapp.UpdateApp;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

/**
 * The app's ad places and what goes with them. Ad unit ids come from the preferences the remote
 * config fills (key = ad place name), with ConstantsApp's defaults. Ads run only when ADS_ENABLE is
 * 1 and ADS_TYPE names AdMob (1); interstitials also obey the Pao_* show limits.
 */
public class MainHandler {

    private static final String TAG = ConstantsApp.TAG;

    /**
     * At the splash: fetches the remote config, then tries the interstitial for adKey and, after
     * it or its failure, starts the named activity (finish == 1 also finishes this one).
     */
    public static void showFullAdsAndNext(final Activity activity, String adKey, final String nextActivity, final int finish) {
        new AppConfigHandler(activity, ConstantsApp.URL_APP_CONFIG_DEFAULT).execute();
        MobileAds.initialize(activity, SharedPreferencesApp.getString(activity, "ADMOB_APP_ID", ConstantsApp.ID_APP_ADMOB_DEFAULT));
        showFullAd(activity, SharedPreferencesApp.getString(activity, adKey, ConstantsApp.ID_FULL_ADS_ADMOB_DEFAULT), new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(activity, Class.forName(nextActivity)));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "No activity " + nextActivity);
                }
                if (finish == 1) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * On the home screen: a banner into the view named containerName, then the update prompt
     * when the server has a newer version than this one.
     */
    public static void showBanner(Activity activity, String adKey, String containerName) {
        View container = activity.findViewById(UtilityApp.getIdView(activity, containerName));
        if (container instanceof ViewGroup) {
            loadBanner(activity, (ViewGroup) container, SharedPreferencesApp.getString(activity, adKey, ConstantsApp.ID_BANNER_ADMOB_DEFAULT));
        }
        if (SharedPreferencesApp.getInt(activity, "VER_CODE", 0) > AppBuildInfo.VERSION_CODE) {
            new UpdateApp(activity).show();
        }
    }

    /**
     * A native ad into the FrameLayout named containerName under root, and the more-app dialog
     * every so often (first on call FIRST_SHOW, then every NEXT_SHOW - FIRST_SHOW calls).
     */
    public static void showNative(View root, String adKey, String containerName) {
        Context context = root.getContext();
        View container = root.findViewById(UtilityApp.getIdView(context, containerName));
        if (container instanceof FrameLayout) {
            if (adsEnabled(context)) {
                new NativeAd(context, (FrameLayout) container,
                        SharedPreferencesApp.getString(context, adKey, ConstantsApp.ID_NATIVE_ADMOB_DEFAULT),
                        R.layout.lib_core_admob_native, (byte) 0).load();
            } else {
                container.setVisibility(View.GONE);
            }
        }
        Activity activity = findActivity(context);
        if (activity != null) {
            MoreApp.showMoreAppLate(activity,
                    SharedPreferencesApp.getInt(activity, "FIRST_SHOW", ConstantsApp.FIRST_SHOW),
                    SharedPreferencesApp.getInt(activity, "NEXT_SHOW", ConstantsApp.NEXT_SHOW), 0);
        }
    }

    /**
     * Back on the home screen: shows the view named exitViewName (if the screen has one), tries
     * the exit interstitial, then leaves through the more-app dialog when an app to show is
     * stored and not installed (every way out of it finishes the activity), else finishes.
     */
    public static void showExitAds(final Activity activity, String adKey, String exitViewName) {
        View exitView = activity.findViewById(UtilityApp.getIdView(activity, exitViewName));
        if (exitView != null) {
            exitView.setVisibility(View.VISIBLE);
        }
        showFullAd(activity, SharedPreferencesApp.getString(activity, adKey, ConstantsApp.ID_FULL_ADS_ADMOB_DEFAULT), new Runnable() {
            @Override
            public void run() {
                String moreApp = SharedPreferencesApp.getString(activity, "APPMORE_PKG_NAME", "");
                if (!moreApp.equals("") && !UtilityApp.isInstalled(moreApp, activity)) {
                    MoreApp.showMoreApp(activity, 1);
                } else {
                    activity.finish();
                }
            }
        });
    }

    public static boolean adsEnabled(Context context) {
        return SharedPreferencesApp.getInt(context, "ADS_ENABLE", 1) == 1
                && SharedPreferencesApp.getInt(context, "ADS_TYPE", ConstantsApp.ADS_TYPE_DEFAULT) == ConstantsApp.ADS_TYPE_DEFAULT;
    }

    /** Ads on, fewer than Pao_Times_Show_Max shown, and Pao_Time_Between_Show since the last. */
    public static boolean canShowFullAd(Context context) {
        return adsEnabled(context) && SharedPreferencesApp.withinShowLimits(context);
    }

    /** Counts a shown interstitial for the Pao_* limits. */
    public static void recordFullAdShown(Context context) {
        SharedPreferencesApp.setInt(context, "Pao_Times_Show", SharedPreferencesApp.getInt(context, "Pao_Times_Show", 0) + 1);
        SharedPreferencesApp.setLong(context, "Pao_Time_Show_Latest", System.currentTimeMillis());
    }

    /**
     * Loads and shows an interstitial when one may be shown, then runs after once: when the ad is
     * closed, fails to load, or is not tried at all.
     */
    public static void showFullAd(final Activity activity, String adUnitId, final Runnable after) {
        if (!canShowFullAd(activity)) {
            after.run();
            return;
        }
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            private boolean done;

            @Override
            public void onAdLoaded() {
                if (activity.isFinishing()) {
                    proceed();
                } else {
                    ad.show();
                }
            }

            @Override
            public void onAdOpened() {
                recordFullAdShown(activity);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "No interstitial: " + errorCode);
                proceed();
            }

            @Override
            public void onAdClosed() {
                proceed();
            }

            private void proceed() {
                if (!done) {
                    done = true;
                    after.run();
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    /** A banner into container; the container hides while there is no ad. */
    public static void loadBanner(Context context, final ViewGroup container, String adUnitId) {
        if (!adsEnabled(context)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
