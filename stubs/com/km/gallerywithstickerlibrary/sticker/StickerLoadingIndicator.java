// Stand-in for the maker's gallery-with-sticker library (sticker loading indicator), written for this project.
package com.km.gallerywithstickerlibrary.sticker;

import android.app.ProgressDialog;
import android.content.Context;

// A small progress dialog, shown on construction.
@SuppressWarnings("deprecation")
public class StickerLoadingIndicator {

    private final ProgressDialog dialog;

    public StickerLoadingIndicator(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
