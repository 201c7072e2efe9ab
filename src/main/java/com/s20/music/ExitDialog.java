/*
 * Holds the state for an exit confirmation: the constructor shows it at once when showOnStart is
 * true and the "never_show_exit_dialog" preference is false, but showDialog has an empty body, so
 * nothing appears. onNeverShowChanged writes that preference and isNeverShowAgain reads it, both
 * in "android_rate_pref_file". fallbackShown is shared with ExitDialogAdListener, which sets it
 * before calling showDialog after a failed ad load.
 */
package com.s20.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

/**
 * ExitDialog
 *
 * Exit confirmation helper with a "never show again" preference.
 */
public final class ExitDialog {

    public interface OnYesClickListener {
        void onYesClick();
    }

    private Context context;
    private String title;
    private OnYesClickListener listener;
    private boolean enabled = true;

    /**
     * Package-visible so the ad listener can set it; it limits that listener's fallback call to
     * once per instance.
     */
    boolean fallbackShown = false;

    public static final class Builder {
        Context context;
        String title;
        boolean showOnStart = true;
        OnYesClickListener listener;
        /**
         * Defaults are showOnStart true and enabled true, passed unchanged to the constructor by
         * build().
         */
        boolean enabled = true;

        public Builder(Context context) {
            this.context = context;
        }

        private Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private Builder enableShowOnStart() {
            this.showOnStart = true;
            return this;
        }

        private Builder setListener(OnYesClickListener listener) {
            this.listener = listener;
            return this;
        }

        private Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        private ExitDialog build() {
            // Because of the constructor's check, building may try to show the dialog right away.
            return new ExitDialog(this.context, this.title, this.showOnStart, this.listener, this.enabled);
        }
    }

    public ExitDialog(Context context, String title, boolean showOnStart, OnYesClickListener listener, boolean enabled) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.enabled = enabled;
        // Fields are assigned before this check so showDialog sees them.
        if (showOnStart) {
            if (!isNeverShowAgain()) {
                showDialog();
            }
        }
    }

    /** Always reports that no ad is ready. */
    public final boolean isAdReady() {
        return false;
    }

    private boolean isNeverShowAgain() {
        SharedPreferences prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // false when the key was never written, so the dialog is offered by default.
        return prefs.getBoolean("never_show_exit_dialog", false);
    }

    // Shows nothing in this build.
    final void showDialog() {
    }

    private void onDialogDismissed() {
    }

    /** Shows the dialog again. */
    private void redisplayDialog() {
        showDialog();
    }

    private void onNeverShowChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores the checkbox state on every change; apply writes without blocking.
        this.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit().putBoolean("never_show_exit_dialog", isChecked).apply();
    }

    private void onCancelClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        this.onDialogDismissed();
        dialog.dismiss();
    }

    private void onYesButtonClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        this.onDialogDismissed();
        dialog.dismiss();
        // The listener runs last, after the dialog is closed.
        this.listener.onYesClick();
    }

}
