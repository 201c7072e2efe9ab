package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class SongListScrollListener extends RecyclerView.OnScrollListener {
  final RingtoneMakerFragment fragment;
  SongListScrollListener(RingtoneMakerFragment paramRingtoneMakerFragment) {
    this.fragment = paramRingtoneMakerFragment;
  }

  @Override
  public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt) {
    super.onScrollStateChanged(paramRecyclerView, paramInt);
  }

  @Override
  @SuppressLint( {"RestrictedApi"})
  public void onScrolled(@NonNull RecyclerView paramRecyclerView, int paramInt1, int paramInt2) {
    super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
    // Positive dy means scrolling toward later rows, which hides the button. Zero or negative
    // shows it again. Zero also arrives after layout passes, so the button reappears then.
    if (paramInt2 <= 0) {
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
