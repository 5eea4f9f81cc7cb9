/*
 * Builds one round, tappable thumbnail per texture resource id and appends it to the layout; each
 * thumbnail's click listener passes its own id to callback.onTextureChosen.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Fills a texture menu with round thumbnails; a tap hands the texture to the callback.
 */
public class TextureMenuHelper {

    public static void addTextureViews(Context context, LinearLayout layout, final StickerCallback callback, int[] textures) {
        // Every thumbnail is a square with the side of the color_view_size dimension, truncated to
        // whole pixels by the cast.
        int size = (int) context.getResources().getDimension(R.dimen.color_view_size);
        for (final int texture : textures) {
            CircularImageView view = new CircularImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5);
            view.setLayoutParams(params);
            view.setImageResource(texture);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTextureChosen(texture);
                }
            });
            layout.addView(view);
        }
    }
}
