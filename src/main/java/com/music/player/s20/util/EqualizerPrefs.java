package com.music.player.s20.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings in the prefs file SHARE_PREFERENCES: the equalizer values SongService applies
 * (the band levels, bass strength and reverb keys are also written directly by the equalizer
 * screen), shuffle and the position of the current song in the playing list.
 */
public final class EqualizerPrefs {

    private static final String KEY_BASS_STRENGTH = "SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH";
    private static final String KEY_REVERB_PRESET = "SONG_PREFERENCES_EQUALIZER_REVERB_PRESET";
    private static final String KEY_PRESET_INDEX = "SONG_PREFERENCES_EQUALIZER_PRESET";
    private static final String[] KEY_BANDS = {
            "SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ",
            "SONG_PREFERENCES_EQUALIZER_SEEKBAR_230HZ",
            "SONG_PREFERENCES_EQUALIZER_SEEKBAR_910HZ",
            "SONG_PREFERENCES_EQUALIZER_SEEKBAR_3600HZ",
            "SONG_PREFERENCES_EQUALIZER_SEEKBAR_14000HZ"};
    static final String KEY_SHUFFLE = "SONG_PREFERENCES_SHUFFLE";
    static final String KEY_PLAYING_POSITION = "SONG_PREFERENCES_PLAYING_POSITION";

    private EqualizerPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AlarmPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Bass boost, 0..19 (seek bar steps). */
    public static int getBassStrength(Context context) {
        return prefs(context).getInt(KEY_BASS_STRENGTH, 0);
    }

    /** Reverb, 0..19 (seek bar steps). */
    public static int getReverbPreset(Context context) {
        return prefs(context).getInt(KEY_REVERB_PRESET, 0);
    }

    /** Index of the equalizer preset; 8 means the custom band levels. */
    public static int getPresetIndex(Context context) {
        return prefs(context).getInt(KEY_PRESET_INDEX, 0);
    }

    public static void setPresetIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_PRESET_INDEX, index).apply();
    }

    /** Custom level of band 1 (60 Hz) in millibel, as text. */
    public static String getBand1(Context context) {
        return getBand(context, 0);
    }

    public static String getBand2(Context context) {
        return getBand(context, 1);
    }

    public static String getBand3(Context context) {
        return getBand(context, 2);
    }

    public static String getBand4(Context context) {
        return getBand(context, 3);
    }

    public static String getBand5(Context context) {
        return getBand(context, 4);
    }

    private static String getBand(Context context, int band) {
        return prefs(context).getString(KEY_BANDS[band], "0");
    }

    /** Read back through PlaybackManager.isShuffleEnabled. */
    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean(KEY_SHUFFLE, shuffle).apply();
    }

    /** Index of the current song in the playing list; read back through PlaybackManager.getPlayingPosition. */
    public static void setPlayingPosition(Context context, int position) {
        prefs(context).edit().putInt(KEY_PLAYING_POSITION, position).apply();
    }
}
