package com.music.player.s20.callback;

/**
 * The same listener as {@link com.music.player.s20.listener.OnStartDragListener}.
 */
public interface OnStartDragListener extends com.music.player.s20.listener.OnStartDragListener {
}
