/*
 * Drives the equalizer, settings, themes and add-widget screens the way a user reaches them,
 * through an AppHost that launches the app over a one-song media store, taps views by id name and
 * settles pending work. After each step the tests check the saved preferences, the service's audio
 * effects, the intents started and the fragment shown in the main container. Every test starts
 * from the setup's fresh launch with permissions granted. The helpers ask the host for the current
 * activity on each call, so they follow whatever activity is on top. The drag helper sends a down,
 * move and up sequence through the window's decor view, so sliders and dials get it as a real
 * touch.
 */
package com.music.player.s20.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.music.player.s20.bean.Artwork;
import com.music.player.s20.host.AppHost;
import com.music.player.s20.host.MediaStoreHost;
import com.music.player.s20.host.ShadowBassBoostEffect;
import com.music.player.s20.host.ShadowEqualizerBands;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.EqualizerPrefs;
import com.samsung.galaxy.s20.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Equalizer, settings, themes and add-widget screens, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBassBoostEffect.class, ShadowEqualizerBands.class})
public class SettingsScreensTest {
    // JUnit makes a new instance for each test, so each test gets its own host and no taps or
    // launches carry over.
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The WAV is written under external storage's Music folder and then indexed by install, so
        // the library holds one song (One by Ann, album First, genre Rock, duration 60000) before
        // the app starts.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        MediaStoreHost.writeWav(new File(music, "one.wav"), "One", "Ann", "First", "Rock", 60000);
        MediaStoreHost.install(music);
        // Granted before launch, so the launched activity already holds the permissions it
        // requests.
        host.grantRequestedPermissions();
        host.launch();
    }

    @Test
    public void equalizerDrivesTheEffectsAndKeepsCustomBands() {
        openEqualizer();
        host.tap("equalizer_switch");
        // Turning the switch on must reach both the service's shared equalizer object and the
        // saved preference, and must hide the blocker view.
        assertTrue(SongService.equalizer.getEnabled());
        assertTrue(AlarmPrefs.isEqualizerEnabled(activity()));
        assertEquals(View.GONE, activity().findViewById(R.id.equalizerBlocker).getVisibility());

        // clickRow scrolls first; row index 3 must become both the saved preset index and the
        // equalizer's current preset.
        clickRow(R.id.rvEqualizer, 3); // Flat
        assertEquals(3, EqualizerPrefs.getPresetIndex(activity()));
        assertEquals(3, SongService.equalizer.getCurrentPreset());

        drag(R.id.seekBar1, 0.9f, 0.5f); // a band slider moved by hand: the list goes to custom
        // The finger goes down at the slider's centre and moves to 90% of its width. Band 0's
        // resulting level is kept to compare later with the saved string and the reopened slider;
        // 8 is the index the list takes for custom.
        short level = SongService.equalizer.getBandLevel((short) 0);
        assertTrue(level > 0);
        assertEquals(8, EqualizerPrefs.getPresetIndex(activity()));

        drag(R.id.controllerBass, 0.5f, 0f); // the top of the dial: step 10 of 19
        assertEquals(10, EqualizerPrefs.getBassStrength(activity()));
        // The dial's step is stored as is, while the effect gets 526, which equals 10 × 1000 / 19
        // rounded down.
        assertEquals(526, SongService.bassBoost.getRoundedStrength());
        drag(R.id.controller3D, 1f, 1f); // past the right end of the dial: step 19
        // Step 19 is stored, while the reverb effect gets preset 6, the highest PresetReverb
        // preset constant.
        assertEquals(19, EqualizerPrefs.getReverbPreset(activity()));
        assertEquals(6, SongService.presetReverb.getPreset());

        host.back();
        // After leaving the screen, the saved first-band string holds the level read after the
        // drag.
        assertEquals(String.valueOf(level), EqualizerPrefs.getBand1(activity()));
        host.tap("imgEqualizerNowPlaying");
        assertTrue(screen() instanceof EqualizerFragment);
        // Reopening from the player must rebuild the preset list with the custom entry selected.
        assertTrue(((EqualizerFragment) screen()).presets.get(8).selected);
        SeekBar band = activity().findViewById(R.id.seekBar1);
        // Slider progress is the band level shifted by the range's lower bound. For a range
        // starting at -1500 and a level of 300, progress is 1800.
        assertEquals(level - SongService.equalizer.getBandLevelRange()[0], band.getProgress());
    }

    @Test
    public void settingsStoreHeadsetAndLanguageAndShare() {
        // Settings is reached through the home navigation menu, as a user does.
        host.tap("imgNavHome");
        host.tap("layoutNavSeting");
        assertTrue(screen() instanceof SettingsFragment);
        // The starting value is read rather than assumed, so the toggle check holds whichever way
        // the preference defaults.
        boolean headset = AlarmPrefs.isHeadsetEnabled(activity());
        host.tap("layoutHeadsetSetting");
        assertEquals(!headset, AlarmPrefs.isHeadsetEnabled(activity()));
        assertEquals(!headset, ((SwitchCompat) activity().findViewById(R.id.swHeadsetSetting)).isChecked());

        host.tap("layoutLanguageSetting");
        // The language list sits in a dialog, so its RecyclerView is found through the latest
        // shown dialog; its rows match the codes array one for one.
        String[] codes = activity().getResources().getStringArray(R.array.entries_list_language);
        RecyclerView languages = (RecyclerView) shownDialogView(R.id.rvLanguage);
        assertEquals(codes.length, languages.getAdapter().getItemCount());
        // The French row is found by its code's index, so the test does not depend on where fr
        // sits in the list.
        int french = List.of(codes).indexOf("fr");
        languages.findViewHolderForAdapterPosition(french).itemView.performClick();
        host.settle();
        // Choosing saves the code and toasts that a restart is needed. The label shows the
        // language's display name in the current default locale, not the code.
        assertEquals("fr", AlarmPrefs.getSavedLanguage(activity()));
        assertEquals(activity().getString(R.string.you_need_restart_app_change_language), host.newToast());
        assertEquals(new java.util.Locale("fr").getDisplayLanguage(),
                ((TextView) activity().findViewById(R.id.tvLanguage)).getText().toString());

        // Share and feedback are clicked on the activity's views, and each started intent is taken
        // in order from the application's queue. Share must wrap ACTION_SEND in a chooser.
        activity().findViewById(R.id.layoutShareSetting).performClick();
        Intent share = shadowOf(activity().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity().findViewById(R.id.layoutFeedbackSetting).performClick();
        Intent mail = shadowOf(activity().getApplication()).getNextStartedActivity();
        // Accepts either a mailto data URI or a chooser whose inner intent mentions mailto, and
        // prints the intent if neither holds.
        assertTrue(mail.toString(), String.valueOf(mail.getData()).startsWith("mailto:")
                || String.valueOf(mail.getParcelableExtra(Intent.EXTRA_INTENT)).contains("mailto"));
        host.tap("layoutOtherAppSetting");
        Fragment settings = screen();
        // The other-apps entry must add a dialog fragment, under that tag, to the settings
        // fragment's own child manager.
        assertNotNull(settings.getChildFragmentManager().findFragmentByTag("CrsDialogFragment"));
    }

    @Test
    public void themesArePickedAndMadeFromAPhoto() throws Exception {
        host.tap("imgNavHome");
        host.tap("layoutNavTheme");
        assertTrue(screen() instanceof ThemesFragment);
        RecyclerView themes = activity().findViewById(R.id.rvTheme);
        // Four built-in themes; picking position 2 makes its picture the current artwork.
        assertEquals(4, themes.getAdapter().getItemCount());
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.settle();
        Artwork current = PlaybackManager.getCurrentArtwork(activity());
        assertEquals(R.drawable.theme_picture_3, current.imageResId);
        // The home screen below takes the theme's bar colour.
        ColorDrawable bar = (ColorDrawable) activity().findViewById(R.id.tabLayout).getBackground();
        assertEquals(ContextCompat.getColor(activity(), R.color.theme_bar_3), bar.getColor());

        // Adding a theme starts a content picker wrapped in a chooser. The test answers it with a
        // 40 by 60 blue PNG written to the app's files directory, given as a file URI.
        host.tap("imgAddTheme");
        ShadowActivity.IntentForResult pick = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = new File(activity().getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        // The returned image opens the theme editor.
        assertTrue(screen() instanceof ThemeEditFragment);
        host.tap("imgAcceptEditTheme");
        // Accepting it shows the success toast and returns to the theme list, which now has a
        // fifth entry.
        assertEquals(activity().getString(R.string.change_theme_sucsess), host.newToast());
        assertTrue(screen() instanceof ThemesFragment);
        assertEquals(5, themes.getAdapter().getItemCount());
        current = PlaybackManager.getCurrentArtwork(activity());
        // The made theme becomes current, its image is saved as a real file, and it sits first in
        // the theme list.
        assertTrue(new File(current.imagePath).isFile());
        assertEquals(current.imagePath, PlaybackManager.getThemes().get(0).imagePath);
    }

    @Test
    public void addWidgetPinsOrShowsTheTutorial() {
        host.tap("imgNavHome");
        host.tap("layoutNavSeting");
        host.tap("layoutAddWidgetSetting");
        assertTrue(screen() instanceof AddWidgetFragment);
        // This launcher can't pin: the four tutorial pages show, with their dots.
        host.tap("imgWidgetSmall");
        // Four tutorial pages; each Next tap moves the pager one page, so three taps reach the
        // last page, whose text includes step4.
        ViewPager pager = activity().findViewById(R.id.viewpagerWidget);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            host.tap("tvNextWidget");
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(host.texts().contains(activity().getString(R.string.step4)));
        host.tap("tvGotItWidget");
        // Got it must bring back the first widget layout.
        assertEquals(View.VISIBLE, activity().findViewById(R.id.layoutAddWidget1).getVisibility());

        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(activity());
        // With the shadow widget manager reporting that pinning is supported, the big widget tap
        // takes the pin path: layoutAddWidget1 stays visible and layoutAddWidget2 is not shown.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        host.tap("imgWidgetBig");
        assertEquals(View.VISIBLE, activity().findViewById(R.id.layoutAddWidget1).getVisibility());
        assertFalse(activity().findViewById(R.id.layoutAddWidget2).isShown());
    }

    // ---- helpers ----

    /** Plays the songs (the player opens) and opens the equalizer from the player. */
    private void openEqualizer() {
        // Shuffle all starts playback and opens the player, where the equalizer icon is.
        host.tap("layoutShuffleAllSong");
        assertTrue(screen() instanceof PlayerFragment);
        host.tap("imgEqualizerNowPlaying");
        if (!(screen() instanceof EqualizerFragment)) {
            host.tap("imgEqualizerNowPlaying"); // the first tap had the service make its effects
        }
        // The check after the optional second tap holds whether the first or the second tap opened
        // the equalizer.
        assertTrue(screen() instanceof EqualizerFragment);
    }

    private FragmentActivity activity() {
        // Read on each call because a launch can replace the host's current activity.
        return (FragmentActivity) host.current();
    }

    private Fragment screen() {
        // The fragment in the myLayout container is what the tests treat as the screen on top.
        return activity().getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    // Scrolls first, since findViewHolderForAdapterPosition returns null for rows not laid out.
    // Settling after the scroll lets layout run before the click, and settling after the click
    // lets its work finish.
    private void clickRow(int listId, int position) {
        RecyclerView list = activity().findViewById(listId);
        list.scrollToPosition(position);
        host.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    private View shownDialogView(int id) {
        // Dialogs live in their own window, so their views are looked up in Robolectric's latest
        // dialog. A missing view fails here with an assertion rather than a later
        // NullPointerException.
        View view = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** A finger put down at the middle of the view and slid to a point given in fractions of its size. */
    private void drag(int id, float fx, float fy) {
        View view = activity().findViewById(id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled into sight
        host.settle();
        int[] at = new int[2];
        // Window coordinates are used because events go to the decor view, which hit-tests them
        // down to the target.
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        View root = activity().getWindow().getDecorView();
        // Targets are clamped one pixel inside the right and bottom edges, so a fraction of 1
        // stays on the view. For a view spanning 0 to 300, fx 1 gives 299, not 300.
        float x = Math.min(rect.left + rect.width() * fx, rect.right - 1);
        float y = Math.min(rect.top + rect.height() * fy, rect.bottom - 1);
        // All three events share the down time. The move and up come 100 and 200 ms later, so the
        // view reads them as one gesture starting at its centre.
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0);
        root.dispatchTouchEvent(event);
        // Each event is recycled after dispatch, since obtain draws from a shared pool.
        event.recycle();
        event = MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        host.settle();
    }
}
