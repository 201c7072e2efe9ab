/*
 * Drives the full-screen now-playing view: it shows the current song's title, artist, artwork and
 * blurred backdrop, its position and its repeat, shuffle, favourite and sleep-alarm state, all
 * read from PlaybackManager, SongService's static fields, AlarmPrefs and PlaylistDatabase.
 * Playback commands go out either through PlaybackManager calls or as action intents started on
 * SongService, and the fragment redraws only when its public refresh and update methods are called
 * or its own handlers run. A Handler re-posts progressRunnable every 100 ms to move the clock and
 * seek bar, and the seek listener pauses and resumes that loop around a user drag. Bottom sheets
 * and dialogs branch off for the queue, the more menu, lyrics, sharing, playlists and the sleep
 * timer.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Album;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.callback.ItemTouchCallback;
import com.music.player.s20.listener.OnStartDragListener;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.lyrics.LyricsFetcher;
import com.music.player.s20.lyrics.LyricsReader;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.receiver.AlarmReceiver;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.PlayingListAdapter;
import com.music.player.s20.ui.adapter.PlaylistPickerAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.FileUriProvider;
import com.music.player.s20.util.InputFilters;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.Logger;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.util.ProgressUtil;
import com.s20.music.NativeAd;
import com.samsung.galaxy.s20.music.player.R;
import com.samsung.galaxy.s20.music.player.mainfactory.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, OnStartDragListener {

    /**
     * Self-rescheduling tick built in initViews; each run redraws the clock and bar, then posts
     * itself again 100 ms later on handler.
     */
    public Runnable progressRunnable;
    /**
     * Set to null in onDestroyView, so every later post is guarded by a null check to keep ticks
     * from running against a destroyed view.
     */
    public Handler handler = new Handler();
    public TextView timeStart;
    public SeekBar seekBar;
    public ImageView playPauseButton;
    TextView timeEnd;
    View adsLayout;
    /**
     * Sleep-timer minutes last chosen in the alarm dialog, kept between 1 and the slider's 150 by
     * onProgressChanged and saved to AlarmPrefs when the drag ends.
     */
    int alarmMinutes = 0;
    private NativeAd nativeAd;
    private TextView titleText;
    private TextView artistText;
    private ImageView blurImage;
    private ImageView songImage;
    private ImageView hideButton;
    private ImageView equalizerButton;
    private ImageView alarmButton;
    private ImageView moreButton;
    private ImageView favoriteButton;
    private ImageView listButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Created with the songs list itself, so refreshQueue can refill that list in place and call
     * notifyDataSetChanged without building a new adapter.
     */
    private PlayingListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Queue list inside the most recent playing-list sheet; null until showPlayingList has run
     * once.
     */
    private RecyclerView recyclerView;

    /**
     * Backing list shared with the queue adapter; it is cleared and refilled rather than replaced
     * so the adapter keeps seeing the same instance.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Last lyrics text shown, from the file or from LyricsLoader; it is overwritten on each
     * lookup.
     */
    String lyrics;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_now_playing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Passes the root view and two ad-slot names to MainHandler.showNative before the views
        // are looked up and wired.
        MainHandler.showNative(view, "S20Music2_Native_Playing", "admobNative");
        initViews(view);
        bindListeners();
    }

    /**
     * Finds every control, builds the progress tick, paints the current song and icon state, then
     * sets up the native ad; it must run before bindListeners, which uses the views found here.
     */
    private void initViews(View view)
    {
        blurImage = (ImageView) view.findViewById(R.id.album_art_blurred);
        songImage = (ImageView) view.findViewById(R.id.imgSongNowPlaying);
        hideButton = (ImageView) view.findViewById(R.id.imgHideNowPlaying);
        equalizerButton = (ImageView) view.findViewById(R.id.imgEqualizerNowPlaying);
        alarmButton = (ImageView) view.findViewById(R.id.imgAlarmNowPlaying);
        moreButton = (ImageView) view.findViewById(R.id.imgMoreNowPlaying);
        favoriteButton = (ImageView) view.findViewById(R.id.imgFavoriteNowPlaying);
        listButton = (ImageView) view.findViewById(R.id.imgListPlaying);
        repeatButton = (ImageView) view.findViewById(R.id.imgRepeat);
        shuffleButton = (ImageView) view.findViewById(R.id.imgShuffle);
        previousButton = (ImageView) view.findViewById(R.id.imgPrevious);
        playPauseButton = (ImageView) view.findViewById(R.id.imgPlayPause);
        nextButton = (ImageView) view.findViewById(R.id.imgNext);
        titleText = (TextView) view.findViewById(R.id.tvTitleNowPlaying);
        artistText = (TextView) view.findViewById(R.id.tvArtistNowPlaying);
        timeStart = (TextView) view.findViewById(R.id.tvTimeStart);
        timeEnd = (TextView) view.findViewById(R.id.tvTimeEnd);
        seekBar = (SeekBar) view.findViewById(R.id.seekBarNowPlaying);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Song music = PlaybackManager.getCurrentSong(activity);
                    // A missing song gives a duration of 0, which the branch below shows as "0:00"
                    // instead of a formatted position.
                    final long TIME_FINAL = music != null ? music.duration : 0;
                    long current_time_point = SongService.mediaPlayer != null ? SongService.mediaPlayer.getCurrentPosition() : 0;
                    // Clamps the player position to the song length, so a position reported past
                    // the end (say 201,500 ms on a 201,000 ms track) still shows 201,000.
                    if (current_time_point > TIME_FINAL) {
                        current_time_point = TIME_FINAL;
                    }
                    timeEnd.setText(ProgressUtil.formatTime(TIME_FINAL));
                    if (TIME_FINAL == 0) {
                        timeStart.setText("0:00");
                    } else {
                        timeStart.setText(ProgressUtil.formatTime(current_time_point));
                    }
                    // ProgressUtil.getProgressPercent turns position and duration into the bar
                    // value, which onStopTrackingTouch later reads back as a percentage of the
                    // song.
                    int p = ProgressUtil.getProgressPercent(current_time_point, TIME_FINAL);
                    // setProgress fires the bar listener, whose onProgressChanged removes pending
                    // ticks; the repost comes after it so this tick survives that removal.
                    seekBar.setProgress(p);
                    // Keeps the loop going; each call of refreshNowPlaying or showPlayButton posts
                    // one more tick onto the same handler.
                    handler.postDelayed(this, 100);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        };

        refreshNowPlaying();
        updateRepeatIcon();
        updateShuffleIcon();
        updateAlarmIcon();

        // The ad container stays in its layout state until the listener below turns it visible on
        // load or hides it on close.
        adsLayout = view.findViewById(R.id.layoutAds);
        NativeAd.NativeAdBuilder builder = new NativeAd.NativeAdBuilder(activity);
        builder.container = (FrameLayout) view.findViewById(R.id.admobNative);
        builder.layoutId = R.layout.lib_core_admob_native;
        builder.adUnitId = getString(R.string.native_admob_id);
        // Copies the builder's container, unit id and layout into the NativeAd constructor
        // directly.
        nativeAd = new NativeAd(builder.context, builder.container, builder.adUnitId, builder.layoutId, (byte) 0);
        nativeAd.load();
        // The listener is set after load() is called, so it sees only load and close events
        // delivered after this assignment.
        nativeAd.listener = new NativeAd.NativeAdListener() {
            @Override
            public void onLoaded() {
                adsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClosed() {
                adsLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Routes all eleven buttons to onClick, and gives the seek bar its own listener that pauses
     * and resumes the progress tick.
     */
    private void bindListeners() {
        hideButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Any progress change removes the pending tick, so during a user drag the tick
                // stops moving the thumb under the finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Removes the tick again in case one was posted between the last progress
                    // change and release.
                    handler.removeCallbacks(progressRunnable);
                    Song music = PlaybackManager.getCurrentSong(activity);
                    long TIME_FINAL = music != null ? music.duration : 0;
                    int progress = seekBar.getProgress();
                    // The song length is converted to whole seconds, so seeking works at
                    // one-second resolution.
                    int currentPosition = ((int) TIME_FINAL / 1000);
                    // Worked example: a 245,900 ms song gives 245 s; releasing at 40 gives 245 ×
                    // 0.40 = 98 s, stored below as 98,000 ms.
                    int currentSecond = (int) (currentPosition * ((double) progress / 100));
                    SongService.seekPosition = currentSecond * 1000;
                    // The service reads the target from the static SongService.seekPosition when
                    // it handles ACTION_UPDATE_TIME_TASK, so the field must be set before this
                    // intent goes out.
                    activity.startService(new Intent(activity, SongService.class)
                            .setAction("ACTION_UPDATE_TIME_TASK"));
                    // Restarts the 100 ms tick that the drag stopped.
                    handler.postDelayed(progressRunnable, 100);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the tick and drops the handler so no further posts can reach views that are being
        // torn down.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the bitmaps held by both image views when the fragment goes away.
        songImage.setImageBitmap(null);
        blurImage.setImageBitmap(null);
        super.onDestroy();
    }

    /**
     * Dispatches on view id; repeat and shuffle only send intents to SongService and do not redraw
     * their icons here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAlarmNowPlaying:
                showAlarmDialog();
                break;
            case R.id.imgEqualizerNowPlaying:
                // Opening the equalizer needs all three audio effects from SongService; if any is
                // missing the user sees an error and the service is asked to rebuild them.
                if (SongService.equalizer == null || SongService.bassBoost == null || SongService.presetReverb == null) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    activity.startService(new Intent(activity, SongService.class)
                            .setAction("ACTION_REFRESH_EQUALIZER"));
                } else {
                    try {
                        // Queries the first band's centre frequency as a probe; if the effect
                        // throws, an error is shown and the equalizer screen is not opened.
                        Logger.log("afafaffaf== " + SongService.equalizer.getCenterFreq((short) 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((MainActivity) activity).openFragmentSlideLeft(new EqualizerFragment());
                }
                break;
            case R.id.imgFavoriteNowPlaying:
                toggleFavorite();
                break;
            case R.id.imgHideNowPlaying:
                activity.onBackPressed();
                break;
            case R.id.imgListPlaying:
                showPlayingList();
                break;
            case R.id.imgMoreNowPlaying:
                showMoreDialog();
                break;
            case R.id.imgNext:
                PlaybackManager.playNext(activity);
                break;
            case R.id.imgPlayPause:
                PlaybackManager.togglePlayPause(activity);
                break;
            case R.id.imgPrevious:
                PlaybackManager.playPrevious(activity);
                break;
            case R.id.imgRepeat: {
                Intent intent = new Intent(activity, SongService.class);
                intent.setAction("ACTION_REPEAT");
                activity.startService(intent);
                break;
            }
            case R.id.imgShuffle: {
                Intent intent = new Intent(activity, SongService.class);
                intent.setAction("ACTION_SHUFFLE");
                activity.startService(intent);
                break;
            }
        }
    }

    /**
     * Toggles the current song in TABLE_FAVORITE, deleting rows by file path or inserting with the
     * current time, then asks MainActivity to reload favourites.
     */
    private void toggleFavorite() {
        Song song = PlaybackManager.getCurrentSong(activity);
        // The database is opened before the null checks and closed at the end on every path, so
        // the open and close always pair up.
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.open();
        if (activity != null && song != null) {
            if (database.isFavorite(song)) {
                // Deletion matches on SONG_PATH, so every favourite row with this song's path is
                // removed.
                database.database.delete("TABLE_FAVORITE",
                        "SONG_PATH=?",
                        new String[]{song.path});
            } else {
                // Stamps the song with the insert time before storing it in the favourites table.
                song.timeAdded = System.currentTimeMillis();
                database.insertSong(activity, "TABLE_FAVORITE", song);
            }
            // MainActivity.handler is static and may be null, so the reload request is sent only
            // when it exists.
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_FAVORITES);
            }
        }
        database.close();
    }

    /**
     * Builds the sleep-timer dialog from AlarmPrefs; the switch arms or cancels an exact alarm
     * that broadcasts to AlarmReceiver, and releasing the slider reschedules it.
     */
    @SuppressLint("SetTextI18n")
    private void showAlarmDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm);
        final TextView timeAlarm = dialog.findViewById(R.id.tvTimeAlarm);
        final TextView minutes = dialog.findViewById(R.id.tvMinutesTimer);
        final SwitchCompat alarmEnable = dialog.findViewById(R.id.swAlarm);
        final SeekBar timerSeekBar = dialog.findViewById(R.id.seekBarTimer);
        timeAlarm.setTextColor(Color.WHITE);
        final boolean isAlarmEnabled = AlarmPrefs.isAlarmEnabled(activity);
        // Remaining time until the stored alarm, in milliseconds; zero or negative means it has
        // already passed.
        long alarmTime = AlarmPrefs.getAlarmTime(activity)
                - System.currentTimeMillis();
        // When enabled, a future alarm shows its formatted remaining time, a past one shows "0 '",
        // and a disabled alarm shows nothing.
        if (alarmTime > 0) {
            if (isAlarmEnabled) timeAlarm.setText(ProgressUtil.formatTime(alarmTime) + " '");
            else timeAlarm.setText("");
        }
        else if (isAlarmEnabled) timeAlarm.setText("0 '");
        else timeAlarm.setText("");
        // Caps the slider at 150 minutes; onProgressChanged raises 0 to 1, so the usable range is
        // 1 to 150.
        timerSeekBar.setMax(150);
        final int savedMinutes = AlarmPrefs.getAlarmMinutes(activity);
        // Seeds the field from storage so releasing the slider without moving it reschedules with
        // the saved value.
        alarmMinutes = savedMinutes;
        timerSeekBar.setProgress(savedMinutes);
        minutes.setText(savedMinutes + " " + getString(R.string.minutes));
        // A disabled alarm locks the slider, so the slider can only reschedule while the switch is
        // on.
        timerSeekBar.setEnabled(isAlarmEnabled);
        alarmEnable.setChecked(isAlarmEnabled);
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // The switch and the slider build this one PendingIntent with the same request code and
        // intent, so cancel removes exactly the alarm that setExactAlarm placed.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1021,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Saves the switch state first, then schedules from the stored minutes rather than from
        // the slider's unsaved value.
        alarmEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AlarmPrefs.setAlarmEnabled(activity, isChecked);
            timerSeekBar.setEnabled(isChecked);
            int minutes1 = AlarmPrefs.getAlarmMinutes(activity);
            // Worked example: 30 stored minutes gives now + 60 × 1000 × 30 = now + 1,800,000 ms.
            long alarmTime1 = System.currentTimeMillis() + 60 * 1000 * minutes1;
            if (isChecked) {
                if (alarmManager != null) {
                    AlarmPrefs.setExactAlarm(alarmManager, alarmTime1, pendingIntent);
                    AlarmPrefs.setAlarmTime(activity, alarmTime1);
                }
                // Shows the whole minutes just set, not a countdown; the countdown form appears
                // only when the dialog is opened again.
                timeAlarm.setText(minutes1 + "'");
            } else {
                timeAlarm.setText("");
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
            updateAlarmIcon();
        });
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Forces at least one minute, so dragging to 0 still yields a one-minute timer.
                if (i <= 0) {
                    alarmMinutes = 1;
                } else {
                    alarmMinutes = i;
                }
                minutes.setText(alarmMinutes + " " +
                        getString(R.string.minutes));
                timeAlarm.setText(alarmMinutes + " '");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reschedules from the moment of release using the last value seen in
                // onProgressChanged (the saved minutes if none was), then saves the minutes for the
                // next opening.
                if (alarmManager != null) {
                    long alarmTime = System.currentTimeMillis() + 60 * 1000 * alarmMinutes;
                    AlarmPrefs.setExactAlarm(alarmManager, alarmTime, pendingIntent);
                    AlarmPrefs.setAlarmTime(activity, alarmTime);
                }
                AlarmPrefs.setAlarmMinutes(activity, alarmMinutes);
            }
        });

        // The window may be null before the dialog is shown, so the enter and exit animation is
        // set only when it exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Tints the alarm button accent when AlarmPrefs reports it enabled, grey otherwise; the switch
     * listener calls it so the icon follows the dialog.
     */
    public final void updateAlarmIcon() {
        if (AlarmPrefs.isAlarmEnabled(activity)) {
            alarmButton.setColorFilter(ContextCompat.getColor(activity,
                    R.color.colorAccentActive), PorterDuff.Mode.SRC_IN);
        } else {
            alarmButton.setColorFilter(ContextCompat.getColor(activity,
                    R.color.colorInactive), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows a bottom sheet for the current song; each action dismisses the sheet before opening
     * its own screen or dialog, and no song means only an error toast.
     */
    private void showMoreDialog() {
        final Song song = PlaybackManager.getCurrentSong(activity);
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Inflated with a null parent because the bottom sheet provides the container.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_more_now_playing, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        ImageView albumArt = dialog.findViewById(R.id.imgSongDialogNowPlaying);
        TextView title = dialog.findViewById(R.id.tvTitleDialogNowPlaying);
        TextView artist = dialog.findViewById(R.id.tvArtistDialogNowPlaying);
        ImageView hideDialog = dialog.findViewById(R.id.imgHideDialogMoreNowPlaying);
        View addPlaylist = dialog.findViewById(R.id.layoutAddPlaylistNowPlaying);
        View showLyric = dialog.findViewById(R.id.layoutShowLyricNowPlaying);
        View share = dialog.findViewById(R.id.layoutShareNowPlaying);
        View viewAlbum = dialog.findViewById(R.id.layoutViewAlbumNowPlaying);
        View viewArtist = dialog.findViewById(R.id.layoutViewArtistNowPlaying);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // An albumId of 0 means art is read from the file itself; any other id loads the album art
        // URI.
        if (song.albumId == 0) {
            assert albumArt != null;
            Glide.with(activity).load(MediaLibrary.getEmbeddedArt(song.path))
                    .apply(options).into(albumArt);
        } else {
            assert albumArt != null;
            Glide.with(activity).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(albumArt);
        }
        assert title != null;
        title.setText(song.title);
        assert artist != null;
        artist.setText(song.artist);
        assert hideDialog != null;
        hideDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        assert addPlaylist != null;
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPlaylistDialog();
            }
        });
        assert showLyric != null;
        showLyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLyricsDialog();
            }
        });
        assert share != null;
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareSong();
            }
        });
        assert viewAlbum != null;
        viewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAlbum(song);
            }
        });
        assert viewArtist != null;
        viewArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openArtist(song);
            }
        });
        dialog.show();
    }

    /**
     * Opens a bottom sheet listing the play queue with drag reordering; it replaces the
     * recyclerView and adapter fields so refreshQueue updates this latest sheet.
     */
    private void showPlayingList() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_playing, null);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        recyclerView = dialog.findViewById(R.id.rvListPlaying);
        // Refills the shared list in place rather than replacing it, since refreshQueue relies on
        // the same instance.
        songs.clear();
        songs.addAll(PlaybackManager.getPlayingList(activity));
        adapter = new PlayingListAdapter(activity, songs, this);
        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // ItemTouchCallback wraps the adapter so drag moves reach the adapter, and onStartDrag
        // hands drags from the list rows to this helper.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Scrolls to the playing song only when its index is inside the list, guarding against a
        // position from a longer queue.
        final int positionPlaying = PlaybackManager.getPlayingPosition(activity);
        if (positionPlaying < songs.size()) {
            recyclerView.scrollToPosition(positionPlaying);
        }

        dialog.show();
    }

    /**
     * Reloads the queue into the shared list and scrolls to the playing song; it works before any
     * sheet has opened because the list and adapter are null-checked.
     */
    public final void refreshQueue() {
        if (songs != null) {
            songs.clear();
            songs.addAll(PlaybackManager.getPlayingList(activity));
            final int positionPlaying = PlaybackManager.getPlayingPosition(activity);
            if (positionPlaying < songs.size() && recyclerView != null) {
                recyclerView.scrollToPosition(positionPlaying);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Drag requests from queue rows arrive here; itemTouchHelper is set only after showPlayingList
     * has run.
     */
    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Looks up the song's artist and, if found, clears this player off the back stack before
     * opening the artist's song list; a missing artist shows a toast and stays here.
     */
    private void openArtist(Song song) {
        Artist artist = MediaLibrary.getArtistById(activity, song.artistId);
        if (artist == null) {
            Toast.makeText(activity, activity.getString(R.string.cannot_view_artist),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Pops the player entries first, so the artist screen opens on top of what was under the
        // player rather than on top of it.
        popFromBackStack();
        ((MainActivity) activity).openFragmentSlideLeft(
                SongByTypeFragment.newArtistInstance(artist));
    }

    /**
     * Same flow as openArtist, keyed by albumId and opening the album's song list.
     */
    private void openAlbum(Song song) {
        Album album = MediaLibrary.getAlbumById(activity, song.albumId);
        if (album == null) {
            Toast.makeText(activity, activity.getString(R.string.cannot_view_album),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        popFromBackStack();
        ((MainActivity) activity).openFragmentSlideLeft(
                SongByTypeFragment.newAlbumInstance(album));
    }

    /**
     * Walks the back stack from the top and calls fm.popBackStackImmediate() for each consecutive entry named after
     * this class. It stops at the first entry with another name or no name. Exceptions are logged
     * and swallowed.
     */
    final void popFromBackStack() {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String name = fm.getBackStackEntryAt(i).getName();
                // After each pop the next lower index is the new top, so the loop keeps pace with
                // the shrinking stack.
                if (name != null && name.equals(PlayerFragment.class.getName())) {
                    fm.popBackStackImmediate();
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable bottom sheet with the song's art and lyrics, read from the file when
     * present and otherwise fetched through LyricsLoader.
     */
    private void showLyricsDialog() {
        final Song song = PlaybackManager.getCurrentSong(activity);
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_lyrics, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        // Back presses and outside touches do not close this sheet; only the hide button dismisses
        // it.
        dialog.setCancelable(false);
        ImageView albumArt = dialog.findViewById(R.id.imgSongDialogLyrics);
        TextView title = dialog.findViewById(R.id.tvTitleDialogLyrics);
        TextView artist = dialog.findViewById(R.id.tvArtistDialogLyrics);
        ImageView hideDialog = dialog.findViewById(R.id.imgHideDialogMoreLyrics);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        if (song.albumId == 0) {
            assert albumArt != null;
            Glide.with(activity).load(MediaLibrary.getEmbeddedArt(song.path))
                    .apply(options).into(albumArt);
        } else {
            assert albumArt != null;
            Glide.with(activity).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(albumArt);
        }
        assert title != null;
        title.setText(song.title);
        assert artist != null;
        artist.setText(song.artist);
        assert hideDialog != null;
        hideDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView lyricsView = dialog.findViewById(R.id.lyrics_text);
        // Lyrics stored in the audio file are used first; only a null result triggers the fetch
        // below.
        this.lyrics = LyricsReader.read(new File(song.path));
        if (this.lyrics != null) {
            lyricsView.setText(this.lyrics);
        } else {
            String artistStr = song.artist;
            if (artistStr != null) {
                // Drops everything from the last " feat" onward before searching, so "Artist A
                // feat. Artist B" is searched as "Artist A".
                int pos = artistStr.lastIndexOf(" feat");
                if (pos != -1) {
                    artistStr = artistStr.substring(0, pos);
                }
                // LyricsFetcher is initialised with the context before each load call.
                LyricsFetcher.init(getContext());
                LyricsLoader.load(artistStr, song.title, new LyricsLoader.Callback() {
                    @Override
                    public void onResult(Object result) {
                        setLyrics((String) result);
                    }

                    private void setLyrics(String result) {
                        lyrics = result;
                        // That exact reply text is replaced by the app's own no-lyrics string; any
                        // other result is shown as received.
                        if (result.equals("Sorry, We don't have lyrics for this song yet.\n")) {
                            lyricsView.setText(R.string.no_lyrics);
                        } else {
                            lyricsView.setText(result);
                        }
                    }

                    @Override
                    public void onError() {
                        lyricsView.setText(R.string.cannot_load_lyrics);
                    }
                });
            } else {
                lyricsView.setText(R.string.no_lyrics);
            }
        }
        dialog.show();
    }

    /**
     * Same lookup as in showLyricsDialog, writing into a given TextView: file lyrics first, else
     * an online fetch with the artist cut at " feat", else the no-lyrics string when the artist is
     * null.
     */
    private void loadLyricsInto(TextView lyricsView, Song song) {
        this.lyrics = LyricsReader.read(new File(song.path));
        if (this.lyrics != null) {
            lyricsView.setText(this.lyrics);
            return;
        }

        String artist = song.artist;
        if (artist != null) {
            int pos = artist.lastIndexOf(" feat");
            if (pos != -1) {
                artist = artist.substring(0, pos);
            }

            LyricsFetcher.init(getContext());
            LyricsLoader.load(artist, song.title, new LyricsLoader.Callback() {
                @Override
                public void onResult(Object result) {
                    setLyrics((String) result);
                }

                private void setLyrics(String result) {
                    lyrics = result;
                    if (result.equals("Sorry, We don't have lyrics for this song yet.\n")) {
                        lyricsView.setText(R.string.no_lyrics);
                    } else {
                        lyricsView.setText(result);
                    }
                }

                @Override
                public void onError() {
                    lyricsView.setText(R.string.cannot_load_lyrics);
                }
            });
        } else {
            lyricsView.setText(R.string.no_lyrics);
        }
    }

    /**
     * Builds a content URI for the current song's file through FileUriProvider and hands it to
     * AdHelper.shareFile; no song shows an error toast.
     */
    private void shareSong() {
        Song song = PlaybackManager.getCurrentSong(activity);
        if (song != null) {
            Uri uri = FileUriProvider.getUriForFile(activity, new File(song.path));
            AdHelper.shareFile(activity, uri);
        } else {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists all playlists for the current song; picking one adds the song, and the create row
     * opens a naming dialog that creates the playlist and then adds the song.
     */
    private void showPlaylistDialog() {
        final Song song = PlaybackManager.getCurrentSong(activity);
        if (song == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_playlist);
        final View createPlaylist = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
        final RecyclerView recyclerView = dialog.findViewById(R.id.rvListPlaylistDialog);
        // This adapter and recycler are local to the dialog and shadow the fields used by the
        // queue sheet.
        final List<Playlist> playlists = MediaLibrary.getAllPlaylists(activity);
        PlaylistPickerAdapter adapter = new PlaylistPickerAdapter(activity, playlists);
        adapter.listener = new PlaylistPickerAdapter.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClick(Playlist playlist) {
                dialog.dismiss();
                addSongToPlaylist(playlist, song);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        createPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRenameDialog(song);
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Inserts the song into the playlist by name and reports the outcome; ADD_SONG_ERROR and
     * ADD_SONG_AVAILABLE are the only non-success codes, so any other string counts as added.
     */
    private void addSongToPlaylist(Playlist playlist, Song song) {
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.open();
        String result = database.insertSongIntoPlaylist(activity, song, playlist.name);
        switch (result) {
            case "ADD_SONG_ERROR":
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
            case "ADD_SONG_AVAILABLE":
                Toast.makeText(activity, activity.getString(R.string.song_available_playlist),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, activity.getString(R.string.added_playlist),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // The playlist reload is requested whatever the insert result was.
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
        }
        database.close();
    }

    /**
     * Naming dialog for a new playlist; on success it closes, hides the keyboard and adds the song
     * to the new playlist.
     */
    private void showRenameDialog(final Song song) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        // An outside touch does not close it, so a half-typed name isn't lost.
        dialog.setCanceledOnTouchOutside(false);
        final EditText renameText = dialog.findViewById(R.id.edtRename);
        // InputFilters.nameFilter limits which characters can be typed into the name.
        renameText.setFilters(new InputFilter[]{InputFilters.nameFilter});
        TextView title = dialog.findViewById(R.id.tvRename);
        title.setText(activity.getString(R.string.create_new));
        TextView ok = dialog.findViewById(R.id.tvRenameOk);
        TextView cancel = dialog.findViewById(R.id.tvRenameCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before both checks, so a name of only
                // spaces counts as blank.
                String name = renameText.getText().toString().trim();
                if (renameText.getText() == null || name.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.name_cannot_blank),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (name.length() > 100) {
                    Toast.makeText(activity, activity.getString(R.string.file_name_too_long),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String result = MediaLibrary.createPlaylist(activity, name);
                switch (result) {
                    // An existing name keeps the dialog open so the user can change it; a create
                    // error closes it.
                    case "PLAYLIST_EXISTS":
                        Toast.makeText(activity, activity.getString(R.string.playlist_exits),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "PLAYLIST_CREATE_ERROR":
                        dialog.dismiss();
                        Toast.makeText(activity, activity.getString(R.string.error),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(activity, renameText);
                        // Only the name is read by addSongToPlaylist, so an empty song list is
                        // enough to find the new playlist.
                        Playlist playlist = new Playlist(name, new ArrayList<Song>());
                        addSongToPlaylist(playlist, song);
                        break;
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Repaints title, artist, artwork, blurred backdrop, play icon and favourite icon from the
     * current song, then posts a progress tick; with no song it changes nothing.
     */
    public final void refreshNowPlaying() {
        Song song = PlaybackManager.getCurrentSong(activity);
        if (song == null) {
            return;
        }
        titleText.setText(song.title);
        artistText.setText(song.artist);

        // Disk caching is turned off, so art is reloaded from its source on each refresh.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // Glide fills the visible image on its own, so a separate bitmap is read here for the
        // blur, which needs a Bitmap source.
        Bitmap bitmap;
        if (song.albumId == 0) {
            Glide.with(this).load(MediaLibrary.getEmbeddedArt(song.path))
                    .apply(options).into(songImage);
            bitmap = MediaLibrary.getEmbeddedArt(song.path);
        } else {
            Glide.with(this).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(songImage);
            bitmap = MediaLibrary.getAlbumArt(activity, song.albumId);
        }
        // With no embedded or album art, the placeholder drawable is decoded so the backdrop
        // always has a source.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_album_art);
        }
        // Blurs with radius 50 off the main thread, then sets the result on the backdrop view.
        jp.wasabeef.blurry.Blurry.with(activity).radius(50).async().from(bitmap).into(blurImage);

        // A playing player shows the play icon, and a paused one shows pause, as on every screen.
        if (SongService.isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_play);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause);
        }
        // Opens the database once per refresh to check whether the song is a favourite.
        updateFavoriteIcon();
        // The handler is null once the view is destroyed, and then no tick is posted.
        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Redraws the song details and the queue together.
     */
    private void refreshAll() {
        refreshNowPlaying();
        refreshQueue();
    }

    /**
     * Maps the repeat mode 0, 1 or 2 to none, one or all; any other value leaves the icon
     * unchanged.
     */
    public final void updateRepeatIcon() {
        switch (PlaybackManager.getRepeatMode(activity)) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_repeat_none);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat_all);
                break;
        }
    }

    /**
     * Picks the pressed or normal shuffle icon from PlaybackManager's current flag.
     */
    public final void updateShuffleIcon() {
        boolean shuffle = PlaybackManager.isShuffleEnabled(activity);
        shuffleButton.setImageResource(shuffle ? R.drawable.ic_shuffle_press : R.drawable.ic_shuffle_normal);
    }

    /**
     * Fills the favourite icon only when there is a current song that PlaylistDatabase reports as
     * a favourite; no song shows the normal icon.
     */
    public final void updateFavoriteIcon() {
        Song song = PlaybackManager.getCurrentSong(activity);
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.open();
        boolean isFavorite = song != null && database.isFavorite(song);
        favoriteButton.setImageResource(isFavorite ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
        database.close();
    }

    /**
     * Sets the play icon and restarts the progress tick when the handler still exists.
     */
    private void showPlayButton() {
        playPauseButton.setImageResource(R.drawable.ic_play);
        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Sets the pause icon without touching the tick.
     */
    private void showPauseButton() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    /**
     * Shows the pause icon and a zeroed clock and bar; the end time is left as it was.
     */
    private void resetProgressViews() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
        timeStart.setText(ProgressUtil.formatTime(0));
        seekBar.setProgress(0);
    }

    /**
     * Repeats the artwork and blurred-backdrop part of refreshNowPlaying, leaving the text,
     * buttons and progress tick alone.
     */
    private void updateBackground() {
        Song song = PlaybackManager.getCurrentSong(activity);
        if (song == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        Bitmap bitmap;
        if (song.albumId == 0) {
            Glide.with(this).load(MediaLibrary.getEmbeddedArt(song.path))
                    .apply(options).into(songImage);
            bitmap = MediaLibrary.getEmbeddedArt(song.path);
        } else {
            Glide.with(this).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(songImage);
            bitmap = MediaLibrary.getAlbumArt(activity, song.albumId);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_album_art);
        }
        jp.wasabeef.blurry.Blurry.with(activity).radius(50).async().from(bitmap).into(blurImage);
    }
}
