/*
 * Runs the ad helpers through a session in which no ad ever loads. The splash must still move on
 * to the next screen and finish, and the banner, native ad and in-app interstitial must leave the
 * home screen open with their slots hidden. Finally the exit call must finish the screen. The main
 * looper is idled after each step because load failures arrive as callbacks posted to it.
 */
package com.samsung.galaxy.s20.music.player.mainfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.music.player.s20.host.ServerHost;
import com.music.player.s20.host.TestScreens;
import com.s20.music.InterstitialAd;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHandlerTest {

    @Test
    public void withNoAdTheSplashGoesOnTheScreensStayAndExitLeaves() throws Exception {
        try (ServerHost servers = ServerHost.start(null, null)) {
            Activity splash = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
            MainHandler.showFullAdsAndNext(splash, "S20Music2_Full_Start", TestScreens.Next.class.getName(), 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TestScreens.Next.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            Activity home = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
            MainHandler.showBanner(home, "S20Music2_Banner_Main", "ads_container");
            MainHandler.showNative(home.getWindow().getDecorView(), "S20Music2_Native_Playing", "admobNative");
            InterstitialAd inApp = new InterstitialAd(home);
            inApp.autoLoad = true;
            // autoLoad with preload requests an ad up front, and the idle that follows delivers
            // the failure.
            inApp.preload();
            shadowOf(Looper.getMainLooper()).idle();
            // With nothing loaded, showOrWarn must not close the screen.
            inApp.showOrWarn();
            ViewGroup banner = home.findViewById(R.id.ads_container);
            // The banner view is still added to the container, but the container is hidden once
            // its load fails.
            assertEquals(1, banner.getChildCount());
            assertEquals(View.GONE, banner.getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.admobNative).getVisibility());
            assertFalse(home.isFinishing());

            // No more-app details are stored here, so exit goes straight to finishing instead of
            // showing the MoreApp dialog.
            MainHandler.showExitAds(home, "S20Music2_Full_Exit", "view_exit");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
        }
    }
}
