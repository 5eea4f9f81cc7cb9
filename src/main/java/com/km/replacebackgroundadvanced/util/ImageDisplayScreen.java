/*
 * Decodes the image named by the imgPath extra at no more than the screen's pixel size, keeping
 * its alpha channel. It shows the image in a bare ImageView that fills the activity.
 */
package com.km.replacebackgroundadvanced.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Shows the image at extra imgPath.
 */
public class ImageDisplayScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(new BitmapLoader(this, metrics.widthPixels, metrics.heightPixels)
                .loadBitmap(getIntent().getStringExtra("imgPath"), true));
        setContentView(imageView);
    }
}
