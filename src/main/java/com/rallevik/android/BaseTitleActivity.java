package com.rallevik.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An activity with its own title bar: a back control that finishes, the title, an image action
 * and a text action on the right, and the two tabs that LoginActivity shows instead of the title.
 * The subclass's view from initContentView fills the area below; mVideoContainer lies over it for
 * a full-screen video.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    public interface OnMainTabChangeListener {
        void onTabChange(int tabIndex);
    }

    protected FrameLayout mVideoContainer;
    private TextView mTitleView;
    private ImageView mMenu;
    private TextView mMenuText;
    private View mTabContainer;
    private TextView[] mTabs;
    private OnMainTabChangeListener onMainTabChangeListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_title_layout);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mMenu = (ImageView) findViewById(R.id.title_menu);
        mMenuText = (TextView) findViewById(R.id.title_menu_text);
        mTabContainer = findViewById(R.id.title_tab_container);
        mTabs = new TextView[]{(TextView) findViewById(R.id.title_tab_login), (TextView) findViewById(R.id.title_tab_reg)};
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTag(i);
            mTabs[i].setOnClickListener(onTabClickListener);
        }
        mVideoContainer = (FrameLayout) findViewById(R.id.title_video_container);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((FrameLayout) findViewById(R.id.title_content)).addView(initContentView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs inside onCreate, so subclasses may use the fields it sets right after super.onCreate.
     */
    protected abstract View initContentView();

    public void setScreenTitle(String title) {
        mTitleView.setText(title);
    }

    public void setMenu(int resId) {
        mMenu.setImageResource(resId);
        mMenu.setVisibility(View.VISIBLE);
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * The text action shows once a screen asks for it.
     */
    public TextView getMenuTextView() {
        mMenuText.setVisibility(View.VISIBLE);
        return mMenuText;
    }

    public void showTabContainer() {
        mTitleView.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.VISIBLE);
    }

    public void setCurrentTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
    }

    public void setOnMainTabChangeListener(OnMainTabChangeListener listener) {
        onMainTabChangeListener = listener;
    }

    private View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            setCurrentTab(index);
            if (onMainTabChangeListener != null) {
                onMainTabChangeListener.onTabChange(index);
            }
        }
    };
}
