package com.bratevex.android21.stubs;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the phone's bass boost effect, registered with Robolectric in robolectric.properties:
 * a strength of 0 until one is set, which Robolectric's ShadowAudioEffect then keeps.
 */
@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH)
            return Optional.of(DeviceEqualizer.shorts((short) 0));
        return super.getDefaultParameter(parameter);
    }
}
