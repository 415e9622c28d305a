/*
 * Base for list dialogs: the content is set up on the first show, in onCreate, and then the
 * subclass's initViews fills lv_dialog. Subclasses must not look up views before that point.
 */
package com.rallevik.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.rallevik.android.R;

/**
 * A dialog holding the ListView lv_dialog, which subclasses fill in initViews.
 */
public abstract class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        // Runs after setContentView so findViewById can reach lv_dialog.
        initViews();
    }

    public abstract void initViews();

    public void closeDialog() {
        dismiss();
    }
}
