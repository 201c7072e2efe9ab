/*
 * Returns true only when both the JPEG write and the media store insert succeed, and any failure
 * is logged and returns false. The file is written before the store is touched, because the
 * inserted row points at the file's path.
 */
package com.music.player.s20.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets a new album cover: the picture is saved as a JPEG in the app's files and entered as the
 * album's art in the media store (content://media/external/audio/albumart), which MediaLibrary
 * reads the covers from.
 */
public final class AlbumArtUpdater {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private AlbumArtUpdater() {
    }

    public static boolean updateAlbumArt(Context context, Bitmap bitmap, long albumId) {
        // Negative album ids are refused, while 0 is accepted.
        if (context == null || bitmap == null || albumId < 0) return false;
        File dir = new File(context.getFilesDir(), "albumart");
        if (!dir.exists() && !dir.mkdirs()) return false;
        // One file per album, overwritten on each update, e.g. album 42 goes to albumart/42.jpg.
        File file = new File(dir, albumId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90, and a false result from compress means no usable image was written.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return false;
        } catch (IOException e) {
            Logger.log("updateAlbumArt: " + e.getMessage());
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            // Deleting the album's old row first keeps the insert from leaving two art entries for
            // it.
            resolver.delete(ALBUM_ART_URI, "album_id=?", new String[]{String.valueOf(albumId)});
            ContentValues values = new ContentValues();
            values.put("album_id", albumId);
            values.put("_data", file.getAbsolutePath());
            return resolver.insert(ALBUM_ART_URI, values) != null;
        } catch (RuntimeException e) {
            Logger.log("updateAlbumArt: " + e.getMessage());
            return false;
        }
    }
}
