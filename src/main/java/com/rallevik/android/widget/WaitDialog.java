/*
 * Builds a non-cancelable waiting dialog showing one message. The constructor is private, so
 * createDialog is the only way to get one.
 */
package com.rallevik.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rallevik.android.R;

public class WaitDialog extends Dialog {

    private WaitDialog(Context context) {
        super(context);
    }

    /**
     * Returns a waiting dialog with the message; the caller shows it.
     */
    public static WaitDialog createDialog(Context context, String message) {
        WaitDialog dialog = new WaitDialog(context);
        // Requested before setContentView, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wait);
        ((TextView) dialog.findViewById(R.id.wait_message)).setText(message);
        // Back presses and outside touches do not close it, so the caller must dismiss it when the
        // wait ends.
        dialog.setCancelable(false);
        return dialog;
    }
}
