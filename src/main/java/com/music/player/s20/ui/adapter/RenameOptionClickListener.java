/*
 * Leads from the bottom sheet's rename row to the rename dialog. The sheet is dismissed first,
 * then PlaylistAdapter.showRenameDialog opens for the same captured playlist and prefills its
 * current name.
 */
package com.music.player.s20.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Playlist;

final class RenameOptionClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final BottomSheetDialog sheet;
    final Playlist playlist;

    RenameOptionClickListener(final PlaylistAdapter adapter, final BottomSheetDialog s, final Playlist p) {
        this.adapter = adapter;
        sheet = s;
        playlist = p;
    }

    @Override
    public final void onClick(final View v) {
        sheet.dismiss();
        adapter.showRenameDialog(playlist);
    }

}
