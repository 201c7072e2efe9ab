/*
 * Lists the folders found by walking external storage, in a vertical list. onViewCreated connects
 * a RecyclerView to an adapter over the folders field and starts a LoadTask. The task's background
 * step makes an empty list, has MediaLibrary fill it while scanning from the external storage
 * root, and returns it. On the main thread that result is copied into the folders field. The
 * progress bar shows during a load, the empty text shows when no folders were collected, and only
 * the first load animates the rows in.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Folder;
import com.music.player.s20.ui.adapter.FolderAdapter;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FoldersFragment extends BaseFragment {
    /**
     * Backing list passed to the adapter. Loads clear and refill this object in place rather than
     * replacing it, so the adapter's reference stays current.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_folders, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoFolder);
        recyclerView = view.findViewById(R.id.rvFolder);

        // Built before the first scan, so the adapter begins over an empty list until
        // displayFolders fills it.
        adapter = new FolderAdapter(activity, folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // The pool executor keeps this scan from queuing behind other AsyncTasks on the serial
        // default, and the scan may be long.
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoFolder);
        recyclerView = view.findViewById(R.id.rvFolder);

        adapter = new FolderAdapter(activity, folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshFolders() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Order matters here: the adapter is notified of the new folders before
     * scheduleLayoutAnimation, so the slide-in runs on the layout that shows them.
     */
    private void animateList() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoadTask extends AsyncTask<Void, Void, List<Folder>> {
        /**
         * Set to true only by the load from onViewCreated. It selects animateList over a plain
         * notify in displayFolders.
         */
        private boolean animate;


        public LoadTask(boolean animate) {
            this.animate = animate;
        }


        @Override
        protected final void onPreExecute() {
            // onPreExecute runs on the main thread before the scan starts, so the spinner is
            // visible for the whole background walk.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private List<Folder> loadFolders() {
            FragmentActivity context = activity;
            String path = Environment.getExternalStorageDirectory().toString();
            File root = new File(path);
            ArrayList<Folder> folders = new ArrayList<>();
            // Fills the list with the folders found under the storage root
            MediaLibrary.scanFoldersRecursively(context, root, folders);
            return folders;
        }

        private void displayFolders(List<Folder> folders) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Runs on the main thread. Clearing before addAll makes each scan result replace the
            // previous folders instead of adding to them.
            FoldersFragment.this.folders.clear();
            FoldersFragment.this.folders.addAll(folders);

            // Example: a scan that collected 0 folders shows the empty text; any collected folder
            // hides it.
            if (FoldersFragment.this.folders != null && FoldersFragment.this.folders.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            // Only the first load animates. Later loads just redraw, so rows do not slide in again
            // on each refresh.
            if (animate) {
                animateList();
            } else {
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        protected final List<Folder> doInBackground(Void... params) {
            FragmentActivity context = activity;
            String path = Environment.getExternalStorageDirectory().toString();
            File root = new File(path);
            // A fresh list for each run means two tasks running at the same time fill separate
            // lists, and neither writes the fragment's field from the pool thread.
            ArrayList<Folder> folders = new ArrayList<>();
            // The walk starts at the external storage root. scanFoldersRecursively fills the list passed
            // to it, and that list is what gets returned. A deep tree makes this slow, which is
            // why it runs off the main thread.
            MediaLibrary.scanFoldersRecursively(context, root, folders);
            return folders;
        }

        @Override
        protected final void onPostExecute(List<Folder> data) {
            displayFolders(data);
        }
    }
}
