/*
 * Applies the bass controller's position to SongService.bassBoost and saves the raw position, not
 * the scaled strength, in shared preferences.
 */
package com.music.player.s20.ui.fragment;

import android.content.Context;

import com.music.player.s20.equalizer.AnalogController;
import com.music.player.s20.service.SongService;

final class BassProgressListener implements AnalogController.OnProgressChangedListener {

    final EqualizerFragment fragment;

    BassProgressListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Scales by 52.63158 and truncates to short. Position 10 gives 526 and position 19 gives 1000.
     * The preference is saved before setStrength, and a failure in setStrength is only logged.
     */
    @Override
    public final void onProgressChanged(int progress) {
        this.fragment.bassStrength = (short) ((float) progress * 52.63158f);
        fragment.activity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", progress).apply();
        try {
            SongService.bassBoost.setStrength(this.fragment.bassStrength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
