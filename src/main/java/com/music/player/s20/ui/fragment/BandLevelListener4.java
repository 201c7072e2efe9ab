/*
 * Links the seek bar for band 4 to the shared equalizer. Moving the bar sets that band's level,
 * mirrors the applied level into the fragment, and redraws the chart. Grabbing the bar switches
 * the preset list to the custom entry at index 8.
 */
package com.music.player.s20.ui.fragment;

import android.widget.SeekBar;

import com.music.player.s20.service.SongService;
import com.music.player.s20.util.EqualizerPrefs;

final class BandLevelListener4 implements SeekBar.OnSeekBarChangeListener {

        final EqualizerFragment fragment;
        final short minLevel;

        BandLevelListener4(EqualizerFragment equalizerFragment, short s) {
            this.fragment = equalizerFragment;
            this.minLevel = s;
        }

        /**
         * Shifts progress by minLevel before setting the level. For example, minLevel -1500 with
         * progress 2500 sets 1000. Programmatic moves from a preset pick reach this too, because
         * fromUser is unused.
         */
        @Override
        public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            SongService.equalizer.setBandLevel((short) 4, (short) (i + this.minLevel));
            // The reported level, offset by minLevel, is written into the fragment's array. The
            // chart then receives all five values.
            this.fragment.bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - this.minLevel;
            this.fragment.chartData.updateValues(this.fragment.bandLevels);
            this.fragment.lineChart.notifyDataUpdate();
        }

        /**
         * Fires only when a touch drag begins. Selecting custom here means a manual change of any
         * band leaves the named preset. Nothing happens if index 8 is already selected.
         */
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            if (this.fragment.presetIndex != 8) {
                this.fragment.presets.get(this.fragment.presetIndex).selected = false;
                this.fragment.presets.get(8).selected = true;
                EqualizerPrefs.setPresetIndex(this.fragment.activity, 8);
                this.fragment.presetIndex = 8;
                this.fragment.presetList.scrollToPosition(8);
                this.fragment.presetAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
