/*
 * Robolectric tests for the 专报 city screens. Opening 北京 from the grid shows a list that starts
 * with month reports and is followed by ranked opinion clusters; the list pages, refreshes, and
 * opens DetailsActivity for a report or OpinionDetailsActivity for a cluster. The cluster screen
 * lists its articles and draws one pie slice per source. The document screen shows its text and
 * HTML, and its source and instructions links each open WebViewActivity.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.OpinionActivity;
import com.rallevik.android.activitys.OpinionCityActivity;
import com.rallevik.android.activitys.OpinionDetailsActivity;
import com.rallevik.android.activitys.OpinionNewsDetailsActivity;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.fragments.ZhuanBaoFragment;

import org.junit.Test;

public class OpinionCityActivityTest extends AppTestBase {

    /**
     * Reads a text field from a visible child of the list, so child indexes count laid-out views,
     * with child 0 before the first month.
     */
    private static String text(ListView list, int child, int id) {
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    @Test
    public void cityListsMonthReportsThenRankedClustersPagedAndOpensBoth() throws Exception {
        login("vipuser", "vip123456");
        final OpinionActivity opinion = start(OpinionActivity.class);
        ((ViewGroup) opinion.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(1).performClick();
        final GridView grid = (GridView) page(opinion, ZhuanBaoFragment.class).findViewById(R.id.content_province_grid);
        waitFor("the cities", () -> grid.getChildCount() == 6);
        // vipuser already follows 北京, so clicking it opens OpinionCityActivity without a
        // confirmation dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        OpinionCityActivity city = follow(opinion, OpinionCityActivity.class);
        assertEquals("北京", text(city, R.id.title_text));

        final ListView list = (ListView) city.findViewById(R.id.listview);
        // The 7 rows are two months at children 1 and 2, followed by clusters ranked from 1 at
        // child 3.
        waitFor("reports and clusters", () -> rows(list) == 7 && list.getChildCount() > 3);
        assertEquals("2024-05", text(list, 1, R.id.month_name));
        assertEquals("2024-04", text(list, 2, R.id.month_name));
        assertEquals("1", text(list, 3, R.id.opinion_rank));
        assertEquals("北京口袋公园建设引热议", text(list, 3, R.id.opinion_title));
        // The count of 2 matches the two articles that the cluster test below finds in cluster
        // 7001.
        assertEquals("2", text(list, 3, R.id.opinion_num));
        assertEquals("2", text(list, 4, R.id.opinion_rank));
        tapLoadingFooter(list);
        // Page 2 adds a single cluster, so the list grows from 7 to 8 rows.
        waitFor("page 2", () -> rows(list) == 8);
        list.setSelection(list.getCount() - 1);
        waitFor("the end", () -> "加载完毕".equals(lastToast()));

        final Object before = list.getAdapter();
        pull((SwipeRefreshLayout) city.findViewById(R.id.swipeRefreshLayout));
        touch(list, 1);
        waitFor("the refresh", () -> list.getAdapter() != before);
        // After the refresh the list is back to page 1, with 7 rows.
        assertEquals(7, rows(list));

        shadowOf(list).performItemClick(1);
        DetailsActivity report = follow(city, DetailsActivity.class);
        // A month report opens DetailsActivity with isCluster set to true and its own id, 9002.
        assertTrue(report.getIntent().getBooleanExtra("isCluster", false));
        assertEquals("9002", report.getIntent().getStringExtra("newsid"));
        waitFor("the report", () -> "北京市2024年5月舆情月报".equals(text(report, R.id.details_header_title_view)));

        // The first cluster opens OpinionDetailsActivity with its id, name and date.
        shadowOf(list).performItemClick(3);
        Intent cluster = shadowOf(city).getNextStartedActivity();
        assertEquals(OpinionDetailsActivity.class.getName(), cluster.getComponent().getClassName());
        assertEquals(7001, cluster.getIntExtra("clusterId", 0));
        assertEquals("北京口袋公园建设引热议", cluster.getStringExtra("clusterName"));
        assertEquals("2024-05-20", cluster.getStringExtra("clusterTime"));

        list.setSelection(list.getCount() - 1);
        waitFor("page 2 after the refresh", () -> rows(list) == 8);
        // Ranks start at 1 at child 3, so child 8 holds rank 6.
        assertEquals("6", text(row(list, 8), R.id.opinion_rank));
    }

    @Test
    public void clusterShowsItsArticlesAndASliceForEachSource() {
        // The extras are given as key and value pairs.
        OpinionDetailsActivity details = start(OpinionDetailsActivity.class, "clusterId", 7001,
                "clusterName", "北京口袋公园建设引热议", "clusterTime", "2024-05-20");
        assertEquals("北京口袋公园建设引热议", text(details, R.id.header_title));
        final ListView list = details.mListView;
        // Two articles but more than two children: child 0 is the header, and the articles are
        // children 1 and 2.
        waitFor("the articles", () -> rows(list) == 2 && list.getChildCount() > 2);
        assertEquals("北京新增二十处口袋公园 市民点赞家门口的绿意", text(list, 1, R.id.opinion_details_title));
        assertEquals("环保小卫士:家门口的口袋公园太贴心了，周末带孩子去玩...", text(list, 2, R.id.opinion_details_title));

        StringBuilder slices = new StringBuilder();
        for (PieEntry entry : ((PieChart) details.findViewById(R.id.mPieChart)).getData().getDataSet().getEntries()) {
            // Each slice is written as label=value followed by a space; each value is cast to int,
            // so the two sources with one article each read as =1.
            slices.append(entry.getLabel()).append('=').append((int) entry.getValue()).append(' ');
        }
        assertEquals("人民网=1 新浪微博=1 ", slices.toString());

        shadowOf(list).performItemClick(2);
        assertEquals("5002", shadowOf(details).getNextStartedActivity().getStringExtra("documentId"));
    }

    @Test
    public void documentShowsItsTextAndOpensItsSourceAndTheInstructions() throws Exception {
        // While the server holds back its answer, the document has not loaded, so tapping the
        // source link must start nothing.
        whileServerWaits(() -> {
            OpinionNewsDetailsActivity waiting = start(OpinionNewsDetailsActivity.class, "documentId", "5001");
            waiting.findViewById(R.id.yuanwenlianjie).performClick();
            assertNull(shadowOf(waiting).getNextStartedActivity());
        });
        final OpinionNewsDetailsActivity doc = start(OpinionNewsDetailsActivity.class, "documentId", "5001");
        waitFor("the document", () -> text(doc, R.id.details_header_title_view).length() > 0);
        assertEquals("北京新增二十处口袋公园 市民点赞家门口的绿意", text(doc, R.id.details_header_title_view));
        assertEquals("韩北/人民网", text(doc, R.id.details_header_title_view_author));
        assertEquals("2024-05-20 10:00", text(doc, R.id.details_header_title_view_publish));
        // The body is put into the WebView with loadDataWithBaseURL, so its HTML is read from the
        // last data loaded that way.
        String html = shadowOf((WebView) doc.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("北京新增二十处口袋公园") && html.contains("/img/doc-5001-1.png"));

        doc.findViewById(R.id.yuanwenlianjie).performClick();
        WebViewActivity source = follow(doc, WebViewActivity.class);
        // The source link opens WebViewActivity on the document's source page.
        assertTrue(shadowOf((WebView) source.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/source-5001.html"));
        doc.findViewById(R.id.info).performClick();
        WebViewActivity info = follow(doc, WebViewActivity.class);
        assertEquals("说明文档", text(info, R.id.title_text));
    }
}
