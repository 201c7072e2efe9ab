/*
 * Lists songs that the playlist database's getRingtones query returns, and lets the user make one
 * of them the device's default ringtone. LoadSongsTask reads the songs off the main thread and
 * refills the shared songs list, which the adapter shows. Playback callbacks refresh the mini bar
 * child fragment and the adapter rows for the current song. currentPath keeps each song change
 * able to redraw the row of the song before it. Setting a ringtone runs onSetRingtone, then, when
 * write-settings permission is missing, the system settings screen, then onActivityResult, and
 * ends in applyRingtone using the song kept in selectedSong.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneMakerFragment extends BaseFragment implements SongListAdapter.SongActionListener {

    /**
     * Sent with the write-settings intent and matched in onActivityResult, so only that screen's
     * result triggers applyRingtone.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 842;
    private ImageView backButton;
    private ImageView blurBackground;
    private ProgressBar progressBar;
    private TextView emptyText;

    FloatingActionButton fab;
    private RecyclerView songList;
    private SongListAdapter adapter;
    /**
     * The list object handed to the adapter; LoadSongsTask refills it with clear and addAll
     * instead of replacing the field, so the adapter and this fragment keep sharing one list.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Path of the song last seen as current, or empty when there is none; onSongChanged compares
     * rows against it before overwriting it.
     */
    private String currentPath = "";
    /**
     * Kept across the trip to the settings screen so applyRingtone can still run from
     * onActivityResult.
     */
    private Song selectedSong = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone_maker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Must follow initViews, because the listeners attach to views that initViews looks up; in
        // the other order they would be null.
        bindListeners();
    }

    private void initViews(View view) {
        FrameLayout layoutAd = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, layoutAd);

        // Seeds currentPath so the first onSongChanged can also refresh the row of the song that
        // was playing when this view opened.
        final Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong != null) {
            currentPath = currentSong.path;
        }

        backButton = (ImageView) view.findViewById(R.id.imgHideRingtone);
        blurBackground = (ImageView) view.findViewById(R.id.imgBlurRingtone);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyText = (TextView) view.findViewById(R.id.tvNoSong);
        fab = (FloatingActionButton) view.findViewById(R.id.fabRingtone);
        songList = (RecyclerView) view.findViewById(R.id.rvRingtone);

        adapter = new SongListAdapter(activity, songs, 9);
        // The adapter reports row actions back through the SongActionListener methods below.
        adapter.actionListener = this;
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);

        // Hosted in the child fragment manager, which is where the playback callbacks look for
        // MiniBarFragment instances.
        MiniBarFragment miniPlayer = new MiniBarFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.minibarRingtone,
            miniPlayer).commit();

        final Artwork currentArt = PlaybackManager.getCurrentArtwork(activity);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(com.bumptech.glide.Priority.HIGH)
                ;
        // Loads the file path when the artwork has one and the drawable resource id otherwise;
        // currentArt itself must not be null. With DiskCacheStrategy.NONE nothing goes to Glide's
        // disk cache.
        com.bumptech.glide.Glide
                .with(activity)
                .load(currentArt.imagePath!=null?currentArt.imagePath:currentArt.imageResId)
                .apply(options)
                .into(blurBackground);

        // True makes the finished load call animateList, so only the first load animates.
        new LoadSongsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));

        fab.setOnClickListener(new FabClickListener(this));

        songList.addOnScrollListener(new SongListScrollListener(this));
    }

    public void onDestroy() {
        // Drops the image from the view before the fragment is destroyed.
        if(blurBackground!=null) {
            blurBackground.setImageBitmap(null);
        }
        super.onDestroy();
    }

    private void animateList() {
        // The controller is set first, then the data refresh, then scheduleLayoutAnimation, so
        // rows slide in as they are rebound.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        songList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        songList.scheduleLayoutAnimation();
    }

    public void onSongChanged() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment)fragment)
                        .refreshSong();
            }
        }

        // Example: if currentPath is a.mp3 and b.mp3 at index 3 is now current, the row for a.mp3
        // and row 3 are both redrawn and the list scrolls to 3. If the path did not change, that
        // row is notified twice. Every song here needs a non-null path.
        final Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (songs!=null && songs.size()>0) {
            for (int i=0;i<songs.size();i++) {
                final String path = songs.get(i).path;
                if (path.equals(currentPath)) {
                    adapter.notifyItemChanged(i);
                }
                if (currentSong != null && path.equals(currentSong.path)) {
                    adapter.notifyItemChanged(i);
                    songList.scrollToPosition(i);
                }
            }
        }

        // Updated only after the loop, so the loop still sees the previous song's path.
        currentPath = currentSong != null ? currentSong.path : "";
    }

    public void onPlaybackStarted() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment)fragment)
                        .onPlaybackResumed();
            }
        }

        // Unlike onSongChanged, only the first row matching the current song is refreshed, then
        // the loop stops.
        final Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong!=null && songs!=null && songs.size()>0) {
            for (int i=0;i<songs.size();i++) {
                if (songs.get(i).path.equals(currentSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void onPlaybackPaused() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment)fragment).showPauseIcon();
            }
        }

        // Same single-row refresh as onPlaybackStarted, after the mini bar shows its pause icon.
        final Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong!=null && songs!=null && songs.size()>0) {
            for (int i=0;i<songs.size();i++) {
                if (songs.get(i).path.equals(currentSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void onPlaybackStopped() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment)fragment)
                        .onPlaybackCompleted();
            }
        }

        // Same single-row refresh, after the mini bar has run its completion handling.
        final Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong!=null && songs!=null && songs.size()>0) {
            for (int i=0;i<songs.size();i++) {
                if (songs.get(i).path.equals(currentSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private void reloadSongs() {
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateCover() {
        final Artwork currentArt = PlaybackManager.getCurrentArtwork(activity);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(com.bumptech.glide.Priority.HIGH)
                ;
        com.bumptech.glide.Glide
                .with(activity)
                .load(currentArt.imagePath!=null?currentArt.imagePath:currentArt.imageResId)
                .apply(options)
                .into(blurBackground);
    }

    private void reloadSongsQuietly() {
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSongSelected(Song song) {

    }

    @Override
    public void onLongClicked() {
        // An empty list opens nothing.
        if (songs==null || songs.size()<=0) {
            return;
        }
        ((MainActivity)activity)
                .openFragmentSlideLeft(MultiSelectionFragment.newInstance((ArrayList) songs));
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {

    }

    @Override
    public void onDataChanged() {
        // Shows the interstitial only when the current millisecond count is even, which is about
        // half of all calls.
        final long time = System.currentTimeMillis();
        if (time % 2 == 0) {
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    // logic set ringtone
    @Override
    public void onSetRingtone(Song song) {
        // A null song shows the failure toast and leaves selectedSong unchanged.
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone),
                Toast.LENGTH_SHORT).show();
            return;
        }
        selectedSong = song;
        // From API 23 on, changing the system ringtone needs the write-settings grant. Without it,
        // the settings screen for this package opens and applyRingtone waits for onActivityResult.
        // The interstitial is shown only when the ringtone is applied right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                applyRingtone();
                ((MainActivity) activity).showInterstitialAd();
            }
        } else {
            applyRingtone();
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    private void applyRingtone() {
        // Guards the path through onActivityResult, where the song could not be checked for null.
        if (selectedSong == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone),
                Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Finds the MediaStore row for the song's file path; that id drives both the update
            // and the ringtone URI.
            final long id = MediaLibrary.getAudioIdByPath(activity, selectedSong.path);
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("is_ringtone", true);

            // The where clause limits the update to the single row with that id, flagging it as a
            // ringtone.
            activity.getContentResolver()
                .update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    "_id=" + String.valueOf(id), null);
            // Appending the id to the external audio base URI names that row; for example, id 57
            // gives the base URI followed by /57.
            Uri newUri = ContentUris
                .withAppendedId(Uri.parse("content://media/external/audio/media"),
                    id);
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE, newUri);

            Toast.makeText(activity, activity.getString(R.string.msg_set_as_ring_tone_success),
                Toast.LENGTH_SHORT).show();

        } catch (Throwable t) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unparameterised AsyncTask: onPreExecute shows the progress bar and opens the database on the
     * main thread, doInBackground runs the query, and onPostExecute publishes. As an inner class
     * it reads and writes the fragment's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public final class LoadSongsTask extends AsyncTask {

        private PlaylistDatabase loader;
        private boolean scrollAfterLoad;

        public LoadSongsTask(boolean scrollAfterLoad) {
            this.scrollAfterLoad = scrollAfterLoad;
        }

        @Override
        protected void onPreExecute() {

            // activate the indeterminate progress indicator
            if (progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // create and open the loader
            loader = new PlaylistDatabase(activity);
            // Opened here and closed in publishSongs, so each task opens and closes its own
            // database instance once.
            loader.open();

        }

        @Override
        protected List<Song> doInBackground(Object[] params) {
            // load the songs
            return loadSongs();
        }

        private List<Song> loadSongs() {
            return loader.getRingtones(activity);
        }

        @Override
        protected void onPostExecute(Object result) {

            // Unchecked cast, because the raw AsyncTask passes its result as Object;
            // doInBackground always returns a List of Song.
            List<Song> songs = (List<Song>)result;

            // publish the result
            publishSongs(songs);

        }

        private void publishSongs(List<Song> songs) {

            // deactivate the progress indicator
            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }

            // close the loader
            loader.close();

            // assign songs and notify the adapter
            RingtoneMakerFragment.this.songs.clear();
            RingtoneMakerFragment.this.songs.addAll(songs);

            // show empty view if necessary
            if (RingtoneMakerFragment.this.songs!=null && RingtoneMakerFragment.this.songs.size()>0) {
                // An empty result shows the no-song text instead of a blank list.
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            if (scrollAfterLoad) {
                animateList();
            } else {
                // Later reloads update the rows without the slide animation.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the write-settings request is handled; the grant is checked again because the user
        // can come back without enabling it.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    Toast.makeText(activity, activity.getString(R.string.need_enable_premission),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the song stored by onSetRingtone; no interstitial is shown on this path.
                applyRingtone();
            }
        }
    }
}
