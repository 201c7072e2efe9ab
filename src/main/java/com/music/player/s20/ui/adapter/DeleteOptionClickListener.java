/*
 * Links the bottom sheet's delete row to the confirmation dialog. It dismisses the sheet first,
 * then has the adapter open showDeleteDialog for the same playlist, so the two windows are never
 * shown together.
 */
package com.music.player.s20.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Playlist;

final class DeleteOptionClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final BottomSheetDialog sheet;
    final Playlist playlist;

    DeleteOptionClickListener(final PlaylistAdapter adapter, final BottomSheetDialog s, final Playlist p) {
        this.adapter = adapter;
        sheet = s;
        playlist = p;
    }

    @Override
    public final void onClick(final View v) {
        sheet.dismiss();
        adapter.showDeleteDialog(playlist);
    }

}
