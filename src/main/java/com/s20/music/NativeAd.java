/*
 * Loads one unified native ad with the AdMob AdLoader. On success, show() inflates the template
 * layout into the container, binds the headline, body and call to action, and makes the container
 * visible. On a failure or a close, close() hides the container. Both paths end by telling the
 * listener, if one is set. The ad is kept in a field that isLoaded() reads, so a null container
 * still works when only the loaded state is wanted.
 */
package com.s20.music;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.samsung.galaxy.s20.music.player.R;

/**
 * A native ad shown in a container with a given template layout. The listener hears when the ad
 * is shown, and when the ad space closes (no ad, or the ad was closed).
 */
public final class NativeAd {

    public interface NativeAdListener {
        void onLoaded();

        void onClosed();
    }

    public static final class NativeAdBuilder {
        public Context context;
        public FrameLayout container;
        public String adUnitId;
        public int layoutId;

        public NativeAdBuilder(Context context) {
            this.context = context;
        }
    }

    /** Read when the ad answers, so it may be set after load(). */
    public NativeAdListener listener;

    private final Context context;
    private final FrameLayout container;
    private final String adUnitId;
    private final int layoutId;
    private UnifiedNativeAd ad;

    /** The last argument is unused; it is the form the callers use. */
    public NativeAd(Context context, FrameLayout container, String adUnitId, int layoutId, byte unused) {
        this.context = context;
        this.container = container;
        this.adUnitId = adUnitId;
        this.layoutId = layoutId;
    }

    public void load() {
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(this::show)
                .withAdListener(new AdListener() {
                    // A failure leaves the ad field as it was, so isLoaded() stays false unless an
                    // earlier load succeeded.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("NativeAd", "No native ad: " + errorCode);
                        close();
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing hides the container but keeps the ad field, so isLoaded() still
                        // answers true afterwards.
                        close();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    boolean isLoaded() {
        return ad != null;
    }

    private void show(UnifiedNativeAd nativeAd) {
        // Stored before the container check, so isLoaded() turns true even when there is no
        // container to show the ad in.
        ad = nativeAd;
        if (container != null) {
            // The template's root must be a UnifiedNativeAdView holding the three ids below;
            // otherwise the cast or the setText calls fail. The view is inflated unattached and
            // added by hand after the old views are cleared.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, container, false);
            TextView headline = adView.findViewById(R.id.ad_headline);
            TextView body = adView.findViewById(R.id.ad_body);
            TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
            headline.setText(nativeAd.getHeadline());
            body.setText(nativeAd.getBody());
            callToAction.setText(nativeAd.getCallToAction());
            // The asset views are registered before setNativeAd, so the SDK binds the ad to views
            // it already knows.
            adView.setHeadlineView(headline);
            adView.setBodyView(body);
            adView.setCallToActionView(callToAction);
            adView.setNativeAd(nativeAd);
            // Clearing first makes a later ad replace the earlier one instead of stacking beside
            // it.
            container.removeAllViews();
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void close() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onClosed();
        }
    }
}
