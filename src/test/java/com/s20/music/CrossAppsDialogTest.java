package com.s20.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.player.s20.host.ServerHost;
import com.music.player.s20.host.TestScreens;
import com.music.player.s20.host.Waits;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrossAppsDialogTest {

    @Test
    public void bundledListFirstThenTheServersCachedListAndAClickOpensTheStoreAndIsReported() throws Exception {
        try (ServerHost host = ServerHost.start(null, ServerHost.SAMPLE_APP_LIST)) {
            AppCompatActivity settings = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
            File cache = new File(settings.getCacheDir(), "cross_apps.txt.replace");

            GridView grid = open(settings);
            assertEquals("Radio Player", ((CrossAppsDialog.AppItem) grid.getAdapter().getItem(0)).title);
            Waits.until(() -> cache.exists() && new String(readAll(cache)).contains("Podcasts"));

            grid = open(settings);
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Video Editor", ((CrossAppsDialog.AppItem) grid.getAdapter().getItem(0)).title);

            grid.performItemClick(null, 0, 0);
            Intent store = shadowOf(settings).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.video.editor", store.getDataString());
            Waits.until(() -> host.clickReports().contains("{\"bundle_id\":\"com.example.video.editor\"}"));
        }
    }

    private static GridView open(AppCompatActivity activity) throws InterruptedException {
        CrossAppsDialog dialog = new CrossAppsDialog();
        dialog.show(activity.getSupportFragmentManager(), "CrsDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dialog.requireView().findViewById(R.id.grid_view);
        Waits.until(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
