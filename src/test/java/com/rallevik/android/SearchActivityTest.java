/*
 * Drives the search screen through Robolectric as a user would: it types a word, presses the
 * search control, waits for the result list, then checks paging, empty results, the saved history
 * and which screen a tapped row starts. The search helper reuses the same edit text and button
 * each time, so later searches in one test replace the list's contents instead of opening new
 * screens. Each test reaches the search from a different host (home page, quick reports, a
 * company, a city) and checks the from and typeId extras that host passes. The title helper reads
 * a news title or an opinion cluster name, depending on the row type.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.CompanyActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.OpinionActivity;
import com.rallevik.android.activitys.OpinionCityActivity;
import com.rallevik.android.activitys.OpinionDetailsActivity;
import com.rallevik.android.activitys.OpinionNewsDetailsActivity;
import com.rallevik.android.activitys.SearchActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.api.OpinionNews;
import com.rallevik.android.api.ZhuanbaoCity;
import com.rallevik.android.fragments.KuaiBaoFragment;
import com.rallevik.android.fragments.MainFragment;

import org.junit.Test;

import java.util.Map;

public class SearchActivityTest extends AppTestBase {

    /**
     * Types the word into the search box and clicks search_cancle, which is the view that starts
     * the search here, then returns the result list so callers can wait on its row count.
     */
    private static ListView search(SearchActivity activity, String word) {
        type(activity.getWindow().getDecorView(), R.id.search_edittext, word);
        activity.findViewById(R.id.search_cancle).performClick();
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static String title(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Rows from the news search are News objects, and any other row is cast to OpinionNews, so
        // a list holding a third type would throw ClassCastException.
        return item instanceof News ? ((News) item).title : ((OpinionNews) item).clusterName;
    }

    private static Intent opened(Activity from, Class<?> cls) {
        // getNextStartedActivity consumes the recorded intent, so each call checks the next start
        // in order; if nothing was started, the intent is null and this fails with a
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the search from the list's search row, as a user does. */
    private static SearchActivity searchRow(Activity host, ListView list) {
        // The list must have at least one row before row 0's view is built.
        waitFor("the list", () -> rows(list) > 0);
        // getView with a null convertView builds a fresh row view, and clicking it is what starts
        // SearchActivity from the host.
        list.getAdapter().getView(0, null, list).performClick();
        return follow(host, SearchActivity.class);
    }

    private static String history(SearchActivity activity) {
        StringBuilder names = new StringBuilder();
        GridView grid = (GridView) activity.findViewById(R.id.history_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // History entries are maps whose name key holds the shown word, and each entry is
            // followed by a bar, so an empty history gives an empty string and an entry with no
            // name adds a bare bar.
            names.append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name")).append('|');
        }
        return names.toString();
    }

    @Test
    public void newsSearchPagesToTheEndOpensResultsAndShowsNoResult() {
        MainActivity main = start(MainActivity.class);
        fragment(main, MainFragment.class).getView().findViewById(R.id.search).performClick();
        SearchActivity activity = follow(main, SearchActivity.class);
        final ListView list = search(activity, "北京");
        // Page 1 holds five rows for this word, and the history panel is hidden once results show.
        waitFor("page 1", () -> rows(list) == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.history_container).getVisibility());
        assertEquals("北京：新增口袋公园二十处", title(list, 0));
        // Selecting the last row reaches the end of the list and loads page 2, which adds one row.
        list.setSelection(4);
        waitFor("page 2", () -> rows(list) == 6);
        list.setSelection(5);
        // Page 3 is empty, so there is no row count to wait for: the test waits a fixed second,
        // then checks that the count stays at six and that the no-result view did not appear.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("the empty page 3", () -> System.currentTimeMillis() > end);
        assertEquals(6, rows(list));
        assertEquals(View.GONE, activity.findViewById(R.id.search_result).getVisibility());

        // Row 5 is the one that page 2 added, and its newsid extra is 1023.
        shadowOf(list).performItemClick(5);
        assertEquals("1023", opened(activity, DetailsActivity.class).getStringExtra("newsid"));

        search(activity, "没有这条新闻");
        // After the touch, the empty-result view becomes visible and the refresh layout is hidden;
        // the next search with results swaps them back.
        touch(list, 0);
        waitFor("no result", () -> activity.findViewById(R.id.search_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        search(activity, "上海");
        waitFor("the list again", () -> rows(list) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void historyKeepsFourNewestWordsWithoutDuplicatesAndIsDeleted() {
        SearchActivity activity = start(SearchActivity.class);
        // Searches run in this order: 北京, 上海, a blank word, 广州, 上海, 生态, 碳. The blank word is not
        // stored, and the repeated 上海 keeps its first place instead of moving to the front. Only
        // the four newest remain, so 北京 drops out and the order is 碳|生态|广州|上海.
        for (String word : new String[]{"北京", "上海", "  ", "广州", "上海", "生态", "碳"}) {
            search(activity, word);
        }
        // A fresh SearchActivity shows the history, so it is kept beyond the instance that
        // recorded it.
        activity = start(SearchActivity.class);
        assertEquals("碳|生态|广州|上海|", history(activity));

        GridView grid = (GridView) activity.findViewById(R.id.history_gridview);
        // Position 2 is 广州. Tapping it fills the search box with that word and runs the search,
        // which gives one row.
        shadowOf(grid).performItemClick(2);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor("the history word's results", () -> rows(list) == 1);
        assertEquals("广州", ((TextView) activity.findViewById(R.id.search_edittext)).getText().toString());
        assertEquals("广州：珠江水质持续改善", title(list, 0));

        activity.findViewById(R.id.del_history).performClick();
        assertEquals("", history(activity));
        search(activity, "北京");
        activity = start(SearchActivity.class);
        // After one new word the grid shows 北京 plus an entry with no name, hence two bars. Tapping
        // that nameless entry at position 1 starts no search, so the history panel stays visible.
        assertEquals("北京||", history(activity));
        shadowOf((GridView) activity.findViewById(R.id.history_gridview)).performItemClick(1);
        waitFor("nothing", () -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_container).getVisibility());
    }

    @Test
    public void opinionSearchFromQuickReportsAndFromACompany() {
        OpinionActivity opinion = start(OpinionActivity.class);
        SearchActivity activity = searchRow(opinion,
                (ListView) fragment(opinion, KuaiBaoFragment.class).getView().findViewById(R.id.listview));
        // The quick-reports tab of OpinionActivity opens the search with from set to 1.
        assertEquals(1, activity.getIntent().getIntExtra("from", 0));
        final ListView list = search(activity, "北京");
        waitFor("quick reports", () -> rows(list) == 2);
        assertEquals("北京空气质量优良天数同比增加", title(list, 1));
        // The row's menu container is clicked first. The next started activity is still the
        // details screen from the row click, which shows the menu tap starts nothing.
        row(list, 1).findViewById(R.id.listview_type_0_menu_container).performClick();
        shadowOf(list).performItemClick(1);
        assertEquals("5007", opened(activity, OpinionNewsDetailsActivity.class).getStringExtra("documentId"));

        // The company screen needs a login. Its search carries from 3 and the company id as
        // typeId, and for the same word it returns one report instead of the two above.
        login("vipuser", "vip123456");
        CompanyActivity company = start(CompanyActivity.class, "companyId", 1, "companyName", "样例环保集团");
        activity = searchRow(company,
                (ListView) fragment(company, KuaiBaoFragment.class).getView().findViewById(R.id.listview));
        assertEquals(3, activity.getIntent().getIntExtra("from", 0));
        assertEquals(1, activity.getIntent().getIntExtra("typeId", 0));
        final ListView mine = search(activity, "北京");
        waitFor("the company's reports", () -> rows(mine) > 0);
        // The test waits for any row, then asserts exactly one, so an extra row fails the
        // assertion instead of timing out.
        assertEquals(1, rows(mine));
        shadowOf(mine).performItemClick(0);
        assertEquals("5001", opened(activity, OpinionNewsDetailsActivity.class).getStringExtra("documentId"));
    }

    @Test
    public void citySearchAsksPageZeroAndOpensACluster() {
        login("vipuser", "vip123456");
        ZhuanbaoCity city = new ZhuanbaoCity();
        city.cityId = 101;
        city.cityName = "北京";
        OpinionCityActivity cityActivity = start(OpinionCityActivity.class, "cityInfo", city);
        // The city screen's own list hosts the search row; its search carries from 2 and the city
        // id 101 as typeId.
        SearchActivity activity = searchRow(cityActivity, (ListView) cityActivity.findViewById(R.id.listview));
        assertEquals(2, activity.getIntent().getIntExtra("from", 0));
        assertEquals(101, activity.getIntent().getIntExtra("typeId", 0));
        final ListView list = search(activity, "公园");
        waitFor("the clusters", () -> rows(list) == 2);
        assertEquals("北京绿心公园开放", title(list, 1));
        shadowOf(list).performItemClick(1);
        // Cluster rows open OpinionDetailsActivity with clusterId and clusterName, not the
        // documentId that quick reports pass.
        Intent intent = opened(activity, OpinionDetailsActivity.class);
        assertEquals(7006, intent.getIntExtra("clusterId", 0));
        assertEquals("北京绿心公园开放", intent.getStringExtra("clusterName"));
    }
}
