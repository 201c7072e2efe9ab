package com.s20.music;

import android.app.Activity;
import android.content.Context;

/**
 * The exit prompt: preloads a native ad (unless adDisabled) and, when dialogEnabled, records the
 * launch so the rate dialog shows when due. The callback runs on any rate-dialog button.
 */
public final class RatePrompt {

    public static final class RatePromptBuilder {
        public Context context;
        public String adUnitId;
        public RateCallback callback;
        public boolean adDisabled;
        public boolean dialogEnabled;

        public RatePromptBuilder(Context context, String adUnitId, RateCallback callback) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.callback = callback;
        }
    }

    private final boolean adDisabled;
    private NativeAd nativeAd;

    public RatePrompt(Context context, String adUnitId, RateCallback callback, boolean adDisabled, boolean dialogEnabled) {
        this.adDisabled = adDisabled;
        if (!adDisabled) {
            nativeAd = new NativeAd(context, null, adUnitId, 0, (byte) 0);
            nativeAd.load();
        }
        if (dialogEnabled && context instanceof Activity) {
            AppLauncher.showRateDialog((Activity) context, callback);
        }
    }

    /** True once the preloaded ad is there. */
    public boolean isLoaded() {
        return nativeAd != null && nativeAd.isLoaded();
    }

    /** True when the prompt has an ad to go with it. */
    public boolean shouldShow() {
        return !adDisabled && isLoaded();
    }
}
