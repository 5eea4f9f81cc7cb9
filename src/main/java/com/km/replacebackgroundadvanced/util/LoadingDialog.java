/*
 * Wraps one ProgressDialog that Back cannot cancel; show sets the message each time it is called.
 */
package com.km.replacebackgroundadvanced.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, which the user cannot cancel.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // The dialog is dismissed only while it is showing, so calling dismiss twice, or before
        // show, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
