package com.music.player.s20.host;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Host glue: Robolectric's audio-effect stand-in answers a parameter never set with 4 bytes, so
 * BassBoost.getProperties() (its strength is a short) overflows. As on a device, a new bass boost
 * has strength 0. Use with {@code @Config(shadows = ShadowBassBoostEffect.class)}.
 */
@Implements(BassBoost.class)
public class ShadowBassBoostEffect extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.capacity() >= 4 && parameter.order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH) {
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        }
        return Optional.empty();
    }
}
