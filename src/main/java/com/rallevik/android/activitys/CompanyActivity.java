/*
 * Shows a one-page pager that holds a single news-list fragment for the company named in the
 * launching intent. initContentView builds the pager and picks the fragment, reusing any instance
 * the fragment manager restored. onCreate then gives that fragment the company id and title, and a
 * handler asks it to load data one second later. The fragment field is shared by the handler,
 * onCreate and the adapter, so initContentView must assign it before onCreate reaches the line
 * that sets the company.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.fragments.KuaiBaoFragment;

public class CompanyActivity extends BaseTitleActivity {
    private ViewPager mViewPager = null;
    private int companyId;
    private KuaiBaoFragment kuaiBaoFragment;

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread. It ignores
     * the message's what value, so any message sent to it reloads the fragment.
     */
    private Handler sendHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            kuaiBaoFragment.updateData();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "companyId" extra yields 0, and that value is still passed to the fragment.
        companyId= getIntent().getIntExtra("companyId",0);
        String title = getIntent().getStringExtra("companyName");
        setScreenTitle(title);
        kuaiBaoFragment.setCompanyId(companyId);

        // updateData runs about 1000 ms after onCreate, not during it.
        sendHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.layout_cityfrg, null);
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // After a recreation the pager shows the page the fragment manager restored and does not
        // ask getItem again, so that page is the one given the company.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        kuaiBaoFragment = restored != null ? (KuaiBaoFragment) restored : new KuaiBaoFragment();
        kuaiBaoFragment.setPageType(1);

        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

        return contentView;
    }

    class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position returns the same instance. With getCount fixed at 1, only position 0
            // is ever asked for.
            return kuaiBaoFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
