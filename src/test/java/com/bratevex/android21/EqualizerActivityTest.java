/*
 * Robolectric tests for the equalizer screen against the stub DeviceEqualizer and DeviceBassBoost,
 * whose static settings choose how many bands exist and whether bass boost is present. The screen
 * has eight slider and label pairs and shows only one pair per band. The first test uses the
 * default five bands. It checks that a slider sets and saves its band in millibels, that the boost
 * slider sets and enables the boost, that flat resets both, and that the enabled box toggles the
 * equalizer. The second test changes the stubs and restores them afterwards.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevex.android21.stubs.DeviceBassBoost;
import com.bratevex.android21.stubs.DeviceEqualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    /**
     * Ids in screen order: index i belongs to band i.
     */
    private static final int[] SLIDERS = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4,
            R.id.slider_5, R.id.slider_6, R.id.slider_7, R.id.slider_8};
    private static final int[] LABELS = {R.id.slider_label_1, R.id.slider_label_2, R.id.slider_label_3,
            R.id.slider_label_4, R.id.slider_label_5, R.id.slider_label_6, R.id.slider_label_7, R.id.slider_label_8};

    @Test
    @Config(qualifiers = "xhdpi")
    public void slidersSetBandsAndBoostFlatResetsAndBoxToggles() {
        EqualizerActivity screen = Launch.fromMenu(Launch.main(), R.id.menuitem_equalizer, EqualizerActivity.class);
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) screen.findViewById(R.id.tvTitle));
        String[] ranges = {"30Hz-120Hz", "120Hz-460Hz", "460Hz-1kHz", "1kHz-7kHz", "7kHz-20kHz"};
        for (int i = 0; i < 8; i++) {
            // With five bands, pairs 1 to 5 show and 6 to 8 are gone.
            int visibility = i < 5 ? View.VISIBLE : View.GONE;
            assertEquals(visibility, screen.findViewById(SLIDERS[i]).getVisibility());
            assertEquals(visibility, screen.findViewById(LABELS[i]).getVisibility());
        }
        for (int i = 0; i < 5; i++)
            assertEquals(ranges[i], ((TextView) screen.findViewById(LABELS[i])).getText().toString());

        // Progress 75 of the -1500..1500 millibel range is 750.
        ((SeekBar) screen.findViewById(R.id.slider_2)).setProgress(75);
        // Slider 2 is band index 1, and its level is saved under the key of its range, "120-460".
        assertEquals(750, EqualizerActivity.equalizer.getBandLevel((short) 1));
        assertEquals(750, PreferenceManager.getDefaultSharedPreferences(screen).getInt("120-460", 0));
        SeekBar bass = (SeekBar) screen.findViewById(R.id.bass_boost);
        // The bass strength follows the slider unscaled (progress 300 gives 300), and setting it
        // enables the boost.
        bass.setProgress(300);
        assertEquals(300, EqualizerActivity.bassBoost.getRoundedStrength());
        assertTrue(EqualizerActivity.bassBoost.getEnabled());

        screen.findViewById(R.id.btnFlat).performClick();
        for (int i = 0; i < 5; i++) {
            assertEquals(0, EqualizerActivity.equalizer.getBandLevel((short) i));
            // Flat puts every band at 0 and every slider at 50, the middle of its scale: progress
            // p maps to (p − 50) × 30 millibels, so 50 gives 0 and 75 gives 750.
            assertEquals(50, ((SeekBar) screen.findViewById(SLIDERS[i])).getProgress());
        }
        assertEquals(0, bass.getProgress());
        // Flat also zeroes the bass slider and disables the boost.
        assertFalse(EqualizerActivity.bassBoost.getEnabled());

        assertTrue(EqualizerActivity.equalizer.getEnabled());
        // The enabled box starts ticked, and one click turns the equalizer off.
        screen.findViewById(R.id.enabled).performClick();
        assertFalse(EqualizerActivity.equalizer.getEnabled());
    }

    @Test
    public void sixBandsWithoutBassBoostShowSixSlidersAndHideTheBoost() {
        // Six bands with edges other than the defaults, so slider 6 must appear while 7 and 8 stay
        // gone.
        DeviceEqualizer.bandRanges = new int[][]{{30000, 90000}, {90001, 250000}, {250001, 900000},
                {900001, 3000000}, {3000001, 9000000}, {9000001, 20000000}};
        // Without bass boost, its slider and label are hidden.
        DeviceBassBoost.present = false;
        try {
            EqualizerActivity screen = Launch.fromMenu(Launch.main(), R.id.menuitem_equalizer, EqualizerActivity.class);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.slider_6).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.slider_7).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.bass_boost).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.bass_boost_label).getVisibility());
            ((SeekBar) screen.findViewById(R.id.slider_6)).setProgress(75);
            // Band index 5 follows the same mapping: progress 75 gives 750.
            assertEquals(750, EqualizerActivity.equalizer.getBandLevel((short) 5));
            screen.findViewById(R.id.btnFlat).performClick();
            assertEquals(0, EqualizerActivity.equalizer.getBandLevel((short) 5));
        } finally {
            // The stub settings are static, so they are put back in finally, even when an
            // assertion fails, to leave five bands with bass boost for other tests.
            DeviceEqualizer.bandRanges = DeviceEqualizer.FIVE_BANDS;
            DeviceBassBoost.present = true;
        }
    }
}
