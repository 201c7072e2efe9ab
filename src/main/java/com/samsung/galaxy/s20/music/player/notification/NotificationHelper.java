/*
 * Creates three notification channels of default, low and high importance and posts notifications
 * through a shared static NotificationManager. createchannel must be called before either send
 * method, because it is where notificationManager is assigned. The manager is set on every Android
 * version, but the channels are created only on O and up. Each posted notification takes the
 * current NotID and then increments it.
 */
package com.samsung.galaxy.s20.music.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.flurry.android.FlurryAgent;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

public class NotificationHelper {

    /**
     * Null until createchannel runs; both send methods call notify on it.
     */
    public static NotificationManager notificationManager;
    /**
     * Serves as both the notification ID and the PendingIntent request code, so each post gets its
     * own notification and tap intent instead of replacing the last one. Because it is static, it
     * starts again at 1 when the process restarts.
     */
    static int NotID = 1;
    public static String id1 = "test_channel_01";
    public static String id2 = "test_channel_02";
    public static String id3 = "test_channel_03";

    public static void createchannel(Context context) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose ID already exists does not fail, so this can run on every
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //default
            NotificationChannel mChannel = new NotificationChannel(id1, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("channel_description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);

            //low
            mChannel = new NotificationChannel(id2, "channel_name2", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("channel_description2");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);

            //high
            mChannel = new NotificationChannel(id3, "channel_name3", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("channel_description3");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);

        }

    }

    /**
     * Title and content come from preferences and are empty by default. Posts on the
     * high-importance channel id3, with maximum priority for devices before O, and the
     * notification is removed when tapped.
     */
    public static void send_lollipop_notification(Context context, Class mClass) {
        FlurryAgent.logEvent("send_notification");

        String TITLE = SharedPreferencesApp.getString(context, "TITLE", "");
        String CONTENT = SharedPreferencesApp.getString(context, "CONTENT", "");

        Intent notificationIntent = new Intent(context, mClass);
        // The extra carries the notification number, so the first post sends iconmsg1, the second
        // iconmsg2.
        notificationIntent.putExtra("mytype", "iconmsg" + NotID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotID, notificationIntent, 0);

        Notification noti = new NotificationCompat.Builder(context, id3)
                .setSmallIcon(UtilityApp.getIdDrawable(context,"_ic_noti"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(TITLE)
                .setContentText(CONTENT)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setChannelId(id3)
                .build();

        notificationManager.notify(NotID, noti);
        NotID++;

    }

    /**
     * The builder is given id1, but the later setChannelId(id2) overrides it, so this posts on the
     * low-importance channel with fixed text.
     */
    public static void simplenoti(Context context, Class mClass) {

        Intent notificationIntent = new Intent(context, mClass);
        notificationIntent.putExtra("mytype", "simple" + NotID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotID, notificationIntent, 0);

        Notification noti = new NotificationCompat.Builder(context, id1)
                .setSmallIcon(UtilityApp.getIdDrawable(context,"ic_launcher"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Marquee or Title")
                .setContentText("Message, this has only a small icon.")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setChannelId(id2)
                .build();

        notificationManager.notify(NotID, noti);
        NotID++;

    }
}
