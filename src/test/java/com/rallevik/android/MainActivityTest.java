/*
 * Robolectric tests that drive MainActivity's home screen through MainFragment and its per-channel
 * fragments. Each test starts the activity, waits until the channel lists, weather text or dialogs
 * have content, and then checks texts, counts, stored preferences and started intents. The tests
 * cover the sub-menu, the news list with its single header row, the version-check dialog,
 * ContentAdapter rows for vote, opinion and two-picture items, channel switching, pull-to-refresh,
 * paging to the end, and the cached first page shown when the server is stopped.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.api.News;
import com.rallevik.android.db.CityList;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    /**
     * Takes the fragment at this index in home.fragments (0 is the first channel) and returns the
     * ListView with id listview from its root view, so that fragment's view must already exist.
     */
    private static ListView channelList(MainFragment home, int index) {
        return (ListView) home.fragments.get(index).getView().findViewById(R.id.listview);
    }

    @Test
    public void startShowsMenusNewsSlidesWeatherAndAsksCityAndVersion() {
        MainActivity activity = start(MainActivity.class);
        final MainFragment home = fragment(activity, MainFragment.class);
        final ListView list = channelList(home, 0);
        // News, weather and the version check arrive separately, so the test waits for all three
        // before asserting and does not depend on which one comes first.
        waitFor("news, weather and the version check", () -> list.getCount() > 0
                && ((TextView) home.getView().findViewById(R.id.weather_city)).length() > 0 && lastDialog() != null);

        LinearLayout menus = (LinearLayout) home.getView().findViewById(R.id.main_fragment_sub_menu_container);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < menus.getChildCount(); i++) {
            names.append(((TextView) menus.getChildAt(i).findViewById(R.id.top_menu_text)).getText()).append(' ');
        }
        // Every menu name is followed by a space, so the expected string ends with one, and the
        // names keep the child order of the container.
        assertEquals("要闻 环保 生态 视频 北京 随手拍 舆情 ", names.toString());
        assertEquals(1, list.getHeaderViewsCount());
        // The adapter count includes the one header view, so 1 is subtracted: 6 adapter items
        // minus the header leaves 5 news rows.
        assertEquals(5, list.getAdapter().getCount() - 1);
        assertTrue(((TextView) home.getView().findViewById(R.id.weather_city)).getText().toString().startsWith("北京:"));
        assertEquals(3, CityList.sCitylist.menuList.size());
        // The stored city must be the same as the "北京:" prefix checked on the weather text above.
        assertEquals("北京", SharedPrefUtils.getString("location_city", ""));

        assertEquals("发现新版本，是否更新?", ((TextView) lastDialog().findViewById(R.id.dialog_title)).getText());
        // Confirming the update dialog must start an ACTION_VIEW intent whose data contains
        // "download".
        clickInDialog(R.id.dialog_ok);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("download"));
    }

    @Test
    public void anOpinionInAVoteRowAndATwoPictureRowShowTheirTexts() throws Exception {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        ContentAdapter adapter = new ContentAdapter(RuntimeEnvironment.getApplication());
        News opinion = new News();
        opinion.type = "opinion";
        // Built by hand rather than parsed, with style 1 and a single picture; its from value is
        // expected to appear in the comment field.
        opinion.style = 1;
        opinion.from = "人民网";
        opinion.pics = new String[]{"p"};
        adapter.setDataSource(new ArrayList<>(Arrays.asList(
                News.parserObject(new JSONObject("{\"type\":\"realvote\",\"voteid\":\"5\",\"votename\":\"评选\",\"bgimage\":\"bg\"}")),
                opinion, News.parserObject(new JSONObject("{\"style\":2,\"title\":\"两图\",\"pic\":[\"a\",\"b\"]}")))));
        // The vote row's view is passed in as the view to reuse for position 1, so the opinion row
        // must still show its comment field when it is handed another row's view.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.listview_type_1_comment).getVisibility());
        assertEquals("人民网", text(row, R.id.listview_type_1_comment));
        // Parsed from JSON with style 2 and two pictures; its title is read from
        // listview_type_1_title.
        assertEquals("两图", text(adapter.getView(2, null, parent), R.id.listview_type_1_title));
    }

    @Test
    public void channelsSwitchRefreshPageToTheEndAndShowTheCacheFirst() throws Exception {
        MainActivity activity = start(MainActivity.class);
        MainFragment home = fragment(activity, MainFragment.class);
        final ListView first = channelList(home, 0);
        waitFor("page 1", () -> rows(first) > 0);

        LinearLayout menus = (LinearLayout) home.getView().findViewById(R.id.main_fragment_sub_menu_container);
        // Tapping the second menu entry moves to channel index 1 and marks that entry as selected.
        menus.getChildAt(1).performClick();
        final ListView second = channelList(home, 1);
        waitFor("the second channel", () -> rows(second) > 0);
        assertTrue(menus.getChildAt(1).findViewById(R.id.top_menu_text).isSelected());
        assertEquals(2, rows(second));

        final ListAdapter before = first.getAdapter();
        pull((SwipeRefreshLayout) home.fragments.get(0).getView().findViewById(R.id.swipeRefreshLayout));
        // The wait is on a new adapter object, not on the row count, because the refreshed first
        // page has the same 5 rows as before.
        waitFor("page 1 again", () -> first.getAdapter() != before);
        assertEquals(5, rows(first));

        tapLoadingFooter(first);
        // The footer tap loads page 2, which adds 4 rows to the 5 already there, giving 9.
        waitFor("page 2", () -> rows(first) == 9);
        // Scrolling to the last position asks for another page; when there is none, the "加载完毕"
        // toast is shown.
        first.setSelection(first.getCount() - 1);
        waitFor("the end", () -> "加载完毕".equals(lastToast()));

        // With the server down, a fresh activity must fill the first channel with the same 5 rows
        // from its cache and then show the failed-request toast.
        stopServer();
        try {
            MainActivity again = start(MainActivity.class);
            final ListView cached = channelList(fragment(again, MainFragment.class), 0);
            waitFor("the cached page", () -> rows(cached) > 0);
            assertEquals(5, rows(cached));
            waitFor("the failed request", () -> "获取数据失败!".equals(lastToast()));
        } finally {
            // The server is restarted in finally, so it is running again for the next tests even
            // when an assertion above fails.
            startServer();
        }
    }
}
