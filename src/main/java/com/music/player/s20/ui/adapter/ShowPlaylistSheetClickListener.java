/*
 * Attached to each row's more icon during binding. A tap opens the bottom-sheet menu through
 * PlaylistAdapter.showPlaylistSheet for the playlist captured at bind time.
 */
package com.music.player.s20.ui.adapter;

import android.view.View;

import com.music.player.s20.bean.Playlist;

final class ShowPlaylistSheetClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final Playlist playlist;

    ShowPlaylistSheetClickListener(final PlaylistAdapter adapter, final Playlist p) {
        this.adapter = adapter;
        playlist = p;
    }

    @Override
    public final void onClick(final View v) {
        adapter.showPlaylistSheet(playlist);
    }

}
