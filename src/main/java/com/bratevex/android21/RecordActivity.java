/*
 * Lists recorded .wav files from the shared recording folder and plays one at a time, with a seek
 * bar that tracks the position. A row click releases any running player, highlights the row,
 * disables every visible row and calls startPlayback. startPlayback builds a new MediaPlayer,
 * starts a 100 ms progress loop and, on completion, releases the player and re-enables the rows.
 * The playing and finished flags, together with the play button's "s"/"p" tag, carry state between
 * the click handlers, the progress loop and the completion listener. The recordings array is kept
 * across configuration changes, so a rotation does not rescan the folder.
 */
package com.bratevex.android21;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class RecordActivity extends AppCompatActivity {

    /**
     * Snapshot of the folder from the last scan; it is handed back through
     * onRetainCustomNonConfigurationInstance and reused in onCreate.
     */
    private Recording[] recordings;
    private ArrayAdapter<Recording> adapter;
    private CheckBox selectAllBox;
    private ListView fileList;
    private ImageButton deleteButton;
    private ImageButton playbackButton;
    /**
     * Holders of the rows disabled on the last row click, kept so the completion listener and a
     * replay can re-enable the same rows.
     */
    private ArrayList<ViewHolder> disabledRows;
    private View selectedView;
    private LinearLayout selectedRow;
    /**
     * Full path of the last clicked recording; while it is null, the play button does nothing.
     */
    private String currentPath;
    private MediaPlayer player;

    /**
     * Set when a row starts playing and cleared only by the completion listener, not by a pause.
     * It tells the row click handler that a player must be released first.
     */
    private boolean playing;
    /**
     * True once the current player has completed and been released. It stops the progress loop,
     * makes the play button build a new player instead of resuming, and makes onDestroy skip a
     * second release.
     */
    private boolean finished;
    private SeekBar positionSeekBar;
    private double currentPosition;
    private double duration;

    private final int refreshIntervalMs = 100;
    private Handler handler;


    /**
     * The Handler is created here, so it posts to the thread that constructs the activity, which
     * is the main thread.
     */
    public RecordActivity() {
        playing = false;
        finished = false;
        handler = new Handler();
    }

    private void bindViews() {
        selectAllBox = (CheckBox) findViewById(R.id.cbSelectAll);
        fileList = (ListView) findViewById(R.id.wavlist);
        deleteButton = (ImageButton) findViewById(R.id.ibtnDel);
        playbackButton = (ImageButton) findViewById(R.id.ibtnPlayback);
        positionSeekBar = (SeekBar) findViewById(R.id.sbVolume);
    }

    private void bindListeners() {
        playbackButton.setOnClickListener(buttonListener);
    }

    /**
     * Keeps only names ending in ".wav" and not containing "-R", sorted newest-name-first by a
     * reverse string comparison.
     */
    private Recording[] loadRecordings() throws IOException {
        final File file = new File(AppGlobal.recordingDir);
        File[] files = file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".wav") && !name.contains("-R");
            }
        });
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return compareFiles(f1, f2);
            }

            public int compareFiles(File f1, File f2) {
                return f2.getName().compareTo(f1.getName());
            }
        });
        Recording[] wavs = new Recording[files.length];
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // Counts the whole file size as two-byte samples, then rounds up to whole seconds. For
            // example, 160000 bytes at 8000 Hz gives exactly 10, while 160001 bytes gives
            // 10.0000625, which rounds up to 11.
            float len = (float) files[i].length() / AppGlobal.sampleRate / 2;
            wavs[i] = new Recording(fileName, (int) Math.ceil(len));
        }
        return wavs;
    }

    /**
     * Enables the select-all box only when the folder holds at least one .wav file.
     */
    private void updateSelectAllState() {
        int count = new File(AppGlobal.recordingDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".wav");
            }
        }).length;
        if(count == 0)
            selectAllBox.setEnabled(false);
        else
            selectAllBox.setEnabled(true);
    }

    /**
     * pause throws IllegalStateException when the player has already completed and been released,
     * so that case is ignored. The progress loop keeps running, because finished stays false.
     */
    public void pausePlayback() {
        try {
            player.pause();
        } catch (IllegalStateException e) {

        }
        // Only the checkbox of each visible row is re-enabled; the name and duration views stay
        // disabled until completion.
        int listCount = fileList.getChildCount();
        for(int i = 0; i < listCount; i++){
            View r = fileList.getChildAt(i);
            View c  = r.findViewById(R.id.wavCheckBox);
            c.setEnabled(true);
        }
    }

    /** Play the intended audio file */
    public void startPlayback(final String path, final ArrayList<ViewHolder> rows) {
        // The "p" tag tells buttonListener that the next click must pause.
        playbackButton.setImageResource(R.drawable.pause);
        playbackButton.setTag("p");
        finished = false;

        try {
            // A fresh player is built on every call; a caller switching tracks must release the
            // old one first, as the row click handler does.
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare must finish before start and getDuration. Duration and position are in
            // milliseconds, so the seek bar's range is in milliseconds too.
            player.prepare();
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.start();
            duration = player.getDuration();
            positionSeekBar.setMax((int) duration);
            currentPosition = player.getCurrentPosition();
            positionSeekBar.setProgress((int)currentPosition);
            // Starts the progress loop; it reschedules itself until finished is set.
            handler.postDelayed(progressUpdater, refreshIntervalMs);

            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            Logger.log("Entered startPlayback(...).setOnCompletionListener...");
                            // Setting finished first ends the progress loop on its next tick,
                            // which resets the seek bar to 0.
                            finished = true;
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            // After release the player object can no longer be used, so later play
                            // clicks go through startPlayback again because finished is true.
                            mediaPlayer.release();
                            playing = false;
                            playbackButton.setImageResource(R.drawable.playback);
                            playbackButton.setTag("s");
                            if(rows != null) {
                                for(int i = 0; i < rows.size(); i++) {
                                    rows.get(i).checkBox.setEnabled(true);
                                    rows.get(i).nameView.setEnabled(true);
                                    rows.get(i).durationView.setEnabled(true);
                                }
                            }
                        }
                    }
            );
        } catch (IOException e) {
            // On a failed load the button is left showing pause with the "p" tag, and no progress
            // loop is posted.
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the current player. An IllegalStateException from a player already released
     * by the completion listener is ignored.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.release();
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.records_activity);
        setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView)toolbar.findViewById(R.id.tvTitle);
        tv.setTypeface(AppGlobal.typeface);
        float fontSz  = getResources().getDimension(R.dimen.fontsz_title_main);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz * AppGlobal.fontScale);

        setSupportActionBar(toolbar);

        bindViews();
        bindListeners();
        if(AppGlobal.smallestScreenWidth >= 600 && AppGlobal.uiScale != 1.0f && AppGlobal.uiScale <= 1.4f){
            selectAllBox.setTextSize(20.0f);
        }

        // Non-null after a configuration change, when onRetainCustomNonConfigurationInstance
        // returned the previous scan.
        recordings = (Recording[]) getLastCustomNonConfigurationInstance();
        try {
            if (recordings == null)
                recordings = loadRecordings();
            else
                Logger.log("recordings is NOT null");
        } catch (IOException ex) {
            // If the scan fails, onCreate returns before the adapter and the remaining listeners
            // are set, so the list stays empty.
            return;
        }
        // The adapter owns this copy of the array, so the delete listener can clear and refill it
        // in place.
        final ArrayList<Recording> items = new ArrayList<>();
        items.addAll(Arrays.asList(recordings));
        adapter = new RecordingAdapter(this, R.layout.records_simplerow, items);
        fileList.setAdapter(adapter);
        // select-all listener
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only rows currently on screen are touched, since getChildCount counts visible
                // children, not every recording.
                int count = fileList.getChildCount();
                for(int i = 0; i < count; i++)
                    ((ViewHolder)fileList.getChildAt(i).getTag()).checkBox.setChecked(isChecked);
            }
        });

        // delete listener
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fileList.getChildCount(); i++){
                    ViewHolder holder = (ViewHolder)fileList.getChildAt(i).getTag();
                    if (holder.checkBox.isChecked()){
                        (new File(AppGlobal.recordingDir + "/" + holder.nameView.getText() + ".wav")).delete();
                        adapter.notifyDataSetChanged();
                    }
                }
                // After the deletions the folder is rescanned, and the list is rebuilt from the
                // new scan so the adapter reflects what is left on disk.
                items.clear();
                try {
                    recordings = loadRecordings();
                } catch (IOException ex) {
                    return;
                }
                if (recordings.length != 0)
                    items.addAll(Arrays.asList(recordings));
                adapter.notifyDataSetChanged();
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A previous track still playing is released before the new one starts; after a
                // completion, playing is already false and the release is skipped.
                if(playing){
                    selectedView.setBackgroundColor(Color.BLACK);
                    releasePlayer();
                }
                selectedView = view;
                finished = false;
                // Restores the previously highlighted row to black with white text before
                // highlighting the new one.
                if(selectedRow != null) {
                    selectedRow.setBackgroundColor(Color.BLACK);
                    TextView tv = (TextView) selectedRow.findViewById(R.id.wavTextView);
                    tv.setTextColor(Color.WHITE);
                    tv = (TextView) selectedRow.findViewById(R.id.wavTimeLen);
                    tv.setTextColor(Color.WHITE);
                }
                TextView tv = (TextView)view.findViewById(R.id.wavTextView);
                tv.setTextColor(Color.BLACK);
                tv = (TextView)view.findViewById(R.id.wavTimeLen);
                // The highlight goes on the layout that holds the duration text, and that layout
                // is what selectedRow remembers.
                LinearLayout row = (LinearLayout)tv.getParent();
                row.setBackgroundColor(Color.WHITE);
                selectedRow = row;
                Recording recording = adapter.getItem(position);
                recording.toggleChecked();
                int count = fileList.getChildCount();
                // Every visible row is disabled during playback and remembered, so the completion
                // listener can turn the same rows back on.
                disabledRows = new ArrayList<>(count);
                for(int i = 0; i < count; i++) {
                    ViewHolder holder = (ViewHolder)fileList.getChildAt(i).getTag();
                    disabledRows.add(holder);
                    holder.checkBox.setEnabled(false);
                    holder.nameView.setEnabled(false);
                    holder.durationView.setEnabled(false);
                }
                currentPath = AppGlobal.recordingDir + "/" + recording.getFileName();
                playing = true;
                startPlayback(currentPath, disabledRows);
            }
        });

        updateSelectAllState();

        positionSeekBar.setOnSeekBarChangeListener(seekListener);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // After the first layout, the typeface and scaled size are applied to the select-all box
        // and to each visible row, and then the listener removes itself. For example, a 16 px
        // content dimension with fontScale 1.25 gives 20 px.
        final ListView listView = (ListView)findViewById(R.id.wavlist);
        ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float fontSz = getResources().getDimension(R.dimen.fontsz_content);
                selectAllBox.setTypeface(AppGlobal.typeface);
                selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz * AppGlobal.fontScale);
                RelativeLayout row;
                for(int i = 0; i < listView.getChildCount(); i++){
                    row = (RelativeLayout) listView.getChildAt(i);
                    TextView tv = (TextView)row.findViewById(R.id.wavTextView);
                    tv.setTypeface(AppGlobal.typeface);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz * AppGlobal.fontScale);
                    tv = (TextView)row.findViewById(R.id.wavTimeLen);
                    tv.setTypeface(AppGlobal.typeface);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz * AppGlobal.fontScale);
                }
                if(observer.isAlive())
                    observer.removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    protected void onDestroy() {
        // When finished is true, the completion listener has already released the player.
        if(!finished)
            releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the current scan to the next instance, which reads it back in onCreate.
        return recordings;
    }

    /**
     * Runs every 100 ms on the handler while finished is false, copying the player position into
     * the seek bar. An IllegalStateException from the player ends the loop silently, because the
     * repost is skipped.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if(!finished) {
                try {
                    currentPosition = player.getCurrentPosition();
                    positionSeekBar.setProgress((int) currentPosition);
                    handler.postDelayed(this, refreshIntervalMs);
                } catch (IllegalStateException e){

                }
            }
            else {
                // Once playback has completed, the bar is reset to the start and the loop is not
                // rescheduled.
                positionSeekBar.setProgress(0);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, and only until the end releases the player. The
            // updater's own setProgress calls have fromUser false and do not seek.
            if (player != null && fromUser && !finished) {
                player.seekTo(progress);
            }

        }
    };

    /**
     * The button's tag holds the state: "s" means stopped or paused, so a click plays; anything
     * else pauses. When finished is false the same player resumes, and the still-running progress
     * loop needs no repost. When finished is true, startPlayback rebuilds the player for
     * currentPath.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ibtnPlayback:
                    ImageButton ibtn = (ImageButton)view;
                    Object tag  = view.getTag();
                    if(tag.equals("s")) {
                        if (currentPath != null) {
                            try {
                                if (!finished)
                                    player.start();
                                else
                                    startPlayback(currentPath, disabledRows);
                            } catch (IllegalStateException e) {
                                Logger.logError("ibtnPlayback.onClick(): " + e.getMessage());
                            }
                            ibtn.setImageResource(R.drawable.pause);
                            ibtn.setTag("p");
                        }
                    }
                    else {
                        pausePlayback();
                        ibtn.setImageResource(R.drawable.playback);
                        ibtn.setTag("s");
                    }
                    break;
            }
        }
    };
}
