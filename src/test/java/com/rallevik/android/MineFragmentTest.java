/*
 * Robolectric tests for the 我的 tab of MainActivity. They check that each entry asks to log in
 * while logged out, and that after a login the message center opens for replies, feedback, threads
 * and comments, with the mType extra telling these lists apart. They also cover the vote list,
 * where an expired vote is greyed out and refused, the favourites list with its subject and news
 * items, and how an ended stored login is cleared. mine() opens the tab, open() taps an entry in
 * MineFragment and returns the activity it starts, and row() waits until a visible child exists
 * before returning it.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.FavoriteActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.MessageCenterActivity;
import com.rallevik.android.activitys.SubjectActivity;
import com.rallevik.android.activitys.VoteNativeActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.fragments.MineFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;

public class MineFragmentTest extends AppTestBase {

    /** MainActivity showing 我的, after the version check's dialog was closed. */
    private static MainActivity mine() {
        MainActivity main = start(MainActivity.class);
        waitFor("the version check", () -> lastDialog() != null);
        // The version-check dialog appears whenever MainActivity starts, so it is closed before
        // the tab is used and the next dialog checked is the one the tab opens.
        lastDialog().dismiss();
        main.findViewById(R.id.main_bottom_mine).performClick();
        waitFor("我的", () -> fragment(main, MineFragment.class).isVisible());
        return main;
    }

    private static <T extends Activity> T open(MainActivity main, int id, Class<T> cls) {
        fragment(main, MineFragment.class).getView().findViewById(id).performClick();
        // follow returns the started activity of class cls, which open() passes back to the
        // caller.
        return follow(main, cls);
    }

    private static View row(Activity activity, int position) {
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // getChildAt counts only visible children, so the wait needs more than position children;
        // otherwise the view at position would be null.
        waitFor("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void loggedOutMineAsksToLogInAndThenShowsTheName() {
        MainActivity main = mine();
        View page = fragment(main, MineFragment.class).getView();
        // These five entries all need a login. For each one the prompt must appear and no activity
        // may start, and cancelling closes the prompt before the next entry is tapped.
        for (int id : new int[]{R.id.mine_me_message_container, R.id.mine_me_my_thread, R.id.mine_me_my_vote,
                R.id.mine_me_my_comment, R.id.mine_me_favorite}) {
            page.findViewById(id).performClick();
            assertTrue(lastDialog().isShowing());
            assertEquals("请登录后查看，是否登录?", text(lastDialog().getWindow().getDecorView(), R.id.dialog_title));
            assertNull(shadowOf(main).getNextStartedActivity());
            clickInDialog(R.id.dialog_cancel);
        }
        page.findViewById(R.id.mine_me_message_container).performClick();
        clickInDialog(R.id.dialog_ok);
        // The intent is only peeked, so follow can still take it from the queue, and it is kept so
        // the login result can be delivered back to main for that request.
        Intent request = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = follow(main, LoginActivity.class);
        submitLogin(login, "normaluser", "user123456");
        waitFor("login", login::isFinishing);
        // The login result code is handed to main as the framework would hand it back; the toast
        // and the name on the login button come from handling it.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), null);
        assertEquals("登录成功", lastToast());
        assertEquals("normaluser", text(page, R.id.mine_login_btn));
        // The message entry opens the message center with mType 0.
        assertEquals(0, open(main, R.id.mine_me_message_container, MessageCenterActivity.class)
                .getIntent().getIntExtra("mType", -1));
    }

    @Test
    public void mineOpensRepliesFeedbackThreadsAndCommentsWithTheirRows() throws Exception {
        // The login is stored before the tab is shown, so MineFragment shows vipuser at once and
        // no entry asks for a login.
        login("vipuser", "vip123456");
        MainActivity main = mine();
        assertEquals("vipuser", text(fragment(main, MineFragment.class).getView(), R.id.mine_login_btn));

        MessageCenterActivity replies = open(main, R.id.mine_me_message_container, MessageCenterActivity.class);
        assertEquals("消息中心", text(replies, R.id.title_text));
        assertEquals("回复了你：顶一个。", text(row(replies, 0), R.id.listview_message_subtext));
        assertEquals("reader", text(row(replies, 0), R.id.listview_message_username));
        final ListView list = (ListView) replies.findViewById(R.id.listview);
        tapLoadingFooter(list);
        // The footer tap brings in page 2, and the list then holds 6 rows.
        waitFor("page 2", () -> rows(list) == 6);

        MessageCenterActivity box = open(main, R.id.mine_me_box, MessageCenterActivity.class);
        assertEquals("我的留言", text(box, R.id.title_text));
        assertEquals("希望增加夜间模式。", text(row(box, 0), R.id.listview_message_threadcontent));
        assertEquals("感谢您的建议，我们会尽快安排。", text(row(box, 0), R.id.listview_message_subtext));

        MessageCenterActivity threads = open(main, R.id.mine_me_my_thread, MessageCenterActivity.class);
        assertEquals("我的发帖", text(threads, R.id.title_text));
        // The threads entry opens the same activity as replies, but with mType 2.
        assertEquals(2, threads.getIntent().getIntExtra("mType", -1));

        MessageCenterActivity comments = open(main, R.id.mine_me_my_comment, MessageCenterActivity.class);
        assertEquals("我的评论", text(comments, R.id.title_text));
        View first = row(comments, 0);
        assertEquals("vipuser", text(first, R.id.listview_message_username));
        assertEquals("绿色金融规模持续扩大", text(first, R.id.listview_message_threadcontent));
        assertEquals("绿色金融大有可为。", text(first, R.id.listview_message_subtext));
        // Tapping the first comment opens DetailsActivity for the news item it was written on,
        // 1003.
        shadowOf((ListView) comments.findViewById(R.id.listview)).performItemClick(0);
        assertEquals("1003", follow(comments, DetailsActivity.class).getIntent().getStringExtra("newsid"));
    }

    @Test
    public void myVotesGreyTheExpiredVoteAndRefuseToOpenIt() {
        login("vipuser", "vip123456");
        MessageCenterActivity votes = open(mine(), R.id.mine_me_my_vote, MessageCenterActivity.class);
        assertEquals("我的投票", text(votes, R.id.title_text));
        TextView expired = (TextView) row(votes, 0).findViewById(R.id.listview_message_threadcontent);
        TextView open = (TextView) row(votes, 1).findViewById(R.id.listview_message_threadcontent);
        assertEquals("2023年度环保人物评选", expired.getText().toString());
        // The expired vote is drawn in #a2a2a2, while the open vote stays black.
        assertEquals(Color.parseColor("#a2a2a2"), expired.getCurrentTextColor());
        assertEquals("最美环保志愿者评选", open.getText().toString());
        assertEquals(Color.BLACK, open.getCurrentTextColor());

        ListView list = (ListView) votes.findViewById(R.id.listview);
        // An expired vote only shows a toast and starts nothing; the open vote starts
        // VoteNativeActivity with its VoteInfo passed as the serializable extra "voteinfo".
        shadowOf(list).performItemClick(0);
        assertEquals("该投票已过期", lastToast());
        assertNull(shadowOf(votes).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        News.VoteInfo info = (News.VoteInfo) follow(votes, VoteNativeActivity.class).getIntent()
                .getSerializableExtra("voteinfo");
        assertEquals("501", info.voteid);
    }

    @Test
    public void favouritesListNewsAndSubjectAndOpenEach() throws Exception {
        login("vipuser", "vip123456");
        FavoriteActivity favourites = open(mine(), R.id.mine_me_favorite, FavoriteActivity.class);
        assertEquals("收藏", text(favourites, R.id.title_text));
        final ListView list = (ListView) favourites.findViewById(R.id.listview);
        // Called only to wait until the second favourite is laid out; the view it returns is not
        // used.
        row(favourites, 1);
        assertEquals(2, rows(list));
        pull((SwipeRefreshLayout) favourites.findViewById(R.id.swipeRefreshLayout));
        touch(list, 0);
        // The refresh must end with the same two favourites, both laid out as children.
        waitFor("the refresh", () -> rows(list) == 2 && list.getChildCount() == 2);
        tapLoadingFooter(list);
        // Item 0 is the subject, which opens SubjectActivity with tid 301, and item 1 is a news
        // item, which opens DetailsActivity for 1001.
        assertEquals("专题：守护蓝天保卫战", ((News) list.getAdapter().getItem(0)).title);
        shadowOf(list).performItemClick(0);
        SubjectActivity subject = follow(favourites, SubjectActivity.class);
        assertEquals("301", subject.getIntent().getStringExtra("tid"));
        assertEquals("专题：守护蓝天保卫战", text(subject, R.id.title_text));
        shadowOf(list).performItemClick(1);
        assertEquals("1001", follow(favourites, DetailsActivity.class).getIntent().getStringExtra("newsid"));
    }

    @Test
    public void anEndedLoginEmptiesTheListsAndClearsTheStoredLogin() {
        // The stored login is written again for each class, because the run for the previous class
        // cleared it.
        for (Class<? extends Activity> cls : new Class[]{FavoriteActivity.class, MessageCenterActivity.class}) {
            SharedPrefUtils.setString("login_uid", "1");
            SharedPrefUtils.setString("login_username", "vipuser");
            SharedPrefUtils.setString("login_token", "ended");
            final Activity activity = start(cls);
            // The server refuses the token "ended", and the activity responds by clearing the
            // stored username and token and leaving its list empty.
            waitFor("the refusal", () -> SharedPrefUtils.getString("login_username", "").isEmpty());
            assertEquals("", SharedPrefUtils.getString("login_token", ""));
            assertEquals(0, rows((ListView) activity.findViewById(R.id.listview)));
        }
    }
}
