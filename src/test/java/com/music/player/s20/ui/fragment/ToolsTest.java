/*
 * Walks through three flows from a user's side: a language chosen in settings taking effect on the
 * next launch, home-screen widgets showing and driving the playing song, and the ringtone maker.
 * The ringtone maker cuts a picked file, lists the cut and sets it as the phone's ringtone. The
 * setup writes two songs with different modified times, then launches one AppHost. Every helper
 * reads the current activity, and the fragment in the main container, from that host. This file's
 * tap helper fails the test when the host reports it could not tap the id name.
 */
package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.host.ShadowBassBoostEffect;
import com.music.player.s20.host.ShadowWidgetUpdates;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ringdroid.RingdroidEditor;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.widgets.BigWidget;
import com.music.player.s20.widgets.StandardWidget;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** The language applied at the next start, the widgets, the ringtone maker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = {ShadowBassBoostEffect.class, ShadowWidgetUpdates.class})
public class ToolsTest {
    private final AppHost host = new AppHost();
    // Kept as a field because the ringtone test answers the file chooser with alpha.wav from this
    // folder.
    private File music;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Bravo gets the later modified time, 3000 s against 1000 s; the widget test relies on
        // Bravo being row 0 of the song list and Alpha the next song.
        MediaStoreHost.writeWav(new File(music, "bravo.wav"), "Bravo", "Ann", "First", "Rock", 60000).setLastModified(3000_000);
        MediaStoreHost.writeWav(new File(music, "alpha.wav"), "Alpha", "Bob", "Second", "Jazz", 50000).setLastModified(1000_000);
        MediaStoreHost.install(music);
        host.grantRequestedPermissions();
        host.launch();
    }

    @Test
    public void chosenLanguageAppliesAtTheNextStart() {
        tap("imgNavHome");
        tap("layoutNavSeting");
        tap("layoutLanguageSetting");
        String[] codes = activity().getResources().getStringArray(R.array.entries_list_language);
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rvLanguage);
        // French is picked by its code's index in the same array the dialog lists.
        languages.findViewHolderForAdapterPosition(List.of(codes).indexOf("fr")).itemView.performClick();
        host.settle();

        // A second AppHost launches the app anew while the first activity is still held, so the
        // check compares two distinct objects. The saved fr code must reach the new activity's
        // configuration as its first locale.
        Activity before = activity();
        Activity main = new AppHost().launch(); // the app started again: the splash, then home
        assertTrue(main instanceof MainActivity && main != before);
        assertEquals(Locale.FRENCH, main.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void widgetsShowTheSongPlayedAndTheirButtonsDriveIt() throws Exception {
        // The launcher has placed both widgets (after a pin request, or from its widget list).
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity());
        // createWidget gives each widget an id and inflates its layout; later reads and taps go
        // through the shadow's view for that id.
        int standard = shadowOf(widgets).createWidget(StandardWidget.class, R.layout.widget_standard);
        int big = shadowOf(widgets).createWidget(BigWidget.class, R.layout.widget_big);
        RecyclerView songs = activity().findViewById(R.id.rvAllSong);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick(); // Bravo
        host.settle();
        assertTrue(SongService.isPlaying);
        // Starting a song must push its title to both widgets and its artist to the big one.
        assertEquals("Bravo", widgetText(standard, R.id.tvWidgetTitle));
        assertEquals("Bravo", widgetText(big, R.id.tvWidgetTitle));
        assertEquals("Ann", widgetText(big, R.id.tvWidgetArtist));

        // Both widgets' play/pause buttons drive the same service flag, so a pause from one and a
        // play from the other round-trip it.
        widgetTap(standard, R.id.btnWidgetPlayPause);
        assertFalse(SongService.isPlaying);
        widgetTap(big, R.id.btnWidgetPlayPause);
        assertTrue(SongService.isPlaying);
        // Next moves to Alpha and Previous back to Bravo. The other widget shows each change too,
        // not only the one tapped.
        widgetTap(big, R.id.btnWidgetNext);
        assertEquals("Alpha", PlaybackManager.getCurrentSong(activity()).title);
        assertEquals("Alpha", widgetText(standard, R.id.tvWidgetTitle));
        widgetTap(standard, R.id.btnWidgetPrevious);
        assertEquals("Bravo", widgetText(big, R.id.tvWidgetTitle));
        widgetTap(big, R.id.widgetRoot);
        // Tapping the big widget's root must bring the app to the player screen.
        assertTrue(screen() instanceof PlayerFragment);
    }

    @Test
    public void ringtoneMakerCutsAPickedFileIntoARingtoneAndSetsIt() throws Exception {
        tap("imgNavHome");
        tap("layoutNavRingtoneMaker");
        tap("fabRingtone");
        // The floating button opens the song picker.
        assertTrue(screen() instanceof PickSongFragment);
        tap("imgSearchPickSong");
        ((EditText) view(R.id.edtSearchPickSong)).setText("LPH");
        host.settle();
        // LPH matches only one of the two songs, alpha, so the search ignores case.
        assertEquals(1, ((RecyclerView) view(R.id.rvPickSong)).getAdapter().getItemCount());
        tap("imgCancelPickSong"); // clears the box
        tap("imgCancelPickSong"); // leaves the search

        tap("imgFolderPickSong"); // the system's file chooser, answered with a file
        ShadowActivity.IntentForResult chooser = shadowOf(activity()).getNextStartedActivityForResult();
        // The chooser wraps a GET_CONTENT intent limited to audio; the reply is alpha.wav as a
        // file URI, which must open the editor.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("audio/*", get.getType());
        File alpha = new File(music, "alpha.wav");
        shadowOf(activity()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(alpha)));
        host.settle();
        assertTrue(screen() instanceof RingdroidEditor);
        ((SeekBar) view(R.id.seekStartEditor)).setProgress(2000);
        ((SeekBar) view(R.id.seekEndEditor)).setProgress(7000);
        // Saving with start 2000 and end 7000 keeps a 5000 span. The cut is named from the file
        // with " ringtone" added, and the app returns to the picker.
        tap("btnSaveEditor");
        assertTrue(screen() instanceof PickSongFragment);
        tap("imgHidePickSong");
        // Hiding the picker leaves the ringtone maker, whose list must now hold the one cut.
        assertTrue(screen() instanceof RingtoneMakerFragment);
        RecyclerView made = view(R.id.rvRingtone);
        assertEquals(1, made.getAdapter().getItemCount());
        TextView title = made.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitleSongAdapter);
        assertEquals("alpha ringtone", title.getText().toString());

        // The cut lands in the public Ringtones directory and its path is handed to the media
        // scanner.
        String cut = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "alpha ringtone.wav").getPath();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cut));
        MediaStoreHost.install(Environment.getExternalStorageDirectory()); // the device's media scanner indexes it
        // 44 bytes of WAV header plus 5000 × 8 bytes of audio, 40044 bytes in all; 5000 is the gap
        // between the two seek positions.
        assertEquals(44 + 5000 * 8, new File(cut).length());
        AppOpsManager ops = activity().getSystemService(AppOpsManager.class);
        int uid = activity().getApplicationInfo().uid;
        // Write-settings access is denied first, so setting the ringtone must send the user to the
        // system's manage-write-settings page.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, activity().getPackageName(), AppOpsManager.MODE_ERRORED);
        made.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgMoreSongAdapter).performClick();
        host.settle();
        tap("layoutSetRingtoneDialogSong"); // the system's page to allow changing system settings opens
        ShadowActivity.IntentForResult allow = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, allow.intent.getAction());
        // Access is switched to allowed before the page returns RESULT_CANCELED, so the success
        // path must depend on the permission state, not on the result code.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, activity().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity()).receiveResult(allow.intent, Activity.RESULT_CANCELED, null); // the user allows it and comes back
        host.settle();
        assertEquals(activity().getString(R.string.msg_set_as_ring_tone_success), host.newToast());
        // The default ringtone must be the MediaStore content URI for the cut, found by its path
        // once the reinstall has indexed it.
        Uri media = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaLibrary.getAudioIdByPath(activity(), cut));
        assertEquals(media, RingtoneManager.getActualDefaultRingtoneUri(activity(), RingtoneManager.TYPE_RINGTONE));
    }

    // ---- helpers ----

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    private Fragment screen() {
        // The fragment in the myLayout container is the screen on top.
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    // Static because it needs no test state. It reads the text the widget's view shows at the
    // moment of the call.
    private static String widgetText(int widget, int id) {
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger on the widget's view on the home screen. */
    private void widgetTap(int widget, int id) {
        shadowOf(AppWidgetManager.getInstance(activity())).getViewFor(widget).findViewById(id).performClick();
        host.settle();
    }

    /** A view of the screen on top. */
    private <T extends View> T view(int id) {
        // Looks only inside the top fragment's view, so a view with the same id elsewhere in the
        // activity is not matched.
        T view = screen().requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private void tap(String idName) {
        // Fails with the id name when the host could not tap it, instead of going on silently.
        assertTrue("no " + idName + " on screen", host.tap(idName));
    }
}
