/*
 * Stores a server version with the compulsory flag set and checks that showing a banner raises the
 * UpdateApp dialog. The dialog must ignore back, and its update button must open the store, close
 * the dialog and finish the screen.
 */
package com.samsung.galaxy.s20.music.player.updateapp;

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
public class UpdateAppTest {

    @Test
    public void newerServerVersionShowsACompulsoryUpdateThatCannotBeCancelled() {
        Activity home = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
        // The test needs 6 to count as newer than the app under test; otherwise no dialog appears.
        SharedPreferencesApp.setInt(home, "VER_CODE", 6);
        // The compulsory flag is what should make the dialog ignore back below.
        SharedPreferencesApp.setInt(home, "COMPULSORY", 1);
        SharedPreferencesApp.setString(home, "VER_NAME", "1.6");
        SharedPreferencesApp.setString(home, "PKG_NAME", "com.s20.music");

        // The update check is triggered through showBanner, with no separate call.
        MainHandler.showBanner(home, "S20Music2_Banner_Main", "ads_container");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateApp && dialog.isShowing());
        assertEquals("1.6", ((TextView) dialog.findViewById(R.id.txt_version)).getText().toString());
        dialog.onBackPressed();
        // Back must leave the dialog showing.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_update).performClick();
        // The store page comes from the stored PKG_NAME, not from the running package.
        assertEquals("market://details?id=com.s20.music",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
