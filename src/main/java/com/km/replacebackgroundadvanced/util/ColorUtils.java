/*
 * Reads one colour from the default shared preferences, under a key written elsewhere, and falls
 * back to white when none is stored.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class ColorUtils {
    /**
     * The freehand colour last picked (stored as color_1 by the collage screen), else white.
     */
    public static int getDefaultColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("color_1", Color.WHITE);
    }
}
