/*
 * Robolectric tests that write four WAV files into the emulated Music folder, launch the app
 * through AppHost, and drive its album, artist, folder, genre and playlist lists the way a user
 * would, by tapping views found by their id names. Each test reaches a collection's action sheet
 * or its song screen, then checks the playback queue through PlaybackManager, SongService's
 * playing flag, toasts and row texts. The sheetActions helper runs one shared shuffle, play-next
 * and queue sequence against whichever collection its two Runnables open. Its order matters:
 * shuffle fills the queue that the later steps compare against.
 */
package com.music.player.s20.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.PlayerFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The album, artist, folder, genre and playlist screens' play actions, and an album's new art, from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionSheetsTest {
    /**
     * The helpers read the current activity from this host and let queued work finish with its
     * settle call, so every tap is followed by a settled UI before anything is read.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Bravo and Charlie share artist Ann, album First and genre Rock, which gives the two-song
        // collections the tests expect.
        MediaStoreHost.writeWav(new File(music, "Bravo.wav"), "Bravo", "Ann", "First", "Rock", 60000);
        MediaStoreHost.writeWav(new File(music, "Charlie.wav"), "Charlie", "Ann", "First", "Rock", 60000);
        // Alpha stands alone in album Second, artist Bob and genre Jazz.
        MediaStoreHost.writeWav(new File(music, "Alpha.wav"), "Alpha", "Bob", "Second", "Jazz", 60000);
        // Delta lies in a subfolder, so the Music folder row counts only the other three songs
        // while album Third and artist Cid hold Delta alone.
        MediaStoreHost.writeWav(new File(music, "More/Delta.wav"), "Delta", "Cid", "Third", "Pop", 60000);
        // The files are written before install so that the media store indexes all four, and
        // install runs before launch so the lists load them.
        MediaStoreHost.install(music);
        host.grantRequestedPermissions();
        host.launch();
    }

    @Test
    public void albumScreenPlaysQueuesAndTakesAPickedPictureAsArt() throws Exception {
        // Tab 1 is the album list, and its rows are expected in name order.
        tab(1);
        assertEquals(List.of("First", "Second", "Third"), rowTexts(R.id.rvAlbum, R.id.tvTitleAlbumAdapter));
        clickRow(R.id.rvAlbum, 1); // Second: Alpha
        // The album screen's floating button starts shuffled playback of that album only, so the
        // queue becomes just Alpha.
        tap("fabCollapsing");
        assertTrue(PlaybackManager.isShuffleEnabled(activity()) && SongService.isPlaying);
        assertEquals(List.of("Alpha"), queue());
        host.back(); // the player
        // The second back leaves the album screen and returns to the album list.
        host.back();

        clickRow(R.id.rvAlbum, 0); // First: its songs go at the end of the queue
        // The screen's own song order is captured here and checked only as a set, so the queue
        // check below follows whatever order the screen shows.
        List<String> first = titles();
        assertEquals(Set.of("Bravo", "Charlie"), new HashSet<>(first));
        tap("imgMoreCollapsing");
        tap("layoutQueueDialogAlbum");
        // The expected queue is Alpha followed by First's songs in screen order, for example
        // Alpha, Bravo, Charlie.
        List<String> expected = new ArrayList<>(List.of("Alpha"));
        expected.addAll(first);
        assertEquals(expected, queue());
        host.back();

        clickRow(R.id.rvAlbum, 2); // Third: Delta plays next, after Alpha
        tap("imgMoreCollapsing");
        tap("layoutPlayNextDialogAlbum");
        // Play next inserts after the current song at index 0, so Delta lands at index 1, for
        // example Alpha, Delta, Bravo, Charlie.
        expected.add(1, "Delta");
        assertEquals(expected, queue());
        assertEquals(List.of("Delta"), titles());
        host.back();

        // "change art" on First's sheet, answered with a red picture
        rowView(R.id.rvAlbum, 0).findViewById(R.id.imgMoreAlbumAdapter).performClick();
        host.settle();
        // The sheet is opened from the album row's more icon on the list, not from the album
        // screen, so the new art must show on the list row afterwards.
        tap("layoutChangeAlbumArt");
        // The change-art entry must start a pick request, and the test answers that request
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/cover.png");
        photo.getParentFile().mkdirs();
        // A solid red 300 by 300 PNG stands in as the picked picture, so red() can find it in the
        // row image later.
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries RESULT_OK and the file's Uri as data, which is the shape a picker
        // returns.
        shadowOf(activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        assertEquals(activity().getString(R.string.change_allbum_art_sucsess), host.newToast());
        // Only First's row turns red and Second's keeps its own art, which shows the art is stored
        // per album.
        assertTrue(red(((ImageView) rowView(R.id.rvAlbum, 0).findViewById(R.id.imgAlbumAdapter)).getDrawable()));
        assertFalse(red(((ImageView) rowView(R.id.rvAlbum, 1).findViewById(R.id.imgAlbumAdapter)).getDrawable()));
        clickRow(R.id.rvAlbum, 0);
        // The album screen's large header shows the new art as well.
        assertTrue(red(((ImageView) view(R.id.imgBigCollapsing)).getDrawable()));
    }

    @Test
    public void albumArtistFolderAndGenreSheetsPlayQueueAndKeepTheirSongs() {
        tab(1);
        // The album sheet opens from the row's more icon and the album screen from the row itself.
        sheetActions(() -> more(R.id.rvAlbum, 0, R.id.imgMoreAlbumAdapter), () -> clickRow(R.id.rvAlbum, 0),
                Set.of("Bravo", "Charlie"));
        tab(2);
        assertEquals(List.of("Ann", "Bob", "Cid"), rowTexts(R.id.rvArtist, R.id.tvTitleArtistAdapter));
        sheetActions(() -> more(R.id.rvArtist, 0, R.id.imgMoreArtistAdapter), () -> clickRow(R.id.rvArtist, 0),
                Set.of("Bravo", "Charlie"));
        tab(4);
        // The folder row is found by its name, so the check holds wherever Music sorts among the
        // folder rows.
        int folder = rowTexts(R.id.rvFolder, R.id.tvTitleFolderAdapter).indexOf("Music");
        sheetActions(() -> more(R.id.rvFolder, folder, R.id.imgMoreFolderAdapter), () -> clickRow(R.id.rvFolder, folder),
                Set.of("Alpha", "Bravo", "Charlie"));

        // The genre list is reached through the home drawer, not through a tab.
        tap("imgNavHome");
        tap("layoutNavGenres");
        int rock = rowTexts(R.id.rvGenres, R.id.tvTitleGenresAdapter).indexOf("Rock");
        sheetActions(() -> {
            // Genre rows open their sheet with a long press instead of a more icon.
            rowView(R.id.rvGenres, rock).performLongClick();
            host.settle();
        }, () -> clickRow(R.id.rvGenres, rock), Set.of("Bravo", "Charlie"));
    }

    @Test
    public void playlistSheetPlaysQueuesAndKeepsItsSongs() {
        // createPlaylist reports its outcome as a string, and the success value must come back
        // before the playlist is filled.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaLibrary.createPlaylist(activity(), "Trip"));
        PlaylistDatabase db = new PlaylistDatabase(activity());
        db.open();
        // Alpha and Delta are written straight into the playlist table, without going through the
        // sheets.
        for (Song song : MediaLibrary.getAllSongs(activity())) {
            if (song.title.equals("Alpha") || song.title.equals("Delta")) db.insertSongIntoPlaylist(activity(), song, "Trip");
        }
        db.close();
        MainActivity.handler.sendEmptyMessage(8); // what a song added to a playlist sends
        // Tab 3 is the playlist list; Trip is its only row, at position 0.
        tab(3);
        sheetActions(() -> more(R.id.rvPlaylist, 0, R.id.imgMorePlaylistAdapter), () -> clickRow(R.id.rvPlaylist, 0),
                Set.of("Alpha", "Delta"));
        // The row's count text reads the number of songs, then a space, then the songs label.
        assertEquals("2 " + activity().getString(R.string.songs),
                ((TextView) rowView(R.id.rvPlaylist, 0).findViewById(R.id.tvContentPlaylistAdapter)).getText().toString());
    }

    @Test
    public void genreAndPlaylistWithNoSongListCountNoSongs() {
        tap("imgNavHome");
        tap("layoutNavGenres");
        ((RecyclerView) view(R.id.rvGenres)).setAdapter(new GenresAdapter(activity(), List.of(new Genres(1, "Rock", null))));
        // Once a genre whose song list is null is swapped in as the only row, its long-press sheet
        // must show a count of 0 songs.
        host.settle();
        rowView(R.id.rvGenres, 0).performLongClick();
        host.settle();
        String none = "0 " + activity().getString(R.string.songs);
        assertTrue(host.texts().contains(none));

        // The playlist picker adapter is bound by hand into a bare FrameLayout parent, with no
        // screen around it, to read the count of a playlist whose song list is null.
        PlaylistPickerAdapter playlists = new PlaylistPickerAdapter(activity(), List.of(new Playlist("Trip", null)));
        RecyclerView.ViewHolder row = playlists.onCreateViewHolder(new FrameLayout(activity()), 0);
        playlists.onBindViewHolder(row, 0);
        assertEquals(none, ((TextView) row.itemView.findViewById(R.id.tvContentPlaylistAdapter)).getText().toString());
    }

    /**
     * A collection's sheet: shuffle plays its songs; play next puts them after the current one;
     * queue (all queued already) adds none; its screen still shows all its songs.
     */
    private void sheetActions(Runnable sheet, Runnable open, Set<String> songs) {
        // Shuffle runs first. It replaces the queue with just this collection's songs and opens
        // the player, and the current song it picks is kept for the play-next check.
        sheet.run();
        tap("layoutShuffleDialogAlbum");
        assertTrue(screen() instanceof PlayerFragment);
        assertTrue(PlaybackManager.isShuffleEnabled(activity()) && SongService.isPlaying);
        assertEquals(songs, new HashSet<>(queue()));
        String current = PlaybackManager.getCurrentSong(activity()).title;
        host.back();

        sheet.run();
        // Play next on songs that are all queued already must keep the current song at the head
        // and leave the set of queued titles unchanged.
        tap("layoutPlayNextDialogAlbum");
        assertEquals(activity().getString(R.string.add_list_song_to_playnext_sucsess), host.newToast());
        assertEquals(current, queue().get(0));
        assertEquals(songs, new HashSet<>(queue()));

        sheet.run();
        // Queue adds nothing, because every song is already in the queue, so the size stays the
        // collection's size.
        tap("layoutQueueDialogAlbum");
        assertEquals(activity().getString(R.string.add_list_song_to_queue_sucsess), host.newToast());
        assertEquals(songs.size(), queue().size());

        // The collection's screen must still list all its songs after the three sheet actions;
        // back returns to the list for the next collection.
        open.run();
        assertEquals(songs, new HashSet<>(titles()));
        host.back();
    }

    // ---- helpers ----

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    private Fragment screen() {
        // myLayout is the container that holds the top screen, so this returns the fragment the
        // user sees now.
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private <T extends View> T view(int id) {
        // The search stays inside the top screen's view because screens stacked below reuse the
        // same ids.
        return screen().requireView().findViewById(id);
    }

    private List<String> queue() {
        List<String> out = new ArrayList<>();
        for (Song song : PlaybackManager.getPlayingList(activity())) out.add(song.title);
        return out;
    }

    /** The song titles on the collection's screen. */
    private List<String> titles() {
        return rowTexts(R.id.rvCollapsing, R.id.tvTitleSongAdapter);
    }

    private List<String> rowTexts(int listId, int textId) {
        RecyclerView rv = view(listId);
        List<String> out = new ArrayList<>();
        // The loop runs over adapter positions, and findViewHolderForAdapterPosition gives null
        // for rows not laid out, so it depends on these short lists fitting on the 740dp-tall
        // screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    private View rowView(int listId, int position) {
        return ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickRow(int listId, int position) {
        // Each click is settled before returning, so the next read sees the new screen or dialog.
        rowView(listId, position).performClick();
        host.settle();
    }

    private void more(int listId, int position, int moreId) {
        rowView(listId, position).findViewById(moreId).performClick();
        host.settle();
    }

    /**
     * Clicks the tab's own view, the same path a finger takes, then settles so the tab's list is
     * laid out.
     */
    private void tab(int position) {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(position).view.performClick();
        host.settle();
    }

    private void tap(String idName) {
        // host.tap returns false when it finds no view for the name, and the assertion turns that
        // into a failure that names the missing view.
        assertTrue("no " + idName + " on screen", host.tap(idName));
    }

    /** Whether the picture shows red in its middle. */
    private static boolean red(Drawable drawable) {
        // Draws the drawable into a 40 by 40 bitmap and samples the centre pixel at (20, 20).
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(20, 20);
        // The 220 and 40 limits leave room for scaling and filtering; for example pure red (255,
        // 0, 0) passes, while (200, 0, 0) does not.
        return Color.red(pixel) > 220 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }
}
