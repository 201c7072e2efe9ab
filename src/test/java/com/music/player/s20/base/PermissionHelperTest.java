/*
 * Drives the test splash screen through a denied permission request with Robolectric. The
 * rationale dialog must appear, and its positive button must open this app's details page in
 * system settings with request code 1000. A grant delivered afterwards must reach the splash. The
 * default crash handler is restored after each test, so any handler installed while the screen ran
 * does not outlive the test.
 */
package com.music.player.s20.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.music.player.s20.host.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * JUnit builds a new instance for each test, so this captures the handler in place before the
     * test method runs.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void deniedStorageLeadsThroughTheRationaleToTheAppSettingsWithRequestCode1000() {
        // setup() runs create, start and resume, so the splash has already requested permissions
        // before the first assertion.
        TestScreens.Splash splash = Robolectric.buildActivity(TestScreens.Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_CODE, request.requestCode);

        // One denied entry for each of the two permissions the request is expected to hold.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs the work posted to the main looper, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Taking the next started-for-result intent proves settings was opened with
        // startActivityForResult, not a plain start.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1000, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.intent.getDataString());

        // A grant then runs the waiting callback: the splash goes on.
        shadowOf(splash.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        // Granting on the shadow application does not call back, so the result is delivered by
        // hand, as the system would deliver it.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(PermissionHelper.REQUEST_CODE, splash.granted);
    }
}
