/*
 * Renders the text once, in the constructor, into a bitmap sized to fit it, and that bitmap
 * becomes the sticker's image. The text settings are kept only for the getters, so changing the
 * text means building a new sticker.
 */
package com.km.replacebackgroundadvanced.util.freecollage.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A sticker showing a line of text, rendered once into its bitmap.
 */
public class TextSticker extends TaggedSticker {
    private final String fontPath;
    private final String text;
    private final float fontSize;
    private final int textColor;

    public TextSticker(String fontPath, String text, int fontSize, int textColor, String colorString,
                       Resources resources, Context context) {
        // fontSize is taken as sp and multiplied by scaledDensity into pixels. The bitmap's colour
        // comes from colorString, which Color.parseColor rejects with IllegalArgumentException
        // when unparseable; textColor is only stored for getTextColor.
        super(render(fontPath, text, fontSize * context.getResources().getDisplayMetrics().scaledDensity,
                Color.parseColor(colorString)), resources);
        this.fontPath = fontPath;
        this.text = text;
        this.fontSize = fontSize;
        this.textColor = textColor;
    }

    private static Bitmap render(String fontPath, String text, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Typeface.create reads fontPath as a family name, not as a file to load.
        paint.setTypeface(Typeface.create(fontPath, Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // At least 1 pixel each way, because createBitmap rejects a zero size, which empty text
        // would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // metrics.top is negative, so putting the baseline at -top keeps the ascenders inside the
        // bitmap.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getFontSize() {
        return fontSize;
    }
}
