/*
 * Robolectric tests that launch the app through AppHost over three generated 60 s WAV songs. They
 * drive the player's queue and more sheets, both sleep timer dialogs, the media notification and
 * the headset-plug option. setUp saves the queue One, Two, Three in order of date added with One
 * current, so each test starts on the stopped mini bar. Gestures are MotionEvents in window
 * coordinates sent through the root view, so they reach dialogs too. Each test checks what is
 * shown and what is saved: the playing list and position, AlarmPrefs, and the alarms and
 * notifications held by Robolectric's shadows.
 */
package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.bean.Song;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.receiver.AlarmReceiver;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The player's queue and more sheets, the sleep timer, the notification and headset. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSheetsTest {
    /**
     * Taps views by id name, settles pending work, reports toasts and texts and gives the current
     * activity.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Folder the songs are written to; setUp fills it before installing it, and the share test
     * reads a file size from it.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // One and Two on album First and Three on Second let the album view show One and Two but
        // not Three. The added times 1000 to 3000 set the queue order.
        song("one.wav", "One", "Ann", "First", 1000);
        song("two.wav", "Two", "Bob", "First", 2000);
        song("three.wav", "Three", "Cy", "Second", 3000);
        MediaStoreHost.install(music);
        List<Song> songs = MediaLibrary.getAllSongs(app);
        // Sorting by dateAdded fixes the queue as One, Two, Three before it is saved.
        songs.sort((a, b) -> Long.compare(a.dateAdded, b.dateAdded));
        PlaybackManager.savePlayingList(app, songs);
        // Saved before launch, so the app restores this queue with One current and not playing.
        PlaybackManager.setCurrentSong(app, songs.get(0));
        EqualizerPrefs.setPlayingPosition(app, 0);
        host.grantRequestedPermissions();
        host.launch();
    }

    @Test
    public void queueSheetPlaysRemovesAndReordersRows() {
        host.tap("imgPlayMinibar");
        host.tap("layoutPlayMiniBar");
        host.tap("imgListPlaying");
        // The queue sheet is a dialog, so its list is looked up in the latest dialog, not in the
        // activity.
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaying);
        assertEquals(List.of("One*", "Two", "Three"), rows(list)); // * the playing row's colour

        // Dragging the first row's handle 1.2 row heights down passes the middle of the second
        // row, so One and Two swap.
        drag(row(list, 0).findViewById(R.id.imgSortListPlaying), 0, row(list, 0).getHeight() * 1.2f); // one row down
        assertEquals(List.of("Two", "One*", "Three"), rows(list));
        assertEquals(List.of("Two", "One", "Three"), queue());
        // The playing position follows the moved song: One was at 0 and is now at 1.
        assertEquals(1, PlaybackManager.getPlayingPosition(app));

        // A row tap plays that song, so Three becomes current at position 2 and playback goes on.
        touch(row(list, 2));
        assertEquals(List.of("Two", "One", "Three*"), rows(list));
        assertEquals("Three", text(activity().findViewById(R.id.tvTitleNowPlaying)));
        assertEquals(2, PlaybackManager.getPlayingPosition(app));
        assertTrue(SongService.isPlaying);

        // Removing Two at row 0, above the playing song, shifts Three from position 2 to 1.
        touch(row(list, 0).findViewById(R.id.imgRemoveListPlaying));
        assertEquals(List.of("One", "Three*"), rows(list));
        assertEquals(List.of("One", "Three"), queue());
        assertEquals(1, PlaybackManager.getPlayingPosition(app));
        touch(row(list, 1).findViewById(R.id.imgRemoveListPlaying)); // the playing song stays
        // The refusal is reported by toast, and the saved queue is left as it was.
        assertEquals(app.getString(R.string.cannot_remove_curent_playing_song), host.newToast());
        assertEquals(List.of("One", "Three"), queue());
    }

    @Test
    public void queueSheetWithNoCurrentSongSavedRemovesAndReordersRows() {
        // Here nothing plays, and the saved current song is cleared after the player opens, so the
        // sheet works from the queue alone.
        host.tap("layoutPlayMiniBar");
        PlaybackManager.setCurrentSong(app, null);
        host.tap("imgListPlaying");
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaying);
        // The same one-row drag as in the test above.
        drag(row(list, 0).findViewById(R.id.imgSortListPlaying), 0, row(list, 0).getHeight() * 1.2f);
        assertEquals(List.of("Two", "One", "Three"), queue());
        touch(row(list, 0).findViewById(R.id.imgRemoveListPlaying));
        assertEquals(List.of("One", "Three"), queue());
    }

    @Test
    public void moreSheetAddsToPlaylistsSharesAndOpensAlbumAndArtist() throws Exception {
        host.tap("layoutPlayMiniBar");
        host.tap("imgMoreNowPlaying");
        // The more sheet's header shows the current song's title and artist.
        assertTrue(host.texts().containsAll(List.of("One", "Ann")));
        host.tap("layoutAddPlaylistNowPlaying");
        host.tap("layoutCreatePlaylistDialog");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtRename)).setText("Road");
        // Confirming the name creates the playlist Road with the current song, One, and reports it
        // by toast.
        host.tap("tvRenameOk");
        assertEquals(app.getString(R.string.added_playlist), host.newToast());

        // After next, Two is current, and Road is the first row of the add-to-playlist list.
        host.tap("imgNext");
        host.tap("imgMoreNowPlaying");
        host.tap("layoutAddPlaylistNowPlaying");
        RecyclerView lists = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaylistDialog);
        assertEquals("Road", text(row(lists, 0).findViewById(R.id.tvTitlePlaylistAdapter)));
        touch(row(lists, 0));
        assertEquals(app.getString(R.string.added_playlist), host.newToast());
        // Road now holds One and Two, in the order they were added.
        assertEquals(List.of("One", "Two"), titles(MediaLibrary.getAllPlaylists(app).get(0).songs));

        host.tap("imgMoreNowPlaying");
        // press idles only the main looper. The started intent carries the ACTION_SEND in
        // EXTRA_INTENT, as a chooser does.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareNowPlaying));
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI. Querying it must give the file's name and byte size,
        // which ties the share to the real file.
        try (Cursor c = app.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("two.wav", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(music, "two.wav").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Pending work from the share runs before the next tap.
        host.settle();

        host.tap("imgMoreNowPlaying");
        swipeUp(); // the sheet's last rows are below the screen's edge
        host.tap("layoutViewAlbumNowPlaying");
        // Album First holds One and Two but not Three.
        assertEquals("First", heading());
        assertTrue(host.texts().contains("One") && !host.texts().contains("Three"));
        // Back from the album list lands on Home with the player closed, so the player is reopened
        // from the mini bar below.
        host.back();
        assertTrue(screen() instanceof HomeFragment);

        host.tap("layoutPlayMiniBar");
        host.tap("imgMoreNowPlaying");
        swipeUp();
        host.tap("layoutViewArtistNowPlaying");
        // Artist Bob's list holds only Two, so One is absent.
        assertEquals("Bob", heading());
        assertFalse(host.texts().contains("One"));
    }

    @Test
    public void sleepTimerIsOneStateInBothDialogsAndStopsPlayback() {
        // The shadow keeps the alarms the app sets, so the test can inspect them and fire them by
        // hand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        host.tap("imgPlayMinibar");
        host.tap("layoutPlayMiniBar");
        host.tap("imgAlarmNowPlaying");
        host.tap("swAlarm");
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTimer);
        // The drag starts at the bar's left end and moves 30% of its width right. The progress it
        // leaves is the minute count for every check after.
        drag(bar, bar.getWidth() * 0.3f, 0);
        int minutes = bar.getProgress();
        assertTrue(AlarmPrefs.isAlarmEnabled(app));
        assertEquals(minutes, AlarmPrefs.getAlarmMinutes(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's PendingIntent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm is due minutes × 60000 ms from now; the 5000 ms delta absorbs the time the
        // test itself takes.
        assertEquals((double) (System.currentTimeMillis() + minutes * 60000L), (double) alarm.triggerAtTime, 5000);
        // The dialog is closed with back and the player hidden, so the timer can be opened again
        // from Home.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.tap("imgHideNowPlaying");

        host.tap("imgNavHome");
        host.tap("layoutNavTimer");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Home timer dialog shows the switch on and the same minutes, so both dialogs read one
        // saved state.
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.swAlarm)).isChecked());
        assertEquals(minutes + " " + app.getString(R.string.minutes), text(dialog.findViewById(R.id.tvMinutesTimer)));
        // Turning the switch off clears the setting and cancels the alarm. Turning it on again
        // schedules the alarm fired below.
        host.tap("swAlarm");
        assertFalse(AlarmPrefs.isAlarmEnabled(app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        host.tap("swAlarm");
        // Firing runs AlarmReceiver: playback stops and the timer setting turns itself off.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        host.settle();
        assertFalse(SongService.isPlaying);
        assertFalse(AlarmPrefs.isAlarmEnabled(app));
        dialog.onBackPressed();
        host.tap("layoutNavTimer");
        // A newly opened dialog reads the switched-off state.
        assertFalse(((SwitchCompat) ShadowDialog.getLatestDialog().findViewById(R.id.swAlarm)).isChecked());
    }

    @Test
    public void sleepTimerBarTouchedWithoutMovingKeepsItsMinutesInBothDialogs() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        host.tap("layoutPlayMiniBar");
        host.tap("imgAlarmNowPlaying");
        host.tap("swAlarm");
        // The thumb is pressed where 30 minutes lies, first in the player's dialog and then in
        // Home's.
        pressThumb(alarms);
        ShadowDialog.getLatestDialog().onBackPressed();
        host.tap("imgHideNowPlaying");
        host.tap("imgNavHome");
        host.tap("layoutNavTimer");
        pressThumb(alarms);
    }

    @Test
    public void notificationActionsReachTheServiceAndHeadsetOptionDecidesResume() throws Exception {
        // Starting playback posts the media notification, titled with the current song.
        host.tap("imgPlayMinibar");
        assertEquals("One", shadowOf(notification()).getContentTitle().toString());
        send(notification().actions[1]); // pause
        assertFalse(SongService.isPlaying);
        // After pause, the middle action shows the play icon.
        assertEquals(R.drawable.ic_play_notification, notification().actions[1].getIcon().getResId());
        send(notification().actions[2]); // next
        assertEquals("Two", text(activity().findViewById(R.id.tvTitleSongMinibar)));
        assertTrue(SongService.isPlaying); // a skip plays
        send(notification().actions[0]); // previous
        assertEquals("One", text(activity().findViewById(R.id.tvTitleSongMinibar)));
        send(notification().actions[1]);
        assertFalse(SongService.isPlaying);

        // state 1 reports a headset plugged in.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        app.sendBroadcast(plug);
        host.settle();
        // With the headset option at its default, a plug does not resume playback.
        assertFalse(SongService.isPlaying); // the option is off
        host.tap("imgNavHome");
        host.tap("layoutNavSeting");
        // Tapping the headset row in settings turns the option on, so the same broadcast now
        // resumes playback.
        host.tap("layoutHeadsetSetting");
        app.sendBroadcast(plug);
        host.settle();
        assertTrue(SongService.isPlaying);
    }

    private void song(String name, String title, String artist, String album, long added) {
        // added is in seconds, and the file time is set in milliseconds.
        File file = MediaStoreHost.writeWav(new File(music, name), title, artist, album, "Pop", 60000);
        file.setLastModified(added * 1000);
    }

    /** A touch on the timer bar's thumb that leaves it at the saved 30 minutes: the alarm stays 30 minutes away, exact. */
    private void pressThumb(ShadowAlarmManager alarms) {
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTimer);
        float[] at = middle(bar);
        // x in window coordinates: the bar's left edge (middle minus half the width), plus left
        // padding, plus 30/max of the track between paddings. For a 600 px track and a max of 60
        // that is 300 px in.
        float x = at[0] - bar.getWidth() / 2f + bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 30f / bar.getMax();
        long t = SystemClock.uptimeMillis();
        event(bar, t, t, MotionEvent.ACTION_DOWN, x, at[1]);
        event(bar, t, t + 50, MotionEvent.ACTION_UP, x, at[1]);
        host.settle();
        assertEquals(30, bar.getProgress());
        assertEquals(30, AlarmPrefs.getAlarmMinutes(app));
        // peek, unlike get, leaves the alarm in the shadow, so the second call on Home's dialog
        // finds its own alarm first.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals((double) (System.currentTimeMillis() + 30 * 60000L), (double) alarm.triggerAtTime, 5000);
        // The alarm is set to go off even while the device idles.
        assertTrue(alarm.allowWhileIdle);
    }

    private void swipeUp() {
        // Dragging the sheet's title 300 px up moves the sheet so its lower rows come onto the
        // screen.
        drag(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitleDialogNowPlaying), 0, -300);
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the last notification in the shadow's list as the current one.
        return all.get(all.size() - 1);
    }

    /** A tap on a notification's action button: its PendingIntent goes off. */
    private void send(Notification.Action action) throws Exception {
        // Sending the PendingIntent delivers its intent directly, and settle lets the app act on
        // it before the next check.
        action.actionIntent.send();
        host.settle();
    }

    private List<String> queue() {
        return titles(PlaybackManager.getPlayingList(app));
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(s -> s.title).collect(Collectors.toList());
    }

    private static View row(RecyclerView list, int position) {
        // The row must be bound: the list has to be laid out with that position on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The queue's titles, the one in the playing colour marked with a *. */
    private List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.tvTitleListPlaying);
            // The playing row is told apart only by its text colour, colorAccentActive.
            out.add(title.getText() + (title.getCurrentTextColor() == app.getColor(R.color.colorAccentActive) ? "*" : ""));
        }
        return out;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void touch(View view) {
        press(view);
        host.settle();
    }

    /** A finger down and up on the middle of a view, in its window. */
    private static void press(View view) {
        float[] at = middle(view);
        long t = SystemClock.uptimeMillis();
        event(view, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        event(view, t, t + 50, MotionEvent.ACTION_UP, at[0], at[1]);
        // Idling runs the click the view posts after the up event, so callers see its result at
        // once.
        shadowOf(Looper.getMainLooper()).idle(); // the click runs after the touch
    }

    /** A finger put on the middle of a view (a seek bar's left end) and moved by dx, dy. */
    private void drag(View view, float dx, float dy) {
        float[] at = middle(view);
        // For a seek bar, x starts at the left end of its track, so dx counts from progress 0;
        // other views start at their middle.
        float x = view instanceof SeekBar ? at[0] - view.getWidth() / 2f + view.getPaddingLeft() : at[0];
        long t = SystemClock.uptimeMillis();
        event(view, t, t, MotionEvent.ACTION_DOWN, x, at[1]);
        // At least 10 moves, or one per 10 px: a 300 px swipe gives 30 moves, 20 ms apart.
        int steps = (int) Math.max(10, Math.hypot(dx, dy) / 10); // a finger moves a few pixels a frame
        for (int i = 1; i <= steps; i++) {
            event(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, at[1] + dy * i / steps);
            // Idling 20 ms per move lets time-based touch handling see the moves spread over time,
            // as a finger makes them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The up comes 50 ms after the last move, at the end point.
        event(view, t, t + 20 * steps + 50, MotionEvent.ACTION_UP, x + dx, at[1] + dy);
        host.settle();
    }

    private static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, the space event sends through the root view.
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void event(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // Sent to the root view, so the hierarchy routes it to whatever lies under the point; the
        // event is recycled afterwards.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    /** The title of the song list opened (album, artist). */
    private String heading() {
        // An album or artist opens a SongByTypeFragment, whose collapsing toolbar carries the
        // name.
        assertTrue(screen() instanceof SongByTypeFragment);
        return ((Toolbar) activity().findViewById(R.id.toolbarCollapsing)).getTitle().toString();
    }

    private Object screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }
}
