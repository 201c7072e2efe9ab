package com.music.player.s20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.AlarmPrefs;

/**
 * Registered by SongService: with the headset option on (settings), plugging a headset in resumes
 * the current song. The state the system repeats on registering is not a plug-in and is skipped.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        boolean pluggedIn = intent.getIntExtra("state", 0) == 1;
        if (pluggedIn && AlarmPrefs.isHeadsetEnabled(context) && !SongService.isPlaying
                && PlaybackManager.getCurrentSong(context) != null) {
            PlaybackManager.togglePlayPause(context);
        }
    }
}
