/*
 * Shows the saved playlists with a count label and lets the user create a new playlist.
 * onViewCreated connects a RecyclerView to an adapter over the playlists field, starts a LoadTask
 * that reads playlists through MediaLibrary off the main thread, and makes the create row open a
 * name dialog. Back on the main thread, the task refills the playlists field, toggles the empty
 * text, rewrites the count label and notifies the adapter, animating only the first load. A
 * successful create does not reload this list itself. It posts MSG_LOAD_PLAYLISTS to
 * MainActivity's static handler, when that handler exists.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.PlaylistAdapter;
import com.music.player.s20.util.InputFilters;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistsFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter. displayPlaylists clears and refills it in place, so the
     * object reference never changes after construction.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView countText;
    private RecyclerView recyclerView;
    private View createPlaylistView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_playlists, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoPlaylist);
        countText = view.findViewById(R.id.tvNumOfPlaylist);
        createPlaylistView = view.findViewById(R.id.layoutCreatePlaylist);
        recyclerView = view.findViewById(R.id.rvPlaylist);

        // Created before the first load, so the adapter starts over an empty list until
        // displayPlaylists fills it.
        adapter = new PlaylistAdapter(activity, playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Runs on the pool executor so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The listener is attached after the load starts, so the create dialog can open while
        // playlists are still loading.
        createPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showCreatePlaylistDialog();
            }
        });
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoPlaylist);
        countText = view.findViewById(R.id.tvNumOfPlaylist);
        createPlaylistView = view.findViewById(R.id.layoutCreatePlaylist);
        recyclerView = view.findViewById(R.id.rvPlaylist);

        adapter = new PlaylistAdapter(activity, playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        createPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showCreatePlaylistDialog();
            }
        });
    }

    /**
     * Reuses the rename dialog layout, retitled with the create-new string. Touches outside the
     * dialog do not close it, so a stray tap cannot discard a typed name.
     */
    private void showCreatePlaylistDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCanceledOnTouchOutside(false);
        final EditText text = dialog.findViewById(R.id.edtRename);
        // The name filter from InputFilters is applied as text is entered. The length limit is
        // checked separately when OK is pressed.
        text.setFilters(new InputFilter[]{InputFilters.nameFilter});
        TextView tvRename = dialog.findViewById(R.id.tvRename);
        tvRename.setText(activity.getString(R.string.create_new));
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);
        TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Trimming first means a name made only of spaces counts as blank, and "  Rock  "
                // is saved as "Rock", of length 4.
                String result = text.getText().toString().trim();
                if (text.getText() == null || result.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                } else if (result.length() > 100) {
                    Toast.makeText(activity, activity.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    // createPlaylist returns either one of two marker strings or some other
                    // string. The switch compares by string content, and any other string counts
                    // as success.
                    String playlistId = MediaLibrary.createPlaylist(activity, result);
                    switch (playlistId) {
                        case "PLAYLIST_CREATE_ERROR":
                            // On a creation error the dialog closes before the toast, so the user
                            // has to reopen it to try again.
                            dialog.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                            break;
                        case "PLAYLIST_EXISTS":
                            // The dialog stays open here so the user can change the name and press
                            // OK again.
                            Toast.makeText(activity, activity.getString(R.string.playlist_exits), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            dialog.dismiss();
                            // Hides the keyboard for the dialog's text field after dismissing, so
                            // it does not stay on screen over the list.
                            KeyboardUtils.hideKeyboard(activity, text);
                            // The handler is a static field on MainActivity and may be null. In
                            // that case the new playlist appears only after some later load.
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
                            }
                            Toast.makeText(activity, activity.getString(R.string.create_playlist_succses), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Set before show, so the animation style applies to this appearance of the dialog.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    private void refreshPlaylists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void reloadPlaylists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updatePlaylists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void animateList() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoadTask extends AsyncTask<Void, Void, List<Playlist>> {
        /**
         * True only for the load from onViewCreated. It picks animateList over a plain notify in
         * displayPlaylists.
         */
        private boolean animate;


        public LoadTask(boolean animate) {
            this.animate = animate;
        }


        @Override
        protected final void onPreExecute() {
            // Runs on the main thread before the background read. The null check covers a layout
            // without a progress bar.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private List<Playlist> loadPlaylists() {
            List<Playlist> playlists = MediaLibrary.getAllPlaylists(activity);
            return playlists;
        }

        @SuppressLint("SetTextI18n")
        private void displayPlaylists(List<Playlist> playlists) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Runs on the main thread. Clearing before addAll makes each result replace the
            // previous playlists instead of adding to them.
            PlaylistsFragment.this.playlists.clear();
            PlaylistsFragment.this.playlists.addAll(playlists);

            // Example: 0 playlists shows the empty text; 1 or more hides it.
            if (PlaylistsFragment.this.playlists != null && PlaylistsFragment.this.playlists.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            if (countText != null) {
                // Example: three playlists give "3" and two spaces, followed by the playlists
                // string. setAllCaps(false) keeps the text in the case written here.
                countText.setText(PlaylistsFragment.this.playlists.size() + "  " + activity.getString(R.string.playlists));
                countText.setAllCaps(false);
            }

            // Only the first load plays the slide-in. Reloads just notify, so rows do not animate
            // again on each refresh.
            if (animate) {
                animateList();
            } else {
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        protected final List<Playlist> doInBackground(Void... params) {
            return MediaLibrary.getAllPlaylists(activity);
        }

        @Override
        protected final void onPostExecute(List<Playlist> playlists) {
            displayPlaylists(playlists);
        }
    }
}
