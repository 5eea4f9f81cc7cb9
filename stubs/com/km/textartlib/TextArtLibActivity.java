// Stand-in for the maker's text art library (text art screen), written for this project.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Type a text; Done renders it to a transparent PNG in the cache folder and returns its path.
// Of the extras only the text colour is used.
public class TextArtLibActivity extends Activity {

    private static final float TEXT_SIZE_PX = 96f;

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("Type your text");
        root.addView(input);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private void onDone() {
        String text = input.getText().toString();
        if (text.trim().length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getIntent().getIntExtra(TextArtIntentKeys.EXTRA_TEXT_COLOR, Color.BLACK));
        paint.setTextSize(TEXT_SIZE_PX);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            bitmap.recycle();
        }
        Intent result = new Intent();
        result.putExtra("textimgurl", file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
