package com.rallevik.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallevik.android.api.Api;
import com.rallevik.android.api.Weather;
import com.rallevik.android.db.CityList;
import com.rallevik.android.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home page: the seven channel menus (slot 4 the local city, slot 6 舆情) and the weather of
 * the local city.
 */
public class MainFragment extends BaseMainFragment {
    private static final String[] MENUS = {"要闻", "环保", "生态", "视频", "地方", "随手拍", "舆情"};

    private Handler mApiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Api.callBack(MainFragment.this, msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The menus and their pages exist before onActivityCreated sets the pager adapter.
        setMenus(new ArrayList<>(Arrays.asList(MENUS)));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateLocation();
    }

    /**
     * Shows the stored local city on its menu and asks for its weather.
     */
    public void updateLocation() {
        mMenuList.get(4).setMenuText(SharedPrefUtils.getString("difang_cityname_v2", "北京"));
        Api.getWeather(CityList.getLocationCid(), Weather.class, mApiHandler, "onApiWeather");
    }

    public void onApiWeather(Message msg) {
        if (msg.arg1 == 1) {
            weatherView.update((Weather) msg.obj);
        }
    }
}
