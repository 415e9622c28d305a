/*
 * Shows a three-tab screen: a row of TopMenu tabs above a ViewPager whose pages are the fragments
 * built alongside the tabs. initContentView must run before the body of onCreate, because onCreate
 * uses the menus and pager it fills. Tapping a tab and swiping both end in onPageSelected, which
 * highlights the tab, reloads that fragment and records the page index in stack. backToZhuanbao
 * reads that history to return to the page shown before the current one.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rallevik.android.BaseFragment;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.fragments.CompanFragment;
import com.rallevik.android.fragments.KuaiBaoFragment;
import com.rallevik.android.fragments.ZhuanBaoFragment;
import com.rallevik.android.views.TopMenu;

import java.util.ArrayList;

public class OpinionActivity extends BaseTitleActivity {
    private static final int MAX_MENU_COUNT = 3;
    /**
     * Tabs in container order; a tab's list index, its tag and its page index are all the same
     * number.
     */
    protected ArrayList<TopMenu> mMenuList = new ArrayList<TopMenu>();
    private LinearLayout mMenuContainer;
    protected ViewPager mViewPager = null;
    /**
     * One fragment per tab position, filled by initMenus; the adapter hands out these same
     * instances.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    // History of selected page indexes, used to navigate back
    public ArrayList<Integer> stack = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("舆情");
        // Expects at least three tabs already in mMenuList, or get throws.
        updateMenuTexts();

        int pos =  0;
        Intent intent = getIntent();
        if (intent != null) {
            pos = intent.getIntExtra("pos", 0);
        }

        // When pos is 0, setCurrentItem does not change the page, so onPageSelected never fires.
        // The first load of page 0 is therefore done here; another page is loaded by
        // onPageSelected. The page is chosen once the pager has laid out and so created the
        // fragments. The stack entry is made here for every page, so that backToZhuanbao finds
        // two entries even when the screen opened on its last page.
        final int first = pos;
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(first);
                updateMenuActiveState(first);
                if (first == 0)
                    fragments.get(first).updateData();
            }
        });
        stack.add(pos);
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_opinion, null);
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        mMenuContainer = (LinearLayout) contentView.findViewById(R.id.main_fragment_sub_menu_container);
        mMenuContainer.setVerticalGravity(View.GONE);
        initMenus();

        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of 10 is more than the three pages, so every fragment is kept alive once made
        // and updateData can reach any of them.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

        return contentView;
    }

    /**
     * Every child of the container must be a TopMenu or the cast throws; children 0, 1 and 2 get
     * the news-flash, special-report and company fragments, and each tag is the child's index.
     */
    private void initMenus() {
        int len = mMenuContainer.getChildCount();
        int tag = 0;
        for (int i = 0; i < len; i++) {
            TopMenu menu = (TopMenu) mMenuContainer.getChildAt(i);
            menu.setOnClickListener(menuOnClickListener);
            menu.setTag(tag++);
            mMenuList.add(menu);

            if (i == 0) {
                KuaiBaoFragment fragment = new KuaiBaoFragment();
                fragments.add(fragment);
            } else if (i == 1) {
                ZhuanBaoFragment fragment = new ZhuanBaoFragment();

                fragments.add(fragment);
            } else if (i == 2) {
                CompanFragment fragment = new CompanFragment();
                fragments.add(fragment);
            }
        }
    }

    private void updateMenuTexts() {
        mMenuList.get(0).setMenuText("快报");
        mMenuList.get(1).setMenuText("专报");
        mMenuList.get(2).setMenuText("企业");
    }

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setCurrentItem to another page fires onPageSelected, which loads data and pushes the
            // stack; tapping the tab already shown fires neither, so no reload happens.
            int pos = (int) view.getTag();
            updateMenuActiveState(pos);
            mViewPager.setCurrentItem(pos);
        }
    };

    /**
     * Leaves exactly the tab at index active; an index past the list leaves none active.
     */
    private void updateMenuActiveState(int index) {
        for (int i = 0; i < mMenuList.size(); i++) {
            if (index == i) {
                mMenuList.get(i).setActive(true);
            } else {
                mMenuList.get(i).setActive(false);
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateMenuActiveState(position);
            fragments.get(position).updateData();
            stack.add(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Needs at least two entries, or get(-1) throws. For example, with stack [0, 1, 2] this shows
     * page 1, and onPageSelected then makes the stack [0, 1, 2, 1].
     */
    public void backToZhuanbao() {
        mViewPager.setCurrentItem(stack.get(stack.size() - 2));
    }

    /**
     * Serves the shared fragments list by position, so page count equals fragments.size().
     */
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
