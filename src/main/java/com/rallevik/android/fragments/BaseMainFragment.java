/*
 * Builds a tabbed main screen: a row of TopMenu views above a ViewPager whose pages are
 * ContentFragment instances. setMenus needs the views from onCreateView and creates one page per
 * menu child, and onActivityCreated attaches an adapter that serves the fragments list. Menu taps
 * and page swipes both lead to the same selection path, which highlights the active menu and asks
 * the shown page to update its data. Position 6 opens the opinion screen instead of staying on a
 * page, and position 4 is the location page with a province panel.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallevik.android.MainActivity;
import com.rallevik.android.R;
import com.rallevik.android.activitys.OpinionActivity;
import com.rallevik.android.activitys.SearchActivity;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.views.TopMenu;
import com.rallevik.android.views.WeatherView;

import java.util.ArrayList;

public abstract class BaseMainFragment extends Fragment {
    /**
     * Indexed in step with fragments: menu i selects page i.
     */
    protected ArrayList<TopMenu> mMenuList = new ArrayList<>();
    protected LinearLayout mMenuContainer;
    protected WeatherView weatherView;
    protected ViewPager mViewPager = null;

    public ArrayList<ContentFragment> fragments = new ArrayList<>();

    private MainActivity mainActivity;

    /**
     * The last real page shown, restored after a swipe onto position 6.
     */
    private int lastPosition = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();

        // Uses the child fragment manager because the pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_main_fragment_layout, null);

        mMenuContainer = (LinearLayout) view.findViewById(R.id.main_fragment_sub_menu_container);
        weatherView = (WeatherView) view.findViewById(R.id.weather_view);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setCurrentItem(0);
        // Keeps up to 10 pages on each side alive, so switching tabs doesn't rebuild them.
        mViewPager.setOffscreenPageLimit(10);

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startActivity(new Intent(mainActivity, SearchActivity.class));
            }
        });

        return view;
    }

    public void setMenus(ArrayList<String> menus) {
        // index always equals i. It is stored as the view tag so the shared click listener can
        // tell which menu was tapped.
        int index = 0;
        int length = mMenuContainer.getChildCount();
        for (int i = 0; i < length; i++) {
            TopMenu topMenu = (TopMenu) mMenuContainer.getChildAt(i);
            topMenu.setOnClickListener(menuOnClickListener);
            // menus needs at least as many entries as the container has children, or this throws
            // IndexOutOfBoundsException.
            topMenu.setMenuText(menus.get(i));
            topMenu.setTag(index);

            // The fifth menu shows the stored city name, falling back to a default, and gets an
            // add button.
            if (i == 4) {
                String cityName = SharedPrefUtils.getString("difang_cityname_v2", "北京");
                topMenu.setMenuText(cityName);
                topMenu.showMenuAdd(mAddOnClickListener);
            }
            mMenuList.add(topMenu);

            ContentFragment content = new ContentFragment();

            // Page ids: child 4 becomes the location page, child 5 gets id 10, and the rest get
            // index + 1 (child 0 gets 1, child 3 gets 4, child 6 gets 7).
            if (i == 4) {
                content.setLocationPageType();
            } else if (i == 5) {
                content.setPageId(10);
            } else {
                content.setPageId(index + 1);
            }
            fragments.add(content);

            index++;
        }

        // Loaded directly because selecting item 0 while it is already current does not fire
        // onPageSelected.
        fragments.get(0).updateData();

        mMenuList.get(0).setActive(true);
        onMenuClick(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Leaves exactly one menu active when index is in range, and none otherwise.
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
            if (position == 6) {
                Intent intent6 = new Intent(getActivity(), OpinionActivity.class);
                startActivity(intent6);

                // Snapping back fires onPageSelected again with lastPosition, which re-highlights
                // that menu and refreshes that page.
                mViewPager.setCurrentItem(lastPosition);
            } else {
                lastPosition = position;

                updateMenuActiveState(position);
                fragments.get(position).updateData();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in setMenus.
            int index = (int) view.getTag();
            if (index == 6) {
                Intent intent6 = new Intent(getActivity(), OpinionActivity.class);
                startActivity(intent6);

            } else {
                updateMenuActiveState(index);

                // A second tap on the location menu while it is shown toggles the province panel,
                // and any other tap closes it. Both branches need at least five pages.
                if (index == 4 && mViewPager.getCurrentItem() == 4) {
                    fragments.get(4).toggleProvincePannel();
                } else {
                    fragments.get(4).closeProvincePannel();
                }
                onMenuClick(index);
            }
        }
    };

    private View.OnClickListener mAddOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The add button acts only while the location page is the one shown.
            int index = mViewPager.getCurrentItem();
            if (index == 4) {
                fragments.get(4).toggleProvincePannel();
            }
        }
    };


    /**
     * Protected so subclasses can add behaviour on top of page selection.
     */
    protected void onMenuClick(int index) {
        mViewPager.setCurrentItem(index);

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
