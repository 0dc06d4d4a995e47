/*
 * Robolectric tests for the records screen, with three .wav files written before each test: two
 * plain names and one ending in "-R". Each file is just bytes of a chosen length, and
 * ShadowMediaPlayer is told its duration. That lets listing, lengths, playback and deletion be
 * checked without real audio. The screen is opened from the launcher's menu, and its rows are read
 * through the ViewHolder each row keeps as its tag.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * NEWER is written after OLDER and its name sorts after it; the list must show it first.
     */
    private static final String OLDER = "20260101_100000";
    private static final String NEWER = "20260102_100000";

    private RecordActivity records;
    private ListView list;

    /** Plays for as long as its bytes last at 8000 Hz, 16-bit. */
    private static void writeRecording(String name, int bytes) throws Exception {
        File file = new File(AppGlobal.recordingDir, name + ".wav");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength only sets the size; no audio is written.
            out.setLength(bytes);
        }
        // The duration in milliseconds is bytes / 16, since 8000 Hz at 2 bytes per sample is 16
        // bytes per millisecond: 32000 bytes give 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(bytes / 16, 0));
    }

    @Before
    public void setUp() throws Exception {
        Launch.clearRecordings();
        MainActivity main = Launch.main();
        // At 8000 Hz: 32000 bytes are 2 s, 40001 bytes round up to 3 s.
        writeRecording(OLDER, 32000);
        writeRecording(NEWER, 40001);
        // A "-R" name is written but must not be listed.
        writeRecording("20260103_100000-R", 32000);
        records = Launch.fromMenu(main, R.id.menuitem_records, RecordActivity.class);
        list = (ListView) records.findViewById(R.id.wavlist);
    }

    private ViewHolder row(int i) {
        // Relies on the adapter setting the ViewHolder as each row's tag.
        return (ViewHolder) list.getChildAt(i).getTag();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void listsWavFilesNewestFirstWithoutRNamesAndSelectsAll() {
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) records.findViewById(R.id.tvTitle));
        Launch.assertTextSize(R.dimen.fontsz_content, row(0).nameView, row(1).durationView);
        // Three files exist but there are only two rows, because the "-R" file is left out.
        assertEquals(2, list.getChildCount());
        assertEquals(NEWER, row(0).nameView.getText().toString());
        assertEquals("3 s", row(0).durationView.getText().toString());
        assertEquals(OLDER, row(1).nameView.getText().toString());
        assertEquals("2 s", row(1).durationView.getText().toString());
        CheckBox selectAll = (CheckBox) records.findViewById(R.id.cbSelectAll);
        assertTrue(selectAll.isEnabled());
        selectAll.performClick();
        // Select-all ticks every row's box.
        assertTrue(row(0).checkBox.isChecked() && row(1).checkBox.isChecked());
    }

    @Test
    public void selectAllIsDisabledWithoutRecordings() {
        // setUp already wrote files, so the directory is emptied again before a fresh launch.
        Launch.clearRecordings();
        RecordActivity empty = Launch.fromMenu(Launch.main(), R.id.menuitem_records, RecordActivity.class);
        assertFalse(empty.findViewById(R.id.cbSelectAll).isEnabled());
    }

    @Test
    public void tapPlaysPausesResumesSeeksAndEnablesRowsAtEnd() {
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the screen creates, for the checks at the end.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        // Row 1 is OLDER, 2000 ms long, so the bar's maximum is its duration in milliseconds.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ImageButton playback = (ImageButton) records.findViewById(R.id.ibtnPlayback);
        SeekBar bar = (SeekBar) records.findViewById(R.id.sbVolume);
        assertEquals("p", playback.getTag());
        assertEquals(2000, bar.getMax());
        // While a file plays, the rows are disabled.
        assertFalse(row(0).checkBox.isEnabled() || row(1).nameView.isEnabled());

        Launch.idle(500);
        playback.performClick();
        assertEquals("s", playback.getTag());
        int pausedAt = bar.getProgress();
        // After 500 ms of looper time the pause leaves the bar at 400 or more, and another 500 ms
        // must not move it.
        assertTrue(pausedAt >= 400);
        Launch.idle(500);
        assertEquals(pausedAt, bar.getProgress());

        playback.performClick();
        assertEquals("p", playback.getTag());
        // A user drag to 1500 seeks, and 200 ms later the bar is at 1600 or more.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        Launch.idle(200);
        assertTrue(bar.getProgress() >= 1600);

        // Another second runs past the 2000 ms end, which stops playback and re-enables every row.
        Launch.idle(1000);
        assertEquals("s", playback.getTag());
        assertTrue(row(0).checkBox.isEnabled() && row(1).nameView.isEnabled() && row(1).durationView.isEnabled());

        // The ended player is released and, as on a phone, throws: a drag seeks nothing, and play
        // starts over with the bar following.
        player[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        playback.performClick();
        Launch.idle(500);
        assertTrue(bar.getProgress() >= 400);
    }

    @Test
    public void deleteRemovesTickedFilesAndListsTheRest() {
        // Ticks only the NEWER row.
        row(0).checkBox.performClick();
        records.findViewById(R.id.ibtnDel).performClick();
        // Lets posted work run so the list is rebuilt before it is read.
        Launch.idle(50);
        assertFalse(new File(AppGlobal.recordingDir, NEWER + ".wav").exists());
        assertTrue(new File(AppGlobal.recordingDir, OLDER + ".wav").exists());
        // Only OLDER stays listed, and its file is untouched.
        assertEquals(1, list.getChildCount());
        assertEquals(OLDER, row(0).nameView.getText().toString());
    }
}
