/*
 * Binds the picked songs into the right list of the multi-selection screen, on the library's
 * BaseRightAdapter, which keeps the items that getItemAt reads. Rows show only the cover and the
 * title. The cover comes from LeftRecyclerAdapter.loadArt, so a song looks the same in both lists.
 * Taps report the adapter position to the ItemSelectionListener.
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

import com.music.player.s20.bean.Song;
import com.samsung.galaxy.s20.music.player.R;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * Picked songs in the narrow right-hand list of the multi-selection screen. A tap reports the
 * row's position.
 */
public class RightRecyclerAdapter extends BaseRightAdapter<Song, RightRecyclerAdapter.ViewHolder> {
    private final ItemSelectionListener listener;
    private final Context context;

    public RightRecyclerAdapter(ItemSelectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row to parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_multi_right, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Song song = getItemAt(position);
        holder.title.setText(song.title);
        // Reuses the left list's art rule: the embedded picture for album id 0, else the album
        // art.
        LeftRecyclerAdapter.loadArt(context, song, holder.art);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView art;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            art = itemView.findViewById(R.id.imgArtMultiRight);
            title = itemView.findViewById(R.id.tvTitleMultiRight);
            itemView.setOnClickListener(v -> {
                // The position is looked up when the tap happens; a row with NO_POSITION is
                // ignored, so -1 never reaches the listener.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(position);
            });
        }
    }
}
