package com.samsung.galaxy.s20.music.player.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.s20.music.AppLauncher;

/**
 * Look-ups of the app's own resources by name, and small package and store helpers.
 */
public class UtilityApp {

    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdView(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isInstalled(String packageName, Context context) {
        return AppLauncher.isPackageInstalled(packageName, context);
    }

    /**
     * Opens the store page of a package: the store app when there is one, else the web page.
     */
    public static void gotoMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The activity the launcher starts, or null when the package has none.
     */
    public static Class<?> getLauncherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            Log.e(ConstantsApp.TAG, "Launcher activity not found: " + e.getMessage());
            return null;
        }
    }
}
