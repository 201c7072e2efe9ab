/*
 * Shows the fragment's floating action button when the list scrolls up or stays still, and hides
 * it when the list scrolls down.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class SongListScrollListener extends RecyclerView.OnScrollListener {
  final RingtoneMakerFragment fragment;
  SongListScrollListener(RingtoneMakerFragment ringtoneMakerFragment) {
    this.fragment = ringtoneMakerFragment;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
  }

  @Override
  @SuppressLint( {"RestrictedApi"})
  public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // A dy of zero or less, meaning upward or no vertical movement, keeps the button visible; any
    // downward scroll hides it.
    if (dy <= 0) {
      fragment
        .fab
        .setVisibility(View.VISIBLE);
      return;
    }
    fragment
      .fab
      .setVisibility(View.GONE);
  }
}
