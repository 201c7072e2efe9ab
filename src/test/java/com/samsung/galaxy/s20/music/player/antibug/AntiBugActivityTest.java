/*
 * Follows the crash path from start to finish. The crash library is configured to use
 * AntiBugActivity, and an uncaught exception must start that screen. The screen must show the
 * configured picture, and its restart button must finish it and start the launcher. Calls that
 * would end the JVM run inside withoutProcessExit. The default uncaught-exception handler is
 * global, so it is kept in a field and put back after each test.
 */
package com.samsung.galaxy.s20.music.player.antibug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.music.player.s20.host.TestScreens;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.antibug.activity.AntiBugActivity;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AntiBugActivityTest {

    /**
     * Captured when the test instance is created, before the test replaces the handler.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aCrashOpensTheCrashScreenAndRestartStartsTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the handler first means the handler called below is the one installed while the
        // splash is set up; if none is installed, that call throws a NullPointerException.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Robolectric.buildActivity(TestScreens.Splash.class).setup();
        // A config that names an error picture.
        CustomActivityOnCrash.setConfig(CaocConfig.Builder.create().errorActivity(AntiBugActivity.class).errorDrawable(R.drawable.ic_album_art).get());

        // The crash handler may end the process after it starts the crash screen, and that exit is
        // caught here.
        withoutProcessExit(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        // The crash screen is started through the application, so it is read from the
        // application's shadow.
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiBugActivity.class.getName(), crash.getComponent().getClassName());

        // Built with the crash intent, so the screen sees what the crash handler put in it.
        AntiBugActivity screen = Robolectric.buildActivity(AntiBugActivity.class, crash).setup().get();
        ImageView picture = screen.findViewById(R.id.error_activity_image);
        assertEquals(R.drawable.ic_album_art, shadowOf(picture.getDrawable()).getCreatedFromResId());
        Button restart = screen.findViewById(R.id.restart_button);
        assertEquals("Restart app", restart.getText().toString());
        // Restart also ends the process, so it is wrapped as well.
        withoutProcessExit(restart::performClick);
        assertTrue(screen.isFinishing());
        assertEquals(UtilityApp.getLauncherActivity(app).getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs code that ends the process; the end of the process is stopped here. */
    @SuppressWarnings("removal")
    private static void withoutProcessExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // Every System.exit call raises SecurityException instead of exiting, and every other
        // permission check passes, so the code runs normally until it tries to exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            code.run();
        } catch (SecurityException expected) {
            // The process would end here.
        } finally {
            // Restored in finally, so a different exception from the code still leaves the JVM's
            // security manager as it was.
            System.setSecurityManager(previous);
        }
    }
}
