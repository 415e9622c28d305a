/*
 * Robolectric tests of the ways into CategoryActivity: a row's channel tag on the home list and
 * the channel line of an article. Helpers select a sub-menu page on the home screen, scroll a row
 * into view and tap its tag container, and render the visible sub-menus as text, starring the
 * selected one. The tests then check the opened category's title, its sub-menus and the row count
 * of each page's list.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.CategoryActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.fragments.ContentFragment;
import com.rallevik.android.fragments.MainFragment;

import org.junit.Test;

public class CategoryActivityTest extends AppTestBase {

    /**
     * Each ContentFragment's view holds its own list under the same id.
     */
    private static ListView list(ContentFragment page) {
        return (ListView) page.getView().findViewById(R.id.listview);
    }

    /** The home page's list of menu index, with its rows laid out. */
    private static ListView homeList(MainActivity main, int index) {
        // Clicking the sub-menu child at index selects that page, whose fragment is at the same
        // index.
        MainFragment home = fragment(main, MainFragment.class);
        ((ViewGroup) home.getView().findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(index).performClick();
        final ListView list = list(home.fragments.get(index));
        // More than two children means the rows are laid out, not just the headers.
        waitFor("the rows", () -> list.getChildCount() > 2);
        return list;
    }

    /** Taps the channel tag of the row showing the news at data position. */
    private static void tapTag(final ListView list, int position) {
        // Adapter positions count headers first; for example, with one header, data position 4 is
        // adapter position 5.
        final int at = position + list.getHeaderViewsCount();
        list.setSelection(at);
        waitFor("the row", () -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        int style = ((News) list.getItemAtPosition(at)).style;
        // Indexed by the row's style 0..4; entry 2 is 0, not a view id.
        int id = new int[]{R.id.listview_type_0_menu_container, R.id.listview_type_1_menu_container, 0,
                R.id.listview_type_3_menu_container, R.id.listview_type_4_menu_container}[style];
        row.findViewById(id).performClick();
    }

    /** Sub-menu names, the active one starred. */
    private static String menus(Activity activity) {
        // Only visible sub-menus are listed, and the selected one gets a leading star.
        ViewGroup menus = (ViewGroup) activity.findViewById(R.id.main_fragment_sub_menu_container);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (menus.getChildAt(i).getVisibility() == View.VISIBLE) {
                TextView text = (TextView) menus.getChildAt(i).findViewById(R.id.top_menu_text);
                names.append(text.isSelected() ? "*" : "").append(text.getText()).append(' ');
            }
        }
        return names.toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void channelTagAndDetailsChannelLineOpenCategoryOnTheirSubMenu() {
        MainActivity main = start(MainActivity.class);
        ListView home = homeList(main, 0);
        tapTag(home, 0);
        final CategoryActivity category = follow(main, CategoryActivity.class);
        // The star appears only after the category's sub-menus have loaded and one has been
        // selected.
        waitFor("the sub-menus", () -> menus(category).contains("*"));
        assertEquals("要闻", title(category));
        // The tag opens the category on its first sub-menu.
        assertEquals("*时政 国际 财经 ", menus(category));
        final ListView news = list(category.fragments.get(0));
        waitFor("时政's news", () -> rows(news) == 5);

        ((ViewGroup) category.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(1).performClick();
        final ListView other = list(category.fragments.get(1));
        waitFor("国际's news", () -> rows(other) == 1);
        assertEquals("多国代表共商海洋塑料治理", ((News) other.getItemAtPosition(0)).title);

        // Adapter position 3 opens an article whose channel line names the third sub-menu.
        shadowOf(home).performItemClick(3);
        final DetailsActivity details = follow(main, DetailsActivity.class);
        final TextView channel = (TextView) details.findViewById(R.id.details_header_title_view_channel);
        // The channel line is filled once the article is loaded.
        waitFor("the article", () -> channel.length() > 0);
        assertEquals("要闻 · 财经", channel.getText().toString());
        channel.performClick();
        final CategoryActivity fromDetails = follow(details, CategoryActivity.class);
        // Fragment index 2 is the third sub-menu, which the details screen opens directly.
        waitFor("财经's news", () -> rows(list(fromDetails.fragments.get(2))) == 2);
        assertEquals("时政 国际 *财经 ", menus(fromDetails));
    }

    @Test
    public void tagsOfSubjectsVotesAndLocalNewsOpenNothingAndPage10AsksMenusOf21() {
        MainActivity main = start(MainActivity.class);
        ListView home = homeList(main, 0);
        // Rows 1 and 4 of the first home page carry tags that start nothing.
        tapTag(home, 1);
        tapTag(home, 4);
        // No intent was issued by either tap.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 0 of home page 4 also opens nothing.
        tapTag(homeList(main, 4), 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 0 of home page 5 opens a category, on its first sub-menu.
        tapTag(homeList(main, 5), 0);
        final CategoryActivity category = follow(main, CategoryActivity.class);
        waitFor("the sub-menus", () -> menus(category).contains("*"));
        assertEquals("随手拍", title(category));
        assertEquals("*随手拍 环保曝光 美丽家园 ", menus(category));
    }
}
