/*
 * Exercises the article screen: its header and body rows, paged comments, the favourite toggle,
 * commenting, replying, liking and the login prompts. The helpers read the comment counter from
 * the window's decor view and use the one ListView that holds the header, the body and the
 * comments. open waits until the counter is numeric and the list has laid out, then checks the
 * number of comment rows. Tests that write reopen the article with open, so a new activity proves
 * the change was kept. favIcon tells the favourite states apart by the resource the icon was
 * created from.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallevik.android.activitys.CommentActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.FavoriteActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailsActivityTest extends AppTestBase {

    /**
     * Parses the counter as an int, which throws NumberFormatException while it still holds
     * non-numeric text; open waits for digits first.
     */
    private static int count(Activity details) {
        return Integer.parseInt(text(details.getWindow().getDecorView(), R.id.details_comment_count));
    }

    /**
     * The header is at position 0 and the WebView body at position 1, so the first comment is
     * child 2.
     */
    private static ListView comments(Activity details) {
        return (ListView) details.findViewById(R.id.articleDetailsViewGroup);
    }

    /** The details of the news, as a home list row opens them, once its first comments show. */
    private static DetailsActivity open(String newsid, int comments) {
        // The expected number of comment rows is 0 for news 1008, 1 for 1003 before a comment is
        // posted and 5 for 1001.
        final DetailsActivity details = start(DetailsActivity.class, "newsid", newsid);
        waitFor("the comments", () -> text(details.getWindow().getDecorView(), R.id.details_comment_count).matches("\\d+")
                && !comments(details).isLayoutRequested());
        assertEquals(comments, rows(comments(details)));
        return details;
    }

    /**
     * getCreatedFromResId gives the mipmap the ImageView's drawable was built from, so
     * details_fav_no and favrited can be compared as ids.
     */
    private static int favIcon(Activity details) {
        return shadowOf(((ImageView) details.findViewById(R.id.details_fav_imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeRowOpensArticleWithCommentsPagedToTheEnd() {
        MainActivity main = start(MainActivity.class);
        final ListView home = (ListView) fragment(main, MainFragment.class).fragments.get(0).getView()
                .findViewById(R.id.listview);
        waitFor("the news", () -> rows(home) > 0);
        shadowOf(home).performItemClick(1);
        DetailsActivity details = follow(main, DetailsActivity.class);
        final ListView list = comments(details);
        waitFor("the comments", () -> rows(list) > 0);
        assertEquals(5, rows(list));
        assertEquals(13, count(details));
        assertEquals("全国生态环境保护大会召开", text(list, R.id.details_header_title_view));
        assertEquals("记者 王明 / 样例日报", text(list, R.id.details_header_title_view_author));
        assertEquals("2024-05-20 10:30", text(list, R.id.details_header_title_view_publish));
        assertEquals("要闻 · 时政", text(list, R.id.details_header_title_view_channel));
        // Adapter position 1 is the article body as a WebView; its HTML goes through
        // loadDataWithBaseURL, so the shadow's last such call holds the text.
        WebView web = (WebView) list.getAdapter().getView(1, null, list);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("大会部署下一阶段生态环境保护工作。"));

        list.setSelection(list.getCount() - 1);
        waitFor("page 2", () -> rows(list) == 7);
        list.setSelection(list.getCount() - 1);
        waitFor("the end", () -> list.getFooterViewsCount() == 0);
        assertEquals(7, rows(list));

        details.findViewById(R.id.details_comment_btn).performClick();
        assertEquals("1001", follow(details, CommentActivity.class).getIntent().getStringExtra("newsid"));
    }

    @Test
    public void tapsWithoutTheArticleAndOnTheLoadingFooterOpenNothing() throws Exception {
        login("vipuser", "vip123456");
        DetailsActivity missing = start(DetailsActivity.class, "newsid", "9999");
        // Lets the failed load finish before the taps.
        settle();
        missing.findViewById(R.id.details_fav_imageview).performClick();
        missing.findViewById(R.id.details_share).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        DetailsActivity details = open("1001", 5);
        final ListView list = comments(details);
        tapLoadingFooter(list);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        waitFor("page 2", () -> rows(list) == 7);
        tapLoadingFooter(list);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void favouriteOnAndOffIsKeptAndListed() {
        login("vipuser", "vip123456");
        DetailsActivity details = open("1008", 0);
        assertEquals(R.mipmap.details_fav_no, favIcon(details));
        details.findViewById(R.id.details_fav_imageview).performClick();
        waitFor("the favourite", () -> "收藏成功".equals(lastToast()));
        assertEquals(R.mipmap.favrited, favIcon(details));
        final ListView favourites = (ListView) start(FavoriteActivity.class).findViewById(R.id.listview);
        waitFor("the favourites", () -> rows(favourites) > 0);
        assertEquals("碳市场交易量稳步增长", ((News) favourites.getItemAtPosition(0)).title);

        DetailsActivity again = open("1008", 0);
        assertEquals(R.mipmap.favrited, favIcon(again));
        again.findViewById(R.id.details_fav_imageview).performClick();
        waitFor("the removal", () -> "已取消收藏".equals(lastToast()));
        assertEquals(R.mipmap.details_fav_no, favIcon(again));
        assertEquals(R.mipmap.details_fav_no, favIcon(open("1008", 0)));
    }

    @Test
    public void commentReplyAndLikeAreKept() {
        login("vipuser", "vip123456");
        DetailsActivity details = open("1003", 1);
        // The total is read before any writes. The comment raises it by one (total + 1) and the
        // later reply by one more (total + 2), so the counter includes replies.
        int total = count(details);
        details.findViewById(R.id.details_write_comment).performClick();
        // An empty send toasts and leaves the popup showing. A non-empty send closes the popup
        // before the success toast is waited for.
        PopupWindow popup = send("");
        assertEquals("输入不能为空", lastToast());
        assertTrue(popup.isShowing());
        send("好文章");
        assertFalse(popup.isShowing());
        waitFor("the comment", () -> "评论成功".equals(lastToast()));

        DetailsActivity again = open("1003", 2);
        assertEquals(total + 1, count(again));
        // Child 2 is the first comment row, just under the header and body, and the new comment is
        // shown there.
        View row = comments(again).getChildAt(2);
        assertEquals("好文章", text(row, R.id.listview_comment_content));
        shadowOf(comments(again)).performItemClick(2);
        send("同意");
        waitFor("the reply", () -> "回复成功".equals(lastToast()));
        row.findViewById(R.id.listview_comment_up).performClick();
        waitFor("the like", () -> "点赞成功".equals(lastToast()));
        assertEquals("1", text(row, R.id.listview_comment_up));
        // A second like on the same comment is refused, and the counter stays at 1.
        row.findViewById(R.id.listview_comment_up).performClick();
        waitFor("the refusal", () -> "您已经赞过了".equals(lastToast()));
        assertEquals("1", text(row, R.id.listview_comment_up));

        DetailsActivity third = open("1003", 2);
        assertEquals(total + 2, count(third));
        row = comments(third).getChildAt(2);
        assertEquals("vipuser:同意", text(row, R.id.listview_comment_reply1));
        assertEquals("1", text(row, R.id.listview_comment_up));
    }

    @Test
    public void loggedOutOrEndedLoginAsksToLogInBeforeCommentOrFavourite() {
        DetailsActivity details = open("1001", 5);
        details.findViewById(R.id.details_fav_imageview).performClick();
        assertEquals("请登录后收藏，是否去登录?", dialogTitle());
        clickInDialog(R.id.dialog_cancel);
        assertFalse(lastDialog().isShowing());
        details.findViewById(R.id.details_write_comment).performClick();
        assertEquals("请登录后评论，是否去登录?", dialogTitle());
        clickInDialog(R.id.dialog_ok);
        assertEquals(123, shadowOf(details).getNextStartedActivityForResult().requestCode);
        // The same start is read both as a request for a result and as a started intent, so this
        // intent can be passed to receiveResult.
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        login("reader", "reader123");
        shadowOf(details).receiveResult(login, 1, null);
        assertEquals("登录成功", lastToast());
        // Saving the token, logging in again and writing the saved token back leaves the app with
        // a token the second login replaced. A comment sent with it gets the ended-login toast,
        // and the next attempt asks for login again, so the stored login was dropped.
        String ended = SharedPrefUtils.getString("login_token", "");
        login("reader", "reader123");
        SharedPrefUtils.setString("login_token", ended);
        details.findViewById(R.id.details_write_comment).performClick();
        send("还在吗");
        waitFor("the ended login", () -> "登录已失效，请重新登录".equals(lastToast()));
        details.findViewById(R.id.details_write_comment).performClick();
        assertEquals("请登录后评论，是否去登录?", dialogTitle());
    }
}
