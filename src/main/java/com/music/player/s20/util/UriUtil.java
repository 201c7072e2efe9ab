/*
 * A file uri gives its path directly. A content uri is queried for its DATA column. Document uris
 * are first turned into either an external storage path or a media collection with an _ID
 * selection. Any other scheme, authority or document type gives null, as do query errors and a
 * missing row, and the cursor is always closed.
 */
package com.music.player.s20.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns a uri a picker returned into a file path. */
public final class UriUtil {

    private UriUtil() {
    }

    /** The file path behind a file:// or content:// uri, or null when it has none. */
    public static String getRealPath(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, has no local path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document picker's uri: "primary:Music/a.mp3" on external storage, "audio:42" for a media item.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            // An id without a colon can't be split into a type and a value.
            if (parts.length < 2) return null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path, e.g. "primary:Music/a.mp3" becomes the
                // external storage directory plus "/Music/a.mp3", and other volumes give null.
                return "primary".equalsIgnoreCase(parts[0])
                        ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            }
            if (!"com.android.providers.media.documents".equals(uri.getAuthority())) return null;
            // The uri becomes the whole collection, and the _ID selection below narrows it, e.g.
            // "audio:42" queries the audio collection for _ID 42.
            if ("audio".equals(parts[0])) uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            else if ("image".equals(parts[0])) uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            else if ("video".equals(parts[0])) uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            else return null;
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{parts[1]};
        }
        Cursor cursor = null;
        try {
            // Non-document content uris are queried as they are with no selection, and only the
            // first row is read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The index is -1 when the provider has no DATA column.
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            Logger.log("getRealPath: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
