/*
 * Tests MediaLibrary's queries, queue edits and playlists against a media store built from three
 * WAV files in a temporary folder, one of them untagged and in a subfolder. The setup fixes
 * titles, tags, durations and modified times, so each sort order has one known result. Sort type
 * and order are stored through AlarmPrefs before each read, and getAllSongs follows them. The
 * queue test checks the playing list, the position and the service actions started; startedActions
 * drains those actions from the application's queue.
 */
package com.music.player.s20.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.music.player.s20.bean.Album;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.bean.Folder;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.playback.PlaybackManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /**
     * A fresh folder for each test, so the installed files don't carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = tmp.newFolder("music");
        // Added at 100 s, 300 s, 200 s; cherry has no tags.
        MediaStoreHost.writeWav(new File(root, "b.wav"), "Banana", "Cat", "Fruit", "Pop", 2000).setLastModified(100_000);
        MediaStoreHost.writeWav(new File(root, "a.wav"), "apple", "Bee", "Fruit", "Rock", 3000).setLastModified(300_000);
        // cherry has no tags, so it keeps its file name as title, sorts as an unknown artist and
        // falls in no genre.
        MediaStoreHost.writeWav(new File(root, "sub/cherry.wav"), null, null, null, null, 1500).setLastModified(200_000);
        MediaStoreHost.install(root);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /**
     * Stores the type and order first, because getAllSongs reads them from the preferences.
     */
    private List<String> sorted(int type, int order) {
        AlarmPrefs.setSortType(context, type);
        AlarmPrefs.setSortOrder(context, order);
        return titles(MediaLibrary.getAllSongs(context));
    }

    @Test
    public void readsSongsInEachSortAndAlbumsArtistsGenresFolders() {
        // Type 1 sorts by title ignoring case; type 2 by artist (Bee, Cat, Unknown). Type 3 sorts
        // by modified time: with order 1 that is Banana at 100 s, cherry at 200 s, apple at 300 s.
        // Order 2 reverses each.
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), sorted(1, 1));
        assertEquals(Arrays.asList("cherry", "Banana", "apple"), sorted(1, 2));
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), sorted(2, 1)); // Bee, Cat, Unknown
        assertEquals(Arrays.asList("cherry", "Banana", "apple"), sorted(2, 2));
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), sorted(3, 1));
        assertEquals(Arrays.asList("apple", "cherry", "Banana"), sorted(3, 2));
        // The last sort call left type 3, order 2, so row 0 is apple.
        Song apple = MediaLibrary.getAllSongs(context).get(0);
        assertEquals(3000, apple.duration);
        assertEquals("Bee", apple.artist);

        List<Album> albums = MediaLibrary.getAllAlbums(context);
        // Two albums: Fruit holds apple and Banana, and the other holds cherry alone. Each album
        // looked up again by id must have the same song count.
        assertEquals(2, albums.size());
        for (Album album : albums) {
            assertEquals(album.name.equals("Fruit") ? 2 : 1, album.songs.size());
            assertEquals(album.songs.size(), MediaLibrary.getAlbumById(context, album.id).songs.size());
        }
        List<Artist> artists = MediaLibrary.getAllArtists(context);
        // Three artists, one song each, whose artist field matches the artist's name.
        assertEquals(3, artists.size());
        for (Artist artist : artists) {
            assertEquals(1, artist.songs.size());
            assertEquals(artist.name, artist.songs.get(0).artist);
        }
        List<Genres> genres = MediaLibrary.getAllGenres(context);
        // Two genres, Pop led by Banana and Rock by apple; the untagged cherry adds none.
        assertEquals(2, genres.size());
        for (Genres genre : genres) {
            assertEquals(genre.name.equals("Pop") ? "Banana" : "apple", genre.songs.get(0).title);
            assertEquals(genre.name, MediaLibrary.getGenreById(context, genre.id).name);
        }

        List<Folder> folders = new ArrayList<>();
        // The method fills the given list: sub, holding only cherry, and then the root, holding
        // its two direct songs.
        MediaLibrary.scanFoldersRecursively(context, root, folders);
        assertEquals(2, folders.size());
        assertEquals("sub", folders.get(0).name); // subfolders come before their parent
        assertEquals(Arrays.asList("cherry"), titles(folders.get(0).songs));
        assertEquals(root.getPath(), folders.get(1).path);
        assertEquals(2, folders.get(1).songs.size());
    }

    private List<String> startedActions() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> actions = new ArrayList<>();
        // Drains every started service intent, so each call returns only the actions since the
        // previous drain.
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) actions.add(i.getAction());
        return actions;
    }

    @Test
    public void queueEditsPlayNextAddToQueueAndShuffle() {
        // Title order, ascending, so the list reads apple, Banana, cherry.
        AlarmPrefs.setSortType(context, 1);
        AlarmPrefs.setSortOrder(context, 1);
        List<Song> all = MediaLibrary.getAllSongs(context); // apple, Banana, cherry
        Song apple = all.get(0), banana = all.get(1), cherry = all.get(2);

        // Empty queue: the list becomes the queue and its first song is made ready.
        MediaLibrary.addListToQueue(context, new ArrayList<>(Arrays.asList(banana, cherry)));
        assertEquals(Arrays.asList("Banana", "cherry"), titles(PlaybackManager.getPlayingList(context)));
        assertEquals("Banana", PlaybackManager.getCurrentSong(context).title);
        assertEquals(0, PlaybackManager.getPlayingPosition(context));
        // Exactly one refresh action is started when an empty queue gets its first list.
        assertEquals(Arrays.asList("ACTION_REFRESH_MEDIA_PLAYER"), startedActions());

        // Queued songs are not added twice; new ones go to the end.
        MediaLibrary.addListToQueue(context, new ArrayList<>(Arrays.asList(cherry, apple)));
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), titles(PlaybackManager.getPlayingList(context)));

        // Play next moves a list of one right after the current song.
        MediaLibrary.addListToPlayNext(context, new ArrayList<>(Arrays.asList(apple)));
        // apple moves from the end to just after Banana, the current song at position 0, pushing
        // cherry back.
        assertEquals(Arrays.asList("Banana", "apple", "cherry"), titles(PlaybackManager.getPlayingList(context)));
        // With cherry playing (position 2), moving Banana from before it keeps the position on cherry.
        PlaybackManager.setCurrentSong(context, cherry);
        EqualizerPrefs.setPlayingPosition(context, 2);
        // Before the call the queue is Banana, apple, cherry, with cherry at 2. Removing Banana
        // from index 0 shifts cherry to 1, and Banana goes right after it. cherry, being the
        // current song, stays put, so the queue becomes apple, cherry, Banana with position 1.
        MediaLibrary.addListToPlayNext(context, new ArrayList<>(Arrays.asList(banana, cherry)));
        assertEquals(Arrays.asList("apple", "cherry", "Banana"), titles(PlaybackManager.getPlayingList(context)));
        assertEquals(1, PlaybackManager.getPlayingPosition(context));
        // Called only to clear the actions started by the edits above.
        startedActions();

        // The queue keeps the given order and shuffle is turned on. Whatever song playback starts
        // at, the stored position must point to it. Three actions follow, in this order: refresh,
        // shuffle-list refresh, now play.
        MediaLibrary.playShuffled(context, all);
        List<Song> queue = PlaybackManager.getPlayingList(context);
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), titles(queue));
        assertTrue(PlaybackManager.isShuffleEnabled(context));
        assertEquals(queue.get(PlaybackManager.getPlayingPosition(context)).path, PlaybackManager.getCurrentSong(context).path);
        assertEquals(Arrays.asList("ACTION_REFRESH_MEDIA_PLAYER", "ACTION_REFRESH_LIST_SHUFFLE", "ACTION_NOW_PLAY"), startedActions());
    }

    @Test
    public void playlistsAreCreatedListedAndDeleted() {
        // A null context gives the error code rather than throwing, and a repeated name gives
        // PLAYLIST_EXISTS.
        assertEquals("PLAYLIST_CREATE_ERROR", MediaLibrary.createPlaylist(null, "Road"));
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaLibrary.createPlaylist(context, "Road"));
        assertEquals("PLAYLIST_EXISTS", MediaLibrary.createPlaylist(context, "Road"));
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaLibrary.createPlaylist(context, "Night"));
        Song song = MediaLibrary.getAllSongs(context).get(0);
        // The song is added through the database directly, opened around each use.
        PlaylistDatabase database = new PlaylistDatabase(context);
        database.open();
        database.insertSongIntoPlaylist(context, song, "Road");
        database.close();

        List<Playlist> playlists = MediaLibrary.getAllPlaylists(context);
        assertEquals(2, playlists.size());
        // Road, created first, comes first and holds the inserted song.
        assertEquals("Road", playlists.get(0).name);
        assertEquals(song.path, playlists.get(0).songs.get(0).path);
        assertEquals(1, MediaLibrary.getPlaylistByName(context, "Road").songs.size());

        // Deleting returns true only while the playlist exists; the second call finds no Road.
        assertTrue(MediaLibrary.deletePlaylist(context, "Road"));
        assertFalse(MediaLibrary.deletePlaylist(context, "Road"));
        playlists = MediaLibrary.getAllPlaylists(context);
        assertEquals(1, playlists.size());
        assertEquals("Night", playlists.get(0).name);
        database.open();
        // Deleting the playlist also removes the songs stored under its name.
        assertTrue(database.getSongs(context, "Road").isEmpty());
        database.close();
    }
}
