/*
 * Reads the int key at the start of each parameter and gives the band count, the level range, a
 * level of 0, or the bandRanges entry indexed by the second int; other keys go to ShadowEqualizer.
 */
package com.bratevex.android21.stubs;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the phone's equalizer effect, registered with Robolectric in robolectric.properties.
 * Five bands with their frequency ranges in milliHertz, a level range of -1500 to 1500 millibels,
 * and every band at level 0 until it is set. What is set is kept by Robolectric's ShadowAudioEffect.
 * A test may give the phone other bands through bandRanges.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;
    public static final int[][] FIVE_BANDS = {
            {30000, 120000}, {120001, 460000}, {460001, 1800000}, {1800001, 7000000}, {7000001, 20000000}};
    public static int[][] bandRanges = FIVE_BANDS;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return Optional.of(shorts((short) bandRanges.length));
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(shorts(MIN_LEVEL, MAX_LEVEL));
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(shorts((short) 0));
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                int[] range = bandRanges[key.getInt(4)];
                return Optional.of(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(0, range[0]).putInt(4, range[1]));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    static ByteBuffer shorts(short... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < values.length; i++)
            buffer.putShort(i * 2, values[i]);
        return buffer;
    }
}
