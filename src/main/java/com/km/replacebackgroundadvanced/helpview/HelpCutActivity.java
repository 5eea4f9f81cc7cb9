/*
 * A help screen whose continue button either forwards to the cut screen or just closes. onContinue
 * copies the incoming intent, so every extra it carried reaches CutActivity unchanged. The help
 * screen finishes in both cases, so Back skips it.
 */
package com.km.replacebackgroundadvanced.helpview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.km.replacebackgroundadvanced.util.CutActivity;
import com.km.replacebackgroundadvanced.util.R;

/**
 * How to cut. With a photo given (extra url), its button goes on to the cut screen with the same
 * extras; otherwise it closes.
 */
public class HelpCutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_cut);
    }

    public void onContinue(View view) {
        if (getIntent().getStringExtra("url") != null) {
            Intent intent = new Intent(getIntent());
            intent.setClass(this, CutActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
