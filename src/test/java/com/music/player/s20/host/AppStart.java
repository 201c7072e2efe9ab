package com.music.player.s20.host;

import android.app.Activity;
import android.os.Environment;

import com.music.player.s20.lyrics.LyricsFetcher;
import com.music.player.s20.lyrics.LyricsServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Starts the app as a user would on this machine (the README's start command), doing the host's
 * part and no more: the folder of audio files named on the command line becomes the device's
 * media store, the server stand-ins run on loopback with the app's settings pointed at them, the
 * manifest's launcher activity starts under Robolectric, and after start-up and after each step of
 * the list given on the command line the texts on screen are printed and a PNG of the screen is
 * written.
 *
 * <p>Arguments (or system properties start.folder, start.taps, start.pictures): the folder of
 * audio files, the steps (comma-separated; may be empty: a view id name to tap, ID#N for the N-th
 * such view from 0, ID=TEXT to type TEXT into that field, back for the back key), the folder for
 * the pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowBassBoostEffect.class, ShadowEqualizerBands.class, ShadowWidgetUpdates.class,
                MediaStoreHost.ShadowFileMetadata.class})
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String[] names = {"start.folder", "start.taps", "start.pictures"};
        for (int i = 0; i < args.length && i < names.length; i++) {
            System.setProperty(names[i], args[i]);
        }
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("start.folder", ""));
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("no folder of audio files: '" + folder + "' (give -Dfolder=...)");
        }
        File pictures = new File(System.getProperty("start.pictures", "start"));
        String taps = System.getProperty("start.taps", "").trim();

        // The folder's files are copied into the device's Music folder, in the storage the app
        // walks (and the app's renames and deletes leave the user's folder as it was).
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Path from = folder.getAbsoluteFile().toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = music.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to);
                }
            }
        }
        MediaStoreHost.install(music);
        LyricsServer lyrics = new LyricsServer(0);
        LyricsFetcher.URL_LYRICS_DEFAULT = lyrics.url();
        try (ServerHost servers = ServerHost.start(ServerHost.SAMPLE_CONFIG, ServerHost.SAMPLE_APP_LIST)) {
            AppHost host = new AppHost();
            host.grantRequestedPermissions();
            host.launch();
            show(host, 0, "start-up", pictures);
            int step = 1;
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                tap = tap.trim();
                if (host.current() == null) {
                    System.out.println("the app has closed; taps left over from " + tap);
                    break;
                }
                int equals = tap.indexOf('=');
                int hash = tap.lastIndexOf('#');
                boolean done = true;
                if (tap.equals("back")) {
                    host.back();
                } else if (equals > 0) {
                    done = host.type(tap.substring(0, equals), tap.substring(equals + 1));
                } else if (hash > 0) {
                    done = host.tap(tap.substring(0, hash), Integer.parseInt(tap.substring(hash + 1)));
                } else {
                    done = host.tap(tap);
                }
                if (!done) {
                    System.out.println("no view " + tap + " on screen");
                }
                show(host, step++, tap, pictures);
            }
        } finally {
            lyrics.stop();
        }
    }

    private static void show(AppHost host, int step, String what, File pictures) throws Exception {
        Activity activity = host.current();
        System.out.println();
        System.out.println("== " + step + " " + what + ": "
                + (activity == null ? "(the app has closed)" : activity.getClass().getSimpleName()));
        String toast;
        while ((toast = host.newToast()) != null) {
            System.out.println("  toast: " + toast);
        }
        if (activity == null) {
            return;
        }
        for (String text : host.texts()) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = new File(pictures, String.format(Locale.ROOT, "%02d-%s.png", step, what.replaceAll("[^A-Za-z0-9_-]", "_")));
        host.picture(png);
        System.out.println("  picture: " + png.getAbsolutePath());
    }
}
