/*
 * Keeps the stickers in one list that is both the drawing order and, scanned backwards, the
 * hit-test order, so the topmost sticker gets the touch. onTouchEvent picks a sticker with the
 * first finger and moves it by one-finger deltas. It scales and rotates the sticker from the
 * distance and angle between the first two fingers. A gesture that never passes the touch slop and
 * never adds a second finger ends in onStickerTapped, which subclasses implement.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.replacebackgroundadvanced.util.freecollage.model.BitmapSticker;
import com.km.replacebackgroundadvanced.util.freecollage.model.touch.StickerEvent;

import java.util.ArrayList;

/**
 * The sticker part shared by the paste and collage views: one finger moves the sticker under it,
 * two fingers scale and rotate it, and a tap on a sticker is reported.
 */
public abstract class StickerTouchView extends View {
    /**
     * addSticker appends to this list, so the newest sticker is last, is drawn on top and is found
     * first.
     */
    protected final ArrayList<BitmapSticker> stickers = new ArrayList<>();
    private final int touchSlop;
    private BitmapSticker touched;
    private float downX, downY, lastX, lastY, lastDistance, lastAngle;
    private boolean moved;

    public StickerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSticker(BitmapSticker sticker) {
        stickers.add(sticker);
    }

    public void removeSticker(Object sticker) {
        stickers.remove(sticker);
        invalidate();
    }

    /**
     * Throws when the list is empty, so callers must have added at least one sticker.
     */
    protected BitmapSticker lastSticker() {
        return stickers.get(stickers.size() - 1);
    }

    protected void drawStickers(Canvas canvas, boolean showSelection) {
        for (BitmapSticker sticker : stickers) {
            sticker.draw(canvas, showSelection);
        }
    }

    /**
     * Called when a sticker is tapped without being moved.
     */
    protected abstract void onStickerTapped(BitmapSticker sticker, StickerEvent event);

    private BitmapSticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // May be null when the finger lands on empty space; moves are then ignored until
                // the next down.
                touched = stickerAt(x, y);
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Baselines for the first two-finger move. Marking moved keeps a pinch from
                    // ending as a tap.
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind carries on moving from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(remaining);
                y = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    if (lastDistance > 0) {
                        // Relative to the previous event: fingers going from 100 to 150 pixels
                        // apart and from 30 to 45 degrees scale the sticker by 1.5 and rotate it
                        // by 15.
                        touched.scaleAndRotate(distance / lastDistance, angle - lastAngle);
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // Moves by the change since the last event, e.g. (100,100) to (104,98) gives
                    // moveBy(4, -2). moved stays true once the total distance from the down point
                    // passes the slop.
                    touched.moveBy(x - lastX, y - lastY);
                    moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && touched != null) {
                    onStickerTapped(touched, new StickerEvent(x, y));
                }
                touched = null;
                break;
        }
        // Updated after every event, including pointer up, so the next delta starts from the
        // finger still down.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
