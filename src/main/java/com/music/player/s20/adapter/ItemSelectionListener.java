package com.music.player.s20.adapter;

/**
 * Row taps of the multi-selection lists: the adapter position of the tapped row.
 */
public interface ItemSelectionListener {
    void onItemClick(int position);
}
