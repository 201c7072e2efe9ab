package com.s20.music;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Counts the app's launches and the days since install, and shows the rate dialog once enough
 * of both have passed, rating is still wanted and the last "remind me later" is old enough.
 */
final class AppRater {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static AppRater instance;

    private Context context;

    int minInstallDays = 10;
    int minLaunchesUntilPrompt = 10;
    int daysBeforeReminding = 1;
    /** When false, no prompt is shown once the app has crashed (the crash screen's record). */
    boolean showIfHasCrashed = true;
    RateCallback callback;

    private AppRater(Context context) {
        this.context = context;
    }

    static AppRater getInstance(Context context) {
        if (instance == null) {
            instance = new AppRater(context);
        }
        // The dialog is shown on the latest caller's context.
        instance.context = context;
        return instance;
    }

    /** Records one launch, then shows the rate dialog when it is due. */
    void record() {
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(PrefsHelper.PREF_KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(PrefsHelper.PREF_KEY_INSTALL_DATE, new Date().getTime());
        }
        editor.putInt(PrefsHelper.PREF_KEY_LAUNCH_TIMES, prefs.getInt(PrefsHelper.PREF_KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
        if (shouldShowRateDialog()) {
            RateDialog.createRateDialog(context, callback).show();
        }
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        return PrefsHelper.isRateEnabled(context)
                && prefs.getInt(PrefsHelper.PREF_KEY_LAUNCH_TIMES, 0) >= minLaunchesUntilPrompt
                && hasElapsedDays(prefs.getLong(PrefsHelper.PREF_KEY_INSTALL_DATE, 0), minInstallDays)
                && hasElapsedDays(prefs.getLong(PrefsHelper.PREF_KEY_REMIND_INTERVAL, 0), daysBeforeReminding)
                && (showIfHasCrashed || !hasCrashed());
    }

    /** The crash screen's library writes the time of the last crash into its own preferences. */
    private boolean hasCrashed() {
        return context.getSharedPreferences("custom_activity_on_crash", Context.MODE_PRIVATE)
                .getLong("last_crash_timestamp", 0) > 0;
    }

    /** True when at least the given number of days has passed since sinceMs (0 = never). */
    static boolean hasElapsedDays(long sinceMs, int days) {
        return new Date().getTime() - sinceMs >= days * DAY_MS;
    }
}
