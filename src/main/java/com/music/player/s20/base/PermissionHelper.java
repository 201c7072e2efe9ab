package com.music.player.s20.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.s20.music.AppLauncher;

/**
 * The storage permissions the player needs to read and change the user's music.
 */
public final class PermissionHelper {

    public interface Callback {
        void onPermissionsGranted(int requestCode);
    }

    public static final int REQUEST_CODE = 100;

    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Waits for the answer to the last request. */
    private static Callback pending;

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permissions are held. Otherwise asks for them and returns false; callback
     * runs once the user grants them.
     */
    public static boolean ensurePermissions(Activity activity, Callback callback) {
        if (hasPermissions(activity, PERMISSIONS)) {
            return true;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        return false;
    }

    /**
     * The user's answer. Granted: the waiting callback runs. Denied: the rationale dialog offers
     * the app's settings page (request code 1000); its Cancel closes the activity.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            Callback callback = pending;
            pending = null;
            if (callback != null) {
                callback.onPermissionsGranted(requestCode);
            }
        } else {
            AppLauncher.showPermissionDialog(activity, (dialog, which) -> activity.finish());
        }
    }
}
