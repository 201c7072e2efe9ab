/*
 * Turns media-button broadcasts into SongService commands through PlaybackManager. Play and pause
 * both use the toggle command, so they first check SongService.isPlaying and act only when the
 * state would change.
 */
package com.music.player.s20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;

/**
 * Media buttons (headset, Bluetooth) that reach the app as a broadcast: play/pause toggles,
 * next and previous skip.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key press is handled, so the matching release does not toggle a second time.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                PlaybackManager.togglePlayPause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!SongService.isPlaying) PlaybackManager.togglePlayPause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (SongService.isPlaying) PlaybackManager.togglePlayPause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlaybackManager.playNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlaybackManager.playPrevious(context);
                break;
            // Other keys return here and leave the broadcast to other receivers.
            default:
                return;
        }
        // A handled key stops lower-priority receivers from also acting on it; only an ordered
        // broadcast can be aborted.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
