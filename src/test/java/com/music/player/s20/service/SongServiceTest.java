/*
 * Drives SongService under Robolectric through the intents and broadcasts the app itself uses.
 * Each step starts or sends something, then deliver() idles the main looper and passes every
 * service start the application recorded to the ServiceController, each with a new start id. setUp
 * writes three WAV files into a temporary folder and installs them as the media library. It saves
 * the sorted library as the queue with the first song current, giving the order A, B, C that the
 * checks rely on. Only then does it create the service. The end of a song is simulated by moving
 * the looper clock past the player's duration, and checks read SongService's statics and the
 * shared preferences directly.
 */
package com.music.player.s20.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.music.player.s20.bean.Song;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.host.ShadowBassBoostEffect;
import com.music.player.s20.host.ShadowWidgetUpdates;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.receiver.AlarmReceiver;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.widgets.BigWidget;
import com.music.player.s20.widgets.StandardWidget;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Playing a queue through SongService, the receivers that drive it, its audio effects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBassBoostEffect.class, ShadowWidgetUpdates.class})
public class SongServiceTest {

    // A new folder for each test, which JUnit deletes afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private List<Song> songs;
    private ServiceController<SongService> service;
    // Keeps counting across deliver() calls, so each startCommand gets a higher id, as the system
    // gives.
    private int startId;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MainActivity.handler = null; // a screen test's activity may have left its static handler behind
        File music = tmp.newFolder("music");
        // The titles A, B and C are what current(), the widget and the notification checks compare
        // against.
        MediaStoreHost.writeWav(new File(music, "a.wav"), "A", "Ann", "First", null, 3000);
        MediaStoreHost.writeWav(new File(music, "b.wav"), "B", "Bob", "First", null, 2000);
        MediaStoreHost.writeWav(new File(music, "c.wav"), "C", "Cy", "Second", null, 1000);
        MediaStoreHost.install(music);
        AlarmPrefs.setSortType(context, 1);
        AlarmPrefs.setSortOrder(context, 1);
        // The same list is saved as the queue below, so songs.get(0) is the song titled A that the
        // first checks expect.
        songs = MediaLibrary.getAllSongs(context);
        // The queue as a tap on the first row of the song list leaves it.
        PlaybackManager.savePlayingList(context, songs);
        PlaybackManager.setCurrentSong(context, songs.get(0));
        EqualizerPrefs.setPlayingPosition(context, 0);
        // Only create() runs here; onStartCommand comes later, once per intent, through deliver().
        service = Robolectric.buildService(SongService.class).create();
    }

    @After
    public void tearDown() {
        // The player and effects live in SongService statics that outlast a test, so the service
        // is destroyed after each one.
        service.destroy();
    }

    /** Hands SongService every intent the app started it with (what the system does). */
    private void deliver() {
        // Idles first, so broadcasts and posts queued by the step under test run and can start the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // The next started service is read again after each command, so starts made while one
        // intent is handled are delivered as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String current() {
        return PlaybackManager.getCurrentSong(context).title;
    }

    /** Lets the playing song run to its end. */
    private void playToEnd() {
        // Moves the clock 100 ms past the duration so the player's completion fires; a song of d
        // ms moves it d + 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SongService.mediaPlayer.getDuration() + 100));
        deliver();
    }

    // send() only queues the broadcast or start; deliver() then hands it to the service.
    private void tap(PendingIntent intent) throws Exception {
        intent.send();
        deliver();
    }

    private String widgetTitle(int widgetId) {
        // Reads the RemoteViews the shadow manager applied to that widget id; ShadowWidgetUpdates
        // fills it from updates made by provider.
        View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        return ((TextView) view.findViewById(R.id.tvWidgetTitle)).getText().toString();
    }

    @Test
    public void playsTheQueueWithNotificationWidgetsRepeatAndShuffle() throws Exception {
        // One widget of each provider, so the updates for both layouts are checked.
        int standard = shadowOf(AppWidgetManager.getInstance(context)).createWidget(StandardWidget.class, R.layout.widget_standard);
        int big = shadowOf(AppWidgetManager.getInstance(context)).createWidget(BigWidget.class, R.layout.widget_big);

        PlaybackManager.startPlayback(context);
        deliver();
        assertTrue(SongService.isPlaying);
        assertTrue(SongService.mediaPlayer.isPlaying());
        assertEquals("A", widgetTitle(standard));
        assertEquals("A", widgetTitle(big));
        // The foreground notification carries the title of the song now playing.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("A", shadowOf(notification).getContentTitle().toString());
        assertEquals(3, notification.actions.length); // previous, play/pause, next
        // Music takes lasting focus as media.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(context.getSystemService(AudioManager.class)).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
        assertEquals(AudioAttributes.USAGE_MEDIA, focus.audioFocusRequest.getAudioAttributes().getUsage());
        // A song with no title or artist tag shows the fallbacks.
        Song untagged = new Song("", "", "", songs.get(0).path, 0, 0, 3000, 0, "", "", -1);
        Notification plain = NotificationHelper.buildNotification(context, new MediaSessionCompat(context, "test"), true, untagged);
        assertEquals("Song Unknown", shadowOf(plain).getContentTitle().toString());
        assertEquals("Unknown", shadowOf(plain).getContentText().toString());

        // The same action toggles, so tapping index 1 twice pauses and then resumes.
        tap(notification.actions[1].actionIntent); // pause
        assertFalse(SongService.isPlaying);
        assertFalse(SongService.mediaPlayer.isPlaying());
        tap(notification.actions[1].actionIntent); // resume
        assertTrue(SongService.mediaPlayer.isPlaying());
        tap(notification.actions[2].actionIntent); // next
        assertEquals("B", current());
        assertEquals("B", widgetTitle(big));
        tap(notification.actions[0].actionIntent); // previous
        assertEquals("A", current());
        // From the first song, previous goes to the last (A to C), and next from the last comes
        // back to A.
        PlaybackManager.playPrevious(context); // wraps to the last song
        deliver();
        assertEquals("C", current());
        PlaybackManager.playNext(context);
        deliver();
        assertEquals("A", current());

        // The update-time action reads this static, so it must be set before the start is sent.
        SongService.seekPosition = 1500; // as the player's seek bar does
        context.startService(new Intent(context, SongService.class).setAction("ACTION_UPDATE_TIME_TASK"));
        deliver();
        assertEquals(1500, SongService.mediaPlayer.getCurrentPosition());

        // Repeat off: each song runs into the next; the last one stops.
        playToEnd();
        assertEquals("B", current());
        assertTrue(SongService.isPlaying);
        // B runs into C, then C ends with repeat off, so playback stops on C and does not wrap.
        playToEnd();
        playToEnd();
        assertEquals("C", current());
        assertFalse(SongService.isPlaying);

        // Repeat cycles off -> all -> one, as the player's repeat button sends it.
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REPEAT"));
        deliver();
        // One press from off gives 2, so 2 means all; the next presses give 1 (one) and then 0
        // (off).
        assertEquals(2, PlaybackManager.getRepeatMode(context));
        // Playback stopped on C, so starting again plays C, and its end wraps to A.
        PlaybackManager.startPlayback(context);
        deliver();
        playToEnd();
        assertEquals("A", current()); // all: the last wraps to the first
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REPEAT"));
        deliver();
        assertEquals(1, PlaybackManager.getRepeatMode(context));
        PlaybackManager.startPlayback(context);
        deliver();
        // Repeat one shows in the player's looping flag, not in a change of the current song.
        assertTrue(SongService.mediaPlayer.isLooping()); // one: the player repeats the song itself
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REPEAT"));
        deliver();
        assertEquals(0, PlaybackManager.getRepeatMode(context));

        // Shuffle (repeat off): the other two songs in some order, then it stops.
        context.startService(new Intent(context, SongService.class).setAction("ACTION_SHUFFLE"));
        deliver();
        assertTrue(PlaybackManager.isShuffleEnabled(context));
        PlaybackManager.startPlayback(context);
        deliver();
        String first = current();
        playToEnd();
        String second = current();
        playToEnd();
        String third = current();
        // Three pairwise different titles over three songs mean every song played exactly once,
        // the starting one included.
        assertNotEquals(first, second);
        assertNotEquals(second, third);
        assertNotEquals(first, third);
        // Still playing after two ends; the third end stops it, as with repeat off.
        assertTrue(SongService.isPlaying);
        playToEnd();
        assertFalse(SongService.isPlaying);
    }

    @Test
    public void unplugPausesButtonsToggleHeadsetResumesTimerStops() throws Exception {
        PlaybackManager.startPlayback(context);
        deliver();
        assertTrue(SongService.isPlaying);

        // The system sends this broadcast when audio output is about to switch away from a
        // headset; here it pauses playback.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliver();
        assertFalse(SongService.isPlaying);

        // A single ACTION_DOWN event for play/pause; sending the same intent twice resumes and
        // then pauses.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        context.sendBroadcast(button);
        deliver();
        assertTrue(SongService.isPlaying);
        context.sendBroadcast(button);
        deliver();
        assertFalse(SongService.isPlaying);

        // A headset plugged in resumes only with the settings option on.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        context.sendBroadcast(plug);
        deliver();
        // With PREF_HEADSET unset, the plug event leaves playback paused.
        assertFalse(SongService.isPlaying);
        // Writes the setting straight into the preferences file under its key, as the settings
        // screen would store it.
        context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("PREF_HEADSET", true).apply();
        context.sendBroadcast(plug);
        deliver();
        assertTrue(SongService.isPlaying);

        // The sleep timer's alarm, as the timer dialogs set it.
        AlarmPrefs.setAlarmEnabled(context, true);
        // Sends the receiver's broadcast at once, with request code 1021, instead of waiting for
        // an alarm to go off.
        PendingIntent.getBroadcast(context, 1021, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).send();
        deliver();
        assertFalse(SongService.isPlaying);
        // The flag is cleared once the timer stops playback.
        assertFalse(AlarmPrefs.isAlarmEnabled(context));
    }

    @Test
    public void appliesStoredEqualizerBassAndReverb() {
        AlarmPrefs.setEqualizerEnabled(context, true);
        // Stored by key: bass 10, reverb 19, the 60 Hz band at 300 and the 14 kHz band at -200.
        context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", 10)
                .putInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", 19)
                .putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ", "300")
                .putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_14000HZ", "-200")
                .apply();
        EqualizerPrefs.setPresetIndex(context, 8); // custom bands
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
        deliver();
        assertTrue(AlarmPrefs.isEqualizerEnabled(context));
        assertTrue(SongService.equalizer.getEnabled());
        // Bands 0 and 4 take the stored 60 Hz and 14 kHz values, parsed from strings into levels.
        assertEquals(300, SongService.equalizer.getBandLevel((short) 0));
        assertEquals(-200, SongService.equalizer.getBandLevel((short) 4));
        // The stored 10 is not used as is: the service turns it into a strength whose rounded
        // value is 526.
        assertEquals(526, SongService.bassBoost.getRoundedStrength());
        // The stored reverb value 19 also ends up as a different preset number, 6.
        assertEquals(6, SongService.presetReverb.getPreset());
        // A refresh releases the effects it replaces.
        Equalizer first = SongService.equalizer;
        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
        deliver();
        // A released audio effect throws IllegalStateException on any call, so this proves the
        // first equalizer was released.
        assertThrows(IllegalStateException.class, first::getEnabled);
    }
}
