/*
 * Hosts a two-list song picker: the songs passed in through the fragment arguments fill the left
 * list, tapping a song there selects it, and tapping an item in the right list deselects it, with
 * the count label refreshed after each change. onCreate copies the songs out of the arguments
 * before onViewCreated builds the picker, so the left adapter holds them on the first build. The
 * action buttons read the current selection when tapped. They then delete the files in a
 * background task after a confirmation dialog, share them, or append them to the play queue, and
 * each of these paths ends by leaving the screen through the activity's back handling. A mini
 * player bar child fragment and a background drawn from the current artwork are set up alongside
 * the picker.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.adapter.ItemSelectionListener;
import com.music.player.s20.adapter.LeftRecyclerAdapter;
import com.music.player.s20.adapter.RightRecyclerAdapter;
import com.music.player.s20.adapter.SpaceItemDecoration;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.FileUriProvider;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class MultiSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the song list and onCreate reads it back.
     */
    private static final String BUNDLE_KEY = "KEY_BUNDLE";

    /**
     * Songs offered for selection; the constructor creates the list empty, and onCreate and
     * SongLoadTask refill it in place with clear and addAll instead of replacing it.
     */
    private List<Song> songs;

    private ImageView blurImage;

    private ImageView hideButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView addQueueButton;

    private TextView selectedCountText;

    private View progressLayout;

    /**
     * Picker built from selectionBuilder; onClick and both adapter listeners read the current
     * selection from it, so it must exist before any click arrives.
     */
    private MultiSelect<Song> selectionList;
    private MultiSelectBuilder<Song> selectionBuilder;

    public MultiSelectionFragment() {
        // Required empty public constructor
        songs = new ArrayList<>();
    }

    /**
     * Packs the songs into the arguments bundle as a parcelable list, so they come back with the
     * fragment when the system recreates it through the empty constructor.
     */
    public static MultiSelectionFragment newInstance(ArrayList<Song> songs) {
        MultiSelectionFragment multiSelectionFragment = new MultiSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_KEY, songs);
        multiSelectionFragment.setArguments(bundle);
        return multiSelectionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the song list stays empty and the picker opens with nothing to choose.
        if (getArguments() != null) {
            ArrayList<Song> songs = getArguments().getParcelableArrayList(BUNDLE_KEY);
            this.songs.clear();
            // The assertion states the precondition that the arguments carry a song list under
            // BUNDLE_KEY; it is checked only when assertions are enabled.
            assert songs != null;
            this.songs.addAll(songs);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner ad is requested into the admob frame as soon as the view exists.
        FrameLayout adHolder = (FrameLayout)view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, adHolder);

        blurImage = view.findViewById(R.id.imgBlurMulti);

        hideButton = view.findViewById(R.id.imgHideMulti);
        deleteButton = view.findViewById(R.id.imgDeleteMulti);
        shareButton = view.findViewById(R.id.imgShareMulti);
        addQueueButton = view.findViewById(R.id.imgAddQueueMulti);

        selectedCountText = view.findViewById(R.id.tvNumSongSelectedMulti);

        progressLayout = view.findViewById(R.id.layoutProgress);

        // Builder setup: context, mount point and sidebar width
        selectionBuilder = new MultiSelectBuilder<>(Song.class);
        // The Kotlin checks throw at once if the host activity or the mount_point container is
        // null, before the builder receives a null.
        Intrinsics.checkExpressionValueIsNotNull(activity, "context");
        selectionBuilder.withContext(activity);

        ViewGroup viewById = (ViewGroup) view.findViewById(R.id.mount_point);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "mountPoint");
        selectionBuilder.mountOn(viewById);
        selectionBuilder.withSidebarWidth(62.0F);
        // Adapters must be attached before build(), and setupSelection puts every song in the left
        // adapter, so the picker opens with all songs on the left and the right list empty.
        setupSelection(selectionBuilder);
        selectionList = selectionBuilder.build();
        // Decorations are added after build() because the two RecyclerViews are taken from the
        // built picker.
        setupDecorations();

        // Sets the initial label, the selected string followed by the count in parentheses, for
        // example " (0)" appended before any pick; a null selection leaves the label as laid out.
        List<Song> res = selectionList.getSelectedItems();
        if (res != null)
            selectedCountText.setText(activity.getString(R.string.selected) + " (" + res.size() + ")");

        // A new MiniBarFragment replaces whatever is in minibarMulti each time the view is
        // created.
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.minibarMulti, miniBarFragment).commit();

        // The background shows the current artwork: its file path when one is set, otherwise its
        // drawable resource id, with the theme drawable as placeholder and no disk cache.
        Artwork currentArtwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate().priority(Priority.HIGH);
        Glide.with(activity).load((currentArtwork.imagePath != null) ? currentArtwork.imagePath: currentArtwork.imageResId).apply(options).into(blurImage);

        // Buttons are wired last, after selectionList has been built, because onClick reads the
        // selection from it.
        bindClickListeners();
    }

    /**
     * Repeats the view setup of onViewCreated step for step except the button listeners; each call
     * builds a new picker and replaces the mini bar.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews(View view) {
        FrameLayout adHolder = (FrameLayout)view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, adHolder);

        blurImage = view.findViewById(R.id.imgBlurMulti);

        hideButton = view.findViewById(R.id.imgHideMulti);
        deleteButton = view.findViewById(R.id.imgDeleteMulti);
        shareButton = view.findViewById(R.id.imgShareMulti);
        addQueueButton = view.findViewById(R.id.imgAddQueueMulti);

        selectedCountText = view.findViewById(R.id.tvNumSongSelectedMulti);

        progressLayout = view.findViewById(R.id.layoutProgress);

        selectionBuilder = new MultiSelectBuilder<>(Song.class);
        Intrinsics.checkExpressionValueIsNotNull(activity, "context");
        selectionBuilder.withContext(activity);

        ViewGroup viewById = (ViewGroup) view.findViewById(R.id.mount_point);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "mountPoint");
        selectionBuilder.mountOn(viewById);
        selectionBuilder.withSidebarWidth(62.0F);
        setupSelection(selectionBuilder);
        selectionList = selectionBuilder.build();
        setupDecorations();
        List<Song> res = selectionList.getSelectedItems();
        if (res != null)
            selectedCountText.setText(activity.getString(R.string.selected) + " (" + res.size() + ")");

        MiniBarFragment miniBarFragment = new MiniBarFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.minibarMulti, miniBarFragment).commit();

        Artwork currentArtwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate().priority(Priority.HIGH);
        Glide.with(activity).load((currentArtwork.imagePath != null) ? currentArtwork.imagePath: currentArtwork.imageResId).apply(options).into(blurImage);
    }

    /**
     * One SpaceItemDecoration, sized from the multi_selection_item_space dimension, is added to
     * both lists so they get the same spacing.
     */
    private void setupDecorations() {
        SpaceItemDecoration left = new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.multi_selection_item_space));
        selectionList.getRecyclerLeft().addItemDecoration(left);;
        selectionList.getRecyclerRight().addItemDecoration(left);
    }

    /**
     * Creates fresh adapters on each call and attaches them to the builder, so it must run before
     * build(). The left listener selects the tapped position and the right listener deselects it;
     * both then rewrite the count label from the picker's selected items.
     */
    private void setupSelection(MultiSelectBuilder<Song> selectionBuilder) {
        LeftRecyclerAdapter adapterLeft = new LeftRecyclerAdapter(
                new ItemSelectionListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public final void onItemClick(int position) {
                        // Recounts after the select so the label matches the picker's selection;
                        // for example, two taps on different left items take the label from (0) to
                        // (2).
                        selectionList.select(position);
                        List<Song> res = selectionList.getSelectedItems();
                        if (res != null)
                            selectedCountText.setText(activity.getString(R.string.selected) + " (" + res.size() + ")");
                    }
                }, activity);
        RightRecyclerAdapter adapterRight = new RightRecyclerAdapter(
                new ItemSelectionListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public final void onItemClick(int position) {
                        // The same recount follows a deselect, so the label drops by one after
                        // each removal.
                        selectionList.deselect(position);
                        List<Song> res = selectionList.getSelectedItems();
                        if (res != null)
                            selectedCountText.setText(activity.getString(R.string.selected) + " (" + res.size() + ")");
                    }
                }, activity);
        // Only the left adapter receives songs; the right one starts empty, so the selection count
        // starts at zero.
        adapterLeft.addAll(songs);
        selectionBuilder.withLeftAdapter(adapterLeft).withRightAdapter(adapterRight);
    }

    private void bindClickListeners() {
        hideButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addQueueButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Clears the background image before the fragment goes, so the view no longer holds the
        // loaded picture.
        if (blurImage != null)
            blurImage.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The selection is read once per click and captured by the dialog's OK listener, so a
        // delete acts on the songs chosen when the delete button was tapped.
        final List<Song> selectedSongs = selectionList.getSelectedItems();
        switch (v.getId()) {
            case R.id.imgHideMulti:
                // The hide button leaves the screen without acting on the selection.
                activity.onBackPressed();
                break;
            case R.id.imgDeleteMulti:
                // A null or empty selection shows the no-song toast instead of the dialog; the
                // share and queue branches below follow the same rule.
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_delete_question);
                    TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
                    final TextView btnCancel = dialog.findViewById(R.id.deleteCancel);
                    final TextView btnOK = dialog.findViewById(R.id.deleteOK);
                    tvDeleteQuestion.setText(activity.getString(R.string.delete_list_file_question));
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With exactly one song selected, the delete is refused while that
                            // song is the one playing, compared by path, and the dialog stays open
                            // with a toast. With two or more, the task starts at once and skips
                            // the playing song inside its loop.
                            if (selectedSongs.size() == 1) {
                                Song currentSong = PlaybackManager.getCurrentSong(activity);
                                if (currentSong == null || !currentSong.path.equals(selectedSongs.get(0).path)) {
                                    new SongDeleteTask(selectedSongs).execute();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.cannot_delete_current_song), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                new SongDeleteTask(selectedSongs).execute();
                                dialog.dismiss();
                            }
                        }
                    });
                    // The animation style goes on the window attributes before show() so it
                    // applies when the dialog appears; a dialog without a window simply shows
                    // without it.
                    Window window = dialog.getWindow();
                    if (window != null)
                        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    dialog.show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgShareMulti:
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    shareSongs(selectedSongs);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgAddQueueMulti:
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    // Appends every selected song to the play queue through MediaLibrary, then
                    // leaves the screen.
                    MediaLibrary.addListToQueue(activity, selectedSongs);
                    activity.onBackPressed();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Turns each song path into a shareable Uri through FileUriProvider. One Uri goes to the
     * single-file share and two or more to the multi-file share, and the screen is left
     * afterwards.
     */
    private void shareSongs(List<Song> songs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            File file = new File(songs.get(i).path);
            Uri uri = FileUriProvider.getUriForFile(activity, file);
            uris.add(uri);
        }
        if (uris.size() == 1) {
            AdHelper.shareFile(activity, uris.get(0));
        } else {
            AdHelper.shareFiles(activity, uris);
        }
        activity.onBackPressed();
    }

    /**
     * Builds the same confirmation dialog as the delete branch of onClick for a given list, with
     * the same rule that a lone song that is currently playing cannot be deleted.
     */
    private void showDeleteDialog(final List<Song> songs) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
        final TextView btnCancel = dialog.findViewById(R.id.deleteCancel);
        final TextView btnOK = dialog.findViewById(R.id.deleteOK);
        tvDeleteQuestion.setText(activity.getString(R.string.delete_list_file_question));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songs.size() == 1) {
                    Song currentSong = PlaybackManager.getCurrentSong(activity);
                    if (currentSong == null || !currentSong.path.equals(songs.get(0).path)) {
                        new MultiSelectionFragment.SongDeleteTask(songs).execute();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.cannot_delete_current_song), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new SongDeleteTask(songs).execute();
                    dialog.dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Loads every song from MediaLibrary off the main thread while the progress layout shows and
     * the delete, share and queue buttons are hidden. Back on the main thread it swaps the loaded
     * songs into songs and rebuilds the picker from the existing selectionBuilder.
     */
    @SuppressLint("StaticFieldLeak")
    final class SongLoadTask extends AsyncTask<Object, Object, List<Song>> {

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            addQueueButton.setVisibility(View.GONE);
        }

        @Override
        protected List<Song> doInBackground(Object[] objects) {
            return loadSongs();
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            showSongs(songs);
        }

        private List<Song> loadSongs() {
            return MediaLibrary.getAllSongs(activity);
        }

        @SuppressLint("SetTextI18n")
        private void showSongs(List<Song> songs) {
            progressLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            addQueueButton.setVisibility(View.VISIBLE);
            // The fragment's field is named explicitly because the parameter songs shadows it
            // inside this method.
            MultiSelectionFragment.this.songs.clear();
            MultiSelectionFragment.this.songs.addAll(songs);
            // New adapters are attached and the builder is built again, so selectionList is
            // replaced by a picker holding the reloaded songs and the label is recounted from it.
            setupSelection(selectionBuilder);
            selectionList = selectionBuilder.build();
            setupDecorations();
            List<Song> res = selectionList.getSelectedItems();
            if (res != null)
                selectedCountText.setText(activity.getString(R.string.selected) + " (" + res.size() + ")");
        }
    }

    /**
     * Deletes the given songs' files in the background and removes each deleted song from the
     * playlist database. It also drops matching entries from the saved play queue, then reloads
     * all lists and closes the screen.
     */
    @SuppressLint("StaticFieldLeak")
    final class SongDeleteTask extends AsyncTask<Object, Object, Void> {
        private List<Song> songs;
        /**
         * Opened in onPreExecute on the main thread and closed in onDeleteFinished, so it is open
         * only while the task runs.
         */
        private PlaylistDatabase progressHelper;
        SongDeleteTask(List<Song> songs) {
            this.songs = songs;
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            progressHelper = new PlaylistDatabase(activity);
            progressHelper.open();
        }


        @Override
        protected Void doInBackground(Object[] objects) {
            // The current song and the queue are read once before the loop; the queue is trimmed
            // in memory and saved as a whole afterwards.
            Song currentSong = PlaybackManager.getCurrentSong(activity);
            List<Song> queue = PlaybackManager.getPlayingList(activity);
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                // The song that is playing now is skipped
                if (currentSong == null || !song.path.equals(currentSong.path)) {
                    File file = new File(song.path);
                    // The database entry is removed only when the file delete succeeds; a failed
                    // delete leaves the entry in place.
                    if (file.delete()) {
                        progressHelper.removeSong(song);
                    }
                    // Queue entries are removed whether or not the file delete succeeded, and only
                    // the first entry with the same path goes, so a song queued twice keeps its
                    // second copy.
                    if (queue != null && queue.size() > 0) {
                        for (int j = 0; j < queue.size(); j++) {
                            if (queue.get(j).path.equals(song.path)) {
                                queue.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
            // Saves the trimmed queue; with shuffle on, the service receives a refresh-shuffle
            // action so its shuffled order reflects the shorter list.
            PlaybackManager.savePlayingList(activity, queue);
            if (PlaybackManager.isShuffleEnabled(activity)) {
                activity.startService(new Intent(activity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteFinished();
        }

        /**
         * Runs on the main thread: hides the progress layout and closes the database opened in
         * onPreExecute. It asks MainActivity's static handler, when one is set, to reload all
         * lists, shows the success toast and leaves the screen.
         */
        private void onDeleteFinished() {
            progressLayout.setVisibility(View.GONE);
            progressHelper.close();
            if (PlaybackManager.isShuffleEnabled(activity)) {
                activity.startService(new Intent(activity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_ALL_LISTS);
            }
            Toast.makeText(activity, activity.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
        }
    }

    /**
     * Loads the current artwork into blurImage with the same options and path-or-resource choice
     * as onViewCreated.
     */
    private void loadBackground() {
        final Artwork currentArtwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate().priority(Priority.HIGH);
        Glide.with(activity).load((currentArtwork.imagePath != null) ? currentArtwork.imagePath: currentArtwork.imageResId).apply(options).into(blurImage);
    }

    /**
     * Forwards a refresh to each added MiniBarFragment child; null and detached entries are
     * skipped.
     */
    private void refreshChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment)fragment).refresh();
                }
            }
        }
    }

    /**
     * Tells each added MiniBarFragment child that playback resumed, skipping null and detached
     * entries.
     */
    private void resumeChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment)fragment).onPlaybackResumed();
                }
            }
        }
    }

    /**
     * Has each added MiniBarFragment child show its pause icon, skipping null and detached
     * entries.
     */
    private void pauseChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment)fragment).showPauseIcon();
                }
            }
        }
    }

    /**
     * Tells each added MiniBarFragment child that playback completed, skipping null and detached
     * entries.
     */
    private void resetChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment)fragment).onPlaybackCompleted();
                }
            }
        }
    }
}
