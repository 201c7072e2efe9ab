/*
 * Forwards a click to the fragment's activity as a back press, so the view behaves like the system
 * back key.
 */
package com.music.player.s20.ui.fragment;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
  final RingtoneMakerFragment fragment;
  BackClickListener(RingtoneMakerFragment paramRingtoneMakerFragment) {
    this.fragment = paramRingtoneMakerFragment;
  }

  public final void onClick(View paramView) {
    this.fragment
      .activity
      .onBackPressed();
  }
}
