/*
 * Schedules a daily repeating wake-up alarm that broadcasts to AlarmReceiver at the hour and
 * minute stored in preferences, which default to 20:00.
 */
package com.samsung.galaxy.s20.music.player.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;

import java.util.Calendar;

public class AlarmNoti {

    /**
     * Reuses request code 100 with FLAG_CANCEL_CURRENT, so each call replaces the previously
     * scheduled alarm instead of adding a second one.
     */
    static public void setAlarmNotification(Context mContext) {

        try {

           final String hours    = SharedPreferencesApp.getString(mContext,"HOUR","20");
           final String minutes  = SharedPreferencesApp.getString(mContext,"MINUTE","00");

            AlarmManager alarmmanager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(mContext, AlarmReceiver.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Only the hour and minute are set; seconds and milliseconds keep the current values.
            // A non-numeric preference makes parseInt throw, the catch logs it, and no alarm is
            // set.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));

            // Below KitKat nothing is scheduled.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Example: at 21:15 with 20:00 stored, today's 20:00 has passed, so the first
                // trigger moves to 20:00 tomorrow; at 19:00 the first trigger is 20:00 today.
                if(System.currentTimeMillis()>calendar.getTimeInMillis())
                {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                             Log.e(ConstantsApp.TAG, "Calender: TimeInMillis NextDay: "+ calendar.getTimeInMillis());
                             alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
                        Log.e(ConstantsApp.TAG, "Start Alarm Next Dayat: " + hours + ":" + minutes);

                }
                else{
                    alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
                    Log.e(ConstantsApp.TAG, "Start Alarm at: " + hours + ":" + minutes);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Alarm_Notifi: Exception : " + e.getMessage());
        }
    }

}
