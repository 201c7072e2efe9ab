/*
 * Shows a searchable list of the songs that MediaLibrary.getAllSongs returns, filtered by title as
 * the user types, over the current artwork and above a mini player. initViews starts a background
 * AsyncTask to load the library. When the task finishes, songs holds the full list, and
 * filterSongs copies the matches into filteredSongs, which the adapter then shows. Playback
 * callbacks pass each change to the child MiniBarFragment and redraw the rows of the playing song.
 * Setting a ringtone may first send the user to the system write-settings screen, and the chosen
 * song waits in pendingRingtone until onActivityResult returns.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's SongActionListener, so row actions such as long click, ringtone and data
 * changes come back to this fragment.
 */
public final class SearchFragment extends BaseFragment implements SongListAdapter.SongActionListener {

    /**
     * Request code that links the write-settings screen's result in onActivityResult back to
     * onSetRingtone.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 453;

    private RecyclerView resultList;
    private ImageView blurBackground;
    private TextView emptyText;
    private ProgressBar progressBar;
    private SongListAdapter adapter;
    private ImageView cancelButton;
    private ImageView hideButton;
    EditText searchInput;
    /**
     * Full library as loaded by LoadSongsTask; applySongs refills it in place, so the same list
     * object handed to the adapter at creation stays in use.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Last text seen by the TextWatcher; it is replayed through filterSongs after the load and
     * after playback changes, so the results keep matching the box.
     */
    String query = "";
    /**
     * Path of the song last known to be playing, so refreshCurrentSong can redraw the row that
     * stopped being current; it is an empty string when nothing plays.
     */
    private String playingSongPath = "";
    /**
     * Reused buffer of matches, cleared and refilled on each filterSongs call rather than
     * replaced.
     */
    private List<Song> filteredSongs = new ArrayList<>();
    /**
     * Song chosen as ringtone, held across the trip to the system settings screen so setAsRingtone
     * can use it when the user returns.
     */
    private Song pendingRingtone = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before bindListeners attaches listeners to them.
        initViews(view);
        bindListeners();
    }

    private void initViews(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, frameLayout);
        // Seeds playingSongPath so the first refreshCurrentSong can find the previously playing
        // row.
        Song mPlayingSong = PlaybackManager.getCurrentSong(activity);
        if (mPlayingSong != null) {
            playingSongPath = mPlayingSong.path;
        }
        blurBackground = view.findViewById(R.id.imgBlurSearch);
        hideButton = view.findViewById(R.id.imgHideSearch);
        cancelButton = view.findViewById(R.id.imgCancelSearch);
        searchInput = view.findViewById(R.id.edtSearch);
        resultList = view.findViewById(R.id.rvSearch);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoSong);

        // The adapter starts on songs, which is still empty here; the first filterSongs call
        // switches it to filteredSongs.
        adapter = new SongListAdapter(activity, songs, 8);
        adapter.actionListener = this;
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.setAdapter(adapter);
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        // Loads the file path when the artwork has one, else the bundled drawable id; the casts to
        // Object let both branches feed one load call. The placeholder shows until the image
        // arrives, and disk caching and fade are off.
        Glide.with(activity)
                .load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
                .apply(options)
                .into(blurBackground);

        MiniBarFragment miniBarFragment = new MiniBarFragment();

        // The mini player is a child fragment; the playback callbacks below reach it through the
        // child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.minibarSearch, miniBarFragment)
                .commit();
        // Runs on the thread pool executor so the load does not queue behind other AsyncTasks on
        // the default serial executor.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Drops the image held by the ImageView when the fragment is destroyed.
        if (blurBackground != null) {
            blurBackground.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only when text exists avoids firing the TextWatcher, and a refilter, on
                // a box that is already empty.
                if (!searchInput.getText().toString().equals("")) {
                    searchInput.setText("");
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the full list; an empty string keeps every title because
                // contains("") is true.
                query = s.toString();
                filterSongs(query);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key refilters with the current text and consumes the event; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterSongs("" + searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView still handle the touch for scrolling and
                // row clicks.
                KeyboardUtils.hideKeyboard(activity, searchInput);
                return false;
            }
        });
    }

    /**
     * Case-insensitive substring match on title. For example, the query "lo" keeps "Hello" and
     * "LOVE" but drops "Track 1". The empty text is shown when nothing matches, including when
     * songs itself is empty.
     */
    private void filterSongs(String q) {
        filteredSongs.clear();
        for (Song song : songs) {
            if (song.title.toLowerCase().contains(q.toLowerCase())) {
                filteredSongs.add(song);
            }
        }

        if (filteredSongs.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // From here on the adapter shows filteredSongs rather than the full list.
        adapter.setSongs(filteredSongs);
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard when the fragment leaves the screen.
        KeyboardUtils.hideKeyboard(activity, searchInput);
        super.onStop();
    }

    /**
     * Called when the current track changes. It refreshes the mini bar, then redraws the old and
     * new playing rows by their index in songs and scrolls to the new one.
     */
    public void refreshCurrentSong() {
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    MiniBarFragment miniBarFragment = (MiniBarFragment) fragment;
                    miniBarFragment.refreshSong();
                }
            }
        }
        // A null result means nothing is playing; then only the old row is redrawn.
        Song newSong = PlaybackManager.getCurrentSong(activity);
        if (!this.songs.isEmpty()) {
            for (int i = 0; i < songs.size(); i++) {
                String path = songs.get(i).path;
                if (path.equals(this.playingSongPath)) {
                    adapter.notifyItemChanged(i);
                }
                if (newSong != null && path.equals(newSong.path)) {
                    adapter.notifyItemChanged(i);
                    this.resultList.scrollToPosition(i);
                }
            }
        }
        // Stored after the loop so the next call finds this song as the old one.
        this.playingSongPath = newSong != null ? newSong.path : "";
        // Refilters only when the box has text, rebinding the adapter to the matches.
        if (!searchInput.getText().toString().equals("")) {
            filterSongs(query);
        }
    }

    /**
     * Tells the mini bar that playback resumed and redraws the first row whose path matches the
     * current song. The break stops at the first match, so later rows with the same path are not
     * redrawn.
     */
    public void onSongResumed() {
        // update minibar
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    MiniBarFragment miniBarFragment = (MiniBarFragment) fragment;
                    miniBarFragment.onPlaybackResumed();
                }
            }
        }
        // update current song
        Song newSong = PlaybackManager.getCurrentSong(activity);
        if (newSong != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(newSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
        if (!searchInput.getText().toString().equals("")) {
            filterSongs(query);
        }
    }

    /**
     * Same flow as onSongResumed, but the mini bar switches to its pause icon.
     */
    public void onSongPaused() {
        // update minibar
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    MiniBarFragment miniBarFragment = (MiniBarFragment) fragment;
                    miniBarFragment.showPauseIcon();
                }
            }
        }
        // update current song
        Song newSong = PlaybackManager.getCurrentSong(activity);
        if (newSong != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(newSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
        if (!searchInput.getText().toString().equals("")) {
            filterSongs(query);
        }
    }

    /**
     * Same flow as onSongResumed, but the mini bar is told that playback completed.
     */
    public void onSongStopped() {
        // update mini bar
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    MiniBarFragment miniBarFragment = (MiniBarFragment) fragment;
                    miniBarFragment.onPlaybackCompleted();
                }
            }
        }

        Song newSong = PlaybackManager.getCurrentSong(activity);
        if (newSong != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(newSong.path)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
        if (!searchInput.getText().toString().equals("")) {
            filterSongs(query);
        }
    }

    /**
     * Loads the library off the main thread. onPreExecute shows the spinner and hides the cancel
     * button, doInBackground calls MediaLibrary.getAllSongs, and onPostExecute, back on the main
     * thread, puts the result into songs.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadSongsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Chooses between the slide-in layout animation and a plain refresh in applySongs; it
         * starts false.
         */
        private boolean animateOnLoad = false;

        @Override
        protected void onPostExecute(Object o) {
            // The result is the List<Song> from fetchSongs, typed as Object by the task's
            // generics.
            applySongs((List<Song>) o);
        }

        @Override
        protected void onPreExecute() {
            if (SearchFragment.this.progressBar != null) {
                SearchFragment.this.progressBar.setVisibility(View.VISIBLE);
            }
            // The cancel button stays hidden while the load runs and returns in applySongs.
            SearchFragment.this.cancelButton.setVisibility(View.GONE);
        }

        private List<Song> fetchSongs() {
            List<Song> songList = MediaLibrary.getAllSongs(activity);
            return songList;
        }

        private void applySongs(List<Song> data) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            cancelButton.setVisibility(View.VISIBLE);
            // Clearing then adding keeps the same list instance that the adapter and the filter
            // loops read.
            songs.clear();
            songs.addAll(data);
            if (songs == null || songs.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            if (animateOnLoad) {
                runLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
            // Reapplies whatever the user typed during the load, so that text still filters the
            // fresh list.
            filterSongs(query);
            // Opens the keyboard on the search box once results are ready.
            KeyboardUtils.showKeyboard(activity, searchInput);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSongs();
        }
    }

    /**
     * Starts a fresh library load on the thread pool, the same way initViews does.
     */
    private void loadSongs() {
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) { }

    @Override
    public void onSongSelected(Song song) { }

    /**
     * Opens multi-selection over the full loaded list rather than the filtered matches, and only
     * when something has loaded.
     */
    @Override
    public void onLongClicked() {
        if (songs != null && songs.size() > 0) {
            KeyboardUtils.hideKeyboard(activity, searchInput);
            ((MainActivity) activity).openFragmentSlideLeft(MultiSelectionFragment.newInstance((ArrayList<Song>) songs));
        }
    }

    /**
     * Shows the interstitial ad when the current millisecond count is even, so roughly half of the
     * calls show one.
     */
    @Override
    public void onDataChanged() {
        if (System.currentTimeMillis() % 2 == 0) {
            // show full screen ad
            ((MainActivity)activity).showInterstitialAd();
        }
    }

    /**
     * A null song ends with a failure toast. On API 23 and up, changing the system ringtone needs
     * write-settings permission. Without it, the user is sent to the system screen and
     * onActivityResult finishes the job; otherwise the ringtone is set at once and an interstitial
     * follows.
     */
    @Override
    public void onSetRingtone(final Song song) {
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
            return;
        }
        pendingRingtone = song;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
            } else {
                setAsRingtone();
                ((MainActivity)activity).showInterstitialAd();
            }
        } else {
            setAsRingtone();
            ((MainActivity)activity).showInterstitialAd();
        }
    }

    /**
     * Looks up the MediaStore id for the song's path, flags that row as a ringtone, builds its
     * content Uri and makes it the default ringtone. Any Throwable, such as a SecurityException,
     * ends in the failure toast instead of a crash.
     */
    private void setAsRingtone() {
        if (pendingRingtone == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            long id = MediaLibrary.getAudioIdByPath(activity, pendingRingtone.path);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // The where clause limits the update to the one row with this id.
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=" + id, null);
            Uri ringtone = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtone);
            Toast.makeText(activity, activity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On return from the settings screen the permission is checked again, because the result code
     * does not say whether it was granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.System.canWrite(activity)) {
                    Toast.makeText(activity, activity.getString(R.string.need_enable_premission), Toast.LENGTH_SHORT).show();
                } else {
                    setAsRingtone();
                }
            }
        }
    }

    /**
     * Same artwork load as in initViews, for redrawing the background when the current track's art
     * changes.
     */
    private void refreshCover() {
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        Glide.with(activity)
                .load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
                .apply(options)
                .into(blurBackground);
    }

    /**
     * Sets the slide-right layout animation, then notifies the adapter and schedules the animation
     * so the rows animate in on the next layout pass.
     */
    private void runLayoutAnimation() {
        final Context context = activity;
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);
        resultList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        resultList.scheduleLayoutAnimation();
    }
}
