/*
 * Searches with a typed or saved keyword and pages the results into one list, in one of three
 * modes chosen by the "from" extra: news, opinion news, or opinion clusters. Pressing the search
 * button or tapping a saved word does four things: it records the word in a short history kept in
 * SharedPrefUtils, clears the visible list, resets paging and requests page 1. Pull-to-refresh
 * requests page 1 again, and scroll paging through ViewPageTracker requests later pages. Each Api
 * call answers on one of the onApi callbacks. These append results, stop the refresh spinner and
 * set isRequesting back to false so the next page may load.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.adapters.OpinionCityAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.FavList;
import com.rallevik.android.api.News;
import com.rallevik.android.api.OpinionNews;
import com.rallevik.android.api.OpinionNewsList;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private TextView searchBtn;
    private ImageView delHistoryImageView;
    private LinearLayout historyContainer;
    private List<Map<String, Object>> historyItems;
    private SimpleAdapter simpleAdapter;
    private EditText mEditText;
    private ListView mListView;
    private String searchword;
    /**
     * Page most recently requested. The callbacks clear the list only when it is 1, so it must be
     * set before the response arrives, which updateDataImpl does.
     */
    private int pageNo = 1;
    private ArrayList<News> newsList = new ArrayList<>();
    private ContentAdapter newsAdapter = null;
    private PullRefreshLayout pullRefreshLayout = null;
    private ViewPageTracker tracker;
    /**
     * Starts true so scroll paging cannot fire before the first search. Each onApi callback sets
     * it false and onPageStart sets it true again, allowing one page request at a time.
     */
    private boolean isRequesting = true;
    private TextView noResultView = null;
    private int from = 0;  //0 新闻  1、3 观点新闻  2观点城市
    private int typeId = 0; //观点ID
    private OpinionCityAdapter opinionCityAdapter;
    /**
     * Result rows for mode 2 only; modes 0, 1 and 3 fill newsList instead.
     */
    public ArrayList<OpinionNews> dataSource = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        from = getIntent().getIntExtra("from", 0);
        // Read only for the non-news modes and passed to Api.opinionSearch; it stays 0 in mode 0.
        if (from > 0)
            typeId = getIntent().getIntExtra("typeId", 0);

        mGridView = (GridView) findViewById(R.id.history_gridview);
        searchBtn = (TextView) findViewById(R.id.search_cancle);
        mEditText = (EditText) findViewById(R.id.search_edittext);
        noResultView = (TextView) findViewById(R.id.search_result);
        mEditText.clearFocus();

        delHistoryImageView = (ImageView) findViewById(R.id.del_history);
        delHistoryImageView.setOnClickListener(this);

        searchBtn.setOnClickListener(this);
        historyItems = new ArrayList<>();
        // Each history entry is a map whose "name" value fills R.id.name in one grid cell.
        simpleAdapter = new SimpleAdapter(this, historyItems, R.layout.history_item, new String[]{"name"}, new int[]{R.id.name});
        mGridView.setNumColumns(2);
        mGridView.setAdapter(simpleAdapter);
        mGridView.setOnItemClickListener(onHistoryItemListener);

        // Must come after the adapter setup above, since updateHistory refills historyItems and
        // notifies simpleAdapter.
        updateHistory();

        historyContainer = (LinearLayout) findViewById(R.id.history_container);

        mListView = (ListView) findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(2);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The tracker watches list scrolling and calls onPageListener.onPageStart with a page
        // number; stopLoad and resetPage switch its end flag.
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        // Click handler chosen by mode; a from value outside 0 to 3 leaves the list with neither a
        // click listener nor an adapter.
        if (from == 0) {
            mListView.setOnItemClickListener(onItemClickListener);
        } else if (from == 1 || from == 3) {
            mListView.setOnItemClickListener(onItemOpinionClickListener);
        } else if (from == 2) {
            mListView.setOnItemClickListener(onOpinionCityClickListener);
        }


        // Modes 0, 1 and 3 share one ContentAdapter over newsList; only news mode gets the
        // category menu handler.
        if (from == 0 || from == 1 || from == 3) {
            newsAdapter = new ContentAdapter(this);
            newsAdapter.setDataSource(newsList);
            newsAdapter.setType(1);
            if (from == 0)
                newsAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
            mListView.setAdapter(newsAdapter);
        } else if (from == 2) {
            opinionCityAdapter = new OpinionCityAdapter(SearchActivity.this);
            opinionCityAdapter.setDataSource(dataSource);
            mListView.setAdapter(opinionCityAdapter);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void addHistory(String word) {
        // Spaces are stripped before storing, so "a b" and "ab" end up as the same history entry.
        String s = word.replace(" ", "").replace(" ", "");
        if (!TextUtils.isEmpty(s)) {
            String words = SharedPrefUtils.getString("search", "");
            ArrayList<String> list = convertArrayList(words);
            // A word already in history is not moved to the front. A new word goes first, and
            // toHistoryString then keeps only the four newest.
            if (!list.contains(s)) {
                list.add(0, s);
                SharedPrefUtils.setString("search", toHistoryString(list));
            }
        }
    }

    //最多取前四个
    private String toHistoryString(ArrayList<String> listData) {
        // With five items a to e, length is 4 but i=3 still differs from size-1=4, so the result
        // is "a,b,c,d,". String.split in convertArrayList drops the trailing empty part when the
        // string is read back.
        StringBuilder stringBuilder = new StringBuilder();
        int length = 4;
        if (listData.size() <= 4) {
            length = listData.size();
        }
        for (int i = 0; i < length; i++) {
            stringBuilder.append(listData.get(i));
            if (i != (listData.size() - 1)) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private ArrayList<String> getSearchWords() {
        String words = SharedPrefUtils.getString("search", "");
        ArrayList<String> dataList = convertArrayList(words);
        // Pads a count of one or three with an empty entry so the two-column grid shows full rows;
        // empty entries are ignored when tapped.
        if (dataList.size() == 1 || dataList.size() == 3) {
            dataList.add("");
        }
        return dataList;
    }

    private ArrayList<String> convertArrayList(String word) {
        ArrayList<String> list = new ArrayList<>();
        // An empty or missing history string gives an empty list rather than a list with one empty
        // entry.
        if (!TextUtils.isEmpty(word)) {
            String[] word_str = word.split(",");
            for (int i = 0; i < word_str.length; i++) {
                list.add(word_str[i]);
            }
        }

        return list;
    }

    private void delHistory() {
        SharedPrefUtils.removeKey("search");
        updateHistory();
    }

    /**
     * Rebuilds the grid rows from the stored string, replacing whatever was shown before.
     */
    private void updateHistory() {
        ArrayList<String> history = getSearchWords();
        historyItems.clear();
        for (int i = 0; i < history.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", history.get(i));
            historyItems.add(item);
        }
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Runs a search with the typed text: stores it, empties the visible news list, requests
        // page 1, then resets paging and hides the history panel. dataSource is not cleared here;
        // in mode 2 the page-1 callback replaces it.
        if (view.equals(searchBtn)) {
            String word = mEditText.getText().toString();
            addHistory(word);
            newsList.clear();
            if (newsAdapter != null)
                newsAdapter.notifyDataSetChanged();
            updateDataImpl(1);
            isRequesting = true;
            resetPage();
            historyContainer.setVisibility(View.GONE);
        } else if (view.equals(delHistoryImageView)) {
            delHistory();
        }
    }

    /**
     * Tapping a saved word fills the edit text first, because updateDataImpl reads the keyword
     * from mEditText.
     */
    private OnItemClickListener onHistoryItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String word = (String) historyItems.get(position).get("name");
            if (!TextUtils.isEmpty(word)) {
                addHistory(word);
                mEditText.setText(word);
                newsList.clear();
                if (newsAdapter != null)
                    newsAdapter.notifyDataSetChanged();
                updateDataImpl(1);
                isRequesting = true;
                resetPage();
                historyContainer.setVisibility(View.GONE);
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh restarts from page 1, so the callbacks replace the list rather than append
            // to it.
            pageNo = 1;
            resetPage();
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // Skips the page while a request is in flight, so a fast scroll cannot send a second
            // request for the same list.
            if (!isRequesting) {
                updateDataImpl(page);
                isRequesting = true;
            }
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

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
            // Reads from the adapter's data list, which onCreate set to newsList.
            intent.putExtra("newsid", newsAdapter.getDataList().get(position).newsid);
            startActivity(intent);
        }
    };

    private OnItemClickListener onItemOpinionClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Opinion modes read the row straight from newsList, the list given to the adapter.
            News opinionNews = newsList.get(position);
            Intent intent = new Intent(SearchActivity.this, OpinionNewsDetailsActivity.class);
            intent.putExtra("documentId", opinionNews.newsid);
            startActivity(intent);
        }
    };

    private OnItemClickListener onOpinionCityClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(SearchActivity.this, OpinionDetailsActivity.class);
            intent.putExtra("clusterId", dataSource.get(position).clusterId);
            intent.putExtra("clusterName", dataSource.get(position).clusterName);
            intent.putExtra("clusterTime", dataSource.get(position).publishDate);
            startActivity(intent);
        }
    };

    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expects the clicked view's tag to hold its row position as an Integer.
            int pos = (int) view.getTag();
            Intent intent = new Intent(SearchActivity.this, CategoryActivity.class);
            intent.putExtra("pname", newsAdapter.getDataList().get(pos).channelInfo.pname);
            intent.putExtra("pid", newsAdapter.getDataList().get(pos).channelInfo.pid);
            intent.putExtra("cid", newsAdapter.getDataList().get(pos).channelInfo.cid);
            startActivity(intent);
        }
    };

    /**
     * Records the page, rereads the keyword from the edit text and calls the search API for the
     * current mode. Each response comes back to the onApi method named in the call.
     */
    public void updateDataImpl(int page) {
        pageNo = page;
        searchword = mEditText.getText().toString();
        if (from == 0) {
            Api.search(searchword, page, FavList.class, mApiHandler, "onApiSearchList");
        } else if (from == 1 || from == 3) {
            Api.opinionSearch(from, typeId, searchword, page, OpinionNewsList.class, mApiHandler, "onApiOpinionSearchList");
        } else if (from == 2) {
            // City search counts pages from zero: page 1 is sent as 0 and page 2 as 1, while
            // pageNo keeps the one-based value that the callback tests.
            Api.opinionSearch(from, typeId, searchword, page - 1, OpinionNews.class, mApiHandler, "onApiCitySearchList");
        }
    }


    /**
     * Marks the tracker as out of pages. The no-result text appears only when both result lists
     * are empty, so an empty later page keeps earlier results on screen.
     */
    private void stopLoad() {
        tracker.setPageEnd(true);

        if (dataSource.size() == 0 && newsList.size() == 0) {
            pullRefreshLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes stopLoad: the tracker goes back to page 1 with more pages allowed, the list is shown
     * and the no-result text is hidden.
     */
    private void resetPage() {
        tracker.setPage(1);
        tracker.setPageEnd(false);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * News-mode callback; it acts only when arg1 is 1 and the payload's error field is 200. An
     * empty page ends paging, and on page 1 it also shows the no-result text. The spinner and
     * isRequesting are reset whatever the outcome.
     */
    public void onApiSearchList(Message msg) {
        if (msg.arg1 == 1) {
            FavList fav = (FavList) msg.obj;
            if (fav.error == 200) {
                if (pageNo == 1) {
                    newsList.clear();
                }

                if (fav.favlist.size() > 0) {
                    newsList.addAll(fav.favlist);
                    newsAdapter.notifyDataSetChanged();
                } else {
                    stopLoad();
                }
            }
        }
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }

    /**
     * Same flow as onApiSearchList, for modes 1 and 3, but without an error-code check.
     */
    public void onApiOpinionSearchList(Message msg) {
        if (msg.arg1 == 1) {
            OpinionNewsList opinionNewsList = (OpinionNewsList) msg.obj;
            if (pageNo == 1) {
                newsList.clear();
            }
            if (opinionNewsList.datas.size() > 0) {
                newsList.addAll(opinionNewsList.datas);
                newsAdapter.notifyDataSetChanged();
            } else {
                stopLoad();
            }
        }
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }

    /**
     * Mode 2 callback. Page 1 replaces dataSource and installs a fresh OpinionCityAdapter starting
     * at 0. Fewer than 10 rows, say 7, means there is no further page, and stopLoad runs after the
     * notify below. Later pages append, and an empty later page stops paging.
     */
    public void onApiCitySearchList(Message message) {
        boolean isEndPage = false;
        if (message.arg1 == 1) {
            OpinionNews opinionNews = (OpinionNews) message.obj;
            if (pageNo == 1) {
                if (opinionNews.datas.size() < 1) {
                    dataSource.clear();
                    stopLoad();
                } else {
                    opinionCityAdapter = new OpinionCityAdapter(this);
                    dataSource.clear();
                    dataSource.addAll(opinionNews.datas);
                    opinionCityAdapter.setStart(0);
                    opinionCityAdapter.setDataSource(dataSource);
                    mListView.setAdapter(opinionCityAdapter);
                    if (opinionNews.datas.size() < 10) {
                        isEndPage = true;
                    }
                }
            } else {
                if (opinionNews.datas.size() < 1) {
                    stopLoad();
                } else {
                    dataSource.addAll(opinionNews.datas);
                }
            }
        }
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;

        // Runs outside the arg1 check, so it relies on the opinionCityAdapter created in onCreate
        // for mode 2.
        opinionCityAdapter.notifyDataSetChanged();
        if (isEndPage)
            stopLoad();
    }
}
