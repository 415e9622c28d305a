/*
 * Bottom bar button that inflates an icon and label, fills them from the button_text and
 * button_icon XML attributes, and mirrors one selected state on both.
 */
package com.rallevik.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevik.android.R;

public class BottomButton extends RelativeLayout {

	private TextView mTitleView;
	private ImageView mTitleIcon;

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		LayoutInflater.from(getContext()).inflate(R.layout.main_bottom_button,
				this);

		mTitleView = (TextView) findViewById(R.id.main_bar_bottom_text);
		mTitleIcon = (ImageView) findViewById(R.id.main_bar_bottom_icon);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.BottomButton);
		String btnText = a.getString(R.styleable.BottomButton_button_text);
		// Falls back to -1 when the icon attribute is not set.
		Integer btnIcon = a.getResourceId(R.styleable.BottomButton_button_icon,
				-1);
		mTitleView.setText(btnText);

		mTitleIcon.setBackgroundResource(btnIcon);

		// The TypedArray must be released after reading so the framework can reuse it.
		a.recycle();
	}

	public void setActive(boolean active) {

		// Selecting both views lets selector resources switch the icon and the text appearance
		// together.
		mTitleIcon.setSelected(active);
		mTitleView.setSelected(active);

	}

}
