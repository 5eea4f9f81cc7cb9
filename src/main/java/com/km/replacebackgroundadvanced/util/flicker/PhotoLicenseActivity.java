/*
 * Displays the string from the "license" intent extra in the textView of the activity_text layout;
 * the screen does nothing else.
 */
package com.km.replacebackgroundadvanced.util.flicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.km.replacebackgroundadvanced.util.R;

/**
 * Shows the licence text of a picked photo (extra license).
 */
public class PhotoLicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.textView)).setText(getIntent().getStringExtra("license"));
    }
}
