/*
 * Shows each artist as a list row with its art, name and album and song counts, and opens an
 * artist song list when a row is tapped. onCreateViewHolder inflates a row and its holder caches
 * the child views, onBindViewHolder fills them from the artist at that position, and the row's
 * more button opens a bottom sheet. The sheet offers shuffle, play next and add to queue, each
 * handing the artist's whole song list to MediaLibrary. The Context passed in is used for
 * inflating, Glide, strings and dialogs, and row clicks need it to be a MainActivity.
 */
package com.music.player.s20.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Artist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and indexed directly by adapter position, so the owner must call a notify
     * method on this adapter after changing the list.
     */
    private List<Artist> artists;
    Context context;

    public ArtistAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot stays false because RecyclerView attaches the row itself; the parent is
        // passed only so the row's layout params are resolved.
        return new ArtistViewHolder(layoutInflater.inflate(R.layout.adapter_artist, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ArtistViewHolder instances.
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
        Artist artist = artists.get(position);
        // Art is decoded at 100 by 100 pixels and kept out of Glide's disk cache, so each bind
        // loads it again from the URI; the placeholder shows while loading or when there is no
        // art.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_artists_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .override(100, 100);
        Glide.with(context)
                .load(MediaLibrary.getAlbumArtUri(artist.id))
                .apply(requestOptions)
                .into(artistViewHolder.artistImage);
        artistViewHolder.artistTitle.setText(artist.name);
        int songNumber = artist.songs.size();
        // With albumCount 3 and 12 songs this yields "3 <albums> | 12 <songs>", using the
        // localized albums and songs strings.
        String songContent = artist.albumCount + " " +
                context.getString(R.string.albums) + " | " + songNumber + " " + context.getString(R.string.songs);
        artistViewHolder.artistContent.setText(songContent);
        // Set on every bind so a recycled holder's button acts on the artist now shown rather than
        // the one bound before.
        artistViewHolder.artistMoreButton.setOnClickListener(view -> showArtistDialog(artist));
    }

    @SuppressLint("SetTextI18n")
    private void showArtistDialog(Artist artist) {
        if (artist == null) return;
        // Reuses the album bottom sheet layout, so the lookups below use the album view ids.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        ImageView imgAlbumDialog = dialog.findViewById(R.id.imgSongDialogAlbum);
        TextView tvTitleDialog = dialog.findViewById(R.id.tvTitleDialogAlbum);
        TextView tvArtistDialog = dialog.findViewById(R.id.tvArtistDialogAlbum);
        View layoutShuffle = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
        View layoutPlayNext = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
        View layoutQueue = dialog.findViewById(R.id.layoutQueueDialogAlbum);
        View layoutRename = dialog.findViewById(R.id.layoutRenameDialogAlbum);
        View layoutDelete = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
        View layoutChangeAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_albums_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // Each lookup must find its id in that layout, because the calls that follow dereference
        // the result directly.
        assert imgAlbumDialog != null;
        Glide.with(context)
                .load(MediaLibrary.getAlbumArtUri(artist.id))
                .apply(requestOptions)
                .into(imgAlbumDialog);
        assert tvTitleDialog != null;
        tvTitleDialog.setText(artist.name);
        int songNumber = artist.songs.size();
        String songContent = artist.albumCount + " " +
                context.getString(R.string.albums) + " | " + songNumber + " " + context.getString(R.string.songs);
        assert tvArtistDialog != null;
        tvArtistDialog.setText(songContent);

        // Rename, delete and change art are hidden, leaving only the three playback actions for an
        // artist.
        assert layoutRename != null;
        layoutRename.setVisibility(View.GONE);
        assert layoutDelete != null;
        layoutDelete.setVisibility(View.GONE);
        assert layoutChangeAlbumArt != null;
        layoutChangeAlbumArt.setVisibility(View.GONE);
        assert layoutShuffle != null;
        // The sheet is dismissed before the artist's full song list is handed to MediaLibrary;
        // play next and queue below follow the same order.
        layoutShuffle.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = artist.songs;
            MediaLibrary.playShuffled(context, songList);
        });

        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = artist.songs;
            MediaLibrary.addListToPlayNext(context, songList);
        });

        assert layoutQueue != null;
        layoutQueue.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = artist.songs;
            MediaLibrary.addListToQueue(context, songList);
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }


    /**
     * Caches the row's child views once per inflated row and handles taps on the whole row.
     */
    final class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView artistImage;
        ImageView artistMoreButton;
        TextView artistTitle;
        TextView artistContent;

        ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            artistImage = itemView.findViewById(R.id.imgArtistAdapter);
            artistMoreButton = itemView.findViewById(R.id.imgMoreArtistAdapter);
            artistTitle = itemView.findViewById(R.id.tvTitleArtistAdapter);
            artistContent = itemView.findViewById(R.id.tvContentArtistAdapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at tap time instead of captured at bind time, so the artist matches the row's
            // current place in the list.
            int position = getAdapterPosition();
            // Opening the song list casts the Context, so this adapter must be built with a
            // MainActivity.
            Artist artist = artists.get(position);
            ((MainActivity) context).openFragmentSlideLeft(SongByTypeFragment.newArtistInstance(artist));
        }
    }
}
