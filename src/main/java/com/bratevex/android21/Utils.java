/*
 * Reads and writes the voice boost and sampling rate under fixed keys in the default shared
 * preferences, with defaults for when nothing is saved. Also builds a warning dialog that carries
 * its own "don't show again" box. Each setter writes with commit, so the value is stored before it
 * returns.
 */
package com.bratevex.android21;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Saved settings in the default shared preferences, and the warning dialog.
 */
public class Utils {

    private static final String VOICE_BOOST_KEY = "VoiceBoost";
    private static final String SAMPLING_RATE_KEY = "SamplingRate";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setVoiceBoost(Context context, float voiceBoost) {
        // commit writes synchronously; its success result is ignored.
        preferences(context).edit().putFloat(VOICE_BOOST_KEY, voiceBoost).commit();
    }

    /**
     * 1 when nothing is saved: a boost of 0 would record silence.
     */
    public static float getVoiceBoost(Context context) {
        return preferences(context).getFloat(VOICE_BOOST_KEY, 1f);
    }

    public static void setSamplingRate(Context context, int samplingRate) {
        preferences(context).edit().putInt(SAMPLING_RATE_KEY, samplingRate).commit();
    }

    public static int getSamplingRate(Context context) {
        // 8000 Hz when nothing is saved.
        return preferences(context).getInt(SAMPLING_RATE_KEY, 8000);
    }

    /**
     * Shows the message with an OK button, which runs okListener, and a "don't show again" box.
     * Ticking the box unticks the settings screen's own box, whose listener hides warnings.
     */
    public static void showNoShowDialog(Context context, String message, DialogInterface.OnClickListener okListener,
                                        AppEnums.WarningSource source) {
        // source is only logged; it does not change the dialog.
        Logger.log("showNoShowDialog-> source: " + source);
        CheckBox dontShowAgain = new CheckBox(context);
        dontShowAgain.setText(R.string.dont_show_again);
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The settings box's listener runs only on a change, so an unticked box is
                    // ticked first.
                    SettingsActivity.setNotificationChecked(true);
                    SettingsActivity.setNotificationChecked(false);
                }
            }
        });
        // The box is the dialog's custom view, and OK is its only button.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(dontShowAgain)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }
}
