/*
 * Builds the main screen, keeps both tab fragments in one container and switches between them by
 * showing one and hiding the other. It also fires three server calls whose answers come back
 * through mApiHandler to the public onApi methods named in the calls. The city list answer goes to
 * CityList, and the location answer is stored in preferences and pushed to the home page when its
 * view exists. The update answer may open a dialog that sends the user to the download link.
 */
package com.rallevik.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.rallevik.android.activitys.UploadImageActivity;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CityInfo;
import com.rallevik.android.api.Menus;
import com.rallevik.android.api.UpdateInfo;
import com.rallevik.android.db.CityList;
import com.rallevik.android.env.GlobalEnv;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.fragments.MineFragment;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.views.BottomButton;
import com.rallevik.android.widget.CommonDialog;

/**
 * The launcher: the home page and 我的 above a bottom bar, whose middle button opens 随手拍. At
 * start it loads the local city list, the current city and the version check.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private BottomButton mHomeButton;
    private BottomButton mUploadButton;
    private BottomButton mMineButton;
    private MainFragment mainFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHomeButton = (BottomButton) findViewById(R.id.main_bottom_home);
        mUploadButton = (BottomButton) findViewById(R.id.main_bottom_upload);
        mMineButton = (BottomButton) findViewById(R.id.main_bottom_mine);
        mHomeButton.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
        mMineButton.setOnClickListener(this);

        // Both fragments are added once and from then on only shown or hidden, so each keeps its
        // views and loaded data across tab switches; mineFragment starts hidden to match the home
        // button being active.
        mainFragment = new MainFragment();
        mineFragment = new MineFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, mainFragment)
                .add(R.id.main_content, mineFragment).hide(mineFragment).commit();
        mHomeButton.setActive(true);

        // The last argument of each call must match the name of a public method below that takes a
        // Message, because Api.callBack finds it by reflection; renaming one without the other
        // throws when the answer arrives.
        Api.getChannelMenus("100", Menus.class, mApiHandler, "onApiCityList");
        Api.getLocation(CityInfo.class, mApiHandler, "onApiLocation");
        Api.checkUpdate(GlobalEnv.VERSION, UpdateInfo.class, mApiHandler, "onApiUpdate");
    }

    @Override
    public void onClick(View v) {
        // The middle button only opens the upload screen and returns before touching the
        // fragments, so the visible tab and the button states stay as they were.
        if (v.equals(mUploadButton)) {
            startActivity(new Intent(this, UploadImageActivity.class));
            return;
        }
        // Any other click is home or mine; the same flag drives both the transaction and both
        // buttons, so exactly one of them is active.
        boolean home = v.equals(mHomeButton);
        if (home) {
            getSupportFragmentManager().beginTransaction().show(mainFragment).hide(mineFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(mineFragment).hide(mainFragment).commit();
        }
        mHomeButton.setActive(home);
        mMineButton.setActive(!home);
    }

    public void onApiCityList(Message msg) {
        // arg1 is 1 only when an answer arrived and parsed; otherwise CityList is left unchanged.
        if (msg.arg1 == 1) {
            CityList.sCitylist = (Menus) msg.obj;
            CityList.refreshRank();
        }
    }

    public void onApiLocation(Message msg) {
        if (msg.arg1 == 1) {
            CityInfo cityInfo = (CityInfo) msg.obj;
            // Only error 200 counts as a located city; the city name is stored under the key
            // MainFragment.updateLocation reads.
            if (cityInfo.error == 200) {
                SharedPrefUtils.setString("difang_cid_v2", cityInfo.cid);
                SharedPrefUtils.setString("difang_cityname_v2", cityInfo.location);
                SharedPrefUtils.setString("location_city", cityInfo.location);
                // The answer can arrive before the home page has built its view; it is then
                // skipped here, and the fragment's own onActivityCreated call to updateLocation
                // reads the stored values later.
                if (mainFragment.getView() != null) {
                    mainFragment.updateLocation();
                }
            }
        }
    }

    public void onApiUpdate(Message msg) {
        if (msg.arg1 == 1) {
            final UpdateInfo updateInfo = (UpdateInfo) msg.obj;
            // Only state 1 shows the dialog; both buttons dismiss it first, and the update button
            // then opens updateInfo.url with ACTION_VIEW for whatever app handles that link.
            if (updateInfo.state == 1) {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle("发现新版本，是否更新?").setCancleBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setOkBtn("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url)));
                    }
                });
                dialog.show();
            }
        }
    }
}
