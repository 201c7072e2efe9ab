/*
 * Runs background music playback as a started Android service. Intents from widgets, notifications
 * and the UI arrive as action strings in onStartCommand and are dispatched to play, pause, skip,
 * shuffle, repeat, seek and equalizer methods. Playback state lives in static fields: the single
 * MediaPlayer, the playing flag, the audio-effect objects and the seek position. The song list,
 * current position, shuffle and repeat settings are read from and written to preferences through
 * helper classes. Each song change goes through selectSong and then playSong, which replaces the
 * player, reattaches the effects to its new audio session and refreshes the foreground
 * notification and widgets, while onCompletion picks the next track from the repeat mode and a
 * shuffled queue of list indices.
 */
package com.music.player.s20.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.receiver.HeadsetReceiver;
import com.music.player.s20.receiver.MediaButtonIntentReceiver;
import com.music.player.s20.receiver.NoisyAudioStreamReceiver;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.Logger;
import com.music.player.s20.widgets.BigWidget;
import com.music.player.s20.widgets.StandardWidget;
import com.samsung.galaxy.s20.music.player.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The service implements the player's completion and error callbacks itself; preparePlayer and
 * playSong register this instance on each new MediaPlayer they create.
 */
@SuppressLint("Registered")
public class SongService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Action strings matched in onStartCommand; a sender sets one of them as the intent action to
     * request the matching operation.
     */
    public static final String TOGGLE_PLAY_PAUSE_ACTION = "ACTION_TOGGLE_PLAY_PAUSE";
    public static final String NOW_PLAY_ACTION = "ACTION_NOW_PLAY";

    public static final String NEXT_SONG_ACTION = "ACTION_NEXT_SONG";
    public static final String PREVIOUS_SONG_ACTION = "ACTION_PREVIOUS_SONG";
    public static final String SHUFFLE_ACTION = "ACTION_SHUFFLE";
    public static final String REPEAT_ACTION = "ACTION_REPEAT";
    public static final String STOP_NOTIFICATION_ACTION = "ACTION_STOP_NOTIFICATION";
    public static final String REFRESH_MEDIA_PLAYER_ACTION = "ACTION_REFRESH_MEDIA_PLAYER";
    public static final String REFRESH_LIST_SHUFFLE_ACTION = "ACTION_REFRESH_LIST_SHUFFLE";
    public static final String UPDATE_TIME_TASK_ACTION = "ACTION_UPDATE_TIME_TASK";
    public static final String REFRESH_EQUALIZER_ACTION = "ACTION_REFRESH_EQUALIZER";
    public static final String UPDATE_CHANGE_ALBUM_ART_ACTION = "ACTION_UPDATE_CHANGE_ALBUM_ART";

    /**
     * Channel id used when showNotification creates the low-importance channel on Android O and
     * later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Music_Player_V3";

    /**
     * Single player shared by the whole process; preparePlayer and playSong release and replace it
     * on each load, so a reference held across a song change points to a released player.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set true in playSong before the song is prepared, so a failed load has to reset it;
     * togglePlayPause, onError and onCompletion also flip it.
     */
    public static boolean isPlaying = false;
    /**
     * A fixed id makes every startForeground call replace the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1994;
    private MediaButtonIntentReceiver mediaButtonReceiver;
    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    /**
     * Set when loading the current song failed or the player reported an error; while true,
     * togglePlayPause refuses to start and shows an error toast, and onCompletion does not restart
     * the song in repeat mode 1.
     */
    private boolean hasError;
    /**
     * Set false on a transient focus loss and true again on a gain; a permanent loss leaves it as
     * it was.
     */
    public static boolean hasAudioFocus = true;
    /**
     * Indices into the playing list still to be played in shuffle mode, taken from the front;
     * refreshShuffleQueue refills it without the current song.
     */
    private List<Integer> shuffleQueue = new ArrayList<>();
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AlarmPrefs.setAlarmEnabled(this, false);

        noisyReceiver = new NoisyAudioStreamReceiver();
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, intentFilter);
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        isPlaying = false;

        // preparePlayer always leaves a non-null player, so applyEqualizer, which returns early on
        // a null player, can bind the effects to that player's session.
        preparePlayer();

        // Each run releases the previous effects before creating new ones, so this second run
        // after preparePlayer's own call still leaves only one set attached.
        applyEqualizer();

        try {

            // The session callbacks route transport controls from media controllers to the same
            // toggle and skip methods the intents use; play, pause and stop only toggle when the
            // state differs, so a repeated command leaves the state unchanged.
            mediaSession = new MediaSessionCompat(this, "MediaNotification");
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    if (!isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public void onPause() {
                    if (isPlaying) {
                        togglePlayPause();
                    }

                }

                @Override
                public void onSkipToNext() {
                    playNextSong();
                }

                @Override
                public void onSkipToPrevious() {
                    playPreviousSong();
                }

                @Override
                public void onStop() {
                    if (isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Events without a key event, or with any key other than the headset hook,
                    // return false at once.
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (event == null)
                        return false;
                    int action = event.getAction();
                    Handler handler = new Handler();
                    int keycode = event.getKeyCode();
                    if (keycode != KeyEvent.KEYCODE_HEADSETHOOK)
                        return false;
                    if (action == KeyEvent.ACTION_DOWN) {
                        clickCount++;
                        pendingKeyPresses++;
                        // one press toggles play/pause, two or more within the delay skip to the next song
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (pendingKeyPresses == 1)
                                    togglePlayPause();
                                if (pendingKeyPresses >= 2)
                                    playNextSong();
                                clickCount = 0;
                                pendingKeyPresses = 0;
                            }
                        };
                        // Only the first press of a burst schedules the runnable; later presses
                        // within the 500 ms window only raise pendingKeyPresses, which the
                        // runnable reads when it fires and then resets together with clickCount.
                        // Example: presses at 0 ms and 200 ms leave the count at 2 when it fires
                        // at 500 ms, so playNextSong runs.
                        if (clickCount == 1)
                            handler.postDelayed(runnable, 500);
                    }
                    return false;
                }
            });
            // Asks the session to receive both media-button and transport-control events.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        } catch (Exception ex) {
            // Session setup failures are only logged; the service keeps running without a working
            // session.
            ex.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Before Lollipop, media buttons are also caught by a separately registered broadcast
        // receiver at the highest ordered-broadcast priority; the null check keeps it from being
        // registered twice.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver == null) {
                IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonReceiver = new MediaButtonIntentReceiver();
                mediaFilter.setPriority(1000);
                registerReceiver(mediaButtonReceiver, mediaFilter);
            }
        }
    }

    /**
     * Counts presses in the current headset-hook burst; the value 1 marks the first press, the one
     * that schedules the decision runnable.
     */
    int clickCount;
    /**
     * Read by the scheduled runnable to choose between toggle and skip; both counters return to 0
     * after it runs.
     */
    int pendingKeyPresses;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent ends the call at once; START_NOT_STICKY means the system does not recreate
        // the service after killing it, so every action has to be delivered explicitly by a later
        // intent.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case TOGGLE_PLAY_PAUSE_ACTION:
                    togglePlayPause();
                    break;
                case NOW_PLAY_ACTION:
                    playSong();
                    break;
                case NEXT_SONG_ACTION:
                    playNextSong();
                    break;
                case PREVIOUS_SONG_ACTION:
                    playPreviousSong();
                    break;
                case SHUFFLE_ACTION:
                    // Inverts the stored shuffle setting; the queue is rebuilt only when shuffle
                    // turns on, so turning it off leaves the old queue in place until the next
                    // refill.
                    boolean isShuffle = !PlaybackManager.isShuffleEnabled(this);

                    if (isShuffle) {
                        refreshShuffleQueue();
                    }

                    EqualizerPrefs.setShuffle(getApplicationContext(), isShuffle);

                    updateWidgets();

                    // Notify UI
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_SHUFFLE);
                    }
                    break;


                case REPEAT_ACTION:
                    // Cycles the repeat mode 0 to 2 to 1 and back to 0. Leaving 1 turns looping
                    // off on the live player at once; leaving 0 turns it off unless the list holds
                    // exactly one song; entering 1 only takes effect as looping when playSong next
                    // starts a song.
                    int repeat = PlaybackManager.getRepeatMode(this);

                    List<Song> listSongs = PlaybackManager.getPlayingList(this);

                    if (repeat == 0) {
                        if (mediaPlayer != null) {
                            if (listSongs.size() != 1) {
                                mediaPlayer.setLooping(false);
                            }
                        }
                        repeat = 2;
                    } else if (repeat == 1) {
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(false);
                        }
                        repeat = 0;
                    } else if (repeat == 2) {
                        repeat = 1;
                    }

                    // Written straight to the shared preferences file; widgets and the main
                    // screen's repeat control are then refreshed.
                    getSharedPreferences("SHARE_PREFERENCES", MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_REPEAT", repeat).apply();
                    updateWidgets();

                    // Notify UI
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_REPEAT);
                    }
                    break;
                case STOP_NOTIFICATION_ACTION:
                    // Pauses first so the player is stopped before stopForeground(true) removes
                    // the notification.
                    if (isPlaying) {
                        togglePlayPause();
                    }
                    stopForeground(true);
                    break;
                case REFRESH_MEDIA_PLAYER_ACTION:
                    // Reloads the stored current song into a fresh player without starting it.
                    preparePlayer();
                    break;
                case REFRESH_LIST_SHUFFLE_ACTION:
                    refreshShuffleQueue();
                    break;
                case UPDATE_TIME_TASK_ACTION:
                    if (mediaPlayer != null) {
                        // Seeks to the value held in the static seekPosition field; nothing in
                        // this class writes that field.
                        mediaPlayer.seekTo(seekPosition);
                    }
                    break;
                case REFRESH_EQUALIZER_ACTION:
                    // Rebuilds all three effects from the stored settings on the current player's
                    // session.
                    applyEqualizer();
                    break;
                case UPDATE_CHANGE_ALBUM_ART_ACTION:
                    Song songChangeAlbumArt = PlaybackManager.getCurrentSong(getApplicationContext());
                    // Widgets and the notification are refreshed only when a current song exists,
                    // since the notification is built from it.
                    if (songChangeAlbumArt != null) {
                        updateWidgets();
                        showNotification();
                    }
                    break;
            }
        }

        return START_NOT_STICKY;
    }

    // Focus
    private boolean resumeAfterFocus = false;

    private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!isPlaying && resumeAfterFocus) {
                        togglePlayPause();
                    }
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isPlaying) {
                        // togglePlayPause clears resumeAfterFocus, so the flag has to be set after
                        // the call; set before, the gain branch would never resume. Ducking losses
                        // are handled like other transient losses: playback pauses rather than
                        // playing at a lower volume.
                        togglePlayPause();
                        stopForeground(true);
                        resumeAfterFocus = true;
                    }
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss pauses through togglePlayPause, which clears
                    // resumeAfterFocus, so a later gain does not resume the playback paused here.
                    if (isPlaying) {
                        togglePlayPause();
                    }
                    break;
            }
        }
    };

    private void requestAudioFocus() {
        // Both branches request full focus for music with the shared focusListener; Android O and
        // later use an AudioFocusRequest that accepts a delayed gain, older versions the
        // stream-based call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();

            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Creates a new noisy-audio receiver, stores it in noisyReceiver and registers it.
     */
    private void registerNoisyReceiver() {
        noisyReceiver = new NoisyAudioStreamReceiver();
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, intentFilter);
    }

    /**
     * Unregisters whatever noisyReceiver holds; unregistering a receiver that is not registered
     * throws IllegalArgumentException, which is only logged here.
     */
    private void unregisterNoisyReceiver() {
        try {
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the shared player with a new one holding the current song, prepared synchronously
     * but not started. With no current song the new player stays idle, yet widgets and effects are
     * still refreshed. An IOException from setDataSource or prepare sets hasError, which blocks
     * togglePlayPause from starting; a successful load clears hasError and restores canPlay.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        try {
            Song currentSong = PlaybackManager.getCurrentSong(this);
            if (currentSong != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentSong.path);
                mediaPlayer.prepare();

                hasError = false;
                canPlay = true;
            }
            updateWidgets();
            applyEqualizer();
        } catch (IOException ex) {
            ex.printStackTrace();
            hasError = true;
        }

        // Listeners are attached after the try so they are set even when loading failed.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    //equalizer
    public static Equalizer equalizer;
    /**
     * Effects are static and each is bound to one audio session; applyEqualizer releases and
     * recreates them for every new player, and onDestroy releases them.
     */
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;

    /**
     * Attaches a fresh equalizer, bass boost and reverb to the current player's audio session and
     * loads them from stored settings. Any exception, such as an effect the device cannot create
     * or a band string that does not parse, is logged and turns the stored equalizer-enabled flag
     * off.
     */
    private void applyEqualizer() {
        if (mediaPlayer == null) {
            return;
        }

        // The previous equalizer, reverb and bass boost are released before new ones are created
        // for the current session.
        if (equalizer != null) {
            equalizer.release();
        }

        if (presetReverb != null) {
            presetReverb.release();
        }

        if (bassBoost != null) {
            bassBoost.release();
        }

        try {
            // Priority 0 and the player's session id bind each effect to this player only, which
            // is why every replacement player needs new effects.
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            BassBoost.Settings bass = bassBoost.getProperties();
            // A settings object is rebuilt from the string form of the current properties and
            // given a fixed strength; the stored strength set further down overrides it.
            BassBoost.Settings bassSettings = new BassBoost.Settings(bass.toString());
            bassSettings.strength = 52;
            bassBoost.setProperties(bassSettings);
            presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            presetReverb.setPreset(PresetReverb.PRESET_NONE);

            // Scales the stored bass value into the BassBoost strength range of 0 to 1000: a
            // stored 19 gives 19 × 52.63158 ≈ 1000, and a stored 10 gives 526 after the cast
            // truncates.
            short bassBoostSetting = (short) (EqualizerPrefs.getBassStrength(getApplicationContext()) * 52.63158f);
            // Integer arithmetic maps the stored reverb value onto the PresetReverb preset numbers
            // 0 to 6: a stored 19 gives 114 / 19 = 6, and a stored 10 gives 60 / 19 = 3.
            short reverbPresetSetting = (short) (EqualizerPrefs.getReverbPreset(getApplicationContext()) * 6 / 19);

            bassBoost.setStrength(bassBoostSetting);
            presetReverb.setPreset(reverbPresetSetting);

            int presetIndex = EqualizerPrefs.getPresetIndex(getApplicationContext());
            // Indices below 8 select one of the equalizer engine's built-in presets; 8 and above
            // mean custom levels, read as five stored strings and applied to bands 0 to 4.
            if (presetIndex >= 8) {
                short band1 = Short.parseShort(EqualizerPrefs.getBand1(getApplicationContext()));
                short band2 = Short.parseShort(EqualizerPrefs.getBand2(getApplicationContext()));
                short band3 = Short.parseShort(EqualizerPrefs.getBand3(getApplicationContext()));
                short band4 = Short.parseShort(EqualizerPrefs.getBand4(getApplicationContext()));
                short band5 = Short.parseShort(EqualizerPrefs.getBand5(getApplicationContext()));

                equalizer.setBandLevel((short) 0, band1);
                equalizer.setBandLevel((short) 1, band2);
                equalizer.setBandLevel((short) 2, band3);
                equalizer.setBandLevel((short) 3, band4);
                equalizer.setBandLevel((short) 4, band5);
            } else {
                equalizer.usePreset((short) presetIndex);
            }

            // The effects are always created and configured; the stored flag only decides whether
            // they are switched on.
            if (AlarmPrefs.isEqualizerEnabled(this)) {
                bassBoost.setEnabled(true);
                presetReverb.setEnabled(true);
                equalizer.setEnabled(true);
            } else {
                bassBoost.setEnabled(false);
                presetReverb.setEnabled(false);
                equalizer.setEnabled(false);
            }

            Logger.log("ahahahhahahha== " + equalizer.getCenterFreq((short) 0));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("fapfofhfohf==" + e.getMessage());
            // After a failure, later runs still create the effects but leave them disabled until
            // the flag is set again elsewhere.
            AlarmPrefs.setEqualizerEnabled(getApplicationContext(), false);
        }
    }

    /**
     * Starts the stored current song from the beginning on a brand-new player, reattaching the
     * effects to its session; nothing happens when there is no current song. Focus is requested
     * and isPlaying set before loading, and prepare runs synchronously, so a slow file blocks
     * here. On IOException the flags are reset, the notification removed and a toast shown; the
     * main screen and widgets are refreshed in both outcomes.
     */
    private void playSong() {
        Song currentSong = PlaybackManager.getCurrentSong(getApplicationContext());
        if (currentSong == null) {
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            applyEqualizer();
        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            applyEqualizer();
        }
        mediaPlayer.setOnErrorListener(this);
        try {
            // Clearing both flags first means an error on the previous player no longer blocks
            // onCompletion or togglePlayPause.
            canPlay = true;
            hasError = false;
            requestAudioFocus();
            isPlaying = true;

            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentSong.path);

            int repeat = PlaybackManager.getRepeatMode(this);
            // Only repeat mode 1 loops the track inside MediaPlayer; modes 0 and 2 rely on
            // onCompletion to move on.
            if (repeat == 1) {
                mediaPlayer.setLooping(true);
            } else {
                mediaPlayer.setLooping(false);
            }

            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);

            showNotification();
        } catch (IOException ex) {
            ex.printStackTrace();
            hasError = true;
            isPlaying = false;
            stopForeground(true);
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_play_this_song), Toast.LENGTH_SHORT).show();
        }

        // send msg to update UI
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
        }
        updateWidgets();
    }

    /**
     * Cleared by onError and restored whenever a song loads; while false, onCompletion returns
     * without doing anything.
     */
    private boolean canPlay = true;

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        canPlay = false;
        Logger.log("aifhgahfoiafgiaffogfafvf");
        if (!hasError) {
            hasError = true;
            isPlaying = false;
            stopForeground(true);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_SHOW_PAUSE);
            }
        }
        return false;
    }

    /**
     * Target position in milliseconds applied by UPDATE_TIME_TASK_ACTION through
     * MediaPlayer.seekTo.
     */
    public static int seekPosition;

    /**
     * Pausing keeps the notification but lets it be dismissed through stopForeground(false), and
     * clears resumeAfterFocus so a focus gain does not restart a pause. Starting needs a player
     * and no load error; it requests focus first and resumes from the paused position. While
     * playing with a null player nothing happens; while paused with a null player or an error, a
     * toast is shown.
     */
    final void togglePlayPause() {
        if (isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = false;
                resumeAfterFocus = false;
                showNotification();
                updateWidgets();
                stopForeground(false);
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_SHOW_PAUSE);
                }
            }
        } else {
            if (mediaPlayer != null && !hasError) {
                requestAudioFocus();
                mediaPlayer.start();
                isPlaying = true;
                showNotification();
                updateWidgets();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_SHOW_PLAY);
                }
            } else {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the next index and plays it; a null or empty list does nothing. Without shuffle it
     * advances with wraparound: in a five-song list, index 4 goes to 0. With shuffle it takes the
     * front of the queue, refilling it once when empty; if the refill is still empty, as with a
     * one-song list, the index stays current and the same song restarts.
     */
    final void playNextSong() {
        List<Song> listSongs = PlaybackManager.getPlayingList(this);
        if (listSongs != null && listSongs.size() > 0) {
            int currentIndex = PlaybackManager.getPlayingPosition(this);

            int nextSongIndex = currentIndex;

            boolean isShuffle = PlaybackManager.isShuffleEnabled(this);
            if (!isShuffle) {
                if (currentIndex < listSongs.size() - 1) {
                    nextSongIndex = currentIndex + 1;
                } else {
                    nextSongIndex = 0;
                }
            } else {
                // Shuffle
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    nextSongIndex = shuffleQueue.remove(0);
                } else {
                    // Regenerate
                    refreshShuffleQueue();
                    if (shuffleQueue != null && shuffleQueue.size() > 0) {
                        nextSongIndex = shuffleQueue.remove(0);
                    }
                }
            }

            // Update song index
            selectSong(listSongs, nextSongIndex);

            // Play song
            playSong();
        }
    }

    /**
     * Steps back with wraparound when shuffle is off, so index 0 in a five-song list goes to 4.
     * With shuffle it takes the front of the same queue as playNextSong, so in shuffle mode both
     * directions play the next queued index.
     */
    final void playPreviousSong() {
        List<Song> listSongs = PlaybackManager.getPlayingList(this);
        if (listSongs != null && listSongs.size() > 0) {
            int currentIndex = PlaybackManager.getPlayingPosition(this);

            int nextSongIndex = currentIndex;

            boolean isShuffle = PlaybackManager.isShuffleEnabled(this);
            if (!isShuffle) {
                if (currentIndex > 0) {
                    nextSongIndex = currentIndex - 1;
                } else {
                    nextSongIndex = listSongs.size() - 1;
                }
            } else {
                // Shuffle
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    nextSongIndex = shuffleQueue.remove(0);
                } else {
                    // Regenerate
                    refreshShuffleQueue();
                    if (shuffleQueue != null && shuffleQueue.size() > 0) {
                        nextSongIndex = shuffleQueue.remove(0);
                    }
                }
            }

            // Update song index
            selectSong(listSongs, nextSongIndex);

            // Play song
            playSong();
        }
    }

    /**
     * Cycles the stored repeat mode with the same steps as REPEAT_ACTION in onStartCommand, then
     * refreshes widgets and notifies the main screen.
     */
    private void changeRepeatMode() {
        int repeat = PlaybackManager.getRepeatMode(this);

        List<Song> listSongs = PlaybackManager.getPlayingList(this);

        if (repeat == 0) {
            if (mediaPlayer != null) {
                if (listSongs.size() != 1) {
                    mediaPlayer.setLooping(false);
                }
            }
            repeat = 2;
        } else if (repeat == 1) {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
            }
            repeat = 0;
        } else if (repeat == 2) {
            repeat = 1;
        }

        getSharedPreferences("SHARE_PREFERENCES", MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_REPEAT", repeat).apply();
        updateWidgets();

        // Notify UI
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_REPEAT);
        }
    }

    /**
     * Follows the same steps as SHUFFLE_ACTION in onStartCommand: flips the stored flag and
     * refills the queue only when shuffle turns on.
     */
    private void toggleShuffle() {
        boolean isShuffle = !PlaybackManager.isShuffleEnabled(this);

        if (isShuffle) {
            refreshShuffleQueue();
        }

        EqualizerPrefs.setShuffle(getApplicationContext(), isShuffle);

        updateWidgets();

        // Notify UI
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_SHUFFLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {

        boolean isShuffle = PlaybackManager.isShuffleEnabled(this);
        int repeat = PlaybackManager.getRepeatMode(this);
        int songIndex = PlaybackManager.getPlayingPosition(this);

        List<Song> listSongs = PlaybackManager.getPlayingList(this);
        // The error checks come first, so the completion callback that follows a MediaPlayer error
        // returns without advancing the list.
        if (listSongs.size() == 1 && hasError) {
            return;
        }

        if (!canPlay) {
            return;
        }

        // With shuffle, mode 1 restarts the same song; mode 2 refills the queue whenever it runs
        // dry so playback keeps going, and a one-song list just restarts because its queue never
        // holds an index.
        if (isShuffle) {
            if (repeat == 1) {
                if (!hasError) {
                    playSong();
                }
                return;
            }

            if (repeat == 2) {
                if (shuffleQueue.size() == 0) {
                    refreshShuffleQueue();
                }

                if (listSongs.size() == 1) {
                    playSong();
                } else {
                    selectSong(listSongs, shuffleQueue.remove(0));
                    playSong();
                }
                return;
            }

            // Mode 0 with shuffle plays queued songs until the queue empties, then rewinds the
            // current song, marks playback stopped and refills the queue so the next round starts
            // with a full order.
            if (shuffleQueue != null && shuffleQueue.size() > 0) {
                selectSong(listSongs, shuffleQueue.remove(0));
                playSong();
                return;
            }

            mediaPlayer.seekTo(0);
            isPlaying = false;

            refreshShuffleQueue();

            showNotification();

            updateWidgets();
            stopForeground(false);
            // send message to update UI
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RESET_PLAYER_UI);
            }

            return;
        }


        // Without shuffle, mode 0 advances until the last index and then stops rewound to the
        // start of that song, leaving a dismissible notification.
        if (repeat == 0) {
            if (songIndex < listSongs.size() - 1) {
                selectSong(listSongs, songIndex + 1);
                playSong();
                return;
            }
            mediaPlayer.seekTo(0);
            isPlaying = false;
            showNotification();
            updateWidgets();
            stopForeground(false);
            // send message to update UI
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RESET_PLAYER_UI);
            }
            return;
        }

        // Mode 2 wraps from the last index back to 0: in a three-song list, index 2 completes and
        // index 0 plays next.
        if (repeat == 2) {
            if (songIndex < listSongs.size() - 1) {
                selectSong(listSongs, songIndex + 1);
            } else {
                selectSong(listSongs, 0);
            }
            playSong();
            return;
        }

        // The remaining mode, 1, restarts the same song through playSong unless it failed to load.
        if (!hasError) {
            playSong();
        }
    }

    /**
     * Stores both the song and its index as the current selection; an index at or past the list
     * end leaves the selection unchanged.
     */
    private void selectSong(List<Song> listSongs, int nextSongIndex) {
        if (nextSongIndex >= listSongs.size()) {
            return;
        }

        PlaybackManager.setCurrentSong(this, listSongs.get(nextSongIndex));
        EqualizerPrefs.setPlayingPosition(this, nextSongIndex);
    }

    /**
     * Rebuilds the queue as every list index except the current one, in random order. Example:
     * with four songs and current position 1, the queue becomes some order of 0, 2 and 3; entries
     * sharing the current song's path are also left out. A null or empty list leaves the old queue
     * untouched, and a missing current song leaves it cleared and empty.
     */
    private void refreshShuffleQueue() {
        if (shuffleQueue == null) {
            shuffleQueue = new ArrayList<>();
        }

        List<Song> listSongs = PlaybackManager.getPlayingList(getApplicationContext());
        if (listSongs != null && listSongs.size() > 0) {
            shuffleQueue.clear();

            Song currentSong = PlaybackManager.getCurrentSong(getApplicationContext());
            if (currentSong == null) {
                return;
            }

            for (int i = 0; i < listSongs.size(); i++) {
                if (listSongs.get(i).path.equals(currentSong.path) || i == PlaybackManager.getPlayingPosition(getApplicationContext())) {
                    continue;
                }
                shuffleQueue.add(i);
            }

            // Shuffle
            Collections.shuffle(shuffleQueue);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the setup in reverse: abandons audio focus, unregisters receivers, releases the
        // session, then stops and releases the player and its effects; receiver unregistration
        // failures are only logged.
        if (audioManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();

                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver != null) {
                unregisterReceiver(mediaButtonReceiver);
            }
        }

        mediaSession.release();

        try {
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }
            unregisterReceiver(headsetReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (equalizer != null) {
            equalizer.release();
        }

        if (presetReverb != null) {
            presetReverb.release();
        }

        if (bassBoost != null) {
            bassBoost.release();
        }

        Logger.log("afhiahaiffgf====282882");
        super.onDestroy();
    }

    /**
     * Pushes freshly built RemoteViews to every instance of both widget providers through
     * updateAppWidget; the views come from each widget's buildViews, so they reflect the state
     * stored at the moment of the call. Runtime failures are logged and ignored, so a widget
     * problem does not interrupt playback.
     */
    private void updateWidgets() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName widgetSmall = new ComponentName(this, StandardWidget.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetSmall);
            Intent widgetSmallUpdate = new Intent(this, StandardWidget.class);
            widgetSmallUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetSmallUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            appWidgetManager.updateAppWidget(widgetSmall, StandardWidget.buildViews(this));

            ComponentName widgetLarge = new ComponentName(this, BigWidget.class);
            int[] widgetIdsLarge = appWidgetManager.getAppWidgetIds(widgetLarge);
            Intent widgetLargeUpdate = new Intent(this, StandardWidget.class);
            widgetLargeUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetLargeUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdsLarge);
            appWidgetManager.updateAppWidget(widgetLarge, BigWidget.buildViews(this));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void showNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_LOW;
            final NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "MusicPlayer", importance);
            mChannel.enableVibration(false);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        try {
            Song currentSong = PlaybackManager.getCurrentSong(getApplicationContext());
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession, isPlaying, currentSong));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same media session as onCreate, with the same transport mapping and headset-hook
     * press counting, and stores it in mediaSession; failures are only logged.
     */
    private void createMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "MediaNotification");
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    if (!isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public void onPause() {
                    if (isPlaying) {
                        togglePlayPause();
                    }

                }

                @Override
                public void onSkipToNext() {
                    playNextSong();
                }

                @Override
                public void onSkipToPrevious() {
                    playPreviousSong();
                }

                @Override
                public void onStop() {
                    if (isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (event == null)
                        return false;
                    int action = event.getAction();
                    Handler handler = new Handler();
                    int keycode = event.getKeyCode();
                    if (keycode != KeyEvent.KEYCODE_HEADSETHOOK)
                        return false;
                    if (action == KeyEvent.ACTION_DOWN) {
                        clickCount++;
                        pendingKeyPresses++;
                        // one press toggles play/pause, two or more within the delay skip to the next song
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (pendingKeyPresses == 1)
                                    togglePlayPause();
                                if (pendingKeyPresses >= 2)
                                    playNextSong();
                                clickCount = 0;
                                pendingKeyPresses = 0;
                            }
                        };
                        if (clickCount == 1)
                            handler.postDelayed(runnable, 500);
                    }
                    return false;
                }
            });
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
