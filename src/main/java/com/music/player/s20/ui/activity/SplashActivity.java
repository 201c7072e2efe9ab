/*
 * Splash screen that holds startup until the permission check passes, then applies the saved UI
 * language and starts SongService if audio effects are missing. startSplash runs setup at once
 * when PermissionHelper.ensurePermissions returns true; otherwise the callback it was given runs
 * setup later. A result for request code 1000 repeats the same check. The activity asks for no ad
 * of its own. When the base class reports the ad step finished, MainHandler is asked to show the
 * start interstitial and then open MainActivity.
 */
package com.music.player.s20.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.music.player.s20.base.PermissionHelper;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.Logger;
import com.s20.music.StartActivity;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;

import java.util.Locale;

public class SplashActivity extends StartActivity {

    @Override
    public final void startSplash() {
        // A true return means setup can proceed now; otherwise onPermissionGranted later funnels
        // into the same onSetupDone, so setup should not run twice from one check.
        if (PermissionHelper.ensurePermissions(this, this::onPermissionGranted)) {
            onSetupDone();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    public final boolean shouldShowAd() {
        return false;
    }

    @Override
    public final String getAdUnitId() {
        return getString(R.string.full_admob_id);
    }

    @Override
    public void onAdFinished() {
        MainHandler.showFullAdsAndNext(
                this,
                "S20Music2_Full_Start",
                "com.music.player.s20.ui.activity.MainActivity",
                1
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled; any other result code falls through with nothing
        // done.
        if (requestCode == 1000 && PermissionHelper.ensurePermissions(this, this::onPermissionResult)) {
            onSetupDone();
            return;
        }
    }
    /**
     * The request code argument is ignored; any grant leads straight to setup.
     */
    private void onPermissionGranted(int requestCode) {
        onSetupDone();
    }

    private void onPermissionResult(int code) {
        onSetupDone();
    }
    private void applySavedLocale() {
        getResources().getStringArray(R.array.entries_list_language);
        String languageKey = AlarmPrefs.getSavedLanguage(getApplicationContext());
        Logger.log("fafafafaff111==" + languageKey);
        if (languageKey == null) {
            languageKey = Locale.getDefault().getLanguage();
        }
        // The language code is lowercased before building the Locale, so a saved "EN" becomes
        // "en"; the process default and this activity's resource configuration are both switched
        // to it.
        Locale locale = new Locale(languageKey.toLowerCase());
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
    private void onSetupDone() {
        // The ad or next-screen step is requested before the locale and audio effect work below,
        // which then run in the same call.
        showAdThenProceed();
        getResources().getStringArray(R.array.entries_list_language);
        String str = AlarmPrefs.getSavedLanguage(getApplicationContext());
        Logger.log("fafafafaff111==" + str);
        // When no language has been saved, the device's current default language is used, so the
        // locale update below keeps the device language.
        if (str == null) {
            str = Locale.getDefault().getLanguage();
        }

        Locale locale = new Locale(str.toLowerCase());
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        // Start the service so it sets up the audio effects if they are missing
        if ((SongService.equalizer == null) ||
                (SongService.bassBoost == null) ||
                (SongService.presetReverb == null)) {

            // The service is started only when at least one of the three static effect objects on
            // SongService is null; if all three exist, no intent is sent.
            startService(
                    new Intent(this, SongService.class)
                            .setAction("ACTION_REFRESH_EQUALIZER")
            );
        }
    }
}
