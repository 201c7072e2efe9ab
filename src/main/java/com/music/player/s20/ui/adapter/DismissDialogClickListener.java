/*
 * Closes the rename dialog from its cancel button and leaves the playlist unchanged;
 * PlaylistAdapter.showRenameDialog installs it, and the adapter field goes unused.
 */
package com.music.player.s20.ui.adapter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final Dialog dialog;

    DismissDialogClickListener(final PlaylistAdapter adapter, final Dialog d) {
        this.adapter = adapter;
        dialog = d;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }

}
