/*
 * Decodes image files through a BitmapLoader made with the thumbnail width and height, and keeps
 * up to 64 results keyed by path. loadThumbnail therefore decodes a path only on its first
 * request, synchronously on the calling thread, until clearCache empties the store.
 */
package com.km.replacebackgroundadvanced.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.km.replacebackgroundadvanced.util.BitmapLoader;

/**
 * Small bitmaps of image files for the strips and grids, decoded once per path.
 */
public class ThumbnailCache {
    private final BitmapLoader loader;
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public ThumbnailCache(Context context, int width, int height) {
        loader = new BitmapLoader(context, width, height);
    }

    public void loadThumbnail(String path, ImageView imageView) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = loader.loadBitmap(path, true);
            // A failed decode is not stored, so the next call tries it again and the ImageView is
            // given null.
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
