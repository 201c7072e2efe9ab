/*
 * Shows each genre as a tile whose picture comes from the genre's first song and whose background
 * is one of six genre colors, picked at random on every bind. Tapping a tile asks the hosting
 * MainActivity to slide in a SongByTypeFragment for that genre. A long press opens a bottom sheet
 * that reuses the album sheet layout, hides its rename, delete and art items, and offers shuffle,
 * play next and add to queue for the genre's whole song list. The adapter reads the list it was
 * given by position on each bind and each click.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Genres;
import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;
import java.util.Random;

public class GenresAdapter extends RecyclerView.Adapter {
    private List<Genres> genres;
    /**
     * Inflates rows and sheets and scopes every Glide request; tile taps also cast it to
     * MainActivity, so it must be one.
     */
    private Context context;

    public GenresAdapter(Context context, List<Genres> genres) {
        this.context = context;
        // Kept by reference, not copied, so the caller's later edits reach the rows only once the
        // adapter is notified.
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @NonNull
    @Override
    public GenresViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new GenresViewHolder(inflater.inflate(R.layout.adapter_genres, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GenresViewHolder vh = (GenresViewHolder) holder;
        Genres genres = this.genres.get(position);
        // Art is not cached on disk, is loaded at high priority without a fade, and shows the
        // default song icon while it loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // Only a non-empty song list starts a load; otherwise the image view is left as it is.
        if (genres.songs != null && genres.songs.size() > 0) {
            Song song = genres.songs.get(0);
            // A null first song gets the default icon directly, without the shared options.
            if (song == null) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.ic_songs_default))
                        .into(vh.image);
            } else {
                // An albumId of 0 means the art is read from the file at the song's path; any
                // other id resolves to that album's art URI.
                if (song.albumId == 0) {
                    Glide.with(context)
                            .load(MediaLibrary.getEmbeddedArt(song.path))
                            .apply(options)
                            .into(vh.image);
                } else {
                    Glide.with(context)
                            .load(MediaLibrary.getAlbumArtUri(song.albumId))
                            .apply(options)
                            .into(vh.image);
                }
            }
        }
        // Pick a random background color for the genre tile
        int []colors = {R.color.colorGenres1, R.color.colorGenres2, R.color.colorGenres3, R.color.colorGenres4, R.color.colorGenres5, R.color.colorGenres6};
        Random random = new Random();
        // nextInt(6) yields 0 to 5, one index for each entry of colors.
        int i = random.nextInt(6);
        if (i >= 6) {
            i = 0;
        }
        int color = colors[i];
        // The entry is a color resource id, so it is resolved to a color value against the context
        // before use.
        vh.container.setBackgroundColor(ContextCompat.getColor(context, color));
        vh.title.setText(genres.name);
    }

    /**
     * Each handler reads getAdapterPosition when the event fires, so it acts on the genre now at
     * that row, not the one bound earlier.
     */
    final class GenresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView image;
        TextView title;
        View container;

        GenresViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgGenresAdapter);
            title = itemView.findViewById(R.id.tvTitleGenresAdapter);
            container = itemView.findViewById(R.id.viewGenresAdapter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // -1 means the row has no position right now, so the tap is ignored.
            if (position < 0) {
                return;
            }
            // The cast throws ClassCastException if the adapter was built with any context other
            // than a MainActivity.
            Genres item = genres.get(position);
            ((MainActivity) context).openFragmentSlideLeft(SongByTypeFragment.newGenresInstance(item));
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // A row being removed, or awaiting layout after a data change, has no position.
            if (position < 0) {
                return true;
            }
            Genres item = genres.get(position);
            if (item == null) {
                return true;
            }
            showGenreDialog(item);
            // Returning true consumes the long press on every path, so no click follows it.
            return true;
        }
    }

    /**
     * Builds a new bottom sheet for each long press and fills it with the genre's art, name and
     * song count. Each of its three actions closes the sheet before passing the whole song list to
     * MediaLibrary.
     */
    @SuppressLint("SetTextI18n")
    private void showGenreDialog(Genres item) {

        if (item == null)
            return;
        // The view is inflated with no parent because setContentView attaches it; the dialog's
        // findViewById calls below only find views after that call.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        final ImageView imgArt = dialog.findViewById(R.id.imgSongDialogAlbum);
        final TextView tvTitle = dialog.findViewById(R.id.tvTitleDialogAlbum);
        final TextView tvSub = dialog.findViewById(R.id.tvArtistDialogAlbum);

        final View layoutShuffle = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
        final View layoutPlayNext = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
        final View layoutQueue = dialog.findViewById(R.id.layoutQueueDialogAlbum);
        final View layoutRename = dialog.findViewById(R.id.layoutRenameDialogAlbum);
        final View layoutDelete = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
        final View layoutAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);

        // Same loading options as the tiles, but with the album icon as placeholder.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_albums_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // The art of the genre's first song, as on its tile; a genre without songs has none.
        Song first = item.songs == null || item.songs.isEmpty() ? null : item.songs.get(0);
        assert imgArt != null;
        // When first is null, Glide is given a null model and the image view shows the album
        // placeholder.
        Glide.with(context)
                .load(first == null ? null : first.albumId == 0
                        ? MediaLibrary.getEmbeddedArt(first.path) : MediaLibrary.getAlbumArtUri(first.albumId))
                .apply(options)
                .into(imgArt);
        assert tvTitle != null;
        tvTitle.setText(item.name);
        // A null song list counts as none. For example, 12 songs show as "12 " followed by the
        // songs string.
        String songCount = (item.songs == null ? 0 : item.songs.size()) + " " +  context.getString(R.string.songs);
        assert tvSub != null;
        tvSub.setText(songCount);

        // The layout is shared with albums; these three items are hidden, leaving only the play
        // actions.
        assert layoutRename != null;
        layoutRename.setVisibility(View.GONE);
        assert layoutDelete != null;
        layoutDelete.setVisibility(View.GONE);
        assert layoutAlbumArt != null;
        layoutAlbumArt.setVisibility(View.GONE);

        assert layoutShuffle != null;
        // Each lambda holds this dialog and genre, so the action applies to the long-pressed genre
        // and reads its song list at tap time.
        layoutShuffle.setOnClickListener(v -> shuffleSongs(dialog, item, v));
        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(v -> playNext(dialog, item, v));
        assert layoutQueue != null;
        layoutQueue.setOnClickListener(v -> addToQueue(dialog, item, v));
        dialog.show();
    }

    /**
     * Dismisses the sheet first, then hands over the song list as held, with no null or empty
     * check here.
     */
    private void shuffleSongs(BottomSheetDialog dialog, Genres item, View v) {
        dialog.dismiss();
        List<Song> songs = item.songs;
        MediaLibrary.playShuffled(context, songs);
    }

    private void playNext(BottomSheetDialog dialog, Genres item, View v) {
        dialog.dismiss();
        List<Song> songs = item.songs;
        MediaLibrary.addListToPlayNext(context, songs);
    }

    private void addToQueue(BottomSheetDialog dialog, Genres item, View v) {
        dialog.dismiss();
        List<Song> songs = item.songs;
        MediaLibrary.addListToQueue(context, songs);
    }
}
