package com.music.player.s20.host;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Host glue for tests and the start: the device's media store and media playback for a folder of
 * audio files, under Robolectric.
 */
public final class MediaStoreHost {

    private MediaStoreHost() {
    }

    /**
     * Registers a MediaStoreProvider for the "media" authority that indexes the audio files under
     * folder (subfolders too), and tells Robolectric's MediaPlayer and MediaMetadataRetriever each
     * indexed file (duration, tags), so the app can play and read them. Call it again after adding
     * or changing files (each call indexes anew); Robolectric forgets all of it between tests.
     */
    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.scan(folder);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                MediaStoreProvider.Tags tags = MediaStoreProvider.readTags(new File(path));
                DataSource source = DataSource.toDataSource(path);
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) tags.duration, 0));
                if (tags.duration > 0) {
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(tags.duration));
                }
                addTag(source, MediaMetadataRetriever.METADATA_KEY_TITLE, tags.title);
                addTag(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, tags.artist);
                addTag(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, tags.album);
                addTag(source, MediaMetadataRetriever.METADATA_KEY_GENRE, tags.genre);
            }
        }
        return provider;
    }

    private static void addTag(DataSource source, int key, String value) {
        if (value != null) ShadowMediaMetadataRetriever.addMetadata(source, key, value);
    }

    /**
     * Writes a WAV file (8 kHz, mono, 8-bit silence) lasting durationMs, with RIFF INFO tags for
     * each non-null of title (INAM), artist (IART), album (IPRD), genre (IGNR). Makes the parent
     * folders; returns the file.
     */
    public static File writeWav(File file, String title, String artist, String album, String genre, int durationMs) {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write('I'); info.write('N'); info.write('F'); info.write('O');
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre}};
        for (String[] tag : tags) {
            if (tag[1] == null) continue;
            byte[] text = (tag[1] + "\0").getBytes(StandardCharsets.UTF_8);
            chunk(info, tag[0], text);
        }
        byte[] data = new byte[durationMs * 8];
        Arrays.fill(data, (byte) 0x80);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write('W'); body.write('A'); body.write('V'); body.write('E');
        chunk(body, "fmt ", new byte[]{1, 0, 1, 0, 0x40, 0x1F, 0, 0, 0x40, 0x1F, 0, 0, 1, 0, 8, 0});
        chunk(body, "LIST", info.toByteArray());
        chunk(body, "data", data);
        ByteArrayOutputStream riff = new ByteArrayOutputStream();
        chunk(riff, "RIFF", body.toByteArray());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            riff.writeTo(out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private static void chunk(ByteArrayOutputStream out, String id, byte[] content) {
        out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
        int n = content.length;
        out.write(n);
        out.write(n >> 8);
        out.write(n >> 16);
        out.write(n >> 24);
        out.write(content, 0, n);
        if ((n & 1) == 1) out.write(0);
    }
}
