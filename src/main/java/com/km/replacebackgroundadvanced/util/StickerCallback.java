/*
 * Receives the drawable resource id of a texture the user picked.
 */
package com.km.replacebackgroundadvanced.util;

public interface StickerCallback {
    void onTextureChosen(int resId);
}
