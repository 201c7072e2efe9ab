/*
 * Builds the rate-the-app dialog from a layout and wires its three buttons. Each button cancels
 * the dialog, updates a rating preference and then calls the optional RateCallback. Rate and No
 * call PrefsHelper.setRateEnabled with false, while Remind Later stores the current time under
 * "android_rate_remind_interval".
 */
package com.s20.music;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

final class RateDialog {

    /**
     * Private so only the static factory is used.
     */
    private RateDialog() {}

    /**
     * Creates the "rate the app" dialog.
     */
    @SuppressLint("SetTextI18n")
    static Dialog createRateDialog(Context context, RateCallback callback) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder
                = new androidx.appcompat.app.AlertDialog.Builder(context);

        View layout = View.inflate(context, DialogResources.ResourceLayouts.lib_core_dialog_rate, null);
        alertDialogBuilder.setView(layout);

        TextView ratingMessage = layout.findViewById(DialogResources.ResourceIds.dialog_rating_message);
        // The message is the three localized strings joined with single spaces; building it by
        // concatenation is why SetTextI18n is suppressed.
        ratingMessage.setText(context.getString(DialogResources.ResourceStrings.lib_rate_dialog_message_1) + " " +
                context.getString(DialogResources.ResourceStrings.lib_rate_dialog_message_2) + " " +
                context.getString(DialogResources.ResourceStrings.lib_rate_dialog_message_3));

        // Listeners are attached after create() because they need the Dialog to cancel it; the
        // caller still has to call show().
        Dialog dialog = alertDialogBuilder.create();
        layout.findViewById(DialogResources.ResourceIds.btn_rate).setOnClickListener(v -> onRateClick(dialog, context, callback, v));
        layout.findViewById(DialogResources.ResourceIds.btn_no).setOnClickListener(v -> onNoClick(context, dialog, callback, v));
        layout.findViewById(DialogResources.ResourceIds.btn_remind_later).setOnClickListener(v -> onRemindLaterClick(context, dialog, callback, v));
        return dialog;
    }

    private static void onRateClick(Dialog dialog, Context context, RateCallback callback, View view) {
        // The dialog is cancelled and rating switched off through PrefsHelper before the store
        // page opens.
        dialog.cancel();
        PrefsHelper.setRateEnabled(context, false);
        AppLauncher.openStorePage(context, context.getPackageName());
        if (callback != null) {
            callback.onRateAction();
        }
    }

    private static void onNoClick(Context context, Dialog dialog, RateCallback callback, View view) {
        PrefsHelper.setRateEnabled(context, false);
        dialog.cancel();
        if (callback != null) {
            callback.onRateAction();
        }
    }

    private static void onRemindLaterClick(Context context, Dialog dialog, RateCallback callback, View view) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context);
        editor.remove("android_rate_remind_interval");
        // The stored value is the tap time in milliseconds.
        editor.putLong("android_rate_remind_interval", new Date().getTime());
        editor.apply();
        dialog.cancel();
        if (callback != null) {
            callback.onRateAction();
        }
    }

}
