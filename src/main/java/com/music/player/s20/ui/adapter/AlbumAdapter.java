/*
 * Shows a list of albums in a RecyclerView, each row with artwork loaded through Glide, the album
 * name and its song count. Tapping a row asks the hosting MainActivity to slide in a
 * SongByTypeFragment for that album, so the context passed in must be that activity. The row's
 * more button opens a bottom sheet offering shuffle play, play next, add to queue and change art;
 * the first three hand the album's songs to MediaLibrary, while change art only forwards the album
 * to the optional listener.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.music.player.s20.bean.Album;
import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Callback for the change-art entry of the album menu.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Album album);
    }

    /**
     * Used for inflation, Glide, strings and dialogs, and cast to MainActivity on row clicks.
     */
    Context context;
    /**
     * The list passed to the constructor itself, not a copy; the adapter reads it by position on
     * every bind and click.
     */
    private List<Album> albums;
    /**
     * Public so callers can assign it directly; setListener sets the same field and returns the
     * adapter.
     */
    public AlbumAdapter.OnAlbumSelectedListener listener = null;

    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumArt, moreButton;
        TextView titleView, contentView;

        AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.imgAlbumAdapter);
            moreButton = itemView.findViewById(R.id.imgMoreAlbumAdapter);
            titleView =  itemView.findViewById(R.id.tvTitleAlbumAdapter);
            contentView =  itemView.findViewById(R.id.tvContentAlbumAdapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Looks the album up from the holder's current adapter position at click time rather
            // than caching it at bind time, so recycled holders open the right album.
            int position = getAdapterPosition();
            Album album = albums.get(position);
            ((MainActivity) context).openFragmentSlideLeft(SongByTypeFragment.newAlbumInstance(album));
        }

    }

    @Override
    public final int getItemCount() {
        return albums.size();
    }

    @NonNull
    private AlbumViewHolder inflateHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates without attaching, since RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.adapter_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    private void bindAlbum(@NonNull AlbumViewHolder holder , int position) {
        final Album album = albums.get(position);
        // Art is decoded at 200 by 200 and centre-cropped, the placeholder shows until it loads or
        // if it fails, and no disk cache is used so each bind reads the source again.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().override(200, 200);
        com.bumptech.glide.Glide.with(context).load(MediaLibrary.getAlbumArtUri(album.id)).apply(requestOptions).into(holder.albumArt);
        holder.titleView.setText(album.name);
        // For example an album with 12 songs shows "12 " followed by the localized songs label.
        holder.contentView.setText(album.songs.size() + " " + context.getString(R.string.songs));
        // The listener is replaced on every bind so a recycled row's button acts on the album now
        // bound.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAlbumMenu(album);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showAlbumMenu(final Album album) {
        if (album == null) {
            return;
        }
        // Inflated with no parent because the bottom sheet becomes its container.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
        final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet =
                new com.google.android.material.bottomsheet.BottomSheetDialog(context, R.style.dialogBottomSheet);
        bottomSheet.setContentView(view);
        final ImageView imgAlbumArt = bottomSheet.findViewById(R.id.imgSongDialogAlbum);
        final TextView tvAlbumName = bottomSheet.findViewById(R.id.tvTitleDialogAlbum);
        final TextView tvAuthor = bottomSheet.findViewById(R.id.tvArtistDialogAlbum);
        final View layoutShuffle = bottomSheet.findViewById(R.id.layoutShuffleDialogAlbum);
        final View layoutPlayNext = bottomSheet.findViewById(R.id.layoutPlayNextDialogAlbum);
        final View layoutQueue = bottomSheet.findViewById(R.id.layoutQueueDialogAlbum);
        final View layoutRename=bottomSheet.findViewById(R.id.layoutRenameDialogAlbum);
        final View layoutDelete= bottomSheet.findViewById(R.id.layoutDeleteDialogAlbum);
        final View layoutChange=bottomSheet.findViewById(R.id.layoutChangeAlbumArt);

        // Same placeholder and no disk cache as the rows, but sized to the view instead of 200 by
        // 200 and at high priority so the dialog's art loads ahead of row images.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_album_art)
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().priority(com.bumptech.glide.Priority.HIGH);
        // These asserts only check when assertions are enabled; otherwise a view id missing from
        // the layout fails with a NullPointerException at first use.
        assert imgAlbumArt != null;
        com.bumptech.glide.Glide.with(context).load(MediaLibrary.getAlbumArtUri(album.id)).apply(options).into(imgAlbumArt);
        assert tvAlbumName != null;
        tvAlbumName.setText(album.name);
        assert tvAuthor != null;
        tvAuthor.setText(album.artistName);

        assert layoutRename != null;
        // Rename and delete rows exist in the layout but are hidden for albums.
        layoutRename.setVisibility(View.GONE);

        assert layoutDelete != null;
        layoutDelete.setVisibility(View.GONE);

        assert layoutShuffle != null;
        // Shuffle starts playback before closing the sheet; the other entries close it first and
        // then act.
        layoutShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                List<Song> songs = album.songs;
                MediaLibrary.playShuffled(context, songs);
                bottomSheet.dismiss();
            }
        });
        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                bottomSheet.dismiss();
                List<Song> songs = album.songs;
                MediaLibrary.addListToPlayNext(context, songs);
            }
        });
        assert layoutQueue != null;
        layoutQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                bottomSheet.dismiss();
                List<Song> songs = album.songs;
                MediaLibrary.addListToQueue(context, songs);
            }
        });

        assert layoutChange != null;
        layoutChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                bottomSheet.dismiss();
                // With no listener the sheet just closes.
                if(listener !=null)
                    listener.onAlbumSelected(album);
            }
        });
        bottomSheet.show();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    private AlbumAdapter setListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored.
        return inflateHolder(parent);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlbumViewHolder.
        bindAlbum((AlbumViewHolder) holder,position);
    }
}
