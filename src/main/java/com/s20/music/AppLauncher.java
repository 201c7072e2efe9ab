/*
 * Static helpers that turn app actions into Android Intents and small dialogs: store pages,
 * sharing, feedback mail, the app's system settings page, web and page links, a permission
 * rationale, a cross-promo dialog, a Buy Pro prompt and the rate prompt. Most helpers build an
 * Intent and start it at once, adding FLAG_ACTIVITY_NEW_TASK so a non-Activity Context can start
 * it. The Buy Pro prompt is gated by a timestamp: showBuyProDialog reads the
 * "android_rate_remind_interval_buy_pro" key, and its no button writes the current time under that
 * same key through PrefsHelper. The rate prompt hands its settings and callback to AppRater before
 * calling record().
 */
package com.s20.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

/**
 * Utility class for app-related actions and dialogs.
 */
public final class AppLauncher {

    // ════════════════════════════════════════════════════════════════════
    //  STORE / APP
    // ════════════════════════════════════════════════════════════════════

    private static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * Store links are this prefix followed by a package name, so openStorePage and shareApp point
     * at the same page for a given package.
     */
    private static final String STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

    /** Opens the Play Store page for this app. */
    private static void openOwnStorePage(Context context) {
        // Delegates to openStorePage with the running app's own package name.
        openStorePage(context, context.getPackageName());
    }

    /** Opens the Play Store page for the given package name. */
    public static void openStorePage(Context context, String packageName) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse(STORE_URL_PREFIX + packageName));
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Binding the intent to the store app's package keeps a browser or any other handler from
        // taking the link.
        storeIntent.setPackage(VENDING_PACKAGE);
        context.startActivity(storeIntent);
    }

    /** Opens a share sheet for this app. */
    public static void shareApp(Context context, String appName) {
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the app name, a colon, a space and the store link for the running
        // package, e.g. appName "Music" gives "Music: " followed by the prefix and
        // "com.s20.music".
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                appName + ": " + STORE_URL_PREFIX + context.getPackageName());
        shareIntent.setType("text/plain");
        // Wrapping the intent in a chooser shows the system picker each time, titled with the
        // share string, instead of going straight to a saved default.
        context.startActivity(Intent.createChooser(shareIntent,
                context.getString(DialogResources.ResourceStrings.share)));
    }

    /** Opens an email client to send feedback. */
    public static void sendFeedbackEmail(Context context, String appName, String supportEmail) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and the recipient
        // comes from the URI rather than an extra.
        Intent feedbackIntent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", supportEmail, null));
        feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The subject is the app name, a colon and the localized feedback string; no body is
        // added.
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, appName + ": " + context.getString(DialogResources.ResourceStrings.feedback));
        context.startActivity(Intent.createChooser(feedbackIntent,
                context.getString(DialogResources.ResourceStrings.feedback)));
    }

    /** Returns true if a package is installed on the device. */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Called only for its exception: getPackageInfo throws NameNotFoundException when no
            // package has that name, which maps to false, and the returned info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  PERMISSION DIALOG
    // ════════════════════════════════════════════════════════════════════
    /** Shows the permission dialog. */
    private static void retryPermissionDialog(Activity activity, DialogInterface.OnClickListener clickListener) {
        // Forwards both arguments to showPermissionDialog unchanged.
        showPermissionDialog(activity, clickListener);
    }

    /**
     * Shows a rationale dialog explaining why a permission is needed.
     * Tapping "Go to Settings" opens the app's system settings page.
     */
    public static void showPermissionDialog(Activity activity, DialogInterface.OnClickListener clickListener) {
        androidx.appcompat.app.AlertDialog.Builder builder
                = new androidx.appcompat.app.AlertDialog.Builder(activity);

        builder.setTitle(DialogResources.ResourceStrings.title_need_permissions);
        builder.setMessage(DialogResources.ResourceStrings.msg_need_permission);
        // Go to Settings opens this app's details page with request code 1000, so the result comes
        // back to the activity's onActivityResult under that code.
        builder.setPositiveButton(DialogResources.ResourceStrings.goto_settings, (dialog, which) ->
                openAppSettings(activity, 1000));
        // Cancel uses the platform label and the caller's listener, so the caller decides what
        // happens when the user declines.
        builder.setNegativeButton(android.R.string.cancel, clickListener);

        builder.getContext();
        builder.show();
    }

    /** Opens the system App Info settings page for this app. */
    private static void openAppSettings(Activity activity, int requestCode) {
        // The package URI selects this app's entry in the system App Info screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    // ════════════════════════════════════════════════════════════════════
    //  CROSS-PROMO APPS DIALOG
    // ════════════════════════════════════════════════════════════════════

    /**
     * Shows the cross-promo "More Apps" dialog on a fragment manager.
     */
    private static void showCrossAppsDialog(androidx.fragment.app.FragmentManager fragmentManager) {
        // Both show helpers use the tag "CrsDialogFragment", so the fragment manager can find
        // either variant by that one tag.
        CrossAppsDialog dialog = new CrossAppsDialog();
        dialog.show(fragmentManager, "CrsDialogFragment");
    }

    /**
     * Shows a non-cancelable cross-promo dialog with the given listener attached.
     */
    private static void showCrossAppsDialogWithListener(
            androidx.fragment.app.FragmentManager fragmentManager,
            CrossAppsDialog.OnConfirmListener listener) {
        CrossAppsDialog dialog = new CrossAppsDialog();
        // The listener is set on the field before show(), so it is in place by the time the yes
        // button can be tapped.
        dialog.listener = listener;
        // Non-cancelable means back and outside taps don't close it, and CrossAppsDialog then
        // shows its extra message text.
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "CrsDialogFragment");
    }

    // ════════════════════════════════════════════════════════════════════
    //  BUY PRO DIALOG
    // ════════════════════════════════════════════════════════════════════

    /**
     * Shows a "Buy Pro" dialog with a store page button.
     *
     * @param activity         the host activity
     * @param proPackageName   the package name of the Pro version to link to
     * @param remindAfterDays  interval checked against the time of the last "no" tap
     */
    private static void showBuyProDialog(Activity activity, String proPackageName, int remindAfterDays) {
        SharedPreferences prefs = activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // 0 is returned when the user has never tapped no, so the check measures from the epoch.
        long lastShownMs = prefs.getLong("android_rate_remind_interval_buy_pro", 0L);

        // Leaves without showing anything unless AppRater.hasElapsedDays reports that
        // remindAfterDays have passed since lastShownMs.
        boolean intervalPassed = AppRater.hasElapsedDays(lastShownMs, remindAfterDays);
        if (!intervalPassed) return;

        View layout = LayoutInflater.from(activity).inflate(DialogResources.ResourceLayouts.lib_core_dialog_buy_pro, null);

        Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setView(layout)
                .create();

        // Transparent window background so the layout's own background shapes the dialog
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Buy opens the store page of proPackageName and leaves the stored time unchanged; No
        // records the current time so the next check counts from now.
        layout.findViewById(DialogResources.ResourceIds.btn_buy).setOnClickListener(v -> onBuyProClick(activity, proPackageName, dialog, v));
        layout.findViewById(DialogResources.ResourceIds.btn_no).setOnClickListener(v -> onBuyProLater(activity, dialog, v));
        dialog.show();
    }

    private static void onBuyProClick(Activity activity, String proPackageName, Dialog dialog, View v) {
        openStorePage(activity, proPackageName);
        dialog.cancel();
    }

    private static void onBuyProLater(Activity activity, Dialog dialog, View v) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(activity);
        editor.remove("android_rate_remind_interval_buy_pro");
        // The key ends up holding the current time in milliseconds, the base showBuyProDialog
        // measures remindAfterDays from.
        editor.putLong("android_rate_remind_interval_buy_pro", new Date().getTime());
        // apply() writes in the background, so the dialog closes without waiting for storage.
        editor.apply();
        dialog.cancel();
    }

    // ════════════════════════════════════════════════════════════════════
    //  RATE DIALOG
    // ════════════════════════════════════════════════════════════════════
    static void showRateDialog(Activity activity, RateCallback callback) {
        // Refresh the cached cross-promo app list
        CrossAppsDialog.fetchAppList(activity);

        // All fields below, including the callback, are assigned before record(), so whatever
        // record() does sees these values.
        AppRater appRater = AppRater.getInstance(activity);
        appRater.minInstallDays = 0;
        appRater.minLaunchesUntilPrompt = 1;
        appRater.daysBeforeReminding = 99;
        appRater.showIfHasCrashed = false;
        appRater.callback = callback;
        appRater.record();
    }

    // ════════════════════════════════════════════════════════════════════
    //  FACEBOOK
    // ════════════════════════════════════════════════════════════════════
    private static void openFacebookPage(Context context, String pageId, String fallbackUrl) {
        // Tries the fb page scheme with pageId first; any exception from starting it, such as no
        // app handling that scheme, falls back to fallbackUrl.
        try {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/" + pageId));
            fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fbIntent);
        } catch (Exception e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(fallbackUrl));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(browserIntent);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  OPEN URL
    // ════════════════════════════════════════════════════════════════════
    private static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is reported with a short toast and a printed stack trace instead
            // of a crash; other exceptions still propagate.
            Toast.makeText(
                    context,
                    "No application can handle this request."
                            + " Please install a web browser or check your URL.",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // Misc helpers — internal
    /** Opens the app settings page from a dialog button click. */
    private static void openAppSettingsFromDialog(Activity activity, int requestCode, DialogInterface dialog, int i) {
        // Same steps as openAppSettings; the dialog and button arguments let it fit a dialog click
        // lambda and are otherwise ignored.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }


}
