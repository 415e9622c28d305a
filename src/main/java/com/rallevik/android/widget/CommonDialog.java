/*
 * A title-free dialog built from dialog_common, with a title, a cancel button and an ok button.
 * Its setters return the dialog so they can be chained before show(). The buttons only run the
 * listeners passed in, so closing the dialog is up to those listeners.
 */
package com.rallevik.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallevik.android.R;

/**
 * A dialog with a title and a cancel and an ok button; the setters return the dialog.
 */
public class CommonDialog extends Dialog {
    private TextView mTitleView;
    private TextView mCancleBtn;
    private TextView mOkBtn;

    public CommonDialog(Context context) {
        super(context);
        // The feature must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // The views are looked up once here, so every setter works even before the dialog is
        // shown.
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mCancleBtn = (TextView) findViewById(R.id.dialog_cancel);
        mOkBtn = (TextView) findViewById(R.id.dialog_ok);
    }

    public CommonDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public CommonDialog setCancleBtn(String text, View.OnClickListener listener) {
        mCancleBtn.setText(text);
        mCancleBtn.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setOkBtn(String text, View.OnClickListener listener) {
        mOkBtn.setText(text);
        mOkBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    public CommonDialog setHideCancle() {
        mCancleBtn.setVisibility(View.GONE);
        return this;
    }
}
