package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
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
import com.music.player.s20.ui.activity.SplashActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Issue 8: the language applied at the next start, the widgets, the ringtone maker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = {ShadowBassBoostEffect.class, ShadowWidgetUpdates.class})
public class ToolsTest {
    private final AppHost host = new AppHost();
    private File music;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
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
        languages.findViewHolderForAdapterPosition(List.of(codes).indexOf("fr")).itemView.performClick();
        host.settle();

        Activity before = activity();
        Activity main = new AppHost().launch(); // the app started again: the splash, then home
        assertTrue(main != before && main.getClass() == before.getClass());
        assertEquals(Locale.FRENCH, main.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void widgetsShowTheSongPlayedAndTheirButtonsDriveIt() throws Exception {
        // The launcher has placed both widgets (after a pin request, or from its widget list).
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity());
        int standard = shadowOf(widgets).createWidget(StandardWidget.class, R.layout.widget_standard);
        int big = shadowOf(widgets).createWidget(BigWidget.class, R.layout.widget_big);
        RecyclerView songs = activity().findViewById(R.id.rvAllSong);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick(); // Bravo
        host.settle();
        assertTrue(SongService.isPlaying);
        assertEquals("Bravo", widgetText(standard, R.id.tvWidgetTitle));
        assertEquals("Bravo", widgetText(big, R.id.tvWidgetTitle));
        assertEquals("Ann", widgetText(big, R.id.tvWidgetArtist));

        widgetTap(standard, R.id.btnWidgetPlayPause);
        assertFalse(SongService.isPlaying);
        widgetTap(big, R.id.btnWidgetPlayPause);
        assertTrue(SongService.isPlaying);
        widgetTap(big, R.id.btnWidgetNext);
        assertEquals("Alpha", PlaybackManager.getCurrentSong(activity()).title);
        assertEquals("Alpha", widgetText(standard, R.id.tvWidgetTitle));
        widgetTap(standard, R.id.btnWidgetPrevious);
        assertEquals("Bravo", widgetText(big, R.id.tvWidgetTitle));
        widgetTap(big, R.id.widgetRoot);
        assertTrue(screen() instanceof PlayerFragment);
    }

    // ---- helpers ----

    private FragmentActivity activity() {
        return (FragmentActivity) host.current();
    }

    private Fragment screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private static String widgetText(int widget, int id) {
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger on the widget's view on the home screen. */
    private void widgetTap(int widget, int id) {
        shadowOf(AppWidgetManager.getInstance(activity())).getViewFor(widget).findViewById(id).performClick();
        host.settle();
    }

    private void tap(String idName) {
        assertTrue("no " + idName + " on screen", host.tap(idName));
    }
}
