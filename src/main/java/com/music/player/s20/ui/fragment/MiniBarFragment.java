/*
 * Shows a compact player bar with the current song's title, artist, album art and a progress bar,
 * and forwards taps on its controls to PlaybackManager. Progress is polled by a Runnable that
 * reposts itself on the handler every 100 ms and reads the position from SongService.mediaPlayer.
 * refreshSong and onPlaybackResumed post that Runnable, while onPlaybackCompleted and
 * onDestroyView remove it. The host calls the public refresh, icon and art methods to keep the bar
 * in step with playback, so the views bound in initViews must already exist when they are called.
 */
package com.music.player.s20.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.util.ProgressUtil;
import com.samsung.galaxy.s20.music.player.R;

public final class MiniBarFragment extends BaseFragment implements View.OnClickListener {
    private ImageView nextButton, prevButton, playButton;
    private ImageView albumArt;
    private TextView titleText, artistText;
    private View playerLayout;
    private Runnable progressUpdater;
    /**
     * Created once with the fragment and again in onViewCreated; onDestroyView sets it to null
     * only when the updater also exists, and a null handler stops every repost.
     */
    Handler handler = new Handler();
    ProgressBar progressBar;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_minibar, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        initViews(view);
        bindListeners();
    }

    @Override
    public final void onDestroyView() {
        // Removes the pending updater and nulls the handler, so refreshSong and onPlaybackResumed
        // no longer repost it until onViewCreated makes a new one.
        if (!(handler == null || progressUpdater == null)) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
        super.onDestroyView();
    }



    @Override
    public final void onClick(View v) {
        // With no current song every tap is ignored, including the one that opens the full player.
        if (PlaybackManager.getCurrentSong(activity) == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.imgNextMinibar:
                PlaybackManager.playNext(activity);
                break;
            case R.id.imgPlayMinibar:
                PlaybackManager.togglePlayPause(activity);
                break;
            case R.id.imgPreviousMinibar:
                PlaybackManager.playPrevious(activity);
                break;
            // Tapping the bar body opens the full player, which requires the host activity to be a
            // MainActivity.
            case R.id.layoutPlayMiniBar:
                ((MainActivity) activity).openFragmentSlideUp(new PlayerFragment());
                break;
            default:
                break;
        }
    }

    private void initViews(View view) {
        playerLayout = view.findViewById(R.id.layoutPlayMiniBar);
        albumArt = (ImageView) view.findViewById(R.id.imgSongMinibar);
        playButton = (ImageView) view.findViewById(R.id.imgPlayMinibar);
        nextButton = (ImageView) view.findViewById(R.id.imgNextMinibar);
        prevButton = (ImageView) view.findViewById(R.id.imgPreviousMinibar);
        titleText = (TextView) view.findViewById(R.id.tvTitleSongMinibar);
        artistText = (TextView) view.findViewById(R.id.tvArtistMinibar);
        progressBar = view.findViewById(R.id.progressMinibar);
        // Reads the song duration as the end and the player position as the start, clamping the
        // start to the end. For example, position 185000 with duration 180000 passes 180000 for
        // both. Without a song or player the value stays 0. If any step throws
        // NullPointerException, such as a null handler after the view is destroyed, the repost is
        // skipped and the polling chain ends.
        progressUpdater = new Runnable() {
            @Override
            public final void run() {
                try {
                    long startTime = 0L;
                    long endTime = 0L;
                    Song song = PlaybackManager.getCurrentSong(activity);
                    if (song != null) {
                        endTime = song.duration;
                    }
                    if (SongService.mediaPlayer != null) {
                        startTime = SongService.mediaPlayer.getCurrentPosition();
                    }
                    progressBar.setProgress(ProgressUtil.getProgressPercent(startTime > endTime ? endTime : startTime, endTime));
                    handler.postDelayed(this, 100);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs after progressUpdater is assigned so the first refresh can start polling; listeners
        // are bound only afterwards.
        refreshSong();
    }

    private void bindListeners() {
        playerLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    public final void refreshSong() {
        Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong == null) {
            return;
        }
        titleText.setText(currentSong.title);
        artistText.setText(currentSong.artist);
        // Art is loaded at a fixed 90x90 size with no disk cache, and the default song drawable is
        // shown until the load finishes.
        com.bumptech.glide.request.RequestOptions option = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().override(90, 90);
        // An albumId of 0 means the art is read from the file's embedded picture; any other id
        // uses the album art URI.
        if (currentSong.albumId == 0) {
            com.bumptech.glide.Glide.with(this).load(MediaLibrary.getEmbeddedArt(currentSong.path)).apply(option).into(albumArt);
        } else {
            com.bumptech.glide.Glide.with(this).load(MediaLibrary.getAlbumArtUri(currentSong.albumId)).apply(option).into(albumArt);
        }
        if (SongService.isPlaying) {
            playButton.setImageResource(R.drawable.ic_play_minibar);
        } else {
            playButton.setImageResource(R.drawable.ic_pause_minibar);
        }
        // Posts one more updater on every refresh; the guard skips posting after onDestroyView.
        if (!(handler == null || progressUpdater == null)) {
            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Same effect as refreshSong, exposed under a second name for callers.
     */
    public void refresh() {
        refreshSong();
    }
    /**
     * Switches the icon and restarts polling without first removing an updater that may already be
     * queued.
     */
    public final void onPlaybackResumed() {
        playButton.setImageResource(R.drawable.ic_play_minibar);
        if (!(handler == null || progressUpdater == null)) {
            handler.postDelayed(progressUpdater, 100);
        }
    }

    public final void showPauseIcon() {
        playButton.setImageResource(R.drawable.ic_pause_minibar);
    }

    /**
     * Cancels pending polling and resets the bar to 0. Polling resumes only when refreshSong or
     * onPlaybackResumed posts the updater again.
     */
    public final void onPlaybackCompleted() {
        playButton.setImageResource(R.drawable.ic_pause_minibar);
        handler.removeCallbacks(progressUpdater);
        progressBar.setProgress(0);

    }

    /**
     * Reloads only the album art, with the same branching on albumId as refreshSong, but at high
     * priority and without the 90x90 size limit; text and polling are left alone.
     */
    public final void reloadArt() {
        Song s = PlaybackManager.getCurrentSong(activity);
        if (s == null) return;
        com.bumptech.glide.request.RequestOptions option = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(com.bumptech.glide.Priority.HIGH);
        if(s.albumId == 0)
            com.bumptech.glide.Glide.with(this)
                    .load(MediaLibrary.getEmbeddedArt(s.path))
                    .apply(option)
                    .into(albumArt);
        else
            com.bumptech.glide.Glide.with(this)
                    .load(MediaLibrary.getAlbumArtUri(s.albumId))
                    .apply(option)
                    .into(albumArt);
    }
}
