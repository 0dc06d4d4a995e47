/*
 * Two enums: one names where a warning dialog was raised from, the other lists menu actions.
 */
package com.bratevex.android21;

public class AppEnums {
    public enum WarningSource{
        MAIN,
        SETTINGS,
        SETTINGS_SR
    }

    public enum MenuAction{
        NONE,
        SETTINGS,
        EQUALIZER,
        RECORDS,
        REFRESH,
        NR_MEDIUM,
        NR_HIGH
    }
}
