/*
 * Supplies small activities for the tests. Host builds its layout in code: two empty frames that
 * carry the app's ad-container ids. Next has no body of its own. Splash runs the app's
 * StartActivity flow with shouldShowAd returning false, and keeps the permission outcome in a
 * public field that a test can read.
 */
package com.music.player.s20.host;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.music.player.s20.base.PermissionHelper;
import com.s20.music.StartActivity;
import com.samsung.galaxy.s20.music.player.R;

/** Plain screens for the tests. */
public final class TestScreens {

    private TestScreens() {
    }

    /** A screen with the ad containers the app looks up by name. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Views are built here, not inflated from a layout, so only the two ids tie this
            // screen to the app; both frames stay empty.
            LinearLayout root = new LinearLayout(this);
            FrameLayout ads = new FrameLayout(this);
            ads.setId(R.id.ads_container);
            FrameLayout nativeAd = new FrameLayout(this);
            nativeAd.setId(R.id.admobNative);
            root.addView(ads);
            root.addView(nativeAd);
            setContentView(root);
        }
    }

    public static class Next extends AppCompatActivity {
    }

    /** A splash like the app's: asks for the permissions, then goes on. */
    public static class Splash extends StartActivity {
        /**
         * -1 means no outcome yet. The field becomes 0 on an immediate grant; otherwise it takes
         * whatever code the permission callback passes.
         */
        public int granted = -1;

        @Override
        public void startSplash() {
            // When ensurePermissions returns true, granted is set to 0 at once; when it returns
            // false, granted changes only once the callback runs.
            if (PermissionHelper.ensurePermissions(this, code -> granted = code)) {
                granted = 0;
            }
        }

        @Override
        public int getLayoutId() {
            // Reuses a layout resource the app already has.
            return R.layout.lib_crs_app_item;
        }

        @Override
        public boolean shouldShowAd() {
            return false;
        }

        @Override
        public String getAdUnitId() {
            return "unit";
        }

        @Override
        public void onAdFinished() {
        }
    }
}
