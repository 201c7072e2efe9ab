/*
 * Hosts the music player's screens as fragments in one container and relays playback and library
 * events to them. Outside code posts integer codes to the static handler; each code runs a method
 * that walks the added fragments, and for some host screens their child fragments, calling refresh
 * methods on the matching types. Navigation goes through pushFragment (replace) and the open*
 * methods (add on top), all of which put a back-stack entry named after the fragment's class.
 * onBackPressed pops by that name, usually followed by an interstitial ad. onCreate must create
 * the handler before messages can arrive, and onResume restarts the app through the splash screen
 * when storage permission is missing.
 */
package com.music.player.s20.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.music.player.s20.base.PermissionHelper;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ringdroid.RingdroidEditor;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.fragment.FavoritesFragment;
import com.music.player.s20.ui.fragment.AlbumsFragment;
import com.music.player.s20.ui.fragment.AllSongsFragment;
import com.music.player.s20.ui.fragment.AddWidgetFragment;
import com.music.player.s20.ui.fragment.ArtistsFragment;
import com.music.player.s20.ui.fragment.EqualizerFragment;
import com.music.player.s20.ui.fragment.FoldersFragment;
import com.music.player.s20.ui.fragment.GenresFragment;
import com.music.player.s20.ui.fragment.HomeFragment;
import com.music.player.s20.ui.fragment.ThemesFragment;
import com.music.player.s20.ui.fragment.MiniBarFragment;
import com.music.player.s20.ui.fragment.MultiSelectionFragment;
import com.music.player.s20.ui.fragment.PickSongFragment;
import com.music.player.s20.ui.fragment.PlayerFragment;
import com.music.player.s20.ui.fragment.PlaylistsFragment;
import com.music.player.s20.ui.fragment.RingtoneMakerFragment;
import com.music.player.s20.ui.fragment.SearchFragment;
import com.music.player.s20.ui.fragment.SettingsFragment;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.ui.fragment.ThemeEditFragment;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.ProgressUtil;
import com.s20.music.InterstitialAd;
import com.s20.music.RateCallback;
import com.s20.music.RatePrompt;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;

public class MainActivity extends AppCompatActivity {
    /**
     * Built in onCreate with ads enabled and the dialog disabled; its callback finishes the
     * activity on a rate action. onBackPressed's last branch and exitIfAdReady ask shouldShow
     * before showing the interstitial.
     */
    public RatePrompt exitAd;
    /**
     * The values 1 to 14 are the msg.what codes matched in handleMessage. They must stay distinct,
     * because duplicate case labels in that switch would not compile.
     */
    public static final int MSG_REFRESH_FRAGMENTS = 1;
    public static final int MSG_SHOW_PLAY = 2;
    public static final int MSG_SHOW_PAUSE = 3;
    public static final int MSG_UPDATE_REPEAT = 4;
    public static final int MSG_UPDATE_SHUFFLE = 5;
    public static final int MSG_RESET_PLAYER_UI = 6;
    public static final int MSG_RELOAD_FAVORITES = 7;
    public static final int MSG_LOAD_PLAYLISTS = 8;
    public static final int MSG_UPDATE_ALARM = 9;
    public static final int MSG_RELOAD_ALL_LISTS = 10;
    public static final int MSG_OPEN_PLAYER = 11;
    public static final int MSG_REFRESH_ALBUM_ART = 12;
    public static final int MSG_REFRESH_THEME = 13;
    public static final int MSG_RELOAD_MEDIA_LISTS = 14;
    /**
     * Static, so it always points at the handler of the most recently created instance. It is null
     * before the first onCreate and after onDestroy clears it, so senders must check for null
     * before posting.
     */
    public static Handler handler;
    /** The handler this instance set; onDestroy drops it unless a newer activity replaced it. */
    private Handler ownHandler;
    /**
     * Stays null until createInterstitialAd runs in onCreate; showInterstitialAd checks for that.
     */
    private InterstitialAd fullAd = null;
    /**
     * The only permission onResume checks on each resume.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs on first start and on recreation alike; only the fragment push and the intent handling
     * are guarded by savedInstanceState.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics setup runs on every onCreate, recreations included, with logging turned
        // on.
        new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);

        MainHandler.showBanner(MainActivity.this, "S20Music2_Banner_Main", "ads_container");

        createInterstitialAd();
        
        // The builder is a plain holder. Its fields are read back one by one into the RatePrompt
        // constructor below, so any field change must come before that call.
        final RatePrompt.RatePromptBuilder builder =
                new RatePrompt.RatePromptBuilder(this, getString(R.string.native_admob_id), new RateCallback() {
                    @Override
                    public void onRateAction() {
                        finish();
                    }
                });

        builder.adDisabled = false;
        builder.dialogEnabled = false;
        // Passing adDisabled false and dialogEnabled true would change what shouldShow sees; here
        // ads stay on and the dialog stays off.
        exitAd = new RatePrompt(builder.context, builder.adUnitId, builder.callback, builder.adDisabled, builder.dialogEnabled);
        // A recreated activity gets its fragments back from the saved state, so the home screen
        // and the widget intent are handled only on a first start.
        if (savedInstanceState == null) pushFragment(new HomeFragment());
        // Creating the handler on every onCreate replaces the static reference, so messages go to
        // the newest instance. The no-argument Handler binds to the calling thread's looper, here
        // the main thread, so handleMessage runs on the UI thread.
        createHandler();
        // The launch intent is fed through onNewIntent by hand, so a widget tap that starts the
        // activity gets the same handling as one delivered to a running instance.
        if (savedInstanceState == null) onNewIntent(getIntent());
    }

    /**
     * Public so fragments can request the interstitial. It does nothing while fullAd is null.
     */
    public final void showInterstitialAd() {
        if (fullAd!=null) fullAd.showOrWarn();
    }
    
    /**
     * autoLoad is set before preload so that the ad loads again on its own after being shown.
     */
    private void createInterstitialAd() {
        fullAd = new InterstitialAd(this);
        fullAd.autoLoad = true;
        String adUnitId =  getString(R.string.full_admob_id);
        fullAd.preload();
    }
    
    
    
    /**
     * The check runs on every resume, so a permission revoked while the app was in the background
     * is caught when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without storage permission the app is restarted through the splash screen
        if (!PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
            Intent mStartActivity = new Intent(this, SplashActivity.class);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 54321 before
            // making this one, so only one restart is ever queued.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 54321, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            assert mgr != null;
            // The alarm fires about 100 ms later on the wall clock (RTC does not wake the device).
            // System.exit then kills the process, and the alarm brings the app back through
            // SplashActivity.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    /**
     * Alarm preferences are reset only when nothing is playing, so a destroyed activity does not
     * cancel an alarm tied to ongoing playback. super.onDestroy is called last, after the static
     * handler is dealt with.
     */
    @Override
    public void onDestroy() {
        if (!SongService.isPlaying) {
            AlarmPrefs.setAlarmEnabled(getApplicationContext(), false);
            AlarmPrefs.setAlarmState(getApplicationContext(), 1);
        }
        if (handler != null && handler == ownHandler) {
            // removeCallbacksAndMessages(null) drops every pending message and posted runnable, so
            // none reach fragments of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * The anonymous Handler holds a reference to this activity, which the lint suppression
     * silences. Recording it in ownHandler lets onDestroy tell whether a newer instance has
     * already replaced the static field.
     */
    @SuppressLint("HandlerLeak")
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each code runs what its constant names. For example,
                // MSG_UPDATE_ALARM only refreshes PlayerFragment state, and MSG_OPEN_PLAYER opens
                // PlayerFragment. Codes without a case are ignored.
                switch (msg.what) {
                    case MSG_REFRESH_FRAGMENTS:
                        notifyFragmentsUpdate();
                        break;
                    case MSG_SHOW_PLAY:
                        showPlayButtons();
                        break;
                    case MSG_SHOW_PAUSE:
                        showPauseButtons();
                        break;
                    case MSG_UPDATE_REPEAT:
                        updateRepeatIcon();
                        break;
                    case MSG_UPDATE_SHUFFLE:
                        updateShuffleIcon();
                        break;
                    case MSG_RESET_PLAYER_UI:
                        resetProgressViews();
                        break;
                    case MSG_RELOAD_FAVORITES:
                        reloadFavorites();
                        break;
                    case MSG_LOAD_PLAYLISTS:
                        reloadPlaylists();
                        break;
                    case MSG_RELOAD_MEDIA_LISTS:
                        reloadMediaLists();
                        break;
                    case MSG_UPDATE_ALARM:
                        updateAlarmIcon();
                        break;
                    case MSG_RELOAD_ALL_LISTS:
                        reloadAllLists();
                        break;
                    case MSG_OPEN_PLAYER:
                        openFragmentSlideUp(new PlayerFragment());
                        break;
                    case MSG_REFRESH_ALBUM_ART:
                        refreshAlbumArt();
                        break;
                    case MSG_REFRESH_THEME:
                        refreshTheme();
                        break;
                }
            }
        };
        ownHandler = handler;
    }

    /**
     * Only the two widget action strings are acted on, matched exactly and case-sensitively. A
     * null intent, a null action or any other action does nothing.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("ACTION_WIDGET_BIG") || action.equals("ACTION_WIDGET_STANDARD")) {
                    // If any one of the service's equalizer, bass-boost or reverb objects is null,
                    // the service is started with ACTION_REFRESH_EQUALIZER; otherwise no service
                    // call is made.
                    if (SongService.equalizer == null || SongService.bassBoost == null || SongService.presetReverb == null) {
                        startService(new Intent(this, SongService.class).setAction("ACTION_REFRESH_EQUALIZER"));
                    }
                    // The player opens only when a current song exists. Each matching intent adds
                    // another PlayerFragment entry to the back stack, since openFragmentSlideUp
                    // adds rather than replaces.
                    if (PlaybackManager.getCurrentSong(this) != null) {
                        openFragmentSlideUp(new PlayerFragment());
                    }
                }
            }
        }
    }

    /**
     * Only added HomeFragment and ThemesFragment instances reload their content. Null or detached
     * entries are skipped here, as in every walk below.
     */
    private void refreshTheme() {
        // Only the top-level fragment list is walked here, so theme changes do not reach child
        // fragments inside HomeFragment.
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof ThemesFragment) {
                    ((ThemesFragment) f).refreshContent();
                }
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).applyTheme();
                }
            }
        }
    }

    /**
     * Handles MSG_REFRESH_FRAGMENTS. The type checks are independent ifs, not else-ifs, so a
     * fragment matching several types gets every matching call. Top-level screens refresh
     * directly. GenresFragment, MultiSelectionFragment, SettingsFragment and AddWidgetFragment
     * each host a MiniBarFragment in their child manager, reached by a second walk. HomeFragment's
     * children are not walked here.
     */
    private void notifyFragmentsUpdate() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).refreshSong();
                }
                // The now-playing views refresh before the queue.
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).refreshNowPlaying();
                    ((PlayerFragment) f).refreshQueue();
                }
                if (f instanceof SongByTypeFragment) {
                    ((SongByTypeFragment) f).syncPlayback();
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).updateSongInfo();
                }

                // The mini bar is a child fragment, so it is absent from the activity's own list
                // and has to be found through the host's child manager.
                if (f instanceof GenresFragment) {
                    for (final Fragment f2 : ((GenresFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).refreshSong();
                            }
                        }
                    }
                }
                if (f instanceof SearchFragment) {
                    ((SearchFragment) f).refreshCurrentSong();
                }
                if (f instanceof MultiSelectionFragment) {
                    for (final Fragment f2 : ((MultiSelectionFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).refreshSong();
                            }
                        }
                    }
                }
                if (f instanceof SettingsFragment) {
                    for (final Fragment f2 : ((SettingsFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).refreshSong();
                            }
                        }
                    }
                }
                if (f instanceof AddWidgetFragment) {
                    for (final Fragment f2 : ((AddWidgetFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).refreshSong();
                            }
                        }
                    }
                }
                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).onSongChanged();
                }
            }
        }
    }

    /**
     * Handles MSG_REFRESH_ALBUM_ART and only looks inside HomeFragment's children. AlbumsFragment
     * just rebinds its adapter with notifyDataSetChanged. AllSongsFragment, ArtistsFragment and
     * PlaylistsFragment each start a new load task on THREAD_POOL_EXECUTOR, so the loads run in
     * parallel rather than queuing on AsyncTask's serial default.
     */
    private void refreshAlbumArt() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof HomeFragment) {
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).refresh();
                            }
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof AlbumsFragment) {
                                ((AlbumsFragment) f2).albumAdapter.notifyDataSetChanged();
                            }
                            if (f2 instanceof ArtistsFragment) {
                                ((ArtistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof PlaylistsFragment) {
                                ((PlaylistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Handles MSG_SHOW_PLAY: the player and home buttons get ic_play, and the other screens get
     * their matching callbacks. Of the three play-state methods, only this one restarts
     * PlayerFragment's progress runnable.
     */
    private void showPlayButtons() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).playPauseButton.setImageResource(R.drawable.ic_play);
                    // Both the fragment's handler and its runnable are checked, since either can
                    // still be null. The runnable is posted after 100 ms rather than run at once.
                    if ((((PlayerFragment) f).handler != null) && (((PlayerFragment) f).progressRunnable != null)) {
                        ((PlayerFragment) f).handler.postDelayed(((PlayerFragment) f).progressRunnable, 100);
                    }
                }
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).playButton.setImageResource(R.drawable.ic_play);
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackResumed();
                            }
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).highlightPlayingSong();
                            }
                        }
                    }
                }
                if (f instanceof SongByTypeFragment) {
                    ((SongByTypeFragment) f).syncPlaybackResumed();
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).showPlayButton();
                }

                if (f instanceof GenresFragment) {
                    for (final Fragment f2 : ((GenresFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackResumed();
                            }
                        }
                    }
                }
                if (f instanceof SearchFragment) {
                    ((SearchFragment) f).onSongResumed();
                }
                if (f instanceof MultiSelectionFragment) {
                    for (final Fragment f2 : ((MultiSelectionFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackResumed();
                            }
                        }
                    }
                }
                if (f instanceof SettingsFragment) {
                    for (final Fragment f2 : ((SettingsFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackResumed();
                            }
                        }
                    }
                }
                if (f instanceof AddWidgetFragment) {
                    for (final Fragment f2 : ((AddWidgetFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackResumed();
                            }
                        }
                    }
                }
                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).onPlaybackStarted();
                }
            }
        }
    }

    /**
     * Handles MSG_SHOW_PAUSE, the mirror of showPlayButtons with ic_pause. No progress runnable is
     * posted here, and AllSongsFragment gets focusPlayingSong instead of highlightPlayingSong.
     */
    private void showPauseButtons() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).playPauseButton.setImageResource(R.drawable.ic_pause);
                }
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).playButton.setImageResource(R.drawable.ic_pause);
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).focusPlayingSong();
                            }
                        }
                    }
                }
                if (f instanceof SongByTypeFragment) {
                    ((SongByTypeFragment) f).syncPlaybackPaused();
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).showPauseButton();
                }

                if (f instanceof GenresFragment) {
                    for (final Fragment f2 : ((GenresFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                        }
                    }
                }
                if (f instanceof SearchFragment) {
                    ((SearchFragment) f).onSongPaused();
                }
                if (f instanceof MultiSelectionFragment) {
                    for (final Fragment f2 : ((MultiSelectionFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                        }
                    }
                }

                if (f instanceof SettingsFragment) {
                    for (final Fragment f2 : ((SettingsFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                        }
                    }
                }

                if (f instanceof AddWidgetFragment) {
                    for (final Fragment f2 : ((AddWidgetFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                        }
                    }
                }
                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).onPlaybackPaused();
                }
            }
        }
    }

    /**
     * Only PlayerFragment shows the repeat and shuffle modes. Other screens are not touched by
     * MSG_UPDATE_REPEAT (repeat changed) or MSG_UPDATE_SHUFFLE (shuffle changed).
     */
    private void updateRepeatIcon() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).updateRepeatIcon();
                }
            }
        }
    }

    private void updateShuffleIcon() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).updateShuffleIcon();
                }
            }
        }
    }

    /**
     * Handles MSG_RESET_PLAYER_UI. In PlayerFragment the button gets ic_pause, the elapsed time
     * gets formatTime(0L) and the seek bar goes to 0. Mini bars under the other hosts only get
     * onPlaybackCompleted, and the top-level screens get their stop or reset callbacks.
     */
    private void resetProgressViews() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).playPauseButton.setImageResource(R.drawable.ic_pause);
                    ((PlayerFragment) f).timeStart.setText(ProgressUtil.formatTime(0L));
                    ((PlayerFragment) f).seekBar.setProgress(0);
                }
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).playButton.setImageResource(R.drawable.ic_pause);
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            // The type test is done once and reused, so for the home mini bar
                            // onPlaybackCompleted always runs before showPauseIcon.
                            final boolean valid_f2 = f2 instanceof MiniBarFragment;
                            if (valid_f2) {
                                ((MiniBarFragment) f2).onPlaybackCompleted();
                            }
                            if (valid_f2) {
                                ((MiniBarFragment) f2).showPauseIcon();
                            }
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).focusPlayingSong();
                            }
                        }
                    }
                }
                if (f instanceof SongByTypeFragment) {
                    ((SongByTypeFragment) f).syncPlaybackCompleted();
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).resetProgress();
                }

                if (f instanceof GenresFragment) {
                    for (final Fragment f2 : ((GenresFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackCompleted();
                            }
                        }
                    }
                }

                if (f instanceof SearchFragment) {
                    ((SearchFragment) f).onSongStopped();
                }

                if (f instanceof MultiSelectionFragment) {
                    for (final Fragment f2 : ((MultiSelectionFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackCompleted();
                            }
                        }
                    }
                }

                if (f instanceof SettingsFragment) {
                    for (final Fragment f2 : ((SettingsFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackCompleted();
                            }
                        }
                    }
                }
                if (f instanceof AddWidgetFragment) {
                    for (final Fragment f2 : ((AddWidgetFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof MiniBarFragment) {
                                ((MiniBarFragment) f2).onPlaybackCompleted();
                            }
                        }
                    }
                }
                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).onPlaybackStopped();
                }
            }
        }
    }

    /**
     * PlayerFragment redraws its favorite icon directly. FavoritesFragment starts a new LoadTask.
     */
    private void reloadFavorites() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).updateFavoriteIcon();
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    /**
     * Handles MSG_LOAD_PLAYLISTS. Only a PlaylistsFragment under HomeFragment reloads; no other
     * fragment is touched.
     */
    private void reloadPlaylists() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof HomeFragment) {
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof PlaylistsFragment) {
                                ((PlaylistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles MSG_RELOAD_MEDIA_LISTS. It reloads RingtoneMakerFragment and HomeFragment's songs,
     * albums and artists tabs. Unlike reloadAllLists it skips playlists, folders, favorites,
     * search and SongByTypeFragment.
     */
    private void reloadMediaLists() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                if (f instanceof HomeFragment) {
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof AlbumsFragment) {
                                ((AlbumsFragment) f2).new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof ArtistsFragment) {
                                ((ArtistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles MSG_UPDATE_ALARM; only PlayerFragment is told.
     */
    private void updateAlarmIcon() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PlayerFragment) {
                    ((PlayerFragment) f).updateAlarmIcon();
                }
            }
        }
    }

    /**
     * Handles MSG_RELOAD_ALL_LISTS, the broadest reload: five HomeFragment child tabs plus four
     * top-level screens. A new task instance is made for each call because an AsyncTask can
     * execute only once; running the same one again throws IllegalStateException.
     */
    private void reloadAllLists() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof HomeFragment) {
                    for (final Fragment f2 : ((HomeFragment) f).getChildFragmentManager().getFragments()) {
                        if ((f2 != null) && f2.isAdded()) {
                            if (f2 instanceof AllSongsFragment) {
                                ((AllSongsFragment) f2).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof AlbumsFragment) {
                                ((AlbumsFragment) f2).new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof ArtistsFragment) {
                                ((ArtistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof PlaylistsFragment) {
                                ((PlaylistsFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            if (f2 instanceof FoldersFragment) {
                                ((FoldersFragment) f2).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                        }
                    }
                }
                // SongByTypeFragment's and SearchFragment's tasks take no constructor argument,
                // unlike the others here.
                if (f instanceof SongByTypeFragment) {
                    ((SongByTypeFragment) f).new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

                if (f instanceof SearchFragment) {
                    ((SearchFragment) f).new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

                if (f instanceof RingtoneMakerFragment) {
                    ((RingtoneMakerFragment) f).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }
   

    /**
     * Pops by the class-name tag with POP_BACK_STACK_INCLUSIVE, which removes the most recent
     * entry with that name and every entry above it. For a stack of Home, Settings, Player,
     * popping Settings' tag removes both Settings and Player. popBackStack only queues the pop, so
     * the ad request follows before the pop has run.
     */
    private void popFragmentAndShowAd(Fragment f) {
    	String tag = f.getClass().getName();
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showInterstitialAd();
    }

    /**
     * Same pop as popFragmentAndShowAd, with no ad.
     */
    private void popFragment(Fragment f) {
    String tag = f.getClass().getName();
    	getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * replace removes whatever fragments sit in myLayout, which suits the first HomeFragment. The
     * entry still goes on the back stack, but onBackPressed's HomeFragment branch never pops it.
     */
    private void pushFragment(Fragment f) {
       String tag = f.getClass().getName();
       FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
       ft.replace(R.id.myLayout, f);
       ft.addToBackStack(tag);
       ft.commit();      
    }

    /**
     * Uses add, not replace, so the screen underneath stays added. That is why the message
     * handlers still reach covered screens. Animations are enter slide_left and pop-exit
     * slide_right, with none for exit and pop-enter.
     */
    public final void openFragmentSlideLeft(Fragment f) {
    	 String tag = f.getClass().getName();
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         ft.setCustomAnimations(R.anim.slide_left, 0, 0, R.anim.slide_right);
         ft.add(R.id.myLayout, f);
         ft.addToBackStack(tag);
         ft.commit();         
    }
    
    /**
     * Same as openFragmentSlideLeft but slides up on enter and down on pop; used for
     * PlayerFragment.
     */
    public final void openFragmentSlideUp(Fragment f) {
    	 String tag = f.getClass().getName();
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         ft.setCustomAnimations(R.anim.slide_up, 0, 0, R.anim.slide_down);
         ft.add(R.id.myLayout, f);
         ft.addToBackStack(tag);
         ft.commit();         
    }
    
   /**
    * Same add-and-back-stack steps with no animation.
    */
   public final void openFragment(Fragment f) {
	   String tag = f.getClass().getName();
       FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
       ft.add(R.id.myLayout, f);
       ft.addToBackStack(tag);
       ft.commit();      
    }
   
    /**
     * super.onBackPressed is never called, so the default back handling never runs and each screen
     * type decides here. Because screens are added on top, findFragmentById returns the most
     * recently added fragment in myLayout, the one the user sees. Any exception along the way
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.myLayout);

            // On HomeFragment nothing is popped. The exit-ad flow runs once for each added
            // HomeFragment found.
            if (currentFragment instanceof HomeFragment) {              
                for (final Fragment f : getSupportFragmentManager().getFragments()) {
                    if ((f != null) && f.isAdded()) {
                        if (f instanceof HomeFragment) {
                            MainHandler.showExitAds(MainActivity.this, "S20Music2_Full_Exit", "view_exit");
                        }
                    }
                }
            }
            else
            if (currentFragment instanceof SettingsFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof FavoritesFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof GenresFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof SongByTypeFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof PlayerFragment) {             
                String tag = currentFragment.getClass().getName();
                getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else
            if (currentFragment instanceof SearchFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof ThemesFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof MultiSelectionFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof EqualizerFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof AddWidgetFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof ThemeEditFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof RingtoneMakerFragment) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            if (currentFragment instanceof PickSongFragment) {
                for (final Fragment f : getSupportFragmentManager().getFragments()) {
                    if ((f != null) && f.isAdded()) {
                        if (f instanceof PickSongFragment) {
                            ((PickSongFragment) f).closeFragment();
                        }
                    }
                }
            }
            else
            if (currentFragment instanceof RingdroidEditor) {
                popFragmentAndShowAd(currentFragment);
            }
            else
            {
               // Any screen not listed is not popped; back press only shows the interstitial when
               // exitAd says it should.
               if (exitAd.shouldShow()) showInterstitialAd();
            }
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Same check as the last branch of onBackPressed.
     */
    private void exitIfAdReady() {
       if (exitAd.shouldShow()) showInterstitialAd();
        }

    /**
     * Forwards straight to showInterstitialAd, which checks fullAd for null.
     */
    private void showFullAd() {
        showInterstitialAd();
    }

    /**
     * This forwards to closeFragment on each added PickSongFragment.
     */
    private void closePickSong() {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if ((f != null) && f.isAdded()) {
                if (f instanceof PickSongFragment) {
                    ((PickSongFragment) f).closeFragment();
                }
            }
        }
    }
        
}
