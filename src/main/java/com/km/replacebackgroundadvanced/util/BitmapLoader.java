/*
 * Decodes an image file in two passes: a bounds-only pass reads its size, then a real decode uses
 * a power-of-two sample size chosen to fit the caller's limits.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files sampled down by powers of two to at most maxWidth x maxHeight.
 */
public class BitmapLoader {
    private final int maxWidth;
    private final int maxHeight;

    public BitmapLoader(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * keepAlpha decodes with an alpha channel (cut photos are transparent around the cut).
     * Returns null when the file cannot be decoded.
     */
    public Bitmap loadBitmap(String path, boolean keepAlpha) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        // Doubles until both sides fit. A 4000x3000 file with limits 1080x1920 gives 4000>1080,
        // then 2000>1080, then 1000 and 750 both fit, so sampleSize is 4.
        while (bounds.outWidth / sampleSize > maxWidth || bounds.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = keepAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
