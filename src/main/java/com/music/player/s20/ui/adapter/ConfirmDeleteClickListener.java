/*
 * Confirms a playlist deletion from the dialog built by PlaylistAdapter.showDeleteDialog. It
 * dismisses the dialog, deletes the playlist by name through MediaLibrary, and shows a success or
 * error toast.
 */
package com.music.player.s20.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.music.player.s20.bean.Playlist;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

final class ConfirmDeleteClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final Dialog dialog;
    final Playlist playlist;

    ConfirmDeleteClickListener(final PlaylistAdapter adapter, final Dialog d, final Playlist p) {
        this.adapter = adapter;
        dialog = d;
        playlist = p;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();

        boolean isDelete = MediaLibrary.deletePlaylist(adapter.context, playlist.name);
        if (isDelete) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            // On success the list is refreshed only by posting MSG_LOAD_PLAYLISTS to
            // MainActivity's static handler; when that handler is null the toast still shows but
            // no reload is requested.
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
            }
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

}
