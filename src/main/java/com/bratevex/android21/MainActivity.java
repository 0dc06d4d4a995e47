/*
 * Fills the shared AppGlobal fields from system services and saved preferences when the launcher
 * is created, then wires a start and a stop button to a microphone capture. Start builds an
 * AudioRecord at AppGlobal.sampleRate and hands it to a background thread running record(). Each
 * frame is scaled, passed through NativeFunctions, converted back to 16-bit and appended to a
 * .wav. That file's header is written twice: first with a zero length and at the end with the true
 * one. The static running flag is the only link between the two threads: stop clears it, joins the
 * thread and only then stops and releases the recorder. The options menu starts the other screens
 * and switches noiseReductionMode, which the loop passes on with every frame.
 */
package com.bratevex.android21;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher: sets the process-wide state up, records the microphone to .wav files and opens
 * the other screens from its menu. running is true from start to stop.
 */
public class MainActivity extends AppCompatActivity {

    static {
        // Runs once, when MainActivity is first initialised, so the library is loaded before any
        // of its methods run.
        System.loadLibrary("nativefunctions");
    }

    /**
     * Written on the UI thread by start and stop and read by the recording loop on its own thread;
     * volatile makes the loop see a stop without further synchronisation.
     */
    public static volatile boolean running = false;
    /**
     * Static, so it holds the stop button of the most recently created activity; each onCreate
     * replaces it.
     */
    public static Button stopButton;
    /**
     * Noise-reduction mode passed to NativeFunctions.smFnProcess: 'M' medium, 'H' high.
     */
    static char noiseReductionMode = 'M';

    /**
     * A new recorder is built on every start and released on stop, so it is usable only between a
     * start and the following stop.
     */
    private AudioRecord recorder;
    /**
     * Joined by stopRecording so the file is complete before the recorder is stopped.
     */
    private Thread recordingThread;

    /**
     * Must run first in onCreate because the views below take AppGlobal.typeface; sampleRate and
     * volumeBoost come from Utils, which defaults them to 8000 and 1 when nothing is saved.
     */
    private void initGlobals() {
        AppGlobal.appContext = getApplicationContext();
        AppGlobal.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        AppGlobal.activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        AppGlobal.displayMetrics = getResources().getDisplayMetrics();
        AppGlobal.smallestScreenWidth = getResources().getConfiguration().smallestScreenWidthDp;
        AppGlobal.typeface = Typeface.DEFAULT;
        AppGlobal.sampleRate = Utils.getSamplingRate(this);
        AppGlobal.volumeBoost = Utils.getVoiceBoost(this);
        // The keys that SettingsActivity writes with its show-notification box.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppGlobal.notificationShown = prefs.getBoolean("ShowNotification", false);
        AppGlobal.hideWarning = prefs.getBoolean("Introduction", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGlobals();
        // mkdirs returns false and changes nothing when the directory already exists, so every
        // launch can call it; the result is ignored.
        new File(AppGlobal.recordingDir).mkdirs();
        EqualizerActivity.initEqualizer();

        setContentView(R.layout.main_activity);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.tvTitle);
        tv.setTypeface(AppGlobal.typeface);
        // The size is set in pixels: the dimension resource, which getDimension already gives in
        // pixels, times AppGlobal.fontScale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsz_title_main) * AppGlobal.fontScale);
        setSupportActionBar(toolbar);

        float fontSz = getResources().getDimension(R.dimen.fontsz_content) * AppGlobal.fontScale;
        Button startButton = (Button) findViewById(R.id.btnStart);
        stopButton = (Button) findViewById(R.id.btnStop);
        for (Button button : new Button[]{startButton, stopButton}) {
            button.setTypeface(AppGlobal.typeface);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecording();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Every title is wrapped in a span covering its whole length, so the menu draws with
        // AppGlobal.typeface; SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either end take the
        // span too.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new CustomTypefaceSpan("", AppGlobal.typeface), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        }
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each screen item starts its activity and returns true, the two noise items only change
        // the mode, and any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.menuitem_settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.id.menuitem_equalizer)
            startActivity(new Intent(this, EqualizerActivity.class));
        else if (id == R.id.menuitem_records)
            startActivity(new Intent(this, RecordActivity.class));
        else if (id == R.id.menuitem_about)
            startActivity(new Intent(this, AboutActivity.class));
        else if (id == R.id.menuitem_rateshare)
            startActivity(new Intent(this, RateShareActivity.class));
        else if (id == R.id.menuitem_nr_medium || id == R.id.menuitem_nr_high) {
            // Both noise items land here: the high id gives 'H' and the other gives 'M'.
            noiseReductionMode = id == R.id.menuitem_nr_high ? 'H' : 'M';
            item.setChecked(true);
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Captures on a background thread into a new .wav named by the date and time.
     */
    private void startRecording() {
        // A second start while recording is ignored, so only one thread and one recorder exist at
        // a time.
        if (running)
            return;
        final int rate = AppGlobal.sampleRate;
        // The minimum buffer for mono 16-bit at this rate is in bytes; half of it is the frame
        // length in samples, since each sample takes two bytes.
        final int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Locale.US keeps the digits ASCII whatever the device locale.
        String name = AppGlobal.fileNamePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        final File file = new File(AppGlobal.recordingDir, name);
        // Set before the thread starts, so the loop's first check already sees true.
        running = true;
        recorder.startRecording();
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // bufferSize / 2 converts bytes to samples; for example, a 640-byte buffer
                    // gives 320-sample frames.
                    record(file, rate, bufferSize / 2);
                } catch (IOException e) {
                    // An I/O failure ends the thread and is only logged; running stays true, so a
                    // later stop still joins the thread and releases the recorder.
                    Logger.logError("record(): " + e.getMessage());
                }
            }
        });
        recordingThread.start();
    }

    /**
     * Each frame, as floats in [-1, 1], is boosted, passed through the noise suppressor and
     * converted back to 16-bit samples, until stop.
     */
    private void record(File file, int rate, int frameLength) throws IOException {
        // pcm receives raw samples, frame holds the floats for the native processor and bytes is
        // reused for every write; all three are sized once, for a full frame.
        short[] pcm = new short[frameLength];
        float[] frame = new float[frameLength];
        // Little-endian, as the WAV format stores its samples.
        ByteBuffer bytes = ByteBuffer.allocate(frameLength * 2).order(ByteOrder.LITTLE_ENDIAN);
        int dataBytes = 0;
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            // The header is first written with zero data bytes so the samples start at offset 44;
            // it is rewritten once the length is known.
            writeWavHeader(wav, rate, 0);
            // The native processor is set up for this rate and frame length before the loop, and
            // its buffers are reset after it.
            NativeFunctions.smFnInitiator(rate);
            NativeFunctions.smFnSetFrameSize(frameLength);
            while (running) {
                int read = recorder.read(pcm, 0, frameLength);
                // A read of zero or an error code writes nothing, and the loop reads again.
                if (read <= 0)
                    continue;
                for (int i = 0; i < frameLength; i++)
                    frame[i] = i < read ? pcm[i] / 32768f * AppGlobal.volumeBoost : 0;
                NativeFunctions.smFnProcess(frame, rate, false, noiseReductionMode);
                short[] samples = PcmConverter.convertToShorts(frame);
                // asShortBuffer views the same little-endian array from position 0, so the shorts
                // land in bytes.array() without moving its position; only the read samples are
                // written, never the zero padding.
                bytes.asShortBuffer().put(samples, 0, read);
                wav.write(bytes.array(), 0, read * 2);
                // Counts only the bytes actually written, which gives the length for the final
                // header.
                dataBytes += read * 2;
            }
            // Reached only when running turns false; an exception skips these lines and leaves the
            // header at zero data bytes, while try-with-resources still closes the file.
            NativeFunctions.smFnResetBuffers();
            writeWavHeader(wav, rate, dataBytes);
        }
    }

    /**
     * The 44-byte header of a 16-bit mono PCM .wav holding dataBytes of samples.
     */
    private static void writeWavHeader(RandomAccessFile wav, int rate, int dataBytes) throws IOException {
        // All fields are little-endian. The RIFF size is 36 + dataBytes, the file length minus the
        // 8 bytes of "RIFF" and the size itself. Then come fmt size 16, format 1 (PCM), 1 channel,
        // the rate, byte rate rate × 2, block align 2 and 16 bits per sample, then the data size.
        // At 11025 Hz the byte rate is 22050.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        // The header always goes at offset 0; afterwards the file pointer returns to the end so
        // later sample writes append.
        wav.seek(0);
        wav.write(header.array());
        wav.seek(wav.length());
    }

    /**
     * Ends the capture, waits for the file to be finished and releases the recorder.
     */
    private void stopRecording() {
        // A stop without a running capture is ignored, so recordingThread and recorder below are
        // those of the current capture.
        if (!running)
            return;
        // Clearing the flag ends the loop after its current read.
        running = false;
        try {
            // Waits for the final header to be written, and keeps the recorder from being stopped
            // or released while the thread still reads from it.
            recordingThread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller; the recorder is stopped and released
            // either way.
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
    }
}
