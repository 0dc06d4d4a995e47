/*
 * Builds one row per Recording, inflating the row layout only when the list offers no view to
 * recycle, and keeps the row's views in a ViewHolder tag. Each checkbox writes its state straight
 * into the Recording it is tagged with. Ticks therefore survive scrolling and can be read back
 * from the adapter's items.
 */
package com.bratevex.android21;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of recordings: the box ticks its recording, the name is shown without ".wav" and the
 * length in seconds.
 */
public class RecordingAdapter extends ArrayAdapter<Recording> {

    private final int rowLayout;

    public RecordingAdapter(Context context, int rowLayout, List<Recording> recordings) {
        super(context, rowLayout, recordings);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            holder = new ViewHolder((CheckBox) row.findViewById(R.id.wavCheckBox),
                    (TextView) row.findViewById(R.id.wavTextView), (TextView) row.findViewById(R.id.wavTimeLen));
            row.setTag(holder);
            // Registered once per inflated row; it finds its Recording through the box's tag, so a
            // recycled row needs no new listener.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton box, boolean isChecked) {
                    ((Recording) box.getTag()).setChecked(isChecked);
                }
            });
        } else {
            holder = (ViewHolder) row.getTag();
        }
        Recording recording = getItem(position);
        String name = recording.getFileName();
        // The tag must change before setChecked, because setChecked fires the listener, which
        // would otherwise copy this recording's state into the row's previous recording.
        holder.checkBox.setTag(recording);
        holder.checkBox.setChecked(recording.isChecked());
        // Cuts the last four characters, so names are expected to end in ".wav"; for example,
        // "a.wav" shows as "a".
        holder.nameView.setText(name.substring(0, name.length() - ".wav".length()));
        holder.durationView.setText(recording.getSeconds() + " s");
        return row;
    }
}
