/*
 * Keeps a local copy of PlaybackManager's theme list in themes, with currentIndex marking the row
 * that shows a check, and redraws both, plus the blurred background, in refreshContent. A tap on a
 * row goes through ThemeViewHolder to selectTheme, which rewrites the selected flags on the list
 * PlaybackManager returns, saves it, then either asks MainActivity to refresh or refreshes
 * directly. Adding a theme picks an image, copies it into one fixed cache file and opens
 * ThemeEditFragment with that file's path.
 */
package com.music.player.s20.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Theme picker, opened from the drawer of HomeFragment. It lists the themes PlaybackManager keeps
 * (photo themes the user made first, then the built-in backgrounds); a tap makes that theme the one
 * in use. The add button picks a photo, which ThemeEditFragment turns into a new theme.
 * MainActivity calls refreshContent (message 13) after a theme was saved.
 */
public final class ThemesFragment extends BaseFragment {

    static final int REQUEST_PICK_PHOTO = 1301;
    /**
     * One fixed file name, so each new pick overwrites the previously copied photo.
     */
    private static final String FILE_NAME_PICKED_PHOTO = "FILE_NAME_THEME_SOURCE.jpg";

    private final List<Artwork> themes = new ArrayList<>();
    /** Position of the theme in use: the first one marked selected. */
    private int currentIndex;
    private ImageView blurImage;
    private ThemeAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blurImage = view.findViewById(R.id.imgBlurTheme);
        view.findViewById(R.id.imgHideTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.imgAddTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_PHOTO);
            }
        });
        RecyclerView themeList = view.findViewById(R.id.rvTheme);
        themeList.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new ThemeAdapter();
        themeList.setAdapter(adapter);
        refreshContent();
    }

    /** Reloads the theme list and the background from PlaybackManager. */
    public void refreshContent() {
        // Called before onViewCreated has built the adapter, there is nothing to redraw yet, so it
        // returns.
        if (adapter == null) {
            return;
        }
        Artwork current = PlaybackManager.getCurrentArtwork(activity);
        themes.clear();
        themes.addAll(PlaybackManager.getThemes());
        // Starts at 0, so with no theme marked the first row shows the check.
        currentIndex = 0;
        // Walks backwards so the last assignment is the lowest selected index; with themes 2 and 5
        // marked, it sets 5 and then 2, ending at 2.
        for (int i = themes.size() - 1; i >= 0; i--) {
            if (themes.get(i).selected) {
                currentIndex = i;
            }
        }
        adapter.notifyDataSetChanged();
        Glide.with(activity).load(imageOf(current)).apply(options()).into(blurImage);
    }

    /** Makes the theme at the position the one in use and tells the screens to reload it. */
    void selectTheme(int position) {
        // The position indexes the list PlaybackManager returns now, which lines up with the rows
        // as long as the theme list has not changed since the last refreshContent.
        List<Artwork> all = PlaybackManager.getThemes();
        for (int i = 0; i < all.size(); i++) {
            // Exactly the tapped theme is marked and every other theme is cleared; a position
            // outside the list leaves none marked.
            all.get(i).selected = i == position;
        }
        PlaybackManager.saveThemes(activity, all);
        Toast.makeText(activity, activity.getString(R.string.change_theme_sucsess), Toast.LENGTH_SHORT).show();
        Handler handler = MainActivity.handler;
        // MainActivity's static handler may be null, in which case only this screen is refreshed
        // directly.
        if (handler != null) {
            handler.sendEmptyMessage(MainActivity.MSG_REFRESH_THEME);
        } else {
            refreshContent();
        }
    }

    /** A picked photo is copied to the cache and handed to the theme editor by its path. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result that carries no content URI.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyToCache(data.getData());
        if (path == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        ((MainActivity) activity).openFragmentSlideLeft(ThemeEditFragment.newInstance(path));
    }

    private String copyToCache(Uri uri) {
        File file = new File(activity.getCacheDir(), FILE_NAME_PICKED_PHOTO);
        // Both streams are closed by try-with-resources whether the copy succeeds, returns early
        // or throws.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read signals the end of the stream with -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object imageOf(Artwork artwork) {
        // Prefers the file path; otherwise the boxed resource id, which Glide loads as a drawable
        // resource.
        return artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId);
    }

    private static RequestOptions options() {
        // Disk caching is off, and the same options serve both the grid cells and the blurred
        // background.
        return new RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
    }

    final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        final class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView image;
            final ImageView check;

            ThemeViewHolder(@NonNull View view) {
                super(view);
                image = view.findViewById(R.id.imgItemTheme);
                check = view.findViewById(R.id.imgCheckTheme);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A row being removed, or awaiting layout after a data change, has no position and
                // the tap is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    selectTheme(position);
                }
            }
        }

        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_theme, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            Artwork artwork = themes.get(position);
            // The check shows only on the row at currentIndex, so a change of theme needs
            // refreshContent to move it.
            holder.check.setVisibility(position == currentIndex ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(imageOf(artwork)).apply(options()).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
