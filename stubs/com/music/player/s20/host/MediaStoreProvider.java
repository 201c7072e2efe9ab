/*
 * Stand-in for the platform's media provider (MediaStore, authority "media"), which the host
 * (Robolectric) does not have. It indexes the audio files under one folder into an in-memory
 * SQLite database and answers the audio media, albums, artists, genres and genre members URIs
 * from it; selection, arguments and order go to SQLite as given. Tags come from a WAV file's RIFF
 * LIST/INFO chunk (INAM title, IART artist, IPRD album, IGNR genre) and its header (duration);
 * a file without a title tag is titled by its file name. Album art is only what the app inserts
 * (audio/albumart rows: album_id, _data). The test tree's MediaStoreHost registers it.
 */
package com.music.player.s20.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    /** The extensions indexed as audio (those the app's folder scan accepts). */
    private static final String[] AUDIO = {".mp3", ".m4a", ".ogg", ".wma", ".aac", ".wav", ".pcm", ".aiff", ".flac"};

    private SQLiteDatabase db;

    /** A file's tags (null when absent) and its duration in ms (0 when unknown). */
    public static class Tags {
        public String title, artist, album, genre;
        public long duration;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, artist TEXT, album TEXT, genre TEXT, artist_id INTEGER, album_id INTEGER, genre_id INTEGER,"
                + " duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MIN(artist) AS artist, COUNT(*) AS numsongs"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist_id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio WHERE genre_id IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL");
        return true;
    }

    /** Indexes the audio files under folder and its subfolders (replacing any earlier index, art kept). */
    public void scan(File folder) {
        db.delete("audio", null, null);
        Map<String, Long> ids = new HashMap<>();
        scanInto(folder, ids);
    }

    private void scanInto(File dir, Map<String, Long> ids) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scanInto(file, ids);
                continue;
            }
            String name = file.getName();
            String lower = name.toLowerCase(Locale.ROOT);
            boolean audio = false;
            for (String ext : AUDIO) audio |= lower.endsWith(ext);
            if (!audio) continue;
            Tags tags = readTags(file);
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", tags.title != null ? tags.title : name.substring(0, name.lastIndexOf('.')));
            row.put("artist", tags.artist);
            row.put("album", tags.album);
            row.put("genre", tags.genre);
            row.put("artist_id", idOf(ids, "artist:" + tags.artist));
            row.put("album_id", idOf(ids, "album:" + tags.album));
            if (tags.genre != null) row.put("genre_id", idOf(ids, "genre:" + tags.genre));
            row.put("duration", tags.duration);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("mime_type", lower.endsWith(".wav") ? "audio/x-wav" : "audio/" + lower.substring(lower.lastIndexOf('.') + 1));
            db.insert("audio", null, row);
        }
    }

    /** One id per distinct name of a kind, numbered from 1 in the order met. */
    private static long idOf(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    /** Reads a WAV file's INFO tags and duration; other files give empty tags. */
    public static Tags readTags(File file) {
        Tags tags = new Tags();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (!"RIFF".equals(fourCc(in)) || in.skipBytes(4) < 4 || !"WAVE".equals(fourCc(in))) return tags;
            long byteRate = 0, dataSize = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                String chunk = fourCc(in);
                long size = le32(in);
                long next = in.getFilePointer() + size + (size & 1);
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = le32(in);
                } else if (chunk.equals("data")) {
                    dataSize = size;
                } else if (chunk.equals("LIST") && size >= 4 && "INFO".equals(fourCc(in))) {
                    while (in.getFilePointer() + 8 <= next) {
                        String key = fourCc(in);
                        byte[] text = new byte[(int) le32(in)];
                        in.readFully(text);
                        if ((text.length & 1) == 1) in.skipBytes(1);
                        String value = new String(text, StandardCharsets.UTF_8).replace("\0", "").trim();
                        if (value.isEmpty()) continue;
                        if (key.equals("INAM")) tags.title = value;
                        if (key.equals("IART")) tags.artist = value;
                        if (key.equals("IPRD")) tags.album = value;
                        if (key.equals("IGNR")) tags.genre = value;
                    }
                }
                in.seek(next);
            }
            if (byteRate > 0) tags.duration = dataSize * 1000 / byteRate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tags;
    }

    private static String fourCc(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    private static long le32(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
    }

    /**
     * Maps a URI to {view or table, id column or null, id}. Path: volume/audio/KIND[/ID[/members]].
     * Only the tables audio and album_art are written.
     * Returns null for a URI this stand-in does not serve.
     */
    private static String[] target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !seg.get(1).equals("audio")) return null;
        String id = seg.size() > 3 ? seg.get(3) : null;
        switch (seg.get(2)) {
            case "media":
                return new String[]{"audio", id == null ? null : "_id", id};
            case "albums":
                return new String[]{"albums", id == null ? null : "_id", id};
            case "albumart":
                return new String[]{"album_art", id == null ? null : "album_id", id};
            case "artists":
                return new String[]{"artists", id == null ? null : "_id", id};
            case "genres":
                if (seg.size() == 5 && seg.get(4).equals("members")) return new String[]{"genre_members", "genre_id", id};
                return new String[]{"genres", id == null ? null : "_id", id};
            default:
                return null;
        }
    }

    /** The selection with the URI's id added as a parameter: {selection, args...}. */
    private static String[] where(String[] target, String selection, String[] args) {
        String[] extra = target[1] == null ? new String[0] : new String[]{target[2]};
        String sel = target[1] == null ? selection
                : target[1] + "=?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
        String[] all = new String[1 + extra.length + (args == null ? 0 : args.length)];
        all[0] = sel;
        System.arraycopy(extra, 0, all, 1, extra.length);
        if (args != null) System.arraycopy(args, 0, all, 1 + extra.length, args.length);
        return all;
    }

    private static String[] tail(String[] all) {
        String[] args = new String[all.length - 1];
        System.arraycopy(all, 1, args, 0, args.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (target == null) return null;
        String[] w = where(target, selection, selectionArgs);
        return db.query(target[0], projection, w[0], tail(w), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null || !target[0].equals("audio")) return 0;
        String[] w = where(target, selection, selectionArgs);
        return db.update("audio", values, w[0], tail(w));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null || !(target[0].equals("audio") || target[0].equals("album_art"))) return 0;
        String[] w = where(target, selection, selectionArgs);
        return db.delete(target[0], w[0], tail(w));
    }

    /** Inserts only album art rows (album_id, _data); returns albumart/<album_id>. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        if (target == null || !target[0].equals("album_art") || target[1] != null) return null;
        long albumId = db.insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return albumId < 0 ? null : ContentUris.withAppendedId(uri, albumId);
    }

    /** The MIME type of one audio row (e.g. a ringtone URI); null otherwise. */
    @Override
    public String getType(Uri uri) {
        String[] target = target(uri);
        if (target == null || !target[0].equals("audio") || target[1] == null) return null;
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the file of one audio or album art row for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] target = target(uri);
        if (target != null && (target[0].equals("audio") || target[0].equals("album_art")) && target[1] != null) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }
}
