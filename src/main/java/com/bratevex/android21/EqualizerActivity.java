/*
 * Lets the user shape output sound through equalizer band sliders, a bass boost slider, an enable
 * checkbox and a flat button, all working on effects attached to audio session 0. Effects,
 * sliders, band count and level range live in static fields, so applySliderLevel and initEqualizer
 * work as static calls, but onCreate must have run to fill them. A slider move goes from
 * onProgressChanged to applySliderLevel, which sets the effect and saves the level in default
 * SharedPreferences. The sync methods go the other way, pushing effect state back into the
 * sliders, which fires onProgressChanged again.
 */
package com.bratevex.android21;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class EqualizerActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    static EqualizerActivity instance = null;

    CheckBox enabledCheckBox = null;
    Button   flatButton = null;
    static SeekBar    bassBoostSlider = null;
    TextView bassBoostLabel = null;
    static Equalizer  equalizer = null;
    static BassBoost  bassBoost = null;
    /**
     * Equalizer band level bounds in millibels, read from getBandLevelRange in onCreate; 0..100
     * are only defaults until then.
     */
    static int min_level = 0;
    static int max_level = 100;
    /**
     * One slot per slider in the layout; only the first bandCount are wired and visible.
     */
    static SeekBar bandSliders[] = new SeekBar[8];
    static int bandCount = 0;
    TextView bandLabels[] = new TextView[8];

    /**
     * When null, syncBandSliders reads levels from the equalizer instead of from this array.
     */
    static int[] savedLevels = null;
    /**
     * There are only five keys, so bands past index 4 are set on the equalizer but not saved.
     */
    static String[] bandKeys = new String[5];

    //========= Static methods ============
    public static void applySliderLevel(SeekBar slider, int value)
    {
        // Identity check against the static bass boost slider; any other slider is treated as a
        // band slider.
        if (slider == bassBoostSlider)
        {
            bassBoost.setEnabled(value > 0);
            bassBoost.setStrength((short)value);
        }
        else
        {
            if (equalizer != null)
            {
                // map slider progress (0..100) to the equalizer's level range
                int level = min_level + ((max_level - min_level) * value) / 100;

                // Finds the band by slider identity; a slider outside the first bandCount entries
                // changes nothing.
                for(int i = 0; i < bandCount; i ++)
                {
                    if (bandSliders[i] == slider)
                    {
                        Logger.log("TEST: i: " + String.valueOf(i) + ", min_level: " + String.valueOf(min_level) + ", max_level: " + String.valueOf(max_level) + ", level: " + String.valueOf(value));

                        equalizer.setBandLevel((short)i, (short)level);

                        // Saves the computed level, not the slider progress, under the band's key,
                        // for the bands that have one. commit writes synchronously.
                        if (i < bandKeys.length) {
                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(AppGlobal.appContext).edit();
                            ed.putInt(bandKeys[i], level);
                            ed.commit();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Recreates both effects on session 0, with boost strength 0 and every band at slider midpoint
     * 50, and saves each keyed band's level. initBandKeys must run first because the loop uses
     * the keys. bassBoost stays null on a device without the effect.
     */
    public static void initEqualizer()
    {
        int i;
        SharedPreferences sp = null;
        SharedPreferences.Editor ed = null;

        if (bassBoost != null)
            bassBoost.release();
        try {
            bassBoost = new BassBoost(0,0);
            bassBoost.setStrength((short)0);
        } catch (RuntimeException e) {
            bassBoost = null;
        }

        sp = PreferenceManager.getDefaultSharedPreferences(AppGlobal.appContext);
        ed = sp.edit();

        initBandKeys();
        // Each static effect is released before it is replaced, so the old native effect does not
        // stay attached to the session.
        if (equalizer != null)
            equalizer.release();
        equalizer = new Equalizer(0,0);
        // Loops over the new equalizer's band count rather than bandCount. It then reads back the
        // level actually set, which overwrites the value applySliderLevel just saved under the
        // same key.
        for(i = 0; i < equalizer.getNumberOfBands(); i ++)
        {
            applySliderLevel(bandSliders[i], 50);
            if (i < bandKeys.length)
                ed.putInt(bandKeys[i], equalizer.getBandLevel((short)i));
        }
        ed.commit();
    }

    // preference keys of the bands
    private static void initBandKeys()
    {
        bandKeys[0] = "30-120";
        bandKeys[1] = "120-460";
        bandKeys[2] = "460-1k";
        bandKeys[3] = "1k-7k";
        bandKeys[4] = "7k";
    }

    public String formatFrequency(int freq)
    {
        String retval;

        // freq is in millihertz, as the equalizer reports it: 60000 gives "60Hz", 14000000 gives
        // "14kHz", and anything under 1000 gives an empty string.
        if (freq < 1000) {
            retval = "";
        }
        else
        {
            retval = (freq < 1000000) ? (String.valueOf(freq / 1000) + "Hz") : (String.valueOf(freq / 1000000) + "kHz");
        }

        return retval;
    }

    public String formatBandRange(int[] range)
    {
        return formatFrequency(range[0]) + "-" + formatFrequency(range[1]);
    }

    public void syncBandSliders()
    {
        int level;
        int i;

        for(i = 0; i < bandCount; i ++)
        {
            // Saved levels take precedence over the equalizer's own; with neither available, the
            // band reads as 0.
            level = (savedLevels == null) ? ((equalizer != null) ? equalizer.getBandLevel((short)i) : 0) : savedLevels[i];

            // Inverse of applySliderLevel's map for a range centred on 0: with -1500..1500, level
            // 750 gives 750*100/3000 + 50 = 75.
            level = level * 100 / (max_level - min_level) + 50;
            bandSliders[i].setProgress(level);
        }
    }

    public void syncBassBoostSlider()
    {
        if (bassBoost != null) {
            bassBoostSlider.setProgress(bassBoost.getRoundedStrength());
        }
        else {
            bassBoostSlider.setProgress(0);
        }
    }

    public void syncControls()
    {
        syncBandSliders();
        syncBassBoostSlider();

        if (enabledCheckBox != null) {
            // setChecked calls onCheckedChanged when the state changes, which sets the same value
            // back on the equalizer.
            enabledCheckBox.setChecked(equalizer.getEnabled());
        }
    }

    public void resetToFlat()
    {
        if (equalizer != null)
        {
            // Level 0 millibels is flat. syncControls then moves each slider to the progress for
            // 0, and each change reruns applySliderLevel and saves that level.
            for (int i = 0; i < bandCount; i++) {
                equalizer.setBandLevel((short) i, (short) 0);
            }
        }

        if (bassBoost != null)
        {
            Logger.log("bassBoost != null: " + String.valueOf(bassBoost != null));

            bassBoost.setEnabled(false);
            bassBoost.setStrength((short)0);
        }

        syncControls();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean value)
    {
        if (button == enabledCheckBox) {
            equalizer.setEnabled(value);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == flatButton) {
            resetToFlat();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle state) {
        Logger.log("EqualizerActivity.onCreate(Bundle)...");
        super.onCreate(state);

        setContentView(R.layout.equalizer_activity);
        setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView)toolbar.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppGlobal.typeface);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsz_title_main) * AppGlobal.fontScale);

        setSupportActionBar(toolbar);

        instance = this; //set static instance
        enabledCheckBox = (CheckBox)findViewById(R.id.enabled);
        enabledCheckBox.setOnCheckedChangeListener(this);
        flatButton = (Button)findViewById(R.id.btnFlat);
        flatButton.setOnClickListener(this);
        bassBoostSlider = (SeekBar)findViewById(R.id.bass_boost);
        bassBoostSlider.setOnSeekBarChangeListener(this);
        bassBoostLabel = (TextView)findViewById(R.id.bass_boost_label);

        initBandKeys();

        bandSliders[0] = (SeekBar)findViewById(R.id.slider_1); bandLabels[0] = (TextView)findViewById(R.id.slider_label_1);
        bandSliders[1] = (SeekBar)findViewById(R.id.slider_2); bandLabels[1] = (TextView)findViewById(R.id.slider_label_2);
        bandSliders[2] = (SeekBar)findViewById(R.id.slider_3); bandLabels[2] = (TextView)findViewById(R.id.slider_label_3);
        bandSliders[3] = (SeekBar)findViewById(R.id.slider_4); bandLabels[3] = (TextView)findViewById(R.id.slider_label_4);
        bandSliders[4] = (SeekBar)findViewById(R.id.slider_5); bandLabels[4] = (TextView)findViewById(R.id.slider_label_5);
        bandSliders[5] = (SeekBar)findViewById(R.id.slider_6); bandLabels[5] = (TextView)findViewById(R.id.slider_label_6);
        bandSliders[6] = (SeekBar)findViewById(R.id.slider_7); bandLabels[6] = (TextView)findViewById(R.id.slider_label_7);
        bandSliders[7] = (SeekBar)findViewById(R.id.slider_8); bandLabels[7] = (TextView)findViewById(R.id.slider_label_8);

        // The static effect may remain from an earlier activity instance, so it is released before
        // a new one is made on session 0.
        if (equalizer != null)
            equalizer.release();
        equalizer = new Equalizer(0, 0);
        if (equalizer != null)
        {
            equalizer.setEnabled(true);

            int[] range;
            short[] level_range;
            bandCount = equalizer.getNumberOfBands();
            level_range = equalizer.getBandLevelRange();
            min_level = level_range[0];
            max_level = level_range[1];

            // cnt caps the wiring at the eight sliders in the layout; each label shows the band's
            // frequency range.
            for(int i = 0, cnt = 0; i < bandCount; i ++)
            {
                if (cnt == bandSliders.length) {
                    break;
                }

                range = equalizer.getBandFreqRange((short)i);
                bandSliders[i].setOnSeekBarChangeListener(this);

                bandLabels[i].setText(formatBandRange(range));

                cnt ++;
            }
        }

        // Sliders and labels past the equalizer's band count are hidden.
        for(int i = bandCount; i < bandSliders.length; i ++)
        {
            bandSliders[i].setVisibility(View.GONE);
            bandLabels[i].setVisibility(View.GONE);
        }

        if (bassBoost != null)
            bassBoost.release();
        // The constructor throws on a device without the effect.
        try {
            bassBoost = new BassBoost(0, 0);
        } catch (RuntimeException e) {
            bassBoost = null;
        }
        // Hides the bass boost controls when the effect could not be created, so the slider cannot
        // be moved on a device without it.
        if (bassBoost == null)
        {
            bassBoostSlider.setVisibility(View.GONE);
            bassBoostLabel.setVisibility(View.GONE);
        }

        // Runs last, after both effects exist, so the sliders and checkbox start at the effects'
        // current state.
        syncControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returns true without adding items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
        // fromUser is ignored, so setProgress calls from the sync methods apply and save levels
        // just as touches do.
        applySliderLevel(slider, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar slider) {}

    @Override
    public void onStopTrackingTouch(SeekBar slider) {}
}
