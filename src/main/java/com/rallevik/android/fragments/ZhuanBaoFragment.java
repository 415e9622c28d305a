/*
 * Shows a four-column grid of cities, fetched once the user counts as logged in, meaning a
 * non-empty login_uid is stored. updateData sends the list request and onApiUpdateCity builds the
 * adapter from the reply. Tapping a cell requests that city's status, and onUpdate branches on the
 * reply's state and focusStatus to show a toast, show a notice dialog, or open
 * OpinionCityActivity. A login dialog built in onCreate is shown whenever an action needs login.
 * Its confirm button starts LoginActivity with request 123, and the result of that request runs
 * updateData again.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.OpinionCityActivity;
import com.rallevik.android.adapters.CityAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.ZhuanbaoCity;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.CommonDialog;

public class ZhuanBaoFragment extends BaseFragment {

    private GridView mGridView;
    /**
     * Item clicks read zhuanbaoCity.datas by grid position, so this list must stay in the order
     * the adapter shows.
     */
    public ZhuanbaoCity zhuanbaoCity;
    public CityAdapter cityAdapter;
    /**
     * Cleared as soon as the list request is sent, so updateData fetches at most once per fragment
     * instance, even if that reply fails.
     */
    private boolean isFirst = true;
    private CommonDialog loginAlertDialog;
    private CommonDialog blockDialog;
    private CommonDialog warnDialog;
    private int lastPosition = -1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment in onCreate and reused by checkLogin and by item clicks.
        loginAlertDialog = new CommonDialog(getActivity());
        loginAlertDialog.setTitle("请登录后查看，是否登录?").setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAlertDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAlertDialog.dismiss();
                startActivityForResult(new Intent(getActivity(),LoginActivity.class), 123);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FRGMENT","ZHUANBAO");
    }

    @Nullable
    @Override
    public View  onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gridview,null);
        mGridView = (GridView)rootView.findViewById(R.id.content_province_grid);
        return  rootView;
    }

    @Override
    public void updateData() {
        // When not logged in, checkLogin shows the login dialog and isFirst stays true, so a later
        // call can still fetch the list.
        if(checkLogin() && isFirst) {
            Api.getZhuanbaoList(ZhuanbaoCity.class,mApiHandler,"onApiUpdateCity");
            isFirst = false;
        }
    }

    private boolean checkLogin() {
        // Returns false after showing the dialog, so a caller only has to skip its own work.
        boolean ret = false;
        if(hasLogin()) {
            ret = true;
        }else {
            loginAlertDialog.show();
        }
        return ret;
    }


    public void onApiUpdateCity(Message message) {
        if(message.arg1 == 1) {
            zhuanbaoCity = (ZhuanbaoCity) message.obj;
            // A new adapter is created for each successful reply, and the click listener is
            // attached only once data exists.
            mGridView.setNumColumns(4);
            mGridView.setOnItemClickListener(onItemClickListener);
            cityAdapter = new CityAdapter(getActivity());
            cityAdapter.setDataSource(zhuanbaoCity.datas);
            mGridView.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Login is read from preferences at tap time, not taken from the state when the list
            // was loaded.
            if(hasLogin()) {
                // lastPosition records the latest tapped cell.
                Api.getCityStatus(zhuanbaoCity.datas.get(position).cityId,ZhuanbaoCity.class,mApiHandler,"onUpdate");
                lastPosition = position;
            }else {
                loginAlertDialog.show();
            }
        }
    };

    private boolean hasLogin() {
        // Unlike MineFragment, which checks login_username, this screen decides login from
        // login_uid.
        String uid = SharedPrefUtils.getString("login_uid","");
        return !TextUtils.isEmpty(uid);
    }

    public void onUpdate(Message message) {
        if(1 == message.arg1) {
            if(1 == message.arg1) {
                // Final so the status-0 dialog's listener can still use the reply after onUpdate
                // returns.
                final ZhuanbaoCity sigleCity = (ZhuanbaoCity) message.obj;
                // A state of "fail" takes precedence over focusStatus and shows responseData.
                // After that, a focusStatus of -1 shows the tips as a toast.
                if("fail".equals(sigleCity.state)) {
                    Toast.makeText(getActivity(),sigleCity.responseData,Toast.LENGTH_LONG).show();
                }else if(sigleCity.focusStatus == -1){
                    Toast.makeText(getActivity(),sigleCity.tips,Toast.LENGTH_LONG).show();
                }else if(sigleCity.focusStatus == 2 || sigleCity.focusStatus == 4) {
                    // Statuses 2 and 4 only show the tips in a dialog with a single confirm button
                    // and open nothing.
                    warnDialog = new CommonDialog(getActivity());
                    warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            warnDialog.dismiss();
                        }
                    });
                    warnDialog.show();
                }else if(sigleCity.focusStatus == 0){
                    // Status 0 asks first: the city page opens only after the user confirms the
                    // tips dialog.
                    warnDialog = new CommonDialog(getActivity());
                    warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    warnDialog.dismiss();
                                    startOpinionCity(sigleCity);
                                    // The confirmed city's cell is marked 1 locally and redrawn
                                    // without refetching the list.
                                    for (ZhuanbaoCity city : zhuanbaoCity.datas) {
                                        if (city.cityId == sigleCity.cityId)
                                            city.focusStatus = 1;
                                    }
                                    cityAdapter.notifyDataSetChanged();
                                }
                            });
                    warnDialog.show();
                }else if(sigleCity.focusStatus == 1 || sigleCity.focusStatus == 3) {
                    // Statuses 1 and 3 open the city page at once; any other focusStatus value
                    // does nothing.
                    startOpinionCity(sigleCity);
                }
            }
        }

    }

    private void startOpinionCity(ZhuanbaoCity city) {
        Intent intent = new Intent(getActivity(), OpinionCityActivity.class);
        // The whole status reply goes into the extra, so ZhuanbaoCity must be Serializable or
        // Parcelable for this putExtra call to compile.
        intent.putExtra("cityInfo",city);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code. updateData rereads login_uid, so if none was stored the login
        // dialog appears again; otherwise the list is fetched if it has not been fetched yet.
        if(requestCode == 123) {
            updateData();
        }
    }
}
