/*
 * Launches the exit prompt's rating dialog again and again and checks how each of its three
 * buttons decides whether the next launch shows a new dialog. A launch that shows nothing leaves
 * ShadowDialog's latest dialog unchanged, and assertSame relies on that to detect "not asked
 * again". The steps depend on one another, and actions keeps counting across all of them.
 */
package com.s20.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.music.player.s20.host.ServerHost;
import com.music.player.s20.host.TestScreens;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * Incremented by the callback given to each RatePrompt; after six launches run expects 3.
     */
    private int actions;

    @Test
    public void rateDialogAfterTheLaunchesAndItsThreeButtons() throws Exception {
        try (ServerHost servers = ServerHost.start(null, null)) {
            run(Robolectric.buildActivity(TestScreens.Host.class).setup().get());
        }
    }

    private void run(Activity home) {

        // Remind later: not asked again before the interval is over.
        Dialog first = launch(home);
        assertTrue(first.isShowing());
        first.findViewById(R.id.btn_remind_later).performClick();
        assertFalse(first.isShowing());
        // Right after remind later, the launch shows no new dialog.
        assertSame(first, launch(home));
        // Lowering the stored interval to 1 lets the next launch ask again.
        PrefsHelper.getEditor(home).putLong("android_rate_remind_interval", 1).apply();

        // No: never asked again.
        Dialog second = launch(home);
        assertNotSame(first, second);
        second.findViewById(R.id.btn_no).performClick();
        assertSame(second, launch(home));

        // Rate: opens the app's store page and is never asked again.
        PrefsHelper.setRateEnabled(home, true);
        Dialog third = launch(home);
        third.findViewById(R.id.btn_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertSame(third, launch(home));
        assertEquals(3, actions);
    }

    /** One launch of the exit prompt with the rating part on; returns the latest dialog. */
    private Dialog launch(Activity home) {
        // The instance is not kept: its constructor does all the work, and the callback counts the
        // actions.
        new RatePrompt(home, "native-unit", () -> actions++, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
