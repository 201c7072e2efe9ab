/*
 * Shows the device's albums in a two-column grid and lets the user replace an album's cover with
 * an image picked from the gallery. AlbumLoadTask queries MediaLibrary on a pool thread, then on
 * the main thread clears and refills the albums list given to AlbumAdapter and notifies it.
 * Tapping an album stores its id and launches the picker. onActivityResult turns the returned Uri
 * into a file path, loads a bitmap bounded by screen width and writes it as that album's art. On
 * success it signals MainActivity and SongService.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Album;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.AlbumAdapter;
import com.music.player.s20.util.AlbumArtUpdater;
import com.music.player.s20.util.BitmapLoader;
import com.music.player.s20.util.UriUtil;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class AlbumsFragment extends BaseFragment implements AlbumAdapter.OnAlbumSelectedListener {
    /**
     * Request code that pairs the picker launched in onAlbumSelected with the branch that handles
     * its result in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x000002E7;
    private ProgressBar progressBar;
    public AlbumAdapter albumAdapter;
    private TextView noAlbumText;
    private RecyclerView albumList;
    /**
     * Handed to AlbumAdapter at creation; showAlbums clears and refills this same object rather
     * than assigning a new list.
     */
    private List<Album> albums = new ArrayList<>();
    //  Current album selected.
    private long selectedAlbumId = -1L;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_albums, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        noAlbumText = (TextView) view.findViewById(R.id.tvNoAlbum);
        albumList = (RecyclerView) view.findViewById(R.id.rvAlbum);

        // The adapter and layout manager are set before the load task starts, because the task's
        // onPostExecute writes into albums and notifies albumAdapter.
        albumAdapter = new AlbumAdapter(activity, albums);
        albumAdapter.listener = this;
        albumList.setLayoutManager(new GridLayoutManager(activity, 2));
        albumList.setAdapter(albumAdapter);
        // First load passes animate true, so the grid slides in once the albums arrive.
        new AlbumLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        noAlbumText = (TextView) rootView.findViewById(R.id.tvNoAlbum);
        albumList = (RecyclerView) rootView.findViewById(R.id.rvAlbum);

        albumAdapter = new AlbumAdapter(activity, albums);
        albumAdapter.listener = this;
        albumList.setLayoutManager(new GridLayoutManager(activity, 2));
        albumList.setAdapter(albumAdapter);
        new AlbumLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onAlbumSelected(Album album) {
        // The id must be stored before the picker opens, since the result comes back later in
        // onActivityResult with no album attached.
        selectedAlbumId = album.id;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips handling when no album has been chosen (id still -1) or when the picker returned
        // no Intent.
        if (selectedAlbumId != -1 && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    Uri resultUri = data.getData();
                    if (resultUri == null) {
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picker returns a content Uri; BitmapLoader needs a file path, and a path
                    // that can't be resolved ends with an error toast.
                    final String picturePath = UriUtil.getRealPath(activity, resultUri);
                    if (picturePath == null) {
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Screen width in pixels is the size argument for BitmapLoader; on a
                    // 1080-pixel-wide display the value passed is 1080.
                    final int minSize = metrics.widthPixels;
                    Bitmap bitmap = new BitmapLoader(activity).load(picturePath, minSize);
                    // Only a true result from updateAlbumArt triggers the refresh message, the
                    // service call and the success toast.
                    boolean isUpdated = AlbumArtUpdater.updateAlbumArt(activity, bitmap, selectedAlbumId);
                    if (isUpdated) {
                        // Tell the main screen that the album art has changed
                        if (MainActivity.handler != null) {
                            // MainActivity.handler is static and may be null, hence the check
                            // before sending the refresh message.
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_ALBUM_ART);
                        }
                        // Hands the change to SongService through an action string on a
                        // startService Intent.
                        activity.startService(new Intent(activity, SongService.class)
                                .setAction("ACTION_UPDATE_CHANGE_ALBUM_ART"));
                        Toast.makeText(activity, activity.getString(R.string.change_allbum_art_sucsess), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void reloadAlbums() {
        albumAdapter.notifyDataSetChanged();
    }

    private void loadAlbumsInBackground() {
        // Both background loaders start a task with animate false, so the grid updates without the
        // slide animation.
        new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshAlbumsInBackground() {
        new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void animateAlbumRefresh() {
        // The layout animation has to be set before notifyDataSetChanged and
        // scheduleLayoutAnimation so the rebuilt children play it.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,
                R.anim.layout_animation_slide_right);
        albumList.setLayoutAnimation(controller);
        albumAdapter.notifyDataSetChanged();
        albumList.scheduleLayoutAnimation();
    }

    /**
     * The inner task reads and writes the fragment's fields directly; this is the lint warning
     * being suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public final class AlbumLoadTask extends AsyncTask {
        private boolean animate;

        public AlbumLoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        protected final void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private List<Album> queryAlbums() {
            return MediaLibrary.getAllAlbums(activity);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Only the album query runs on the pool thread; every view change happens in
            // onPostExecute on the main thread.
            return MediaLibrary.getAllAlbums(activity);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The unchecked cast is needed because AsyncTask is used raw, so the result arrives
            // typed as Object.
            List<Album> albumList = (List<Album>) result;
            showAlbums(albumList);
        }

        private void showAlbums(List<Album> result) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            albums.clear();
            albums.addAll(result);
            // An empty result shows the "no album" text instead of the grid contents.
            if (albums != null && albums.size() > 0) {
                noAlbumText.setVisibility(View.GONE);
            } else {
                noAlbumText.setVisibility(View.VISIBLE);
            }
            if (animate) {
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,
                        R.anim.layout_animation_slide_right);
                albumList.setLayoutAnimation(controller);
                albumAdapter.notifyDataSetChanged();
                albumList.scheduleLayoutAnimation();
            } else {
                albumAdapter.notifyDataSetChanged();
            }
        }
    }
}
