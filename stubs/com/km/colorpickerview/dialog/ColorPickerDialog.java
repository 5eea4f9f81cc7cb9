// Stand-in for the maker's colour picker library (colour picker dialog), written for this project.
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

// Three seek bars for red, green and blue (0..255) under a preview swatch.
public class ColorPickerDialog extends AlertDialog {

    private final View preview;
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 120));

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red = addBar(root, "Red", Color.red(initialColor), listener);
        green = addBar(root, "Green", Color.green(initialColor), listener);
        blue = addBar(root, "Blue", Color.blue(initialColor), listener);
        preview.setBackgroundColor(getColor());
        setView(root);
    }

    private static SeekBar addBar(LinearLayout root, String label, int value,
            SeekBar.OnSeekBarChangeListener listener) {
        TextView name = new TextView(root.getContext());
        name.setText(label);
        root.addView(name);
        SeekBar bar = new SeekBar(root.getContext());
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(listener);
        root.addView(bar);
        return bar;
    }

    // The picked colour, always opaque.
    public int getColor() {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }
}
