/*
 * Shows the favourite songs, keeps their rows and the mini bar in step with playback, and offers
 * shuffle, multi-select and set-as-ringtone actions. On view creation it loads a banner, attaches
 * a MiniBarFragment as a child, draws the current artwork as the background and starts LoadTask.
 * LoadTask opens PlaylistDatabase on the main thread, reads the favourites in the background and
 * refills the songs list that the adapter shares. The playback callbacks forward to the mini bar
 * and redraw rows matched by song path, with currentPath remembering the last current song between
 * calls. Setting a ringtone may leave for the write-settings screen, and ringtoneSong carries the
 * song across that round trip.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite songs (PlaylistDatabase's favourite table), opened from the drawer. Rows use
 * SongListAdapter's list type 6 (remove from favourites); MainActivity reloads the list through
 * LoadTask when a favourite changes (message 7) and keeps rows and mini bar in step with playback.
 */
public final class FavoritesFragment extends BaseFragment implements SongListAdapter.SongActionListener {
    /**
     * Request code for the write-settings screen that onSetRingtone opens and onActivityResult
     * checks.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 417;

    private ImageView blurImage;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView songList;
    private SongListAdapter adapter;
    /**
     * The same instance is handed to the adapter and refilled in place by LoadTask, so only notify
     * calls are needed to redraw.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * Path of the song whose row was last drawn as current, so updateSongInfo can redraw that row
     * once playback moves on.
     */
    private String currentPath = "";
    /**
     * Held across the write-settings round trip so that onActivityResult can still set this song
     * as the ringtone.
     */
    private Song ringtoneSong = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdHelper.loadBanner(activity, (FrameLayout) view.findViewById(R.id.admob));
        Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong != null) currentPath = currentSong.path;

        blurImage = view.findViewById(R.id.imgBlurFavorite);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoSong);
        songList = view.findViewById(R.id.rvFavorite);

        adapter = new SongListAdapter(activity, songs, 6);
        adapter.actionListener = this;
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);

        // commit() runs later, so miniBar() can return null until the transaction has been carried
        // out.
        getChildFragmentManager().beginTransaction().replace(R.id.minibarFavorite, new MiniBarFragment()).commit();

        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1).dontAnimate();
        // The casts pick Glide's load(Object): a set imagePath loads the file, otherwise the boxed
        // imageResId loads as a drawable resource.
        Glide.with(activity).load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) artwork.imageResId)
                .apply(options).into(blurImage);

        view.findViewById(R.id.imgHideFavorite).setOnClickListener(v -> activity.onBackPressed());
        // Playback gets its own copy of the list, as on the songs tab.
        view.findViewById(R.id.imgShuffleFavorite).setOnClickListener(v -> {
            if (!songs.isEmpty()) MediaLibrary.playShuffled(activity, new ArrayList<>(songs));
        });

        // Only this first load animates; the list is otherwise empty until onPostExecute fills it.
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        if (blurImage != null) blurImage.setImageBitmap(null);
        super.onDestroy();
    }

    /**
     * Returns the first added MiniBarFragment child, or null before the commit runs or after
     * removal, so every caller checks for null.
     */
    private MiniBarFragment miniBar() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MiniBarFragment && fragment.isAdded()) return (MiniBarFragment) fragment;
        }
        return null;
    }

    /** Redraws the rows of the previous and the new current song, scrolls to the new one. */
    public void updateSongInfo() {
        MiniBarFragment miniBar = miniBar();
        if (miniBar != null) miniBar.refreshSong();
        Song currSong = PlaybackManager.getCurrentSong(activity);
        // With no current song nothing is redrawn and currentPath keeps its old value.
        if (currSong == null) return;
        // Both the previous and the new current rows are redrawn; if the previous song is at row 2
        // and the new one at row 5, rows 2 and 5 change and the list scrolls to 5.
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).path;
            if (path.equals(currentPath)) adapter.notifyItemChanged(i);
            if (path.equals(currSong.path)) {
                adapter.notifyItemChanged(i);
                songList.scrollToPosition(i);
            }
        }
        // Updated after the loop, because the loop still needs the old path to find the previous
        // row.
        currentPath = currSong.path;
    }

    public void showPlayButton() {
        MiniBarFragment miniBar = miniBar();
        if (miniBar != null) miniBar.onPlaybackResumed();
        refreshCurrentRow();
    }

    public void showPauseButton() {
        MiniBarFragment miniBar = miniBar();
        if (miniBar != null) miniBar.showPauseIcon();
        refreshCurrentRow();
    }

    public void resetProgress() {
        MiniBarFragment miniBar = miniBar();
        if (miniBar != null) miniBar.onPlaybackCompleted();
        refreshCurrentRow();
    }

    /**
     * Redraws only the first row whose path matches the current song, and stops there.
     */
    private void refreshCurrentRow() {
        Song currSong = PlaybackManager.getCurrentSong(activity);
        if (currSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).path.equals(currSong.path)) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onSongSelected(Song song) {
    }

    @Override
    public void onLongClicked() {
        // The multi-selection screen gets a copy of the list; an empty list opens nothing.
        if (songs.isEmpty()) return;
        ((MainActivity) activity).openFragmentSlideLeft(MultiSelectionFragment.newInstance(new ArrayList<>(songs)));
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
    }

    @Override
    public void onDataChanged() {
        // Shows the interstitial only when the millisecond clock reading is even.
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    @Override
    public void onSetRingtone(Song song) {
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
            return;
        }
        ringtoneSong = song;
        // From API 23 on, writing the default ringtone needs the write-settings grant; without it
        // the user is sent to this package's settings page and the ringtone is set in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        } else {
            setAsRingtone();
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    private void setAsRingtone() {
        try {
            // Looks up the MediaStore id by file path, flags that row as a ringtone, then sets the
            // default ringtone to the content URI with that id appended, for example id 42 gives
            // the audio content URI ending in /42.
            long id = MediaLibrary.getAudioIdByPath(activity, ringtoneSong.path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            // Success is shown only after both writes return; anything thrown by the lookup or
            // either write shows the failure toast instead.
            Toast.makeText(activity, activity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the grant itself is read again, so returning without granting
        // only shows the need-permission toast.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Toast.makeText(activity, activity.getString(R.string.need_enable_premission), Toast.LENGTH_SHORT).show();
                return;
            }
            setAsRingtone();
        }
    }

    /** Reads the favourites off the main thread; the first load slides the rows in. */
    @SuppressLint("StaticFieldLeak")
    public final class LoadTask extends AsyncTask<Void, Void, List<Song>> {
        private final boolean animate;
        /**
         * Opened in onPreExecute on the main thread, read in doInBackground and closed in
         * onPostExecute, so it stays open only for one load.
         */
        private PlaylistDatabase database;

        public LoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            database = new PlaylistDatabase(activity);
            database.open();
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            return database.getFavoriteSongs(activity);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            // Closed before the UI update, once the background read has returned.
            database.close();
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            songs.clear();
            songs.addAll(result);
            // An empty result shows the no-song text over the empty list.
            emptyText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
            if (animate) {
                songList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right));
                adapter.notifyDataSetChanged();
                songList.scheduleLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
