/*
 * Shows local news as a pager with one top menu button per city, built at runtime from the cached
 * CityList.sCitylist rather than from a request. onCreate reads the login state from the stored
 * username, calls loadCityMenus to create buttons and fragments and select the page whose cid
 * matches the intent, and wires the title's menu text to a city-status query. The selected
 * button's cid is copied into cityid, so the status query targets the city on screen. onUpdate
 * turns the status reply into a toast, a dialog or a start of OpinionCityActivity, and a
 * successful login result sets isLogin.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Menus;
import com.rallevik.android.api.ZhuanbaoCity;
import com.rallevik.android.db.CityList;
import com.rallevik.android.fragments.ContentFragment;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.views.TopMenu;
import com.rallevik.android.views.WeatherView;
import com.rallevik.android.widget.CommonDialog;

import java.util.ArrayList;

/**
 * 本地Activity
 */
public class CategoryLocationActivity extends BaseTitleActivity {

    protected WeatherView weatherView;
    private LinearLayout mMenuContainer;
    protected ArrayList<TopMenu> mMenuList = new ArrayList<>();

    protected ViewPager mViewPager = null;
    public ArrayList<ContentFragment> fragments = new ArrayList<>();
    private String pid, cid;
    private Menus menusInfo;
    /**
     * It starts as the intent cid and then follows the selected menu entry. The title click parses
     * it as an int, so it must be numeric.
     */
    private String cityid;
    /**
     * Set on the pager in initContentView while fragments is still empty, then notified in
     * loadCityMenus once the fragments exist.
     */
    private MyFragmentAdapter myFragmentAdapter = null;
    /**
     * True when a non-empty login_username is stored at creation, or after LoginActivity returns
     * result 1 for request 123.
     */
    private boolean isLogin = false;
    private CommonDialog loginAlertDialog;
    private CommonDialog warnDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pname = getIntent().getStringExtra("pname");
        setScreenTitle(pname);

        pid = getIntent().getStringExtra("pid");
        cid = getIntent().getStringExtra("cid");
        cityid = cid;
        String username = SharedPrefUtils.getString("login_username", "");// 获取用户昵称
        if (!TextUtils.isEmpty(username)) {
            isLogin = true;
        }

        // The listener reads isLogin, cityid and loginAlertDialog only when clicked, so building
        // the dialog further down in onCreate is enough.
        getMenuTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin)
                    Api.getCityStatus(Integer.parseInt(cityid), ZhuanbaoCity.class, mApiHandler, "onUpdate");
                else loginAlertDialog.show();
            }
        });

        // 加载菜单
        loadCityMenus();
        loginAlertDialog = new CommonDialog(this);
        // Cancel only closes the dialog; OK opens LoginActivity for a result with request code
        // 123, which onActivityResult handles.
        loginAlertDialog.setTitle("请登录后查看，是否登录?").setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAlertDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAlertDialog.dismiss();
                Intent intent = new Intent(CategoryLocationActivity.this, LoginActivity.class);
                startActivityForResult(intent, 123);
            }
        });
    }

    @Override
    protected View initContentView() {
        View mContentView = LayoutInflater.from(this).inflate(R.layout.activity_category_location, null);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
        mMenuContainer = (LinearLayout) mContentView.findViewById(R.id.main_fragment_sub_menu_container);
        mMenuContainer.setVisibility(View.GONE);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Up to 40 pages on each side keep their views, since the page count follows the size of
        // the city list.
        mViewPager.setOffscreenPageLimit(40);
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentAdapter);

        return mContentView;
    }

    /**
     * 初始化顶部菜单按钮
     */
    private void initMenus() {
        int index = 0;
        // One button and one fragment are made per city entry, so mMenuList, fragments and
        // menusInfo.menuList share indexes.
        int menuCount = menusInfo.menuList.size();
        for (int i = 0; i < menuCount; i++) {
            TopMenu menu = new TopMenu(getApplicationContext());
            menu.setOnClickListener(menuOnClickListener);
            menu.setTag(index);
            menu.setLocationStyle();
            mMenuList.add(menu);
            mMenuContainer.addView(menu);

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
                // The active entry's cid becomes cityid, which the title click parses. menusInfo
                // must already be loaded, since its indexes follow mMenuList.
                cityid = menusInfo.menuList.get(i).cid;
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

    public void loadCityMenus() {
        // Relies on initContentView having set mMenuContainer and myFragmentAdapter. initMenus
        // must fill the lists before the text pass reads them, and notifyDataSetChanged must come
        // before setCurrentItem so the pager knows the new page count.
        menusInfo = CityList.sCitylist;
        if (menusInfo.error == 200) {
            initMenus();
            // 替换菜单文字, 并初始化内容页面
            int activePosition = updateMenuTextAndInitFragmentContent();

            mMenuContainer.setVisibility(View.VISIBLE);
            updateMenuActiveState(activePosition); // 立即更新按钮状态
            myFragmentAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(activePosition);
            // Needed because onPageSelected does not fire when activePosition is already the
            // current item, for example 0.
            fragments.get(activePosition).updateData(); // 更新当前正在查看的内容页面
        }
    }

    /**
     * 更新菜单文字，并初始化内容Fragment
     */
    private int updateMenuTextAndInitFragmentContent() {
        // Starts at -1 so only the first entry whose cid equals the intent cid is taken and later
        // duplicates are skipped. Example: cids 5, 7, 7 with intent cid 7 give 1.
        int activePosition = -1;

        int menuCount = mMenuList.size();
        for (int i = 0; i < menuCount; i++) {
            mMenuList.get(i).setMenuText(menusInfo.menuList.get(i).cname);
            fragments.get(i).setChannelPageType(menusInfo.menuList.get(i).cid);

            if (cid.equals(menusInfo.menuList.get(i).cid) && activePosition == -1) {
                activePosition = i;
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

    /**
     * 查询城市状态
     */
    public void onUpdate(Message msg) {
        // Only a delivered response (arg1 == 1) is handled; a "fail" state shows responseData as a
        // toast, and otherwise focusStatus picks the reaction.
        if (1 == msg.arg1) {
            final ZhuanbaoCity sigleCity = (ZhuanbaoCity) msg.obj;
            if ("fail".equals(sigleCity.state)) {
                Toast.makeText(CategoryLocationActivity.this, sigleCity.responseData, Toast.LENGTH_LONG).show();
            } else {
                // focusStatus -1 shows tips as a toast; 0 shows tips and opens the city page after
                // OK; 2 or 4 shows tips only; 1 or 3 opens the city page at once; any other value
                // does nothing.
                if (sigleCity.focusStatus == -1) {
                    Toast.makeText(CategoryLocationActivity.this, sigleCity.tips, Toast.LENGTH_LONG).show();
                } else if (sigleCity.focusStatus == 0) {
                    // warnDialog is rebuilt for each reply, and its OK handler reads the field at
                    // click time, so it dismisses whichever dialog was built last.
                    warnDialog = new CommonDialog(CategoryLocationActivity.this);
                    warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warnDialog.dismiss();
                            startOpinionCity(sigleCity);
                        }
                    });
                    warnDialog.show();
                } else if (sigleCity.focusStatus == 2 || sigleCity.focusStatus == 4) {
                    warnDialog = new CommonDialog(CategoryLocationActivity.this);
                    warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warnDialog.dismiss();
                        }
                    });
                    warnDialog.show();
                } else if (sigleCity.focusStatus == 1 || sigleCity.focusStatus == 3) {
                    startOpinionCity(sigleCity);
                }
            }
        }
    }

    private void startOpinionCity(ZhuanbaoCity city) {
        Intent intent = new Intent(CategoryLocationActivity.this, OpinionCityActivity.class);
        intent.putExtra("cityInfo", city);
        startActivity(intent);
    }

    /**
     * 舆情专包
     */
    private void startOpinionZhuanbao() {
        Intent intent = new Intent(CategoryLocationActivity.this, OpinionActivity.class);
        intent.putExtra("pos", 1);
        startActivity(intent);
    }

    /**
     * 登录结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 123 with result code 1 counts as a login; any other result leaves isLogin
        // unchanged.
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        }
    }
}
