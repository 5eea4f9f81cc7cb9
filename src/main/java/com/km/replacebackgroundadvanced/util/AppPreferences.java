/*
 * Reads and writes three values in the app's default shared preferences through one private
 * accessor. When nothing was saved, the getters return off for both magnifier toggles and 0 for
 * the colour. The setters use apply, so the in-memory value changes at once and the disk write
 * happens asynchronously.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings screen's values: the two magnifier toggles and the advanced edit background colour.
 */
public class AppPreferences {
    /**
     * These key strings are what identify the stored values; renaming one makes earlier saved
     * values unreachable, and its getter then returns the default.
     */
    private static final String KEY_COLOR = "edit_background_color";
    private static final String KEY_MAGNIFY_CUT = "magnify_cut";
    private static final String KEY_MAGNIFY_ADV_EDIT = "magnify_adv_edit";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveColor(Context context, int color) {
        preferences(context).edit().putInt(KEY_COLOR, color).apply();
    }

    /**
     * 0 stands for transparent.
     */
    public static int getSavedColor(Context context) {
        return preferences(context).getInt(KEY_COLOR, 0);
    }

    public static boolean isCutEnabled(Context context) {
        return preferences(context).getBoolean(KEY_MAGNIFY_CUT, false);
    }

    public static void setCutEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_MAGNIFY_CUT, enabled).apply();
    }

    public static boolean isAdvEditEnabled(Context context) {
        return preferences(context).getBoolean(KEY_MAGNIFY_ADV_EDIT, false);
    }

    public static void setAdvEditEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_MAGNIFY_ADV_EDIT, enabled).apply();
    }
}
