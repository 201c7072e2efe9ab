/*
 * RecyclerView adapter that lists playlists for picking one, with no per-row menu. Each row shows
 * the playlist name, a song count and a thumbnail taken from its first song. Clicks are resolved
 * in the view holder to the playlist at the row's current adapter position and passed to the
 * public listener, which stays null unless assigned. The list passed to the constructor is stored
 * as given, so changes to it need a matching notify call on the adapter.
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
import com.music.player.s20.bean.Playlist;
import com.music.player.s20.bean.Song;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

public final class PlaylistPickerAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Same list object the caller passed in; must be non-null, since getItemCount and binding read
     * it directly.
     */
    List<Playlist> playlists;

    public interface OnPlaylistClickListener {
        void onPlaylistClick(Playlist data);
    }

    /**
     * Left null by default; clicks are dropped until a listener is set.
     */
    public OnPlaylistClickListener listener = null;

    public PlaylistPickerAdapter(Context context, List<Playlist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_playlist, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
        Playlist playlist = this.playlists.get(position);
        // Art is not written to Glide's disk cache, and the default playlist icon shows while
        // loading.
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_playlist_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                .priority(Priority.HIGH);
        List<Song> list = playlist.songs;
        // The thumbnail comes from the first song only: a null or empty list falls to the default
        // icon, loaded without the options above.
        if (list != null && list.size() > 0) {
            Song song = list.get(0);
            // An albumId of 0 means no album art lookup, so art embedded in the song's file path
            // is loaded instead; any other id loads the album art URI.
            if (song.albumId == 0L) {
                Glide.with(this.context)
                        .load(MediaLibrary.getEmbeddedArt(song.path))
                        .apply(requestOptions)
                        .into(playlistViewHolder.thumbnail);
            } else {
                Glide.with(this.context)
                        .load(MediaLibrary.getAlbumArtUri(song.albumId))
                        .apply(requestOptions)
                        .into(playlistViewHolder.thumbnail);
            }
        } else {
            Glide.with(this.context)
                    .load(R.drawable.ic_playlist_default)
                    .into(playlistViewHolder.thumbnail);
        }
        // The more button is hidden in every row of this adapter.
        playlistViewHolder.moreButton.setVisibility(View.GONE);
        playlistViewHolder.titleText.setText(playlist.name);
        // Row subtitle: a playlist of 12 songs shows "12 " followed by the songs string; a null
        // list counts as none.
        playlistViewHolder.contentText.setText((list == null ? 0 : list.size()) + " " + this.context.getString(R.string.songs));
    }


    @Override
    public final int getItemCount() {
        // Row count is the list size at call time, so an empty list shows no rows.
        return this.playlists.size();
    }

    @NonNull
    private PlaylistViewHolder inflateHolder(@NonNull ViewGroup parent) {
        // Inflates the same row layout as onCreateViewHolder, with parent used only for layout
        // params.
        return new PlaylistViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_playlist, parent, false));
    }

    @SuppressLint("SetTextI18n")
    private void bindPlaylist(@NonNull PlaylistViewHolder playlistViewHolder, int position) {
        // Repeats the binding steps of onBindViewHolder for an already cast holder: same thumbnail
        // choice, hidden more button and "count songs" subtitle.
        Playlist playlist = this.playlists.get(position);
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_playlist_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                .priority(Priority.HIGH);
        List<Song> list = playlist.songs;
        if (list != null && list.size() > 0) {
            Song song = list.get(0);
            if (song.albumId == 0L) {
                Glide.with(this.context)
                        .load(MediaLibrary.getEmbeddedArt(song.path))
                        .apply(requestOptions)
                        .into(playlistViewHolder.thumbnail);
            } else {
                Glide.with(this.context)
                        .load(MediaLibrary.getAlbumArtUri(song.albumId))
                        .apply(requestOptions)
                        .into(playlistViewHolder.thumbnail);
            }
        } else {
            Glide.with(this.context)
                    .load(R.drawable.ic_playlist_default)
                    .into(playlistViewHolder.thumbnail);
        }
        playlistViewHolder.moreButton.setVisibility(View.GONE);
        playlistViewHolder.titleText.setText(playlist.name);
        playlistViewHolder.contentText.setText((list == null ? 0 : list.size()) + " " + this.context.getString(R.string.songs));
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    private PlaylistPickerAdapter setOnPlaylistClickListener(OnPlaylistClickListener listener) {
        this.listener = listener;
        return this;
    }

    final class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;

        TextView contentText;

        TextView titleText;

        ImageView moreButton;

        PlaylistViewHolder(@NonNull View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.imgPlaylistAdapter);
            this.moreButton = view.findViewById(R.id.imgMorePlaylistAdapter);
            this.titleText = view.findViewById(R.id.tvTitlePlaylistAdapter);
            this.contentText = view.findViewById(R.id.tvContentPlaylistAdapter);
            // The whole row view is the click target, not just the thumbnail or title.
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            // A row being removed, or awaiting layout after a data change, has no position.
            if (position < 0) {
                return;
            }
            // The playlist is looked up at click time from the position getAdapterPosition() returns, not captured
            // at bind time.
            Playlist playlist = playlists.get(position);
            if (listener != null)
                listener.onPlaylistClick(playlist);
        }
    }
}
