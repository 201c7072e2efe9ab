/*
 * Reads songs from the Android media store and from the file system, groups them into albums,
 * artists, genres and folders, keeps user playlists, and edits the playing queue. The album,
 * artist and genre readers run one query for the group rows and then call loadSongsInto once per
 * row, which keeps only existing, non-empty files with a positive duration. Playlist names live as
 * a Gson JSON list in AlarmPrefs, while their songs are read from and deleted in PlaylistDatabase
 * by name. Queue methods load the playing list from PlaybackManager, change it and save it, then
 * start SongService actions and post MainActivity handler messages.
 */
package com.music.player.s20.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.music.player.s20.bean.Album;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.bean.Folder;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Has only static methods and no fields, so each call works from the Context it is given plus the
 * stores it reads: the media store, the file system, AlarmPrefs, EqualizerPrefs, PlaybackManager
 * and PlaylistDatabase.
 */
public final class MediaLibrary {

    private static boolean fileExists(String str) {
        return new File(str).exists();
    }

    /**
     * Returns the tail from the last dot on, dot included: "song.mp3" gives ".mp3" and "a.b.flac"
     * gives ".flac". A name with no dot makes lastIndexOf return -1, and substring(-1) throws
     * StringIndexOutOfBoundsException to the caller.
     */
    private static String getFileExtension(String str) {
        return str.substring(str.lastIndexOf("."));
    }

    /**
     * Cuts the name before its last dot, so "track.01.mp3" becomes "track.01". With no dot,
     * substring(0, -1) throws, the catch logs it, and the name comes back whole. getSongFromPath
     * uses this to turn a file name into a title.
     */
    private static String stripFileExtension(String str) {
        int indexTypeFile = str.lastIndexOf(".");
        String resultName = str;
        try {
            resultName = resultName.substring(0, indexTypeFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultName;
    }


    /**
     * Picks the largest unit whose value stays above 1024 by dividing up to three times. The first
     * division is on longs, so the remainder is dropped: 1536 bytes gives 1 and "1 KB". Later
     * divisions are on floats and keep fractions: 1,572,864 bytes gives 1536, then 1.5 and "1.5
     * MB". Sizes of 1024 bytes or less leave the value at 0 and print "0 KB"; the "###.#" pattern
     * shows at most one decimal and drops a trailing ".0".
     */
    public static String formatFileSize(long fileSize) {
        float fileSizeNew = 0;
        String newFileSize = " KB";
        DecimalFormat df = new DecimalFormat("###.#");
        if (fileSize > 1024) {
            fileSizeNew = (fileSize / 1024);
            newFileSize = " KB";
            if (fileSizeNew > 1024) {
                fileSizeNew = (fileSizeNew / 1024);
                newFileSize = " MB";
                if (fileSizeNew > 1024) {
                    fileSizeNew = (fileSizeNew / 1024);
                    newFileSize = " GB";
                }
            }
        }
        return df.format(fileSizeNew) + newFileSize;
    }

    /**
     * Appends the album id to the albumart content URI, so id 42 gives a URI ending in
     * /albumart/42. getAlbumArt builds the same URI inline.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Opens the file at path with MediaMetadataRetriever and returns its embedded picture decoded
     * as a Bitmap; when the file has none, it returns the frame from getFrameAtTime, which may
     * also be null. A path that setDataSource rejects releases the retriever and yields null. The
     * retriever is released before any decoding, so it is freed whichever result comes back.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getEmbeddedArt(String path) {
        MediaMetadataRetriever retriever = null;
        byte[] artBytes = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            if (retriever != null) try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            if (retriever != null) try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            return null;
        }
        artBytes = retriever.getEmbeddedPicture();
        // getFrameAtTime runs only when there is no embedded picture, and it runs before release
        // because a released retriever cannot be queried.
        Bitmap frame = artBytes == null ? retriever.getFrameAtTime() : null;
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        if (artBytes != null) {
            return BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);

        } else {
            return frame;
        }
    }

    /**
     * Reads cached album art by opening the albumart URI for albumId read-only and decoding its
     * file descriptor with default options. Returns null for a null context, when the provider
     * gives no descriptor, or when anything thrown, Error included, reaches the two catch blocks;
     * an album without art makes openFileDescriptor throw FileNotFoundException, and an
     * OutOfMemoryError while decoding also ends here.
     */
    public static Bitmap getAlbumArt(Context context, long albumId) {
        if (context == null) return null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
            ContentResolver res = context.getContentResolver();
            ParcelFileDescriptor fd = res.openFileDescriptor(uri, "r");
            if (fd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                fd.close();
            }

        } catch (Error ee) {

        } catch (Exception e) {

        }
        return bitmap;
    }


    /**
     * Looks up the media store row whose DATA column equals path exactly and returns its _ID. The
     * path goes in as a selection argument, so characters in it need no escaping. A return of 0
     * covers a null context, a null or empty path, no matching row and a failed query alike; the
     * cursor is closed on both the found and the not-found branch.
     */
    public static long getAudioIdByPath(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) return 0;
        long audioId = 0;
        String[] selection = new String[]{MediaStore.Audio.Media._ID};
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                audioId = cursor.getLong(idColumn);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioId;
    }

    /**
     * Returns the file's duration in milliseconds from METADATA_KEY_DURATION, parsed as an int.
     * Any exception, from a rejected path or from parsing a null or non-numeric value, is logged
     * and gives -1; the finally block releases the retriever on every path.
     */
    private static int getDurationFromPath(String path) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.valueOf(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
            mmr.release();
            return -1;
        } finally {
            mmr.release();
        }
    }

    // Writes the new path and title of a song into the media store entry of the old one
    private static void updateSongInMediaStore(Context context, Song oldSong, Song newSong) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, newSong.path);
            values.put(MediaStore.Audio.Media.TITLE, newSong.title);
            // Rows are matched on DATA equal to oldSong.path and receive newSong's path and title;
            // other columns stay as stored. The count of updated rows is not used, so a path
            // missing from the store changes nothing without notice, and exceptions are only
            // logged.
            context.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.Audio.Media.DATA + " =? ",
                    new String[]{oldSong.path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * get all songs from storage
     * @return sorted list of songs
     * @see Song
     */

    public static List<Song> getAllSongs(Context context) {
        // This list is returned even when a later step throws, so a failure mid-loop yields the
        // songs read so far, unsorted, because the sort runs only after the loop ends.
        List<Song> arraySong = new ArrayList<>();

        if (context == null) return arraySong;

        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };
        // The query returns newest first, but Collections.sort below reorders by Song's natural
        // ordering; since that sort is stable, date order survives only among songs that compare
        // equal.
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        try {
            // One retriever serves every row whose duration has to be re-read and is released once
            // after the cursor loop.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Cursor mCursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    sortOrder);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    int titleColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    String title = mCursor.getString(titleColumn);
                    int albumColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    String album = mCursor.getString(albumColumn);
                    int artistColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    String artist = mCursor.getString(artistColumn);
                    int dataColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String data = mCursor.getString(dataColumn);
                    int albumIdColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    long albumId = mCursor.getLong(albumIdColumn);
                    int artistIdColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    long artistId = mCursor.getLong(artistIdColumn);
                    int durationColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    long duration = mCursor.getLong(durationColumn);
                    // Durations under one second, including 0 for a missing value, are re-read
                    // from the file. If setDataSource fails, or the tag is null or not a number
                    // (NumberFormatException is a RuntimeException), the stored value stays; a row
                    // still at 0 is dropped by the duration check below, while one still at 500 ms
                    // is kept.
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(data);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    int dateAddColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                    long dateCreate = mCursor.getLong(dateAddColumn);
                    // A row is kept only when its path is non-empty, the file exists, the duration
                    // is positive and the file is longer than 0 bytes. Empty titles become "Song
                    // Unknown", empty artists and albums "Unknown".
                    if (!TextUtils.isEmpty(data)) {
                        // continue inside a do-while jumps to the while condition, so a row whose
                        // file is gone is skipped and the cursor still advances.
                        if (!new File(data).exists()) continue;
                        if (TextUtils.isEmpty(title)) {
                            title = "Song Unknown";
                        }
                        if (TextUtils.isEmpty(artist)) {
                            artist = "Unknown";
                        }
                        if (TextUtils.isEmpty(album)) {
                            album = "Unknown";
                        }
                        File file = new File(data);
                        // The size label comes from formatFileSize, e.g. 5,242,880 bytes gives
                        // 5120, then 5.0 and "5 MB".
                        String fileSize = formatFileSize(file.length());
                        if (duration > 0 && file.length() > 0) {
                            arraySong.add(new Song(title, album, artist, data, albumId, artistId, duration, dateCreate, fileSize, "", -1));
                        }
                    }

                } while (mCursor.moveToNext());
                mCursor.close();
            } else if (mCursor != null) {
                mCursor.close();
            }
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
            // The sort settings saved in AlarmPrefs are written into the static fields
            // Song.sortType and Song.sortOrder right before sorting; being static, they keep these
            // values for any Song comparison made after this call.
            Song.sortType = AlarmPrefs.getSortType(context);
            Song.sortOrder = AlarmPrefs.getSortOrder(context);
            Collections.sort(arraySong);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arraySong;
    }

    /***
     * get all album songs from storage
     * @return list all albums that contain at least one song
     * @see Album
     */
    public static List<Album> getAllAlbums(Context context) {
        // Runs one album query and then one loadSongsInto query per album (type 20 selects by
        // ALBUM_ID), so 50 albums mean 51 queries. An album is added only when at least one of its
        // songs passes loadSongsInto's filters. The list stays in the provider's default order,
        // and any exception returns the albums gathered so far.
        List<Album> albums = new ArrayList<>();
        if (context == null) return albums;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST
        };
        try {
            Cursor albumCursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );

            if (albumCursor != null && albumCursor.moveToFirst()) {
                do {

                    int idAlbumColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                    long albumId = albumCursor.getLong(idAlbumColumn);
                    int albumColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                    String albumName = albumCursor.getString(albumColumn);
                    int artistColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                    String artistName = albumCursor.getString(artistColumn);
                    // Blank names get the "Unknown" placeholder, so an Album never holds an empty
                    // or null name; TextUtils.isEmpty treats null as empty.
                    if (TextUtils.isEmpty(albumName)) {
                        albumName = "Unknown";
                    }
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = "Unknown";
                    }
                    // A fresh list per album, because loadSongsInto appends and never clears, so
                    // albums never share songs.
                    List<Song> songs = new ArrayList<>();
                    loadSongsInto(context, albumId, songs, 20);
                    Album album = (new Album(albumId, albumName, artistName, songs));
                    if (songs.size() > 0) {
                        albums.add(album);
                    }

                } while (albumCursor.moveToNext());
                albumCursor.close();
            } else if (albumCursor != null) {
                albumCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return albums;
    }

    /***
     * get all artist songs from storage
     * @return list all artists that have at least one song
     * @see Artist
     */
    public static List<Artist> getAllArtists(Context context) {
        // Works like getAllAlbums with type 21, selecting songs by ARTIST_ID. The album count
        // comes straight from NUMBER_OF_ALBUMS, so it can include albums whose files were filtered
        // out of songs.
        List<Artist> artists = new ArrayList<>();
        if (context == null) return artists;
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        try {
            Cursor artistCursor = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );

            if (artistCursor != null && artistCursor.moveToFirst()) {
                do {

                    int idArtistColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                    long artistId = artistCursor.getLong(idArtistColumn);
                    int artistColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                    String artistName = artistCursor.getString(artistColumn);
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = "Unknown";
                    }
                    int numberOfAlbumsColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                    int numberAlbums = artistCursor.getInt(numberOfAlbumsColumn);
                    List<Song> songs = new ArrayList<>();
                    loadSongsInto(context, artistId, songs, 21);
                    Artist artist = (new Artist(artistId, artistName, numberAlbums, songs));
                    if (songs.size() > 0) {
                        artists.add(artist);
                    }

                } while (artistCursor.moveToNext());
                artistCursor.close();
            } else if (artistCursor != null) {
                artistCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return artists;
    }

    /***
     * get all genre songs from storage
     * @return list all genres that have at least one song
     * @see Genres
     */
    public static List<Genres> getAllGenres(Context context) {
        // Works like getAllAlbums with type 22, which reads each genre's members through the
        // Genres.Members content URI. Genres whose members all fail the filters are left out.
        List<Genres> genres = new ArrayList<>();
        if (context == null) return genres;
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };
        try {
            Cursor genreCursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );

            if (genreCursor != null && genreCursor.moveToFirst()) {
                do {
                    Logger.log("afahff==" + MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString());

                    int idGenreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                    long genreId = genreCursor.getLong(idGenreColumn);
                    int genreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                    String genreName = genreCursor.getString(genreColumn);
                    if (TextUtils.isEmpty(genreName)) {
                        genreName = "Unknown";
                    }
                    List<Song> songs = new ArrayList<>();
                    loadSongsInto(context, genreId, songs, 22);
                    Genres genre = (new Genres(genreId, genreName, songs));
                    if (songs.size() > 0) {
                        genres.add(genre);
                    }

                } while (genreCursor.moveToNext());
                genreCursor.close();
            } else if (genreCursor != null) {
                genreCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return genres;
    }

    //Hàm này lấy album theo id

    public static Album getAlbumById(Context context, long albumId) {
        // Queries the album row by id and loads its songs with type 20. The id is a long, so
        // concatenating it into the selection yields plain digits. Returns null for a null
        // context, no matching row or a failed query; unlike getAllAlbums, an album with no
        // playable songs is still returned, with an empty list.
        Album album = null;
        if (context == null) return album;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST
        };
        try {
            Cursor albumCursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Albums._ID + "=" + String.valueOf(albumId),
                    null,
                    null
            );
            if (albumCursor != null && albumCursor.moveToFirst()) {
                // The id is read back from the row; with the "=" filter it holds the same value as
                // the argument.
                int idAlbumColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                long albumIds = albumCursor.getLong(idAlbumColumn);
                int albumColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                String albumName = albumCursor.getString(albumColumn);
                int artistColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                String artistName = albumCursor.getString(artistColumn);
                if (TextUtils.isEmpty(albumName)) {
                    albumName = "Unknown";
                }
                if (TextUtils.isEmpty(artistName)) {
                    artistName = "Unknown";
                }
                ArrayList<Song> songs = new ArrayList<>();
                loadSongsInto(context, albumIds, songs, 20);
                album = new Album(albumIds, albumName, artistName, songs);
                albumCursor.close();
            } else if (albumCursor != null) {
                albumCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return album;

    }

    /**
     * Follows getAlbumById for the artists table with type 21; a found artist is returned even
     * when its song list is empty, and its album count is the provider's NUMBER_OF_ALBUMS.
     */
    public static Artist getArtistById(Context context, long artistId) {
        Artist artist = null;
        if (context == null) return artist;
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        try {
            Cursor artistCursor = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Artists._ID + "=" + String.valueOf(artistId),
                    null,
                    null);
            if (artistCursor != null && artistCursor.moveToFirst()) {
                int idArtistColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                long artistIds = artistCursor.getLong(idArtistColumn);
                int artistColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                String artistName = artistCursor.getString(artistColumn);
                if (TextUtils.isEmpty(artistName)) {
                    artistName = "Unknown";
                }
                int numberOfAlbumsColumn = artistCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int numberAlbums = artistCursor.getInt(numberOfAlbumsColumn);
                ArrayList<Song> songs = new ArrayList<>();
                loadSongsInto(context, artistIds, songs, 21);
                artist = new Artist(artistIds, artistName, numberAlbums, songs);
                artistCursor.close();
            } else if (artistCursor != null) {
                artistCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return artist;
    }

    /**
     * Queries the genre row by id and loads its members with type 22. When that finds no row or
     * throws, findGenreInList is tried instead; a genre found directly is returned even with no
     * songs. A null context returns null before either lookup.
     */
    public static Genres getGenreById(Context context, long genreId) {
        Genres genre = null;
        if (context == null) return genre;
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };
        try {
            Cursor genreCursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Genres._ID + "=" + String.valueOf(genreId),
                    null,
                    null);
            if (genreCursor != null && genreCursor.moveToFirst()) {
                Logger.log("afahff==" + MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString());
                int idGenreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                long genreIds = genreCursor.getLong(idGenreColumn);

                int genreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                String genreName = genreCursor.getString(genreColumn);
                if (TextUtils.isEmpty(genreName)) {
                    genreName = "Unknown";
                }
                ArrayList<Song> songs = new ArrayList<>();
                loadSongsInto(context, genreIds, songs, 22);
                genre = new Genres(genreIds, genreName, songs);
                genreCursor.close();
            } else if (genreCursor != null) {
                genreCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fall back to scanning all genres when the direct lookup finds nothing
        if (genre == null) {
           genre = findGenreInList(context, genreId);
        }
        return genre;
    }
    /**
     * Queries every genre, loads each one's members with type 22, and returns the first genre
     * whose id equals genreId and whose song list is non-empty. Songs are loaded for every row
     * visited before the match, so the cost grows with the number of genres ahead of it. Returns
     * null when no row matches, when the matching genre has no kept songs, or on any exception.
     */
    private static Genres findGenreInList(Context context, long genreId) {
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };
        try {
            Cursor genreCursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, null);

            if (genreCursor != null && genreCursor.moveToFirst()) {
                do {

                    int idGenreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                    long rowGenreId = genreCursor.getLong(idGenreColumn);
                    int genreColumn = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                    String genreName = genreCursor.getString(genreColumn);
                    if (TextUtils.isEmpty(genreName)) {
                        genreName = "Unknown";
                    }
                    List<Song> songs = new ArrayList<>();
                    loadSongsInto(context, rowGenreId, songs, 22);
                    Genres genre = (new Genres(rowGenreId, genreName, songs));
                    if (songs.size() > 0) {
                        // The id test sits inside the non-empty check, so a matching genre with no
                        // kept songs is passed over and the scan runs on to the end.
                        if (genreId == rowGenreId) {
                            // The cursor is closed here because this early return skips the closes
                            // after the loop.
                            genreCursor.close();
                            return genre;
                        }
                    }

                } while (genreCursor.moveToNext());
                genreCursor.close();
            } else if (genreCursor != null) {
                genreCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /***
     * load song data into a list after given the id of it
     * @param context: context used to query the media store
     * @param searchId: ID of album, artist or genre
     * @param songs: songlist
     * @param type: type load data: 20 album, 21 artist, 22 genre
     */

    private static void loadSongsInto(Context context, long searchId, List<Song> songs, int type) {
        // Appends to songs without clearing it, so callers pass a fresh list. A null context
        // returns at once and leaves the list unchanged.
        if (context == null) return;
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };

        try {

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Cursor mCursor = null;
            // Any type other than 20, 21 or 22 leaves mCursor null, so nothing is added. The 20
            // and 21 queries filter the audio table with the numeric id; no sort order is given,
            // so rows come back in the provider's default order.
            switch (type) {
                case 20:
                    mCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Audio.Media.ALBUM_ID + "=" + String.valueOf(searchId),
                            null,
                            null
                    );
                    break;
                case 21:
                    mCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Audio.Media.ARTIST_ID + "=" + String.valueOf(searchId),
                            null,
                            null
                    );
                    break;
                case 22:

                    // Genre members come from the per-genre Members URI on the external volume,
                    // and the same Media column names are requested from it.
                    Uri musicUri = MediaStore.Audio.Genres.Members.getContentUri("external", searchId);
                    mCursor = context.getContentResolver().query(
                            musicUri,
                            projection,
                            null,
                            null,
                            null
                    );
                    break;
            }
            // Row handling matches getAllSongs: short durations are re-read through the shared
            // retriever, and a row is kept only for a non-empty path to an existing, non-empty
            // file with a positive duration. The one difference is that an empty title becomes
            // "Unknown" here rather than "Song Unknown".
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    int titleColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    String title = mCursor.getString(titleColumn);
                    int albumColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    String album = mCursor.getString(albumColumn);
                    int artistColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    String artist = mCursor.getString(artistColumn);
                    int dataColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String data = mCursor.getString(dataColumn);
                    int albumIdColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    long albumId = mCursor.getLong(albumIdColumn);
                    int artistIdColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    long artistId = mCursor.getLong(artistIdColumn);
                    int durationColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    long duration = mCursor.getLong(durationColumn);
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(data);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    int dateAddColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                    long dateCreate = mCursor.getLong(dateAddColumn);
                    if (!TextUtils.isEmpty(data)) {
                        // continue moves to the while condition, so the cursor still advances past
                        // a missing file.
                        if (!new File(data).exists()) continue;
                        if (TextUtils.isEmpty(title)) {
                            title = "Unknown";
                        }
                        if (TextUtils.isEmpty(artist)) {
                            artist = "Unknown";
                        }
                        if (TextUtils.isEmpty(album)) {
                            album = "Unknown";
                        }

                        File file = new File(data);
                        String fileSize = formatFileSize(file.length());
                        if (duration > 0 && file.length() > 0) {
                            songs.add(new Song(title, album, artist, data, albumId, artistId, duration, dateCreate, fileSize, "", -1));
                        }
                    }

                } while (mCursor.moveToNext());
                mCursor.close();
            } else if (mCursor != null) {
                mCursor.close();
            }
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Hàm này sẽ quét các bài thuộc thư mục nào đó

    private static Folder scanFolder(Context context, String path) {
        // Collects the playable songs directly inside path, without descending into subfolders,
        // and wraps them in a Folder named after the last path segment. An empty path or null
        // context returns null; a path that is not a readable directory makes listFiles return
        // null and gives a Folder with no songs. Each candidate file becomes a Song through
        // getSongFromPath, and files it returns null for are skipped.
        List<Song> songs = new ArrayList<>();
        if (context == null || path.equals("")) return null;

        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (!file.isDirectory()) {
                        // Extensions are matched case-insensitively by lowercasing the name with
                        // the default locale, so "Track.MP3" passes; the nine accepted endings are
                        // the same list scanFoldersRecursively checks.
                        if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".mp3") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".m4a") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".ogg") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".wma") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".aac") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".wav") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".pcm") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".aiff") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".flac")
                                ) {
                            Song song = getSongFromPath(context, file.getAbsolutePath());
                            if (song != null) {
                                songs.add(song);
                            }
                        }
                    }

                }
            }
        }

        return new Folder(dir.getName(), path, songs);
    }

    //Hàm này sẽ getall thư mục trong thẻ nhớ
     private static List<Folder> getStorageFolders(Context context) {
        // Starts the recursive scan at the external storage root and returns, as one flat list,
        // the folders that directly hold at least one playable song.
        String path = Environment.getExternalStorageDirectory().toString();
        File dir = new File(path);
        List<Folder> folderList = new ArrayList<>();
        scanFoldersRecursively(context,dir,folderList);
        return folderList;
    }

    /**
     * Walks dir depth-first and appends a Folder to the caller's folderList for each directory
     * that directly holds a playable song. Subdirectories are visited inside the loop, but dir
     * itself is added only after its loop ends, so children come before their parent: with songs
     * in both /Music/Rock and /Music, folderList gets Rock and then Music. A directory without
     * songs is left out while its subfolders can still be listed. Every audio file found costs one
     * getSongFromPath metadata read.
     */
    public static void scanFoldersRecursively(Context context,File dir, List<Folder> folderList) {
        String folderName = dir.getName();
        // The storage root's own name would be only its last segment, so it is listed under the
        // fixed full path string instead; every other folder uses its directory name.
        if (dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().toString())) {
            folderName = "/storage/emulated/0";
        }
        Folder folder = new Folder(folderName, dir.getAbsolutePath(), new ArrayList<>());
        File[] files = dir.listFiles();
        // Set only when a song is actually added, so a folder whose audio files all fail
        // getSongFromPath is not listed.
        boolean hasMusicFiles = false;

        if (files != null) {
            for (File file : files) {
                // Entries whose absolute path contains the Android/data tree under that fixed root
                // are skipped, and directories whose names start with a dot are not descended
                // into.
                if (file != null && !file.getAbsolutePath().startsWith(".") && !file.getAbsolutePath().contains("/storage/emulated/0/Android/data/")) {
                    if (file.isDirectory()) {
                        if (!file.getName().startsWith(".")) {
                            // Recursively scan subdirectories
                            scanFoldersRecursively(context,file, folderList);
                        }
                    } else {
                        if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".mp3") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".m4a") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".ogg") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".wma") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".aac") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".wav") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".pcm") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".aiff") ||
                                file.getName().toLowerCase(Locale.getDefault()).endsWith(".flac")) {
                            // Add the file to the songs list
                            Song song = MediaLibrary.getSongFromPath(context, file.getAbsolutePath());
                            if (song != null) {
                                folder.songs.add(song);
                                hasMusicFiles = true;
                            }
                        }
                    }
                }
            }
            // If this folder has at least one music file, add it to the folder list
            if (hasMusicFiles) {
                folderList.add(folder);
            }
        }
    }


    /**
     * Builds a Song from the file itself: the title is the file name without its extension, while
     * album, artist and duration come from the embedded tags. The album and artist ids and the
     * date are fixed at 0, since no media store row is read. Returns null for a null context, an
     * empty or missing path, a duration that is not positive, or a zero-length file, and releases
     * the retriever before each later return.
     */
    public static Song getSongFromPath(Context context, String path) {
        if (context == null) return null;
        Song song = null;
        File f = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        String titleFromName = stripFileExtension(f.getName());
        String album = "Unknown";
        String artist = "Unknown";
        long duration = 0;
        // Tags are read in order, so if the duration parse throws, album and artist already hold
        // what the file gave, possibly null, while the duration stays 0 and the file is rejected
        // further down. For "/Music/a.b.mp3" the title is "a.b" whatever the title tag says.
        try {
            mmr.setDataSource(path);
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        // Null tag values are replaced with "Unknown" here; an empty title, as from a file named
        // ".mp3" where the last dot is at index 0, becomes "Song Unknown".
        if (!TextUtils.isEmpty(path)) {
            if (!new File(path).exists()) {
                try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
                return song;
            }
            if (TextUtils.isEmpty(titleFromName)) {
                titleFromName = "Song Unknown";
            }
            if (TextUtils.isEmpty(artist)) {
                artist = "Unknown";
            }
            if (TextUtils.isEmpty(album)) {
                album = "Unknown";
            }
            String fileSize = formatFileSize(f.length());
            if (duration > 0 && f.length() > 0) {
                song = new Song(titleFromName, album, artist, path, 0, 0, duration, 0, fileSize, "", -1);
            }
        }
        try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        return song;
    }

    //Hàm này dùng để lấy playlist dựa vào tên

    public static Playlist getPlaylistByName(Context context, String playlistName) {
        // The JSON in AlarmPrefs only supplies the list of names; the returned Playlist's songs
        // are read fresh from PlaylistDatabase for the matching name. Matching is exact and
        // case-sensitive, and only the first match is used. Returns null for a null context, an
        // empty name, empty or unparsable JSON, or a name not in the list.
        Playlist playlist = null;
        if (context == null || playlistName.equals("")) return playlist;
        List<Playlist> playlists = new ArrayList<>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String playlistJson = AlarmPrefs.getPlaylistJson(context);
        if (TextUtils.isEmpty(playlistJson)) return null;
        try {
            // A parse failure leaves playlists as the empty list created above, which leads to the
            // null return below.
            playlists = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (playlists == null) return null;
        if (playlists.size() > 0) {
            PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
            playlistDatabase.open();
            for (int i = 0; i < playlists.size(); i++) {

                if (playlistName.equals(playlists.get(i).name)) {
                    List<Song> songs = playlistDatabase.getSongs(context, playlistName);
                    playlist = new Playlist(playlistName, songs);
                    break;
                }
            }
            playlistDatabase.close();
        }
        return playlist;
    }

    //Hàm này dùng để tạo playlist

    public static String createPlaylist(Context context, String playlistName) {
        // Returns one of three status strings: "PLAYLIST_CREATE_ERROR" for a null context,
        // "PLAYLIST_EXISTS" when an entry already has exactly this name, and
        // "PLAYLIST_CREATE_SUCCESS" after appending an empty playlist and saving the whole list as
        // JSON. Only the JSON is written; PlaylistDatabase is not touched.
        if (context == null) return "PLAYLIST_CREATE_ERROR";
        // HTML escaping is off, so names holding characters such as & or < are stored as typed in
        // the JSON rather than as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        List<Playlist> playlists = new ArrayList<>();
        String playlistJson = AlarmPrefs.getPlaylistJson(context);
        try {
            // Gson returns null for empty JSON, and a parse failure keeps the empty list above;
            // either way creation starts from an empty list, so stored JSON that cannot be read is
            // replaced on save by a list holding only the new playlist.
            playlists = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        if (playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                if (playlists.get(i).name.equals(playlistName)) {
                    return "PLAYLIST_EXISTS";
                }
            }
            playlists.add(new Playlist(playlistName, new ArrayList<>()));
        } else {
            playlists.add(new Playlist(playlistName, new ArrayList<>()));
        }
        AlarmPrefs.savePlaylistJson(context, gson.toJson(playlists));
        return "PLAYLIST_CREATE_SUCCESS";
    }

    /**
     * Each playlist's songs field is overwritten with the rows PlaylistDatabase holds for its
     * name, so song lists serialized in the JSON are not used. One database connection is opened
     * for the whole loop and closed after it. A null context, empty JSON, parse failure or null
     * result gives a new empty list, never null.
     */
    public static List<Playlist> getAllPlaylists(Context context) {
        if (context == null) return new ArrayList<>();
        List<Playlist> playlists = new ArrayList<>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String playlistJson = AlarmPrefs.getPlaylistJson(context);
        if (TextUtils.isEmpty(playlistJson)) return new ArrayList<>();
        try {
            playlists = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (playlists == null) return new ArrayList<>();
        if (playlists.size() > 0) {
            PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
            playlistDatabase.open();
            for (int i = 0; i < playlists.size(); i++) {
                playlists.get(i).songs = playlistDatabase.getSongs(context, playlists.get(i).name);
            }
            playlistDatabase.close();
        }
        return playlists;
    }

    /**
     * Removes the first entry with this exact name, saves the shortened JSON, and then deletes
     * that name's rows from TABLE_PLAYLIST. Returns true only when a match was found; a null
     * context, parse failure, empty list or unknown name gives false and writes nothing. The JSON
     * is saved before the database delete, so if the delete throws, the name is already gone from
     * the list while its rows remain.
     */
    public static boolean deletePlaylist(Context context, String playlistName) {
        if (context == null)
            return false;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        List<Playlist> playlistList;
        String playlistJson = AlarmPrefs.getPlaylistJson(context);
        try {
            playlistList = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (playlistList == null || playlistList.size() <= 0) return false;
        for (int i = 0; i < playlistList.size(); i++) {
            if (playlistName.equals(playlistList.get(i).name)) {
                playlistList.remove(i);
                AlarmPrefs.savePlaylistJson(context, gson.toJson(playlistList));
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
                playlistDatabase.open();
                playlistDatabase.database.delete("TABLE_PLAYLIST", "PLAYLIST_NAME=?", new String[]{playlistName});
                playlistDatabase.close();
                return true;
            }
        }
        return false;

    }

    //Hàm này dùng để rename playlist

    private static void renamePlaylist(Context context, String oldPlaylistName, String newPlaylistName) {
        // Replaces each entry named oldPlaylistName with a new Playlist under the new name that
        // keeps the old songs, saves the JSON, and renames the matching rows in TABLE_PLAYLIST.
        // The loop has no break, so every matching entry is renamed and the save and update run
        // once per match. The new name is not compared with existing names.
        if (context == null) return;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        List<Playlist> playlists;
        String playlistJson = AlarmPrefs.getPlaylistJson(context);
        try {
            playlists = gson.fromJson(playlistJson, new PlaylistTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (playlists == null || playlists.size() <= 0) return;
        for (int i = 0; i < playlists.size(); i++) {
            if (oldPlaylistName.equals(playlists.get(i).name)) {
                playlists.set(i, new Playlist(newPlaylistName, playlists.get(i).songs));
                AlarmPrefs.savePlaylistJson(context, gson.toJson(playlists));
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
                playlistDatabase.open();
                ContentValues values = new ContentValues();
                values.put("PLAYLIST_NAME", newPlaylistName);
                playlistDatabase.database.update("TABLE_PLAYLIST", values, "PLAYLIST_NAME=?", new String[]{oldPlaylistName});
                playlistDatabase.close();
            }
        }
    }

    /**
     * Plays a random song from songs with shuffle on. The list is saved as the playing list first,
     * then shuffle is turned on and the chosen song and its index are stored, all before the two
     * SongService actions and startPlayback. An empty list only shows a toast; a null context or
     * list returns silently.
     */
    public static void playShuffled(Context context, List<Song> songs) {
        if (context == null || songs == null) return;
        if (songs.size() <= 0) {
            Toast.makeText(context, context.getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        PlaybackManager.savePlayingList(context, songs);
        EqualizerPrefs.setShuffle(context, true);
        Random rand = new Random();
        // (songs.size() - 1) + 1 equals the size, so nextInt picks from 0 to size - 1: for 5 songs
        // the index is 0 to 4.
        int randomIndex = rand.nextInt((songs.size() - 1) + 1);
        Song songToPlay = songs.get(randomIndex);
        PlaybackManager.setCurrentSong(context, songToPlay);
        EqualizerPrefs.setPlayingPosition(context, randomIndex);
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        PlaybackManager.startPlayback(context);
        // The handler is a static field on MainActivity; when it is null, the shuffle and
        // open-player messages are skipped while playback still starts.
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_SHUFFLE);
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_OPEN_PLAYER);
        }

    }

    //Hàm này dùng để addtoplaynext 1 bài

    private static void addSongToPlayNext(Context context, Song songToAdd) {
        // Moves or inserts songToAdd right after the current song, comparing songs by path. A song
        // already in the list is first removed; if it stood before the playing position, the saved
        // position is lowered by one so it still points at the current song. Example: list [A, B,
        // C, D] with C playing at 2 and A added: A is removed, giving [B, C, D] and position 1,
        // then A goes after C, giving [B, C, A, D]. The song that is playing now is refused with a
        // toast.
        if (context == null || songToAdd == null) return;
        Song currentSong = PlaybackManager.getCurrentSong(context);
        if (currentSong != null && songToAdd.path.equals(currentSong.path)) {
            Toast.makeText(context, context.getString(R.string.song_is_playing), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean playNow = false;
        if (currentSong == null) {
            playNow = true;
        }
        List<Song> songs = PlaybackManager.getPlayingList(context);
        int posPlaying = PlaybackManager.getPlayingPosition(context);
        boolean isShuffle = PlaybackManager.isShuffleEnabled(context);
        // With no current song there is nothing to insert after, so the empty-list branch takes it.
        if (currentSong != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songToAdd.path.equals(songs.get(i).path)) {
                    songs.remove(i);
                    // Only an entry before the playing position shifts it; removing one after it
                    // leaves the stored position pointing at the same song.
                    if (i < posPlaying) {
                        EqualizerPrefs.setPlayingPosition(context, posPlaying - 1);
                    }
                    break;
                }
            }
            // The insert index is found by path in the list as it stands after the removal, and
            // the playing position needs no change because the new song lands after the current
            // one.
            for (int i = 0; i < songs.size(); i++) {
                if (currentSong != null && currentSong.path.equals(songs.get(i).path) ){
                    songs.add(i+1,songToAdd);
                    break;
                }
            }
            if (isShuffle) {
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }

        } else {
            // With an empty list (or no current song) the song goes first and starts playing at
            // position 0.
            songs.add(0, songToAdd);
            PlaybackManager.setCurrentSong(context, songToAdd);
            EqualizerPrefs.setPlayingPosition(context, 0);
            if (isShuffle) {
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));

        }
        // Both branches end here, so the edited list is always saved; the fragments refresh only
        // when nothing was playing before.
        PlaybackManager.savePlayingList(context, songs);
        if (MainActivity.handler != null && playNow) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        }
        Toast.makeText(context, context.getString(R.string.add_song_to_playnext_sucsess), Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts a list right after the current song. A copy of songsToAdd is changed, so the caller's
     * list keeps the current song's entry.
     */
    public static void addListToPlayNext(Context context, List<Song> songsToAdd) {
        if (context == null || songsToAdd == null) return;
        songsToAdd = new ArrayList<>(songsToAdd); // the caller's list stays as it is on screen
        if (songsToAdd.size() <= 0) {
            Toast.makeText(context, context.getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean playNow = false;
        Song currentSong = PlaybackManager.getCurrentSong(context);
        if (currentSong != null) {
            // A one-song list that is the current song is refused with a toast. Otherwise the
            // first entry matching the current song is dropped from the copy, so the current song
            // is not inserted after itself.
            if (songsToAdd.size() == 1 && songsToAdd.get(0).path.equals(currentSong.path)) {
                Toast.makeText(context, context.getString(R.string.song_is_playing), Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < songsToAdd.size(); i++) {
                if (songsToAdd.get(i).path.equals(currentSong.path)) {
                    songsToAdd.remove(i);
                    break;
                }
            }
        } else {
            playNow = true;
        }
        List<Song> songs = PlaybackManager.getPlayingList(context);

        // For each song to add, matching entries in the playing list are removed, except the
        // current song's entry, and the saved position is re-read and lowered by one for each
        // removal before it. Example: [A, B, C, D] with C at 2, adding [D, A]: D at index 3 goes
        // without a position change, A at index 0 goes and the position becomes 1; the remaining
        // [B, C] then receives D and A after C, giving [B, C, D, A].
        if (songs.size() > 0) {
            for (int i = 0; i < songsToAdd.size(); i++) {
                // This check runs before each song, so once the playing list holds one song or
                // none, the remaining songs are no longer compared against it.
                if (songs.size() <= 1) break;
                for (int j = 0; j < songs.size(); j++) {
                    if (songs.get(j).path.equals(songsToAdd.get(i).path)) {
                        if (currentSong != null) {
                            if (currentSong.path.equals(songs.get(j).path))
                                continue;
                        }
                        songs.remove(j);
                        int posPlaying = PlaybackManager.getPlayingPosition(context);
                        if (j < posPlaying) {
                            posPlaying--;
                            EqualizerPrefs.setPlayingPosition(context, posPlaying);
                        }
                    }
                }
            }
            // With songs queued but none current, the new songs go to the front and the first of
            // them starts at position 0.
            if (currentSong == null) {
                songs.addAll(0,songsToAdd);
                PlaybackManager.setCurrentSong(context, songs.get(0));
                EqualizerPrefs.setPlayingPosition(context, 0);
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                playNow = true;
            } else {
                if (songs.size() >0) {
                    for (int i =0; i < songs.size(); i++) {
                        if (currentSong.path.equals(songs.get(i).path)) {
                            songs.addAll(i+1,songsToAdd);
                            break;
                        }
                    }
                }
            }
        } else{
            // An empty playing list simply takes the songs and starts the first; when a current
            // song was set, playNow stays false, so no fragment refresh is posted.
            songs.addAll(songsToAdd);
            PlaybackManager.setCurrentSong(context, songs.get(0));
            EqualizerPrefs.setPlayingPosition(context, 0);
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        }
        PlaybackManager.savePlayingList(context, songs);
        // The shuffle list is refreshed only after the edited list has been saved.
        if (PlaybackManager.isShuffleEnabled(context)) {
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }
        if (MainActivity.handler != null && playNow) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        }
        Toast.makeText(context, context.getString(R.string.add_list_song_to_playnext_sucsess), Toast.LENGTH_SHORT).show();
    }

    //Hàm này dùng để add 1 bài vào queue

    private static void addSongToQueue(Context context, Song songToAdd) {
        // Appends songToAdd to the end of the playing list. With a current song and a non-empty
        // list, a song whose path is already queued is refused with a toast and nothing is saved.
        // Otherwise the song is appended and the list's first element becomes current at position
        // 0, which is not always the added song: [X] with nothing playing becomes [X, Y] with X
        // current.
        if (context == null || songToAdd == null) return;
        boolean playNow = false;
        Song currentSong = PlaybackManager.getCurrentSong(context);
        List<Song> songs = PlaybackManager.getPlayingList(context);
        if (currentSong != null && songs.size() > 0) {
            for (Song song : songs) {
                if (song.path.equals(songToAdd.path)) {
                    Toast.makeText(context, context.getString(R.string.song_was_in_queue), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            songs.add(songToAdd);

        } else {
            playNow = true;
            songs.add(songToAdd);
            PlaybackManager.setCurrentSong(context, songs.get(0));
            EqualizerPrefs.setPlayingPosition(context, 0);
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        }
        PlaybackManager.savePlayingList(context, songs);
        if (PlaybackManager.isShuffleEnabled(context)) {
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }
        if (MainActivity.handler != null && playNow) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        }
        Toast.makeText(context, context.getString(R.string.add_song_to_queue_sucsess), Toast.LENGTH_SHORT).show();
    }

    //Hàm này dùng để add list vào queue

    public static void addListToQueue(Context context, List<Song> songsToAdd) {
        // Appends a list to the end of the playing list. For each queued song, the first entry with
        // the same path is removed from a copy of songsToAdd before appending.
        if (context == null || songsToAdd == null) return;
        songsToAdd = new ArrayList<>(songsToAdd);
        if (songsToAdd.size() <= 0) {
            Toast.makeText(context, context.getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean playNow = false;
        Song currentSong = PlaybackManager.getCurrentSong(context);
        List<Song> songs = PlaybackManager.getPlayingList(context);
        // With nothing playing, the songs are appended without checking for ones already queued,
        // and the list's first element becomes current at position 0.
        if (currentSong == null) {
            playNow = true;
            songs.addAll(songsToAdd);
            PlaybackManager.setCurrentSong(context, songs.get(0));
            EqualizerPrefs.setPlayingPosition(context, 0);
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        } else {
            // A current song but an empty list: the added songs become the whole list and the
            // first of them becomes current, while playNow stays false, so no fragment refresh is
            // posted.
            if (songs.size() <= 0) {
                songs.addAll(songsToAdd);
                PlaybackManager.setCurrentSong(context, songs.get(0));
                EqualizerPrefs.setPlayingPosition(context, 0);
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            } else {
                // Each queued entry removes at most one match from the copy. Example: queue [A, B]
                // and songs to add [B, C, B]: A matches nothing, B removes the first B, leaving
                // [C, B], so the queue becomes [A, B, C, B].
                for (int i = 0; i < songs.size(); i++) {
                    for (int j = 0; j < songsToAdd.size(); j++) {
                        if (songs.get(i).path.equals(songsToAdd.get(j).path)) {
                            songsToAdd.remove(j);
                            break;
                        }
                    }
                }
                // The append is skipped when the removals emptied the copy, though the list is
                // still saved and the success toast still shown.
                if (songsToAdd.size() > 0) {
                    songs.addAll(songsToAdd);
                }
            }
        }
        // Every branch reaches this save, and the shuffle list is refreshed afterwards when
        // shuffle is on.
        PlaybackManager.savePlayingList(context, songs);
        if (PlaybackManager.isShuffleEnabled(context)) {
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }
        if (MainActivity.handler != null && playNow) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        }
        Toast.makeText(context, context.getString(R.string.add_list_song_to_queue_sucsess), Toast.LENGTH_SHORT).show();
    }

}
