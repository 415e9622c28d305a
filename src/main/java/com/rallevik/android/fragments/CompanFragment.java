/*
 * Shows a paged company list that only logged-in VIP users may browse, with pull-to-refresh,
 * scroll paging and follow toggling per company. updateData first checks for a stored login uid
 * and offers a login dialog if there is none. It then asks the API for VIP status: a VIP triggers
 * the first page load once, and a non-VIP gets a dialog that sends the host activity elsewhere.
 * Each Api call passes mApiHandler plus the name of the public method here that handles the reply,
 * and each handler treats arg1 == 1 as success with the parsed object in obj.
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
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.CompanyActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.OpinionActivity;
import com.rallevik.android.adapters.CompanyAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Company;
import com.rallevik.android.api.ResponseData;
import com.rallevik.android.api.VipInfo;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.CommonDialog;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class CompanFragment extends BaseFragment {
    /**
     * The page of the most recent request; 0 means the reply replaces the list instead of
     * appending to it.
     */
    private int pageNo = 0;

    public ArrayList<Company> dataSource = new ArrayList<>();

    private ListView mListView;
    private CompanyAdapter companyAdapter;
    private PullRefreshLayout pullRefreshLayout = null;

    private ViewPageTracker tracker;

    /**
     * Starts true so the tracker, which reads it through isRequesting(), does not start paging
     * before the first load finishes.
     */
    private boolean isRequesting = true;
    private View footerView = null;

    private CommonDialog loginAlertDialog, vipDialog;

    /**
     * Only the first successful VIP check loads page 0; later updateData calls just repeat the
     * login and VIP checks.
     */
    private boolean isFirst = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginAlertDialog = new CommonDialog(getActivity());
        loginAlertDialog.setTitle("请登录后查看，是否登录?")
                .setCancleBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginAlertDialog.dismiss();
                    }
                }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAlertDialog.dismiss();
                // Request code 123 is matched in onActivityResult to retry after login.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_listview, null);

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);

        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);

        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        tracker.setPage(0);

        // Inflated once, then added and removed around each page request as the loading row.
        footerView = inflater.inflate(R.layout.footer_view, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("FRGMENT", "COMPANY");
    }

    @Override
    public void updateData() {
        super.updateData();

        // checkLogin has already shown the login dialog when it returns false.
        if (checkLogin()) {
            checkIsVip();
        }
    }

    private boolean checkLogin() {
        boolean ret = false;

        if (hasLogin()) {
            ret = true;
        } else {
            loginAlertDialog.setTitle("请登录后查看，是否登录?");
            loginAlertDialog.show();
        }

        return ret;
    }

    private void checkIsVip() {
        Api.getVipInfo(VipInfo.class, mApiHandler, "onApiCheckVip");
    }

    public void onApiCheckVip(Message message) {
        // A failed VIP request is ignored with no message.
        if (message.arg1 == 1) {
            VipInfo vipInfo = (VipInfo) message.obj;
            if (vipInfo.vipstatus == 1) {
                if (isFirst) {
                    updateDataImpl(pageNo);
                    isFirst = false;
                }
            } else {
                vipDialog = new CommonDialog(getActivity());
                vipDialog.setTitle(vipInfo.vipinfo)
                        .setHideCancle()
                        .setOkBtn("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vipDialog.dismiss();

                                // Requires the fragment to be hosted by an OpinionActivity, or
                                // this cast throws.
                                OpinionActivity opinionActivity = (OpinionActivity) getActivity();
                                opinionActivity.backToZhuanbao();
                            }
                        });
                vipDialog.show();
            }
        }
    }

    private boolean hasLogin() {
        String uid = SharedPrefUtils.getString("login_uid", "");
        return !TextUtils.isEmpty(uid);
    }

    private void updateDataImpl(int pageno) {
        // pageNo is set before the request so the reply handler knows whether to replace or
        // append. If requests overlap, the reply sees only the latest value.
        pageNo = pageno;

        Api.getCompanyList(pageno, Company.class, mApiHandler, "onApiUpdateCompanyList");
    }

    public void onApiUpdateCompanyList(Message message) {
        if (message.arg1 == 1) {
            Company company = (Company) message.obj;

            // Page 0 builds a fresh adapter and replaces the list, and paging goes on after it,
            // also after a refresh. A later page is appended, or shows an "all loaded" toast and
            // ends paging when it comes back empty.
            if (pageNo == 0) {
                companyAdapter = new CompanyAdapter(getContext());
                dataSource.clear();
                dataSource.addAll(company.datas);
                companyAdapter.setDataSource(dataSource);
                companyAdapter.setFocusClick(focusClick);
                mListView.setAdapter(companyAdapter);

                tracker.setPageEnd(false);
            } else {
                if (company.datas.size() < 1) {
                    Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);
                } else {

                    dataSource.addAll(company.datas);

                    tracker.setPageEnd(false);
                }
            }
        }

        // Runs on failure too, so the refresh spinner, loading footer and request flag are always
        // cleared.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;

        mListView.removeFooterView(footerView);
        // the adapter only exists once a first page has loaded successfully
        if (companyAdapter != null)
            companyAdapter.notifyDataSetChanged();
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh resets both the local page and the tracker to 0, so the reply rebuilds the
            // list.
            pageNo = 0;
            tracker.setPage(0);
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            updateDataImpl(page);
            isRequesting = true;

            // The footer row is why the item click listener checks positions against
            // dataSource.size().
            mListView.addFooterView(footerView);

            if (companyAdapter != null)
                companyAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int position) {

        }

        @Override
        public void onScrollY(float listViewY) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap on the loading footer opens nothing.
            if (i >= dataSource.size())
                return;
            if (dataSource.get(i).isFocus == 1) {
                Intent intent = new Intent(getActivity(), CompanyActivity.class);
                intent.putExtra("companyId", dataSource.get(i).companyId);
                intent.putExtra("companyName", dataSource.get(i).companyName);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "您还未关注该企业，无法查看", Toast.LENGTH_LONG).show();
            }
        }
    };

    private int lastPosition = -1;
    private CompanyAdapter.FocusClick focusClick = new CompanyAdapter.FocusClick() {
        @Override
        public void onClick(int position) {
            // Requests the opposite of the current state: a followed company (isFocus 1) sends 0,
            // and an unfollowed one sends 1.
            int state = 1;
            if (dataSource.get(position).isFocus == 1) {
                state = 0;
            }
            Api.focusCompany(state, dataSource.get(position).companyId, ResponseData.class, mApiHandler, "OnUpdateFocusResult");

            // Remembers the row for the reply. A second tap before the first reply arrives
            // overwrites it.
            lastPosition = position;
        }
    };

    public void OnUpdateFocusResult(Message message) {
        if (1 == message.arg1) {
            ResponseData responseData = (ResponseData) message.obj;
            if ("success".equals(responseData.state)) {
                int focus = 1;
                // The local flag flips only after the server reports success, mirroring the state
                // that was sent.
                if (dataSource.get(lastPosition).isFocus == 1) {
                    focus = 0;
                }
                dataSource.get(lastPosition).isFocus = focus;

                companyAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), responseData.toast, Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so a cancelled login reruns updateData, which shows the login
        // dialog again.
        if (requestCode == 123) {
            updateData();
        }
    }


}
