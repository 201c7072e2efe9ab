package com.s20.music;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.music.player.s20.base.PermissionHelper;
import com.samsung.galaxy.s20.music.player.antibug.activity.AntiBugActivity;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;

/**
 * Base of the splash screen: installs the crash screen, shows the subclass's layout, hands over to
 * startSplash(), and runs the optional start ad before onAdFinished().
 */
public abstract class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An uncaught crash from here on opens AntiBugActivity; its restart starts the launcher.
        CaocConfig.Builder.create().errorActivity(AntiBugActivity.class).apply();
        CustomActivityOnCrash.install(getApplicationContext());
        setContentView(getLayoutId());
        startSplash();
    }

    /** Entry hook, called once the layout is set. */
    public abstract void startSplash();

    /** The splash layout id. */
    public abstract int getLayoutId();

    public abstract boolean shouldShowAd();

    public abstract String getAdUnitId();

    /** Called when the start ad is over: shown, failed or skipped. */
    public abstract void onAdFinished();

    public void showAdThenProceed() {
        if (shouldShowAd()) {
            MainHandler.showFullAd(this, getAdUnitId(), this::onAdFinished);
        } else {
            onAdFinished();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
