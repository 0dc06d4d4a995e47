/*
 * While present is false, native_getParameter returns ERROR_INVALID_OPERATION instead of
 * ShadowAudioEffect's stored or default value.
 */
package com.bratevex.android21.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the phone's bass boost effect, registered with Robolectric in robolectric.properties:
 * a strength of 0 until one is set, which Robolectric's ShadowAudioEffect then keeps. A test that sets
 * present to false has a phone without the effect: it answers no query, so BassBoost's constructor throws.
 */
@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {

    public static boolean present = true;

    @Override
    protected int native_getParameter(int size, byte[] parameter, int valueSize, byte[] value) {
        return present ? super.native_getParameter(size, parameter, valueSize, value) : AudioEffect.ERROR_INVALID_OPERATION;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH)
            return Optional.of(DeviceEqualizer.shorts((short) 0));
        return super.getDefaultParameter(parameter);
    }
}
