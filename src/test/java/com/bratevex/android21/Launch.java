/*
 * Test helpers that drive the app as a user would: build the launcher, click a menu item and build
 * the screen from the intent it started. After each step the main looper runs for 50 ms so posted
 * work completes. Other helpers compare text sizes with dimension resources and empty the
 * recording directory. They also replace the microphone with a generated sawtooth whose sample
 * count the tests compare with the saved file.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts the app the way a user does: the launcher, then a screen from its menu. */
final class Launch {

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        return main;
    }

    static <T extends Activity> T fromMenu(MainActivity main, int itemId, Class<T> screen) {
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails at once if the item started a different screen; the screen is then built from that
        // same intent so its extras reach it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(50);
        return activity;
    }

    /** Text sizes are the dimension resource in pixels, as getDimension gives it. */
    static void assertTextSize(int dimen, TextView... views) {
        for (TextView view : views)
            assertEquals(view.getResources().getDimension(dimen), view.getTextSize(), 0.5f);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** AppGlobal.recordingDir outlives a test: it is emptied before each. */
    static void clearRecordings() {
        File[] files = new File(AppGlobal.recordingDir).listFiles();
        // listFiles returns null when the directory does not exist, so nothing is deleted then.
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    static short signal(int n) {
        // A sawtooth: n % 200 − 100 runs from −100 to 99, and times 50 that gives −5000 to 4950.
        // So n = 0 gives −5000 and n = 150 gives 2500, and even times 3 it still fits in a short.
        return (short) ((n % 200 - 100) * 50);
    }

    /** Feeds the microphone signal(0), signal(1), ... in 5 ms frames, counting what it gave. */
    static AtomicInteger feedMicrophone() {
        // Atomic, because the recording thread advances it through the source while the test
        // thread polls it.
        final AtomicInteger produced = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Every call fills the whole request and returns its size, so no read is short.
                for (int i = 0; i < size; i++)
                    buffer[offset + i] = signal(produced.getAndIncrement());
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        return produced;
    }
}
