/*
 * Runs one Robolectric scenario against PlaylistDatabase on the application context. Two songs are
 * backed by real WAV files in a temporary folder. They are added to playlists, renamed with a
 * direct SQL update, marked and unmarked as favourites, removed, and finally hidden once a file is
 * deleted. The steps share one open database and depend on their order, since each count assumes
 * what earlier steps left.
 */
package com.music.player.s20.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.music.player.s20.bean.Song;
import com.music.player.s20.host.MediaStoreHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The database: songs in playlists and favourites. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * The folder and its WAV files are deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file must really exist, because listings leave out songs whose file is gone (see the
     * last step).
     */
    private Song song(String title) throws Exception {
        File file = MediaStoreHost.writeWav(new File(tmp.getRoot(), title + ".wav"), title, "Ann", "First", null, 1000);
        return new Song(title, "First", "Ann", file.getPath(), 1, 2, 1000, 100, "8 KB", "", -1);
    }

    @Test
    public void addsRefusesRenamesRemovesSongsAndTogglesFavourites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Song a = song("a");
        Song b = song("b");
        PlaylistDatabase db = new PlaylistDatabase(context);
        db.open();

        // Repeating the same song in the same playlist answers ADD_SONG_AVAILABLE and adds
        // nothing. The same song in another playlist is a separate entry, so Road holds a and b
        // and Night holds a.
        assertEquals("ADD_SONG_SUCCESS", db.insertSongIntoPlaylist(context, a, "Road"));
        assertEquals("ADD_SONG_AVAILABLE", db.insertSongIntoPlaylist(context, a, "Road"));
        assertEquals("ADD_SONG_SUCCESS", db.insertSongIntoPlaylist(context, b, "Road"));
        assertEquals("ADD_SONG_SUCCESS", db.insertSongIntoPlaylist(context, a, "Night"));
        assertEquals(2, db.getSongs(context, "Road").size());
        // a comes first both by insertion and by title, so this does not tell which order getSongs
        // uses.
        assertEquals("a", db.getSongs(context, "Road").get(0).title);
        assertTrue(db.getSongs(context, "Road").get(0).timeAdded > 0);

        // Rename as the rename dialog does it.
        ContentValues values = new ContentValues();
        values.put("PLAYLIST_NAME", "Trip");
        // The rename is a raw update of PLAYLIST_NAME, so Road drops from 2 to 0 and Trip gains
        // the same 2 songs.
        db.database.update("TABLE_PLAYLIST", values, "PLAYLIST_NAME=?", new String[]{"Road"});
        assertEquals(0, db.getSongs(context, "Road").size());
        assertEquals(2, db.getSongs(context, "Trip").size());

        // Favourite on, then off as the player does it.
        assertFalse(db.isFavorite(a));
        // Favourites are matched by path: the delete below on SONG_PATH alone is enough to undo
        // this insert.
        db.insertSong(context, "TABLE_FAVORITE", a);
        assertTrue(db.isFavorite(a));
        assertEquals(1, db.getFavoriteSongs(context).size());
        db.database.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{a.path});
        assertFalse(db.isFavorite(a));

        // A deleted song leaves every list; a file gone is not listed.
        db.insertSong(context, "TABLE_FAVORITE", a);
        // removeSong takes a out of favourites and every playlist: Trip goes from 2 to 1 (b is
        // left) and Night from 1 to 0.
        db.removeSong(a);
        assertFalse(db.isFavorite(a));
        assertEquals(1, db.getSongs(context, "Trip").size());
        assertEquals(0, db.getSongs(context, "Night").size());
        // Once b's file is deleted, getSongs no longer lists it, so Trip drops from 1 to 0.
        assertTrue(new File(b.path).delete());
        assertEquals(0, db.getSongs(context, "Trip").size());
        // A null song is answered with ADD_SONG_ERROR rather than an exception.
        assertEquals("ADD_SONG_ERROR", db.insertSongIntoPlaylist(context, null, "Trip"));
        db.close();
    }
}
