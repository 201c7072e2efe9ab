/*
 * Writes debug lines under one tag, and String.valueOf turns a null message into "null".
 */
package com.music.player.s20.util;

import android.util.Log;

/** Debug log of the app. */
public final class Logger {

    private static final String TAG = "MusicPlayer";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
