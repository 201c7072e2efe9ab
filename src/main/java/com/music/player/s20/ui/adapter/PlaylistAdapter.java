/*
 * Shows the user's playlists in a RecyclerView and drives every action on them. Each bound row
 * gets a cover, a name and a song count. Tapping a row opens SongByTypeFragment for that playlist
 * through MainActivity, and the row's more icon opens showPlaylistSheet. The sheet's rows hand off
 * to small listener classes that play, queue or shuffle songs, or that open showDeleteDialog and
 * showRenameDialog, whose buttons finish the change. The context and playlists fields are
 * package-visible so those listeners can read them, and row taps need the context to be a
 * MainActivity.
 */
package com.music.player.s20.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.util.InputFilters;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * Used for inflation, Glide loads, strings and dialogs; row taps cast it to MainActivity.
     */
    Context context;
    /**
     * Held by reference from the constructor; position lookups read it directly, and
     * RenamePlaylistClickListener scans it for duplicate names.
     */
    List<Playlist> playlists;

    public PlaylistAdapter(final Context c, final List<Playlist> list) {
        context = c;
        playlists = list;
    }

    @Override
    public final int getItemCount() {
        return playlists.size();
    }

    @NonNull
    @Override
    public final PlaylistViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving attachment to the RecyclerView itself.
        return new PlaylistViewHolder(inflater.inflate(R.layout.adapter_playlist, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onBindViewHolder(@NonNull final PlaylistViewHolder holder, final int position) {

        Playlist playlist = playlists.get(position);
        // Disk caching and animation are off; the placeholder shows until the art has loaded.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_playlist_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().priority(Priority.HIGH);
        List<Song> songList = playlist.songs;
        // The cover comes from the first song only. An albumId of 0 means the art embedded in the
        // file at song.path is read, and any other id loads the album art URI. A null or empty
        // song list shows the default playlist icon.
        if (songList != null && songList.size() > 0) {
            Song song = songList.get(0);
            if (song.albumId == 0) {
                Glide.with(context).load(MediaLibrary.getEmbeddedArt(song.path)).apply(options).into(holder.coverImage);
            } else {
                Glide.with(context).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(holder.coverImage);
            }

        } else {
            Glide.with(context).load(R.drawable.ic_playlist_default).into(holder.coverImage);
        }
        holder.titleText.setText(playlist.name);
        // For example, a playlist of 12 songs shows "12" followed by the songs string.
        holder.contentText.setText(playlist.songs.size() + " " + context.getString(R.string.songs));

        // A new listener is set on every bind because holders are recycled across playlists; it
        // captures the playlist at this position.
        holder.moreButton.setOnClickListener(new ShowPlaylistSheetClickListener(this, playlist));
    }

    /**
     * Looks up the four row views once per inflated row and acts as the click listener for the
     * whole row.
     */
    final class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView coverImage;
        TextView titleText;
        TextView contentText;
        ImageView moreButton;

        PlaylistViewHolder(@NonNull final View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.imgPlaylistAdapter);
            moreButton = itemView.findViewById(R.id.imgMorePlaylistAdapter);
            titleText = itemView.findViewById(R.id.tvTitlePlaylistAdapter);
            contentText = itemView.findViewById(R.id.tvContentPlaylistAdapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View v) {
            // The position is read at tap time rather than captured at bind time, so it follows
            // items that have moved since binding.
            int position = getAdapterPosition();
            Playlist playlist = playlists.get(position);
            ((MainActivity) context).openFragmentSlideLeft(SongByTypeFragment.newPlaylistInstance(playlist));

        }


    }

    /*--------------------------------------------Show bottom sheet dialog-----------------------------------------------*/

    @SuppressLint("SetTextI18n")
    void showPlaylistSheet(final Playlist playlist) {
        if (playlist == null) {
            return;
        }

        // The root is null because the view is handed to setContentView on the next lines.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.dialogBottomSheet);
        bottomSheetDialog.setContentView(dialogView);

        ImageView imgCover = bottomSheetDialog.findViewById(R.id.imgSongDialogAlbum);
        TextView tvTitle = bottomSheetDialog.findViewById(R.id.tvTitleDialogAlbum);
        TextView tvArtist = bottomSheetDialog.findViewById(R.id.tvArtistDialogAlbum);
        View layoutShuffle = bottomSheetDialog.findViewById(R.id.layoutShuffleDialogAlbum);
        View layoutPlayNext = bottomSheetDialog.findViewById(R.id.layoutPlayNextDialogAlbum);
        View layoutAddToQueue = bottomSheetDialog.findViewById(R.id.layoutQueueDialogAlbum);
        View layoutRenamePlaylist = bottomSheetDialog.findViewById(R.id.layoutRenameDialogAlbum);
        View layoutDeletePlaylist = bottomSheetDialog.findViewById(R.id.layoutDeleteDialogAlbum);
        View layoutChangeAlbumArt = bottomSheetDialog.findViewById(R.id.layoutChangeAlbumArt);

        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_albums_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().priority(Priority.HIGH);
        List<Song> songList = playlist.songs;
        // These asserts run only when Java assertions are enabled; otherwise a missing view
        // surfaces as a NullPointerException at its first use.
        assert imgCover != null;
        // Makes the same cover choice as onBindViewHolder, but shows the album placeholder while
        // loading.
        if (songList != null && songList.size() != 0) {
            Song song = songList.get(0);
            if (song.albumId == 0) {
                Glide.with(context).load(MediaLibrary.getEmbeddedArt(song.path)).apply(options).into(imgCover);
            } else {
                Glide.with(context).load(MediaLibrary.getAlbumArtUri(song.albumId)).apply(options).into(imgCover);
            }

        } else {
            Glide.with(context).load(R.drawable.ic_playlist_default).into(imgCover);
        }
        assert tvTitle != null;
        tvTitle.setText(playlist.name);
        assert tvArtist != null;
        tvArtist.setText(playlist.songs.size() + " " + context.getString(R.string.songs));

        assert layoutChangeAlbumArt != null;
        // The layout's change-art row is hidden here. Every other row gets a listener holding this
        // sheet, so it can dismiss the sheet before acting.
        layoutChangeAlbumArt.setVisibility(View.GONE);
        assert layoutShuffle != null;
        layoutShuffle.setOnClickListener(new ShufflePlaylistClickListener(this, bottomSheetDialog, playlist));
        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(new PlayNextClickListener(this, bottomSheetDialog, playlist));
        assert layoutAddToQueue != null;
        layoutAddToQueue.setOnClickListener(new AddToQueueClickListener(this, bottomSheetDialog, playlist));
        assert layoutRenamePlaylist != null;
        layoutRenamePlaylist.setOnClickListener(new RenameOptionClickListener(this, bottomSheetDialog, playlist));
        assert layoutDeletePlaylist != null;
        layoutDeletePlaylist.setOnClickListener(new DeleteOptionClickListener(this, bottomSheetDialog, playlist));

        bottomSheetDialog.show();

    }



    /*---------------------------------------------------Show dialog ---------------------------------------------------*/

    /**
     * Show dialog for deleting a playlist
     *
     * @param playlist the Playlist object to delete
     */
    void showDeleteDialog(final Playlist playlist) {
        // A null playlist returns before any dialog is built, as in showPlaylistSheet and
        // showRenameDialog.
        if (playlist == null) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        // Outside taps are ignored, so the dialog closes through its Cancel or OK buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
        tvQuestion.setText(context.getString(R.string.delete_playlist_question));

        TextView btnCancel = dialog.findViewById(R.id.deleteCancel);
        TextView btnOK = dialog.findViewById(R.id.deleteOK);

        btnCancel.setOnClickListener(new CancelDeleteClickListener(this, dialog));
        // OK hands the same playlist to ConfirmDeleteClickListener, which deletes it by name and
        // asks MainActivity to reload.
        btnOK.setOnClickListener(new ConfirmDeleteClickListener(this, dialog, playlist));

        //set the dialog's animation
        Window window = dialog.getWindow();
        if (window != null) {
            // The animation style is placed in the window's attributes before show() is called.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Show dialog for renaming a playlist
     *
     * @param playlist the Playlist object to rename
     */
    void showRenameDialog(final Playlist playlist) {
        if (playlist == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCanceledOnTouchOutside(false);

        // Set the content of the dialog view
        EditText edtName = dialog.findViewById(R.id.edtRename);
        // The name filter from InputFilters restricts typed input; the blank, length and duplicate
        // checks happen later in RenamePlaylistClickListener.
        edtName.setFilters(new InputFilter[]{InputFilters.nameFilter});
        edtName.setText(playlist.name);
        // The field is prefilled with the current name and fully selected on focus, so typing
        // replaces it.
        edtName.setSelectAllOnFocus(true);

        TextView btnCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView btnOK = dialog.findViewById(R.id.tvRenameOk);

        btnCancel.setOnClickListener(new DismissDialogClickListener(this, dialog));
        // OK receives the EditText itself, so the listener reads the text at tap time.
        btnOK.setOnClickListener(new RenamePlaylistClickListener(this, edtName, playlist, dialog));

        // Set the dialog's animation
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

}
