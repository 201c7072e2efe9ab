/*
 * Robolectric tests that launch the app through AppHost over three generated WAV songs and check
 * the mini bar, the now-playing screen and its lyrics sheet. Each test taps views by id name and
 * reads back texts, drawable resource ids and SongService state. setUp writes the songs and
 * installs them as the media store, then saves the queue in order of date added with One current
 * and not playing. It also points lyrics lookups at a local LyricsServer before launching. Lyrics
 * come either from a chunk appended to One's file or from the server, which knows only Bob's
 * "Two".
 */
package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.lyrics.LyricsFetcher;
import com.music.player.s20.lyrics.LyricsServer;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The mini bar, the player screen and its lyrics sheet, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Drives the app: taps views by id name, settles pending work and gives the current activity.
     */
    private final AppHost host = new AppHost();
    /**
     * Local lyrics source for each test; stopped in tearDown, and stopped early by one test so the
     * lookup fails.
     */
    private LyricsServer server;

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Only One carries lyrics in its file. Two's artist includes a featured credit, and Three
        // has lyrics nowhere, which gives the three lyrics cases the tests check.
        song(new File(music, "one.wav"), "One", "Ann", 1000, "Words in the file");
        song(new File(music, "two.wav"), "Two", "Bob feat. Cid", 2000, null);
        song(new File(music, "three.wav"), "Three", "Dee", 3000, null);
        // Installed after the files are written, so the library query below finds all three.
        MediaStoreHost.install(music);
        // The queue of an earlier session: the app starts on song One, not playing.
        List<Song> songs = MediaLibrary.getAllSongs(RuntimeEnvironment.getApplication());
        // Sorting by dateAdded turns the added times 1000, 2000 and 3000 into the queue One, Two,
        // Three, whatever order the library returns.
        songs.sort((a, b) -> Long.compare(a.dateAdded, b.dateAdded));
        PlaybackManager.savePlayingList(RuntimeEnvironment.getApplication(), songs);
        // The queue and current song are saved before launch, so the app starts from them as after
        // an earlier session.
        PlaybackManager.setCurrentSong(RuntimeEnvironment.getApplication(), songs.get(0));
        EqualizerPrefs.setPlayingPosition(RuntimeEnvironment.getApplication(), 0);
        server = new LyricsServer(0);
        server.put("Bob", "Two", "Words from the server");
        // Set before launch, so any lyrics fetch the app makes goes to this server.
        LyricsFetcher.URL_LYRICS_DEFAULT = server.url();
        // Permissions are granted first so that launch is not held at a permission request.
        host.grantRequestedPermissions();
        host.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void miniBarShowsTheSongDrivesPlaybackAndOpensThePlayer() {
        assertEquals("One", text(R.id.tvTitleSongMinibar));
        assertEquals("Ann", text(R.id.tvArtistMinibar));
        // While stopped the bar shows ic_pause_minibar; icons are compared by the resource each
        // drawable was created from.
        assertEquals(R.drawable.ic_pause_minibar, icon(R.id.imgPlayMinibar));

        host.tap("imgPlayMinibar");
        assertTrue(SongService.isPlaying);
        assertEquals(R.drawable.ic_play_minibar, icon(R.id.imgPlayMinibar)); // shown while playing
        // Settling runs the app's progress updates, so the bar has moved off zero.
        host.settle();
        assertTrue(((ProgressBar) activity().findViewById(R.id.progressMinibar)).getProgress() > 0);

        // Next and previous walk the saved queue: One to Two and back.
        host.tap("imgNextMinibar");
        assertEquals("Two", text(R.id.tvTitleSongMinibar));
        host.tap("imgPreviousMinibar");
        assertEquals("One", text(R.id.tvTitleSongMinibar));
        host.tap("imgPlayMinibar");
        assertFalse(SongService.isPlaying);
        assertEquals(R.drawable.ic_pause_minibar, icon(R.id.imgPlayMinibar));

        // Tapping the bar's body, not its buttons, puts the player in the myLayout container.
        host.tap("layoutPlayMiniBar");
        assertTrue(screen() instanceof PlayerFragment);
    }

    @Test
    public void playerShowsTheSongPlaysAndSeeks() {
        // Playback starts before the player opens, so the player's seek bar and start time are
        // already past zero when first read.
        host.tap("imgPlayMinibar");
        host.tap("layoutPlayMiniBar");
        assertEquals("One", text(R.id.tvTitleNowPlaying));
        assertEquals("Ann", text(R.id.tvArtistNowPlaying));
        // Each test song lasts 60000 ms, shown as 1:00.
        assertEquals("1:00", text(R.id.tvTimeEnd));
        assertEquals(R.drawable.ic_play, icon(R.id.imgPlayPause)); // shown while playing
        SeekBar seekBar = activity().findViewById(R.id.seekBarNowPlaying);
        assertTrue(seekBar.getProgress() > 0);
        assertFalse("0:00".equals(text(R.id.tvTimeStart)));

        // Half of the bar on a 60 s song targets 30000 ms; the window up to 33000 allows for the
        // song playing on while the app settles.
        drag(seekBar, 0.5f);
        int position = SongService.mediaPlayer.getCurrentPosition();
        assertTrue("position " + position, position >= 29000 && position < 33000);

        host.tap("imgNext");
        assertEquals("Two", text(R.id.tvTitleNowPlaying));
        host.tap("imgPrevious");
        assertEquals("One", text(R.id.tvTitleNowPlaying));
        host.tap("imgPlayPause");
        assertFalse(SongService.isPlaying);
        assertEquals(R.drawable.ic_pause, icon(R.id.imgPlayPause));
        host.tap("imgPlayPause");
        assertTrue(SongService.isPlaying);
        assertEquals(R.drawable.ic_play, icon(R.id.imgPlayPause));
    }

    @Test
    public void playerRepeatShuffleAndFavouriteIconsFollow() {
        // Repeat cycles none, all, one and back to none, one step per tap.
        host.tap("layoutPlayMiniBar");
        assertEquals(R.drawable.ic_repeat_none, icon(R.id.imgRepeat));
        host.tap("imgRepeat");
        assertEquals(R.drawable.ic_repeat_all, icon(R.id.imgRepeat));
        host.tap("imgRepeat");
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.imgRepeat));
        host.tap("imgRepeat");
        assertEquals(R.drawable.ic_repeat_none, icon(R.id.imgRepeat));

        host.tap("imgShuffle");
        // Shuffle is checked both in the saved setting and in the icon.
        assertTrue(PlaybackManager.isShuffleEnabled(activity()));
        assertEquals(R.drawable.ic_shuffle_press, icon(R.id.imgShuffle));
        host.tap("imgShuffle");
        assertEquals(R.drawable.ic_shuffle_normal, icon(R.id.imgShuffle));

        // The toggle stores the current song, One, as a favourite in PlaylistDatabase; a second
        // tap removes it and leaves the list empty.
        host.tap("imgFavoriteNowPlaying");
        assertEquals(R.drawable.ic_favorite_press, icon(R.id.imgFavoriteNowPlaying));
        assertEquals(List.of("One"), favourites());
        host.tap("imgFavoriteNowPlaying");
        assertEquals(R.drawable.ic_favorite_normal, icon(R.id.imgFavoriteNowPlaying));
        assertEquals(List.of(), favourites());
    }

    @Test
    public void lyricsComeFromTheFileElseFromTheServer() {
        host.tap("layoutPlayMiniBar");
        // One's lyrics are the text song() appended to its file.
        assertEquals("Words in the file", lyrics());
        host.tap("imgNext");
        assertEquals("Words from the server", lyrics()); // asked for "Bob": the artist is cut at " feat"
    }

    @Test
    public void lyricsSayWhenTheServerHasNoneOrCannotBeReached() {
        host.tap("layoutPlayMiniBar");
        // Two taps of next reach Three, whose artist Dee has lyrics neither in the file nor on the
        // server.
        host.tap("imgNext");
        host.tap("imgNext");
        assertEquals(activity().getString(R.string.no_lyrics), lyrics());
        // With the server stopped the lookup fails rather than finding nothing, and the sheet
        // shows a different message.
        server.stop();
        assertEquals(activity().getString(R.string.cannot_load_lyrics), lyrics());
    }

    /** A 60 s song added at the given time, with lyrics in its tags when given. */
    private static void song(File file, String title, String artist, long added, String lyrics) throws IOException {
        // writeWav gives a plain 60 s WAV. Lyrics, when given, are then appended as a RIFF LIST
        // chunk of type INFO holding one ILYR sub-chunk.
        MediaStoreHost.writeWav(file, title, artist, "Album", "Pop", 60000);
        if (lyrics != null) {
            // The text ends in a NUL, and RIFF chunks have even length, so pad is 1 for an odd
            // byte count. "Words in the file" gives 17 + 1 = 18 bytes, pad 0.
            byte[] text = (lyrics + "\0").getBytes(StandardCharsets.UTF_8);
            int pad = text.length & 1;
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                long end = out.length();
                out.seek(end);
                out.write("LIST".getBytes(StandardCharsets.US_ASCII));
                // The LIST size counts the 4-byte INFO type, the 8-byte sub-chunk header, the text
                // and the pad: 4 + 8 + 18 + 0 = 30 for One.
                out.write(le32(4 + 8 + text.length + pad));
                out.write("INFOILYR".getBytes(StandardCharsets.US_ASCII));
                out.write(le32(text.length));
                out.write(text);
                out.write(new byte[pad]);
                // The RIFF size at byte 4 covers all but the first 8 bytes, so it is rewritten
                // from the new file length once the chunk is written.
                out.seek(4);
                out.write(le32((int) (out.length() - 8)));
            }
        }
        // added is in seconds and setLastModified takes milliseconds, so 1000 becomes 1000000.
        file.setLastModified(added * 1000);
    }

    private static byte[] le32(int v) {
        // Little-endian 32-bit, as RIFF stores sizes: 30 gives the bytes 30, 0, 0, 0.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Opens More, then Lyrics, reads the sheet and closes it. */
    private String lyrics() {
        host.tap("imgMoreNowPlaying");
        host.tap("layoutShowLyricNowPlaying");
        // The lyrics sheet is a dialog, so its text is found in the latest dialog, not in the
        // activity.
        Dialog sheet = ShadowDialog.getLatestDialog();
        String text = ((TextView) sheet.findViewById(R.id.lyrics_text)).getText().toString();
        // Closing the sheet leaves the player ready for the next call to open it again.
        host.tap("imgHideDialogMoreLyrics");
        return text;
    }

    /** Drags the thumb to a fraction of the bar, as a finger does, and lets the app settle. */
    private void drag(SeekBar bar, float fraction) {
        // x is in the bar's own coordinates: left padding plus the fraction of the track between
        // the paddings; y is the bar's middle. The events go straight to the bar.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(up);
        host.settle();
    }

    private List<String> favourites() {
        // A separate database handle reads the stored favourites, so the check does not rest on
        // what the screen shows.
        PlaylistDatabase db = new PlaylistDatabase(activity());
        db.open();
        List<Song> songs = db.getFavoriteSongs(activity());
        db.close();
        return songs.stream().map(s -> s.title).collect(java.util.stream.Collectors.toList());
    }

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    private Object screen() {
        // The fragment now in the activity's main container, myLayout.
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private String text(int id) {
        return ((TextView) activity().findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Drawables carry no id, so they are compared by the resource id Robolectric records when
        // one is created.
        return shadowOf(((ImageView) activity().findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
