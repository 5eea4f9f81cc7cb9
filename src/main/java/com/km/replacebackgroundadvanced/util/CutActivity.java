/*
 * Extends the sticker screen with a row of shape buttons laid over the bottom of its layout. A
 * static flag lets other screens make the next cut screen start in free-form mode. Each button
 * keeps the activity's cutMode and the view's mode in step.
 */
package com.km.replacebackgroundadvanced.util;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The cut screen: StickerActivity in cut mode (callers pass iscut), with the five cut-shape
 * choices.
 */
public class CutActivity extends StickerActivity {
    /**
     * Set on every return to the home screen, so the next cut starts in FREE_FORM.
     */
    public static boolean needsReset;

    @Override
    protected void onCreate(Bundle bundle) {
        // The flag is cleared as soon as it is used, so only the first cut screen created after it
        // was set starts over.
        if (needsReset) {
            cutMode = CutMode.FREE_FORM;
            needsReset = false;
        }
        super.onCreate(bundle);
        final StickerView stickerView = (StickerView) findViewById(R.id.sticker);
        stickerView.setCutMode(cutMode);
        String[] labels = getResources().getStringArray(R.array.cut_shapes);
        LinearLayout shapes = new LinearLayout(this);
        for (final CutMode mode : CutMode.values()) {
            Button button = new Button(this);
            // Labels are looked up by enum ordinal, so the cut_shapes array must hold one label
            // per CutMode, in the enum's order.
            button.setText(labels[mode.ordinal()]);
            button.setAllCaps(false);
            button.setTextSize(12);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cutMode = mode;
                    stickerView.setCutMode(mode);
                    stickerView.resetCut();
                }
            });
            shapes.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addContentView(shapes, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
