/*
 * Runs the app-config download twice against a local server: first through the splash path in
 * MainHandler.showFullAdsAndNext, then directly through AppConfigHandler with a changed answer.
 * The first pass checks the stored values from each group of fields and that an alarm gets
 * scheduled. The second pass checks which stored values change and which stay when one field is
 * left out of the answer.
 */
package com.samsung.galaxy.s20.music.player.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.music.player.s20.host.ServerHost;
import com.music.player.s20.host.TestScreens;
import com.music.player.s20.host.Waits;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppConfigHandlerTest {

    @Test
    public void startFetchesTheConfigAndAMissingFieldKeepsWhatWasStored() throws Exception {
        // Only a config answer is supplied; the app list is null.
        try (ServerHost host = ServerHost.start(ServerHost.SAMPLE_CONFIG, null)) {
            Activity splash = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
            // The splash flow starts the config fetch in the background, so the values below are
            // awaited, not read at once.
            MainHandler.showFullAdsAndNext(splash, "S20Music2_Full_Start", TestScreens.Next.class.getName(), 1);
            // The test takes SIZE as its sign that saving has finished; if SIZE were stored before
            // the other keys, the checks below could race it.
            Waits.until(() -> SharedPreferencesApp.getString(splash, "SIZE", null) != null);
            assertEquals("Music Player", SharedPreferencesApp.getString(splash, "APP_NAME", null));
            assertEquals(6, SharedPreferencesApp.getInt(splash, "VER_CODE", 0));
            assertEquals(10, SharedPreferencesApp.getInt(splash, "NEXT_SHOW", 0));
            assertEquals("Fixes", SharedPreferencesApp.getString(splash, "ABOUT3", null));
            assertEquals("Time for music", SharedPreferencesApp.getString(splash, "TITLE", null));
            assertEquals("app-id", SharedPreferencesApp.getString(splash, "ADMOB_APP_ID", null));
            assertEquals("native-playing", SharedPreferencesApp.getString(splash, "S20Music2_Native_Playing", null));
            assertEquals("com.example.radio.player", SharedPreferencesApp.getString(splash, "APPMORE_PKG_NAME", null));
            // STATUS 1 schedules the daily notification.
            Waits.until(() -> Shadows.shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm() != null);

            // The next answer lacks NotiInfo's TITLE: AppConfig is updated, NotiInfo and what
            // follows keep what was stored.
            host.setConfig(ServerHost.SAMPLE_CONFIG.replace("\"VER_CODE\":6", "\"VER_CODE\":7")
                    .replace("\"TITLE\":\"Time for music\",", "").replace("native-playing", "native-2"));
            // get waits up to 10 seconds for the task, so the checks below see its result without
            // polling; a timeout fails the test with TimeoutException.
            new AppConfigHandler(splash, ConstantsApp.URL_APP_CONFIG_DEFAULT).execute().get(10, TimeUnit.SECONDS);
            assertEquals(7, SharedPreferencesApp.getInt(splash, "VER_CODE", 0));
            // TITLE keeps its first value because the new answer left it out.
            assertEquals("Time for music", SharedPreferencesApp.getString(splash, "TITLE", null));
            // The new answer changed this id to native-2, but the stored value stays
            // native-playing.
            assertEquals("native-playing", SharedPreferencesApp.getString(splash, "S20Music2_Native_Playing", null));
            // CONTENT is still stored after the partial answer.
            assertNotNull(SharedPreferencesApp.getString(splash, "CONTENT", null));
        }
    }
}
