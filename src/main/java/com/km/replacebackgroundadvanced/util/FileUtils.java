/*
 * Closes streams and saves a bitmap as a PNG file under external storage.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.km.replacebackgroundadvanced.util.freecollage.StickerActivityFreeCollage;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Accepts null and swallows IOException, so finally blocks can call it with a stream that was
     * never opened.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes a PNG where the saved creations are kept, named as the collage screen names them, and
     * returns its path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.image_path)
                + StickerActivityFreeCollage.timestampFileName());
        // Creates the folder chain first so that the first save works on a fresh device.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The return value is computed before the finally block closes the stream, so the file
            // is closed by the time the caller gets the path.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }
}
