/*
 * Launches the app from its launcher entry with two WAV files in the shared Music folder, all
 * requested permissions granted, and both servers answering 404. It then checks that the home
 * screen shows the tab names and both song titles, and that the equalizer, bass boost and reverb
 * now exist. It also checks that recreating the screen keeps the size of the fragment back stack,
 * and that finishing the screen clears MainActivity.handler.
 */
package com.music.player.s20.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.host.ServerHost;
import com.music.player.s20.host.ShadowBassBoostEffect;
import com.music.player.s20.host.ShadowEqualizerBands;
import com.music.player.s20.service.SongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBassBoostEffect.class, ShadowEqualizerBands.class})
public class SplashActivityTest {

    @Test
    public void launcherLeadsToHomeListingTheFolderSongs() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        MediaStoreHost.writeWav(new File(music, "a.wav"), "Morning Tune", "Ann", "First", "Rock", 3000);
        MediaStoreHost.writeWav(new File(music, "b.wav"), "Evening Tune", "Bob", "Second", "Jazz", 4000);
        MediaStoreHost.install(music);
        SongService.equalizer = null; // a fresh process: no effects yet (statics outlive a test)
        SongService.bassBoost = null;
        SongService.presetReverb = null;
        // With null content both servers answer 404, so launch goes ahead with no config and no
        // app list; try-with-resources stops them at the end.
        try (ServerHost servers = ServerHost.start(null, null)) {
            AppHost host = new AppHost();
            host.grantRequestedPermissions();
            host.launch();

            // The message names the screen actually reached when it is not MainActivity.
            assertTrue(String.valueOf(host.current()), host.current() instanceof MainActivity);
            assertTrue(SongService.equalizer != null && SongService.bassBoost != null && SongService.presetReverb != null);
            List<String> texts = new ArrayList<>();
            // Lower-cased with Locale.ROOT, so the match ignores case and does not depend on the
            // default locale.
            for (String text : host.texts()) {
                texts.add(text.toLowerCase(Locale.ROOT));
            }
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                    "songs", "albums", "artists", "playlists", "folders", "morning tune", "evening tune")));

            // Recreated (rotation): the restored screens stay, with no second home screen pushed.
            MainActivity first = (MainActivity) host.current();
            // Back stack size before recreation, compared afterwards to catch an extra home
            // screen.
            int screens = first.getSupportFragmentManager().getBackStackEntryCount();
            first.recreate();
            host.settle();
            MainActivity again = (MainActivity) host.current();
            assertNotSame(first, again);
            assertEquals(screens, again.getSupportFragmentManager().getBackStackEntryCount());
            // Closed: the service's messages no longer reach the destroyed screen.
            again.finish();
            host.settle();
            assertNull(MainActivity.handler);
        }
    }
}
