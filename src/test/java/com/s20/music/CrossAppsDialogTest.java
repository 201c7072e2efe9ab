/*
 * Drives CrossAppsDialog under Robolectric in two cases. In the first, a first show lists the
 * bundled apps while the dialog downloads the server's list into a cache file, and a later show
 * lists that cache. In the second, a download is cut off partway through, and the cache written
 * earlier must survive it. Both cases go through open, which shows the dialog, runs the main
 * looper and waits for the grid to fill. The cache file name is read from the activity's cache
 * dir, so the dialog and these checks must agree on it.
 */
package com.s20.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrossAppsDialogTest {

    @Test
    public void bundledListFirstThenTheServersCachedListAndAClickOpensTheStoreAndIsReported() throws Exception {
        try (ServerHost host = ServerHost.start(null, ServerHost.SAMPLE_APP_LIST)) {
            AppCompatActivity settings = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
            // The test watches this file to learn when the background download has finished.
            File cache = new File(settings.getCacheDir(), "cross_apps.txt.replace");

            // No cache exists yet, so the first item comes from the bundled list.
            GridView grid = open(settings, new CrossAppsDialog());
            assertEquals("Radio Player", ((CrossAppsDialog.AppItem) grid.getAdapter().getItem(0)).title);
            // Checking the content as well as existence keeps an empty or half-written file from
            // ending the wait; readAll turns a failed read into an empty array, so a failed read
            // counts as not ready.
            Waits.until(() -> cache.exists() && new String(readAll(cache)).contains("Podcasts"));

            // A second dialog reads the cache, which holds the server's two apps with Video Editor
            // first.
            grid = open(settings, new CrossAppsDialog());
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Video Editor", ((CrossAppsDialog.AppItem) grid.getAdapter().getItem(0)).title);

            // Clicking position 0 must both start the store page for that item's bundle id and
            // send a click report.
            grid.performItemClick(null, 0, 0);
            Intent store = shadowOf(settings).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.video.editor", store.getDataString());
            // The report is sent in the background, so the test polls the server's recorded bodies
            // instead of checking at once.
            Waits.until(() -> host.clickReports().contains("{\"bundle_id\":\"com.example.video.editor\"}"));
        }
    }

    @Test
    public void aBrokenDownloadKeepsTheCachedListWhichIsSortedDespiteABadEntryAndYesConfirms() throws Exception {
        AppCompatActivity settings = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
        File cache = new File(settings.getCacheDir(), "cross_apps.txt.replace");
        // The cache is seeded with priorities 1 and 7 plus an entry that has only a priority; the
        // dialog must drop that entry and put priority 7 first.
        Files.write(cache.toPath(), ("[" + app(1, "Low") + "," + app(7, "High") + ",{\"priority\":3}]").getBytes());
        // Matches any other cross_apps file in the cache dir, such as one written while a download
        // is in progress; the cache itself is excluded.
        FilenameFilter part = (dir, name) -> name.startsWith("cross_apps") && !name.equals(cache.getName());
        // Port 0 picks a free port on loopback, and a raw socket lets the test decide exactly how
        // the reply breaks.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // API_URL is static, so this address stays in effect for any later code in the same
            // JVM.
            CrossAppsDialog.API_URL = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // The server accepts only after this call, so the call must return without waiting for
            // the reply.
            CrossAppsDialog.fetchAppList(settings);
            try (Socket client = server.accept()) { // the connection is reset partway through the list
                // Linger on with a zero timeout makes close send a reset, so the client sees a
                // failed read rather than a clean end of stream.
                client.setSoLinger(true, 0);
                // The headers promise 500 bytes, but only a fragment of the JSON array is sent.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 500\r\n\r\n[{\"priority\"".getBytes());
                // The connection stays open until the download has visibly started writing, so the
                // reset lands mid-download.
                Waits.until(() -> settings.getCacheDir().list(part).length > 0 || cache.length() == 0);
            }
            // Once the reset is handled, no partial file may be left beside the cache.
            Waits.until(() -> settings.getCacheDir().list(part).length == 0);
        }

        CrossAppsDialog dialog = new CrossAppsDialog();
        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        boolean[] confirmed = {false};
        dialog.listener = () -> confirmed[0] = true;
        GridView grid = open(settings, dialog);
        // Two items prove that the bad entry was dropped and that the failed download left the
        // cache intact; High (priority 7) sorts first.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("High", ((CrossAppsDialog.AppItem) grid.getAdapter().getItem(0)).title);
        dialog.requireView().findViewById(R.id.btn_yes).performClick();
        assertTrue(confirmed[0]);
    }

    private static String app(int priority, String title) {
        // For example, app(7, "High") gives bundle_id com.example.7, with an empty icon, link and
        // res_id.
        return "{\"priority\":" + priority + ",\"title\":\"" + title + "\",\"bundle_id\":\"com.example." + priority
                + "\",\"icon_url\":\"\",\"direct_link\":\"\",\"bundle_type\":1,\"res_id\":\"\"}";
    }

    private static GridView open(AppCompatActivity activity, CrossAppsDialog dialog) throws InterruptedException {
        dialog.show(activity.getSupportFragmentManager(), "CrsDialogFragment");
        // Idling the main looper runs the fragment transaction, so requireView has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dialog.requireView().findViewById(R.id.grid_view);
        // The adapter can be filled after a background read, so the wait covers that delay.
        Waits.until(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // Any read error yields an empty array, so a file that is being replaced counts as not
            // ready instead of failing the wait.
            return new byte[0];
        }
    }
}
