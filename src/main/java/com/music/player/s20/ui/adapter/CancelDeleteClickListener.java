/*
 * Closes the delete-confirmation dialog built in PlaylistAdapter.showDeleteDialog without deleting
 * anything; the stored adapter is never read here.
 */
package com.music.player.s20.ui.adapter;

import android.app.Dialog;
import android.view.View;

final class CancelDeleteClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final Dialog dialog;

    CancelDeleteClickListener(final PlaylistAdapter adapter, final Dialog d) {
        this.adapter = adapter;
        dialog = d;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }

}
