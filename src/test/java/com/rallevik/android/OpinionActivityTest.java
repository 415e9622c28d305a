/*
 * Robolectric tests for OpinionActivity's tabs and the screens they open. The 快报 list in
 * KuaiBaoFragment pages to its end and reloads from page 1 after a refresh. The 专报 grid in
 * ZhuanBaoFragment asks for a login, then reacts to each city's state: no permission, expired,
 * confirm a follow, quota reached, or already followed. The company tab in CompanFragment needs
 * VIP, keeps follow and unfollow on the server, and opens only followed companies, whose reports
 * load in CompanyActivity again after it is recreated. tab() taps a sub-menu entry and tap()
 * clicks a grid or list child, each followed by a wait.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.CompanyActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.OpinionActivity;
import com.rallevik.android.activitys.OpinionCityActivity;
import com.rallevik.android.api.ZhuanbaoCity;
import com.rallevik.android.fragments.CompanFragment;
import com.rallevik.android.fragments.KuaiBaoFragment;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.fragments.ZhuanBaoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OpinionActivityTest extends AppTestBase {

    private static void tab(Activity opinion, int index) {
        ((ViewGroup) opinion.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(index).performClick();
        waitFor("the tab", () -> true);
    }

    private static void tap(AdapterView<?> view, int position) {
        // The visible child at position is passed in as the clicked view, and position is also
        // used as the id, so that child must already be laid out.
        view.performItemClick(view.getChildAt(position), position, position);
        waitFor("the tap", () -> true);
    }

    @Test
    public void kuaiBaoFromTheHomeMenuPagesToTheEndAndOpensADocument() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) fragment(main, MainFragment.class).getView()
                .findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(6).performClick();
        OpinionActivity opinion = follow(main, OpinionActivity.class);
        final ListView list = (ListView) page(opinion, KuaiBaoFragment.class).findViewById(R.id.listview);
        // The pages hold 5, 5 and 2 items, so the list grows from 5 to 10 to 12 and then reports
        // "加载完毕".
        waitFor("page 1", () -> rows(list) == 5);
        tapLoadingFooter(list);
        waitFor("page 2", () -> rows(list) == 10);
        list.setSelection(list.getCount() - 1);
        waitFor("page 3", () -> rows(list) == 12);
        list.setSelection(list.getCount() - 1);
        waitFor("the end", () -> "加载完毕".equals(lastToast()));
        assertEquals(12, rows(list));
        final Object before = list.getAdapter();
        pull((SwipeRefreshLayout) page(opinion, KuaiBaoFragment.class).findViewById(R.id.swipeRefreshLayout));
        waitFor("the refresh", () -> list.getAdapter() != before);
        list.setSelection(list.getCount() - 1);
        // After the refresh, scrolling to the end gives 10 rows again, which shows that paging
        // started over from page 1.
        waitFor("page 2 after the refresh", () -> rows(list) == 10);

        list.setSelection(0);
        waitFor("the first rows", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        shadowOf(list).performItemClick(1);
        assertEquals("5001", shadowOf(opinion).getNextStartedActivity().getStringExtra("documentId"));
    }

    @Test
    public void zhuanBaoAsksLoginThenGivesEachCityStatusItsDialog() {
        // The extra pos=1 opens the 专报 tab directly, and with no stored login it first shows the
        // login prompt.
        OpinionActivity opinion = start(OpinionActivity.class, "pos", 1);
        waitFor("the login dialog", () -> lastDialog() != null);
        assertEquals("请登录后查看，是否登录?", dialogTitle());
        clickInDialog(R.id.dialog_ok);
        Intent toLogin = shadowOf(opinion).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("vipuser", "vip123456");
        // The login is stored first, and result code 1 is then delivered as if LoginActivity had
        // returned, which makes the grid load.
        shadowOf(opinion).receiveResult(toLogin, 1, null);

        final GridView grid = (GridView) page(opinion, ZhuanBaoFragment.class).findViewById(R.id.content_province_grid);
        waitFor("the cities", () -> grid.getChildCount() == 6);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // A '*' follows each city whose dot is visible, so the expected string marks 北京, 上海
            // and 广州 and leaves 深圳, 杭州 and 成都 without one.
            dots.append(text(grid.getChildAt(i), R.id.gridview_province_name))
                    .append(grid.getChildAt(i).findViewById(R.id.gridview_province_dot).getVisibility() == View.VISIBLE ? "*" : "");
        }
        assertEquals("北京*上海*广州*深圳杭州成都", dots.toString());

        // 成都, at position 5, gets the no-permission toast, while 广州, at position 2, gets the
        // expired dialog, and confirming that dialog starts nothing.
        tap(grid, 5);
        waitFor("the refusal", () -> "您没有查看该城市专报的权限，请联系客服".equals(lastToast()));
        tap(grid, 2);
        waitFor("the warning", () -> lastDialog().isShowing());
        assertEquals("该城市专报已过期，请联系客服续费", dialogTitle());
        clickInDialog(R.id.dialog_ok);
        assertNull(shadowOf(opinion).getNextStartedActivity());

        // 深圳 has no dot, so a confirmation is shown first; confirming it opens OpinionCityActivity
        // with cityId 104 and then makes its dot visible.
        tap(grid, 3);
        waitFor("the confirmation", () -> lastDialog().isShowing());
        assertTrue(dialogTitle().startsWith("确定关注深圳吗"));
        clickInDialog(R.id.dialog_ok);
        Intent city = shadowOf(opinion).getNextStartedActivity();
        assertEquals(OpinionCityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals(104, ((ZhuanbaoCity) city.getSerializableExtra("cityInfo")).cityId);
        waitFor("the redraw", () -> grid.getChildAt(3).findViewById(R.id.gridview_province_dot).getVisibility() == View.VISIBLE);

        // The follow of 深圳 above fills the quota, so 杭州 now gets the limit warning instead of a
        // confirmation.
        tap(grid, 4);
        waitFor("the quota warning", () -> lastDialog().isShowing());
        assertTrue(dialogTitle().startsWith("您关注的城市数量已达上限"));
        clickInDialog(R.id.dialog_ok);
        // 北京 is already followed, so it opens OpinionCityActivity straight away without a dialog.
        tap(grid, 0);
        assertEquals("北京", ((ZhuanbaoCity) follow(opinion, OpinionCityActivity.class).getIntent()
                .getSerializableExtra("cityInfo")).cityName);
    }

    @Test
    public void companiesNeedVipAndGoBackToTheTabBefore() throws Exception {
        login("normaluser", "user123456");
        OpinionActivity opinion = start(OpinionActivity.class);
        tab(opinion, 1);
        tab(opinion, 2);
        // normaluser is not VIP, so moving to the company tab shows the VIP dialog, and confirming
        // it returns the pager to tab 1, the tab shown before.
        waitFor("the VIP dialog", () -> lastDialog() != null && lastDialog().isShowing());
        assertEquals("您还不是VIP用户，请联系客服开通企业舆情服务", dialogTitle());
        clickInDialog(R.id.dialog_ok);
        assertEquals(1, ((ViewPager) opinion.findViewById(R.id.viewpager)).getCurrentItem());

        // The recorded dialogs are cleared, so the count below only includes dialogs from this
        // start, which opens directly on tab 2.
        ShadowDialog.reset();
        start(OpinionActivity.class, "pos", 2);
        waitFor("the VIP dialog on the company tab", () -> lastDialog() != null);
        settle();
        // Exactly one dialog is expected, which means opening on the company tab shows the VIP
        // prompt only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void companiesFollowUnfollowKeptByTheServerAndOnlyFollowedOpen() throws Exception {
        login("vipuser", "vip123456");
        OpinionActivity opinion = start(OpinionActivity.class);
        tab(opinion, 2);
        final ListView list = (ListView) page(opinion, CompanFragment.class).findViewById(R.id.listview);
        // More than two children are needed, so child 2 exists before it is read.
        waitFor("the companies", () -> rows(list) == 6 && list.getChildCount() > 2);
        assertEquals("华北能源集团有限公司", text(list.getChildAt(0), R.id.company_name));
        assertEquals("取消关注", text(list.getChildAt(0), R.id.company_focus));
        assertEquals("关注", text(list.getChildAt(2), R.id.company_focus));

        // Following row 2 and unfollowing row 0 swaps the labels on both buttons.
        list.getChildAt(2).findViewById(R.id.company_focus).performClick();
        waitFor("the follow", () -> "取消关注".equals(text(list.getChildAt(2), R.id.company_focus)));
        list.getChildAt(0).findViewById(R.id.company_focus).performClick();
        waitFor("the unfollow", () -> "关注".equals(text(list.getChildAt(0), R.id.company_focus)));

        OpinionActivity again = start(OpinionActivity.class);
        tab(again, 2);
        final ListView reloaded = (ListView) page(again, CompanFragment.class).findViewById(R.id.listview);
        waitFor("the companies again", () -> rows(reloaded) == 6 && reloaded.getChildCount() > 2);
        // A new activity loads the list from the server and shows the swapped states, so the
        // server kept both changes.
        assertEquals("关注", text(reloaded.getChildAt(0), R.id.company_focus));
        assertEquals("取消关注", text(reloaded.getChildAt(2), R.id.company_focus));
        settle();
        final Object before = reloaded.getAdapter();
        pull((SwipeRefreshLayout) page(again, CompanFragment.class).findViewById(R.id.swipeRefreshLayout));
        // The refresh must set a new adapter and bring the list back to the full 6 rows.
        waitFor("the refresh and its second page", () -> reloaded.getAdapter() != before && rows(reloaded) == 6);

        // Company 0 is no longer followed and only shows a toast; company 2 is followed and opens
        // CompanyActivity with its id 3 and its name.
        shadowOf(reloaded).performItemClick(0);
        assertEquals("您还未关注该企业，无法查看", lastToast());
        shadowOf(reloaded).performItemClick(2);
        Intent company = shadowOf(again).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(3, company.getIntExtra("companyId", 0));
        assertEquals("东方化工集团", company.getStringExtra("companyName"));
    }

    @Test
    public void companyReportsLoadAgainOnTheRecreatedScreen() {
        login("vipuser", "vip123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class)
                .putExtra("companyId", 2).putExtra("companyName", "江南水务股份有限公司");
        // An ActivityController is built here instead of using start, so the screen can be
        // recreated below.
        ActivityController<CompanyActivity> controller = Robolectric.buildActivity(CompanyActivity.class, intent).setup();
        waitFor("the reports", () -> rows((ListView) page(controller.get(), KuaiBaoFragment.class).findViewById(R.id.listview)) == 2);
        controller.recreate();
        // After recreate, controller.get() returns the new instance, and its KuaiBaoFragment must
        // load the same 2 reports again.
        waitFor("the reports again", () -> rows((ListView) page(controller.get(), KuaiBaoFragment.class).findViewById(R.id.listview)) == 2);
    }

    @Test
    public void companyReportsLoadASecondAfterStart() {
        login("vipuser", "vip123456");
        OpinionActivity opinion = start(OpinionActivity.class);
        tab(opinion, 2);
        final ListView companies = (ListView) page(opinion, CompanFragment.class).findViewById(R.id.listview);
        waitFor("the companies", () -> rows(companies) == 6 && companies.getChildCount() > 1);
        // Row 1 is 江南水务股份有限公司, whose reports are shown in the company's KuaiBaoFragment.
        shadowOf(companies).performItemClick(1);
        CompanyActivity company = follow(opinion, CompanyActivity.class);
        assertEquals("江南水务股份有限公司", ((TextView) company.findViewById(R.id.title_text)).getText());
        final ListView list = (ListView) page(company, KuaiBaoFragment.class).findViewById(R.id.listview);
        waitFor("the reports", () -> rows(list) == 2);
        // The list has 2 reports but the wait needs at least 3 children, so child 1 and item 2
        // exist for the checks below.
        waitFor("the rows", () -> list.getChildCount() >= 3);
        assertEquals("黄浦江滨江岸线全面贯通开放", text(list.getChildAt(1), R.id.listview_type_1_title));
        shadowOf(list).performItemClick(2);
        assertEquals("5003", shadowOf(company).getNextStartedActivity().getStringExtra("documentId"));
    }
}
