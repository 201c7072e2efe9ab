/*
 * Robolectric tests that write three WAV files with staggered modification times, launch the app
 * on its Songs tab, and work a song row's more sheet and the search screen by tapping views by
 * their id names. The sheet helper opens a row's sheet and can tap one entry; the tests then read
 * toasts, dialog texts, the playback queue, the playlist database and the files on disk. Row
 * positions follow the Songs tab's newest-first order, which changes when a file is renamed or
 * deleted, so later steps in a test depend on earlier ones.
 */
package com.music.player.s20.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.fragment.HomeFragment;
import com.music.player.s20.ui.fragment.SearchFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A song row's "more" sheet in the Songs tab, and the search screen, as a user reaches them from home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SongSheetTest {
    /**
     * Base time in milliseconds; each song's modification time is offset from it by whole minutes,
     * so their order and their shown dates are known in advance.
     */
    private static final long ADDED = 1600000000000L; // 2020-09-13
    private final AppHost host = new AppHost();
    /**
     * Set in setUp before song() writes into it.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Offsets of 3, 1 and 2 minutes make Bravo the newest and Alpha the oldest, an order
        // unlike both file-name and title order.
        song("bravo.wav", "Bravo", 3);
        song("alpha.wav", "Alpha", 1);
        song("charlie.wav", "Charlie", 2);
        MediaStoreHost.install(music);
        host.grantRequestedPermissions();
        host.launch(); // Songs tab, newest first: Bravo, Charlie, Alpha
    }

    private void song(String name, String title, int minutes) {
        File file = MediaStoreHost.writeWav(new File(music, name), title, "Ann", "First", "Rock", 60000);
        // The 60000L literal keeps the product in long arithmetic; for example Bravo gets ADDED
        // plus 180000 ms.
        file.setLastModified(ADDED + minutes * 60000L);
    }

    @Test
    public void sheetShowsDetailsQueuesFavouritesAndAddsToPlaylists() {
        sheet(0, "imgDetailDialogSong");
        // The details dialog is expected to show Bravo's modification time, ADDED plus three
        // minutes, in this pattern and the default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault()).format(new Date(ADDED + 3 * 60000L));
        assertTrue(host.texts().toString(), host.texts().contains(date));
        // tvOkDetail closes the details dialog before the next sheet opens.
        tap("tvOkDetail");

        sheet(1, "layoutQueueDialogSong"); // nothing played yet: Charlie becomes the current song
        // Row 2 is Alpha, which is put right after the current Charlie.
        sheet(2, "layoutPlayNextDialogSong");
        // Queuing Alpha a second time is refused with a toast, so no duplicate enters the queue.
        sheet(2, "layoutQueueDialogSong");
        assertEquals(text(R.string.song_was_in_queue), host.newToast());
        // Bravo, row 0, goes to the end, which gives Charlie, Alpha, Bravo.
        sheet(0, "layoutQueueDialogSong");
        assertEquals(List.of("Charlie", "Alpha", "Bravo"), titles(PlaybackManager.getPlayingList(activity())));
        assertEquals("Charlie", PlaybackManager.getCurrentSong(activity()).title);

        sheet(0, "layoutAddFavoriteDialogSong");
        assertEquals(text(R.string.added_favorites), host.newToast());
        // A second add of the same song gives the already-a-favourite toast instead.
        sheet(0, "layoutAddFavoriteDialogSong");
        assertEquals(text(R.string.song_available_favorite), host.newToast());

        sheet(0, "layoutAddPlaylistDialogSong");
        // Creating a playlist from the sheet opens the name dialog, and the new playlist takes the
        // song straight away.
        tap("layoutCreatePlaylistDialog");
        assertTrue(host.texts().contains(text(R.string.create_new)));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtRename)).setText("Road");
        // Road is created and Bravo is added to it in the same step.
        tap("tvRenameOk");
        assertEquals(text(R.string.added_playlist), host.newToast());
        sheet(0, "layoutAddPlaylistDialogSong");
        // Road is the only playlist, so the first picker title found is Road, and Bravo is already
        // in it.
        tap("tvTitlePlaylistAdapter");
        assertEquals(text(R.string.song_available_playlist), host.newToast());
        sheet(2, "layoutAddPlaylistDialogSong");
        tap("tvTitlePlaylistAdapter");
        // Alpha joins after Bravo, so Road keeps the order in which songs were added.
        assertEquals(List.of("Bravo", "Alpha"), titles(MediaLibrary.getPlaylistByName(activity(), "Road").songs));
    }

    @Test
    public void sheetSharesSetsRingtoneRenamesAndDeletesTheFile() throws Exception {
        row(R.id.rvAllSong, 1).performClick(); // plays Charlie: the list is the queue
        host.settle();

        // With a null entry only the sheet opens; the share item is then clicked on the latest
        // dialog.
        sheet(0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareDialogSong).performClick();
        // The started activity is a chooser, and the send intent it wraps sits in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity().getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri is queried the way a receiving app would query it, and it must give the
        // file's name and its size in bytes.
        try (Cursor shared = activity().getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(shared.moveToFirst()); // what the receiving app sees of the file
            assertEquals("bravo.wav", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(music, "bravo.wav").length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        host.settle();

        AppOpsManager ops = activity().getSystemService(AppOpsManager.class);
        // "Modify system settings" is off for the app until the user turns it on in the settings screen.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity().getPackageName(), AppOpsManager.MODE_ERRORED);
        // With write-settings denied, the set-ringtone entry must first send the user to the
        // system screen for this package.
        sheet(0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutSetRingtoneDialogSong).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertEquals("package:" + activity().getPackageName(), asked.intent.getDataString());
        // The permission is turned on before the result arrives, and the ringtone is set even
        // though the result is RESULT_CANCELED, so the outcome rests on the permission state at
        // that moment.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null); // the user allows it and goes back
        host.settle();
        // The default ringtone must point at Bravo's media-store entry, found by its file path.
        long id = MediaLibrary.getAudioIdByPath(activity(), new File(music, "bravo.wav").getPath());
        assertEquals(Uri.parse("content://media/external/audio/media/" + id),
                RingtoneManager.getActualDefaultRingtoneUri(activity(), RingtoneManager.TYPE_RINGTONE));
        assertEquals(text(R.string.msg_set_as_ring_tone_success), host.newToast());

        sheet(0, "layoutRenameDialogSong");
        // The new name is typed without an extension; charlie would clash with charlie.wav, so it
        // is refused.
        rename("charlie");
        assertEquals(text(R.string.file_name_exits), host.newToast());
        // Delta is free, so bravo.wav becomes Delta.wav and keeps its top place in the list.
        rename("Delta");
        assertEquals(text(R.string.toast_file_renamed), host.newToast());
        assertFalse(new File(music, "bravo.wav").exists());
        assertTrue(new File(music, "Delta.wav").exists());
        assertEquals(List.of("Delta", "Charlie", "Alpha"), rowTitles(R.id.rvAllSong));
        // The queue built from the Songs list starts with Bravo, so its entry at index 0 must now
        // carry the new path.
        assertEquals(new File(music, "Delta.wav").getPath(), PlaybackManager.getPlayingList(activity()).get(0).path);

        // The song is made a favourite first, so the delete must also clear it from the favourites
        // table, which is checked at the end.
        sheet(0, "layoutAddFavoriteDialogSong");
        sheet(0, "layoutDeleteDialogSong");
        tap("deleteOK");
        assertEquals(text(R.string.delete_successfully), host.newToast());
        assertFalse(new File(music, "Delta.wav").exists());
        assertEquals(List.of("Charlie", "Alpha"), rowTitles(R.id.rvAllSong));
        // Both the list and the queue drop the deleted song.
        assertEquals(List.of("Charlie", "Alpha"), titles(PlaybackManager.getPlayingList(activity())));
        tap("imgNextMinibar"); // the queue still knows where the playing song is
        // Charlie was at queue index 1 and is at 0 after the removal; next landing on Alpha shows
        // the current position moved with it.
        assertEquals("Alpha", PlaybackManager.getCurrentSong(activity()).title);
        PlaylistDatabase db = new PlaylistDatabase(activity());
        db.open();
        assertEquals(List.of(), db.getFavoriteSongs(activity()));
        db.close();
    }

    @Test
    public void searchFiltersPlaysTheTappedResultAndGoesBack() {
        tap("imgSearchHome");
        ((EditText) activity().findViewById(R.id.edtSearch)).setText("HA");
        // HA, typed into the search box, matches Charlie and Alpha but not Bravo, so the filter
        // ignores case, and the results keep newest-first order.
        host.settle();
        assertEquals(List.of("Charlie", "Alpha"), rowTitles(R.id.rvSearch));
        // Tapping row 1 plays Alpha.
        row(R.id.rvSearch, 1).performClick();
        host.settle();
        assertEquals("Alpha", PlaybackManager.getCurrentSong(activity()).title);
        assertTrue(SongService.isPlaying);
        assertEquals(List.of("Charlie", "Alpha"), rowTitles(R.id.rvSearch)); // the filter stays
        // Only the playing row's title takes the accent colour.
        int accent = activity().getColor(R.color.colorAccentActive);
        assertEquals(accent, title(R.id.rvSearch, 1).getCurrentTextColor()); // the playing row is marked
        assertFalse(accent == title(R.id.rvSearch, 0).getCurrentTextColor());
        // Both the hide icon and the back key must return to the home screen.
        tap("imgHideSearch");
        assertTrue(screen() instanceof HomeFragment);
        tap("imgSearchHome");
        assertTrue(screen() instanceof SearchFragment);
        host.back();
        assertTrue(screen() instanceof HomeFragment);
    }

    // ---- helpers ----

    /** Opens the "more" sheet of a Songs-tab row and taps one of its entries (none when null). */
    private void sheet(int position, String entry) {
        row(R.id.rvAllSong, position).findViewById(R.id.imgMoreSongAdapter).performClick();
        host.settle();
        if (entry != null) tap(entry);
    }

    /**
     * Fills the rename dialog's single text field, then confirms it with the OK button.
     */
    private void rename(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtRename)).setText(name);
        tap("tvRenameOk");
    }

    private android.view.View row(int listId, int position) {
        // The lookup stays inside the top screen's view, because screens below reuse list ids.
        return ((RecyclerView) screen().requireView().findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView title(int listId, int position) {
        return row(listId, position).findViewById(R.id.tvTitleSongAdapter);
    }

    private List<String> rowTitles(int listId) {
        RecyclerView rv = screen().requireView().findViewById(listId);
        List<String> out = new ArrayList<>();
        // Counts laid-out children, not adapter items, so only rows on screen are listed; these
        // few rows all fit.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvTitleSongAdapter)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song song : songs) out.add(song.title);
        return out;
    }

    private androidx.fragment.app.Fragment screen() {
        // myLayout holds the screen the user currently sees.
        return ((androidx.fragment.app.FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private Activity activity() {
        return host.current();
    }

    private String text(int id) {
        // Reads a string resource from the current activity, so toast texts are compared in the
        // running locale.
        return activity().getString(id);
    }

    private void tap(String idName) {
        // host.tap returns false when no view with this id name is found, and the message names
        // it.
        assertTrue("no " + idName + " on screen", host.tap(idName));
    }
}
