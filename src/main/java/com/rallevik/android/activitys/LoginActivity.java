/*
 * Pairs a two-tab header with a two-page pager holding the login and registration fragments. A
 * swipe reports the new page through onPageSelected to setCurrentTab. A tab change arrives in
 * onTabChange and moves the pager, so each control keeps the other in step. onCreate shows the tab
 * bar, selects tab 0 and registers this activity as the tab listener.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.fragments.LoginFragment;
import com.rallevik.android.fragments.RegFragment;

public class LoginActivity extends BaseTitleActivity implements BaseTitleActivity.OnMainTabChangeListener {
    private ViewPager mViewPager = null;
    private LoginFragment loginFragment = null;
    private RegFragment regFragment = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabContainer();
        setCurrentTab(0);
        setOnMainTabChangeListener(this);
    }

    @Override
    protected View initContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        // The adapter reads these fields only when getItem runs, so they must be set before the
        // pager asks for its pages.
        loginFragment = new LoginFragment();
        regFragment = new RegFragment();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onTabChange(int tabIndex) {
        mViewPager.setCurrentItem(tabIndex);
    }

    class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is login; any other position, in practice only 1, is registration.
            return position == 0 ? loginFragment : regFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
