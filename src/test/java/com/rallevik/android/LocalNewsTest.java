/*
 * Covers local news on the home page's location menu, index 4: its province panel of cities, the
 * CategoryLocationActivity a picked city opens, the tab order of picked cities, and the login and
 * VIP gates of the opinion button. CityList.sCitylist is static and outlives each test's
 * activities. It is cleared before every test, and its becoming non-null is what the waits take as
 * the city list having loaded. The helpers find menus and the panel by position and turn the tabs
 * into one string with the selected tab marked, so a whole order can be compared at once.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.CategoryLocationActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.OpinionCityActivity;
import com.rallevik.android.db.CityList;
import com.rallevik.android.fragments.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LocalNewsTest extends AppTestBase {

    @Before
    public void forgetCities() {
        // Without this reset, a list loaded by an earlier test would satisfy the waits at once.
        CityList.sCitylist = null;
    }

    private static View menu(MainFragment home, int index) {
        // Menu entries are the sub-menu container's children in order; the tests use index 4 for
        // the location menu.
        return ((ViewGroup) home.getView().findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(index);
    }

    private static View panel(MainFragment home) {
        // The province panel lives in the view of the fifth page fragment.
        return home.fragments.get(4).getView().findViewById(R.id.content_province_pannel);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Joins the tab names in order, each followed by a space and the selected one prefixed with *.
     * For example, "*上海 北京 广州 " means 上海 is selected and first.
     */
    private static String tabs(Activity activity) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_fragment_sub_menu_container);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.top_menu_text);
            names.append(text.isSelected() ? "*" : "").append(text.getText()).append(' ');
        }
        return names.toString();
    }

    /** The home page on its location menu, with 北京's news and the city list loaded. */
    private static MainActivity localPage() {
        MainActivity main = start(MainActivity.class);
        MainFragment home = fragment(main, MainFragment.class);
        menu(home, 4).performClick();
        final ListView local = (ListView) home.fragments.get(4).getView().findViewById(R.id.listview);
        // The news and the city list are waited for together, because pick needs the cities and
        // the tests count the news rows.
        waitFor("北京's news and the cities", () -> rows(local) == 5 && CityList.sCitylist != null);
        return main;
    }

    /** Taps the location menu again and the city in the province panel. */
    private static CategoryLocationActivity pick(MainActivity main, String city) {
        // Tapping the menu while its page is current opens the panel. Grid items are maps whose
        // "name" entry holds the city, and clicking the match must hide the panel and start
        // CategoryLocationActivity.
        MainFragment home = fragment(main, MainFragment.class);
        menu(home, 4).performClick();
        GridView grid = (GridView) home.fragments.get(4).getView().findViewById(R.id.content_province_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (city.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("name"))) {
                shadowOf(grid).performItemClick(i);
            }
        }
        assertEquals(View.GONE, panel(home).getVisibility());
        return follow(main, CategoryLocationActivity.class);
    }

    @Test
    public void pickedCityOpensFirstAmongCityTabsWithItsNewsAndOpinion() {
        login("vipuser", "vip123456");
        CategoryLocationActivity city = pick(localPage(), "上海");
        assertEquals("地方", title(city));
        assertEquals("*上海 北京 广州 ", tabs(city));
        final ListView news = (ListView) city.fragments.get(0).getView().findViewById(R.id.listview);
        waitFor("上海's news", () -> rows(news) == 2);

        ((ViewGroup) city.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(1).performClick();
        TextView opinion = (TextView) city.findViewById(R.id.title_menu_text);
        assertEquals("舆情", opinion.getText());
        opinion.performClick();
        assertEquals("北京", title(follow(city, OpinionCityActivity.class)));
    }

    @Test
    public void citiesAreRankedByPicksWithTheLastPickFirst() {
        // Picks 广州 twice, 上海 once and then 北京. The last pick goes first and the rest follow by
        // pick count, so 广州 (2 picks) comes before 上海 (1 pick).
        MainActivity main = localPage();
        pick(main, "广州");
        pick(main, "广州");
        pick(main, "上海");
        assertEquals("*北京 广州 上海 ", tabs(pick(main, "北京")));
    }

    @Test
    public void locationMenuAndItsAddTogglePanelOnlyOnTheLocationPage() {
        MainActivity main = start(MainActivity.class);
        MainFragment home = fragment(main, MainFragment.class);
        View add = menu(home, 4).findViewById(R.id.top_menu_add);
        waitFor("the cities", () -> CityList.sCitylist != null);
        add.performClick();
        menu(home, 4).performClick();
        assertEquals(View.GONE, panel(home).getVisibility());
        add.performClick();
        assertEquals(View.VISIBLE, panel(home).getVisibility());
        add.performClick();
        assertEquals(View.GONE, panel(home).getVisibility());
        menu(home, 4).performClick();
        assertEquals(View.VISIBLE, panel(home).getVisibility());
        menu(home, 1).performClick();
        assertEquals(View.GONE, panel(home).getVisibility());
        assertTrue(menu(home, 1).findViewById(R.id.top_menu_text).isSelected());
    }

    @Test
    public void opinionAsksToLogInThenRefusesNonVipAndWarnsOfExpiredCity() {
        CategoryLocationActivity city = pick(localPage(), "广州");
        View opinion = city.findViewById(R.id.title_menu_text);
        opinion.performClick();
        assertEquals("请登录后查看，是否登录?", ((TextView) lastDialog().findViewById(R.id.dialog_title)).getText());
        clickInDialog(R.id.dialog_ok);
        assertEquals(123, shadowOf(city).getNextStartedActivityForResult().requestCode);
        Intent login = shadowOf(city).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        login("normaluser", "user123456");
        shadowOf(city).receiveResult(login, 1, null);
        assertEquals("登录成功", lastToast());
        opinion.performClick();
        // the city's lists may toast 加载完毕 after the refusal, so look through all toasts
        waitFor("the refusal", () -> ShadowToast.showedToast("您还不是VIP用户，开通VIP后可查看城市专报"));

        login("vipuser", "vip123456");
        opinion.performClick();
        waitFor("the warning", () -> lastDialog().isShowing());
        assertEquals("该城市专报已过期，请联系客服续费", ((TextView) lastDialog().findViewById(R.id.dialog_title)).getText());
        assertEquals(View.GONE, lastDialog().findViewById(R.id.dialog_cancel).getVisibility());
        clickInDialog(R.id.dialog_ok);
        assertFalse(lastDialog().isShowing());
        assertNull(shadowOf(city).getNextStartedActivity());
    }
}
