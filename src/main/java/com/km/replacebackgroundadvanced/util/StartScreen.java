/*
 * Reuses the one-text layout to tell the user to cut a photo first; it has no buttons or other
 * behaviour of its own.
 */
package com.km.replacebackgroundadvanced.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shown instead of paste and advanced edit while there is no cut photo yet.
 */
public class StartScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.textView)).setText(R.string.txt_cut_photo_first);
    }
}
