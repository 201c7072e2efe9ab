/*
 * Shows a list of songs in a RecyclerView and turns row taps and each row's action menu into
 * changes to playback state, the playlist database, the media store and files on disk. Binding
 * draws cover art, title and artist, and marks the row whose path matches PlaybackManager's
 * current song. Tapping a row either starts playback from this list or, when listType is 10, hands
 * the song to the SongActionListener. The menu actions share one saved state: the playing list and
 * current song kept by PlaybackManager, and the playing index written through EqualizerPrefs. Any
 * action that reorders the list also keeps that index on the current song, then asks SongService
 * to refresh its shuffle order or player. After a change, a message goes to MainActivity.handler
 * so other screens reload.
 */
package com.music.player.s20.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.database.PlaylistDatabase;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.view.WaveBar;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.FileUriProvider;
import com.music.player.s20.util.InputFilters;
import com.music.player.s20.util.KeyboardUtils;
import com.music.player.s20.util.Logger;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.util.ProgressUtil;
import com.samsung.galaxy.s20.music.player.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws the rows and also runs every row action. listType is fixed at construction and decides
 * which menu rows appear and what a row tap does; the values 6, 10, 23 and 24 are tested.
 */
public class SongListAdapter extends RecyclerView.Adapter {
    /**
     * Set by the host to receive removals, ringtone requests, selections, long presses and change
     * notices. While it is null those calls are skipped, so remove-from-playlist and set-ringtone
     * then only close the sheet.
     */
    public SongActionListener actionListener = null;
    /**
     * Used for inflating, Glide loads, resources, database access and starting SongService. It
     * must be able to show dialogs, since each action builds one from it.
     */
    Context context;
    /**
     * Set once in the constructor and never changed afterwards in this class.
     */
    int listType;
    /**
     * Held by reference, not copied, and a row tap saves this same list as the playing list.
     */
    private List<Song> songs;

    public SongListAdapter(Context context, List<Song> songs, int itemType) {
        this.context = context;
        this.songs = songs;
        this.listType = itemType;
    }

    /**
     * Swaps in the new list and rebinds every row at once, without item animations.
     */
    public final void setSongs(List<Song> list) {
        this.songs = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only one row type exists, so the viewType argument is ignored.
        return this.createViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createViewHolder only ever makes SongViewHolder.
        this.bindSong((SongViewHolder) holder, position);
    }

    @Override
    public final int getItemCount() {
        // The list must not be null, because its size is read directly.
        return this.songs.size();
    }

    @NonNull
    private SongViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the row root's layout params be applied.
        return new SongViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_list_song, viewGroup, false));
    }

    private void bindSong(@NonNull SongViewHolder holder, int position) {
        Song song = this.songs.get(position);
        // Row covers skip the disk cache and animation and are decoded at 90 by 90 pixels, which
        // keeps each load small while scrolling.
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                .override(90, 90);
        // An albumId of 0 is treated as no album, so the art comes from the file's embedded
        // picture instead of the album art Uri.
        if (song.albumId == 0) {
            Glide.with(this.context).load(MediaLibrary.getEmbeddedArt(song.path)).apply(requestOptions).into(holder.coverImage);
        } else {
            Glide.with(this.context).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(requestOptions).into(holder.coverImage);
        }
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        // The current song is read again for each bound row and matched by path, not by object
        // identity.
        Song currentSong = PlaybackManager.getCurrentSong(this.context);
        if (currentSong != null && currentSong.path.equals(song.path)) {
            // Every path through this block sets both text colors, because a recycled holder would
            // otherwise keep the colors of the row it showed before.
            if (this.listType == 10) {
                holder.titleText.setTextColor(this.context.getResources()
                        .getColor(R.color.colorInactive));
                holder.artistText.setTextColor(this.context.getResources()
                        .getColor(R.color.colorSubText));
            } else {
                holder.titleText.setTextColor(this.context.getResources()
                        .getColor(R.color.colorAccentActive));
                holder.artistText.setTextColor(this.context.getResources()
                        .getColor(R.color.colorAccentActive));
            }
            // With listType 10 the current row keeps the ordinary colors and the wave bar is not
            // made visible, but its playing flag is still updated.
            if (this.listType != 10) {
                holder.waveBar.setVisibility(View.VISIBLE);
            }
            // SongService.isPlaying is read at bind time.
            holder.waveBar.setPlaying(SongService.isPlaying);
        } else {
            holder.titleText.setTextColor(this.context.getResources()
                    .getColor(R.color.colorInactive));
            holder.artistText.setTextColor(this.context.getResources()
                    .getColor(R.color.colorSubText));
            holder.waveBar.setVisibility(View.GONE);
        }
        // The more button, and with it the whole action menu, is hidden for listType 10.
        holder.moreButton.setVisibility(this.listType == 10 ? View.GONE : View.VISIBLE);
        // The checkbox only mirrors song.checked. No listener is set here, so toggling it does not
        // write back to the Song.
        holder.checkBox.setChecked(song.checked);
        // The position is read at tap time, so rows moved up by an earlier removal pass their
        // current position to onRemoveFromPlaylist.
        holder.moreButton.setOnClickListener(v -> showSongMenu(song, holder.getAdapterPosition()));
    }

    /**
     * Builds a fresh bottom sheet on every tap and wires each row to one action method. pos is the
     * adapter position read at tap time, and it is passed only to remove-from-playlist and
     * set-ringtone. A null song shows nothing, so every handler below receives a non-null song.
     */
    private void showSongMenu(final Song song, final int pos) {
        if (song == null) {
            return;
        }
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_bottom_sheet_song, null);
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(this.context, R.style.dialogBottomSheet);
        bottomSheet.setContentView(inflate);
        ImageView imageView = bottomSheet.findViewById(R.id.imgSongDialogSong);
        TextView textView = bottomSheet.findViewById(R.id.tvTitleDialogSong);
        TextView textView2 = bottomSheet.findViewById(R.id.tvArtistDialogSong);
        ImageView imageView2 = bottomSheet.findViewById(R.id.imgDetailDialogSong);
        View layoutRemoveFavorite = bottomSheet.findViewById(R.id.layoutRemoveFavoriteDialogSong);
        View layoutRemovePlaylist = bottomSheet.findViewById(R.id.layoutRemovePlaylistDialogSong);
        View layoutPlayNext = bottomSheet.findViewById(R.id.layoutPlayNextDialogSong);
        View layoutAddFavorite = bottomSheet.findViewById(R.id.layoutAddFavoriteDialogSong);
        View layoutAddPlaylist = bottomSheet.findViewById(R.id.layoutAddPlaylistDialogSong);
        View layoutQueue = bottomSheet.findViewById(R.id.layoutQueueDialogSong);
        View layoutShare = bottomSheet.findViewById(R.id.layoutShareDialogSong);
        View layoutSetRingtone = bottomSheet.findViewById(R.id.layoutSetRingtoneDialogSong);
        View layoutRename = bottomSheet.findViewById(R.id.layoutRenameDialogSong);
        View layoutDelete = bottomSheet.findViewById(R.id.layoutDeleteDialogSong);
        // Java assert statements check only when assertions are enabled. Otherwise a missing view
        // surfaces as a NullPointerException at its first use below.
        assert layoutRemovePlaylist != null;
        // Row visibility by listType: remove-from-playlist only for 23; remove-from-favorite only
        // for 6, where add-to-favorite is hidden; add-to-playlist hidden for 23; set-ringtone
        // hidden for 24. Every other listType shows the add rows and hides the remove rows.
        layoutRemovePlaylist.setVisibility(this.listType == 23 ? View.VISIBLE : View.GONE);
        assert layoutRemoveFavorite != null;
        layoutRemoveFavorite.setVisibility(this.listType == 6 ? View.VISIBLE : View.GONE);
        assert layoutAddFavorite != null;
        layoutAddFavorite.setVisibility(this.listType == 6 ? View.GONE : View.VISIBLE);
        assert layoutAddPlaylist != null;
        layoutAddPlaylist.setVisibility(this.listType == 23 ? View.GONE : View.VISIBLE);
        assert layoutSetRingtone != null;
        layoutSetRingtone.setVisibility(this.listType == 24 ? View.GONE : View.VISIBLE);
        Song currentSong = PlaybackManager.getCurrentSong(this.context);
        // Delete and rename are hidden when this song's path matches the current song. Both
        // actions check again at tap time, because the current song can change while the sheet is
        // open.
        if (!(currentSong == null || !currentSong.path.equals(song.path))) {
            assert layoutDelete != null;
            layoutDelete.setVisibility(View.GONE);
            assert layoutRename != null;
            layoutRename.setVisibility(View.GONE);
        }
        // There is no size override here, unlike the row image, so Glide sizes the load to the
        // target view.
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        requestOptions.priority(Priority.HIGH);
        assert imageView != null;
        if (song.albumId == 0) {
            Glide.with(this.context).load(MediaLibrary.getEmbeddedArt(song.path)).apply(requestOptions).into(imageView);
        } else {
            Glide.with(this.context).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(requestOptions).into(imageView);
        }
        assert textView != null;
        textView.setText(song.title);
        assert textView2 != null;
        textView2.setText(song.artist);
        assert imageView2 != null;
        // Every handler dismisses the sheet as its first step, so the sheet never stays up behind
        // the dialog or toast an action opens.
        imageView2.setOnClickListener(v -> showSongDetail(bottomSheet, song, v));
        layoutRemoveFavorite.setOnClickListener(v -> removeFromFavorite(bottomSheet, song, v));
        layoutRemovePlaylist.setOnClickListener(v -> removeFromPlaylist(bottomSheet, song, pos, v));
        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(v -> playNext(bottomSheet, song, v));
        assert layoutQueue != null;
        layoutQueue.setOnClickListener(v -> addToQueue(bottomSheet, song, v));
        layoutAddFavorite.setOnClickListener(v -> addToFavorite(bottomSheet, song, v));
        layoutAddPlaylist.setOnClickListener(v -> showPlaylistPicker(bottomSheet, song, v));
        assert layoutShare != null;
        layoutShare.setOnClickListener(v -> shareSong(bottomSheet, song, v));
        layoutSetRingtone.setOnClickListener(v -> setRingtone(bottomSheet, song, pos, v));
        assert layoutRename != null;
        layoutRename.setOnClickListener(v -> showRenameDialog(bottomSheet, song, v));
        assert layoutDelete != null;
        layoutDelete.setOnClickListener(v -> showDeleteDialog(bottomSheet, song, v));
        bottomSheet.show();
    }

    /**
     * dateAdded is in seconds (as the media store gives it) and Date takes milliseconds, hence the
     * factor 1000; shown in the default locale.
     */
    private void showSongDetail(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        // The sheet is dismissed before the detail dialog opens, so only one dialog is on screen.
        bottomSheet.dismiss();
        Dialog dialog = new Dialog(this.context);
        // The dialog has no title bar. The feature must be requested
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);
        TextView textView = (TextView) dialog.findViewById(R.id.tvTitleDetail);
        TextView textView2 = (TextView) dialog.findViewById(R.id.tvArtistDetail);
        TextView textView3 = (TextView) dialog.findViewById(R.id.tvPathDetail);
        TextView textView4 = (TextView) dialog.findViewById(R.id.tvDurationDetail);
        TextView textView5 = (TextView) dialog.findViewById(R.id.tvSizeDetail);
        TextView textView6 = (TextView) dialog.findViewById(R.id.tvCreateTimeDetail);
        TextView textView7 = (TextView) dialog.findViewById(R.id.tvOkDetail);
        textView.setText(song.title);
        textView2.setText(song.artist);
        textView3.setText(song.path);
        // duration is passed to ProgressUtil.formatTime unchanged.
        textView4.setText(ProgressUtil.formatTime(song.duration));
        textView5.setText(song.size);
        // Example: a dateAdded of 60 becomes Date(60000), one minute past the epoch, which is then
        // formatted in the device time zone.
        textView6.setText(new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault()).format(new Date(song.dateAdded * 1000L)));
        Logger.log("afihaf9affhf== " + song.dateAdded);
        textView7.setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            // The window attributes are changed in place before show, so the animation style
            // applies when the dialog appears.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Deletes every TABLE_FAVORITE row whose SONG_PATH equals the song's path, but only after
     * isFavorite confirms one exists. Otherwise an error toast is shown and nothing is written.
     */
    private void removeFromFavorite(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
        // The database is opened before the null checks and closed after them, so it is closed on
        // every path through the method.
        playlistDatabase.open();
        Context context2 = this.context;
        if (!(context2 == null || song == null)) {
            if (playlistDatabase.isFavorite(song)) {
                playlistDatabase.database.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{song.path});
                Toast.makeText(context2, this.context.getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT).show();
                if (MainActivity.handler != null) {
                    // Only a successful removal tells MainActivity to reload favorites.
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_FAVORITES);
                }
            } else {
                Toast.makeText(context2, context2.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
        playlistDatabase.close();
    }

    /**
     * Removal is left to the listener, which gets the position the row had when its menu was opened.
     */
    private void removeFromPlaylist(BottomSheetDialog bottomSheet, Song song, int pos, View btnMore) {
        // Nothing else happens here. Without a listener the tap only closes the sheet.
        bottomSheet.dismiss();
        if (actionListener != null) {
            actionListener.onRemoveFromPlaylist(song, pos);
        }
    }

    /**
     * Moves the song to play right after the current one. Picking the current song only shows a
     * toast. noCurrentSong stays true only when nothing is current, and only then is message 1 sent to
     * MainActivity.
     */
    private void playNext(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        // Trace with queue [A, B, C, D], where C is current at saved index 2. Picking A removes it
        // at 0; since 0 is below 2, index 1 is saved, giving [B, C, D]. C is then found at 1 and A
        // is inserted at 2, giving [B, C, A, D]. Picking D instead removes it at 3, which is not
        // below 2, so the index stays 2 and the queue becomes [A, B, C, D].
        bottomSheet.dismiss();
        Context context2 = this.context;
        if (context2 != null && song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(context2);
            boolean noCurrentSong = true;
            // Matching is by path, so a different Song object with the current song's path counts
            // as playing.
            if (currentSong == null || !song.path.equals(currentSong.path)) {
                if (currentSong != null) {
                    noCurrentSong = false;
                }
                // The list is edited locally and written back only by savePlayingList below, after
                // all edits are done.
                List<Song> playList = PlaybackManager.getPlayingList(context2);
                int playingPosition = PlaybackManager.getPlayingPosition(context2);
                boolean isShuffle = PlaybackManager.isShuffleEnabled(context2);
                // With no current song there is nothing to insert after: the song goes first and
                // becomes current, as in an empty queue.
                if (currentSong != null && playList.size() > 0) {
                    int i = 0;
                    // Take the song out of its old place, keeping the saved index on the current song
                    for (i = 0; i < playList.size(); i++) {
                        if (song.path.equals(playList.get(i).path)) {
                            playList.remove(i);
                            // Only a removal before the current song shifts the saved index left.
                            // Removing at or after it, or not finding the song at all, leaves the
                            // index unchanged.
                            if (i < playingPosition) {
                                playingPosition--;
                                EqualizerPrefs.setPlayingPosition(context2, playingPosition);
                            }
                            break;
                        }
                    }
                    // The first entry with the current song's path is used. If no entry matches,
                    // the song is not put back, but the list is still saved and the success toast
                    // still shows.
                    for (i = 0; i < playList.size(); i++) {
                        // currentSong is already known to be non-null from the enclosing check.
                        if (currentSong != null && currentSong.path.equals(playList.get(i).path)) {
                            playList.add(i + 1, song);
                            break;
                        }
                    }
                    // The queue's contents changed, so a shuffle refresh is requested whenever
                    // shuffle is on.
                    if (isShuffle) {
                        context2.startService(new Intent(context2, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                    }
                } else {
                    // Also covers a current song with an empty queue. In that case the song still
                    // becomes current at index 0, but noCurrentSong is false, so MainActivity is
                    // not messaged.
                    playList.add(0, song);
                    PlaybackManager.setCurrentSong(context2, song);
                    EqualizerPrefs.setPlayingPosition(context2, 0);
                    if (isShuffle) {
                        context2.startService(new Intent(context2, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                    }
                    // The media player refresh is requested only on this branch, because only here
                    // does the current song change.
                    context2.startService(new Intent(context2, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                }
                PlaybackManager.savePlayingList(context2, playList);
                if (!(MainActivity.handler == null || !noCurrentSong)) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
                }
                Toast.makeText(context2, context2.getString(R.string.add_song_to_playnext_sucsess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context2, context2.getString(R.string.song_is_playing), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends the song to the end of the saved queue. With no current song or an empty queue, it
     * also sets a current song at index 0 and refreshes the player. Otherwise a song whose path is
     * already queued is refused with a toast and nothing is saved.
     */
    private void addToQueue(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        Context context2 = this.context;
        if (context2 != null && song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(context2);
            List<Song> list = PlaybackManager.getPlayingList(context2);
            boolean startsPlayback = true;
            if (currentSong != null) {
                startsPlayback = false;
            }
            // Without a current song, the first queue entry becomes current, and that is the added
            // song only if the queue was empty. Example: queue [X, Y] with no current song becomes
            // [X, Y, S] with X current at index 0. This branch appends without checking for an
            // entry with the same path.
            if (startsPlayback || list.size() <= 0) {
                startsPlayback = true;
                list.add(song);
                PlaybackManager.setCurrentSong(context2, list.get(0));
                EqualizerPrefs.setPlayingPosition(context2, 0);
                context2.startService(new Intent(context2, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            } else {
                // The duplicate check compares paths over the whole queue and returns before
                // saving. In that case neither a shuffle refresh nor a MainActivity message is
                // sent.
                for (Song song2 : list) {
                    if (song2.path.equals(song.path)) {
                        Toast.makeText(context2, context2.getString(R.string.song_was_in_queue), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                list.add(song);
            }
            // Both branches reach the save, and the shuffle refresh follows whenever shuffle is
            // on.
            PlaybackManager.savePlayingList(context2, list);
            if (PlaybackManager.isShuffleEnabled(context2)) {
                context2.startService(new Intent(context2, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }
            // startsPlayback is true only on the branch that starts playback, so message 1 goes out only then.
            if (!(MainActivity.handler == null || !startsPlayback)) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_FRAGMENTS);
            }
            Toast.makeText(context2, context2.getString(R.string.add_song_to_queue_sucsess), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts into TABLE_FAVORITE only when isFavorite reports the song absent. A song that is
     * already a favorite gets a toast and no write.
     */
    private void addToFavorite(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
        playlistDatabase.open();
        Context context2 = this.context;
        if (!(context2 == null || song == null)) {
            if (playlistDatabase.isFavorite(song)) {
                Toast.makeText(context2, this.context.getString(R.string.song_available_favorite), Toast.LENGTH_SHORT).show();
            } else {
                // timeAdded is set on the passed-in Song object itself before insertion, so the
                // caller's instance keeps the new time too.
                song.timeAdded = System.currentTimeMillis();
                playlistDatabase.insertSong(context2, "TABLE_FAVORITE", song);
                Toast.makeText(context2, this.context.getString(R.string.added_favorites), Toast.LENGTH_SHORT).show();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_FAVORITES);
                }
            }
        }
        playlistDatabase.close();
        // onDataChanged is called even when the song was already a favorite and nothing was
        // inserted.
        if (this.actionListener != null) {
            this.actionListener.onDataChanged();
        }
    }

    /**
     * Opens a dialog listing every playlist from MediaLibrary. Picking one closes the dialog and
     * adds the song through addSongToPlaylist; the create row closes it and opens the name dialog
     * instead.
     */
    private void showPlaylistPicker(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        if (song != null) {
            Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list_playlist);
            View findViewById = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvListPlaylistDialog);
            // The playlist list is read once, when the dialog is built.
            PlaylistPickerAdapter pickerAdapter = new PlaylistPickerAdapter(this.context, MediaLibrary.getAllPlaylists(this.context));
            pickerAdapter.listener = playlist -> {
                dialog.dismiss();
                addSongToPlaylist(playlist, song);
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            recyclerView.setAdapter(pickerAdapter);
            findViewById.setOnClickListener(v -> {
                dialog.dismiss();
                showCreatePlaylistDialog(song);
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }
    }

    private void shareSong(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        // The path is wrapped in a File and turned into a Uri by FileUriProvider before being
        // handed to AdHelper.shareFile.
        AdHelper.shareFile(this.context, FileUriProvider.getUriForFile(this.context, new File(song.path)));
    }

    private void setRingtone(BottomSheetDialog bottomSheet, Song song, int pos, View btnMore) {
        // Only the Song reaches the listener. Without a listener the tap only closes the sheet.
        bottomSheet.dismiss();
        if (actionListener != null) {
            actionListener.onSetRingtone(song);
        }
    }

    /**
     * Renames the song's file, then rewrites the stored references to the old path: the four
     * database tables, the media store row and the first matching queue entry. The current song
     * cannot be renamed; this is checked again here, since playback may have moved to this song
     * after the sheet was built.
     */
    private void showRenameDialog(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        if (song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(this.context);
            if (currentSong == null || !currentSong.path.equals(song.path)) {
                Dialog dialog = new Dialog(this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rename);
                // Taps outside do not close the dialog, so only OK or Cancel ends it.
                dialog.setCanceledOnTouchOutside(false);
                EditText editText = (EditText) dialog.findViewById(R.id.edtRename);
                // nameFilter limits what can be typed. The checks below still reject a name that
                // is blank or over 100 characters after trimming.
                editText.setFilters(new InputFilter[]{InputFilters.nameFilter});
                editText.setText(song.title);
                editText.setSelectAllOnFocus(true);
                TextView textView = (TextView) dialog.findViewById(R.id.tvRenameOk);
                ((TextView) dialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                textView.setOnClickListener(v -> {
                    String trim = editText.getText().toString().trim();
                    // A validation failure keeps the dialog open so the name can be corrected.
                    if (editText.getText() == null || trim.isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                    } else if (trim.length() > 100) {
                        Toast.makeText(context, context.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        // The extension is taken from the last dot of the old file name, if any.
                        // Example: "/m/song.mp3" renamed to "x" gives "/m/x.mp3".
                        String oldName = new File(song.path).getName();
                        // Example with two dots: "a.b.mp3" keeps only ".mp3", so renaming to "x"
                        // gives "x.mp3". A name with no dot gets no extension.
                        String trim2 = editText.getText().toString().trim() + (oldName.contains(".") ? oldName.substring(oldName.lastIndexOf(".")) : "");
                        // The new file stays in the same folder as the old one.
                        String str = new File(song.path).getParent() + File.separator + trim2;
                        File file = new File(str);
                        // An existing target stops the rename and keeps the dialog open, so no
                        // file is overwritten.
                        if (file.exists()) {
                            Toast.makeText(context, context.getString(R.string.file_name_exits), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is closed before renameTo, so on failure only the toast
                            // remains.
                            dialog.dismiss();
                            if (new File(song.path).renameTo(file)) {
                                // The new Song copies every field except two: title becomes the
                                // trimmed input without an extension, and path becomes the new
                                // full path.
                                Song song2 = new Song(trim, song.album, song.artist, str, song.albumId, song.artistId, song.duration, song.dateAdded, song.size, song.dateModified, song.timeAdded);
                                PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
                                playlistDatabase.open();
                                // Point the stored rows at the renamed file
                                ContentValues values = new ContentValues();
                                values.put("SONG_TITLE", song2.title);
                                values.put("SONG_PATH", song2.path);
                                // Each update matches rows by the old path and rewrites both title
                                // and path. Tables with no matching row are left unchanged.
                                playlistDatabase.database.update("TABLE_RECENTLY", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_FAVORITE", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_PLAYLIST", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_RINGTONE", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.close();
                                // A failure to update the media store is only printed, and the
                                // file and database changes made above stay in place.
                                try {
                                    ContentValues mediaValues = new ContentValues();
                                    mediaValues.put("_data", song2.path);
                                    mediaValues.put("title", song2.title);
                                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues, "_data =? ", new String[]{song.path});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<Song> queue = PlaybackManager.getPlayingList(this.context);
                                if (queue != null && queue.size() > 0) {
                                    // Only the first queue entry with the old path is replaced.
                                    // The queue is saved, and the shuffle order refreshed, only
                                    // when a match is found.
                                    for (int i = 0; i < queue.size(); i++) {
                                        if (queue.get(i).path.equals(song.path)) {
                                            queue.set(i, song2);
                                            PlaybackManager.savePlayingList(this.context, queue);
                                            if (PlaybackManager.isShuffleEnabled(this.context)) {
                                                context.startService(new Intent(this.context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (MainActivity.handler != null) {
                                    // This message is sent whether or not the queue changed, so
                                    // all lists reload with the new name.
                                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_ALL_LISTS);
                                }
                                Toast.makeText(context, context.getString(R.string.toast_file_renamed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.toast_file_not_renamed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                }
                dialog.show();
                return;
            }
            Toast.makeText(this.context, this.context.getString(R.string.cannot_rename_current_song), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the song's file after a confirmation dialog, then drops the song from the database
     * through removeSong and from the saved queue. The current song cannot be deleted; this is
     * checked again here, because playback may have moved to it after the sheet was built.
     */
    private void showDeleteDialog(BottomSheetDialog bottomSheet, Song song, View btnMore) {
        bottomSheet.dismiss();
        if (song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(this.context);
            if (currentSong == null || !currentSong.path.equals(song.path)) {
                Dialog dialog = new Dialog(this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_question);
                dialog.setCanceledOnTouchOutside(false);
                TextView textView = (TextView) dialog.findViewById(R.id.deleteCancel);
                TextView textView2 = (TextView) dialog.findViewById(R.id.deleteOK);
                textView.setOnClickListener(v -> {
                    dialog.dismiss();
                });
                textView2.setOnClickListener(v -> {
                    dialog.dismiss();
                    // The database and queue are touched only when File.delete reports success.
                    // Otherwise a failure toast is shown and nothing else changes.
                    if (new File(song.path).delete()) {
                        PlaylistDatabase playlistDatabase = new PlaylistDatabase(context);
                        playlistDatabase.open();
                        playlistDatabase.removeSong(song);
                        playlistDatabase.close();
                        List<Song> queue = PlaybackManager.getPlayingList(this.context);
                        if (queue != null && queue.size() > 0) {
                            // Only the first queue entry with this path is removed. The saved play
                            // index moves down with the current song when an earlier entry goes.
                            for (int i = 0; i < queue.size(); i++) {
                                if (queue.get(i).path.equals(song.path)) {
                                    queue.remove(i);
                                    // Example: queue [A, B, C] at index 2; deleting A gives [B, C]
                                    // at index 1, so C stays current. Removing at or after the
                                    // index leaves it unchanged.
                                    if (i < PlaybackManager.getPlayingPosition(this.context)) {
                                        EqualizerPrefs.setPlayingPosition(this.context, PlaybackManager.getPlayingPosition(this.context) - 1);
                                    }
                                    // The index is written before the list is saved, and the
                                    // shuffle refresh follows both.
                                    PlaybackManager.savePlayingList(this.context, queue);
                                    if (PlaybackManager.isShuffleEnabled(this.context)) {
                                        context.startService(new Intent(this.context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                    break;
                                }
                            }
                        }
                        if (MainActivity.handler != null) {
                            // MainActivity is told to reload all lists whenever the file was
                            // deleted, even if the song was not in the queue.
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_ALL_LISTS);
                        }
                        Toast.makeText(context, context.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                }
                dialog.show();
                return;
            }
            Toast.makeText(this.context, this.context.getString(R.string.cannot_delete_current_song), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void showDetailDialog(Song song) {
        Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);
        TextView textView = (TextView) dialog.findViewById(R.id.tvTitleDetail);
        TextView textView2 = (TextView) dialog.findViewById(R.id.tvArtistDetail);
        TextView textView3 = (TextView) dialog.findViewById(R.id.tvPathDetail);
        TextView textView4 = (TextView) dialog.findViewById(R.id.tvDurationDetail);
        TextView textView5 = (TextView) dialog.findViewById(R.id.tvSizeDetail);
        TextView textView6 = (TextView) dialog.findViewById(R.id.tvCreateTimeDetail);
        TextView textView7 = (TextView) dialog.findViewById(R.id.tvOkDetail);
        textView.setText(song.title);
        textView2.setText(song.artist);
        textView3.setText(song.path);
        textView4.setText(ProgressUtil.formatTime(song.duration));
        textView5.setText(song.size);
        textView6.setText(new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault()).format(new Date(song.dateAdded * 1000L)));
        Logger.log("afihaf9affhf== " + song.dateAdded);
        textView7.setOnClickListener(v -> {
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Runs the same rename flow as the bottom-sheet version, without a sheet to dismiss. It checks
     * the name, keeps the old extension and renames the file, then updates path and title in the
     * four tables, the media store and the first matching queue entry.
     */
    private void showRenameDialog(Song song) {
        if (song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(this.context);
            if (currentSong == null || !currentSong.path.equals(song.path)) {
                Dialog dialog = new Dialog(this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rename);
                dialog.setCanceledOnTouchOutside(false);
                EditText editText = (EditText) dialog.findViewById(R.id.edtRename);
                editText.setFilters(new InputFilter[]{InputFilters.nameFilter});
                editText.setText(song.title);
                editText.setSelectAllOnFocus(true);
                TextView textView = (TextView) dialog.findViewById(R.id.tvRenameOk);
                ((TextView) dialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                textView.setOnClickListener(v -> {
                    String trim = editText.getText().toString().trim();
                    // A name that is blank or over 100 characters after trimming only shows a
                    // toast and keeps the dialog open.
                    if (editText.getText() == null || trim.isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                    } else if (trim.length() > 100) {
                        Toast.makeText(context, context.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        String oldName = new File(song.path).getName();
                        String trim2 = editText.getText().toString().trim()
                                + (oldName.contains(".") ? oldName.substring(oldName.lastIndexOf(".")) : "");
                        String str = new File(song.path).getParent() + File.separator + trim2;
                        File file = new File(str);
                        // An existing target keeps the dialog open and renames nothing.
                        if (file.exists()) {
                            Toast.makeText(context, context.getString(R.string.file_name_exits), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // On success the old path is the key for every update below. On
                            // failure only a toast is shown.
                            if (new File(song.path).renameTo(file)) {
                                Song song2 = new Song(trim, song.album, song.artist, str, song.albumId, song.artistId, song.duration, song.dateAdded, song.size, song.dateModified, song.timeAdded);
                                PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
                                playlistDatabase.open();
                                // Point the stored rows at the renamed file
                                ContentValues values = new ContentValues();
                                values.put("SONG_TITLE", song2.title);
                                values.put("SONG_PATH", song2.path);
                                playlistDatabase.database.update("TABLE_RECENTLY", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_FAVORITE", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_PLAYLIST", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.database.update("TABLE_RINGTONE", values, "SONG_PATH=?", new String[]{song.path});
                                playlistDatabase.close();
                                // Media store errors are printed and otherwise ignored.
                                try {
                                    ContentValues mediaValues = new ContentValues();
                                    mediaValues.put("_data", song2.path);
                                    mediaValues.put("title", song2.title);
                                    this.context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues, "_data =? ", new String[]{song.path});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<Song> queue = PlaybackManager.getPlayingList(this.context);
                                if (queue != null && queue.size() > 0) {
                                    // The first matching queue entry is replaced and saved. With
                                    // no match, the queue is not saved.
                                    for (int i = 0; i < queue.size(); i++) {
                                        if (queue.get(i).path.equals(song.path)) {
                                            queue.set(i, song2);
                                            PlaybackManager.savePlayingList(this.context, queue);
                                            if (PlaybackManager.isShuffleEnabled(this.context)) {
                                                context.startService(new Intent(this.context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (MainActivity.handler != null) {
                                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_ALL_LISTS);
                                }
                                Toast.makeText(context, context.getString(R.string.toast_file_renamed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.toast_file_not_renamed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                }
                dialog.show();
                return;
            }
            Toast.makeText(this.context, this.context.getString(R.string.cannot_rename_current_song), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the same delete flow as the bottom-sheet version: confirm, delete the file, and only on
     * success clean up the database, the queue and the saved index.
     */
    private void showDeleteDialog(Song song) {
        if (song != null) {
            Song currentSong = PlaybackManager.getCurrentSong(this.context);
            if (currentSong == null || !currentSong.path.equals(song.path)) {
                Dialog dialog = new Dialog(this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_question);
                dialog.setCanceledOnTouchOutside(false);
                TextView textView = (TextView) dialog.findViewById(R.id.deleteCancel);
                TextView textView2 = (TextView) dialog.findViewById(R.id.deleteOK);
                textView.setOnClickListener(v -> {
                    dialog.dismiss();
                });
                textView2.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Every cleanup step below depends on delete returning true.
                    if (new File(song.path).delete()) {
                        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
                        playlistDatabase.open();
                        playlistDatabase.removeSong(song);
                        playlistDatabase.close();
                        List<Song> queue = PlaybackManager.getPlayingList(this.context);
                        if (queue != null && queue.size() > 0) {
                            for (int i = 0; i < queue.size(); i++) {
                                if (queue.get(i).path.equals(song.path)) {
                                    queue.remove(i);
                                    // Example: queue [A, B, C] at index 2 loses A and becomes [B,
                                    // C] at index 1.
                                    if (i < PlaybackManager.getPlayingPosition(this.context)) {
                                        EqualizerPrefs.setPlayingPosition(this.context, PlaybackManager.getPlayingPosition(this.context) - 1);
                                    }
                                    PlaybackManager.savePlayingList(this.context, queue);
                                    if (PlaybackManager.isShuffleEnabled(this.context)) {
                                        context.startService(new Intent(this.context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                    break;
                                }
                            }
                        }
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_RELOAD_ALL_LISTS);
                        }
                        Toast.makeText(context, context.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                }
                dialog.show();
                return;
            }
            Toast.makeText(this.context, this.context.getString(R.string.cannot_delete_current_song), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the same playlist picker as showPlaylistPicker, for callers without a bottom sheet.
     */
    private void showPlaylistDialog(Song song) {
        if (song != null) {
            Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list_playlist);
            View findViewById = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvListPlaylistDialog);
            PlaylistPickerAdapter pickerAdapter = new PlaylistPickerAdapter(this.context, MediaLibrary.getAllPlaylists(this.context));
            pickerAdapter.listener = playlist -> {
                dialog.dismiss();
                addSongToPlaylist(playlist, song);
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            recyclerView.setAdapter(pickerAdapter);
            findViewById.setOnClickListener(v -> {
                dialog.dismiss();
                showCreatePlaylistDialog(song);
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }
    }

    /**
     * Adds the song to the playlist named bean.name, the only field read from the Playlist. A
     * Playlist built with an empty song list therefore works as well.
     */
    private void addSongToPlaylist(Playlist bean, Song song) {
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
        playlistDatabase.open();
        Context context2 = this.context;
        String insertSongIntoPlaylist = playlistDatabase.insertSongIntoPlaylist(context2, song, bean.name);
        // Map the insert result to the message shown
        char c2 = 65535;
        // The hash test narrows the candidates and equals confirms them. So c2 becomes 0 only for
        // "ADD_SONG_ERROR" and 1 only for "ADD_SONG_AVAILABLE".
        int hashCode = insertSongIntoPlaylist.hashCode();
        if (hashCode != -308316996) {
            if (hashCode == 869575549 && insertSongIntoPlaylist.equals("ADD_SONG_AVAILABLE")) {
                c2 = 1;
            }
        } else if (insertSongIntoPlaylist.equals("ADD_SONG_ERROR")) {
            c2 = 0;
        }
        // c2 left at 65535, the largest char value, matches no case. Every other result string is
        // therefore treated as success: a toast and, if a listener is set, onDataChanged.
        switch (c2) {
            case 0:
                Toast.makeText(context2, context2.getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context2, context2.getString(R.string.song_available_playlist), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context2, context2.getString(R.string.added_playlist), Toast.LENGTH_SHORT).show();
                if (this.actionListener != null) {
                    this.actionListener.onDataChanged();
                    break;
                }
                break;
        }
        // MainActivity is asked to reload playlists after every outcome, including errors, and the
        // database is closed last.
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_LOAD_PLAYLISTS);
        }
        playlistDatabase.close();
    }

    /**
     * Reuses the rename layout with its title changed to the create text, and creates a playlist
     * through MediaLibrary. On success the song is added to the new playlist right away.
     */
    private void showCreatePlaylistDialog(Song song) {
        Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCanceledOnTouchOutside(false);
        EditText editText = dialog.findViewById(R.id.edtRename);
        editText.setFilters(new InputFilter[]{InputFilters.nameFilter});
        ((TextView) dialog.findViewById(R.id.tvRename)).setText(this.context.getString(R.string.create_new));
        TextView textView = (TextView) dialog.findViewById(R.id.tvRenameOk);
        ((TextView) dialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(view -> {
            dialog.dismiss();
        });
        textView.setOnClickListener(view -> {
            String valueOf = editText.getText().toString().trim();
            // Same name rules as renaming: a name that is blank or longer than 100 characters
            // after trimming is refused, and the dialog stays open.
            if (editText.getText() == null || valueOf.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
            } else if (valueOf.length() > 100) {
                Toast.makeText(context, context.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
            } else {
                String createPlaylist = MediaLibrary.createPlaylist(context, valueOf);
                // Map the create result to the action taken
                char c = 65535;
                // As in addSongToPlaylist, the hash test narrows and equals confirms.
                // "PLAYLIST_EXISTS" gives 0, "PLAYLIST_CREATE_ERROR" gives 1, and any other result
                // keeps 65535 and is treated as created.
                int hashCode = createPlaylist.hashCode();
                if (hashCode != 2139235177) {
                    if (hashCode == 2035098162 && createPlaylist.equals("PLAYLIST_CREATE_ERROR")) {
                        c = 1;
                    }
                } else if (createPlaylist.equals("PLAYLIST_EXISTS")) {
                    c = 0;
                }
                switch (c) {
                    // An existing name keeps the dialog open so another name can be typed.
                    case 0:
                        Toast.makeText(context, context.getString(R.string.playlist_exits), Toast.LENGTH_SHORT).show();
                        return;
                    case 1:
                        dialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    default:
                        // The keyboard is hidden after dismissal, then the song is added to a
                        // Playlist that holds only the new name.
                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(context, editText);
                        addSongToPlaylist(new Playlist(valueOf, new ArrayList<>()), song);
                        return;
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Stores the listener and returns this so the call can be chained.
     */
    private SongListAdapter setActionListener(SongActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * The host implements these callbacks. The adapter calls onLongClicked on a row long press,
     * onSetRingtone and onRemoveFromPlaylist from the menu, onDataChanged after a favorite add or
     * a successful playlist add, and onSongSelected on a row tap when listType is 10.
     */
    public interface SongActionListener {
        void onLongClicked();

        void onSetRingtone(Song song);

        /**
         * position is the adapter position captured when the row's more button was tapped.
         */
        void onRemoveFromPlaylist(Song song, int position);

        void onDataChanged();

        void onSongSelected(Song song);
    }

    /**
     * Holds the row views and handles row taps and long presses itself. As an inner class, it
     * reads the adapter's songs, context, listType and listener directly.
     */
    final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView coverImage;
        ImageView moreButton;
        WaveBar waveBar;
        CheckBox checkBox;
        TextView titleText;
        TextView artistText;

        SongViewHolder(@NonNull View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(R.id.imgSongAdapter);
            this.moreButton = itemView.findViewById(R.id.imgMoreSongAdapter);
            this.waveBar = itemView.findViewById(R.id.waveBar);
            this.checkBox = itemView.findViewById(R.id.checkboxSong);
            this.titleText = itemView.findViewById(R.id.tvTitleSongAdapter);
            this.artistText = itemView.findViewById(R.id.tvContentSongAdapter);
            // The whole row is clickable, while the more button has its own listener, set in
            // bindSong.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            Song song;
            // A negative position means the row is no longer bound to an item, for example during
            // removal, so the tap is ignored.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            if (SongListAdapter.this.listType != 10) {
                song = songs.get(position);
                // The whole displayed list becomes the playing list, and the tapped row's position
                // becomes its index. Both are saved before startPlayback, so the new state is in
                // place when playback starts.
                PlaybackManager.setCurrentSong(SongListAdapter.this.context, song);
                PlaybackManager.savePlayingList(SongListAdapter.this.context, songs);
                EqualizerPrefs.setPlayingPosition(SongListAdapter.this.context, position);
                // A new list needs a new shuffle order, so the refresh is sent whenever shuffle is
                // on.
                if (PlaybackManager.isShuffleEnabled(SongListAdapter.this.context)) {
                    SongListAdapter.this.context.startService(new Intent(SongListAdapter.this.context, SongService.class)
                            .setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                }
                PlaybackManager.startPlayback(SongListAdapter.this.context);
                return;
            }
            // Rows with listType 10 do not start playback. The song goes to the listener instead,
            // and nothing happens without one.
            song = songs.get(position);
            if (SongListAdapter.this.actionListener != null) {
                SongListAdapter.this.actionListener.onSongSelected(song);
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            // Always returns true, so the long press is consumed and a normal click does not also
            // fire. A stale position returns early without notifying the listener.
            int position = getAdapterPosition();
            if (position < 0) {
                return true;
            }
            Song song = songs.get(position);
            if (!(SongListAdapter.this.actionListener == null)) {
                SongListAdapter.this.actionListener.onLongClicked();
            }
            return true;
        }
    }
}
