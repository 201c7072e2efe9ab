/*
 * Shows each folder as a list row with its name and song count, and opens that folder's song list
 * when a row is tapped. onCreateViewHolder inflates a row, FolderViewHolder caches its views and
 * handles the tap, and onBindViewHolder fills the text and wires the more button. The more button
 * opens a bottom sheet that shows the folder's name and path and offers shuffle, play next and add
 * to queue on the folder's songs. Row clicks cast the Context to MainActivity.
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.music.player.s20.bean.Folder;
import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.fragment.SongByTypeFragment;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Read by position on every bind and click, so changes made by the owner need a notify call on
     * this adapter.
     */
    private List<Folder> folders;
    Context context;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false since RecyclerView adds the row to itself.
        return new FolderViewHolder(layoutInflater.inflate(R.layout.adapter_folder, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe cast, as onCreateViewHolder only returns FolderViewHolder.
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        Folder folder = folders.get(position);
        folderViewHolder.folderTitle.setText(folder.name);
        // A folder with 7 songs shows "7 <songs>"; the count is the current size of its songs
        // list.
        folderViewHolder.folderContent.setText(folder.songs.size() + " " + context.getString(R.string.songs));
        // Replaced on each bind so a recycled row opens the dialog for the folder it now shows.
        folderViewHolder.folderMoreButton.setOnClickListener(view -> showFolderDialog(folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView folderImage;
        ImageView folderMoreButton;
        TextView folderTitle;
        TextView folderContent;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.imgFolderAdapter);
            folderMoreButton = itemView.findViewById(R.id.imgMoreFolderAdapter);
            folderTitle = itemView.findViewById(R.id.tvTitleFolderAdapter);
            folderContent = itemView.findViewById(R.id.tvContentFolderAdapter);
            // The whole row opens the folder, while the more button handles its own click
            // separately.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is taken when the tap happens, so it follows moves made after binding.
            int position = getAdapterPosition();
            Folder folder = folders.get(position);
            ((MainActivity) context).openFragmentSlideLeft(SongByTypeFragment.newFolderInstance(folder));
        }
    }

    @SuppressLint("SetTextI18n")
    private void showFolderDialog(Folder folder) {
        // A null folder opens no dialog.
        if (folder == null) return;
        // Shares the album sheet layout, which is why the album view ids are looked up below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.dialogBottomSheet);
        dialog.setContentView(view);
        ImageView imgFolderDialog = dialog.findViewById(R.id.imgSongDialogAlbum);
        TextView tvTitleDialog = dialog.findViewById(R.id.tvTitleDialogAlbum);
        TextView tvArtistDialog = dialog.findViewById(R.id.tvArtistDialogAlbum);
        View layoutShuffle = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
        View layoutPlayNext = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
        View layoutQueue = dialog.findViewById(R.id.layoutQueueDialogAlbum);
        View layoutRename = dialog.findViewById(R.id.layoutRenameDialogAlbum);
        View layoutDelete = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
        View layoutChangeAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);
        assert imgFolderDialog != null;
        // The sheet always shows the fixed folder icon rather than any per-folder art.
        Glide.with(context).load(R.drawable.ic_folders_default).into(imgFolderDialog);
        assert tvTitleDialog != null;
        tvTitleDialog.setText(folder.name);
        assert tvArtistDialog != null;
        // The second line shows the folder path instead of an artist name.
        tvArtistDialog.setText(folder.path);
        // Rename, delete and change art are hidden so that only the playback actions apply to a
        // folder.
        assert layoutRename != null;
        layoutRename.setVisibility(View.GONE);
        assert layoutDelete != null;
        layoutDelete.setVisibility(View.GONE);
        assert layoutChangeAlbumArt != null;
        layoutChangeAlbumArt.setVisibility(View.GONE);

        assert layoutShuffle != null;
        // Each action dismisses the sheet, then passes the folder's full song list to
        // MediaLibrary.
        layoutShuffle.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = folder.songs;
            MediaLibrary.playShuffled(context, songList);
        });

        assert layoutPlayNext != null;
        layoutPlayNext.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = folder.songs;
            MediaLibrary.addListToPlayNext(context, songList);
        });

        assert layoutQueue != null;
        layoutQueue.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songList = folder.songs;
            MediaLibrary.addListToQueue(context, songList);
        });
        dialog.show();
    }
}
