/*
 * Shows the device's artists in a vertical list. onViewCreated connects a RecyclerView to an
 * adapter built over the artists field, then starts a LoadTask. The task reads artists through
 * MediaLibrary on a pool thread and hands them back to the main thread, where they refill that
 * field and update the views. The progress bar shows while a load runs, and the empty-state text
 * shows when the refilled list has no items. The first load animates the rows in; a load started
 * with false only notifies the adapter.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.ui.adapter.ArtistAdapter;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;

public final class ArtistsFragment extends BaseFragment {
    /**
     * Backing list given to the adapter. Each load clears and refills this same object instead of
     * assigning a new list, so the reference the adapter was handed stays the one being changed.
     */
    private List<Artist> artists = new ArrayList<>();
    private ArtistAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_artists, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoArtist);
        recyclerView = view.findViewById(R.id.rvArtist);

        // The adapter is built before any load, so it starts over the empty list and only gets
        // artists after displayArtists refills it.
        adapter = new ArtistAdapter(activity, artists);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoArtist);
        recyclerView = view.findViewById(R.id.rvArtist);

        adapter = new ArtistAdapter(activity, artists);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshArtists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void reloadArtists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateArtists() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Notifies the adapter first and schedules the animation last, so the slide-in plays on the
     * next layout pass with the new rows in place.
     */
    private void animateList() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoadTask extends AsyncTask<Void, Void, List<Artist>> {
        /**
         * True only for the load started from onViewCreated. It decides between animateList and a
         * plain notify when results arrive.
         */
        private boolean animate;


        public LoadTask(boolean animate) {
            this.animate = animate;
        }


        @Override
        protected final void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private List<Artist> loadArtists() {
            List<Artist> artists = MediaLibrary.getAllArtists(activity);
            return artists;
        }

        private void displayArtists(List<Artist> artists) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Runs on the main thread through onPostExecute, so the list and views change only
            // where the RecyclerView also reads them. Clearing before addAll makes each result
            // replace the previous one instead of adding to it.
            ArtistsFragment.this.artists.clear();
            ArtistsFragment.this.artists.addAll(artists);

            // Example: a result of 0 artists leaves size 0 and shows the empty text; 1 or more
            // hides it.
            if (ArtistsFragment.this.artists != null && ArtistsFragment.this.artists.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            if (animate) {
                animateList();
            } else {
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        protected final List<Artist> doInBackground(Void... params) {
            return MediaLibrary.getAllArtists(activity);
        }

        @Override
        protected final void onPostExecute(List<Artist> artists) {
            displayArtists(artists);
        }
    }
}
