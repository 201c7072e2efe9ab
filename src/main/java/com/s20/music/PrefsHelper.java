package com.s20.music;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences of the rating prompts, in the file "android_rate_pref_file".
 */
final class PrefsHelper {

    static final String PREF_FILE_NAME = "android_rate_pref_file";
    static final String PREF_KEY_INSTALL_DATE = "android_rate_install_date";
    static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";
    static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";
    static final String PREF_KEY_REMIND_INTERVAL = "android_rate_remind_interval";

    private PrefsHelper() {
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * False once the user has rated or said no: the rate dialog is not shown again.
     */
    static void setRateEnabled(Context context, boolean enabled) {
        getEditor(context).putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, enabled).apply();
    }

    static boolean isRateEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true);
    }
}
