/*
 * Shows one of the personal lists selected by the PAGE_ constants, chosen by the "mType" intent
 * extra, with paging and pull-to-refresh. mType sets the title and is passed to the adapter and
 * with every request. ViewPageTracker drives later pages through onPageStart, and replies return
 * to onApiMessageList. A reply to page 1 replaces the list, so a refresh keeps the old items on
 * screen until the new first page arrives. Taps open a vote screen from the vote list and a news
 * detail screen otherwise, unless the item is marked as not shown.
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
import com.rallevik.android.adapters.MessageAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.News;
import com.rallevik.android.api.NewsComment;
import com.rallevik.android.api.NewsCommentList;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.views.ContentListViewHeaderView;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseTitleActivity {
    /**
     * Values of the "mType" extra. Each one selects a title in onCreate and is passed unchanged to
     * the adapter and to Api.getMyComment.
     */
    public static final int PAGE_MESSAGE_CENTER = 0;
    public static final int PAGE_MY_BOX = 1;
    public static final int PAGE_MY_THREAD = 2;
    public static final int PAGE_MY_VOTE = 3;
    public static final int PAGE_MY_COMMENT = 4;


    private int mType = PAGE_MESSAGE_CENTER;
    private int pageNo = 1;
    private ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
    private ListView mListView;
    private MessageAdapter messageAdapter = null;
    private PullRefreshLayout pullRefreshLayout = null;
    private ContentListViewHeaderView headerView = null;
    private ViewPageTracker tracker;
    /**
     * Starts true because onCreate sends the first request. The tracker reads it through
     * isRequesting(), and onApiMessageList clears it.
     */
    private boolean isRequesting = true;
    private View footerView = null;
    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list is not cleared here; onApiMessageList clears it only when a successful
            // page-1 reply arrives.
            pageNo = 1;
            resetPage();
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public void onPageStart(int page) {
            updateDataImpl(page);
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

            // A tap on the loading footer opens nothing.
            if (position >= comments.size())
                return;
            // An item with isShown == 0 cannot be opened. The vote list shows a toast that the
            // vote has expired; every other list shows one that the news is offline.
            if(comments.get(position).isShown==0){
                if(mType==PAGE_MY_VOTE){
                    Toast.makeText(MessageCenterActivity.this,"该投票已过期", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MessageCenterActivity.this,"该新闻已下线", Toast.LENGTH_LONG).show();
                }
                return;
            }
            if(mType==PAGE_MY_VOTE){
                Intent intent = new Intent(MessageCenterActivity.this,VoteNativeActivity.class);
                // The vote screen gets a VoteInfo built from the list item, with the item's newsid
                // used as the vote id and its title, pic and desc as name, background image and
                // description.
                News.VoteInfo voteInfo = new News.VoteInfo();
                voteInfo.voteid=comments.get(position).newsid;
                voteInfo.votename=comments.get(position).title;
                voteInfo.bgimage=comments.get(position).pic;
                voteInfo.description=comments.get(position).desc;
                intent.putExtra("voteinfo",voteInfo);
                startActivity(intent);
            }else{
                Intent intent = new Intent(MessageCenterActivity.this,DetailsActivity.class);
                intent.putExtra("newsid",comments.get(position).newsid);
                startActivity(intent);
            }


        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to PAGE_MESSAGE_CENTER. A value outside 0 to 4 sets no title
        // but is still used for the adapter and the requests.
        mType = getIntent().getIntExtra("mType", PAGE_MESSAGE_CENTER);

        if (mType == PAGE_MESSAGE_CENTER) {
            setScreenTitle("消息中心");
        } else if (mType == PAGE_MY_BOX) {
            setScreenTitle("我的留言");
        } else if (mType == PAGE_MY_THREAD) {
            setScreenTitle("我的发帖");
        } else if (mType == PAGE_MY_VOTE) {
            setScreenTitle("我的投票");
        } else if (mType == PAGE_MY_COMMENT) {
            setScreenTitle("我的评论");
        }

        messageAdapter = new MessageAdapter(this, mType);
        messageAdapter.setDataSource(comments);
        mListView.setAdapter(messageAdapter);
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
        // The string matches the name of the public callback onApiMessageList below.
        Api.getMyComment(mType, page, NewsCommentList.class, mApiHandler, "onApiMessageList");
    }

    private void stopLoad() {
        tracker.setPageEnd(true);
    }

    private void resetPage() {
        tracker.setPage(1);
        tracker.setPageEnd(false);
    }

    public void onApiMessageList(Message msg) {
        if (msg.arg1 == 1) {
            NewsCommentList newsCommentList = (NewsCommentList) msg.obj;
            if (newsCommentList.error == 200) {
                // pageNo holds the page of the latest request. A successful reply to page 1, on
                // first load or refresh, drops the old items before adding the new ones; later
                // pages append.
                if (pageNo == 1) {
                    comments.clear();
                }
                if (newsCommentList.comments.size() > 0) {
                    comments.addAll(newsCommentList.comments);
                    messageAdapter.notifyDataSetChanged();
                } else {
                    // An empty page marks the end of paging until the next refresh calls
                    // resetPage.
                    stopLoad();
                }
            } else if (newsCommentList.error == 2) {
                Utils.clearLoginInfo();
            }

        }
        // Runs for every reply, so the footer, spinner and request flag are cleared even after a
        // failure, and the tracker can request again.
        mListView.removeFooterView(footerView);
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }


}
