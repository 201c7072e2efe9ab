/*
 * Opens a new PickSongFragment through MainActivity when the attached view is clicked. The cast
 * means the fragment's activity must be a MainActivity.
 */
package com.music.player.s20.ui.fragment;

import android.view.View;

import com.music.player.s20.ui.activity.MainActivity;

final class FabClickListener implements View.OnClickListener {
  final RingtoneMakerFragment fragment;
  FabClickListener(RingtoneMakerFragment paramRingtoneMakerFragment) {
    this.fragment = paramRingtoneMakerFragment;
  }

  public final void onClick(View paramView) {
    final PickSongFragment pickSongFragment = new PickSongFragment();
    ((MainActivity)this.fragment.activity)
      .openFragment(pickSongFragment);
  }
}
