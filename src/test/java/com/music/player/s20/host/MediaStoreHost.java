package com.music.player.s20.host;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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
     * folder (subfolders too), and tells Robolectric's MediaPlayer and MediaMetadataRetriever of
     * each indexed file (duration, tags), so the app can play and read them. The player also plays
     * any audio file made later (its length read from the file when the app opens it); the
     * metadata reader reads such a file under {@link ShadowFileMetadata}. Call it again after
     * adding or changing files (each call indexes anew); Robolectric forgets all of it between tests.
     */
    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.scan(folder);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(path(source));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.readTags(file).duration, 0) : null;
        });
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            while (c.moveToNext()) {
                tell(c.getString(0));
            }
        }
        return provider;
    }

    /**
     * Robolectric's metadata reader, which reads an audio file's duration and tags when the app
     * opens it, as a device's does (a file renamed or made after {@link #install} too).
     * Use with {@code @Config(shadows = MediaStoreHost.ShadowFileMetadata.class)}.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowFileMetadata extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (new File(path).isFile()) {
                tell(path);
            }
            super.setDataSource(path);
        }
    }

    /** Tells the metadata reader this file's duration and tags. */
    private static void tell(String path) {
        MediaStoreProvider.Tags tags = MediaStoreProvider.readTags(new File(path));
        DataSource source = DataSource.toDataSource(path);
        if (tags.duration > 0) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(tags.duration));
        }
        addTag(source, MediaMetadataRetriever.METADATA_KEY_TITLE, tags.title);
        addTag(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, tags.artist);
        addTag(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, tags.album);
        addTag(source, MediaMetadataRetriever.METADATA_KEY_GENRE, tags.genre);
    }

    /** The path or address a data source was made from (Robolectric keeps it private). */
    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
