/*
 * Lets the user turn an image file into a blurred, tinted background and save it as a theme. The
 * file path arrives as a fragment argument. A background task decodes the image, or falls back to
 * a bundled drawable, into the shared bitmap field, and that bitmap is then blurred into the
 * preview. Two seek bars set the blur radius and the alpha of an overlay view drawn over the
 * image. Accepting snapshots the whole capture layout as a JPEG in the cache directory, puts it
 * first in the list from PlaybackManager.getThemes, saves that list back and asks MainActivity to
 * refresh.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.BitmapLoader;
import com.samsung.galaxy.s20.music.player.R;

import jp.wasabeef.blurry.Blurry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public final class ThemeEditFragment extends BaseFragment {
    private static final String ARG_FILE_PATH = "FILE_PATH";
    /**
     * Every accepted edit deletes and rewrites this one cache file, so each saved Artwork created
     * here points to the same path.
     */
    private final static String FILE_NAME_THEME_PHOTO = "FILE_NAME_THEME_PHOTO.jpg";
    /**
     * onCreate replaces this with the argument, which can be null when the key is missing;
     * doInBackground then skips decoding and uses the bundled drawable.
     */
    private String filePath ="";
    /**
     * Written on the background thread in doInBackground and read on the main thread afterwards;
     * every blur or plain redraw starts from this unblurred source.
     */
    Bitmap bitmap = null;
    /**
     * Starting blur radius and the blur seek bar's starting position; the seek bar listener
     * overwrites it as the thumb moves.
     */
    int blurRadius =50;

    View captureLayout;
    ProgressBar progressBar;
    private ImageView hideButton;
    ImageView acceptButton;
    ImageView themeImage;
    View alphaOverlay;
    private SeekBar blurSeekBar;
    private SeekBar transparencySeekBar;
    
    /**
     * The path travels in the argument bundle rather than a field, so onCreate can read it back
     * whenever the fragment is created.
     */
    static ThemeEditFragment newInstance(String str) {
        ThemeEditFragment themeEditFragment = new ThemeEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FILE_PATH, str);
        themeEditFragment.setArguments(bundle);
        return themeEditFragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.filePath = getArguments().getString(ARG_FILE_PATH);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_edit_theme, viewGroup, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        bindListeners();
    }

    private void initViews(final View v) {
        captureLayout = v.findViewById(R.id.layoutCapture);
        progressBar = v.findViewById(R.id.progressBar);
        hideButton = v.findViewById(R.id.imgHideEditTheme);
        acceptButton = v.findViewById(R.id.imgAcceptEditTheme);
        themeImage = v.findViewById(R.id.imgEditTheme);
        alphaOverlay = v.findViewById(R.id.viewAlphaEditTheme);
        blurSeekBar = v.findViewById(R.id.seekbarBlur);
        transparencySeekBar = v.findViewById(R.id.seekbarTransparency);

        // 255 is the top of Drawable.setAlpha's range. Setting the overlay to 125 here keeps it in
        // step with the seek bar's start, so the overlay begins about half opaque.
        transparencySeekBar.setMax(255);
        transparencySeekBar.setProgress(125);
        alphaOverlay.getBackground().setAlpha(125);

        blurSeekBar.setMax(100);
        blurSeekBar.setProgress(blurRadius);

        // Runs on the thread pool executor so the load does not queue behind other AsyncTasks. It
        // is started only after every view above is found, because onPreExecute uses them.
        new ThemeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void bindListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Leaves without saving anything.
                activity.onBackPressed();
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                // Only records the value; the image is redrawn once, when the thumb is released.
                blurRadius = p2;
            }

            @Override
            public final void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public final void onStopTrackingTouch(SeekBar p1) {
                // A radius above 0 re-blurs the original bitmap, so blurs never stack. At 0 the
                // unblurred bitmap is shown through Glide, centre-cropped and without disk
                // caching.
                if (blurRadius > 0) {
                    Blurry.with(activity).radius(blurRadius).from(bitmap).into(themeImage);
                } else {
                themeImage.setImageBitmap(null);
                RequestOptions option =
                    new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.bg_theme_4)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate();
                Glide.with(activity).load(bitmap)
                    .apply(option)
                    .into(themeImage);
                }
            }
        });
        
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                    // The seek bar value is used directly as alpha: 0 leaves the image untinted
                    // and 255 covers it completely.
                    alphaOverlay.getBackground().setAlpha(p2);
                }

                @Override
                public final void onStartTrackingTouch(SeekBar p1) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar p1) {
                }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final View view2 = captureLayout;
                // The drawing cache renders the capture layout as shown on screen, so the saved
                // image includes both the blur and the overlay tint.
                view2.setDrawingCacheEnabled(true);
                view2.buildDrawingCache(true);
                // The copy is made before the drawing cache is turned off below, so the
                // saved image is taken from the captured pixels rather than from the cache bitmap.
                Bitmap cache = view2.getDrawingCache();
                Bitmap createBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
                view2.setDrawingCacheEnabled(false);
                // With no bitmap there is nothing to save, so the user sees an error and the
                // screen closes.
                if (createBitmap == null) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    return;
                }
                File cacheDir = activity.getCacheDir();
                cacheDir.mkdirs();
                try {
                    File file = new File(cacheDir, FILE_NAME_THEME_PHOTO);
                    if (file.exists())
                        file.delete();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // Quality 100 is the least lossy JPEG setting.
                    createBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    String absolutePath = file.getAbsolutePath();
                    Artwork artwork = new Artwork(-1, absolutePath, R.color.colorThemePhotoBackground, true);
                    List<Artwork> listArtworks = PlaybackManager.getThemes();
                    // Index 0 puts the new theme at the head of the list before it is saved.
                    listArtworks.add(0, artwork);
                    PlaybackManager.saveThemes(activity, listArtworks);
                    Toast.makeText(activity, activity.getString(R.string.change_theme_sucsess), Toast.LENGTH_SHORT).show();
                    // The handler is static and may be null, in which case the theme is saved but
                    // no refresh message is sent.
                    Handler handler = MainActivity.handler;
                    if (handler != null)
                        handler.sendEmptyMessage(MainActivity.MSG_REFRESH_THEME);
                } catch (Exception e) {
                    // Any failure while writing or saving only shows an error. Both paths then
                    // close the screen at the line below.
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                activity.onBackPressed();
            }
        });
    }

    /**
     * As an inner class, the task holds a reference to the fragment and reads its fields and
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    final class ThemeLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final void onPreExecute() {
            // The preview and the accept button stay hidden until the bitmap is ready, so accept
            // cannot capture an empty layout.
            ThemeEditFragment.this.progressBar.setVisibility(View.VISIBLE);
            ThemeEditFragment.this.themeImage.setVisibility(View.GONE);
            ThemeEditFragment.this.acceptButton.setVisibility(View.GONE);
        }

        @Override
        protected final Void doInBackground(Void[] params) {
            if (filePath != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Passes the screen width in pixels to BitmapLoader along with the path.
                bitmap = new BitmapLoader(activity).load(filePath, displayMetrics.widthPixels);
            }
            // Covers both a null path and a failed decode, so bitmap is non-null when
            // onPostExecute runs.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_theme_4);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // The Handler is created on the main thread, so postDisplay runs there 50 ms after
            // loading ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    postDisplay();
                }
            },50);
        }
        
        private void postDisplay(){
            try {
            
            // If the blur throws, the error is only logged. Because the visibility changes come
            // after it, the progress bar stays visible and the accept button stays hidden.
            Blurry.with(activity).radius(blurRadius).from(bitmap).into(themeImage);
            progressBar.setVisibility(View.GONE);
            themeImage.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onDestroy() {
        if (bitmap != null) {
            // Only drops the reference; the bitmap is not recycled here.
            bitmap = null;
        }
        themeImage.setImageBitmap(null);
        super.onDestroy();
    }

}
