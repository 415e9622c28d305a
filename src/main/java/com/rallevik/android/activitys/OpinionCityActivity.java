/*
 * Lists one city's month reports followed by its paged news, below a search row that opens a
 * search limited to that city. Loading is chained: the month report request comes first, its reply
 * stores the reports and asks for news page 1, and the news reply builds the adapter for page 1 or
 * appends later pages. Scrolling near the end makes ViewPageTracker call onPageStart for the next
 * page, and isRequesting keeps it from asking again while a request is out. Pull to refresh clears
 * the list and runs the same chain again.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.OpinionCityAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.MothReport;
import com.rallevik.android.api.OpinionNews;
import com.rallevik.android.api.ZhuanbaoCity;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;

public class OpinionCityActivity extends BaseTitleActivity {
    private ListView mListView;
    private ZhuanbaoCity zhuanbaoCity;
    /**
     * Page last requested; onApiUpdateNewsList uses it to choose between building a new adapter
     * and appending rows.
     */
    private int pageNo = 1;
    private ViewPageTracker tracker;
    public ArrayList<OpinionNews> dataSource = new ArrayList<>();
    private PullRefreshLayout pullRefreshLayout = null;
    private OpinionCityAdapter opinionCityAdapter;
    /**
     * Starts true, so the tracker asks for no page until the first news reply clears it.
     */
    private boolean isRequesting = true;
    /**
     * Loading row, shown only while a later page is being fetched.
     */
    private View footerView = null;
    private boolean isFirst = true;
    // Number of month report items placed before the news items
    private int start = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zhuanbaoCity = (ZhuanbaoCity) getIntent().getSerializableExtra("cityInfo");
        // Needs a ZhuanbaoCity under "cityInfo"; its cityId keys every request made here.
        setScreenTitle(zhuanbaoCity.cityName);


        View searchView = LayoutInflater.from(this).inflate(R.layout.search_item, null);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpinionCityActivity.this, SearchActivity.class);

                intent.putExtra("from", 2);
                intent.putExtra("typeId", zhuanbaoCity.cityId);
                startActivity(intent);
            }
        });

        // The search row becomes list position 0, which is why item clicks subtract one.
        mListView.addHeaderView(searchView);


        // News page 1 is requested only from this call's reply, so the month reports always come
        // before the news rows.
        Api.getMonthReport(zhuanbaoCity.cityId, MothReport.class, mApiHandler, "onApiUpdateMonth");
    }

    public void onApiUpdateMonth(Message msg) {

        // If the month request fails, start keeps its old value and the news still loads.
        if (msg.arg1 == 1) {
            MothReport mothReport = (MothReport)msg.obj;
            dataSource.addAll(mothReport.datas);
            // For example, two reports give start 2, and the adapter and the rank numbering both
            // count news only from there.
            start = dataSource.size();
        }

        updateDataImpl(pageNo);
    }



    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.company_listview, null);
        pullRefreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView) contentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        tracker.setPage(1);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        return contentView;
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull to refresh restarts the whole chain, reports then page 1, on an emptied list
            // that asks for no page meanwhile.
            pageNo = 1;
            tracker.setPage(pageNo);
            tracker.setPageEnd(false);
            dataSource.clear();
            if (opinionCityAdapter != null)
                opinionCityAdapter.notifyDataSetChanged();
            isRequesting = true;
            Api.getMonthReport( zhuanbaoCity.cityId, MothReport.class, mApiHandler, "onApiUpdateMonth");
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int iPage) {
            // The request is sent before isRequesting is set, but its reply comes back later
            // through mApiHandler and clears the flag then.
            updateDataImpl(iPage);
            isRequesting = true;
            // Removed again at the end of onApiUpdateNewsList, whether the request succeeded or
            // not.
            mListView.addFooterView(footerView);
            if (opinionCityAdapter != null)
                opinionCityAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int visibleCount) {

        }

        @Override
        public void onScrollY(float scrollY) {
        }
    };

    private void updateDataImpl(int pageno) {
        pageNo = pageno;
        Api.getOpinionCityNews(zhuanbaoCity.cityId, pageNo, OpinionNews.class, mApiHandler, "onApiUpdateNewsList");
    }

    public void onApiUpdateNewsList(Message message) {
        if (message.arg1 == 1) {
            OpinionNews opinionNews = (OpinionNews) message.obj;
            for (int i = 0; i < opinionNews.datas.size(); i++) {
                // rank is 1-based and goes on across pages after the news rows already listed,
                // e.g. after five rows the first item of page 2 is rank 6.
                opinionNews.datas.get(i).rank = (pageNo == 1 ? 0 : dataSource.size() - start) + i + 1;
            }
            if (pageNo == 1) {
                // Each page 1 reply builds a new adapter over the same dataSource, which a refresh
                // has already cleared and refilled with reports.
                opinionCityAdapter = new OpinionCityAdapter(OpinionCityActivity.this);
                dataSource.addAll(opinionNews.datas);
                opinionCityAdapter.setStart(start);
                opinionCityAdapter.setDataSource(dataSource);
                mListView.setAdapter(opinionCityAdapter);
            } else {

                // An empty later page marks the end for the tracker; an empty page 1 only leaves
                // the list with the reports.
                if (opinionNews.datas.size() < 1) {
                    Toast.makeText(ContextUtil.getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);
                } else {
                    dataSource.addAll(opinionNews.datas);
                }
            }
        }


        // Runs on failure too, so the refresh spinner stops and paging is unblocked after a failed
        // request.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
        mListView.removeFooterView(footerView);
        if (opinionCityAdapter != null)
            opinionCityAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip the search header row; a tap on it or on the loading footer opens nothing.
            position = position - 1;
            if (position < 0 || position >= dataSource.size())
                return;
            // Style 0 rows open the cluster details screen with name and date; every other style
            // opens DetailsActivity with the cluster id as a string and isCluster set.
            if (dataSource.get(position).style == 0) {
                Intent intent = new Intent(OpinionCityActivity.this, OpinionDetailsActivity.class);
                intent.putExtra("clusterId", dataSource.get(position).clusterId);

                intent.putExtra("clusterName", dataSource.get(position).clusterName);
                intent.putExtra("clusterTime", dataSource.get(position).publishDate);
                startActivity(intent);
            } else {
                Intent intent = new Intent(OpinionCityActivity.this, DetailsActivity.class);
                intent.putExtra("newsid", dataSource.get(position).clusterId + "");
                intent.putExtra("isCluster", true);
                startActivity(intent);
            }


        }
    };
}
