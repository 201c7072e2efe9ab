/*
 * Binds the songs not yet picked into the left list of the multi-selection screen, on the
 * library's BaseLeftAdapter, which holds the items that getItemAt reads. Each row shows title,
 * artist and cover. The cover is chosen by the static loadArt, which RightRecyclerAdapter also
 * calls, so a song gets the same picture on both sides. A tap on a row sends its adapter position
 * to the ItemSelectionListener passed to the constructor.
 */
package com.music.player.s20.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.bean.Song;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

/**
 * Songs not picked yet on the multi-selection screen. A tap reports the row's position.
 */
public class LeftRecyclerAdapter extends BaseLeftAdapter<Song, LeftRecyclerAdapter.ViewHolder> {
    /**
     * Gets the position of each tapped row; it is called without a null check, so a listener must
     * be supplied.
     */
    private final ItemSelectionListener listener;
    /**
     * Used both to inflate rows and as the Glide owner, so when it is an activity the art loads
     * follow that activity's lifecycle.
     */
    private final Context context;

    public LeftRecyclerAdapter(ItemSelectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: parent only supplies the layout params, and RecyclerView adds the
        // row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_multi_left, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Song song = getItemAt(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        loadArt(context, song, holder.art);
    }

    /** Same art source as the song rows: the file's own picture for album id 0, else the album's. */
    static void loadArt(Context context, Song song, ImageView into) {
        // The placeholder stays in the view until the picture has loaded, and centerCrop fills the
        // image view without distorting the picture.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default);
        Object model = song.albumId == 0 ? MediaLibrary.getEmbeddedArt(song.path) : MediaLibrary.getAlbumArtUri(song.albumId);
        Glide.with(context).load(model).apply(options).into(into);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView art;
        final TextView title;
        final TextView artist;

        ViewHolder(View itemView) {
            super(itemView);
            art = itemView.findViewById(R.id.imgArtMultiLeft);
            title = itemView.findViewById(R.id.tvTitleMultiLeft);
            artist = itemView.findViewById(R.id.tvArtistMultiLeft);
            itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than kept from bind, because rows shift
                // as songs move between lists; NO_POSITION, seen while a row is being removed,
                // drops the tap so the listener never gets -1.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(position);
            });
        }
    }
}
