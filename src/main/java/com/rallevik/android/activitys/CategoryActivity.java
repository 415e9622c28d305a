/*
 * Shows one category as a pager of content pages under a row of top menu buttons, whose names and
 * channels come from a channel-menu request. initContentView builds one ContentFragment per
 * TopMenu child already in the layout and keeps the menu row hidden. onCreate then requests the
 * menus, and onApiChannelMenusUpdate names the buttons, shows the row and selects the page whose
 * cid matches the intent's cid. Button clicks and swipes both go through updateMenuActiveState, so
 * the selected button is the only active one. mMenuList and fragments are parallel lists: index i
 * is both a button's tag and its pager position.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Menus;
import com.rallevik.android.fragments.ContentFragment;
import com.rallevik.android.views.TopMenu;
import com.rallevik.android.views.WeatherView;

import java.util.ArrayList;

/**
 * 栏目Activity
 */
public class CategoryActivity extends BaseTitleActivity {

    /**
     * Number of menu slots filled from the response; slots beyond the response's entry count are
     * hidden, and entries beyond this count are ignored.
     */
    private static final int MAX_MENU_COUNT = 4;

    protected WeatherView weatherView;
    private LinearLayout mMenuContainer;
    protected ArrayList<TopMenu> mMenuList = new ArrayList<>();

    protected ViewPager mViewPager = null;
    public ArrayList<ContentFragment> fragments = new ArrayList<>();
    private String pid, cid;
    private Menus menusInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pname = getIntent().getStringExtra("pname");
        setScreenTitle(pname);

        pid = getIntent().getStringExtra("pid");
        cid = getIntent().getStringExtra("cid");
        String requestPid;
        // A pid of "10" is requested as "21"; any other pid is sent unchanged, and the reply goes
        // to the method named by the last argument.
        if (pid.equals("10")) {
            requestPid = "21";
        } else {
            requestPid = pid;
        }
        // 加载菜单
        Api.getChannelMenus(requestPid, Menus.class, mApiHandler, "onApiChannelMenusUpdate");
    }

    @Override
    protected View initContentView() {
        View mContentView = LayoutInflater.from(this).inflate(R.layout.activity_category, null);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
        mMenuContainer = (LinearLayout) mContentView.findViewById(R.id.main_fragment_sub_menu_container);
        mMenuContainer.setVisibility(View.GONE);

        initMenus();

        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Pages within 10 positions of the current one keep their views when swiped away instead
        // of being destroyed.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

        return mContentView;
    }

    /**
     * 初始化顶部菜单按钮
     */
    private void initMenus() {
        int index = 0;
        int menuCount = mMenuContainer.getChildCount();
        for (int i = 0; i < menuCount; i++) {
            TopMenu menu = (TopMenu) mMenuContainer.getChildAt(i);
            menu.setOnClickListener(menuOnClickListener);
            // The tag is the button's index, which menuOnClickListener reads back as the pager
            // position to show.
            menu.setTag(index);

            mMenuList.add(menu);

            // 初始化Fragment
            ContentFragment fragment = new ContentFragment();
            fragments.add(fragment);

            index++;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateMenuActiveState(position);
            // Asks the newly selected fragment to updateData on every selection, not only on its
            // first display.
            fragments.get(position).updateData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 更新菜单按钮状态
     */
    private void updateMenuActiveState(int activePosition) {
        for (int i = 0; i < mMenuList.size(); i++) {
            if (activePosition == i) {
                mMenuList.get(i).setActive(true);
            } else {
                mMenuList.get(i).setActive(false);
            }
        }
    }

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            updateMenuActiveState(position);
            mViewPager.setCurrentItem(position);
        }
    };

    public void onApiChannelMenusUpdate(Message msg) {
        // arg1 == 1 marks a delivered response and error 200 a successful one; otherwise the menu
        // row stays hidden and no page is loaded.
        if (msg.arg1 == 1) {
            menusInfo = (Menus) msg.obj;
            if (menusInfo.error == 200) {
                // 替换菜单文字, 并初始化内容页面
                int activePosition = updateMenuTextAndInitFragmentContent();

                mMenuContainer.setVisibility(View.VISIBLE);
                updateMenuActiveState(activePosition); // 立即更新按钮状态
                mViewPager.setCurrentItem(activePosition);
                // Called directly because ViewPager fires onPageSelected only when the item
                // changes, so an activePosition of 0 at start would otherwise load nothing.
                fragments.get(activePosition).updateData(); // 更新当前正在查看的内容页面
            }
        }
    }

    /**
     * 更新菜单文字，并初始化内容Fragment
     */
    private int updateMenuTextAndInitFragmentContent() {
        int activePosition = 0;

        // Example: with 3 menu entries, slots 0 to 2 get names and channel cids and slot 3 is
        // hidden; with 6 entries, entries 4 and 5 are dropped. The loop expects at least
        // MAX_MENU_COUNT buttons in mMenuList.
        for (int i = 0; i < MAX_MENU_COUNT; i++) {
            if (i < menusInfo.menuList.size()) {
                mMenuList.get(i).setMenuText(menusInfo.menuList.get(i).cname);
                fragments.get(i).setChannelPageType(menusInfo.menuList.get(i).cid);

                // There is no break, so if several entries share the intent's cid the last one
                // wins; with no match, page 0 stays selected.
                if (cid.equals(menusInfo.menuList.get(i).cid)) {
                    activePosition = i;
                }
            } else { // 隐藏不需要显示的按钮
                mMenuList.get(i).setVisibility(View.GONE);
            }
        }

        return activePosition;
    }

    class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
