/*
 * Settings screen for volume boost, sample rate and a notification checkbox. Each choice is saved
 * through Utils or SharedPreferences and mirrored into AppGlobal. The static listeners and helpers
 * reach views through the static settingsActivity reference, so onCreate assigns it before doing
 * anything else. onCreate checks the saved choices first and binds the listeners afterwards, so
 * restoring the screen raises no warning, writes nothing and stops no recording.
 */
package com.bratevex.android21;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static references to views and to this activity outlive the activity itself; each onCreate
     * replaces them with views from the new instance.
     */
    private static RadioButton selectedSampleRateButton;
    private static SettingsActivity settingsActivity;
    private static CheckBox showNotificationBox;

    /**
     * Any boost other than the one whose text matches voiceboost_one shows a warning unless
     * AppGlobal.hideWarning is set. The tag divided by 10 becomes the boost; for example, a tag of
     * "30" gives 3.0, which selectVolumeBoostButton matches later.
     */
    static RadioGroup.OnCheckedChangeListener voiceBoostListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton checkedRadio = (RadioButton)settingsActivity.findViewById(checkedId);
            if(!checkedRadio.getText().equals(settingsActivity.getResources().getString(R.string.voiceboost_one))){
                if(!AppGlobal.hideWarning) {
                    String msg = settingsActivity.getResources().getString(R.string.mic_preamp_warning);
                    Utils.showNoShowDialog(settingsActivity, msg, null, AppEnums.WarningSource.SETTINGS);
                }
            }
            setVolumeBoost(Float.parseFloat(checkedRadio.getTag().toString())/10f);
        }
    };

    /**
     * Any rate whose tag differs from the samplingrate_8k string shows a warning unless
     * hideWarning is set. The tag is then parsed as an integer rate, so the tags must be integer
     * strings.
     */
    static RadioGroup.OnCheckedChangeListener sampleRateListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton checkedRadio = (RadioButton)settingsActivity.findViewById(checkedId);
            Object samplingRateTag = checkedRadio.getTag();
            if(!samplingRateTag.equals(settingsActivity.getResources().getString(R.string.samplingrate_8k))){
                if(!AppGlobal.hideWarning) {
                    String msg = settingsActivity.getResources().getString(R.string.higher_sampling);
                    Utils.showNoShowDialog(settingsActivity, msg, null, AppEnums.WarningSource.SETTINGS_SR);
                }
            }
            setSampleRate(Integer.parseInt(checkedRadio.getTag().toString()));
        }
    };

    /**
     * Saves the boost through Utils and mirrors it into AppGlobal for code that reads it there.
     */
    public static void setVolumeBoost(float suppliedBoost){
        Utils.setVoiceBoost(settingsActivity, suppliedBoost);
        AppGlobal.volumeBoost = suppliedBoost;
    }

    public static void setSampleRate(int sampleRate){
        Utils.setSamplingRate(settingsActivity, sampleRate);
        AppGlobal.sampleRate = sampleRate;
        // Changing the rate while MainActivity reports running clicks its stop button.
        if(MainActivity.running)
            MainActivity.stopButton.performClick();
    }

    /**
     * setChecked fires the box's listener when the state changes, so once bindNotificationListener
     * has run this also saves the preferences.
     */
    public static void setNotificationChecked(boolean checked){
        CheckBox showNotificationBox = (CheckBox)settingsActivity.findViewById(R.id.chkShowNotification);
        showNotificationBox.setChecked(checked);
    }

    private static void findNotificationBox(){
        showNotificationBox = (CheckBox)settingsActivity.findViewById(R.id.chkShowNotification);
    }

    private static void bindRadioListeners(){
        RadioGroup samplingRateGroup = (RadioGroup)settingsActivity.findViewById(R.id.radioSamplingRateG1);
        samplingRateGroup.setOnCheckedChangeListener(sampleRateListener);
        // Volume boost
        RadioGroup volumeBoostGroup = (RadioGroup)settingsActivity.findViewById(R.id.radioVoiceBoost);
        volumeBoostGroup.setOnCheckedChangeListener(voiceBoostListener);
    }

    /**
     * Writes three keys in one commit, which blocks until stored: ShowNotification takes the
     * value, and Introduction and NR_Profile take its inverse. Turning notifications off also sets
     * AppGlobal.hideWarning, which silences the boost and rate warnings.
     */
    private static void setNotificationVisibility(boolean showAndRemove){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settingsActivity.getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowNotification", showAndRemove);
        editor.putBoolean("Introduction", !showAndRemove);
        editor.putBoolean("NR_Profile", !showAndRemove);
        editor.commit();
        AppGlobal.notificationShown = showAndRemove;
        AppGlobal.hideWarning = !showAndRemove;
        Logger.log("setNotificationVisibility-> AppGlobal.hideWarning: " + AppGlobal.hideWarning);
    }

    /**
     * Applies the shared typeface and the content dimension times AppGlobal.fontScale, in pixels,
     * to every label and radio button on the screen.
     */
    private static void applyTextStyles(){
        float fontSz = settingsActivity.getResources().getDimension(R.dimen.fontsz_content);
        fontSz = fontSz * AppGlobal.fontScale;
        TextView label = (TextView)settingsActivity.findViewById(R.id.voiceBoostTitle);
        label.setTypeface(AppGlobal.typeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        RadioButton boostButton = (RadioButton)settingsActivity.findViewById(R.id.radioVolBoostOne);
        boostButton.setTypeface(AppGlobal.typeface);
        boostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        boostButton = (RadioButton)settingsActivity.findViewById(R.id.radioVolBoostThree);
        boostButton.setTypeface(AppGlobal.typeface);
        boostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        boostButton = (RadioButton)settingsActivity.findViewById(R.id.radioVolBoostFive);
        boostButton.setTypeface(AppGlobal.typeface);
        boostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        // rate
        label = (TextView)settingsActivity.findViewById(R.id.samplingRateTitle);
        label.setTypeface(AppGlobal.typeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        RadioButton rateButton = (RadioButton)settingsActivity.findViewById(R.id.radioSR8k);
        rateButton.setTypeface(AppGlobal.typeface);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        rateButton = (RadioButton)settingsActivity.findViewById(R.id.radioSR16k);
        rateButton.setTypeface(AppGlobal.typeface);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        rateButton = (RadioButton)settingsActivity.findViewById(R.id.radioSR11025);
        rateButton.setTypeface(AppGlobal.typeface);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
        // Notification
        label = (TextView)settingsActivity.findViewById(R.id.showNotification);
        label.setTypeface(AppGlobal.typeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz);
    }

    /**
     * Bound last in onCreate, so restoring the saved state does not write it straight back.
     */
    private static void bindNotificationListener(){
        showNotificationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationVisibility(isChecked);
            }
        });
    }

    /**
     * Any boost other than 3 or 5, including the 0 of an unset value, selects the first button.
     */
    private void selectVolumeBoostButton() {
        RadioButton selectedVolumeBoostButton = null;
        if(AppGlobal.volumeBoost == 3f)
            selectedVolumeBoostButton = (RadioButton) findViewById(R.id.radioVolBoostThree);
        else if(AppGlobal.volumeBoost == 5f)
            selectedVolumeBoostButton = (RadioButton) findViewById(R.id.radioVolBoostFive);
        else
            selectedVolumeBoostButton = (RadioButton) findViewById(R.id.radioVolBoostOne);
        selectedVolumeBoostButton.setChecked(true);
    }

    /**
     * Any rate other than 16000 or 11025, including 0, selects the 8 kHz button.
     */
    private void selectSampleRateButton() {
        if(AppGlobal.sampleRate == 16000)
            selectedSampleRateButton = (RadioButton)findViewById(R.id.radioSR16k);
        else if(AppGlobal.sampleRate == 11025)
            selectedSampleRateButton = (RadioButton)findViewById(R.id.radioSR11025);
        else
            selectedSampleRateButton = (RadioButton)findViewById(R.id.radioSR8k);
        selectedSampleRateButton.setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: every static helper below reads views through this reference.
        settingsActivity = this;
        setContentView(R.layout.settings_activity);
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView)toolbar.findViewById(R.id.tvTitle);
        tv.setTypeface(AppGlobal.typeface);
        float fontSz  = getResources().getDimension(R.dimen.fontsz_title_main);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSz * AppGlobal.fontScale);
        setSupportActionBar(toolbar);

        // The box reference must be set here, because the setChecked call and
        // bindNotificationListener both use it.
        findNotificationBox();
        // Checked before bindRadioListeners, so restoring the choices raises no dialog, saves
        // nothing and stops no recording.
        selectVolumeBoostButton();
        selectSampleRateButton();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to unchecked when the key has never been saved.
        boolean showNotification = prefs.getBoolean("ShowNotification", false);
        showNotificationBox.setChecked(showNotification);

        bindRadioListeners();
        applyTextStyles();

        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioSamplingRateG1);
        ViewTreeObserver observer = radioGroup.getViewTreeObserver();
        // After layout, each of the six radio buttons in both groups is given a third of the
        // sampling-rate group's measured width and its full height. For example, a 900 px group
        // gives 300 px per button.
        observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = radioGroup.getMeasuredWidth();
                int height = radioGroup.getMeasuredHeight();
                width = width / 3;
                RadioButton rb = (RadioButton) findViewById(R.id.radioSR8k);
                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);
                rb = (RadioButton) findViewById(R.id.radioSR11025);
                lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);
                rb = (RadioButton) findViewById(R.id.radioSR16k);
                lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);

                rb = (RadioButton) findViewById(R.id.radioVolBoostOne);
                lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);
                rb = (RadioButton) findViewById(R.id.radioVolBoostThree);
                lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);
                rb = (RadioButton) findViewById(R.id.radioVolBoostFive);
                lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = height;
                lp.width = width;
                rb.setLayoutParams(lp);

                // Run this resize only once. The group's observer is asked again: the one taken in
                // onCreate died when the group was attached.
                if (radioGroup.getViewTreeObserver().isAlive()) {
                    radioGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        bindNotificationListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The records item is consumed here and nothing else happens; every other item goes to the
        // default handling.
        return id == R.id.menuitem_records || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        Logger.log("Entered onResume()...");
        super.onResume();
    }


}
