/*
 * Draws a tiled texture, then a photo fitted and centred by fitCenter, then the stickers on top.
 * Outside cut mode, touches go to the superclass's sticker handling, and a sticker tap reaches the
 * listener as a removal request. In cut mode a touch builds cutPath in view coordinates, either
 * point by point for free form or as a shape stretched from the down point. On lift the listener
 * receives the bounds, a copy of the path and the free-form points. fitCenter and drawMagnifier
 * are static, so EditActivity's erase view shares them.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.km.replacebackgroundadvanced.util.freecollage.model.BitmapSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.touch.StickerEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The paste and cut view: a photo fitted in the centre, or a tiled texture, with stickers on top.
 * In cut mode the finger draws a free-form outline or drags a shape instead of moving stickers.
 */
public class StickerView extends StickerTouchView {

    public interface OnActionListener {
        /**
         * All values are in view coordinates; points is empty for every shape other than free
         * form.
         */
        void onCutCompleted(RectF bounds, Path outline, List<Point> points);

        void onRemoveRequested(Object sticker, StickerEvent event);
    }

    /**
     * Where the photo is drawn in the view, in whole pixels and as floats.
     */
    public Rect displayRect = new Rect();
    /**
     * Both are replaced with new objects on each update, not changed in place, so read the fields
     * again after a layout instead of keeping a reference.
     */
    public RectF displayBounds = new RectF();
    private Bitmap background;
    private Paint texturePaint;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnActionListener listener;
    private boolean cutting;
    private StickerActivity.CutMode cutMode = StickerActivity.CutMode.FREE_FORM;
    private final Path cutPath = new Path();
    /**
     * Touch points truncated to whole pixels, recorded only in free-form mode.
     */
    private final ArrayList<Point> cutPoints = new ArrayList<>();
    private final RectF shapeRect = new RectF();
    private float startX, startY, touchX, touchY;
    private boolean fingerDown;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.RED);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * The rect of a width x height bitmap fitted centred into a viewWidth x viewHeight view.
     */
    static Rect fitCenter(int width, int height, int viewWidth, int viewHeight) {
        // A 2000x1000 bitmap in a 1080x1920 view: scale is min(0.54, 1.92) = 0.54, giving 1080x540
        // at left 0 and top (1920 - 540) / 2 = 690.
        float scale = Math.min(viewWidth * 1.0f / width, viewHeight * 1.0f / height);
        int fittedWidth = Math.round(width * scale);
        int fittedHeight = Math.round(height * scale);
        int left = (viewWidth - fittedWidth) / 2;
        int top = (viewHeight - fittedHeight) / 2;
        return new Rect(left, top, left + fittedWidth, top + fittedHeight);
    }

    /**
     * A circle in the top corner away from the finger, showing the bitmap drawn at dest twice as
     * large around the finger at (x, y).
     */
    static void drawMagnifier(Canvas canvas, Bitmap bitmap, Rect dest, float x, float y, Paint border) {
        float radius = canvas.getWidth() / 6.0f;
        float centerY = radius * 1.2f;
        // On a 1080-wide canvas the radius is 180 and the centre sits 216 from the top; a finger
        // at x 300 puts the circle at x 864, on the other side.
        float centerX = x < canvas.getWidth() / 2.0f ? canvas.getWidth() - centerY : centerY;
        Path circle = new Path();
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.LTGRAY);
        // These three steps map the finger point onto the circle's centre and double every
        // distance from it, so a 180 radius shows the 90 pixels around the finger.
        canvas.translate(centerX, centerY);
        canvas.scale(2.0f, 2.0f);
        canvas.translate(-x, -y);
        canvas.drawBitmap(bitmap, null, dest, null);
        // Restored before the border is drawn, so the border is neither clipped nor scaled.
        canvas.restore();
        canvas.drawPath(circle, border);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        background = bitmap;
        updateDisplayRect();
    }

    public Bitmap getBitmap() {
        return background;
    }

    private void updateDisplayRect() {
        // Before layout the width is 0 and there is nothing to fit into; onSizeChanged runs this
        // again once the view has a size.
        if (background != null && getWidth() > 0) {
            displayRect = fitCenter(background.getWidth(), background.getHeight(), getWidth(), getHeight());
            displayBounds = new RectF(displayRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayRect();
    }

    public void setBackgroundTexture(int resId) {
        Bitmap texture = BitmapFactory.decodeResource(getResources(), resId);
        texturePaint = new Paint();
        texturePaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }

    /**
     * The texture with the stickers on it, at the view's size.
     */
    public Bitmap getTextureBitmap() {
        // Only the texture and the stickers are drawn, without selection marks; the photo
        // background is not included.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(texturePaint);
        drawStickers(canvas, false);
        return bitmap;
    }

    /**
     * Fits the newest sticker into rect, or into the whole view when rect is empty.
     */
    public void positionStickers(Context context, boolean select, RectF rect) {
        BitmapSticker sticker = lastSticker();
        // An empty rect means the whole view, e.g. 0,0 to 1080,1920 on a full-screen view.
        sticker.fitInto(rect.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : rect);
        sticker.setSelected(select);
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public void setMode(boolean cut) {
        cutting = cut;
    }

    public StickerActivity.CutMode getCutMode() {
        return cutMode;
    }

    public void setCutMode(StickerActivity.CutMode cutMode) {
        this.cutMode = cutMode;
    }

    public void resetCut() {
        cutPath.reset();
        cutPoints.clear();
        shapeRect.setEmpty();
        invalidate();
    }

    @Override
    protected void onStickerTapped(BitmapSticker sticker, StickerEvent event) {
        // The listener must be set before any tap or completed cut, because it is called directly.
        listener.onRemoveRequested(sticker, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texturePaint != null) {
            canvas.drawPaint(texturePaint);
        }
        if (background != null) {
            canvas.drawBitmap(background, null, displayRect, bitmapPaint);
        }
        drawStickers(canvas, false);
        if (cutting) {
            canvas.drawPath(cutPath, outlinePaint);
            // The preference is read on every frame, so a change in Settings applies the next time
            // this view draws.
            if (fingerDown && AppPreferences.isCutEnabled(getContext())) {
                drawMagnifier(canvas, background, displayRect, touchX, touchY, outlinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cutting) {
            return super.onTouchEvent(event);
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch discards the previous outline, so one cut is one gesture.
                resetCut();
                startX = touchX;
                startY = touchY;
                fingerDown = true;
                if (cutMode == StickerActivity.CutMode.FREE_FORM) {
                    cutPath.moveTo(touchX, touchY);
                    cutPoints.add(new Point((int) touchX, (int) touchY));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (cutMode == StickerActivity.CutMode.FREE_FORM) {
                    cutPath.lineTo(touchX, touchY);
                    cutPoints.add(new Point((int) touchX, (int) touchY));
                } else {
                    // Normalised from the down point and the current point so that dragging up or
                    // left also works: (300,400) to (100,250) gives (100,250)-(300,400).
                    shapeRect.set(Math.min(startX, touchX), Math.min(startY, touchY),
                            Math.max(startX, touchX), Math.max(startY, touchY));
                    // set replaces the path on each move, so only the latest shape is kept.
                    cutPath.set(StickerActivity.createShapePath(shapeRect));
                }
                break;
            case MotionEvent.ACTION_UP:
                fingerDown = false;
                // For a shape the bounds are its rect, which is empty if the finger never moved.
                // Free form overwrites them with the bounds of the closed path.
                RectF bounds = new RectF(shapeRect);
                if (cutMode == StickerActivity.CutMode.FREE_FORM) {
                    cutPath.close();
                    cutPath.computeBounds(bounds, true);
                } else {
                    // The caller adds the shape's corners itself.
                    cutPoints.clear();
                }
                // Copies are passed, so the listener keeps them after the next resetCut clears the
                // originals.
                listener.onCutCompleted(bounds, new Path(cutPath), new ArrayList<>(cutPoints));
                break;
        }
        invalidate();
        return true;
    }
}
