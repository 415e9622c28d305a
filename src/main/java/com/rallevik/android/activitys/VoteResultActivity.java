/*
 * Shows the paged ranking of one vote, with pull-to-refresh and loading more rows on scroll.
 * updateDataImpl fetches a page, and every reply arrives in onApiUpdateVote. That callback appends
 * to dataSource, or replaces it for page 1, then hides the footer and spinner and clears
 * isRequesting. The ViewPageTracker on the list asks for the next page through onPageStart and is
 * told to stop when a page is empty or fails; refresh resets it to page 1. Tapping a row opens its
 * link in the web view.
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

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.VoteRankAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.VoteDetails;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class VoteResultActivity extends BaseTitleActivity {

    private ListView mListView = null;
    private PullRefreshLayout pullRefreshLayout = null;

    /**
     * Starts true because onCreate already sends the first request; the tracker reads it through
     * isRequesting().
     */
    private boolean isRequesting = true;
    private View footerView = null;
    private VoteRankAdapter voteRankAdapter = null;
    /**
     * Page of the request in flight; onApiUpdateVote reads it to decide whether to clear the list
     * first.
     */
    private int pageNo = 1;
    private ArrayList<VoteDetails.Item> dataSource = new ArrayList<>();
    private ViewPageTracker tracker;
    /**
     * Replaced in onCreate by the voteId extra.
     */
    private String voteId = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("投票结果");
        voteId = getIntent().getStringExtra("voteId");
        updateDataImpl(pageNo);

    }

    @Override
    protected View initContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.rank_listview, null);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        // Inflated once; it is added while a page loads and removed when any reply arrives.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        return rootView;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes dataSource directly, and item.content is passed as the page title.
            // A tap on the loading footer opens nothing.
            if (position >= dataSource.size())
                return;
            VoteDetails.Item item = dataSource.get(position);
            link(item.link,item.content,item.voteid,item.itemid);
        }
    };

    private void link(String url,String title,String voteid,String itemid) {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("type",1);
        intent.putExtra("voteid", voteid);
        intent.putExtra("itemid", itemid);
        startActivity(intent);
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener
            = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Set before the request so that its reply clears the old rows; the old rows stay
            // visible until then.
            pageNo = 1;
            resetPage();
            updateDataImpl(pageNo);
            isRequesting = true;
        }
    };

    public void updateDataImpl(int page) {
        pageNo = page;
        Api.getVoteRankDetails("" + voteId, pageNo, VoteDetails.class, mApiHandler, "onApiUpdateVote");
    }

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int requestPage) {
            // requestPage comes from the tracker; the footer stays until the reply arrives.
            updateDataImpl(requestPage);
            mListView.addFooterView(footerView);
            isRequesting = true;
        }


        @Override
        public boolean isRequesting() {
            return isRequesting;
        }
        @Override
        public void onScrollY(float y) {
        }

        @Override
        public void onChildVisible(int pos) {

        }
    };

    private void stopLoad() {
        tracker.setPageEnd(true);
    }

    /**
     * Called on refresh so paging can resume from page 1 after an earlier end.
     */
    private void resetPage() {
        tracker.setPage(1);
        tracker.setPageEnd(false);
    }

    public void onApiUpdateVote(Message msg) {
        if (msg.arg1 == 1) {
            VoteDetails voteDetails = (VoteDetails) msg.obj;
            // Created on the first successful reply and bound to dataSource, which later pages
            // fill in place.
            if (voteRankAdapter == null) {
                voteRankAdapter = new VoteRankAdapter(this);
                voteRankAdapter.setDataList(dataSource);
                mListView.setAdapter(voteRankAdapter);
            }
            if (voteDetails.items.size() > 0) {
                // the first page replaces any previously loaded entries
                if (pageNo == 1) {
                    dataSource.clear();
                }
                dataSource.addAll(voteDetails.items);
                voteRankAdapter.notifyDataSetChanged();
            } else {
                // An empty page marks the end, so the tracker is told to ask for no more.
                stopLoad();
            }
        } else {
            // A failed reply also ends paging until the next refresh.
            stopLoad();
        }
        // Runs for every reply, failed or not, so the footer, the refresh spinner and the request
        // flag are cleared each time.
        mListView.removeFooterView(footerView);
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }
}
