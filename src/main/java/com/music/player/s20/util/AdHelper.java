/*
 * Static helpers with no state of their own. The banner call looks up its unit id in the saved
 * preferences and hands it to MainHandler with the container. The share calls build an audio send
 * intent for one or many uris and open it through a chooser.
 */
package com.music.player.s20.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.s20.music.AppLauncher;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;
import com.samsung.galaxy.s20.music.player.utility.SharedPreferencesApp;

import java.util.ArrayList;

/**
 * Banners and sharing for the screens.
 */
public final class AdHelper {

    private AdHelper() {
    }

    /** The app's banner (unit of "S20Music2_Banner_Main") into container. */
    public static void loadBanner(Context context, ViewGroup container) {
        // The id stored under that key is used, and ConstantsApp's default applies when none was
        // saved.
        MainHandler.loadBanner(context, container,
                SharedPreferencesApp.getString(context, "S20Music2_Banner_Main", ConstantsApp.ID_BANNER_ADMOB_DEFAULT));
    }

    public static void shareApp(Context context) {
        AppLauncher.shareApp(context, context.getString(R.string.app_name));
    }

    public static void sendFeedback(Context context, String appName, String email) {
        AppLauncher.sendFeedbackEmail(context, appName, email);
    }

    public static void shareFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content uri. NEW_TASK lets startActivity
        // work when context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser's title comes from lib_share, so the user picks the target app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lib_share)));
    }

    public static void shareFiles(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        // Every uri goes in one list extra, so the target receives them all in one send.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lib_share)));
    }
}
