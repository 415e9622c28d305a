/*
 * Lists the user's favorites page by page, with pull-to-refresh. onCreate binds the adapter to
 * favlist and requests page 1. Scrolling drives ViewPageTracker, which calls onPageStart for later
 * pages, and replies come back to onApiFavList. That method appends items, ends paging on an empty
 * page, and always clears the footer, the spinner and the isRequesting flag. A refresh empties the
 * list and resets the tracker before asking for page 1 again, and tapping an entry opens a subject
 * or news detail screen.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.FavList;
import com.rallevik.android.api.News;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class FavoriteActivity extends BaseTitleActivity {
    private int pageNo = 1;
    private ArrayList<News> favlist = new ArrayList<News>();
    private ListView mListView;
    private ContentAdapter newsAdapter = null;
    private PullRefreshLayout pullRefreshLayout = null;
    private ViewPageTracker tracker;
    /**
     * Starts true because onCreate already sends the first request. The tracker reads it through
     * isRequesting(), and only onApiFavList sets it back to false.
     */
    private boolean isRequesting = true;
    private View footerView = null;
    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            // The list is emptied at once, before any reply arrives. The screen stays blank until
            // page 1 comes back, and stays empty if that request fails.
            favlist.clear();
            newsAdapter.notifyDataSetChanged();
            isRequesting = true;
            resetPage();
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public void onPageStart(int page) {
            updateDataImpl(page);
            // Every path of onApiFavList removes the footer added here, so one request shows one
            // footer.
            mListView.addFooterView(footerView);
            isRequesting = true;
        }

        @Override
        public void onScrollY(float listViewY) {

        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int position) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Entries with a non-empty tid open SubjectActivity; the rest open DetailsActivity by
            // newsid. A tap on the loading footer opens nothing.
            if (position >= favlist.size())
                return;
            if(!TextUtils.isEmpty(newsAdapter.getDataList().get(position).tid)){
                Intent intent = new Intent(FavoriteActivity.this,SubjectActivity.class);
                intent.putExtra("tid",newsAdapter.getDataList().get(position).tid);
                intent.putExtra("subjectName",newsAdapter.getDataList().get(position).title);
                startActivity(intent);
            }else{
                Intent intent = new Intent(FavoriteActivity.this,DetailsActivity.class);
                intent.putExtra("newsid",newsAdapter.getDataList().get(position).newsid);
                startActivity(intent);
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("收藏");
        newsAdapter = new ContentAdapter(this);
        newsAdapter.setDataSource(favlist);
        newsAdapter.setType(1);
        // Only initContentView sets mListView, so it must have run by this point.
        mListView.setAdapter(newsAdapter);
        updateDataImpl(pageNo);
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_message_center, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        return view;
    }

    public void updateDataImpl(int page) {
        pageNo = page;
        // The string matches the name of the public callback onApiFavList below.
        Api.getFavoriteList(page, FavList.class, mApiHandler, "onApiFavList");
    }

    private void stopLoad() {
        // The tracker stays flagged at its last page until resetPage clears the flag on refresh.
        tracker.setPageEnd(true);
    }

    private void resetPage() {
        tracker.setPage(1);
        tracker.setPageEnd(false);
    }

    /**
     * Only arg1 == 1 reads msg.obj. Error 200 appends items, an empty page ends paging, and error
     * 2 clears the stored login info. The page number is not checked here, so replies are appended
     * in arrival order, and page 1 after a refresh lands in the list onRefresh emptied.
     */
    public void onApiFavList(Message msg) {
        if (msg.arg1 == 1) {
            FavList fav = (FavList) msg.obj;
            if (fav.error == 200) {
                if (fav.favlist.size() > 0) {
                    favlist.addAll(fav.favlist);
                    newsAdapter.notifyDataSetChanged();
                } else {
                    stopLoad();
                }
            }else if (fav.error==2){
                Utils.clearLoginInfo();
            }
        }

        // Runs for every reply, successful or not. A failed request therefore never leaves the
        // footer or spinner showing, and the tracker can request again.
        mListView.removeFooterView(footerView);
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }
}
