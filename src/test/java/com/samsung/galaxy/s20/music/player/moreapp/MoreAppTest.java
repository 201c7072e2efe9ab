/*
 * Stores a promoted app in preferences and checks that the exit flow shows the MoreApp dialog
 * instead of closing the screen. The dialog's download button must then open the store through a
 * market link, dismiss the dialog and finish the screen.
 */
package com.samsung.galaxy.s20.music.player.moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.music.player.s20.host.TestScreens;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {

    @Test
    public void exitShowsTheStoredAppAndItsDownloadButtonOpensTheStoreAndLeaves() {
        Activity home = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
        SharedPreferencesApp.setString(home, "APPMORE_PKG_NAME", "com.example.radio.player");
        SharedPreferencesApp.setString(home, "APPMORE_NAME", "Radio Player");
        // Both image addresses point at the local machine, so no outside network is used.
        SharedPreferencesApp.setString(home, "URL_ICON", "http://127.0.0.1:9/icon.png");
        SharedPreferencesApp.setString(home, "URL_COVER", "http://127.0.0.1:9/cover.png");

        MainHandler.showExitAds(home, "S20Music2_Full_Exit", "view_exit");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The instanceof check confirms that the latest dialog is the more-app one and not some
        // other dialog shown on exit.
        assertTrue(dialog instanceof MoreApp && dialog.isShowing());
        assertEquals("Radio Player", ((TextView) dialog.findViewById(R.id.txt_app_name)).getText().toString());
        // While the dialog is up, the screen stays open.
        assertFalse(home.isFinishing());

        dialog.findViewById(R.id.btn_download).performClick();
        // The market URI is built from APPMORE_PKG_NAME.
        assertEquals("market://details?id=com.example.radio.player",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
