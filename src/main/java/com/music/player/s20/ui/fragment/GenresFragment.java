/*
 * Shows the device's music genres in a two-column grid, with a banner ad, a mini player child
 * fragment and a blurred background taken from the current track's artwork. onCreateView inflates
 * the layout, then onViewCreated loads the banner, runs initViews and binds the click listener.
 * initViews gives the adapter the fragment's own genres list and starts a background task. On the
 * main thread, that task refills the same list in place and refreshes the adapter. Private helpers
 * pass playback events on to any attached MiniBarFragment children.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.adapter.GenresAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class GenresFragment extends BaseFragment {
    
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear/addAll) and
     * not reassigned, or the adapter would keep showing the old list.
     */
    private List<Genres> genres = new ArrayList<>();
    private GenresAdapter genresAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private ImageView blurImage;
    private ImageView hideButton;
    private ImageView moreButton;
    
    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_genres, viewGroup, false);
    }
    
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout admob = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, admob);
        // initViews must come first, since bindClickListeners uses hideButton, which initViews
        // assigns.
        initViews(view);
        bindClickListeners();
    }
    
    private void initViews(View view) {
        blurImage = view.findViewById(R.id.imgBlurGenres);
        hideButton = view.findViewById(R.id.imgHideGenres);
        moreButton = view.findViewById(R.id.imgMoreGenres);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.tvNoGenres);
        recyclerView = view.findViewById(R.id.rvGenres);
        genresAdapter = new GenresAdapter(activity, genres);
        // Span count 2 lays the genres out as two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(genresAdapter);

        MiniBarFragment fragment = new MiniBarFragment();
        // replace removes whatever fragment already sits in the minibarGenres container before
        // adding the new mini bar.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.minibarGenres, fragment)
                .commit();

        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        // DiskCacheStrategy.NONE keeps Glide from reading or writing the disk cache for this
        // image, and dontAnimate turns off the fade-in. The placeholder shows until the load
        // finishes.
        com.bumptech.glide.request.RequestOptions requestOptions = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(com.bumptech.glide.Priority.HIGH);

        // Loads from the file path when there is one. Otherwise it falls back to the drawable id,
        // boxed as an Integer so Glide treats it as a resource.
        com.bumptech.glide.Glide.with(activity).load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId)).apply(requestOptions).into(blurImage);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new LoadGenresTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void bindClickListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the activity's back handling, so the hide button acts like the
                // system back key.
                activity.onBackPressed();
            }
        });
    }
    
    @Override
    public final void onDestroy() {
        // Clears the image first so the view lets go of the bitmap it is showing.
        if (blurImage != null) blurImage.setImageBitmap(null);
        super.onDestroy();
    }
    
    /**
     * Builds the same Glide request as initViews, reloading the background from whatever artwork
     * is current now.
     */
    private void loadBackground() {
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        com.bumptech.glide.request.RequestOptions requestOptions = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(com.bumptech.glide.Priority.HIGH);

        com.bumptech.glide.Glide.with(activity).load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId)).apply(requestOptions).into(blurImage);
    }
    
    /**
     * Like the three helpers below, this walks the child fragments, skips any not yet attached,
     * and makes one MiniBarFragment call; other child types are ignored.
     */
    private void refreshChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).refreshSong();
                }
            }
        }
    }
    
    private void resumeChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).onPlaybackResumed();
                }
            }
        }
    }
    
    private void pauseChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).showPauseIcon();
                }
            }
        }
    }
    
    private void resetChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).onPlaybackCompleted();
                }
            }
        }
    }
    
    private void playLayoutAnimation() {
        // Order matters: set the animation, notify the adapter, then schedule it, so the slide
        // plays on the next layout pass over the new items.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        genresAdapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
    
    /**
     * Non-static inner class, so it can reach the fragment's views and list. The annotation
     * silences the lint warning about the outer reference it holds.
     */
    @SuppressLint("StaticFieldLeak")
    final class LoadGenresTask extends AsyncTask<Void, Void, List<Genres>> {
        
        /**
         * Picks the animated refresh over the plain one in applyGenres.
         */
        private boolean firstLoad = true;
        
        @Override
        protected final List<Genres> doInBackground(Void... voids) {
            // Runs on a worker thread, so it only queries the library and touches no views.
            return loadGenres();
        }
        
        @Override
        protected final void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner shows while the query
            // is in progress.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected final void onPostExecute(List<Genres> genres) {
            // Runs on the main thread, which makes it safe to update views and the shared list
            // here.
            applyGenres(genres);
        }
        
        private List<Genres> loadGenres() {
            return MediaLibrary.getAllGenres(activity);
        }
        
        private void applyGenres(List<Genres> genres) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // Clearing and refilling keeps the list instance the adapter was built with.
            GenresFragment.this.genres.clear();
            GenresFragment.this.genres.addAll(genres);
            // With zero genres, for example, size() is 0, so the empty message shows; otherwise it
            // is hidden.
            if (GenresFragment.this.genres == null || GenresFragment.this.genres.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
            
            if (firstLoad) {
                playLayoutAnimation();
            }
            else {
                genresAdapter.notifyDataSetChanged();
            }
        }
    }
}
