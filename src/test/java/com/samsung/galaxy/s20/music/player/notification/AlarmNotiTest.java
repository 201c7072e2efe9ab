/*
 * Stores an hour, minute, title and text, schedules the daily alarm and then fires the alarm's
 * PendingIntent by hand to check the notification it posts. The alarm time and the notification
 * text must come from those stored values, and tapping the notification must open the launcher
 * activity.
 */
package com.samsung.galaxy.s20.music.player.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotiTest {

    @Test
    public void dailyAlarmAtTheStoredTimePostsTheStoredNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Hour and minute are stored as strings, and the trigger time must come back as
        // HOUR_OF_DAY 21, MINUTE 30.
        SharedPreferencesApp.setString(app, "HOUR", "21");
        SharedPreferencesApp.setString(app, "MINUTE", "30");
        SharedPreferencesApp.setString(app, "TITLE", "Time for music");
        SharedPreferencesApp.setString(app, "CONTENT", "Your playlists are waiting");

        AlarmNoti.setAlarmNotification(app);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger is read in the JVM's default time zone, so this check passes only if the
        // alarm was computed in that zone too.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm must repeat with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the operation runs its receiver as the alarm would, and idling lets it post the
        // notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) assumes that this is the only notification posted in the test.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("test_channel_03", posted.getChannelId());
        assertEquals("Time for music", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your playlists are waiting", shadowOf(posted).getContentText().toString());
        // The saved intent behind the content intent must name the launcher activity.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertNotNull(opens.getComponent());
        assertEquals(UtilityApp.getLauncherActivity(app).getName(), opens.getComponent().getClassName());
    }
}
