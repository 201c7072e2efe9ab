package com.music.player.s20.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Host glue: Robolectric's equalizer stand-in knows the number of bands but not their level range,
 * centre frequencies or levels (a band level never set comes back as 4 bytes for a short and
 * overflows). This answers them as a device's five-band equalizer does: range -1500..1500 mB,
 * centres 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz, every band flat and preset 0 at first; each of
 * the eight presets (Normal, Classical, Dance, Flat, Folk, Heavy Metal, Hip Hop, Jazz) sets the
 * five bands to its own fixed levels when used.
 * Use with {@code @Config(shadows = ShadowEqualizerBands.class)}.
 */
@Implements(Equalizer.class)
public class ShadowEqualizerBands extends ShadowEqualizer {
    private static final int[] CENTRES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}};

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer in = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (status == Equalizer.SUCCESS && psize == 4 && in.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; preset >= 0 && preset < PRESET_LEVELS.length && band < CENTRES_MILLIHERTZ.length; band++) {
                byte[] level = answer(2).putShort(0, PRESET_LEVELS[preset][band]).array();
                super.native_setParameter(8, answer(8).putInt(0, Equalizer.PARAM_BAND_LEVEL).putInt(4, band).array(), 2, level);
            }
        }
        return status;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer in = parameter.duplicate().order(ByteOrder.nativeOrder());
        if (in.capacity() >= 4) {
            switch (in.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(answer(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    return Optional.of(answer(2).putShort(0, (short) 0));
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(answer(4).putInt(0, CENTRES_MILLIHERTZ[in.getInt(4)]));
                default:
                    break;
            }
        }
        return super.getDefaultParameter(parameter);
    }

    private static ByteBuffer answer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
