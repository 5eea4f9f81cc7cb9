/*
 * Fills the shared single-text layout with the privacy text resource; the screen has no other
 * behaviour.
 */
package com.km.replacebackgroundadvanced.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's privacy text.
 */
public class DexatiPrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.textView)).setText(R.string.privacy_policy_text);
    }
}
