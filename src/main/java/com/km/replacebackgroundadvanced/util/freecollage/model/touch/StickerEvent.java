/*
 * Carries the view-space x and y of a tap on a sticker; both are fixed at construction.
 */
package com.km.replacebackgroundadvanced.util.freecollage.model.touch;

/**
 * A tap on a sticker view, at view coordinates.
 */
public class StickerEvent {
    public final float x, y;

    public StickerEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
