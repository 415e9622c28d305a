/*
 * Top tab item holding a label, an underline and an optional add button. setActive selects the
 * label and shows or hides the underline, while showMenuAdd and setLocationStyle adjust margins
 * given in dp and converted through DensityUtil.
 */
package com.rallevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevik.android.MyApplication;
import com.rallevik.android.R;
import com.rallevik.android.utils.DensityUtil;

public class TopMenu extends LinearLayout {
    private TextView mMenuText = null;
    private View mLineView = null;
    private TextView mMenuAdd = null;
    private LinearLayout mTextContainer = null;

    public TopMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used when the view is inflated from XML; both constructors share init.
     */
    public TopMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.top_menu_layout, this);

        mMenuText = (TextView) findViewById(R.id.top_menu_text);
        mLineView = findViewById(R.id.top_menu_line);
        mMenuAdd = (TextView) findViewById(R.id.top_menu_add);
        mTextContainer = (LinearLayout) findViewById(R.id.top_menu_text_container);
    }

    public void setMenuText(String text) {
        mMenuText.setText(text);

    }

    public void showMenuAdd(View.OnClickListener onClickListener) {
        mMenuAdd.setVisibility(View.VISIBLE);
        mMenuAdd.setOnClickListener(onClickListener);
        // The cast requires the underline's parent in the layout to be a RelativeLayout, or it
        // throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLineView.getLayoutParams();
        // Sets left 0, top 5dp, right 10dp and bottom 0, replacing any margins the underline had
        // before.
        lp.setMargins(0, DensityUtil.dip2px(MyApplication.sContext, 5.0F), DensityUtil.dip2px(MyApplication.sContext, 10.0F), 0);
        mLineView.setLayoutParams(lp);
    }

    public void setLocationStyle() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
        // Sets left 8dp, top 12dp, right 8dp and bottom 0 on the text container.
        lp.setMargins(DensityUtil.dip2px(MyApplication.sContext, 8.0F), DensityUtil.dip2px(MyApplication.sContext, 12.0F), DensityUtil.dip2px(MyApplication.sContext, 8.0F), 0);
        mTextContainer.setLayoutParams(lp);
    }

    public void setActive(boolean active) {
        mMenuText.setSelected(active);

        if (active) {
            mLineView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the underline's space, so the tab's size does not
            // change when it is toggled.
            mLineView.setVisibility(INVISIBLE);
        }
    }
}
