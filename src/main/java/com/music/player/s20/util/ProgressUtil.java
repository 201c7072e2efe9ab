package com.music.player.s20.util;

import java.util.Locale;

/** Time texts and progress values of the players. */
public final class ProgressUtil {

    private ProgressUtil() {
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** Position as a percentage (0..100) of the duration; 0 when the duration is unknown. */
    public static int getProgressPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) (position * 100 / duration);
    }
}
