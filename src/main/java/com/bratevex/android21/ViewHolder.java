/*
 * Keeps the checkbox, name and duration views of one row so a recycled row reaches them without
 * looking them up again; the fields are final and set once.
 */
package com.bratevex.android21;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one recordings row, kept as the row view's tag.
 */
public class ViewHolder {

    public final CheckBox checkBox;
    public final TextView nameView;
    public final TextView durationView;

    public ViewHolder(CheckBox checkBox, TextView nameView, TextView durationView) {
        this.checkBox = checkBox;
        this.nameView = nameView;
        this.durationView = durationView;
    }
}
