/*
 * Adds to BitmapSticker a source path and an editable flag, which are only stored here. It also
 * lets the sticker's centre, scale and angle be copied into an immutable Snapshot and written
 * back.
 */
package com.km.replacebackgroundadvanced.util.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A sticker that remembers the file it came from and whether it may be edited.
 */
public class TaggedSticker extends BitmapSticker {
    private String path;
    private boolean editable;

    public TaggedSticker(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Snapshot getSnapshot() {
        // A snapshot leaves out the bitmap, the selection, the path and the editable flag, so
        // setSnapshot restores placement only.
        return new Snapshot(centerX, centerY, scale, angle);
    }

    public void setSnapshot(Snapshot snapshot) {
        centerX = snapshot.centerX;
        centerY = snapshot.centerY;
        scale = snapshot.scale;
        angle = snapshot.angle;
    }

    /**
     * The sticker's placement at one moment, so a recreated sticker can take its place.
     */
    public static class Snapshot {
        final float centerX, centerY, scale, angle;

        /**
         * Package-private, so only code in this package can create a snapshot.
         */
        Snapshot(float centerX, float centerY, float scale, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scale = scale;
            this.angle = angle;
        }
    }
}
