/*
 * Robolectric tests for the launcher. One checks what onCreate writes to AppGlobal when no
 * preferences are saved, and that each menu item opens its screen or sets the noise mode. Another
 * records from a fed microphone with boost 3 and rate 11025, reads the .wav back sample by sample
 * and finds it listed on the records screen. The last two check PcmConverter's clamping and
 * CustomTypefaceSpan's skew.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The directory outlives a test, so a recording left behind by an earlier test would break
        // the one-file count.
        Launch.clearRecordings();
    }

    @After
    public void tearDown() {
        // Otherwise the fake source would also feed AudioRecords built in later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void startSetsGlobalStateAndMenuOpensEachScreen() {
        MainActivity main = Launch.main();
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) main.findViewById(R.id.tvTitle));
        Launch.assertTextSize(R.dimen.fontsz_content, (TextView) main.findViewById(R.id.btnStart));
        assertSame(main.getApplicationContext(), AppGlobal.appContext);
        assertNotNull(AppGlobal.audioManager);
        assertNotNull(AppGlobal.activityManager);
        assertSame(main.getResources().getDisplayMetrics(), AppGlobal.displayMetrics);
        assertEquals(main.getResources().getConfiguration().smallestScreenWidthDp, AppGlobal.smallestScreenWidth);
        assertSame(Typeface.DEFAULT, AppGlobal.typeface);
        // Utils' defaults when nothing is saved: 8000 Hz and a boost of 1.
        assertEquals(8000, AppGlobal.sampleRate);
        assertEquals(1f, AppGlobal.volumeBoost, 0);
        assertFalse(AppGlobal.hideWarning);
        assertTrue(new File(AppGlobal.recordingDir).isDirectory());
        // initEqualizer saves every band's level in millibels under its key.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("7k", -1));

        // The menu is read from the toolbar, which setSupportActionBar made the action bar.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        Spanned title = (Spanned) menu.findItem(R.id.menuitem_about).getTitle();
        // Exactly one span per title, so the title text is not wrapped twice.
        assertEquals(1, title.getSpans(0, title.length(), CustomTypefaceSpan.class).length);
        int[] items = {R.id.menuitem_settings, R.id.menuitem_equalizer, R.id.menuitem_records,
                R.id.menuitem_about, R.id.menuitem_rateshare};
        Class<?>[] screens = {SettingsActivity.class, EqualizerActivity.class, RecordActivity.class,
                AboutActivity.class, RateShareActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // Each click records one started intent, which is taken here in order.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.menuitem_nr_high);
        assertEquals('H', MainActivity.noiseReductionMode);
    }

    @Test
    public void recordingSavesBoostedWavThatTheRecordsScreenLists() throws Exception {
        // Saved before launch, because initGlobals reads them in onCreate.
        Utils.setVoiceBoost(RuntimeEnvironment.getApplication(), 3f);
        Utils.setSamplingRate(RuntimeEnvironment.getApplication(), 11025);
        AtomicInteger produced = Launch.feedMicrophone();
        MainActivity main = Launch.main();
        main.findViewById(R.id.btnStart).performClick();
        assertTrue(MainActivity.running);
        // Real time passes while the test waits: the capture runs on its own thread, fed one
        // request per 5 ms, until at least 4000 samples have gone out.
        while (produced.get() < 4000)
            Thread.sleep(5);
        // stopRecording joins the thread, so the file and its final header are complete when the
        // click returns.
        MainActivity.stopButton.performClick();
        assertFalse(MainActivity.running);

        File[] files = new File(AppGlobal.recordingDir).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // Offset 4 holds the RIFF size, the file length minus 8; offset 22 is the channel count,
        // 24 the rate, 34 the bits per sample and 40 the data size.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals(1, wav.getShort(22));
        assertEquals(11025, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // Every sample the feed produced must be in the file, two bytes each, so no read was
        // dropped.
        assertEquals(produced.get() * 2, wav.getInt(40));
        for (int n = 0; n < produced.get(); n++)
            assertEquals(Launch.signal(n) * 3, wav.getShort(44 + n * 2));

        RecordActivity records = Launch.fromMenu(main, R.id.menuitem_records, RecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.wavlist);
        assertEquals(1, list.getChildCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.wavTextView);
        // The row shows the file name without ".wav".
        assertEquals(files[0].getName(), name.getText() + ".wav");
        TextView length = (TextView) list.getChildAt(0).findViewById(R.id.wavTimeLen);
        // The length is the whole file size over 2 bytes per sample at 11025 Hz, rounded up; for
        // example, 8864 bytes give 0.40 s, shown as "1 s".
        assertEquals((int) Math.ceil(wav.capacity() / 11025f / 2) + " s", length.getText().toString());
    }

    @Test
    public void pcmConversionClampsToSixteenBits() {
        short[] samples = PcmConverter.convertToShorts(new float[]{1f, -1f, 2f, -2f, 0.5f});
        // 1 and 2 clamp to 32767, −1 and −2 to −32768, and 0.5 becomes 0.5 × 32768 = 16384.
        assertArrayEquals(new short[]{32767, -32768, 32767, -32768, 16384}, samples);
    }

    @Test
    public void typefaceSpanFakesOnlyTheItalicTheTypefaceLacks() {
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Typeface italic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        TextPaint italicPaint = new TextPaint();
        italicPaint.setTypeface(italic);
        new CustomTypefaceSpan("", bold).updateDrawState(italicPaint);
        // The paint was italic and the bold typeface is not, so the span fakes the slant with a
        // skew of −0.25 and sets its own typeface.
        assertEquals(-0.25f, italicPaint.getTextSkewX(), 0);
        assertSame(bold, italicPaint.getTypeface());
        TextPaint boldItalicPaint = new TextPaint();
        boldItalicPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        new CustomTypefaceSpan("", italic).updateMeasureState(boldItalicPaint);
        // The italic typeface already slants, so no skew is added even though the paint asked for
        // bold italic.
        assertEquals(0f, boldItalicPaint.getTextSkewX(), 0);
    }
}
