package com.music.player.s20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;

/** Registered by SongService: pauses when the audio is about to come out of the speaker (headset pulled). */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && SongService.isPlaying) {
            PlaybackManager.togglePlayPause(context);
        }
    }
}
