/*
 * Shows the songs of one album, artist, genre, playlist or folder, picked by a type code that one
 * of the five factory methods stores in the arguments. onCreate reads that code and the matching
 * parcelable item, then points the shared songs list at the item's own list. initViews builds the
 * adapter over that same list, sets the titles and header art, adds a mini bar child fragment and
 * loads the blurred background. SongLoadTask can refill that list in place off the main thread, so
 * the adapter sees the new rows once it is notified. The sync methods redraw rows by matching song
 * paths against the playing song, and the adapter callbacks handle multi-selection, playlist
 * removal and setting a ringtone, which may first need the write-settings screen.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Album;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Folder;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.Logger;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that lists one collection's songs and reacts to the list's row actions through
 * SongListAdapter.SongActionListener.
 */
public class SongByTypeFragment extends BaseFragment implements SongListAdapter.SongActionListener {

    /**
     * Argument keys for the item to show; each factory method writes exactly one of these, plus
     * SONG_TYPE_KEY.
     */
    private static final String KEY_BUNDLE_ALBUM = "KEY_BUNDLE_ALBUM";
    private static final String KEY_BUNDLE_ARTIST = "KEY_BUNDLE_ARTIST";
    private static final String KEY_BUNDLE_FOLDER = "KEY_BUNDLE_FOLDER";
    private static final String KEY_BUNDLE_PLAYLIST = "KEY_BUNDLE_PLAYLIST";
    private static final String KEY_BUNDLE_GENRES = "KEY_BUNDLE_GENRES";
    // Song type values: 20 album, 21 artist, 22 genres, 23 playlist, 24 folder
    private static final String SONG_TYPE_KEY = "SONG_TYPE";

    /**
     * Built in initViews over the songs list object, so later changes must be made to that same
     * list, not to a new one, for the adapter to show them.
     */
    private SongListAdapter songAdapter;

    /**
     * Only the field that matches songType is filled from the arguments; the other four stay null.
     * SongLoadTask may later replace the active one with a reloaded object, or with null when the
     * lookup finds nothing.
     */
    Album album = null;
    Artist artist = null;
    Folder folder = null;
    Playlist playlist = null;
    Genres genres = null;
    /**
     * Starts as an empty list; onCreate reassigns it to the item's own list reference, not a copy,
     * so clearing, refilling or removing rows here also changes the item's list.
     */
    List<Song> songs = new ArrayList<>();

    /**
     * Read from the arguments; a missing key gives 0, which no switch in this class handles, so
     * nothing is loaded, titled or drawn.
     */
    int songType;
    /**
     * Passed to startActivityForResult for the write-settings screen and checked again in
     * onActivityResult.
     */
    private static final int RINGTONE_REQUEST_CODE = 473;
    /**
     * Path of the song that was playing at the last sync, or an empty string when none was;
     * syncPlayback uses it to redraw the row of the song that just stopped being current.
     */
    private String currentSongPath = "";

    // UI
    private View progressLayout;
    private ImageView blurImage;
    private ImageView hideButton;
    private ImageView moreButton;
    private FloatingActionButton playFab;
    private CollapsingToolbarLayout collapsingLayout;
    private Toolbar toolbar;
    private ImageView bigArtImage;
    private ImageView smallArtImage;
    private RecyclerView recyclerView;


    /**
     * Album screen: type code 20. Fragments must be made through these factories so that onCreate
     * finds both the type and its item.
     */
    public static SongByTypeFragment newAlbumInstance(Album album) {
        SongByTypeFragment songByTypeFragment = new SongByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_ALBUM, album);
        bundle.putInt(SONG_TYPE_KEY, 20);
        songByTypeFragment.setArguments(bundle);
        return songByTypeFragment;
    }

    /**
     * Artist screen: type code 21.
     */
    public static SongByTypeFragment newArtistInstance(Artist artist) {
        SongByTypeFragment songByTypeFragment = new SongByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_ARTIST, artist);
        bundle.putInt(SONG_TYPE_KEY, 21);
        songByTypeFragment.setArguments(bundle);
        return songByTypeFragment;
    }

    /**
     * Folder screen: type code 24; the codes do not follow the order of the factory methods.
     */
    public static SongByTypeFragment newFolderInstance(Folder folder) {
        SongByTypeFragment songByTypeFragment = new SongByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_FOLDER, folder);
        bundle.putInt(SONG_TYPE_KEY, 24);
        songByTypeFragment.setArguments(bundle);
        return songByTypeFragment;
    }

    /**
     * Playlist screen: type code 23.
     */
    public static SongByTypeFragment newPlaylistInstance(Playlist playlist) {
        SongByTypeFragment songByTypeFragment = new SongByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_PLAYLIST, playlist);
        bundle.putInt(SONG_TYPE_KEY, 23);
        songByTypeFragment.setArguments(bundle);
        return songByTypeFragment;
    }

    /**
     * Genre screen: type code 22.
     */
    public static SongByTypeFragment newGenresInstance(Genres genres) {
        SongByTypeFragment songByTypeFragment = new SongByTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_GENRES, genres);
        bundle.putInt(SONG_TYPE_KEY, 22);
        songByTypeFragment.setArguments(bundle);
        return songByTypeFragment;
    }

    /**
     * Inner, non-static task that reads and writes this fragment's fields directly. doInBackground
     * refills the shared songs list on a worker thread, and the adapter is only told about it in
     * onPostExecute, back on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public final class SongLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the progress view is visible
            // for the whole reload.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each case reloads the current item and, only when it is found, clears and refills
            // songs in place. When the lookup returns null the item field becomes null and songs
            // keeps its old rows.
            switch (songType) {
                case 20: {
                    // Needs the album from the arguments to be non-null, since its id is read
                    // before the lookup.
                    album = MediaLibrary.getAlbumById(activity, album.id);
                    if (album != null) {
                        songs.clear();
                        songs.addAll(album.songs);
                    }
                    break;
                }
                case 21: {
                    artist = MediaLibrary.getArtistById(activity, artist.id);
                    if (artist != null) {
                        songs.clear();
                        songs.addAll(artist.songs);
                    }
                    break;
                }
                case 22: {
                    genres = MediaLibrary.getGenreById(activity, genres.id);
                    Logger.log("afhgafgaf=== 111");
                    if (genres != null) {
                        songs.clear();
                        songs.addAll(genres.songs);
                    }
                    break;
                }
                case 23: {
                    // Playlists are looked up again by name, not by id, so a playlist renamed
                    // elsewhere is not found and becomes null.
                    playlist = MediaLibrary.getPlaylistByName(activity, playlist.name);
                    if (playlist != null) {
                        songs.clear();
                        songs.addAll(playlist.songs);
                    }
                    break;
                }
                case 24: {
                    // Scan the folder for audio files
                    FragmentActivity context = activity;
                    String path = folder.path;
                    List<Song> folderSongs = new ArrayList<>();
                    Folder loadedFolder;
                    // With no activity or an empty path the folder becomes null and songs keeps
                    // its old rows.
                    if (context != null && !path.equals("")) {
                        File directory = new File(path);
                        // listFiles gives null when the path is not a readable directory; then the
                        // loop is skipped and an empty Folder is built. For example, a deleted
                        // "/music/rock" clears songs to an empty list.
                        File[] files = directory.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // Only files directly inside the folder count; subfolders are not
                                // scanned.
                                if (file != null && !file.isDirectory()) {
                                    // Lower-cased first so the suffix test ignores case:
                                    // "Track.FLAC" becomes "track.flac" and matches.
                                    String fileName = file.getName().toLowerCase(Locale.getDefault());
                                    if (fileName.endsWith(".mp3")
                                            || fileName.endsWith(".m4a")
                                            || fileName.endsWith(".ogg")
                                            || fileName.endsWith(".wma")
                                            || fileName.endsWith(".aac")
                                            || fileName.endsWith(".wav")
                                            || fileName.endsWith(".pcm")
                                            || fileName.endsWith(".aiff")
                                            || fileName.endsWith(".flac")) {
                                        // Files whose path MediaLibrary cannot turn into a Song
                                        // are left out.
                                        Song song = MediaLibrary.getSongFromPath(context, file.getAbsolutePath());
                                        if (song != null) {
                                            folderSongs.add(song);
                                        }
                                    }
                                }
                            }
                        }
                        // The name is the last path segment, so "/music/rock" gives a folder named
                        // "rock".
                        loadedFolder = new Folder(directory.getName(), path, folderSongs);
                    } else {
                        loadedFolder = null;
                    }
                    folder = loadedFolder;
                    if (folder != null) {
                        songs.clear();
                        songs.addAll(folder.songs);
                    }
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The whole list may have changed, so every row is redrawn rather than single
            // positions.
            progressLayout.setVisibility(View.GONE);
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            songType = getArguments().getInt(SONG_TYPE_KEY);
            switch (songType) {
                case 20: {
                    album = getArguments().getParcelable(KEY_BUNDLE_ALBUM);
                    if (album != null) {
                        songs = album.songs;
                    }
                    break;
                }
                case 21: {
                    artist = getArguments().getParcelable(KEY_BUNDLE_ARTIST);
                    if (artist != null) {
                        songs = artist.songs;
                    }
                    break;
                }
                case 22: {
                    genres = getArguments().getParcelable(KEY_BUNDLE_GENRES);
                    if (genres != null) {
                        songs = genres.songs;
                    }
                    break;
                }
                case 23: {
                    playlist = getArguments().getParcelable(KEY_BUNDLE_PLAYLIST);
                    if (playlist != null) {
                        songs = playlist.songs;
                    }
                    break;
                }
                case 24: {
                    folder = getArguments().getParcelable(KEY_BUNDLE_FOLDER);
                    if (folder != null) {
                        songs = folder.songs;
                    }
                    break;
                }
            }
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_song_by_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because bindClickListeners sets listeners on views that
        // initViews looks up.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
    }

    /**
     * Looks up the views, builds the list, fills the header for the current type, adds the mini
     * bar and loads the background.
     */
    private void initViews(View view) {
        // Show AdMob Banner
        FrameLayout admob = view.findViewById(R.id.admob);
        // The banner is placed into the admob container of this layout.
        AdHelper.loadBanner(activity, admob);

        // Get current song path
        Song song = PlaybackManager.getCurrentSong(activity);
        // Seeds currentSongPath so the first syncPlayback can redraw the row that was playing when
        // the screen opened.
        if (song != null) {
            currentSongPath = song.path;
        }

        // Views
        progressLayout = view.findViewById(R.id.layoutProgressBarFolder);
        blurImage = view.findViewById(R.id.imgBlurSongByType);
        hideButton = view.findViewById(R.id.imgHideCollapsing);
        moreButton = view.findViewById(R.id.imgMoreCollapsing);
        playFab = view.findViewById(R.id.fabCollapsing);
        collapsingLayout = view.findViewById(R.id.collapsingLayout);
        toolbar = view.findViewById(R.id.toolbarCollapsing);
        bigArtImage = view.findViewById(R.id.imgBigCollapsing);
        smallArtImage = view.findViewById(R.id.imgSmallCollapsing);
        recyclerView = view.findViewById(R.id.rvCollapsing);

        // The adapter gets the shared songs list and the type code; setting actionListener routes
        // its row callbacks back to this fragment.
        songAdapter = new SongListAdapter(activity, songs, songType);
        songAdapter.actionListener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(songAdapter);

        // Update data
        switch (songType) {
            case 20: {
                if (album != null) {
                    collapsingLayout.setTitle(album.name);
                    toolbar.setTitle(album.name);
                    loadAlbumArt(album.id);
                }
                break;
            }
            case 21: {
                if (artist != null) {
                    collapsingLayout.setTitle(artist.name);
                    toolbar.setTitle(artist.name);
                    loadAlbumArt(artist.id);
                }
                break;
            }
            case 22: {
                if (genres != null) {
                    collapsingLayout.setTitle(genres.name);
                    toolbar.setTitle(genres.name);

                    // Check list song and load art
                    List<Song> songs = genres.songs;
                    // A null or empty song list falls back to setSongArt(null), which draws the
                    // placeholder.
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
            case 23: {
                if (playlist != null) {
                    collapsingLayout.setTitle(playlist.name);
                    toolbar.setTitle(playlist.name);

                    // Check list song and load art
                    List<Song> songs = playlist.songs;
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
            case 24: {
                if (folder != null) {
                    collapsingLayout.setTitle(folder.name);
                    toolbar.setTitle(folder.name);

                    // Check list song and load art
                    List<Song> songs = folder.songs;
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
        }

        // Add minibar fragment
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        // replace, not add, so running this again keeps a single mini bar in the container; the
        // sync methods find it through the child fragment manager.
        getChildFragmentManager().beginTransaction().
                replace(R.id.minibarSongType, miniBarFragment).
                commit();

        // Background
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);

        // Load background
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);

        // A file path is used when the artwork has one; otherwise its drawable resource id is
        // loaded.
        Glide.with(activity).
                load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId).
                apply(requestOptions).
                into(blurImage);
    }

    private void bindClickListeners() {
        // The hide button acts as a back press; the FAB shuffles the whole list; the more button
        // opens the bottom sheet.
        hideButton.setOnClickListener(v -> activity.onBackPressed());

        // The lambda reads the songs field when clicked, so rows added by a reload are included.
        playFab.setOnClickListener(v -> MediaLibrary.playShuffled(activity, songs));

        moreButton.setOnClickListener(v -> showAlbumDialog());
    }


    @Override
    public void onDestroy() {
        // Drops the images from the three art views before the fragment is torn down.
        smallArtImage.setImageBitmap(null);
        bigArtImage.setImageBitmap(null);
        blurImage.setImageBitmap(null);
        super.onDestroy();
    }


    @SuppressLint("SetTextI18n")
    private void showAlbumDialog() {
        // Config Dialog Bottom Sheet
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // The sheet layout is inflated without a parent; the dialog supplies the window it sits
        // in.
        View view = layoutInflater.inflate(R.layout.dialog_bottom_sheet_album, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.dialogBottomSheet);

        dialog.setContentView(view);

        ImageView albumArtImage = dialog.findViewById(R.id.imgSongDialogAlbum);
        TextView albumTitleText = dialog.findViewById(R.id.tvTitleDialogAlbum);
        TextView artistText = dialog.findViewById(R.id.tvArtistDialogAlbum);
        View shuffleLayout = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
        View playNextLayout = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
        View queueLayout = dialog.findViewById(R.id.layoutQueueDialogAlbum);
        View renameLayout = dialog.findViewById(R.id.layoutRenameDialogAlbum);
        View deleteLayout = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
        View changArtLayout = dialog.findViewById(R.id.layoutChangeAlbumArt);

        // Load album art
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);


        // The local artist holds the subtitle and hides the artist field, which is why the artist
        // case reads this.artist.
        String title = "";
        String artist = "";
        Song song = null;
        // The first song is only used for the art of genres and playlists; it stays null when the
        // list is empty.
        if (songs != null && songs.size() > 0) {
            song = songs.get(0);
        }
        // Java assert only runs when assertions are enabled; otherwise a null view fails later, at
        // its first use.
        assert albumArtImage != null;
        switch (songType) {
            case 20: {
                if (album != null) {
                    title = album.name;
                    artist = album.artistName;
                    Glide.with(activity).
                            load(MediaLibrary.getAlbumArtUri(album.id)).
                            apply(requestOptions).
                            into(albumArtImage);
                }
                break;
            }
            case 21: {
                if (this.artist != null) {
                    title = this.artist.name;
                    // For example, albumCount 3 and 12 songs give the albums and songs strings
                    // joined as "3 ... | 12 ...".
                    String albumCount = this.artist.albumCount + " " + activity.getString(R.string.albums);
                    String songCount = this.artist.songs.size() + " " + activity.getString(R.string.songs);
                    artist = albumCount + " | " + songCount;
                    Glide.with(activity).
                            load(MediaLibrary.getAlbumArtUri(this.artist.id)).
                            apply(requestOptions).
                            into(albumArtImage);
                }
                break;
            }
            case 22: {
                if (genres != null) {
                    title = genres.name;
                    // The subtitle is the song count followed by the songs string.
                    artist = genres.songs.size() + " " + activity.getString(R.string.songs);

                    // Art choice: no first song gives the default icon, albumId 0 reads the art
                    // embedded in the file, and any other id loads the album-art URI.
                    if (song == null) {
                        Glide.with(activity).
                                load(R.drawable.ic_songs_default).
                                into(albumArtImage);
                    } else if (song.albumId == 0) {
                        Glide.with(activity).
                                load(MediaLibrary.getEmbeddedArt(song.path)).
                                apply(requestOptions).
                                into(albumArtImage);
                    } else {
                        Glide.with(activity).
                                load(MediaLibrary.getAlbumArtUri(song.albumId)).
                                apply(requestOptions).
                                into(albumArtImage);
                    }
                }
                break;
            }
            case 23: {
                if (playlist != null) {
                    title = playlist.name;
                    artist = playlist.songs.size() + " " + activity.getString(R.string.songs);

                    // Same three-way art choice as for genres.
                    if (song == null) {
                        Glide.with(activity).
                                load(R.drawable.ic_songs_default).
                                into(albumArtImage);
                    } else if (song.albumId == 0) {
                        Glide.with(activity).
                                load(MediaLibrary.getEmbeddedArt(song.path)).
                                apply(requestOptions).
                                into(albumArtImage);
                    } else {
                        Glide.with(activity).
                                load(MediaLibrary.getAlbumArtUri(song.albumId)).
                                apply(requestOptions).
                                into(albumArtImage);
                    }
                }
                break;
            }
            case 24: {
                if (folder != null) {
                    title = folder.name;
                    artist = folder.songs.size() + " " + activity.getString(R.string.songs);

                    // Folders always show the folder icon, whatever their songs are.
                    Glide.with(activity).
                            load(R.drawable.ic_folders_default).
                            into(albumArtImage);
                }
                break;
            }
        }
        assert albumTitleText != null;
        albumTitleText.setText(title);

        assert artistText != null;
        artistText.setText(artist);


        // Hide the options that don't apply here
        assert renameLayout != null;
        // Rename, delete and change-art rows stay in the layout but are hidden for this screen.
        renameLayout.setVisibility(View.GONE);
        assert deleteLayout != null;
        deleteLayout.setVisibility(View.GONE);
        assert changArtLayout != null;
        changArtLayout.setVisibility(View.GONE);

        assert shuffleLayout != null;
        // Each action dismisses the sheet first, then hands over a new ArrayList with the current
        // rows, so later changes to songs do not reach the list that was passed.
        shuffleLayout.setOnClickListener(v -> {
            dialog.dismiss();

            List<Song> tmpSongs = new ArrayList<>();
            tmpSongs.clear();
            tmpSongs.addAll(songs);
            MediaLibrary.playShuffled(activity, tmpSongs);
        });
        assert playNextLayout != null;
        // Puts all rows after the current song, using the same copy of the list.
        playNextLayout.setOnClickListener(v -> {
            dialog.dismiss();

            List<Song> tmpSongs = new ArrayList<>();
            tmpSongs.clear();
            tmpSongs.addAll(songs);
            MediaLibrary.addListToPlayNext(activity, tmpSongs);
        });
        assert queueLayout != null;
        // Appends all rows to the play queue, using the same copy of the list.
        queueLayout.setOnClickListener(v -> {
            dialog.dismiss();

            List<Song> tmpSongs = new ArrayList<>();
            tmpSongs.clear();
            tmpSongs.addAll(songs);
            MediaLibrary.addListToQueue(activity, tmpSongs);
        });

        dialog.show();
    }

    /**
     * Updates the titles and the header art for the current type.
     */
    @SuppressLint("SetTextI18n")
    private void updateTitles() {
        // Writes to collapsingLayout, toolbar and the art views, so it may only run after
        // initViews has looked them up.
        switch (songType) {
            case 20: {
                if (album != null) {
                    collapsingLayout.setTitle(album.name);
                    toolbar.setTitle(album.name);
                    loadAlbumArt(album.id);
                }
                break;
            }
            case 21: {
                if (artist != null) {
                    collapsingLayout.setTitle(artist.name);
                    toolbar.setTitle(artist.name);
                    loadAlbumArt(artist.id);
                }
                break;
            }
            case 22: {
                if (genres != null) {
                    collapsingLayout.setTitle(genres.name);
                    toolbar.setTitle(genres.name);

                    // Check list song and load art
                    List<Song> songs = genres.songs;
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
            case 23: {
                if (playlist != null) {
                    collapsingLayout.setTitle(playlist.name);
                    toolbar.setTitle(playlist.name);

                    // Check list song and load art
                    List<Song> songs = playlist.songs;
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
            case 24: {
                if (folder != null) {
                    collapsingLayout.setTitle(folder.name);
                    toolbar.setTitle(folder.name);

                    // Check list song and load art
                    List<Song> songs = folder.songs;
                    if (songs != null && songs.size() > 0) {
                        setSongArt(songs.get(0));
                    } else {
                        setSongArt(null);
                    }
                }
                break;
            }
        }
    }

    /**
     * Loads the same album-art URI into both the small and the big header images, with the album
     * placeholder shown while loading and when nothing loads.
     */
    private void loadAlbumArt(long albumId) {
        // Load album art
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // The disk cache is off, so every call loads the art again.
        Glide.with(activity).
                load(MediaLibrary.getAlbumArtUri(albumId)).
                apply(requestOptions).
                into(smallArtImage);

        Glide.with(activity).
                load(MediaLibrary.getAlbumArtUri(albumId)).
                apply(requestOptions).
                into(bigArtImage);

    }

    /**
     * A null song gets the placeholder in both images without the request options. Otherwise
     * albumId 0 means the art is read from the file's own embedded picture, and any other id uses
     * the album-art URI.
     */
    private void setSongArt(Song song) {
        // Load album art
        if (song == null) {
            Glide.with(activity).
                    load(R.drawable.ic_album_art).
                    into(smallArtImage);

            Glide.with(activity).
                    load(R.drawable.ic_album_art).
                    into(bigArtImage);
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);

        // Songs with albumId 0 are not tied to an album, so their art comes from the bytes
        // embedded in the file at song.path.
        if (song.albumId == 0) {
            // Load bytes art
            Glide.with(activity).
                    load(MediaLibrary.getEmbeddedArt(song.path)).
                    apply(requestOptions).
                    into(bigArtImage);

            Glide.with(activity).
                    load(MediaLibrary.getEmbeddedArt(song.path)).
                    apply(requestOptions).
                    into(smallArtImage);
        } else {
            // Load album art
            Glide.with(activity).
                    load(MediaLibrary.getAlbumArtUri(song.albumId)).
                    apply(requestOptions).
                    into(smallArtImage);

            Glide.with(activity).
                    load(MediaLibrary.getAlbumArtUri(song.albumId)).
                    apply(requestOptions).
                    into(bigArtImage);
        }
    }


    /**
     * Refreshes the mini bar and the rows of the previous and the current song.
     */
    public void syncPlayback() {
        // The mini bar is found among the child fragments; fragments not yet added are skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                // MiniBarFragment
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).refreshSong();
                }
            }
        }

        Song song = PlaybackManager.getCurrentSong(activity);
        // Redraws the row of the previous song and the row of the new one, then scrolls to the new
        // one. For example, with "a.mp3" at row 2 before and "b.mp3" at row 5 now, rows 2 and 5
        // are redrawn and the list scrolls to 5. If a path is listed twice, every matching row is
        // redrawn and the scroll ends on the last match.
        if (songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                String tmpPath = songs.get(i).path;
                if (tmpPath.equals(currentSongPath)) {
                    songAdapter.notifyItemChanged(i);
                }
                if (song != null && tmpPath.equals(song.path)) {
                    songAdapter.notifyItemChanged(i);
                    recyclerView.scrollToPosition(i);
                }
            }
        }
        // Saved only after the loop, which still needs the old path to find the previous row; with
        // nothing playing it becomes an empty string.
        currentSongPath = song != null ? song.path : "";
    }

    /**
     * Updates the mini bar and the row of the current song.
     */
    public void syncPlaybackResumed() {
        // Unlike syncPlayback, this stops at the first matching row and leaves currentSongPath
        // unchanged.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                // MiniBarFragment
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).onPlaybackResumed();
                }
            }
        }

        Song song = PlaybackManager.getCurrentSong(activity);
        if (song != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(song.path)) {
                    songAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Updates the mini bar and the row of the current song.
     */
    public void syncPlaybackPaused() {
        // The mini bar gets showPauseIcon, then the first row of the current song is redrawn so it
        // shows the paused state.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                // MiniBarFragment
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).showPauseIcon();
                }
            }
        }

        Song song = PlaybackManager.getCurrentSong(activity);
        if (song != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(song.path)) {
                    songAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Updates the mini bar and the row of the current song.
     */
    public void syncPlaybackCompleted() {
        // The mini bar is told playback completed, then the first row matching the current song is
        // redrawn.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                // MiniBarFragment
                if (fragment instanceof MiniBarFragment) {
                    ((MiniBarFragment) fragment).onPlaybackCompleted();
                }
            }
        }

        Song song = PlaybackManager.getCurrentSong(activity);
        if (song != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(song.path)) {
                    songAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Load song async
     */
    private void startSongLoad() {
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onSongSelected(Song song) {
    }

    @Override
    public void onLongClicked() {
        // Multi-selection opens only when there are rows; the live list is passed, cast to
        // ArrayList.
        if (songs != null && songs.size() > 0) {
            // Enter multi-selection mode
            ((MainActivity) activity).openFragmentSlideLeft(MultiSelectionFragment.newInstance((ArrayList<Song>) songs));
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
        // Only option for Playlist type
        if (songType == 23 && playlist != null) {
            // Remove from playlist
            PlaylistDatabase database = new PlaylistDatabase(activity);
            // The database is opened before the delete and closed afterwards, whether or not the
            // delete ran.
            database.open();
            FragmentActivity context = activity;
            String playlistName = playlist.name;
            if (context != null && song != null) {
                database.database.delete("TABLE_PLAYLIST", "SONG_PATH=? and PLAYLIST_NAME=?",
                        new String[]{song.path, playlistName});
                // The main activity's handler may be null; the playlists reload message is sent
                // only when it exists.
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
                }
            }
            database.close();

            // Remove then notify data change
            songs.remove(position);
            songAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onDataChanged() {
        // Shows the interstitial when the current millisecond count is even, so about half the
        // time.
        if (System.currentTimeMillis() % 2 == 0)
            ((MainActivity) activity).showInterstitialAd();
    }

    @Override
    public void onSetRingtone(Song song) {
        // A null song only shows the failure toast.
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
            return;
        }

        // Kept in a field because, when permission is missing, the ringtone is applied later, from
        // onActivityResult.
        ringtoneSong = song;

        // From API 23, writing the default ringtone needs the write-settings permission, which
        // only the user can grant on the system settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request ringtone permission from user
            boolean settingsCanWrite = Settings.System.canWrite(activity);

            if (!settingsCanWrite) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the settings page for this app only.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, RINGTONE_REQUEST_CODE);
            } else {
                applyRingtone();
                ((MainActivity) activity).showInterstitialAd();
            }
        } else {
            // Below API 23 no permission screen is needed, so the ringtone is applied right away.
            applyRingtone();
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    /**
     * The song waiting to become the ringtone, set by onSetRingtone and read by applyRingtone.
     */
    private Song ringtoneSong = null;

    /**
     * Finds the MediaStore id for the song's path, marks that entry as a ringtone, then sets the
     * entry's content URI as the default ringtone. Any Throwable, for example a missing
     * permission, ends in the failure toast instead of a crash.
     */
    private void applyRingtone() {
        if (ringtoneSong == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            long audioId = MediaLibrary.getAudioIdByPath(activity, ringtoneSong.path);

            // Set as ring tone
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media._ID, audioId);        // this assumes exists media id entry
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            activity.getContentResolver().
                    update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values,
                            MediaStore.MediaColumns._ID + "=" + audioId,
                            null);
            // For example, audio id 42 gives the external audio content URI with "/42" appended.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);

            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(activity, activity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the write-settings screen are handled; that screen is only opened from
        // API 23 on, so older versions have nothing to do here.
        if (requestCode == RINGTONE_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Test if we can access Settings now
                boolean settingsCanWrite = Settings.System.canWrite(activity);
                // Permission is checked again because the user may leave the settings screen
                // without granting it.
                if (!settingsCanWrite) {
                    Toast.makeText(activity, activity.getString(R.string.need_enable_premission), Toast.LENGTH_SHORT).show();
                } else {
                    applyRingtone();
                }
            }
        }
    }

    /**
     * Loads the artwork of the song now playing into the blurred background, with the theme image
     * as placeholder and no disk cache.
     */
    private void loadBackground() {
        // Background
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);

        // Load background
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);

        Glide.with(activity).
                load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId).
                apply(requestOptions).
                into(blurImage);
    }
}
