/*
 * Adds a fixed gap under each RecyclerView row through item offsets, so the row's own layout is
 * left unchanged.
 */
package com.music.player.s20.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given gap, in pixels, below every row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom edge is set: the first row has no gap above it, and the last row has the
        // gap below it.
        outRect.set(0, 0, 0, space);
    }
}
