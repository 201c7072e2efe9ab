package com.music.player.s20.listener;

/**
 * Implemented by an adapter whose rows can be reordered by dragging and removed by swiping.
 */
public interface OnItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
