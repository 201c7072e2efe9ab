package com.music.player.s20.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * App settings kept in the prefs file SHARE_PREFERENCES: the sleep timer, the equalizer switch,
 * the headset option, the song sort, the language and the playlist names (JSON).
 */
public final class AlarmPrefs {

    public static final String PREFS_NAME = "SHARE_PREFERENCES";
    private static final String KEY_ALARM_ENABLED = "SHARE_ALARM_ENABLED";
    private static final String KEY_ALARM_MINUTES = "SHARE_ALARM_MINUTES";
    private static final String KEY_ALARM_TIME = "SHARE_ALARM_TIME";
    private static final String KEY_ALARM_STATE = "SHARE_ALARM_STATE";
    private static final String KEY_EQUALIZER_ENABLED = "SHARE_EQUALIZER_ENABLED";
    /** Written by SettingsFragment itself. */
    private static final String KEY_HEADSET = "PREF_HEADSET";
    private static final String KEY_SORT_TYPE = "SHARE_SORT_TYPE";
    private static final String KEY_SORT_ORDER = "SHARE_SORT_ORDER";
    /** Written by SettingsFragment itself. */
    private static final String KEY_LANGUAGE = "SHARE_LANGUAGE";
    private static final String KEY_PLAYLISTS = "SHARE_PLAYLISTS";

    private AlarmPrefs() {
    }

    /**
     * Sets the sleep timer's alarm for the given wall-clock time. From M, setExactAndAllowWhileIdle
     * lets it fire in idle mode; from KitKat, set() may be deferred, so setExact keeps it exact.
     */
    public static void setExactAlarm(AlarmManager alarmManager, long time, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, intent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, intent);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether the sleep timer is set. */
    public static boolean isAlarmEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ALARM_ENABLED, false);
    }

    public static void setAlarmEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ALARM_ENABLED, enabled).apply();
    }

    /** Minutes the sleep timer runs. */
    public static int getAlarmMinutes(Context context) {
        return prefs(context).getInt(KEY_ALARM_MINUTES, 30);
    }

    public static void setAlarmMinutes(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_ALARM_MINUTES, minutes).apply();
    }

    /** When the sleep timer fires (epoch ms). */
    public static long getAlarmTime(Context context) {
        return prefs(context).getLong(KEY_ALARM_TIME, 0L);
    }

    public static void setAlarmTime(Context context, long timeMillis) {
        prefs(context).edit().putLong(KEY_ALARM_TIME, timeMillis).apply();
    }

    public static void setAlarmState(Context context, int state) {
        prefs(context).edit().putInt(KEY_ALARM_STATE, state).apply();
    }

    public static boolean isEqualizerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    /** Resume playing when a headset is plugged in. */
    public static boolean isHeadsetEnabled(Context context) {
        return prefs(context).getBoolean(KEY_HEADSET, false);
    }

    /** 1 title, 2 artist, 3 date added (the default, as the media query orders). */
    public static int getSortType(Context context) {
        return prefs(context).getInt(KEY_SORT_TYPE, 3);
    }

    public static void setSortType(Context context, int sortType) {
        prefs(context).edit().putInt(KEY_SORT_TYPE, sortType).apply();
    }

    /** 1 ascending, 2 descending (the default: newest first). */
    public static int getSortOrder(Context context) {
        return prefs(context).getInt(KEY_SORT_ORDER, 2);
    }

    public static void setSortOrder(Context context, int sortOrder) {
        prefs(context).edit().putInt(KEY_SORT_ORDER, sortOrder).apply();
    }

    /** The language code chosen in the settings, or null for the device language. */
    public static String getSavedLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, null);
    }

    /** The playlists as Gson JSON of List&lt;Playlist&gt;, or null when none was saved. */
    public static String getPlaylistJson(Context context) {
        return prefs(context).getString(KEY_PLAYLISTS, null);
    }

    public static void savePlaylistJson(Context context, String json) {
        prefs(context).edit().putString(KEY_PLAYLISTS, json).apply();
    }
}
