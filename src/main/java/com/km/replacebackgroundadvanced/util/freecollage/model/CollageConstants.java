/*
 * Fixed external-storage folders for collage output and its temporary files, plus the drawable ids
 * offered as collage backgrounds.
 */
package com.km.replacebackgroundadvanced.util.freecollage.model;

import android.os.Environment;

import com.km.replacebackgroundadvanced.util.R;

/**
 * Folders and textures of the collage screens.
 */
public class CollageConstants {
    /**
     * Built once, when the class loads.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/ReplaceBackground/Collage";
    public static final String TEMP_PATH = STORAGE_PATH + "/temp";
    /**
     * Bitmap drawables, tiled as backgrounds.
     */
    public static final int[] TEXTURES = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4};
}
