/*
 * Handles the play-next row of a playlist's bottom sheet. It dismisses the sheet, then passes the
 * playlist's whole song list to MediaLibrary.addListToPlayNext with the adapter's context.
 * PlaylistAdapter.showPlaylistSheet builds one per sheet, alongside the shuffle and queue
 * listeners.
 */
package com.music.player.s20.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.util.MediaLibrary;

import java.util.List;

final class PlayNextClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final BottomSheetDialog sheet;
    final Playlist playlist;

    PlayNextClickListener(final PlaylistAdapter adapter, final BottomSheetDialog s, final Playlist p) {
        this.adapter = adapter;
        sheet = s;
        playlist = p;
    }

    @Override
    public final void onClick(final View v) {
        sheet.dismiss();
        List<Song> songs = playlist.songs;
        MediaLibrary.addListToPlayNext(adapter.context, songs);
    }
}
