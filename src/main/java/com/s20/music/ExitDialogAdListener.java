package com.s20.music;

/**
 * Ad listener for the exit dialog.
 * When the ad fails to load, the exit dialog is shown once.
 */
final class ExitDialogAdListener extends com.google.android.gms.ads.AdListener {
    final ExitDialog dialog;

    ExitDialogAdListener(ExitDialog showDialog) {
        this.dialog = showDialog;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Repeated load failures still show the exit dialog at most once per ExitDialog.
        if (!dialog.isAdReady() && !dialog.fallbackShown) {
            dialog.fallbackShown = true;
            dialog.showDialog();
        }
    }
}
