/*
 * Loads a cut photo from the editimagepath extra, lays an erasing view over a background chosen
 * from the saved colour, and on Done overwrites the same file as PNG. EraseView changes a mutable
 * copy of the decoded bitmap in place, so onDone only has to compress that copy. When the caller
 * sets the result return extra, the path is handed back as the activity result.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Advanced edit of a cut photo: shown over the colour saved in Settings, the finger erases, and
 * Done writes the PNG back.
 */
public class EditActivity extends AppCompatActivity {
    private String imagePath;
    private EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        imagePath = getIntent().getStringExtra("editimagepath");
        // A missing extra or an undecodable file ends the screen after a message; the return keeps
        // the rest of onCreate from using a null bitmap.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        FrameLayout layout = (FrameLayout) findViewById(R.id.layoutEdit);
        int color = AppPreferences.getSavedColor(this);
        if (color == 0) {
            layout.setBackgroundResource(R.drawable.bg_transparent);
        } else {
            layout.setBackgroundColor(color);
        }
        // The copy is mutable and ARGB_8888 because EraseView draws into it through a Canvas, and
        // cleared pixels must keep their transparency.
        eraseView = new EraseView(this, bitmap.copy(Bitmap.Config.ARGB_8888, true),
                AppPreferences.isAdvEditEnabled(this));
        layout.addView(eraseView);
    }

    public void onDone(View view) {
        FileOutputStream out = null;
        try {
            // The same path is overwritten. If writing fails, the stack trace is printed and the
            // screen still finishes.
            out = new FileOutputStream(imagePath);
            eraseView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(out);
        }
        if (getIntent().getBooleanExtra("result return", false)) {
            Intent intent = new Intent();
            intent.putExtra("path", imagePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The cut photo fitted in the view; a finger stroke clears its pixels.
     */
    static class EraseView extends View {
        final Bitmap bitmap;
        private final Canvas bitmapCanvas;
        private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint border = new Paint();
        private final boolean magnify;
        private Rect dest = new Rect();
        private float lastX, lastY, touchX, touchY;
        private boolean fingerDown;

        EraseView(Context context, Bitmap bitmap, boolean magnify) {
            super(context);
            this.bitmap = bitmap;
            this.magnify = magnify;
            bitmapCanvas = new Canvas(bitmap);
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraser.setStyle(Paint.Style.STROKE);
            eraser.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width is in bitmap pixels, one twentieth of the longer side: a 1000x800 cut
            // erases with a 50-pixel stroke, however large the view shows it.
            eraser.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 20.0f);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.RED);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Recomputed on every size change so that touch mapping and drawing use the same rect.
            dest = StickerView.fitCenter(bitmap.getWidth(), bitmap.getHeight(), w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, dest, null);
            if (fingerDown && magnify) {
                StickerView.drawMagnifier(canvas, bitmap, dest, touchX, touchY, border);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            // Maps the touch from view pixels to bitmap pixels: with dest left 40 and width 1000
            // over a 2000-pixel-wide bitmap, a touch at x 540 erases at x 1000.
            float x = (touchX - dest.left) * bitmap.getWidth() / dest.width();
            float y = (touchY - dest.top) * bitmap.getHeight() / dest.height();
            // A new stroke starts at its own touch point, so its first segment is a dot rather
            // than a line from where the previous stroke ended.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
            }
            bitmapCanvas.drawLine(lastX, lastY, x, y, eraser);
            lastX = x;
            lastY = y;
            // Keeps the magnifier visible until the finger lifts.
            fingerDown = event.getActionMasked() != MotionEvent.ACTION_UP;
            invalidate();
            return true;
        }
    }
}
