/*
 * Shows a paged, pull-to-refresh news list with a search row as the first list header. When
 * pageType is 0 it loads the general list; any other value loads one company's list using
 * companyId. updateDataImpl requests a page, and onApiUpdateKuaiBaoList clears dataSource for page
 * 1 or appends to it for later pages. ViewPageTracker asks for further pages whenever isRequesting
 * is false. Tapping an item opens the details screen with its newsid.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.OpinionNewsDetailsActivity;
import com.rallevik.android.activitys.SearchActivity;
import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.News;
import com.rallevik.android.api.OpinionNewsList;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class KuaiBaoFragment extends BaseFragment {

    private ListView mListView;
    private PullRefreshLayout pullRefreshLayout = null;
    private int pageNo = 1;
    /**
     * The list handed to each new adapter; page 1 clears and refills it, and later pages append to
     * it.
     */
    public ArrayList<News> dataSource = new ArrayList<News>();
    private ViewPageTracker tracker;
    private ContentAdapter contentAdapter;
    /**
     * Starts true so paging waits for the first response.
     */
    private boolean isRequesting = true;
    private View footerView = null;
    private boolean isFirst = true;
    private int pageType = 0;//0:头条快报
    /**
     * Used only when pageType is not 0, both for requests and for the search screen.
     */
    private int companyId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kuaibao_listview, null);

        pullRefreshLayout = (PullRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);

        pullRefreshLayout.setRefreshStyle(0);

        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        mListView = (ListView) view.findViewById(R.id.listview);

        mListView.setOnItemClickListener(onItemClickListener);

        View searchView = LayoutInflater.from(getContext()).inflate(R.layout.search_item, null);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                // Tells the search screen where it was opened from: 1 for the general list, or 3
                // plus the company id otherwise.
                if (pageType == 0) {
                    i.putExtra("from", 1);
                } else {
                    i.putExtra("from", 3);
                    i.putExtra("typeId", companyId);
                }
                startActivity(i);
            }
        });
        mListView.addHeaderView(searchView);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        // Paging starts at page 1, matching pageNo, so the first scroll-triggered load is page 2.
        tracker.setPage(1);
        footerView = inflater.inflate(R.layout.footer_view, null);
        return view;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    @Override
    public void updateData() {
        super.updateData();
        // Only the first call loads; later calls do nothing here beyond the base class.
        if (isFirst) {
            updateDataImpl(pageNo);
            isFirst = false;
        }
    }

    private void updateDataImpl(int pageno) {
        pageNo = pageno;

        // "onApiUpdateKuaiBaoList" names the callback method below. Keep it in step with that
        // method's name.
        if (pageType == 0)
            Api.getKuaiBaoList(pageno, OpinionNewsList.class, mApiHandler, "onApiUpdateKuaiBaoList");
        else {
            Api.getCompanyKuaiBaoList(companyId, pageno, OpinionNewsList.class, mApiHandler, "onApiUpdateKuaiBaoList");
        }
    }

    public void onApiUpdateKuaiBaoList(Message message) {
        // A failed request leaves the list unchanged and shows no message, but the resets below
        // still run.
        if (message.arg1 == 1) {
            OpinionNewsList opinionNewsList = (OpinionNewsList) message.obj;

            if (pageNo == 1) {
                // Page 1, whether from the first load or a refresh, gets a fresh adapter over the
                // refilled dataSource.
                contentAdapter = new ContentAdapter(getContext());
                dataSource.clear();
                dataSource.addAll(opinionNewsList.datas);
                contentAdapter.setDataSource(dataSource);// 设置源
                mListView.setAdapter(contentAdapter);

            } else {
                // An empty later page marks the end for the tracker; otherwise its items are
                // appended.
                if (opinionNewsList.datas.size() < 1) {
                    Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);
                } else {
                    dataSource.addAll(opinionNewsList.datas);
                }
            }
        }

        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
        // Removes the loading footer added by onPageStart; with isRequesting cleared, the tracker
        // can ask again.
        mListView.removeFooterView(footerView);
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            // The tracker is rewound here, before the request, so an earlier end-of-list mark no
            // longer blocks paging.
            tracker.setPage(1);
            tracker.setPageEnd(false);
            updateDataImpl(pageNo);
        }
    };
    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public void onPageStart(int page) {
            updateDataImpl(page);
            isRequesting = true;
            // The footer stays until onApiUpdateKuaiBaoList removes it.
            mListView.addFooterView(footerView);
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onScrollY(float listViewY) {

        }

        @Override
        public void onChildVisible(int position) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // 列表第一行是搜索头部; a tap on the loading footer opens nothing.
            if (i > dataSource.size())
                return;
            // List row i maps to dataSource index i - 1. For example, with 10 items, rows 1 to 10
            // open items, and row 11, the footer, was already returned from above.
            News opinionNews = dataSource.get(i - 1);

            Intent intent = new Intent(getActivity(), OpinionNewsDetailsActivity.class);
            intent.putExtra("documentId", opinionNews.newsid);
            startActivity(intent);
        }
    };

}
