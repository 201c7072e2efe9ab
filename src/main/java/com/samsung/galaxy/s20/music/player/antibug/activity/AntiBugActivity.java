/*
 * Shows the crash screen that CustomActivityOnCrash opens after an uncaught exception, using the
 * crash data carried in its launching intent. It logs the stack trace, reports it to Flurry
 * together with the activity log, and then sets up one button. That button restarts the app when
 * the crash config allows it and closes it otherwise. It also shows the config's error image if
 * one is set.
 */
package com.samsung.galaxy.s20.music.player.antibug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.flurry.android.FlurryAgent;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

public final class AntiBugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at run time, and it must be set before the findViewById
        // calls below can find the button and image.
        setContentView(UtilityApp.getIdLayout(this, "_anti_bug_activity"));

        String stackTrace = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());
        Log.e( ConstantsApp.TAG, "CatchError: " + stackTrace);
        // The Flurry report sends the stack trace as its message and the library's recorded
        // activity log as its detail.
        FlurryAgent.onError(ConstantsApp.ID_FLURRY,stackTrace,CustomActivityOnCrash.getActivityLogFromIntent(getIntent()));
        Button restartButton = findViewById(UtilityApp.getIdView(this, "restart_button"));

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Both button actions need the config, so without one the screen closes at once.
        if (config == null) {
            finish();
            return;
        }
        Log.e("TAG::","Detail Error: : " + CustomActivityOnCrash.getAllErrorDetailsFromIntent(AntiBugActivity.this,getIntent()));
        //Show the restart button or not?
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText("Restart app");
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(AntiBugActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(AntiBugActivity.this, config);
                }
            });
        }

        Integer errorDrawable = config.getErrorDrawable();
        ImageView errorImageView = findViewById(UtilityApp.getIdView(this, "error_activity_image"));
        // The drawable is a boxed Integer, and null means "no custom image": the layout's image
        // stays, and unboxing a null is avoided.
        if (errorDrawable != null) {
            errorImageView.setImageResource(errorDrawable);
        }
    }
}
