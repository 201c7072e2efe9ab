/*
 * Applies the surround controller's position to SongService.presetReverb as a reverb preset
 * number, and saves the raw position in shared preferences.
 */
package com.music.player.s20.ui.fragment;

import android.content.Context;

import com.music.player.s20.equalizer.AnalogController;
import com.music.player.s20.service.SongService;

final class ReverbProgressListener implements AnalogController.OnProgressChangedListener {

    final EqualizerFragment fragment;

    ReverbProgressListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Integer division maps positions to preset numbers. Position 10 gives 60/19 = 3 and position
     * 19 gives 6. The preference is saved first, and a failing setPreset is only logged.
     */
    @Override
    public final void onProgressChanged(int progress) {
        this.fragment.reverbPreset = (short) ((progress * 6) / 19);
        fragment.activity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", progress).apply();
        try {
            SongService.presetReverb.setPreset(this.fragment.reverbPreset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
