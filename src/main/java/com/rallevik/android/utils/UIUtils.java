/*
 * Static UI helpers. One shows the comment popup at the bottom of the screen and returns its parts
 * so the caller can wire the send action. One toggles the soft keyboard. One shrinks a TextView's
 * font until a string fits on one line, and one shows a short toast. None of them keep state
 * between calls.
 */
package com.rallevik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.R;

public class UIUtils {

    /**
     * The comment input shown at the bottom of the screen.
     */
    public static class CommentView {
        /**
         * Filled by showCommentDialog; the caller dismisses popupWindow and reads mContentText
         * when mSendView is tapped.
         */
        public PopupWindow popupWindow;
        public EditText mContentText;
        public View mSendView;
    }

    /**
     * The layout is inflated with no parent, and the popup is created focusable (the last
     * constructor argument) so its EditText can take keyboard input. It is shown at once, full
     * width, along the bottom edge of the activity's decor view.
     */
    public static CommentView showCommentDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_comment, null);
        CommentView commentView = new CommentView();
        commentView.mContentText = (EditText) view.findViewById(R.id.comment_edit);
        commentView.mSendView = view.findViewById(R.id.comment_send);
        commentView.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commentView.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        commentView.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return commentView;
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard when it is hidden and hides it when it is shown, so calling
        // this twice returns to the starting state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shrinks the text size of textView until text fits in maxWidth pixels on one line.
     */
    public static void adjustTvTextSize(TextView textView, int maxWidth, String text) {
        // Only the width inside the padding can hold text; for example, maxWidth 300 with 10 px
        // padding on each side leaves 280.
        int width = maxWidth - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0 || TextUtils.isEmpty(text)) {
            return;
        }
        // Measuring uses a copy so the view's own paint keeps its size until the final size is
        // chosen.
        Paint paint = new Paint(textView.getPaint());
        float size = textView.getTextSize();
        paint.setTextSize(size);
        // Shrinks by 1 px per step and stops at 1 px even if the text still does not fit; text
        // measuring 350 px at 40 px in a 280 px width ends near 32 px.
        while (size > 1 && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        // getTextSize is in pixels, so the result is set in pixels; the plain setTextSize(float)
        // would read it as sp and scale it again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
