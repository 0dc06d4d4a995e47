/*
 * Tests SettingsActivity, opened from MainActivity's menu in setUp. Choosing a voice boost or
 * sampling rate radio button should show a warning dialog, store the value, and copy it into
 * AppGlobal. Only the first choice shows a dialog, and the third test checks how the "don't show
 * again" box and the notification checkbox turn these warnings off and on. AppGlobal and
 * MainActivity.running are static, so each test asserts on them right after the click that should
 * change them.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MainActivity main;
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clearing recordings before launching means each test starts MainActivity without
        // recordings left by an earlier test.
        Launch.clearRecordings();
        main = Launch.main();
        settings = Launch.fromMenu(main, R.id.menuitem_settings, SettingsActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @After
    public void tearDown() {
        // Resets ShadowAudioRecord's audio source so a microphone fed in one test does not carry
        // into the next.
        ShadowAudioRecord.clearSource();
    }

    private void choose(int radioId) {
        settings.findViewById(radioId).performClick();
    }

    /**
     * Reads the message text of the most recent dialog, so it only shows what the last warning
     * said, not whether a new one opened.
     */
    private static String warningShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case, and the first
     * match is clicked; with no match, get(0) throws IndexOutOfBoundsException.
     */
    private static void dontShowAgain() {
        ArrayList<View> found = new ArrayList<>();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewsWithText(found, dialog.getContext().getString(R.string.dont_show_again), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void voiceBoostWarnsSavesAndIsSelectedAfterRestart() {
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) settings.findViewById(R.id.tvTitle));
        Launch.assertTextSize(R.dimen.fontsz_content, (TextView) settings.findViewById(R.id.voiceBoostTitle),
                (TextView) settings.findViewById(R.id.radioSR16k));
        choose(R.id.radioVolBoostThree);
        assertEquals(settings.getString(R.string.mic_preamp_warning), warningShown());
        assertEquals(3f, Utils.getVoiceBoost(settings), 0);
        assertEquals(3f, AppGlobal.volumeBoost, 0);
        Dialog warning = ShadowDialog.getLatestDialog();
        choose(R.id.radioVolBoostOne);
        // The same Dialog object is still the latest, which shows that a second boost choice
        // opened no new warning.
        assertSame(warning, ShadowDialog.getLatestDialog());
        choose(R.id.radioVolBoostFive);

        // A fresh MainActivity and SettingsActivity must report the last choice, 5, so the value
        // has to survive a relaunch rather than live only in the old activity.
        settings = Launch.fromMenu(Launch.main(), R.id.menuitem_settings, SettingsActivity.class);
        assertEquals(5f, AppGlobal.volumeBoost, 0);
        assertTrue(((RadioButton) settings.findViewById(R.id.radioVolBoostFive)).isChecked());
    }

    @Test
    public void samplingRateWarnsSavesAndStopsARunningRecording() {
        // The microphone is fed before Start is clicked so that a recording is actually running
        // when the sampling rate changes.
        Launch.feedMicrophone();
        main.findViewById(R.id.btnStart).performClick();
        assertTrue(MainActivity.running);
        choose(R.id.radioSR16k);
        assertEquals(settings.getString(R.string.higher_sampling), warningShown());
        assertEquals(16000, Utils.getSamplingRate(settings));
        assertEquals(16000, AppGlobal.sampleRate);
        // Changing the rate must stop the running recording.
        assertFalse(MainActivity.running);
        Dialog warning = ShadowDialog.getLatestDialog();
        choose(R.id.radioSR8k);
        assertSame(warning, ShadowDialog.getLatestDialog());
        // The warning is skipped on the second change, but the new rate must still reach
        // AppGlobal.
        assertEquals(8000, AppGlobal.sampleRate);
    }

    @Test
    public void dontShowAgainHidesWarningsUntilTheBoxIsTicked() {
        CheckBox showBox = (CheckBox) settings.findViewById(R.id.chkShowNotification);
        choose(R.id.radioVolBoostThree);
        dontShowAgain();
        assertTrue(AppGlobal.hideWarning);
        assertFalse(showBox.isChecked());
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the assertion.
        assertFalse(prefs.getBoolean("ShowNotification", true));
        Dialog warning = ShadowDialog.getLatestDialog();
        choose(R.id.radioSR16k);
        assertSame(warning, ShadowDialog.getLatestDialog());
        // Relaunching MainActivity must not turn the warnings back on.
        Launch.main();
        assertTrue(AppGlobal.hideWarning);

        showBox.performClick();
        // Ticking the box must write ShowNotification true and Introduction and NR_Profile false,
        // again with opposite defaults.
        assertTrue(prefs.getBoolean("ShowNotification", false));
        assertFalse(prefs.getBoolean("Introduction", true));
        assertFalse(prefs.getBoolean("NR_Profile", true));
        assertFalse(AppGlobal.hideWarning);
        choose(R.id.radioVolBoostFive);
        // A different dialog object proves the warning is shown again.
        assertNotSame(warning, ShadowDialog.getLatestDialog());
    }
}
