/*
 * Receives the daily alarm broadcast, makes sure the notification channels exist, and posts the
 * reminder notification that opens the app's launcher activity.
 */
package com.samsung.galaxy.s20.music.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.UtilityApp;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e(ConstantsApp.TAG, "AlarmReceiver");

            // Must run first, because createchannel assigns the static notificationManager that
            // the send call uses.
            NotificationHelper.createchannel(context);
            NotificationHelper.send_lollipop_notification(context, UtilityApp.getLauncherActivity(context));

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AlarmReceiver Noti: Exception : " + e.getMessage());
        }
    }

}
