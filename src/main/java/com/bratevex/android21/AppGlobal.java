/*
 * Static, process-wide state that the activities share without passing any instance around.
 * SettingsActivity writes the sample rate, boost and warning flags here. RecordActivity reads the
 * recording folder and sample rate from here, and both activities read the typeface and font scale
 * to style their text. Fields with no initializer start at 0, false or null until some code sets
 * them.
 */
package com.bratevex.android21;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Environment;
import android.util.DisplayMetrics;

public class AppGlobal {
    /**
     * Computed once at class load from the external storage root, so every activity builds file
     * paths from the same folder.
     */
    public static final String recordingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrateVex";
    public static boolean notificationShown = false;
    public static boolean hideWarning = false;
    public static boolean spareFlag = false;
    public static boolean spareFlagTwo = false;
    public static int spareCounter;
    public static int spareMode = 0;
    public static String fileNamePrefix = "";
    public static int sampleRate;
    public static float volumeBoost;
    public static DisplayMetrics displayMetrics;
    public static float uiScale = 1;
    public static float fontScale = 1;
    public static int smallestScreenWidth;
    public static Typeface typeface;
    public static Context appContext;
    public static AudioManager audioManager;
    public static ActivityManager activityManager;
    /**
     * Fetched at class load; getDefaultAdapter returns null on a device without Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public static String pendingMessage;
}
