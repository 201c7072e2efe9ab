/*
 * Keeps the app's own song lists in one SQLite file: four tables with identical columns, where
 * each row is a full copy of a song. toValues builds rows for writing. query turns rows back into
 * Song objects and drops any row whose file no longer exists on disk. Each method works through
 * the database field, which is null before open() and after close(), so a call outside that window
 * throws a NullPointerException.
 */
package com.music.player.s20.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.music.player.s20.bean.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own song lists, one row per song: playlists (TABLE_PLAYLIST, with PLAYLIST_NAME),
 * favourites (TABLE_FAVORITE), recently played (TABLE_RECENTLY) and ringtones made
 * (TABLE_RINGTONE). Rows are keyed by SONG_PATH. Callers open(), use the methods or the
 * {@link #database} directly, then close().
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "music_player.db";
    /**
     * Raising this runs onUpgrade, which drops every table, so all saved lists are lost.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PLAYLIST = "TABLE_PLAYLIST";
    public static final String TABLE_FAVORITE = "TABLE_FAVORITE";
    public static final String TABLE_RECENTLY = "TABLE_RECENTLY";
    public static final String TABLE_RINGTONE = "TABLE_RINGTONE";
    /**
     * onCreate, onUpgrade and removeSong all loop over this array, so a table missing here is
     * neither created, dropped nor cleaned.
     */
    private static final String[] TABLES = {TABLE_PLAYLIST, TABLE_FAVORITE, TABLE_RECENTLY, TABLE_RINGTONE};

    public static final String PLAYLIST_NAME = "PLAYLIST_NAME";
    public static final String SONG_TITLE = "SONG_TITLE";
    public static final String SONG_ALBUM = "SONG_ALBUM";
    public static final String SONG_ARTIST = "SONG_ARTIST";
    public static final String SONG_PATH = "SONG_PATH";
    public static final String SONG_ALBUM_ID = "SONG_ALBUM_ID";
    public static final String SONG_ARTIST_ID = "SONG_ARTIST_ID";
    public static final String SONG_DURATION = "SONG_DURATION";
    public static final String SONG_DATE_ADDED = "SONG_DATE_ADDED";
    public static final String SONG_SIZE = "SONG_SIZE";
    public static final String SONG_DATE_MODIFIED = "SONG_DATE_MODIFIED";
    public static final String SONG_TIME_ADDED = "SONG_TIME_ADDED";

    /** Results of insertSongIntoPlaylist. */
    public static final String ADD_SONG_ERROR = "ADD_SONG_ERROR";
    public static final String ADD_SONG_AVAILABLE = "ADD_SONG_AVAILABLE";
    public static final String ADD_SONG_SUCCESS = "ADD_SONG_SUCCESS";

    /** Open between open() and close(). */
    public SQLiteDatabase database;

    public PlaylistDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Every table gets the same columns, PLAYLIST_NAME included, so toValues fits any of
            // them; only playlist rows set a name, and the rest store null. The AUTOINCREMENT _id
            // records insertion order, which query sorts by.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PLAYLIST_NAME + " TEXT, " + SONG_TITLE + " TEXT, " + SONG_ALBUM + " TEXT, "
                    + SONG_ARTIST + " TEXT, " + SONG_PATH + " TEXT, " + SONG_ALBUM_ID + " INTEGER, "
                    + SONG_ARTIST_ID + " INTEGER, " + SONG_DURATION + " INTEGER, " + SONG_DATE_ADDED + " INTEGER, "
                    + SONG_SIZE + " TEXT, " + SONG_DATE_MODIFIED + " TEXT, " + SONG_TIME_ADDED + " INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // No migration: the old rows are dropped and the empty tables are created again.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public void open() {
        // getWritableDatabase creates or upgrades the file on first use, and throws if the file
        // can't be opened for writing.
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // The parent closes the open connection; nulling the field makes later use fail at once
        // instead of touching a closed database.
        super.close();
        database = null;
    }

    private static ContentValues toValues(Song song, String playlistName) {
        // timeAdded is stored as the song carries it: insertSongIntoPlaylist stamps the current
        // time first, while insertSong keeps the song's own value.
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_NAME, playlistName);
        values.put(SONG_TITLE, song.title);
        values.put(SONG_ALBUM, song.album);
        values.put(SONG_ARTIST, song.artist);
        values.put(SONG_PATH, song.path);
        values.put(SONG_ALBUM_ID, song.albumId);
        values.put(SONG_ARTIST_ID, song.artistId);
        values.put(SONG_DURATION, song.duration);
        values.put(SONG_DATE_ADDED, song.dateAdded);
        values.put(SONG_SIZE, song.size);
        values.put(SONG_DATE_MODIFIED, song.dateModified);
        values.put(SONG_TIME_ADDED, song.timeAdded);
        return values;
    }

    /** Songs of one table (and playlist), in the order added, leaving out files that are gone. */
    private List<Song> query(String table, String selection, String[] selectionArgs) {
        List<Song> songs = new ArrayList<>();
        // Null columns select every column; ordering by _id returns songs oldest first.
        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(SONG_PATH));
                // Rows for files that were deleted are skipped here but stay in the table until
                // removeSong runs.
                if (path == null || !new File(path).exists()) continue;
                songs.add(new Song(
                        cursor.getString(cursor.getColumnIndexOrThrow(SONG_TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SONG_ALBUM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SONG_ARTIST)),
                        path,
                        cursor.getLong(cursor.getColumnIndexOrThrow(SONG_ALBUM_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(SONG_ARTIST_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(SONG_DURATION)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(SONG_DATE_ADDED)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SONG_SIZE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SONG_DATE_MODIFIED)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(SONG_TIME_ADDED))));
            }
        } finally {
            // Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
        return songs;
    }

    /** Adds a song to a list table (TABLE_FAVORITE, TABLE_RECENTLY, TABLE_RINGTONE). */
    public void insertSong(Context context, String table, Song song) {
        // A null song is ignored. No duplicate check is made here, so the same path can be stored
        // twice in a table.
        if (song == null) return;
        database.insert(table, null, toValues(song, null));
    }

    /** ADD_SONG_ERROR when it can't be added, ADD_SONG_AVAILABLE when the playlist has it already, else ADD_SONG_SUCCESS. */
    public String insertSongIntoPlaylist(Context context, Song song, String playlistName) {
        // A null path or name can be neither matched nor stored, so it is rejected before any
        // query.
        if (song == null || song.path == null || playlistName == null) return ADD_SONG_ERROR;
        // Matching is per path and playlist: one file can be in several playlists, but only once
        // in each.
        Cursor cursor = database.query(TABLE_PLAYLIST, new String[]{"_id"}, SONG_PATH + "=? and " + PLAYLIST_NAME + "=?",
                new String[]{song.path, playlistName}, null, null, null);
        try {
            if (cursor.getCount() > 0) return ADD_SONG_AVAILABLE;
        } finally {
            cursor.close();
        }
        // A copy takes the current time as timeAdded, so the caller's Song stays unchanged.
        Song added = new Song(song.title, song.album, song.artist, song.path, song.albumId, song.artistId,
                song.duration, song.dateAdded, song.size, song.dateModified, System.currentTimeMillis());
        // insert returns -1 on failure, which maps to ADD_SONG_ERROR; any row id maps to
        // ADD_SONG_SUCCESS.
        return database.insert(TABLE_PLAYLIST, null, toValues(added, playlistName)) == -1 ? ADD_SONG_ERROR : ADD_SONG_SUCCESS;
    }

    public boolean isFavorite(Song song) {
        if (song == null || song.path == null) return false;
        // A song is a favourite when any favourite row has its path, whatever its other fields
        // hold.
        Cursor cursor = database.query(TABLE_FAVORITE, new String[]{"_id"}, SONG_PATH + "=?",
                new String[]{song.path}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Removes a (deleted) song from every list. */
    public void removeSong(Song song) {
        if (song == null || song.path == null) return;
        // Deletes by path from all four tables, including the song's rows in every playlist.
        for (String table : TABLES) {
            database.delete(table, SONG_PATH + "=?", new String[]{song.path});
        }
    }

    /** The songs of one playlist. */
    public List<Song> getSongs(Context context, String playlistName) {
        // Bind arguments can't be null, so playlistName must be set; the songs come back in the
        // order they were added.
        return query(TABLE_PLAYLIST, PLAYLIST_NAME + "=?", new String[]{playlistName});
    }

    /** The favourite songs. */
    public List<Song> getFavoriteSongs(Context context) {
        // No selection: every favourite row, oldest first, with missing files left out.
        return query(TABLE_FAVORITE, null, null);
    }

    /** The ringtones made with the ringtone maker (rows of TABLE_RINGTONE). */
    public List<Song> getRingtones(Context context) {
        // Same as the favourites, read from the ringtone table.
        return query(TABLE_RINGTONE, null, null);
    }
}
