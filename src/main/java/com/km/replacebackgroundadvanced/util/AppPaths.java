package com.km.replacebackgroundadvanced.util;

import android.os.Environment;

/**
 * Folders on external storage.
 */
public class AppPaths {
    /**
     * The one folder of cut photos: cuts are written here, the home screen checks it is not empty
     * and the paste strips list it.
     */
    public static final String CUT_IMAGES_PATH = Environment.getExternalStorageDirectory() + "/ReplaceBackground/CutPhotos";
}
