/*
 * Sets up ItemTouchHelper for a reorderable list. Rows move vertically and can be swiped out in
 * either horizontal direction. Each move and swipe is passed on, by adapter position, to the
 * OnItemMoveListener, which decides what happens to the data.
 */
package com.music.player.s20.callback;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.listener.OnItemMoveListener;

/**
 * Lets rows be dragged up and down (started from the drag handle) and swiped away, and hands each
 * move and swipe to the adapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final OnItemMoveListener listener;

    public ItemTouchCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // START and END are used instead of LEFT and RIGHT, so the swipe directions follow the
        // layout direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag; the owner has to call ItemTouchHelper.startDrag
        // itself, for example from a touch on the handle.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The listener's return value tells ItemTouchHelper whether the move took place; false
        // leaves the row where it was.
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Either swipe direction removes the row; direction is not passed on.
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
