/*
 * Shows the play queue with reorder from a drag handle, removal by button or swipe, and play on
 * tap. Every edit runs in the same order. First the list is changed in place, then the current
 * song is looked up again by path and its new index is stored with
 * EqualizerPrefs.setPlayingPosition. Only after that is the list saved and, under shuffle, the
 * service refreshed. The current song is read from PlaybackManager at each event rather than kept
 * here, and the list is the caller's own, so the caller sees each edit.
 */
package com.music.player.s20.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.samsung.galaxy.s20.music.player.R;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.listener.OnItemMoveListener;
import com.music.player.s20.listener.OnStartDragListener;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.EqualizerPrefs;
import com.music.player.s20.util.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Adapter over the live play queue. Every change is written back with savePlayingList, and when shuffle
 * is on the service is told to rebuild its order with ACTION_REFRESH_LIST_SHUFFLE. Songs are
 * matched by path, not by object identity.
 */
public final class PlayingListAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

    List<Song> songs;
    Context context;

    /**
     * Told when a finger goes down on a row's sort handle, so dragging starts only from the
     * handle.
     */
    final OnStartDragListener dragListener;

    public PlayingListAdapter(Context c, List<Song> l, OnStartDragListener listener) {
        context = c;
        songs = l;
        dragListener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @NonNull
    @Override
    public PlayingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new PlayingViewHolder(inflater.inflate(com.samsung.galaxy.s20.music.player.R.layout.adapter_list_playing, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int p) {
        PlayingViewHolder holder = (PlayingViewHolder) h;
        // Get song for given position
        Song song = songs.get(p);
        // Bind song info to views
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);

        // Highlights the row whose path matches the current song; the else branch resets colors a
        // recycled row may still carry from an earlier bind.
        Song selectedSong = PlaybackManager.getCurrentSong(context);
        if (selectedSong != null && selectedSong.path.equals(song.path)) {
            holder.title.setTextColor(context.getResources().getColor(R.color.colorAccentActive));
            holder.artist.setTextColor(context.getResources().getColor(R.color.colorAccentActive));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.colorInactive));
            holder.artist.setTextColor(context.getResources().getColor(R.color.colorSubText));
        }
        // The listener keeps the song bound here and finds it again by path, so it removes the
        // right entry even after rows have shifted.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the bind, a null current song is allowed, and then any row can go. The
                // playing song itself can never be removed.
                Song mCurrentSong = PlaybackManager.getCurrentSong(context);

                if (mCurrentSong != null && mCurrentSong.path.equals(song.path)) {
                    Toast.makeText(context, context.getString(com.samsung.galaxy.s20.music.player.R.string.cannot_remove_curent_playing_song), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first entry with that path is removed, so a song queued twice loses one
                // copy.
                for(int i=0; i < songs.size(); i++){
                    if(songs.get(i).path.equals(song.path)){
                        songs.remove(i);
                        notifyDataSetChanged();

                        break;
                    }
                }
                // The playing song's index can shift after a removal. With the queue A, B, C, D
                // playing C at index 2, removing A leaves B, C, D; C is then found at index 1, and
                // 1 is stored.
                for (int i = 0; i < songs.size(); i++) {
                    if (mCurrentSong != null && songs.get(i).path.equals(mCurrentSong.path)) {
                        EqualizerPrefs.setPlayingPosition(context, i);
                        break;
                    }
                }
                PlaybackManager.savePlayingList(context, songs);
                if (PlaybackManager.isShuffleEnabled(context)) {
                    Intent intent = new Intent(context, SongService.class);
                    context.startService(intent.setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the row's other touch handling still
        // runs.
        holder.sortHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    /**
     * Same steps as the remove-button listener in onBindViewHolder, for a swiped row; when the
     * playing song is refused, the rows are redrawn so the swiped one shows again.
     */
    private void removeSong(Song song){
        Song mCurrentSong = PlaybackManager.getCurrentSong(context);

        if (mCurrentSong != null && mCurrentSong.path.equals(song.path)) {
            Toast.makeText(context, context.getString(com.samsung.galaxy.s20.music.player.R.string.cannot_remove_curent_playing_song), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).path.equals(song.path)) {
                songs.remove(i);
                notifyDataSetChanged();

                break;
            }
        }
        // With no current song, or none whose path matches, this loop stores nothing and the saved
        // index stays as before.
        for (int i = 0; i < songs.size(); i++) {
            if (mCurrentSong != null && songs.get(i).path.equals(mCurrentSong.path)) {
                EqualizerPrefs.setPlayingPosition(context, i);
                break;
            }
        }
        PlaybackManager.savePlayingList(context, songs);
        if (PlaybackManager.isShuffleEnabled(context)) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent.setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }
    }

    /**
     * Tapping a row plays that song; the sort handle and remove button get their listeners on each
     * bind instead.
     */
    final class PlayingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView sortHandle, removeButton;
        TextView title, artist;

        PlayingViewHolder(@NonNull View itemView) {
            super(itemView);
            sortHandle = itemView.findViewById(com.samsung.galaxy.s20.music.player.R.id.imgSortListPlaying);
            removeButton = itemView.findViewById(com.samsung.galaxy.s20.music.player.R.id.imgRemoveListPlaying);
            title = itemView.findViewById(com.samsung.galaxy.s20.music.player.R.id.tvTitleListPlaying);
            artist = itemView.findViewById(com.samsung.galaxy.s20.music.player.R.id.tvArtistListPlaying);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Logger.log("fai9ofgaofagihfgfhb==" + position);
            // -1 means the row has no position right now, for example while it is being removed;
            // nothing is played then.
            if (position < 0) {
                return;
            }
            // Read before setPlayingPosition overwrites it, so the previously playing row is
            // refreshed along with the new one.
            int beforePosition = PlaybackManager.getPlayingPosition(context);

            Song item = songs.get(position);

            //Save current song
            PlaybackManager.setCurrentSong(context, item);
            // The list, the new index and any shuffle refresh are all stored or requested before
            // startPlayback is called.
            PlaybackManager.savePlayingList(context, songs);
            //Save playing position as current position
            EqualizerPrefs.setPlayingPosition(context, position);
            if (PlaybackManager.isShuffleEnabled(context)) {
                Intent intent = new Intent(context, SongService.class);
                context.startService(intent.setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }
            PlaybackManager.startPlayback(context);

            //Refresh adapter
            PlayingListAdapter.this.notifyItemChanged(beforePosition);
            // If the tapped row was already playing, both calls refresh the same row.
            PlayingListAdapter.this.notifyItemChanged(position);

        }
    }

    /**
     * Swaps the two entries, then stores the current song's new index, since the move may have
     * carried it or shifted it. For example, moving row 3 onto row 2 while row 2 plays swaps them
     * and stores 3.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        Song mCurrentSong = PlaybackManager.getCurrentSong(context);
        for (int i = 0; i < songs.size(); i++) {
            if (mCurrentSong != null && songs.get(i).path.equals(mCurrentSong.path)) {
                EqualizerPrefs.setPlayingPosition(context, i);
                break;
            }
        }
        PlaybackManager.savePlayingList(context, songs);
        if (PlaybackManager.isShuffleEnabled(context)) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent.setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }
        return true;
    }

    /**
     * A swiped row goes the way of the remove button: the playing song stays (its row comes back),
     * any other is removed and the current song's saved index follows the shift.
     */
    @Override
    public void onItemDismiss(int position) {
        // The song is taken by adapter position here; removeSong then finds it again by path.
        removeSong(songs.get(position));
    }
}
