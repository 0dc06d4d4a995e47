package com.bratevex.android21;

/** Logging hooks; all of them do nothing. */
public class Logger {

    /**
     * Callers still build message strings even though nothing is output.
     */
    public static void log(String message){
    }

    public static void logWarning(String message){
    }

    public static void logError(String message) {
    }
}
