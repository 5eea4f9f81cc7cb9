/*
 * Holds one bitmap with a centre point, a scale and an angle. A shared Matrix is rebuilt from
 * these values for every draw and hit test, so drawing and contains always agree. fitInto and
 * placeAt set the placement outright and reset the rotation, while moveBy and scaleAndRotate
 * change it step by step.
 */
package com.km.replacebackgroundadvanced.util.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture placed on a sticker view: its bitmap drawn around a centre point, scaled and rotated.
 */
public class BitmapSticker {
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();
    /**
     * The centre is in view coordinates, scale multiplies the bitmap's pixel size and angle is in
     * degrees, clockwise on screen.
     */
    protected float centerX, centerY, scale = 1.0f, angle;
    private boolean selected;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // Two density-independent pixels wide.
        framePaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    /**
     * Centres the sticker in rect, as large as fits without changing its aspect ratio.
     */
    public void fitInto(RectF rect) {
        centerX = rect.centerX();
        centerY = rect.centerY();
        // A 400 x 300 rect and a 200 x 100 bitmap give min(2, 3) = 2, so the sticker is drawn 400
        // x 200.
        scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        angle = 0;
    }

    /**
     * Centres the sticker on (x, y) at its own size, shrunk when needed to fit maxWidth x maxHeight.
     */
    public void placeAt(float x, float y, float maxWidth, float maxHeight) {
        centerX = x;
        centerY = y;
        // Capped at 1, so this never enlarges the bitmap.
        scale = Math.min(1.0f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        angle = 0;
    }

    public void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    public void scaleAndRotate(float factor, float degrees) {
        scale *= factor;
        angle += degrees;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private Matrix placement() {
        // The order matters. The bitmap's centre is moved to the origin, scaling and rotation then
        // act around it, and the result is moved to the centre point. The same Matrix object is
        // overwritten on every call.
        matrix.setTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /**
     * Draws the bitmap, and a frame around it when it is selected and marks are wanted.
     */
    public void draw(Canvas canvas, boolean showSelection) {
        canvas.drawBitmap(bitmap, placement(), paint);
        if (selected && showSelection) {
            RectF frame = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // For a rotated sticker, mapRect gives the upright box around the turned bitmap, not
            // its rotated outline.
            placement().mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }

    /**
     * True when the view point (x, y) falls on the sticker's bitmap.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        // Inversion fails when scale is 0, and then no point is on the sticker.
        if (!placement().invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }
}
