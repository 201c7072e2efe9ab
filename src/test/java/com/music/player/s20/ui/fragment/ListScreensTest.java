/*
 * Robolectric tests that drive the app's list screens from its home screen: the Songs tab's sort
 * menu, shuffle and play, albums, artists, folders, genres, playlists, favourites, search,
 * multi-selection and the ringtone maker. setUp writes three WAV files with set durations and
 * modification times, then launches the app. Each test taps views by their id names through
 * AppHost and checks the top screen's fragment type, row texts, toasts, saved preferences, the
 * playback queue, the database and files on disk. The view helpers search only inside the top
 * screen's view, because screens stacked below reuse the same ids.
 */
package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ringdroid.RingdroidEditor;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The list screens as the app opens them from its home screen, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ListScreensTest {
    /**
     * Every tap goes through this host, and its settle call lets the UI finish before each check.
     */
    private final AppHost host = new AppHost();
    /**
     * Set in setUp before song() writes into it.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Modification times of 3000, 1000 and 2000 seconds give the newest-first order Bravo,
        // Charlie, Alpha; the durations are 60, 50 and 70 seconds.
        song("bravo.wav", "Bravo", "Ann", "First", "Rock", 60000, 3000);
        song("alpha.wav", "Alpha", "Bob", "Second", "Jazz", 50000, 1000);
        // Bravo and Charlie share artist, album and genre, so those collections hold two songs
        // while Alpha's hold one.
        song("charlie.wav", "Charlie", "Ann", "First", "Rock", 70000, 2000);
        MediaStoreHost.install(music);
        host.grantRequestedPermissions();
        host.launch();
    }

    /** Songs last a minute or more, so none ends while a test runs. */
    private void song(String name, String title, String artist, String album, String genre, int ms, long modified) {
        File file = MediaStoreHost.writeWav(new File(music, name), title, artist, album, genre, ms);
        // The modified argument is in seconds, and setLastModified takes milliseconds, so 3000
        // becomes 3000000.
        file.setLastModified(modified * 1000);
    }

    @Test
    public void songsTabListsSortsShufflesAndPlays() {
        assertEquals(List.of("Bravo", "Charlie", "Alpha"), titles(R.id.rvAllSong)); // default: newest first

        tap("imgSortAllSong");
        // Choosing title A to Z reorders the rows and saves sort type 1 in AlarmPrefs.
        choose(R.id.sort_title_AZ);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(R.id.rvAllSong));
        assertEquals(1, AlarmPrefs.getSortType(activity()));
        // The menu opened again marks the saved choice in colour.
        tap("imgSortAllSong");
        // Exactly one colour span marks the saved choice, and other items keep plain, unspanned
        // titles.
        CharSequence marked = menu().findItem(R.id.sort_title_AZ).getTitle();
        assertTrue(marked instanceof Spanned
                && ((Spanned) marked).getSpans(0, marked.length(), ForegroundColorSpan.class).length == 1);
        assertFalse(menu().findItem(R.id.sort_title_ZA).getTitle() instanceof Spanned);
        // Z to A reverses the title order.
        choose(R.id.sort_title_ZA);
        assertEquals(List.of("Charlie", "Bravo", "Alpha"), titles(R.id.rvAllSong));

        // Shuffle-all queues all three songs and starts playback.
        tap("layoutShuffleAllSong");
        assertTrue(PlaybackManager.isShuffleEnabled(activity()));
        assertTrue(SongService.isPlaying);
        assertEquals(3, PlaybackManager.getPlayingList(activity()).size());
        host.back(); // the player opened over the home screen

        // Under Z to A, row 1 is Bravo.
        clickRow(R.id.rvAllSong, 1);
        assertEquals("Bravo", PlaybackManager.getCurrentSong(activity()).title);
        assertTrue(SongService.isPlaying);
    }

    @Test
    public void albumsArtistsAndFoldersOpenTheirSongs() {
        tab(1);
        // Albums come in name order; First holds Bravo and Charlie, Second only Alpha.
        assertEquals(List.of("First", "Second"), rowTexts(R.id.rvAlbum, R.id.tvTitleAlbumAdapter));
        clickRow(R.id.rvAlbum, 0);
        // Opening any collection shows SongByTypeFragment, whose song list is rvCollapsing.
        assertTrue(screen() instanceof SongByTypeFragment);
        assertEquals(Set.of("Bravo", "Charlie"), new HashSet<>(titles(R.id.rvCollapsing)));
        host.back();

        tab(2);
        // Artists come in name order, and row 1 is Bob, whose only song is Alpha.
        assertEquals(List.of("Ann", "Bob"), rowTexts(R.id.rvArtist, R.id.tvTitleArtistAdapter));
        clickRow(R.id.rvArtist, 1);
        assertEquals(List.of("Alpha"), titles(R.id.rvCollapsing));
        host.back();

        tab(4);
        // All three files lie directly in Music, so there is a single folder row holding all of
        // them.
        assertEquals(List.of("Music"), rowTexts(R.id.rvFolder, R.id.tvTitleFolderAdapter));
        clickRow(R.id.rvFolder, 0);
        assertEquals(3, titles(R.id.rvCollapsing).size());
    }

    @Test
    public void genresScreenOpensAGenre() {
        drawer("layoutNavGenres");
        assertTrue(screen() instanceof GenresFragment);
        List<String> genres = rowTexts(R.id.rvGenres, R.id.tvTitleGenresAdapter);
        // Only membership is checked, since the genre rows' order is not fixed here.
        assertTrue(genres.contains("Rock") && genres.contains("Jazz"));
        clickRow(R.id.rvGenres, genres.indexOf("Rock"));
        // Rock holds Bravo and Charlie.
        assertEquals(2, titles(R.id.rvCollapsing).size());
    }

    @Test
    public void playlistsAreCreatedRenamedOpenedEmptiedAndDeleted() {
        tab(3);
        // With no playlists the empty-list text shows.
        assertEquals(View.VISIBLE, view(R.id.tvNoPlaylist).getVisibility());
        // A name made only of spaces counts as blank.
        createPlaylist("   ");
        assertEquals(activity().getString(R.string.name_cannot_blank), host.newToast());
        // 101 characters are refused and 100 accepted, so 100 is the longest name allowed; the
        // dialog stays open between tries.
        typeInDialog(R.id.edtRename, "x".repeat(101));
        tap("tvRenameOk");
        assertEquals(activity().getString(R.string.file_name_too_long), host.newToast());
        typeInDialog(R.id.edtRename, "x".repeat(100));
        tap("tvRenameOk");
        assertEquals(activity().getString(R.string.create_playlist_succses), host.newToast());
        createPlaylist("Road");
        assertEquals(activity().getString(R.string.create_playlist_succses), host.newToast());
        // A repeated name is refused, and the dialog stays up so another name can be typed.
        createPlaylist("Road");
        assertEquals(activity().getString(R.string.playlist_exits), host.newToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // kept open for another name
        tap("tvRenameCancel");
        // Rows follow creation order, and the count text puts two spaces between the number and
        // the label.
        assertEquals(List.of("x".repeat(100), "Road"), rowTexts(R.id.rvPlaylist, R.id.tvTitlePlaylistAdapter));
        assertEquals("2  " + activity().getString(R.string.playlists),
                ((TextView) view(R.id.tvNumOfPlaylist)).getText().toString());

        // rename through the row's sheet
        rowView(R.id.rvPlaylist, 1).findViewById(R.id.imgMorePlaylistAdapter).performClick();
        host.settle();
        // The playlist sheet reuses the album sheet's entry ids.
        tap("layoutRenameDialogAlbum");
        typeInDialog(R.id.edtRename, "Trip");
        tap("tvRenameOk");
        assertEquals(List.of("x".repeat(100), "Trip"), rowTexts(R.id.rvPlaylist, R.id.tvTitlePlaylistAdapter));

        // two songs in it, then open it and remove one
        PlaylistDatabase db = new PlaylistDatabase(activity());
        // Bravo and Charlie go into Trip straight through the database; the handler message then
        // refreshes the lists.
        db.open();
        for (Song song : MediaLibrary.getAllSongs(activity())) {
            if (!song.title.equals("Alpha")) db.insertSongIntoPlaylist(activity(), song, "Trip");
        }
        db.close();
        MainActivity.handler.sendEmptyMessage(8); // what a song added to a playlist sends
        host.settle();
        // Row 1 is Trip, now renamed.
        clickRow(R.id.rvPlaylist, 1);
        assertEquals(List.of("Bravo", "Charlie"), titles(R.id.rvCollapsing));
        rowView(R.id.rvCollapsing, 0).findViewById(R.id.imgMoreSongAdapter).performClick();
        host.settle();
        // Removing from the playlist updates both the screen and the stored playlist.
        tap("layoutRemovePlaylistDialogSong");
        assertEquals(List.of("Charlie"), titles(R.id.rvCollapsing));
        assertEquals(1, MediaLibrary.getPlaylistByName(activity(), "Trip").songs.size());
        host.back();

        // Deleting from the row's sheet needs the confirm button before the row goes.
        rowView(R.id.rvPlaylist, 1).findViewById(R.id.imgMorePlaylistAdapter).performClick();
        host.settle();
        tap("layoutDeleteDialogAlbum");
        tap("deleteOK");
        assertEquals(List.of("x".repeat(100)), rowTexts(R.id.rvPlaylist, R.id.tvTitlePlaylistAdapter));
    }

    @Test
    public void favouritesListAddedSongsAndDropsRemovedOnes() {
        // Row 0 of the Songs tab is Bravo, the newest file.
        rowView(R.id.rvAllSong, 0).findViewById(R.id.imgMoreSongAdapter).performClick();
        host.settle();
        tap("layoutAddFavoriteDialogSong");
        drawer("layoutNavFavorite");
        assertTrue(screen() instanceof FavoritesFragment);
        assertEquals(List.of("Bravo"), titles(R.id.rvFavorite));

        rowView(R.id.rvFavorite, 0).findViewById(R.id.imgMoreSongAdapter).performClick();
        host.settle();
        // Removing the last favourite empties the list and shows the no-song text.
        tap("layoutRemoveFavoriteDialogSong");
        assertEquals(List.of(), titles(R.id.rvFavorite));
        assertEquals(View.VISIBLE, view(R.id.tvNoSong).getVisibility());
    }

    @Test
    public void searchFiltersByTitle() {
        tap("imgSearchHome");
        assertTrue(screen() instanceof SearchFragment);
        ((EditText) view(R.id.edtSearch)).setText("AR");
        // AR matches only Charlie, in any case, because Bravo holds "ra" but not "ar".
        host.settle();
        assertEquals(List.of("Charlie"), titles(R.id.rvSearch));
        ((EditText) view(R.id.edtSearch)).setText("zzz");
        // A query matching no title shows the no-song text.
        host.settle();
        assertEquals(View.VISIBLE, view(R.id.tvNoSong).getVisibility());
        // Cancel clears the query, so all three songs are listed again.
        tap("imgCancelSearch");
        assertEquals(3, titles(R.id.rvSearch).size());
    }

    @Test
    public void multiSelectionQueuesAndDeletesTheChosenSongs() {
        tap("imgCheckAllSong");
        assertTrue(screen() instanceof MultiSelectionFragment);
        // The left list follows the Songs order Bravo, Charlie, Alpha.
        RecyclerView left = pickList(0);
        left.findViewHolderForAdapterPosition(2).itemView.performClick(); // Alpha
        host.settle();
        left.findViewHolderForAdapterPosition(0).itemView.performClick(); // Bravo
        host.settle();
        // The header counts the picked songs.
        assertEquals(activity().getString(R.string.selected) + " (2)",
                ((TextView) view(R.id.tvNumSongSelectedMulti)).getText().toString());
        pickList(1).findViewHolderForAdapterPosition(1).itemView.performClick(); // Bravo back
        host.settle();
        // Bravo is back in the left list, so Alpha is the only song left picked for the delete.
        assertEquals(List.of("Bravo", "Charlie"), rowTexts(left, R.id.tvTitleMultiLeft));
        tap("imgDeleteMulti");
        tap("deleteOK");
        // Delete removes the file from disk and returns to home.
        assertFalse(new File(music, "alpha.wav").exists());
        assertTrue(screen() instanceof HomeFragment);

        MediaStoreHost.install(music); // the device's media store notices the deleted file
        tap("imgCheckAllSong");
        // After the rescan the left list is Bravo, Charlie, so position 1 is Charlie.
        pickList(0).findViewHolderForAdapterPosition(1).itemView.performClick(); // Charlie
        host.settle();
        // Adding picks to the queue appends them at the end and returns home.
        tap("imgAddQueueMulti");
        assertTrue(screen() instanceof HomeFragment);
        List<Song> queue = PlaybackManager.getPlayingList(activity());
        assertEquals("Charlie", queue.get(queue.size() - 1).title);
    }

    @Test
    public void ringtoneMakerCutsAPartOfASongIntoANewRingtone() throws Exception {
        drawer("layoutNavRingtoneMaker");
        assertTrue(screen() instanceof RingtoneMakerFragment);
        // No ringtones have been made yet, so the empty text shows.
        assertEquals(View.VISIBLE, view(R.id.tvNoSong).getVisibility());
        tap("fabRingtone");
        assertTrue(screen() instanceof PickSongFragment);
        // The picker's row 0 is Bravo.
        clickRow(R.id.rvPickSong, 0); // Bravo, 60 s
        assertTrue(screen() instanceof RingdroidEditor);

        SeekBar start = view(R.id.seekStartEditor);
        SeekBar end = view(R.id.seekEndEditor);
        // Equal start and end at 10000 ms give an empty cut; the save is refused with the error
        // toast and the editor stays open.
        start.setProgress(10000);
        end.setProgress(10000);
        tap("btnSaveEditor");
        assertEquals(activity().getString(R.string.error), host.newToast());
        assertTrue(screen() instanceof RingdroidEditor);

        // A cut from 10000 to 15000 ms is saved, and the app returns to the song picker.
        end.setProgress(15000);
        tap("btnSaveEditor");
        assertTrue(screen() instanceof PickSongFragment);
        host.back();
        assertTrue(screen() instanceof RingtoneMakerFragment);
        // The new ringtone is named after the song's file, followed by the word ringtone.
        assertEquals(List.of("bravo ringtone"), titles(R.id.rvRingtone));
        PlaylistDatabase db = new PlaylistDatabase(activity());
        db.open();
        // The saved file is found through the ringtone table rather than by a guessed name.
        File cut = new File(db.getRingtones(activity()).get(0).path);
        db.close();
        // For the 5000 ms cut: 5000 × 8 = 40000 data bytes plus 44 header bytes gives 40044.
        assertEquals(44 + 5000 * 8, cut.length()); // 8 bytes a millisecond, under a fresh header
        // The file must start with the RIFF tag of a WAV header.
        try (RandomAccessFile in = new RandomAccessFile(cut, "r")) {
            byte[] head = new byte[4];
            in.readFully(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void listScreensTakeASongChangeWithNoCurrentSong() {
        tab(1);
        clickRow(R.id.rvAlbum, 0);
        songChanged();
        host.back();
        tap("imgSearchHome");
        songChanged();
        host.back();
        drawer("layoutNavRingtoneMaker");
        songChanged();
        assertTrue(screen() instanceof RingtoneMakerFragment);
    }

    /** What the player sends after a song change (here, at a first start, no song is current). */
    private void songChanged() {
        // Sent through MainActivity's static handler, the same route the player uses.
        MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        host.settle();
    }

    // ---- helpers ----

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    private Fragment screen() {
        // myLayout holds the screen the user currently sees.
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /** A view of the screen on top (views of the screens below share some ids). */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        T view = screen().requireView().findViewById(id);
        // Fails here with a clear message rather than with a null error later on.
        assertNotNull(view);
        return view;
    }

    private RecyclerView list(int id) {
        return view(id);
    }

    private List<String> titles(int listId) {
        RecyclerView rv = list(listId);
        List<String> out = new ArrayList<>();
        // Counts laid-out children, not adapter items, so only rows on screen are listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tvTitleSongAdapter);
            out.add(title.getText().toString());
        }
        return out;
    }

    private void clickRow(int listId, int position) {
        RecyclerView rv = list(listId);
        // A null holder here means the row was not laid out.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    private View rowView(int listId, int position) {
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rowTexts(int listId, int textId) {
        return rowTexts(list(listId), textId);
    }

    private static List<String> rowTexts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        // Runs over adapter positions; a row that is not laid out gives a null holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            out.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Taps the home screen's tab at this position. */
    private void tab(int position) {
        TabLayout tabs = view(R.id.tabLayout);
        // Clicks the tab's own view, the same path a finger takes.
        tabs.getTabAt(position).view.performClick();
        host.settle();
    }

    /** Opens the home screen's drawer and taps one of its items. */
    private void drawer(String item) {
        // The drawer opens from the home screen's menu icon before the item is tapped.
        tap("imgNavHome");
        tap(item);
    }

    private void tap(String idName) {
        // host.tap returns false when no view with this id name is found.
        assertTrue("no " + idName + " on screen", host.tap(idName));
    }

    private void createPlaylist(String name) {
        // The create button opens the name dialog, which shares its field and buttons with rename.
        tap("layoutCreatePlaylist");
        typeInDialog(R.id.edtRename, name);
        tap("tvRenameOk");
    }

    /**
     * Writes into the latest dialog, not into the screen below it.
     */
    private void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /** The multi-selection screen's lists: 0 the songs to pick from, 1 the picked ones. */
    private RecyclerView pickList(int side) {
        // The mount point's first child holds the two lists as its children 0 and 1.
        ViewGroup mount = view(R.id.mount_point);
        return (RecyclerView) ((ViewGroup) mount.getChildAt(0)).getChildAt(side);
    }

    private Menu menu() {
        // The latest popup is the sort menu opened just before.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener with the item the way a tap would, then dismisses the
        // popup and settles.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        popup.dismiss();
        host.settle();
    }
}
