/*
 * Lists the device's songs so one can be picked and opened in RingdroidEditor. A background
 * AsyncTask fills songs, and every search edit copies the matching titles into filteredSongs for
 * the adapter. A search mode swaps the normal header for a search header, and a system file
 * chooser offers another way to pick audio, handled in onActivityResult. Picking a song stops
 * playback and opens the editor. When the editor saves, the fragment asks MainActivity to reload
 * its media lists and goes back, but if the fragment is stopped it waits until onResume.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.ui.adapter.SongListAdapter.SongActionListener;
import com.music.player.s20.ringdroid.RingdroidEditor;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.util.UriUtil;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class PickSongFragment extends BaseFragment implements View.OnClickListener, SongActionListener {
    /**
     * Marks the file chooser result so onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_PICK_AUDIO = 436;
    private List<Song> songs = new ArrayList<>();
    /**
     * When true, the search header is shown and closeFragment leaves search mode instead of
     * closing the screen.
     */
    private boolean searchMode = false;
    /**
     * Kept so that a query typed while songs are still loading is applied again once loading
     * finishes.
     */
    String searchQuery = "";

    private ImageView blurImage;
    private ImageView folderButton;
    private ImageView hideButton;
    private EditText searchEdit;
    private View normalLayout;
    private View searchLayout;
    private ImageView cancelButton;
    private ProgressBar progressBar;
    private ImageView searchButton;
    private TextView noSongText;
    private RecyclerView songList;
    private SongListAdapter adapter;

    /**
     * One list is reused: it is cleared and refilled on each filter, then passed to
     * adapter.setSongs.
     */
    private List<Song> filteredSongs = new ArrayList<>();
    /**
     * Cleared in onStop and set again in onResume, so it is false while the fragment is stopped.
     */
    private boolean isActive = true;
    /**
     * Set when the editor saves while this fragment is stopped; onResume then performs the reload
     * and back navigation.
     */
    private boolean pendingBack = false;

    @SuppressLint("StaticFieldLeak")
    final class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {
        private SongLoadTask() {
        }

        @Override
        protected final void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            searchButton.setVisibility(View.GONE);
            folderButton.setVisibility(View.GONE);
        }

        @Override
        protected final List<Song> doInBackground(Void... params) {
            // Runs off the main thread; everything that touches views happens in onPreExecute and
            // onPostExecute.
            return MediaLibrary.getAllSongs(activity);
        }

        @Override
        protected final void onPostExecute(List<Song> result) {
            List<Song> result2 = result;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            searchButton.setVisibility(View.VISIBLE);
            folderButton.setVisibility(View.VISIBLE);
            // songs is the same list object the adapter was built with, so clearing and refilling
            // it keeps the adapter pointed at the new contents.
            songs.clear();
            songs.addAll(result2);
            if (songs == null || songs.size() <= 0) {
                noSongText.setVisibility(View.VISIBLE);
            } else {
                noSongText.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // Reapplies the stored query. With an empty query every title contains "", so every
            // song is copied into filteredSongs.
            filterSongs(searchQuery);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_song, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout ad = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, ad);
        initViews(view);
        bindListeners();
    }

    private void initViews(View view) {
        normalLayout = view.findViewById(R.id.layoutPickSongNormal);
        searchLayout = view.findViewById(R.id.layoutPickSongSearch);
        blurImage = view.findViewById(R.id.imgBlurPickSong);
        hideButton = view.findViewById(R.id.imgHidePickSong);
        searchButton = view.findViewById(R.id.imgSearchPickSong);
        cancelButton = view.findViewById(R.id.imgCancelPickSong);
        folderButton = view.findViewById(R.id.imgFolderPickSong);
        searchEdit = view.findViewById(R.id.edtSearchPickSong);
        progressBar = view.findViewById(R.id.progressBar);
        noSongText = view.findViewById(R.id.tvNoSong);
        songList = (RecyclerView) view.findViewById(R.id.rvPickSong);
        // The adapter is built on the shared songs list, which SongLoadTask later fills.
        adapter = new SongListAdapter(activity, songs, 10);
        adapter.actionListener = this;
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);
        loadBackground();
        // Started only after the adapter exists, because onPostExecute notifies it. The thread
        // pool executor lets this task run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        hideButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // Filters on every edit, including the clear made by the cancel button, which
                // brings back the full list.
                searchQuery = s.toString();
                filterSongs(searchQuery);
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The keyboard's search action runs the filter again and consumes the event; other actions
        // are passed on.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            return onEditorAction(v, actionId, event);
        });
        // Returning false after hiding the keyboard lets the list still handle the touch and
        // scroll.
        songList.setOnTouchListener((v, event) -> { return onSearchTouch(v, event); });
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterSongs(searchEdit.getText().toString() + "");
            return true;
        }
        return false;
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(activity, searchEdit);
        return false;
    }

    @Override
    public final void onDestroy() {
        // Drops the background bitmap from the view when the fragment is destroyed.
        if (blurImage != null) {
            blurImage.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            // The first tap clears any typed text. A tap on an empty field leaves search mode and
            // hides the keyboard.
            case R.id.imgCancelPickSong:
                if (!searchEdit.getText().toString().equals("")) {
                    searchEdit.setText("");
                } else {
                    searchMode = false;
                    updateSearchVisibility();
                    KeyboardUtils.hideKeyboard(activity, searchEdit);
                }
                break;

            case R.id.imgFolderPickSong:
                openFilePicker();
                break;

            case R.id.imgHidePickSong:
                closeFragment();
                break;

            case R.id.imgSearchPickSong:
                searchMode = true;
                updateSearchVisibility();
                KeyboardUtils.showKeyboard(activity, searchEdit);
                break;
        }
    }
    private void loadBackground() {
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        com.bumptech.glide.request.RequestOptions option = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().priority(com.bumptech.glide.Priority.HIGH);
        // Uses the artwork file path when present and otherwise its drawable id. Both are cast to
        // Object so the same Glide load call takes either.
        com.bumptech.glide.Glide.with(activity).load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId)).apply(option).into(blurImage);
    }


    /**
     * Matches titles by case-insensitive substring; for example, "lo" matches "Hello". The
     * empty-list text depends on the filtered result, not the full list.
     */
    private void filterSongs(String keyword) {
        filteredSongs.clear();
        for (Song song : songs) {
            if (song.title.toLowerCase().contains(keyword.toLowerCase())) {
                filteredSongs.add(song);
            }
        }
        if (filteredSongs.size() <= 0) {
            noSongText.setVisibility(View.VISIBLE);
        } else {
            noSongText.setVisibility(View.GONE);
        }
        adapter.setSongs(filteredSongs);
    }

    /**
     * Asks any app that can provide audio content, through a chooser, and returns the result to
     * onActivityResult with REQUEST_CODE_PICK_AUDIO.
     */
    private void openFilePicker() {
        // Create the Intent
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "open file"), REQUEST_CODE_PICK_AUDIO);
    }

    /**
     * Outside search mode, it pops the back stack down to and including the entry named after the
     * class of the fragment in R.id.myLayout; if no entry has that name, nothing is popped. In
     * search mode it clears the query and leaves search mode instead.
     */
    public final void closeFragment() {
        if (!searchMode) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
            if (fragment != null) {
                activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
            return;
        }
        if (!searchEdit.getText().toString().equals("")) {
            searchEdit.setText("");
        }
        searchMode = false;
        updateSearchVisibility();
        KeyboardUtils.hideKeyboard(activity, searchEdit);
    }

    private void updateSearchVisibility() {
        searchLayout.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        normalLayout.setVisibility(searchMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onDataChanged() {
        // Shows an interstitial on roughly every other call
        if ((System.currentTimeMillis() % 2) == 0) {
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    @Override
    public final void onLongClicked() {
    }

    @Override
    public final void onSongSelected(Song song) {
        // A null song only shows the error toast; the editor is not opened.
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        KeyboardUtils.hideKeyboard(activity, searchEdit);
        openRingdroidEditor(song.path);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles only the chooser request. A null intent, as when the chooser returns nothing,
        // ends here without a message.
        if (resultData != null && requestCode == REQUEST_CODE_PICK_AUDIO) {
            Uri uri = resultData.getData();
            // A content URI that cannot be resolved to a file path gives the error toast instead
            // of opening the editor.
            String filePath = UriUtil.getRealPath(activity, uri);
            if (filePath == null) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            openRingdroidEditor(filePath);
        }
    }

    /**
     * Playback is stopped before editing whenever SongService reports that it is playing.
     */
    private void openRingdroidEditor(String path) {
        if (SongService.isPlaying) {
            PlaybackManager.stopPlayback(activity);
        }
        ((MainActivity) activity).openFragment(RingdroidEditor.newFragment(path, new RingdroidEditor.Listener() {
            @Override
            public final void onSaved() {
                // Navigates back only while the fragment is started, after asking MainActivity,
                // when its handler exists, to reload its media lists.
                if (isActive) {
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_MEDIA_LISTS);
                    }
                    activity.onBackPressed();
                } else {
                    // Defer leaving until the fragment is resumed again
                    pendingBack = true;
                }
            }
            @Override
            public final void onError() {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Long clicks, ringtone and playlist removal actions from the adapter do nothing on this
     * screen.
     */
    @Override
    public final void onSetRingtone(Song song) {
    }

    @Override
    public final void onRemoveFromPlaylist(Song song, int position) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        isActive = true;
        // The flag is cleared first, then the same reload and back navigation as onSaved is
        // performed.
        if (pendingBack) {
            pendingBack = false;
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_MEDIA_LISTS);
            }
            activity.onBackPressed();
        }
    }

    @Override
    public final void onStop() {
        // Marks the fragment as stopped so a later save is deferred, and hides any open keyboard.
        isActive = false;
        KeyboardUtils.hideKeyboard(activity, searchEdit);
        super.onStop();
    }
}
