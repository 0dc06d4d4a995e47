/*
 * Holds one saved recording's file name and length in seconds, both fixed at creation, plus a
 * checked flag that starts false and is the only state that changes.
 */
package com.bratevex.android21;

/**
 * A saved recording: its file name, its length in seconds and whether its row is ticked.
 */
public class Recording {

    private final String fileName;
    private final int seconds;
    private boolean checked;

    public Recording(String fileName, int seconds) {
        this.fileName = fileName;
        this.seconds = seconds;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
