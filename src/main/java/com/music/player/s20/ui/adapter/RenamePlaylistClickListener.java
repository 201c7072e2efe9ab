/*
 * Validates a new playlist name typed into the rename dialog and writes it to the JSON kept
 * through AlarmPrefs and to the TABLE_PLAYLIST rows in PlaylistDatabase. onClick rejects a blank,
 * overlong or already-used name with a toast and leaves the dialog open. Otherwise it calls
 * renamePlaylist, closes the dialog and keyboard, reports the result and asks MainActivity's
 * handler to reload the playlists.
 */
package com.music.player.s20.ui.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.PlaylistTypeToken;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

final class RenamePlaylistClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final EditText text;
    final Playlist playlist;
    final Dialog dialog;

    RenamePlaylistClickListener(final PlaylistAdapter adapter, final EditText t, final Playlist p, final Dialog d) {
        this.adapter = adapter;
        text = t;
        playlist = p;
        dialog = d;
    }

    @Override
    public final void onClick(final View v) {
        // The name is trimmed before every check, so "  Rock  " is stored as "Rock" and a name
        // made only of spaces counts as blank.
        String name = text.getText().toString().trim();
        if (text.getText() == null || name.isEmpty()) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted in UTF-16 chars after trimming: 100 passes and 101 is rejected.
        if (name.length() > 100) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
            return;
        }

        // Names are compared exactly and case-sensitively against the adapter's list, which
        // includes the playlist being renamed, so keeping the current name is reported as an
        // existing playlist.
        for (int i = 0; i < adapter.playlists.size(); i++) {
            if (adapter.playlists.get(i).name.equals(name)) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.playlist_exits), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The dialog stays open on any rejection above and is dismissed only after renamePlaylist runs;
        // a rename that changed nothing shows the error message.
        boolean renamed = renamePlaylist(adapter.context, playlist.name, name);
        dialog.dismiss();
        KeyboardUtils.hideKeyboard(adapter.context, text);
        Toast.makeText(adapter.context, adapter.context.getString(renamed ? R.string.rename_playlist_succses : R.string.error), Toast.LENGTH_SHORT).show();
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
        }

    }

    /**
     * Change playlist's name
     *
     * @param context  Context
     * @param oldName  the old playlist name
     * @param newPName the playlist's new name
     * @return whether a playlist named oldName was renamed
     */
    boolean renamePlaylist(Context context, final String oldName, final String newPName) {
        // The method works on a fresh parse of the stored JSON rather than on the adapter's list.
        if (context == null) {
            return false;
        }

        final GsonBuilder builder = new GsonBuilder();
        // With HTML escaping disabled, characters such as < or & are written back literally
        // instead of as unicode escapes.
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        final String playlistJson = AlarmPrefs.getPlaylistJson(context);

        final List<Playlist> playlists;

        try {
            // A parse failure is logged and returns false; a null or empty list also returns false
            // without touching the database.
            playlists = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean renamed = false;

        if (playlists != null && playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                if (oldName.equals(playlists.get(i).name)) {
                    // Each match is replaced by a new Playlist carrying the same songs, and the
                    // whole list is saved back as JSON. Then the SQLite rows whose PLAYLIST_NAME
                    // equals oldName get the new name.
                    playlists.set(i, new Playlist(newPName, playlists.get(i).songs));
                    AlarmPrefs.savePlaylistJson(context, gson.toJson(playlists));

                    //change playlist name in sqlite's row data
                    PlaylistDatabase db = new PlaylistDatabase(context);
                    db.open();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("PLAYLIST_NAME", newPName);
                    db.database.update("TABLE_PLAYLIST", initialValues, "PLAYLIST_NAME=?", new String[]{oldName});
                    db.close();
                    renamed = true;
                }
            }
        }
        return renamed;
    }

}
