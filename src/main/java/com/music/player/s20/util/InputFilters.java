package com.music.player.s20.util;

import android.text.InputFilter;

/**
 * Input filters for names the user types.
 */
public final class InputFilters {

    /** Characters a file or playlist name can't hold. */
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    /** Drops, as the user types, the characters a file name can't hold. */
    public static final InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (FORBIDDEN.indexOf(c) >= 0 || Character.isISOControl(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is.
        return kept;
    };

    private InputFilters() {
    }
}
